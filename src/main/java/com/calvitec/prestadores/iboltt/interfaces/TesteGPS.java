/*
 * Shows the route-analysis text stored through Teste, re-reading it on every resume so the screen
 * reflects the latest recording after returning to it.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.preferences.Teste;

/**
 * Exibe o registro de análise de rota gravado por Teste.escreverTeste.
 */
public class TesteGPS extends AppCompatActivity {

    private TextView txtAnaliseRota;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teste_gps);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Análise de rota");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        txtAnaliseRota = (TextView) findViewById(R.id.txt_analise_rota);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading here rather than in onCreate refreshes the text each time the screen comes back
        // to the foreground.
        String teste = Teste.getTeste(this);
        // A blank or whitespace-only record shows the placeholder message instead of an empty
        // view.
        if (teste.trim().equals("")) {
            txtAnaliseRota.setText("Nenhuma análise de rota registrada.");
        } else {
            txtAnaliseRota.setText(teste);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is treated like the Back key, closing this screen.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
