/*
 * Reads fields from the first element of a JSON array stored under one key, reparsing and logging
 * the raw text on every read. When the store is empty, the array has no element or the field is
 * missing, getNewValue falls back to "0" and getNomeCupom to "".
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONArray;

public class FinalCorrida {

	public static String getFinalCorridaJson(Context context) {
		String json = ReadWriter.ler("KEY_FINAL_CORRIDA_JSON",
				context, "");
		Log.i("DADOS<-", "FINAL CORRIDA  json= " + json);
		return json;
	}

	public static void setFinalCorridaJson(Context context, String status) {		
		ReadWriter.grava("KEY_FINAL_CORRIDA_JSON", status, context);
	}
	
	public static String getNewValue(Context c) {
		String value = "0";
		try {
			value = new JSONArray(getFinalCorridaJson(c)).getJSONObject(0).getString(
					"new_value");
		} catch (Exception e) {
		}
		Log.i("DADOS<-", "Final CORRIDA -> newValue = " + value);
		return value;
	}

	public static String getNomeCupom(Context c) {
		String value = "";
		try {
			value = new JSONArray(getFinalCorridaJson(c))
					.getJSONObject(0).getString("cupom_name");
		} catch (Exception e) {
		}
		Log.i("DADOS<-", "Final CORRIDA  -> cupom_name = " + value);
		return value;
	}
}
