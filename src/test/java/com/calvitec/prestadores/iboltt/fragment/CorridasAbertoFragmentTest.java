package com.calvitec.prestadores.iboltt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CorridasAbertoFragmentTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
    }

    private static AppCompatActivity abrirLista() {
        Intent principal = TesteApp.logar();
        AppCompatActivity ibolt = Robolectric.buildActivity(IbolttActivity.class, principal).setup().get();
        NavigationView nav = ibolt.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(R.id.nav_corridas_em_aberto, 0);
        TesteApp.esperar(() -> ibolt.getSupportFragmentManager().findFragmentById(R.id.main) instanceof CorridasAbertoFragment);
        return ibolt;
    }

    @Test
    public void listaAsCorridasEAceitaUmaQueAbreNaTelaDaCorrida() throws Exception {
        AppCompatActivity ibolt = abrirLista();
        RecyclerView lista = ibolt.findViewById(R.id.rv_corridas_aberto);
        TesteApp.esperar(() -> lista.getVisibility() == View.VISIBLE && lista.getChildCount() == 2);
        View linha = lista.getChildAt(0);
        System.out.println("ROW " + ((TextView) linha.findViewById(R.id.txt_data)).getText() + " | "
                + ((TextView) linha.findViewById(R.id.txt_endereco_origem)).getText() + " | "
                + ((TextView) linha.findViewById(R.id.txt_endereco_destino)).getText() + " | "
                + ((TextView) linha.findViewById(R.id.txt_valor)).getText());

        linha.findViewById(R.id.btn_aceitar).performClick();
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Deseja aceitar mais uma corrida em aberto?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        System.out.println("SLOT1 " + Corrida.getCorridaJson(ibolt, 1));
        System.out.println("POS " + Corrida.getCorridaPosCorridaMultipla(ibolt));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent aberta = shadowOf(ibolt).getNextStartedActivity();
        System.out.println("NEXT " + aberta);
        AppCompatActivity tela = Robolectric.buildActivity(IbolttActivity.class, aberta).setup().get();
        TesteApp.esperar(() -> tela.getSupportFragmentManager().findFragmentById(R.id.main) instanceof DadosCorridaFragment);
        System.out.println("ORIGEM " + ((TextView) tela.findViewById(R.id.txt_endereco_origem)).getText());
    }
}
