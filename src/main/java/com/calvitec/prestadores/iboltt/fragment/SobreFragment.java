/*
 * Shows the installed app's version name and hooks the toolbar and activity navigation menu into
 * FuncoesActivitys.menuNavigationItem under MENU_SOBRE. The version is read from the
 * PackageManager, and "0.0" is shown if the lookup throws. carregarInformacoesIniciais must run
 * before the menu setup because it assigns toolbar and navigationView.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

public class SobreFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {

    private View view;
    private Toolbar toolbar;
    private NavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sobre, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Kept as the displayed text if the package lookup throws NameNotFoundException.
        String version = "0.0";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView txtSobre = (TextView) view.findViewById(R.id.txt_sobre);
        txtSobre.setText(version);

        // Assigns toolbar and navigationView, which the menu setup below needs.
        carregarInformacoesIniciais();


        FuncoesActivitys.menuNavigationItem(navigationView, toolbar, getContext(), FuncoesActivitys.MENU_SOBRE);

    }

    //////////////////////////////////////
    ////FUNCOES INICIAIS//////////
    //////////////////////////////////
    private void carregarInformacoesIniciais() {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        //CARREGA O MENU
        navigationView = (NavigationView) getActivityNotNull().findViewById(R.id.navigation_view);
        // This fragment's handler returns false for every item.
        navigationView.setNavigationItemSelectedListener(this);

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }
}
