/*
 * Shows the driver's ride statement for one period at a time, split into tabs, and fetches each
 * period from the server on a background task. onActivityCreated looks up the views first,
 * installs a title-only pager, starts the fetch for offset 0, wires the buttons and then restores
 * the saved tab. Each fetch posts the service id and a date range that ExtratoDetalhadoVO derives
 * from qtdMesesAnterior. It publishes the period label first and then the response body;
 * onProgressUpdate either sets the label, rebuilds the pager from the JSON, or shows the retry
 * panel. The arrow buttons move qtdMesesAnterior, which starts at 0 and never rises above it, and
 * both stay disabled until the body has been handled.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.TabsAdapterExtratoDetalhado;
import com.calvitec.prestadores.iboltt.adp.TabsAdapterExtratoDetalhadoTitle;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;
import com.calvitec.prestadores.iboltt.vo.ExtratoDetalhadoVO;

import es.dmoral.toasty.Toasty;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class ListaCorridasFragment extends FragmentCustonIboltt
        implements NavigationView.OnNavigationItemSelectedListener {

    public static final String KEY_JSON = "KEY_JON";
    /**
     * Bundle key under which the selected tab index is saved and restored.
     */
    private String KEY_POSICAO_SELECIONADA = "KEY_POSICAO_SELECIONADA";
    private View view;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    private Toolbar toolbar;
    private TabsAdapterExtratoDetalhado tabsAdapterExtratoDetalhado;
    private TabsAdapterExtratoDetalhadoTitle tabsAdapterExtratoDetalhadoTitle;
    private LinearLayout llCarregandoDados, llCarregarNovamente;
    private Button btnCarregarNovamente;
    private ImageButton imbRightData, imbLeftData;
    /**
     * Period offset from the current one: 0 is the current period, and each left-arrow click
     * subtracts 1, so after two clicks it is -2.
     */
    private int qtdMesesAnterior;
    private int mes;
    private TextView txtLabelExtrato;


    ////////////////////// //////////
    //CICLO DE VIDA DO FRAGMENT/////
    ////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_lista_corridas, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every new view starts again at the current period, whatever offset the previous instance
        // had reached.
        qtdMesesAnterior = 0;
        carregarReferencias();
        // carregarReferencias must run first because this dereferences mViewPager; passing null
        // gives the tabs titles before any data arrives.
        novoViewPage(null);
        carregarValoresIniciais();
        listener();

        // Runs last so a saved tab index overrides the default tab that novoViewPage just chose.
        recuperarInstanceState(savedInstanceState);
    }

    ////////////////////////////////////
    //METODOS DE CRIANCAO/////
    ////////////////////////////////
    private void novoViewPage(String jsonCompleto){
        Timber.i(" novoViewPag PARTE A "+jsonCompleto);
        // Null means no data yet and gets the title-only adapter; otherwise the adapter is built
        // from the full JSON, and the pager hidden by onPreExecute is shown again.
        if (jsonCompleto == null){
            tabsAdapterExtratoDetalhadoTitle = new TabsAdapterExtratoDetalhadoTitle(getChildFragmentManager(), getContext());
            tabsAdapterExtratoDetalhadoTitle.notifyDataSetChanged();
            mViewPager.setAdapter(tabsAdapterExtratoDetalhadoTitle);
        }else{
            tabsAdapterExtratoDetalhado = new TabsAdapterExtratoDetalhado(getChildFragmentManager(), getContext(), jsonCompleto);
            tabsAdapterExtratoDetalhado.notifyDataSetChanged();
            mViewPager.setAdapter(tabsAdapterExtratoDetalhado);
            mViewPager.setVisibility(View.VISIBLE);
        }

        mViewPager.setOffscreenPageLimit(0);
        // Every call, including each successful reload, adds another listener to the same pager;
        // all of them write the same field.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int posicao, float positionOffset, int positionOffsetPixels) {
                // Records the index of the page being scrolled, so posicaoSelecionada follows the
                // pager and is the value onSaveInstanceState stores.
                posicaoSelecionada = posicao;
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout = (TabLayout) view.findViewById(R.id.stl_tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // Taxi drivers open on tab 0 and all others on tab 1; this overwrites any earlier
        // position, so each reload jumps back to the default tab.
        if (Motorista.isTaxi(getContext())){
            posicaoSelecionada = 0;
        }else {
            posicaoSelecionada = 1;
        }
        mViewPager.setCurrentItem(posicaoSelecionada);
    }
    
    /**
     * Shared by the page listener, novoViewPage and the save/restore pair.
     */
    private int posicaoSelecionada = 0;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSICAO_SELECIONADA, posicaoSelecionada);
    }

    private void recuperarInstanceState(Bundle savedInstanceState) {
        // The bundle is null on first creation, which keeps the default tab chosen in
        // novoViewPage.
        if (savedInstanceState != null){
            posicaoSelecionada = savedInstanceState.getInt(KEY_POSICAO_SELECIONADA);
            mViewPager.setCurrentItem(posicaoSelecionada);
        }
    }


    ////////////////////////////////////
    //INTERACOES DO USUARIO/////
    ////////////////////////////////
    private void listener(){
        btnCarregarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the same period offset that last failed.
                new OkHttpHandler().execute(qtdMesesAnterior);
            }
        });
        // Goes one period back (0 becomes -1) and shows the right arrow because a later period now
        // exists; disabling both arrows keeps the offset fixed until the response is handled.
        imbLeftData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imbRightData.setVisibility(View.VISIBLE);
                qtdMesesAnterior--;
                mes++;
                imbLeftData.setEnabled(false);
                imbRightData.setEnabled(false);
                new OkHttpHandler().execute(qtdMesesAnterior);
            }
        });

        imbRightData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Forward only while behind the current period: at -1 the offset becomes 0 and the
                // arrow hides itself, and at 0 a click does nothing.
                if (qtdMesesAnterior < 0) {
                    qtdMesesAnterior++;
                    if (qtdMesesAnterior == 0) {
                        imbRightData.setVisibility(View.INVISIBLE);
                    }

                    imbLeftData.setEnabled(false);
                    imbRightData.setEnabled(false);
                    new OkHttpHandler().execute(qtdMesesAnterior);
                }
            }
        });

        // The toolbar's navigation icon returns to MinhasCorridasFragment by replacing the content
        // of R.id.main; the cast requires the host to be an AppCompatActivity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main, Fragment.instantiate(getContext(), "com.calvitec.prestadores.iboltt.fragment.MinhasCorridasFragment"));
                transaction.commit();
            }
        });
    }


    ////////////////////////////////////
    /////FUNCOES INICIAIS///
    ////////////////////////////////
    private void carregarValoresIniciais(){
        // The first fetch, for offset 0; the right arrow is hidden because there is no later
        // period, and the label stays blank until the task publishes it.
        new OkHttpHandler().execute(qtdMesesAnterior);
        Motorista.getServico(getContext(), Motorista.getIdServico(getContext(), 0));
        txtLabelExtrato.setText(" ");
        imbRightData.setVisibility(View.INVISIBLE);
    }

    private void carregarReferencias() {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        llCarregandoDados = (LinearLayout) view.findViewById(R.id.ll_carregando_dados);
        llCarregarNovamente = (LinearLayout) view.findViewById(R.id.ll_carregar_novamente);
        btnCarregarNovamente = (Button) view.findViewById(R.id.btn_carregar_novamente);
        imbLeftData = (ImageButton) view.findViewById(R.id.imb_esquerda_extrato);
        imbRightData = (ImageButton) view.findViewById(R.id.imb_direita_detalhamento);
        txtLabelExtrato = (TextView) view.findViewById(R.id.txt_datas_extrato);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_tabs);

    }


    ////////////////////////////
    /////chamada ao BD/////////
    //////////////////////////
    public Request requestPorEtapas(String dataInicial, String dataFinal) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The driver id fills the "driver_id" placeholder in the configured URL, while the service
        // id and both dates travel in the form body and the user token in a header.
        String url = ConfiguracoesConexao.urlExtratoDetalhado.replace("driver_id", ""+Motorista.getId(getContext(), 0));
        Timber.i(" IdServico = "+ Motorista.getIdServico(getContext(), 0));
        formBuilder.add("service_id", ""+ Motorista.getIdServico(getContext(), 0));
        formBuilder.add("init", dataInicial);
        formBuilder.add("finish", dataFinal);
        FormBody formBody = formBuilder.build();

        return new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("x-access-token", Usuario.getToken(getContext()))
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .addHeader("cache-control", "no-cache")
                .build();
    }

    ////////////////////////////////////////
    ////CHAMADA ASSINCRONA OKHTTP////////////
    /////////////////////////////////////////
    public class OkHttpHandler extends AsyncTask<Integer, String, String> {
        /**
         * Response body, left null if the call threw before the body was read.
         */
        private String stringResponse;
        /**
         * True only when the HTTP status was successful.
         */
        private boolean etapaConcluida;
        /**
         * Set by any exception in the background work, not only by timeouts.
         */
        private boolean erroTimeOut = false;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                OkHttpClientUtil okHttpClientUtil = new OkHttpClientUtil(30);
                ExtratoDetalhadoVO extratoDetalhadoVO = new ExtratoDetalhadoVO(params[0]);
                // The marker prefix lets onProgressUpdate tell this label apart from the response
                // body.
                publishProgress("atualizar_label"+extratoDetalhadoVO.toLabel());
                analisarRequest(requestPorEtapas(extratoDetalhadoVO.getDataInicial(), extratoDetalhadoVO.getDataFinal()), okHttpClientUtil.getClient());

            }catch (Exception e){
                erroTimeOut = true;
                e.printStackTrace();
            }
            // The body is always published, even after an exception (then null); results reach the
            // UI only through progress, since onPostExecute is empty.
            publishProgress(stringResponse);
            return "";
        }

        public void analisarRequest(Request request, OkHttpClient client) throws Exception {
            // A null request leaves stringResponse null and etapaConcluida false, which leads to
            // the error branch.
            if (request != null){
                Response response = client.newCall(request).execute();
                stringResponse = response.body().string();
                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the loader and hides the retry panel and pager for the whole duration of the
            // fetch.
            llCarregandoDados.setVisibility(View.VISIBLE);
            llCarregarNovamente.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String response) {
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String resposta = values[0];
            Timber.i(" response = "+resposta);
            Timber.i(" etapaConcluida = "+etapaConcluida);
            // resposta is null when the request failed before a response arrived
            if (resposta != null && resposta.contains("atualizar_label")){
                // Strips the marker so only the period label text is shown.
                resposta = resposta.replace("atualizar_label", "");
                txtLabelExtrato.setText(resposta);
            }else {

                try {
                    // On an HTTP success the pager is rebuilt from the JSON body, which also makes
                    // it visible again.
                    if (etapaConcluida) {
                        llCarregarNovamente.setVisibility(View.GONE);
                        llCarregandoDados.setVisibility(View.GONE);

                        Timber.i(" PARTE A ");
                        novoViewPage(resposta);
                    } else {

                        // An exception gets a generic connection toast; an HTTP error hands the
                        // server body to AlertasAndroid to show its messages.
                        if (erroTimeOut) {
                            Toasty.error(getContext(), "Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
                        }else{
                            AlertasAndroid.mensagensJsonArray(resposta, getContext());
                        }

                        llCarregarNovamente.setVisibility(View.VISIBLE);
                        llCarregandoDados.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    // If the branch above throws, falls back to the retry panel; any failure while
                    // doing so is ignored.
                    try {
                        llCarregarNovamente.setVisibility(View.VISIBLE);
                        llCarregandoDados.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.GONE);
                    }catch (Exception w){
                    }
                }

                // The arrows are re-enabled only after the body has been handled, not after the
                // label update, so a label alone never unlocks them.
                imbLeftData.setEnabled(true);
                imbRightData.setEnabled(true);
            }
        }

    }

    /**
     * Returns false for every item, so no menu selection is handled here.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

}
