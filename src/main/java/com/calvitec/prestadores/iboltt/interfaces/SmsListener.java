/*
 * Callback contract that hands a received message's text to its implementer.
 */
package com.calvitec.prestadores.iboltt.interfaces;

public interface SmsListener {
    public void messageReceived(String messageText);
}
