/*
 * Shows a greeting with the user's saved name and whether the driver is free for rides, and wires
 * the host activity's navigation drawer. After the view exists, the toolbar and drawer are found
 * in the activity and the two texts in this layout. The texts are then filled from saved
 * preferences, and the menu is set up as the home entry.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;

/**
 * Tela inicial do IbolttActivity: boas-vindas e a situação do motorista para receber corridas.
 */
public class HomeFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {

    private View view;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private TextView txtBoasVindas;
    private TextView txtSituacao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with attach set to false keeps the root's layout params; the
        // fragment manager adds the view.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        carregarReferencias();
        carregarInformacoesIniciais();
        FuncoesActivitys.menuNavigationItem(navigationView, toolbar, getContext(), FuncoesActivitys.MENU_HOME);
    }

    private void carregarReferencias() {
        // The toolbar and drawer belong to the host activity, so they are looked up there;
        // getActivityNotNull throws if the fragment is detached.
        toolbar = getActivityNotNull().findViewById(R.id.toolbar);

        //CARREGA O MENU
        navigationView = (NavigationView) getActivityNotNull().findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        txtBoasVindas = (TextView) view.findViewById(R.id.txt_boas_vindas);
        txtSituacao = (TextView) view.findViewById(R.id.txt_situacao_home);
    }

    private void carregarInformacoesIniciais() {
        String nome = Usuario.getNome(getContext());
        // A null, empty or blank name gives the plain greeting; a name N gives "Olá, N!".
        if (nome != null && !nome.trim().equals("")) {
            txtBoasVindas.setText("Olá, " + nome + "!");
        } else {
            txtBoasVindas.setText("Olá!");
        }

        // Status true = livre para novas corridas.
        if (Motorista.getStatus(getContext(), 0)) {
            txtSituacao.setText("Você está disponível para receber corridas.");
        } else {
            txtSituacao.setText("Você está indisponível para novas corridas no momento.");
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves the tapped item unmarked as selected in the drawer.
        return false;
    }
}
