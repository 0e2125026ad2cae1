/*
 * Drives the bank-details screen reached from the drawer against StandIn. iniciar starts StandIn
 * once per class, and reiniciar resets it before each test so every test sees the same seeded
 * account. abrir opens the screen through Gaveta and waits for the agency field to fill, because
 * the stored account arrives after the view exists. Each test edits fields, taps save and then
 * checks three places: the toast, the values Banco keeps on the device, and the JSON state that
 * StandIn holds.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.preferences.Banco;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Drawer → "Dados bancários": the banks, the stored account, own or third-party account, saving.
 */
@RunWith(RobolectricTestRunner.class)
public class DadosBancariosFragmentTest {

    /**
     * Tests poll for this toast text to know the save round trip has ended before they read any
     * stored values.
     */
    private static final String SUCESSO = "Dados bancários alterados com sucesso.";

    private AppCompatActivity principal;
    /**
     * Root view of the fragment, kept by abrir; campo searches only inside it.
     */
    private View tela;

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void abrir() {
        // The reset has to come before the screen opens, or the fragment could load data left by
        // the previous test.
        StandIn.reiniciar();
        principal = Gaveta.abrir(R.id.nav_add_dados_bancarios);
        tela = Gaveta.fragmento(principal, DadosBancariosFragment.class).getView();
        // The view exists before the account is loaded. An empty agency field means the stored
        // values have not arrived yet, so assertions on the fields would race the load.
        TesteApp.esperar(() -> campo(R.id.edtAgencia).getText().length() > 0);
    }

    private EditText campo(int id) {
        return tela.findViewById(id);
    }

    @Test
    public void mostraAContaGuardadaESalvaAAlteracao() {
        Spinner bancos = tela.findViewById(R.id.sp_bancos);
        // The seeded account is bank 001, an own account, agency 1234 and account 56789 with check
        // digit 0.
        assertEquals("001 - Banco do Brasil", bancos.getSelectedItem());
        assertTrue(((RadioButton) tela.findViewById(R.id.rb_conta_propria)).isChecked());
        assertEquals("1234", campo(R.id.edtAgencia).getText().toString());
        assertEquals("56789", campo(R.id.edtConta).getText().toString());
        assertEquals("0", campo(R.id.edtContaDV).getText().toString());

        // Spinner position 4 is saved as types_bank_id 5, as the assertions below show, so a
        // spinner position is not the bank id.
        bancos.setSelection(4);
        campo(R.id.edtAgencia).setText("4321");
        campo(R.id.edtConta).setText("98765");
        campo(R.id.edtContaDV).setText("3");
        tela.findViewById(R.id.imb_salvar).performClick();
        TesteApp.esperar(() -> SUCESSO.equals(ShadowToast.getTextOfLatestToast()));
        // Index 0 of the accounts Banco stores receives the edited agency, bank id and check
        // digit.
        assertEquals("4321", Banco.getAgencia(principal, 0));
        assertEquals(5, Banco.getIdTipoBanco(principal, 0));
        assertEquals(3, Banco.getDigitoConta(principal, 0));
        String estado = StandIn.estado();
        // The server state renders the account as a quoted string and the bank id as a bare
        // number.
        assertTrue(estado.contains("\"account\" : \"98765\""));
        assertTrue(estado.contains("\"types_bank_id\" : 5"));
    }

    @Test
    public void contaDeTerceiroExigeCpfValido() {
        ((RadioButton) tela.findViewById(R.id.rb_conta_terceiro)).setChecked(true);
        campo(R.id.edtNomeCompletoTerceiro).setText("JOANA SILVA");
        campo(R.id.edtCPFTerceiro).setText("11111111112");
        // Marks the current log length so that logDesde reads only the requests made after this
        // point.
        int inicio = StandIn.log().length();
        tela.findViewById(R.id.imb_salvar).performClick();
        // Validation happens without a server answer, so idling the main looper is enough before
        // checking the error.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(campo(R.id.edtCPFTerceiro).getError());
        // An invalid CPF must stop the bank PUT from being sent at all.
        assertFalse(TesteApp.logDesde(inicio).contains("PUT /api/v1/bank/driver/3"));

        // 12345678909 passes the CPF check digits: the first weighted sum is 210, and 210×10 mod
        // 11 = 10 gives 0; the second is 255, and 2550 mod 11 = 9 gives 9. 11111111112 fails
        // because its second check digit works out to 1.
        campo(R.id.edtCPFTerceiro).setText("12345678909");
        // The field masks the digits as they are typed, while the server state below receives them
        // unmasked.
        assertEquals("123.456.789-09", campo(R.id.edtCPFTerceiro).getText().toString());
        tela.findViewById(R.id.imb_salvar).performClick();
        TesteApp.esperar(() -> SUCESSO.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("JOANA SILVA", Banco.getNome(principal, 0));
        // getMy false records a third-party account, matching "my" : false on the server.
        assertFalse(Banco.getMy(principal, 0));
        String estado = StandIn.estado();
        assertTrue(estado.contains("\"cpf\" : \"12345678909\""));
        assertTrue(estado.contains("\"my\" : false"));
    }
}
