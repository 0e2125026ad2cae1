/*
 * Checks CadastroFragment, opened from the drawer's registration item against a freshly reseeded
 * StandIn server. It covers the loaded fields, sending changes, cancelling, validation, and going
 * back to the screen without stacking a second copy of the fragment. Results are read from the
 * fields, the drawer header, the latest toast, Usuario's preferences and the server's store.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drawer → "Dados cadastrais" → tab "Cadastro": the driver's name, e-mail and phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CadastroFragmentTest {

    private AppCompatActivity principal;
    private View tela;

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void abrir() {
        // Reseeding keeps the name and e-mail changed by one test from showing up in the next.
        StandIn.reiniciar();
        principal = Gaveta.abrir(R.id.nav_add_dados_cadastrais);
        tela = Gaveta.fragmento(principal, CadastroFragment.class).getView();
    }

    private EditText campo(int id) {
        return tela.findViewById(id);
    }

    @Test
    public void alterarEnviaOsDadosEOCabecalhoMostraONovoNome() {
        // The seed driver's data as the fragment fills it in, with the phone formatted as "(11)
        // 98765-4321".
        assertEquals("MARCOS ANTONIO SILVA", campo(R.id.edtNome).getText().toString());
        assertEquals(TesteApp.EMAIL, campo(R.id.edtEmail).getText().toString());
        assertEquals("(11) 98765-4321", campo(R.id.edtTelefone).getText().toString());

        campo(R.id.edtNome).setText("MARCOS A SILVA");
        campo(R.id.edtEmail).setText("marcos.silva@exemplo.com.br");
        campo(R.id.edtTelefone).setText("(11) 91234-5678");
        tela.findViewById(R.id.btn_alterar).performClick();

        // The header's name view is read from the NavigationView, and waiting on it covers the
        // whole round trip to the server.
        TextView cabecalho = ((NavigationView) principal.findViewById(R.id.navigation_view))
                .getHeaderView(0).findViewById(R.id.txt_usuario_perfil);
        TesteApp.esperar(() -> cabecalho.getText().toString().equals("MARCOS A SILVA"));
        assertEquals("Dados alterados com sucesso.", ShadowToast.getTextOfLatestToast());
        assertEquals("marcos.silva@exemplo.com.br", Usuario.getEmail(principal));
        String estado = StandIn.estado();
        assertTrue(estado.contains("\"name\" : \"MARCOS A SILVA\""));
        // The store keeps the phone as bare digits without the area code: "(11) 91234-5678"
        // becomes "912345678".
        assertTrue(estado.contains("\"number\" : \"912345678\""));
    }

    @Test
    public void cancelarVoltaAosDadosGuardados() {
        campo(R.id.edtNome).setText("OUTRO NOME");
        tela.findViewById(R.id.btn_cancelar).performClick();
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the question puts the stored values back; idling runs the work this posts
        // before the name is read.
        pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MARCOS ANTONIO SILVA", campo(R.id.edtNome).getText().toString());
    }

    @Test
    public void nomeIncompletoOuEmailInvalidoNaoEnviam() {
        // A single-word name and an e-mail with nothing after "@" must each get an error.
        campo(R.id.edtNome).setText("MARCOS");
        campo(R.id.edtEmail).setText("marcos@");
        int inicio = StandIn.log().length();
        tela.findViewById(R.id.btn_alterar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(campo(R.id.edtNome).getError());
        assertNotNull(campo(R.id.edtEmail).getError());
        // No PUT to user 3 after the mark shows that the invalid form was not sent.
        assertFalse(TesteApp.logDesde(inicio).contains("PUT /api/v1/user/3"));
    }

    @Test
    public void voltarAosDadosCadastraisNaoDeixaAsAbasAntigasNaTela() {
        // Going to "Sobre" and back must replace the registration tabs rather than add to them, so
        // exactly one CadastroFragment is counted.
        Gaveta.escolher(principal, R.id.nav_sobre);
        Gaveta.escolher(principal, R.id.nav_add_dados_cadastrais);
        int abas = 0;
        for (Fragment f : Gaveta.fragmentos(principal.getSupportFragmentManager())) {
            if (f instanceof CadastroFragment) {
                abas++;
            }
        }
        assertEquals(1, abas);
    }
}
