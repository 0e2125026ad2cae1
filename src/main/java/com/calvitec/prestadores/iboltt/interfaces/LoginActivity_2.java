/*
 * Login screen that either skips straight to IbolttActivity when a logged-in flag is already
 * stored, or validates an email or phone plus a password, posts them with OkHttp inside an
 * AsyncTask and, on success, copies each section of the returned user JSON into preference holders
 * before opening IbolttActivity. A second panel in the same layout sends a password recovery
 * request through the same task, chosen by a request key. Saved credentials prefill the fields and
 * set the salvou flag, which decides whether a waiting dialog appears during login. Login is only
 * attempted with location enabled, and a receiver on provider changes closes the GPS prompt once
 * location is turned on.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.preferences.Banco;
import com.calvitec.prestadores.iboltt.preferences.Documento;
import com.calvitec.prestadores.iboltt.preferences.Endereco;
import com.calvitec.prestadores.iboltt.preferences.Local;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.TiposUsuarios;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.preferences.Veiculo;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity_2 extends AppCompatActivity {

    private static final int DELAY = 50;
    private        BroadcastReceiver mReceiver;
    /**
     * True only when both a saved password and a saved email or phone were found in
     * carregarReferencias. TransationHandler reads it to decide whether to show the entering
     * dialog.
     */
    private boolean salvou;

    private TextView txtSenhaNova;

    private EditText edtSenha;
    private EditText edtEmailorTelefone;
    private EditText edtEmailNovaSenha;
    private Button btnLogin;
    private Button btnVoltarLogin;
    private Button btnSenhaNova;
    private CheckBox cbLembrame;

    private ProgressBar pbVerificarLogin;
    private ProgressBar pbVerificarNovaSenha;

    private LinearLayout llLogin;
    private LinearLayout llSenhaNova;

    /**
     * Holds the dialog built by gps(). It is kept so the provider receiver and the dialog's own
     * buttons can dismiss it. It stays null until gps() first runs.
     */
    private AlertDialog mAlertaAtivarGps;

    private TableRow trAjudaOnline;

    /**
     * Request keys passed to TransationHandler. They pick the endpoint in doInBackground and the
     * result handling in onProgressUpdate. Because they are compile-time constants, the inner
     * switch statements can use them as case labels.
     */
    private final int KEY_VERIFICAR_LOGIN = 1;
    private final int KEY_RECUPERAR_SENHA = 2;

    public LoginActivity_2() {
        this.salvou = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_3);

        // A stored logged-in flag sends the user straight on. finish() drops this screen so Back
        // does not return to it. In that branch the views are never looked up, but the receiver
        // below is still registered.
        if(Usuario.getLogado(this)){
            //Intent
            Intent myIntent = new Intent(this,IbolttActivity.class);
            startActivity(myIntent);
            finish();

        }else {
            carregarReferencias();
            //Listener
            listener();
        }

        // This runs in both branches. The receiver only acts once location has become enabled, and
        // then it closes the GPS prompt if one is showing.
        IntentFilter intentFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (FuncoesAndroid.isLocationEnabled(LoginActivity_2.this)) {
                    try{
                        // mAlertaAtivarGps is null until gps() has run, and the catch absorbs that
                        // case as well as any dismiss failure.
                        mAlertaAtivarGps.dismiss();
                    }catch(Exception e){}
                }
            }
        };

        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            // receiver was already unregistered
        }
    }

    /**
     * Looks up every view used by the listeners and prefills the login fields from stored
     * credentials. It must run before listener(), which dereferences these fields.
     */
    private void carregarReferencias(){
        //Relativo às referências
        llLogin = (LinearLayout) findViewById(R.id.ll_login);
        llSenhaNova = (LinearLayout) findViewById(R.id.ll_nova_senha);

        btnSenhaNova = (Button) findViewById(R.id.btn_novaSenha);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnVoltarLogin = (Button) findViewById(R.id.btnFacaLogin);

        txtSenhaNova = (TextView) findViewById(R.id.txtEsqueciSenha);

        edtSenha = (EditText) findViewById(R.id.edtSenha);
        edtEmailorTelefone = (EditText) findViewById(R.id.edtEmailouCelular);
        edtEmailNovaSenha = (EditText) findViewById(R.id.edtNovoSenhaEmail);

        //CheckBox
        cbLembrame = (CheckBox) findViewById(R.id.cb_lembra_me);

        pbVerificarLogin = (ProgressBar) findViewById(R.id.pb_verificar_login);
        pbVerificarNovaSenha = (ProgressBar) findViewById(R.id.pb_verificar_troca_Senha);

        //TableRow
        trAjudaOnline = (TableRow) findViewById(R.id.tr_suporteonline);

        String senha = Usuario.getSenha(LoginActivity_2.this);
        String emailOrTelefone = Usuario.getEmailOrTelefone(LoginActivity_2.this);

        // Either stored value on its own fills its field and marks salvou, so the remember-me box
        // below is checked if at least one value was saved.
        if(senha != null && ! senha.equals("")){
            edtSenha.setText( senha);
            this.salvou = true;
        }
        if(emailOrTelefone != null && ! emailOrTelefone.equals("")){
            edtEmailorTelefone.setText(emailOrTelefone);
            this.salvou = true;
        }

        cbLembrame.setChecked(this.salvou);

        // salvou is then narrowed to require both values. For example, a saved email with an empty
        // saved password leaves the box checked but salvou false, so no waiting dialog is shown at
        // login.
        if((senha == null || senha.equals("")) || (emailOrTelefone== null || emailOrTelefone.equals(""))){
            this.salvou = false;
        }else{
            this.salvou = true;
        }

    }

    /**
     * Shows a non-cancelable prompt that can open the system location settings. When finish is
     * true, either button also closes the activity passed as context, which must be an
     * AppCompatActivity because of the casts.
     */
    public void gps(final Context context, final boolean finish) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("GPS");
        dialog.setMessage("O app precisa do GPS ativado para seu melhor funcionamento.");
        dialog.setCancelable(false);

        dialog.setPositiveButton("Habilitar GPS", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((AppCompatActivity)context).startActivity(myIntent);
                if (finish)
                    ((AppCompatActivity)context).finish();
                try{
                    mAlertaAtivarGps.dismiss();
                }catch(Exception e){}
            }
        });

        dialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (finish)
                    ((AppCompatActivity)context).finish();
                try{
                    mAlertaAtivarGps.dismiss();
                }catch(Exception e){}
            }
        });

        // show() returns the displayed dialog, and it is stored so it can be dismissed later.
        // Calling gps again replaces the reference with the newer dialog.
        mAlertaAtivarGps = dialog.show();
    }

    private void listener(){

        txtSenhaNova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirNovaSenha(true);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without location enabled, the prompt is shown with finish false, so the screen
                // stays open and the user can tap login again.
                if ( FuncoesAndroid.isLocationEnabled(LoginActivity_2.this) ) {
                    verificarLogin();
                } else {
                    gps(LoginActivity_2.this, false);
                }
            }
        });

        trAjudaOnline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                carregarTelaChat();
            }
        });

        btnVoltarLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirNovaSenha(false);
            }
        });

        btnSenhaNova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verificarRecuperarLogin();
            }
        });


    }

    private void carregarTelaChat(){
        Intent i = new Intent(LoginActivity_2.this, JivoActivity.class);
        startActivity(i);
    }

    /**
     * Validates both login fields, marking each failing one with setError so that all errors show
     * at once. It starts the login task only when every check passes and a network is available.
     */
    private void verificarLogin(){
        boolean ok = true;
        String telefone= "";

        if (!(edtEmailorTelefone.getText().toString().trim().equals(""))) {
            telefone = edtEmailorTelefone.getText().toString().trim();
            // Mask characters are stripped only to classify the input. For example, "(11)
            // 98765-4321" becomes "11987654321", and what isNumero accepts is checked as a phone
            // while everything else is checked as an email.
            telefone= telefone.replace("(","");
            telefone= telefone.replace(")","");
            telefone= telefone.replace("-","");
            telefone= telefone.replace(" ","");
            Log.e("CADASTRO_ETAPA_1" , "MESSAGE telefone = " + telefone);
            if(FuncoesAndroid.isNumero(telefone)){
                //Validação telefone
                if (!isTelefoneValid(telefone))  {
                    edtEmailorTelefone.setError("Favor preencher corretamente o campo com Celular ou EMAIL válido.");
                    ok = false;
                }
            }else {
                //Validação email
                if (!FuncoesAndroid.isEmailValid(edtEmailorTelefone.getText().toString().trim())) {
                    edtEmailorTelefone.setError("Favor preencher corretamente o campo com EMAIL ou Celular válido.");
                    ok = false;
                }
            }
        } else {
            edtEmailorTelefone.setError("Preencha este campo.");
            ok = false;
        }

        // The password is only checked for being blank after trimming. The untrimmed text is what
        // gets sent.
        if (edtSenha.getText().toString().trim().equals("") ) {
            edtSenha.setError("Preencha este campo.");
            ok = false;
        }

        if (ok) {
            if (FuncoesAndroid.isNetworkAvailable(LoginActivity_2.this)) {
                // The task gets the trimmed field text rather than the stripped phone.
                // doInBackground repeats the stripping itself and adds the country prefix.
                new TransationHandler(edtSenha.getText().toString(), edtEmailorTelefone.getText().toString().trim(),KEY_VERIFICAR_LOGIN).execute();
            } else {
                AlertasAndroid.erroRede(LoginActivity_2.this);
            }
        }
    }

    /**
     * Requires a non-empty, valid email in the recovery field. It then sends the recovery request,
     * with an empty password, only if a network is available.
     */
    private void verificarRecuperarLogin(){
        boolean ok = true;
        String email=edtEmailNovaSenha.getText().toString().trim();
        Log.i("CADASTRO_ETAPA_1","email = "+email);

        if (email.equals("")) {
            edtEmailNovaSenha.setError("Preencha este campo.");
            ok = false;
        }else{
            if (!FuncoesAndroid.isEmailValid(email)) {
                edtEmailNovaSenha.setError("Favor preencher corretamente o campo com EMAIL válido.");
                ok = false;
            }
        }
        if (ok){
            if (FuncoesAndroid.isNetworkAvailable(LoginActivity_2.this)) {
                new TransationHandler("",edtEmailNovaSenha.getText().toString(), KEY_RECUPERAR_SENHA).execute();
            } else {
                AlertasAndroid.erroRede(LoginActivity_2.this);
            }
        }
    }

    /**
     * Switches between the two panels. true shows recovery and copies the login field into the
     * recovery email when that field holds a valid email. false returns to login and clears the
     * password field.
     */
    private void abrirNovaSenha(boolean ok){
        if (ok){
            llSenhaNova.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);

            if (FuncoesAndroid.isEmailValid(edtEmailorTelefone.getText().toString())){
                edtEmailNovaSenha.setText(edtEmailorTelefone.getText().toString());
            }

        }else{
            llSenhaNova.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);

            edtSenha.setText("");
        }
    }

    /**
     * A phone counts as valid with at least 11 characters and no upper bound. For example,
     * "11987654321" passes, while "987654321" (9 characters) fails.
     */
    private boolean isTelefoneValid(String telefone){
        return telefone != null && ! telefone.equals("") && telefone.length() >= 11;
    }


    /**
     * Runs one login or recovery POST off the main thread. doInBackground keeps the body and the
     * success flag, then hands the body to onProgressUpdate through publishProgress, so all result
     * handling runs on the main thread while onPostExecute does nothing. As an inner class, it
     * reaches the activity's views and fields directly.
     */
    public class TransationHandler extends AsyncTask<Void, String, String> {

        private String senha;
        private String emailOrTelefone;

        /**
         * Set from Response.isSuccessful(), which is true for 2xx codes. It stays false after any
         * exception and is read in onProgressUpdate.
         */
        private boolean etapaConcluida;
        private int qualTransation = KEY_VERIFICAR_LOGIN;

        /**
         * Created only when salvou is true for a login request, so it may be null when
         * onProgressUpdate cancels it.
         */
        private AlertDialog alert;

        private TransationHandler(String senha, String emailOrTelefone, int qualTransation) {
            this.senha = senha;
            this.emailOrTelefone = emailOrTelefone;
            this.qualTransation = qualTransation;

            Log.i("DADOS", "  " + "TransationHandler = " + (qualTransation == KEY_VERIFICAR_LOGIN));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.i("DADOS", "  " + "onPreExecute() qualTransation = " + (qualTransation == KEY_VERIFICAR_LOGIN));

            // Only logins with fully saved credentials show the waiting dialog. Recovery requests
            // and manual logins show none.
            if (LoginActivity_2.this.salvou && qualTransation == KEY_VERIFICAR_LOGIN) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity_2.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                alertBuilder.setView(inflater.inflate(R.layout.alerta_entrando_iboltt, null, true));
                alertBuilder.setCancelable(false);
                alert = alertBuilder.create();
                alert.show();
            }

        }

        @Override
        protected String doInBackground(Void... params) {
            OkHttpClient client;

            // Sentinel body that stays "-" when no response was read, whether from an exception or
            // a missing request. onProgressUpdate treats it as a connection failure.
            String response = "-";
            etapaConcluida = false;

            FormBody.Builder builder = new FormBody.Builder();

            try {
                client = new OkHttpClient();
                Request request = null;
                String login= "";
                Log.i("CADASTRO_ETAPA_1", "MESSAGE login = " + login);

                switch (this.qualTransation){
                    case KEY_VERIFICAR_LOGIN:

                        Log.i("CADASTRO_ETAPA_1",  "MESSAGE login A = "  + "https://api.servico.example/api/v1/authenticate");
                        // The same input classification picks the form field name: a valid email
                        // is sent as "email", and anything else is sent as "phone".
                        if (FuncoesAndroid.isEmailValid(emailOrTelefone)){
                            builder.add("password",senha);
                            builder.add("email", emailOrTelefone);
                        }else{
                            // Example: "(11) 98765-4321" becomes "11987654321" and then
                            // "+5511987654321". Input that already contains "+55" after stripping
                            // gets no second prefix.
                            String telefone= emailOrTelefone.replace("(","");
                            telefone= telefone.replace(")","");
                            telefone= telefone.replace("-","").replace(" ","");
                            if(!telefone.contains("+55")) {
                                telefone= "+55"+telefone;
                            }
                            builder.add("password",senha);
                            builder.add("phone", telefone);
                        }

                        FormBody body = builder.build();

                        request = new Request.Builder()
                                .url(ConfiguracoesConexao.urlLogin)
                                .post(body)
                                .addHeader("content-type","application/x-www-form-urlencoded")
                                .addHeader("cache-control","no-cache")
                                .build();


                        break;

                    case KEY_RECUPERAR_SENHA:
                        Log.i("CADASTRO_ETAPA_1",  "MESSAGE login B= "  + "https://api.servico.example/api/v1/user/forgot");
                        builder.add("email",emailOrTelefone);
                        Log.i("CADASTRO_ETAPA_1",  "email= "  + emailOrTelefone);

                        FormBody body2 = builder.build();

                        request = new Request.Builder()
                                .url( ConfiguracoesConexao.urlForgot)
                                .post(body2)
                                .addHeader("content-type","application/x-www-form-urlencoded")
                                .addHeader("cache-control","no-cache")
                                .build();

                        break;
                }

                // request stays null only when qualTransation matches neither key. In that case no
                // call is made and the sentinel body remains.
                if (request != null) {
                    Response responseP = client.newCall(request).execute();
                    Log.i("CADASTRO_ETAPA_1", "code = " + responseP.code() );
                    // The whole body is read and kept even on an error status, so the server's
                    // messages can be shown to the user.
                    response =  responseP.body().string();
                    etapaConcluida = responseP.isSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CADASTRO_ETAPA_1", "erro  etapa dois= " + e);
            }

            Log.i("CADASTRO_ETAPA_1", "response length= " + response.length());

            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);

            // Delivers the body to onProgressUpdate on the main thread, where the UI work happens.
            // The return value only reaches the empty onPostExecute.
            this.publishProgress(response);

            return response;
        }

        @Override
        protected void onPostExecute(String response) {

        }

        /**
         * On a successful login it checks driver activation, stores the token and each array of
         * the user object, saves or clears the remembered credentials, sets the session flags and
         * opens IbolttActivity. On failure, or for recovery, it shows alerts built from the body.
         * Any JSON error is swallowed, and the waiting dialog is still closed.
         */
        @Override
        protected void onProgressUpdate(String... values) {

            JSONObject json = null;
            String token = "";

            String response = values[0];

            try {

                switch (this.qualTransation) {

                    case KEY_VERIFICAR_LOGIN:

                        if ( etapaConcluida ) {
                            Log.i("DADOS", "response length = " + response.length());
                            json = new JSONObject(response);

                            JSONObject objectDados = null;
                            try{
                                // A missing "object" leaves objectDados null. Every later lookup
                                // on it then throws and is caught, so each dependent holder is set
                                // to an empty string.
                                objectDados = json.getJSONObject("object");
                                Log.i("DADOS", "object = " + objectDados.toString() );
                            }catch (Exception e){
                            }

                            JSONArray arrayDadosDrivers = null;
                            try{
                                arrayDadosDrivers = objectDados.getJSONArray("Drivers");
                                Log.i("DADOS", "Drivers = " + arrayDadosDrivers.toString() );
                            }catch (Exception e){
                            }
                            String dadosDrivers = "";
                            // An absent Drivers array reaches Motorista.isActive as an empty
                            // string.
                            dadosDrivers = arrayDadosDrivers != null ? arrayDadosDrivers.toString() : "" ;
                            // When isActive returns false, a notice is shown and break leaves the
                            // switch before any session data is saved. The user stays on the login
                            // screen with the dialog closed below.
                            if (! Motorista.isActive(LoginActivity_2.this,dadosDrivers,0)) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity_2.this);
                                dialog.setTitle("Ativação");
                                dialog.setMessage("Favor aguardar a ativação de seu cadastro");
                                dialog.setNeutralButton("Ok", new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                dialog.show();
                                break;
                            }

                            try{
                                // A missing token makes get throw, and a non-string value makes
                                // the cast fail. Both cases store an empty token.
                                token = (String) json.get("token");
                                Log.i("DADOS", "token recebido");
                                Usuario.setToken(LoginActivity_2.this,token);
                            }catch (Exception e){
                                Usuario.setToken(LoginActivity_2.this,"");
                            }

                            try{
                                objectDados = json.getJSONObject("object");
                                Log.i("DADOS", "object = " + objectDados.toString() );
                                Usuario.setUsuarioJson(LoginActivity_2.this,objectDados.toString());
                            }catch (Exception e){
                                Usuario.setUsuarioJson(LoginActivity_2.this,"");
                            }
                            // Each section is stored independently. A missing or non-array key
                            // stores an empty string for that holder only and does not stop the
                            // others.
                            try{
                                JSONArray arrayDados = objectDados.getJSONArray("TypesUser");
                                Log.i("DADOS", "TypesUser = " + arrayDados.toString() );
                                TiposUsuarios.setTipoUsuarioJson(LoginActivity_2.this,arrayDados.toString());
                            }catch (Exception e){
                                TiposUsuarios.setTipoUsuarioJson(LoginActivity_2.this,"");
                            }

                            try{
                                JSONArray arrayDados = objectDados.getJSONArray("Addresses");
                                Log.i("DADOS", "Addresses = " + arrayDados.toString() );
                                Endereco.setEnderecoJson(LoginActivity_2.this,arrayDados.toString());
                            }catch (Exception e){
                                Endereco.setEnderecoJson(LoginActivity_2.this,"");
                            }
                            try{
                                JSONArray arrayDados = objectDados.getJSONArray("Documents");
                                Log.i("DADOS", "Documents = " + arrayDados.toString() );
                                Documento.setDocumentoJson( LoginActivity_2.this,arrayDados.toString());
                            }catch (Exception e){
                                Documento.setDocumentoJson( LoginActivity_2.this,"");
                            }
                            try{
                                JSONArray arrayDados = objectDados.getJSONArray("Banks");
                                Log.i("DADOS", "Banks = " + arrayDados.toString() );
                                Banco.setBancoJson(LoginActivity_2.this,arrayDados.toString());
                            }catch (Exception e){
                                Banco.setBancoJson(LoginActivity_2.this,"");
                            }
                            try{
                                JSONArray arrayDados = objectDados.getJSONArray("Vehicles");
                                Log.i("DADOS", "Vehicles = " + arrayDados.toString() );
                                Veiculo.setVeiculoJson(LoginActivity_2.this,arrayDados.toString());
                            }catch (Exception e){
                                Veiculo.setVeiculoJson(LoginActivity_2.this,"");
                            }
                            try{
                                JSONArray arrayDados = objectDados.getJSONArray("Drivers");
                                Log.i("DADOS", "Drivers = " + arrayDados.toString() );
                                Motorista.setMotoristaJson(LoginActivity_2.this,arrayDados.toString());
                            }catch (Exception e){
                                Motorista.setMotoristaJson(LoginActivity_2.this,"");
                            }

                            // Remember-me decides whether the typed credentials are stored to
                            // prefill this screen next time, or whether the stored ones are
                            // erased.
                            if(LoginActivity_2.this.cbLembrame.isChecked()) {
                                Usuario.setEmailOrTelefone(LoginActivity_2.this, edtEmailorTelefone.getText().toString());
                                Usuario.setSenha(LoginActivity_2.this, edtSenha.getText().toString());

                            }else {
                                Usuario.setEmailOrTelefone(LoginActivity_2.this, "");
                                Usuario.setSenha(LoginActivity_2.this, "");
                            }

                            // getLogado, which onCreate here and SplashActivity check, reads this
                            // flag and skips the login screen on later launches.
                            Usuario.setLogado(LoginActivity_2.this, true);
                            Usuario.setUsuarioPosLogin(LoginActivity_2.this,true);

                            Usuario.setAvatarPath(LoginActivity_2.this, "");
                            Local.setAtivarColeta(LoginActivity_2.this, false);
                            ReadWriter.gravaBoolean("KEY_SOCKET_GPS_POS_LOGIN", true, LoginActivity_2.this);


                            Intent myIntent = new Intent(LoginActivity_2.this, IbolttActivity.class);
                            // The TIPO_INTENT extra marks this launch as T_LOGIN, distinct from
                            // the T_TELA_SPLASH value that SplashActivity sends.
                            myIntent.putExtra("TIPO_INTENT","T_LOGIN");
                            startActivity(myIntent);

                            finish();

                        } else {
                            // "-" means no body was read, so a connection failure is reported.
                            // Otherwise the body's messages are shown if mensagensJsonArray
                            // returns true, and a generic invalid-login alert appears if it
                            // returns false.
                            if (response.equals("-")) AlertasAndroid.falhaConexao(LoginActivity_2.this);
                            else if (!AlertasAndroid.mensagensJsonArray(response, LoginActivity_2.this))AlertasAndroid.loginInvalido(LoginActivity_2.this);

                        }
                        break;

                    case KEY_RECUPERAR_SENHA:
                        // Recovery shows the server's messages as an alert when the HTTP status is
                        // not 2xx, and as a success toast when it is.
                        if (!etapaConcluida) {
                            AlertasAndroid.mensagensJsonArray(response,LoginActivity_2.this);

                        } else {
                            AlertasAndroid.toastSucessoJsonArray(response,LoginActivity_2.this);

                        }
                        break;
                }

            } catch (Exception e) {
            }

            // Closes the waiting dialog after every result. When the dialog was never created, the
            // null call is caught.
            try {
                alert.cancel();
            } catch (Exception exception) {
            }
        }



    }

}
