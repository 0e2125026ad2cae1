/*
 * Keeps the latest device position in Usuario while the service runs. startService picks
 * startForegroundService from Android O on. onCreate and every onStartCommand post the default
 * notification through startForeground, which that API expects soon after such a start.
 * onStartCommand either stops on the stop extra or calls iniciarAtualizacoes, which registers this
 * listener with the available providers. After that, onLocationChanged writes each fix, and
 * onDestroy unregisters the listener.
 */
package com.calvitec.prestadores.iboltt.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.util.FuncoesIboltt;

/**
 * Foreground service that listens to the GPS and network providers and stores each position in
 * Usuario (latitude/longitude), where SocketLocation reads it. A mock location sets the
 * fake-location flag. Started with MonitoramentoService.STOPSERVICE set to true, it stops itself.
 */
public class GpsLocation extends Service implements LocationListener {
    private static final String TAG = "GpsLocation";
    /**
     * Minimum time between updates; SocketLocation sends the stored position every 5 seconds
     * while a ride is accepted.
     */
    private static final long TEMPO_MINIMO_ATUALIZACAO = 5000;
    private LocationManager locationManager;
    /**
     * Becomes true once any provider is registered, so later starts do not register the listener
     * again.
     */
    private boolean atualizacoesIniciadas = false;

    public static void startService(Context context) {
        Intent intent = new Intent(context, GpsLocation.class);
        // From API 26 the service must call startForeground after this start, which onCreate and
        // onStartCommand do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = FuncoesIboltt.sendNotificationPadrao(getApplicationContext());
            startForeground(FuncoesIboltt.NOTIFICATION_ID_PADRAO, notification);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeated on each start, so every startForegroundService call is followed by
            // startForeground and not only the first one.
            Notification notification = FuncoesIboltt.sendNotificationPadrao(getApplicationContext());
            startForeground(FuncoesIboltt.NOTIFICATION_ID_PADRAO, notification);
        }
        boolean stopService = false;
        // A null intent arrives when the system recreates this sticky service; it counts as no
        // stop request.
        if (intent != null) {
            stopService = intent.getBooleanExtra(MonitoramentoService.STOPSERVICE, false);
        }
        if (stopService) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Each start retries, so updates begin once the permission has been granted.
        iniciarAtualizacoes();
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart brings the null intent handled above.
        return START_STICKY;
    }

    @SuppressLint("MissingPermission")
    private void iniciarAtualizacoes() {
        if (atualizacoesIniciadas) {
            return;
        }
        // Either permission is enough: the method returns only when fine and coarse location are
        // both denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Sem permissão de localização");
            return;
        }
        // Both providers feed the same listener, so whichever reports last sets the stored
        // position.
        String[] provedores = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provedor : provedores) {
            try {
                // Providers absent on the device are skipped, and the per-provider catch lets a
                // failure on GPS still try the network provider.
                if (locationManager.getAllProviders().contains(provedor)) {
                    // Minimum distance 0: updates are limited by time only, not by movement.
                    locationManager.requestLocationUpdates(provedor, TEMPO_MINIMO_ATUALIZACAO, 0, this);
                    atualizacoesIniciadas = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "requestLocationUpdates " + provedor + " = " + e);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        boolean localizacaoFalsa = false;
        // isMock replaces isFromMockProvider from API 31; below API 18 there is no check and the
        // flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            localizacaoFalsa = location.isMock();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            localizacaoFalsa = location.isFromMockProvider();
        }
        if (localizacaoFalsa) {
            Log.i(TAG, "Localização falsa detectada");
            // The flag is only set here, never cleared, and the mock position is still stored
            // below.
            Usuario.setUsuarioLoginLocalizacaoFalsa(getApplicationContext(), true);
        }
        // Stored as text, e.g. latitude -23.55 becomes "-23.55".
        Usuario.setLatitude(getApplicationContext(), String.valueOf(location.getLatitude()));
        Usuario.setLongitude(getApplicationContext(), String.valueOf(location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        try {
            // Errors while unregistering are swallowed so shutdown still reaches stopForeground.
            locationManager.removeUpdates(this);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // false leaves the notification in place while the service leaves the foreground
            // state.
            stopForeground(false);
        }
    }
}
