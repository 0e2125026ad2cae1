/*
 * Keeps one JSON object describing a ride under a single ReadWriter key and offers typed getters
 * for its fields. setNovaCorridaJson takes the whole object text, and there is no per-field
 * setter, so changing one field means rewriting the full string. Every getter re-reads the stored
 * text and parses it again on each call. When reading, parsing or type conversion fails, a getter
 * returns a fixed fallback instead of throwing. The fallbacks differ by group: null for phones,
 * title and address texts, -1 for the integer ids, "" for kilometers, totals and identity fields,
 * and "0" for the start and finish coordinates.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONObject;

public class DadosFinaisNovaCorrida {

	/**
	 * Reads the raw text back from the same key that setNovaCorridaJson writes, passing "" as the
	 * third argument of ReadWriter.ler.
	 */
	public static String getNovaCorridaJson(Context context) {
		String json = ReadWriter.ler("KEY_DADOS_FINAIS_NOVA_CORRIDA_JSON",
				context, "");

		return json;
	}

	/**
	 * The value must be the serialized JSON object itself; anything else makes every getter below
	 * fall back to its default.
	 */
	public static void setNovaCorridaJson(Context context, String status) {
		ReadWriter.grava("KEY_DADOS_FINAIS_NOVA_CORRIDA_JSON", status, context);
	}

	
	public static String getCompanyPhone(Context context) {
		String value = null;
		// The cast requires a JSON string. A stored number or JSON null makes get return a
		// non-String, the ClassCastException is swallowed and null comes back; an empty store or a
		// missing key fails the same way.
		try {
			value = (String) new JSONObject(getNovaCorridaJson(context))
					.get("company_phone");
			// The log line runs only after a successful read, so a missing log line marks a
			// fallback.
			Log.i("DADOS", "NOVA CORRIDA -> company_phone = " + value);
		} catch (Exception e) {
		}
		return value;
	}
	
	public static String getTitle(Context context) {
		String value = null;
		try {
			value = (String) new JSONObject(getNovaCorridaJson(context))
					.get("title");
			Log.i("DADOS", "NOVA CORRIDA -> title = " + value);
		} catch (Exception e) {
		}
		return value;
	}
	
	public static String getOriginAddresses(Context context) {
		String value = null;
		try {
			value = (String) new JSONObject(getNovaCorridaJson(context))
					.get("originAddresses");
			Log.i("DADOS", "NOVA CORRIDA -> originAddresses = " + value);
		} catch (Exception e) {
		}
		return value;
	}
	
	public static String getAddresses(Context context) {
		String value = null;
		try {
			value = (String) new JSONObject(getNovaCorridaJson(context))
					.get("addresses");
			Log.i("DADOS", "NOVA CORRIDA -> addresses = " + value);
		} catch (Exception e) {
		}
		return value;
	}
	
	public static int getRunningDeliveryIds(Context context) {
		int value = -1;
		try {
			// getInt reads a numeric field: with {"running_delivery_id": 42} this returns 42,
			// while an empty store or an absent key leaves -1.
			value = new JSONObject(getNovaCorridaJson(context))
					.getInt("running_delivery_id");
			Log.i("DADOS", "NOVA CORRIDA -> running_delivery_id = " + value);
		} catch (Exception e) {
		}
		return value;
	}
	
	public static int getRunningTaxiIds(Context context) {
		int value = -1;
		try {
			value = new JSONObject(getNovaCorridaJson(context)).getInt("running_taxi_id");
			Log.i("DADOS", "NOVA CORRIDA -> running_taxi_id = " + value);
		} catch (Exception e) {
		}
		return value;
	}
	
	public static int getRequestTaxiId(Context context) {
		int value = -1;
		try {
			value = new JSONObject(getNovaCorridaJson(context)).getInt("request_taxi_id");
			Log.i("DADOS", "NOVA CORRIDA -> request_taxi_id = " + value);
		} catch (Exception e) {
		}
		return value;
	}
	
	public static String getKilometers (Context contextt){
		String value = "";
		try {
			// Falls back to "" rather than null, so a caller can concatenate the result without a
			// null check.
			value = (String) new JSONObject(getNovaCorridaJson(contextt)).get("kilometers");
			Log.i("DADOS", "NOVA CORRIDA -> kilometers = " + value);
		} catch (Exception e) {

		}
		return value;
	}
		
	public static String getTotalOrder (Context contextt){
		String value = "";
		try {
			value = (String) new JSONObject(getNovaCorridaJson(contextt)).get("totalOrder");
			Log.i("DADOS", "NOVA CORRIDA -> totalOrder = " + value);
		} catch (Exception e) {

		}
		return value;
	}

	public static String getUserPhone(Context context) {
		String value = null;
		try {
			value = (String) new JSONObject(getNovaCorridaJson(context))
					.get("user_phone");
			Log.i("DADOS", "NOVA CORRIDA -> user_phone = " + value);
		} catch (Exception e) {
		}
		return value;
	}
	
	public static String getPointFinishLat (Context c){
		String value = "0";
		try {
			 // Coordinates must be stored as strings: {"pFinishLat":"-23.5"} yields "-23.5", but
			 // {"pFinishLat":-23.5} fails the cast and returns "0".
			 value = (String) new JSONObject(getNovaCorridaJson(c)).get("pFinishLat");
			Log.i("DADOS", "NOVA CORRIDA -> pFinishLat = " + value);
		} catch (Exception e) {

		}
		return value;
	}
	

	public static String getPointFinishLong (Context c){
		String value = "0";
		try {
			 value = (String) new JSONObject(getNovaCorridaJson(c)).get("pFinishLong");
			Log.i("DADOS", "NOVA CORRIDA -> pFinishLong = " + value);
		} catch (Exception e) {

		}
		return value;
	}
	
	public static String getPointInitLong (Context c){
		String value = "0";
		try {
			 value = (String) new JSONObject(getNovaCorridaJson(c)).get("pInitLong");
			Log.i("DADOS", "NOVA CORRIDA -> pInitLong = " + value);
		} catch (Exception e) {

		}
		return value;
	}
	
	public static String getPointInitLat (Context c){
		String value = "0";
		try {
			 value = (String) new JSONObject(getNovaCorridaJson(c)).get("pInitLat");
			Log.i("DADOS", "NOVA CORRIDA -> pInitLat = " + value);
		} catch (Exception e) {

		}
		return value;
	}
	
	public static String getCompany (Context c){
		String value = "";
		try {
			value = (String) new JSONObject(getNovaCorridaJson(c)).get("company");
			Log.i("DADOS", "NOVA CORRIDA -> company = " + value);
		} catch (Exception e) {

		}
		return value;
	}
	
	
	public static String getRequestId (Context c){
		String value = "";
		try {
			// request_id is read as a string, unlike the integer request_taxi_id above, so a
			// numeric request_id returns "".
			value = (String) new JSONObject(getNovaCorridaJson(c)).get("request_id");
			Log.i("DADOS", "NOVA CORRIDA -> request_id = " + value);
		} catch (Exception e) {

		}
		return value;
	}
	
	public static String getUser (Context c){
		String value = "";
		try {
			value = (String) new JSONObject(getNovaCorridaJson(c)).get("user");
			Log.i("DADOS", "NOVA CORRIDA -> user = " + value);
		} catch (Exception e) {

		}
		return value;
	}

	public static String getTypePayment (Context c){
		String value = "";
		try {
			value = (String) new JSONObject(getNovaCorridaJson(c)).get("typePayment");
			Log.i("DADOS", "NOVA CORRIDA -> typePayment = " + value);
		} catch (Exception e) {

		}
		return value;
	}

}
