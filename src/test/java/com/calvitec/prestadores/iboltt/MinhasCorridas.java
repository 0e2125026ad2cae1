package com.calvitec.prestadores.iboltt;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitec.prestadores.iboltt.fragment.MinhasCorridasFragment;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper, not a test: the rides hub ("Minhas corridas" in the drawer) and what its screens
 * show and ask the stand-in for.
 */
public class MinhasCorridas {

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
                toolbar.getChildAt(i).performClick();
            }
        }
        assertNotNull(tela(principal, MinhasCorridasFragment.class));
    }

    /**
     * The row the list's adapter makes for the position.
     */
    public static View linha(RecyclerView lista, int posicao) {
        RecyclerView.ViewHolder linha = lista.getAdapter().createViewHolder(lista, 0);
        lista.getAdapter().bindViewHolder(linha, posicao);
        return linha.itemView;
    }

    public static String texto(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * "7 de dez", as the charts label a day.
     */
    public static String extenso(LocalDate dia) {
        return dia.getDayOfMonth() + " de " + MESES[dia.getMonthValue() - 1];
    }

    /**
     * "01 de dez / 31 de dez de 2024": the month's first and last day, as the statements label it.
     */
    public static String mes(LocalDate primeiro) {
        LocalDate ultimo = primeiro.plusMonths(1).minusDays(1);
        return String.format("%02d de %s / %02d de %s de %d", 1, MESES[primeiro.getMonthValue() - 1],
                ultimo.getDayOfMonth(), MESES[ultimo.getMonthValue() - 1], ultimo.getYear());
    }

    /**
     * The Monday of the week the given number of weeks before this one.
     */
    public static LocalDate segunda(int semanasAtras) {
        LocalDate hoje = LocalDate.now();
        return hoje.minusDays(hoje.getDayOfWeek().getValue() - 1).minusWeeks(semanasAtras);
    }

    /**
     * Log text written since the given length of it.
     */
    public static String logDesde(int inicio) {
        return StandIn.log().substring(inicio);
    }

    /**
     * The first group of each match of the pattern in the text, in order.
     */
    public static List<String> pedidos(String texto, String regex) {
        List<String> achados = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(texto);
        while (m.find()) {
            achados.add(m.group(1));
        }
        return achados;
    }

    /**
     * The days between two dates, both included, as "yyyy-MM-dd" texts.
     */
    public static List<String> dias(LocalDate de, LocalDate ate) {
        List<String> dias = new ArrayList<>();
        for (long i = 0; i <= ChronoUnit.DAYS.between(de, ate); i++) {
            dias.add(de.plusDays(i).toString());
        }
        return dias;
    }
}
