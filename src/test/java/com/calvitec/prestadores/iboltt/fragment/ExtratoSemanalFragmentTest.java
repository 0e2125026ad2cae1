/*
 * Opens the weekly statement through MinhasCorridas and checks the list of four weeks, each
 * labelled Monday to Sunday with the year of its Monday. Tapping a card asks StandIn for that week
 * and shows a detail dialog, which abrir returns as its decor view once it contains the balance
 * status field. The test reads one unpaid week and one paid week from the seeded data, then goes
 * back through MinhasCorridas.voltar.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static com.calvitec.prestadores.iboltt.MinhasCorridas.segunda;
import static com.calvitec.prestadores.iboltt.TesteApp.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitec.prestadores.iboltt.MinhasCorridas;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;

import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtratoSemanalFragmentTest {

    /**
     * The dates on screen are compared in dd/MM/yyyy.
     */
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        // Runs before each reset, because the expected week labels are computed from today's date
        // by segunda.
        MinhasCorridas.longeDaMeiaNoite();
        StandIn.reiniciar();
    }

    @Test
    public void extratoSemanalListaAsSemanasECadaUmaAbreSeusValores() {
        AppCompatActivity principal = MinhasCorridas.abrir(R.id.btn_extrato_semanal);
        View tela = MinhasCorridas.tela(principal, ExtratoDetalhadoSemanalFragment.class);
        RecyclerView semanas = tela.findViewById(R.id.rv_extrato_detalhado_semanal);
        // Waits for the list to become visible before reading its count.
        TesteApp.esperar(() -> semanas.getVisibility() == View.VISIBLE);
        assertEquals(4, semanas.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            View semana = MinhasCorridas.linha(semanas, i);
            // Position i is the week i weeks ago: 0 is the current week, and each label runs from
            // its Monday to the Sunday six days later.
            assertEquals(descricao(i), texto(semana, R.id.txt_descricao));
            // The year of the week's Monday, so a week that starts in one year and ends in the
            // next shows the earlier year.
            assertEquals(String.valueOf(segunda(i).getYear()), texto(semana, R.id.txt_ano));
        }

        // a semana passada: 6 diárias de 5,00, lançamento avulso de 15,00, ainda não paga
        int inicio = StandIn.log().length();
        // Opening position 1 sends the request for week 303 of driver 7, checked on the next line.
        View dialogo = abrir(semanas, 1);
        assertTrue(TesteApp.logDesde(inicio).contains("GET /api/extract/week/303/driver/7 -> 200"));
        assertEquals(descricao(1), texto(dialogo, R.id.txt_data));
        assertEquals("Não Pago", texto(dialogo, R.id.txt_status_saldo));
        assertEquals("6", texto(dialogo, R.id.txt_quantidade_diaria));
        // Six daily charges of 5,00 make 6 × 5,00 = R$ 30,00.
        assertEquals("R$ 30,00", texto(dialogo, R.id.txt_valor_diarias));
        assertEquals("R$ 15,00", texto(dialogo, R.id.txt_valor_avulso_lancado));
        assertEquals("R$ 1,50", texto(dialogo, R.id.txt_diaria_sobre_avulso));
        assertEquals("Ressarcimento de pedágio", texto(dialogo, R.id.txt_detalhes));
        // An unpaid week hides the settlement date.
        assertEquals(View.GONE, dialogo.findViewById(R.id.txt_data_baixa).getVisibility());
        // showedToast accepts this toast if it was shown at any point during the test.
        assertTrue(ShadowToast.showedToast("O valor depositado pode ter pequenas diferenças em relação ao líquido"
                + " exibido dependendo de seu banco de recebimento."));
        // Closing first matters: the wait in abrir would otherwise match this dialog at once.
        dialogo.findViewById(R.id.imb_fechar).performClick();

        // duas semanas atrás: paga, baixa dois dias depois do domingo
        dialogo = abrir(semanas, 2);
        assertEquals("Pago", texto(dialogo, R.id.txt_status_saldo));
        // The settlement date is Monday plus 8 days; a Monday on day d gives day d+8, the Tuesday
        // after that week's Sunday.
        assertEquals(segunda(2).plusDays(8).format(DATA), texto(dialogo, R.id.txt_data_baixa));
        assertEquals("Bônus por 50 entregas no mês", texto(dialogo, R.id.txt_detalhes));

        MinhasCorridas.voltar(principal, MinhasCorridas.tela(principal, ExtratoSemanalFragment.class));
    }

    private static String descricao(int semanasAtras) {
        // Builds the label from the Monday on day d to the Sunday on day d+6, both formatted with
        // DATA.
        return segunda(semanasAtras).format(DATA) + " a " + segunda(semanasAtras).plusDays(6).format(DATA);
    }

    /**
     * Taps the week's card and returns the detail dialog once it shows.
     */
    private static View abrir(RecyclerView semanas, int posicao) {
        // Taps the card view inside the row rather than the row itself.
        MinhasCorridas.linha(semanas, posicao).findViewById(R.id.card_extrato_semanal).performClick();
        // The latest dialog may still be an earlier one or not yet filled in, so the wait ends
        // only when it is showing and contains the status field.
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_status_saldo) != null);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // The decor view lets texto find the fields of the dialog's custom layout by id.
        return dialogo.getWindow().getDecorView();
    }
}
