package com.calvitec.prestadores.iboltt.vo;

import static com.calvitec.prestadores.iboltt.vo.CorridaEmAbertoVO.texto;

import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Período de um mês do extrato detalhado e leitura da resposta de drivers/driver_id/historic/running:
 * { "taxi": [corrida...], "delivery": [corrida...] }, cada corrida com
 * date, value, client, company, originAddresses, destinationAddresses.
 */
public class ExtratoDetalhadoVO {

    private static final String TAG = "ExtratoDetalhadoVO";

    private Calendar inicio;
    private Calendar fim;

    /**
     * @param qtdMesesAnterior 0 = mês atual, -1 = mês passado, e assim por diante.
     */
    public ExtratoDetalhadoVO(int qtdMesesAnterior) {
        inicio = Calendar.getInstance();
        inicio.set(Calendar.DAY_OF_MONTH, 1);
        inicio.add(Calendar.MONTH, qtdMesesAnterior);

        // fim starts as a copy of inicio, so it shares its month and year; only the day is moved
        // to that month's real last day (28 to 31).
        fim = (Calendar) inicio.clone();
        fim.set(Calendar.DAY_OF_MONTH, fim.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Ex.: "01 de mai / 31 de mai de 2024".
     */
    public String toLabel() {
        // Calendar.MONTH is zero-based (January = 0), so MESES_ABREVIADOS must hold 12 entries
        // starting with January. Locale.US keeps the digits ASCII. The year comes from fim, which
        // always has the same year as inicio.
        return String.format(Locale.US, "%02d de %s / %02d de %s de %d",
                inicio.get(Calendar.DAY_OF_MONTH), FuncoesAndroid.MESES_ABREVIADOS[inicio.get(Calendar.MONTH)],
                fim.get(Calendar.DAY_OF_MONTH), FuncoesAndroid.MESES_ABREVIADOS[fim.get(Calendar.MONTH)],
                fim.get(Calendar.YEAR));
    }

    /**
     * Primeiro dia do mês, yyyy-MM-dd.
     */
    public String getDataInicial() {
        return FuncoesAndroid.formatarData(inicio.getTime());
    }

    /**
     * Último dia do mês, yyyy-MM-dd.
     */
    public String getDataFinal() {
        return FuncoesAndroid.formatarData(fim.getTime());
    }

    /**
     * Corridas de passageiros (chave "taxi"); null se o JSON não puder ser lido.
     */
    public static List<ItemExtratoDetalhadoVO> getExtratoDetalhadoParticular(String json) {
        return getItens(json, "taxi");
    }

    /**
     * Entregas (chave "delivery"); null se o JSON não puder ser lido.
     */
    public static List<ItemExtratoDetalhadoVO> getExtratoDetalhadoEntrega(String json) {
        return getItens(json, "delivery");
    }

    /**
     * Returns null only when the text is not a JSON object. A missing key gives an empty list.
     * Entries that are not objects are skipped.
     */
    private static List<ItemExtratoDetalhadoVO> getItens(String json, String chave) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONObject(json).optJSONArray(chave);
        } catch (Exception e) {
            Log.e(TAG, "historico invalido: " + e);
            return null;
        }

        List<ItemExtratoDetalhadoVO> itens = new ArrayList<>();
        if (jsonArray == null) {
            return itens;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject corrida = jsonArray.optJSONObject(i);
            if (corrida == null) {
                continue;
            }
            // The arguments are all Strings in the constructor's positional order, so swapping two
            // would still compile.
            itens.add(new ItemExtratoDetalhadoVO(
                    FuncoesAndroid.formatarDataHora(texto(corrida, "date")),
                    FuncoesAndroid.formatarValor(texto(corrida, "value")),
                    texto(corrida, "client"),
                    texto(corrida, "company"),
                    texto(corrida, "originAddresses"),
                    texto(corrida, "destinationAddresses")));
        }
        return itens;
    }
}
