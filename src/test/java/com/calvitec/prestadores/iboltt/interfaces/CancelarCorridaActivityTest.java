package com.calvitec.prestadores.iboltt.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
    }

    /**
     * The push the backend sends when the client cancels a ride (reading G5 section 2 P1).
     */
    private static Intent cancelarPorPush(int idCorrida) {
        RemoteMessage push = new RemoteMessage.Builder("iboltt@fcm.googleapis.com")
                .addData("title", "Corrida Cancelada!")
                .addData("message", "{\"running\":\"{\\\"id\\\":" + idCorrida + "}\"}")
                .build();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push);
        Application app = RuntimeEnvironment.getApplication();
        Intent[] aberta = new Intent[1];
        TesteApp.esperar(() -> (aberta[0] = shadowOf(app).getNextStartedActivity()) != null
                && CancelarCorridaActivity.class.getName().equals(aberta[0].getComponent().getClassName()));
        return aberta[0];
    }

    @Test
    public void pushDeCorridaCanceladaLimpaACorridaELiberaOMotoristaAoVoltar() {
        AppCompatActivity principal = CorridaAceita.aceitar("Rua Augusta");
        Intent aviso = cancelarPorPush(101);
        assertFalse(Corrida.getCorridaAceita(principal, 1));
        assertEquals("", Corrida.getCorridaJson(principal, 1));

        Activity cancelada = Robolectric.buildActivity(CancelarCorridaActivity.class, aviso).setup().get();
        assertTrue(Motorista.getStatus(cancelada, 0));
        cancelada.findViewById(R.id.btn_fechar).performClick();
        Intent volta = CorridaAceita.aberta(cancelada);
        assertEquals(IbolttActivity.class.getName(), volta.getComponent().getClassName());
        assertTrue(cancelada.isFinishing());
        AppCompatActivity p = CorridaAceita.principal(volta); System.out.println("SONDA " + CorridaAceita.tela(p) + " " + volta + " " + Corrida.getCorridaAceita(p, 1)+ Corrida.getCorridaAceita(p, 2) + Corrida.getCorridaIniciada(p, 1)+ Corrida.getCorridaIniciada(p, 2));
        assertTrue(CorridaAceita.tela(p) instanceof HomeFragment);
    }

    @Test
    public void pushDaSegundaDeDuasCorridasLimpaSoEssaEAPrimeiraContinua() {
        AppCompatActivity principal = CorridaAceita.aceitar("Rua Augusta", "Rua Haddock Lobo");
        Intent aviso = cancelarPorPush(102);
        assertEquals("", Corrida.getCorridaJson(principal, 2));
        assertTrue(Corrida.getCorridaAceita(principal, 1));

        Activity cancelada = Robolectric.buildActivity(CancelarCorridaActivity.class, aviso).setup().get();
        cancelada.findViewById(R.id.btn_fechar).performClick();
        AppCompatActivity volta = CorridaAceita.principal(CorridaAceita.aberta(cancelada));
        assertTrue(CorridaAceita.tela(volta) instanceof DadosCorridaFragment);
        assertEquals("Farmácia Central", ((TextView) volta.findViewById(R.id.txt_empresa)).getText().toString());
    }
}
