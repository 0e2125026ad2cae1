/*
 * Shows a ride received by push, filling each labelled row from a string extra of the launching
 * intent. Every row goes through exibirCampo, which hides the row when its extra is missing or
 * blank, so the screen shows only what the push carried. The price row has a stricter rule: it
 * needs the display flag as well as a value. It is formatted as currency, with the raw text as a
 * fallback.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;

import java.math.BigDecimal;

/**
 * Exibe a corrida que chegou pelo push NOVAC (MyFirebaseMessagingService.sendNotification), com os
 * dados que o push coloca nos extras.
 */
public class DadosCorridaMultiPontoActivity extends AppCompatActivity {

    private Button btnFechar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dados_corrida_multi_ponto);
        setTitle("Nova Corrida");
        btnFechar = (Button) findViewById(R.id.btn_fechar);

        Intent intent = getIntent();
        // Extra keys must match the sender's keys exactly, including the mix of snake_case and
        // camelCase; a misspelt key yields null and the row silently disappears.
        exibirCampo(R.id.ll_nome, R.id.txt_nome, intent.getStringExtra("nome"));
        exibirCampo(R.id.ll_descricao, R.id.txt_descricao, intent.getStringExtra("descricao"));
        exibirCampo(R.id.ll_endereco_origem, R.id.txt_endereco_origem, intent.getStringExtra("endereco_origem"));
        exibirCampo(R.id.ll_complemento_origem, R.id.txt_complemento_origem, intent.getStringExtra("complemento_origem"));
        exibirCampo(R.id.ll_endereco_destino, R.id.txt_endereco_destino, intent.getStringExtra("endereco_destino"));
        exibirCampo(R.id.ll_complemento_destino, R.id.txt_complemento_destino, intent.getStringExtra("complemento_destino"));
        exibirCampo(R.id.ll_pto_referencia, R.id.txt_pto_referencia, intent.getStringExtra("ptoReferencia"));
        exibirCampo(R.id.ll_qtd_pedidos, R.id.txt_qtd_pedidos, intent.getStringExtra("qtdPedidos"));
        exibirCampo(R.id.ll_forma_pagto, R.id.txt_forma_pagto, intent.getStringExtra("formaPagto"));
        exibirCampo(R.id.ll_distancia_cliente, R.id.txt_distancia_cliente, intent.getStringExtra("distanciaCliente"));
        exibirCampo(R.id.ll_observacao, R.id.txt_observacao, intent.getStringExtra("observacao"));

        // sendNotification sempre põe "flag_exibir_preco" = "1": o valor aparece quando o push o traz.
        String valor = intent.getStringExtra("valor");
        // Comparing from the literal makes a missing flag give false instead of an exception, and
        // the null test before trim keeps an absent value from throwing.
        if ("1".equals(intent.getStringExtra("flag_exibir_preco")) && valor != null && !valor.trim().equals("")) {
            String valorCorrida;
            try {
                // BigDecimal's parser rejects a value such as "12,50", so the catch shows "R$
                // 12,50" unformatted instead of losing the row.
                valorCorrida = "R$ " + FuncoesAndroid.setCampoView(new BigDecimal(valor), 2);
            } catch (Exception e) {
                valorCorrida = "R$ " + valor;
            }
            exibirCampo(R.id.ll_valor, R.id.txt_valor, valorCorrida);
        } else {
            findViewById(R.id.ll_valor).setVisibility(View.GONE);
        }

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Preenche a linha com o valor; a linha fica escondida quando o valor não veio no push.
     */
    private void exibirCampo(int idLinha, int idTexto, String valor) {
        // A whitespace-only value such as "  " also counts as empty; a present value only sets the
        // text and leaves the row's visibility as the layout has it.
        if (valor == null || valor.trim().equals("")) {
            findViewById(idLinha).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(idTexto)).setText(valor);
        }
    }
}
