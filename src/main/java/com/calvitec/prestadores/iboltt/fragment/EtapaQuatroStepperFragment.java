/*
 * Collects the vehicle data for the registration and fills it from a plate lookup. When the plate
 * field reaches its full masked length, the dash is stripped, the field is locked while a progress
 * bar animates in, and TransationHandler fetches the plate's data off the main thread. Its
 * onProgressUpdate writes each returned value to Cadastro, copies model, make, color, state and
 * year into the form, sets the plate-error flag and unlocks the field. The capacity spinner saves
 * its choice and is preselected from the saved value.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.CustomAdapter;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.util.Mask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Quarta etapa do cadastro: dados do veículo. A placa completa é consultada no servidor e o
 * resultado vai para o Cadastro; se a consulta falhar, Cadastro.setErroPlaca(true) faz a activity
 * copiar os campos digitados. A capacidade de passageiros é gravada pelo spinner.
 */
public class EtapaQuatroStepperFragment extends FragmentCustonIboltt implements BlockingStep {

    /**
     * Milliseconds before the progress bar starts to appear; hiding starts at once.
     */
    private static final int DELAY = 50;

    private View view;
    private EditText edtPlaca;
    private EditText edtCores;
    private EditText edtEstado;
    private EditText edtMarca;
    private EditText edtModelo;
    private EditText edtAno;
    private Spinner spCapacidade;
    private LinearLayout llBicicleta;
    private LinearLayout llMotoVeiculo;
    private ProgressBar pbCarregarDadosPlaca;
    private Interpolator interpolator;
    /**
     * The plate without its dash, set by the watcher just before each lookup and appended to the
     * URL by TransationHandler.
     */
    private String placa;
    /**
     * Position p saves p + 1 through Integer.parseInt, e.g. position 3 saves 4.
     */
    private String[] listaCapacidade = {"1", "2", "3", "4", "5", "6"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cadastro_dados_etapa_quatro, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        carregarReferencias();
        listener();
    }

    private void carregarReferencias() {
        edtPlaca = (EditText) view.findViewById(R.id.edtPlaca);
        edtCores = (EditText) view.findViewById(R.id.edtCor);
        edtEstado = (EditText) view.findViewById(R.id.edtEstado);
        edtMarca = (EditText) view.findViewById(R.id.edtMarca);
        edtModelo = (EditText) view.findViewById(R.id.edtModelo);
        edtAno = (EditText) view.findViewById(R.id.edtAno);
        spCapacidade = (Spinner) view.findViewById(R.id.sp_capacidade_passageiros);
        llBicicleta = (LinearLayout) view.findViewById(R.id.ll_bicileta);
        llMotoVeiculo = (LinearLayout) view.findViewById(R.id.ll_moto_veiculo);
        pbCarregarDadosPlaca = (ProgressBar) view.findViewById(R.id.pb_carregar_dados_placa);
        interpolator = new DecelerateInterpolator();

        // Máscara antes do watcher da consulta, que assim recebe a placa já formatada.
        edtPlaca.addTextChangedListener(Mask.insert("###-####", edtPlaca));
        // AllCaps turns typed letters to upper case as they are entered, before the watchers see
        // the text.
        edtPlaca.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    private void listener() {
        edtPlaca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Placa completa com a máscara "###-####"
                if (s != null && s.toString().length() == 8) {
                    placa = s.toString().replace("-", "");
                    // Disabling the field here keeps further edits from starting a second lookup
                    // while this one runs.
                    animateButtonsOut();
                    new TransationHandler().execute();
                }
            }
        });

        // Layout inicial pelo veículo escolhido na etapa anterior; a activity troca de novo quando
        // a etapa anterior é enviada.
        if (Cadastro.getNomeVeiculo(getContext()).equals("Bicicleta")) {
            llBicicleta.setVisibility(View.VISIBLE);
            llMotoVeiculo.setVisibility(View.GONE);
        } else {
            llBicicleta.setVisibility(View.GONE);
            llMotoVeiculo.setVisibility(View.VISIBLE);
        }

        CustomAdapter adpCapacidade = new CustomAdapter(getContext(), R.layout.dropdownview, listaCapacidade);
        spCapacidade.setAdapter(adpCapacidade);
        spCapacidade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // E.g. picking the third item saves 3. This also runs for the preselection set
                // below.
                Cadastro.setCapacidade(getContext(), Integer.parseInt(listaCapacidade[position]));
                Log.i("CADASTRO_ETAPA_1", "capacidade = " + listaCapacidade[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        int capacidade = Cadastro.getCapacidade(getContext());
        // A saved 4 selects position 3; any value outside 1 to 6, such as 0 or 9, falls back to
        // position 0, which then saves 1.
        spCapacidade.setSelection(capacidade >= 1 && capacidade <= listaCapacidade.length ? capacidade - 1 : 0);
    }

    /**
     * Called before the lookup starts; animateButtonsIn undoes both the disabling and the progress
     * bar.
     */
    private void animateButtonsOut() {
        edtPlaca.setEnabled(false);
        // Grows and fades in the progress bar after DELAY milliseconds.
        pbCarregarDadosPlaca.animate().setStartDelay(DELAY)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f);
    }

    private void animateButtonsIn() {
        edtPlaca.setEnabled(true);
        // Shrinks and fades the bar out with no delay; its visibility is not changed, only alpha
        // and scale.
        pbCarregarDadosPlaca.animate().setStartDelay(0)
                .setInterpolator(interpolator)
                .alpha(0.0f)
                .scaleX(0.0f)
                .scaleY(0.0f);
    }

    @Override
    public VerificationError verifyStep() {
        // Returning null tells the stepper the step has no error.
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
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
    }

    /**
     * Consulta a placa e publica a resposta para onProgressUpdate, que preenche Cadastro e o
     * formulário na thread principal.
     */
    public class TransationHandler extends AsyncTask<Integer, String, String> {
        /**
         * Written in doInBackground before publishProgress, so onProgressUpdate reads the final
         * value on the main thread.
         */
        private boolean etapaConcluida;

        @Override
        protected String doInBackground(Integer... integers) {
            // "-" is published when the request throws before a body is read; etapaConcluida stays
            // false, so it is not parsed.
            String response = "-";
            etapaConcluida = false;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlVehiclesPlate + placa)
                        .get()
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();
                Response r = client.newCall(request).execute();
                response = r.body().string();
                // A non-success status still publishes its body, but it is treated as a failed
                // lookup.
                etapaConcluida = r.isSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro placa= " + e);
            }
            Log.i("CADASTRO_ETAPA_1", "response= " + response);
            // Handled in onProgressUpdate because filling the form touches views, which needs the
            // main thread.
            publishProgress(response);
            return response;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String resposta = values[0];
            // A failed request, a non-success status or an unparseable body all end with
            // setErroPlaca(true).
            if (etapaConcluida) {
                try {
                    JSONObject jsonObject = new JSONObject(resposta);

                    // Values are written one by one. If a later key is missing, the ones already
                    // written stay, and only the error flag marks the result as incomplete.
                    Cadastro.setSituacao(getContext(), jsonObject.getString("situacao"));

                    String modelo = jsonObject.getString("modelo");
                    Cadastro.setModelo(getContext(), modelo);
                    edtModelo.setText(modelo);

                    String marca = jsonObject.getString("marca");
                    Cadastro.setMarca(getContext(), marca);
                    edtMarca.setText(marca);

                    String cor = jsonObject.getString("cor");
                    Cadastro.setCor(getContext(), cor);
                    edtCores.setText(cor);

                    // The year is saved, but the year field shows anoModelo instead.
                    Cadastro.setAno(getContext(), jsonObject.getString("ano"));

                    // A placa fica como foi digitada no campo: escrevê-la de volta dispararia
                    // outra consulta.
                    Cadastro.setPlaca(getContext(), jsonObject.getString("placa"));

                    String uf = jsonObject.getString("uf");
                    Cadastro.setEstadoVeiculo(getContext(), uf);
                    edtEstado.setText(uf);

                    Cadastro.setMunicipioVeiculo(getContext(), jsonObject.getString("municipio"));
                    Cadastro.setChassi(getContext(), jsonObject.getString("chassi"));

                    String anoModelo = jsonObject.getString("anoModelo");
                    Cadastro.setAnoModelo(getContext(), anoModelo);
                    edtAno.setText(anoModelo);

                    // Cleared only after every key has been read.
                    Cadastro.setErroPlaca(getContext(), false);
                } catch (Exception erro) {
                    // Resposta incompleta: os campos digitados serão usados.
                    Cadastro.setErroPlaca(getContext(), true);
                }
            } else {
                Cadastro.setErroPlaca(getContext(), true);
            }
            // Runs after success and failure alike, so the field is unlocked and the bar hidden
            // once the lookup ends.
            animateButtonsIn();
        }
    }
}
