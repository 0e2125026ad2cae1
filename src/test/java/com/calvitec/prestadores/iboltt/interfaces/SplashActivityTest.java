/*
 * Robolectric tests of splash routing. A logged-out user goes to InicialActivity, whose buttons
 * lead to login and to registration. A logged-in user goes to IbolttActivity. abrirSplash idles
 * the main looper for one second so the splash's delayed step runs, asserts that the splash is
 * finishing, and returns the intent it started.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
    }

    private static Intent abrirSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without this idle the splash would not yet have started anything, and
        // getNextStartedActivity would return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void deslogadoLevaAoInicialEDeleAoLoginEAoCadastro() {
        Intent inicial = abrirSplash();
        assertEquals(InicialActivity.class.getName(), inicial.getComponent().getClassName());

        Activity tela = Robolectric.buildActivity(InicialActivity.class, inicial).setup().get();
        tela.findViewById(R.id.btn_entrar).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        tela.findViewById(R.id.btn_cadastrar).performClick();
        assertEquals(CadastroEtapasActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logadoLevaATelaPrincipal() {
        // logar runs before the splash is built, so the stored session decides the route.
        TesteApp.logar();
        Intent principal = abrirSplash();
        assertEquals(IbolttActivity.class.getName(), principal.getComponent().getClassName());
    }
}
