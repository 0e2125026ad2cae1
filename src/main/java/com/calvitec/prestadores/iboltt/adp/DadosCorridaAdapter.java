/*
 * Supplies the tabs of a pager. Position 0 gets a DadosCorridaFragmentMultiple built with 1,
 * position 1 gets one built with 2, and any other position gets null. The tab count is whatever
 * the caller passed.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragmentMultiple;

public class DadosCorridaAdapter extends FragmentPagerAdapter {

    private Context myContext;
    int totalTabs;
    DadosCorridaFragmentMultiple dadosCorridaFragment1;
    DadosCorridaFragmentMultiple dadosCorridaFragment2;

    public DadosCorridaAdapter(Context context, FragmentManager fm, int totalTabs) {
        super(fm);
       myContext = context;
        this.totalTabs = totalTabs;
        dadosCorridaFragment1 = new DadosCorridaFragmentMultiple(1);
        dadosCorridaFragment2 = new DadosCorridaFragmentMultiple(2);
    }

    /**
     * Each call builds a new fragment and overwrites the matching field, so the fields point at
     * the last instances made here. FragmentPagerAdapter calls getItem only when the manager has
     * no fragment for that position yet.
     */
    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0:
                 dadosCorridaFragment1 = new DadosCorridaFragmentMultiple(1);
                return dadosCorridaFragment1;
            case 1:
                 dadosCorridaFragment2 = new DadosCorridaFragmentMultiple(2);
                return dadosCorridaFragment2;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }
}
