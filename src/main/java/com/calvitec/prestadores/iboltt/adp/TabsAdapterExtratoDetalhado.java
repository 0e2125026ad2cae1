/*
 * Serves two tabs, passengers and deliveries, each backed by one fragment instance that is created
 * with the adapter and kept for its whole life. Every getItem call puts the JSON string given to
 * the constructor into a new arguments bundle on the fragment it returns. Item lists are pushed
 * directly into those held instances through the two setters. The pager is told to rebuild every
 * page on each notify.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calvitec.prestadores.iboltt.fragment.ExtratoDetalhadoEntregaFragment;
import com.calvitec.prestadores.iboltt.fragment.ExtratoDetalhadoParticularFragment;
import com.calvitec.prestadores.iboltt.vo.ItemExtratoDetalhadoVO;

import java.util.List;

public class TabsAdapterExtratoDetalhado extends FragmentStatePagerAdapter{
	
	private String[] titles = new String[]{"PASSAGEIROS", "ENTREGAS"};
	/**
	 * Both fragments are built once here rather than in getItem, which lets setItensParticular and
	 * setItensEntrega reach the same objects the pager shows.
	 */
	private ExtratoDetalhadoParticularFragment particularFragment = new ExtratoDetalhadoParticularFragment();
	private ExtratoDetalhadoEntregaFragment entregaFragment = new ExtratoDetalhadoEntregaFragment();
	private String json;

	public TabsAdapterExtratoDetalhado(FragmentManager fm, Context c, String json) {
		super(fm);
		this.json = json;
	}

	/**
	 * Position 0 gets the passenger fragment and position 1 the delivery fragment, and each gets
	 * the same JSON under the key "KEY_JON". Any other position returns null, but getCount limits
	 * the pager to 0 and 1.
	 */
	public Fragment getItem(int position){
		Bundle b = new Bundle();
		b.putString("KEY_JON", json);

		if(position == 0){
			particularFragment.setArguments(b);
			return particularFragment;
		}else if(position == 1){
			entregaFragment.setArguments(b);
			return entregaFragment;
		}
		else{
			return null;
		}
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
	
	/**
	 * The list goes straight to the held fragment, not through its arguments, so it only reaches
	 * the instance this adapter created.
	 */
	public void setItensParticular(List<ItemExtratoDetalhadoVO> itens){
		particularFragment.setItensAdapter(itens);
	}
	
	public void setItensEntrega(List<ItemExtratoDetalhadoVO> itens){
		entregaFragment.setItensAdapter(itens);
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
		// Because this returns POSITION_NONE, the pager calls getItem again after each notify, and
		// that call sets fresh arguments on the same held instances.
		return POSITION_NONE;
	}
}
