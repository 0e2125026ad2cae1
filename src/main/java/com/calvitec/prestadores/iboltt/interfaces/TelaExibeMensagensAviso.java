package com.calvitec.prestadores.iboltt.interfaces;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;

import es.dmoral.toasty.Toasty;

/**
 * Exibe o aviso que a central enviou por push (função NMSG): título, mensagem e, quando a mensagem
 * traz "Link=endereço", o endereço como link que abre no navegador.
 */
public class TelaExibeMensagensAviso extends AppCompatActivity {

    private TextView txtTitulo, txtMensagem, txtLink;
    private Button btnFechar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_exibe_mensagens_aviso);
        txtTitulo = (TextView) findViewById(R.id.txt_titulo);
        txtMensagem = (TextView) findViewById(R.id.txt_mensagem);
        txtLink = (TextView) findViewById(R.id.txt_link);
        btnFechar = (Button) findViewById(R.id.btn_fechar);

        String titulo = getIntent().getStringExtra("titulo");
        String msgAviso = getIntent().getStringExtra("msgAviso");
        // A missing extra becomes "", so the split below always has text to work on.
        if (msgAviso == null) {
            msgAviso = "";
        }
        txtTitulo.setText(titulo);

        // O texto antes de "Link=" é a mensagem; o que vem depois é o endereço do link.
        String[] partes = msgAviso.split("Link=", 2);
        txtMensagem.setText(partes[0].trim());
        // With no "Link=", or with nothing after it, the link view is left as the layout defines
        // it and has no click handler.
        if (partes.length > 1 && !partes[1].trim().equals("")) {
            final String link = partes[1].trim();
            txtLink.setText(link);
            txtLink.setPaintFlags(txtLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            txtLink.setVisibility(View.VISIBLE);
            txtLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirLink(link);
                }
            });
        }

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Abre o endereço no navegador; sem esquema, usa http.
     */
    private void abrirLink(String link) {
        if (!link.startsWith("http://") && !link.startsWith("https://")) {
            link = "http://" + link;
        }
        try {
            // When no app handles ACTION_VIEW, startActivity throws. The toast replaces a crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            Toasty.error(this, "Não foi possível abrir o link.", Toast.LENGTH_SHORT).show();
        }
    }
}
