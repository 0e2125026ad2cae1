/*
 * Exercises AddVeiculoFragment through the app's own screens against the StandIn server. Each test
 * reseeds the store, opens the vehicle-and-service item from the drawer, taps the add button and
 * waits until the service spinner has loaded. The tests then type a plate, which the fragment
 * looks up on the server, and save. They check the fields, the server log after a mark taken
 * before the action, the vehicle JSON the app keeps through Veiculo, and the server's store.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.preferences.Veiculo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * "Veículo e serviço" → "Adicionar veículo": type and service, the plate lookup, saving.
 */
@RunWith(RobolectricTestRunner.class)
public class AddVeiculoFragmentTest {

    private AppCompatActivity principal;
    private View tela;

    @BeforeClass
    public static void servidor() {
        // StandIn.iniciar starts the server only once per JVM, so calling it here as well lets
        // this class run on its own.
        StandIn.iniciar();
    }

    @Before
    public void abrir() {
        // Reloading the seed before every test makes the vehicle count and the store the same
        // whichever test ran first; ports and socket clients stay.
        StandIn.reiniciar();
        principal = Gaveta.abrir(R.id.nav_add_selecionar_veiculo_servico);
        Gaveta.fragmento(principal, VeiculoServicoFragment.class).getView().findViewById(R.id.btn_add_veiculo).performClick();
        // Idling lets the fragment transaction started by the click run before AddVeiculoFragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        tela = Gaveta.fragmento(principal, AddVeiculoFragment.class).getView();
        // "Entrega Moto" is selected only once the service list has arrived, so typing before this
        // could race the load.
        TesteApp.esperar(() -> "Entrega Moto".equals(((Spinner) tela.findViewById(R.id.sp_servico)).getSelectedItem()));
    }

    private EditText campo(int id) {
        return tela.findViewById(id);
    }

    /**
     * Parses the JSON array kept through Veiculo; each test expects 3 after its one successful
     * save.
     */
    private int veiculosGuardados() throws Exception {
        return new JSONArray(Veiculo.getVeiculoJson(principal)).length();
    }

    @Test
    public void placaConsultadaUmaVezPreencheEOVeiculoSalvoFicaGuardadoComOMotoristaLogado() throws Exception {
        int inicio = StandIn.log().length();
        campo(R.id.edtPlaca).setText("GHT7788");
        // The model field filling in shows the plate lookup has answered; the plate then reads
        // "GHT-7788", with a hyphen.
        TesteApp.esperar(() -> campo(R.id.edtModelo).getText().toString().equals("Factor 150"));
        assertEquals("Yamaha", campo(R.id.edtMarca).getText().toString());
        assertEquals("SP", campo(R.id.edtEstado).getText().toString());
        assertEquals("GHT-7788", campo(R.id.edtPlaca).getText().toString());

        tela.findViewById(R.id.imb_salvar).performClick();
        TesteApp.esperar(() -> "Veículo cadastrado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        // a lookup started before the save ran before it: both go through AsyncTask's serial executor
        assertEquals(1, TesteApp.logDesde(inicio).split("GET /api/v1/vehicles/plate/GHT7788", -1).length - 1);
        assertEquals(3, veiculosGuardados());
        assertTrue(Veiculo.getVeiculoJson(principal).contains("GHT7788"));
        // estado is the store as JSON text, and the match includes the spaces that text puts
        // around the colon.
        assertTrue(StandIn.estado().contains("\"model\" : \"Factor 150\""));
        assertTrue(Usuario.getLogado(principal));
        assertFalse(Usuario.getToken(principal).isEmpty());
    }

    @Test
    public void placaVaziaNaoSalvaEPlacaDesconhecidaUsaOsDadosDigitados() throws Exception {
        int inicio = StandIn.log().length();
        // An empty plate must set an error on the plate field and send nothing to the
        // vehiclesandservice endpoint.
        tela.findViewById(R.id.imb_salvar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(campo(R.id.edtPlaca).getError());
        assertFalse(TesteApp.logDesde(inicio).contains("vehiclesandservice"));

        campo(R.id.edtPlaca).setText("ABC1234");
        // After a 404 the model stays empty and the plate field is enabled again, so the test
        // types the vehicle data itself.
        TesteApp.esperar(() -> TesteApp.logDesde(inicio).contains("GET /api/v1/vehicles/plate/ABC1234 -> 404") && campo(R.id.edtPlaca).isEnabled());
        assertEquals("", campo(R.id.edtModelo).getText().toString());
        campo(R.id.edtModelo).setText("Titan 150");
        campo(R.id.edtMarca).setText("Honda");
        campo(R.id.edtCor).setText("Preta");
        campo(R.id.edtEstado).setText("SP");
        campo(R.id.edtAno).setText("2018");
        tela.findViewById(R.id.imb_salvar).performClick();
        TesteApp.esperar(() -> "Veículo cadastrado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, veiculosGuardados());
        String estado = StandIn.estado();
        assertTrue(estado.contains("\"model\" : \"Titan 150\""));
        assertTrue(estado.contains("\"brandYear\" : \"2018\""));
    }

    @Test
    public void bicicletaGuardaOApelidoPeloUsuarioLogado() throws Exception {
        int inicio = StandIn.log().length();
        ((Spinner) tela.findViewById(R.id.sp_veiculos)).setSelection(2);
        TesteApp.esperar(() -> "Bicicleta".equals(((Spinner) tela.findViewById(R.id.sp_servico)).getSelectedItem())
                && tela.findViewById(R.id.ll_bicileta).getVisibility() == View.VISIBLE);
        tela.findViewById(R.id.imb_salvar).performClick();
        TesteApp.esperar(() -> "Veículo cadastrado com sucesso!".equals(ShadowToast.getTextOfLatestToast()));
        // A bicycle is saved through the alias endpoint for user 3 rather than with a plate.
        assertTrue(TesteApp.logDesde(inicio).contains("POST /api/v1/user/alias/typesvehicles/3 -> 200"));
        assertEquals(3, veiculosGuardados());
    }
}
