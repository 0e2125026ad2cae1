/*
 * Splash screen that waits one second, then opens IbolttActivity with a T_TELA_SPLASH extra when
 * the stored logged-in flag is set, or InicialActivity otherwise. It shows a success toast in
 * either case and finishes itself, so Back does not return to it.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.preferences.Usuario;

import es.dmoral.toasty.Toasty;

public class SplashActivity extends AppCompatActivity {

    private ImageView imgLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        imgLogo = (ImageView)  findViewById(R.id.imv_logo);

        // The Handler is created on the main thread, so run() executes there after the 1000 ms
        // delay. finish() then removes the splash whichever screen opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(Usuario.getLogado(SplashActivity.this)){
                    Toasty.success(SplashActivity.this, "Login").show();
                    // Entra no aplicativo

                    Intent myIntent = new Intent(SplashActivity.this, IbolttActivity.class);
                    myIntent.putExtra("TIPO_INTENT","T_TELA_SPLASH");
                    startActivity(myIntent);
                }else{
                    Intent myIntent = new Intent(SplashActivity.this, InicialActivity.class);

                    startActivity(myIntent);
                    Toasty.success(SplashActivity.this, "Não logado Login").show();
                }

                finish();
            }
        },1000);
    }

}
