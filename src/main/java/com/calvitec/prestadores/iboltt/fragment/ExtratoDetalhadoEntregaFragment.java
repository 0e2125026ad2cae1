/*
 * Shows the detailed statement items of a delivery in a RecyclerView, built from a JSON string
 * passed in the fragment arguments under "KEY_JON". After the views are looked up,
 * CarregarDadosHandler shows a loading panel, parses the JSON off the UI thread through
 * ExtratoDetalhadoVO.getExtratoDetalhadoEntrega, and returns the items to setItensAdapter on the
 * UI thread. setItensAdapter then shows one of three views: the list when there are items,
 * otherwise a notice panel, and in both cases it hides the loading panel.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.ExtratoDetalhadoAdapter;
import com.calvitec.prestadores.iboltt.vo.ExtratoDetalhadoVO;
import com.calvitec.prestadores.iboltt.vo.ItemExtratoDetalhadoVO;

import java.util.List;

import timber.log.Timber;

public class ExtratoDetalhadoEntregaFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {
    public static final String TAG = "ExtratoDetalhadoVO";
    private RecyclerView rvExtratoDetalhado;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Null until the first non-empty result arrives; each non-empty result replaces it with a new
     * adapter.
     */
    private ExtratoDetalhadoAdapter extratoDetalhadoAdapter;
    private View view;
    private LinearLayout llAvisoDados;
    private LinearLayout llCarregandoDados;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_detalhamento_corrida_delivery, container, false);
        return view;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ExtratoDetalhadoEntregaFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        carregarReferencias();
        carregarValoresIniciais();
    }

    private void carregarReferencias() {
        rvExtratoDetalhado = (RecyclerView) view.findViewById(R.id.rv_extrato_detalhado);
        llAvisoDados = (LinearLayout) view.findViewById(R.id.ll_aviso_dados);
        llCarregandoDados = (LinearLayout) view.findViewById(R.id.ll_carregando_dados);
    }

    private void carregarValoresIniciais() {
        // Declares that item changes do not change the RecyclerView's own size, which lets it skip
        // relayout on content updates.
        rvExtratoDetalhado.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        rvExtratoDetalhado.setLayoutManager(mLayoutManager);
        // On a first creation this field is still null, so no adapter is attached until
        // setItensAdapter builds one.
        rvExtratoDetalhado.setAdapter(extratoDetalhadoAdapter);

        Bundle args = getArguments();
        // Without arguments no load starts, so the panels keep the visibility they have in the
        // layout.
        if (args != null) {
            String json = args.getString("KEY_JON");
            Timber.i(" json  E " + json);
            new CarregarDadosHandler().execute(json);
            Timber.i(" novoViewPag PARTE B " + json);
        }


    }

    public void setItensAdapter(List<ItemExtratoDetalhadoVO> items) {
        // Both a null list and an empty list take the else branch and show the no-data notice.
        if (items != null && !items.isEmpty()) {
            extratoDetalhadoAdapter = new ExtratoDetalhadoAdapter(items);
            rvExtratoDetalhado.setAdapter(extratoDetalhadoAdapter);
            rvExtratoDetalhado.setVisibility(View.VISIBLE);
            llAvisoDados.setVisibility(View.GONE);
            llCarregandoDados.setVisibility(View.GONE);
        } else {
            // The check is needed because the adapter exists only after an earlier non-empty load;
            // clearing it drops any old items.
            if (extratoDetalhadoAdapter != null) {
                extratoDetalhadoAdapter.clear();
            }
            llCarregandoDados.setVisibility(View.GONE);
            rvExtratoDetalhado.setVisibility(View.GONE);
            llAvisoDados.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false reports that no navigation item was handled.
        return false;
    }

    public class CarregarDadosHandler extends AsyncTask<String, String, String> {
        private String json;
        private List<ItemExtratoDetalhadoVO> itens;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the loading panel is visible while
            // the JSON is parsed.
            llCarregandoDados.setVisibility(View.VISIBLE);
            llAvisoDados.setVisibility(View.GONE);
            rvExtratoDetalhado.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Parsing runs on the worker thread; the result goes into a field because the progress
            // callback receives only an empty string.
            itens = ExtratoDetalhadoVO.getExtratoDetalhadoEntrega(strings[0]);
            publishProgress("");
            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread after publishProgress, so changing the adapter and view
            // visibility here is allowed.
            setItensAdapter(itens);
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }
}
