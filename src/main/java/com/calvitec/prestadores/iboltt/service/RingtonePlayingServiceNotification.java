/*
 * Plays a notification sound once for each start request. It first tries the raw resource "som"
 * bundled with the app and falls back to the system default notification tone if that fails. On
 * Android O and later it runs in the foreground with the shared default notification. Destroying
 * the service stops the sound that the latest start request played.
 */
package com.calvitec.prestadores.iboltt.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.calvitec.prestadores.iboltt.util.FuncoesIboltt;

public class RingtonePlayingServiceNotification extends Service {
    private static final String TAG = "RingtonePlayingServiceNotification";
    /**
     * Holds the sound from the latest start request; onDestroy stops that one.
     */
    private Ringtone ringtone;
    private Context context;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        context = getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = FuncoesIboltt.sendNotificationPadrao(getApplicationContext());
            startForeground(FuncoesIboltt.NOTIFICATION_ID_PADRAO, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = FuncoesIboltt.sendNotificationPadrao(getApplicationContext());
            startForeground(FuncoesIboltt.NOTIFICATION_ID_PADRAO, notification);
        }

        try {
            // The android.resource URI names the raw resource "som" inside this package.
            // getRingtone can return null, in which case play throws and the catch block plays the
            // default notification tone instead.
            ringtone = RingtoneManager.getRingtone(RingtonePlayingServiceNotification.this, Uri.parse("android.resource://" + getPackageName() + "/raw/som"));
            ringtone.play();
        }catch (Exception e){
            ringtone = RingtoneManager.getRingtone(RingtonePlayingServiceNotification.this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            ringtone.play();
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so the
        // sound is not replayed on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // The catch covers the case where ringtone is still null because no start command ran
        // before the service was destroyed.
        try {
            ringtone.stop();
        }catch (Exception e){}


        Log.e(TAG , "A pós onDestroy");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(false);
        }
        Log.e(TAG , "B pós onDestroy");

    }
}
