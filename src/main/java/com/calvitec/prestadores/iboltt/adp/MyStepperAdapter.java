/*
 * Provides the nine fragments of a step-by-step pager, one per position from 0 to 8. Each fragment
 * receives its own position under the key "sds". The seventh step's fragment is kept in a public
 * field so that recarregarFragment can ask it to reload its list. FragmentPagerAdapter calls
 * getItem only when it has no fragment already added for a position, so a page the manager
 * restores does not pass through here.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvitec.prestadores.iboltt.fragment.EtapaCincoStepperFragment;
import com.calvitec.prestadores.iboltt.fragment.EtapaDoisStepperFragment;
import com.calvitec.prestadores.iboltt.fragment.EtapaNoveStepperFragment;
import com.calvitec.prestadores.iboltt.fragment.EtapaOitoStepperFragment;
import com.calvitec.prestadores.iboltt.fragment.EtapaQuatroStepperFragment;
import com.calvitec.prestadores.iboltt.fragment.EtapaSeisStepperFragment;
import com.calvitec.prestadores.iboltt.fragment.EtapaSeteStepperFragment;
import com.calvitec.prestadores.iboltt.fragment.EtapaTresStepperFragment;
import com.calvitec.prestadores.iboltt.fragment.EtapaUmStepperFragment;

public class MyStepperAdapter extends FragmentPagerAdapter {
    /**
     * Set only when getItem creates the step at position 6; it stays null until then, and also for
     * a fragment restored by the manager.
     */
    public EtapaSeteStepperFragment etapaSeteStepperFragment;

    public MyStepperAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Every branch builds a new fragment and stores its position in an argument Bundle before
        // returning it.
        if (position == 0) {
            final EtapaUmStepperFragment step1 = new EtapaUmStepperFragment();
            Bundle b = new Bundle();
            b.putInt("sds", position);
            step1.setArguments(b);
            return step1;
        } else if (position == 1) {
            final EtapaDoisStepperFragment step2 = new EtapaDoisStepperFragment();
            Bundle b = new Bundle();
            b.putInt("sds", position);
            step2.setArguments(b);
            return step2;
        } else if (position == 2) {
            final EtapaTresStepperFragment step3 = new EtapaTresStepperFragment();
            Bundle b = new Bundle();
            b.putInt("sds", position);
            step3.setArguments(b);
            return step3;
        } else if (position == 3) {
            final EtapaQuatroStepperFragment step4 = new EtapaQuatroStepperFragment();
            Bundle b = new Bundle();
            b.putInt("sds", position);
            step4.setArguments(b);
            return step4;
        } else if (position == 4) {
            final EtapaCincoStepperFragment step5 = new EtapaCincoStepperFragment();
            Bundle b = new Bundle();
            b.putInt("sds", position);
            step5.setArguments(b);
            return step5;
        } else if (position == 5) {
            final EtapaSeisStepperFragment step6 = new EtapaSeisStepperFragment();
            Bundle b = new Bundle();
            b.putInt("sds", position);
            step6.setArguments(b);
            return step6;
        } else if (position == 6) {
            // Kept in the field rather than a local, so the same instance can be reached later by
            // recarregarFragment.
            etapaSeteStepperFragment = new EtapaSeteStepperFragment();
            Bundle b = new Bundle();
            b.putInt("sds", position);
            etapaSeteStepperFragment.setArguments(b);
            return etapaSeteStepperFragment;
        } else if (position == 7) {
            final EtapaOitoStepperFragment step8 = new EtapaOitoStepperFragment();
            Bundle b = new Bundle();
            b.putInt("sds", position);
            step8.setArguments(b);
            return step8;
        } else {
            final EtapaNoveStepperFragment step9 = new EtapaNoveStepperFragment();
            Bundle b = new Bundle();
            b.putInt("sds", position);
            step9.setArguments(b);
            return step9;
        }
    }

    /**
     * Does nothing until position 6 has been created through getItem.
     */
    public void recarregarFragment() {
        if (etapaSeteStepperFragment != null)
            etapaSeteStepperFragment.recarregarList();
    }

    @Override
    public int getCount() {
        // Nine pages, positions 0 to 8, matching the branches in getItem.
        return 9;
    }

}
