/*
 * Builds and posts Android notifications for several app events (a standing location notice, chat
 * messages, broadcast warnings, general messages and trip cancellations), and turns incoming trip
 * JSON into an object with fixed keys. Each send method follows the same order: it makes a
 * PendingIntent for the target screen, configures a NotificationCompat.Builder, creates a
 * high-importance channel on API 26 and later, and posts under a fixed id, so a new call replaces
 * that group's previous notice. sendNotificationPadrao also stores its builder in a public static
 * field. isLeituraJsonAnteriomenteCorrida compares the push and socket trip JSON kept in
 * preferences, and converterDatatoJsonCorridaSocket reads each trip field separately with its own
 * fallback.
 */
package com.calvitec.prestadores.iboltt.util;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.dao.HistoricoDao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.interfaces.ChatActivity;
import com.calvitec.prestadores.iboltt.interfaces.ExibeMensagensAvisoTransparenteActivity;
import com.calvitec.prestadores.iboltt.interfaces.ExibeMsgCancelamentoActivity;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.interfaces.TelaExibeMensagensAviso;
import com.calvitec.prestadores.iboltt.preferences.Local;
import com.calvitec.prestadores.iboltt.preferences.NovaCorrida;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.service.RingtonePlayingServiceNotification;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class FuncoesIboltt {

/**
 * Used only by the log call in sendNotificationPadrao; converterDatatoJsonCorridaSocket declares a
 * local TAG that hides this one.
 */
private static final String TAG = "FuncoesIboltt";

    /**
     * Replaced by each sendNotificationPadrao call. The other send methods declare a local builder
     * with the same name that hides this field, so it only ever holds the builder of the default
     * notification.
     */
    public static NotificationCompat.Builder notificationBuilder;

    // GroupA - Notification
    public static final int NOTIFICATION_ID_PADRAO = 10;
    /**
     * On API 26 and later the channel is registered under this exact string. Changing the value
     * creates a new channel, and the old one stays in the system settings with whatever choices
     * the user made for it.
     */
    public static final String NOTIFICATION_CHANNEL_ID_PADRAO = "NOTIFICATION_CHANNEL_NOTIFICATION_CHANNEL_ID_PADRAO";
    /**
     * Posts the notification under id 10 and also returns a second Notification built from the
     * same builder state. Logged-out users get a fixed text and an empty expanded body. Logged-in
     * users get the location messages stored by Local.
     */
    public static Notification sendNotificationPadrao(Context context){

        String msgLocation = "App para Motoristas e Motoqueiros do iBoltt";
        String msgBigLocation = "";

        // The stored location texts are read only when a user is logged in, so callers do not need
        // to check the login state first.
        if (Usuario.getLogado(context)){
            msgLocation = Local.getMessageNotificationLocation(context);
            msgBigLocation = Local.getMessageNotificationBigLocation(context);
        }

        Log.i(FuncoesIboltt.TAG, "sendNotificationPadrao = " + msgLocation);

        Intent intent = new Intent(context, IbolttActivity.class);
        // Request code 0 and an intent without extras mean the system can return an existing
        // matching PendingIntent. No flag is needed to refresh extras because this intent carries
        // none.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int vinho = ContextCompat.getColor(context, R.color.vinho);

        // setOnlyAlertOnce keeps repeat posts under the same id from sounding again while the
        // notice is still shown, which suits a location text that is refreshed often. With
        // setAutoCancel(false) the notice stays after it is tapped.
        notificationBuilder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID_PADRAO)
                        .setSmallIcon(R.drawable.ic_notification_iboltt_logo)
                        .setContentTitle("Iboltt - Prestadores")
                        .setContentText(msgLocation)
                        .setAutoCancel(false)
                        .setTicker("Iboltt - Prestadores")
                        .setOngoing(false)
                        .setOnlyAlertOnce(true)
                        .setColor(vinho)
                        .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(msgLocation).bigText(msgBigLocation))
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
        ;


        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean enabled = notificationManager.areNotificationsEnabled();
        }

        // Channels exist only from API 26. Creating a channel whose id already exists does not
        // reset the user's importance or light settings; only the name can change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_PADRAO, "Localização Iboltt", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(vinho);

            // Repeats the channel id already given to the builder constructor, so the notification
            // stays tied to the channel that was just created.
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID_PADRAO);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 10 means each call replaces the previous default notification instead of
        // adding a new one.
        notificationManager.notify(NOTIFICATION_ID_PADRAO, notificationBuilder.build());

        // build() is called again here, so the returned object is a separate Notification with the
        // same content as the one just posted.
        return notificationBuilder.build();
    }

    // GroupB - Notification
    public static final int NOTIFICATION_ID_CHAT = 11;
    public static final String NOTIFICATION_CHANNEL_ID_CHAT = "NOTIFICATION_CHANNEL_ID_CHAT";
    /**
     * Posts a chat alert under id 11 and returns a copy built from the same local builder. The
     * message text appears only in the notification and is not added to the ChatActivity intent.
     */
    public static Notification sendNotificationChat(Context context, String msg) {

        Intent intent = new Intent(context, ChatActivity.class);

        // NEW_TASK allows the launch from a non-activity context. CLEAR_TOP reuses a ChatActivity
        // already in the task. NO_HISTORY drops the chat screen from the back stack once the user
        // leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int vinho = ContextCompat.getColor(context, R.color.vinho);

        // This local builder hides the static notificationBuilder field, so chat notifications
        // never change that field.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_CHAT)
                .setSmallIcon(R.drawable.ic_notification_iboltt_logo)
                .setContentTitle("Nova mensagem")
                .setContentText(msg)
                .setAutoCancel(false)
                .setTicker("Nova mensagem")
                .setOngoing(false)
                .setOnlyAlertOnce(true)
                .setColor(vinho)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean enabled = notificationManager.areNotificationsEnabled();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The channel name "Chat Iboltt" is what the user sees in the app's notification
            // settings for this group.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_CHAT, "Chat Iboltt", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(vinho);

            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID_CHAT);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Each new chat message replaces the previous one under id 11. Because of
        // setOnlyAlertOnce, an update to a notice that is still visible makes no sound.
        notificationManager.notify(NOTIFICATION_ID_CHAT, notificationBuilder.build());

        return notificationBuilder.build();
    }





    // Checks app op 24 for this app through a reflectively looked-up AppOpsManager method
    public static boolean canDrawOverlaysUsingReflection(Context context) {

        // Stays false when the lookup, the invoke or the cast throws, because the catch below is
        // empty.
        boolean var = false;
        try{

            // The AppOpsManager instance is kept as a plain Object because the method is invoked
            // on it by reflection.
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            Class cl = AppOpsManager.class;
            Class[] params = new Class[3];
            params[0] = int.class;
            params[1] = int.class;
            params[2] = String.class;

            // Looks up the public checkOp(int, int, String) method. A NoSuchMethodException or a
            // security failure goes to the empty catch, and false is returned.
            Method method = cl.getMethod("checkOp", params);
            // Binder.getCallingUid returns this process's own uid when no binder transaction is in
            // progress. In that case the check is made against the app's own uid and package.
            Integer result = (Integer) method.invoke(object, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
            // The Integer is unboxed for the comparison. A null result would throw, be caught and
            // leave false. Any mode other than MODE_ALLOWED also gives false.
            var = result == AppOpsManager.MODE_ALLOWED;
        }catch (Exception ex){

        }

        return var;
    }


    // Group C Notification Nova mensagem
    public static final int NOTIFICATION_ID_NOVA_MENSAGEM_CORRIDA = 12;
    /**
     * The string value differs from the constant's name. It is still distinct from the other
     * channel ids here, so this group gets its own channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID_NOVA_MENSAGEM_CORRIDA = "NOTIFICATION_CHANNEL_ID__NOVA_CORRIDA";
    /**
     * Handles a broadcast warning in order: it records a history entry, starts the ringtone
     * service, posts an auto-cancelling notification under id 12, and then opens the warning
     * screen right away without waiting for a tap.
     */
    public static void sendNotificationNovaMensagemCorrida(Context context, String message) {
        Log.i("TESTE - SERVIDOR", "TESTE - SERVIDOR -> E");

        Intent intent = new Intent(context, ExibeMensagensAvisoTransparenteActivity.class);

        // Marks this launch with a TIPO_INTENT value, so the transparent warning screen can tell
        // it was opened from this path.
        intent.putExtra("TIPO_INTENT", "T_FIREBASE_OPEN_AVISO");

        // The history entry is written before the service start and the notification, so it is
        // recorded even if a later step throws.
        HistoricoDao.historicoDao(context).inserirHistorico(FuncoesAndroid.getTimeStamp(), "Nova Mensagem de aviso recebida!");

        Intent it = new Intent(context, RingtonePlayingServiceNotification.class);

        // Before API 26 a plain startService is enough. From API 26 startForegroundService is
        // used, and the started service must then call startForeground quickly or the system stops
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(it);
        }else {
            context.startForegroundService(it);
        }

        // setFlags replaces any flags set earlier. NEW_TASK is required because startActivity
        // below is called with a Context that may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);

        int vinho = ContextCompat.getColor(context, R.color.vinho);

        // This channel uses setDefaults for sound and vibration instead of an explicit sound URI.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_NOVA_MENSAGEM_CORRIDA);
        notificationBuilder.setContentTitle("Iboltt - Prestadores  - A quem interessar possa:")
                .setContentText(message)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_notification_iboltt_logo)
                .setColor(vinho)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
        ;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean enabled = notificationManager.areNotificationsEnabled();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_NOVA_MENSAGEM_CORRIDA, "Nova Mensagem de aviso", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(vinho);

            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID_NOVA_MENSAGEM_CORRIDA);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Posted before the activity starts, so the notice stays in the shade even if the screen
        // is dismissed. AutoCancel clears it once it is tapped.
        notificationManager.notify(NOTIFICATION_ID_NOVA_MENSAGEM_CORRIDA, notificationBuilder.build());

        // Opens the warning screen immediately. The same intent object also backs the
        // notification's PendingIntent.
        context.startActivity(intent);

        Log.i("", "PASSEI AQUI A");

        Log.i("", "PASSEI AQUI B");

        canDrawOverlaysUsingReflection(context);
    }










    // Group C Notification
    public static final int NOTIFICATION_ID_NOVA_MENSAGEM = 14;
    public static final String NOTIFICATION_CHANNEL_ID_NOVA_MENSAGEM = "NOTIFICATION_CHANNEL_ID_NOVA_MENSAGEM";
    /**
     * Shows a general message under id 14. The visible text is cut at the first "Link=", and the
     * full message and title are passed as extras to TelaExibeMensagensAviso.
     */
    public static void sendNotificationNovaMensagem(Context context, String titulo, String mensagem) {

        String msgAviso = mensagem.split("Link=")[0];

        Intent intent = new Intent(context, TelaExibeMensagensAviso.class).putExtra("msgAviso",mensagem).putExtra("titulo",titulo).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // With request code 0, FLAG_UPDATE_CURRENT makes the newest msgAviso and titulo extras
        // replace those held by an existing matching PendingIntent, so a tap always opens the
        // latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int vinho = ContextCompat.getColor(context, R.color.vinho);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL_ID_NOVA_MENSAGEM)
                .setSmallIcon(R.drawable.ic_notification_iboltt_logo)
                .setContentTitle(titulo)
                .setContentText(msgAviso)
                .setAutoCancel(false)
                .setTicker(titulo)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setOnlyAlertOnce(true)
                .setColor(vinho)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msgAviso))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        ;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean enabled = notificationManager.areNotificationsEnabled();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // "Nova Mensagem" is the channel name shown in system settings, separate from the
            // warning channel used for id 12.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_NOVA_MENSAGEM, "Nova Mensagem", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(vinho);

            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID_NOVA_MENSAGEM);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 14 means a newer general message replaces the earlier one.
        notificationManager.notify(NOTIFICATION_ID_NOVA_MENSAGEM, notificationBuilder.build());

        notificationBuilder.build();

    }



    // Group C Notification
    public static final int NOTIFICATION_ID_CORRIDA_CANCELAMENTO = 15;
    public static final String NOTIFICATION_CHANNEL_ID_CORRIDA_CANCELAMENTO = "NOTIFICATION_CHANNEL_ID_CORRIDA_CANCELAMENTO";
    /**
     * Posts a trip-cancellation notice under id 15. The title is the app name resource, and the
     * full message is used as the text and as the msgCancelamento extra for
     * ExibeMsgCancelamentoActivity.
     */
    public static void sendNotificationCorridaCancelada(Context context, String mensagem) {

        String msgAviso = mensagem;
        // Read from the string resources, so the title follows the device language whenever a
        // translated app_name exists.
        String titulo = context.getString(R.string.app_name);

        Intent intent = new Intent(context, ExibeMsgCancelamentoActivity.class).putExtra("msgCancelamento",msgAviso).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // FLAG_UPDATE_CURRENT replaces the msgCancelamento extra in an existing matching
        // PendingIntent, so the screen shows the most recent cancellation text.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int vinho = ContextCompat.getColor(context, R.color.vinho);

        // Uses the pino_central drawable as its small icon, unlike the other notifications, which
        // use the app logo.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID_CORRIDA_CANCELAMENTO);
                notificationBuilder.setContentTitle(titulo)
                .setContentText(msgAviso)
                .setAutoCancel(false)
                .setTicker(titulo)
                .setOngoing(false)
                .setSmallIcon(R.drawable.pino_central)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setOnlyAlertOnce(true)
                        .setColor(vinho)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msgAviso))
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
        ;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean enabled = notificationManager.areNotificationsEnabled();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_CORRIDA_CANCELAMENTO, "Cancelamento da Corrida", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(vinho);

            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID_CORRIDA_CANCELAMENTO);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Id 15 is separate from the other groups, so a cancellation notice does not replace a
        // chat or warning notice.
        notificationManager.notify(NOTIFICATION_ID_CORRIDA_CANCELAMENTO, notificationBuilder.build());

        notificationBuilder.build();

    }





















    /**
     * Returns true only when the trip JSON saved from push and the one saved from the socket are
     * identical strings.
     */
    public static boolean isLeituraJsonAnteriomenteCorrida(Context context){
        boolean retorno = false;
        String json_push = NovaCorrida.getDadosCorridaPushJson(context);
        String json_socket = NovaCorrida.getDadosCorridaSocketJson(context);

        // The comparison is character by character. The same data with a different key order or
        // different spacing counts as different and gives false.
        if (json_push.equals(json_socket)){
            retorno = true;
        }

        return retorno;
    }


    /**
     * Turns a raw trip JSON string into a new JSONObject with fixed keys. Each field is read in
     * its own try, so one missing or mistyped field only falls back to "", -1 or "0". If data is
     * not valid JSON, the first parse throws to the outer catch, and an empty object with no title
     * is returned.
     */
    public static JSONObject converterDatatoJsonCorridaSocket(String data, String title){

        String TAG = "DADOS";
        // Keys are added in a fixed order, and an exception outside the inner tries leaves only
        // the keys added before it.
        JSONObject jsonRetorno = new JSONObject();

        try {
            // This parse is the only one outside an inner try, so it decides whether the method
            // returns any fields at all.
            JSONObject jsonObjectOrigin = new JSONObject(data);
            Log.i(TAG, "JSON = " + jsonObjectOrigin.toString());

            String company_phone = "";
            // The title argument is copied as given and does not come from the JSON.
            jsonRetorno.put("title", title);
            try {
                jsonObjectOrigin = new JSONObject(data);
                // The cast requires a JSON string. A numeric phone such as 5511999 throws
                // ClassCastException and is stored as "". A missing key throws JSONException and
                // gives the same result.
                company_phone = (String) jsonObjectOrigin.get("company_phone");

                try {
                    Log.i(TAG, " company_phone = " + company_phone);
                }catch (Exception ex){}
            }catch (Exception ex){
                company_phone = "";
            }
            jsonRetorno.put("company_phone", company_phone);

            String originAddresses = "";
            try {
                jsonObjectOrigin = new JSONObject(data);
                originAddresses = (String) jsonObjectOrigin.get("originAddresses");

                try {
                    Log.i(TAG, "originAddresses = " + originAddresses);
                }catch (Exception ex){}
            }catch (Exception ex){
                originAddresses = "";
            }
            jsonRetorno.put("originAddresses", originAddresses);
            // The same origin text is stored under two keys, originAddresses and addresses.
            jsonRetorno.put("addresses", originAddresses);

            String destinationAddresses = "";
            try {
                jsonObjectOrigin = new JSONObject(data);
                destinationAddresses = (String) jsonObjectOrigin.get("destinationAddresses");

                try {
                    Log.i(TAG, "destinationAddresses = " + destinationAddresses);
                }catch (Exception ex){}
            }catch (Exception ex){
                destinationAddresses = "";
            }
            jsonRetorno.put("destinationAddresses", destinationAddresses);

            int running_deliverys = -1;
            try {
                jsonObjectOrigin = new JSONObject(data);
                // getInt also accepts numeric strings, so "42" becomes 42. A missing or
                // non-numeric value leaves -1, and the error is logged.
                running_deliverys = jsonObjectOrigin.getInt("running_delivery_id");

                try {
                    Log.i(TAG, "running_deliverys = " + running_deliverys);
                }catch (Exception ex){}
            }catch (Exception ex){
                Log.i(TAG, "ERRO running_deliverys = " + ex);
            }
            jsonRetorno.put("running_delivery_id", running_deliverys);


            int request_taxi_id = -1;
            try {
                jsonObjectOrigin = new JSONObject(data);
                request_taxi_id = jsonObjectOrigin.getInt("request_taxi_id");

                try {
                    Log.i(TAG, "request_taxi_id = " + request_taxi_id);
                }catch (Exception ex){}
            }catch (Exception ex){
                Log.i(TAG, "ERRO request_taxi_id = " + ex);
            }
            jsonRetorno.put("request_taxi_id", request_taxi_id);


            int running_taxi_id = -1;
            try {
                jsonObjectOrigin = new JSONObject(data);
                running_taxi_id = jsonObjectOrigin.getInt("running_taxi_id");

                try {
                    Log.i(TAG, "running_taxi_id = " + running_taxi_id);
                }catch (Exception ex){}
            }catch (Exception ex){
                Log.i(TAG, "ERRO running_taxi_id = " + ex);
            }
            jsonRetorno.put("running_taxi_id", running_taxi_id);


            String kilometers = "";
            try {
                jsonObjectOrigin = new JSONObject(data);
                // Like the phone fields, kilometers must be a JSON string. A numeric value such as
                // 3.5 fails the cast and is stored as "".
                kilometers = (String) jsonObjectOrigin.get("kilometers");

                try {
                    Log.i(TAG, "kilometers = " + kilometers);
                }catch (Exception ex){}
            }catch (Exception ex){
                kilometers = "";
            }
            jsonRetorno.put("kilometers", kilometers);


            String totalOrder = "";
            try {
                jsonObjectOrigin = new JSONObject(data);
                totalOrder = (String) jsonObjectOrigin.get("totalOrder");

                try {
                    Log.i(TAG, "totalOrder = " + totalOrder);
                }catch (Exception ex){}
            }catch (Exception ex){
                totalOrder = "";
            }
            jsonRetorno.put("totalOrder", totalOrder);


            String user_phone = "";
            try {
                jsonObjectOrigin = new JSONObject(data);
                user_phone = (String) jsonObjectOrigin.get("user_phone");

                try {
                    Log.i(TAG, "user_phone = " + user_phone);
                }catch (Exception ex){}
            }catch (Exception ex){
                user_phone = "";
            }
            jsonRetorno.put("user_phone", user_phone);



            JSONObject jsonObjectPointFinish = null;
            try {
                // This reads from the object parsed in the user_phone block, which is the same
                // parsed data. A missing pointFinish leaves the variable null.
                jsonObjectPointFinish = jsonObjectOrigin.getJSONObject("pointFinish");
                try {
                    Log.i(TAG, "pointFinish = " + jsonObjectPointFinish.toString());
                }catch (Exception ex){}
            }catch (Exception ex){}


            // Example: coordinates [-46.63,-23.55] becomes "-46.63,-23.55" after the brackets are
            // removed, so pFinishLat is "-46.63" and pFinishLong is "-23.55". A single value keeps
            // its longitude at "0". A null pointFinish throws in toString, is caught, and leaves
            // both values at "0".
            String pointFinishLat = "0";
            String pointFinishLong = "0";
            try {
                // The location is copied through toString before its coordinates are read. A JSON
                // null here throws and leaves the defaults.
                JSONObject jsonObjectLocation= new JSONObject(jsonObjectPointFinish.toString());
                Log.i(TAG, "jsonObjectLocation= " + jsonObjectLocation.toString());

                Object coordinates = jsonObjectLocation.get("coordinates");
                Log.i(TAG, "coordinates = " + coordinates.toString());
                String[] arrayCoordinates = null;
                if (coordinates != null) {
                    arrayCoordinates = coordinates.toString().replace("[","").replace("]","").split(",");
                    if (arrayCoordinates != null && arrayCoordinates.length > 1){
                        pointFinishLat = arrayCoordinates[0];
                        pointFinishLong = arrayCoordinates[1];
                    }else if (arrayCoordinates != null && arrayCoordinates.length > 0){
                        pointFinishLat = arrayCoordinates[0];
                        pointFinishLong = "0";
                    }
                }
            }catch (Exception ex){}
            // The coordinates are stored as strings, not numbers, including the "0" defaults.
            jsonRetorno.put("pFinishLat", pointFinishLat);
            jsonRetorno.put("pFinishLong", pointFinishLong);


            JSONObject jsonObjectPointInit = null;
            try {
                jsonObjectPointInit = jsonObjectOrigin.getJSONObject("pointInit");
                try {
                    Log.i(TAG, "pointInit = " + jsonObjectPointInit.toString());
                }catch (Exception ex){}
            }catch (Exception ex){}


            // Follows the same rules as the finish point. For example, [-46.70,-23.60] gives
            // pInitLat "-46.70" and pInitLong "-23.60", and a missing pointInit gives "0" for
            // both.
            String pointInitLat = "0";
            String pointInitLong = "0";
            try {
                JSONObject jsonObjectLocation= new JSONObject(jsonObjectPointInit.toString());

                Object coordinates = jsonObjectLocation.get("coordinates");
                Log.i(TAG, "coordinates = " + coordinates);
                String[] arrayCoordinates = null;
                if (coordinates != null) {
                    arrayCoordinates = coordinates.toString().replace("[","").replace("]","").split(",");
                    if (arrayCoordinates != null && arrayCoordinates.length > 1){
                        pointInitLat = arrayCoordinates[0];
                        pointInitLong = arrayCoordinates[1];
                    }else if (arrayCoordinates != null && arrayCoordinates.length > 0){
                        pointInitLat = arrayCoordinates[0];
                        pointInitLong = "0";
                    }
                }
            }catch (Exception ex){}
            jsonRetorno.put("pInitLat", pointInitLat);
            jsonRetorno.put("pInitLong", pointInitLong);





            String company = "";
            try {
                jsonObjectOrigin = new JSONObject(data);
                // A non-string company value, or a missing one, is stored as "".
                company = (String) jsonObjectOrigin.get("company");

                try {
                    Log.i(TAG, "company = " + company);
                }catch (Exception ex){}
            }catch (Exception ex){
                company = "";
            }
            jsonRetorno.put("company", company);



            // -1 stays when request_id is missing or not numeric. Unlike the other id fields, this
            // failure is not logged.
            int request_id = -1;
            try {
                jsonObjectOrigin = new JSONObject(data);
                request_id = jsonObjectOrigin.getInt("request_id");

                try {
                    Log.i(TAG, "request_id = " + request_id);
                }catch (Exception ex){}
            }catch (Exception ex){}
            jsonRetorno.put("request_id", request_id);




            // Without a typePayment field the request_id value is kept
            int typePayment = request_id;
            try {
                jsonObjectOrigin = new JSONObject(data);
                typePayment = jsonObjectOrigin.getInt("typePayment");

                try {
                    Log.i(TAG, "typePayment = " + typePayment);
                }catch (Exception ex){}
            }catch (Exception ex){}
            // Example: data with request_id 7 and no typePayment gives typePayment 7. If both are
            // missing, typePayment is -1.
            jsonRetorno.put("typePayment", typePayment);
        }catch (Exception ex){}
        // Logged even when parsing failed, so an empty {} in the log points to data that is not
        // valid JSON.
        Log.i(TAG, "jsonRetorno = " + jsonRetorno.toString());
        return jsonRetorno;
    }










}
