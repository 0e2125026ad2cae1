/*
 * Checks that a GPS fix travels from the location services to the server state and then into the
 * driver's status dialog. After logging in and opening the main activity, the test starts
 * SocketLocation and GpsLocation through Servicos and waits for the init-driver-loc socket message
 * in the StandIn log. It then feeds a fixed position to Robolectric's LocationManager shadow. It
 * checks the SocketLocation alarm, the stored position, notification 10 and finally the status
 * dialog. Each test resets StandIn and grants fine location first; afterwards the services are
 * stopped and the application's socket is disconnected.
 */
package com.calvitec.prestadores.iboltt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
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
import com.calvitec.prestadores.iboltt.app.MyApplication;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocketLocationTest {

    /**
     * JUnit builds a new test object per method, so each test has its own Servicos, and fechar
     * stops what rodar started.
     */
    private final Servicos servicos = new Servicos(SocketLocation.class, GpsLocation.class);

    @BeforeClass
    public static void servidor() {
        // Started once for the class; limpar only resets it before each test.
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
        // Repeated before every test because Robolectric gives each test a fresh application
        // without the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void fechar() {
        // The socket belongs to MyApplication rather than to the services, so it is disconnected
        // on its own after they stop.
        servicos.parar();
        ((MyApplication) RuntimeEnvironment.getApplication()).getmSocket().disconnect();
    }

    @Test
    public void posicaoDoGpsChegaAoServidorEApareceNoMeuStatus() {
        Context app = RuntimeEnvironment.getApplication();
        // Log length taken before login, so logDesde(inicio) sees only entries written during this
        // test.
        int inicio = StandIn.log().length();
        AppCompatActivity principal = CorridaAceita.principal(TesteApp.logar());
        servicos.rodar();
        // Waits until the service has announced driver 7 on the socket, before any fix exists.
        TesteApp.esperar(() -> TesteApp.logDesde(inicio).contains("SOCKET init-driver-loc {\"driver_id\":7}"));
        NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("GPS aguardando localização", texto(shadowOf(notificacoes).getNotification(10)));

        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(-23.5505);
        fixo.setLongitude(-46.6333);
        fixo.setTime(System.currentTimeMillis());
        // The simulated fix goes to every listener registered on the GPS provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fixo);
        // Runs the main looper's queued work so the listener callbacks finish before the alarm
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // The fix must have left an alarm for SocketLocation, as Servicos.alarme reports.
        assertTrue(servicos.alarme(SocketLocation.class));
        // Advances the main looper by one second so work delayed after the fix runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The stored value is two doubles joined by a comma, so -23.5505 and -46.6333 give
        // "-23.5505,-46.6333".
        TesteApp.esperar(() -> "-23.5505,-46.6333".equals(posicaoNoServidor(7)));
        Notification aviso = shadowOf(notificacoes).getNotification(10);
        // The notification writes the pair with a comma and a space, unlike the server form.
        assertEquals("-23.5505, -46.6333", texto(aviso));
        assertEquals("Nova localização enviada [SIM]", shadowOf(aviso).getBigText().toString());

        Gaveta.escolher(principal, R.id.nav_meu_status_atual);
        // Polls until the latest dialog exists and already contains txt_posicao_servidor.
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_posicao_servidor) != null);
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("-23.5505,-46.6333", ((TextView) status.findViewById(R.id.txt_posicao_servidor)).getText().toString());
    }

    /**
     * "lat,lng" the stand-in stored for the driver.
     */
    static String posicaoNoServidor(int motorista) {
        try {
            // StandIn.estado() must be JSON whose "posicoes" array holds objects with driver_id,
            // lat and lng; a missing key throws JSONException.
            JSONArray posicoes = new JSONObject(StandIn.estado()).getJSONArray("posicoes");
            for (int i = 0; i < posicoes.length(); i++) {
                JSONObject posicao = posicoes.getJSONObject(i);
                // The first entry of that driver wins.
                if (posicao.getInt("driver_id") == motorista) {
                    return posicao.getDouble("lat") + "," + posicao.getDouble("lng");
                }
            }
            // No entry for the driver gives null, which keeps the esperar condition false.
            return null;
        } catch (JSONException e) {
            // Rethrown unchecked so the method can be used inside esperar lambdas.
            throw new IllegalStateException(e);
        }
    }

    private static String texto(Notification aviso) {
        return shadowOf(aviso).getContentText().toString();
    }
}
