/*
 * Shows a weekly statement screen: it first attaches a ViewPager built with no data, then runs a
 * background task that fetches the statement and, on success, rebuilds the pager from the response
 * body. While the fetch runs, only the loading layout is visible; on failure a retry layout
 * appears whose button starts a fresh fetch. The page index lives in a field that page scrolling
 * updates, and it is saved to and restored from the instance state. The toolbar's navigation icon
 * swaps the host container to MinhasCorridasFragment.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.AdapterExtratoSemanalDetalhado;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;

import es.dmoral.toasty.Toasty;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class ExtratoSemanalFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener{
    public static final String KEY_JSON = "KEY_JON";
    private Toolbar toolbar;
    private Button btnCarregarNovamente;
    private LinearLayout llCarregarNovamente,llCarregandoDados;
    private AdapterExtratoSemanalDetalhado AdapterExtratoSemanalDetalhado;
    private ViewPager mViewPager;
    private View view;
    /**
     * Bundle key under which onSaveInstanceState stores the page index and recuperarInstanceState
     * reads it back.
     */
    private String KEY_POSICAO_SELECIONADA = "KEY_POSICAO_SELECIONADA";
    /**
     * Last page index reported by onPageScrolled; novoViewPage overwrites it with the taxi or
     * non-taxi default.
     */
    private int posicaoSelecionada = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_extrato_semanal, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters: carregarReferencias must run first because the later steps dereference
        // mViewPager, toolbar and the retry button, and the saved state is applied last so it
        // overrides the default page chosen in novoViewPage.
        super.onActivityCreated(savedInstanceState);
        carregarReferencias();
        novoViewPage(null);
        carregarValoresIniciais();
        listener();
        recuperarInstanceState(savedInstanceState);
    }

    /**
     * Called with null on the first pass, before any data exists, and again with the JSON body
     * after a successful fetch; each call builds a new adapter and adds one more page-change
     * listener to the same pager.
     */
    private void novoViewPage(String jsonSearhana)
    {
        Timber.i(" novoViewPag PARTE A "+jsonSearhana);

        AdapterExtratoSemanalDetalhado = new AdapterExtratoSemanalDetalhado(getChildFragmentManager(),getContext(), jsonSearhana);
        AdapterExtratoSemanalDetalhado.notifyDataSetChanged();
        mViewPager.setAdapter(AdapterExtratoSemanalDetalhado);
        mViewPager.setVisibility(View.VISIBLE);
        // ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept alive.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tracks the page during scrolling so that onSaveInstanceState always has a
                // current index to store.
                posicaoSelecionada = position;
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Taxi drivers start on the first tab, everyone else on the second
        if (Motorista.isTaxi(getContext())){
            posicaoSelecionada = 0;
        }else {
            posicaoSelecionada = 1;
        }
        // For example, a taxi driver lands on page 0 and any other driver on page 1.
        mViewPager.setCurrentItem(posicaoSelecionada);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSICAO_SELECIONADA,posicaoSelecionada);
    }

    private void recuperarInstanceState(Bundle savedInstanceState) {
        // On a first launch there is no bundle and the default page stays; if the key is missing,
        // getInt yields 0.
        if (savedInstanceState != null )
        {
            int posicao = savedInstanceState.getInt(KEY_POSICAO_SELECIONADA);
            posicaoSelecionada = posicao;
            mViewPager.setCurrentItem(posicao);
        }
    }

    private void listener() {
        btnCarregarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AsyncTask instance can execute only once, so each retry creates a new one.
                new OkHttpHandler().execute();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assumes the host activity is an AppCompatActivity whose layout has the R.id.main
                // container.
                AppCompatActivity activity = (AppCompatActivity) getContext();
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main, Fragment.instantiate(getContext(),MinhasCorridasFragment.class.getName()));
                transaction.commit();
            }
        });

    }

    private void carregarValoresIniciais() {

        new OkHttpHandler().execute();
        Motorista.getServico(getContext(), Motorista.getIdServico(getContext(),0));
    }

    private void carregarReferencias() {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        llCarregandoDados = (LinearLayout) view.findViewById(R.id.ll_carregando_dados);
        llCarregarNovamente = (LinearLayout) view.findViewById(R.id.ll_carregar_novamente);
        btnCarregarNovamente =(Button) view.findViewById(R.id.btn_carregar_novamente);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_tabs);
    }

    /**
     * Builds a GET request to the weekly statement URL, sending the stored user token in the
     * x-access-token header.
     */
    public Request requestPorEtapas() {
        FormBody.Builder body =  new FormBody.Builder();

        return new Request.Builder()
                .url(ConfiguracoesConexao.urlExtratoSemanaAll)
                .get()
                .addHeader("x-access-token", Usuario.getToken(getContext()))
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .addHeader("cache-control", "no-cache")
                .build();
    }



    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false means the drawer does not mark the tapped item as selected.
        return false;
    }

    /**
     * The result reaches the UI through publishProgress instead of onPostExecute; the flags below
     * are written on the worker thread and read in onProgressUpdate on the main thread.
     */
    public class OkHttpHandler extends AsyncTask<Integer, String, String> {
        private boolean erroTimeOut = false;
        private String stringResponse;
        private boolean etapaConcluida;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                OkHttpClientUtil okHttpClientUtil = null;
                Request request = null;

                okHttpClientUtil = new OkHttpClientUtil(30);
                request = requestPorEtapas();
                analisarRequest(request, okHttpClientUtil.getClient());
            } catch (Exception e) {
                erroTimeOut = true;
                e.printStackTrace();
            }

            // Published on both success and failure so the UI always leaves the loading state.
            publishProgress(stringResponse);
            return "";
        }

        public void analisarRequest(Request request, OkHttpClient okHttpClient) throws Exception {

            // If the request is null, etapaConcluida stays false and erroTimeOut stays false, so
            // the UI treats it as a server-message failure with a null body.
            if (request != null){
                // Runs synchronously on the worker thread; the body is read in full even for
                // non-2xx codes, so server error messages can be shown, and etapaConcluida is true
                // only for 2xx.
                Response response = okHttpClient.newCall(request).execute();
                stringResponse = response.body().string();
                etapaConcluida = response.isSuccessful();

            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, hiding the pager and the retry layout
            // while the fetch is in progress.
            llCarregandoDados.setVisibility(View.VISIBLE);
            llCarregarNovamente.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String response = values[0];
            Timber.i(" response = "+response);
            Timber.i(" etapaConcluida = "+etapaConcluida);

            try {
                // Three outcomes: a 2xx response rebuilds the pager; an exception shows a
                // connection-error toast; a non-2xx response passes its body to AlertasAndroid as
                // a JSON message array.
                if (etapaConcluida){
                    llCarregarNovamente.setVisibility(View.GONE);
                    llCarregandoDados.setVisibility(View.GONE);
                    Timber.i(" PARTE A " );
                    novoViewPage(response);

                }else {
                    if (erroTimeOut){
                        Toasty.error(getContext(), "Falha na conex\u00e3o. Tente novamente", Toast.LENGTH_LONG).show();
                    }else {
                        AlertasAndroid.mensagensJsonArray(response, getContext());
                    }
                    llCarregarNovamente.setVisibility(View.VISIBLE);
                    llCarregandoDados.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                }
            }catch (Exception e){
                try {
                    llCarregarNovamente.setVisibility(View.VISIBLE);
                    llCarregandoDados.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                }catch (Exception ee){

                }
            }

            return;
        }


        /**
         * Left empty because all UI work happens in onProgressUpdate.
         */
        @Override
        protected void onPostExecute(String resultadoRegistroUsuario) {
        }
    }




}
