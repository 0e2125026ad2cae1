/*
 * Polls network connectivity once per second on a Handler. While the KEY_TELA_ABERTA preference is
 * true, it shows or hides the tr_sem_conexao row of the hosting screen. The context must be an
 * AppCompatActivity, because both the view lookup and the connectivity check cast it. iniciar
 * starts the loop; desliga clears a static flag, so the next tick stops rescheduling, and this
 * applies to every instance because the flag is shared.
 */
package com.calvitec.prestadores.iboltt.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.TableRow;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;

public class ServicoVerificacaoApp {
    private Context context;
    private Handler handler;
    /**
     * Static, so calling desliga stops the loops of all instances, and calling iniciar on any
     * instance turns them back on.
     */
    private static boolean ligado = true;
    private static String TAG = "ServicoVerificacaoApp";

    public ServicoVerificacaoApp(Context context) {
        this.context = context;
        // A Handler built without an explicit Looper binds to the constructing thread's Looper and
        // throws if that thread has none. The row is updated on that thread, so it must be the UI
        // thread.
        handler = new Handler();
    }

    public void iniciar(){
        ligado = true;
        handler.post(runnable);
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, so a missing network
     * counts as offline.
     */
    private Boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) ((AppCompatActivity)context).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    // checks the connection every second and shows or hides the offline row
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(ligado){
                try {
                    if(ReadWriter.lerBoolean("KEY_TELA_ABERTA", context, false)) {
                        // The view update is posted as a separate message on the same handler, so
                        // it runs after the current tick finishes.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                TableRow tr_sem_conexao = (TableRow) ((AppCompatActivity) context).findViewById(R.id.tr_sem_conexao);
                                if(tr_sem_conexao != null) {
                                    if (isOnline()) {
                                        tr_sem_conexao.setVisibility(View.GONE);
                                    } else {
                                        tr_sem_conexao.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
                // The loop reschedules itself only while ligado is true. Once desliga runs, the
                // next tick takes the else branch and the loop ends.
                handler.postDelayed(this, 1000);
            }else{
                handler.removeCallbacks(runnable);
            }
        }
    };

    public static  void desliga(){
        ligado = false;
    }
}
