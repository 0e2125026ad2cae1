/*
 * Shows the driver's registration data as tabs in a ViewPager fed by TabsAdapterDadosCadastrais
 * through the child fragment manager. On activity creation, it clears the two stored photo paths
 * in Cadastro, wires the toolbar and the activity's drawer, builds the pager and tabs, then
 * restores the saved tab. The current position is tracked from page scroll callbacks, written to
 * the bundle in onSaveInstanceState and read back in recuperarInstanceState.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.TabsAdapterDadosCadastrais;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.service.ServicoVerificacaoApp;

/**
 * Tela de dados cadastrais
 */

public class DadosCadastraisFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {
    private View view;
    private TabsAdapterDadosCadastrais tabsAdapterDadosCadastrais;
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    //menu navegacao lateral
    private Toolbar toolbar;
    private NavigationView navigationView;
    private View headerView;

    /**
     * Index of the tab to show: 0 on a fresh start, and the bundle value after recreation.
     */
    private int posicaoSelecionada = 0;
    private String KEY_POSICAO_SELECIONADA = "KEY_POSICAO_SELECIONADA";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_dados_cadastrais, container, false);
        return this.view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both stored photo paths are reset to empty strings each time the activity is created.
        Cadastro.setCaminhoFotoDocumentos(getContext(),"");
        Cadastro.setCaminhoFotoCnh(getContext(), "");
        carregarReferencias();
        // The pager must exist before recuperarInstanceState, which calls setCurrentItem on it.
        novoViewPage();
        recuperarInstanceState(savedInstanceState);

        FuncoesActivitys.menuNavigationItem(this.navigationView, this.toolbar, getContext(), FuncoesActivitys.MENU_DADOS_CADASTRAIS);
    }

    private void carregarReferencias() {
        //menu navegacao lateral
        this.toolbar = (Toolbar) this.view.findViewById(R.id.toolbar);
        // The drawer is found in the host activity, and this fragment becomes its item listener,
        // replacing any listener set earlier.
        this.navigationView = (NavigationView) getActivityNotNull().findViewById(R.id.navigation_view);
        this.navigationView.setNavigationItemSelectedListener(this);
        this.headerView = this.navigationView.getHeaderView(0);

        getActivityNotNull().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void novoViewPage() {
        this.mViewPager = (ViewPager) view.findViewById(R.id.vp_tabs);

        this.tabsAdapterDadosCadastrais =
                new TabsAdapterDadosCadastrais(getChildFragmentManager(), getContext());
        this.tabsAdapterDadosCadastrais.notifyDataSetChanged();
        this.mViewPager.setAdapter(this.tabsAdapterDadosCadastrais);

        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updated from scroll callbacks rather than onPageSelected, so it holds the
                // position reported by the latest scroll frame.
                posicaoSelecionada = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        this.tabLayout = (TabLayout) view.findViewById(R.id.stl_tabs);
        // Tab titles and tab clicks follow the pager and its adapter.
        this.tabLayout.setupWithViewPager(mViewPager);
        // On first creation posicaoSelecionada is still 0 here, so the first tab is shown; a saved
        // position is applied afterwards by recuperarInstanceState.
        this.mViewPager.setCurrentItem(posicaoSelecionada);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSICAO_SELECIONADA, posicaoSelecionada);
    }

    private void recuperarInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.posicaoSelecionada = savedInstanceState.getInt(KEY_POSICAO_SELECIONADA);
            this.mViewPager.setCurrentItem(posicaoSelecionada);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls ServicoVerificacaoApp.desliga each time the fragment pauses.
        ServicoVerificacaoApp.desliga();
    }
}
