/*
 * Robolectric tests for RankingFragment, opened from the "my rides" screen through the
 * MinhasCorridas helpers. Once the screen loads, it shows the star average and one ranking request
 * per day of the week. It also shows the points for each day, which conferirSemana recomputes from
 * the finished rides in StandIn's state. Tests also move back one week, open the full chart
 * dialog, and retry after a refused request or while a load is still running. Each test marks
 * StandIn's log length first, so it reads only its own requests.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static com.calvitec.prestadores.iboltt.MinhasCorridas.dias;
import static com.calvitec.prestadores.iboltt.MinhasCorridas.extenso;
import static com.calvitec.prestadores.iboltt.MinhasCorridas.segunda;
import static com.calvitec.prestadores.iboltt.TesteApp.logDesde;
import static com.calvitec.prestadores.iboltt.TesteApp.pedidos;
import static com.calvitec.prestadores.iboltt.TesteApp.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.MinhasCorridas;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.preferences.Motorista;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        // MinhasCorridas.longeDaMeiaNoite runs before the StandIn reset in every test.
        MinhasCorridas.longeDaMeiaNoite();
        StandIn.reiniciar();
    }

    @Test
    public void meuRankingMostraEstrelasPontosDeCadaDiaDaSemanaERanking() throws Exception {
        // The log mark lets the request check below see only the requests this screen sent.
        int inicio = StandIn.log().length();
        AppCompatActivity principal = MinhasCorridas.abrir(R.id.btn_meu_ranking);
        View tela = MinhasCorridas.tela(principal, RankingFragment.class);
        esperarCarregar(tela);

        // média das 13 notas das corridas finalizadas (59 / 13)
        assertEquals("4.5", texto(tela, R.id.txt_scores));
        assertEquals(4.5f, ((RatingBar) tela.findViewById(R.id.rab_star)).getRating(), 0.01f);
        // The regex captures the first day of each ranking request. The captured days must match
        // what MinhasCorridas.dias lists from this week's Monday to Sunday, one request per day.
        assertEquals(dias(segunda(0), segunda(0).plusDays(6)),
                pedidos(logDesde(inicio), "POST /api/v1/drivers/7/Ranking de (\\S+) a "));
        conferirSemana(tela, 0);
        // The right arrow is invisible on the current week. It becomes visible after going back
        // one week, since a later week then exists.
        assertEquals(View.INVISIBLE, tela.findViewById(R.id.imb_rigth_scores).getVisibility());

        int semanaPassada = StandIn.log().length();
        tela.findViewById(R.id.imb_left_scores).performClick();
        esperarCarregar(tela);
        assertEquals(dias(segunda(1), segunda(1).plusDays(6)),
                pedidos(logDesde(semanaPassada), "POST /api/v1/drivers/7/Ranking de (\\S+) a "));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.imb_rigth_scores).getVisibility());

        // The full chart dialog must repeat the same day texts and legends as the screen. It is
        // closed again so that no dialog is left open.
        tela.findViewById(R.id.fab_all_chart).performClick();
        View cheio = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        for (int id : new int[]{R.id.txt_dia_seg, R.id.txt_dia_dom, R.id.txt_legenda_pontuacao_semana,
                R.id.txt_legenda_pontos_ranking_semana}) {
            assertEquals(texto(tela, id), texto(cheio, id));
        }
        cheio.findViewById(R.id.imb_close).performClick();

        MinhasCorridas.voltar(principal, tela);
    }

    @Test
    public void tentarNovamenteDepoisDeUmaFalhaCarregaEstrelasEPontos() throws Exception {
        int inicio = StandIn.log().length();
        AppCompatActivity principal = Gaveta.abrir(R.id.nav_minhas_corridas);
        // The stored driver JSON is kept as it is, so it can be restored for the retry after the
        // refused request.
        String motorista = ReadWriter.ler(ReadWriter.KEY_MOTORISTA_JSON, principal, "");
        // um registro de motorista que não é o da sessão: o servidor recusa (403)
        Motorista.setMotoristaJson(principal, motorista.replace("\"id\":7", "\"id\":8"));
        Gaveta.fragmento(principal, MinhasCorridasFragment.class).getView().findViewById(R.id.btn_meu_ranking).performClick();
        View tela = MinhasCorridas.tela(principal, RankingFragment.class);
        // After a failure the message is shown and the chart stays visible, while the star rating
        // is hidden.
        TesteApp.esperar(() -> tela.findViewById(R.id.txt_mensagem_star).getVisibility() == View.VISIBLE
                && "Não foi possível carregar as informações.".equals(texto(tela, R.id.txt_mensagem_star))
                && tela.findViewById(R.id.chart).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tela.findViewById(R.id.rab_star).getVisibility());
        assertTrue(logDesde(inicio).contains("POST /api/v1/drivers/8/scores -> 403"));

        Motorista.setMotoristaJson(principal, motorista);
        // With the real driver record back, retrying loads the average. The error message then
        // goes away.
        tela.findViewById(R.id.btn_tentar_novamente).performClick();
        esperarCarregar(tela);
        assertEquals("4.5", texto(tela, R.id.txt_scores));
        assertEquals(View.GONE, tela.findViewById(R.id.txt_mensagem_star).getVisibility());
    }

    @Test
    public void tentarNovamenteDuranteACargaNaoSomaASemanaDuasVezes() throws Exception {
        View tela = MinhasCorridas.tela(MinhasCorridas.abrir(R.id.btn_meu_ranking), RankingFragment.class);
        // Retrying while the first load is still running starts a second load on top of it.
        tela.findViewById(R.id.btn_tentar_novamente).performClick();
        esperarCarregar(tela);
        // a second of answers, for days the first load would still be asking
        long fim = System.currentTimeMillis() + 1000;
        TesteApp.esperar(() -> System.currentTimeMillis() > fim);
        conferirSemana(tela, 0);
    }

    /**
     * The screen counts as loaded only when both the chart and the star rating are visible.
     */
    private static void esperarCarregar(View tela) {
        TesteApp.esperar(() -> tela.findViewById(R.id.chart).getVisibility() == View.VISIBLE
                && tela.findViewById(R.id.rab_star).getVisibility() == View.VISIBLE);
    }

    /**
     * Each day shows 10 points per ride the seed driver finished that day (blank when none), the
     * week their sum and the ranking points the star average times the sum.
     */
    private static void conferirSemana(View tela, int semanasAtras) throws Exception {
        // The label spans the week's Monday to its Sunday, written with MinhasCorridas.extenso.
        assertEquals(extenso(segunda(semanasAtras)) + " a " + extenso(segunda(semanasAtras).plusDays(6)),
                texto(tela, R.id.txt_label_scores));
        JSONArray corridas = new JSONObject(StandIn.estado()).getJSONArray("corridas");
        int semana = 0;
        for (int i = 0; i < 7; i++) {
            String dia = segunda(semanasAtras).plusDays(i).toString();
            int pontos = 0;
            for (int c = 0; c < corridas.length(); c++) {
                JSONObject corrida = corridas.getJSONObject(c);
                // Only rides with driver_id 7, status 6 and a finishedAt starting with the day's
                // string count. optInt gives 0 when driver_id is missing, so unassigned rides
                // never match.
                if (corrida.optInt("driver_id") == 7 && corrida.getInt("status") == 6
                        && corrida.getString("finishedAt").startsWith(dia)) {
                    pontos += 10;
                }
            }
            assertEquals(pontos == 0 ? "" : String.valueOf(pontos), texto(tela, MinhasCorridas.DIAS[i]));
            semana += pontos;
        }
        assertEquals(String.valueOf(semana), texto(tela, R.id.txt_legenda_pontuacao_semana));
        // BigDecimal keeps the one decimal of 4.5, so a week of 30 points shows "135.0" and an
        // empty week shows "0.0".
        assertEquals(new BigDecimal("4.5").multiply(new BigDecimal(semana)).toString(),
                texto(tela, R.id.txt_legenda_pontos_ranking_semana));
    }
}
