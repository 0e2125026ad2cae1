/*
 * Tells the driver that a ride was cancelled, over a transparent window background. It shows the
 * ride number when the launching intent carries one and vibrates once. The close button and Back
 * both just finish, leaving the screen underneath as it was.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;

/**
 * Activity responsável por avisar o motorista que uma corrida foi cancelada.
 */
public class CancelarCorridaDialogActivity extends AppCompatActivity {

    private static final String TAG = CancelarCorridaDialogActivity.class.getSimpleName();
    private Button btnFechar;
    private TextView txtMensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelar_corrida);
        //Deixar a DialogActivity transparente...
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btnFechar = (Button) findViewById(R.id.btn_fechar);
        txtMensagem = (TextView) findViewById(R.id.txt_message);
        try {
            // If the intent has no extras, getExtras() returns null and the catch block shows the
            // generic text. If extras exist but lack KEY_CORRIDA, getInt returns 0 and the text
            // becomes "Corrida 0 cancelada!".
            int corrida = getIntent().getExtras().getInt("KEY_CORRIDA");
            txtMensagem.setText("Corrida " + corrida + " cancelada!");
        } catch (Exception e) {
            // Caso a activity seja parar por intent sem especificar o ID da corrida.
            txtMensagem.setText("Corrida cancelada!");
        }
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Escutador botão Fechar.
                finish();
            }
        });
        vibrar();
    }

    /**
     * Faz o celular vibrar por 1500 ms...
     */
    private void vibrar() {
        // The amplitude of 10 on the 1–255 scale applies only on Android O and later; older
        // versions use the duration-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(1500, 10));
        } else {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1500);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
