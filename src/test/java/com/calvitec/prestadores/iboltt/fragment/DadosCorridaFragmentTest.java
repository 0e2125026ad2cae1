/*
 * Robolectric tests for the single-ride screen DadosCorridaFragment after CorridaAceita.aceitar
 * has accepted one ride, which is stored in slot 1. Tests tap the screen's buttons and then check
 * three things: the texts and visibility on screen, the ride as StandIn stores it (through
 * CorridaAceita.noServidor) and the request lines logged since acceptance (through
 * CorridaAceita.pedidos). They also check the values kept by Corrida and Motorista. Two tests
 * leave a cancel or finish answer pending with confirmarSemEsperarResposta and then stop or
 * recreate the activity through CorridaAceita.controle, to check that the answer is still applied.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.interfaces.ChatActivity;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Motorista;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DadosCorridaFragmentTest {

    /**
     * StandIn is started once for the class, and the reset before each test restores the seed
     * rides that earlier tests changed.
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
     * Casts the found view to TextView, so the id must belong to a TextView or a subclass of it,
     * such as a button.
     */
    private static String texto(AppCompatActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * isShown is false when the view or any of its parents is not visible, so a row hidden as a
     * whole counts as not visible.
     */
    private static boolean visivel(AppCompatActivity tela, int id) {
        return tela.findViewById(id).isShown();
    }

    /**
     * Starting the ride waits for the server's answer, so this helper returns only once the finish
     * button is on screen.
     */
    private static void iniciar(AppCompatActivity tela) {
        tela.findViewById(R.id.btn_iniciar).performClick();
        TesteApp.esperar(() -> visivel(tela, R.id.btn_finalizar));
    }

    private static void responder(int botao) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
    }


    /**
     * Tapping the destination row opens a dialog with the list of destinations. The caller must
     * dismiss it, or later lookups of the latest dialog find it again.
     */
    private static ListView destinos(AppCompatActivity tela) {
        tela.findViewById(R.id.rl_endereco_destino).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.lv_destino);
    }

    @Test
    public void mostraACorridaAceitaEIniciarPassaAoLayoutDaCorridaIniciada() throws Exception {
        // Before the ride starts, the screen shows only the origin and its details; the
        // destination row stays hidden.
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Augusta");
        assertTrue(CorridaAceita.tela(tela) instanceof DadosCorridaFragment);
        assertEquals("Farmácia Central", texto(tela, R.id.txt_empresa));
        assertEquals("Rua Augusta, 1500 - Consolação", texto(tela, R.id.txt_endereco_origem));
        assertEquals("Detalhes: Entregar ao porteiro", texto(tela, R.id.txt_detalhes));
        assertTrue(visivel(tela, R.id.btn_iniciar));
        assertFalse(visivel(tela, R.id.tr_endereco_destino));

        // Starting the ride sends PUT progress and sets ride 101 to 5 on the server. It then hides
        // the start and cancel buttons and shows the first destination.
        iniciar(tela);
        assertEquals(5, CorridaAceita.noServidor(101).getInt("status"));
        assertTrue(CorridaAceita.pedidos().contains("PUT /api/v1/runningdelivery/progress/101 -> 200"));
        assertFalse(visivel(tela, R.id.btn_iniciar));
        assertFalse(visivel(tela, R.id.imb_cancelar));
        assertEquals("1 Rua Haddock Lobo, 595 - Cerqueira César", texto(tela, R.id.txt_endereco_destino));
        assertEquals("Ponto Refe.: Em frente à padaria", texto(tela, R.id.txt_ponto_referencia));
        assertEquals("Detalhes: Entregar ao porteiro|Produto frágil", texto(tela, R.id.txt_detalhes));
        assertEquals("Valor dessa corrida: R$ 54.90 (Dinheiro)", texto(tela, R.id.txt_valor_corrida));
        // " +1 " counts the destinations after the one shown. The button reads "Entregue" because
        // another destination still follows.
        assertEquals(" +1 ", texto(tela, R.id.txtQtdDestinos));
        assertEquals("Entregue", texto(tela, R.id.btn_finalizar));
        assertTrue(Corrida.getCorridaIniciada(tela, 1));
    }

    @Test
    public void entregaComDoisDestinosSegueEmOrdemEOUltimoFinalizaNoResumo() throws Exception {
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Augusta");
        iniciar(tela);
        // The list holds both destinations in order; index 1 is the second one.
        ListView lista = destinos(tela);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("2 Rua Bela Cintra, 1200 - Consolação", lista.getAdapter().getItem(1));
        ShadowDialog.getLatestDialog().dismiss();

        // Finishing a destination that is not the last only opens a partial dialog with that
        // delivery's value, then moves on to the next destination. The button then reads
        // "Finalizar".
        tela.findViewById(R.id.btn_finalizar).performClick();
        Dialog parcial = ShadowDialog.getLatestDialog();
        assertEquals("\n + R$ 54.90", ((TextView) parcial.findViewById(R.id.txt_valor)).getText().toString());
        parcial.findViewById(R.id.btn_fechar).performClick();
        assertEquals("2 Rua Bela Cintra, 1200 - Consolação", texto(tela, R.id.txt_endereco_destino));
        assertEquals("Finalizar", texto(tela, R.id.btn_finalizar));

        // A delivered destination is marked in the list. Tapping it shows a toast and leaves the
        // current destination unchanged.
        lista = destinos(tela);
        assertEquals("1 Rua Haddock Lobo, 595 - Cerqueira César(FOI ENTREGUE)", lista.getAdapter().getItem(0));
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        assertEquals("Já houve uma entrega nesse destino.", ShadowToast.getTextOfLatestToast());
        assertEquals("2 Rua Bela Cintra, 1200 - Consolação", texto(tela, R.id.txt_endereco_destino));
        ShadowDialog.getLatestDialog().dismiss();
        // Up to this point no /finish/ request has been sent, so intermediate deliveries stay on
        // the device.
        assertTrue(CorridaAceita.pedidos().indexOf("/finish/") < 0);

        // Only the last destination asks for confirmation. A positive answer finishes the ride on
        // the server with status 6 and opens the summary fragment.
        tela.findViewById(R.id.btn_finalizar).performClick();
        assertEquals("Deseja finalizar a corrida?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        responder(AlertDialog.BUTTON_POSITIVE);
        TesteApp.esperar(() -> CorridaAceita.tela(tela) instanceof DadosFinaisViagemFragment);
        assertEquals(6, CorridaAceita.noServidor(101).getInt("status"));
        assertEquals("FIM DO SERVIÇO DE ENTREGA", ((androidx.appcompat.widget.Toolbar) tela.findViewById(R.id.toolbar)).getTitle());
        // The summary text is checked exactly, including the line breaks and the per-delivery
        // lines numbered (1) and (2).
        assertEquals("\n (1) + R$ 54.90\n (2) + R$ 32.40\n \n Valor total: R$ 18.50", texto(tela, R.id.txt_valor));
        assertTrue(visivel(tela, R.id.ll_aviso_receber_dinheiro));
        assertFalse(visivel(tela, R.id.ll_aviso_cupom));
        // After finishing, slot 1 is no longer accepted and its JSON is empty, and
        // Motorista.getStatus with index 0 is true.
        assertFalse(Corrida.getCorridaAceita(tela, 1));
        assertEquals("", Corrida.getCorridaJson(tela, 1));
        assertTrue(Motorista.getStatus(tela, 0));
    }

    @Test
    public void cancelarDevolveACorridaAoServidorEAbreATelaDeCancelamento() throws Exception {
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Augusta");
        // Cancelling asks for confirmation. After a positive answer, the app sends the cancel
        // request and opens CancelarCorridaActivity; that class is named as a string here.
        tela.findViewById(R.id.imb_cancelar).performClick();
        assertEquals("Deseja CANCELAR a corrida?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        responder(AlertDialog.BUTTON_POSITIVE);

        Intent cancelada = CorridaAceita.aberta(tela);
        assertEquals("com.calvitec.prestadores.iboltt.interfaces.CancelarCorridaActivity", cancelada.getComponent().getClassName());
        assertEquals("Corrida cancelada.", ShadowToast.getTextOfLatestToast());
        assertTrue(CorridaAceita.pedidos().contains("PUT /api/v1/runningdelivery/cancel/running/driver/101 -> 200"));
        // On the server, the cancelled ride goes back to status 1 and no longer has a driver_id.
        // On the device, slot 1 is cleared.
        JSONObject noServidor = CorridaAceita.noServidor(101);
        assertEquals(1, noServidor.getInt("status"));
        assertFalse(noServidor.has("driver_id"));
        assertFalse(Corrida.getCorridaAceita(tela, 1));
        assertEquals("", Corrida.getCorridaJson(tela, 1));
    }

    @Test
    public void cancelamentoRespondidoDepoisDeGirarATelaLimpaACorrida() throws Exception {
        // The activity is recreated while the cancel answer is still pending. The recreated
        // instance must still see slot 1 cleared and show the toast.
        CorridaAceita.aceitar("Rua Augusta").findViewById(R.id.imb_cancelar).performClick();
        CorridaAceita.confirmarSemEsperarResposta("/cancel/");
        AppCompatActivity girada = CorridaAceita.controle.recreate().get();
        TesteApp.esperar(() -> !Corrida.getCorridaAceita(girada, 1));
        assertEquals("Corrida cancelada.", ShadowToast.getTextOfLatestToast());
        assertEquals("", Corrida.getCorridaJson(girada, 1));
        assertEquals(1, CorridaAceita.noServidor(101).getInt("status"));
    }

    @Test
    public void fimDaViagemRespondidoComOAppEmSegundoPlanoLiberaACorrida() throws Exception {
        // The seed driver first moves to the taxi service through the API. After that, the ride
        // whose origin is asked for here is listed, and on the server it is ride 122.
        CorridaAceita.motoristaDeTaxi();
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Vergueiro");
        iniciar(tela);
        tela.findViewById(R.id.btn_finalizar).performClick();
        // The finish answer comes while the activity is paused and stopped. It must still free
        // slot 1, and the server must record status 6 for ride 122.
        CorridaAceita.confirmarSemEsperarResposta("/finish/");
        CorridaAceita.controle.pause().stop();
        TesteApp.esperar(() -> !Corrida.getCorridaAceita(tela, 1));
        assertEquals("", Corrida.getCorridaJson(tela, 1));
        assertEquals(6, CorridaAceita.noServidor(122).getInt("status"));
    }

    @Test
    public void atualizarGuardaACorridaDoServidorEReabreATelaPrincipal() throws Exception {
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Augusta");
        // Refreshing fetches the ride with GET refresh and stores the server's copy in slot 1. It
        // then opens IbolttActivity again and finishes this one.
        tela.findViewById(R.id.fab_atualizar_corrida).performClick();
        Intent reaberta = CorridaAceita.aberta(tela);
        assertEquals(IbolttActivity.class.getName(), reaberta.getComponent().getClassName());
        assertTrue(CorridaAceita.pedidos().contains("GET /api/v1/runningdelivery/refresh/101 -> 200"));
        JSONObject guardada = new JSONObject(Corrida.getCorridaJson(tela, 1));
        JSONObject noServidor = CorridaAceita.noServidor(101);
        // acceptedAt matches the server, and status 4 with accepted true and started false is how
        // an accepted ride that has not started is stored.
        assertEquals(noServidor.getString("acceptedAt"), guardada.getString("acceptedAt"));
        assertEquals(4, guardada.getInt("status"));
        assertTrue(Corrida.getCorridaAceita(tela, 1));
        assertFalse(Corrida.getCorridaIniciada(tela, 1));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void telefonarMensagemENavegarAbremOsIntentsDaCorrida() {
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Augusta");
        // The phone question shows the ride's number. A positive answer starts ACTION_CALL with a
        // tel: URI of that same number.
        tela.findViewById(R.id.btn_telefonar).performClick();
        assertEquals("Deseja telefonar para o número (11) 3255-1020", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        responder(AlertDialog.BUTTON_POSITIVE);
        Intent chamada = CorridaAceita.aberta(tela);
        assertEquals(Intent.ACTION_CALL, chamada.getAction());
        assertEquals("tel:(11) 3255-1020", chamada.getData().toString());

        tela.findViewById(R.id.btn_mensagem).performClick();
        Intent chat = CorridaAceita.aberta(tela);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("indexCorrida", 0));

        // The route question picks the app: the positive answer opens a URI with the origin's
        // coordinates, and the negative answer opens a geo: URI for the maps package with the
        // URL-encoded origin address.
        tela.findViewById(R.id.btn_tracar_rota).performClick();
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("waze://?ll=-23.5558,-46.6622&z=12", CorridaAceita.aberta(tela).getData().toString());
        tela.findViewById(R.id.btn_tracar_rota).performClick();
        responder(AlertDialog.BUTTON_NEGATIVE);
        Intent mapa = CorridaAceita.aberta(tela);
        assertEquals("com.google.android.apps.maps", mapa.getPackage());
        assertEquals("geo:-23.5558,-46.6622?q=Rua%20Augusta%2C%201500%20-%20Consola%C3%A7%C3%A3o", mapa.getData().toString());

        // Once the ride has started, the destination route button uses the first destination's
        // coordinates instead of the origin's.
        iniciar(tela);
        tela.findViewById(R.id.btn_tracar_rota_destino).performClick();
        responder(AlertDialog.BUTTON_POSITIVE);
        assertEquals("waze://?ll=-23.5596,-46.668&z=12", CorridaAceita.aberta(tela).getData().toString());
    }
}
