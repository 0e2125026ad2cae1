/*
 * Shows the driver the open rides offered by the server and lets them accept up to two.
 * onActivityCreated binds the views and derives corridaAceita from the stored state of ride slots
 * 1 and 2. It then runs OkHttpHandler, which GETs the list, parses it into items and hands them to
 * setItensAdapter. Tapping an item starts TransationHandler, which PUTs the acceptance, saves the
 * ride in the next free slot and either offers another pick or opens the main activity.
 * corridaAceita is the state both tasks share; it is saved in the instance state and increased
 * after each acceptance.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.CorridasEmAbertoAdapter;
import com.calvitec.prestadores.iboltt.callback.AlertaPadraoCallback;
import com.calvitec.prestadores.iboltt.callback.AlertaPadraoOkCallback;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Mensagem;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.NovaCorrida;
import com.calvitec.prestadores.iboltt.preferences.Teste;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.service.SocketLocation;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;
import com.calvitec.prestadores.iboltt.vo.CorridaEmAbertoVO;
import com.calvitec.prestadores.iboltt.vo.ItemCorridaEmAbertoVO;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Registered as the host's navigation item listener in carregarReferencias; taps on list rows
 * arrive through the adapter callback set in setItensAdapter.
 */
public class CorridasAbertoFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener, AdapterView.OnItemClickListener {

    public static final String TAG = "CorridasEmAberto";
    /**
     * Bundle key for corridaAceita, so the count survives recreation of the fragment.
     */
    public static final String KEY_CORRIDA_ABERTO_QTD = "KEY_CORRIDA_ABERTO_QTD";

    /**
     * Root view inflated in onCreateView and kept so carregarReferencias can look up child views
     * later in onActivityCreated.
     */
    private View view;
    private Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * These three layouts are alternate screen states (loading, retry, no-data notice), switched
     * by OkHttpHandler and setItensAdapter together with the list's visibility.
     */
    private LinearLayout llCarregandoDados, llCarregarNovamente, llAvisoDados;
    private Button btnCarregarNovamente;
    private RecyclerView rvCorridasEmAberto;

    /**
     * Progress dialog created in TransationHandler.onPreExecute; closeAlert tolerates it being
     * null or already closed.
     */
    private AlertDialog alert;
    /**
     * Items from the last successful load; TransationHandler reads the ride id from this list
     * using the adapter position it was given.
     */
    private List<ItemCorridaEmAbertoVO> itemCorridaEmAbertoVOs;
    private CorridasEmAbertoAdapter corridasEmAbertoAdapter;


    private RecyclerView.LayoutManager mLayoutManager;
    private Handler handler;

    int corridaAceita = 0; /* 0 - nenhuma aceita (informa ao cliente que pode aceitar mais uma) 1 - aceitou uma corrida 2 - j\u00e1 aceitou duas corridas */

    /**
     * Restored in onCreateView, but carregarValoresIniciais recomputes the count from stored ride
     * flags in onActivityCreated, so the flags decide the final value.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CORRIDA_ABERTO_QTD, corridaAceita);
    }

    private void recuperarInstanceState(Bundle savedInstanceState) {
        // On first creation the bundle is null and the count keeps its default of 0.
        if (savedInstanceState != null) {
            corridaAceita = savedInstanceState.getInt(KEY_CORRIDA_ABERTO_QTD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_corridas_em_aberto, container, false);

        recuperarInstanceState(savedInstanceState);

        return view;
    }

    /**
     * References must be loaded first, because carregarValoresIniciais starts OkHttpHandler, whose
     * onPreExecute touches the layouts and the list at once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        carregarReferencias();
        carregarValoresIniciais();
        listener();

        FuncoesActivitys.menuNavigationItem(navigationView, toolbar, getContext(), FuncoesActivitys.MENU_CORRIDAS_EM_ABERTO);
    }

    private void carregarReferencias() {
        toolbar = view.findViewById(R.id.toolbar);

        // The navigation view belongs to the host activity's layout, not to this fragment's view.
        navigationView = getActivityNotNull().findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        llCarregandoDados = view.findViewById(R.id.ll_carregando_dados);
        llCarregarNovamente = view.findViewById(R.id.ll_carregar_novamente);
        rvCorridasEmAberto = view.findViewById(R.id.rv_corridas_aberto);
        btnCarregarNovamente = view.findViewById(R.id.btn_carregar_novamente);
        llAvisoDados = view.findViewById(R.id.ll_aviso_dados);
    }


    private void listener() {
        // Each tap runs a new task, since an AsyncTask instance can execute only once.
        btnCarregarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new OkHttpHandler().execute();
            }
        });
    }

    private void carregarValoresIniciais() {
        rvCorridasEmAberto.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getContext());
        rvCorridasEmAberto.setLayoutManager(mLayoutManager);

        // A slot counts as held when its ride is accepted or started. Examples: slot 1 started and
        // slot 2 empty gives 1; both slots held gives 2; slot 1 empty gives 0, even if slot 2 is
        // held.
        if ((Corrida.getCorridaAceita(getActivityNotNull(), 1) || Corrida.getCorridaIniciada(getActivityNotNull(), 1))
                && !Corrida.getCorridaAceita(getActivityNotNull(), 2)
                && !Corrida.getCorridaIniciada(getActivityNotNull(), 2)) {
            corridaAceita = 1;
        } else if ((Corrida.getCorridaAceita(getActivityNotNull(), 1) || Corrida.getCorridaIniciada(getActivityNotNull(), 1))
                && (Corrida.getCorridaAceita(getActivityNotNull(), 2) || Corrida.getCorridaIniciada(getActivityNotNull(), 2))) {
            corridaAceita = 2;
        } else {
            corridaAceita = 0;
        }
        Log.i(TAG, "TESTE CORRIDA ABERTO corridaAceita= " + corridaAceita);

        // Initial load, run on AsyncTask's default serial executor.
        new OkHttpHandler().execute();
    }


    /**
     * A non-empty list gets a new adapter each time. A null or empty list clears any previous
     * adapter, hides the list and shows the no-data notice.
     */
    public void setItensAdapter(List<ItemCorridaEmAbertoVO> itemCorridaEmAbertoVOs) {
        if (itemCorridaEmAbertoVOs != null && !itemCorridaEmAbertoVOs.isEmpty()) {
            corridasEmAbertoAdapter = new CorridasEmAbertoAdapter(itemCorridaEmAbertoVOs, getContext(), new CorridasEmAbertoAdapter.ClickAdapterListener() {
                @Override
                public void onClick(View v, final int position) {
                    // Runs on the thread pool so the accept request does not queue behind tasks on
                    // the serial executor.
                    new TransationHandler(getContext(), position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            rvCorridasEmAberto.setAdapter(corridasEmAbertoAdapter);
            rvCorridasEmAberto.setVisibility(View.VISIBLE);

        } else {
            if (corridasEmAbertoAdapter != null)
                corridasEmAbertoAdapter.clear();
            if (rvCorridasEmAberto != null)
                rvCorridasEmAberto.setVisibility(View.GONE);
            if (llAvisoDados != null)
                llAvisoDados.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Accept flow: onPreExecute either shows a blocking dialog or cancels the task, doInBackground
     * sends the PUT, and onProgressUpdate applies the outcome on the UI thread.
     */
    public class TransationHandler extends AsyncTask<Integer, String, String> {

        private Context ctx;
        /**
         * etapaConcluida is true only for a successful HTTP status; erroTimeOut is set by any
         * exception in doInBackground, not only by timeouts.
         */
        private boolean etapaConcluida;
        private boolean erroTimeOut = false;
        private int position;


        public TransationHandler(Context ctx, int position) {
            this.ctx = ctx;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // With 0 or 1 rides held, a non-cancellable "checking" dialog covers the screen until
            // onProgressUpdate closes it.
            if (corridaAceita <= 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View dialogLayout = inflater.inflate(R.layout.alerta_analisando_dados, null, true);
                TextView texto = dialogLayout.findViewById(R.id.txt_texto);
                texto.setText("Verificando corrida...");

                builder.setView(dialogLayout);
                builder.setCancelable(false);

                alert = builder.create();

                alert.show();
            } else if (corridaAceita == 2) {

                // With two rides already held, confirming goes straight to the main screen. The
                // task is cancelled, so the accept request is not sent.
                cancel(false);
                AlertasAndroid.alertaPadraoOk(ctx, "Corrida em Aberto", "Lembrando que voc\u00ea j\u00e1 aceitou duas corridas.", "Ok",
                        new AlertaPadraoOkCallback() {
                            @Override
                            public void ok() {
                                corridasAceitas();
                            }

                        });
            }
        }

        @Override
        protected String doInBackground(Integer... integers) {
            etapaConcluida = false;
            // If the request throws, "-" is published with erroTimeOut set, so the UI shows the
            // connection toast instead of parsing it.
            String response = "-";

            try {
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                // Only the connect timeout is set here; read and write keep OkHttp's defaults.
                httpClient.connectTimeout(13, TimeUnit.SECONDS);
                OkHttpClient client = httpClient.build();

                String urlAceitouCorrida = "";
                // Taxi and race drivers use different endpoints; the tapped ride's id is appended
                // to the base URL, e.g. id 42 gives the base URL followed by 42.
                if (Motorista.isTaxi(ctx)) {
                    urlAceitouCorrida = ConfiguracoesConexao.urlAceitouCorridaTaxi + itemCorridaEmAbertoVOs.get(position).getId();
                } else {
                    urlAceitouCorrida = ConfiguracoesConexao.urlAceitouCorridaRace + itemCorridaEmAbertoVOs.get(position).getId();
                }

                Log.e(TAG, "url  = " + urlAceitouCorrida);

                // The driver id is read from preferences with 0 as its default and sent as form
                // field driver_id.
                FormBody formBody = new FormBody.Builder().add("driver_id", "" + Motorista.getId(ctx, 0)).build();

                Log.e(TAG, "url  = " + urlAceitouCorrida);
                Log.e(TAG, "motorista id  = " + Motorista.getId(ctx, 0));

                Log.e(TAG, "motorista RunningTaxiIds = " + NovaCorrida.getRunningTaxiIds(ctx));
                Log.e(TAG, "motorista DeliveryIds = " + NovaCorrida.getRunningDeliveryIds(ctx));

                Request request = new Request.Builder()
                        .url(urlAceitouCorrida)
                        .put(formBody)
                        .addHeader("x-access-token", Usuario.getToken(ctx))
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                if (request != null) {
                    Response response1 = client.newCall(request).execute();
                    // The body is read whatever the status, so server error messages can reach
                    // mensagensJsonArray.
                    response = response1.body().string();
                    etapaConcluida = response1.isSuccessful();
                }

            } catch (Exception e) {
                erroTimeOut = true;
                e.printStackTrace();
                Log.e(TAG, " urlAceitouCorrida ERRO = " + e);
            }
            Log.i(TAG, "response= " + response);
            Log.i(TAG, "etapaConcluida= " + etapaConcluida);

            // The result is handled in onProgressUpdate, which publishProgress delivers on the UI
            // thread; onPostExecute does nothing.
            publishProgress(response);

            return response;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String resp = values[0];
            Log.e(TAG, " etapaConcluida etapaConcluida" + etapaConcluida);

            // On success the ride goes to slot corridaAceita + 1. Example: with 0 held, slot 1 is
            // marked accepted, the multi-ride position is reset to -1, the ride JSON and an empty
            // done-rides value are stored in slot 1, the row is removed and the driver is asked
            // about another ride.
            if (etapaConcluida) {

                // Stored messages are reset to an empty string before the new ride's data is
                // saved.
                Mensagem.setMensagensJson(ctx, "");
                if (corridaAceita == 1) {
                    Corrida.setCorridaAceita(ctx, true, 2);
                } else if (corridaAceita == 0) {
                    Corrida.setCorridaAceita(ctx, true, 1);
                    Corrida.setCorridaPosCorridaMultipla(ctx, -1);
                }

                Log.e(TAG, " INICIOU -> ExibeMensagensAvisoActivity -> reconectarService()" + resp);
                // The location socket service is reconnected after a ride is accepted.
                SocketLocation.reconectarService(ctx);

                Motorista.setStatus(ctx, 0, false);

                try {
                    // localiza na resposta o json da corrida aceita
                    // The ride is nested as object.object, as the offer screen reads it. If that
                    // shape is missing, resp keeps the raw body and the error is ignored.
                    resp = new JSONObject(resp).getJSONObject("object").getJSONObject("object").toString();

                    Log.i(TAG, " INICIOU -> ExibeMensagensAvisoActivity -> response  = " + resp);
                } catch (Exception e) {
                }

                if (corridaAceita == 1)
                    Corrida.setCorridaJson(ctx, resp, 2);
                else if (corridaAceita == 0)
                    Corrida.setCorridaJson(ctx, resp, 1);

                if (corridaAceita == 1)
                    Corrida.setCorridasEfetuadas(ctx, "", 2);
                else if (corridaAceita == 0)
                    Corrida.setCorridasEfetuadas(ctx, "", 1);


                // With one ride already held, this acceptance fills slot 2, so the screen goes
                // straight to the main activity.
                if (corridaAceita == 1) {
                    corridasAceitas();
                } else if (corridaAceita == 0) {
                    corridasEmAbertoAdapter.removeAt(position);

                    AlertasAndroid.alertaPadrao(ctx, "Corridas Aberto", "Deseja aceitar mais uma corrida em aberto?", "Sim", "N\u00e3o",
                            new AlertaPadraoCallback() {
                                @Override
                                public void yes() {
                                }

                                @Override
                                public void no() {
                                    corridasAceitas();
                                }
                            });
                }

                // The increment runs before either dialog callback fires. Example: after the first
                // acceptance, "Não" calls corridasAceitas with corridaAceita already 1, which
                // resets the multi-ride position.
                corridaAceita++;
            } else {
                closeAlert();
                Log.i("DADOS", "Exibe mensagem  FALSE response = " + resp);

                // A thrown request shows a retry toast; otherwise the response body is passed to
                // mensagensJsonArray to display the server's messages.
                if (erroTimeOut) {
                    Toasty.error(ctx, "N\u00e3o foi poss\u00edvel se comunicar. Tente novamente", Toast.LENGTH_LONG).show();
                } else {

                    AlertasAndroid.mensagensJsonArray(resp, ctx);
                }

            }

            // Also runs after the success branch; calling closeAlert again has no effect because
            // its errors are ignored.
            closeAlert();
        }

        @Override
        protected void onPostExecute(String s) {
        }

        /**
         * Clears the stored real destination coordinates to "0", closes the dialog and opens
         * IbolttActivity with CLEAR_TOP, then shows a success toast. For taxi drivers it also
         * restarts the Teste log with the running taxi ids.
         */
        private void corridasAceitas() {

            Intent donwInte = new Intent(ctx, IbolttActivity.class);
            // Reached with 1 from the accept paths, but with 2 from the two-rides notice, where
            // the position is left unchanged.
            if (corridaAceita == 1) {
                Corrida.setCorridaPosCorridaMultipla(getActivityNotNull(), -1);
            }
            Usuario.setLatitudeDestinoRealCorrida(ctx, "0");
            Usuario.setLongitudeDestinoRealCorrida(ctx, "0");
            closeAlert();

            donwInte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(donwInte);

            AlertasAndroid.toastSucessoJsonArray("Corrida aceita com sucesso.", ctx);

            if (Motorista.isTaxi(ctx)) {
                Teste.clean(ctx);
                Teste.escreverTeste(ctx, "----- Inicio------");
                Teste.escreverTeste(ctx, "Corrida aceita id" + NovaCorrida.getRunningTaxiIds(ctx));
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        return false;
    }

    /**
     * dismiss then cancel, both inside one try, so a null or already closed dialog is ignored.
     */
    private void closeAlert() {
        try {
            alert.dismiss();
            alert.cancel();
        } catch (Exception e) {
        }
    }


    /**
     * Loads the open-ride list. onPreExecute shows the loading state, doInBackground fetches, and
     * onProgressUpdate parses the body and switches to the list, notice or retry state.
     */
    public class OkHttpHandler extends AsyncTask<Integer, String, String> {

        private String stringResponse;
        private boolean etapaConcluida;
        private int codigo;
        private boolean erroTimeOut = false;

        @Override
        protected String doInBackground(Integer... integers) {

            OkHttpClient client = null;

            try {
                // Three 30-second timeouts are passed to the client helper.
                OkHttpClientUtil okHttpClientUtil = new OkHttpClientUtil(30, 30, 30);

                client = okHttpClientUtil.getClient();

                Request request = requestPorEtapas();

                analisarRequest(request, client);

            } catch (Exception e) {
                erroTimeOut = true;
                e.printStackTrace();
            }

            // If the request threw, stringResponse is still null and erroTimeOut is true, so the
            // UI shows the connection toast.
            publishProgress(stringResponse);

            return "";
        }

        /**
         * Stores the body, status code and success flag for onProgressUpdate to read; a null
         * request leaves them unset.
         */
        public void analisarRequest(Request request, OkHttpClient client) throws Exception {

            if (request != null) {
                Response response = client.newCall(request).execute();
                stringResponse = response.body().string();
                codigo = response.code();
                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onPreExecute() {
            llCarregandoDados.setVisibility(View.VISIBLE);
            llCarregarNovamente.setVisibility(View.GONE);
            llAvisoDados.setVisibility(View.GONE);
            rvCorridasEmAberto.setVisibility(View.GONE);
        }

        @Override
        protected void onProgressUpdate(String... res) {
            String resp;
            resp = res[0];

            // Any exception, such as a parse error in CorridaEmAbertoVO, falls back to the retry
            // state.
            try {
                if (etapaConcluida) {

                    llCarregarNovamente.setVisibility(View.GONE);
                    llCarregandoDados.setVisibility(View.GONE);
                    llAvisoDados.setVisibility(View.GONE);

                    Log.i("test", "teste -> " + resp);
                    // Parsing depends on whether the driver is a taxi; the result replaces the
                    // shared list used by TransationHandler.
                    itemCorridaEmAbertoVOs = CorridaEmAbertoVO.getCorridaEmAbertoVO(resp, Motorista.isTaxi(getContext()), getContext());

                    setItensAdapter(itemCorridaEmAbertoVOs);

                } else {
                    if (erroTimeOut) {
                        Toasty.error(getContext(), "Falha na conex\u00e3o. Tente novamente", Toast.LENGTH_LONG).show();
                    } else {
                        AlertasAndroid.mensagensJsonArray(resp, getContext());
                    }
                    llCarregarNovamente.setVisibility(View.VISIBLE);
                    llCarregandoDados.setVisibility(View.GONE);
                    llAvisoDados.setVisibility(View.GONE);
                    rvCorridasEmAberto.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                try {
                    llCarregarNovamente.setVisibility(View.VISIBLE);
                    llAvisoDados.setVisibility(View.GONE);
                    llCarregandoDados.setVisibility(View.GONE);
                    rvCorridasEmAberto.setVisibility(View.GONE);
                } catch (Exception exception) {
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
        }

        /**
         * A single GET to the open-rides URL, authenticated with the user's token; the same URL is
         * used for taxi and race drivers.
         */
        public Request requestPorEtapas() {
            String urlBuscaDados = ConfiguracoesConexao.urlRaceline;

            Log.i(TAG, "CORRIDA EM ABERTO url busca corridas = " + urlBuscaDados);

            return new Request.Builder()
                    .url(urlBuscaDados)
                    .get()
                    .addHeader("x-access-token", Usuario.getToken(getContext()))
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("cache-control", "no-cache")
                    .build();
        }

    }

    /**
     * List rows are handled by the adapter's ClickAdapterListener set in setItensAdapter; this
     * method has an empty body.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
