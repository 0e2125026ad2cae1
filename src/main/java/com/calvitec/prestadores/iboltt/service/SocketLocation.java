/*
 * Keeps a driver's location flowing to a Socket.IO server from an Android background service that
 * reschedules itself with an exact alarm. Each run checks login and a stop flag, reuses the
 * application's shared socket, and registers this service's listeners on it once. It then reads
 * the stored latitude and longitude, emits them after a one-second delay and rewrites the status
 * notification text. The alarm fires again 5 seconds later while a ride is accepted and 1 minute
 * later otherwise, so the service restarts itself in a loop until logout or the stop flag ends it.
 * Server events are handled on the main thread: connecting joins the driver's rooms, ride offers
 * become notifications, and an accepted ride opens the ride screen.
 */
package com.calvitec.prestadores.iboltt.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.calvitec.prestadores.iboltt.app.MyApplication;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Local;
import com.calvitec.prestadores.iboltt.preferences.Mensagem;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.NovaCorrida;
import com.calvitec.prestadores.iboltt.preferences.Teste;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.util.FuncoesIboltt;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a started, not bound, service: onBind returns null, so it is driven only by
 * iniciarServicoLocation, reconectarService and the alarm it schedules for itself.
 */
public class SocketLocation extends Service {
    /**
     * Application context. It is set in onCreate, before any onStartCommand, and the preference
     * helpers and the listeners that run later use it.
     */
    private Context context;
    /**
     * Socket taken from MyApplication. Listeners are attached only while this field is null (see
     * verificarConexaoSocket), and sendLocation replaces it when it is not connected.
     */
    private Socket mSocket;
    private static final String TAG = SocketLocation.class.getSimpleName();


    public static final String RECONECT_LOCATION = "RECONECT_LOCATION";
    /**
     * Serves both as the foreground notification id and as the PendingIntent request code. Every
     * PendingIntent built here for this service therefore matches the same alarm, so cancelling or
     * setting one affects the others.
     */
    public static final int REQUEST_CODE = 10;

    /**
     * When Local's socket-location flag holds this value, the next run resets the flag to 0 and
     * stops the service instead of sending a location.
     */
    public static final int KEY_SOCKET_DELETE = 1;
    /**
     * Only assigned in the logged-out branch of onStartCommand; reprogramarAlarme uses its own
     * local AlarmManager.
     */
    private AlarmManager alarm;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called on each start, including every alarm firing. It returns START_STICKY on every path,
     * so the system may recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int i, int id) {

        Log.i(TAG, "onStartCommand");
        super.onStartCommand(intent, i, id);

        // A logged-out user gets no tracking: all notifications are cleared, the stop request is
        // taken, the shared socket is closed and the service stops before any alarm work.
        if(!Usuario.getLogado(context)){
            NotificationManager nM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            nM.cancelAll();
            Local.setSocketLocation(SocketLocation.this, 0);
            disconnectSocket();
            stopSelf();
            return START_STICKY;
        }

        // Attaches the listeners and connects only if no socket is held yet; on later runs it does
        // nothing.
        verificarConexaoSocket();

        // Repeated on every start, so a start made with startForegroundService is promoted using
        // the same id 10 notification that onCreate uses.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(REQUEST_CODE, FuncoesIboltt.sendNotificationPadrao(getApplicationContext()));
        }
        // Stamps the epoch milliseconds of this run, which getDataUltimaChamada exposes to other
        // code.
        setDataUltimaChamada(new Date());
        boolean stop = false;

        // The flag is reset before it is acted on, so one stop request ends only one run and later
        // starts behave normally.
        if(Local.getSocketLocation(SocketLocation.this) == KEY_SOCKET_DELETE){
            Local.setSocketLocation(SocketLocation.this, 0);
            stop = true;
        }

        try{
            if(intent != null){
                intent.getBooleanExtra(SocketLocation.RECONECT_LOCATION, false);
            }
        }catch (Exception e){
        }

        // Cancels the pending alarm by rebuilding a PendingIntent equal to the one
        // reprogramarAlarme registers (same service class and request code), so no further run is
        // scheduled.
        if(!Usuario.getLogado(SocketLocation.this)) {
            try {
                Intent mIntent = new Intent(getBaseContext(), SocketLocation.class);
                alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                PendingIntent pendingIntent = PendingIntent.getService(SocketLocation.this, REQUEST_CODE, mIntent, PendingIntent.FLAG_MUTABLE);
                alarm.cancel(pendingIntent);
            }catch (Exception e){}
            stopSelf();
        }

        if(stop){// pediram para parar o servico
            disconnectSocket();
            stopSelf();
        }else{
            // The next run is scheduled before anything is sent, so an exception thrown by the
            // send or notification code below does not break the alarm chain.
            reprogramarAlarme();
            // Missing or unparsable stored coordinates fall back to 0. A 0,0 pair is still sent
            // and is then shown as waiting for GPS.
            double latitude = 0;
            double longitude = 0;
            try{
                latitude = Double.parseDouble(Usuario.getLatitude(context));
            }catch (Exception e){
            }
            try{
                longitude = Double.parseDouble(Usuario.getLongitude(context));
            }catch (Exception e){
            }
            // enviado only says whether an emit was scheduled on a connected socket, not whether
            // the server received it.
            boolean enviado = sendLocation(latitude, longitude);
            setupNotification(latitude, longitude, enviado);
        }

        return START_STICKY;
    }

    /**
     * Runs once per service instance, before the first onStartCommand. context must be set here
     * because onStartCommand reads it immediately.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");
        context = getApplicationContext();
        verificarConexaoSocket();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(REQUEST_CODE, FuncoesIboltt.sendNotificationPadrao(context));
        }

    }

    /**
     * Registers every listener on the shared socket and connects it, but only while this service
     * holds no socket. Each instance therefore registers once, and onDestroy removes the same
     * listener objects.
     */
    private void verificarConexaoSocket(){
        Log.i(TAG, "verificarConexaoSocket mSocket = " + mSocket);
        if(mSocket == null) {
            mSocket = ((MyApplication) getApplication()).getmSocket();
            Log.i(TAG, "mSocket oncreate verifcation null sendLocation =" + mSocket);
            mSocket.on(Socket.EVENT_CONNECT, onConnect);
            mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.on("testeRetornoLocation", onTeste);
            mSocket.on("update",onRespostaUpdate);
            mSocket.on("getLastLocationDriver",onLastLocationDriver);

            mSocket.on("running_delivery",onNewRunningDelivery);
            mSocket.on("running_particular_open_return",onRunningParticularOpenReturn);
            mSocket.on("running_particular_open_error",onRunningParticularOpenError);

            // The application may already have connected this socket, so connect is only called
            // when it is not connected.
            if(!mSocket.connected()){
                Log.i(TAG, "mSocket oncreate nao conectado   " + mSocket.connected());
                mSocket.connect();
            }
        }
    }

    /**
     * Removes the exact listener instances added in verificarConexaoSocket, because the socket
     * belongs to the application and outlives this service. The socket itself is not closed here.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        Log.e(TAG, "A pós onDestroy");
        if(mSocket != null){
            mSocket.off(Socket.EVENT_CONNECT, onConnect);
            mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            mSocket.off("testeRetornoLocation", onTeste);
            mSocket.off("update", onRespostaUpdate);
            mSocket.off("getLastLocationDriver", onLastLocationDriver);
            mSocket.off("running_delivery", onNewRunningDelivery);
            mSocket.off("running_particular_open_return", onRunningParticularOpenReturn);
            mSocket.off("running_particular_open_error", onRunningParticularOpenError);
        }
        // stopForeground(false) keeps the notification on screen after the service leaves the
        // foreground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(false);
        }
        Log.e(TAG, "B pós onDestroy");
    }

    public SocketLocation(){
        super();
    }

    /**
     * Saves the notification text to Local, then calls sendNotificationPadrao. Example: 0,0 gives
     * "GPS aguardando localização" with an empty detail line. -23.5, -46.6 with enviado true gives
     * "-23.5, -46.6" and "Nova localização enviada [SIM]". The text uses Java's default
     * double-to-string form, so every decimal digit appears.
     */
    private void setupNotification(double latitude, double longitude, boolean enviado){
        Log.i(TAG, "setupNotification");
        String txt = "";
        String txtBig = "";
        if(latitude == 0 && longitude == 0){
            txt = "GPS aguardando localização";
            txtBig = "";
        }else{
            txt = latitude+", "+longitude;
            txtBig = "Nova localização enviada ["+(enviado ? "SIM" : "NÃO")+"]";
        }
        Log.i(TAG, " setupNotification  txt = "+txt );
        Log.i(TAG, " setupNotification  txtBig = "+txtBig );
        Local.setMessageNotificationLocation(context,txt);
        Local.setMessageNotificationBigLocation(context,txtBig);

        FuncoesIboltt.sendNotificationPadrao(context);
    }

    /**
     * Returns true once an emit is scheduled on a connected socket, and false otherwise. On false
     * it asks the application for a socket through startSocket and keeps it for the next run,
     * which comes 5 seconds or 1 minute later.
     */
    private boolean sendLocation(double latitude, double longitude){
        Log.i(TAG, "sendLocation " + mSocket);

        if(mSocket != null && mSocket.connected()) {

            // Handler() binds to the calling thread's Looper, which is the main thread for
            // onStartCommand. The coordinates captured now are emitted one second later, and any
            // exception at that point is swallowed.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        JSONObject data = new JSONObject();
                        try {
                            // driver_id defaults to 0 when no driver id is stored. If a put
                            // throws, data is left partly filled but is still emitted.
                            data.put("driver_id", Motorista.getId(context, 0));
                            data.put("lat", latitude);
                            data.put("lng", longitude);
                        } catch (JSONException e) {
                        }

                        Log.i(TAG, "setLastLocationDriver");

                        mSocket.emit("setLastLocationDriver", data);
                    }catch (Exception e){

                    }
                }
            }, 1000);

            return true;
        }else{
            MyApplication app = (MyApplication) getApplication();
            mSocket = app.startSocket();
        }
        return false;
    }

    /**
     * Emits init-driver-loc with driver_id on the main Looper. It returns true when the emit was
     * posted and false when the socket is not connected, in which case nothing is sent.
     */
    private boolean openDriverSocket(){
        Log.i(TAG, "openDriverSocket() mSocket " + mSocket);

        if(mSocket != null && mSocket.connected()) {
            Log.i(TAG, "openDriverSocket() mSocket.connected() " + mSocket.connected());
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public  void run() {
                    try {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("driver_id", Motorista.getId(context, 0));
                        } catch (JSONException e) {
                        }
                        Log.i(TAG, "json " + data.toString());
                        mSocket.emit("init-driver-loc", data);
                    }catch (Exception e){
                    }
                    Log.i(TAG, "Evento iniciou para criar a SALA unica com driver_id = "+Motorista.getId(context, 0));
                }
            });
            return true;
        }else{
            Log.i(TAG, "init-driver-loc não conectado para criar uma SALA unica!");
        }
        return false;
    }

    /**
     * Same pattern as openDriverSocket, but with the watch-running event. Both run on every
     * connect, so after a reconnect both are sent again.
     */
    private boolean openWatchRunning(){
        Log.i(TAG, "openWatchRunning() mSocket " + mSocket);

        if(mSocket != null && mSocket.connected()) {
            Log.i(TAG, "openWatchRunning() mSocket.connected() " + mSocket.connected());
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public  void run() {
                    try {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("driver_id", Motorista.getId(context, 0));
                        } catch (JSONException e) {
                        }
                        Log.i(TAG, "json " + data.toString());
                        mSocket.emit("watch-running", data);
                    }catch (Exception e){
                    }
                    Log.i(TAG, "Evento iniciou WatchRunning com driver_id = "+Motorista.getId(context, 0));
                }

            });
            return true;
        }else{
            Log.i(TAG, "watch-running socket não conectado para criar uma SALA unica WatchRunning!");
        }
        return false;
    }

    /**
     * Only logs; removing the app's task neither stops this service nor cancels its alarm here.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved ");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, " onUnbind ");
        return super.onUnbind(intent);
    }


    /**
     * Handles the server's acceptance reply for a ride. Socket.IO calls listeners on its own
     * thread, so each handler here posts to the main Looper before touching preferences, sounds or
     * activities. It acts at most once: a recorded ride response or an already accepted type-1
     * ride turns later replies into no-ops.
     */
    private Emitter.Listener onRunningParticularOpenReturn = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onRunningParticularOpenReturn");
                    Log.i(TAG, "CorridaAceita = " + Corrida.getCorridaAceita(getApplicationContext(), 1));
                    if(!Corrida.getRespostaRecebidaCorrida(getApplicationContext())){
                        if(!Corrida.getCorridaAceita(getApplicationContext(), 1)) {
                            Mensagem.setMensagensJson(getApplicationContext(), "");
                            // The ride is marked accepted before the service is restarted, so the
                            // run that this triggers schedules the next alarm 5 seconds out
                            // instead of 1 minute.
                            Corrida.setCorridaAceita(getApplicationContext(), true, 1);
                            Log.e(TAG, " INICIOU -> ExibeMensagensAvisoActivity -> reconectarService()");
                            SocketLocation.reconectarService(getApplicationContext());
                            Motorista.setStatus(getApplicationContext(),0, false);
                            String response = "";
                            try{
                                // args[0] is converted to text. With no arguments the exception is
                                // logged and response stays empty.
                                response += args[0] + "";
                                Log.i(TAG, "  onRunningParticularOpenReturn  Args[0] = " + response );
                            }catch (Exception e){
                                Log.e(TAG, "Erro args[0]  onRunningParticularOpenReturn  e = " + e);
                            }
                            try {
                                // The payload is unwrapped twice: {"object":{"object":{...}}}
                                // becomes the inner object's text. response is replaced only after
                                // both steps succeed, so on any parse failure the raw text is what
                                // gets stored.
                                JSONObject corrida_json = new JSONObject(response);
                                corrida_json = corrida_json.getJSONObject("object");

                                JSONObject jsAux = new JSONObject(corrida_json.toString());
                                jsAux = jsAux.getJSONObject("object");
                                response = jsAux.toString();

                            }catch (Exception e){
                            }
                            Corrida.setCorridaJson(getApplicationContext(), response, 1);

                            Intent activity = new Intent(getApplicationContext(), IbolttActivity.class);

                            try {
                                // Plays the bundled novacorrida sound. If building or playing it
                                // throws, the default notification tone is played instead, and an
                                // exception there is not caught.
                                Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/raw/novacorrida");
                                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                                r.play();

                            } catch (Exception e){
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                                r.play();
                            }

                            // Clears the completed-rides list and zeroes the real destination
                            // before the ride screen opens.
                            Corrida.setCorridasEfetuadas(getApplicationContext(), "", 1);
                            Usuario.setLatitudeDestinoRealCorrida(getApplicationContext(), "0");
                            Usuario.setLongitudeDestinoRealCorrida(getApplicationContext(), "0");
                            // iniciada a partir do servico, precisa de uma nova task
                            activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            // CLEAR_TOP removes any activities stacked above an existing
                            // IbolttActivity, so the ride screen comes to the front rather than
                            // being added on top of them.
                            startActivity(activity);
                            AlertasAndroid.toastSucessoJsonArray("'", getApplicationContext());
                            Log.i(TAG,"Exibe mensagem TRUE response = "+response );
                            // For taxi drivers, the test log is cleared and restarted with the ids
                            // of the accepted rides.
                            if(Motorista.isTaxi(getApplicationContext())){
                                Teste.clean(getApplicationContext());
                                Teste.escreverTeste(getApplicationContext(),"----- Inicio------");
                                Teste.escreverTeste(getApplicationContext(),"Corrida aceita id" + NovaCorrida.getRunningTaxiIds(getApplicationContext()));
                            }

                        }
                    }
                }
            });
        }
    };

    /**
     * Shows the server's error payload as messages, unless a response for the ride has already
     * been recorded. With no arguments an empty string is passed.
     */
    private Emitter.Listener onRunningParticularOpenError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String response = "";
                    Log.i(TAG, "onRunningParticularOpenError");
                    if(!Corrida.getRespostaRecebidaCorrida(getApplicationContext())){
                        try{
                            response += args[0] + "";
                            Log.i(TAG, "  onRunningParticularOpenError  Args[0] = " + response );
                        }catch (Exception e){
                            Log.e(TAG, "Erro args[0]  onRunningParticularOpenError  e = " + e);
                        }
                        AlertasAndroid.mensagensJsonArray(response, getApplicationContext());
                    }
                }
            });
        }
    };


    /**
     * Same offer handling as onNewRunningDelivery, with its own log tags.
     */
    private Emitter.Listener onNewRunningParticular = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onNewRunningParticular");
                    String response = "";
                    try {
                        response += args[0] + "";
                        Log.i(TAG, " onNewRunningParticular  Args[0] = " + response);
                    } catch (Exception e) {
                        Log.e(TAG, "Erro args[0] onNewRunningParticular  e = " +e);
                    }

                    Log.i(TAG, " onNewRunningParticular DadosCorridaPushJson  = "+NovaCorrida.getDadosCorridaPushJson(getApplicationContext()));
                    Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> sockt CHEGOU UMA MENSAGEM sendNotificationNovaMensagemCorrida  A");
                    Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> sockt Usuario.getLogado(getApplicationContext()) = " + Usuario.getLogado(getApplicationContext()));
                    Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> sockt Corrida.getCorridaAceita(getApplicationContext()) = " + Corrida.getCorridaAceita(getApplicationContext(), 1));
                    Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> sockt Corrida.getTelaMensagensAvisoAberta(getApplicationContext()) = " + Corrida.getTelaMensagensAvisoAberta(getApplicationContext()));
                    Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> sockt NovaCorrida.getDadosCorridaSocketJson(getApplicationContext())) = " + NovaCorrida.getDadosCorridaSocketJson(getApplicationContext()));

                    if(Usuario.getLogado(getApplicationContext()) && !Corrida.getCorridaAceita(getApplicationContext(), 1) && !Corrida.getCorridaAceita(getApplicationContext(), 2) && !Corrida.getTelaMensagensAvisoAberta(getApplicationContext()) && !response.equals(NovaCorrida.getDadosCorridaPushJson(getApplicationContext()))){
                        Log.i(TAG, " onNewRunningParticular passou para exibir");
                        JSONObject object    = FuncoesIboltt.converterDatatoJsonCorridaSocket(response, "Nova Corrida");

                        String json_push = "";
                        if(object != null){
                            json_push = object.toString();
                        }

                        NovaCorrida.setDadosCorridaPushJson(getApplicationContext(), json_push);
                        NovaCorrida.setNovaCorridaJson(getApplicationContext(), json_push);

                        FuncoesIboltt.sendNotificationNovaMensagemCorrida(getApplicationContext(), NovaCorrida.getAddresses(getApplicationContext()));
                    }
                }
            });
        }
    };

       /**
        * Turns a ride offer pushed by the server into a stored offer plus a new-ride notification
        * showing the offer's addresses.
        */
       private Emitter.Listener onNewRunningDelivery = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onNewRunningDelivery");
                    String response = "";
                    try {
                        response += args[0] + "";
                        Log.i(TAG, " onNewRunningDelivery  Args[0] = " + response);
                    } catch (Exception e) {
                        Log.e(TAG, "Erro args[0] onNewRunningDelivery  e = " +e);
                    }

                    Log.i(TAG, " onNewRunningDelivery DadosCorridaPushJson  = "+NovaCorrida.getDadosCorridaPushJson(getApplicationContext()));
                    Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> sockt del CHEGOU UMA MENSAGEM sendNotificationNovaMensagemCorrida  A");
                    Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> sockt del Usuario.getLogado(getApplicationContext()) = " + Usuario.getLogado(getApplicationContext()));
                    Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> sockt del Corrida.getCorridaAceita(getApplicationContext()) = " + Corrida.getCorridaAceita(getApplicationContext(), 1));
                    Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> sockt del Corrida.getTelaMensagensAvisoAberta(getApplicationContext()) = " + Corrida.getTelaMensagensAvisoAberta(getApplicationContext()));
                    Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> sockt del NovaCorrida.getDadosCorridaSocketJson(getApplicationContext())) = " + NovaCorrida.getDadosCorridaSocketJson(getApplicationContext()));

                    // An offer is shown only when the user is logged in, neither ride type 1 nor
                    // type 2 is accepted, the warning screen is closed, and the raw payload is not
                    // equal to the stored push JSON.
                    if(Usuario.getLogado(getApplicationContext()) && !Corrida.getCorridaAceita(getApplicationContext(), 1) && !Corrida.getCorridaAceita(getApplicationContext(), 2) && !Corrida.getTelaMensagensAvisoAberta(getApplicationContext()) && !response.equals(NovaCorrida.getDadosCorridaPushJson(getApplicationContext()))){
                        Log.i(TAG, " onNewRunningDelivery passou para exibir");
                        // When conversion returns null, both stored offer values are set to an
                        // empty string before the notification is sent.
                        JSONObject object    = FuncoesIboltt.converterDatatoJsonCorridaSocket(response, "Nova Corrida");

                        String json_push = "";
                        if(object != null){
                            json_push = object.toString();
                        }
                        NovaCorrida.setDadosCorridaPushJson(getApplicationContext(), json_push);
                        NovaCorrida.setNovaCorridaJson(getApplicationContext(), json_push);
                        FuncoesIboltt.sendNotificationNovaMensagemCorrida(getApplicationContext(), NovaCorrida.getAddresses(getApplicationContext()));
                    }
                }
            });
        }
    };


    /**
     * Only logs the first argument of the update reply.
     */
    private Emitter.Listener onRespostaUpdate = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("SOCKET-GPS", "Resposta Update " + args[0]);
                }
            });
        }
    };


    /**
     * Only logs the first argument of the getLastLocationDriver reply.
     */
    private Emitter.Listener onLastLocationDriver = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "getLastLocationDriver "+ args[0]);
                }

            });
        }
    };


    /**
     * Each connection, including reconnections, re-sends init-driver-loc and watch-running, so the
     * driver's rooms are requested again after a drop.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onConnect");
                    openDriverSocket();
                    openWatchRunning();
                }
            });
        }
    };


    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "Error connecting = " + args[0]);
                }

            });
        }
    };



    private Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "Error  = " + args[0]);
                }

            });
        }
    };

    private Emitter.Listener onTeste = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "Teste Resposta= " + args[0]);
                }

            });
        }
    };

    private Emitter.Listener onSendDestroy = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "B onSendDestroy");
                }

            });
        }
    };

    /**
     * Any disconnect closes the shared socket on the main thread. mSocket stays non-null, so the
     * next run's sendLocation sees it disconnected and requests a new socket from startSocket.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    disconnectSocket();
                }

            });
        }
    };

    /**
     * Starts a run immediately. If the service is already alive, only onStartCommand runs again,
     * and it also resets the alarm.
     */
    public static   void reconectarService(Context context){
        Intent mIntent = new Intent(context, SocketLocation.class);
        context.startService(mIntent);
    }

    /**
     * Stores the run time in milliseconds since the epoch under a fixed key.
     */
    private void setDataUltimaChamada(Date data){
        ReadWriter.grava("KEY_DATA_ULTIMO_SOCKET_LOCATIONN", data.getTime(), this);
    }

    /**
     * Returns 0 when no run has been recorded.
     */
    public static long getDataUltimaChamada(Context context){
        return ReadWriter.lerLong("KEY_DATA_ULTIMO_SOCKET_LOCATIONN", context, 0);
    }

    /**
     * Schedules the next run; the equal intent and request code mean this replaces any alarm
     * already set for the service. Example: with ride 1 or 2 accepted, the alarm is now + 5000 ms;
     * otherwise it is now + 60000 ms.
     */
    private void reprogramarAlarme(){

        Intent reprogramar = new Intent(this, SocketLocation.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, REQUEST_CODE, reprogramar, PendingIntent.FLAG_MUTABLE);
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        long updateTime = 0;
        if(Corrida.getCorridaAceita(context, 1) || Corrida.getCorridaAceita(context, 2)){
            calendar.add(Calendar.SECOND, 5);
            updateTime = calendar.getTime().getTime();
        }else{
            calendar.add(Calendar.MINUTE, 1);
            updateTime = calendar.getTime().getTime();
        }

        // RTC_WAKEUP uses wall-clock time and wakes the device, and on Marshmallow and later
        // setExactAndAllowWhileIdle also fires during Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //For Android M i.e.Marshmallow or later
            alarm.setExactAndAllowWhileIdle (AlarmManager.RTC_WAKEUP,updateTime, pendingIntent);
        } else { //When Android version is less than 6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.RTC_WAKEUP,updateTime, pendingIntent);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, updateTime, pendingIntent);
            }
        }
        Log.i(TAG, "reprogramarAlarme() alarme service TIME= "+updateTime);

    }

    /**
     * Entry point for starting tracking. It clears any pending alarm, then starts the service, as
     * a foreground service on O and later, which is why onCreate and onStartCommand call
     * startForeground. Finally it schedules the first alarm with the same 5 second / 1 minute
     * rule. The run started here also calls reprogramarAlarme, and that alarm replaces this one
     * because the PendingIntents are equal.
     */
    public static  void iniciarServicoLocation(Context context){


        // Errors while cancelling are ignored, so the start below still happens.
        try {
            Intent mIntent = new Intent(context, SocketLocation.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, mIntent, PendingIntent.FLAG_MUTABLE);
            AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            alarm.cancel(pendingIntent);
        }catch (Exception e){}

        Intent reprogramar = new Intent(context, SocketLocation.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(reprogramar);
        }else{
            context.startService(reprogramar);
        }

        PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, reprogramar, PendingIntent.FLAG_MUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();

        long updateTime = 0;
        if(Corrida.getCorridaAceita(context, 1) || Corrida.getCorridaAceita(context, 2)){
            calendar.add(Calendar.SECOND, 5);
            updateTime = calendar.getTime().getTime();
        }else{
            calendar.add(Calendar.MINUTE, 1);
            updateTime = calendar.getTime().getTime();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //For Android M i.e.Marshmallow or later
            alarm.setExactAndAllowWhileIdle (AlarmManager.RTC_WAKEUP,updateTime, pendingIntent);
        } else { //When Android version is less than 6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarm.setExact(AlarmManager.RTC_WAKEUP,updateTime, pendingIntent);
            } else {
                alarm.set(AlarmManager.RTC_WAKEUP, updateTime, pendingIntent);
            }
        }
        Log.i(TAG, "alarme service TIME= "+updateTime);
    }

    /**
     * Disconnects and closes the socket held by this service, which is the application's shared
     * one. The inner try lets close run even if disconnect throws, and the outer try swallows any
     * other failure. The field is not cleared afterwards.
     */
    private void disconnectSocket(){

        try {
            if(mSocket != null) {
                try {
                    mSocket.disconnect();
                }catch (Exception e){}
                mSocket.off("new message", onSendDestroy);
                mSocket.close();
            }
        }catch (Exception e){

        }

    }

}
