/*
 * Opens the ride list from the MinhasCorridas hub, checks through
 * ExtratoDetalhadoFragmentTest.conferirMes that it shows the current month with the right arrow
 * hidden, and then returns to the hub. StandIn is started once for the class and reset before each
 * test.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.MinhasCorridas;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListaCorridasFragmentTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        MinhasCorridas.longeDaMeiaNoite();
        StandIn.reiniciar();
    }

    @Test
    public void listaDeCorridasDoHubMostraOMesAtualEVoltaAoHub() throws Exception {
        // The StandIn log length before the screen opens marks where this test's entries begin,
        // and it is handed to conferirMes.
        int inicio = StandIn.log().length();
        AppCompatActivity principal = MinhasCorridas.abrir(R.id.btn_lista_de_corridas);
        View tela = MinhasCorridas.tela(principal, ListaCorridasFragment.class);
        ExtratoDetalhadoFragmentTest.conferirMes(principal, tela, 0, inicio);
        // INVISIBLE, not GONE, so the arrow keeps its space in the layout.
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.imb_direita_detalhamento).getVisibility());

        MinhasCorridas.voltar(principal, tela);
    }
}
