/*
 * Start screen with two buttons: one opens LoginActivity, the other opens CadastroEtapasActivity.
 * Both start the next screen without finishing this one, so Back returns here.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;

/**
 * Tela inicial de quem não está logado: leva ao login ou ao cadastro.
 */
public class InicialActivity extends AppCompatActivity {

    private Button btnEntrar;
    private Button btnCadastrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicial);
        // References must load before listener runs, because listener dereferences both button
        // fields and would throw on null otherwise.
        carregarReferencias();
        listener();
    }

    /**
     * The casts assume btn_entrar and btn_cadastrar are Buttons in the layout; another view type
     * there would throw ClassCastException.
     */
    private void carregarReferencias() {
        btnEntrar = (Button) findViewById(R.id.btn_entrar);
        btnCadastrar = (Button) findViewById(R.id.btn_cadastrar);
    }

    private void listener() {
        btnEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InicialActivity.this, LoginActivity.class));
            }
        });
        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InicialActivity.this, CadastroEtapasActivity.class));
            }
        });
    }
}
