package com.calvitec.prestadores.iboltt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper, not a test: the seed driver logs in, the main screen opens and a screen is
 * chosen in its drawer, as a user would.
 */
public class Gaveta {

    /**
     * Logs in, starts IbolttActivity and taps the drawer item; returns the activity.
     */
    public static AppCompatActivity abrir(int itemMenu) {
        AppCompatActivity principal = Robolectric.buildActivity(IbolttActivity.class, TesteApp.logar()).setup().get();
        escolher(principal, itemMenu);
        return principal;
    }

    /**
     * Taps a drawer item of the open main screen.
     */
    public static void escolher(AppCompatActivity principal, int itemMenu) {
        NavigationView nav = principal.findViewById(R.id.navigation_view);
        // performIdentifierAction returns false when the item isn't in the menu or nothing handles
        // it, and the assertion then fails.
        assertTrue(nav.getMenu().performIdentifierAction(itemMenu, 0));
        // Runs the posted work, such as the fragment transaction the tap starts, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment of the given class the activity holds (directly or in the tabs), or null.
     */
    public static <T extends Fragment> T fragmento(AppCompatActivity principal, Class<T> classe) {
        for (Fragment f : fragmentos(principal.getSupportFragmentManager())) {
            // Fragments without a view are skipped. The first match in depth-first order wins.
            if (classe.isInstance(f) && f.getView() != null) {
                return classe.cast(f);
            }
        }
        return null;
    }

    /**
     * Every fragment the manager holds, with the ones nested in them (a screen's tabs).
     */
    public static List<Fragment> fragmentos(FragmentManager gerenciador) {
        List<Fragment> todos = new ArrayList<>();
        for (Fragment f : gerenciador.getFragments()) {
            todos.add(f);
            // Only added fragments are descended into, because getChildFragmentManager throws on a
            // fragment that is not attached.
            if (f.isAdded()) {
                todos.addAll(fragmentos(f.getChildFragmentManager()));
            }
        }
        return todos;
    }
}
