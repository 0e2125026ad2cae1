/*
 * Runs the login screen, or skips it: a user already marked as logged in goes straight to
 * IbolttActivity, and anyone else gets a login panel and a password-recovery panel that swap
 * places in the same layout. Button handlers check the fields and then start a TransationHandler.
 * It posts a form to the login or recovery endpoint on a background thread and passes the response
 * body back to the UI thread through publishProgress. After a successful login, the JSON reply is
 * split into sections and stored through the Usuario, TiposUsuarios, Endereco, Documento, Banco,
 * Veiculo and Motorista helpers before the next screen opens. The shared salvou flag, set while
 * loading saved credentials, decides whether an "entering" dialog shows while the request runs.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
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

public class LoginActivity_1 extends AppCompatActivity {

    private LinearLayout llLogin,llSenhaNova;
    private Button btnLogin, btnVoltarLogin, btnSenhaNova;
    private EditText edtSenha, edtEmailorTelefone, edtEmailNovaSenha;
    private CheckBox cbLembrame;
    private ProgressBar pbVerificarLogin,pbVerificarNovaSenha;
    private TextView txtSenhaNova;
    /**
     * These selectors are passed to TransationHandler and pick both the request built in
     * doInBackground and the branch taken in onProgressUpdate; any other value builds no request.
     */
    private final int KEY_VERIFICAR_LOGIN = 1;
    private final int KEY_RECUPERAR_SENHA = 2;
    private Interpolator interpolator;
    /**
     * Milliseconds the incoming view waits before it starts growing, so a progress bar appears
     * just after its button starts shrinking.
     */
    private static final int DELAY = 50;
    private BroadcastReceiver mReceiver;
    /**
     * Kept so the GPS dialog's own buttons can dismiss it; gps assigns it when the dialog is
     * shown.
     */
    private AlertDialog mAlertaAtivarGps;
    private TableRow trAjudaOnline;


    /**
     * True only when both a saved password and a saved email or phone exist, as worked out at the
     * end of carregarReferencias; it is what makes onPreExecute show the entering dialog.
     */
    private boolean salvou = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_2);
        // A stored logged-in flag skips this screen entirely; on that path the views are never
        // looked up or wired.
        if (Usuario.getLogado(this)) {
            Intent tela = new Intent(LoginActivity_1.this, IbolttActivity.class);
            startActivity(tela);
            finish();
        } else {
            carregarReferencias();
            listener();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any failure from unregistering, such as a receiver that was never registered, is ignored
        // so pausing never crashes the screen.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Must run before listener, because it fills the view fields that listener attaches handlers
     * to; it also pre-fills the login fields from stored credentials.
     */
    private void carregarReferencias() {

        interpolator = new DecelerateInterpolator();
        llLogin = (LinearLayout) findViewById(R.id.ll_login);
        llSenhaNova = (LinearLayout) findViewById(R.id.ll_nova_senha);

        btnSenhaNova = (Button) findViewById(R.id.btn_novaSenha);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnVoltarLogin = (Button) findViewById(R.id.btnFacaLogin);
        txtSenhaNova = (TextView) findViewById(R.id.txtEsqueciSenha);
        edtSenha = (EditText) findViewById(R.id.edtSenha);
        edtEmailorTelefone = (EditText) findViewById(R.id.edtEmailouCelular);
        edtEmailNovaSenha = (EditText) findViewById(R.id.edtNovoSenhaEmail);
        cbLembrame = (CheckBox) findViewById(R.id.cb_lembra_me);

        pbVerificarLogin = (ProgressBar) findViewById(R.id.pb_verificar_login);
        pbVerificarNovaSenha = (ProgressBar) findViewById(R.id.pb_verificar_troca_Senha);

        trAjudaOnline = (TableRow) findViewById(R.id.tr_suporteonline);

        String senha = Usuario.getSenha(LoginActivity_1.this);
        String emailOrTelefone = Usuario.getEmailOrTelefone(LoginActivity_1.this);

        if (senha != null && !senha.equals("")) {
            edtSenha.setText(senha);
            salvou = true;
        }

        if (emailOrTelefone != null && !emailOrTelefone.equals("")) {
            edtEmailorTelefone.setText(emailOrTelefone);
            salvou = true;
        }

        // The box is ticked if either value was saved, and salvou is then recomputed to require
        // both. For example, a saved email with no saved password ticks the box but leaves salvou
        // false, so no entering dialog appears.
        cbLembrame.setChecked(salvou);

        if ((senha != null && !senha.equals("")) && (emailOrTelefone != null && !emailOrTelefone.equals("")))
            salvou = true;
        else
            salvou = false;

    }

    /**
     * Shows a prompt that can't be cancelled, asking the user to turn on location. context must be
     * an AppCompatActivity because both buttons cast it, to open location settings or to finish
     * it; with finish true that activity closes after either choice.
     */
    public void gps(final Context context, final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("GPS");
        builder.setMessage("O app precisa do GPS ativado para seu melhor funcionamento.");
        builder.setCancelable(false);

        builder.setPositiveButton("Habilitar GPS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((AppCompatActivity) context).startActivity(intent);

                if (finish) {
                    ((AppCompatActivity) context).finish();
                }

                // Dismissal is wrapped so that a dialog that is already closed or missing cannot
                // throw out of the click handler.
                try {
                    mAlertaAtivarGps.dismiss();
                } catch (Exception e) {

                }

            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finish) {
                    ((AppCompatActivity) context).finish();
                }

                try {
                    mAlertaAtivarGps.dismiss();
                } catch (Exception e) {

                }

            }
        });

        mAlertaAtivarGps = builder.show();

    }

    private void listener() {

        txtSenhaNova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirNovaSenha(true);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Login only proceeds with location turned on; otherwise the GPS prompt opens with
                // finish false, so the user stays here and has to tap again afterwards.
                if (FuncoesAndroid.isLocationEnabled(LoginActivity_1.this))
                    verificarLogin();
                else
                    gps(LoginActivity_1.this, false);
            }
        });

        trAjudaOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carregarTelaChat();
            }
        });

        btnVoltarLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirNovaSenha(false);
            }
        });

        btnSenhaNova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verificarRecuperarLogin();
            }
        });

    }

    /**
     * Opens the online support chat on top of this screen, which stays in the back stack.
     */
    private void carregarTelaChat() {
        Intent onLineChat = new Intent(LoginActivity_1.this, JivoActivity.class);
        startActivity(onLineChat);
    }

    /**
     * Checks both fields before any network call; flag collects failures so every invalid field
     * shows its error at once instead of stopping at the first.
     */
    private void verificarLogin() {
        String stringtelefone = "";
        boolean flag = true;

        if (!edtEmailorTelefone.getText().toString().trim().equals("")) {
            stringtelefone = edtEmailorTelefone.getText().toString().trim();
            // Formatting is stripped only to classify the input: "(11) 98765-4321" becomes
            // "11987654321", which is all digits and so is checked as a phone. The value sent
            // later is the trimmed original, and doInBackground strips it again.
            stringtelefone = stringtelefone.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
            Log.e("CADASTRO_ETAPA_1", "MESSAGE telefone = " + stringtelefone);

            if (FuncoesAndroid.isNumero(stringtelefone)) {
                if (!isTelefoneValid(stringtelefone)) {
                    edtEmailorTelefone.setError("Favor preencher corretamente o campo com Celular ou EMAIL válido.");
                    flag = false;
                }
            } else {
                if (!FuncoesAndroid.isEmailValid(edtEmailorTelefone.getText().toString().trim())) {
                    edtEmailorTelefone.setError("Favor preencher corretamente o campo com EMAIL ou Celular válido.");
                    flag = false;
                }
            }


        } else {
            edtEmailorTelefone.setError("Preencha este campo.");
            flag = false;
        }

        // A password of only spaces counts as empty here, though the untrimmed text is what gets
        // sent.
        if (edtSenha.getText().toString().trim().equals("")) {
            edtSenha.setError("Preencha este campo.");
            flag = false;
        }


        if (flag) {
            // With no network the user only gets an alert and the button stays in place; no
            // request is started.
            if (FuncoesAndroid.isNetworkAvailable(LoginActivity_1.this)) {
                animateButtonsOut(true);

                // The password is passed as typed, while the login field is trimmed.
                TransationHandler th = new TransationHandler(edtSenha.getText().toString(), edtEmailorTelefone.getText().toString().trim(), KEY_VERIFICAR_LOGIN);
                th.execute();

            } else {
                AlertasAndroid.erroRede(LoginActivity_1.this);
            }
        }
    }

    /**
     * The recovery panel accepts email only, and an empty field gets a different message from a
     * malformed address.
     */
    private void verificarRecuperarLogin() {
        String stringemail = "";
        boolean flag = true;

        stringemail = edtEmailNovaSenha.getText().toString().trim();
        Log.i("CADASTRO_ETAPA_1", "email = " + stringemail);

        if (stringemail.equals("")) {
            edtEmailNovaSenha.setError("Preencha este campo.");
            flag = false;
        } else if (!FuncoesAndroid.isEmailValid(stringemail)) {
            edtEmailNovaSenha.setError("Favor preencher corretamente o campo com EMAIL válido.");
            flag = false;
        }

        if (flag) {
            if (FuncoesAndroid.isNetworkAvailable(LoginActivity_1.this)) {
                animateButtonsOut(true);

                // Recovery sends an empty password, and doInBackground puts only the email into
                // the form.
                TransationHandler th = new TransationHandler("", edtEmailNovaSenha.getText().toString(), KEY_RECUPERAR_SENHA);
                th.execute();

            } else {
                AlertasAndroid.erroRede(LoginActivity_1.this);
            }

        }

    }

    /**
     * true shows the recovery panel and false returns to login. Going to recovery copies the login
     * field only when it holds a valid email, since recovery takes email only. Going back clears
     * the password field.
     */
    private void abrirNovaSenha(boolean bol) {
        if (bol) {
            llSenhaNova.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);

            if (FuncoesAndroid.isEmailValid(edtEmailorTelefone.getText().toString()))
                edtEmailNovaSenha.setText(edtEmailorTelefone.getText().toString());

            // Resets the recovery button and its progress bar, so a finished earlier request can't
            // leave the bar showing.
            animateButtonsIn(false);

        } else {
            llSenhaNova.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
            edtSenha.setText("");
            animateButtonsIn(true);

        }
    }

    /**
     * Only length is checked, because the caller has already confirmed the text is all digits.
     * "11987654321" (11 digits) passes, a 10-digit number fails, and longer strings also pass.
     */
    private boolean isTelefoneValid(String celular) {
        boolean ret = true;
        if (celular == null || celular.equals(""))
            ret = false;
        else if (celular.length() < 11)
            ret = false;

        return ret;
    }

    /**
     * login selects which pair animates: the login button with its progress bar, or the recovery
     * button with its bar. The button shrinks and fades at once, while the bar grows in after
     * DELAY.
     */
    private void animateButtonsOut(boolean login) {
        if (login) {
            btnLogin.animate().setStartDelay(0).setInterpolator(interpolator).alpha(0f).scaleX(0f).scaleY(0f);
            pbVerificarLogin.animate().setStartDelay(DELAY).setInterpolator(interpolator).alpha(1f).scaleX(1f).scaleY(1f);
            pbVerificarLogin.setVisibility(View.VISIBLE);
        } else {
            btnSenhaNova.animate().setStartDelay(0).setInterpolator(interpolator).alpha(0f).scaleX(0f).scaleY(0f);
            pbVerificarNovaSenha.animate().setStartDelay(DELAY).setInterpolator(interpolator).alpha(1f).scaleX(1f).scaleY(1f);
            pbVerificarNovaSenha.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses animateButtonsOut for the chosen pair. The progress bar is set to GONE immediately,
     * so its shrink is not seen, and the button grows back after DELAY.
     */
    private void animateButtonsIn(boolean login) {
        if (login) {
            pbVerificarLogin.animate().setStartDelay(0).setInterpolator(interpolator).alpha(0f).scaleX(0f).scaleY(0f);
            btnLogin.animate().setStartDelay(DELAY).setInterpolator(interpolator).alpha(1f).scaleX(1f).scaleY(1f);
            pbVerificarLogin.setVisibility(View.GONE);
        } else {
            pbVerificarNovaSenha.animate().setStartDelay(0).setInterpolator(interpolator).alpha(0f).scaleX(0f).scaleY(0f);
            btnSenhaNova.animate().setStartDelay(DELAY).setInterpolator(interpolator).alpha(1f).scaleX(1f).scaleY(1f);
            pbVerificarNovaSenha.setVisibility(View.GONE);
        }
    }

    /**
     * Handles one request per instance, since an AsyncTask can be executed only once; each tap
     * creates a new one. The reply is handled in onProgressUpdate, fed by publishProgress in
     * doInBackground, and onPostExecute does nothing.
     */
    public class TransationHandler extends AsyncTask<Void, String, String> {

        private AlertDialog alert;
        private String senha, emailOrTelefone;
        private int qualTransation = KEY_VERIFICAR_LOGIN;
        /**
         * Written on the background thread before publishProgress and read in onProgressUpdate, so
         * it reflects the HTTP status of the reply being handled.
         */
        private boolean etapaConcluida;

        private TransationHandler(String senha, String emailOrTelefone, int qualTransation) {
            this.senha = senha;
            this.emailOrTelefone = emailOrTelefone;
            this.qualTransation = qualTransation;
            Log.i("DADOS", "  TransationHandler = " + (qualTransation == KEY_VERIFICAR_LOGIN));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("DADOS", "  onPreExecute() qualTransation = " + (qualTransation == KEY_VERIFICAR_LOGIN));

            animateButtonsOut((qualTransation == KEY_VERIFICAR_LOGIN));

            // The entering dialog is created only for logins with fully saved credentials. In
            // every other case alert stays null, and the later cancel call fails quietly inside
            // its try.
            if (salvou && qualTransation == KEY_VERIFICAR_LOGIN) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity_1.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.alerta_entrando_iboltt, null, true);
                builder.setView(v);
                builder.setCancelable(false);

                alert = builder.create();
                alert.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // "-" marks that no response body was obtained, either because no request was built or
            // because the call threw; onProgressUpdate treats it as a connection failure.
            String retorno = "-";
            etapaConcluida = false;

            Request request = null;
            OkHttpClient client;

            // A fresh client is built for each request.
            client = new OkHttpClient();

            FormBody.Builder body = new FormBody.Builder();

            try {
                String telefone = "";

                Log.i("CADASTRO_ETAPA_1", "MESSAGE login = " + telefone);

                switch (qualTransation) {
                    case KEY_VERIFICAR_LOGIN:
                        Log.i("CADASTRO_ETAPA_1", "MESSAGE login A = " + "https://api.provider.example/api/v1/authenticate");

                        // Input that passes the email check is sent as email, and anything else is
                        // sent as phone.
                        if (FuncoesAndroid.isEmailValid(emailOrTelefone)) {
                            body.add("password", senha);
                            body.add("email", emailOrTelefone);
                        } else {
                            // Telefone sem código do país recebe o prefixo +55
                            telefone = emailOrTelefone.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
                            // For example, "11987654321" is sent as "+5511987654321", while input
                            // that already contains "+55" is left unchanged.
                            if (!telefone.contains("+55"))
                                telefone = "+55" + telefone;

                            body.add("password", senha);
                            body.add("phone", telefone);


                        }

                        // Both requests are url-encoded form posts to endpoints held in
                        // ConfiguracoesConexao.
                        request = new Request.Builder().url(ConfiguracoesConexao.urlLogin).post(body.build())
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();

                        break;

                    case KEY_RECUPERAR_SENHA:

                        Log.i("CADASTRO_ETAPA_1", "MESSAGE login B= " + "https://api.provider.example/api/v1/user/forgot");

                        body.add("email", emailOrTelefone);
                        Log.i("CADASTRO_ETAPA_1", "email= " + emailOrTelefone);

                        request = new Request.Builder().url(ConfiguracoesConexao.urlForgot).post(body.build())
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();


                        break;
                }

                if (request != null) {
                    // A blocking call, which is allowed only because this runs on the background
                    // thread; network or I/O failures land in the catch and leave retorno as "-".
                    Response response = client.newCall(request).execute();
                    Log.i("CADASTRO_ETAPA_1", "code = " + response.code());

                    // The body is read even for non-2xx codes, so the server's error messages
                    // reach onProgressUpdate; etapaConcluida is true only for 2xx codes.
                    retorno = response.body().string();
                    etapaConcluida = response.isSuccessful();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CADASTRO_ETAPA_1", "erro  etapa dois= " + e);
            }

            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);

            // The result is delivered through publishProgress, so all handling happens in
            // onProgressUpdate on the UI thread.
            publishProgress(retorno);
            return retorno;
        }

        @Override
        protected void onProgressUpdate(String... retorno) {

            // Holds the single value published by doInBackground: the response body, or "-".
            String mensagem = retorno[0];

            try {

                switch (qualTransation) {
                    case KEY_VERIFICAR_LOGIN:
                        // Keeps the progress bar showing while the reply is processed.
                        animateButtonsOut(true);

                        // Only a 2xx reply is parsed. Its body must be a JSON object, or the outer
                        // catch silently ends the handling and leaves only the cleanup at the end.
                        if (etapaConcluida) {

                            JSONObject jObj = new JSONObject(mensagem);

                            JSONObject jsonObject = null;

                            // If "object" is missing, jsonObject stays null, the Drivers lookup
                            // then fails, and drivers stays empty for the activation check.
                            try {
                                jsonObject = jObj.getJSONObject("object");
                                Log.i("DADOS", "object = " + jsonObject.toString());
                            } catch (Exception e) {
                            }

                            String drivers = "";

                            try {
                                JSONArray json = jsonObject.getJSONArray("Drivers");
                                Log.i("DADOS", "Drivers = " + json.toString());
                                drivers = json.toString();
                            } catch (Exception e) {

                            }

                            // A driver whom Motorista.isActive judges inactive from the Drivers
                            // JSON only gets a notice; nothing is stored and the user stays on
                            // this screen.
                            if (!Motorista.isActive(LoginActivity_1.this, drivers, 0)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity_1.this);
                                builder.setTitle("Ativação");
                                builder.setMessage("Favor aguardar a ativação de seu cadastro");
                                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.show();
                            } else {
                                // Each section below is saved on its own and falls back to an
                                // empty string when absent, so one missing key does not stop the
                                // others from being stored.
                                try {
                                    String access_token;
                                    access_token = (String) jObj.get("token");

                                    Usuario.setToken(LoginActivity_1.this, access_token);
                                } catch (Exception e) {
                                    Usuario.setToken(LoginActivity_1.this, "");
                                }

                                try {
                                    // Read again here so the stored user JSON and the section
                                    // lookups after it all use the same object.
                                    jsonObject = jObj.getJSONObject("object");
                                    Log.i("DADOS", "object = " + jsonObject.toString());
                                    Usuario.setUsuarioJson(LoginActivity_1.this, jsonObject.toString());
                                } catch (Exception e) {
                                    Usuario.setUsuarioJson(LoginActivity_1.this, "");
                                }

                                try {
                                    JSONArray json = jsonObject.getJSONArray("TypesUser");
                                    Log.i("DADOS", "TypesUser = " + json.toString());
                                    TiposUsuarios.setTipoUsuarioJson(LoginActivity_1.this, json.toString());

                                } catch (Exception e) {
                                    TiposUsuarios.setTipoUsuarioJson(LoginActivity_1.this, "");
                                }

                                try {
                                    JSONArray json = jsonObject.getJSONArray("Addresses");
                                    Log.i("DADOS", "Addresses = " + json.toString());
                                    Endereco.setEnderecoJson(LoginActivity_1.this, json.toString());

                                } catch (Exception e) {
                                    Endereco.setEnderecoJson(LoginActivity_1.this, "");
                                }

                                try {
                                    JSONArray json = jsonObject.getJSONArray("Documents");
                                    Log.i("DADOS", "Documents = " + json.toString());
                                    Documento.setDocumentoJson(LoginActivity_1.this, json.toString());

                                } catch (Exception e) {
                                    Documento.setDocumentoJson(LoginActivity_1.this, "");
                                }

                                try {
                                    JSONArray json = jsonObject.getJSONArray("Banks");
                                    Log.i("DADOS", "Banks = " + json.toString());
                                    Banco.setBancoJson(LoginActivity_1.this, json.toString());

                                } catch (Exception e) {
                                    Banco.setBancoJson(LoginActivity_1.this, "");
                                }

                                try {
                                    JSONArray json = jsonObject.getJSONArray("Vehicles");
                                    Log.i("DADOS", "Vehicles = " + json.toString());
                                    Veiculo.setVeiculoJson(LoginActivity_1.this, json.toString());

                                } catch (Exception e) {
                                    Veiculo.setVeiculoJson(LoginActivity_1.this, "");
                                }

                                try {
                                    JSONArray json = jsonObject.getJSONArray("Drivers");
                                    Log.i("DADOS", "Drivers = " + json.toString());
                                    Motorista.setMotoristaJson(LoginActivity_1.this, json.toString());

                                } catch (Exception e) {
                                    Motorista.setMotoristaJson(LoginActivity_1.this, "");
                                }

                                // Credentials are saved only when the box is ticked. Logging in
                                // with it unticked clears any saved values, which also stops the
                                // pre-fill on the next visit.
                                if (cbLembrame.isChecked()) {
                                    Usuario.setEmailOrTelefone(LoginActivity_1.this, edtEmailorTelefone.getText().toString());
                                    Usuario.setSenha(LoginActivity_1.this, edtSenha.getText().toString());
                                } else {
                                    Usuario.setEmailOrTelefone(LoginActivity_1.this, "");
                                    Usuario.setSenha(LoginActivity_1.this, "");
                                }

                                // The logged-in flag makes onCreate skip this screen on later
                                // launches.
                                Usuario.setLogado(LoginActivity_1.this, true);
                                Usuario.setUsuarioPosLogin(LoginActivity_1.this, true);
                                Usuario.setAvatarPath(LoginActivity_1.this, "");
                                Local.setAtivarColeta(LoginActivity_1.this, false);

                                ReadWriter.gravaBoolean("KEY_SOCKET_GPS_POS_LOGIN", true, LoginActivity_1.this);

                                // The extra TIPO_INTENT set to T_LOGIN is passed to the next
                                // screen. This activity finishes so Back does not return to it.
                                Intent tela = new Intent(LoginActivity_1.this, IbolttActivity.class);
                                tela.putExtra("TIPO_INTENT", "T_LOGIN");
                                startActivity(tela);
                                finish();
                            }


                        } else {

                            // "-" means no reply at all. Otherwise mensagensJsonArray shows the
                            // server's messages, and when it returns false a generic invalid-login
                            // alert is shown instead.
                            if (mensagem.equals("-")) {
                                AlertasAndroid.falhaConexao(LoginActivity_1.this);
                            } else if (!AlertasAndroid.mensagensJsonArray(mensagem, LoginActivity_1.this)) {
                                AlertasAndroid.loginInvalido(LoginActivity_1.this);
                            }
                        }

                        break;

                    case KEY_RECUPERAR_SENHA:

                        // Recovery shows the server's own messages, as errors or as a success
                        // toast, depending on the HTTP status.
                        if (!etapaConcluida) {
                            AlertasAndroid.mensagensJsonArray(mensagem, LoginActivity_1.this);
                        } else {
                            AlertasAndroid.toastSucessoJsonArray(mensagem, LoginActivity_1.this);
                        }
                        break;

                }

            } catch (Exception e) {

            }
            // Closes the entering dialog when one was shown; when alert is null, the exception is
            // swallowed.
            try {
                alert.cancel();
            } catch (Exception e) {

            }
            // Buttons are restored after every outcome, including failures and the inactive-driver
            // notice, so the user can try again.
            animateButtonsIn((qualTransation == KEY_VERIFICAR_LOGIN));
        }

        @Override
        protected void onPostExecute(String retorno) {

        }
    }
}
