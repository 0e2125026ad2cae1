/*
 * Shows the itemised statement entries passed in as JSON, as a list with loading and no-data
 * panels. onActivityCreated looks up the views, sets up the RecyclerView and, if arguments exist,
 * starts CarregarDadosHandler with the JSON stored under ExtratoDetalhadoFragment.KEY_JSON. The
 * handler parses the JSON off the main thread with
 * ExtratoDetalhadoVO.getExtratoDetalhadoParticular. It then hands the list to setItensAdapter,
 * which shows either the list or the no-data notice.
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
import com.calvitec.prestadores.iboltt.adp.ExtratoDetalhadoAdapter;
import com.calvitec.prestadores.iboltt.vo.ExtratoDetalhadoVO;
import com.calvitec.prestadores.iboltt.vo.ItemExtratoDetalhadoVO;

import java.util.List;

import timber.log.Timber;

public class ExtratoDetalhadoParticularFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "ExtratoDetalhadoVO";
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
        return view = inflater.inflate(R.layout.fragment_detalhamento_corrida_taxi,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // References must be found before carregarValoresIniciais configures the RecyclerView.
        carregarReferencias();
        carregarValoresIniciais();
    }

    private void carregarReferencias() {

        rvExtratoDetalhado = view.findViewById(R.id.rv_extrato_detalhado);
        llAvisoDados = view.findViewById(R.id.ll_aviso_dados);
        llCarregandoDados = view.findViewById(R.id.ll_carregando_dados);

    }

    private void carregarValoresIniciais() {
        rvExtratoDetalhado.setHasFixedSize(true);
        rvExtratoDetalhado.setLayoutManager(mLayoutManager = new LinearLayoutManager(getContext()));
        // The adapter field is still null here, so the list has no adapter until setItensAdapter
        // creates one.
        rvExtratoDetalhado.setAdapter(extratoDetalhadoAdapter);

        Bundle bundle = this.getArguments();
        String json = null;
        // Without arguments no task runs, and the panels keep the visibility the layout gives
        // them.
        if (bundle != null) {
            json = bundle.getString( ExtratoDetalhadoFragment.KEY_JSON);
            Timber.i( " json " + json);
            new CarregarDadosHandler().execute(json);
        }
    }


    /**
     * A non-empty list gets a new adapter that replaces any previous one, and the list is shown. A
     * null or empty list clears any previous adapter and shows only the no-data notice. The
     * loading panel is hidden in both cases.
     */
    public void setItensAdapter(List<ItemExtratoDetalhadoVO> itensAdapter) {
        if (itensAdapter != null && !itensAdapter.isEmpty()) {
            extratoDetalhadoAdapter = new ExtratoDetalhadoAdapter(itensAdapter);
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
     * Parses on a background thread. The empty-string publishProgress is only a signal to run
     * setItensAdapter on the main thread, since onPostExecute does nothing.
     */
    public class CarregarDadosHandler extends AsyncTask<String, String, String> {

        private List<ItemExtratoDetalhadoVO> itens;
        private String json;


        @Override
        protected String doInBackground(String... params) {
            itens = ExtratoDetalhadoVO.getExtratoDetalhadoParticular(params[0]);

            publishProgress("");
            return "";
        }


        @Override
        protected void onPreExecute() {

            // Only the loading panel is visible until the parsed list arrives.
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
