/*
 * Callback with a single ok outcome, for an alert that has only one button.
 */
package com.calvitec.prestadores.iboltt.callback;

public interface AlertaPadraoOkCallback {

    public void ok();
}
