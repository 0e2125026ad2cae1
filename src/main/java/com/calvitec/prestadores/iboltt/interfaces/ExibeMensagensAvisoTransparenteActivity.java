/*
 * Acts as an invisible launcher for the ride-offer screen. It opens the offer only when the
 * Corrida open-screen flag is false: through the service Window on API 23+, or otherwise by
 * starting ExibeMensagensAvisoActivity. It then sets that flag, cancels notification 12, and
 * finishes itself in every case.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.service.Window;

public class ExibeMensagensAvisoTransparenteActivity extends AppCompatActivity{

    //------------------------------------------------------------------------------
    //	CICLO DE VIDA DA ACTIVITY
    //------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        setContentView(R.layout.activity_transparent_exibe_mensagens_aviso);
        Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> A");

        // Stops a second offer screen from opening while one is flagged open.
        if (!Corrida.getTelaMensagensAvisoAberta(this)) {
            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR ->   B");
            if (Build.VERSION.SDK_INT >= 23) {
                Window window = new Window(this);
                window.open();
                Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> C");
            }else {
                Intent i = new Intent(this, ExibeMensagensAvisoActivity.class);
                i.putExtra("TIPO_INTENT","T_FIREBASE_OPEN_AVISO");
                // NEW_TASK and CLEAR_TOP let the offer screen start as a new task, or replace an
                // existing instance.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> D");
            }

            // The flag is set here as well, so a second launch before the offer screen creates
            // itself is skipped.
            Corrida.setTelaMensagensAvisoAberta(this,true);
            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> D");

            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(12);
            }catch (Exception e){}


        }

        // Finishes whether or not anything was opened, so this screen never stays visible.
        finish();
    }



}
