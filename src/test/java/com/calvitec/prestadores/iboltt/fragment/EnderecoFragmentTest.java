/*
 * Tests the address tab of the registration screen against StandIn. abrir resets the data, opens
 * the drawer item, moves the pager to tab 1 and keeps the fragment's view. Each test first waits
 * until the city spinner shows the stored city, because states and cities fill in after the view
 * exists. The tests then cover a CEP lookup followed by a save, a save blocked by empty required
 * fields, and cancelling back to the stored address.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.preferences.Endereco;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drawer → "Dados cadastrais" → tab "Endereço": states, cities, CEP lookup and saving.
 */
@RunWith(RobolectricTestRunner.class)
public class EnderecoFragmentTest {

    private AppCompatActivity principal;
    private View tela;

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void abrir() {
        StandIn.reiniciar();
        principal = Gaveta.abrir(R.id.nav_add_dados_cadastrais);
        ((ViewPager) principal.findViewById(R.id.vp_tabs)).setCurrentItem(1);
        // Idles so the page change builds the fragment before fragmento looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        tela = Gaveta.fragmento(principal, EnderecoFragment.class).getView();
    }

    private EditText campo(int id) {
        return tela.findViewById(id);
    }

    /**
     * Returns "" while the spinner has no selection, so the waits can poll it before its list
     * fills without a null check.
     */
    private String escolhido(int idSpinner) {
        Object item = ((Spinner) tela.findViewById(idSpinner)).getSelectedItem();
        return item == null ? "" : item.toString();
    }

    @Test
    public void abreNoEstadoENaCidadeGuardadosECepPreencheOEnderecoSalvo() {
        // The test treats the stored city as the sign that the state, the city and the text fields
        // have all loaded.
        TesteApp.esperar(() -> escolhido(R.id.sp_cidades).equals("São Paulo"));
        assertEquals("São Paulo", escolhido(R.id.sp_estados));
        assertEquals("Avenida Paulista", campo(R.id.edtEnderecoResidencial).getText().toString());
        assertEquals("1000", campo(R.id.edtNumero).getText().toString());

        // Looking up CEP 20040002 switches state and city to Rio de Janeiro and fills the street
        // and the district.
        campo(R.id.edtCEP).setText("20040002");
        tela.findViewById(R.id.imb_pesquisar).performClick();
        TesteApp.esperar(() -> escolhido(R.id.sp_cidades).equals("Rio de Janeiro"));
        assertEquals("Rio de Janeiro", escolhido(R.id.sp_estados));
        assertEquals("Avenida Rio Branco", campo(R.id.edtEnderecoResidencial).getText().toString());
        assertEquals("Centro", campo(R.id.edtBairro).getText().toString());

        campo(R.id.edtNumero).setText("50");
        tela.findViewById(R.id.btn_alterar).performClick();
        TesteApp.esperar(() -> "Endereço alterado com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        // After the save, Endereco holds the state and city ids chosen by the lookup, along with
        // the new street.
        assertEquals(19, Endereco.getIdEstado(principal));
        assertEquals(119, Endereco.getIdCidade(principal));
        assertEquals("Avenida Rio Branco", Endereco.getLogradouro(principal));
        String estado = StandIn.estado();
        assertTrue(estado.contains("\"address\" : \"Avenida Rio Branco\""));
        // The CEP reaches the server masked as 20.040-002, unlike the bare digits that were typed.
        assertTrue(estado.contains("\"zipCode\" : \"20.040-002\""));
    }

    @Test
    public void camposObrigatoriosVaziosNaoEnviam() {
        TesteApp.esperar(() -> escolhido(R.id.sp_cidades).equals("São Paulo"));
        campo(R.id.edtNumero).setText("");
        campo(R.id.edtBairro).setText("");
        // The log mark is taken after the fields are cleared, so only the requests of the save
        // attempt are checked.
        int inicio = StandIn.log().length();
        tela.findViewById(R.id.btn_alterar).performClick();
        // Validation needs no server answer, so idling the looper is enough before checking the
        // errors.
        shadowOf(Looper.getMainLooper()).idle();
        // Both empty fields get an error, not only the first one.
        assertNotNull(campo(R.id.edtNumero).getError());
        assertNotNull(campo(R.id.edtBairro).getError());
        assertFalse(TesteApp.logDesde(inicio).contains("PUT /api/v1/address/3"));
    }

    @Test
    public void cancelarComCampoObrigatorioVazioVoltaAoEnderecoGuardado() {
        TesteApp.esperar(() -> escolhido(R.id.sp_cidades).equals("São Paulo"));
        campo(R.id.edtNumero).setText("");
        tela.findViewById(R.id.btn_cancelar).performClick();
        // The positive button confirms the cancel; the number field returns to the stored 1000
        // even though it was left empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1000", campo(R.id.edtNumero).getText().toString());
    }
}
