package com.calvitec.prestadores.iboltt.vo;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lê a resposta de drivers/raceline: um array JSON de corridas no mesmo formato da corrida aceita
 * (id, value, createdAt, RequestTaxiDrivers[] para táxi, RequestDeliveries[] para entrega).
 */
public class CorridaEmAbertoVO {

    private static final String TAG = "CorridaEmAbertoVO";

    /**
     * Monta as linhas da lista. Táxi: origem, destino e valor (valueTotal) do primeiro
     * RequestTaxiDrivers. Entrega: origem do primeiro RequestDeliveries, os destinos de todos e o
     * value da corrida. Devolve null quando o corpo não é um array JSON; corridas ilegíveis ficam
     * de fora.
     */
    public static List<ItemCorridaEmAbertoVO> getCorridaEmAbertoVO(String json, boolean isTaxi, Context context) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(json);
        } catch (Exception e) {
            Log.e(TAG, "raceline invalido: " + e);
            // Returns null rather than an empty list, so the caller can tell a bad response from
            // no rides.
            return null;
        }

        List<ItemCorridaEmAbertoVO> itens = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // A try for each ride: one that lacks id or has a malformed entry is dropped, and the
            // rest are still listed.
            try {
                JSONObject corrida = jsonArray.getJSONObject(i);
                int id = corrida.getInt("id");
                String data = FuncoesAndroid.formatarDataHora(texto(corrida, "createdAt"));
                String origem = "";
                String destino = "";
                String valor;

                if (isTaxi) {
                    JSONArray pedidos = corrida.optJSONArray("RequestTaxiDrivers");
                    // Without RequestTaxiDrivers, the empty object gives "" for origin,
                    // destination and value.
                    JSONObject pedido = pedidos != null && pedidos.length() > 0 ? pedidos.getJSONObject(0) : new JSONObject();
                    origem = texto(pedido, "originAddresses");
                    destino = texto(pedido, "destinationAddresses");
                    valor = FuncoesAndroid.formatarValor(texto(pedido, "valueTotal"));
                } else {
                    JSONArray pedidos = corrida.optJSONArray("RequestDeliveries");
                    if (pedidos != null && pedidos.length() > 0) {
                        origem = texto(pedidos.getJSONObject(0), "originAddresses");
                        for (int j = 0; j < pedidos.length(); j++) {
                            String enderecoDestino = texto(pedidos.getJSONObject(j), "destinationAddresses");
                            // A single delivery shows its destination bare. Several are numbered
                            // one per line, e.g. "1 A\n2 B".
                            destino = pedidos.length() == 1 ? enderecoDestino
                                    : destino + (j > 0 ? "\n" : "") + (j + 1) + " " + enderecoDestino;
                        }
                    }
                    valor = FuncoesAndroid.formatarValor(texto(corrida, "value"));
                }

                itens.add(new ItemCorridaEmAbertoVO(id, data, origem, destino, valor));
            } catch (Exception e) {
                Log.e(TAG, "corrida ignorada: " + e);
            }
        }
        return itens;
    }

    /**
     * Texto do campo, ou "" quando ausente ou null; também lê as respostas de ExtratoSemanalVO e
     * ExtratoDetalhadoVO.
     */
    static String texto(JSONObject jsonObject, String campo) {
        if (!jsonObject.has(campo) || jsonObject.isNull(campo)) {
            return "";
        }
        // A number comes back as its text, e.g. 12.5 as "12.5". JSON null never gets here, so it
        // is never rendered as the text "null".
        return jsonObject.optString(campo, "");
    }
}
