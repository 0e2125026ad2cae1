/*
 * Handles the address step of a registration stepper. It loads a list of states from a server into
 * one spinner, then loads the cities of whichever state is selected into a second spinner, and
 * stores the chosen ids through Cadastro. A CEP search runs TransationHandler, which fills the
 * street and district fields, selects and locks the matching state, and leaves the city name in
 * cidadeObtida. The next city load reads cidadeObtida to select and lock that city. Both AsyncTask
 * classes write into the fragment's fields (listaEstados, listaCidades, cidadeObtida), so the
 * state list must be loaded before a state selection or a CEP result is applied.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.CustomAdapter;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.util.Mask;
import com.calvitec.prestadores.iboltt.vo.CidadeVO;
import com.calvitec.prestadores.iboltt.vo.EstadoVO;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A BlockingStep, so the stepper waits for the callbacks this step receives in onNextClicked,
 * onCompleteClicked and onBackClicked before it moves.
 */
public class EtapaSeisStepperFragment extends FragmentCustonIboltt implements BlockingStep {
    /**
     * Set in onCreateView and read by carregarReferencias, so onCreateView must run before
     * onActivityCreated looks up any child view.
     */
    View view;
    private Spinner spEstados, spCidades;
    /**
     * Each key has two roles: it is the mode passed to execute() and read in doInBackground, and
     * for the first load it is also passed as the codigo appended to the state URL.
     */
    private static final int KEY_LISTA_INICIAL = 1;
    private static final int KEY_CIDADES = 2;
    /**
     * Filled in the same order as the spinner adapter's string array, so a spinner position is
     * also an index into this list; the selection listeners rely on that to look up ids.
     */
    private List<EstadoVO> listaEstados;
    private List<CidadeVO> listaCidades;
    /**
     * City name from the last CEP lookup. It is empty when no lookup is pending, and it decides
     * whether the next city load selects and locks a specific city.
     */
    private String cidadeObtida;
    private EditText edtEnderecoResidencial,edtComplemento,edtCep,edtNumero,edtBairro;
    private TextWatcher cepMask;
    private ProgressBar pbCarregarCep;
    private ImageButton imbPesquisar;
    private Interpolator interpolator;
    /**
     * Start delay in milliseconds between hiding one of the button and progress bar and showing
     * the other, so the two animations are staggered.
     */
    private static final int DELAY = 50;


    public EtapaSeisStepperFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        // The view is kept in a field because carregarReferencias looks up the child views later,
        // in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_cadastro_dados_etapa_seis, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        carregarReferencias();
        listener();
        // The constructor argument KEY_LISTA_INICIAL (1) becomes the codigo, so the request goes
        // to urlState followed by "1", and execute(KEY_LISTA_INICIAL) selects the state-list
        // branch.
        new CarregamentoListHandler(KEY_LISTA_INICIAL).execute(KEY_LISTA_INICIAL);
    }
    private void carregarReferencias(){
        spEstados = (Spinner) view.findViewById(R.id.sp_estados);
        spCidades = (Spinner) view.findViewById(R.id.sp_cidades);
        edtEnderecoResidencial= (EditText) view.findViewById(R.id.edtEnderecoResidencial);
        edtComplemento= (EditText) view.findViewById(R.id.edtComplemento);
        edtCep= (EditText) view.findViewById(R.id.edtCEP);
        edtNumero= (EditText) view.findViewById(R.id.edtNumero);
        edtBairro= (EditText) view.findViewById(R.id.edtBairro);
        pbCarregarCep=(ProgressBar) view.findViewById(R.id.pb_carregar_cep);
        imbPesquisar=(ImageButton) view.findViewById(R.id.imb_pesquisar);
        interpolator  = new DecelerateInterpolator();
        // The TextWatcher returned by Mask.insert with this pattern is attached to the CEP field
        // so it formats the text as the user types.
        cepMask = Mask.insert("##.###-###", edtCep);
        edtCep.addTextChangedListener(cepMask);


        spEstados.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // arg2 indexes listaEstados because both were built together in onProgressUpdate.
                // This also runs for selections made in code, such as setSelection after a load or
                // after a CEP match, so each of those saves the id as well.
                Cadastro.setEstadoId(getContext(),listaEstados.get(arg2).getId());
                // The state id becomes the codigo appended to urlCity. Every state change
                // therefore replaces listaCidades and the city adapter.
                new CarregamentoListHandler(listaEstados.get(arg2).getId()).execute(KEY_CIDADES);

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spCidades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Saves the id of the city at the selected position; listaCidades is rebuilt
                // whenever the city adapter is replaced, so the two stay aligned.
                Cadastro.setCidadeId(getContext(),listaCidades.get(arg2).getId());
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });



    }
    private void listener(){
        imbPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the search button again first, so an empty-CEP error leaves the button
                // visible instead of the progress bar.
                animateButtonsIn();
                if(edtCep.getText().toString().trim().equals("")){
                    edtCep.setError("Favor preencher corretamente o campo CEP.");
                    edtCep.requestFocus();
                }else {
                    // Swaps the button for the progress bar during the lookup. TransationHandler
                    // calls animateButtonsIn in its progress callback, which swaps them back.
                    animateButtonsOut();
                    new TransationHandler().execute(edtCep.getText().toString());
                }
            }
        });



    }
    @Override
    public void onSelected() {
    }

    @Override
    public void onNextClicked(final StepperLayout.OnNextClickedCallback callback) {

        // The Handler is created on the UI thread, so goToNextStep runs there, 500 ms after Next
        // is pressed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.goToNextStep();

                StepperLayout s = callback.getStepperLayout();

            }
        }, 500L);

    }

    @Override
    public void onCompleteClicked(final StepperLayout.OnCompleteClickedCallback callback) {
        // Completing this step only shows a toast. The callback is not invoked, so the stepper
        // does not finish.
        Toast.makeText(getContext(),"App realizará cadastro em breve",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Back asks for confirmation with a dialog that cannot be cancelled by touching outside
        // it. "Sim" finishes the host activity; "Não" only closes the dialog. The callback is
        // never invoked, so the stepper itself never moves back a step.
        new android.app.AlertDialog.Builder(getContext()).setCancelable(false).setIcon(R.drawable.ic_alert_outline_black_24dp).setTitle("Cadastro").setMessage("Tem certeza que deseja sair do cadastro?")
                .setPositiveButton("Sim",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivityNotNull().finish();

                    }
                }).setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //não faz nada
            }
        }).show();
    }

    /**
     * Returning null lets the stepper always advance from this step, whatever the fields contain.
     */
    @Override
    public VerificationError verifyStep() {
        //return null if the user can go to the next step, create a new VerificationError instance otherwise
        return null;
    }

    @Override
    public void onError(VerificationError error) {
    }
    /**
     * Fades and shrinks the search button at once, then, DELAY ms later, grows the progress bar to
     * full size and opacity.
     */
    private void animateButtonsOut(){


        imbPesquisar
                .animate()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .alpha(0.0f)
                .scaleY(0.0f)

                .scaleX(0.0f);

        pbCarregarCep
                .animate()
                .setStartDelay(DELAY)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleY(1.0f)

                .scaleX(1.0f)
        ;

    }

    /**
     * Reverse of animateButtonsOut: hides the progress bar at once and restores the button after
     * DELAY ms.
     */
    private void animateButtonsIn(){



        pbCarregarCep
                .animate()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .alpha(0.0f)
                .scaleY(0.0f)

                .scaleX(0.0f);

        imbPesquisar
                .animate()
                .setStartDelay(DELAY)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleY(1.0f)

                .scaleX(1.0f)
        ;

    }
    /**
     * Loads either the state list or a state's city list. The constructor's codigo is the id
     * appended to the URL, and the integer passed to execute() picks the branch.
     */
    public class CarregamentoListHandler  extends AsyncTask<Integer, String, String> {

        /**
         * Copied from the execute() argument in doInBackground so onProgressUpdate, running on the
         * UI thread, knows which spinner to fill.
         */
        private int qualEtapa = 0;
        /**
         * Written on the worker thread and read in onProgressUpdate. It stays false if the request
         * throws, which sends the UI to the error-message branch.
         */
        private boolean etapaConcluida;
        private int codigo=1;
        public CarregamentoListHandler(int codigo){
            this.codigo=codigo;
        }


        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... integers) {

            String  response = "-";
            String url= "-";
            etapaConcluida = false;
            qualEtapa = integers[0];

            try {
                // Each task builds its own client and runs the call synchronously, which is
                // allowed here because doInBackground runs off the UI thread.
                OkHttpClient client = new OkHttpClient();
                switch (integers[0]){
                    case KEY_LISTA_INICIAL:
                        // Example: the initial load built with codigo 1 requests urlState + "1"; a
                        // city load for state id 26 requests urlCity + "26".
                        url=ConfiguracoesConexao.urlState+this.codigo;

                        Log.e("CADASTRO_ETAPA_1","MESSAGE reenvio = "+url);
                        final Request request = new Request.Builder()
                                .url(url)
                                .get()
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();
                        if(request!=null) {
                            Response responsePost = client.newCall(request).execute();
                            response = responsePost.body().string();
                            // isSuccessful is true only for 2xx codes. A 4xx or 5xx body is still
                            // kept in response so it can be shown as an error message.
                            etapaConcluida = responsePost.isSuccessful();

                        }
                        publishProgress(response);
                        break;
                    case KEY_CIDADES:
                        url=ConfiguracoesConexao.urlCity+this.codigo;

                        Log.e("CADASTRO_ETAPA_1","MESSAGE reenvio = "+url);
                        final Request requestC = new Request.Builder()
                                .url(url)
                                .get()
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();
                        if(requestC!=null) {
                            Response responsePost = client.newCall(requestC).execute();
                            response = responsePost.body().string();
                            etapaConcluida = responsePost.isSuccessful();

                        }
                        publishProgress(response);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                // On any exception, response keeps "-" or whatever was read last, and
                // etapaConcluida keeps its last value. An exception before the call completes
                // leaves it false.
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1","erro  etapa dois= "+e);

            }
            Log.i("CADASTRO_ETAPA_1","response= "+response);
            Log.i("CADASTRO_ETAPA_1","etapaConcluida= "+etapaConcluida);
            // Hands the body to onProgressUpdate on the UI thread, where the JSON is parsed and
            // the spinners are updated.
            publishProgress(response);


            return response;


        }

        /**
         * Expects a JSON array of objects, each with an integer "id" and a string "name".
         * Malformed JSON or a missing key throws, and the empty catch leaves the spinner as it
         * was.
         */
        protected void onProgressUpdate(String... values) {

            String response = values[0];

            Log.i("CADASTRO_ETAPA_1","onProgressUpdate response = "+response);

            try {
                if(etapaConcluida){
                    switch (qualEtapa){
                        case KEY_LISTA_INICIAL:
                            // The list is replaced before the adapter so that spinner positions
                            // and list indices describe the same items once the adapter is set.
                            listaEstados = new ArrayList<>();


                            JSONArray jArray = new JSONArray(response);

                            String[] lista = new String[jArray.length()];
                            for (int i=0;i < jArray.length();i++){
                                JSONObject jObjectRetorno = jArray.getJSONObject(i);
                                int id = jObjectRetorno.getInt("id");
                                Log.i("CADASTRO_ETAPA_1", "id = " + id);
                                String name = (String) jObjectRetorno.get("name");
                                Log.i("CADASTRO_ETAPA_1", "nome = " + name);
                                lista[i] = name;
                                listaEstados.add(new EstadoVO(id, name));
                            }
                            CustomAdapter adapter = new CustomAdapter(getContext(), R.layout.dropdownview, lista);
                            spEstados.setAdapter(adapter);
                            // Clears any pending CEP city so the city load started by selecting
                            // the first state does not lock a city from an earlier lookup.
                            cidadeObtida="";
                            if(lista.length>0){
                                // Selecting the first state fires the state listener, which saves
                                // its id and starts the city load for it. With an empty array
                                // nothing is selected and no cities are loaded.
                                spEstados.setSelection(0);
                            }
                            break;
                        case KEY_CIDADES:
                            listaCidades = new ArrayList<>();


                            JSONArray jArray2 = new JSONArray(response);

                            String[] lista2 = new String[jArray2.length()];
                            for (int i=0;i < jArray2.length();i++){
                                JSONObject jObjectRetorno = jArray2.getJSONObject(i);
                                int id = jObjectRetorno.getInt("id");
                                Log.i("CADASTRO_ETAPA_1", "id = " + id);
                                String name = (String) jObjectRetorno.get("name");
                                Log.i("CADASTRO_ETAPA_1", "nome = " + name);
                                lista2[i] = name;
                                listaCidades.add(new CidadeVO(id, name));
                            }
                            CustomAdapter adapter2 = new CustomAdapter(getContext(), R.layout.dropdownview, lista2);
                            spCidades.setAdapter(adapter2);
                            // Unlocked on each load; it is locked again below only when a CEP city
                            // name matches.
                            spCidades.setEnabled(true);
                            if(lista2.length>0){
                                // The match is an exact, case-sensitive comparison of names. On a
                                // match, the city is selected and the spinner locked so the user
                                // cannot change a city the CEP determined; otherwise the first
                                // city is selected.
                                if(cidadeObtida!=null && !cidadeObtida.trim().equals("")) {
                                    boolean achou = false;
                                    for (int j = 0; j < listaCidades.size(); j++) {
                                        if (listaCidades.get(j).getNome().equals(cidadeObtida)) {
                                            spCidades.setSelection(j);
                                            spCidades.setEnabled(false);
                                            achou=true;
                                            break;
                                        }
                                    }
                                    if(!achou){
                                        spCidades.setSelection(0);
                                    }
                                }else{
                                    spCidades.setSelection(0);
                                }
                            }

                            break;



                    }



                }else{
                    // A non-2xx response (or a failed call) sends the raw body to
                    // AlertasAndroid.mensagensJsonArray instead of parsing it.
                    AlertasAndroid.mensagensJsonArray(response,getContext());
                }

            } catch (Exception e) {

            }

            // Restores the search button even when this update came from a list load, so the
            // spinner loads also end any pending search animation.
            animateButtonsIn();



        }

        protected void onPostExecute(String result) {


        }
    }
    /**
     * Looks up a CEP and applies the result to the form. Its one String parameter is the CEP text
     * as typed, masked or not.
     */
    public class TransationHandler  extends AsyncTask<String, String, String> {


        private boolean etapaConcluida;
        private int qualTransation = 1;


        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... integers) {

            String  response = "-";
            String url= "-";
            etapaConcluida = false;


            try {
                OkHttpClient client = new OkHttpClient();
                // The typed CEP is passed through FuncoesAndroid.somenteNumero before being
                // appended to urlCEP, so the mask characters shown in the field are not sent as
                // typed.
                url= ConfiguracoesConexao.urlCEP+ FuncoesAndroid.somenteNumero(integers[0]);
                Log.e("CADASTRO_ETAPA_1","MESSAGE reenvio = "+url);
                final Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();
                if(request!=null) {
                    Response responsePost = client.newCall(request).execute();
                    response = responsePost.body().string();
                    etapaConcluida = responsePost.isSuccessful();

                }



            } catch (Exception e) {
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1","erro  etapa dois= "+e);

            }
            Log.i("CADASTRO_ETAPA_1","response= "+response);
            Log.i("CADASTRO_ETAPA_1","etapaConcluida= "+etapaConcluida);
            publishProgress(response);


            return response;


        }

        protected void onProgressUpdate(String... values) {

            String response = values[0];

            try {

                // Clears the address fields and unlocks both spinners before applying the result,
                // so a failed or partial lookup leaves nothing from a previous one.
                edtEnderecoResidencial.setText("");
                edtBairro.setText("");
                edtNumero.setText("");
                edtComplemento.setText("");
                spEstados.setEnabled(true);
                spCidades.setEnabled(true);
                if(etapaConcluida) {
                    Log.i("CADASTRO_ETAPA_1","response = "+response);

                    JSONObject jResposta = new JSONObject(response);

                        // Each key is read in its own try so that a missing or non-string
                        // "district" or "address" leaves that field empty without skipping the
                        // state and city steps.
                        try {

                            String bairro = (String) jResposta.get("district");
                            edtBairro.setText(bairro);
                        }catch (Exception e){

                        }
                        try {

                            String enedereco = (String) jResposta.get("address");
                            edtEnderecoResidencial.setText(enedereco);

                        }catch (Exception e){

                        }
                    try {

                        spEstados.setEnabled(true);
                        // The response gives a state abbreviation, which getNomeEstado turns into
                        // a full name to compare with the server's state names; for example "PE"
                        // becomes "Pernambuco" and is matched by exact equality against
                        // listaEstados.
                        String estado = (String) jResposta.get("state");
                        String nomeEstado = getNomeEstado(estado);

                        if(nomeEstado!=null && !nomeEstado.trim().equals("")){
                            boolean achou = false;
                            for (int i=0; i<listaEstados.size();i++){
                                if(listaEstados.get(i).getNome().equals(nomeEstado)){
                                    // A Spinner does not report a selection when the position is
                                    // already selected, so the state listener would not reload
                                    // cities; in that case the city load is started here.
                                    if(spEstados.getSelectedItemPosition()==i){
                                        new CarregamentoListHandler(listaEstados.get(i).getId()).execute(KEY_CIDADES);
                                    }
                                    spEstados.setSelection(i);
                                    // Locks the state the CEP determined. An unknown abbreviation
                                    // or an unmatched name falls back to the first state instead.
                                    spEstados.setEnabled(false);
                                    achou=true;
                                    break;
                                }

                            }
                            if(!achou){
                                spEstados.setSelection(0);
                            }


                        }else{
                            spEstados.setSelection(0);
                        }
                        Log.i("CADASTRO_ETAPA_1","apos nome "+null);
                        Log.i("CADASTRO_ETAPA_1","apos estado "+estado);
                    }catch (Exception e){
                    }
                    // The city task's onProgressUpdate also runs on the UI thread, so it cannot
                    // run before this method returns. cidadeObtida is therefore set before the
                    // city list it applies to arrives. If "city" is missing, the outer catch
                    // leaves it empty and no city is locked.
                    cidadeObtida="";
                        cidadeObtida = (String) jResposta.get("city");
                        Log.i("CADASTRO_ETAPA_1","apos cidade "+cidadeObtida);

                }else{
                    // A failed lookup shows the server body as messages, and the fields stay
                    // cleared.
                    AlertasAndroid.mensagensJsonArray(response,getContext());
                }

            } catch (Exception e) {

            }

            // Swaps the progress bar back for the search button whether or not the lookup
            // succeeded.
            animateButtonsIn();



        }

        protected void onPostExecute(String result) {


        }
    }

    /**
     * Maps a two-letter state abbreviation to the full state name using a fixed table of 27
     * entries. Only the abbreviation and the name are used; the id of 00 given to each entry plays
     * no part in the lookup. Null, blank or unknown codes return "". The comparison is exact and
     * case-sensitive, so "pe" returns "" while "PE" returns "Pernambuco".
     */
    static String getNomeEstado (String codigo){
        String nome="";
        if(codigo!=null && !codigo.trim().equals("")) {

            List<EstadoVO> estados = new ArrayList<>();
            estados.add(new EstadoVO(00, "Pernambuco", "PE"));
            estados.add(new EstadoVO(00, "São Paulo", "SP"));
            estados.add(new EstadoVO(00, "Acre", "AC"));
            estados.add(new EstadoVO(00, "Alagoas", "AL"));
            estados.add(new EstadoVO(00, "Amapá", "AP"));
            estados.add(new EstadoVO(00, "Amazonas", "AM"));
            estados.add(new EstadoVO(00, "Bahia", "BA"));
            estados.add(new EstadoVO(00, "Ceará", "CE"));
            estados.add(new EstadoVO(00, "Distrito Federal", "DF"));
            estados.add(new EstadoVO(00, "Espírito Santo", "ES"));
            estados.add(new EstadoVO(00, "Goiás", "GO"));
            estados.add(new EstadoVO(00, "Maranhão", "MA"));
            estados.add(new EstadoVO(00, "Mato Grosso", "MT"));
            estados.add(new EstadoVO(00, "Mato Grosso do Sul", "MS"));
            estados.add(new EstadoVO(00, "Minas Gerais", "MG"));
            estados.add(new EstadoVO(00, "Pará", "PA"));
            estados.add(new EstadoVO(00, "Paraíba", "PB"));
            estados.add(new EstadoVO(00, "Paraná", "PR"));
            estados.add(new EstadoVO(00, "Piauí", "PI"));
            estados.add(new EstadoVO(00, "Rio de Janeiro", "RJ"));
            estados.add(new EstadoVO(00, "Rio Grande do Norte", "RN"));
            estados.add(new EstadoVO(00, "Rio Grande do Sul", "RS"));
            estados.add(new EstadoVO(00, "Rondônia", "RO"));
            estados.add(new EstadoVO(00, "Roraima", "RR"));
            estados.add(new EstadoVO(00, "Santa Catarina", "SC"));
            estados.add(new EstadoVO(00, "Sergipe", "SE"));
            estados.add(new EstadoVO(00, "Tocantins", "TO"));


            // A linear scan that stops at the first entry whose abbreviation equals the code; each
            // abbreviation appears once, so at most one name can match.
            for (EstadoVO estado : estados) {
                if (estado.getSigla().equals(codigo)) {
                    nome = estado.getNome();
                    break;
                }
            }
        }
        return nome;
    }
}
