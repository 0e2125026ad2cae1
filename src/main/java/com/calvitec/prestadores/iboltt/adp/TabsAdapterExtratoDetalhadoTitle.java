/*
 * Shows the same two tab titles as the detailed statement pager, but both pages are placeholder
 * fragments of one type that carry no arguments. The two instances are made when the adapter is
 * built and returned unchanged on every request.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calvitec.prestadores.iboltt.fragment.ExtratoDetalhadoNoneFragment;

public class TabsAdapterExtratoDetalhadoTitle extends FragmentStatePagerAdapter{
	
	private String[] titles = new String[]{"PASSAGEIROS", "ENTREGAS"};
	/**
	 * There are two separate instances because a single fragment object cannot be attached to two
	 * pager pages at once.
	 */
	private ExtratoDetalhadoNoneFragment fragment1 = new ExtratoDetalhadoNoneFragment();
	private ExtratoDetalhadoNoneFragment fragment2 = new ExtratoDetalhadoNoneFragment();

	public TabsAdapterExtratoDetalhadoTitle(FragmentManager fm, Context c) {
		super(fm);
	}

	/**
	 * Positions 0 and 1 each map to their own held placeholder; any other position returns null.
	 */
	public Fragment getItem(int position){
		if(position == 0){
			return fragment1;
		}else if(position == 1){
			return fragment2;
		}
		else{
			return null;
		}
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
		// Every page is reported as changed, so on notify the pager re-adds the same two held
		// objects.
		return POSITION_NONE;
	}
}
