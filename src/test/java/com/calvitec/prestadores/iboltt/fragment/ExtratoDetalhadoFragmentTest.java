package com.calvitec.prestadores.iboltt.fragment;

import static com.calvitec.prestadores.iboltt.TesteApp.texto;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.MinhasCorridas;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtratoDetalhadoFragmentTest {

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
    public void extratoDetalhadoDoMenuListaAsCorridasDoMesEmPassageirosEEntregas() throws Exception {
        int inicio = StandIn.log().length();
        AppCompatActivity principal = Gaveta.abrir(R.id.nav_extrato_detalhado);
        // The log length is taken before opening, so the month request made on opening is counted.
        conferirMes(principal, MinhasCorridas.tela(principal, ExtratoDetalhadoFragment.class), 0, inicio);

        // a corrida mais recente: a entrega de hoje às 09:30, paga no cartão
        View linha = MinhasCorridas.linha(aba(principal, ExtratoDetalhadoEntregaFragment.class).findViewById(R.id.rv_extrato_detalhado), 0);
        // The ride date shows as dd/MM/yyyy followed by the time.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 09:30", texto(linha, R.id.txt_data));
        assertEquals("R$ 22,50", texto(linha, R.id.txt_preco));
        assertEquals("Aline Costa", texto(linha, R.id.txt_cliente));
        assertEquals("Pizzaria Bella Napoli", texto(linha, R.id.txt_empresa));
        assertEquals("Rua Haddock Lobo, 320 - Cerqueira César", texto(linha, R.id.txt_endereco_origem));
        assertEquals("Rua Itapeva, 150 - Bela Vista", texto(linha, R.id.txt_endereco_destino));
    }

    /**
     * Each month is asked for from its first to its last day; the arrows move one month (the
     * right one hidden on the current month), and a month without rides shows the notice.
     */
    @Test
    public void oMesVaiDoPrimeiroAoUltimoDiaEUmMesSemCorridasMostraOAviso() throws Exception {
        int inicio = StandIn.log().length();
        AppCompatActivity principal = Gaveta.abrir(R.id.nav_extrato_detalhado);
        View tela = MinhasCorridas.tela(principal, ExtratoDetalhadoFragment.class);
        conferirMes(principal, tela, 0, inicio);
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.imb_direita_detalhamento).getVisibility());

        mudarMes(principal, tela, R.id.imb_esquerda_extrato, 1);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.imb_direita_detalhamento).getVisibility());

        // as corridas guardadas são dos últimos 24 dias
        mudarMes(principal, tela, R.id.imb_esquerda_extrato, 2);
        for (Class<? extends FragmentCustonIboltt> aba : new Class[]{ExtratoDetalhadoParticularFragment.class, ExtratoDetalhadoEntregaFragment.class}) {
            // With no rides that month, both tabs show the notice instead of a list.
            assertEquals(View.VISIBLE, aba(principal, aba).findViewById(R.id.ll_aviso_dados).getVisibility());
        }

        mudarMes(principal, tela, R.id.imb_direita_detalhamento, 1);
        mudarMes(principal, tela, R.id.imb_direita_detalhamento, 0);
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.imb_direita_detalhamento).getVisibility());
    }

    /**
     * Taps an arrow and checks the month it leads to.
     */
    private static void mudarMes(AppCompatActivity principal, View tela, int seta, int mesesAtras) throws Exception {
        // The log length is read at each tap. On the way back, an older request for the same month
        // is already in the log and would end the wait too early.
        int inicio = StandIn.log().length();
        tela.findViewById(seta).performClick();
        conferirMes(principal, tela, mesesAtras, inicio);
    }

    /**
     * Waits for the month's answer and checks its label, the period asked for (since the log
     * length inicio, taken before the action), the tab the driver of deliveries starts on, and
     * that each tab lists the stored rides of its kind.
     */
    static void conferirMes(AppCompatActivity principal, View tela, int mesesAtras, int inicio) throws Exception {
        // plusMonths(1).minusDays(1) gives the month's own last day, from 28 to 31, so February
        // ends on the 28th or 29th.
        LocalDate primeiro = LocalDate.now().withDayOfMonth(1).minusMonths(mesesAtras);
        String pedido = "historic/running de " + primeiro + " a " + primeiro.plusMonths(1).minusDays(1);
        // The tabs only show after the answer arrives. Waiting on both keeps the counts below from
        // reading the previous month's lists.
        TesteApp.esperar(() -> TesteApp.logDesde(inicio).contains(pedido) && tela.findViewById(R.id.vp_tabs).getVisibility() == View.VISIBLE);
        assertEquals(MinhasCorridas.mes(primeiro), texto(tela, R.id.txt_datas_extrato));
        // Item 1 is the deliveries tab, which the screen opens on.
        assertEquals(1, ((ViewPager) tela.findViewById(R.id.vp_tabs)).getCurrentItem());
        assertEquals(corridas(primeiro, "RequestTaxiDrivers"), linhas(aba(principal, ExtratoDetalhadoParticularFragment.class)));
        assertEquals(corridas(primeiro, "RequestDeliveries"), linhas(aba(principal, ExtratoDetalhadoEntregaFragment.class)));
    }

    /**
     * The tab's view once it shows its list or its notice.
     */
    static View aba(AppCompatActivity principal, Class<? extends FragmentCustonIboltt> classe) {
        // The fragment can be missing at first. ll_carregando_dados becoming GONE means the load
        // has ended, with either a list or the notice.
        TesteApp.esperar(() -> Gaveta.fragmento(principal, classe) != null
                && Gaveta.fragmento(principal, classe).getView().findViewById(R.id.ll_carregando_dados).getVisibility() == View.GONE);
        return Gaveta.fragmento(principal, classe).getView();
    }

    static int linhas(View aba) {
        RecyclerView lista = aba.findViewById(R.id.rv_extrato_detalhado);
        // A hidden list counts as zero rows, whatever its adapter still holds, because the notice
        // stands in its place.
        return lista.getVisibility() == View.VISIBLE ? lista.getAdapter().getItemCount() : 0;
    }

    /**
     * How many rides of that kind the seed driver finished in the month, as the stand-in stores them.
     */
    static int corridas(LocalDate primeiro, String tipo) throws Exception {
        JSONArray corridas = new JSONObject(StandIn.estado()).getJSONArray("corridas");
        int quantas = 0;
        for (int i = 0; i < corridas.length(); i++) {
            JSONObject corrida = corridas.getJSONObject(i);
            // optInt gives 0 when driver_id is absent, so such rides never count.
            if (corrida.optInt("driver_id") == 7 && corrida.getInt("status") == 6 && corrida.has(tipo)
                    && corrida.getString("finishedAt").startsWith(primeiro.toString().substring(0, 7))) {
                quantas++;
            }
        }
        return quantas;
    }
}
