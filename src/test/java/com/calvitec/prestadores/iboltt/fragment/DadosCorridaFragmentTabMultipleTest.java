/*
 * Robolectric tests for the two-ride tabbed screen. Each test calls CorridaAceita.aceitar with two
 * origins, which returns the main screen holding DadosCorridaFragmentTabMultiple, and then acts
 * inside one tab. It checks the tab's views, the intents the activity starts, the ride records
 * StandIn holds and the values Corrida stores for each slot. The order of the origins decides the
 * slots: the first ride accepted is slot 1 and shows in tab position 0, the second is slot 2 at
 * position 1, so the last test swaps them on purpose. Tests that pause, stop or recreate through
 * CorridaAceita.controle rely on confirmarSemEsperarResposta leaving the server's answer still to
 * be handled.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static com.calvitec.prestadores.iboltt.TesteApp.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.interfaces.CancelarCorridaDialogActivity;
import com.calvitec.prestadores.iboltt.interfaces.ChatActivity;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DadosCorridaFragmentTabMultipleTest {

    /**
     * StandIn is started once for the class; every test then talks to it through the app and reads
     * its log and state.
     */
    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    /**
     * Each test starts, cancels or finishes seed rides, so StandIn is reset before each one and
     * every test begins with rides 101 and 102 open and unassigned.
     */
    @Before
    public void limpar() {
        StandIn.reiniciar();
    }

    /**
     * Tab positions are zero-based while ride slots start at 1, so position 1 shows slot 2. Idling
     * the main looper lets the tab's selection reach the ViewPager before the assert checks that
     * the pager followed.
     */
    private static void selecionar(AppCompatActivity tela, int posicao) {
        TabLayout abas = tela.findViewById(R.id.tabLayout);
        abas.getTabAt(posicao).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(posicao, ((ViewPager) tela.findViewById(R.id.viewPager)).getCurrentItem());
    }

    /**
     * Needs an AlertDialog to be showing; it clicks the given button on the most recent one.
     */
    private static void responder(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
    }

    @Test
    public void duasCorridasAbremEmAbasECadaAbaAgeSobreASua() throws Exception {
        // The first tab is checked before any selection, which shows that slot 1 is built and
        // filled as soon as the screen opens.
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Augusta", "Rua Haddock Lobo");
        assertTrue(CorridaAceita.tela(tela) instanceof DadosCorridaFragmentTabMultiple);
        TabLayout abas = tela.findViewById(R.id.tabLayout);
        assertEquals(2, abas.getTabCount());
        assertEquals("CORRIDA 2", abas.getTabAt(1).getText().toString());
        assertEquals("Farmácia Central", texto(CorridaAceita.aba(tela, 1), R.id.txt_empresa));

        // aba looks up the tab's fragment by its indexCorrida and not by its position, so after
        // selecting position 1 it is asked for slot 2.
        selecionar(tela, 1);
        View segunda = CorridaAceita.aba(tela, 2);
        assertEquals("Pizzaria Bella Napoli", texto(segunda, R.id.txt_empresa));
        assertEquals("Rua Haddock Lobo, 320 - Cerqueira César", texto(segunda, R.id.txt_endereco_origem));

        // The chat activity is built from the intent that was sent, which shows that indexCorrida
        // 2 makes the chat load the second ride.
        segunda.findViewById(R.id.btn_mensagem).performClick();
        Intent chat = CorridaAceita.aberta(tela);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("indexCorrida", 0));
        Activity conversa = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("Pizzaria Bella Napoli", ((TextView) conversa.findViewById(R.id.txt_nome_usuario)).getText().toString());

        // Calling and routing each ask a question first. Only the positive answer starts the
        // intent, and aberta skips any permission request started before it.
        segunda.findViewById(R.id.btn_telefonar).performClick();
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("tel:(11) 3061-4455", CorridaAceita.aberta(tela).getData().toString());
        segunda.findViewById(R.id.btn_tracar_rota).performClick();
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("waze://?ll=-23.5575,-46.6661&z=12", CorridaAceita.aberta(tela).getData().toString());

        // Starting sends a request and the layout changes only after the answer, hence the wait.
        // Only ride 102 moves to 5; ride 101 keeps the 4 of an accepted ride that has not started.
        segunda.findViewById(R.id.btn_iniciar).performClick();
        TesteApp.esperar(() -> segunda.findViewById(R.id.btn_finalizar).isShown());
        assertEquals(5, CorridaAceita.noServidor(102).getInt("status"));
        assertEquals(4, CorridaAceita.noServidor(101).getInt("status"));
        assertTrue(Corrida.getCorridaIniciada(tela, 2));

        // Refreshing reopens IbolttActivity and stores the server's copy of ride 102 in slot 2,
        // which already carries the status 5 set by starting it.
        segunda.findViewById(R.id.fab_atualizar_corrida).performClick();
        assertEquals(IbolttActivity.class.getName(), CorridaAceita.aberta(tela).getComponent().getClassName());
        assertTrue(CorridaAceita.pedidos().contains("GET /api/v1/runningdelivery/refresh/102 -> 200"));
        assertEquals(5, new org.json.JSONObject(Corrida.getCorridaJson(tela, 2)).getInt("status"));
    }

    @Test
    public void aTelaDasAbasRetomadaNaoGanhaAbasNovas() {
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Augusta", "Rua Haddock Lobo");
        Fragment abas = CorridaAceita.tela(tela);
        // the fragment alone pauses and resumes (its host keeps running), as a fragment manager does
        tela.getSupportFragmentManager().beginTransaction().setMaxLifecycle(abas, Lifecycle.State.STARTED).commitNow();
        tela.getSupportFragmentManager().beginTransaction().setMaxLifecycle(abas, Lifecycle.State.RESUMED).commitNow();
        // The tab count stays at 2 after the fragment resumes, so resuming the fragment must not
        // add the tabs again.
        assertEquals(2, ((TabLayout) tela.findViewById(R.id.tabLayout)).getTabCount());
        selecionar(tela, 1);
        assertEquals("Pizzaria Bella Napoli", texto(CorridaAceita.aba(tela, 2), R.id.txt_empresa));
    }

    @Test
    public void cancelarNaAbaCancelaASelecionadaEAOutraFicaComoCorridaAtual() throws Exception {
        // With tab position 1 selected, cancelling must name ride 2 in its question and act only
        // on that ride.
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Augusta", "Rua Haddock Lobo");
        selecionar(tela, 1);
        tela.findViewById(R.id.imb_cancelar).performClick();
        assertEquals("Deseja CANCELAR a corrida 2?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        responder(AlertDialog.BUTTON_POSITIVE);

        // Cancelling opens CancelarCorridaDialogActivity. Built from that intent, it shows the
        // slot number it was given.
        Intent aviso = CorridaAceita.aberta(tela);
        assertEquals(CancelarCorridaDialogActivity.class.getName(), aviso.getComponent().getClassName());
        Activity cancelada = Robolectric.buildActivity(CancelarCorridaDialogActivity.class, aviso).setup().get();
        assertEquals("Corrida 2 cancelada!", ((TextView) cancelada.findViewById(R.id.txt_message)).getText().toString());
        // Only ride 102 goes back to status 1 on the server; ride 101 keeps its accepted status 4.
        assertEquals(1, CorridaAceita.noServidor(102).getInt("status"));
        assertEquals(4, CorridaAceita.noServidor(101).getInt("status"));

        // With one ride left, the main screen falls back to the single-ride DadosCorridaFragment
        // showing slot 1, and slot 2's stored JSON is emptied.
        assertTrue(CorridaAceita.tela(tela) instanceof DadosCorridaFragment);
        assertEquals("Farmácia Central", ((TextView) tela.findViewById(R.id.txt_empresa)).getText().toString());
        assertEquals("", Corrida.getCorridaJson(tela, 2));
    }

    @Test
    public void cancelamentoRespondidoComOAppEmSegundoPlanoDeixaSoAOutraCorridaAoVoltar() throws Exception {
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Augusta", "Rua Haddock Lobo");
        selecionar(tela, 1);
        tela.findViewById(R.id.imb_cancelar).performClick();
        // The cancel request is sent but its answer is not yet handled, and the activity is paused
        // and stopped before it arrives. The wait passes only when the answer is handled in the
        // background and clears slot 2.
        CorridaAceita.confirmarSemEsperarResposta("/cancel/");
        CorridaAceita.controle.pause().stop();
        TesteApp.esperar(() -> Corrida.getCorridaJson(tela, 2).isEmpty());
        // After the activity restarts and resumes, it must switch to the single-ride fragment on
        // its own, because the cancel happened while it was stopped.
        CorridaAceita.controle.restart().resume();
        TesteApp.esperar(() -> CorridaAceita.tela(tela) instanceof DadosCorridaFragment);
        assertEquals("Farmácia Central", ((TextView) tela.findViewById(R.id.txt_empresa)).getText().toString());
    }

    @Test
    public void cancelamentoRespondidoDepoisDeGirarATelaDeixaSoAOutraCorrida() throws Exception {
        // No tab is selected, so cancelling acts on position 0, which is slot 1, ride 101.
        CorridaAceita.aceitar("Rua Augusta", "Rua Haddock Lobo").findViewById(R.id.imb_cancelar).performClick();
        CorridaAceita.confirmarSemEsperarResposta("/cancel/");
        // The activity is recreated while the cancel answer is still pending. The answer must then
        // clear slot 1 in the new instance, and slot 2 is left as the remaining ride.
        AppCompatActivity girada = CorridaAceita.controle.recreate().get();
        TesteApp.esperar(() -> Corrida.getCorridaJson(girada, 1).isEmpty());
        assertEquals(1, CorridaAceita.noServidor(101).getInt("status"));
        assertEquals("Corrida cancelada.", ShadowToast.getTextOfLatestToast());
        // Corrida.getCorridaPosCorridaMultipla returns 2 here, the slot of the ride that is left.
        assertEquals(2, Corrida.getCorridaPosCorridaMultipla(girada));
    }

    @Test
    public void finalizarAPrimeiraDeDuasDeixaASegundaComoCorridaAtualComAsSuasEntregas() throws Exception {
        // The origins are swapped, so slot 1 holds ride 102 and slot 2 holds ride 101, which has
        // two destinations.
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Haddock Lobo", "Rua Augusta");
        selecionar(tela, 1);
        View segunda = CorridaAceita.aba(tela, 2);
        segunda.findViewById(R.id.btn_iniciar).performClick();
        TesteApp.esperar(() -> segunda.findViewById(R.id.btn_finalizar).isShown());
        // Finishing the first of ride 101's two destinations only opens a partial dialog. Closing
        // it moves the tab on to the second destination, and no question about finishing is asked.
        segunda.findViewById(R.id.btn_finalizar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_fechar).performClick();
        assertEquals("2 Rua Bela Cintra, 1200 - Consolação", texto(segunda, R.id.txt_endereco_destino));

        selecionar(tela, 0);
        View primeira = CorridaAceita.aba(tela, 1);
        assertEquals("Pizzaria Bella Napoli", texto(primeira, R.id.txt_empresa));
        // Ride 102 has a single destination, so once it is started its button already reads
        // "Finalizar" and asks for confirmation.
        primeira.findViewById(R.id.btn_iniciar).performClick();
        TesteApp.esperar(() -> primeira.findViewById(R.id.btn_finalizar).isShown());
        assertEquals("Finalizar", texto(primeira, R.id.btn_finalizar));
        primeira.findViewById(R.id.btn_finalizar).performClick();
        responder(AlertDialog.BUTTON_POSITIVE);
        // Finishing one of two rides opens the end-of-trip summary, and ride 102 moves to status 6
        // on the server.
        TesteApp.esperar(() -> CorridaAceita.tela(tela) instanceof DadosFinaisViagemFragment);
        assertEquals(6, CorridaAceita.noServidor(102).getInt("status"));

        // Closing the summary leads to HomeFragment. Opening the ride from the drawer must show
        // the single-ride screen for ride 101, still at its second destination.
        tela.findViewById(R.id.btn_fechar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CorridaAceita.tela(tela) instanceof HomeFragment);
        Gaveta.escolher(tela, R.id.nav_corrida);
        assertTrue(CorridaAceita.tela(tela) instanceof DadosCorridaFragment);
        assertEquals("Farmácia Central", ((TextView) tela.findViewById(R.id.txt_empresa)).getText().toString());
        assertEquals("2 Rua Bela Cintra, 1200 - Consolação", ((TextView) tela.findViewById(R.id.txt_endereco_destino)).getText().toString());
        assertEquals("Finalizar", ((TextView) tela.findViewById(R.id.btn_finalizar)).getText().toString());
    }
}
