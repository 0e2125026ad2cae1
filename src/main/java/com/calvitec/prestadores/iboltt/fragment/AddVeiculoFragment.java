/*
 * Registers a vehicle for the signed-in user. On start it loads the vehicle types, and each type
 * chosen loads that type's services. When the plate field holds a full masked plate, the plate is
 * looked up and the reply fills both the form and Cadastro. Saving validates the form, copies the
 * hand-typed fields into Cadastro when the lookup failed, then posts a request built only from
 * Cadastro. Two AsyncTask inner classes do the network work. Each hands its response to the UI
 * thread through publishProgress, leaving onPostExecute empty, and they share the placa field,
 * both lists and the values kept by Cadastro.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.CustomAdapter;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.preferences.Veiculo;
import com.calvitec.prestadores.iboltt.util.Mask;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;
import com.calvitec.prestadores.iboltt.vo.ServiceV0;
import com.calvitec.prestadores.iboltt.vo.VeiculoVO;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It takes item selections from the host activity's drawer. This fragment registers itself as that
 * listener in carregarReferencias.
 */
public class AddVeiculoFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Start delay in milliseconds before a progress bar grows in. The hiding animations start with
     * no delay.
     */
    private static final int DELAY = 50;

    private Toolbar toolbar;
    private ProgressBar pbCarregarDadosPlaca;
    private ProgressBar pbCarregarSalvarVeiculo;
    private ImageButton imbSalvar;
    /**
     * Plate characters without the dash, set by the lookup watcher; for example, "ABC-1234"
     * becomes "ABC1234". TransationHandler appends it to the plate URL on every run, but only the
     * ADD_DADOS_VEICULO request uses that URL.
     */
    private String placa;
    private Spinner spVeiculos;
    private Spinner spServicos;
    private EditText edtPlaca;
    private EditText edtCores;
    private Spinner spCapacidade;
    private EditText edtEstado;
    private EditText edtMarca;
    private EditText edtModelo;
    private EditText edtAno;

    private LinearLayout llBicicleta;
    private LinearLayout llMotoVeiculo;
    private TextWatcher placaMask;
    private Interpolator interpolator;
    /**
     * Kept from onCreateView because every later findViewById in this fragment goes through it.
     */
    View view;
    /**
     * Request codes passed to TransationHandler.execute. The same code picks the request in
     * doInBackground and the parsing in onProgressUpdate.
     */
    private final int ADD_DADOS_VEICULO = 1;
    private final int CARREGAR_VEICULOS = 2;
    private final int CARREGAR_SERVICOS = 3;
    /**
     * Replaced on each types or services load. Items are added in the same order as the spinner
     * adapter's strings, so a spinner position indexes the matching entry.
     */
    private List<VeiculoVO> listaVeiculos;
    private List<ServiceV0> listaServicos;
    /**
     * Passenger capacity choices. The selected string is parsed to an int before it is stored, so
     * "4" is stored as 4.
     */
    private String[] listaCapacidade = {"1", "2", "3", "4", "5", "6"};
    private NavigationView navigationView;
    private View headerView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        // Inflated with no parent. The view is stored in the field before it is returned, because
        // onActivityCreated reads views through that field.
        view = inflater.inflate(R.layout.fragment_add_veiculo, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);


        // The references must be loaded first, because listener() and every handler callback use
        // these view fields. listener() runs before the types load can post its result to the main
        // thread, so the spVeiculos listener is already attached when the types arrive.
        carregarReferencias();
        new TransationHandler().execute(CARREGAR_VEICULOS);
        listener();
    }

    private void carregarReferencias() {
        imbSalvar = (ImageButton) view.findViewById(R.id.imb_salvar);
        spVeiculos = (Spinner) view.findViewById(R.id.sp_veiculos);
        spServicos = (Spinner) view.findViewById(R.id.sp_servico);
        edtPlaca = (EditText) view.findViewById(R.id.edtPlaca);
        edtCores = (EditText) view.findViewById(R.id.edtCor);
        spCapacidade = (Spinner) view.findViewById(R.id.sp_capacidade_passageiros);
        edtEstado = (EditText) view.findViewById(R.id.edtEstado);
        edtMarca = (EditText) view.findViewById(R.id.edtMarca);
        edtModelo = (EditText) view.findViewById(R.id.edtModelo);
        edtAno = (EditText) view.findViewById(R.id.edtAno);

        llBicicleta = (LinearLayout) view.findViewById(R.id.ll_bicileta);
        llMotoVeiculo = (LinearLayout) view.findViewById(R.id.ll_moto_veiculo);

        pbCarregarDadosPlaca = (ProgressBar) view.findViewById(R.id.pb_carregar_dados_placa);
        pbCarregarSalvarVeiculo = (ProgressBar) view.findViewById(R.id.pb_salvar_veiculo);

        interpolator = new DecelerateInterpolator();

        // Looked up in the activity's layout, not in this fragment's view, because the drawer
        // belongs to the host activity.
        navigationView = (NavigationView) getActivityNotNull().findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.getHeaderView(0);

        // The "###-####" pattern is 8 characters long, which is the length the lookup watcher
        // below waits for.
        placaMask = Mask.insert("###-####", edtPlaca);
        edtPlaca.addTextChangedListener(placaMask);

        // Letters are upper-cased as they are typed, so the plate used for lookup and save is
        // always in capitals.
        edtPlaca.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

    }

    private void listener() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow replaces this fragment in R.id.main with VeiculoServicoFragment,
                // created from its class name. No back-stack entry is added.
                FragmentTransaction fragmentTransaction = ((AppCompatActivity) getContext()).
                        getSupportFragmentManager().beginTransaction();
                Fragment fragment = Fragment.instantiate(getContext(),
                        "com.calvitec.prestadores.iboltt.fragment.VeiculoServicoFragment");
                fragmentTransaction.replace(R.id.main, fragment);
                fragmentTransaction.commit();
            }
        });
        imbSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed validation stops here, since the error is already shown on the field.
                // With no network, only the alert appears and the save button stays visible.
                if (verificarValores()) {
                    if (FuncoesAndroid.isNetworkAvailable(getContext())) {
                        // Hides the save button first. OkHttpHandler brings it back in
                        // onProgressUpdate on every outcome.
                        animateButtonsOutSalvar();
                        new OkHttpHandler().execute();
                    } else {
                        AlertasAndroid.erroRede(getContext());
                    }
                }
            }
        });

        // This second watcher starts the plate lookup. The plate field is disabled while the
        // lookup runs, and TransationHandler re-enables it through animateButtonsIn.
        edtPlaca.addTextChangedListener(new TextWatcher() {
            int posicao;
            boolean flag = true;

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                posicao = start;
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                Log.i("CADASTRO_ETAPA_1", "A s.toString().length()= " + s.toString().length());
                // Placa completa com a máscara "###-####"
                if (s != null) {
                    // Only an exact length of 8 starts a lookup. "ABC-1234" qualifies, while
                    // "ABC-123" does not, so deleting and retyping the last character starts a new
                    // lookup.
                    if (s.toString().length() == 8) {

                        Log.i("CADASTRO_ETAPA_1", "B s.toString().length()= " + s.toString().length());


                        placa = edtPlaca.getText().toString().replace("-", "");
                        animateButtonsOut();
                        new TransationHandler().execute(ADD_DADOS_VEICULO);

                    }
                }
            }

        });


        // Picks the first layout from the stored vehicle name. Once a service is selected, the
        // services listener chooses the layout by type id instead.
        if (Cadastro.getNomeVeiculo(getContext()).equals("Bicicleta")) {
            llBicicleta.setVisibility(View.VISIBLE);
            llMotoVeiculo.setVisibility(View.GONE);
        } else {
            llBicicleta.setVisibility(View.GONE);
            llMotoVeiculo.setVisibility(View.VISIBLE);
        }

        CustomAdapter adpCapacidade = new CustomAdapter(getContext(), R.layout.dropdownview,
                listaCapacidade);
        spCapacidade.setAdapter(adpCapacidade);
        spCapacidade.setSelection(0);
        spCapacidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the spinner's own selected position rather than the callback argument. For
                // example, position 2 gives "3", which is stored as 3.
                int position2 = spCapacidade.getSelectedItemPosition();
                Cadastro.setCapacidade(getContext(), Integer.parseInt(listaCapacidade[position2]));
                Log.e("CADASTRO_ETAPA_1", "capacidade = " + listaCapacidade[position2]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spVeiculos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen type's name and id before starting the services load.
                // CARREGAR_SERVICOS builds its URL from Cadastro.getIdVeiculo, so reversing this
                // order would fetch services for the previous type.
                int position2 = spVeiculos.getSelectedItemPosition();
                Log.e("CADASTRO_ETAPA_1", "position = " + position2);
                String nome = listaVeiculos.get(position2).getNome();
                int id2 = listaVeiculos.get(position2).getId();
                Log.e("CADASTRO_ETAPA_1", "position id= " + id2);
                Cadastro.setIdNomeVeiculo(getContext(), nome, id2);

                new TransationHandler().execute(CARREGAR_SERVICOS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spServicos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexes listaServicos by the callback position. This relies on the services
                // adapter and the list having been filled in the same order.
                int id2 = listaServicos.get(position).getId();
                Cadastro.setIdServico(getContext(), id2);
                int id3 = Cadastro.getIdVeiculo(getContext());

                // Type id 3 shows llBicicleta and every other type shows llMotoVeiculo. The same
                // id 3 also skips the plate checks in verificarValores and switches
                // requestPorEtapas to the alias request.
                if (id3 == 3) {
                    llBicicleta.setVisibility(View.VISIBLE);
                    llMotoVeiculo.setVisibility(View.GONE);
                } else {
                    llBicicleta.setVisibility(View.GONE);
                    llMotoVeiculo.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Returns whether saving may go on. Type id 3 skips every check and always returns true. Any
     * other type fails only on an empty plate.
     */
    private boolean verificarValores() {
        boolean continuar = true;

        Log.i("CADASTRO_ETAPA_1", "IdTipoVeiculo= " + Cadastro.getIdVeiculo(getContext()));
        Log.i("CADASTRO_ETAPA_1", "ErroPlaca= " + Cadastro.getErroPlaca(getContext()));

        if (Cadastro.getIdVeiculo(getContext()) != 3) {
            if (edtPlaca.getText().toString().trim().equals("")) {
                edtPlaca.setError("Favor preencher corretamente esse campo.");
                edtPlaca.requestFocus();
                continuar = false;
            }
            // Consulta da placa falhou: usa os dados digitados manualmente
            if (Cadastro.getErroPlaca(getContext())) {
                Cadastro.setPlaca(getContext(), edtPlaca.getText().toString());
                Cadastro.setSituacao(getContext(), "ND");
                Cadastro.setModelo(getContext(), edtModelo.getText().toString());
                Cadastro.setMarca(getContext(), edtMarca.getText().toString());
                Cadastro.setCor(getContext(), edtCores.getText().toString());
                Cadastro.setAno(getContext(), "ano");
                Cadastro.setEstadoVeiculo(getContext(), edtEstado.getText().toString());
                Cadastro.setMunicipioVeiculo(getContext(), "municipio");
                Cadastro.setChassi(getContext(), "****" + edtPlaca.getText().toString());
                Cadastro.setAnoModelo(getContext(), edtAno.getText().toString());

            }
        }

        return continuar;
    }

    /**
     * Disables the plate field and grows the lookup progress bar in. animateButtonsIn undoes both.
     */
    private void animateButtonsOut() {
        edtPlaca.setEnabled(false);

        pbCarregarDadosPlaca.animate().setStartDelay(DELAY)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f);

    }

    /**
     * Runs at the end of every TransationHandler result, including the types and services loads,
     * so the plate field is re-enabled after those loads too.
     */
    private void animateButtonsIn() {
        edtPlaca.setEnabled(true);

        pbCarregarDadosPlaca.animate().setStartDelay(0)
                .setInterpolator(interpolator)
                .alpha(0.0f)
                .scaleX(0.0f)
                .scaleY(0.0f);

    }

    /**
     * The save pair works the same way for the save button and its own progress bar. OkHttpHandler
     * calls animateButtonsInSalvar when it finishes.
     */
    private void animateButtonsOutSalvar() {
        imbSalvar.setVisibility(View.GONE);
        pbCarregarSalvarVeiculo.animate().setStartDelay(DELAY)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f);

    }

    private void animateButtonsInSalvar() {
        imbSalvar.setVisibility(View.VISIBLE);
        pbCarregarSalvarVeiculo.animate().setStartDelay(0)
                .setInterpolator(interpolator)
                .alpha(0.0f)
                .scaleX(0.0f)
                .scaleY(0.0f);

    }

    /**
     * Builds the save request from values already stored in Cadastro, not from the form fields.
     * Type id 3 posts the alias and vehicle type to a URL keyed by Usuario.getId; every other
     * type posts the full vehicle and service form. The result is never null.
     */
    public Request requestPorEtapas() {
        Request result = null;

        if (Cadastro.getIdVeiculo(getContext()) != 3) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("plate", Cadastro.getPlaca(getContext()));
            Log.i("ADD_VEICULO", "plate = " + Cadastro.getPlaca(getContext()));
            formBuilder.add("situation", Cadastro.getSituacao(getContext()));
            Log.i("ADD_VEICULO", "situation = " + Cadastro.getSituacao(getContext()));
            formBuilder.add("model", Cadastro.getModelo(getContext()));
            Log.i("ADD_VEICULO", "model = " + Cadastro.getModelo(getContext()));
            formBuilder.add("brand", Cadastro.getMarca(getContext()));
            Log.i("ADD_VEICULO", "brand = " + Cadastro.getMarca(getContext()));
            formBuilder.add("brandYear", Cadastro.getAnoModelo(getContext()));
            Log.i("ADD_VEICULO", "brandYear = " + Cadastro.getAnoModelo(getContext()));
            formBuilder.add("color", Cadastro.getCor(getContext()));
            Log.i("ADD_VEICULO", "color = " + Cadastro.getCor(getContext()));
            formBuilder.add("uf", Cadastro.getEstadoVeiculo(getContext()));
            Log.i("ADD_VEICULO", "uf = " + Cadastro.getEstadoVeiculo(getContext()));
            formBuilder.add("city", Cadastro.getMunicipioVeiculo(getContext()));
            Log.i("ADD_VEICULO", "city = " + Cadastro.getMunicipioVeiculo(getContext()));
            formBuilder.add("chassi", Cadastro.getChassi(getContext()));
            Log.i("ADD_VEICULO", "chassi = " + Cadastro.getChassi(getContext()));
            // Numeric values are turned into form strings by concatenating them with "".
            formBuilder.add("type_vehicle_id", "" + Cadastro.getIdVeiculo(getContext()));
            Log.i("ADD_VEICULO", "type_vehicle_id = " + Cadastro.getIdVeiculo(getContext()));
            formBuilder.add("user_id", "" + Usuario.getId(getContext()));
            Log.i("ADD_VEICULO", "user_id = " + Usuario.getId(getContext()));
            formBuilder.add("capacity", "" + Cadastro.getCapacidade(getContext()));
            Log.i("ADD_VEICULO", "capacity = " + Cadastro.getCapacidade(getContext()));
            formBuilder.add("service_id", "" + Cadastro.getIdServico(getContext()));
            Log.i("ADD_VEICULO", "service_id = " + Cadastro.getIdServico(getContext()));
            Log.i("ADD_VEICULO", "url = https://api.plataforma.example/api/v1/vehicles/vehiclesandservice");
            FormBody body = formBuilder.build();

            // Only the save requests carry the user's token header. TransationHandler's GET
            // requests send none.
            result = new Request.Builder()
                    .url(ConfiguracoesConexao.urlVehiclesAndService)
                    .post(body)
                    .addHeader("x-access-token", Usuario.getToken(getContext()))
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("cache-control", "no-cache")
                    .build();

        } else {
            FormBody.Builder formBuilder = new FormBody.Builder();
            // The user id is appended straight to the alias URL; for example, id 42 gives urlAlias
            // followed by "42".
            String url = ConfiguracoesConexao.urlAlias +
                    Usuario.getId(getContext());
            // The alias comes from Usuario, not from any field on this form.
            formBuilder.add("alias", Usuario.getApelido(getContext()));
            formBuilder.add("type_vehicle_id", "" + Cadastro.getIdVeiculo(getContext()));

            FormBody body = formBuilder.build();
            result = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("x-access-token", Usuario.getToken(getContext()))
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("cache-control", "no-cache")
                    .build();
        }


        return result;
    }

    /**
     * Sends the save request. The request is built inside doInBackground, so Cadastro is read on
     * the background thread at send time.
     */
    public class OkHttpHandler extends AsyncTask<Integer, String, String> {

        private String stringResponse;
        private boolean etapaConcluida;
        private boolean erroTimeOut = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... qualHandler) {
            // Reset on each run. "-" is what onProgressUpdate receives when the call throws before
            // a body is read.
            etapaConcluida = false;
            stringResponse = "-";

            try {
                OkHttpClientUtil okHttpClientUtil = new OkHttpClientUtil(30, -1, -1);
                // Any exception from building or sending the request is caught below, which leaves
                // etapaConcluida false.
                analisarRequest(requestPorEtapas(), okHttpClientUtil.getClient());

            } catch (Exception erro) {
                // Set for any exception, not only timeouts.
                erroTimeOut = true;
                erro.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro = " + erro);
            }

            Log.i("CADASTRO_ETAPA_1", "response= " + stringResponse);
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);

            // The result goes to the UI thread through publishProgress, because onPostExecute is
            // empty.
            publishProgress(stringResponse);

            return stringResponse;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            String resposta = progress[0];

            try {
                // On an HTTP success, the response body is stored through Veiculo.setVeiculo and
                // the toast reports whether that local store worked. The form is reset in both
                // cases.
                if (etapaConcluida) {
                    boolean valido = Veiculo.setVeiculo(resposta, getContext());

                    if (valido) {
                        Toasty.success(getContext(), "Veículo cadastrado com sucesso!").show();
                    } else {
                        Toasty.error(getContext(), "Ocorreu um erro ao salvar veículo localmente.").show();
                    }
                    
                    Cadastro.clean(getContext());
                    edtPlaca.setText("");
                    edtCores.setText("");
                    spCapacidade.setSelection(0);
                    spServicos.setSelection(0);
                    spVeiculos.setSelection(0);

                    edtEstado.setText("");
                    edtMarca.setText("");
                    edtModelo.setText("");
                    edtAno.setText("");

                    // A spinner already at position 0 fires no listener, so the values for
                    // position 0 are stored here after the clean.
                    Cadastro.setCapacidade(getContext(), Integer.parseInt(listaCapacidade[0]));
                    // Uses the first entry of each list. If either list is empty, get(0) throws,
                    // the empty catch swallows the exception, and the save button still comes
                    // back.
                    Cadastro.setIdNomeVeiculo(getContext(), listaVeiculos.get(0).getNome(),
                            listaVeiculos.get(0).getId());
                    Cadastro.setIdServico(getContext(), listaServicos.get(0).getId());

                } else {
                    // On an unsuccessful status, the raw body is passed on for its messages. After
                    // an exception this body is the "-" set in doInBackground.
                    AlertasAndroid.mensagensJsonArray(resposta, getContext());
                }

            } catch (Exception erro) {
            }
            // Placed after the try, so the save button returns on success, on failure and when the
            // block throws.
            animateButtonsInSalvar();
        }

        @Override
        protected void onPostExecute(String result) {

        }

        /**
         * The body is read before the status is checked, so error bodies stay available for the
         * messages shown in onProgressUpdate. isSuccessful covers 2xx codes only.
         */
        public void analisarRequest(Request request, OkHttpClient okHttpClient) throws Exception {
            if (request != null) {
                Response response = okHttpClient.newCall(request).execute();
                stringResponse = response.body().string();
                etapaConcluida = response.isSuccessful();
            }
        }
    }

    /**
     * One class serves three GET requests. Because an AsyncTask runs only once, each request needs
     * a new instance. qualTransation carries the request code from doInBackground to
     * onProgressUpdate of the same instance.
     */
    public class TransationHandler extends AsyncTask<Integer, String, String> {

        private boolean etapaConcluida;
        /**
         * Overwritten by the first execute argument before it is read.
         */
        private int qualTransation = ADD_DADOS_VEICULO;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... qualHandler) {
            String response = "-";
            Request request = null;
            OkHttpClient client = null;
            qualTransation = qualHandler[0];

            etapaConcluida = false;
            try {
                client = new OkHttpClient();

                // The plate URL is built on every run, for example the plate URL followed by
                // "ABC1234", even though the other two codes ignore it.
                String URL_REENVIO = ConfiguracoesConexao.urlVehiclesPlate;
                String message = URL_REENVIO + placa;
                Log.e("CADASTRO_ETAPA_1", "MESSAGE reenvio = " + message);

                switch (qualTransation) {
                    case ADD_DADOS_VEICULO:
                        request = new Request.Builder()
                                .url(message)
                                .get()
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();
                        break;
                    case CARREGAR_VEICULOS:
                        request = new Request.Builder()
                                .url(ConfiguracoesConexao.urlTypevehicles)
                                .get()
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();
                        break;

                    case CARREGAR_SERVICOS:
                        String URL = ConfiguracoesConexao.urlVeiculoServico;
                        // Appends the type id that the spVeiculos listener stored just before; for
                        // example, id 2 gives urlVeiculoServico followed by "2".
                        String mensagem = URL + Cadastro.getIdVeiculo(getContext());
                        request = new Request.Builder()
                                .url(mensagem)
                                .get()
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();
                        break;
                }

                if (request != null) {
                    Response responseC = client.newCall(request).execute();
                    response = responseC.body().string();
                    // A body containing "ECONNRESET" counts as a failure even when the HTTP status
                    // is 2xx.
                    if (response != null && response.contains("ECONNRESET")) {
                        etapaConcluida = false;
                    } else {
                        etapaConcluida = responseC.isSuccessful();
                    }
                }


            } catch (Exception erro) {
                erro.printStackTrace();
                // After an exception the response stays "-" and etapaConcluida stays false, so a
                // plate lookup then sets the plate-error flag.
                Log.i("CADASTRO_ETAPA_1", "erro  etapa dois= " + erro);

            }

            Log.i("CADASTRO_ETAPA_1", "response= " + response);
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);

            publishProgress(response);

            return response;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            String resposta = progress[0];

            try {
                // For the types and services loads, any parse error is swallowed by the outer
                // empty catch, which leaves the spinners and lists as they were. animateButtonsIn
                // runs on every path.
                switch (qualTransation) {
                    case ADD_DADOS_VEICULO:
                        Log.i("CADASTRO_ETAPA_1", "etapaConcluida  ADD_DADOS_VEICULO= " + etapaConcluida);
                        if (etapaConcluida) {
                            Log.i("CADASTRO_ETAPA_1", "response = " + resposta);

                            try {
                                JSONObject jsonObject = new JSONObject(resposta);

                                // Each key is read with get and a String cast. A missing key or a
                                // non-string value throws, and the catch below then skips every
                                // field after it and marks the lookup as failed.
                                String situacao = (String) jsonObject.get("situacao");
                                Log.i("CADASTRO_ETAPA_1", "situacao = " + situacao);
                                Cadastro.setSituacao(getContext(), situacao);


                                String modelo = (String) jsonObject.get("modelo");
                                Log.i("CADASTRO_ETAPA_1", "modelo = " + modelo);
                                Cadastro.setModelo(getContext(), modelo);
                                edtModelo.setText(modelo);

                                String marca = (String) jsonObject.get("marca");
                                Log.i("CADASTRO_ETAPA_1", "marca = " + marca);
                                Cadastro.setMarca(getContext(), marca);
                                edtMarca.setText(marca);

                                String cor = (String) jsonObject.get("cor");
                                Log.i("CADASTRO_ETAPA_1", "cor = " + cor);
                                Cadastro.setCor(getContext(), cor);
                                edtCores.setText(cor);

                                String ano = (String) jsonObject.get("ano");
                                Log.i("CADASTRO_ETAPA_1", "ano = " + ano);
                                Cadastro.setAno(getContext(), ano);
                                edtAno.setText(ano);

                                // This local variable hides the field, which is why the comparison
                                // below names AddVeiculoFragment.this.placa. For example, a
                                // returned "ABC-1234" strips to "ABC1234", which equals the field,
                                // so the text is not rewritten.
                                String placa = (String) jsonObject.get("placa");
                                Log.i("CADASTRO_ETAPA_1", "placa = " + placa);
                                Cadastro.setPlaca(getContext(), placa);
                                // Writing the returned plate back into the field runs the plate
                                // watcher again, which would start another lookup; so it is
                                // written only when it differs from the plate looked up.
                                if (!placa.replace("-", "").equals(AddVeiculoFragment.this.placa))
                                    edtPlaca.setText(placa);

                                String uf = (String) jsonObject.get("uf");
                                Log.i("CADASTRO_ETAPA_1", "uf = " + uf);
                                Cadastro.setEstadoVeiculo(getContext(), uf);
                                edtEstado.setText(uf);

                                String municipio = (String) jsonObject.get("municipio");
                                Log.i("CADASTRO_ETAPA_1", "municipio = " + municipio);
                                Cadastro.setMunicipioVeiculo(getContext(), municipio);

                                String chassi = (String) jsonObject.get("chassi");
                                Log.i("CADASTRO_ETAPA_1", "chassi = " + chassi);
                                Cadastro.setChassi(getContext(), chassi);

                                String anoModelo = (String) jsonObject.get("anoModelo");
                                Log.i("CADASTRO_ETAPA_1", "anoModelo = " + anoModelo);
                                Cadastro.setAnoModelo(getContext(), anoModelo);
                                // Overwrites the "ano" value set earlier, so the year field ends
                                // up showing the model year.
                                edtAno.setText(anoModelo);

                                // The plate-error flag is cleared only when every key was read.
                                Cadastro.setErroPlaca(getContext(), false);
                            } catch (Exception erro) {
                                // Parsing failed partway, so the hand-typed fields are used on
                                // save.
                                Cadastro.setErroPlaca(getContext(), true);
                            }
                        } else {
                            Log.i("CADASTRO_ETAPA_1", "erro placa= " + etapaConcluida);

                            // After a failed lookup, verificarValores copies the hand-typed fields
                            // into Cadastro when the user saves.
                            Cadastro.setErroPlaca(getContext(), true);
                        }
                        break;

                    case CARREGAR_VEICULOS:
                        Log.i("CADASTRO_ETAPA_1", "response = " + resposta);

                        // The reply must be a JSON array of objects with a string "name" and an
                        // integer "id". A value of another type throws ClassCastException, and the
                        // outer catch then drops the whole load.
                        JSONArray jsonArray = new JSONArray(resposta);

                        listaVeiculos = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String nome = (String) jsonObject.get("name");

                            jsonArray.getJSONObject(i);

                            Log.i("CADASTRO_ETAPA_1", "name = " + nome);

                            int id = (Integer) jsonObject.get("id");
                            Log.i("CADASTRO_ETAPA_1", "id = " + id);

                            listaVeiculos.add(new VeiculoVO(id, nome));
                        }

                        if (listaVeiculos != null) {
                            if (listaVeiculos.size() > 0) {
                                String[] listaNomeVeiculo = new String[listaVeiculos.size()];

                                int cont = 0;
                                for (VeiculoVO veiculoVO : listaVeiculos) {
                                    listaNomeVeiculo[cont] = veiculoVO.getNome();
                                    cont++;
                                }
                                CustomAdapter adp = new CustomAdapter(getContext(),
                                        R.layout.dropdownview, listaNomeVeiculo);
                                // Selecting the first type gives the spVeiculos listener a type to
                                // store, and that listener starts the services load for it.
                                spVeiculos.setAdapter(adp);
                                spVeiculos.setSelection(0);

                            }

                        }
                        break;

                    case CARREGAR_SERVICOS:
                        listaServicos = new ArrayList<>();
                        JSONArray jsonArray2 = new JSONArray(resposta);

                        String[] listaServico = new String[jsonArray2.length()];
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            // Each entry holds service_id and type_vehicle_id at its top level,
                            // with the name inside a nested "Service" object; for example,
                            // {"service_id":5,"type_vehicle_id":2,"Service":{"name":"x"}}.
                            int id = jsonArray2.getJSONObject(i).getInt("service_id");
                            Log.i("DADOS", "SERVICO -> Service  id " + id);

                            JSONObject jsonObject = jsonArray2.getJSONObject(i);
                            int id_veiculo = jsonObject.getInt("type_vehicle_id");
                            JSONObject mObj2 = jsonObject.getJSONObject("Service");
                            Log.i("DADOS", "SERVICO -> Service json= " + mObj2.toString());
                            // Re-parses the nested object from its own text, which gives an equal
                            // copy to read the name from.
                            JSONObject json = new JSONObject(mObj2.toString());
                            String nome = (String) json.get("name");
                            Log.i("DADOS", "SERVICO -> name = " + nome);
                            listaServico[i] = nome;
                            listaServicos.add(new ServiceV0(id, nome, id_veiculo));
                        }

                        // The adapter is replaced even when the reply is empty, which clears the
                        // spinner. A selection is made only when there is at least one service.
                        CustomAdapter adp = new CustomAdapter(getContext(),
                                R.layout.dropdownview, listaServico);
                        spServicos.setAdapter(adp);

                        if (listaServico.length > 0) {
                            spServicos.setSelection(0);
                        }

                        break;
                }

            } catch (Exception erro) {
            }
            animateButtonsIn();
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Returns false for every item, so the drawer marks no item as selected and this fragment
     * starts no navigation from it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

}
