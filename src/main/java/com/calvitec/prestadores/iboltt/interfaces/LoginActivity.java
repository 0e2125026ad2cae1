/*
 * Drives the sign-in screen. When Usuario already marks the user as logged in, it goes straight to
 * IbolttActivity; otherwise it sets up a login panel and a password-recovery panel that share one
 * layout and swap visibility. Each panel checks its fields locally, then passes the values to the
 * inner TransationHandler. That task posts a form to the login or forgot-password URL on a
 * background thread and handles the answer on the UI thread. A login is accepted only when
 * Motorista.isActive approves the returned driver data; the JSON sections are then saved through
 * the preference helpers and the screen finishes into IbolttActivity. A broadcast receiver watches
 * location state so the enable-GPS dialog closes by itself once location comes on.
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
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.preferences.Banco;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts both panels in one activity: abrirNovaSenha toggles between them, and animateButtonsOut
 * and animateButtonsIn swap each panel's button with its progress bar while a request runs.
 */
public class LoginActivity
        extends AppCompatActivity {
    /**
     * Start delay in milliseconds for the second half of each swap animation, so one view begins
     * to grow 50 ms after the other begins to shrink.
     */
    private static final int DELAY = 50;
    /**
     * Fake-location dialog, held in a static field, so one reference is shared by every instance
     * of this activity; the OK button cancels whichever dialog was created last.
     */
    private static AlertDialog alerta;
    /**
     * Selects the login request in TransationHandler. Both keys are final fields with literal
     * initializers, which makes them constant variables and lets them appear as case labels in the
     * handler's switch statements.
     */
    private final int KEY_VERIFICAR_LOGIN = 1;
    private final int KEY_RECUPERAR_SENHA = 2;
    private EditText edtSenha;
    private EditText edtEmailorTelefone;
    private EditText edtEmailNovaSenha;
    private Button btnLogin;
    private Button btnVoltarLogin;
    private Button btnSenhaNova;
    private TextView txtSenhaNova;
    private LinearLayout llLogin;
    private LinearLayout llSenhaNova;
    private CheckBox cbLembrame;
    private TableRow trAjudaOnline;
    private ProgressBar pbVerificarLogin;
    private ProgressBar pbVerificarNovaSenha;
    private Interpolator interpolator;
    /**
     * Enable-GPS dialog built by gps(); it stays null until that method runs, which is why each
     * dismiss on it sits in a try block.
     */
    private AlertDialog mAlertaAtivarGps;

    /**
     * Listens for location provider changes; registered in onCreate and unregistered in onPause.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Ends up true only when both a saved password and a saved email or phone were found in
     * carregarReferencias; TransationHandler reads it to decide whether to show the waiting
     * dialog.
     */
    private boolean salvou = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The views are looked up and the listeners attached only in the else branch, so in the
        // logged-in branch those fields stay null while the activity finishes.
        if (Usuario.getLogado(this)) {
            startActivity(new Intent(LoginActivity.this, IbolttActivity.class));
            finish();
        } else {
            carregarReferencias();
            listener();
        }
        // Closes the GPS dialog as soon as the system reports location turned on, so the user does
        // not have to dismiss it after enabling GPS in settings.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a change that leaves location enabled closes the dialog; turning location
                // off leaves any open dialog alone.
                if (FuncoesAndroid.isLocationEnabled(LoginActivity.this)) {
                    try {
                        mAlertaAtivarGps.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        };
        // PROVIDERS_CHANGED_ACTION is broadcast when a location provider such as GPS is enabled or
        // disabled.
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);

        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver is
        // not currently registered, for example on a second pause.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is stored in Usuario preferences; clearing it right after opening the dialog
        // means the warning shows once each time the flag is set.
        if (Usuario.getUsuarioLoginLocalizacaoFalsa(this)) {
            openDialogLocalizacaoFalsa();
            Usuario.setUsuarioLoginLocalizacaoFalsa(this, false);
        }
    }

    /**
     * Looks up every view used by the two panels, then prefills the login fields from stored
     * credentials and derives the checkbox state and salvou from what was found.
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
        cbLembrame = findViewById(R.id.cb_lembra_me);
        pbVerificarLogin = (ProgressBar) findViewById(R.id.pb_verificar_login);
        pbVerificarNovaSenha = (ProgressBar) findViewById(R.id.pb_verificar_troca_Senha);
        trAjudaOnline = (TableRow) findViewById(R.id.tr_suporteonline);
        // Stored values come from Usuario; an empty or null value is treated as not saved and
        // leaves its field blank.
        String senha = Usuario.getSenha(this);
        String emailOrTelefone = Usuario.getEmailOrTelefone(this);
        if (senha != null && !senha.equals("")) {
            edtSenha.setText(senha);
            salvou = true;
        }
        if (emailOrTelefone != null && !emailOrTelefone.equals("")) {
            edtEmailorTelefone.setText(emailOrTelefone);
            salvou = true;
        }
        // The checkbox is checked when either value was saved, e.g. a saved email with an empty
        // saved password still checks the box.
        cbLembrame.setChecked(salvou);
        // salvou is then narrowed to require both values, so in the example above the box is
        // checked but salvou becomes false.
        if (senha != null && !senha.equals("") && emailOrTelefone != null && !emailOrTelefone.equals("")) {
            salvou = true;
        } else {
            salvou = false;
        }
    }

    /**
     * Shows a non-cancelable dialog asking the user to turn on location. context must be an
     * AppCompatActivity because both buttons cast it to one; when finish is true, either button
     * also closes that activity. The login button calls this with finish false, so the screen
     * stays open.
     */
    public void gps(final Context context, final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("GPS");
        builder.setMessage("O app precisa do GPS ativado para seu melhor funcionamento.");
        builder.setCancelable(false);
        builder.setPositiveButton("Habilitar GPS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Opens the system location settings; if the user enables GPS there, the receiver
                // registered in onCreate also dismisses this dialog.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Launching settings activity
                ((AppCompatActivity) context).startActivity(intent);
                if (finish) {
                    ((AppCompatActivity) context).finish();
                }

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

        // show() builds, displays and returns the dialog, so the field holds the visible instance
        // that the receiver and both buttons dismiss.
        mAlertaAtivarGps = builder.show();
    }

    /**
     * Attaches the click handlers: the forgot-password text and the back button switch panels, the
     * login button starts a login, the recovery button starts a recovery, and the support row
     * opens JivoActivity.
     */
    private void listener() {
        txtSenhaNova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirNovaSenha(true);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A login request is sent only while location is on; with it off the user gets the
                // GPS dialog instead.
                if (FuncoesAndroid.isLocationEnabled(LoginActivity.this)) {
                    verificarLogin();

                } else {
                    gps(LoginActivity.this, false);
                }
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

    private void carregarTelaChat() {
        startActivity(new Intent(this, JivoActivity.class));
    }

    /**
     * Validates the login panel and, when every check passes and a network is available, starts a
     * KEY_VERIFICAR_LOGIN task with the password and the trimmed email or phone.
     */
    private void verificarLogin() {
        // A failed check clears this flag but does not return, so every invalid field shows its
        // error at once; the request starts only when none failed.
        boolean checked = true;
        // EMAIL ou TELEFONE
        String emailTemporario = edtEmailorTelefone.getText().toString().trim();
        if (!emailTemporario.equals("")) {
            // Strips phone formatting to test whether the input is a number, e.g. '(11)
            // 98765-4321' becomes '11987654321'. Only the check uses this string; the trimmed
            // original text is what gets passed to the task.
            String telefoneTemporario = emailTemporario
                    .replace("(", "")
                    .replace(")", "")
                    .replace("-", "")
                    .replace(" ", "");
            Log.e("CADASTRO_ETAPA_1", "MESSAGE telefone = " + telefoneTemporario);

            // Input that FuncoesAndroid.isNumero accepts after stripping is judged as a phone by
            // length; anything else must pass the email check.
            if (FuncoesAndroid.isNumero(telefoneTemporario)) {
                if (!isTelefoneValid(telefoneTemporario)) {
                    edtEmailorTelefone.setError("Favor preencher corretamente o campo com Celular ou EMAIL válido.");
                    checked = false;
                }
            } else if (!FuncoesAndroid.isEmailValid(emailTemporario.toString())) {
                edtEmailorTelefone.setError("Favor preencher corretamente o campo com EMAIL ou Celular válido.");
                checked = false;
            }
        } else {
            edtEmailorTelefone.setError("Preencha este campo.");
            checked = false;
        }
        //    SENHA
        if (edtSenha.getText().toString().trim().equals("")) {
            edtSenha.setError("Preencha este campo.");
            checked = false;
        }

        // Verifica os campos da etapa 1
        if (checked) {
            //**********************  API ****************************************
            if (FuncoesAndroid.isNetworkAvailable(this)) {
                //  fazer feedback  positivo  +  animação ===  isso aqui é onclick do botao
                animateButtonsOut(true);
                //// aqui fica pra fazeer  o   resquest   de acordo com  a api
                new TransationHandler(edtSenha.getText().toString(), edtEmailorTelefone.getText().toString().trim(), KEY_VERIFICAR_LOGIN)
                        .execute();
            } else {
                // With no network, no task is started and the button keeps its normal state;
                // AlertasAndroid.erroRede reports the problem.
                AlertasAndroid.erroRede(this);
            }
        }
    }

    /**
     * Validates the recovery email and starts a KEY_RECUPERAR_SENHA task with an empty password.
     * Only an email is accepted here, unlike the login field, which also takes a phone.
     */
    private void verificarRecuperarLogin() {
        boolean checked = true;

        String emailTemporario = edtEmailNovaSenha.getText().toString().trim();
        Log.i("CADASTRO_ETAPA_1", "email = " + emailTemporario);
        // EMAIL
        if (emailTemporario.equals("")) {
            edtEmailNovaSenha.setError("Preencha este campo.");
            checked = false;
        } else if (!FuncoesAndroid.isEmailValid(emailTemporario)) {
            edtEmailNovaSenha.setError("Favor preencher corretamente o campo com EMAIL válido.");
            checked = false;
        }

        // Verifica os campos da etapa 1
        if (checked) {
            //**********************  API ****************************************
            if (FuncoesAndroid.isNetworkAvailable(this)) {
                //  fazer feedback  positivo  +  animação ===  isso aqui é onclick do botao
                animateButtonsOut(true);
                //// aqui fica pra fazeer  o   resquest   de acordo com  a api
                new TransationHandler("", edtEmailNovaSenha.getText().toString(), KEY_RECUPERAR_SENHA)
                        .execute();
            } else {
                AlertasAndroid.erroRede(this);
            }
        }
    }

    /**
     * Passing true shows the recovery panel and hides the login panel; passing false does the
     * reverse. Either way, the button of the panel being shown is reset to its idle state.
     */
    private void abrirNovaSenha(boolean abrir) {
        if (abrir) {
            llSenhaNova.setVisibility(View.VISIBLE);
            llLogin.setVisibility(View.GONE);
            // The login text is copied over only when it is a valid email, since recovery accepts
            // nothing else; a phone number leaves the recovery field unchanged.
            if (FuncoesAndroid.isEmailValid(edtEmailorTelefone.getText().toString())) {
                edtEmailNovaSenha.setText(edtEmailorTelefone.getText().toString());
            }
            animateButtonsIn(false);
        } else {
            llSenhaNova.setVisibility(View.GONE);
            llLogin.setVisibility(View.VISIBLE);
            // The password field is cleared each time the user returns to the login panel.
            edtSenha.setText("");
            animateButtonsIn(true);
        }
    }

    /**
     * Checks only the length of the already stripped number: at least 11 characters, e.g.
     * '11987654321' passes and '98765432' fails.
     */
    private boolean isTelefoneValid(String telefone) {
        return telefone != null && !telefone.equals("") && telefone.length() >= 11;
    }

    /**
     * Passing true swaps the login button for its progress bar, and false swaps the recovery
     * button for its bar. The button shrinks and fades to zero at once, and the bar grows to full
     * size and opacity after DELAY.
     */
    private void animateButtonsOut(boolean qualTransation) {
        if (qualTransation) {
            btnLogin.animate()
                    .setStartDelay(0)
                    .setInterpolator(interpolator)
                    .alpha(0f)
                    .scaleX(0f)
                    .scaleY(0f);
            pbVerificarLogin.animate()
                    .setStartDelay(DELAY)
                    .setInterpolator(interpolator)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f);
            pbVerificarLogin.setVisibility(View.VISIBLE);
        } else {
            btnSenhaNova.animate()
                    .setStartDelay(0)
                    .setInterpolator(interpolator)
                    .alpha(0f)
                    .scaleX(0f)
                    .scaleY(0f);
            pbVerificarNovaSenha.animate()
                    .setStartDelay(DELAY)
                    .setInterpolator(interpolator)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f);
            pbVerificarNovaSenha.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverse of animateButtonsOut: the bar shrinks and the button grows back after DELAY. The bar
     * is set to GONE right away, so what the user sees is the button returning.
     */
    private void animateButtonsIn(boolean qualTransation) {

        if (qualTransation) {
            pbVerificarLogin.animate()
                    .setStartDelay(0)
                    .setInterpolator(interpolator)
                    .alpha(0f)
                    .scaleX(0f)
                    .scaleY(0f);

            btnLogin.animate()
                    .setStartDelay(DELAY)
                    .setInterpolator(interpolator)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f);
            pbVerificarLogin.setVisibility(View.GONE);
        } else {

            pbVerificarNovaSenha.animate()
                    .setStartDelay(0)
                    .setInterpolator(interpolator)
                    .alpha(0f)
                    .scaleX(0f)
                    .scaleY(0f);
            btnSenhaNova.animate()
                    .setStartDelay(DELAY)
                    .setInterpolator(interpolator)
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f);
            pbVerificarNovaSenha.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the fake-location warning layout into a dialog whose only action is the layout's
     * own OK button, not a builder button.
     */
    private void openDialogLocalizacaoFalsa() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.alerta_location_false, null, true);

        Button btnOk = v.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The OK button cancels through the static field; the try block keeps a null field
                // from crashing the click.
                try {
                    alerta.cancel();
                } catch (Exception ignored) {
                }
            }
        });
        builder.setView(v);
        alerta = builder.create();
        alerta.show();
    }

    /**
     * Runs one request in the background. The constructor fixes the kind of request with a KEY_
     * constant, onPreExecute puts the UI into its busy state, doInBackground sends the form, and
     * onProgressUpdate handles the result on the UI thread. The result comes through
     * publishProgress; onPostExecute does nothing. A new instance is created for each request,
     * since an AsyncTask can be executed only once.
     */
    public class TransationHandler
            extends AsyncTask<Void, String, String> {
        private String senha;
        private String emailOrTelefone;
        /**
         * The default is always replaced by the constructor argument.
         */
        private int qualTransation = KEY_VERIFICAR_LOGIN;
        /**
         * Set on the background thread from the HTTP status before publishProgress, then read in
         * onProgressUpdate to choose between the success and error paths.
         */
        private boolean etapaConcluida;
        /**
         * Created only for remembered logins in onPreExecute; otherwise it stays null and the
         * final cancel is absorbed by its catch.
         */
        private AlertDialog alert;

        private TransationHandler(String senha,
                                  String emailOrTelefone,
                                  int qualTransation) {
            this.senha = senha;
            this.emailOrTelefone = emailOrTelefone;
            this.qualTransation = qualTransation;
            Log.i("DADOS", "  TransationHandler = " + (qualTransation == KEY_VERIFICAR_LOGIN));

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i("DADOS", "  onPreExecute() qualTransation = " + (qualTransation == KEY_VERIFICAR_LOGIN));
            // True selects the login button and false the recovery button, matching the request
            // this task carries.
            animateButtonsOut(qualTransation == KEY_VERIFICAR_LOGIN);
            // The non-cancelable waiting dialog appears only for a login with salvou true; a
            // recovery request or a login without both saved credentials shows just the progress
            // bar.
            if (salvou && qualTransation == KEY_VERIFICAR_LOGIN) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                LayoutInflater inflater = (LayoutInflater) LoginActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.alerta_entrando_iboltt, null, true);
                builder.setView(v);
                builder.setCancelable(false);
                alert = builder.create();
                alert.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The value '-' marks failure: it remains when an exception occurs or no request was
            // built, and onProgressUpdate shows a connection error for it.
            String response = "-";
            etapaConcluida = false;
            RequestBody body;
            FormBody.Builder builder = new FormBody.Builder();
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = null;

                Log.i("CADASTRO_ETAPA_1", "MESSAGE login = " + "");
                switch (qualTransation) {
                    case KEY_VERIFICAR_LOGIN:
                        Log.i("CADASTRO_ETAPA_1", "MESSAGE login A = " + "https://api.service.example/api/v1/authenticate");
                        // A value that passes the email check is sent as 'email'; anything else is
                        // treated as a phone and sent as 'phone' after the same stripping that
                        // verificarLogin uses.
                        if (FuncoesAndroid.isEmailValid(emailOrTelefone)) {

                            builder.add("password", senha);
                            builder.add("email", emailOrTelefone);
                        } else {

                            String telefone = emailOrTelefone.replace("(", "")
                                    .replace(")", "")
                                    .replace("-", "").replace(" ", "");
                            // Prepends '+55' unless that text already appears anywhere in the
                            // number, e.g. '(11) 98765-4321' is sent as '+5511987654321'.
                            if (!telefone.contains("+55")) {

                                telefone = "+55" + telefone;
                            }
                            builder.add("password", senha);
                            builder.add("phone", telefone);
                        }
                        body = builder.build();
                        // The content-type header matches the URL-encoded body that FormBody
                        // produces.
                        request = new Request.Builder()
                                .url(ConfiguracoesConexao.urlLogin)
                                .post(body)
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();


                        break;
                    case KEY_RECUPERAR_SENHA:
                        Log.i("CADASTRO_ETAPA_1", "MESSAGE login B= " + "https://api.service.example/api/v1/user/forgot");
                        builder.add("email", emailOrTelefone);
                        Log.i("CADASTRO_ETAPA_1", "email= " + emailOrTelefone);
                        body = builder.build();

                        request = new Request.Builder()
                                .url(ConfiguracoesConexao.urlForgot)
                                .post(body)
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();


                        break;
                }

                // request is null only when qualTransation matches neither key; then nothing is
                // sent and the '-' value is returned.
                if (request != null) {

                    Response responses = null;

                    // execute() blocks this background thread until the server answers; a network
                    // error throws and lands in the catch below, leaving etapaConcluida false.
                    responses = client.newCall(request).execute();

                    Log.i("CADASTRO_ETAPA_1", "code = " + responses.code());
                    // The body is read for every status code so the server's error messages reach
                    // onProgressUpdate; isSuccessful() is true only for codes 200 to 299.
                    response = responses.body().string();
                    etapaConcluida = responses.isSuccessful();

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("CADASTRO_ETAPA_1", "erro  etapa dois= " + e);
            }
            Log.i("CADASTRO_ETAPA_1", "response length= " + response.length());
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);

            // Hands the body to onProgressUpdate on the UI thread, where all result handling
            // happens.
            publishProgress(response);

            return response;
        }

        @Override
        protected void onPostExecute(String response) {

        }

        @Override
        protected void onProgressUpdate(String... feedback) {
            String result = feedback[0];
            try {

                switch (qualTransation) {

                    case KEY_VERIFICAR_LOGIN:
                        // Keeps the login button in its busy state while the result is processed;
                        // the call at the end of this method restores it.
                        animateButtonsOut(true);
                        if (etapaConcluida) {

                            Log.i("DADOS", "response recebido");
                            // A body that is not valid JSON throws here into the outer catch,
                            // which ignores it; the dialog and button are still restored after the
                            // switch.
                            JSONObject json = new JSONObject(result);

                            JSONObject object = null;
                            try {
                                object = json.getJSONObject("object");
                                Log.i("DADOS", "object = " + object.toString());
                            } catch (Exception e) {
                            }
                            // Stays empty when 'object' or its 'Drivers' array is missing; a null
                            // object makes getJSONArray throw, and that is swallowed by the catch.
                            String Drivers = "";

                            try {
                                JSONArray jDrivers = object.getJSONArray("Drivers");
                                Log.i("DADOS", "Drivers = " + jDrivers.toString());
                                Drivers = jDrivers.toString();
                            } catch (Exception e) {
                            }

                            // When Motorista.isActive rejects the driver data, nothing is saved
                            // and the user is told to complete the registration or wait for
                            // approval.
                            if (!Motorista.isActive(LoginActivity.this, Drivers, 0)) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setTitle("Opa, falta concluir seu cadastro");
                                builder.setMessage("Clique em CADASTRAR-SE e informe alguns dados que ainda estão incompletos ou então seu cadastro ainda não foi aprovado!");
                                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                                builder.show();

                            } else {

                                //**********************************SALVANDO DADOS RECEBIDOS NO JSON********************************
                                try {
                                    // Each section is saved in its own try block, so a missing or
                                    // wrongly typed key stores an empty string for that section
                                    // without stopping the others.
                                    String token = (String) json.get("token");
                                    Log.i("DADOS", "token recebido");
                                    Usuario.setToken(LoginActivity.this, token);
                                } catch (Exception e) {
                                    Usuario.setToken(LoginActivity.this, "");
                                }
                                try {
                                    // object is read again from the same JSON so this branch gets
                                    // its own copy for the saves below.
                                    object = json.getJSONObject("object");
                                    Log.i("DADOS", "object = " + object.toString());
                                    /// SALVANDO OS DADOS EM USUARIO
                                    Usuario.setUsuarioJson(LoginActivity.this, object.toString());
                                } catch (Exception e) {
                                    Usuario.setUsuarioJson(LoginActivity.this, "");
                                }
                                try {
                                    JSONArray jTypesUser = object.getJSONArray("TypesUser");
                                    Log.i("DADOS", "TypesUser = " + jTypesUser.toString());
                                    /// SALVANDO OS DADOS EM Tipo de Usuarios
                                    TiposUsuarios.setTipoUsuarioJson(LoginActivity.this, jTypesUser.toString());
                                } catch (Exception e) {
                                    TiposUsuarios.setTipoUsuarioJson(LoginActivity.this, "");
                                }
                                try {
                                    JSONArray jAddresses = object.getJSONArray("Addresses");
                                    Log.i("DADOS", "Addresses = " + jAddresses.toString());
                                    // SALVANDO OS DADOS EM Endereco
                                    Endereco.setEnderecoJson(LoginActivity.this, jAddresses.toString());
                                } catch (Exception e) {
                                    Endereco.setEnderecoJson(LoginActivity.this, "");
                                }
                                try {
                                    JSONArray jDocuments = object.getJSONArray("Documents");
                                    Log.i("DADOS", "Documents = " + jDocuments.toString());
                                    //SALVANDO OS DADOS EM DOCUMENTO
                                    Documento.setDocumentoJson(LoginActivity.this, jDocuments.toString());
                                } catch (Exception e) {
                                    Documento.setDocumentoJson(LoginActivity.this, "");
                                }
                                try {
                                    JSONArray jBanks = object.getJSONArray("Banks");
                                    Log.i("DADOS", "Banks = " + jBanks.toString());
                                    //SALVANDO OS DADOS EM Banco
                                    Banco.setBancoJson(LoginActivity.this, jBanks.toString());
                                } catch (Exception e) {
                                    Banco.setBancoJson(LoginActivity.this, "");
                                }
                                try {
                                    JSONArray jVehicles = object.getJSONArray("Vehicles");
                                    Log.i("DADOS", "Vehicles = " + jVehicles.toString());
                                    //SALVANDO OS DADOS EM veiculo
                                    Veiculo.setVeiculoJson(LoginActivity.this, jVehicles.toString());
                                } catch (Exception e) {
                                    Veiculo.setVeiculoJson(LoginActivity.this, "");
                                }
                                try {
                                    JSONArray jDrivers = object.getJSONArray("Drivers");
                                    Log.i("DADOS", "Drivers = " + jDrivers.toString());
                                    //SALVANDO OS DADOS EM Motorista
                                    Motorista.setMotoristaJson(LoginActivity.this, jDrivers.toString());
                                } catch (Exception e) {
                                    Motorista.setMotoristaJson(LoginActivity.this, "");
                                }

                                // With remember-me checked, the field texts are stored for
                                // carregarReferencias to prefill next time; unchecked clears any
                                // saved values.
                                if (cbLembrame.isChecked()) {
                                    Usuario.setEmailOrTelefone(LoginActivity.this, edtEmailorTelefone.getText().toString());
                                    Usuario.setSenha(LoginActivity.this, edtSenha.getText().toString());
                                } else {
                                    Usuario.setEmailOrTelefone(LoginActivity.this, "");
                                    Usuario.setSenha(LoginActivity.this, "");
                                }
                                // Sets the notification text and session flags before entering
                                // IbolttActivity; setLogado(true) is what makes onCreate skip this
                                // screen on a later launch.
                                Local.setMessageNotificationLocation(LoginActivity.this, "GPS aguardando localização");
                                //com isso eu sei que já ouve o login e que  o email e senha foram validados (verificado e altorizados pelno servidor)
                                Usuario.setLogado(LoginActivity.this, true);

                                Usuario.setUsuarioPosLogin(LoginActivity.this, true);
                                Usuario.setAvatarPath(LoginActivity.this, "");
                                Corrida.setTelaMensagensAvisoAberta(LoginActivity.this, false);
                                Local.setAtivarColeta(LoginActivity.this, false);
                                ReadWriter.gravaBoolean("KEY_SOCKET_GPS_POS_LOGIN", true, LoginActivity.this);

                                // The TIPO_INTENT extra is set to 'T_LOGIN' for the target
                                // activity; finish() removes this screen from the back stack.
                                Intent intent = new Intent(LoginActivity.this, IbolttActivity.class);
                                intent.putExtra("TIPO_INTENT", "T_LOGIN");
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            // '-' means no response arrived. Otherwise the server's error body is
                            // shown, with a generic invalid-login alert as a fallback when
                            // mensagensJsonArray returns false.
                            if (result.equals("-")) {
                                AlertasAndroid.falhaConexao(LoginActivity.this);
                            } else {
                                if (!AlertasAndroid.mensagensJsonArray(result, LoginActivity.this)) {
                                    AlertasAndroid.loginInvalido(LoginActivity.this);
                                }
                            }
                        }
                        break;
                    case KEY_RECUPERAR_SENHA:

                        // For recovery, the body is shown either as error messages or as a success
                        // toast, depending only on the HTTP status.
                        if (!etapaConcluida) {
                            AlertasAndroid.mensagensJsonArray(result, LoginActivity.this);
                        } else {
                            AlertasAndroid.toastSucessoJsonArray(result, LoginActivity.this);
                        }
                        break;
                }
            } catch (Exception e) {
            }

            // Closes the waiting dialog when it was shown; when alert is null, the exception is
            // ignored.
            try {
                alert.cancel();
            } catch (Exception ignored) {
            }
            // Every result ends by restoring the button for this request, so after a failed
            // attempt the user can try again right away.
            animateButtonsIn(qualTransation == KEY_VERIFICAR_LOGIN);
        }
    }


}
