/*
 * Collects a new user's CPF, birth date, e-mail and password inside a stepper, prefilling the full
 * name and e-mail from the Cadastro preferences. A watcher on the CPF field masks input as
 * ###.###.###-##. Once 14 characters are present, network is available and FuncoesAndroid.isCPF
 * accepts the digits, it starts TransationHandler, which sends a GET to the configured CPF URL. On
 * the main thread the handler then enables or disables the remaining fields depending on the HTTP
 * result. onCreateView must store the inflated view before onActivityCreated looks up widgets, and
 * the blocking-step callbacks handle next, complete and back navigation.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.util.Mask;

import java.util.Calendar;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EtapaCincoStepperFragment extends FragmentCustonIboltt implements BlockingStep {
    View view;
    private EditText edtCPF;
    private EditText edtDataNascimento;
    private ImageButton imbDataNascimento;
    private EditText edtEmail;
    private EditText edtEmailConfirmar;
    private EditText edtSenha;
    private EditText edtSenhaConfirmar;
    private TextView txtNomeCompleto;

    /**
     * Start delay, in milliseconds, before the progress bar animates in; the reverse animation
     * uses no delay.
     */
    private static final int DELAY = 50;
    private Interpolator interpolator;
    private ProgressBar pbCarregarDadosCPF;
    private ImageButton imbCorretoCPF;
    /**
     * Request selector passed to TransationHandler.execute; it is the only value for which
     * doInBackground builds a request.
     */
    private final int VALIDAR_CPF = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated without a parent, and the view is kept in a field because
        // carregarReferencias resolves every widget through it.
        view = inflater.inflate(R.layout.fragment_cadastro_dados_etapa_cinco, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widget references must be loaded first, since dadosIniciais and listener dereference
        // those fields immediately.
        carregarReferencias();
        dadosIniciais();
        listener();
    }

    private void dadosIniciais() {
        txtNomeCompleto.setText(Cadastro.getNomeCompleto(getContext()));
        edtEmail.setText(Cadastro.getEmail(getContext()));
    }


    private void carregarReferencias() {
        edtCPF = (EditText) view.findViewById(R.id.edtCPF);
        txtNomeCompleto = (TextView) view.findViewById(R.id.txtNomeCompleto);
        edtEmail = (EditText) view.findViewById(R.id.edtEmailInformado);
        edtEmailConfirmar = (EditText) view.findViewById(R.id.edtConfirmarEmail);
        edtSenha = (EditText) view.findViewById(R.id.edtSenha);
        edtSenhaConfirmar = (EditText) view.findViewById(R.id.edtSenhaConfirmacao);
        edtDataNascimento = (EditText) view.findViewById(R.id.edtDataNascimento);
        imbDataNascimento = (ImageButton) view.findViewById(R.id.imbDataNascimento);
        pbCarregarDadosCPF = (ProgressBar) view.findViewById(R.id.pb_carregar_dados_cpf);
        imbCorretoCPF = (ImageButton) view.findViewById(R.id.imb_cpf_correto);
        interpolator = new DecelerateInterpolator();

        // Mask.insert reformats the birth date as it is typed into the ##/##/#### pattern.
        edtDataNascimento.addTextChangedListener(Mask.insert("##/##/####", edtDataNascimento));
    }

    private void listener() {
        imbDataNascimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                obterData(getContext(), edtDataNascimento);
            }
        });

        edtCPF.addTextChangedListener(new TextWatcher() {

            // Unmasked CPF text from the previous pass; comparing its length with the current one
            // tells typing apart from deleting.
            String old = "";
            // Set just before edtCPF.setText so the afterTextChanged call that setText triggers
            // returns early instead of re-masking forever.
            boolean isUpdating;

            private final String mask = "###.###.###-##";

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Hides the correct-CPF icon on any edit, so a changed CPF no longer appears
                // validated until it is checked again.
                imbCorretoCPF.setVisibility(View.GONE);
            }

            // Strips separator characters so only the typed content is laid over the mask.
            public String unmask(String s) {
                return s.replaceAll(Pattern.quote("."), "")
                        .replaceAll(Pattern.quote("-"), "")
                        .replaceAll(Pattern.quote("/"), "")
                        .replaceAll(Pattern.quote("("), "")
                        .replaceAll(Pattern.quote(" "), "")
                        .replaceAll(Pattern.quote(":"), "")
                        .replaceAll(Pattern.quote(")"), "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = unmask(s.toString());

                String mascara = "";
                // Re-entrant pass caused by setText: only the baseline is recorded and masking is
                // skipped.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                int i = 0;
                // While the text grows, separators are emitted at non-# slots; for example, with
                // old "123" and str "1234" the loop builds "123.4". While it shrinks, those slots
                // take digits instead, so the separators disappear from the text.
                for (char m : mask.toCharArray()) {
                    if (m != '#' && str.length() > old.length()) {
                        mascara += m;
                        continue;
                    }
                    try {
                        mascara += str.charAt(i);
                    } catch (Exception e) {
                        break;
                    }
                    i++;
                }
                isUpdating = true;
                edtCPF.setText(mascara);
                // Moves the cursor to the end, because replacing the text would otherwise reset
                // its position.
                edtCPF.setSelection(mascara.length());
                String getCpf = edtCPF.getText().toString();
                Log.i("CADASTRO_ETAPA_1","A exibição s.toString().length()= "+s.toString());
                Log.i("CADASTRO_ETAPA_1","A s.toString().length()= "+s.toString().length());
                Log.i("CADASTRO_ETAPA_1","A s.toString().length()= "+getCpf.length());

                if (getCpf != null)
                if ((getCpf.length()==14)) {
                    if (FuncoesAndroid.isNetworkAvailable(getContext())) {
                        Log.i("CADASTRO_ETAPA_1","B s.toString().length()= "+s.toString().length());
                        // The request uses the CPF's digits only.
                        String cpf = FuncoesAndroid.somenteNumero(edtCPF.getText().toString());
                        Log.i("CADASTRO_ETAPA_1","entrou aqui invalido A "+cpf);
                        if (FuncoesAndroid.isCPF(cpf)) {
                            // Disables the CPF field and shows the progress bar before the request
                            // starts; animateButtonsIn reverses both when the response is handled.
                            animateButtonsOut();
                            new TransationHandler(cpf).execute(VALIDAR_CPF);
                        } else {
                            edtCPF.setError("CPF inválido.");
                            Log.i("CADASTRO_ETAPA_1","entrou aqui invalido B ");
                        }
                    } else {
                        // Without network the CPF is not checked at all, and the error stays on
                        // the field until it is edited again.
                        edtCPF.setError("Não foi possível verificar o CPF.");
                        AlertasAndroid.erroRede(getContext());
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });
    }

    public void obterData(Context context, EditText editText){
        // Starts at the current date; the same instance seeds the dialog's initial date and is
        // overwritten by the chosen date.
        final Calendar calendario = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener escolhaData = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendario.set(Calendar.YEAR, year);
                calendario.set(Calendar.MONTH, monthOfYear);
                calendario.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (calendario != null) {
                    String dataFormatada = "";
                    // The day is zero-padded to two digits; for example, 5 March 2000 becomes
                    // "05", and with the month and year added, "05/03/2000".
                    dataFormatada = (calendario.get(Calendar.DAY_OF_MONTH) > 0) && ((calendario.get(Calendar.DAY_OF_MONTH) < 10)) ? "0" + calendario.get(Calendar.DAY_OF_MONTH) : "" + calendario.get(Calendar.DAY_OF_MONTH);
                    // Calendar.MONTH is zero-based; shown as 1-12
                    int mes = calendario.get(Calendar.MONTH) + 1;
                    dataFormatada = dataFormatada + "/" + ((mes > 0) && (mes < 10) ? "0" + mes : "" + mes);
                    dataFormatada = dataFormatada + "/" + calendario.get(Calendar.YEAR);
                    // Setting the text also passes it through the birth-date mask watcher attached
                    // in carregarReferencias.
                    editText.setText(dataFormatada);
                }
            }
        };
        DatePickerDialog dialogoData = new DatePickerDialog(context, escolhaData,
                calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH),
                calendario.get(Calendar.DAY_OF_MONTH));
        dialogoData.setCancelable(true);
        dialogoData.setTitle("Seleciona a Data");
        dialogoData.show();
    }
    
    
    
    /*
     * ================================ PASSO A PASSO ======================================
     * */


    @Override
    public VerificationError verifyStep() {
        // Returning null reports the step as valid, so none of the fields block moving forward.
        return null;
    }

    @Override
    public void onNextClicked(final StepperLayout.OnNextClickedCallback callback) {
        // Advances after a 500 ms delay; the Handler posts to the looper of the thread that
        // created it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.goToNextStep();
                callback.getStepperLayout();
            }
        }, 500L);
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        // Completing shows only a toast and submits nothing.
        Toast.makeText(getContext(), "App realizará cadastro em breve", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // The dialog cannot be dismissed by tapping outside it; "Sim" finishes the host activity,
        // and "Não" just closes the dialog.
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setIcon(R.drawable.ic_alert_outline_black_24dp)
                .setTitle("Cadastro")
                .setMessage("Tem certeza que deseja sair do cadastro?")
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

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(VerificationError error) {

    }



    /*
     * PROGRESS BAR CIRCULAR LOADER
     * */
    private void animateButtonsOut() {
        // Keeps the CPF from being edited while a verification request is in flight.
        edtCPF.setEnabled(false);
        pbCarregarDadosCPF.
                animate().
                setStartDelay(DELAY).
                setInterpolator(interpolator).
                alpha(1).
                scaleX(1).
                scaleY(1);
    }

    private void animateButtonsIn() {
        edtCPF.setEnabled(true);
        pbCarregarDadosCPF.
                animate().
                setStartDelay(0).
                setInterpolator(interpolator).
                alpha(0).
                scaleX(0).
                scaleY(0);
    }


    /*
    * AsyncTask JSON
    * */
    public class TransationHandler extends AsyncTask<Integer, String, String> {

        /**
         * Selects which request doInBackground builds; only VALIDAR_CPF produces a request,
         * any other value leaves it null and no call is made.
         */
        private int qualTransation = VALIDAR_CPF;

        /**
         * Digits-only CPF appended to the base URL; it is set once through the constructor.
         */
        private String cpf;

        /**
         * Private, so only the CPF watcher creates instances, each one for a single execute call.
         */
        private TransationHandler(String cpf) {
            this.cpf = cpf;
        }

        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(Integer... par) {
            // Stays "-" when no request is built or the call throws, and that value is still
            // published to onProgressUpdate.
            String response = "-";

            qualTransation = par[0];
            // Reset before the call so that an exception leaves the step marked as failed.
            etapaConcluida = false;

            try {
                OkHttpClient client = new OkHttpClient();
                Request request = null;

                Response responses = null;


                String MESSAGE = ConfiguracoesConexao.urlCPF + cpf;


                Log.e("CADASTRO_ETAPA_1", "MESSAGE reenvio = " + MESSAGE);

                if (qualTransation == VALIDAR_CPF) {
                    request = new Request.Builder()
                            .url(MESSAGE)
                            .get()
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                }

                if (request != null) {
                    responses = client.newCall(request).execute();
                    response = responses.body().string();
                    // The status code is kept for onProgressUpdate, which treats 400 apart. If the
                    // call throws, code keeps its previous value, which starts at 0.
                    code = responses.code();
                    // isSuccessful is true only for 2xx statuses.
                    etapaConcluida = responses.isSuccessful();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro  etapa dois= " + e);
            }

            Log.i("CADASTRO_ETAPA_1", "code= " + code);
            Log.i("CADASTRO_ETAPA_1", "response= " + response);
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);

            //envia o progresso
            publishProgress(response);
            // The UI work happens in onProgressUpdate, on the main thread; onPostExecute ignores
            // this returned value.
            return response;
        }

        /**
         * Runs on the main thread, so it may touch the views; it reads etapaConcluida and code,
         * which doInBackground wrote.
         */
        protected void onProgressUpdate(final String... response) {
            String result = response[0];
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida = " + etapaConcluida);
            try {

                if (qualTransation == VALIDAR_CPF) {
                    // On success the dependent fields are enabled and the check icon is shown. On
                    // failure they are disabled, a 400 body goes to mensagensJsonArray, and any
                    // other status sets a generic error on the CPF field.
                    if (etapaConcluida) {
                        Log.i("CADASTRO_ETAPA_1", "response = " + result);
                        AlertasAndroid.toastSucessoJsonArray(result, getContext());
                        edtDataNascimento.setEnabled(true);
                        edtEmailConfirmar.setEnabled(true);
                        edtSenha.setEnabled(true);
                        edtSenhaConfirmar.setEnabled(true);
                        imbCorretoCPF.setVisibility(View.VISIBLE);
                    } else {
                        edtDataNascimento.setEnabled(false);
                        edtEmailConfirmar.setEnabled(false);
                        edtSenha.setEnabled(false);
                        edtSenhaConfirmar.setEnabled(false);
                        imbCorretoCPF.setVisibility(View.GONE);
                        if (code == 400) {
                            AlertasAndroid.mensagensJsonArray(result, getContext());
                        } else {
                            edtCPF.setError("Não foi possível verificar o CPF.");
                        }
                    }

                }
            } catch (Exception exc) {
            }
            // Reached whether the branch above completed or threw an Exception, so the CPF field
            // is re-enabled and the spinner is hidden after each response.
            animateButtonsIn();

        }

        @Override
        protected void onPostExecute(String result) {

        }

        /**
         * Written by doInBackground before publishProgress and read in onProgressUpdate; it starts
         * false, as code starts at 0.
         */
        private boolean etapaConcluida;
        private int code;
    }

}
