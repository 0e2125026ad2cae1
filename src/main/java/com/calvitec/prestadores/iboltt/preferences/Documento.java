/*
 * Stores a JSON array of document entries under one key and reads or updates single fields by
 * index. Getters reparse the stored text on each call and return -1, "" or false for an
 * out-of-range index or an absent field. setStatus parses the array, changes one entry and writes
 * the whole array back, so it needs a prior setDocumentoJson with at least i+1 entries.
 * getIndexTipoDocumento turns a document type id into the index the other methods take.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONArray;

public class Documento {
	/**
	 * String constants ending in .png, public for callers outside this class.
	 */
	public static final String KEY_TAXI = "KEY_FOTO_TAXI.png";
	public static final String KEY_DOCUMENTO = "KEY_FOTO_DOCUMENTO.png";
	public static final String KEY_CNH = "KEY_CNH.png";
	public static final String KEY_DOCUMENTO_COMRES_BIKE = "KEY_FOTO_DOCUMENTO_COMRES_BIKE.png";
	public static final String KEY_DOCUMENTO_RG_BIKE = "KEY_FOTO_DOCUMENTO_RG_BIKE.png";

	public static String getDocumentoJson(Context context) {
		String json = ReadWriter.ler("KEY_DOCUMENTOS_JSON",
				context, "");

		return json;
	}

	public static void setDocumentoJson(Context context, String status) {
		ReadWriter.grava("KEY_DOCUMENTOS_JSON", status, context);
	}

	public static int getId(Context context) {
		int value = -1;
		try {
			// Always reads the first entry, unlike the other getters, which take an index.
			value = new JSONArray(getDocumentoJson(context)).getJSONObject(0)
					.getInt("id");
		} catch (Exception e) {
		}
		Log.i("DADOS", "DOCUMENTO -> id = " + value);
		return value;
	}

	public static String getUrl(Context context, int i) {
		String value = "";
		try {
			value = new JSONArray(getDocumentoJson(context))
					.getJSONObject(i).getString("url");
			Log.i("DADOS", "DOCUMENTO -> A url= " + value);
			if (value != null) {
				// Removes every backslash from the decoded value, so decoded text fotos\doc.png
				// becomes fotosdoc.png.
				value = value.replace("\\", "");
			}
		} catch (Exception e) {
		}
		Log.i("DADOS", "DOCUMENTO -> B url= " + value);
		return value;
	}

	public static boolean getStatus(Context context, int i) {
		boolean value = false;
		try {
			value = new JSONArray(getDocumentoJson(context))
					.getJSONObject(i).getBoolean("status");
		} catch (Exception e) {
		}
		Log.i("DADOS", "DOCUMENTO -> status= " + value);
		return value;
	}

	public static void setStatus(Context context, int i, boolean isStatus) {
		try {
			JSONArray jsonArray = new JSONArray(getDocumentoJson(context));
			Log.i("DADOS", "DOCUEMNTO  -> DEPOIS=  jsonResposta " + jsonArray);

			// getJSONObject returns the entry held by the array, so its put already changes the
			// array. Putting it back at index i keeps the same slot, and the array is written back
			// only when every step succeeds.
			jsonArray = jsonArray.put(i, jsonArray.getJSONObject(i).put(
					"status", isStatus));

			setDocumentoJson(context, jsonArray.toString());
			Log.i("DADOS", "DOCUMENTO  -> ANTES=  jsonBody " + jsonArray);
		} catch (Exception e) {

		}
		Log.i("DADOS", "DOCUEMNTO  -> status");
	}

	public static int getIdTipoDocumento(Context context, int i) {
		int value = -1;
		try {
			value = new JSONArray(getDocumentoJson(context))
					.getJSONObject(i).getInt("type_document_id");
		} catch (Exception e) {
		}
		Log.i("DADOS", "DOCUMENTO -> type_document_id= " + value);
		return value;
	}

	/**
	 * Returns the index of the first match; no match, empty array or parse failure return -1.
	 */
	public static int getIndexTipoDocumento(Context context, int typeDocumentId) {
		try {
			JSONArray array = new JSONArray(getDocumentoJson(context));
			int auxTypeDocumentId = 0;
			for(int i = 0; i < array.length(); i++){
				// getInt throws on an entry without an integer type_document_id, which ends the
				// whole search with -1 even when a later entry would match.
				auxTypeDocumentId = array.getJSONObject(i).getInt("type_document_id");
				if(auxTypeDocumentId == typeDocumentId){
					Log.i("DADOS", "DOCUMENTO -> index type_document_id= " + 0);
					return i;
				}
			}
		} catch (Exception e) {
		}
		Log.i("DADOS", "DOCUMENTO -> type_document_id= " + 0);
		return -1;
	}

	public static int lengthDocumento(Context context) {
		int value = 0;
		try {
			// An empty or unparseable store gives 0, so a loop up to this length runs zero times.
			value = new JSONArray(getDocumentoJson(context)).length();

		} catch (Exception e) {

		}
		Log.i("DADOS", "DOCUMENTO ->  lengthDocumento= " + value);
		return value;
	}

	public static int getIdUsuario(Context context, int i) {
		int value = -1;
		try {
			value = new JSONArray(getDocumentoJson(context))
					.getJSONObject(i).getInt("user_id");
		} catch (Exception e) {
		}
		Log.i("DADOS", "DOCUMENTO -> user_id= " + value);
		return value;
	}
	
}
