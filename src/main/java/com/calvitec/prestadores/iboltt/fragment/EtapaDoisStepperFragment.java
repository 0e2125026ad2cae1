/*
 * Second registration step: the user reads the terms, ticks the acceptance box and then types an
 * SMS activation code while a 90-second expiry countdown runs. The accept click reveals the code
 * area and the activity's conclude button, locks the acceptance controls and starts that
 * countdown. The resend button starts a 20-second lockout and runs TransationHandler with
 * REENVIAR_CODIGO. That task fetches a URL chosen by whether this is a recovery flow, then, on the
 * UI thread, clears the code field, restarts the countdown on success and shows each title/message
 * pair returned. SMSHandler pulls digits out of a message text into the code field.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements BlockingStep, so the stepper moves on only when onNextClicked invokes its callback.
 */
public class EtapaDoisStepperFragment extends FragmentCustonIboltt implements BlockingStep {
    /**
     * Static, so it is shared by every instance of this fragment. Code in this file only ever
     * assigns false to it: when the user types a code, when the 90-second expiry ends, and when
     * SMSHandler parses a message.
     */
    public static boolean ativarCronograma = false;
    private EditText edtSMS, edtTermoCondicao;
    private CheckBox cbLiacordo;
    private Button btnEnviaAceite;
    private TextView txtInformaExpira, txtInformaReenviar;
    private ImageButton imgEnviarCodigo;
    private LinearLayout llCodigoAtivar;

    /**
     * Operation codes passed to TransationHandler.execute. Both doInBackground and
     * onProgressUpdate switch on them to pick the request and the UI reaction.
     */
    private final int REENVIAR_CODIGO = 1, RECEBER_O_ACEITE = 2;
    private ProgressBar pbEnviarAceite;
    /**
     * Milliseconds the second view waits in animateButtonsOut and animateButtonsIn, so the button
     * and the progress bar do not scale at the same instant.
     */
    private static final int DELAY = 50;

    private Interpolator interpolator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field because carregarReferencias looks up every widget through it
        // later, in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_cadastro_dados_etapa_dois, null);
        return view;
    }

    private View view;

    /**
     * Must run before listener(), because every listener and both countdowns dereference these
     * fields.
     */
    private void carregarReferencias() {
        edtSMS = view.findViewById(R.id.edtSMS);
        cbLiacordo = view.findViewById(R.id.cb_li_aceite);
        txtInformaExpira = view.findViewById(R.id.txt_informa_expirar);
        txtInformaReenviar = view.findViewById(R.id.txt_informa_reenviar);

        imgEnviarCodigo = view.findViewById(R.id.imb_enviar_codigo);
        llCodigoAtivar = view.findViewById(R.id.ll_codigo_ativacao);

        btnEnviaAceite = view.findViewById(R.id.btn_enviar_aceite);
        // One decelerate interpolator is shared by all four button and progress-bar animations.
        interpolator = new DecelerateInterpolator();
        pbEnviarAceite = view.findViewById(R.id.pb_enviar_aceite);

        edtTermoCondicao = view.findViewById(R.id.edtTermosCondicao);
        edtTermoCondicao.setFocusable(true);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        carregarReferencias();

        listener();
    }

    private void listener() {
        edtSMS.addTextChangedListener(new TextWatcher() {
            int posicao;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                posicao = start;
            }

            /**
             * Este método é chamado para informar que, dentro do CharSequence s, os
             * contagem de caracteres começando em início estavam crescendo desde antes
             * texto.
             * Não é garantido que esses métodos sejam chamados ou não chamados,
             * para que não haja suposições. ("Se não fez A, deve ter feito B;
             * "se fez X, deve ter feito Y. ") Se você precisa manter mais alguns
             * mais estado além do próprio Editável, você deve gere e use a mesma
             * objeto Spannable para armazenar o estado, para ter certeza de que ele estará lá
             * mais tarde.
             * <p>
             * Mesmo que agora o texto que aparece contenha um UpdateWatcher, ele
             * *não* será chamado para você!
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            /**
             * Isso é chamado para informar que, em algum lugar dentro de s, houve uma mudança abrangente
             * s.
             * Não é garantido que esses métodos sejam chamados ou não chamados,
             * para que não haja suposições. ("Se não fez A, deve ter feito B;
             * "se fez X, deve ter feito Y. ") Se você precisa manter mais alguns
             * mais estado além do próprio Editável, você deve gere e use a mesma
             * objeto Spannable para armazenar o estado, para ter certeza de que ele estará lá
             * mais tarde.
             * <p>
             * Mesmo que agora o texto que aparece contenha um UpdateWatcher, ele
             * *não* será chamado para você!
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text hides the expiry label and clears the shared flag. Text that
                // becomes empty changes neither, so the setText("") in the resend path leaves the
                // label as it was.
                if (s != null && s.toString().length() > 0) {
                    txtInformaExpira.setVisibility(View.INVISIBLE);
                    ativarCronograma = false;
                }
            }
        });

        imgEnviarCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check comes before both the lockout and the request. With no connection, the
                // button stays enabled and only the network alert appears.
                if (FuncoesAndroid.isNetworkAvailable(getContext())) {
                    // The lockout disables the button before the request is queued, so further
                    // taps cannot start a second TransationHandler during those 20 s.
                    contagemDesativarBotaoReenviarHandler();
                    TransationHandler transationHandler = new TransationHandler();
                    // The request runs off the UI thread. Its result comes back through
                    // onProgressUpdate, which reads qualTransation to treat it as a resend.
                    transationHandler.execute(REENVIAR_CODIGO);

                } else {
                    AlertasAndroid.erroRede(getContext());
                }
            }
        });

        btnEnviaAceite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked box only shows an informational dialog; nothing is sent and no view
                // changes.
                if (cbLiacordo.isChecked()) {
                    if (FuncoesAndroid.isNetworkAvailable(getContext())) {
                        // Stored in the field that the RECEBER_O_ACEITE branch posts as
                        // termAndConditions.
                        termos = edtTermoCondicao.getText().toString();

                        llCodigoAtivar.setVisibility(View.VISIBLE);

                        // This button lives in the hosting activity's layout, not in this
                        // fragment's view, so it is looked up through the activity.
                        getActivityNotNull().findViewById(R.id.btn_enviar_ativar_concluir).setVisibility(View.VISIBLE);
                        getActivityNotNull().findViewById(R.id.btn_enviar_ativar_concluir).setEnabled(true);

                        // Locks the acceptance in place: the box can no longer be toggled and the
                        // accept button cannot be pressed again.
                        cbLiacordo.setClickable(false);
                        cbLiacordo.setFocusableInTouchMode(false);
                        btnEnviaAceite.setEnabled(false);
                        // Starts the 90-second expiry countdown, which also hides the resend
                        // button until it finishes.
                        contagemEnvioHandler();
                    } else {
                        AlertasAndroid.erroRede(getContext());
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getContext().getResources().getString(R.string.atencao));
                    builder.setMessage(getContext().getResources().getString(R.string.etapa_dois_stepper_fragment_leia_e_aceite));
                    builder.setNeutralButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }
        });
    }


    @Override
    public VerificationError verifyStep() {
        // nao vamos analisar nada pois se tiver tudo certo vai ir pro proximo,
        // nao precisa validar
        return null;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(VerificationError error) {
    }


    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // The Handler is bound to the calling thread's looper. The 1 ms post moves goToNextStep
        // out of the click callback and into a later pass of the message loop.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                callback.goToNextStep();
            }
        }, 1);

    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Back never returns to a previous step. The dialog cannot be cancelled, so the user must
        // choose Sim, which finishes the whole activity, or Não, which stays on this step.
        new AlertDialog.Builder(getContext()).setCancelable(false).setIcon(R.drawable.ic_alert_outline_black_24dp).setTitle("Cadastro").setMessage("Tem certeza que deseja sair do cadastro?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getActivityNotNull().finish();
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Empty until the accept click fills it, so a RECEBER_O_ACEITE run before that click would
     * post an empty string.
     */
    private String termos = "";

    /**
     * Matches any run of one to six digits. SMSHandler keeps the last run it finds.
     */
    public static final String OTP_REGEX = "[0-9]{1,6}";

    /**
     * An AsyncTask can execute only once, so each request needs a new instance. qualTransation is
     * set in doInBackground and read later on the UI thread by onProgressUpdate.
     */
    public class TransationHandler extends AsyncTask<Integer, String, String> {

        private int qualTransation = REENVIAR_CODIGO;
        private boolean etapaConcluida;

        @Override
        protected String doInBackground(Integer... strings) {
            // Only the first argument is used; it selects the branch below.
            qualTransation = strings[0];
            etapaConcluida = false;
            // Stays "-" if building or executing the request throws. onProgressUpdate then
            // receives a body that is not JSON.
            String retorno = "-";
            try {
                OkHttpClient client = null;
                Request request = null;
                Response response = null;
                switch (qualTransation) {

                    case REENVIAR_CODIGO:
                        client = new OkHttpClient();
                        // In the recovery flow, the stored id replaces the user_id placeholder in
                        // the recovery URL. Otherwise the id is appended to the end of the resend
                        // URL.
                        String urlTerm = Cadastro.getRecuperarCadastro(getContext()) ?
                                ConfiguracoesConexao.urlUserRecoverSMS.replace("user_id", String.valueOf(Cadastro.getId(getContext()))) :
                                ConfiguracoesConexao.urlUserSMSResend.concat(String.valueOf(Cadastro.getId(getContext())));
                        request = new Request.Builder()
                                .url(urlTerm)
                                .get()
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();
                        break;

                    case RECEBER_O_ACEITE:
                        // FormBody sends these fields url-encoded; only termAndConditions comes
                        // from the user.
                        FormBody.Builder formBody = new FormBody.Builder();
                        formBody.add("copyright", "Testando alguma coisa aquis");

                        formBody.add("termAndConditions", termos);

                        formBody.add("privacyPolicy", "testando alguma coisa aqui");
                        formBody.add("dataProviders", "testando alguma coisa aqui");
                        formBody.add("softwareLicenses", "testando alguma coisa aqui");
                        formBody.add("locationData", "testando alguma coisa aqui");


                        FormBody murlTerm = formBody.build();
                        // Published before the POST so the UI thread swaps the accept button for
                        // the progress bar while the request runs. onProgressUpdate recognises
                        // this marker string.
                        publishProgress("progressOut");

                        client = new OkHttpClient();
                        request = new Request.Builder()
                                .url(ConfiguracoesConexao.urlServicesuit)
                                .post(murlTerm)
                                .addHeader("cache-control", "no-cache")
                                .build();

                        break;
                }
                // request is null only when qualTransation matches neither code. Then nothing is
                // sent and "-" is published.
                if (request != null) {
                    response = client.newCall(request).execute();
                    // The body is read even for non-2xx responses; success is kept separately in
                    // etapaConcluida for onProgressUpdate.
                    retorno = response.body().string();
                    etapaConcluida = response.isSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is delivered through onProgressUpdate, not onPostExecute. For
            // RECEBER_O_ACEITE this is the second publish, after the progressOut marker.
            publishProgress(retorno);
            return retorno;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String objeto = values[0];
            JSONObject jsonObject;
            JSONArray jsonArray;
            try {


                switch (qualTransation) {

                    case REENVIAR_CODIGO:
                        // Runs for every resend result, success or failure. Because the text
                        // becomes empty, the watcher leaves the expiry label and the flag
                        // untouched.
                        edtSMS.setText("");
                        edtSMS.setHint("_ _ _ _ _ _");

                        // Only a 2xx response restarts the 90-second countdown.
                        if (etapaConcluida) {
                            contagemEnvioHandler();
                        }

                        // Expects an array of objects that each hold a title and a message string,
                        // and opens one dialog per element; for example, a two-element array
                        // stacks two dialogs. A non-array body such as "-" throws into the catch.
                        jsonArray = new JSONArray(objeto);
                        for (int i = 0; i < jsonArray.length(); i++) {

                            jsonObject = jsonArray.getJSONObject(i);

                            String title = (String) jsonObject.get("title");
                            jsonObject = jsonArray.getJSONObject(i);
                            String message = (String) jsonObject.get("message");
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(title);
                            builder.setMessage(message);
                            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }

                        break;
                    case RECEBER_O_ACEITE:
                        // The first update carries only this marker and triggers the animation;
                        // the second carries the server body.
                        if (objeto.equals("progressOut")) {
                            animateButtonsOut();
                        } else {

                            jsonObject = new JSONObject(objeto);
                            // The body must be an object with a boolean status. A missing key or
                            // another type throws into the catch, which shows the error and brings
                            // the button back.
                            Boolean status = (Boolean) jsonObject.get("status");
                            if (status) {

                                // Same view changes as the accept click: reveal the code area and
                                // the conclude button, and lock the acceptance controls.
                                llCodigoAtivar.setVisibility(View.VISIBLE);
                                getActivityNotNull().findViewById(R.id.btn_enviar_ativar_concluir).setVisibility(View.VISIBLE);
                                getActivityNotNull().findViewById(R.id.btn_enviar_ativar_concluir).setEnabled(true);

                                cbLiacordo.setClickable(false);
                                cbLiacordo.setFocusableInTouchMode(false);
                                btnEnviaAceite.setEnabled(false);
                            } else {
                                AlertasAndroid.mensagensJsonArray("[{\"title\":\"Erro\",\"message\":\"Não foi possivel enviar o aceite!\"}]", getContext());
                            }
                            // Runs after either outcome, so the progress bar always gives way to
                            // the button again.
                            animateButtonsIn();
                        }
                        break;
                }

            } catch (Exception e) {
                // Any parse or cast failure shows the same fixed error for both operations. Only
                // the accept flow hid its button, so only that flow animates it back.
                AlertasAndroid.mensagensJsonArray("[{\"title\":\"Erro\",\"message\":\"Não foi possivel enviar o aceite!\"}]", getContext());
                if (qualTransation == RECEBER_O_ACEITE) {
                    animateButtonsIn();
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
        }

    }

    /**
     * Takes a message text, runs the digit regex off the UI thread and puts the result into the
     * code field on the UI thread.
     */
    public class SMSHandler extends AsyncTask<String, String, String> {

        String messageText = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            messageText = params[0];
            Pattern pattern = Pattern.compile(OTP_REGEX);
            Matcher matcher = pattern.matcher(messageText);
            String reconhecerSMS = "";
            ativarCronograma = false;
            // Each match overwrites the previous one, so the last digit run wins; for "Seu código
            // iBoltt-482913" that is "482913". With no match the field receives an empty string.
            while (matcher.find()) {
                reconhecerSMS = matcher.group();
            }
            publishProgress(reconhecerSMS.replace("iBoltt-", ""));
            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Non-empty text fires the code-field watcher, which hides the expiry label; empty
            // text does not.
            edtSMS.setText(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Each call starts a separate 90-second timer and keeps no reference to it. Any exception
     * thrown while setting it up is swallowed.
     */
    public void contagemEnvioHandler() {
        try {
            imgEnviarCodigo.setVisibility(View.INVISIBLE);
            txtInformaExpira.setVisibility(View.VISIBLE);

            new CountDownTimer((90000), 1000) {
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates the remaining time: with 45500 ms left, the label
                    // reads 45s.
                    txtInformaExpira.setText("O código vai expirar em " + (millisUntilFinished / 1000) + "s");
                }

                // At expiry the resend button reappears, the label shows the expired text and the
                // shared flag is cleared.
                public void onFinish() {
                    imgEnviarCodigo.setVisibility(View.VISIBLE);
                    txtInformaExpira.setText("O código expirado.");
                    ativarCronograma = false;
                }
            }.start();
        } catch (Exception e) {
        }
    }


    /**
     * Disables resend for 20 s, ticking each second. The wait label then becomes GONE rather than
     * INVISIBLE, so it also stops taking space.
     */
    public void contagemDesativarBotaoReenviarHandler() {
        imgEnviarCodigo.setEnabled(false);
        txtInformaReenviar.setVisibility(View.VISIBLE);
        new CountDownTimer((20000), 1000) {
            public void onTick(long millisUntilFinished) {
                txtInformaReenviar.setText("Aguarde " + (millisUntilFinished / 1000) + "s para solicitar um novo código.");
            }

            public void onFinish() {
                imgEnviarCodigo.setEnabled(true);
                txtInformaReenviar.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Shrinks and fades the accept button from its current state, and grows the progress bar DELAY
     * ms later. animateButtonsIn reverses both.
     */
    private void animateButtonsOut() {

        btnEnviaAceite
                .animate()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .alpha(0f)
                .scaleX(0f)
                .scaleY(0f);

        pbEnviarAceite
                .animate()
                .setStartDelay(DELAY)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleX(1f)
                .scaleY(1f);
    }

    /**
     * Animate the accept button and the progress bar back to the initial state.
     */
    private void animateButtonsIn() {
        // Reverse order of animateButtonsOut: the progress bar leaves first, then the button
        // returns after DELAY.
        pbEnviarAceite
                .animate()
                .setStartDelay(0)
                .setInterpolator(interpolator)
                .alpha(0f)
                .scaleX(0f)
                .scaleY(0f);

        btnEnviaAceite
                .animate()
                .setStartDelay(DELAY)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleX(1f)
                .scaleY(1f);
    }
}
