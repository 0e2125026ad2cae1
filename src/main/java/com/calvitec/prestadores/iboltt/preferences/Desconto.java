/*
 * Stores a JSON array of discount entries under one key and reads the id or percent of the entry
 * at a caller-given index, reparsing the stored text on each call. An out-of-range index, an empty
 * store or a missing field returns -1 for the id and "" for the percent.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONArray;

public class Desconto {

	public static String getDescontoJson(Context context) {
		String json = ReadWriter.ler("KEY_DESCONTO_JSON",
				context, "");

		return json;
	}

	public static void setDescontoJson(Context context, String status) {
		ReadWriter.grava("KEY_DESCONTO_JSON", status, context);
	}

	public static int getId(Context context, int i) {
		int value = -1;
		try {
			value = new JSONArray(getDescontoJson(context)).getJSONObject(i)
					.getInt("id");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> id = " + value);
		return value;
	}

	public static String getPorcentagem(Context context, int i) {
		String value = "";
		try {
			value = new JSONArray(getDescontoJson(context))
					.getJSONObject(i).getString("percent");
		} catch (Exception e) {
			value = "";
			// Unlike getId, this getter logs the caught exception before returning "".
			Log.i("DADOS", "ENDERECO -> erro = " + e);
		}
		Log.i("DADOS", "ENDERECO -> percent = " + value);
		return value;
	}

	
}
