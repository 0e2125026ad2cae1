/*
 * Robolectric test that starting a taxi ride stores the current GPS position in the ride
 * preferences, and that the route-analysis screen lists it. Servicos wraps GpsLocation and
 * GPSAnalisarRota: rodar runs them, alarme reports whether an alarm was scheduled for one of them,
 * and parar in @After stops them so nothing carries into the next test. Fine-location permission
 * is granted to the application before every test.
 */
package com.calvitec.prestadores.iboltt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.Servicos;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.interfaces.TesteGPS;
import com.calvitec.prestadores.iboltt.preferences.Corrida;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPSAnalisarRotaTest {

    private final Servicos servicos = new Servicos(GpsLocation.class, GPSAnalisarRota.class);

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void fechar() {
        servicos.parar();
    }

    @Test
    public void corridaDeTaxiIniciadaGuardaAPosicaoEAAnaliseDeRotaMostra() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The driver profile becomes a taxi before the ride is accepted. aceitar returns the ride
        // screen used below.
        CorridaAceita.motoristaDeTaxi();
        AppCompatActivity tela = CorridaAceita.aceitar("Avenida Paulista");
        // The services run before the fix is simulated, so the fix reaches them. Idling the main
        // looper delivers it.
        servicos.rodar();
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-23.5489);
        aqui.setLongitude(-46.6388);
        aqui.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
        shadowOf(Looper.getMainLooper()).idle();

        // After the start button, the test waits for ride 1 to be marked as started. It then
        // checks that the analysis alarm is scheduled and that the one fix was stored as
        // ";-23.5489,-46.6388" with a count of 1.
        tela.findViewById(R.id.btn_iniciar).performClick();
        TesteApp.esperar(() -> Corrida.getCorridaIniciada(app, 1));
        assertTrue(servicos.alarme(GPSAnalisarRota.class));
        assertEquals(";-23.5489,-46.6388", Corrida.getCorridaColetaLocalidade(app));
        assertEquals(1, Corrida.getQuantidadeCorridaColetaLocalidade(app));

        // The drawer item opens the analysis screen. CorridaAceita.aberta supplies the intent it
        // started, and TesteGPS built from that intent lists the fix as "Coleta 1".
        Gaveta.escolher(tela, R.id.nav_exibir_analise_rota);
        TesteGPS analise = Robolectric.buildActivity(TesteGPS.class, CorridaAceita.aberta(tela)).setup().get();
        String registro = ((TextView) analise.findViewById(R.id.txt_analise_rota)).getText().toString();
        assertTrue(registro, registro.contains(" - Coleta 1: -23.5489,-46.6388"));
    }
}
