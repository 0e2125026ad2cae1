/*
 * Shows an earnings screen as tabs: a TabsAdapterGanhos on a ViewPager linked to a TabLayout.
 * Setup resets the stored week to 0, registers this fragment as the drawer listener of the host
 * activity and keeps the soft keyboard hidden. The page index is tracked while scrolling, saved to
 * the instance state and restored after the pager exists. The toolbar icon swaps to
 * MinhasCorridasFragment, and each pause calls ServicoVerificacaoApp.desliga().
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.TabsAdapterGanhos;
import com.calvitec.prestadores.iboltt.preferences.Ganhos;
import com.calvitec.prestadores.iboltt.service.ServicoVerificacaoApp;

import timber.log.Timber;

public class GanhosFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener{

    private static final String CATEGORIA = "GANHOS";
    private Toolbar toolbar;
    private ViewPager mViewPager;
    private NavigationView navigationView;
    private TabsAdapterGanhos tabsAdapterGanhos;
    private TabLayout tabLayout;
    private View view;
    private int posicaoSelecionada = 0;
    private String KEY_POSICAO_SELECIONADA = "KEY_POSICAO_SELECIONADA";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ganhos, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // carregarReferencias runs first so the week is reset before the adapter is built;
        // novoViewPage must come before recuperarInstanceState because it assigns mViewPager, and
        // listenner needs the toolbar.
        super.onActivityCreated(savedInstanceState);
        carregarReferencias();
        novoViewPage();
        recuperarInstanceState(savedInstanceState);
        listenner();
    }

    private void listenner() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppCompatActivity activity = (AppCompatActivity) getContext();
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main, Fragment.instantiate(getContext(),MinhasCorridasFragment.class.getName()));
                transaction.commit();
            }
        });

    }

    private void novoViewPage() {

        // Unlike in carregarReferencias, the pager is looked up here, so mViewPager is null until
        // this method runs.
        mViewPager = (ViewPager) view.findViewById(R.id.vp_tabs);
        tabsAdapterGanhos = new TabsAdapterGanhos(getChildFragmentManager(), getContext());
        tabsAdapterGanhos.notifyDataSetChanged();
        mViewPager.setAdapter(tabsAdapterGanhos);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Timber.i( " -- onPageScrolled = "+position);
                // Keeps the index current for onSaveInstanceState; onPageSelected only logs.
                posicaoSelecionada = position;
            }

            @Override
            public void onPageSelected(int position) {
                Timber.i( " -- onPageSelected = "+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Timber.i( " -- onPageScrollStateChanged = "+state);
            }
        });

        tabLayout = (TabLayout) view.findViewById(R.id.stl_tabs);
        // Builds the tabs from the adapter's pages and keeps tab and page selection in sync.
        tabLayout.setupWithViewPager(mViewPager);
        // On a fresh instance this is 0; recuperarInstanceState then moves to the saved page if
        // there is one.
        mViewPager.setCurrentItem(posicaoSelecionada);
    }


    private void carregarReferencias() {
        // Resets the stored week to 0 each time the screen is set up, so it opens on the same week
        // rather than the last one viewed.
        Ganhos.setSemana(getContext(),0);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The navigation view belongs to the activity layout, not to this fragment's view, and
        // registering here replaces the drawer's previous listener.
        navigationView = getActivityNotNull().findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The keyboard stays hidden when this screen's window gains focus.
        getActivityNotNull().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSICAO_SELECIONADA,posicaoSelecionada);
    }

    private void recuperarInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null )
        {
            int posicao = savedInstanceState.getInt(KEY_POSICAO_SELECIONADA);
            posicaoSelecionada = posicao;
            // Guard so the restore step does not throw if it runs before the pager has been
            // created.
            if (mViewPager != null)
            mViewPager.setCurrentItem(posicao);
        }
    }




    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including when the toolbar navigation replaces this fragment.
        ServicoVerificacaoApp.desliga();
    }







    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }



}
