/*
 * Robolectric tests of the login screen. They cover a successful login and the session it stores,
 * phone-mask and trailing-space input, remember-me prefill, local field validation and the GPS-off
 * dialog (both of which stop the request), the forgot-password flow, an inactive driver, and the
 * online help link. TesteApp.entrar, tentar and logar fill the fields and press the button. The
 * tests record StandIn's log length before a step and read only what was logged after it with
 * TesteApp.logDesde, so only that step's requests are checked.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.preferences.Usuario;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * Each call builds a fresh activity through setup(), so a second call sees whatever the first
     * one saved.
     */
    private static Activity abrirLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static String mensagemDoDialogo() {
        // The dialog only appears once the server's reply has been handled, so the test waits for
        // it before reading the message.
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Opens the forgot-password form, types the address and submits it without waiting. Callers
     * wait for the dialog or the toast.
     */
    private static void esquecerSenha(Activity login, String email) {
        login.findViewById(R.id.txtEsqueciSenha).performClick();
        ((EditText) login.findViewById(R.id.edtNovoSenhaEmail)).setText(email);
        login.findViewById(R.id.btn_novaSenha).performClick();
    }

    @Test
    public void emailESenhaCertosAbremATelaPrincipalComASessaoGuardada() {
        // The session check goes through Usuario preferences: the user is logged in, the token is
        // non-empty and the name is stored.
        TesteApp.logar();
        assertTrue(Usuario.getLogado(RuntimeEnvironment.getApplication()));
        String token = Usuario.getToken(RuntimeEnvironment.getApplication());
        assertFalse(token.isEmpty());
        assertEquals("MARCOS ANTONIO SILVA", Usuario.getNome(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void celularComMascaraEEmailComEspacoChegamAoServidorNoFormatoCerto() {
        // The masked phone still logs in, and entrar returns the intent that opens IbolttActivity.
        // logoutPush clears the session so the email attempt starts logged out.
        Intent aberta = TesteApp.entrar(abrirLogin(), "(11) 98765-4321", TesteApp.SENHA);
        assertEquals(IbolttActivity.class.getName(), aberta.getComponent().getClassName());
        FuncoesActivitys.logoutPush(RuntimeEnvironment.getApplication());

        // The trailing space does not stop the login.
        aberta = TesteApp.entrar(abrirLogin(), TesteApp.EMAIL + " ", TesteApp.SENHA);
        assertEquals(IbolttActivity.class.getName(), aberta.getComponent().getClassName());
        assertTrue(Usuario.getLogado(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void lembrarMePreencheOsCamposNaProximaVez() {
        Activity login = abrirLogin();
        ((CheckBox) login.findViewById(R.id.cb_lembra_me)).setChecked(true);
        TesteApp.entrar(login, TesteApp.EMAIL, TesteApp.SENHA);
        FuncoesActivitys.logoutPush(login);

        Activity outra = abrirLogin();
        assertEquals(TesteApp.EMAIL, ((EditText) outra.findViewById(R.id.edtEmailouCelular)).getText().toString());
        assertEquals(TesteApp.SENHA, ((EditText) outra.findViewById(R.id.edtSenha)).getText().toString());
        assertTrue(((CheckBox) outra.findViewById(R.id.cb_lembra_me)).isChecked());
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidorEFicaNoLogin() {
        Activity login = abrirLogin();
        // A wrong password shows StandIn's message, starts no activity and leaves the user logged
        // out.
        TesteApp.tentar(login, TesteApp.EMAIL, "errada");
        assertEquals("E-mail, celular ou senha incorretos.", mensagemDoDialogo());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Usuario.getLogado(login));
    }

    @Test
    public void camposVaziosOuMalFormadosMostramOErroDoCampoSemChamarOServidor() {
        Activity login = abrirLogin();
        EditText emailOuCelular = login.findViewById(R.id.edtEmailouCelular);
        EditText senha = login.findViewById(R.id.edtSenha);
        // The log length saved here lets the final check confirm that none of the three attempts
        // reached the authenticate endpoint.
        int antes = StandIn.log().length();

        TesteApp.tentar(login, "", "");
        assertEquals("Preencha este campo.", emailOuCelular.getError().toString());
        assertEquals("Preencha este campo.", senha.getError().toString());

        // An address without a dot after the domain is rejected with the email-first wording,
        // while the short phone "(11) 9876-543" gets the phone-first wording.
        TesteApp.tentar(login, "motorista@exemplo", TesteApp.SENHA);
        assertEquals("Favor preencher corretamente o campo com EMAIL ou Celular válido.", emailOuCelular.getError().toString());

        TesteApp.tentar(login, "(11) 9876-543", TesteApp.SENHA);
        assertEquals("Favor preencher corretamente o campo com Celular ou EMAIL válido.", emailOuCelular.getError().toString());

        assertFalse(TesteApp.logDesde(antes).contains("/api/v1/authenticate"));
    }

    @Test
    public void comALocalizacaoDesligadaMostraODialogoDoGps() {
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location is switched off before the login opens. The GPS dialog is read right after
        // tentar without waiting, and no authenticate request is logged.
        shadowOf(gps).setLocationEnabled(false);
        int antes = StandIn.log().length();
        TesteApp.tentar(abrirLogin(), TesteApp.EMAIL, TesteApp.SENHA);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("O app precisa do GPS ativado para seu melhor funcionamento.", shadowOf(dialogo).getMessage().toString());
        assertFalse(TesteApp.logDesde(antes).contains("/api/v1/authenticate"));
    }

    @Test
    public void esqueciASenhaMostraOErroOuAMensagemDeSucessoDoServidor() {
        Activity login = abrirLogin();
        // An unknown address gets StandIn's error in a dialog. A known one gets a toast, and an
        // email line appears in the log after the saved length.
        esquecerSenha(login, "ninguem@exemplo.com.br");
        assertEquals("E-mail não cadastrado.", mensagemDoDialogo());

        int inicio = StandIn.log().length();
        esquecerSenha(login, TesteApp.EMAIL);
        TesteApp.esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Enviamos uma senha provisória para " + TesteApp.EMAIL + ".", ShadowToast.getTextOfLatestToast());
        assertTrue(TesteApp.logDesde(inicio).contains("E-mail para " + TesteApp.EMAIL));
    }

    @Test
    public void motoristaInativoVeQueFaltaConcluirOCadastroENaoEntra() {
        Activity login = abrirLogin();
        int inicio = StandIn.log().length();
        esquecerSenha(login, "cadastro@exemplo.com.br");
        TesteApp.esperar(() -> ShadowToast.getLatestToast() != null);
        // TesteApp.pedidos returns the digits captured by the regex from the new log text. The
        // last match is taken, which is the newest temporary password.
        List<String> senhas = TesteApp.pedidos(TesteApp.logDesde(inicio), "E-mail para cadastro@exemplo.com.br .* senha provisória é (\\d+)");
        String provisoria = senhas.get(senhas.size() - 1);

        // Returns from the forgot-password form to the login form before trying the temporary
        // password.
        login.findViewById(R.id.btnFacaLogin).performClick();
        TesteApp.tentar(login, "cadastro@exemplo.com.br", provisoria);
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog title says the registration is incomplete. No activity is started and the
        // session stays logged out.
        assertEquals("Opa, falta concluir seu cadastro",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Usuario.getLogado(login));
    }

    @Test
    public void ajudaOnlineAbreAPaginaDeAjuda() {
        Activity login = abrirLogin();
        login.findViewById(R.id.tr_suporteonline).performClick();
        // The help row starts the help activity. Building that activity from the same intent shows
        // its WebView loaded with ConfiguracoesConexao.urlAjudaOnline.
        Intent ajuda = shadowOf(login).getNextStartedActivity();
        assertEquals(JivoActivity.class.getName(), ajuda.getComponent().getClassName());

        Activity jivo = Robolectric.buildActivity(JivoActivity.class, ajuda).setup().get();
        assertEquals(ConfiguracoesConexao.urlAjudaOnline,
                shadowOf((android.webkit.WebView) jivo.findViewById(R.id.wv_ajuda_online)).getLastLoadedUrl());
    }
}
