/*
 * Plays a whole taxi ride through to its end screen. CorridaAceita sets up a taxi driver and
 * accepts a ride; the test then starts it, finishes it, confirms the dialog and waits for
 * DadosFinaisViagemFragment. It checks the fare, the coupon notice and that the ride is no longer
 * marked as accepted on the device. Closing the end screen must return to HomeFragment and leave
 * the driver available both on the device and in StandIn's state.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DadosFinaisViagemFragmentTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        // Resets StandIn's data so that ride 122 and the seeded driver start fresh in each test.
        StandIn.reiniciar();
    }

    /**
     * Searches the whole activity rather than one fragment, so the same helper works before and
     * after the screen changes.
     */
    private static String texto(AppCompatActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void fimDaViagemDeTaxiMostraOValorEOCupomEFecharLiberaOMotorista() throws Exception {
        CorridaAceita.motoristaDeTaxi();
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Vergueiro");
        assertEquals("Rafael Souza", texto(tela, R.id.txt_cliente));
        tela.findViewById(R.id.btn_iniciar).performClick();
        // Waits for the finish button to show before reading the fare and tapping it.
        TesteApp.esperar(() -> tela.findViewById(R.id.btn_finalizar).isShown());
        assertEquals("Valor dessa corrida: R$ 31.70 (Dinheiro)", texto(tela, R.id.txt_valor_corrida));
        tela.findViewById(R.id.btn_finalizar).performClick();
        // Finishing asks for confirmation; the positive button sends the finish request that is
        // checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The switch to the end screen is polled, since it follows the answer to the finish
        // request.
        TesteApp.esperar(() -> CorridaAceita.tela(tela) instanceof DadosFinaisViagemFragment);

        // CorridaAceita.pedidos lists the requests with their result; here it must contain the
        // finish of ride 122 answered with 200.
        assertTrue(CorridaAceita.pedidos().contains("PUT /api/v1/runningtaxi/finish/122 -> 200"));
        assertEquals("FIM DA VIAGEM", ((Toolbar) tela.findViewById(R.id.toolbar)).getTitle());
        assertEquals("R$ 31.70", texto(tela, R.id.txt_valor));
        assertTrue(tela.findViewById(R.id.txt_label_valor).isShown());
        assertFalse(tela.findViewById(R.id.txt_label_valor_obs).isShown());
        assertEquals("PRIMEIRA10", texto(tela, R.id.txt_nome_cupom));
        assertTrue(tela.findViewById(R.id.ll_aviso_cupom).isShown());
        // Ride index 1 in Corrida is no longer marked as accepted once the ride has ended.
        assertFalse(Corrida.getCorridaAceita(tela, 1));

        tela.findViewById(R.id.btn_fechar).performClick();
        // Idles the main looper so the work queued by the close click runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CorridaAceita.tela(tela) instanceof HomeFragment);
        // The driver is available again, both on the device (Motorista status at index 0) and on
        // the server (motoristas[0].status, checked below).
        assertTrue(Motorista.getStatus(tela, 0));
        assertFalse(Usuario.getRunningTaxi(tela));
        // Ride 122 ends with status 6 on the server, the same status the statement tests count as
        // finished.
        assertEquals(6, CorridaAceita.noServidor(122).getInt("status"));
        JSONArray motoristas = new JSONObject(StandIn.estado()).getJSONArray("motoristas");
        assertTrue(motoristas.getJSONObject(0).getBoolean("status"));
    }
}
