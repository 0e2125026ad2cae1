/*
 * Handles Firebase Cloud Messaging for the driver app: it stores each refreshed device token and
 * acts on each incoming data message according to its content. A message whose first entry value
 * is the cancellation text clears the matching ride slot (1 or 2) in Corrida preferences, cancels
 * the route-analysis alarm and opens the cancel screen. A "Nova Corrida" value is flattened by
 * converterDatatoJsonCorrida into one JSON object which, unless filtered out, is saved in
 * NovaCorrida preferences and raised as a notification. Otherwise a "funcao" value scraped from
 * the first entry's text selects a location restart, a logout, or a sound followed by a
 * notification. Sounds share the MediaPlayer kept on MyApplication, which stopAudio releases when
 * playback completes.
 */
package com.calvitec.prestadores.iboltt.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.app.MyApplication;
import com.calvitec.prestadores.iboltt.dao.HistoricoDao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.interfaces.CancelarCorridaActivity;
import com.calvitec.prestadores.iboltt.interfaces.DadosCorridaMultiPontoActivity;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Device;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.NovaCorrida;
import com.calvitec.prestadores.iboltt.preferences.Teste;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.preferences.Veiculo;
import com.calvitec.prestadores.iboltt.util.FuncoesIboltt;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each message handled here reads and writes the app-wide preference classes (Corrida,
 * NovaCorrida, Motorista, Usuario) and the MyApplication instance, so its effects outlive the
 * call.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * The same id is given to the builder and to createNotificationChannel, so on Android 8+ the
     * new-ride notification is posted into the channel created just before it.
     */
    public static final String NOTIFICATION_CHANNEL_ID_NOVA_CORRIDA = "NOTIFICATION_CHANNEL_ID__NOVA_CORRIDA";
    public static int NOTIFICATION_ID_NOVA_CORRIDA = 12;
    public static int NOTIFICATION_ID_NOVA_DADOS_CORRIDA = 12;
    public static final String MESSAGE_DIALOG ="MESSAGE_DIALOG ";

    /**
     * Assigned at the start of every onMessageReceived; the play methods, stopAudio and
     * sendNotification dereference it, so they must only run after that assignment.
     */
    private MyApplication application;
    /**
     * Rebuilt by sendNotification and reset to null per message, so a previous message's screen
     * and extras are never reused.
     */
    private Intent telaCorrida = null;
    private Intent telaNovaMensagem = null;
    /**
     * Rebuilt from scratch in each sendNotification call.
     */
    NotificationCompat.Builder builder;

    /**
     * Called by FCM when a registration token is issued or rotated; the token is only persisted
     * through Device, with nothing sent from here.
     */
    @Override
    public void onNewToken(String token) {
        Device.setToken(this, token);
    }

    /**
     * The branches below are tested one after another, so a cancellation message still goes on to
     * the funcao checks, while a filtered "Nova Corrida" returns early and skips them.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.i(TAG, "onMessageReceived()");

        // With an empty data payload the iterator has no entries, so entryValue and mensagem stay
        // "", funcao becomes "" and no branch acts.
        Map<String, String> dadosRetorno = remoteMessage.getData();
        // Cleared per message because the service instance and its fields can persist between
        // deliveries.
        telaCorrida = null;
        Log.i(TAG, "dadosRetorno  = "+dadosRetorno);
        Log.i(TAG, "Tamanho do data : "+dadosRetorno.size());

        // The cast requires the manifest's application class to be MyApplication; any other class
        // throws ClassCastException here.
        this.application = ((MyApplication)getApplicationContext());
        String entryKey = "";
        String entryValue = "";
        String mensagem = "";
        String titulo = "";
        Iterator<Map.Entry<String, String>> entries = dadosRetorno.entrySet().iterator();

        // Only the first entry the map iterator yields is read. mensagem wraps it as "Key : k
        // Value : v" so the text scrapers can search it. For example, a value {"funcao":"NOVAC"}
        // gives a text that contains funcao":"NOVAC".
        if (entries.hasNext()) {
            Map.Entry<String,String> thisEntry = entries.next();

            entryValue = thisEntry.getValue();
            entryKey = thisEntry.getKey();
            mensagem = "Key : " + entryKey + " Value : " + entryValue;
        }

        // Checks the trimmed first value against the exact cancellation text; the "Nova Corrida"
        // check below compares without trimming.
        if (entryValue != null && entryValue.trim().equals("Corrida Cancelada!")) {
            String idCanceladoServidor = "";
            // Every entry is scanned for the key "message", whose value is parsed as JSON and
            // whose "running" field is read as a String. A parse failure, a missing field or a
            // non-string value is swallowed, leaving the id as "".
            for (Map.Entry<String, String> entry : dadosRetorno.entrySet()) {
                try {
                    if (entry.getKey().equals("message")) {
                        JSONObject jsonObject = new JSONObject(entry.getValue());
                        idCanceladoServidor = (String) jsonObject.get("running");
                    }
                } catch (Exception e) {
                }

            }

            // Writes a marker through Teste before any state is changed.
            Teste.escreverTeste(getApplication(), "corrida cancelada");

            // When the id taken from the server value matches the id stored for slot 1, slot 1 is
            // cleared and the multiple-ride position moves to 2; any mismatch clears slot 2 and
            // sets position 1.
            if (Corrida.getId(idCanceladoServidor) == (Corrida.getId(getApplicationContext(), 1))) {
                Corrida.setCorridaIniciada(getApplicationContext(), false, 1);
                Corrida.setCorridaAceita(getApplicationContext(), false, 1);
                Corrida.setCorridaJson(getApplicationContext(), "", 1);
                Corrida.setCorridasEfetuadas(getApplicationContext(), "", 1);
                Corrida.setCorridaPosCorridaMultipla(getApplicationContext(), 2);
            }else{
                Corrida.setCorridaIniciada(getApplicationContext(), false, 2);
                Corrida.setCorridaAceita(getApplicationContext(), false, 2);
                Corrida.setCorridaJson(getApplicationContext(), "", 2);
                Corrida.setCorridasEfetuadas(getApplicationContext(), "", 2);
                Corrida.setCorridaPosCorridaMultipla(getApplicationContext(), 1);
            }

            // Runs after the slot was cleared: if slot 1 is still started or accepted and slot 2
            // is neither, the pending new-ride JSON is emptied and the driver status is set to 0.
            if (Corrida.getCorridaIniciada(getApplicationContext(),1) || Corrida.getCorridaAceita(getApplicationContext(),1)) {
                if (!Corrida.getCorridaIniciada(getApplicationContext(),2) && !Corrida.getCorridaAceita(getApplicationContext(),2)) {
                    NovaCorrida.setNovaCorridaJson(getApplicationContext(), "");
                    Motorista.setStatus(getApplicationContext(), 0, true);
                }
            }

            // AlarmManager.cancel only finds an alarm whose PendingIntent matches this one (same
            // service component and request code 0). Any failure is ignored so the cancel screen
            // still opens.
            try {
                Intent gpsAnalisarRota = new Intent(getApplicationContext(), GPSAnalisarRota.class);
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, gpsAnalisarRota, PendingIntent.FLAG_MUTABLE);
                AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                alarm.cancel(pendingIntent);
            } catch (Exception e) {
            }

            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK. NO_HISTORY
            // keeps the cancel screen off the back stack once the user leaves it.
            Intent threadCancelarCorrida = new Intent(getApplicationContext(), CancelarCorridaActivity.class);
            threadCancelarCorrida.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            threadCancelarCorrida.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            getApplicationContext().startActivity(threadCancelarCorrida);


        }

        // Yields "" when the first entry's text holds no funcao key, and then every funcao branch
        // below falls through.
        String funcao = obterValorParametro("funcao", mensagem);

        if (entryValue != null && entryValue.equals("Nova Corrida")) {
            // converterDatatoJsonCorrida always returns an object, so dadosFinal is its JSON text;
            // it is "{}" when no "message" entry exists.
            JSONObject dadosV2 = converterDatatoJsonCorrida(dadosRetorno, entryValue);

            String dadosFinal = "";
            if (dadosV2 != null)
                dadosFinal = dadosV2.toString();

            Log.i(TAG, "Nova corrida teste json = " + dadosFinal);
            Log.i(TAG, "Nova corrida teste json TELA  MENSAGEMM ABERTA  = " + Corrida.getTelaMensagensAvisoAberta(getApplicationContext()));

            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> CHEGOU UMA MENSAGEM sendNotificationNovaMensagemCorrida  A");

            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> Usuario.getLogado(getApplicationContext()) = "+Usuario.getLogado(getApplicationContext()));

            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> Corrida.getCorridaAceita(getApplicationContext()) 1 = "+Corrida.getCorridaAceita(getApplicationContext(),1));

            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> Corrida.getCorridaAceita(getApplicationContext()) 2 = "+Corrida.getCorridaAceita(getApplicationContext(),2));

            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> Corrida.getTelaMensagensAvisoAberta(getApplicationContext()) = "+Corrida.getTelaMensagensAvisoAberta(getApplicationContext()));

            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> NovaCorrida.getDadosCorridaSocketJson(getApplicationContext())) = "+NovaCorrida.getDadosCorridaSocketJson(getApplicationContext()));

            // A new ride is dropped when no user is logged in, when either slot already has an
            // accepted ride, when the messages screen is open, or when the same JSON already
            // arrived through the socket. The return also skips the funcao handling below.
            if (!Usuario.getLogado(getApplicationContext()) || Corrida.getCorridaAceita(getApplicationContext(),1) || Corrida.getCorridaAceita(getApplicationContext(),2) || Corrida.getTelaMensagensAvisoAberta(getApplicationContext()) ||
                    dadosFinal.equals(NovaCorrida.getDadosCorridaSocketJson(getApplicationContext()))
            ) {
                return;
            }
            // Saved as the push copy for later comparison and also as the pending new ride, before
            // the notification that uses the stored addresses.
            NovaCorrida.setDadosCorridaPushJson(getApplicationContext(), dadosFinal);
            NovaCorrida.setNovaCorridaJson(getApplicationContext(), dadosFinal);

            Log.i("", "PASSEI AQUI");
            Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> sendNotificationNovaMensagemCorrida  A");
            FuncoesIboltt.sendNotificationNovaMensagemCorrida(getApplicationContext(), NovaCorrida.getAddresses(getApplicationContext()));
        }
        // All checks compare one string, so at most one funcao branch runs per message.
        if (funcao.equals("STATUSOFF") || funcao.equals("GETALIVE")) {
            Log.i(TAG, funcao);
            SocketLocation.iniciarServicoLocation(getApplicationContext());
        }
        if (funcao.equals("LOGOUT")) {
            Log.i(TAG, "LOGOUT");
            FuncoesActivitys.logoutPush(getApplicationContext());
        }
        // The RemoteMessage notification part is passed along, but sendNotification builds its
        // content only from the mensagem text.
        if (funcao.equals("NOVAC")) {
            Log.i(TAG, "NOVAC");
            playAudioNovaCorrida();
            sendNotification(remoteMessage.getNotification(), mensagem);

        }
        if (funcao.equals("CANC")) {
            // The description is scraped from the same first-entry text as funcao, so it is ""
            // when that entry lacks it.
            String descricao = obterValorParametro("descricao", mensagem);
            playAudioCancelamento();
            FuncoesIboltt.sendNotificationCorridaCancelada(getApplicationContext(), descricao);
        }
        if (funcao.equals("NMSG")) {
            // Title and description both come from the first entry's text and default to "" when
            // absent.
            titulo = obterValorParametro("titulo", mensagem);
            String descricao = obterValorParametro("descricao", mensagem);
            playAudioNovaMensagem();
            FuncoesIboltt.sendNotificationNovaMensagem(getApplicationContext(), titulo, descricao);
        }
    }

    /**
     * Stores the new player on the shared application field. If MediaPlayer.create returns null,
     * the next call throws and the catch leaves the sound unplayed. The completion listener
     * releases the player after one pass, which is why looping is off; the two methods below
     * follow the same pattern with other raw sounds.
     */
    private void playAudioCancelamento() {
        try {
            application.mMediaPlayer = MediaPlayer.create(this, R.raw.cancel);
            application.mMediaPlayer.setLooping(false);
            application.mMediaPlayer.start();

            application.mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopAudio();

                        }
                    });

        } catch (Exception e) {
        }
    }

    /**
     * Same flow as playAudioCancelamento, using the new-message sound.
     */
    private void playAudioNovaMensagem() {
        try {
            application.mMediaPlayer = MediaPlayer.create(this, R.raw.novamsg);
            application.mMediaPlayer.setLooping(false);
            application.mMediaPlayer.start();

            application.mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopAudio();

                        }
                    });

        } catch (Exception e) {
        }
    }

    /**
     * Same flow as playAudioCancelamento, using the new-ride sound; it runs only for funcao NOVAC.
     */
    private void playAudioNovaCorrida() {
        try {
            application.mMediaPlayer = MediaPlayer.create(this, R.raw.novacorrida);
            application.mMediaPlayer.setLooping(false);
            application.mMediaPlayer.start();

            application.mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopAudio();

                        }
                    });

        } catch (Exception e) {
        }
    }

    /**
     * Nulls the shared field after release so a later play creates a fresh player; the null check
     * makes repeated calls harmless.
     */
    private void stopAudio() {
        if (application.mMediaPlayer != null) {
            application.mMediaPlayer.release();
            application.mMediaPlayer = null;

        }
    }

    /**
     * Builds the ride screen Intent with extras scraped from dadosMensagem, logs the ride in the
     * history table, then posts the new-ride notification that opens that screen.
     */
    private void sendNotification(RemoteMessage.Notification notification, String dadosMensagem) {
        builder = null;
        String nomeApp = getString(R.string.app_name);

        String codigo_MultiPonto = obterValorParametro("codigo_multiPonto", dadosMensagem);
        // "1" opens IbolttActivity, which shows DadosCorridaFragment. Any other value, including ""
        // when the key is absent, opens the multi-point screen.
        if (!codigo_MultiPonto.equals("1")){
            telaCorrida = new Intent(getApplicationContext(), DadosCorridaMultiPontoActivity.class);
        }else{
            telaCorrida = new Intent(getApplicationContext(), IbolttActivity.class);
        }

        // Each extra is "" when its key is missing, because the scraper swallows every error; the
        // opened screen receives strings, never null.
        String idValor = obterValorParametro("id", dadosMensagem);
        telaCorrida.putExtra("id", idValor);
        String nome = obterValorParametro("nome", dadosMensagem);
        telaCorrida.putExtra("nome", nome);
        String descricao = obterValorParametro("descricao", dadosMensagem);
        telaCorrida.putExtra("descricao", descricao);
        String endereco_destino = obterValorParametro("endereco_destino", dadosMensagem);
        telaCorrida.putExtra("endereco_destino", endereco_destino);
        String endereco_origem = obterValorParametro("endereco_origem", dadosMensagem);
        telaCorrida.putExtra("endereco_origem", endereco_origem);
        String valor = obterValorParametro("valor", dadosMensagem);
        telaCorrida.putExtra("valor", valor);
        String qtd_pedidos = obterValorParametro("qtdPedidos", dadosMensagem);
        telaCorrida.putExtra("qtdPedidos", qtd_pedidos);
        String formaPagto = obterValorParametro("formaPagto", dadosMensagem);
        telaCorrida.putExtra("formaPagto", formaPagto);
        String ptoReferencia = obterValorParametro("ptoReferencia", dadosMensagem);
        telaCorrida.putExtra("ptoReferencia", ptoReferencia);

        String latitude_origem = obterValorParametro("latitude_origem", dadosMensagem);
        telaCorrida.putExtra("latitude_origem", latitude_origem);

        String longitude_origem = obterValorParametro("longitude_origem", dadosMensagem);
        telaCorrida.putExtra("longitude_origem", longitude_origem);

        String latitude_destino = obterValorParametro("latitude_destino", dadosMensagem);
        telaCorrida.putExtra("latitude_destino", latitude_destino);

        String longitude_destino = obterValorParametro("longitude_destino", dadosMensagem);
        telaCorrida.putExtra("longitude_destino", longitude_destino);

        // Uses the numeric scraper because this value is unquoted. For example,
        // distanciaCliente":12.5,"x" yields 12.5 with the trailing comma cut off.
        String distancia_cliente = obterValorParametroNumerico("distanciaCliente", dadosMensagem);
        telaCorrida.putExtra("distanciaCliente", distancia_cliente);

        String observacao = obterValorParametro("observacao", dadosMensagem);
        telaCorrida.putExtra("observacao", observacao);

        String complementoOrigem = obterValorParametro("complemento_origem", dadosMensagem);
        telaCorrida.putExtra("complemento_origem", complementoOrigem);

        String complementoDestino = obterValorParametro("complemento_destino", dadosMensagem);
        telaCorrida.putExtra("complemento_destino", complementoDestino);

        // Records the ride with the current timestamp and the scraped name, which may be "".
        HistoricoDao.historicoDao(getApplicationContext()).inserirHistorico(FuncoesAndroid.getTimeStamp(), "Corrida Recebida: " + nome);

        // Resets the application's corridaFoiResgatada flag to "0" for the incoming ride.
        application.setCorridaFoiResgatada("0");

        telaCorrida.putExtra("imei", application.getImei());
        telaCorrida.putExtra("flag_exibir_preco", "1");
        // Looks up the plate of the vehicle at the chosen position in Veiculo preferences.
        telaCorrida.putExtra("placa", Veiculo.getPlaca(getApplicationContext(), Veiculo.getPosicaoVeiculoEscolhido(getApplicationContext())));

        telaCorrida.putExtra("caminhoServidor", application.getCaminhoServidor());

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // From a service, NEW_TASK is required. CLEAR_TOP with SINGLE_TOP reuses an existing
        // instance of the target screen and delivers the Intent to it instead of stacking a copy.
        telaCorrida.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // A unique action makes this Intent differ from earlier ones under Intent matching, so
        // each notification gets its own PendingIntent with these extras, even though the request
        // code is always 0.
        telaCorrida.setAction(Long.toString(System.currentTimeMillis()));

        // FLAG_MUTABLE states mutability explicitly, which Android 12+ requires for every
        // PendingIntent.
        PendingIntent pi2 = PendingIntent.getActivity(this, 0,
                telaCorrida, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Set notification icon and text
        String frase_notificacao = "Você tem uma Nova Corrida! Clique para abrir!";

            // On Android 8+ the channel's importance and settings decide sound and vibration; the
            // defaults and setSound calls take effect only on older versions.
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_NOVA_CORRIDA).setContentTitle(nomeApp)
                    .setContentText(frase_notificacao)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.pino_central)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(frase_notificacao))
                    .setSound(sound)
                    .setContentIntent(pi2);


        // Send notification
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean notificacoes_ativas = nm.areNotificationsEnabled();
        }

        // Recreating a channel with an existing id is allowed and does not reset settings the user
        // changed. It must exist before notify, or the notification is not shown on Android 8+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID_NOVA_CORRIDA, "Nova Corrida", NotificationManager.IMPORTANCE_HIGH));
        }

        // The fixed id 0 means each new-ride notification replaces the previous one posted by this
        // method.
        nm.notify(0, builder.build());

    }


    /**
     * Splits the text at the first place the name is directly followed by a quote and colon, skips
     * the opening quote, and reads up to the next quote. For example, with parameter funcao on
     * {"funcao":"NOVAC"} the second part is "NOVAC"}, which gives NOVAC. A missing key throws on
     * partes[1] and returns "".
     */
    private static String obterValorParametro(String parametro, String resultado) {
        String retorno = "";

        try {
            String partes[] = resultado.split(parametro + "\":");
            String depois = partes[1].substring(1);
            retorno = depois.substring(0, depois.indexOf('"'));
        } catch (Exception e) {
        }

        return retorno;

    }

    /**
     * Takes the text after the name's quote and colon up to the next quote, minus one character,
     * which is meant to be the separating comma. For example, valor":7,"y" gives 7. If no quote
     * follows, indexOf returns -1, the substring throws and the result is "".
     */
    private static String obterValorParametroNumerico(String parametro, String resultado) {
        String retorno = "";

        try {
            String partes[] = resultado.split(parametro + "\":");
            String depois = partes[1].substring(0);
            retorno = depois.substring(0, depois.indexOf('"') - 1);
        } catch (Exception e) {
        }

        return retorno;

    }


    /**
     * Builds an android.resource URI from the raw name with an .mp3 suffix, sets it as the system
     * default ringtone and plays it. That system write needs the WRITE_SETTINGS grant, so a
     * refusal throws and is printed. When no Ringtone was obtained, the default alarm sound is
     * played instead, and the ringtone or null is returned.
     */
    public Ringtone som(String arquivo, Context context) {
        Uri som = null;
        Ringtone r = null;

        try {

            Uri uriPath = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + arquivo + ".mp3");

            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uriPath);
            r = RingtoneManager.getRingtone(context, uriPath);
            r.play();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (r == null) {
            try {
                if (som == null) {
                    som = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    r = RingtoneManager.getRingtone(context, som);
                    r.play();
                }
            } catch (Exception e) {
            }
        }
        return r;
    }

    /**
     * Only the "message" entry is parsed; every field is read from its "running" object and put
     * under a fixed key with a default: "" for text, -1 for ids and "0" for coordinates. Without a
     * "message" entry, or when it is not valid JSON, the result is an empty object.
     */
    public static JSONObject converterDatatoJsonCorrida(Map<String, String> hashMap, String title) {
        JSONObject json = new JSONObject();
        String company_phone = "";
        String originAddresses = "";
        String destinationAddresses = "";
        int request_taxi_id = -1;
        int running_taxi_id = -1;
        int running_deliverys = -1;
        String kilometers = "";
        String totalOrder = "";
        String pFinishLat = "0";
        String pFinishLong = "0";
        String pInitLat = "0";
        String pInitLong = "0";
        String company = "";
        int request_id = -1;

        String user_phone = "";

        Iterator<Map.Entry<String, String>> entries = hashMap.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry<String, String> thisEntry = entries.next();
            Log.i("ALTERAR", "Key : " + thisEntry.getKey() + " Value : " + thisEntry.getValue());

            //preenche JSON

            try {
                if (thisEntry.getKey().equals("message")) {
                    JSONObject jsonObject = new JSONObject(thisEntry.getValue());
                    Log.i("DADOS", "JSON = " + jsonObject.toString());
                    // When "running" is missing, jsonObjectRunning stays null and each lookup
                    // below throws on toString; the catch keeps that field's default, so the key
                    // is still written.
                    JSONObject jsonObjectRunning = null;
                    try {
                        jsonObjectRunning = jsonObject.getJSONObject("running");
                        Log.i("DADOS", "running = " + jsonObjectRunning.toString());
                    } catch (Exception e) {

                    }

                    json.put("title", title);

                    try {
                        // Each field parses its own copy of "running", so a failure on one field
                        // cannot affect the others.
                        JSONObject jsonObjectCompany_phone = new JSONObject(jsonObjectRunning.toString());
                        company_phone = (String) jsonObjectCompany_phone.get("company_phone");
                        Log.i("DADOS", " company_phone = " + company_phone);
                    } catch (Exception e) {

                    }

                    json.put("company_phone", company_phone);

                    try {
                        JSONObject jsonObject_originAddresses = new JSONObject(jsonObjectRunning.toString());
                        originAddresses = (String) jsonObject_originAddresses.get("originAddresses");
                        Log.i("DADOS", "originAddresses = " + originAddresses);

                    } catch (Exception e) {
                    }
                    json.put("originAddresses", originAddresses);

                    // Only logs the third and fourth comma-separated parts; nothing here changes
                    // the output, and fewer parts are ignored.
                    try {
                        String[] addresses = originAddresses.split(",");
                        Log.i("DADOS", "addresses = " + addresses[2] + ", " + addresses[3]);
                    } catch (Exception e) {
                    }


                    // "addresses" always holds the same text as "originAddresses".
                    json.put("addresses", originAddresses);

                    try {
                        JSONObject jsonObject_destinationAddresses = new JSONObject(jsonObjectRunning.toString());
                        destinationAddresses = (String) jsonObject_destinationAddresses.get("destinationAddresses");
                        Log.i("DADOS", "destinationAddresses = " + destinationAddresses);

                    } catch (Exception e) {
                    }
                    json.put("destinationAddresses", destinationAddresses);

                    try {
                        JSONObject jsonObject_running_deliverys = new JSONObject(jsonObjectRunning.toString());
                        // org.json's getInt also accepts numeric strings such as "42"; any other
                        // value keeps -1 and is logged.
                        running_deliverys = jsonObject_running_deliverys.getInt("running_delivery_id");
                        Log.i("DADOS", "running_deliverys = " + running_deliverys);
                    } catch (Exception e) {
                        Log.i("DADOS", "ERRO running_deliverys = " + e);
                    }

                    json.put("running_delivery_id", running_deliverys);

                    try {
                        JSONObject jsonObjectRequest_taxi_id = new JSONObject(jsonObjectRunning.toString());
                        request_taxi_id = jsonObjectRequest_taxi_id.getInt("request_taxi_id");
                        Log.i("DADOS", "request_taxi_id = " + request_taxi_id);
                    } catch (Exception e) {
                        Log.i("DADOS", "ERRO request_taxi_id = " + e);
                    }
                    json.put("request_taxi_id", request_taxi_id);

                    try {
                        JSONObject jsonObjectRunning_taxi_id = new JSONObject(jsonObjectRunning.toString());
                        running_taxi_id = jsonObjectRunning_taxi_id.getInt("running_taxi_id");
                        Log.i("DADOS", "running_taxi_id = " + running_taxi_id);
                    } catch (Exception e) {
                        Log.i("DADOS", "ERRO running_taxi_id = " + e);
                    }
                    json.put("running_taxi_id", running_taxi_id);

                    try {
                        JSONObject jsonObjectkilometers = new JSONObject(jsonObjectRunning.toString());
                        kilometers = (String) jsonObjectkilometers.get("kilometers");
                        Log.i("DADOS", "kilometers = " + kilometers);
                    } catch (Exception e) {
                    }
                    json.put("kilometers", kilometers);

                    try {
                        JSONObject jsonObject_totalOrder = new JSONObject(jsonObjectRunning.toString());
                        totalOrder = (String) jsonObject_totalOrder.get("totalOrder");
                        Log.i("DADOS", "totalOrder = " + totalOrder);
                    } catch (Exception e) {
                    }
                    json.put("totalOrder", totalOrder);

                    try {
                        JSONObject jsonObjectuser_phone = new JSONObject(jsonObjectRunning.toString());
                        user_phone = (String) jsonObjectuser_phone.get("user_phone");
                        Log.i("DADOS", "user_phone = " + user_phone);
                    } catch (Exception e) {
                    }
                    json.put("user_phone", user_phone);

                    // pointFinish and pointInit are read from "running" when present, otherwise from the message itself
                    JSONObject jsonObjectPontos = jsonObjectRunning != null ? jsonObjectRunning : jsonObject;

                    JSONObject jsonObject_pointFinish = null;
                    try {
                        jsonObject_pointFinish = jsonObjectPontos.getJSONObject("pointFinish");
                        Log.i("DADOS", "pointFinish = " + jsonObject_pointFinish.toString());
                    } catch (Exception e) {
                    }

                    try {
                        JSONObject jsonObject_pontofinalcoordinates = new JSONObject(jsonObject_pointFinish.toString());
                        Log.i("DADOS", "jsonObjectLocation= " + jsonObject_pontofinalcoordinates.toString());

                        // Coordinates are handled as text: [-46.6,-23.5] loses its brackets and is
                        // split on commas, so pFinishLat becomes -46.6 and pFinishLong -23.5.
                        Object object_pontofinal_coordinates = jsonObject_pontofinalcoordinates.get("coordinates");
                        Log.i("DADOS", "coordinates = " + object_pontofinal_coordinates.toString());

                        if (object_pontofinal_coordinates != null) {
                            String[] temp;
                            String pontofinal_coordinates = object_pontofinal_coordinates.toString();
                            pontofinal_coordinates = pontofinal_coordinates.replace("[", "");
                            pontofinal_coordinates = pontofinal_coordinates.replace("]", "");

                            temp = pontofinal_coordinates.split(",");

                            // A single element sets only the first value and leaves the second at
                            // "0"; a missing point keeps both at "0".
                            if (temp != null && temp.length > 1) {
                                pFinishLat = temp[0];
                                pFinishLong = temp[1];
                            } else if (temp != null && temp.length > 0) {
                                pFinishLat = temp[0];
                            }
                        }
                    } catch (Exception e) {
                    }
                    json.put("pFinishLat", pFinishLat);
                    json.put("pFinishLong", pFinishLong);

                    JSONObject jsonObject_pointInit = null;
                    try {
                        jsonObject_pointInit = jsonObjectPontos.getJSONObject("pointInit");
                        Log.i("DADOS", "pointInit = " + jsonObject_pointInit.toString());
                    } catch (Exception e) {
                    }

                    // Same text parsing as pointFinish, taken from pointInit of the same source
                    // object.
                    try {
                        JSONObject jsonObject_pontoinit_coordinates = new JSONObject(jsonObject_pointInit.toString());
                        Object object_pontoinit_coordinates = jsonObject_pontoinit_coordinates.get("coordinates");
                        Log.i("DADOS", "coordinates = " + object_pontoinit_coordinates);

                        if (object_pontoinit_coordinates != null) {
                            String[] temp;
                            String pontoinit_coordinates = object_pontoinit_coordinates.toString();
                            pontoinit_coordinates = pontoinit_coordinates.replace("[", "");
                            pontoinit_coordinates = pontoinit_coordinates.replace("]", "");

                            temp = pontoinit_coordinates.split(",");

                            if (temp != null && temp.length > 1) {
                                pInitLat = temp[0];
                                pInitLong = temp[1];
                            } else if (temp != null && temp.length > 0) {
                                pInitLat = temp[0];
                            }
                        }
                    } catch (Exception e) {
                    }
                    json.put("pInitLat", pInitLat);
                    json.put("pInitLong", pInitLong);

                    try {
                        JSONObject jsonObject_company = new JSONObject(jsonObjectRunning.toString());
                        company = (String) jsonObject_company.get("company");
                        Log.i("DADOS", "company = " + company);
                    } catch (Exception e) {
                    }
                    json.put("company", company);

                    try {
                        JSONObject jsonObject_request_id = new JSONObject(jsonObjectRunning.toString());
                        request_id = jsonObject_request_id.getInt("request_id");
                        Log.i("DADOS", "request_id = " + request_id);
                    } catch (Exception e) {
                    }
                    json.put("request_id", request_id);

                    // falls back to request_id when typePayment can't be read
                    int typePayment = request_id;
                    try {
                        JSONObject jsonObject_typePayment = new JSONObject(jsonObjectRunning.toString());
                        typePayment = jsonObject_typePayment.getInt("typePayment");
                        Log.i("DADOS", "typePayment = " + typePayment);
                    } catch (Exception e) {
                    }
                    json.put("typePayment", typePayment);

                }
            } catch (Exception e) {

            }
        }


        // The loop leaves the last parsed "message" values in json; all other entries are only
        // logged.
        return json;
    }

}
