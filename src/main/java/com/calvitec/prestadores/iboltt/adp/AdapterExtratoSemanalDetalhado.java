/*
 * Hosts one page, an ExtratoDetalhadoSemanalFragment, which gets the JSON string given at
 * construction as its arguments and later receives list data through setItensSemanal. The held
 * fragment reference starts as a fresh instance and is handed out by getItem. instantiateItem then
 * replaces it with whatever instance the FragmentManager actually attaches, which can be a
 * restored one.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calvitec.prestadores.iboltt.fragment.ExtratoDetalhadoSemanalFragment;
import com.calvitec.prestadores.iboltt.vo.ExtratoSemanalVO;

import java.util.List;

/**
 * Pager with a single page that keeps a reference to the fragment instance the pager shows,
 * so list data pushed through setItensSemanal reaches the page being shown.
 */
public class AdapterExtratoSemanalDetalhado extends FragmentStatePagerAdapter {


    private String json;
    private ExtratoDetalhadoSemanalFragment extratoDetalhadoSemanalFragment = new ExtratoDetalhadoSemanalFragment();

    public AdapterExtratoSemanalDetalhado(FragmentManager fm, Context context, String json) {
        super(fm);
        this.json = json;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle intent = new Bundle();
        // The argument is stored under the key "KEY_JON", and anything reading it must use exactly
        // that spelling.
        intent.putString("KEY_JON", json);
        extratoDetalhadoSemanalFragment.setArguments(intent);
        return extratoDetalhadoSemanalFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // Keeping the attached instance here lets setItensSemanal reach the page on screen rather
        // than an unused object.
        extratoDetalhadoSemanalFragment = (ExtratoDetalhadoSemanalFragment) item;
        return item;
    }

    public void setItensSemanal(List<ExtratoSemanalVO> listaSemanal) {
        extratoDetalhadoSemanalFragment.setItensAdapter(listaSemanal);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild the page on each notifyDataSetChanged.
        return POSITION_NONE;
    }

}
