/*
 * Runs when a ride is cancelled. On creation it asks the chat socket service to stop, sets the
 * driver status through Motorista, clears the running flags in Usuario, reconnects the location
 * socket and vibrates the phone. Leaving by the close button or by Back starts IbolttActivity and
 * finishes this activity, so the cancellation screen does not stay in the back stack.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.service.SocketChat;
import com.calvitec.prestadores.iboltt.service.SocketLocation;

public class CancelarCorridaActivity extends AppCompatActivity {

    private static final String TAG = CancelarCorridaActivity.class.getSimpleName();
    private Button btnFechar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelar_corrida);
        btnFechar = findViewById(R.id.btn_fechar);
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CancelarCorridaActivity.this, IbolttActivity.class);
                // CLEAR_TOP reuses an existing IbolttActivity and drops anything stacked above it;
                // NO_HISTORY keeps that activity out of history once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityIfNeeded(intent, 0);
                finish();
            }
        });
        // Sends SocketChat a start request carrying stopservice=true; how the service reacts to
        // that extra is up to SocketChat.
        Intent socket = new Intent(this, SocketChat.class);
        socket.putExtra("stopservice", true);
        startService(socket);
        //Liberando Motorista para novas viagens...
        Motorista.setStatus(this, 0, true);
        // Both running flags are cleared, whichever kind of service the cancelled ride was.
        Usuario.setRunningDelivery(this, false);
        Usuario.setRunningTaxi(this, false);
        Log.d(TAG, " INICIOU -> CancelarCorridaActivity -> reconectarService()");
        SocketLocation.reconectarService(this);
        vibrar();
    }

    /**
     * On Android O and later the one-shot API plays 1500 ms at amplitude 10 on the 1–255 scale;
     * older versions fall back to the duration-only call.
     */
    private void vibrar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(1500, 10));
        } else {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1500);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, IbolttActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityIfNeeded(intent, 0);
        finish();
    }
}
