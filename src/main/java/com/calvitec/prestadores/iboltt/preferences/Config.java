/*
 * Stores and reads a single int under KEY_TELA_ABERTA_ATUAL, returning 0 when it was never
 * written.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

public class Config {
    public static int getTelaAberta(Context context) {
        return ReadWriter.lerInt("KEY_TELA_ABERTA_ATUAL", context, 0);
    }
    public static void setTelaAberta(Context context, int telaAberta) {
        ReadWriter.grava("KEY_TELA_ABERTA_ATUAL", telaAberta, context);
    }
}
