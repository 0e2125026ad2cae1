/*
 * Shows an incoming ride offer as an overlay window from a background service and sends the
 * driver's acceptance to the server. onStartCommand inflates the offer layout and adds it centered
 * on screen; carregarReferencia finds its widgets, carregarValoresIniciais fills them, and
 * iniciarTempoResposta counts 25 seconds down before closing the overlay. Accepting, by click or
 * by dragging the accept button right, runs TransationHandler, which PUTs the driver id and, on a
 * 2xx reply, stores the ride, opens the main activity and closes the overlay. Declining, by click
 * or drag left, zeroes the countdown and closes after three seconds. pStatus is shared by the
 * countdown thread, the decline path and the accept result, and setting it to 0 ends the
 * countdown.
 */
package com.calvitec.prestadores.iboltt.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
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
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.budiyev.android.circularprogressbar.CircularProgressBar;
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
import com.calvitec.prestadores.iboltt.util.FloatingActionButtonView;

import es.dmoral.toasty.Toasty;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Window_old extends Service implements View.OnTouchListener{
    /**
     * Logs from this service are written under the activity's simple class name, so they appear
     * under that activity's tag in logcat.
     */
    private static final String TAG = ExibeMensagensAvisoActivity.class.getSimpleName();
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * The overlay view last added by onStartCommand, kept so that a repeated start can remove it
     * before adding a new one.
     */
    private View floatingView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    /**
     * Same object as floatingView; all other methods find widgets in, animate and remove the view
     * through this reference.
     */
    private View mView;
    private WindowManager.LayoutParams mParams;  // layout params object
    private WindowManager mWindowManager;

    private CircularProgressBar circularProgressBar;
    private FloatingActionButtonView fbaAceitar,fbaClose;
    private ImageButton imbAceite,imbClose;
    private TextView txtSegundos, txtMensagemAvisoDestino,txtMensagemAvisoOrigem;
    private TextView txtValorCorrida;
    private Handler handler,handlerTimeAceite;
    private TableRow tr_carregar,tr_fechar_aceitar;
    private Toolbar toolbar;

    /**
     * Seconds left. carregarValoresIniciais sets it to 25, the countdown thread decrements it, and
     * clickClose and a successful accept set it to 0 to end the loop.
     */
    private int pStatus;
    /**
     * Seconds elapsed, used as the circular bar's progress; from a start of 25, 10 seconds left
     * means progress 15.
     */
    private int pStatusProgress;

    /**
     * Only inflates and shows the layout and reads nothing from the intent, so the null intent of
     * a sticky restart does no harm here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("TEST", "ENTROU NO SERVIÇO A");
        // Not-focusable overlay params used only by open(); below API 26 mParams stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
        }
        // The themed wrapper lets the layout's AppCompat widgets inflate from a service, which has
        // no activity theme of its own.
        ContextThemeWrapper ctx = new ContextThemeWrapper(this, R.style.AppCompatThemeDialog);
        // A window token means the old view is still attached; removing it first keeps a repeated
        // start from stacking a second overlay.
        if (floatingView != null && floatingView.getWindowToken() != null) {
            windowManager.removeView(floatingView);
        }
        //Inflate the floating view layout we created
        floatingView = LayoutInflater.from(ctx).inflate(R.layout.activity_exibe_mensagens_aviso,null);
        mView = floatingView;

        //Add the view to the window.
        windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE is the overlay window type used before API 26, TYPE_APPLICATION_OVERLAY from
        // API 26. The view shown by this method is added with these params, not with mParams.
        params= new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);
        // With WRAP_CONTENT on both axes the overlay takes the layout's own size, placed in the
        // middle of the screen.
        params.gravity= Gravity.CENTER;
        // Requires the draw-over-other-apps permission; without it addView throws, and this method
        // does not catch that.
        windowManager.addView(floatingView,params);
        Log.i("TEST", "ENTROU NO SERVIÇO C");

        Log.i("TEST", "ENTROU NO SERVIÇO C");
        // START_STICKY: if the system kills the service, it is recreated, and onStartCommand
        // may then receive a null intent.
        return START_STICKY;
    }
    private final String KEY_STATUS= "KEY_STATUS";
    private final String KEY_STATUS_PROGRESS= "KEY_STATUS_PROGRESS";

    private Animation animation;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any onStartCommand call, so every helper and the inner task use the service
        // itself as their Context.
        context = this;
    }



    /**
     * Adds mView with mParams only when it is neither attached to a window nor inside a parent, so
     * a second call does not add it twice; exceptions are logged and swallowed.
     */
    public void open() {
        try {
            Log.i("s", "PASSEI AQUI C");
            if(mView.getWindowToken()==null) {if(mView.getParent()==null){mWindowManager.addView(mView,mParams);}}
        } catch (Exception e) {Log.d("Error1",e.toString());}
    }
    /**
     * Removes the overlay, clears the stored open-screen flag, cancels the new-ride notification
     * and stops the service. The steps share one try block, so if removeView throws (for example
     * on a view already removed), the flag, the notification and stopSelf are all skipped.
     */
    public void close() {
        try {
            WindowManager wm = ((WindowManager)context.getSystemService(WINDOW_SERVICE));
            wm.removeView(mView);
            mView.invalidate();
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup)mView.getParent()).removeAllViews();
            }
            Corrida.setTelaMensagensAvisoAberta(context,false);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(MyFirebaseMessagingService.NOTIFICATION_ID_NOVA_CORRIDA);
            stopSelf();
        } catch(Exception e) {
            Log.d("Error2",e.toString());
        }
    }

    public void setAnimation(){
        Animation left = AnimationUtils.loadAnimation(context, R.anim.left);
        // INFINITE makes each arrow animation loop instead of playing once.
        left.setRepeatCount(Animation.INFINITE);
        imbClose.startAnimation(left);
        Animation right = AnimationUtils.loadAnimation(context, R.anim.right);
        right.setRepeatCount(Animation.INFINITE);
        imbAceite.startAnimation(right);
    }
    /**
     * Every lookup goes through mView, so this must run after onStartCommand has inflated the
     * layout and before anything else touches these fields.
     */
    public void carregarReferencia(){
        circularProgressBar = (CircularProgressBar)mView.findViewById(R.id.cpb_tempo_mensagem);
        fbaAceitar = (FloatingActionButtonView)mView.findViewById(R.id.fba_aceita);
        imbAceite= (ImageButton)mView.findViewById(R.id.imb_aceita);
        imbClose= (ImageButton)mView.findViewById(R.id.imb_close);

        txtSegundos = (TextView)mView.findViewById(R.id.txt_segundos);

        txtMensagemAvisoDestino = (TextView)mView.findViewById(R.id.dialog_info_destino);
        txtMensagemAvisoOrigem = (TextView)mView.findViewById(R.id.dialog_info_origem);

        txtValorCorrida = (TextView)mView.findViewById(R.id.txt_valor_corrida);
        tr_carregar = (TableRow) mView.findViewById(R.id.tr_carregar);
        tr_fechar_aceitar = (TableRow) mView.findViewById(R.id.tr_fechar_aceitar);
        fbaClose = (FloatingActionButtonView) mView.findViewById(R.id.fba_close);
        // The no-argument Handler binds to the calling thread's Looper, so this must run on the
        // main thread for the countdown's posted UI updates to run there.
        handler = new Handler();
        handlerTimeAceite = new Handler();
    }

    private void listener(){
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
        // Swapping the button row for the loading row stops a second accept while the request is
        // pending; the failure branch of onProgressUpdate swaps them back.
        tr_carregar.setVisibility(View.VISIBLE);
        tr_fechar_aceitar.setVisibility(View.GONE);
        TransationHandler transationHandler = new TransationHandler(context);
        transationHandler.execute();
    }
    private void clickClose() {
        // The countdown loop checks pStatus >= 1, so zero makes it exit at its next check; that
        // thread then clears the unaccepted ride and calls close itself.
        pStatus = 0;
        // Closes the overlay 3000 ms later through handlerTimeAceite.
        handlerTimeAceite.postDelayed(new Runnable() {
            public void run() {
                close();
            }
        }, 3000);

        // The ringing service is stopped at once, so the alert sound ends before the overlay
        // closes.
        Intent intent = new Intent(context, RingtonePlayingServiceNotification.class);
        context.stopService(intent);
    }
    private void carregarValoresIniciais(){
        txtMensagemAvisoDestino.setText(NovaCorrida.getDestinationAddresses(context));
        txtMensagemAvisoOrigem.setText(NovaCorrida.getOriginAddresses(context));

        String valorTotal;
        try{
           // If the stored total is not a valid decimal, the BigDecimal constructor throws and the
           // raw stored text is shown after "R$ " instead.
           valorTotal = "R$ " + FuncoesAndroid.setCampoView(new BigDecimal(NovaCorrida.getTotalOrder(context)),2);
        }catch(Exception e){
           valorTotal = "R$ " + NovaCorrida.getTotalOrder(context);
        }
        txtValorCorrida.setText(valorTotal);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(NovaCorrida.getTitle(context));
        // Starts at 25 seconds with the bar at 0 of a maximum of 25, and the label reading "25s".
        pStatus = 25;
        circularProgressBar.setProgress(0);
        circularProgressBar.setMaximum(pStatus);
        // onTouch tells the two buttons apart by these tags and calls equals on them without a
        // null check, so they must be set before any touch arrives.
        fbaClose.setTag("fbaClose");
        fbaAceitar.setTag("fbaAceitar");
        pStatusProgress =0;
        txtSegundos.setText(pStatus+"s");
    }
    /**
     * Each pass moves one second from pStatus to pStatusProgress, posts the bar and label update
     * to the main thread, then sleeps 1000 ms. From 25 this makes 25 passes and ends with "0s" and
     * a full bar of 25 of 25.
     */
    private void iniciarTempoResposta(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (pStatus >= 1) {
                    pStatus--;
                    pStatusProgress++;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            circularProgressBar.setProgress(pStatusProgress);
                            txtSegundos.setText(pStatus+"s");
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Only an offer that was not accepted has its stored new-ride JSON cleared.
                if(!Corrida.getCorridaAceita(context,1)){
                    NovaCorrida.setNovaCorridaJson(context,"");
                }
                // Runs both when time runs out and when another path has set pStatus to 0.
                close();
            }
        }).start();
    }

    // Responde o pedido da corrida
 public class TransationHandler extends AsyncTask<Integer, String, String> {
     private boolean etapaConcluida;
     /**
      * Set for any exception in doInBackground, not only a timeout; it makes the failure branch
      * show the connection-error toast instead of the server's messages.
      */
     private boolean erroTimeOut = false;
     /**
      * The argument is not stored; the task uses the outer service's context field.
      */
     public TransationHandler(Context context) {
     }
     @Override
     protected void onPreExecute() {

     }
     @Override
     protected String doInBackground(Integer... params) {
         String url;
         String response="-";
         this.etapaConcluida = false;
         try {

             OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
             // Only the connect timeout is raised to 13 seconds; read and write timeouts keep
             // OkHttp's defaults.
             httpClient.connectTimeout(13, TimeUnit.SECONDS);
             OkHttpClient client = httpClient.build();

             // Taxi drivers accept through the taxi URL with the running taxi ids appended; all
             // others use the delivery URL with the delivery ids.
             if (Motorista.isTaxi(context)) {
                 url = ConfiguracoesConexao.urlAceitouCorridaTaxi+NovaCorrida.getRunningTaxiIds(context);
             } else {
                 url = ConfiguracoesConexao.urlAceitouCorrida+NovaCorrida.getRunningDeliveryIds(context);
             }

             Log.e(TAG, "url  = " + url);
             FormBody.Builder body = new FormBody.Builder();
             body.add("driver_id", "" + Motorista.getId(context,0));
             Log.e(TAG, "url  = " + url);
             Log.e(TAG,  "motorista id  = " + Motorista.getId(context,0));
             Log.e(TAG, "motorista RunningTaxiIds = " + NovaCorrida.getRunningTaxiIds(context));
             Log.e(TAG, "motorista DeliveryIds = " + NovaCorrida.getRunningDeliveryIds(context));

             FormBody bodyData = body.build();
             // A PUT carrying the form body, with the user's token sent in the x-access-token
             // header.
             Request request = new Request.Builder()
                      .url(url)
                     .put(bodyData)
                     .addHeader("x-access-token", Usuario.getToken(context))
                     .addHeader("content-type", "application/x-www-form-urlencoded")
                     .addHeader("cache-control", "no-cache")
                     .build();

             if (request != null) {
                 // execute blocks this background thread; a non-2xx reply still returns its body,
                 // which the failure branch shows as server messages.
                 Response retorno = client.newCall(request).execute();
                 response = retorno.body().string();
                 // isSuccessful is true only for status codes 200 to 299.
                 this.etapaConcluida = retorno.isSuccessful();
             }
         } catch (Exception e) {
             this.erroTimeOut =true;
             e.printStackTrace();
             Log.e(TAG, " urlAceitouCorrida ERRO = " + e);
         }
         Log.i(TAG, "response= " + response);
         Log.i(TAG, "etapaConcluida= " + etapaConcluida);
         // Hands the body to onProgressUpdate; when the call fails before any reply, the initial
         // "-" is what arrives.
         this.publishProgress(response);
         return response;
     }
     @Override
     protected void onProgressUpdate(String... responseOK) {
         String response = responseOK[0];
         Log.e(TAG, " etapaConcluida etapaConcluida" + etapaConcluida);
         // Saves the accepted state, reconnects the socket service and updates the driver status
         // before starting the activity and closing the overlay.
         if (etapaConcluida == true) {
             Mensagem.setMensagensJson(context, "");
             Corrida.setCorridaAceita(context, true,1);
             Log.e(TAG, " INICIOU -> ExibeMensagensAvisoActivity -> reconectarService()");
             SocketLocation.reconectarService(context);
             Motorista.setStatus(context,0,false);
             try {

                 // Unwraps two levels: a body like {"object":{"object":{...}}} leaves only the
                 // innermost object. If either level is missing, the exception is ignored and the
                 // whole body is stored.
                 JSONObject obj = new JSONObject(response).getJSONObject("object");
                 response = new JSONObject(obj.toString()).getJSONObject("object").toString();

             }catch (Exception e){

             }
             Corrida.setCorridaJson(context, response,1);
             // Ends the countdown loop; since the ride was marked accepted above, that thread
             // keeps the new-ride JSON before calling close.
             pStatus=0;
             Intent intent = new Intent(context, IbolttActivity.class);
             try {
                 // Plays the bundled raw sound named novacorrida; if that throws, including when
                 // getRingtone returns null, the default notification sound plays instead.
                 Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/raw/novacorrida");
                 Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                 ringtone.play();
             }catch(Exception e){
                 Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                 Ringtone r = RingtoneManager.getRingtone(context, notification);
                 r.play();
             }
             Corrida.setCorridasEfetuadas(context,"",1);

             // Resets the stored destination coordinates to "0" for the new ride.
             Usuario.setLatitudeDestinoRealCorrida(context,"0");
             Usuario.setLongitudeDestinoRealCorrida(context,"0");

             // NEW_TASK is needed to start from a service. CLEAR_TOP brings the main activity
             // forward and removes any activities stacked above it.
             intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
             // NEW_TASK and CLEAR_TOP are set on the intent above; the activity is then started
             // from the service context.
             context.startActivity(intent);

             // close calls stopSelf, but the toast and log below still run in this callback
             // afterwards.
             close();
             AlertasAndroid.toastSucessoJsonArray("Corrida aceita com sucesso.", context);
             Log.i("DADOS", "Exibe mensagem TRUE response = " + response);

             if (Motorista.isTaxi(context)) {
                 Teste.clean(context);
                 Teste.escreverTeste(context,"----- Inicio------");
                 Teste.escreverTeste(context,"Corrida aceita id" + NovaCorrida.getRunningTaxiIds(context));
             }
         } else {
             // Brings the buttons and arrow images back so the driver can try to accept again.
             tr_carregar.setVisibility(View.GONE);
             tr_fechar_aceitar.setVisibility(View.VISIBLE);

             imbAceite.setVisibility(View.VISIBLE);
             fbaAceitar.computeScroll();

             imbClose.setVisibility(View.VISIBLE);
             fbaClose.computeScroll();

             Log.i("DADOS", "Exibe mensagem  FALSE response = " + response);
             // An exception means no usable reply, so a generic error is shown; otherwise the
             // server's reply is shown as messages.
             if(erroTimeOut){
                 Toasty.error(
                         context,
                         "Não foi possível se comunicar. Tente novamente",
                         Toast.LENGTH_LONG
                 ).show();
             }else{
                 AlertasAndroid.mensagensJsonArray(response, context);
             }
         }
         // Runs on both branches, so the ringing always stops once the reply is handled.
         Intent intent = new Intent(context, RingtonePlayingServiceNotification.class);
         context.stopService(intent);
     }
     @Override
     protected void onPostExecute(String result) {
     }
 }




    /**
     * Vibrates for 1500 ms; on API 26 and above through a one-shot effect with amplitude 10 on the
     * 1 to 255 scale.
     */
    private void vibrar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(1500, 10));
        }else{
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1500);
        }
    }

    /**
     * A null bundle leaves both values unchanged; a missing key reads as 0 from getInt.
     */
    private void recuperarInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            pStatus = savedInstanceState.getInt(KEY_STATUS);
            pStatusProgress = savedInstanceState.getInt(KEY_STATUS_PROGRESS);
        }
    }


    /**
     * Touch-down coordinates for each button: A for accept, C for close.
     */
    private int startXA,startXC;
    private int startYA,startYC;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The parent is scrolled, not the button, so the button moves by shifting its parent's
        // content.
        View scrollerView = (View) view.getParent();
        int action = event.getActionMasked();
        int dragOffset = 0;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if(view.getTag().equals("fbaAceitar")){
                    startXA = (int) event.getX();
                    startYA = (int) event.getY();
                }else if(view.getTag().equals("fbaClose")){
                    startXC = (int) event.getX();
                    startYC = (int) event.getY();
                }
                Log.i(TAG, "startXC  = " + startXC);
                Log.i(TAG, "startYA  = " + startYA);
                break;
            case MotionEvent.ACTION_MOVE:
                if(view.getTag().equals("fbaAceitar")){
                    // Offset is the finger's current X minus its down X.
                    dragOffset = (int) (event.getX() - startXA);
                }else if(view.getTag().equals("fbaClose")){
                    dragOffset = (int) (event.getX() - startXC);
                }
                Log.i(TAG, "upX  = " + dragOffset);
                // Accept drags only right and close only left; a move the other way returns false
                // and nothing scrolls. Example: close pressed at x 80 and moved to 100 gives +20,
                // which is ignored.
                if((dragOffset > 0 && view.getTag().equals("fbaClose")) || (dragOffset < 0 && view.getTag().equals("fbaAceitar"))){
                    return false;
                }
                imbAceite.setVisibility(View.GONE);
                imbClose.setVisibility(View.GONE);
                // Increment by the amount of offsetX to scroll the view in the same drag
                // motion
                scrollerView.scrollBy(-dragOffset, 0);
                break;
            case MotionEvent.ACTION_UP:
                // On release the parent's scroll animates back to 0 over 500 ms and the button's
                // action runs however far it was dragged.
                if(view.getTag().equals("fbaAceitar")){
                    fbaAceitar.getScroller().startScroll(scrollerView.getScrollX(),
                            scrollerView.getScrollY(),
                            -scrollerView.getScrollX(),
                            -scrollerView.getScrollY(),
                            500);
                    fbaAceitar.invalidate();
                    clickAceitar();
                }else if(view.getTag().equals("fbaClose")){
                    fbaClose.getScroller().startScroll(scrollerView.getScrollX(),
                            scrollerView.getScrollY(),
                            -scrollerView.getScrollX(),
                            -scrollerView.getScrollY(),
                            500);
                    fbaClose.invalidate();
                    clickClose();
                }
                break;
            // Other actions, such as ACTION_CANCEL, are not consumed.
            default:
                return false;
        }
        // Consuming ACTION_DOWN is what makes the later MOVE and UP events reach this listener.
        return true;
    }

    /**
     * Returning null refuses binding, so the service runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
