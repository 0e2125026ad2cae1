/*
 * Each test opens the vehicle-and-service screen from the drawer against a freshly reset StandIn.
 * It then waits until the summary shows the starting service, so all tests begin from the same
 * choice. The helpers texto and visivel read from the fragment's root view kept in tela, and
 * escolherVeiculo drives the vehicle editor that the first two tests build on. Results are checked
 * on screen, in the toast, in the drawer header, in Motorista preferences and in StandIn's JSON
 * state.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drawer → "Veículo e serviço": the current choice, changing vehicle, service and discounts, and
 * the list of the driver's vehicles.
 */
@RunWith(RobolectricTestRunner.class)
public class VeiculoServicoFragmentTest {

    /**
     * Set again in abrir before every test, because each test builds a new activity.
     */
    private AppCompatActivity principal;
    private View tela;

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void abrir() {
        StandIn.reiniciar();
        principal = Gaveta.abrir(R.id.nav_add_selecionar_veiculo_servico);
        tela = Gaveta.fragmento(principal, VeiculoServicoFragment.class).getView();
        // The summary is filled after the view exists, so the test polls for the starting service
        // "Entrega Moto" instead of reading it at once.
        TesteApp.esperar(() -> texto(R.id.txt_tabela_servico_info).equals("Entrega Moto"));
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private boolean visivel(int id) {
        return tela.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void trocaVeiculoServicoEDescontosEOResumoEOCabecalhoMostramAEscolha() {
        // Starting values: the first vehicle and a cash discount of 5.
        assertEquals("CG 160 Fan", texto(R.id.txt_tabela_veiculo_info));
        assertEquals("5", texto(R.id.txt_tabela_desconto_dinheiro_info));

        // Position 1 is the second stored vehicle, the one later named Onix 1.0; its service rows
        // 02, 03 and 05 must appear.
        escolherVeiculo(1);
        assertEquals("Entrega Carro", texto(R.id.txt_servico_05));
        assertTrue(visivel(R.id.ll_servico_02) && visivel(R.id.ll_servico_03));

        tela.findViewById(R.id.ll_servico_05).performClick();
        tela.findViewById(R.id.btn_confirmar_servico).performClick();
        // Confirming the service hides the service card and shows the discount section, so the
        // wait covers both changes.
        TesteApp.esperar(() -> visivel(R.id.ll_desconto) && !visivel(R.id.cv_selecionar_servicos));
        ((Spinner) tela.findViewById(R.id.sp_desconto_cartao)).setSelection(2);
        ((CheckBox) tela.findViewById(R.id.cb_aceitar_cartao)).setChecked(true);
        tela.findViewById(R.id.btn_confirmar_desconto).performClick();
        // Idling the main looper lets the summary table take the new values before its texts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Entrega Carro", texto(R.id.txt_tabela_servico));
        assertEquals("Onix 1.0", texto(R.id.txt_tabela_veiculo));
        // Spinner position 2 shows up as a card discount of 10.
        assertEquals("10", texto(R.id.txt_tabela_desconto_cartao));

        // btn_sim confirms the summary; the assertions after it show the choice applied in the
        // info table, the toast, the header and StandIn.
        tela.findViewById(R.id.btn_sim).performClick();
        TesteApp.esperar(() -> texto(R.id.txt_tabela_servico_info).equals("Entrega Carro") && visivel(R.id.ll_tabela_veiculo_servico));
        assertEquals("Onix 1.0", texto(R.id.txt_tabela_veiculo_info));
        assertEquals("10", texto(R.id.txt_tabela_desconto_cartao_info));
        assertEquals("Agora você atende Entrega Carro com Onix 1.0.", ShadowToast.getTextOfLatestToast());
        View cabecalho = ((NavigationView) principal.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertTrue(((TextView) cabecalho.findViewById(R.id.txt_tipo_servico)).getText().toString().contains("Entrega Carro"));
        assertEquals("Onix 1.0", ((TextView) cabecalho.findViewById(R.id.txt_veiculo)).getText().toString());
        // The stored service id, 5, matches the row ll_servico_05 that was tapped.
        assertEquals(5, Motorista.getIdServico(principal, 0));
        // estado returns JSON text, so the saved vehicle id and discount flags are matched as
        // substrings in its layout, with a space on each side of the colon.
        String estado = StandIn.estado();
        assertTrue(estado.contains("\"vehicle_id\" : 12"));
        assertTrue(estado.contains("\"cardDiscount\" : \"10\""));
        assertTrue(estado.contains("\"acceptOnlyCard\" : true"));
    }

    @Test
    public void servicosDeOutroVeiculoNaoFicamDaEscolhaAnterior() {
        // A service is picked on the second vehicle and the editor is closed without confirming;
        // switching to the first vehicle must then show only rows 01 and 04, with 05 not left
        // selected.
        escolherVeiculo(1);
        tela.findViewById(R.id.ll_servico_05).performClick();
        tela.findViewById(R.id.imb_close).performClick();
        TesteApp.esperar(() -> visivel(R.id.ll_tabela_veiculo_servico));
        escolherVeiculo(0);
        assertTrue(visivel(R.id.ll_servico_01) && visivel(R.id.ll_servico_04));
        assertFalse(visivel(R.id.ll_servico_02) || visivel(R.id.ll_servico_03) || visivel(R.id.ll_servico_05));
        assertFalse(tela.findViewById(R.id.ll_servico_05).isSelected());
    }

    private void escolherVeiculo(int posicao) {
        // Opens the editor, selects the spinner position and confirms, then waits until the
        // service card is visible with the vehicle confirm button still showing, the state callers
        // tap services from.
        tela.findViewById(R.id.imb_editar).performClick();
        ((Spinner) tela.findViewById(R.id.sp_veiculos)).setSelection(posicao);
        tela.findViewById(R.id.btn_confirmar_veiculo).performClick();
        TesteApp.esperar(() -> visivel(R.id.cv_selecionar_servicos) && visivel(R.id.btn_confirmar_veiculo));
    }

    @Test
    public void listaDeVeiculosMostraOsVeiculosGuardados() {
        // The list opens in an AlertDialog after the looper runs; it must hold two vehicles, with
        // the plate of the first and the model of the second read from freshly built adapter
        // views.
        tela.findViewById(R.id.btn_lista_veiculos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_veiculos);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("FUE4521", TesteApp.texto(lista.getAdapter().getView(0, null, lista), R.id.txt_placa));
        assertEquals("Onix 1.0", TesteApp.texto(lista.getAdapter().getView(1, null, lista), R.id.txt_modelo));
    }
}
