/*
 * Supplies the three pages of a tabbed pager for registration data, using a fixed title array
 * whose length also sets the page count. Each position from 0 to 2 gets a newly built fragment of
 * its own type. Every page is reported as changed, so the pager rebuilds all of them whenever it
 * is notified.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calvitec.prestadores.iboltt.fragment.CadastroFragment;
import com.calvitec.prestadores.iboltt.fragment.DocumentosFragment;
import com.calvitec.prestadores.iboltt.fragment.EnderecoFragment;

public class TabsAdapterDadosCadastrais extends FragmentStatePagerAdapter{
	
	private String[] titles = new String[]{"Cadastro", "Endereço", "Documentos"};
	private Fragment frag;

	public TabsAdapterDadosCadastrais(FragmentManager fm, Context c) {
		super(fm);
	}

	/**
	 * Each call builds a new instance, so a page that is recreated never reuses an earlier
	 * fragment object; positions outside 0 to 2 return null, and the pager only asks for positions
	 * below getCount, which is 3.
	 */
	public Fragment getItem(int position){
		Bundle b = new Bundle();
		if(position == 0){
			frag = new CadastroFragment();
			return frag;
		}
		else if(position == 1){
			frag = new EnderecoFragment();
			return frag;
		}
		else if(position == 2){
			frag = new DocumentosFragment();
			return frag;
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
		// POSITION_NONE marks every existing page as gone, so after notifyDataSetChanged the pager
		// destroys them all and calls getItem again for each visible position.
		return POSITION_NONE;
	}
}
