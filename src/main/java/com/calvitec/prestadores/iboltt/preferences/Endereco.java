/*
 * Holds a JSON array of addresses under one key, but every method works only on its first element.
 * Getters reparse the stored text on each call and fall back to "" for text fields and -1 for ids
 * when the store is empty, the array has no element, or the field is missing. Setters parse the
 * array, change one field of element 0 and write the serialized array back through
 * setEnderecoJson. Element 0 must already exist, so setEnderecoJson has to be called first with a
 * non-empty array; on an empty store each setter writes nothing.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONArray;

public class Endereco {

	public static String getEnderecoJson(Context c) {
		// Reads the stored text twice, once for the log line and once for the return value.
		Log.i("DADOS", "ENDERECO ->json id = "+ReadWriter.ler("KEY_ENDERECO_JSON", c, ""));
		return ReadWriter.ler("KEY_ENDERECO_JSON", c, "");
	}

	public static void setEnderecoJson(Context c, String v) {
		ReadWriter.grava("KEY_ENDERECO_JSON", v, c);
	}

	public static int getId(Context c) {
		int value = -1;
		try {
			value = new JSONArray(getEnderecoJson(c)).getJSONObject(0).getInt(
					"id");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> id = " + value);
		return value;
	}

	public static String getCEP(Context c) {
		String value = "";
		try {
			// getString turns a numeric zipCode into text, while the getters that use get with a
			// cast return "" for any non-string value.
			value = new JSONArray(getEnderecoJson(c)).getJSONObject(0)
					.getString("zipCode");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> zipCode= " + value);
		return value;
	}

	public static void setCEP(Context context, String status) {
		try {
			JSONArray jsonArray = new JSONArray(getEnderecoJson(context));
			Log.i("DADOS", "ENDERECO  -> zipCode DEPOIS=  jsonResposta " + jsonArray);

			// The object from getJSONObject(0) is changed in place and put back at index 0, so its
			// other fields and any later elements survive: [{"zipCode":"01000","number":"10"}]
			// with "02000" becomes [{"zipCode":"02000","number":"10"}].
			jsonArray = jsonArray.put(0, jsonArray.getJSONObject(0).put(
							"zipCode", status));

			// Writing only after every parse step succeeds means a failure leaves the earlier
			// stored text untouched.
			setEnderecoJson(context, jsonArray.toString());
			Log.i("DADOS", "ENDERECO  -> zipCode ANTES=  jsonBody " + jsonArray);
		} catch (Exception e) {

		}
		Log.i("DADOS", "ENDERECO  -> address ");
	}

	public static String getLocation(Context c) {
		String value = "";
		try {
			// The cast requires a JSON string; a number, boolean or JSON null in location makes
			// the catch return "".
			value = (String) new JSONArray(getEnderecoJson(c)).getJSONObject(0)
					.get("location");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> location= " + value);
		return value;
	}

	public static String getLogradouro(Context c) {
		String value = "";
		try {
			value = (String) new JSONArray(getEnderecoJson(c)).getJSONObject(0)
					.get("address");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> address= " + value);
		return value;
	}

	public static void setLogradouro(Context context, String status) {
		try {
			JSONArray jsonArray = new JSONArray(getEnderecoJson(context));
			Log.i("DADOS", "ENDERECO  -> address DEPOIS=  jsonResposta "
					+ jsonArray);

			jsonArray = jsonArray.put(0, jsonArray.getJSONObject(0).put(
					"address", status));

			setEnderecoJson(context, jsonArray.toString());
			Log.i("DADOS", "ENDERECO  -> address ANTES=  jsonBody " + jsonArray);
		} catch (Exception e) {

		}
		Log.i("DADOS", "ENDERECO  -> address ");
	}

	public static String getNumero(Context c) {
		String value = "";
		try {
			// number must be stored as a JSON string: {"number":"10"} yields "10", but
			// {"number":10} fails the cast and yields "".
			value = (String) new JSONArray(getEnderecoJson(c)).getJSONObject(0)
					.get("number");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> number= " + value);
		return value;
	}

	public static void setNumero(Context context, String status) {
		try {
			JSONArray jsonArray = new JSONArray(getEnderecoJson(context));
			Log.i("DADOS", "ENDERECO  -> number DEPOIS=  jsonResposta "
					+ jsonArray);

			// Stores the value as a string, which matches the cast in getNumero.
			jsonArray = jsonArray.put(0,
					jsonArray.getJSONObject(0).put("number", status));

			setEnderecoJson(context, jsonArray.toString());
			Log.i("DADOS",
					"ENDERECO  -> number ANTES=  jsonBody " + jsonArray);
		} catch (Exception e) {

		}
		Log.i("DADOS", "ENDERECO  -> number ");
	}

	public static String getBairro(Context c) {
		String value = "";
		try {
			value = (String) new JSONArray(getEnderecoJson(c)).getJSONObject(0)
					.get("district");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> district= " + value);
		return value;
	}

	public static void setBairro(Context context, String status) {
		try {
			JSONArray jsonArray = new JSONArray(getEnderecoJson(context));
			Log.i("DADOS", "ENDERECO  -> district DEPOIS=  jsonResposta "
					+ jsonArray);

			jsonArray = jsonArray.put(0, jsonArray.getJSONObject(0).put(
					"district", status));

			setEnderecoJson(context, jsonArray.toString());
			Log.i("DADOS",
					"ENDERECO  -> district ANTES=  jsonBody " + jsonArray);
		} catch (Exception e) {

		}
		Log.i("DADOS", "ENDERECO  -> district ");
	}

	public static String getComplemento(Context c) {
		String value = "";
		try {
			value = (String) new JSONArray(getEnderecoJson(c)).getJSONObject(0)
					.get("complement");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> complement= " + value);
		return value;
	}

	public static void setComplemento(Context context, String status) {
		try {
			JSONArray jsonArray = new JSONArray(getEnderecoJson(context));
			Log.i("DADOS", "ENDERECO  -> complement DEPOIS=  jsonResposta "
					+ jsonArray);

			jsonArray = jsonArray.put(0, jsonArray.getJSONObject(0).put(
					"complement", status));

			setEnderecoJson(context, jsonArray.toString());
			Log.i("DADOS", "ENDERECO  -> complement ANTES=  jsonBody "
					+ jsonArray);
		} catch (Exception e) {

		}
		Log.i("DADOS", "ENDERECO  -> complement ");
	}

	public static String getDefault(Context c) {
		String value = "";
		try {
			// A boolean default such as true is not a String, so the cast fails and this returns
			// ""; only a string value comes back as is.
			value = (String) new JSONArray(getEnderecoJson(c)).getJSONObject(0)
					.get("default");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> default= " + value);
		return value;
	}

	public static int getIDUsuario(Context c) {
		int value = -1;
		try {
			// This class has no setter for user_id or country_id; they change only when
			// setEnderecoJson replaces the whole array.
			value = new JSONArray(getEnderecoJson(c))
					.getJSONObject(0).getInt("user_id");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> user_id= " + value);
		return value;
	}

	public static int getIdCidade(Context c) {
		int value = -1;
		try {
			value = new JSONArray(getEnderecoJson(c))
					.getJSONObject(0).getInt("city_id");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> city_id= " + value);
		return value;
	}

	public static void setIdCidade(Context context, int status) {
		try {
			JSONArray jsonArray = new JSONArray(getEnderecoJson(context));
			Log.i("DADOS", "ENDERECO  -> city_id DEPOIS=  jsonResposta "
					+ jsonArray);

			// Stores city_id as a JSON number, so getIdCidade reads it back through getInt.
			jsonArray = jsonArray.put(0, jsonArray.getJSONObject(0).put(
					"city_id", status));

			setEnderecoJson(context, jsonArray.toString());
			Log.i("DADOS",
					"ENDERECO  -> city_id ANTES=  jsonBody " + jsonArray);
		} catch (Exception e) {

		}
		Log.i("DADOS", "ENDERECO  -> city_id");
	}

	public static int getIdEstado(Context c) {
		int value = -1;
		try {
			value = new JSONArray(getEnderecoJson(c)).getJSONObject(0).getInt(
					"state_id");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> state_id= " + value);
		return value;
	}

	public static void setIdEstado(Context context, int status) {
		try {
			JSONArray jsonArray = new JSONArray(getEnderecoJson(context));
			Log.i("DADOS", "ENDERECO  -> state_id DEPOIS=  jsonResposta "
					+ jsonArray);

			jsonArray = jsonArray.put(0, jsonArray.getJSONObject(0).put(
					"state_id", status));

			setEnderecoJson(context, jsonArray.toString());
			Log.i("DADOS",
					"ENDERECO  -> state_id ANTES=  jsonBody " + jsonArray);
		} catch (Exception e) {

		}
		Log.i("DADOS", "ENDERECO  -> state_id ");
	}

	public static int getIdPais(Context c) {
		int value = -1;
		try {
			value = new JSONArray(getEnderecoJson(c))
					.getJSONObject(0).getInt("country_id");
		} catch (Exception e) {
		}
		Log.i("DADOS", "ENDERECO -> country_id= " + value);
		return value;
	}

	
}
