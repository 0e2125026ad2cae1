/*
 * Lets a driver view and edit the bank account that receives payments. When the activity is
 * created, the fragment wires its views and listeners. CarregarDadosHandler then shows a blocking
 * dialog, downloads the bank types, fills the spinner and prefills the form from the Banco
 * preferences. Pressing save runs verificarValores, and OkHttpHandler then sends the form built by
 * requestPorEtapas as a PUT; on success it copies the entered values into Banco. Both tasks hand
 * their result to the UI thread through publishProgress, and listaBancos, shared by both, must be
 * filled before a save can send a bank id.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.CustomAdapter;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;
import com.calvitec.prestadores.iboltt.preferences.Banco;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.service.ServicoVerificacaoApp;
import com.calvitec.prestadores.iboltt.util.Mask;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;
import com.calvitec.prestadores.iboltt.vo.BancoVO;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DadosBancariosFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Start delay in milliseconds before the progress bar grows in animateButtonsOut; the reverse
     * animation in animateButtonsIn starts at once.
     */
    private static final int DELAY = 50;

    private View view;
    private Spinner spBancos;
    private RadioButton rbPropria, rbTerceiro;
    private EditText edtNomeTerceiros, edtCPFTerceiro, edtAgencia, edtConta, edtContaDV, edtOperacao;
    private ImageButton imbSalvar;

    private ProgressBar pbEnviarDados;
    private Interpolator interpolator;

    /**
     * Bank types in the same order as the spinner entries, so a spinner position indexes straight
     * into this list; it stays null until the loader parses a response.
     */
    private List<BancoVO> listaBancos;

    //menu navegacao lateral
    private Toolbar toolbar;
    private NavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root parameters are not resolved against a
        // parent; the returned view is attached by the fragment manager.
        this.view = inflater.inflate(R.layout.fragment_dados_bancarios, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // References must be loaded before listener() and the loader task, since both use these
        // fields.
        carregarReferencias();
        listener();
        FuncoesActivitys.menuNavigationItem(navigationView, this.toolbar, getContext(), FuncoesActivitys.MENU_DADOS_BANCARIOS);

        // Created with the context so its constructor can show the loading dialog immediately,
        // before the request starts in the background.
        CarregarDadosHandler carregarDadosVeiculo = new CarregarDadosHandler(getContext());
        carregarDadosVeiculo.execute();

        // Only logs the stored bank JSON; the form itself is filled later by the loader.
        String response = Banco.getBancoJson(getContext());
        Log.i("DADOS BANCARIOS", "response = " + response);
    }

    private void carregarReferencias() {
        //menu navegacao lateral
        this.toolbar = (Toolbar) this.view.findViewById(R.id.toolbar);

        this.spBancos = (Spinner) view.findViewById(R.id.sp_bancos);
        this.rbPropria = (RadioButton) view.findViewById(R.id.rb_conta_propria);
        this.rbTerceiro = (RadioButton) view.findViewById(R.id.rb_conta_terceiro);
        this.edtNomeTerceiros = (EditText) view.findViewById(R.id.edtNomeCompletoTerceiro);
        this.edtCPFTerceiro = (EditText) view.findViewById(R.id.edtCPFTerceiro);
        this.edtAgencia = (EditText) view.findViewById(R.id.edtAgencia);
        this.edtConta = (EditText) view.findViewById(R.id.edtConta);
        this.edtOperacao = (EditText) view.findViewById(R.id.edtOperacao);

        this.edtContaDV = (EditText) view.findViewById(R.id.edtContaDV);
        // Formats typed input as ###.###.###-##, so a third-party CPF is validated, stored and
        // sent with this punctuation.
        this.edtCPFTerceiro.addTextChangedListener(Mask.insert("###.###.###-##", this.edtCPFTerceiro));
        this.imbSalvar = (ImageButton) view.findViewById(R.id.imb_salvar);

        // The third-party fields start disabled and are enabled only while the own-account option
        // is unchecked.
        this.edtNomeTerceiros.setEnabled(false);
        this.edtCPFTerceiro.setEnabled(false);

        //menu navegacao lateral
        this.navigationView = (NavigationView) this.view.findViewById(R.id.navigation_view);
        // The drawer is looked up in the host activity, and this result replaces the lookup done
        // against the fragment view.
        this.navigationView = (NavigationView) getActivityNotNull().findViewById(R.id.navigation_view);
        this.navigationView.setNavigationItemSelectedListener(this);

        this.pbEnviarDados = (ProgressBar) this.view.findViewById(R.id.pb_enviados_dados);
        this.interpolator = new DecelerateInterpolator();

        this.spBancos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(listaBancos != null){
                    int total = listaBancos.size();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Keeps the soft keyboard hidden when the screen opens.
        getActivityNotNull().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void listener() {
        // Only the own-account button is watched. Any uncheck enables the third-party name and
        // CPF. Any check clears and locks them, so values typed earlier are not sent with an
        // own-account save.
        this.rbPropria.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == false){
                    edtNomeTerceiros.setEnabled(true);
                    edtCPFTerceiro.setEnabled(true);
                }else{
                    edtCPFTerceiro.setText("");
                    edtNomeTerceiros.setText("");
                    edtNomeTerceiros.setEnabled(false);
                    edtCPFTerceiro.setEnabled(false);
                }
            }
        });

        this.imbSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs first and connectivity second. Only when both pass is the button
                // disabled and the upload started, so another tap cannot start a second request
                // until animateButtonsIn re-enables it.
                if(verificarValores()){
                    if(FuncoesAndroid.isNetworkAvailable(getContext())) {
                        animateButtonsOut();
                        OkHttpHandler okHttpHandler = new OkHttpHandler();
                        okHttpHandler.execute();
                    }else{
                        AlertasAndroid.erroRede(getContext());
                    }
                }
            }
        });

        // Fires the listener above so the form starts in own-account mode with empty third-party
        // fields; the loader may switch the mode later from stored data.
        this.rbPropria.setChecked(true);

    }

    /**
     * Marks every invalid field with an error but moves focus only to the first one, because each
     * later check requests focus only while valido is still true. Example: with own account
     * checked and both agency and account empty, both get errors and focus goes to agency. The
     * operation field is never checked.
     */
    private boolean verificarValores(){
        boolean valido = true;

        if(this.rbPropria.isChecked() == false){
            if(this.edtNomeTerceiros.getText().toString().trim().equals("")){
                this.edtNomeTerceiros.setError("Favor preencher corretamente o campo Nome.");
                this.edtNomeTerceiros.requestFocus();
                valido = false;
            }

            // A CPF fails when it is blank or when FuncoesAndroid.isCPFValid rejects it; the
            // masked text is passed to the check unchanged.
            if(this.edtCPFTerceiro.getText().toString().trim().equals("") ||
                    FuncoesAndroid.isCPFValid(this.edtCPFTerceiro.getText().toString()) == false){
                this.edtCPFTerceiro.setError("Favor preencher corretamente o campo CPF.");

                if(valido){
                    this.edtCPFTerceiro.requestFocus();
                }

                valido = false;
            }
        }

        if(this.edtAgencia.getText().toString().trim().equals("")){
            this.edtAgencia.setError("Favor preencher corretamente o campo AGÊNCIA.");

            if(valido){
                this.edtAgencia.requestFocus();
            }

            valido = false;
        }

        if(this.edtConta.getText().toString().trim().equals("")){
            this.edtConta.setError("Favor preencher corretamente o campo CONTA.");

            if(valido){
                this.edtConta.requestFocus();
            }

            valido = false;
        }

        if(this.edtContaDV.getText().toString().trim().equals("")){
            this.edtContaDV.setError("Favor preencher corretamente o campo Dígito da Conta.");

            if(valido){
                this.edtContaDV.requestFocus();
            }

            valido = false;
        }

        return valido;
    }

    /**
     * Called on the background thread by OkHttpHandler. It reads widget state and preferences and
     * returns a form-encoded PUT to the driver's bank URL. For the own account, name and CPF come
     * from Usuario, with the CPF reduced to digits; for a third party, the typed values are sent
     * as they are.
     */
    public Request requestPorEtapas() {
        FormBody.Builder builder = new FormBody.Builder();
        boolean isMy = this.rbPropria.isChecked();
        Log.e("DADOS BANCARIOS", "tipoConta = "+isMy);
        Log.e("DADOS BANCARIOS", "name = "+Usuario.getNome(getContext()));
        Log.e("DADOS BANCARIOS", "cpf= "+FuncoesAndroid.somenteNumero(Usuario.getCPF(getContext())));

        if(isMy){
            builder.add("name", Usuario.getNome(getContext()));
            builder.add("cpf", FuncoesAndroid.somenteNumero(Usuario.getCPF(getContext())));
        }else{
            builder.add("name", this.edtNomeTerceiros.getText().toString());
            builder.add("cpf", this.edtCPFTerceiro.getText().toString());
        }

        builder.add("my", ""+isMy);
        builder.add("agency", this.edtAgencia.getText().toString());
        // The spinner position indexes listaBancos. If the list is still null, this throws inside
        // doInBackground, whose catch turns it into the generic failure toast.
        builder.add("types_bank_id", ""+this.listaBancos.get(this.spBancos.getSelectedItemPosition()).getId());
        builder.add("account", this.edtConta.getText().toString());
        builder.add("accountDv", this.edtContaDV.getText().toString());
        builder.add("user_id", ""+ Usuario.getId(getContext()));
        builder.add("operation", this.edtOperacao.getText().toString());

        FormBody requestBody = builder.build();

        // The token header goes with every save; a 401 answer logs the user out in
        // onProgressUpdate.
        return new Request.Builder()
                .url(ConfiguracoesConexao.urlBancoMotorista+Motorista.getIdUsuario(getContext(),0))
                .put(requestBody)
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .addHeader("x-access-token", Usuario.getToken(getContext()))
                .addHeader("cache-control", "no-cache")
                .build();
    }

    /**
     * Sends the bank data on a background thread and reports the outcome on the UI thread. The
     * four fields carry the outcome from doInBackground to onProgressUpdate; onPreExecute and
     * onPostExecute do nothing.
     */
    public class OkHttpHandler extends AsyncTask<String, String, String> {

        private int codigo = 0;
        private String stringResponse;
        private boolean etapaConcluida;
        /**
         * Set by any exception in doInBackground, not only by timeouts; when set, it selects the
         * generic failure toast.
         */
        private boolean erroTimeOut = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                OkHttpClientUtil okHttpClientUtil = new OkHttpClientUtil(30, 30, 30);
                OkHttpClient okHttpClient = okHttpClientUtil.getClient();

                Request request = requestPorEtapas();
                analisarRequest(request, okHttpClient);
            } catch (Exception e) {
                erroTimeOut = true;
                e.printStackTrace();
            }
            // Published even after an exception, so onProgressUpdate always runs and can restore
            // the save button; stringResponse is null when no answer was read.
            publishProgress(stringResponse);
            return "";
        }

        public void analisarRequest(Request request, OkHttpClient okHttpClient) throws Exception {
            if (request != null) {
                // A blocking call, which is why analisarRequest runs only inside doInBackground.
                // The body is read fully into stringResponse before the status code and success
                // flag are taken; a null request leaves all three unchanged.
                Response response = okHttpClient.newCall(request).execute();
                stringResponse = response.body().string();
                codigo = response.code();
                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String response = values[0];
            Log.i("DADOS BANCARIOS", "response= " + response);

            try {
                // Success is judged by the HTTP status being 2xx, not by anything in the body.
                if (etapaConcluida) {
                    /*
                    Registrotos no shared preferences
                     */
                    if(rbTerceiro.isChecked()){
                        // Name and CPF are stored only for a third-party account; for the own
                        // account, previously stored values are left as they were.
                        Banco.setNome(getContext(), edtNomeTerceiros.getText().toString(),0);
                        Banco.setCpf(getContext(), edtCPFTerceiro.getText().toString(),0);
                    }

                    Banco.setMy(getContext(), rbPropria.isChecked(), 0);
                    Banco.setAgencia(getContext(), edtAgencia.getText().toString(), 0);
                    Banco.setIdTipoBanco(getContext(), listaBancos.get(spBancos.getSelectedItemPosition()).getId(), 0);
                    Banco.setConta(getContext(), edtConta.getText().toString(), 0);

                    try {
                        // A digit that does not parse as a long, for example an empty or lettered
                        // field, is stored as 0.
                        Banco.setDigitoConta(getContext(), Long.parseLong(edtContaDV.getText().toString()), 0);
                    }catch (Exception e){
                        Banco.setDigitoConta(getContext(), 0, 0);
                    }

                    Banco.setOperacao(getContext(), edtOperacao.getText().toString(), 0);
                    AlertasAndroid.toastSucessoJsonArray(response, getContext());
                }else{
                    // A 401 logs out without asking and returns before animateButtonsIn, so the
                    // button is not re-enabled on this path.
                    if(codigo ==  401){
                        FuncoesActivitys.logoutSemPergunta(getContext());
                        return;
                    }

                    // A null, "-" or "[null]" body, or any exception, gives a fixed error toast;
                    // any other body is passed to AlertasAndroid to show the server's messages.
                    if(erroTimeOut || response == null|| response.equals("-") || response.equals("[null]")){
                        Toast toast = Toasty.error(getContext(), "Não foi possível alterar os dados!",
                                Toast.LENGTH_LONG);
                        toast.show();
                    }else {
                        AlertasAndroid.mensagensJsonArray(response,getContext());
                    }
                }
            } catch (Exception e) {
            }
            // Also reached after the empty catch, so a failure while storing or showing messages
            // still re-enables the save button.
            animateButtonsIn();
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }

    /**
     * Disables saving and grows the progress bar to full size and opacity after DELAY ms;
     * animateButtonsIn reverses both.
     */
    private void animateButtonsOut() {
        this.imbSalvar.setEnabled(false);
        this.pbEnviarDados.
                animate()
                .setStartDelay(DELAY)
                .setInterpolator(this.interpolator)
                .alpha(1)
                .scaleX(1)
                .scaleY(1);

    }

    private void animateButtonsIn() {
        this.imbSalvar.setEnabled(true);
        this.pbEnviarDados.
                animate()
                .setStartDelay(0)
                .setInterpolator(this.interpolator)
                .alpha(0)
                .scaleX(0)
                .scaleY(0);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Returns false for every item, which tells NavigationView not to show the item as
        // selected.
        return false;
    }

    /**
     * Loads the bank types and then prefills the form. The constructor shows a non-cancelable
     * dialog that only onProgressUpdate closes, so the task must be created on the UI thread with
     * a context that can host a dialog.
     */
    public class CarregarDadosHandler extends AsyncTask<Integer, String, String> {
        private boolean etapaConcluida;
        private AlertDialog alert;

        private CarregarDadosHandler(Context context){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            builder.setView(inflater.inflate(R.layout.alerta_carregando_dados_iboltt, null, true));
            builder.setCancelable(false);
            alert = builder.create();
            alert.show();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // "-" marks a missing response. It is kept when the request throws, then fails JSON
            // parsing, which leaves the spinner without an adapter.
            String response = "-";
            etapaConcluida = false;

            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                String message = "";
                Log.e("DADOS BANCARIOS", "MESSAGE reenvio = "+ message);
                Request request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlTypeBanks)
                        .get()
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                if (request != null) {
                    Response response1 = okHttpClient.newCall(request).execute();
                    response = response1.body().string();
                    etapaConcluida = response1.isSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("DADOS BANCARIOS", "erro  etapa dois= "+e);
            }

            Log.i("DADOS BANCARIOS", "response= "+response);
            Log.i("DADOS BANCARIOS", "etapaConcluida= "+etapaConcluida);

            // The result reaches the UI thread through onProgressUpdate; the return value is not
            // read, because onPostExecute is not overridden.
            publishProgress(response);
            return response;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String response = values[0];
            try {
                Log.i("DADOS BANCARIOS", "response = " + response);
                JSONArray jsonArray = new JSONArray(response);

                // listaBancos is replaced before the loop. If a later element fails, entries added
                // so far stay in the list, but the adapter is never set.
                listaBancos = new ArrayList<>();
                String[] name = new String[jsonArray.length()];
                int i = 0;
                int idBancoUsuario = Banco.getIdTipoBanco(getContext(), 0);
                int pos = 0;

                for(i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                    // The casts require name and code to be JSON strings and id a JSON integer;
                    // anything else throws and skips the rest of the array.
                    String nameBanco = (String) jsonObject1.get("name");
                    Log.i("DADOS BANCARIOS", "name = " + nameBanco);

                    String codigo = (String) jsonObject1.get("code");
                    Log.i("DADOS BANCARIOS", "codigo = " + codigo);

                    int id = (int) jsonObject1.get("id");
                    Log.i("DADOS BANCARIOS", "id = " + id);

                    Log.i("DADOS BANCARIOS", "idBancoUsuario = " + idBancoUsuario);

                    listaBancos.add(new BancoVO(id, nameBanco, codigo));
                    // Spinner label is the code, a dash, then the name; for example, code 001 and
                    // name X give "001 - X".
                    name[i] = codigo+" - "+nameBanco;

                    // The saved bank id picks the initial selection, and with no match pos stays
                    // 0, the first bank. Example: a saved id of 7 found at index 2 selects entry
                    // 2.
                    if(id == idBancoUsuario){
                        pos = i;
                    }
                }

                // i equals the array length after the loop, so an empty array sets no adapter.
                if(i > 0) {
                    CustomAdapter customAdapter = new CustomAdapter(getContext(),R.layout.dropdownview, name);
                    spBancos.setAdapter(customAdapter);
                    spBancos.setSelection(pos);
                }
            }catch (Exception e){
            }

            String brl = Banco.getBancoJson(getContext());

            // A stored bank JSON that is blank or "[]" means no saved account, so own account is
            // shown. A null JSON falls to the else branch and follows Banco.getMy.
            if(brl != null && (Banco.getBancoJson(getContext()).trim().equals("") ||
                    Banco.getBancoJson(getContext()).trim().equals("[]"))){
                rbPropria.setChecked(true);
                rbTerceiro.setChecked(false);
            }else{
                if(Banco.getMy(getContext(), 0)){
                    rbPropria.setChecked(true);
                    rbTerceiro.setChecked(false);
                }else{
                    // Unchecking own account fires its listener first, which enables the
                    // third-party fields before they are filled.
                    rbPropria.setChecked(false);
                    rbTerceiro.setChecked(true);
                    edtNomeTerceiros.setText(Banco.getNome(getContext(), 0));
                    edtCPFTerceiro.setText(Banco.getCPF(getContext(),0));
                }
            }

            edtAgencia.setText(Banco.getAgencia(getContext(),0));
            edtConta.setText(Banco.getConta(getContext(),0));

            long digito = Banco.getDigitoConta(getContext(),0);
            String digitoStr = "";

            // A stored digit of -1 is shown as an empty field.
            if(digito != -1){
                digitoStr = digito+"";
            }

            edtContaDV.setText(digitoStr);
            edtOperacao.setText(Banco.getOperacao(getContext(),0));

            try{
                // Closes the dialog opened by the constructor; any exception from cancel is
                // ignored.
                alert.cancel();
            }catch (Exception e){
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls ServicoVerificacaoApp.desliga each time the fragment pauses.
        ServicoVerificacaoApp.desliga();
    }
}
