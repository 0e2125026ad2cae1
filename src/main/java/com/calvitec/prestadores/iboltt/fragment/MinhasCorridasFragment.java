/*
 * Hub screen whose four buttons each replace the content of R.id.main with another fragment,
 * instantiated by class name. onActivityCreated stores KEY_JA_EXIBIU_MENSAGEM_JSON as true, looks
 * up the toolbar and the activity's navigation view, and wires the buttons. It then passes the
 * navigation view and toolbar to FuncoesActivitys.menuNavigationItem with MENU_MINHAS_CORRIDAS.
 * Only the earnings button resets the flag to false before switching screens.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;

public class MinhasCorridasFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "Minhas Corridas";
    private Button btnListaCorridas, btnExtratoSemanal, btnMeusGanhos, btnMeusPontos;
    private View view;
    private Toolbar toolbar;
    private NavigationView navigationView;


    ////////////////////// //////////
    //CICLO DE VIDA DO FRAGMENT/////
    ////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_minhas_corridas, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Written as true each time this screen is created.
        ReadWriter.gravaBoolean("KEY_JA_EXIBIU_MENSAGEM_JSON", true, getContext());
        carregarReferencias();
        listener();
        recuperarInstanceState(savedInstanceState);
        // Must follow carregarReferencias, which assigns navigationView and toolbar.
        FuncoesActivitys.menuNavigationItem(navigationView, toolbar, getContext(), FuncoesActivitys.MENU_MINHAS_CORRIDAS);
    }

    ////////////////////////////////////
    //INTERACOES DO USUARIO/////
    ////////////////////////////////
    private void listener() {
        btnListaCorridas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps in the ride list; the cast requires the host to be an AppCompatActivity.
                FragmentTransaction transaction = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main, Fragment.instantiate(getContext(), "com.calvitec.prestadores.iboltt.fragment.ListaCorridasFragment"));
                transaction.commit();
            }
        });

        btnExtratoSemanal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main, Fragment.instantiate(getContext(), "com.calvitec.prestadores.iboltt.fragment.ExtratoSemanalFragment"));
                transaction.commit();
            }
        });


        btnMeusGanhos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cleared only on this path, so GanhosFragment starts with the flag false when
                // reached from here.
                ReadWriter.gravaBoolean("KEY_JA_EXIBIU_MENSAGEM_JSON", false, getContext());
                FragmentTransaction transaction = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main, Fragment.instantiate(getContext(), "com.calvitec.prestadores.iboltt.fragment.GanhosFragment"));
                transaction.commit();
            }
        });

        btnMeusPontos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main, Fragment.instantiate(getContext(), "com.calvitec.prestadores.iboltt.fragment.RankingFragment"));
                transaction.commit();
            }
        });

    }

    ////////////////////////////////////
    /////FUNCOES INICIAIS///
    ////////////////////////////////
    private void carregarReferencias() {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        //CARREGA O MENU
        navigationView = (NavigationView) getActivityNotNull().findViewById(R.id.navigation_view);
        // Registers this fragment's handler, which returns false for every item.
        navigationView.setNavigationItemSelectedListener(this);

        btnMeusGanhos = (Button) view.findViewById(R.id.btn_meu_ganhos);
        btnMeusPontos = (Button) view.findViewById(R.id.btn_meu_ranking);
        btnExtratoSemanal = (Button) view.findViewById(R.id.btn_extrato_semanal);
        btnListaCorridas = (Button) view.findViewById(R.id.btn_lista_de_corridas);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Empty: no state is saved or restored for this screen.
     */
    private void recuperarInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

}
