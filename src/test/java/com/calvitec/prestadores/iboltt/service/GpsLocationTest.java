/*
 * Robolectric test that a mock location flags the logged-in driver. When the main screen then
 * resumes, the driver is logged out, sent to InicialActivity, and the location and socket services
 * are gone. GpsLocation, SocketLocation and MonitoramentoService run through Servicos, and
 * Servicos stops them after each test. StandIn's log, read from the length saved at the start,
 * shows the socket connecting and then disconnecting.
 */
package com.calvitec.prestadores.iboltt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.Servicos;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.interfaces.InicialActivity;
import com.calvitec.prestadores.iboltt.preferences.Usuario;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationTest {

    private final Servicos servicos = new Servicos(GpsLocation.class, SocketLocation.class, MonitoramentoService.class);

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
    public void localizacaoFalsaDesconectaOMotoristaAoVoltarParaATelaEALocalizacaoPara() {
        Context app = RuntimeEnvironment.getApplication();
        int inicioDoLog = StandIn.log().length();
        AppCompatActivity principal = CorridaAceita.principal(TesteApp.logar());
        servicos.rodar();
        // The test waits for the socket's init line, so the socket is up before the fake fix
        // arrives.
        TesteApp.esperar(() -> TesteApp.logDesde(inicioDoLog).contains("SOCKET init-driver-loc"));

        Location falsa = new Location(LocationManager.GPS_PROVIDER);
        falsa.setLatitude(-22.9068);
        falsa.setLongitude(-43.1729);
        falsa.setTime(System.currentTimeMillis());
        // Marking the fix as mock is what sets the fake-location flag. The latitude is still
        // stored and the driver stays logged in until the screen resumes.
        falsa.setMock(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(falsa);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Usuario.getUsuarioLoginLocalizacaoFalsa(app));
        assertEquals("-22.9068", Usuario.getLatitude(app));
        assertTrue(Usuario.getLogado(app));

        // Pausing and resuming the main activity runs the check. The test waits until the session
        // is gone, and the next started activity is InicialActivity.
        CorridaAceita.controle.pause().resume();
        TesteApp.esperar(() -> !Usuario.getLogado(app));
        assertEquals(InicialActivity.class.getName(), CorridaAceita.aberta(principal).getComponent().getClassName());
        // A further rodar finds no running GpsLocation or SocketLocation instance.
        servicos.rodar();
        assertNull(servicos.instancia(GpsLocation.class));
        assertNull(servicos.instancia(SocketLocation.class));
        TesteApp.esperar(() -> TesteApp.logDesde(inicioDoLog).contains("SOCKET desconectado"));
    }
}
