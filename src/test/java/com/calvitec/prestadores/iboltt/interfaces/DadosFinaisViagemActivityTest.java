/*
 * Runs a taxi driver through two accepted rides shown as tabs: on the second tab it calls the
 * client, starts and finishes the ride, then checks the trip summary and what the main screen
 * shows afterwards. The finish must reach the server and open DadosFinaisViagemActivity with the
 * fare and the coupon. Once that screen closes, the main screen falls back to the single-ride
 * fragment for the remaining ride, whose server status is read at the end.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragment;
import com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragmentMultiple;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DadosFinaisViagemActivityTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
    }

    @Test
    public void taxiFinalizadoNumaAbaMostraOResumoEAOutraCorridaFicaComoAtual() throws Exception {
        // Called before aceitar so the rides are accepted by a taxi driver; the finish request
        // then uses the runningtaxi path.
        CorridaAceita.motoristaDeTaxi();
        AppCompatActivity tela = CorridaAceita.aceitar("Avenida Paulista", "Rua Vergueiro");
        ((TabLayout) tela.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View segunda = null;
        // The tabs are child fragments of the current fragment; the one whose indexCorrida is 2
        // holds the second ride's view.
        for (Fragment f : CorridaAceita.tela(tela).getChildFragmentManager().getFragments()) {
            if (((DadosCorridaFragmentMultiple) f).indexCorrida == 2) {
                segunda = f.getView();
            }
        }
        // Copied into a final variable so the wait lambda below can capture it.
        View aba = segunda;
        assertEquals("Rafael Souza", ((TextView) aba.findViewById(R.id.txt_cliente)).getText().toString());
        aba.findViewById(R.id.btn_telefonar).performClick();
        // Calling the client asks for confirmation first; the dial intent is read only after the
        // positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tel:(11) 93456-7890", CorridaAceita.aberta(tela).getData().toString());

        aba.findViewById(R.id.btn_iniciar).performClick();
        // Finalizar is waited for because it only shows after Iniciar has taken effect.
        TesteApp.esperar(() -> aba.findViewById(R.id.btn_finalizar).isShown());
        aba.findViewById(R.id.btn_finalizar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent resumo = CorridaAceita.aberta(tela);
        assertEquals(DadosFinaisViagemActivity.class.getName(), resumo.getComponent().getClassName());
        // 122 is the id the finish request uses for the second ride.
        assertTrue(CorridaAceita.pedidos().contains("PUT /api/v1/runningtaxi/finish/122 -> 200"));

        Activity fim = Robolectric.buildActivity(DadosFinaisViagemActivity.class, resumo).setup().get();
        assertEquals("FIM DA VIAGEM", ((Toolbar) fim.findViewById(R.id.toolbar)).getTitle());
        assertEquals("R$ 31.70", ((TextView) fim.findViewById(R.id.txt_valor)).getText().toString());
        assertEquals("PRIMEIRA10", ((TextView) fim.findViewById(R.id.txt_nome_cupom)).getText().toString());
        assertTrue(fim.findViewById(R.id.ll_aviso_cupom).isShown());
        fim.findViewById(R.id.btn_fechar).performClick();
        assertTrue(fim.isFinishing());

        // Pausing and resuming the main activity stands in for returning from the summary screen.
        CorridaAceita.controle.pause().resume();
        TesteApp.esperar(() -> CorridaAceita.tela(tela) instanceof DadosCorridaFragment);
        assertEquals("Juliana Rocha", ((TextView) tela.findViewById(R.id.txt_cliente)).getText().toString());
        // The remaining ride, 103 on the server, must have status 4.
        assertEquals(4, CorridaAceita.noServidor(103).getInt("status"));
    }
}
