/*
 * Shows a driver's detailed statement for one period, fetched from the server and shown as tabs in
 * a ViewPager. onActivityCreated looks up the views, installs a placeholder tab adapter, starts
 * the first fetch at month offset 0, wires the buttons and restores the saved tab. Each fetch is a
 * new OkHttpHandler. In the background it builds the period from the offset, publishes the period
 * label, posts the request and publishes the body. onProgressUpdate then sets the label, rebuilds
 * the pager with the JSON or shows the retry panel. After an arrow click both arrows stay disabled
 * until the body update is handled.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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

public class ExtratoDetalhadoFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Root view kept from onCreateView; every findViewById in this fragment goes through it.
     */
    private View view;
    //Toolbar
    private Toolbar toolbar;

    private LinearLayout llCarregandoDados;
    private LinearLayout llCarregarNovamente;
    private Button btnCarregarNovamente;
    //imb esquerda do calendario
    private ImageButton imbLeftData;
    //imb  direita do calendario
    private ImageButton imbRightData;
    // calendario -- 10de jan / 16 de jan
    private TextView txtLabelExtrato;
    private TabsAdapterExtratoDetalhado tabsAdapterExtratoDetalhado;
    private TabsAdapterExtratoDetalhadoTitle tabsAdapterExtratoDetalhadoTitle;
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * Bundle key for the tab index written in onSaveInstanceState and read back in
     * recuperarInstanceState.
     */
    private String KEY_POSICAO_SELECIONADA = "KEY_POSICAO_SELECIONADA";
    /**
     * Index of the shown tab; updated while pages scroll and by the taxi/non-taxi default in
     * novoViewPage.
     */
    private int posicaoSelecionada = 0;

    /**
     * Key under which ExtratoDetalhadoParticularFragment and ExtratoDetalhadoSemanalFragment read
     * their JSON argument.
     */
    public final static String KEY_JSON = "KEY_JON";

    //===== auxiliares de datas
    private int qtdMesesAnterior;
    private int mes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return view = inflater.inflate(R.layout.fragment_detalhamento_corrida,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Month offset passed to ExtratoDetalhadoVO. It is 0 for the starting period, drops by one
        // on each left click and rises again on right clicks, never above 0.
        qtdMesesAnterior = 0;
        // Order matters: the references must exist before novoViewPage touches mViewPager.
        // recuperarInstanceState runs last so that a saved tab index overrides the default tab
        // chosen in novoViewPage.
        carregarReferencias();
        novoViewPage(null);
        carregarValoresIniciais();
        listener();
        recuperarInstanceState(savedInstanceState);
    }


    /**
     * With null JSON it installs TabsAdapterExtratoDetalhadoTitle as a placeholder. With JSON it
     * builds TabsAdapterExtratoDetalhado from it and makes the pager visible again, since
     * onPreExecute hid it. Either way the TabLayout is bound to the new adapter and the selected
     * tab is reset to the default.
     */
    private void novoViewPage(String json) {
        Timber.i(" novoViewPag PARTE A " + json);
        if (json == null) {
            tabsAdapterExtratoDetalhadoTitle = new TabsAdapterExtratoDetalhadoTitle(getChildFragmentManager(), getContext());
            tabsAdapterExtratoDetalhadoTitle.notifyDataSetChanged();
            mViewPager.setAdapter(tabsAdapterExtratoDetalhadoTitle);
        } else {
            tabsAdapterExtratoDetalhado = new TabsAdapterExtratoDetalhado(getChildFragmentManager(), getContext(), json);
            tabsAdapterExtratoDetalhado.notifyDataSetChanged();
            mViewPager.setAdapter(tabsAdapterExtratoDetalhado);
            mViewPager.setVisibility(View.VISIBLE);
        }
        mViewPager.setOffscreenPageLimit(0);
        // Records the page being scrolled, so posicaoSelecionada holds the index that
        // onSaveInstanceState saves.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                posicaoSelecionada = position;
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

        // Default tab is index 0 for taxi drivers and 1 otherwise. It is applied on each call,
        // including after every successful fetch.
        if (Motorista.isTaxi(getContext())) {
            posicaoSelecionada = 0;
        } else {
            posicaoSelecionada = 1;
        }
        mViewPager.setCurrentItem(posicaoSelecionada);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSICAO_SELECIONADA, posicaoSelecionada);
    }

    private void recuperarInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the index written by onSaveInstanceState; getInt yields 0 if the key is
            // absent.
            int posicao = posicaoSelecionada = savedInstanceState.getInt(KEY_POSICAO_SELECIONADA);
            mViewPager.setCurrentItem(posicao);
        }
    }

    private void listener() {
        // Retries the fetch for the offset currently selected, without changing it.
        btnCarregarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OkHttpHandler().execute(qtdMesesAnterior);
            }
        });


        // ============= ImbLeftData imagem  esquerna para atualizar calendario
        // carregar o solicitar extrato anterior
        this.imbLeftData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving back always leaves a later period to return to, so the right arrow is
                // shown. Example: offset 0 becomes -1, and the fetch is for that earlier period.
                imbRightData.setVisibility(View.VISIBLE);
                qtdMesesAnterior--;
                mes++;
                // Both arrows stay disabled until onProgressUpdate handles the response body, so
                // the offset cannot change again while a request is running.
                imbLeftData.setEnabled(false);
                imbRightData.setEnabled(false);
                new OkHttpHandler().execute(qtdMesesAnterior);
            }
        });

        // ============= ImbRightData imagem  direita afs para atualizar calendario
        // carregar o solicitar extrato posterior
        imbRightData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while an earlier period is shown; at offset 0 the click does nothing.
                // Example: -2 becomes -1 and the arrow stays visible; -1 becomes 0 and the arrow
                // is hidden.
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

        //botao de voltar para a lista de corridas
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes back to MinhasCorridasFragment by replacing the content of R.id.main. The
                // context is cast to AppCompatActivity to reach its fragment manager.
                FragmentManager manager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                Fragment fragment = Fragment.instantiate(getContext(), "com.calvitec.prestadores.iboltt.fragment.MinhasCorridasFragment");
                transaction.replace(R.id.main, fragment);
                transaction.commit();
            }
        });
    }

    /**
     * Metodo inicial para carregar o extrato do usuario automaticamente assim que a tela estiver ativa
     */
    private void carregarValoresIniciais() {
        // Fetches offset 0; onPreExecute runs before execute returns, so the loading panel shows
        // at once. The label blanked below is later filled by the handler's first progress update.
        // The right arrow starts hidden because there is no period later than offset 0.
        new OkHttpHandler().execute(qtdMesesAnterior);
        Motorista.getServico(getContext(), Motorista.getIdServico(getContext(), 0));
        txtLabelExtrato.setText(" ");
        this.imbRightData.setVisibility(View.INVISIBLE);
    }

    /**
     * carregar as referencias das views usadas: layout carregando dados,
     * carregar dados novamente, imb para calendario, label das datas
     * e o ViewPager das abas
     */
    private void carregarReferencias() {
        toolbar = view.findViewById(R.id.toolbar);
        llCarregandoDados = view.findViewById(R.id.ll_carregando_dados);
        llCarregarNovamente = view.findViewById(R.id.ll_carregar_novamente);
        btnCarregarNovamente = view.findViewById(R.id.btn_carregar_novamente);
        imbLeftData = view.findViewById(R.id.imb_esquerda_extrato);
        imbRightData = view.findViewById(R.id.imb_direita_detalhamento);
        txtLabelExtrato = view.findViewById(R.id.txt_datas_extrato);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_tabs);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }

    /**
     * Builds the POST for one period. The driver id replaces the driver_id placeholder in
     * urlExtratoDetalhado, the form carries the service id with the start and end dates, and the
     * user token goes in x-access-token. Called from the handler's background thread.
     */
    public Request requestPorEtapas(String dataInicial, String dataFinal) {
        FormBody.Builder builder = new FormBody.Builder();
        String url;

        url = ConfiguracoesConexao.urlExtratoDetalhado;
        url = url.replace("driver_id", "" + Motorista.getId(getContext(), 0));

        Timber.i( " IdServico = " + Motorista.getIdServico(getContext(), 0));
        builder.add("service_id", "" + Motorista.getIdServico(getContext(), 0));
        builder.add("init", dataInicial);
        builder.add("finish", dataFinal);

        FormBody formBody = builder.build();
        return new Request.Builder()
                .url(url)
                .post(formBody)
                .addHeader("x-access-token", Usuario.getToken(getContext()))
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .addHeader("cache-control", "no-cache")
                .build();
    }

    /**
     * Runs one statement fetch for the month offset given as its only parameter. Results go out
     * through publishProgress rather than onPostExecute: the first update carries the label with
     * the atualizar_label prefix, the second the response body. A new instance is made per fetch,
     * so its flags start fresh.
     */
    public class OkHttpHandler extends AsyncTask<Integer, String, String> {

        /**
         * True only when the last response had a 2xx status.
         */
        private boolean etapaConcluida;
        private String stringResponse;
        /**
         * Set when any exception escapes while building or sending the request or reading the
         * body.
         */
        private boolean erroTimeOut = false;

        @Override
        protected String doInBackground(Integer... params) {

            try {
                OkHttpClientUtil okHttpClientUtil = new OkHttpClientUtil(30);
                ExtratoDetalhadoVO extratoDetalhadoVO = new ExtratoDetalhadoVO(params[0]);
                // The prefix marks this update as the period label, so onProgressUpdate can tell
                // it apart from the response body.
                publishProgress("atualizar_label" + extratoDetalhadoVO.toLabel());
                analisarRequest(requestPorEtapas(extratoDetalhadoVO.getDataInicial(), extratoDetalhadoVO.getDataFinal()), okHttpClientUtil.getClient());

            } catch (Exception e) {
                erroTimeOut = true;
                e.printStackTrace();
            }
            // Published even after a failure. stringResponse may then be null, and etapaConcluida
            // stays false, so onProgressUpdate takes the error branch.
            publishProgress(stringResponse);
            return "";
        }


        /**
         * Blocking call, so it must run off the main thread. The whole body is read into
         * stringResponse, and the status sets etapaConcluida.
         */
        public void analisarRequest(Request request, OkHttpClient client) throws Exception {
            if (request != null) {
                Response response = client.newCall(request).execute();
                stringResponse = response.body().string();
                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onPreExecute() {

            llCarregandoDados.setVisibility(View.VISIBLE);
            llCarregarNovamente.setVisibility(View.GONE);
            // The pager stays hidden until a successful response rebuilds it in novoViewPage.
            mViewPager.setVisibility(View.GONE);
        }


        @Override
        protected void onPostExecute(String resultadoApi) {

        }

        @Override
        protected void onProgressUpdate(String... resultadoApi) {
            final String response = resultadoApi[0];
            Timber.i(" response = " + response);
            Timber.i(" etapaConcluida = " + etapaConcluida);
            // sem resposta (falha de conexao) segue para o tratamento de erro
            if (response != null && response.contains("atualizar_label")) {
                String label = response.replace("atualizar_label", "");
                txtLabelExtrato.setText(label);

            } else {
                try {
                    // On success both panels are hidden and the tabs are rebuilt with the JSON
                    // body.
                    if (etapaConcluida) {
                        llCarregarNovamente.setVisibility(View.GONE);
                        llCarregandoDados.setVisibility(View.GONE);
                        Timber.i(" PARTE A ");
                        novoViewPage(response);
                    } else {
                        // A connection failure shows a toast; otherwise the server's error body is
                        // handed to AlertasAndroid. In both cases the retry panel is shown.
                        if (erroTimeOut) {
                            Toasty.error(getContext(), "Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
                        } else {
                            AlertasAndroid.mensagensJsonArray(response, getContext());
                        }
                        llCarregarNovamente.setVisibility(View.VISIBLE);
                        llCarregandoDados.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any exception while handling the result still falls back to the retry panel;
                    // an exception from that fallback is ignored.
                    try {
                        llCarregarNovamente.setVisibility(View.VISIBLE);
                        llCarregandoDados.setVisibility(View.GONE);
                        mViewPager.setVisibility(View.GONE);
                    } catch (Exception f) {
                    }
                }
                // Reached on every body update, success or failure, so the arrows do not stay
                // disabled after a fetch ends.
                imbLeftData.setEnabled(true);
                imbRightData.setEnabled(true);
            }
        }
    }


}
