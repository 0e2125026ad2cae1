/*
 * Keeps a Socket.IO connection open for ride chat. It joins the current ride's room by emitting
 * init-chat, sends text passed in the MESSAGE_SEND extra, and hands incoming messages to a
 * notification or to ChatActivity. A message is emitted only when the socket is connected and the
 * stored ride id for indexCorrida equals idCorridaSala; otherwise it waits in mensagensPendentes
 * until onConnectRoom. Socket events arrive off the main thread, and each listener reposts its
 * work to the main looper, so the fields and the pending list are only touched there. Automatic
 * reconnection is off, so the socket only reconnects when conectarSocket is called.
 */
package com.calvitec.prestadores.iboltt.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.interfaces.ChatActivity;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Mensagem;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.NovaCorrida;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.util.FuncoesIboltt;
import com.calvitec.prestadores.iboltt.vo.MessageVO;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketChat extends Service {

    private final static String TAG = "SocketChat";
    private PendingIntent pendingIntent;
    private NotificationCompat.Builder notificationBuilder;
    private Context context;
    private Socket mSocket;
    /**
     * Boolean extra key. When it is true, onStartCommand emits close-chat and stops the service.
     */
    public final static String STOPSERVICE = "stopservice";
    /**
     * String extra key holding chat text to send. Blank or missing text sends nothing.
     */
    public final static String MESSAGE_SEND = "MESSAGE_SEND";
    /**
     * Read by onConnect, so a connection that completes after a stop request does not join a room.
     */
    private boolean stopService;
    /**
     * Messages typed while the socket was still connecting, or for a ride whose room is not joined
     * yet; onConnectRoom sends them once the server has put this chat in the ride's room (init-chat).
     */
    private final List<String> mensagensPendentes = new ArrayList<>();
    /**
     * The ride slot of the chat that last sent a message (1 until one is given, as in ChatActivity),
     * and the ride whose room init-chat was last sent for.
     */
    private int indexCorrida = 1;
    /**
     * Starts at 0, so before the first init-chat only a ride id of 0 passes the room check in
     * sendMessageSocket.
     */
    private int idCorridaSala;
    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.i(TAG , "onStartCommand");
        verificarConexaoSocket();
        // Clearing the last received message resets the duplicate filter in onMessage.
        Mensagem.setUltimaMensagemChat(context, "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = FuncoesIboltt.sendNotificationPadrao(getApplicationContext());
            startForeground(FuncoesIboltt.NOTIFICATION_ID_PADRAO, notification);
        }
        stopService = false;
        String mensagemEnviar = "";
        if(intent != null) {
            stopService = intent.getBooleanExtra(STOPSERVICE, false);
            mensagemEnviar = intent.getStringExtra(MESSAGE_SEND);
            // When the extra is absent, the previous ride slot is kept.
            indexCorrida = intent.getIntExtra("indexCorrida", indexCorrida);
        }
        Log.i(TAG, "stopservice = "+stopService);
        Log.i(TAG, "MESSAGE_SEND = "+mensagemEnviar);
        if(stopService){
            closeSocket();
            stopSelf();
        }else{
            Log.i(TAG, " Socket "+mSocket);
            // Reconnects whenever the socket is null or not connected.
            if((mSocket != null && !mSocket.connected()) || mSocket == null){
                mSocket = conectarSocket();
            }
            if(mensagemEnviar != null && !mensagemEnviar.trim().equals("")) {
                sendMessageSocket(mensagemEnviar);
            }
        }
        return START_STICKY;
    }

    /**
     * Reuses the existing socket by calling connect on it, or builds a new one through ccSocket.
     * Connecting is asynchronous, and completion is signalled by the "connect" event that
     * onConnect handles. Returns null if ccSocket could not build a socket.
     */
    public Socket conectarSocket(){
        if(mSocket != null){
            mSocket.connect();
        }else{
            ccSocket();
            if(mSocket != null){
                if(mSocket.connected()) {
                    Log.i(TAG, "Socket Connected = " + mSocket.connected());
                } else {
                    mSocket.connect();
                }
            }
        }
        return mSocket;
    }

    /**
     * Builds the socket with automatic reconnection off and a 30000 ms timeout, and registers only
     * the connection-lifecycle listeners. A URISyntaxException is swallowed, which leaves mSocket
     * null.
     */
    private void ccSocket() {
        IO.Options opts = new IO.Options();
        opts.reconnection = false;
        opts.timeout = 30000;
        try {
            mSocket = IO.socket(ConfiguracoesConexao.ip_socket, opts);
            mSocket.on("connect", onConnect);
            mSocket.on("connect_error", onConnectError);
            mSocket.on("connect_timeout", onConnectTimeout);
            mSocket.on("error", onError);
        } catch (URISyntaxException ignored) {
        }
    }

    public static void iniciarServicoChat(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, SocketChat.class));
        } else {
            context.startService(new Intent(context, SocketChat.class));
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        context = getApplicationContext();
        Mensagem.setUltimaMensagemChat(context, "");
        // onCreate runs before the first onStartCommand, so the socket is normally created and
        // connecting here.
        verificarConexaoSocket();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = FuncoesIboltt.sendNotificationPadrao(getApplicationContext());
            startForeground(FuncoesIboltt.NOTIFICATION_ID_PADRAO, notification);
        }
    }

    /**
     * Runs only when no socket exists, so the chat listeners are attached once per socket object.
     * The startSocket call here usually finds the socket still connecting and returns false;
     * onConnect performs the room join later.
     */
    private void verificarConexaoSocket() {
        Log.i(TAG, "verificarConexaoSocket mSocket = "+mSocket);
        if(mSocket == null){
            mSocket = conectarSocket();
            mSocket.on("error-chat", onRespostaErrorChat);
            mSocket.on("connectRoom", onConnectRoom);
            mSocket.on("message", onMessage);
            Log.i(TAG, "onCreate mSocket.connected()= "+mSocket.connected());
            startSocket();
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        
        Log.e(TAG , "A pós onDestroy");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(false);
        }
        Log.e(TAG , "B pós onDestroy");
        // Every listener is removed before disconnecting, so late events cannot post work after
        // the service is destroyed.
        if (mSocket != null) {
            mSocket.off("connect", onConnect);
            mSocket.off("connect_error", onConnectError);
            mSocket.off("connect_timeout", onConnectTimeout);
            mSocket.off("error", onError);
            mSocket.off("error-chat", onRespostaErrorChat);
            mSocket.off("connectRoom", onConnectRoom);
            mSocket.off("message", onMessage);
            mSocket.disconnect();
        }

        Mensagem.setUltimaMensagemChat(context, "");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns true once the emit is queued on the main thread, not once the server receives it.
     * The message is also stored locally. While the socket is still connecting, or the ride's room is
     * not joined yet, it returns false and the message waits for onConnectRoom.
     */
    private boolean  sendMessageSocket(final String message) {
        if(this.mSocket != null ) {
            Log.i(TAG, "Message  mSocket.connected()" + this.mSocket.connected());
        }
        if(!this.mSocket.connected()){
            this.mSocket = conectarSocket();
        }
        if(this.mSocket != null) {
            Log.i(TAG, "Message mSocket.connected()" + this.mSocket.connected());
        }
        // Example: with indexCorrida 1, a stored ride id of 42 and idCorridaSala 42, the message
        // is emitted. If idCorridaSala is 17, the message is queued and startSocket re-joins the
        // room for ride 42.
        if(this.mSocket != null && this.mSocket.connected() && Corrida.getId(context, indexCorrida) == idCorridaSala) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonParam = new JSONObject();
                        try {
                            jsonParam.put("message", message);
                            jsonParam.put("running_id", Corrida.getId(context, indexCorrida));
                            if(Motorista.isTaxi(context)){
                                jsonParam.put("typeService", "taxi");
                            }else{
                                jsonParam.put("typeService", "delivery");
                            }
                            jsonParam.put("user_id", Usuario.getId(context));
                            jsonParam.put("token", Usuario.getToken(context));
                            // The timestamp is the sending time in epoch milliseconds.
                            jsonParam.put("date", (new Date().getTime()));
                        } catch (JSONException e) {
                        }
                        Log.i(TAG,"JSON SEND MESSSAGE running_id = " + jsonParam.opt("running_id"));

                        // The outgoing message is stored locally before the emit.
                        Mensagem.setMensagem(context, jsonParam.toString());
                        mSocket.emit("message", jsonParam);
                    }catch (Exception e){}
                }
            });
            return true;
        }else{
            mensagensPendentes.add(message);
            // Another ride's room is joined first; its connectRoom sends the message.
            if(this.mSocket != null && this.mSocket.connected()) {
                startSocket();
            }
            return false;
        }
    }

    /**
     * Emits init-chat for the ride in slot indexCorrida and returns false without emitting when
     * the socket is not connected. idCorridaSala is set before the emit is posted, so later sends
     * pass the room check at once. Their emits are posted to the same main looper afterwards, so
     * they go out after init-chat.
     */
    private boolean startSocket() {
        Log.i(TAG, "running_id Taxi " + NovaCorrida.getRunningTaxiIds(context));
        Log.i(TAG, "running_id DeliveryIds " + NovaCorrida.getRunningDeliveryIds(context));
        if(this.mSocket != null ) {
            Log.i(TAG, "Message  mSocket.connected()" + this.mSocket.connected());
        }
        if(this.mSocket != null && this.mSocket.connected()) {
            final int idCorrida = idCorridaSala = Corrida.getId(context, indexCorrida);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonParam = new JSONObject();
                        try {
                            jsonParam.put("running_id", idCorrida);
                            if(Motorista.isTaxi(context)){
                                jsonParam.put("typeService", "taxi");
                            }else{
                                jsonParam.put("typeService", "delivery");
                            }
                            jsonParam.put("user_id", Usuario.getId(context));
                            // The driver id comes from Motorista slot 0, whatever indexCorrida is.
                            jsonParam.put("driver_id", Motorista.getId(context, 0));
                        } catch (JSONException e) {
                        }
                        Log.i(TAG, "json "+jsonParam.toString());
                        Log.i(TAG, "running_id Taxi " + NovaCorrida.getRunningTaxiIds(context));
                        Log.i(TAG, "running_id DeliveryIds "+ NovaCorrida.getRunningDeliveryIds(context));
                        mSocket.emit("init-chat", jsonParam);
                    }catch (Exception e){}
                    Log.i(TAG, "Evento iniciou para criar a SALA unica com ID da corrida!");
                }
            });
            return true;
        }else{
            Log.i(TAG, "init-chat - Socket não conectado!");
            return false;
        }
    }

    /**
     * Posts a close-chat emit for the current ride slot. It does not disconnect the socket;
     * onDestroy does that.
     */
    private boolean  closeSocket() {
        Log.i(TAG, "**** CLOSE uma sala chat ****");
        if(mSocket != null ) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonParam = new JSONObject();
                        try {
                            jsonParam.put("running_id", Corrida.getId(context, indexCorrida));
                            if(Motorista.isTaxi(context)){
                                jsonParam.put("typeService", "taxi");
                            }else{
                                jsonParam.put("typeService", "delivery");
                            }
                        } catch (JSONException e) {
                        }
                        Log.i(TAG,"json " + jsonParam.toString());
                        mSocket.emit("close-chat", jsonParam);
                    }catch (Exception e){}
                    Log.i(TAG, "Evento iniciou para FECHAR uma SALA unica com ID da corrida!");
                }
            });
            return true;
        }else{
            Log.i(TAG, "CLOSE - Socket não conectado!");
            return false;
        }
    }


    /**
     * Logs only; a chat error changes no state.
     */
    private Emitter.Listener onRespostaErrorChat = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Log.i(TAG, "EVENT onRespostaErrorChat "+args);
                }
            });
        }
    };

    /**
     * Joins the ride's room after each successful connection unless a stop was requested.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Log.i(TAG, "EVENT Connectado");
                    if(!stopService) {
                        startSocket();
                    }
                }
            });
        }
    };

    /**
     * The pending messages are copied and the list is cleared before resending, because
     * sendMessageSocket can add a message back to mensagensPendentes while the loop is running.
     */
    private Emitter.Listener onConnectRoom = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Log.i(TAG, "EVENT  onConnectRoom");
                    List<String> pendentes = new ArrayList<>(mensagensPendentes);
                    mensagensPendentes.clear();
                    for (String pendente : pendentes) {
                        sendMessageSocket(pendente);
                    }
                }
            });
        }
    };

    /**
     * args[0] is the raw payload. It is parsed into MessageVO and also stored as text.
     */
    private Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    Log.i(TAG, "EVENT  onMessage ");

                    try {
                        MessageVO messageVO = new MessageVO(""+args[0], context);
                        Log.e(TAG, "onMessage UserName = "+messageVO.getUserName());
                        // ignore own messages and repeats of the last one
                        if(messageVO.getUserID() != Usuario.getId(context)) {
                            // Only the message immediately before is compared, by exact raw text,
                            // so a repeat of an older message gets through.
                            if(Mensagem.getUltimaMensagemChat(context).equals(""+args[0])) {
                                return;
                            }else{
                                Mensagem.setUltimaMensagemChat(context, ""+args[0]);
                            }
                            Mensagem.setMensagem(context, ""+args[0]);
                            // When the chat screen is closed the user gets a notification; when it
                            // is open, the message goes straight to ChatActivity.
                            if(!Mensagem.getTelaChatAberta(context)) {
                                FuncoesIboltt.sendNotificationChat(context, messageVO.getMessage());
                            }else{
                                ChatActivity.returnMessageToServer(messageVO, getApplicationContext());
                            }
                        }
                    }catch (Exception e){}
                }
            });
        }
    };

    /**
     * The posted task is empty, so this event, like connect_timeout and connect_error below,
     * changes no state.
     */
    private Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                }
            });
        }
    };

    private Emitter.Listener onConnectTimeout = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                }
            });
        }
    };


    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                }
            });
        }
    };

}
