/*
 * Checks the earnings chart screen opened through MinhasCorridas: the per-day values, the weekly
 * total, the legend, the full-screen dialog and the payment-type tabs. soma and conferirSemana
 * recompute the expected values from StandIn's JSON state, so they follow the seed data rather
 * than fixed numbers. Requests are checked through the log: diasPedidos pulls the day out of each
 * daily earnings request for one payment type, and the tests compare those days with the seven
 * days of the shown week. aba finds a tab's GanhosInfoFragment by its KEY_TIPO_GANHOS argument and
 * waits for its chart; after an arrow tap, esperarGrafico waits for the chart to show again.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static com.calvitec.prestadores.iboltt.MinhasCorridas.dias;
import static com.calvitec.prestadores.iboltt.MinhasCorridas.extenso;
import static com.calvitec.prestadores.iboltt.MinhasCorridas.segunda;
import static com.calvitec.prestadores.iboltt.TesteApp.logDesde;
import static com.calvitec.prestadores.iboltt.TesteApp.pedidos;
import static com.calvitec.prestadores.iboltt.TesteApp.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.MinhasCorridas;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GanhosInfoFragmentTest {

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
    public void meusGanhosMostraOsDiasDaSemanaOTotalALegendaEOGraficoCheio() throws Exception {
        // The mark is taken before opening, so the first week's requests from every tab fall
        // inside logDesde(inicio).
        int inicio = StandIn.log().length();
        AppCompatActivity principal = MinhasCorridas.abrir(R.id.btn_meu_ganhos);
        // The first tab has the "all" argument; its total for today includes both the cash and the
        // card rides.
        View aba = aba(principal, "all");

        assertEquals("Ganhos do serviço Entrega Moto", texto(aba, R.id.txt_tipo_serviço));
        assertEquals(extenso(segunda(0)) + " a " + extenso(segunda(0).plusDays(6)), texto(aba, R.id.txt_label_grafico));
        // hoje: 15,00 em dinheiro + 22,50 no cartão + 5,00 de crédito de cancelamento
        int hoje = LocalDate.now().getDayOfWeek().getValue() - 1;
        // 15.00 + 22.50 + 5.00 = 42.50. The chart prints it with a dot, unlike the R$ amounts with
        // commas on the statement screens.
        assertEquals("42.50", texto(aba, MinhasCorridas.DIAS[hoje]));
        // Checks every day of the current week against the stored data, not only today.
        conferirSemana(aba, 0);
        ListView legenda = aba.findViewById(R.id.lv_legenda);
        // The legend has one row per weekday.
        assertEquals(7, legenda.getAdapter().getCount());
        // The legend row prefixes "R$ " to the same value that the chart shows for that day.
        assertEquals("R$ 42.50", texto(legenda.getAdapter().getView(hoje, null, legenda), R.id.txt_legenda_sem_valor));
        assertTrue(ShadowToast.showedToast("Esse gráfico exibe seus ganhos brutos sem descontos. Para verificar seu"
                + " liquido a receber, consulte o extrato detalhado."));

        aba.findViewById(R.id.fab_all_chart).performClick();
        // The full chart opens as the latest dialog, and each of its days must match the tab's
        // value for the same day.
        AlertDialog cheio = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ganhos do serviço Entrega Moto", texto(cheio.getWindow().getDecorView(), R.id.txt_tipo_serviço));
        for (int dia : MinhasCorridas.DIAS) {
            assertEquals(texto(aba, dia), texto(cheio.getWindow().getDecorView(), dia));
        }
        cheio.findViewById(R.id.imb_close).performClick();
        // imb_close dismisses the full chart dialog.
        assertFalse(cheio.isShowing());

        // "Dinheiro" and "Cartão/ Voucher" ask the stand-in for the week of their payment type
        TabLayout abas = MinhasCorridas.tela(principal, GanhosFragment.class).findViewById(R.id.stl_tabs);
        // Tab i+1 is paired with tipos[i]: tab 1 with D and tab 2 with VC, while tab 0 is the
        // "all" tab.
        String[] tipos = {"D", "VC"};
        for (int i = 0; i < tipos.length; i++) {
            abas.getTabAt(i + 1).select();
            aba(principal, tipos[i]);
            // The log since inicio also holds the requests of the "all" tab, but diasPedidos
            // filters by payment type, so only this tab's seven days are compared.
            assertEquals(dias(segunda(0), segunda(0).plusDays(6)), diasPedidos(logDesde(inicio), tipos[i]));
        }

        MinhasCorridas.voltar(principal, MinhasCorridas.tela(principal, GanhosFragment.class));
    }

    /**
     * The chart asks the stand-in for Monday to Sunday of the week; the left arrow moves one week
     * back, the right one forward again and hides on the current week.
     */
    @Test
    public void aSemanaVaiDeSegundaADomingoEAsSetasAndamUmaSemana() throws Exception {
        int inicio = StandIn.log().length();
        AppCompatActivity principal = MinhasCorridas.abrir(R.id.btn_meu_ganhos);
        View aba = aba(principal, "all");
        assertEquals(dias(segunda(0), segunda(0).plusDays(6)), diasPedidos(logDesde(inicio), "all"));
        // On the current week the forward arrow is INVISIBLE rather than GONE, so it still keeps
        // its place in the layout.
        assertEquals(View.INVISIBLE, aba.findViewById(R.id.imb_rigth_grafico).getVisibility());

        // A new mark, so only the previous week's requests are compared.
        int semanaPassada = StandIn.log().length();
        aba.findViewById(R.id.imb_left_grafico).performClick();
        esperarGrafico(aba);
        // Going one week back, the requests ask for the Monday to Sunday one week earlier.
        assertEquals(dias(segunda(1), segunda(1).plusDays(6)), diasPedidos(logDesde(semanaPassada), "all"));
        assertEquals(extenso(segunda(1)) + " a " + extenso(segunda(1).plusDays(6)), texto(aba, R.id.txt_label_grafico));
        assertEquals(View.VISIBLE, aba.findViewById(R.id.imb_rigth_grafico).getVisibility());

        aba.findViewById(R.id.imb_rigth_grafico).performClick();
        esperarGrafico(aba);
        assertEquals(extenso(segunda(0)) + " a " + extenso(segunda(0).plusDays(6)), texto(aba, R.id.txt_label_grafico));
        assertEquals(View.INVISIBLE, aba.findViewById(R.id.imb_rigth_grafico).getVisibility());
    }

    /**
     * The tab of that payment type, once its chart shows.
     */
    private static View aba(AppCompatActivity principal, String tipo) {
        // An array slot lets the lambda hand back the view it found.
        View[] aba = new View[1];
        TesteApp.esperar(() -> {
            // Scans every fragment on each poll because the tab's fragment may be created after
            // the first check; a later match overwrites an earlier one.
            for (Fragment f : Gaveta.fragmentos(principal.getSupportFragmentManager())) {
                if (f instanceof GanhosInfoFragment && f.getView() != null
                        && tipo.equals(f.getArguments().getString(GanhosInfoFragment.KEY_TIPO_GANHOS))) {
                    aba[0] = f.getView();
                }
            }
            // If the fragment is found but its chart is not yet visible, the wait goes on.
            return aba[0] != null && aba[0].findViewById(R.id.chart).getVisibility() == View.VISIBLE;
        });
        return aba[0];
    }

    private static void esperarGrafico(View aba) {
        TesteApp.esperar(() -> aba.findViewById(R.id.chart).getVisibility() == View.VISIBLE);
    }

    /**
     * Each day's value (blank when zero) and the week's total are the sums of the stored rides and
     * cancellations.
     */
    private static void conferirSemana(View aba, int semanasAtras) throws Exception {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < 7; i++) {
            BigDecimal dia = soma(segunda(semanasAtras).plusDays(i));
            // A zero day shows an empty label. BigDecimal.toString keeps the scale of the stored
            // strings, so 22.50 reads "22.50".
            assertEquals(dia.signum() == 0 ? "" : dia.toString(), texto(aba, MinhasCorridas.DIAS[i]));
            total = total.add(dia);
        }
        // setScale(2) turns a scale-0 zero into "0.00" for a week without earnings; it throws if a
        // sum ever needs rounding.
        assertEquals(total.setScale(2).toString(), texto(aba, R.id.txt_ganhos_semanais));
    }

    /**
     * The seed driver's delivery rides of service 1 finished that day, plus that day's
     * cancellation credits less debits, as the stand-in stores them.
     */
    private static BigDecimal soma(LocalDate dia) throws Exception {
        // Reads StandIn's state again for each day, so the expected values follow the current
        // seed.
        JSONObject estado = new JSONObject(StandIn.estado());
        BigDecimal soma = BigDecimal.ZERO;
        JSONArray corridas = estado.getJSONArray("corridas");
        for (int i = 0; i < corridas.length(); i++) {
            JSONObject corrida = corridas.getJSONObject(i);
            // Counts only the rides of driver 7 with status 6 and service 1 that have a
            // RequestDeliveries entry; the ISO yyyy-MM-dd prefix of finishedAt selects the day.
            if (corrida.optInt("driver_id") == 7 && corrida.getInt("status") == 6 && corrida.getInt("service_id") == 1
                    && corrida.has("RequestDeliveries") && corrida.getString("finishedAt").startsWith(dia.toString())) {
                soma = soma.add(new BigDecimal(corrida.getString("value")));
            }
        }
        JSONArray cancelamentos = estado.getJSONArray("cancelamentos");
        for (int i = 0; i < cancelamentos.length(); i++) {
            JSONObject cancelamento = cancelamentos.getJSONObject(i);
            if (cancelamento.getInt("driver_id") == 7 && cancelamento.getString("date").startsWith(dia.toString())) {
                // Each cancellation adds its credit and subtracts its debit; a credit of 5.00 with
                // a debit of 0 adds 5.00.
                soma = soma.add(new BigDecimal(cancelamento.getString("credit"))).subtract(new BigDecimal(cancelamento.getString("debit")));
            }
        }
        return soma;
    }

    private static List<String> diasPedidos(String log, String tipo) {
        // (\S+) captures the day in the path. The trailing space ends the match right after the
        // payment type, so "D" does not also match a longer type.
        return pedidos(log, "GET /api/v1/extractdaily/delivery/day/(\\S+)/service/1/driver/7/paymentType/" + tipo + " ");
    }
}
