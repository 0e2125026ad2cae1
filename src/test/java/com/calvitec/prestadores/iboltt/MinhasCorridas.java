package com.calvitec.prestadores.iboltt;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitec.prestadores.iboltt.fragment.MinhasCorridasFragment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper, not a test: the rides hub ("Minhas corridas" in the drawer) and what its screens
 * show and ask the stand-in for.
 */
public class MinhasCorridas {

    /**
     * The week's day values, Monday to Sunday, as the earnings and points screens show them.
     */
    public static final int[] DIAS = {R.id.txt_dia_seg, R.id.txt_dia_ter, R.id.txt_dia_qua, R.id.txt_dia_qui,
            R.id.txt_dia_sex, R.id.txt_dia_sab, R.id.txt_dia_dom};

    /**
     * Must match the app's abbreviations for extenso and mes to compare equal to the screen.
     */
    private static final String[] MESES = {"jan", "fev", "mar", "abr", "mai", "jun", "jul", "ago", "set", "out", "nov", "dez"};

    /**
     * Logs in, opens the hub from the drawer and taps one of its buttons; returns the main screen.
     */
    public static AppCompatActivity abrir(int botao) {
        AppCompatActivity principal = Gaveta.abrir(R.id.nav_minhas_corridas);
        Gaveta.fragmento(principal, MinhasCorridasFragment.class).getView().findViewById(botao).performClick();
        return principal;
    }

    /**
     * Waits until the activity shows a fragment of the class and returns its view.
     */
    public static View tela(AppCompatActivity principal, Class<? extends Fragment> classe) {
        TesteApp.esperar(() -> Gaveta.fragmento(principal, classe) != null);
        return Gaveta.fragmento(principal, classe).getView();
    }

    /**
     * Taps the toolbar's back arrow of the screen and checks the hub is shown again.
     */
    public static void voltar(AppCompatActivity principal, View tela) {
        Toolbar toolbar = tela.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                // Clicks every ImageButton in the toolbar. The back arrow is expected to be the
                // only one.
                toolbar.getChildAt(i).performClick();
            }
        }
        assertNotNull(tela(principal, MinhasCorridasFragment.class));
    }

    /**
     * The row the list's adapter makes for the position.
     */
    public static View linha(RecyclerView lista, int posicao) {
        // Builds a detached row with view type 0, so this assumes the adapter has a single row
        // type.
        RecyclerView.ViewHolder linha = lista.getAdapter().createViewHolder(lista, 0);
        lista.getAdapter().bindViewHolder(linha, posicao);
        return linha.itemView;
    }

    /**
     * "7 de dez", as the charts label a day.
     */
    public static String extenso(LocalDate dia) {
        // The day is not zero-padded: "7 de dez", not "07 de dez".
        return dia.getDayOfMonth() + " de " + MESES[dia.getMonthValue() - 1];
    }

    /**
     * "01 de dez / 31 de dez de 2024": the month's first and last day, as the statements label it.
     */
    public static String mes(LocalDate primeiro) {
        // Always prints day 01, so primeiro must be the first of a month. February of a leap year
        // gives "01 de fev / 29 de fev de" followed by the year.
        LocalDate ultimo = primeiro.plusMonths(1).minusDays(1);
        return String.format("%02d de %s / %02d de %s de %d", 1, MESES[primeiro.getMonthValue() - 1],
                ultimo.getDayOfMonth(), MESES[ultimo.getMonthValue() - 1], ultimo.getYear());
    }

    /**
     * The Monday of the week the given number of weeks before this one.
     */
    public static LocalDate segunda(int semanasAtras) {
        LocalDate hoje = LocalDate.now();
        // Monday has value 1, so on a Thursday (4) this goes back 3 days. Each week in
        // semanasAtras goes back 7 more.
        return hoje.minusDays(hoje.getDayOfWeek().getValue() - 1).minusWeeks(semanasAtras);
    }

    /**
     * The seed's dates are fixed when StandIn.reiniciar() loads it, the app reads the clock and
     * the tests LocalDate.now(): less than two minutes before midnight, this waits until just
     * after it, so that all three see the same day. Called first in @Before.
     */
    public static void longeDaMeiaNoite() {
        LocalDateTime agora = LocalDateTime.now();
        // At 23:59:00, falta is 60 s and the sleep lasts 61 s, ending just after midnight.
        Duration falta = Duration.between(agora, agora.toLocalDate().plusDays(1).atStartOfDay());
        if (falta.compareTo(Duration.ofMinutes(2)) < 0) {
            try {
                Thread.sleep(falta.plusSeconds(1).toMillis());
            } catch (InterruptedException e) {
                // Restores the interrupt flag, and the test goes on without having waited.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The days between two dates, both included, as "yyyy-MM-dd" texts.
     */
    public static List<String> dias(LocalDate de, LocalDate ate) {
        List<String> dias = new ArrayList<>();
        // Both ends are included, so equal dates give one day. When de is after ate, the list is
        // empty.
        for (long i = 0; i <= ChronoUnit.DAYS.between(de, ate); i++) {
            dias.add(de.plusDays(i).toString());
        }
        return dias;
    }
}
