/*
 * Profile edit screen that shows the stored user's email, name and phone, and sends changes to the
 * server. Fields are filled from Usuario preferences, and the cancel button asks for confirmation
 * before reloading them, discarding edits. The alter button checks the network, validates the
 * three fields, swaps itself for a progress bar and runs OkHttpHandlerAlterar, which sends a PUT
 * form with the current values and the user's token. On a successful response the new values are
 * written back to Usuario and the host activity's name label is refreshed; either way the button
 * is animated back in.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;

import es.dmoral.toasty.Toasty;

import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CadastroFragment extends FragmentCustonIboltt {

    private View view;
    private EditText edtEmail;
    private EditText edtNome;
    private EditText edtTelefone;
    private static final String TAG = "CADASTRO_FRAGMENT";
    private ProgressBar pbEnviandoDados;
    /**
     * Loaded once in carregarReferencias and shared by both the show and hide animations of the
     * button and progress bar.
     */
    private android.view.animation.Interpolator interpolator;
    private Button btnCancelar;
    private Button btnAlterar;
    /**
     * Start delay step, in milliseconds, between the two views of each animation.
     */
    private static final int DELAY = 50;
    private TextWatcher telefoneMask;

//============================================================================================================================================================

    public CadastroFragment() {//CONSTRUTOR

    }

//============================================================================================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {//SOBREESCREVENDO MÉTODO ON_CREATE_VIEW

        // The inflated view is kept in a field because carregarReferencias looks up its children
        // later, in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_dados_cadastrais_cadastro, container, false);//ONDE INFLA O XML NA TELA

        return view;//RETORNO
    }

//============================================================================================================================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {//SOBREESCREVENDO MÉTODO ON_ACTIVITY_CREATED

        super.onActivityCreated(savedInstanceState);//SUPER

        // References must load first, since the next two calls use the fields this one fills.
        carregarReferencias();//CARREGAR REFERÊNCIAS
        carregarDadosIniciais();//CARREGAR DADOS INICIAIS
        listener();//CARREGAR LISTENER
    }

//============================================================================================================================================================

    private void carregarReferencias() {//CARREGAR REFERENCIAS

        edtEmail = view.findViewById(R.id.edtEmail);//INICIALIZANDO A VARIÁVEL
        edtNome = view.findViewById(R.id.edtNome);//INICIALIZANDO A VARIÁVEL
        edtTelefone = view.findViewById(R.id.edtTelefone);//INICIALIZANDO A VARIÁVEL

        interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.linear_out_slow_in);

        btnCancelar = (Button) view.findViewById(R.id.btn_cancelar);
        btnAlterar = (Button) view.findViewById(R.id.btn_alterar);
        pbEnviandoDados = view.findViewById(R.id.pb_enviados_dados);
    }

//============================================================================================================================================================

    private void carregarDadosIniciais() {//CARREGAR DADOS INICAIS

        edtEmail.setText(Usuario.getEmail(getContext()));//INICIALIZANDO A VARIÁVEL
        // Stored DDD and number are joined before masking; the mask has room for two DDD digits
        // and nine number digits.
        edtTelefone.setText(FuncoesAndroid.formatString("" + Usuario.getDDD(getContext()) + Usuario.getTelefone(getContext()), "(##) #####-####"));//INICIALIZANDO A VARIÁVEL
        edtNome.setText(Usuario.getNome(getContext()));//INICIALIZANDO A VARIÁVEL
    }

//============================================================================================================================================================

    private void listener() {//LISTENER DOS BOTÕES DA TELA

        btnCancelar.setOnClickListener(new View.OnClickListener() {//AO CLICAR NO BOTÃO CANCELAR
            @Override
            public void onClick(View view) {

                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());//BUILDER
                builder.setTitle("Endereço");//TÍTULO
                builder.setMessage("Deseja cancelar as alterações feitas?");//MENSAGEM

                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {//CONFIRMAR
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//AO CLICAR NO BOTÃO CONFIRMAR

                        // Reloads the stored values, overwriting whatever the user typed; the Não
                        // button only closes the dialog.
                        carregarDadosIniciais();
                    }
                });

                builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {//CANCELAR
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//AO CLICAR NO BOTÃO CANCELAR
                    }
                });

                builder.show();//MOSTRAR DIALOG
            }
        });

        btnAlterar.setOnClickListener(new View.OnClickListener() {//AO CLICAR NO BOTÃO ALTERAR
            @Override
            public void onClick(View v) {

                // The network check comes before validation, so with no connection no field errors
                // are shown.
                if (!FuncoesAndroid.isNetworkAvailable(getContext())) {
                    AlertasAndroid.erroRede(getContext());
                } else if (verificarValores()) {//CHAMANDO A FUNÇÃO VERIFICAR VALORES

                    // The button hides and the progress bar shows before the task starts;
                    // onProgressUpdate reverses this once the request ends.
                    animateButtonsOutAlterar();
                    new OkHttpHandlerAlterar().execute();
                }
            }
        });
    }

//============================================================================================================================================================

    public class OkHttpHandlerAlterar extends AsyncTask<String, String, String> {

        private String stringResponse;
        /**
         * Both flags are read on the UI thread in onProgressUpdate: etapaConcluida is true only
         * for a successful HTTP status, and erroTimeOut is set by any exception the request
         * throws, not only by timeouts.
         */
        private boolean etapaConcluida, erroTimeOut = false;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // Reset on each run so an earlier result cannot carry over; "-" is what the UI
            // receives if no response body is read.
            etapaConcluida = false;
            stringResponse = "-";

            try {

                OkHttpClientUtil httpClientUtil = new OkHttpClientUtil(30, 30, 30);

                // The request is built here on the worker thread from the current field values; a
                // failure while building or sending it lands in the catch below.
                analisarRequest(requestPorEtapas(), httpClientUtil.getClient());
            } catch (Exception e) {
                erroTimeOut = true;

                e.printStackTrace();
            }
            // Hands the body to onProgressUpdate on the UI thread, where all UI work for this task
            // happens.
            publishProgress(stringResponse);
            return "";
        }

        public void analisarRequest(Request request, OkHttpClient client) throws Exception {

            // A null request sends nothing and leaves etapaConcluida false.
            if (request != null) {
                Response response = client.newCall(request).execute();//RESPOSTA DA REQUISIÇÃO

                // The body is read whatever the status, so server error messages can reach
                // mensagensJsonArray; isSuccessful means a 2xx status.
                stringResponse = response.body().string();//BODY COM OS DADOS
                etapaConcluida = response.isSuccessful();//SE A RESPOSTA FOI BEM SUCEDIDA, SETAR TRUE OU FALSE PARA ETAPA_CONCLUIDA
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {

            final String stringResponseDois = progress[0];//RESPOSTA DO SERVIDOR

            try {

                if (etapaConcluida) {

                    Usuario.setEmail(getContext(), edtEmail.getText().toString());
                    Usuario.setNome(getContext(), edtNome.getText().toString());

                    String numero = FuncoesAndroid.somenteNumero(edtTelefone.getText().toString());

                    // The first two characters become the DDD and the rest the number, e.g.
                    // cleaned "11912345678" gives "11" and "912345678". Fewer than two characters
                    // makes substring throw after email and name are already saved; the catch
                    // below swallows it.
                    String dddz = FuncoesAndroid.somenteNumero(numero.substring(0, 2));
                    String telefonez = FuncoesAndroid.somenteNumero(numero.substring(2));

                    Usuario.setDDD(getContext(), dddz);
                    Usuario.setTelefone(getContext(), telefonez);

                    AlertasAndroid.toastSucessoJsonArray(stringResponseDois, getContext());

                    TextView txtUsuario = (TextView) (getActivityNotNull().findViewById(R.id.txt_usuario_perfil));
                    txtUsuario.setText(Usuario.getNome(getContext()));
                } else {

                    // Any exception during the request shows a generic connection toast; otherwise
                    // the server's response body is passed to mensagensJsonArray.
                    if (erroTimeOut) {
                        Toasty.error(getContext(), "Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
                    } else {

                        AlertasAndroid.mensagensJsonArray(stringResponseDois, getContext());
                    }
                }
            } catch (Exception visual) {

            }

            // Runs after the catch, so the button comes back even if updating preferences or views
            // threw.
            animateButtonsInAlterar();
        }
    }

//============================================================================================================================================================

    public okhttp3.Request requestPorEtapas() {//REQUEST

        FormBody.Builder formBuilder = new FormBody.Builder();
        // Country code +55 is prefixed, so a cleaned "11912345678" is sent as "+5511912345678".
        formBuilder.add("phone", "+55" + FuncoesAndroid.somenteNumero(edtTelefone.getText().toString()));//TELEFONE
        formBuilder.add("email", edtEmail.getText().toString());//EMAIL
        formBuilder.add("name", edtNome.getText().toString());//NOME

        FormBody formBody = formBuilder.build();//CORPO DA REQUISIÇÃO

        return new Request.Builder()//
                .url(ConfiguracoesConexao.urlUser + "/" + Usuario.getId(getContext()))//ENDEREÇO DO END POINT
                .put(formBody)//ENVIAR DADOS
                .addHeader("x-access-token", Usuario.getToken(getContext()))//TOKEN
                .addHeader("content-type", "application/x-www-form-urlencoded")//CONTENT-TYPE
                .addHeader("cache-control", "no-cache")//CACHE-CONTROL
                .build();//GERAR REQUEST
    }

//============================================================================================================================================================

    private void animateButtonsInAlterar() {

        // The progress bar shrinks and fades at once, and the button grows back 50 ms later.
        pbEnviandoDados.animate().setStartDelay(0 * DELAY).setInterpolator(interpolator).alpha(0f).scaleX(0).scaleY(0);
        btnAlterar.animate().setStartDelay(1 * DELAY).setInterpolator(interpolator).alpha(1f).scaleX(1).scaleY(1);
    }

//============================================================================================================================================================

    private boolean verificarValores() {//VERIFICAR VALORES

        boolean validacao = true;

        // All three checks always run so every invalid field shows its error, but only the first
        // failing field, in the order phone, name, email, takes focus.
        if (edtTelefone.getText().toString().trim().equals("")) {//SE O TELEFONE ESTIVER VAZIO
            edtTelefone.setError("Favor preencher corretamente o campo CELULAR.");//SETAR ERRO NO EDITTEXT
            validacao = false;//VARIÁVEL SETADA PARA FALSE

            edtTelefone.requestFocus();//FOCO NO EDITTEXT
        }

        if (!isNomeCompletoValid(edtNome.getText().toString().trim())) {//SE O NOME FOR INVÁLIDO
            edtNome.setError("Favor preencher corretamente o campo NOME.");//SETAR ERRO NO EDITTEXT

            if (validacao)//FOCO APENAS NO PRIMEIRO CAMPO INVÁLIDO
                edtNome.requestFocus();//FOCO NO EDITTEXT

            validacao = false;//VARIÁVEL SETADA PARA FALSE
        }

        if (edtEmail.getText().toString().trim().equals("") || !isEmailValid(edtEmail.getText().toString())) {
            edtEmail.setError("Favor preencher corretamente o campo EMAIL.");

            if (validacao)
                edtEmail.requestFocus();

            validacao = false;
        }

        return validacao;
    }

    /**
     * Accepts a name only when splitting on single spaces gives at least two pieces and at least
     * one piece is longer than one character. For example "Ana B" passes, while "A B" and the
     * single word "Maria" fail.
     */
    public boolean isNomeCompletoValid(String nome) {

        String[] words = nome.split(" ");

        try {
            if (words != null && words.length > 1) {
                boolean isValid = false;
                for (int i = 0; i < words.length; i++) {
                    if (words[i].length() > 1)
                        isValid = true;
                }

                return isValid;
            }
        } catch (Exception e) {

            if (nome != null && nome.equals("") == false && nome.length() >= 10)
                return true;
            else
                return false;
        }

        return false;
    }

    private boolean isEmailIguaisValid(String email, String confirmarEmail) {

        if (email.trim().equals(confirmarEmail.trim()))
            return true;
        else
            return false;
    }

    public boolean isEmailValid(String email) {

        if (email == null ||
                email.trim().length() == 0 ||
                email.trim().length() < 10)
            return false;
        else
            return Pattern.compile("\\b(^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@([A-Za-z0-9-])+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z0-9]{2,})|(\\.[A-Za-z0-9]{2,}\\.[A-Za-z0-9]{2,}))$)\\b", Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    private void animateButtonsOutAlterar() {

        // Reverse of animateButtonsInAlterar: the button vanishes at once and the progress bar
        // appears 50 ms later.
        btnAlterar.animate().setStartDelay(0 * DELAY).setInterpolator(interpolator).alpha(0f).scaleX(0).scaleY(0);
        pbEnviandoDados.animate().setStartDelay(1 * DELAY).setInterpolator(interpolator).alpha(1f).scaleX(1).scaleY(1);
    }

//============================================================================================================================================================

}
