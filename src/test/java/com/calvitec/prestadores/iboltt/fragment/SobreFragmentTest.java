/*
 * Opens "Sobre" from the drawer through Gaveta and checks that its text view shows the version
 * string 1.8.7.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drawer → "Sobre": the app's version.
 */
@RunWith(RobolectricTestRunner.class)
public class SobreFragmentTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Test
    public void mostraAVersaoDoApp() {
        // Reset inside the test, before Gaveta builds the activity, so the screen starts from a
        // fresh StandIn.
        StandIn.reiniciar();
        AppCompatActivity principal = Gaveta.abrir(R.id.nav_sobre);
        TextView versao = Gaveta.fragmento(principal, SobreFragment.class).getView().findViewById(R.id.txt_sobre);
        assertEquals("1.8.7", versao.getText().toString());
    }
}
