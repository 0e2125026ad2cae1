/*
 * Calls ExtratoDetalhadoSemanalAdapter's CarregarDadosHandler.openDialog directly with JSON answer
 * text, so no request is made. It then reads the dialog and toast that the answer produces through
 * Robolectric's shadows.
 */
package com.calvitec.prestadores.iboltt.adp;

import static com.calvitec.prestadores.iboltt.TesteApp.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtratoDetalhadoSemanalAdapterTest {

    /**
     * A week's answer without "saldoPagoSimNao" shows "Não Pago"; an empty answer shows the notice.
     */
    @Test
    public void semanaSemIndicadorDePagamentoMostraNaoPagoESemDadosMostraOAviso() {
        // A bare AppCompatActivity set up by Robolectric is the context the adapter needs. The
        // adapter's list stays empty because only the handler's dialog is checked.
        AppCompatActivity tela = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExtratoDetalhadoSemanalAdapter adapter = new ExtratoDetalhadoSemanalAdapter(new ArrayList<>(), tela);

        // The answer holds only valorDinheiro, with no saldoPagoSimNao, so the status must come
        // out as "Não Pago".
        adapter.new CarregarDadosHandler("07/12/2026 a 13/12/2026", "304")
                .openDialog("{\"valorDinheiro\":\"R$ 40,90\"}", "07/12/2026 a 13/12/2026");
        // getLatestAlertDialog is the dialog openDialog just showed; its decor view is searched
        // for the field ids.
        View dialogo = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("Não Pago", texto(dialogo, R.id.txt_status_saldo));
        assertEquals("R$ 40,90", texto(dialogo, R.id.txt_valor_dinheiro));

        // With "{}" the check moves from a dialog to the toast text.
        adapter.new CarregarDadosHandler("07/12/2026 a 13/12/2026", "304").openDialog("{}", "07/12/2026 a 13/12/2026");
        assertTrue(ShadowToast.showedToast("Não há dados para exibir."));
    }
}
