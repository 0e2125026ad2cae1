/*
 * Lets the user edit their saved address. The form starts from the values stored in Endereco. It
 * loads states and then cities into two spinners, can fill the street, district and state from a
 * CEP lookup, and sends the edited form in a PUT. onActivityCreated starts the state load; its UI
 * update builds listaEstados and selects the saved state, and that selection's listener starts a
 * city load that builds listaCidades. The save button validates the form and runs
 * OkHttpHandlerAlterar, which builds its request from the spinners and lists. Only after a 2xx
 * reply does it copy the form back into Endereco. Spinner positions must index the lists built
 * alongside their adapters.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.CustomAdapter;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.preferences.Endereco;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.util.Mask;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;
import com.calvitec.prestadores.iboltt.vo.CidadeVO;
import com.calvitec.prestadores.iboltt.vo.EstadoVO;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnderecoFragment extends FragmentCustonIboltt {

    private static final String TAG = "ENDERECO_FRAGMENT";
    /**
     * Each spinner's positions line up with listaEstados and listaCidades, because each adapter
     * array and its list are filled in the same loop.
     */
    private Spinner spEstados, spCidades;

    private EditText edtEnderecoResidencial, edtCep, edtBairro;
    private EditText edtComplemento, edtNumero;
    private Button btnCancelar, btnAlterarEndereco;

    private ProgressBar pbCarregarCep, pbEnviandoDados;
    private ImageButton imbPesquisar;
    private Interpolator interpolator;
    /**
     * Null until the first load finishes. Each load then replaces the list with a new one rather
     * than adding to it.
     */
    private List<EstadoVO> listaEstados;
    private List<CidadeVO> listaCidades;
    /**
     * Passed to CarregamentoListHandler.execute to choose which URL is requested and how
     * onProgressUpdate parses the reply.
     */
    private static final int KEY_LISTA_INICIAL = 1;
    private static final int KEY_CIDADES = 2;
    private TextWatcher cepMask;
    /**
     * Milliseconds the appearing view waits, so it starts after the disappearing view has begun to
     * shrink.
     */
    private static final int DELAY = 50;
    /**
     * Root view kept from onCreateView so that carregarReferencias can look up child views after
     * the activity is created.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_dados_cadastrais_endereco, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run first: carregarValoresIniciais and listener both use the view fields bound
        // here.
        carregarReferencias();
        // At this point listaEstados and listaCidades are still null, so only the text fields get
        // filled here. The spinner selections for the saved state and city are restored later,
        // when each list arrives.
        carregarValoresIniciais();
        listener();
        // The constructor argument 1 is appended to urlState as the codigo, while
        // KEY_LISTA_INICIAL picks the states branch in doInBackground and in onProgressUpdate.
        new CarregamentoListHandler(1).execute(KEY_LISTA_INICIAL);
        Log.i("ALTERAR","AAAAAAA");

    }

    /**
     * Copies the stored address from Endereco into the form. The cancel dialog also calls it to
     * throw away unsaved edits. If a stored id does not occur in a list, that spinner keeps its
     * current item.
     */
    private void carregarValoresIniciais() {
        if(listaEstados!=null && listaEstados.size()>0){
            for(int i=0; i<listaEstados.size();i++){
                // Without a break, the last matching index wins if ids repeat. Selecting a
                // different state fires the state listener, which reloads the cities; that load
                // then selects the stored city id itself.
                if(listaEstados.get(i).getId()== Endereco.getIdEstado(getContext()))
                    spEstados.setSelection(i);
            }
        }
        if(listaCidades!=null && listaCidades.size()>0){
            for(int i=0; i<listaCidades.size();i++){
                if(listaCidades.get(i).getId()== Endereco.getIdCidade(getContext()))
                    spCidades.setSelection(i);
            }
        }
        // Overwrites whatever the user typed. The complement field, which is optional, is restored
        // the same way.
        edtEnderecoResidencial.setText(Endereco.getLogradouro(getContext()));
        edtCep.setText(Endereco.getCEP(getContext()));
        edtBairro.setText(Endereco.getBairro(getContext()));
        edtComplemento.setText(Endereco.getComplemento(getContext()));
        edtNumero.setText(Endereco.getNumero(getContext()));

    }

    /**
     * Binds every view, loads the shared interpolator and attaches the CEP mask and both spinner
     * listeners. The spinners have no adapter yet, so no selection event can fire until a load
     * sets one.
     */
    private void carregarReferencias() {
        spEstados = view.findViewById(R.id.sp_estados);
        spCidades = view.findViewById(R.id.sp_cidades);
        edtEnderecoResidencial = view.findViewById(R.id.edtEnderecoResidencial);
        edtCep = view.findViewById(R.id.edtCEP);
        edtBairro = view.findViewById(R.id.edtBairro);
        edtComplemento = view.findViewById(R.id.edtComplemento);
        edtNumero = view.findViewById(R.id.edtNumero);
        pbCarregarCep = view.findViewById(R.id.pb_carregar_cep);
        imbPesquisar = view.findViewById(R.id.imb_pesquisar);
        interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.linear_out_slow_in);
        btnCancelar = view.findViewById(R.id.btn_cancelar);
        btnAlterarEndereco = view.findViewById(R.id.btn_alterar);
        pbEnviandoDados = view.findViewById(R.id.pb_enviados_dados);

        // The stored watcher reformats typed digits into the dotted, hyphenated pattern. The
        // lookup reduces the text with somenteNumero, while save sends and stores it exactly as
        // shown.
        cepMask = Mask.insert("##.###-###", edtCep);
        edtCep.addTextChangedListener(cepMask);

        spEstados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Records the choice in Cadastro at once, unlike Endereco, which is only written
                // after a successful save.
                Cadastro.setEstadoId(getContext(), listaEstados.get(position).getId());
                // The state id becomes the handler's codigo, so cities come from urlCity +
                // stateId. Every selection starts a new load, including the programmatic ones from
                // the state load and the CEP lookup. Whichever load updates the UI last fills
                // listaCidades.
                new CarregamentoListHandler(listaEstados.get(position).getId()).execute(KEY_CIDADES);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spCidades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // listaCidades is always rebuilt together with the adapter that fires this event,
                // so position indexes the matching city.
                Cadastro.setCidadeId(getContext(), listaCidades.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }


    /**
     * Wires the three buttons: cancel restores stored values, search looks up the CEP, and save
     * sends the form.
     */
    private void listener() {
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. "Sim" reloads the stored values, and "Não" closes
                // the dialog with nothing changed.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Endereço");
                builder.setMessage("Deseja cancelar as alterações feitas?");

                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        carregarValoresIniciais();
                    }
                });

                builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

        imbPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shows the search button again first, so an empty CEP leaves it visible with the
                // error. A filled CEP then swaps it for the progress bar.
                animateButtonsIn();

                // Only rejects blank or whitespace text. A partial CEP is still looked up, and the
                // server reply decides the outcome.
                if(edtCep.getText().toString().trim().equals("")){
                    edtCep.setError("Favor preencher corretamente o campo CEP.");
                    edtCep.requestFocus();
                }else {

                    animateButtonsOut();
                    new TransationHandler().execute(edtCep.getText().toString());

                }

            }
        });

        btnAlterarEndereco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the network before validation, so offline no field errors appear and no
                // request is built.
                if(!FuncoesAndroid.isNetworkAvailable(getContext()))
                    AlertasAndroid.erroRede(getContext());
                else if(verificarValores()) {
                    // The save button stays hidden until OkHttpHandlerAlterar's UI update calls
                    // animateButtonsInAlterar. On a 401 that call is skipped because the user is
                    // logged out instead.
                    animateButtonsOutAlterar();
                    new EnderecoFragment.OkHttpHandlerAlterar().execute();
                }
            }
        });

    }


    /**
     * Hides the search button by shrinking it to zero size and full transparency, then grows the
     * CEP progress bar DELAY ms later. animateButtonsIn runs the same steps the other way round.
     */
    private void animateButtonsOut(){

        imbPesquisar
                .animate()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .alpha(0.0f)
                .scaleX(0.0f)
                .scaleY(0.0f);

        pbCarregarCep
                .animate()
                .setStartDelay(DELAY)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f);

    }

    private void animateButtonsIn(){

        pbCarregarCep
                .animate()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .alpha(0.0f)
                .scaleX(0.0f)
                .scaleY(0.0f);

        imbPesquisar
                .animate()
                .setStartDelay(DELAY)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f);

    }



    /**
     * Same hide/show pair as the CEP animations, applied to the save button and its progress bar.
     */
    private void animateButtonsOutAlterar(){

        btnAlterarEndereco
                .animate()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .alpha(0.0f)
                .scaleX(0.0f)
                .scaleY(0.0f);
        pbEnviandoDados
                .animate()
                .setStartDelay(DELAY)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f);

    }

    private void animateButtonsInAlterar(){

        pbEnviandoDados
                .animate()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .alpha(0.0f)
                .scaleX(0.0f)
                .scaleY(0.0f);
        btnAlterarEndereco
                .animate()
                .setStartDelay(DELAY)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f);
    }






    /**
     * Checks CEP, street, number and district, in that order. Every blank field gets an error, but
     * focus goes only to the first. Example: with number and district blank, both show errors and
     * focus lands on number. The complement and the spinners are not checked.
     */
    private boolean verificarValores() {

        boolean valido = true;

        if(edtCep.getText().toString().trim().equals("")){
            edtCep.setError("Favor preencher corretamente o campo CEP.");
            edtCep.requestFocus();
            valido = false;
        }
        if(edtEnderecoResidencial.getText().toString().trim().equals("")){
            edtEnderecoResidencial.setError("Favor preencher corretamente o campo ENDEREÇO RESIDENCIAL.");
            // valido is still true only if no earlier field failed, so this field is the first
            // blank one.
            if(valido)
                edtEnderecoResidencial.requestFocus();
            valido = false;
        }
        if(edtNumero.getText().toString().trim().equals("")){
            edtNumero.setError("Favor preencher corretamente o campo NÚMERO.");
            if(valido)
                edtNumero.requestFocus();
            valido = false;
        }
        if(edtBairro.getText().toString().trim().equals("")){
            edtBairro.setError("Favor preencher corretamente o campo BAIRRO.");
            if(valido)
                edtBairro.requestFocus();
            valido = false;
        }

        return valido;
    }

    /**
     * Looks up the typed CEP. doInBackground fetches on a worker thread, and onProgressUpdate
     * fills the form on the UI thread. etapaConcluida carries the success flag from one to the
     * other.
     */
    public class TransationHandler extends AsyncTask<String, String, String> {

        private boolean etapaConcluida;
        private int qualTransation = 1;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... message) {

            String url;
            // Stays "-" if the call throws, so the UI step then receives "-" with etapaConcluida
            // false.
            String response = "-";
            etapaConcluida = false;

            try {

                OkHttpClient client = new OkHttpClient();

                // The text goes through FuncoesAndroid.somenteNumero before being appended to
                // urlCEP.
                url = ConfiguracoesConexao.urlCEP + FuncoesAndroid.somenteNumero(message[0]);

                Log.e("CADASTRO_ETAPA_1","MESSAGE reenvio = "+url);

                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                if (request != null) {

                    // execute() blocks until the reply arrives, which is allowed here because
                    // doInBackground runs off the UI thread. body().string() reads the whole body.
                    Response responseR = client.newCall(request).execute();
                    response = responseR.body().string();
                    // OkHttp reports success only for 2xx status codes. An error reply's body is
                    // still kept in response and is shown later.
                    etapaConcluida = responseR.isSuccessful();

                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro  etapa dois= " + e);
            }

            Log.i("CADASTRO_ETAPA_1", "response= " + response);
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);

            // Hands the body to the UI thread, where the views may be changed; onPostExecute does
            // nothing.
            publishProgress(response);

            return response;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            String response = values[0];

            try {

                if(etapaConcluida){

                    Log.i("CADASTRO_ETAPA_1", "response = " + response);

                    JSONObject jsonObject = new JSONObject(response);


                    // District and street each sit in their own try, so a missing key or a
                    // non-string value leaves that field unchanged and processing goes on.
                    try{
                        String bairro = (String) jsonObject.get("district");
                        edtBairro.setText(bairro);
                    }catch (Exception e){}

                    try{
                        String rua = (String) jsonObject.get("address");
                        edtEnderecoResidencial.setText(rua);

                    }catch (Exception e){}


                    // Not guarded: a missing "state" key throws to the outer catch, which skips
                    // the state selection but still restores the search button.
                    String estado = (String) jsonObject.get("state");

                    // The reply carries the state's code ("SP"); its full name is matched
                    // exactly against the loaded list. A match changes the spinner, which reloads
                    // the cities. With no match, the selection stays as it was.
                    for(int i=0; i<listaEstados.size();i++){
                        if(listaEstados.get(i).getNome().equals(EtapaSeisStepperFragment.getNomeEstado(estado))){
                            spEstados.setSelection(i);
                            break;
                        }
                    }

                    Log.i("CADASTRO_ETAPA_1", "apos estado " + estado);


                }
                else {

                    // A non-2xx body is passed to AlertasAndroid.mensagensJsonArray for display.
                    AlertasAndroid.mensagensJsonArray(response, getContext());

                }

            }catch (Exception ex){

            }

            // Runs after success, failure or a swallowed exception alike, so the search button
            // always comes back after a lookup.
            animateButtonsIn();

        }

        @Override
        protected void onPostExecute(String results) {

        }
    }


    /**
     * Saves the address with the PUT from requestPorEtapas. codigo keeps the HTTP status, or 0 if
     * no reply arrived. erroTimeOut is set by any exception while building or running the request,
     * not only by timeouts.
     */
    public class OkHttpHandlerAlterar extends AsyncTask<String, String, String> {

        private boolean etapaConcluida;
        private int codigo = 0;
        private String stringResponse;
        private boolean erroTimeOut = false;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... message) {

            etapaConcluida = false;
            stringResponse = "-";
            try {
                // The client comes from OkHttpClientUtil, constructed with 30.
                OkHttpClientUtil okHttpClientUtil = new OkHttpClientUtil(30);
                // Reads the spinners and both lists. If either list is still null, this throws and
                // the UI step shows the connection-failure toast.
                Request request = requestPorEtapas();

                if (request != null) {
                    analisarRequest(request, okHttpClientUtil.getClient());
                }
            } catch (Exception  e) {
                erroTimeOut = true;
                e.printStackTrace();
            }

            publishProgress(stringResponse);

            return "";
        }
        /**
         * Stores body, status code and success flag in the handler's fields for onProgressUpdate
         * to read.
         */
        public void analisarRequest(Request request, OkHttpClient client) throws Exception {

            if (request != null) {
                Response responseR = client.newCall(request).execute();
                stringResponse = responseR.body().string();
                codigo = responseR.code();
                etapaConcluida = responseR.isSuccessful();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            String response  =  values[0];

            try {

                // Endereco is written only on a 2xx reply, so a failed save keeps the old stored
                // address for cancel to restore.
                if (etapaConcluida) {

                    // The null and empty checks skip the id update when a list never loaded. The
                    // other fields are still stored.
                    if (listaCidades != null && listaCidades.size()>0)
                        Endereco.setIdCidade(getContext(), listaCidades.get(spCidades.getSelectedItemPosition()).getId());

                    if (listaEstados != null && listaEstados.size()>0)
                        Endereco.setIdEstado(getContext(), listaEstados.get(spEstados.getSelectedItemPosition()).getId());

                    Endereco.setBairro(getContext(), edtBairro.getText().toString());
                    Endereco.setComplemento(getContext(), edtComplemento.getText().toString());
                    Endereco.setNumero(getContext(), edtNumero.getText().toString());
                    Endereco.setLogradouro(getContext(), edtEnderecoResidencial.getText().toString());
                    // Stored as displayed, mask included, and restored the same way by
                    // carregarValoresIniciais.
                    Endereco.setCEP(getContext(), edtCep.getText().toString());



                    AlertasAndroid.toastSucessoJsonArray(response, getContext());
                } else {

                    // A 401 logs the user out without asking, and the early return skips restoring
                    // the save button.
                    if(codigo == 401) {
                        FuncoesActivitys.logoutSemPergunta(getContext());
                        return;
                    }
                    else{
                        // After an exception, codigo is 0 and response is "-", so a toast replaces
                        // the server message.
                        if(erroTimeOut)
                            Toasty.error(getContext(), "Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
                        else
                            AlertasAndroid.mensagensJsonArray(response, getContext());

                    }

                }
            } catch (Exception ex) {

            }

            animateButtonsInAlterar();

        }

    }

    /**
     * Loads states or cities, depending on the key given to execute. codigo is appended to the
     * URL: 1 for the state list, or the selected state's id for cities.
     */
    public class CarregamentoListHandler extends AsyncTask<Integer, String, String> {

        private boolean etapaConcluida;
        private int codigo = 1;
        private int qualEtapa = 0;

        public CarregamentoListHandler(int codigo){
            this.codigo = codigo;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... message) {

            String url;
            String response = "-";

            etapaConcluida = false;
            // Saved because onProgressUpdate receives only the response string and must know which
            // list to build.
            qualEtapa = message[0];

            try {

                OkHttpClient client = new OkHttpClient();
                Request request;

                switch (message[0]) {

                    case KEY_LISTA_INICIAL: {

                        // States come from urlState followed by codigo, e.g. urlState + 1 for the
                        // first load.
                        url = ConfiguracoesConexao.urlState + codigo;

                        Log.e(TAG,"URL LISTA INICIAL  = "+url);

                        request = new Request.Builder()
                                .url(url)
                                .get()
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();

                        if (request != null) {
                            Response responseR = client.newCall(request).execute();
                            response = responseR.body().string();
                            etapaConcluida = responseR.isSuccessful();

                        }
                        publishProgress(response);

                        break;
                    }

                    case KEY_CIDADES: {

                        // Cities come from urlCity followed by the state id passed to the
                        // constructor.
                        url = ConfiguracoesConexao.urlCity + codigo;

                        Log.e(TAG,"Url cidades= "+url);

                        request = new Request.Builder()
                                .url(url)
                                .get()
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();

                        if (request != null) {
                            Response responseR = client.newCall(request).execute();
                            response = responseR.body().string();
                            etapaConcluida = responseR.isSuccessful();

                        }
                        publishProgress(response);

                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"ERRO CARREGAMENTO LIST HANDLER= "+e);
            }

            Log.e(TAG,"CARREGAMENTO LIST response= "+response);
            Log.e(TAG,"CARREGAMENTO LIST etapaConcluida= "+etapaConcluida);

            // Also reached after an exception, so the UI step still receives the "-" fallback with
            // etapaConcluida false and shows an alert.
            publishProgress(response);

            return response;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            String response  =  values[0];
            Log.i(TAG,"onProgressUpdate response = "+response );

            try {

                if(etapaConcluida){

                    switch (qualEtapa){

                        case KEY_LISTA_INICIAL: {
                            // A new list, filled in the same loop as listaString, keeps index i in
                            // the spinner and index i in listaEstados pointing at the same state.
                            listaEstados = new ArrayList<>();

                            JSONArray jsonArray = new JSONArray(response);

                            // Defaults to 0, the first state, when the stored state id is not in
                            // the reply. If the third object carries the stored id, selEstado
                            // becomes 2.
                            int selEstado = 0;
                            String[] listaString = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                int id = jsonObject.getInt("id");

                                Log.i("TAG","id = "+id);

                                // A name that is not a string throws ClassCastException, and the
                                // outer catch abandons the rest of this update.
                                String nome = (String) jsonObject.get("name");

                                Log.i("TAG","nome = "+nome);

                                if(id== Endereco.getIdEstado(getContext()))
                                    selEstado = i;

                                listaString[i] = nome;
                                listaEstados.add(new EstadoVO(id, nome));

                            }

                            CustomAdapter adapter = new CustomAdapter(getContext(), R.layout.dropdownview, listaString);
                            spEstados.setAdapter(adapter);

                            // Selecting the saved state (index 0 if it is not in the list) fires
                            // the state listener, which triggers the city load for that state. An
                            // empty array leaves the spinner without a selection and loads no
                            // cities.
                            if(jsonArray.length()>0)
                                spEstados.setSelection(selEstado);

                            break;
                        }

                        case KEY_CIDADES: {

                            // Replaced here, and the new adapter is set a few lines below, so the
                            // city listener and the save path see the fresh list.
                            listaCidades = new ArrayList<>();

                            JSONArray jsonArray = new JSONArray(response);
                            // Same rule as for states: index 0 unless the stored city id appears
                            // in the reply.
                            int selCidade = 0;
                            String[] listaString = new String[jsonArray.length()];

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                int id = jsonObject.getInt("id");

                                Log.i("TAG","id = "+id);

                                String nome = (String) jsonObject.get("name");

                                Log.i("TAG","nome = "+nome);

                                if(id== Endereco.getIdCidade(getContext()))
                                    selCidade = i;

                                listaString[i] = nome;
                                listaCidades.add(new CidadeVO(id,nome));
                            }

                            CustomAdapter adapter = new CustomAdapter(getContext(), R.layout.dropdownview, listaString);
                            spCidades.setAdapter(adapter);

                            // This selection fires the city listener, so Cadastro's city id
                            // follows the stored city or the first city of the new state.
                            if(jsonArray.length()>0)
                                spCidades.setSelection(selCidade);

                            break;
                        }

                    }

                }
                else {

                    // A non-2xx reply for either list is shown through mensagensJsonArray, and the
                    // spinner keeps its previous contents.
                    AlertasAndroid.mensagensJsonArray(response, getContext());

                }

            }catch (Exception ex){

            }

            // Resets the CEP search button after every list load, as the lookup handler does.
            animateButtonsIn();

        }
    }





    /**
     * Builds a form-encoded PUT to urlAddress/<user id>, authenticated by the x-access-token
     * header. The city and state ids come from the selected spinner positions, so both lists must
     * be loaded and both spinners must have a selection.
     */
    public Request requestPorEtapas(){

        FormBody.Builder request = new FormBody.Builder();

        String complemento = edtComplemento.getText().toString();

        // The CEP is sent as displayed, mask characters included, unlike the lookup, which passes
        // it through somenteNumero.
        request.add("zipCode", edtCep.getText().toString());
        // The empty-string concatenation turns the numeric id into text, because FormBody only
        // takes strings.
        request.add("city_id" , ""+listaCidades.get(spCidades.getSelectedItemPosition()).getId());
        request.add("state_id" , ""+listaEstados.get(spEstados.getSelectedItemPosition()).getId());
        request.add("district" , edtBairro.getText().toString());
        request.add("address" , edtEnderecoResidencial.getText().toString());
        request.add("complement" , complemento);
        request.add("number" , edtNumero.getText().toString());
        // The user id goes both in the body and in the URL path.
        request.add("user_id" , ""+ Usuario.getId(getContext()));
        // The country is always sent as the constant "1", whatever the form shows.
        request.add("country_id" , "1");


        RequestBody body = request.build();


        return new Request.Builder()
                .url(ConfiguracoesConexao.urlAddress + "/" + Usuario.getId(getContext()))
                .put(body)
                .addHeader("x-access-token", Usuario.getToken(getContext()))
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .addHeader("cache-control", "no-cache")
                .build();
    }

}
