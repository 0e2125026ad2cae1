/*
 * Third registration step: the user picks a vehicle type and then a service offered for that type,
 * and each choice is saved to the Cadastro preferences. When the fragment becomes visible to the
 * user, a TransationHandler task fetches the vehicle types. Selecting a vehicle saves its name and
 * id, then starts a second task that builds its URL from that saved id and fetches the services.
 * Each task parses its response on the UI thread, fills a spinner and preselects the entry saved
 * earlier. After a failed response it retries once, and after a second failure it shows a dialog
 * that closes the activity.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.CustomAdapter;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.serial.ListaVeiculos;
import com.calvitec.prestadores.iboltt.vo.ServiceV0;
import com.calvitec.prestadores.iboltt.vo.VeiculoVO;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EtapaTresStepperFragment extends FragmentCustonIboltt implements BlockingStep {
    View view;
    /**
     * Built in the same loop as the vehicle spinner's items, so a spinner position is also an
     * index into this list; stays null until the first vehicle load succeeds.
     */
    private List<VeiculoVO> listaVeiculos;

    private Spinner spVeiculos;
    private Spinner spServicos;
    private EditText edtApelido;
    /**
     * These are passed as the AsyncTask parameter and are also used as switch case labels, which
     * works because a final field with a constant initializer is a compile-time constant.
     */
    private final int CARREGAR_VEICULOS = 1;
    private final int CARREGAR_SERVICOS = 2;
    /**
     * Built in the same order as the service spinner's items, so the listener's position i indexes
     * this list directly.
     */
    private List<ServiceV0> listaServicos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout parameters are not resolved against the
        // container.
        view = inflater.inflate(R.layout.fragment_cadastro_dados_etapa_tres, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be looked up before listener() runs, because listener() attaches
        // callbacks to the spinners and would fail on null fields.
        carregarReferencias();
        Log.i("CADASTRO_ETAPA_1", "EtapaTresStepperFragment onCreateView");
        listener();
    }

    private void carregarReferencias() {
        edtApelido = (EditText) view.findViewById(R.id.edtApelido);
        spVeiculos = (Spinner) view.findViewById(R.id.sp_veiculos);
        spServicos = (Spinner) view.findViewById(R.id.sp_servico);
    }

    private void listener() {
        spVeiculos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                int position = spVeiculos.getSelectedItemPosition();
                Log.e("CADASTRO_ETAPA_1", "position = " + position);
                // listaVeiculos is filled before the adapter is set in onProgressUpdate, so by the
                // time the spinner reports a selection the list exists and matches its positions.
                String nomeVeiculo = listaVeiculos.get(position).getNome();
                int idVeiculo = listaVeiculos.get(position).getId();
                // The id has to be stored before the service task starts, because that task's
                // doInBackground reads Cadastro.getIdVeiculo to build its URL.
                Cadastro.setIdNomeVeiculo(getContext(), nomeVeiculo, idVeiculo);
                // This runs on every vehicle selection, including the selection that follows
                // loading the list, so the services are reloaded each time.
                new EtapaTresStepperFragment.TransationHandler(1).execute(CARREGAR_SERVICOS);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spServicos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Saves the id of the chosen service, taken from listaServicos at the same
                // position as the spinner item.
                Cadastro.setIdServico(getContext(), listaServicos.get(i).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void recuperarInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the vehicle list from the ListaVeiculos wrapper written by
            // onSaveInstanceState; nothing happens when there is no saved bundle.
            listaVeiculos = ((ListaVeiculos) savedInstanceState.getSerializable("listaVeiculos")).listaVeiculos;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is wrapped so it can be stored as a Serializable; if no vehicle load has
        // finished yet, the wrapped list is null.
        outState.putSerializable("listaVeiculos", new ListaVeiculos(listaVeiculos));
    }

    @Override
    public VerificationError verifyStep() {

        // Returning null tells the stepper the step is valid, so moving forward is never blocked
        // here.
        return null;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(VerificationError error) {

    }

    @Override
    public void onNextClicked(final StepperLayout.OnNextClickedCallback callback) {
        // Handler() posts to the current thread's looper, so the step advances on the UI thread
        // 500 ms after Next is pressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.goToNextStep();//processa o proximo step (fragment)
                StepperLayout stepperLayout = callback.getStepperLayout();
            }
        }, 500L);
    }

    //botão final
    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        Toast.makeText(getContext(), "App realizará cadastro em breve", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Back asks for confirmation; "Sim" finishes the hosting activity and "Não" only closes
        // the dialog. callback.goBack is never called, so Back never returns to the previous step.
        new android.app.AlertDialog.Builder(getContext()).setCancelable(false)
                .setIcon(R.drawable.ic_alert_outline_black_24dp)
                .setTitle("Cadastro")
                .setMessage("Tem certeza que deseja sair do cadastro?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivityNotNull().finish();
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.i("TESTE", "****************** VISIVEL SMS TRUE ****************** ");
            // Each time the step becomes visible, a fresh vehicle load starts as a first attempt.
            new EtapaTresStepperFragment.TransationHandler(1).execute(CARREGAR_VEICULOS);
        } else {
            Log.i("TESTE", "****************** VISIVEL SMS NÃO ****************** ");
        }
    }

    /**
     * Runs one API request per instance. tentativa is 1 on a first attempt and 2 on the retry;
     * qualTransation selects vehicles (CARREGAR_VEICULOS) or services (CARREGAR_SERVICOS).
     */
    public class TransationHandler extends AsyncTask<Integer, String, String> {
        private int tentativa;
        private int qualTransation = CARREGAR_VEICULOS;   //qual transação para consumir a api
        /**
         * Set in doInBackground and read in onProgressUpdate; publishProgress is called only after
         * it is set, so the UI-thread read sees the result of this request.
         */
        private boolean etapaConcluida;

        public TransationHandler(int tentativa) {
            this.tentativa = tentativa;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... integers) {
            Log.i("CADASTRO_ETAPA_1", "doInBackground");
            // Only the first parameter is used, and it selects which request to build.
            qualTransation = integers[0];
            Request request = null;//build url
            // "-" and code 0 are what get logged and published when no response arrives, for
            // example after a network exception.
            String response = "-";
            String url = "";
            int code = 0;//200 sucesso
            etapaConcluida = false;
            try {
                OkHttpClient client = new OkHttpClient();
                switch (qualTransation) {
                    case CARREGAR_VEICULOS://carrega os tipos de veículos
                        url = ConfiguracoesConexao.urlTypevehicles;
                        request = new Request.Builder()
                                .url(url)
                                .get()
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();
                        break;
                    case CARREGAR_SERVICOS:
                        // The stored vehicle id is appended directly to the base URL; for example,
                        // id 3 gives urlVeiculoServico followed by "3".
                        url = ConfiguracoesConexao.urlVeiculoServico
                                + Cadastro.getIdVeiculo(getContext());
                        request = new Request.Builder()
                                .url(url)
                                .get()
                                .addHeader("content-type", "application/x-www-form-urlencoded")
                                .addHeader("cache-control", "no-cache")
                                .build();
                        break;
                }
                // request stays null when qualTransation matches neither case; then no call is
                // made and etapaConcluida stays false.
                if (request != null) {
                    Response r = client.newCall(request).execute();
                    response = r.body().string();
                    code = r.code();
                    // isSuccessful is true only for HTTP status codes 200 to 299, so any other
                    // status goes to the retry path.
                    etapaConcluida = r.isSuccessful();
                }
            } catch (Exception e) {
                // Any exception from building the client, the call or reading the body leaves
                // etapaConcluida false, which sends onProgressUpdate to the retry path.
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro  etapa dois= " + e);
            }
            Log.i("CADASTRO_ETAPA_1", "URL= " + url);
            Log.i("CADASTRO_ETAPA_1", "response= " + response);
            Log.i("CADASTRO_ETAPA_1", "code= " + code);
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);
            // The response is passed to the UI thread through publishProgress because parsing it
            // updates spinners, which must happen on the main thread.
            publishProgress(response);
            return response;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            String response = values[0];
            try {
                if (etapaConcluida) {
                    switch (qualTransation) {
                        case CARREGAR_VEICULOS:
                            Log.i("CADASTRO_ETAPA_1", "response = " + response);
                            // The vehicle response must be a JSON array of objects, each with a
                            // "name" string and an integer "id".
                            JSONArray array = new JSONArray(response);
                            listaVeiculos = new ArrayList<>();
                            String[] itensVeiculos = new String[array.length()];
                            int positionSistema = 0;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject objDest = array.getJSONObject(i);
                                String name = (String) objDest.get("name");
                                Log.i("CADASTRO_ETAPA_1", "name = " + name);
                                // get returns a boxed number, and the cast unboxes it; a
                                // non-integer id throws, the outer catch swallows the exception,
                                // and the spinner keeps its old adapter with no retry.
                                int id = (int) objDest.get("id");
                                Log.i("CADASTRO_ETAPA_1", "id = " + id);
                                listaVeiculos.add(new VeiculoVO(id, name));
                                itensVeiculos[i] = name;
                                // Finds the entry that matches the saved vehicle name. If none
                                // matches, position 0 is used; if the name appears more than once,
                                // the last match wins. For example, a saved name at index 2
                                // selects position 2.
                                if (name != null && name.equals(Cadastro.getNomeVeiculo(getContext())))
                                    positionSistema = i;
                            }
                            // An empty array leaves the spinner's previous adapter and selection
                            // in place.
                            if (itensVeiculos.length > 0) {
                                CustomAdapter adp = new CustomAdapter(getContext(), R.layout.dropdownview, itensVeiculos);
                                spVeiculos.setAdapter(adp);
                                //nome do veiculo salvo nas preferences
                                spVeiculos.setSelection(positionSistema);
                            }
                            break;
                        case CARREGAR_SERVICOS:
                            // The list is replaced before the new adapter is set, so the selection
                            // listener indexes the new services.
                            listaServicos = new ArrayList<>();
                            JSONArray arrayList = new JSONArray(response);
                            String[] itensServicos = new String[arrayList.length()];
                            int positionServico = 0;
                            for (int i = 0; i < arrayList.length(); i++) {
                                // Each service entry needs "service_id", "type_vehicle_id" and a
                                // nested "Service" object that carries "name"; if any of these is
                                // missing, an exception ends the whole parse.
                                int id = arrayList.getJSONObject(i).getInt("service_id");
                                Log.i("DADOS", "SERVICO -> Service  id " + id);
                                JSONObject objServico = arrayList.getJSONObject(i);
                                int typeVehicleId = objServico.getInt("type_vehicle_id");
                                JSONObject jObjServices = objServico.getJSONObject("Service");
                                String json = jObjServices.toString();
                                Log.i("DADOS", "SERVICO -> Service json= " + json);
                                // The nested object is serialized and parsed again, and the name
                                // is read from that copy.
                                JSONObject jObj = new JSONObject(json);
                                String name = (String) jObj.get("name");
                                Log.i("DADOS", "SERVICO -> name = " + name);
                                itensServicos[i] = name;
                                // Matches the saved service id. The last matching entry wins, and
                                // position 0 is used when nothing matches.
                                if (id == Cadastro.getIdServico(getContext()))
                                    positionServico = i;//CARREGA SERVIÇO STORED NA PREFERENCE

                                ServiceV0 s = new ServiceV0(id, name, typeVehicleId);
                                listaServicos.add(s);
                            }
                            // Unlike the vehicle case, the adapter is replaced even when the array
                            // is empty, which clears the service spinner.
                            CustomAdapter adp = new CustomAdapter(getContext(), R.layout.dropdownview, itensServicos);
                            spServicos.setAdapter(adp);
                            if (itensServicos.length > 0)
                                spServicos.setSelection(positionServico);
                            break;
                    }


                } else {

                    // The first failure of either load starts a new task with tentativa 2. A
                    // failure on that second task shows a blocking dialog whose only button
                    // finishes the activity, so each load is tried at most twice.
                    if (qualTransation == CARREGAR_VEICULOS && tentativa == 1) {
                        //não funcionou, tentar reconectar
                        new EtapaTresStepperFragment.TransationHandler(2).execute(CARREGAR_VEICULOS);
                    } else if (qualTransation == CARREGAR_SERVICOS && tentativa == 1) {
                        new EtapaTresStepperFragment.TransationHandler(2).execute(CARREGAR_SERVICOS);
                    } else if (tentativa == 2) {
                        new android.app.AlertDialog.Builder(getContext()).setCancelable(false)
                                .setIcon(R.drawable.ic_alert_outline_black_24dp)
                                .setTitle("Cadastro")
                                .setMessage("Ocorreu um erro inesperado. Tente novamente mais tarde.")
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        getActivityNotNull().finish();
                                    }
                                }).show();
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(String s) {


        }
    }

}
