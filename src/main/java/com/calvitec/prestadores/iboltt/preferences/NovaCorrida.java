package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONObject;

/**
 * The Class NovaCorrida.
 */
public class NovaCorrida {


	/**
	 * Dados da corrida recebidos via push.
	 */
	private static final String KEY_DADOS_CORRIDA_PUSH_JSON = "KEY_DADOS_CORRIDA_PUSH_JSON";
	
	
	/**
	 * Dados corrida push json.
	 *
	 * @param ctx the ctx
	 * @return the dados corrida push json
	 */
	public static String getDadosCorridaPushJson(Context ctx) {
		
		Log.i("DADOS<-", "CORRIDA DadosCorridaPushJson json= " + ReadWriter.ler(KEY_DADOS_CORRIDA_PUSH_JSON, ctx, ""));
		
		return ReadWriter.ler(KEY_DADOS_CORRIDA_PUSH_JSON, ctx, "");
	}

	/**
	 * Sets the dados corrida push json.
	 *
	 * @param ctx the ctx
	 * @param dadosCorridaPushJson the dados corrida push json
	 */
	public static void setDadosCorridaPushJson(Context ctx, String dadosCorridaPushJson) {

		ReadWriter.grava(KEY_DADOS_CORRIDA_PUSH_JSON, dadosCorridaPushJson, ctx);
	}
	
	
	
	/**
	 * Dados da corrida recebidos via socket.
	 */
	private static final String KEY_DADOS_CORRIDA_SOCKET_JSON = "KEY_DADOS_CORRIDA_SOCKET_JSON";
	
	
	/**
	 * Dados corrida socket json.
	 *
	 * @param ctx the ctx
	 * @return the dados corrida socket json
	 */
	public static String getDadosCorridaSocketJson(Context ctx) {
		
		Log.i("DADOS<-", "CORRIDA DadosCorridaSocketJson json= " + ReadWriter.ler(KEY_DADOS_CORRIDA_SOCKET_JSON, ctx, ""));
		
		return ReadWriter.ler(KEY_DADOS_CORRIDA_SOCKET_JSON, ctx, "");
	}

	/**
	 * Sets the dados corrida socket json.
	 *
	 * @param ctx the ctx
	 * @param dadosCorridaSocketJson the dados corrida socket json
	 */
	public static void setDadosCorridaSocketJson(Context ctx, String dadosCorridaSocketJson) {

		ReadWriter.grava(KEY_DADOS_CORRIDA_SOCKET_JSON, dadosCorridaSocketJson, ctx);
	}
	
	
	/**
	 * Nova corrida json.
	 */
	private static final String KEY_NOVA_CORRIDA_JSON = "KEY_NOVA_CORRIDA_JSON";

	/**
	 * Gets the nova corrida json.
	 *
	 * @param ctx the ctx
	 * @return the nova corrida json
	 */
	public static String getNovaCorridaJson(Context ctx) {
		Log.i("DADOS", "NOVA CORRIDA -> NOVA_CORRIDA_JSON = "  + ReadWriter.ler(KEY_NOVA_CORRIDA_JSON, ctx, ""));

		return ReadWriter.ler(KEY_NOVA_CORRIDA_JSON, ctx, "");
	}

	/**
	 * Sets the nova corrida json.
	 *
	 * @param ctx the ctx
	 * @param novaCorridaJson the nova corrida json
	 */
	public static void setNovaCorridaJson(Context ctx, String novaCorridaJson) {

		ReadWriter.grava(KEY_NOVA_CORRIDA_JSON, novaCorridaJson, ctx);

	}
	
	
	/**
	 * Gets the company phone.
	 *
	 * @param ctx the ctx
	 * @return the company phone
	 */
	public static String getCompanyPhone(Context ctx) {


		// The cast to String throws for non-string values; the exception is swallowed and null is
		// returned.
		String company_phone = null;
		try {
			JSONObject jmp;
			jmp = new JSONObject(getNovaCorridaJson(ctx));

			company_phone = (String) jmp.get("company_phone");
			Log.i("DADOS", "NOVA CORRIDA -> company_phone = "
					+ company_phone);	
		} catch (Exception e) {

		}
		return company_phone;

	}
	
	
	
	/**
	 * Gets the title.
	 *
	 * @param ctx the ctx
	 * @return the title
	 */
	public static String getTitle(Context ctx) {
		
		String title = null;
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			title = (String) jmp.get("title");
			Log.i("DADOS", "NOVA CORRIDA -> title = "
					+ title);

		} catch (Exception e) {
		}
		return title;

	}
	
	
	
	/**
	 * Gets the origin addresses.
	 *
	 * @param ctx the ctx
	 * @return the origin addresses
	 */
	public static String getOriginAddresses(Context ctx) {
		
		String originAddresses = null;
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			originAddresses = (String) jmp.get("originAddresses");
			Log.i("DADOS", "NOVA CORRIDA -> originAddresses = "
					+ originAddresses);

		} catch (Exception e) {
		}
		return originAddresses;

	}
	
	
	
	/**
	 * Gets the destination addresses.
	 *
	 * @param ctx the ctx
	 * @return the destination addresses
	 */
	public static String getDestinationAddresses(Context ctx) {
		
		String destinationAddresses = null;
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			destinationAddresses = (String) jmp.get("destinationAddresses");
			Log.i("DADOS", "NOVA CORRIDA -> originAddresses = "
					+ destinationAddresses);

		} catch (Exception e) {
		}
		return destinationAddresses;

	}
	
	
	/**
	 * Gets the valor corrida, read from the "totalOrder" field.
	 *
	 * @param ctx the ctx
	 * @return the valor corrida
	 */
	public static String getValorCorrida(Context ctx) {
		
		String valorCorrida = null;
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			valorCorrida = (String) jmp.get("totalOrder");
			Log.i("DADOS", "NOVA CORRIDA -> originAddresses = "
					+ valorCorrida);

		} catch (Exception e) {
		}
		return valorCorrida;

	}
	
	

	
	/**
	 * Gets the addresses.
	 *
	 * @param ctx the ctx
	 * @return the addresses
	 */
	public static String getAddresses(Context ctx) {
		
		String addresses = null;
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			addresses = (String) jmp.get("addresses");
			Log.i("DADOS", "NOVA CORRIDA -> addresses = "
					+ addresses);

		} catch (Exception e) {
		}
		return addresses;

	}
	
	
	/**
	 * Gets the running delivery ids.
	 *
	 * @param ctx the ctx
	 * @return the running delivery ids
	 */
	public static int getRunningDeliveryIds(Context ctx) {
		
		int runningDeliveryId = -1;
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			runningDeliveryId = jmp.getInt("running_delivery_id");
			Log.i("DADOS", "NOVA CORRIDA -> running_delivery_id = "
					+ runningDeliveryId);
			

		} catch (Exception e) {
		}
		return runningDeliveryId;

	}
	
	
	
	/**
	 * Gets the running taxi ids.
	 *
	 * @param ctx the ctx
	 * @return the running taxi ids
	 */
	public static int getRunningTaxiIds(Context ctx) {
		
		int runningTaxiId = -1;
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			runningTaxiId = jmp.getInt("running_taxi_id");
			Log.i("DADOS", "NOVA CORRIDA -> running_taxi_id = "
					+ runningTaxiId);
			

		} catch (Exception e) {
			// Unlike the sibling getters, this one logs the parse failure.
			Log.i("DADOS", "NOVA CORRIDA -> erro running_taxi_id  = "
					+ e);
		}
		return runningTaxiId;

	}
	
	
	

	
	
	
	/**
	 * Gets the request taxi id.
	 *
	 * @param ctx the ctx
	 * @return the request taxi id
	 */
	public static int getRequestTaxiId(Context ctx) {
		
		int requestTaxiId = -1;
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			requestTaxiId = jmp.getInt("request_taxi_id");
			Log.i("DADOS", "NOVA CORRIDA -> request_taxi_id = "
					+ requestTaxiId);

		} catch (Exception e) {
		}
		return requestTaxiId;

	}
	
	
	
	/**
	 * Gets the kilometers.
	 *
	 * @param ctx the ctx
	 * @return the kilometers
	 */
	public static String getKilometers(Context ctx) {
		
		// Text getters default to either null or an empty string, so callers must handle both.
		String kilometers = "";
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			kilometers = (String) jmp.get("kilometers");
			Log.i("DADOS", "NOVA CORRIDA -> kilometers = "
					+ kilometers);

		} catch (Exception e) {
		}
		return kilometers;

	}
	
	
	
	
	
	/**
	 * Gets the total order valor corrida.
	 *
	 * @param ctx the ctx
	 * @return the total order
	 */
	public static String getTotalOrder(Context ctx) {
		
		String totalOrder = "";
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			totalOrder = (String) jmp.get("totalOrder");
			Log.i("DADOS", "NOVA CORRIDA -> totalOrder = "
					+ totalOrder);

		} catch (Exception e) {
		}
		return totalOrder;

	}
	
	
	/**
	 * Gets the user phone.
	 *
	 * @param ctx the ctx
	 * @return the user phone
	 */
	public static String getUserPhone(Context ctx) {


		String user_phone = null;
		try {
			JSONObject jfp;
			jfp = new JSONObject(getNovaCorridaJson(ctx));
			user_phone = (String) jfp.get("user_phone");

			Log.i("DADOS", "NOVA CORRIDA -> user_phone = "
					+ user_phone);

		} catch (Exception e) {

		}

		return user_phone;
	}
	
	
	
	/**
	 * Gets the point finish lat.
	 *
	 * @param ctx the ctx
	 * @return the point finish lat
	 */
	public static String getPointFinishLat(Context ctx) {
		
		// Coordinate getters fall back to the string "0" when the field is absent or not a string.
		String pFinishLat = "0";
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			pFinishLat = (String) jmp.get("pFinishLat");
			Log.i("DADOS", "NOVA CORRIDA -> pFinishLat = "
					+ pFinishLat);

		} catch (Exception e) {
		}
		return pFinishLat;

	}
	

	
	/**
	 * Gets the point finish long.
	 *
	 * @param ctx the ctx
	 * @return the point finish long
	 */
	public static String getPointFinishLong(Context ctx) {
		
		String pFinishLong = "0";
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			pFinishLong = (String) jmp.get("pFinishLong");
			Log.i("DADOS", "NOVA CORRIDA -> pFinishLong = "
					+ pFinishLong);

		} catch (Exception e) {
		}
		return pFinishLong;

	}
	
	
	
	/**
	 * Gets the point init long.
	 *
	 * @param ctx the ctx
	 * @return the point init long
	 */
	public static String getPointInitLong(Context ctx) {
		
		String pInitLong = "0";
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			pInitLong = (String) jmp.get("pInitLong");
			Log.i("DADOS", "NOVA CORRIDA -> pInitLong = "
					+ pInitLong);

		} catch (Exception e) {
		}
		return pInitLong;

	}
	
	/**
	 * Gets the point init lat.
	 *
	 * @param ctx the ctx
	 * @return the point init lat
	 */
	public static String getPointInitLat(Context ctx) {
		
		String pInitLat = "0";
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			pInitLat = (String) jmp.get("pInitLat");
			Log.i("DADOS", "NOVA CORRIDA -> pInitLat = "
					+ pInitLat);

		} catch (Exception e) {
		}
		return pInitLat;

	}
	
	
	/**
	 * Gets the company.
	 *
	 * @param ctx the ctx
	 * @return the company
	 */
	public static String getCompany(Context ctx) {
		
		String company = "";
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			company = (String) jmp.get("company");
			Log.i("DADOS", "NOVA CORRIDA -> company = "
					+ company);

		} catch (Exception e) {
		}
		return company;

	}
	
	
	/**
	 * Gets the request id.
	 *
	 * @param ctx the ctx
	 * @return the request id
	 */
	public static String getRequestId(Context ctx) {
		
		String requestId = "";
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			requestId = jmp.getString("request_id");
			Log.i("DADOS", "NOVA CORRIDA -> request_id = "
					+ requestId);

		} catch (Exception e) {
		}
		return requestId;

	}
	
	
	/**
	 * Gets the user.
	 *
	 * @param ctx the ctx
	 * @return the user
	 */
	public static String getUser(Context ctx) {
		
		String user = "";
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			user = (String) jmp.get("user");
			Log.i("DADOS", "NOVA CORRIDA -> user = "
					+ user);

		} catch (Exception e) {
		}
		return user;

	}
	
	
	
	/**
	 * Gets the type payment.
	 *
	 * @param ctx the ctx
	 * @return the type payment
	 */
	public static String getTypePayment(Context ctx) {
		
		String typePayment = "";
		try {
			JSONObject jmp = new JSONObject(getNovaCorridaJson(ctx));

			typePayment = jmp.getString("typePayment");
			Log.i("DADOS", "NOVA CORRIDA -> typePayment = "
					+ typePayment);

		} catch (Exception e) {
		}
		return typePayment;

	}
	



}
