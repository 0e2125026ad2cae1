/*
 * Shows a floating overlay that offers the driver a new ride, counts down 25 seconds and lets the
 * driver accept or dismiss it. open() attaches the inflated layout through WindowManager, binds
 * its views, wires both buttons, fills the text from NovaCorrida, starts a background countdown
 * thread, vibrates and resets the Corrida flags. Accepting runs TransationHandler, which sends a
 * PUT with the driver id; on success it stores the ride, reconnects the socket service, plays a
 * sound, opens IbolttActivity and closes the overlay. The countdown thread and the posted UI
 * runnables share pStatus and pStatusProgress. When the countdown reaches zero the overlay closes,
 * and an offer that was not accepted is cleared.
 */
package com.calvitec.prestadores.iboltt.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.interfaces.ExibeMensagensAvisoActivity;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Mensagem;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.NovaCorrida;
import com.calvitec.prestadores.iboltt.preferences.Teste;
import com.calvitec.prestadores.iboltt.preferences.Usuario;

import es.dmoral.toasty.Toasty;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Window {
    /**
     * The tag is taken from ExibeMensagensAvisoActivity's simple name, so these log lines carry
     * that activity's tag.
     */
    private static final String TAG = ExibeMensagensAvisoActivity.class.getSimpleName();
    private Animation animation;
    private CircularProgressBar circularProgressBar;
    private TextView txtMensagemAvisoDestino;
    private TextView txtMensagemAvisoOrigem;
    private TextView txtValorCorrida;
    private FloatingActionButton fbaClose;
    private FloatingActionButton fbaAceitar;
    private TextView txtSegundos;
    /**
     * Both handlers are created in carregarReferencia with no arguments, so they bind to the
     * looper of the thread that calls open. handler carries the countdown UI updates and
     * handlerTimeAceite carries the delayed close after a dismiss.
     */
    private Handler handler, handlerTimeAceite;
    /**
     * pStatus holds the seconds left (it starts at 25) and pStatusProgress the seconds elapsed.
     * Setting pStatus to 0, as clickClose and a successful accept do, ends the countdown loop at
     * its next check.
     */
    private int pStatus, pStatusProgress;
    private Context context;
    /**
     * These two keys are read only by recuperarInstanceState.
     */
    private final String KEY_STATUS = "KEY_STATUS";
    private final String KEY_STATUS_PROGRESS = "KEY_STATUS_PROGRESS";
    private TableRow tr_carregar, tr_fechar_aceitar;
    private View floatingView;
    private WindowManager.LayoutParams params;
    private Toolbar toolbar;
    private WindowManager windowManager;
    private int startXC;
    private int startYC;
    private int startXA;
    private int startYA;

    /**
     * Instancia o componente Window que irá abrir a caixa de nova corrida.
     * @param context seu contexto vem nessa variavel.
     */
    public Window(Context context) {
        this.context = context;
        Log.i("TEST", "ENTROU NO SERVIÇO A");

        // Only API 26 and newer build params, using TYPE_APPLICATION_OVERLAY with
        // FLAG_NOT_FOCUSABLE so the popup never takes key focus. On older versions mParams stays
        // null and is passed to addView as null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because it becomes the root view of its own
        // overlay window.
        mView = mLayoutInflater.inflate(R.layout.activity_exibe_mensagens_aviso, null);
        if (mParams != null) {
            mParams.gravity = Gravity.CENTER;
        }
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private WindowManager.LayoutParams mParams;
    private LayoutInflater mLayoutInflater;
    private View mView;
    private WindowManager mWindowManager;


    public void open(){
        try {
            Log.i("s", "PASSEI AQUI C");
            // The view is added only when it has no window token and no parent, so a repeated open
            // does not add it twice. If addView throws, for example when overlay permission is
            // denied, the error is logged and the rest of open still runs.
            if (mView.getWindowToken() == null) {
                if (mView.getParent() == null) {
                    mWindowManager.addView(mView, mParams);
                }
            }
        } catch (Exception e) {
            Log.d("Error1",e.toString());
        }
        // carregarReferencia must run first, because listener, carregarValoresIniciais and
        // iniciarTempoResposta all use the view fields it fills.
        carregarReferencia();
        listener();
        carregarValoresIniciais();
        iniciarTempoResposta();
        vibrar();

        // After showing, the flags mark the screen as open, the ride as not accepted, the
        // multiple-ride position as -1 and no response as received yet.
        Corrida.setTelaMensagensAvisoAberta(context, true);
        Corrida.setCorridaAceita(context, false, 1);
        Corrida.setCorridaPosCorridaMultipla(context, -1);
        Corrida.setRespostaRecebidaCorrida(context, false);
    }

    public void close(){
        try {
            // The open flag is cleared before removeView, so the flag reads closed even when
            // removal throws.
            Corrida.setTelaMensagensAvisoAberta(context, false);

            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> Close A");

            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).removeView(mView);

            mView.invalidate();

            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> Close b");
            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the new-ride notification posted under MyFirebaseMessagingService's ID.
            nManager.cancel(MyFirebaseMessagingService.NOTIFICATION_ID_NOVA_CORRIDA);

            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> Close C");

        } catch (Exception e) {
            Log.d("Error2",e.toString());
        }
    }

    public void carregarReferencia(){
        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        circularProgressBar = (CircularProgressBar) mView.findViewById(R.id.cpb_tempo_mensagem);
        fbaAceitar = (FloatingActionButton) mView.findViewById(R.id.fba_aceita);

        txtSegundos = (TextView) mView.findViewById(R.id.txt_segundos);
        txtMensagemAvisoDestino = (TextView) mView.findViewById(R.id.dialog_info_destino);
        txtMensagemAvisoOrigem = (TextView) mView.findViewById(R.id.dialog_info_origem);
        txtValorCorrida = (TextView) mView.findViewById(R.id.txt_valor_corrida);
        tr_carregar = (TableRow) mView.findViewById(R.id.tr_carregar);
        tr_fechar_aceitar = (TableRow) mView.findViewById(R.id.tr_fechar_aceitar);

        fbaClose = (FloatingActionButton) mView.findViewById(R.id.fba_close);
        // Runnables posted to handler touch views, so this method has to run on the UI thread.
        handler = new Handler();
        handlerTimeAceite = new Handler();
    }

    private void listener() {
        fbaAceitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"aceita");
                // Both buttons clear the screen-open flag before they act.
                Corrida.setTelaMensagensAvisoAberta(context, false);
                clickAceitar();
                Log.i(TAG,"aceita B");
            }
        });
        fbaClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Corrida.setTelaMensagensAvisoAberta(context, false);
                clickClose();
            }
        });
    }

    private void clickAceitar() {
        // The request runs off the UI thread. The loading row stays visible and the buttons stay
        // hidden until onProgressUpdate decides the outcome.
        new Window.TransationHandler(context).execute();
        tr_carregar.setVisibility(View.VISIBLE);
        tr_fechar_aceitar.setVisibility(View.GONE);
    }

    private void clickClose() {
        // Zeroing pStatus makes the countdown thread leave its loop within about a second, and
        // that thread then calls close itself. Another close is also scheduled 3000 ms later.
        pStatus = 0;
        handlerTimeAceite.postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, 3000);
        // Stops the ringtone service that plays while the offer is shown.
        Intent intent = new Intent(context, RingtonePlayingServiceNotification.class);
        context.stopService(intent);
    }

    public class TransationHandler extends AsyncTask<Integer, String, String> {

        private boolean etapaConcluida;
        private boolean erroTimeOut = false;

        public TransationHandler(Context context) {
        }

        @Override
        protected void onPreExecute() {
            Log.e(TAG, " PRÉ");
        }

        @Override
        protected String doInBackground(Integer... params) {
            // The response stays "-" when the request throws; in that case erroTimeOut is set
            // instead.
            String response = "-";

            etapaConcluida = false;
            try {
                OkHttpClient.Builder client = new OkHttpClient.Builder();
                // Only the connect timeout of 13 s is set. Read and write timeouts keep OkHttp's
                // defaults.
                client.connectTimeout(13, TimeUnit.SECONDS);
                OkHttpClient okHttpClient = client.build();
                String urlAceitouCorrida;
                // Taxi drivers use the taxi accept URL with the running taxi ids appended; other
                // drivers use the delivery URL with the delivery ids appended.
                if (Motorista.isTaxi(context)) {
                    urlAceitouCorrida = ConfiguracoesConexao.urlAceitouCorridaTaxi + NovaCorrida.getRunningTaxiIds(context);
                } else {
                    urlAceitouCorrida = ConfiguracoesConexao.urlAceitouCorrida + NovaCorrida.getRunningDeliveryIds(context);
                }
                Log.e(TAG, "url  = " + urlAceitouCorrida);
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("driver_id", "" + Motorista.getId(context, 0));
                Log.e(TAG, "url  = " + urlAceitouCorrida);
                Log.e(TAG, "motorista id  = " + Motorista.getId(context, 0));
                Log.e(TAG, "motorista RunningTaxiIds = " + NovaCorrida.getRunningTaxiIds(context));
                Log.e(TAG, "motorista DeliveryIds = " + NovaCorrida.getRunningDeliveryIds(context));
                FormBody formBody = formBuilder.build();
                Request request = new Request.Builder()
                        .url(urlAceitouCorrida)
                        .put(formBody)
                        .addHeader("x-access-token", Usuario.getToken(context))
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();
                if (request != null) {
                    // A synchronous execute is acceptable here because doInBackground runs on a
                    // worker thread. The body is read even on a non-2xx status, so server error
                    // messages reach mensagensJsonArray.
                    Response resp = okHttpClient.newCall(request).execute();
                    response = resp.body().string();
                    etapaConcluida = resp.isSuccessful();
                }
            } catch (Exception e) {
                erroTimeOut = true;
                e.printStackTrace();

                Log.e(TAG, " urlAceitouCorrida ERRO = " + e);
            }
            Log.i(TAG, "response= " + response);
            Log.i(TAG, "etapaConcluida= " + etapaConcluida);

            // The result reaches the UI through publishProgress and onProgressUpdate, because
            // onPostExecute is empty.
            publishProgress(response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // etapaConcluida and erroTimeOut were both set in doInBackground before
            // publishProgress, so their values are final here.
            String response = values[0];
            Log.e(TAG, " etapaConcluida etapaConcluida" + etapaConcluida);
            if (etapaConcluida) {

                Mensagem.setMensagensJson(context, "");

                Corrida.setCorridaAceita(context, true, 1);
                Log.e(TAG, " INICIOU -> ExibeMensagensAvisoActivity -> reconectarService()");
                SocketLocation.reconectarService(context);
                Motorista.setStatus(context, 0, false);

                try {
                    // Unwraps a double "object" nesting: {"object":{"object":{…}}} leaves only the
                    // innermost ride JSON. If either level is missing, the exception is ignored
                    // and the full response is stored.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("object");
                    JSONObject jsonObjectCorrida = new JSONObject(jsonObject.toString()).getJSONObject("object");
                    response = jsonObjectCorrida.toString();
                } catch (Exception ignored) {
                }

                Corrida.setCorridaJson(context, response, 1);
                // Zeroing pStatus ends the countdown loop.
                pStatus = 0;
                Intent i = new Intent(context, IbolttActivity.class);

                try {
                    // Plays the raw resource novacorrida. If that fails, the default notification
                    // sound plays instead.
                    Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/raw/novacorrida");
                    Ringtone r = RingtoneManager.getRingtone(context, path);
                    r.play();
                } catch (Exception e) {
                    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context, notificationSound);
                    r.play();
                }

                Corrida.setCorridasEfetuadas(context, "", 1);
                Usuario.setLatitudeDestinoRealCorrida(context, "0");
                Usuario.setLongitudeDestinoRealCorrida(context, "0");
                // NEW_TASK is needed because the context here may not be an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Log.e(TAG, " INICIOU -> hhhhhhhhhhhhhhhhhhhhhh");
                context.startActivity(i);
                close();
                AlertasAndroid.toastSucessoJsonArray("Corrida aceita com sucesso.", context);
                Log.i("DADOS", "Exibe mensagem TRUE response = " + response);

                // For taxi drivers, the Teste log is reset and the accepted ride ids are written
                // to it.
                if (Motorista.isTaxi(context)) {
                    Teste.clean(context);
                    Teste.escreverTeste(context, "----- Inicio------");
                    Teste.escreverTeste(context, "Corrida aceita id" + NovaCorrida.getRunningTaxiIds(context));
                }
            } else {
                // On failure the buttons come back so the driver can retry while the countdown
                // keeps running.
                tr_carregar.setVisibility(View.GONE);
                tr_fechar_aceitar.setVisibility(View.VISIBLE);

                Log.i("DADOS", "Exibe mensagem  FALSE response = " + response);
                // A thrown exception shows a generic connection toast. An unsuccessful HTTP status
                // passes the server body to AlertasAndroid.mensagensJsonArray.
                if (erroTimeOut) {
                    Toasty.error(context, "Não foi possível se comunicar. Tente novamente", Toast.LENGTH_LONG).show();
                } else {
                    AlertasAndroid.mensagensJsonArray(response, context);
                }
            }
            // The ringtone service is stopped in both outcomes.
            Intent intent = new Intent(context, RingtonePlayingServiceNotification.class);
            context.stopService(intent);
        }
    }

    private void carregarValoresIniciais() {
        txtMensagemAvisoDestino.setText(NovaCorrida.getDestinationAddresses(context));
        txtMensagemAvisoOrigem.setText(NovaCorrida.getOriginAddresses(context));
        String valorCorrida = "";
        try {
            // The total is parsed as a BigDecimal and formatted by setCampoView with 2 as its
            // argument. Text that fails to parse, such as "abc", is shown raw after "R$ ".
            valorCorrida =  "R$ " + FuncoesAndroid.setCampoView(new BigDecimal(NovaCorrida.getTotalOrder(context)),2);
        } catch (Exception e){
            valorCorrida =  "R$ " + NovaCorrida.getTotalOrder(context);
        }
        txtValorCorrida.setText(valorCorrida);

        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(NovaCorrida.getTitle(context));

        // The countdown starts at 25, and 25 is also the bar maximum. After 10 ticks, for example,
        // pStatus is 15 and the bar shows 10 of 25.
        pStatus = 25;
        circularProgressBar.setProgress(0);
        circularProgressBar.setMaximum(pStatus);
        fbaClose.setTag("fbaClose");
        fbaAceitar.setTag("fbaAceitar");

        pStatusProgress = 0;
        txtSegundos.setText(pStatus + "s");
    }

    private void iniciarTempoResposta() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass moves one second from remaining to elapsed, posts a UI update and
                // sleeps 1 s, so starting from 25 the loop runs 25 times. The posted runnable
                // reads the fields when it runs, not when it was posted.
                while (pStatus >= 1) {
                    pStatus--;
                    pStatusProgress++;
                    // Update the progress bar
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Update the progress status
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

                // The offer data is cleared only when the ride was not accepted. close is always
                // called from this worker thread.
                if (!Corrida.getCorridaAceita(context, 1)) {
                    NovaCorrida.setNovaCorridaJson(context, "");
                }
                close();
            }
        }).start();
    }

    private void vibrar() {
        // On API 26 and newer the phone vibrates for 1500 ms at amplitude 10 on the 1–255 scale.
        // Older versions use the duration-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(1500, 10));
        } else {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1500);
        }
    }

    private void recuperarInstanceState(Bundle savedInstanceState) {
        // Restores the countdown from the two keys. A null bundle leaves both values unchanged.
        if (savedInstanceState != null) {
            pStatus = savedInstanceState.getInt(KEY_STATUS);
            pStatusProgress = savedInstanceState.getInt(KEY_STATUS_PROGRESS);
        }
    }
}
