/*
 * Shows the end-of-trip summary over a transparent window background. The title depends on whether
 * Motorista marks the driver as taxi. The amount, payment code and discount come from a nested
 * Bundle stored under the key "bundle" in the launching intent. Taxi trips show the value label,
 * switched to an estimate on an orange background when the error flag is set; other trips show a
 * cash-payment notice when the payment code is "1". A discount notice appears for any non-blank
 * discount other than "0", the phone vibrates once, and either close control just finishes the
 * screen.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.preferences.FinalCorridaTaxi;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Teste;

public class DadosFinaisViagemActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "DadosFinaisViagemActivity";
    /**
     * Keys inside the nested Bundle read in onCreate; callers must put values under these same
     * names.
     */
    public static final String KEY_DINHEIRO = "KEY_DINHEIRO";
    public static final String KEY_DESCONTO = "KEY_DESCONTO";
    public static final String KEY_VALOR = "KEY_VALOR";
    public static final String KEY_FINALIZACAO_TAXI_ERROR = "KEY_FINALIZACAO_TAXI_ERROR";
    private TextView txtLabelValor;
    private TextView txtLabelValorObs;
    private TextView txtValor;
    private TextView txtNomeCupom;
    private Button btnFechar;
    private LinearLayout llAvisoReceberPagamento;
    private LinearLayout llAvisoDesconto;
    private LinearLayout llDadosFinaisViagem;
    private ImageButton imbFechar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dados_finais_viagem);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (Motorista.isTaxi(this)) {
            toolbar.setTitle("FIM DA VIAGEM");
        } else {
            toolbar.setTitle("FIM DO SERVIÇO DE ENTREGA");
        }

        txtValor = (TextView) findViewById(R.id.txt_valor);
        txtLabelValor = (TextView) findViewById(R.id.txt_label_valor);
        txtLabelValorObs = (TextView) findViewById(R.id.txt_label_valor_obs);
        txtNomeCupom = (TextView) findViewById(R.id.txt_nome_cupom);
        btnFechar = findViewById(R.id.btn_fechar);
        imbFechar = findViewById(R.id.imb_close);
        llAvisoReceberPagamento = findViewById(R.id.ll_aviso_receber_dinheiro);
        llAvisoDesconto = findViewById(R.id.ll_aviso_cupom);
        llDadosFinaisViagem = findViewById(R.id.ll_dados_finais_viagem);

        // Writes a summary of the FinalCorridaTaxi cupom name and new value through Teste before
        // the intent is read.
        Teste.escreverTeste(this, "**** Resultado corrida táxi ****" + "\n Nome Cupom" + FinalCorridaTaxi.getNomeCupom(this) + "\n Valor Real" + FinalCorridaTaxi.getNewValue(this) + "**** Corrida Taxi Finalizada ****");
        final Intent intent = getIntent();
        // getExtras() is used without a null check, so the launching intent must carry extras. A
        // missing nested bundle only skips the block below and leaves the layout's default
        // visibility and text.
        Bundle bundle = intent.getExtras();
        Bundle dadosValue = bundle.getBundle("bundle");
        String value = null;
        String desconto = null;
        String payment = null;
        if (dadosValue != null) {
            value = dadosValue.getString(KEY_VALOR);
            txtValor.setText(value);
            payment = dadosValue.getString(KEY_DINHEIRO);
            desconto = dadosValue.getString(KEY_DESCONTO);

            if (Motorista.isTaxi(this)) {
                txtLabelValor.setVisibility(View.VISIBLE);
                // getBoolean returns false when the key is absent, so the estimate styling appears
                // only when the caller sets it to true.
                boolean error = dadosValue.getBoolean(KEY_FINALIZACAO_TAXI_ERROR);
                if (error) {
                    txtLabelValorObs.setVisibility(View.VISIBLE);
                    // The theme-aware getColor overload exists from Android M; older versions use
                    // the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        llDadosFinaisViagem.setBackgroundColor(getResources().getColor(R.color.orange800, getTheme()));
                    } else {
                        llDadosFinaisViagem.setBackgroundColor(getResources().getColor(R.color.orange800));
                    }
                    txtLabelValor.setText("VALOR ESTIMADO");
                }
            } else {
                // Exibe o aviso de receber em dinheiro para o delivery.
                if (payment != null && payment.equals("1")) {
                    Log.i("DADOS", "CORRIDA Request VISIBLE = " + payment);
                    llAvisoReceberPagamento.setVisibility(View.VISIBLE);
                } else {
                    Log.i("DADOS", "CORRIDA Request GONE = " + payment);
                    llAvisoReceberPagamento.setVisibility(View.GONE);
                }
            }

            // The value is trimmed only for the tests: " 0 " or "   " hides the notice, while
            // "promo" is shown as "PROMO" with any original spacing kept.
            if (desconto != null && !desconto.trim().isEmpty() && !desconto.trim().equals("0")) {
                llAvisoDesconto.setVisibility(View.VISIBLE);
                txtNomeCupom.setText(desconto.toUpperCase());
            } else {
                llAvisoDesconto.setVisibility(View.GONE);
            }
        }

        listener();
        vibrar();
    }

    private void vibrar() {
        // Plays 1500 ms at amplitude 10 (scale 1–255) on Android O and later; earlier versions
        // only take a duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(1500, 10));
        } else {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1500);
        }
    }

    private void listener() {
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imbFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Returning false tells the NavigationView not to show the tapped item as selected, and no
     * action is taken.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }
}
