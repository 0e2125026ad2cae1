package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

/**
 * Static accessors for map display preferences, stored through ReadWriter under a fixed key.
 */
public class Maps {


	/**
	 * Indica se o marcador deve ser exibido no mapa
	 */
	private static final String KEY_SHOW_MARKET = "KEY_SHOW_MARKET";




	/**
	 * Lê se o marcador deve ser exibido (padrão: true).
	 */
	public static boolean getShowMarket(Context ctx) {
		return ReadWriter.lerBoolean(KEY_SHOW_MARKET, ctx, true);
	}

	/**
	 * Grava se o marcador deve ser exibido.
	 */

	public static void setShowMarket(Context ctx,boolean possuiPedido) {
		// The parameter name does not match the key; the value is stored as the marker-visibility
		// flag.
		ReadWriter.gravaBoolean(KEY_SHOW_MARKET, possuiPedido, ctx);
	}


}
