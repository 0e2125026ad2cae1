/*
 * Turns the two weekly-statement responses into value objects. getExtratoDetalhadoSemanal builds
 * one ExtratoSemanalVO per array element, and getItemExtratoDetalhadoSemanal copies one week's
 * object into an ItemExtratoDetalhadoSemanalVO key by key. Both read values through texto, and
 * both log and return null when the text does not parse, so callers must check for null first.
 */
package com.calvitec.prestadores.iboltt.vo;

import static com.calvitec.prestadores.iboltt.vo.CorridaEmAbertoVO.texto;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Uma semana do extrato semanal (código, descrição e ano) e leitura das respostas de
 * extract/weeks ([{ "codigo", "descricao", "ano" }]) e extract/week/{codigo}/driver/{id}
 * (um objeto com os valores da semana, ver getItemExtratoDetalhadoSemanal).
 */
public class ExtratoSemanalVO {

    private static final String TAG = "ExtratoSemanalVO";

    /**
     * Read with getInt, so a week entry without an integer (or numeric-string) codigo never
     * becomes an instance.
     */
    private int codigo;
    private String descricao;
    private String ano;

    public ExtratoSemanalVO(int codigo, String descricao, String ano) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.ano = ano;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getAno() {
        return ano;
    }

    /**
     * Lista de semanas; null se o JSON for null ou não for um array.
     */
    public static List<ExtratoSemanalVO> getExtratoDetalhadoSemanal(String json) {
        JSONArray jsonArray;
        try {
            // Returning null here, rather than an empty list, lets a caller tell an unreadable
            // response apart from a valid empty array, which yields an empty list.
            jsonArray = new JSONArray(json);
        } catch (Exception e) {
            Log.e(TAG, "semanas invalidas: " + e);
            return null;
        }

        List<ExtratoSemanalVO> semanas = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each element is parsed on its own. One that is not an object, or lacks a usable
            // codigo, is logged and skipped, so the list can be shorter than the array but one bad
            // week does not drop the rest.
            try {
                JSONObject semana = jsonArray.getJSONObject(i);
                semanas.add(new ExtratoSemanalVO(semana.getInt("codigo"), texto(semana, "descricao"), texto(semana, "ano")));
            } catch (Exception e) {
                Log.e(TAG, "semana ignorada: " + e);
            }
        }
        return semanas;
    }

    /**
     * Valores de uma semana, cada um como texto pronto para a tela; campo ausente vira "".
     * Null se o JSON não for um objeto ou vier vazio.
     */
    public static ItemExtratoDetalhadoSemanalVO getItemExtratoDetalhadoSemanal(String json) {
        JSONObject semana;
        try {
            semana = new JSONObject(json);
        } catch (Exception e) {
            Log.e(TAG, "semana invalida: " + e);
            return null;
        }
        // An empty object parses without error but carries no week, so it is treated like a
        // failure instead of yielding an item whose fields are all blank.
        if (semana.length() == 0) {
            return null;
        }

        ItemExtratoDetalhadoSemanalVO item = new ItemExtratoDetalhadoSemanalVO();
        // The quoted keys must match the response's field names; the setter names are the item's
        // own and need not match them, as with qtdCorridasDelivery and saldoCorrente below.
        item.setCodigo(texto(semana, "codigo"));
        item.setCodigoSemana(texto(semana, "codigoSemana"));
        item.setCodigoCidade(texto(semana, "codigoCidade"));
        item.setDriverId(texto(semana, "driverId"));
        item.setValorDinheiro(texto(semana, "valorDinheiro"));
        item.setValorVoucher(texto(semana, "valorVoucher"));
        item.setValorCartao(texto(semana, "valorCartao"));
        item.setValorTaxasCartao(texto(semana, "valorTaxasCartao"));
        item.setQtdDiarias(texto(semana, "qtdDiarias"));
        item.setQtdCorridasDelivey(texto(semana, "qtdCorridasDelivery"));
        item.setQtdCorridasPassageiro(texto(semana, "qtdCorridasPassageiro"));
        item.setValorDiarias(texto(semana, "valorDiarias"));
        item.setCreditosCancelamentos(texto(semana, "creditosCancelamentos"));
        item.setDebitosCancelamentos(texto(semana, "debitosCancelamentos"));
        item.setValorAvulsoLancado(texto(semana, "valorAvulsoLancado"));
        item.setDiariaSobreAvulso(texto(semana, "diariaSobreAvulso"));
        item.setResultadoSemanalAtual(texto(semana, "resultadoSemanalAtual"));
        item.setSaldoSemanaAnterior(texto(semana, "saldoSemanaAnterior"));
        item.setOutrosGanhos(texto(semana, "outrosGanhos"));
        item.setSaldoCorrete(texto(semana, "saldoCorrente"));
        item.setSaldoPagoSimNao(texto(semana, "saldoPagoSimNao"));
        item.setDetalhes(texto(semana, "detalhes"));
        item.setDataBaixa(texto(semana, "dataBaixa"));
        return item;
    }
}
