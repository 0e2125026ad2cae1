/*
 * Builds three earnings pages that share one fragment class and differ only by a type code in
 * their arguments. Every page also receives the week value that is stored in the Ganhos
 * preferences, read at the moment the page is built. The pager is made to rebuild all pages on
 * notify, so a changed week reaches them through new fragments.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calvitec.prestadores.iboltt.fragment.GanhosInfoFragment;
import com.calvitec.prestadores.iboltt.preferences.Ganhos;

public class TabsAdapterGanhos extends FragmentStatePagerAdapter{
	
	private String[] titles = new String[]{"Todas", "Dinheiro", "Cartão/ Voucher"};
	private Fragment frag;
	private Context c;

	public TabsAdapterGanhos(FragmentManager fm, Context c) {
		super(fm);
		this.c = c;
	}

	/**
	 * The type code depends on position: 0 gives "all", 1 gives "D" and 2 gives "VC"; any other
	 * position gets no type but still gets the week.
	 */
	public Fragment getItem(int position){
		frag = new GanhosInfoFragment();
		Bundle b = new Bundle();
		if(position == 0){
			b.putString("TIPO_GANHOS", "all");
		}
		else if(position == 1){
			b.putString("TIPO_GANHOS", "D");
		}
		else if(position == 2){
			b.putString("TIPO_GANHOS", "VC");
		}
		// The week is read from the stored context on each call, so pages rebuilt after a notify
		// pick up a newly saved week without the adapter holding it.
		b.putInt("KEY_SEMANA_GANHOS", Ganhos.getSemana(c));
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}
	
	/** 
	* Este método for ser chamado quando os fragmentos precisarem ser mudados.
	* @param object
	* @return int code
	*/
	@Override 
	public int getItemPosition(Object object){
		// POSITION_NONE forces every page to be recreated, which is how a week change is shown on
		// all three tabs.
		return POSITION_NONE;
	}
}
