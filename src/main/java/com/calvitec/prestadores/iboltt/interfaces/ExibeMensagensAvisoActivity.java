/*
 * Shows an incoming ride offer and gives the driver 25 seconds to accept it or close it, either by
 * tapping or by sliding one of two buttons. The origin, destination, value and title come from
 * NovaCorrida preferences. A background thread counts pStatus down and posts each tick to the UI
 * through handler, then finishes the activity; writing 0 to pStatus ends that loop early.
 * Accepting runs TransationHandler, which sends a PUT with the driver id; on success it stores the
 * ride JSON, marks the ride accepted and opens IbolttActivity, and on failure it restores the
 * buttons and shows an error. The Corrida open-screen flag is true on create and resume and false
 * on pause, back and destroy.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Mensagem;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.NovaCorrida;
import com.calvitec.prestadores.iboltt.preferences.Teste;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.service.MyFirebaseMessagingService;
import com.calvitec.prestadores.iboltt.service.RingtonePlayingServiceNotification;
import com.calvitec.prestadores.iboltt.service.SocketLocation;
import com.calvitec.prestadores.iboltt.util.FloatingActionButtonView;

import es.dmoral.toasty.Toasty;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements OnTouchListener so both slide buttons share one onTouch method, told apart by the
 * tags set in carregarValoresIniciais.
 */
public class ExibeMensagensAvisoActivity extends AppCompatActivity implements View.OnTouchListener {

    private static final String TAG = ExibeMensagensAvisoActivity.class.getSimpleName();
    /**
     * handler carries countdown ticks from the worker thread to the UI; handlerTimeAceite delays
     * the finish after closing. Both are created in carregarReferencia, on the main thread, so
     * their runnables run there.
     */
    private Handler handler, handlerTimeAceite;
    /**
     * pStatus is seconds left and pStatusProgress is seconds elapsed; together they stay at 25
     * through the countdown. Both are written by the countdown thread and by the UI thread.
     */
    private int pStatus, pStatusProgress;
    private TextView txtSegundos, txtValorCorrida, txtMensagemAvisoDestino, txtMensagemAvisoOrigem;
    private Toolbar toolbar;
    private CircularProgressBar circularProgressBar;

    private FloatingActionButtonView fbaAceitar, fbaClose;
    private ImageButton imbAceite, imbClose;
    private Animation animation;
    private TableRow tr_carregar, tr_fechar_aceitar;

    /**
     * Touch-down coordinates for the accept (A) and close (C) buttons, recorded on ACTION_DOWN and
     * subtracted on ACTION_MOVE to get the horizontal drag.
     */
    private int startXA;
    private int startYA;
    private int startXC;
    private int startYC;


    //------------------------------------------------------------------------------
    //	CICLO DE VIDA DA ACTIVITY
    //------------------------------------------------------------------------------

    private final String KEY_STATUS = "KEY_STATUS", KEY_STATUS_PROGRESS = "KEY_STATUS_PROGRESS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside this window's bounds pass to the windows behind it instead of being
        // consumed here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        setContentView(R.layout.activity_exibe_mensagens_aviso);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // View references must be loaded before listener, carregarValoresIniciais and
        // setAnimation, because each of them dereferences these views.
        carregarReferencia();
        listener();

        carregarValoresIniciais();
        // Runs after the defaults are set, so a recreated activity replaces 25/0 with the saved
        // countdown, for example 12 left and 13 elapsed.
        recuperarInstanceState(savedInstanceState);

        // Started after the restore so the thread counts from the restored value.
        iniciarTempoResposta();
        vibrar();

        // Flags the screen as open so ExibeMensagensAvisoTransparenteActivity does not open
        // another one, and clears the accepted flag so the countdown's end discards the pending
        // ride unless acceptance succeeds.
        Corrida.setTelaMensagensAvisoAberta(this, true);

        Corrida.setCorridaPosCorridaMultipla(this, -1);
        Corrida.setCorridaAceita(this, false, 1);
        setAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Removes the new-ride notification; any failure here is ignored.
            notificationManager.cancel(MyFirebaseMessagingService.NOTIFICATION_ID_NOVA_CORRIDA);
        } catch (Exception e) {
        }
        Corrida.setTelaMensagensAvisoAberta(this, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the open flag and both stored ride payloads so this offer is not shown again.
        Corrida.setTelaMensagensAvisoAberta(this, false);
        NovaCorrida.setDadosCorridaPushJson(this, "");
        NovaCorrida.setDadosCorridaSocketJson(this, "");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The same cleanup runs on every destroy, including after acceptance, after timeout and on
        // recreation for a configuration change.
        Corrida.setTelaMensagensAvisoAberta(this, false);
        NovaCorrida.setDadosCorridaPushJson(this, "");
        NovaCorrida.setDadosCorridaSocketJson(this, "");
    }

    /**
     * Both hint animations repeat forever; onTouch hides the images once a drag starts.
     */
    public void setAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.left);
        animation.setRepeatCount(Animation.INFINITE);
        imbClose.startAnimation(animation);

        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.right);
        animation1.setRepeatCount(Animation.INFINITE);
        imbAceite.startAnimation(animation1);
    }

    public void carregarReferencia() {
        circularProgressBar = (CircularProgressBar) findViewById(R.id.cpb_tempo_mensagem);


        fbaAceitar = (FloatingActionButtonView) findViewById(R.id.fba_aceita);
        imbAceite = (ImageButton) findViewById(R.id.imb_aceita);
        imbClose = (ImageButton) findViewById(R.id.imb_close);

        txtSegundos = (TextView) findViewById(R.id.txt_segundos);
        txtMensagemAvisoDestino = (TextView) findViewById(R.id.dialog_info_destino);
        txtMensagemAvisoOrigem = (TextView) findViewById(R.id.dialog_info_origem);

        txtValorCorrida = (TextView) findViewById(R.id.txt_valor_corrida);

        tr_carregar = (TableRow) findViewById(R.id.tr_carregar);
        tr_fechar_aceitar = (TableRow) findViewById(R.id.tr_fechar_aceitar);

        fbaClose = (FloatingActionButtonView) findViewById(R.id.fba_close);

        handler = new Handler();
        handlerTimeAceite = new Handler();
    }

    private void listener() {

        // Both buttons also carry the touch listener, and onTouch returns true for their events
        // and calls clickAceitar or clickClose itself on release.
        fbaAceitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAceitar();
            }
        });
        fbaClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickClose();
            }
        });
    }

    private void clickAceitar() {

        // Swaps the buttons for the loading row while the request runs; onProgressUpdate swaps
        // them back on failure.
        tr_carregar.setVisibility(View.VISIBLE);
        tr_fechar_aceitar.setVisibility(View.GONE);
        // The network call runs off the main thread, and its result is handled in
        // onProgressUpdate.
        new ExibeMensagensAvisoActivity.TransationHandler(this).execute();

    }

    private void clickClose() {
        // Zero ends the countdown loop at its next check, so that thread clears the unaccepted
        // ride and calls finish. The runnable posted below also finishes the activity after 3000
        // ms.
        pStatus = 0;
        handlerTimeAceite.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
        // Silences the offer ringtone as soon as the driver closes.
        stopService(new Intent(this, RingtonePlayingServiceNotification.class));
    }

    private void carregarValoresIniciais() {
        txtMensagemAvisoDestino.setText(NovaCorrida.getDestinationAddresses(getApplicationContext()));
        txtMensagemAvisoOrigem.setText(NovaCorrida.getOriginAddresses(getApplicationContext()));

        String valorCorrida;
        // BigDecimal throws on text it cannot parse, such as "12,50", and the catch then shows the
        // stored value unformatted after the prefix.
        try {
            valorCorrida = "R$ " + FuncoesAndroid.setCampoView(new BigDecimal(NovaCorrida.getTotalOrder(getApplicationContext())), 2);
        } catch (Exception e) {
            valorCorrida = "R$ " + NovaCorrida.getTotalOrder(getApplicationContext());
        }

        txtValorCorrida.setText(valorCorrida);
        // The title goes into the toolbar's own TextView rather than the action bar title.
        TextView txtTitulo = ((TextView) this.toolbar.findViewById(R.id.toolbar_title));
        txtTitulo.setText(NovaCorrida.getTitle(getApplicationContext()));

        // The 25-second answer window; the progress bar maximum equals it, so the bar fills
        // exactly as the count reaches zero.
        pStatus = 25;

        circularProgressBar.setProgress(0);
        circularProgressBar.setMaximum(pStatus);
        // Tags are the only way onTouch tells the two buttons apart.
        fbaClose.setTag("fbaClose");
        fbaClose.setOnTouchListener(this);
        fbaAceitar.setTag("fbaAceitar");
        fbaAceitar.setOnTouchListener(this);
        pStatusProgress = 0;
        txtSegundos.setText(pStatus + "s");
    }

    private void iniciarTempoResposta() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starting from 25, the loop runs 25 times, showing 24s down to 0s one second
                // apart. Each pass moves one unit from pStatus to pStatusProgress.
                while (pStatus >= 1) {
                    pStatus--;
                    pStatusProgress++;
                    // Views are only touched on the UI thread. The runnable reads the fields when
                    // it runs, not when it is posted.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            circularProgressBar.setProgress(pStatusProgress);
                            txtSegundos.setText(pStatus + "s");
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Reached on timeout or when pStatus is forced to 0. The new-ride JSON is kept
                // only if acceptance has already set the accepted flag.
                if (!Corrida.getCorridaAceita(ExibeMensagensAvisoActivity.this,1))
                {
                    NovaCorrida.setNovaCorridaJson(ExibeMensagensAvisoActivity.this,"");

                }
                finish();
            }
        }).start();
    }

    private void vibrar() {
        // API 26+ needs a VibrationEffect: a single 1500 ms pulse at amplitude 10 on the 1–255
        // scale. Older devices use the deprecated duration-only call.
        if (Build.VERSION.SDK_INT >= 26) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(1500, 10));
        } else {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(1500);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume sets the flag back, so it is true only while the screen is in the foreground.
        Corrida.setTelaMensagensAvisoAberta(this, false);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(MyFirebaseMessagingService.NOTIFICATION_ID_NOVA_CORRIDA);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A touch reported outside the window closes the offer without clearing the accepted flag
        // or stopping the ringtone.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            Toast.makeText(this, "teste close 1", Toast.LENGTH_SHORT).show();
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by recuperarInstanceState so the countdown continues after recreation instead
        // of restarting at 25.
        outState.putInt(KEY_STATUS, pStatus);
        outState.putInt(KEY_STATUS_PROGRESS, pStatusProgress);
    }

    private void recuperarInstanceState(Bundle savedInstanceState) {
        // Null on first launch, which keeps the 25/0 defaults.
        if (savedInstanceState != null) {
            pStatus = savedInstanceState.getInt(KEY_STATUS);
            pStatusProgress = savedInstanceState.getInt(KEY_STATUS_PROGRESS);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The parent is scrolled rather than the button, so the button's whole container shifts
        // sideways.
        View view = (View) v.getParent();
        int acao = event.getActionMasked();
        switch (acao) {
            case MotionEvent.ACTION_DOWN:
                if (v.getTag().equals("fbaAceitar")) {
                    startXA = (int) event.getX();
                    startYA = (int) event.getY();
                } else if (v.getTag().equals("fbaClose")) {
                    startXC = (int) event.getX();
                    startYC = (int) event.getY();
                }

                Log.i(TAG, "startXC  = " + startXC);
                Log.i(TAG, "startYA  = " + startYA);
                return true;

            case MotionEvent.ACTION_MOVE:
                boolean touchChangeUpView = false;
                int deslocamentoX = 0;

                if (v.getTag().equals("fbaAceitar")) {
                    // Displacement is measured from the touch-down point. For example, accept
                    // pressed at x=40 and moved to x=100 gives 60, and scrollBy(-60, 0) shifts the
                    // content 60 px right.
                    deslocamentoX = (int) (event.getX() - startXA);
                } else if (v.getTag().equals("fbaClose")) {
                    deslocamentoX = (int) (event.getX() - startXC);
                }
                touchChangeUpView = true;
                Log.i(TAG, "upX  = " + deslocamentoX);
                // Each button may only be dragged towards its own side
                if ((touchChangeUpView && deslocamentoX > 0) || (touchChangeUpView && deslocamentoX < 0)) {
                    if (deslocamentoX > 0 && v.getTag().equals("fbaClose")) {
                        return false;
                    } else if (deslocamentoX < 0 && v.getTag().equals("fbaAceitar")) {
                        return false;
                    }
                }
                // Once a drag passes the direction check, the hint images are hidden; only the
                // failure path in onProgressUpdate shows them again.
                imbAceite.setVisibility(View.GONE);
                imbClose.setVisibility(View.GONE);
                view.scrollBy(-deslocamentoX, 0);
                return true;

            case MotionEvent.ACTION_UP:
                if (v.getTag().equals("fbaAceitar")) {
                    // Any release, whatever the drag distance, springs the container back to
                    // scroll 0,0 over 500 ms and then triggers accept or close.
                    fbaAceitar.getScroller().startScroll(view.getScrollX(), view.getScrollY(), -view.getScrollX(), -view.getScrollY(), 500);
                    fbaAceitar.invalidate();
                    clickAceitar();
                } else if (v.getTag().equals("fbaClose")) {
                    fbaClose.getScroller().startScroll(view.getScrollX(), view.getScrollY(), -view.getScrollX(), -view.getScrollY(), 500);
                    fbaClose.invalidate();
                    clickClose();
                }
                return true;
        }

        // Other actions, such as ACTION_CANCEL, are not consumed and leave the container where it
        // is.
        return false;
    }


    /**
     * An inner class so it can read the activity's views and fields and call startActivity and
     * finish directly.
     */
    public class TransationHandler extends AsyncTask<Integer, String, String> {
        /**
         * etapaConcluida is written in doInBackground and read in onProgressUpdate. erroTimeOut is
         * set by any exception, not only by timeouts.
         */
        private boolean etapaConcluida;
        private boolean erroTimeOut = false;

        public TransationHandler(AppCompatActivity activity) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... params) {

            // Stays "-" if the request throws before a body is read.
            String response = "-";
            etapaConcluida = false;

            try {
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.connectTimeout(13, TimeUnit.SECONDS);
                OkHttpClient client = clientBuilder.build();

                String url;

                // Taxi drivers use the taxi accept URL with the running taxi ids appended;
                // everyone else uses the delivery ids.
                if (Motorista.isTaxi(ExibeMensagensAvisoActivity.this))
                    url = ConfiguracoesConexao.urlAceitouCorridaTaxi + NovaCorrida.getRunningTaxiIds(ExibeMensagensAvisoActivity.this);
                else
                    url = ConfiguracoesConexao.urlAceitouCorrida + NovaCorrida.getRunningDeliveryIds(ExibeMensagensAvisoActivity.this);

                Log.e(TAG, "url  = " + url);


                FormBody.Builder builder = new FormBody.Builder();

                String driverId = "" + Motorista.getId(ExibeMensagensAvisoActivity.this, 0);
                builder.add("driver_id", driverId);

                Log.e(TAG, "url  = " + url);

                Log.e(TAG, "motorista id  = " + Motorista.getId(ExibeMensagensAvisoActivity.this, 0));
                Log.e(TAG, "motorista RunningTaxiIds = " + NovaCorrida.getRunningTaxiIds(ExibeMensagensAvisoActivity.this));
                Log.e(TAG, "motorista DeliveryIds = " + NovaCorrida.getRunningDeliveryIds(ExibeMensagensAvisoActivity.this));


                RequestBody body = builder.build();

                // A form-encoded PUT carrying driver_id, authenticated by the stored user token
                // header.
                Request request = new Request.Builder()
                        .url(url)
                        .put(body)
                        .addHeader("x-access-token", Usuario.getToken(ExibeMensagensAvisoActivity.this))
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                if (request != null) {
                    // Reads the whole body. Success means a 2xx status, so a non-2xx body still
                    // reaches the error display.
                    Response response1 = client.newCall(request).execute();
                    response = response1.body().string();
                    etapaConcluida = response1.isSuccessful();
                }

            } catch (Exception e) {
                erroTimeOut = true;
                e.printStackTrace();
                Log.e(TAG, " urlAceitouCorrida ERRO = " + e);
            }

            Log.i(TAG, "response= " + response);
            Log.i(TAG, "etapaConcluida= " + etapaConcluida);
            // The result goes through publishProgress, so all handling runs on the UI thread in
            // onProgressUpdate, while onPostExecute does nothing.
            publishProgress(response);

            return response;
        }

        @Override
        protected void onProgressUpdate(String... progresso) {
            final String response = progresso[0];
            Log.e(TAG, " etapaConcluida etapaConcluida" + etapaConcluida);
            if (etapaConcluida) {

                Mensagem.setMensagensJson(ExibeMensagensAvisoActivity.this, "");
                // The flag is set before pStatus is zeroed below, so the countdown thread sees the
                // ride as accepted and keeps its JSON.
                Corrida.setCorridaAceita(ExibeMensagensAvisoActivity.this, true, 1);

                Log.e(TAG, " INICIOU -> ExibeMensagensAvisoActivity -> reconectarService()");
                SocketLocation.reconectarService(ExibeMensagensAvisoActivity.this);
                Motorista.setStatus(ExibeMensagensAvisoActivity.this, 0, false);


                String corridaJson = response;

                // The ride data is nested as object.object in the response
                try {
                    // For {"object":{"object":{...}}} only the innermost object is stored. If any
                    // step throws, the raw response is stored as is.
                    JSONObject jSonObject = new JSONObject(corridaJson);
                    String object = jSonObject.getJSONObject("object").toString();
                    JSONObject jsonObject = new JSONObject(object);
                    jsonObject = jsonObject.getJSONObject("object");
                    corridaJson = jsonObject.toString();
                } catch (Exception e) {
                }
                Corrida.setCorridaJson(ExibeMensagensAvisoActivity.this, corridaJson, 1);

                // Ends the countdown loop, whose thread then calls finish.
                pStatus = 0;
                Intent intent = new Intent(ExibeMensagensAvisoActivity.this, IbolttActivity.class);

                try {
                    // Plays the bundled novacorrida sound; if that throws, the default
                    // notification sound is played instead.
                    Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/novacorrida");
                    Ringtone ringtone = RingtoneManager.getRingtone(ExibeMensagensAvisoActivity.this, uri);
                    ringtone.play();
                } catch (Exception e) {
                    Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone ringtone = RingtoneManager.getRingtone(ExibeMensagensAvisoActivity.this, ringtoneUri);
                    ringtone.play();
                }


                Corrida.setCorridasEfetuadas(ExibeMensagensAvisoActivity.this, "", 1);

                // The real destination coordinates are reset to "0" for the new ride.
                String customerLatitude = "0";
                String customerLongitude = "0";

                Usuario.setLatitudeDestinoRealCorrida(ExibeMensagensAvisoActivity.this, customerLatitude);
                Usuario.setLongitudeDestinoRealCorrida(ExibeMensagensAvisoActivity.this, customerLongitude);
                // If IbolttActivity is already in the task, the activities above it are finished
                // and it is brought forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                AlertasAndroid.toastSucessoJsonArray("Corrida aceita com sucesso.", ExibeMensagensAvisoActivity.this);
                Log.i("DADOS", "Exibe mensagem TRUE response = " + corridaJson);

                if (Motorista.isTaxi(ExibeMensagensAvisoActivity.this)) {

                    Teste.clean(ExibeMensagensAvisoActivity.this);

                    Teste.escreverTeste(ExibeMensagensAvisoActivity.this, "----- Inicio------");
                    Teste.escreverTeste(ExibeMensagensAvisoActivity.this, "Corrida aceita id" + NovaCorrida.getRunningTaxiIds(ExibeMensagensAvisoActivity.this));

                }

            } else {

                // On failure, the buttons and hint images are restored so the driver can try again
                // while the countdown continues.
                tr_carregar.setVisibility(View.GONE);
                tr_fechar_aceitar.setVisibility(View.VISIBLE);
                imbAceite.setVisibility(View.VISIBLE);
                fbaAceitar.computeScroll();
                imbClose.setVisibility(View.VISIBLE);
                fbaClose.computeScroll();

                Log.i("DADOS", "Exibe mensagem  FALSE response = " + response);

                // An exception gives a generic retry message; otherwise the server's response body
                // is passed to AlertasAndroid to display.
                if (erroTimeOut) {
                    Toasty.error(ExibeMensagensAvisoActivity.this, "Não foi possível se comunicar. Tente novamente", Toast.LENGTH_LONG).show();
                } else {
                    AlertasAndroid.mensagensJsonArray(response, ExibeMensagensAvisoActivity.this);
                }
            }

            // The ringtone service is stopped whether the accept succeeded or failed.
            Intent intentService = new Intent(ExibeMensagensAvisoActivity.this, RingtonePlayingServiceNotification.class);
            stopService(intentService);


        }

        @Override
        protected void onPostExecute(String response) {
        }
    }


}
