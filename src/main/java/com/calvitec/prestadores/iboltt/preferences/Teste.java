/*
 * Keeps a text log under the preference key "KEY_TESTE". escreverTeste appends a timestamped line
 * only when Motorista.isTaxi is true. getTeste reads the log, and the two clean overloads
 * overwrite it with the given text or with empty text.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;

import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;

/**
 * Registro de teste gravado nas preferências.
 */
public class Teste {

	/**
	 * Acrescenta uma linha com data/hora ao registro, apenas para táxi.
	 */
	public static void escreverTeste(Context ctx, String teste) {
		
		
		if (Motorista.isTaxi(ctx)) {
			// The whole log is read, concatenated and rewritten on each call, so it keeps growing
			// until clean runs.
			ReadWriter.grava("KEY_TESTE",
					ReadWriter.ler("KEY_TESTE", ctx, "") + "\n " + FuncoesAndroid.dataTime() + " - "+ teste, ctx);
		}

		
	}
	
	
	public static String getTeste(Context ctx) {
		
		return ReadWriter.ler("KEY_TESTE", ctx, "");
	}

	
	
	public static void clean(Context ctx,String teste) {
		
		ReadWriter.grava("KEY_TESTE",teste, ctx);
		
	}
	
	
	public static void clean(Context ctx) {
		
		ReadWriter.grava("KEY_TESTE","", ctx);
		
	}

	
	
	
};
