/*
 * Stores and reads one integer under a single key through ReadWriter's int methods, passing 0 as
 * the third argument of lerInt.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

public class Ganhos {
	
	public static int getSemana(Context context){
		int value = ReadWriter.lerInt("KEY_GRAFICO_SEMANA", context, 0);
		return value;
	}
	
	public static void setSemana(Context context, int value){
		ReadWriter.grava("KEY_GRAFICO_SEMANA", value, context);
	}
}
