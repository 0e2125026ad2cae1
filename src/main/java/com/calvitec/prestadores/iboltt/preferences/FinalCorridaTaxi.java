/*
 * Stores the "object" member of a response wrapped as a one-element array, then reads new_value
 * and cupom_name from that element, both defaulting to "0".
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinalCorridaTaxi {
	private final static String TAG = "FinalCorridaTaxi";

	public static String getFinalCorridaTaxiJson(Context context) {
		String json = ReadWriter.ler("KEY_FINAL_CORRIDA_TAXI_JSON",
				context, "");		
		return json;
	}

	public static void setFinalCorridaTaxiJson(Context context, String value) {				
		String json;
		try {	
			// Keeps only the "object" part of the response, wrapped in an array
			if(value != null && !value.equals("erro")){
				// {"object":{"new_value":"12.50"}} is stored as [{"new_value":"12.50"}]. Input
				// that is not JSON or has no "object" member throws, nothing is written, and the
				// earlier content stays.
				json = "[" + new JSONObject(value).get("object").toString()+ "]";
			}else{
				// null and "erro" are written unchanged; a later read of "erro" fails to parse and
				// yields "0".
				json = value;
			}
			ReadWriter.grava("KEY_FINAL_CORRIDA_TAXI_JSON", json, context);
		} catch (Exception e) {
			
			
		}			
	}

	public static String getNewValue(Context c) {
		String value = "0";
		try {
			value = new JSONArray(getFinalCorridaTaxiJson(c)).getJSONObject(0).getString("new_value");
		} catch (Exception e) {
		}		
		return value;
	}
	
	public static String getNomeCupom(Context c) {
		String value = "0";
		try {
			value = new JSONArray(getFinalCorridaTaxiJson(c)).getJSONObject(0).getString("cupom_name");
		} catch (Exception e) {
		}
		return value;
	}

}
