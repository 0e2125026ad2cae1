/*
 * Tests the open-rides screen, reached from the drawer after a real login through TesteApp.logar,
 * against a reseeded StandIn server with two open rides. Accepting a ride is checked on the server
 * (status, driver), in the app's Corrida and Motorista preferences, and on the list. The question
 * shown after a first acceptance decides whether the ride screen opens or the driver stays on the
 * list to take a second. Other tests cover the slot after an earlier cancellation, two rides shown
 * as tabs, the empty notice, and the retry button after a load rejected for its token.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static com.calvitec.prestadores.iboltt.TesteApp.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Open rides: the drawer's list, accepting one or a second, the empty notice and the
 * retry after a failed load.
 */
@RunWith(RobolectricTestRunner.class)
public class CorridasAbertoFragmentTest {

    /**
     * aceitar waits for a dialog with exactly this message.
     */
    private static final String MAIS_UMA = "Deseja aceitar mais uma corrida em aberto?";

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
    }

    @Test
    public void listaAsCorridasDoServicoEAceitaUmaQueAbreNaTelaDaCorrida() throws Exception {
        AppCompatActivity ibolt = abrirLista(CorridaAceita.principal(TesteApp.logar()));
        // Waits until both seeded rides are laid out as rows before reading row 0.
        RecyclerView lista = listaCarregada(ibolt, 2);
        View linha = lista.getChildAt(0);
        // Only the shape of the date is checked: two-digit day and month, four-digit year, then
        // hours and minutes.
        assertTrue(texto(linha, R.id.txt_data).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals("Rua Augusta, 1500 - Consolação", texto(linha, R.id.txt_endereco_origem));
        // Each destination is numbered from 1 and put on its own line.
        assertEquals("1 Rua Haddock Lobo, 595 - Cerqueira César\n2 Rua Bela Cintra, 1200 - Consolação",
                texto(linha, R.id.txt_endereco_destino));
        assertEquals("R$ 18,50", texto(linha, R.id.txt_valor));

        aceitar(lista, 0);
        // After acceptance the server holds ride 101 at status 4 with driver 7. The app keeps it
        // in slot 1, marked accepted, with Motorista status 0 false, and the list drops from 2
        // rows to 1.
        assertEquals(4, CorridaAceita.noServidor(101).getInt("status"));
        assertEquals(7, CorridaAceita.noServidor(101).getInt("driver_id"));
        assertEquals(101, new JSONObject(Corrida.getCorridaJson(ibolt, 1)).getInt("id"));
        assertTrue(Corrida.getCorridaAceita(ibolt, 1));
        assertFalse(Motorista.getStatus(ibolt, 0));
        assertEquals(1, lista.getAdapter().getItemCount());

        // Declining a second ride leads to the ride screen; the intent CorridaAceita.aberta
        // returns is used to build that screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppCompatActivity tela = CorridaAceita.principal(CorridaAceita.aberta(ibolt));
        TesteApp.esperar(() -> CorridaAceita.tela(tela) instanceof DadosCorridaFragment);
        assertEquals("Rua Augusta, 1500 - Consolação", texto(tela.getWindow().getDecorView(), R.id.txt_endereco_origem));
    }

    @Test
    public void corridaAceitaDepoisDeUmCancelamentoAbreNoSlot1() {
        Intent entrada = TesteApp.logar();
        // a ride of slot 1 cancelled earlier left 2 as the current position
        Corrida.setCorridaPosCorridaMultipla(RuntimeEnvironment.getApplication(), 2);
        AppCompatActivity ibolt = abrirLista(CorridaAceita.principal(entrada));
        aceitar(listaCarregada(ibolt, 2), 1);
        // Answering yes keeps the driver on the list instead of opening the ride.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the driver stays on the list, then comes back to the app
        AppCompatActivity tela = CorridaAceita.principal(entrada);
        // Building the main screen again from the login intent plays the return to the app, which
        // must show the accepted ride.
        TesteApp.esperar(() -> CorridaAceita.tela(tela) instanceof DadosCorridaFragment);
        assertEquals("Rua Haddock Lobo, 320 - Cerqueira César", texto(tela.getWindow().getDecorView(), R.id.txt_endereco_origem));
    }

    @Test
    public void segundaCorridaMostraAsDuasEmAbasEAListaFicaVazia() throws Exception {
        AppCompatActivity ibolt = abrirLista(CorridaAceita.principal(TesteApp.logar()));
        RecyclerView lista = listaCarregada(ibolt, 2);
        aceitar(lista, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the first acceptance the second ride is row 0; no question is answered before the
        // opened screen is read.
        lista.getChildAt(0).findViewById(R.id.btn_aceitar).performClick();
        Intent aberta = CorridaAceita.aberta(ibolt);
        // The second ride goes to slot 2 and is accepted on the server as well.
        assertEquals(102, new JSONObject(Corrida.getCorridaJson(ibolt, 2)).getInt("id"));
        assertEquals(4, CorridaAceita.noServidor(102).getInt("status"));

        AppCompatActivity tela = CorridaAceita.principal(aberta);
        // With two accepted rides the tab version of the ride screen is shown.
        TesteApp.esperar(() -> CorridaAceita.tela(tela) instanceof DadosCorridaFragmentTabMultiple);

        abrirLista(tela);
        // With both rides taken the list shows the no-data notice and hides the RecyclerView.
        TesteApp.esperar(() -> tela.findViewById(R.id.ll_aviso_dados).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tela.findViewById(R.id.rv_corridas_aberto).getVisibility());
    }

    @Test
    public void falhaAoCarregarMostraCarregarNovamenteQueTentaDeNovo() {
        Intent entrada = TesteApp.logar();
        // The real token is kept for later; setting "vencido" makes the load fail, so the retry
        // block appears instead of the list.
        String token = Usuario.getToken(RuntimeEnvironment.getApplication());
        Usuario.setToken(RuntimeEnvironment.getApplication(), "vencido");
        AppCompatActivity ibolt = abrirLista(CorridaAceita.principal(entrada));
        TesteApp.esperar(() -> ibolt.findViewById(R.id.ll_carregar_novamente).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ibolt.findViewById(R.id.rv_corridas_aberto).getVisibility());

        // With the token restored, the retry button must load both rows again and hide the retry
        // block.
        Usuario.setToken(ibolt, token);
        ibolt.findViewById(R.id.btn_carregar_novamente).performClick();
        listaCarregada(ibolt, 2);
        assertEquals(View.GONE, ibolt.findViewById(R.id.ll_carregar_novamente).getVisibility());
    }

    /** Picks "Corridas em aberto" in the drawer of the main screen. */
    private static AppCompatActivity abrirLista(AppCompatActivity principal) {
        Gaveta.escolher(principal, R.id.nav_corridas_em_aberto);
        TesteApp.esperar(() -> CorridaAceita.tela(principal) instanceof CorridasAbertoFragment);
        return principal;
    }

    private static RecyclerView listaCarregada(AppCompatActivity ibolt, int linhas) {
        // Waits until the list is visible and holds exactly the given number of child views, then
        // returns it for row access.
        RecyclerView lista = ibolt.findViewById(R.id.rv_corridas_aberto);
        TesteApp.esperar(() -> lista.getVisibility() == View.VISIBLE && lista.getChildCount() == linhas);
        return lista;
    }

    /** Taps "Aceitar" on the row and waits for the question that follows a first acceptance. */
    private static void aceitar(RecyclerView lista, int linha) {
        // Row indices are child positions in the RecyclerView, so they shift after an accepted
        // ride leaves the list.
        lista.getChildAt(linha).findViewById(R.id.btn_aceitar).performClick();
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && MAIS_UMA.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }
}
