package com.calvitec.prestadores.iboltt.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Teste;
import com.calvitec.prestadores.iboltt.preferences.Usuario;

/**
 * Route sampling during a taxi ride: DadosCorridaFragment/DadosCorridaFragmentMultiple start it
 * with a repeating alarm. Each start appends the current position as ";lat,lng" to the ride's
 * collected points (read back with split(";") from index 1), logs it with Teste and stops.
 */
public class GPSAnalisarRota extends Service {
    private static final String TAG = "GPSAnalisarRota";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String latitude = Usuario.getLatitude(this);
        String longitude = Usuario.getLongitude(this);
        // "0" is what Usuario returns before the first GPS fix; no point is collected then.
        if (latitude.equals("0") && longitude.equals("0")) {
            Teste.escreverTeste(this, "GPS aguardando localização");
        } else {
            String ponto = latitude + "," + longitude;
            // Each point is prefixed with ';', so split(";") gives the points from index 1, e.g.
            // ";1.5,2.5;1.6,2.7" holds two points.
            Corrida.setCorridaColetaLocalidade(this, Corrida.getCorridaColetaLocalidade(this) + ";" + ponto);
            int quantidade = Corrida.getQuantidadeCorridaColetaLocalidade(this) + 1;
            Corrida.setQuantidadeCorridaColetaLocalidade(this, quantidade);
            Corrida.setUltimaCorridaColetaLocalidade(this, ponto);
            Log.i(TAG, "coleta " + quantidade + " = " + ponto);
            Teste.escreverTeste(this, "Coleta " + quantidade + ": " + ponto);
        }
        // stopSelf(startId) stops only if no later start arrived. NOT_STICKY means only the next
        // alarm starts the service again, never the system.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
