/*
 * Lets the user pick the bank for the registration and choose between an own account and a third
 * party's. After the view exists, references are bound, the radio and spinner listeners are
 * installed, and CarregarBancosHandler fetches the bank list off the main thread. Its
 * onProgressUpdate fills listaBancos and the spinner from the same loop, so spinner positions and
 * list indexes match. Picking a bank writes its id to Cadastro, and showing the page again retries
 * the fetch while listaBancos is still null.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.CustomAdapter;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.util.Mask;
import com.calvitec.prestadores.iboltt.vo.BancoVO;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Oitava etapa do cadastro: conta bancária, própria ou de terceiro. A lista de bancos vem do
 * servidor e o banco escolhido vai para Cadastro.setBanco; os campos são lidos e enviados pela
 * activity.
 */
public class EtapaOitoStepperFragment extends FragmentCustonIboltt implements BlockingStep {

    private View view;
    private Spinner spBancos;
    private RadioButton rbPropria;
    private EditText edtNomeTerceiros, edtCPFTerceiro;

    /**
     * Preenchida quando a lista chega; as posições do spinner indexam esta lista.
     */
    private List<BancoVO> listaBancos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from the XML are not applied
        // against a container.
        view = inflater.inflate(R.layout.fragment_cadastro_dados_etapa_oito, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first: listener() and the task's onProgressUpdate both use the views found
        // here.
        carregarReferencias();
        listener();
        // Started once per view creation; setUserVisibleHint starts another only if this one left
        // listaBancos null.
        new CarregarBancosHandler().execute();
    }

    private void carregarReferencias() {
        spBancos = (Spinner) view.findViewById(R.id.sp_bancos);
        rbPropria = (RadioButton) view.findViewById(R.id.rb_conta_propria);
        edtNomeTerceiros = (EditText) view.findViewById(R.id.edtNomeCompletoTerceiro);
        edtCPFTerceiro = (EditText) view.findViewById(R.id.edtCPFTerceiro);
        // The mask pattern has eleven digit slots in the CPF layout, matching what the third-party
        // CPF field holds.
        edtCPFTerceiro.addTextChangedListener(Mask.insert("###.###.###-##", edtCPFTerceiro));
    }

    private void listener() {
        rbPropria.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Conta de terceiro libera nome e CPF; conta própria limpa e bloqueia os dois.
                if (!isChecked) {
                    edtNomeTerceiros.setEnabled(true);
                    edtCPFTerceiro.setEnabled(true);
                } else {
                    edtCPFTerceiro.setText("");
                    edtNomeTerceiros.setText("");
                    edtNomeTerceiros.setEnabled(false);
                    edtCPFTerceiro.setEnabled(false);
                }
            }
        });
        // Own account is the default. setChecked fires the listener only when the state actually
        // changes, so the two fields are also disabled directly below in case the radio was
        // already checked.
        rbPropria.setChecked(true);
        edtNomeTerceiros.setEnabled(false);
        edtCPFTerceiro.setEnabled(false);

        spBancos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listaBancos because the adapter is built in the same loop
                // that fills the list. This also runs for the selection onProgressUpdate sets,
                // saving the preselected bank again.
                Cadastro.setBanco(getContext(), listaBancos.get(position).getId());
                Log.i("CADASTRO_ETAPA_1", "banco = " + listaBancos.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Se a lista não veio quando a página foi criada, tenta de novo ao mostrá-la.
        if (isVisibleToUser && spBancos != null && listaBancos == null) {
            new CarregarBancosHandler().execute();
        }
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
     * Busca os tipos de banco e monta o spinner com rótulos "código - nome", selecionando o banco
     * já gravado no Cadastro.
     */
    public class CarregarBancosHandler extends AsyncTask<Integer, String, String> {
        /**
         * Written in doInBackground before publishProgress, so onProgressUpdate, on the main
         * thread, reads the final value.
         */
        private boolean etapaConcluida;

        @Override
        protected String doInBackground(Integer... integers) {
            // "-" is what gets logged and published when the request throws before a body is read.
            String response = "-";
            etapaConcluida = false;
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlTypeBanks)
                        .get()
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();
                Response response1 = okHttpClient.newCall(request).execute();
                response = response1.body().string();
                // A non-success status still publishes the body, but onProgressUpdate ignores it
                // because this stays false.
                etapaConcluida = response1.isSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro bancos= " + e);
            }
            Log.i("CADASTRO_ETAPA_1", "response= " + response);
            // The list is built in onProgressUpdate because it touches the spinner, which needs
            // the main thread.
            publishProgress(response);
            return response;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (!etapaConcluida) {
                return;
            }
            try {
                JSONArray jsonArray = new JSONArray(values[0]);
                List<BancoVO> bancos = new ArrayList<>();
                String[] nomes = new String[jsonArray.length()];
                // Read once before the loop. If no bank has this id, pos stays 0 and the first
                // bank is selected.
                int idBancoCadastro = Cadastro.getBanco(getContext());
                int pos = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String nomeBanco = jsonObject.getString("name");
                    String codigo = jsonObject.getString("code");
                    int id = jsonObject.getInt("id");
                    bancos.add(new BancoVO(id, nomeBanco, codigo));
                    nomes[i] = codigo + " - " + nomeBanco;
                    // E.g. a saved id 7 found at index 3 gives pos 3; with duplicate ids the last
                    // match wins.
                    if (id == idBancoCadastro) {
                        pos = i;
                    }
                }
                // An empty array leaves listaBancos null and the spinner unchanged, so showing the
                // page again retries the fetch.
                if (nomes.length > 0) {
                    // Assigned before the adapter is set, so the selection listener reads a list
                    // that matches the new items.
                    listaBancos = bancos;
                    spBancos.setAdapter(new CustomAdapter(getContext(), R.layout.dropdownview, nomes));
                    spBancos.setSelection(pos);
                }
            } catch (Exception e) {
                Log.i("CADASTRO_ETAPA_1", "erro bancos= " + e);
            }
        }
    }
}
