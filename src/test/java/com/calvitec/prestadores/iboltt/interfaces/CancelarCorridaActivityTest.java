/*
 * Drives the cancel-by-push path end to end: a ride is accepted through CorridaAceita, a
 * cancellation data message goes straight into MyFirebaseMessagingService.onMessageReceived, and
 * the test waits for the CancelarCorridaActivity start that follows. Stored ride state is checked
 * right after the push, before the notice activity is ever built, so the clearing is seen to
 * happen without that screen running. fechar then builds the notice over the paused main activity
 * held by CorridaAceita.controle, presses Fechar and resumes the main screen to see which fragment
 * it ends on.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragment;
import com.calvitec.prestadores.iboltt.fragment.HomeFragment;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CancelarCorridaActivityTest {

    /**
     * StandIn.iniciar runs once for the whole class, while reiniciar runs before every test so
     * each one starts from what reiniciar sets.
     */
    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
    }

    /**
     * The push the backend sends when the client cancels a ride.
     */
    private static Intent cancelarPorPush(int idCorrida) {
        RemoteMessage push = new RemoteMessage.Builder("iboltt@fcm.googleapis.com")
                .addData("title", "Corrida Cancelada!")
                .addData("message", "{\"running\":\"{\\\"id\\\":" + idCorrida + "}\"}")
                .build();
        // setupService creates the service through its lifecycle, and calling onMessageReceived
        // directly skips real Firebase delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push);
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda below store the intent it polls, since a lambda can
        // only capture effectively final locals.
        Intent[] aberta = new Intent[1];
        // getNextStartedActivity removes one entry per call, so activities started before the
        // notice are skipped and dropped until an intent for CancelarCorridaActivity turns up.
        TesteApp.esperar(() -> (aberta[0] = shadowOf(app).getNextStartedActivity()) != null
                && CancelarCorridaActivity.class.getName().equals(aberta[0].getComponent().getClassName()));
        return aberta[0];
    }

    /**
     * The notice covers the main screen; "Fechar" closes it and the main screen comes back (the
     * app brings it forward with startActivityIfNeeded, which Robolectric does not record).
     */
    private static AppCompatActivity fechar(Intent aviso) {
        // The main activity is paused while the notice covers it and resumed after Fechar, the
        // same order Android follows when one activity sits on top of another.
        CorridaAceita.controle.pause();
        Activity cancelada = Robolectric.buildActivity(CancelarCorridaActivity.class, aviso).setup().get();
        assertTrue(Motorista.getStatus(cancelada, 0));
        cancelada.findViewById(R.id.btn_fechar).performClick();
        assertTrue(cancelada.isFinishing());
        CorridaAceita.controle.resume();
        // Runs main-thread work queued during resume, so the main screen has settled before
        // controle.get() is handed back and its fragment inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return CorridaAceita.controle.get();
    }

    @Test
    public void pushDeCorridaCanceladaLimpaACorridaELiberaOMotoristaAoVoltar() {
        AppCompatActivity principal = CorridaAceita.aceitar("Rua Augusta");
        Intent aviso = cancelarPorPush(101);
        // Checked before any notice screen is built: slot 1 is no longer accepted and its stored
        // JSON is the empty string.
        assertFalse(Corrida.getCorridaAceita(principal, 1));
        assertEquals("", Corrida.getCorridaJson(principal, 1));
        // With no ride left, closing the notice leaves the main screen on HomeFragment.
        assertTrue(CorridaAceita.tela(fechar(aviso)) instanceof HomeFragment);
    }

    @Test
    public void pushDaPrimeiraDeDuasCorridasLimpaSoEssaEASegundaViraACorridaAtual() {
        AppCompatActivity principal = CorridaAceita.aceitar("Rua Augusta", "Rua Haddock Lobo");
        Intent aviso = cancelarPorPush(101);
        // Cancelling ride 101 empties only slot 1; slot 2 stays accepted.
        assertEquals("", Corrida.getCorridaJson(principal, 1));
        assertTrue(Corrida.getCorridaAceita(principal, 2));
        fechar(aviso);
        // With one ride left the main screen shows the single-ride DadosCorridaFragment, filled
        // with the remaining ride's company.
        assertTrue(CorridaAceita.tela(principal) instanceof DadosCorridaFragment);
        assertEquals("Pizzaria Bella Napoli", ((TextView) principal.findViewById(R.id.txt_empresa)).getText().toString());
    }
}
