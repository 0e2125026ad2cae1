/*
 * Shows the cancellation text carried in the "msgCancelamento" extra, with a button that closes
 * the screen.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;

/**
 * Exibe a mensagem de cancelamento que a central enviou por push (função CANC).
 */
public class ExibeMsgCancelamentoActivity extends AppCompatActivity {

    private TextView txtMensagem;
    private Button btnFechar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exibe_msg_cancelamento);
        txtMensagem = (TextView) findViewById(R.id.txt_mensagem);
        btnFechar = (Button) findViewById(R.id.btn_fechar);

        // No fallback text is supplied: whatever the extra holds, null included, goes straight to
        // the view.
        txtMensagem.setText(getIntent().getStringExtra("msgCancelamento"));

        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here hands no result back to the caller.
                finish();
            }
        });
    }
}
