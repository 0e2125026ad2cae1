package com.calvitec.prestadores.iboltt.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
    }

    @Test
    public void senhaCertaAbreATelaPrincipalComONomeDoMotorista() {
        Intent principal = TesteApp.logar();
        assertTrue(Usuario.getLogado(RuntimeEnvironment.getApplication()));
        assertFalse(Usuario.getToken(RuntimeEnvironment.getApplication()).isEmpty());

        Activity ibolt = Robolectric.buildActivity(IbolttActivity.class, principal).setup().get();
        NavigationView nav = ibolt.findViewById(R.id.navigation_view);
        TextView nome = nav.getHeaderView(0).findViewById(R.id.txt_usuario_perfil);
        TesteApp.esperar(() -> nome.getText().length() > 0);
        assertEquals(Usuario.getNome(ibolt), nome.getText().toString());
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidorEFicaNoLogin() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edtEmailouCelular)).setText(TesteApp.EMAIL);
        ((TextView) login.findViewById(R.id.edtSenha)).setText("errada");
        login.findViewById(R.id.btnLogin).performClick();
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("E-mail, celular ou senha incorretos.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Usuario.getLogado(login));
    }
}
