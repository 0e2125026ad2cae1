/*
 * Inflates the fragment_detalhamento_corrida_none layout and does nothing further; none of the
 * declared fields is assigned in this class.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.ExtratoDetalhadoAdapter;

public class ExtratoDetalhadoNoneFragment extends FragmentCustonIboltt {


    private View view;
    private RecyclerView rvExtratoDetalhado;
    private RecyclerView.LayoutManager mLayoutManager;
    private ExtratoDetalhadoAdapter extratoDetalhadoAdapter;
    private LinearLayout llCarregandoDados;
    private LinearLayout llAvisoDados;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return view = inflater.inflate(R.layout.fragment_detalhamento_corrida_none,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // No views are looked up and no data is loaded here, so the layout is shown as inflated.
        super.onActivityCreated(savedInstanceState);

    }




}
