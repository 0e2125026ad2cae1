/*
 * Keeps location reporting alive or shuts it down, depending on the STOPSERVICE boolean extra of
 * each start request. On the keep-alive path it starts GpsLocation if it is not already running.
 * It then re-arms a repeating alarm that starts SocketLocation, but only when SocketLocation's
 * last-call timestamp is zero or more than 70 seconds old. The stop path and the static closeAll
 * cancel alarms by rebuilding PendingIntents with the same component and request code: 0 for this
 * service and SocketLocation.REQUEST_CODE for SocketLocation. On Android O and later, onCreate and
 * onStartCommand both promote the service to the foreground with the shared default notification.
 */
package com.calvitec.prestadores.iboltt.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Local;
import com.calvitec.prestadores.iboltt.util.FuncoesIboltt;

import java.util.Calendar;
import java.util.Date;

public class MonitoramentoService extends Service  {
    private static final String TAG = "MonitoramentoService";
    NotificationCompat.Builder notificationBuilder;
    public final static int NOTIFICATION_SOCKET_MONITORAMENTO = 3000;
    public final static String NOTIFICATION_CHANNEL_ID_MONITORAMENTO = "NOTIFICATION_CHANNEL_ID_MONITORAMENTO";
    /**
     * Boolean extra key. When it is true on the start intent, onStartCommand takes the shutdown
     * path, and it passes the same key on to GpsLocation.
     */
    public static final String STOPSERVICE = "stopservice";

    /**
     * Compares the fully qualified class name against every service ActivityManager reports as
     * running, and returns false when none match.
     */
    private boolean isMyServiceRunning(Class<?>  service) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG , "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // A service launched through startForegroundService must call startForeground soon after,
        // or the system stops the app. Doing it on every start request covers starts after
        // onCreate has already run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = FuncoesIboltt.sendNotificationPadrao(getApplicationContext());
            startForeground(FuncoesIboltt.NOTIFICATION_ID_PADRAO, notification);
        }
        // Stays false when the intent is null, which is how the system restarts a START_STICKY
        // service. Such a restart takes the keep-alive path.
        boolean stopService = false;
        if (intent != null) {
            stopService = intent.getBooleanExtra(STOPSERVICE, false);
        }
        Log.e(TAG, "Monitoriamento onStartCommand = "+stopService);
        if(stopService){
            Intent i = new Intent(getBaseContext(), MonitoramentoService.class);
            // cancel only finds the alarm when the request code (0) and the Intent's component
            // match the ones used to set it; closeAll builds the same pair.
            PendingIntent p_intent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_MUTABLE);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(p_intent);
            Log.e(TAG, " INICIOU -> MonitoramentoService -> alerta cancel stop true");

            i = new Intent(getBaseContext(), SocketLocation.class);
            // This request code matches the SocketLocation alarm set below and in closeAll.
            p_intent = PendingIntent.getService(this, SocketLocation.REQUEST_CODE, i, PendingIntent.FLAG_MUTABLE);
            am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(p_intent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only the ones from
            // this service.
            notificationManager.cancelAll();
            Log.e(TAG,"(stopService");

            // GpsLocation is started rather than stopped, with STOPSERVICE set, so it runs its own
            // shutdown on receiving the extra.
            i = new Intent(getBaseContext(), GpsLocation.class);
            i.putExtra(STOPSERVICE, true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(i);
            }else{
                startForegroundService(i);
            }
            Log.e(TAG, " INICIOU -> MonitoramentoService -> startService stop true");

            Intent intentSocketLocation = new Intent(getBaseContext(), SocketLocation.class);
            Local.setSocketLocation(getBaseContext(), 1);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(intentSocketLocation);
            }else{
                startForegroundService(intentSocketLocation);
            }
            Log.e(TAG,"onStartCommand = stop");
            // stopSelf only schedules the stop, so execution continues and onStartCommand still
            // returns START_STICKY.
            stopSelf();
        }else {
            // The check avoids sending a second start request to a GpsLocation that is already
            // running.
            if(!isMyServiceRunning(GpsLocation.class)){
                Intent gpsLocationIntent = new Intent(getBaseContext(), GpsLocation.class);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(gpsLocationIntent);
                }else{
                    startForegroundService(gpsLocationIntent);
                }
            }

            Calendar calendar = Calendar.getInstance();
            long diferencaSegundos = 0;
            Date agora = new Date();
            Date data = null;
            // The stored value is treated as epoch milliseconds. For example, a call made 100000
            // ms ago gives diferencaSegundos = 100.
            if(SocketLocation.getDataUltimaChamada(this) > 0) {
                data = new Date(SocketLocation.getDataUltimaChamada(this));
                diferencaSegundos = ((agora.getTime() - data.getTime()) / 1000);
                Log.e(TAG, "onStartCommand = diferencaSegundos = " + diferencaSegundos);
            }
            // Because data is always set when the timestamp is positive, the condition reduces to:
            // the timestamp is 0, or it is positive and more than 70 s old. A call 30 s ago leaves
            // the alarm as it is, and a negative timestamp never recreates it.
            if(SocketLocation.getDataUltimaChamada(this) == 0 || (SocketLocation.getDataUltimaChamada(this) > 0
                    && (data == null || (data != null && diferencaSegundos > 70)))) {
                Log.e(TAG, "onStartCommand = recriar alarme = " + diferencaSegundos);
                try {
                    Log.e(TAG, " INICIOU -> MonitoramentoService -> startService cancel");
                    Intent intentSocketLocationAlerta = new Intent(getBaseContext(), SocketLocation.class);
                    PendingIntent pIntentSocketLocationAlerta = PendingIntent.getService(this, SocketLocation.REQUEST_CODE, intentSocketLocationAlerta, PendingIntent.FLAG_MUTABLE);
                    AlarmManager amSocketLocationAlerta = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // The existing alarm for the same PendingIntent is cleared first. Each step
                    // swallows its own exceptions, so a failed cancel does not prevent the new
                    // alarm from being set.
                    amSocketLocationAlerta.cancel(pIntentSocketLocationAlerta);
                } catch (Exception ignored) {
                }
                try {
                    Log.e(TAG, " INICIOU -> MonitoramentoService -> 2 ª startService alert");
                    Intent intentSocketLocationAlerta = new Intent(this, SocketLocation.class);
                    PendingIntent pIntentSocketLocationAlerta = PendingIntent.getService(this, SocketLocation.REQUEST_CODE, intentSocketLocationAlerta, PendingIntent.FLAG_MUTABLE);
                    AlarmManager amSocketLocationAlerta = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // once a minute, or every second while a ride is accepted
                    long tempo = 1 * 60 * 1000;
                    // Ride slots 1 and 2 are checked. An accepted ride in either one shortens the
                    // interval from 60000 ms to 1000 ms.
                    if (Corrida.getCorridaAceita(this, 1) || Corrida.getCorridaAceita(this, 2)) {
                        tempo = 1000;
                    }
                    // The first trigger is calendar's time, captured when the method began, so the
                    // first run is immediate. On API 19 and later, repeating alarms are inexact
                    // and may be delivered in batches.
                    amSocketLocationAlerta.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), tempo, pIntentSocketLocationAlerta);
                } catch (Exception ignored) {
                }
            }
        }
        // START_STICKY makes the system recreate the service after it is killed, calling
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.e(TAG , "onCreate = MonitoramentoService");
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = FuncoesIboltt.sendNotificationPadrao(getApplicationContext());
            startForeground(FuncoesIboltt.NOTIFICATION_ID_PADRAO, notification);
        }
    }

    @Override
    public void onDestroy() {
        Log.e(TAG , "onDestroy");
        super.onDestroy();
        Log.e(TAG , "A pós onDestroy");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing false leaves the foreground notification on screen after the service leaves
            // the foreground state.
            stopForeground(false);
        }
        Log.e(TAG , "B pós onDestroy");

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A static teardown that can be called from any Context. It cancels both alarms before
     * stopping the services, so a pending alarm cannot start SocketLocation again after it has
     * been stopped.
     */
    public static void closeAll(Context context){
        //Monitoramento Service
        Log.i(TAG, "Cancel alarme iMonitoramentoService");
        Intent alarmIntent = new Intent(context, MonitoramentoService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_MUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        manager.cancel(pendingIntent);

        //SocketLocation
        Log.i(TAG, "Cancel alarme SocketLocation");
        alarmIntent = new Intent(context, SocketLocation.class);
        pendingIntent = PendingIntent.getService(context, SocketLocation.REQUEST_CODE, alarmIntent, PendingIntent.FLAG_MUTABLE);
        manager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        manager.cancel(pendingIntent);

        Log.i(TAG, "Cancelar todas as notificações");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        Log.i(TAG, "Stop service GpsLocation");
        context.stopService(new Intent(context,GpsLocation.class));
        Log.i(TAG, "Stop service SocketLocation");
        // By this point alarmIntent has been reassigned to target SocketLocation, so this call
        // stops SocketLocation and not this service.
        context.stopService(alarmIntent);
        Log.i(TAG, "Stop service iMonitoramentoService");
        context.stopService(new Intent(context,MonitoramentoService.class));
    }

}
