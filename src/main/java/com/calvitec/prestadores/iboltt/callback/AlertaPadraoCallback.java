/*
 * Callback with two outcomes, yes and no, for an alert offering two choices.
 */
package com.calvitec.prestadores.iboltt.callback;

public interface AlertaPadraoCallback {

    public void yes();
    public void no();
}
