package com.calvitec.prestadores.iboltt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.interfaces.LoginActivity;

import androidx.core.content.FileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper, not a test: waits for the app's background work, reads what a test looks at (the
 * stand-in's log since a mark, a view's text), and logs the seed driver in through LoginActivity
 * against the stand-in backend, as a user would.
 */
public class TesteApp {

    public static final String EMAIL = "motorista@exemplo.com.br";
    public static final String SENHA = "123456";

    /**
     * Runs the main looper (AsyncTask results, posted work) until the condition holds, up to 20 s.
     */
    public static void esperar(BooleanSupplier condicao) {
        // Uses a wall-clock deadline because background work runs on real threads that idling
        // alone does not wait for.
        long fim = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fim) {
            // Idles before each check so that results already posted to the main looper are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives background threads time between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops waiting at once. The fail below then ends
                // the test.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // fail throws AssertionError, so a caller never continues past a condition that did not
        // hold.
        fail("a condição esperada não aconteceu em 20 s");
    }

    /**
     * The stand-in's log written since the given length of it: the log lasts the whole JVM, so a
     * test takes StandIn.log().length() before its action and looks only after that mark.
     */
    public static String logDesde(int inicio) {
        // For example, a mark of 120 with the log now 300 long returns the last 180 characters.
        return StandIn.log().substring(inicio);
    }

    /**
     * The first group of each match of the pattern in the text, in order.
     */
    public static List<String> pedidos(String texto, String regex) {
        List<String> achados = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(texto);
        while (m.find()) {
            // The regex needs at least one capturing group. Without one, group(1) throws
            // IndexOutOfBoundsException.
            achados.add(m.group(1));
        }
        return achados;
    }

    public static String texto(View tela, int id) {
        // The id must name a TextView (EditText included), otherwise this throws
        // ClassCastException.
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * FileProvider keeps the files folder of the first test that used it, and each test has its own:
     * tests that hand photos through it forget that folder first.
     */
    public static void esquecerPastasDoFileProvider() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Types the login and password into LoginActivity and taps "Entrar".
     */
    public static void tentar(Activity login, String emailOuCelular, String senha) {
        ((EditText) login.findViewById(R.id.edtEmailouCelular)).setText(emailOuCelular);
        ((EditText) login.findViewById(R.id.edtSenha)).setText(senha);
        // The click runs synchronously, but the login answer arrives later, so callers must wait.
        login.findViewById(R.id.btnLogin).performClick();
    }

    /**
     * Tries the login and waits for the screen it opens.
     */
    public static Intent entrar(Activity login, String emailOuCelular, String senha) {
        tentar(login, emailOuCelular, senha);
        // One-element array because the lambda can only capture effectively final locals.
        Intent[] aberta = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so aberta holds the only copy of
        // it.
        esperar(() -> (aberta[0] = shadowOf(login).getNextStartedActivity()) != null);
        return aberta[0];
    }

    /**
     * Logs the seed driver in through LoginActivity; the app's preferences then hold the session.
     */
    public static Intent logar() {
        // setup() runs create, start and resume, so the views exist before typing.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent aberta = entrar(login, EMAIL, SENHA);
        assertNotNull(aberta);
        // The seed driver's login must open IbolttActivity. Any other screen fails here.
        assertEquals(IbolttActivity.class.getName(), aberta.getComponent().getClassName());
        return aberta;
    }
}
