/*
 * Shows weekly statement entries passed in as JSON, as a list with loading and no-data panels.
 * onActivityCreated finds the views, prepares the RecyclerView and, when arguments exist, starts
 * CarregarDadosHandler with the JSON stored under ExtratoDetalhadoFragment.KEY_JSON. The handler
 * turns the JSON into ExtratoSemanalVO items off the main thread with
 * ExtratoSemanalVO.getExtratoDetalhadoSemanal. It then passes them to setItensAdapter, which shows
 * either the list or the no-data notice.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.ExtratoDetalhadoSemanalAdapter;
import com.calvitec.prestadores.iboltt.vo.ExtratoSemanalVO;

import java.util.List;

import timber.log.Timber;

public class ExtratoDetalhadoSemanalFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "ExtratoDetalhadoSemanalVO";
    private View view;
    private RecyclerView rvExtratoDetalhado;
    private RecyclerView.LayoutManager mLayoutManager;
    private ExtratoDetalhadoSemanalAdapter extratoDetalhadoAdapter;
    private LinearLayout llCarregandoDados;
    private LinearLayout llAvisoDados;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return view = inflater.inflate(R.layout.fragment_detalhamento_semanal,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before carregarValoresIniciais uses them.
        carregarReferencias();
        carregarValoresIniciais();
    }

    private void carregarReferencias() {

        rvExtratoDetalhado = view.findViewById(R.id.rv_extrato_detalhado_semanal);
        llAvisoDados = view.findViewById(R.id.ll_aviso_dados);
        llCarregandoDados = view.findViewById(R.id.ll_carregando_dados);

    }

    private void carregarValoresIniciais() {
        rvExtratoDetalhado.setHasFixedSize(true);
        rvExtratoDetalhado.setLayoutManager(mLayoutManager = new LinearLayoutManager(getContext()));
        // No adapter exists yet at this point, so the list stays empty until setItensAdapter
        // builds one.
        rvExtratoDetalhado.setAdapter(extratoDetalhadoAdapter);

        Bundle bundle = this.getArguments();
        String json = null;
        // With no arguments the parse task is never started and the panels keep their layout
        // visibility.
        if (bundle != null) {
            json = bundle.getString( ExtratoDetalhadoFragment.KEY_JSON);
            Timber.i( " json " + json);
            new CarregarDadosHandler().execute(json);
        }
    }


    /**
     * With items, a fresh ExtratoDetalhadoSemanalAdapter, given the context, replaces the old one
     * and the list is shown. With null or no items, any old adapter is cleared and only the
     * no-data notice stays visible. The loading panel is hidden either way.
     */
    public void setItensAdapter(List<ExtratoSemanalVO> itensAdapter) {
        if (itensAdapter != null && !itensAdapter.isEmpty()) {
            extratoDetalhadoAdapter = new ExtratoDetalhadoSemanalAdapter(itensAdapter, getContext());
            rvExtratoDetalhado.setAdapter(extratoDetalhadoAdapter);
            rvExtratoDetalhado.setVisibility(View.VISIBLE);
            llAvisoDados.setVisibility(View.GONE);
            llCarregandoDados.setVisibility(View.GONE);
        } else {
            if (extratoDetalhadoAdapter != null) {
                extratoDetalhadoAdapter.clear();
            }
            llCarregandoDados.setVisibility(View.GONE);
            rvExtratoDetalhado.setVisibility(View.GONE);
            llAvisoDados.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }


    /**
     * Parsing happens in doInBackground. The empty progress value only triggers onProgressUpdate,
     * which runs setItensAdapter on the main thread, because onPostExecute is empty.
     */
    public class CarregarDadosHandler extends AsyncTask<String, String, String> {

        private List<ExtratoSemanalVO> itens;
        private String json;


        @Override
        protected String doInBackground(String... params) {
            itens =  ExtratoSemanalVO.getExtratoDetalhadoSemanal(params[0]);
            publishProgress("");
            return "";
        }


        @Override
        protected void onPreExecute() {

            // While parsing, the loading panel is the only one shown.
            llCarregandoDados.setVisibility(View.VISIBLE);
            llAvisoDados.setVisibility(View.GONE);
            rvExtratoDetalhado.setVisibility(View.GONE);
        }


        @Override
        protected void onPostExecute(String resultadoApi) {

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            setItensAdapter(itens);
        }
    }
}
