package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.vo.ServiceV0;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the service list as a JSON array plus the chosen service's name and ID.
 */
public class Servicos {

	/**
	 * Servicos json.
	 */
	private static final String KEY_SERVICOS_JSON = "KEY_SERVICOS_JSON";

	/**
	 * Gets the servicos json.
	 * 
	 * @param ctx
	 *            the ctx
	 * @return the servicos json
	 */
	public static String getServicosJson(Context ctx) {
		return ReadWriter.ler(KEY_SERVICOS_JSON, ctx, "");
	}

	/**
	 * Sets the servicos json.
	 * 
	 * @param servicosJson
	 *            the servicos json
	 * @param ctx
	 *            the ctx
	 */
	public static void setServicosJson(Context ctx, String servicosJson) {
		ReadWriter.grava(KEY_SERVICOS_JSON, servicosJson, ctx);
	}

	/**
	 * Nome do serviço escolhido.
	 */
	private static final String KEY_NOME_SERVICO_ESCOLHIDO = "KEY_NOME_SERVICO_ESCOLHIDO";

	/**
	 * Gets the nome servico esc dolhido.
	 * 
	 * @param ctx
	 *            the ctx
	 * @return the nome servico esc dolhido
	 */
	public static String getNomeServicoEscDolhido(Context ctx) {
		return ReadWriter.ler(KEY_NOME_SERVICO_ESCOLHIDO, ctx, "");
	}

	/**
	 * Sets the nome servico escolhido.
	 * 
	 * @param tipoServicoescolhido
	 *            the nome servico escolhido
	 * @param ctx
	 *            the ctx
	 */
	public static void setNomeServicDoEscolhido(Context ctx,
			String tipoServicoescolhido) {
		ReadWriter.grava(KEY_NOME_SERVICO_ESCOLHIDO, tipoServicoescolhido, ctx);
	}

	/**
	 * ID do serviço escolhido.
	 */
	private static final String KEY_ID_SERVICO_ESCOLHIDO = "KEY_ID_SERVICO_ESCOLHIDO";

	/**
	 * Gets the idservico escolhido.
	 * 
	 * @param ctx
	 *            the ctx
	 * @return the idservico escolhido
	 */
	public static int getIDServicoEscolhido(Context ctx) {
		// The default on a missing key is whatever ReadWriter.lerInt returns.
		return ReadWriter.lerInt(KEY_ID_SERVICO_ESCOLHIDO, ctx);
	}

	/**
	 * Sets the id servico escolhido.
	 * 
	 * @param idServicoescolhido
	 *            the id servico escolhido
	 * @param ctx
	 *            the ctx
	 */
	public static void setIDServicoEscolhido(Context ctx, int idServicoescolhido) {
		ReadWriter.grava(KEY_ID_SERVICO_ESCOLHIDO, idServicoescolhido, ctx);
	}

	/**
	 * Gets the servicos
	 * 
	 * @param ctx
	 *            the ctx
	 * @return the servicos
	 */
	public static List<ServiceV0> getListaServicos(Context ctx) {
		// Tipos de servicos
		List<ServiceV0> listServicoV0s = new ArrayList<ServiceV0>();
		// A bad entry aborts the loop, so entries parsed before it are returned and later ones
		// dropped.
		try {
			// inicializa array
			JSONArray jsArray = new JSONArray(getServicosJson(ctx));

			for (int i = 0; i < jsArray.length(); i++) {

				int typeServiceId = jsArray.getJSONObject(i).getInt(
						"service_id");

				Log.i("DADOS", "SERVICO -> Service  id " + typeServiceId);

				int typeVehicleId = jsArray.getJSONObject(i).getInt(
						"type_vehicle_id");

				JSONObject jsServ = jsArray.getJSONObject(i).getJSONObject(
						"Service");

				Log.i("DADOS", "SERVICO -> Service json= " + jsServ.toString());

				// Reparsing jsServ gives a fresh copy; the same fields could be read from jsServ
				// itself.
				JSONObject jms = new JSONObject(jsServ.toString());

				String nameService = (String) jms.get("name");

				Log.i("DADOS", "SERVICO -> name = " + nameService);

				ServiceV0 s = new ServiceV0(typeServiceId, nameService,typeVehicleId);

				listServicoV0s.add(s);

			}
		} catch (Exception e) {
		}
		Log.i("DADOS", "MOTORISTA  -> listServicoV0s = " + listServicoV0s.size());
		return listServicoV0s;
	}

	/**
	 * Encontra o serviço de acordo com o nome
	 * 
	 * @param ctx
	 * @param nome
	 * @return o serviço, ou null se não encontrado
	 */
	public static ServiceV0 getServico(Context ctx, String nome) {
		try {
			// inicializa array
			JSONArray jsArray = new JSONArray(getServicosJson(ctx));

			for (int i = 0; i < jsArray.length(); i++) {

				int typeServiceId = jsArray.getJSONObject(i).getInt(
						"service_id");
			
				int typeVehicleId = jsArray.getJSONObject(i).getInt(
						"type_vehicle_id");

				JSONObject jsServ = jsArray.getJSONObject(i).getJSONObject(
						"Service");

				Log.i("DADOS", "SERVICO -> Service json= " + jsServ.toString());

				JSONObject jms = new JSONObject(jsServ.toString());

				String nameService = (String) jms.get("name");

				Log.i("DADOS", "SERVICO -> name = " + nameService);
				
				Log.i("DADOS", "SERVICO  -> getServico = " + typeServiceId);
				
				// Throws NullPointerException when nome is null; the catch turns that into a null
				// result.
				if (nome.equals(nameService)) {
					 ServiceV0 s = new ServiceV0(typeServiceId, nameService,typeVehicleId);
					 return s;
				}

			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Encontra o serviço de acordo com o ID.
	 * 
	 * @param ctx
	 * @param serviceId
	 * @return the servico id
	 */
	public static ServiceV0 getServicoID(Context ctx, int serviceId) {
		try {
			// inicializa array
			JSONArray jsArray = new JSONArray(getServicosJson(ctx));

			for (int i = 0; i < jsArray.length(); i++) {

				int typeServiceId = jsArray.getJSONObject(i).getInt(
						"service_id");
			
				int typeVehicleId = jsArray.getJSONObject(i).getInt(
						"type_vehicle_id");

				JSONObject jsServ = jsArray.getJSONObject(i).getJSONObject(
						"Service");

				Log.i("DADOS", "SERVICO -> Service json= " + jsServ.toString());

				JSONObject jms = new JSONObject(jsServ.toString());

				String nameService = (String) jms.get("name");

				Log.i("DADOS", "SERVICO -> name = " + nameService);
				
				Log.i("DADOS", "SERVICO  -> getServico = " + typeServiceId);
				
				if (typeServiceId == serviceId) {
					 ServiceV0 s = new ServiceV0(typeServiceId, nameService,typeVehicleId);
					 return s;
				}

			}
		} catch (Exception e) {
		}
		return null;
	}

}
