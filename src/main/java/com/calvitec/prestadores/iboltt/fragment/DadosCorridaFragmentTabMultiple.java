/*
 * Shows two rides at once as tabs over a ViewPager and lets the driver cancel the ride in the
 * selected tab. The tab listener keeps corridaSelecionada at 1 or 2, matching tab position 0 or 1,
 * and that number is the slot the Corrida preferences and the cancel task work on. The cancel
 * button asks for confirmation, hides itself and starts TransationHandler, which shows a blocking
 * progress dialog and sends a PUT for that slot's ride id. Back on the main thread it either
 * clears the slot through cancelarCorrida or restores the controls and shows the server's
 * messages. cancelarCorrida replaces the main container with DadosCorridaFragment, so this screen
 * is left once a slot is cleared.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.DadosCorridaAdapter;
import com.calvitec.prestadores.iboltt.callback.AlertaPadraoCallback;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.interfaces.CancelarCorridaDialogActivity;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;
import com.calvitec.prestadores.iboltt.interfaces.PermissionUtils;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Teste;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.service.ServicoVerificacaoApp;

import es.dmoral.toasty.Toasty;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the drawer's item listener, but onNavigationItemSelected returns false for every
 * item, so no drawer tap is marked as handled here.
 */
public class DadosCorridaFragmentTabMultiple extends com.calvitec.prestadores.iboltt.fragment.FragmentCustonIboltt implements
        NavigationView.OnNavigationItemSelectedListener{


    //declaração de variáveis relacionadas ao mapa
    private JSONObject jsonBody;
    private static final String TAG = DadosCorridaFragmentTabMultiple.class.getSimpleName();
    private List<LatLng> bangaloreRoute;
    private LatLng origem;
    private LatLng destino;

    //declaração de variaveis relacionadas ao layout
    private TextView txtDetalhes;
    private RelativeLayout rlDestino;
    private TextView indicarDestinos;
    private ImageButton imbCancelar;
    private ImageButton imbMyLocation;
    private AlertDialog alert;
    private View viewAlert;
    private Button btnMensagem;
    private Button btnTelefone;
    private Toolbar toolbar;
    private View view;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Slot number 1 or 2 used as the index for the Corrida preferences and shown in the cancel
     * prompt. It is written to the saved state and read back in recuperarInstanceState.
     */
    private int corridaSelecionada;

    private int tentativaTaxiFinalizar;

    private BigDecimal distanciaRealTaxi;
    private NavigationView navigationView;

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    private String KEY_CORRIDA_SELECIONADA = "KEY_CORRIDA_SELECIONADA";

    /**
     * Step code that TransationHandler checks in its progress text, its response handling and the
     * switch in requestPorEtapas. A final int set from a constant is a constant variable, which is
     * what lets it serve as a case label.
     */
    private final int CANCELAR_CORRIDA = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because later methods, and cancelarCorrida after a detach, look things
        // up through this view.
        view = inflater.inflate(R.layout.fragment_dados_corrida_tab_multiple, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Corrida.setTelaMensagensAvisoAberta(getContext(), false);
        // Runs before onResume, so carregarReferencias sees whatever value is restored here.
        recuperarInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the tabs, their listener and the adapter are built only on the
        // first one for this view.
        carregarReferencias();
        listener();

        // Must follow carregarReferencias, which sets navigationView and toolbar.
        FuncoesActivitys.menuNavigationItem(navigationView, toolbar, getContext(), FuncoesActivitys.MENU_CORRIDA);
    }

    private void carregarReferencias(){

        toolbar = view.findViewById(R.id.toolbar);
        // The drawer lives in the host activity's layout, not in this fragment's view.
        navigationView = getActivityNotNull().findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);


        imbMyLocation       = view.findViewById(R.id.imb_my_location);
        imbCancelar         = view.findViewById(R.id.imb_cancelar);

        tabLayout       = view.findViewById(R.id.tabLayout);
        viewPager       = view.findViewById(R.id.viewPager);
        // A view that already has its tabs is being resumed again. Returning here stops duplicate
        // tabs and a second tab listener, and leaves corridaSelecionada unchanged.
        if (tabLayout.getTabCount() > 0) {
            return;
        }

        tabLayout.addTab(tabLayout.newTab().setText("CORRIDA 1"));
        tabLayout.addTab(tabLayout.newTab().setText("CORRIDA 2"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The first tab added is selected by default, so slot 1 matches the initial state.
        corridaSelecionada = 1;
        DadosCorridaAdapter adapter = new DadosCorridaAdapter
                (getActivityNotNull(), getChildFragmentManager(), tabLayout.getTabCount());

        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        // Together with the tab listener below, this keeps pager and tabs in step both ways: a
        // swipe moves the tab indicator, and a tab tap moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());


                if(tab.getPosition() == 0){
                    corridaSelecionada = 1;
                }else{
                    corridaSelecionada = 2;
                }
                // Asks the adapter to refresh its pages after the slot changes.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void listener(){

        // Called on every resume; setOnClickListener replaces the previous listener, so clicks
        // never stack.
        imbCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt names the slot, for example "Deseja CANCELAR a corrida 2?" when the
                // second tab is selected.
                AlertasAndroid.alertaPadraoSimNao(getContext(),"Cancelar Corrida", "Deseja CANCELAR a corrida "+corridaSelecionada+"?", new AlertaPadraoCallback() {
                    @Override
                    public void yes() {
                        // The button is hidden and the TabLayout disabled before the request
                        // starts. Only the response handler shows the button again.
                        imbCancelar.setVisibility(View.GONE);
                        tabLayout.setEnabled(false);
                        // The slot is passed by value, so a tab change during the request does not
                        // change which ride is cancelled. THREAD_POOL_EXECUTOR runs the task
                        // alongside other AsyncTasks instead of queuing it on the serial executor.
                        new TransationHandler(CANCELAR_CORRIDA, corridaSelecionada).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void no() {

                    }
                });
            }
        });
    }

    @Override
    public void onSaveInstanceState(@Nullable Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CORRIDA_SELECIONADA, corridaSelecionada);
    }

    private void recuperarInstanceState(Bundle savedInstance){
        if(savedInstance != null){

            // getInt returns 0 if the key was never written.
            corridaSelecionada = savedInstance.getInt(KEY_CORRIDA_SELECIONADA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Clears every stored value of one slot (1 or 2) and makes the other slot the ride being
     * served. mostraAlerta is true after the server accepts the cancel, which also opens the
     * cancellation dialog activity and shows a toast. It is false when the server reports the ride
     * no longer exists, and then the slot is cleared without any notice.
     */
    public void cancelarCorrida(boolean mostraAlerta, int selectedCorrida) {
        // The cancel task may answer after a rotation has detached this fragment, when getContext()
        // is null; the view keeps the activity it was inflated in.
        Context context = view.getContext();
        //corrida cancelada é registrada no teste

        Teste.escreverTeste(context, "corrida cancelada");
        Corrida.setCorridaIniciada(context, false, selectedCorrida);

        Corrida.setCorridaAceita(context, false, selectedCorrida);
        Corrida.setCorridaJson(context, "", selectedCorrida);
        Corrida.setCorridasEfetuadas(context, "", selectedCorrida);

        if(selectedCorrida == 1)
            Corrida.setCorridaPosCorridaMultipla(context, 2); //Se estava corrida 1 selecionada e for cancelada corrida 2 tornará se a corrida em atendimento caso exista
        else
            Corrida.setCorridaPosCorridaMultipla(context, 1); // se corrida 2 selecionada for cancelada corrida 1 tornará se a corrida em atendimento

        // Requires the host context to be an AppCompatActivity; the cast fails otherwise. A
        // destroyed activity drops the transaction, and a saved one still applies it.
        FragmentManager fragManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragManager.beginTransaction();
        // Every call leaves this screen, whichever slot was cleared.
        transaction.replace(R.id.main, Fragment.instantiate(context, DadosCorridaFragment.class.getName()));
        transaction.commitAllowingStateLoss();

        if (mostraAlerta) {
            try {
                // Fragment.startActivity throws IllegalStateException when the fragment is not
                // attached. The empty catch absorbs that, so the toast still appears.
                Intent intent = new Intent(getActivityNotNull(), CancelarCorridaDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NO_HISTORY keeps the dialog activity out of the back stack once the user leaves
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("KEY_CORRIDA", selectedCorrida);
                startActivity(intent);

            } catch (IllegalStateException e) {

            }
            Toasty.warning(context, "Corrida cancelada.").show();
        }

    }


    /**
     * A null alert or a dialog whose window is already gone would throw. The exception is dropped
     * so onProgressUpdate can still finish.
     */
    private void closeAlert() {
        try {
            alert.dismiss();
            alert.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * One network step per instance, chosen by paramentro. Flags written in doInBackground are
     * read in onProgressUpdate, and the publishProgress call at the end of doInBackground is what
     * hands the result to the main thread. onPostExecute does nothing.
     */
    public class TransationHandler extends AsyncTask<Void, String, String> {

        private int paramentro = 0;
        private String stringResponse;
        /**
         * etapaConcluida is true only for a 2xx response. erroTimeOut is set by any exception in
         * doInBackground. finalizou turns true at the end of onProgressUpdate.
         */
        private boolean etapaConcluida, erroTimeOut, finalizou;
        private int codigo = 0;
        private int corridaSelecionadaT;

        public TransationHandler(int p, int corridaSelecionada) {

            corridaSelecionadaT = corridaSelecionada;

            paramentro = p;
            erroTimeOut = false;
            finalizou = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread when the task starts; getContext() must be non-null here or
            // the inflater call throws.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View viewAlerta = inflater.inflate(R.layout.alerta_analisando_dados, null, true);

            TextView txtTexto = viewAlerta.findViewById(R.id.txt_texto);
            if (paramentro == CANCELAR_CORRIDA) {
                txtTexto.setText("Cancelando corrida...");
            }

            builder.setView(viewAlerta);
            // The dialog cannot be dismissed with back; only closeAlert closes it.
            builder.setCancelable(false);

            // Stored in the fragment field so closeAlert can reach it from onProgressUpdate.
            alert = builder.create();
            alert.show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            etapaConcluida = false;
            // "-" is what onProgressUpdate receives when no request was built or the call threw
            // before the body was read.
            stringResponse = "-";

            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                // Each phase waits up to 30 s, and a failed connection is not retried. Failures
                // surface as exceptions and are caught below.
                builder.retryOnConnectionFailure(false);
                OkHttpClient client = builder.build();
                Request request;

                request = requestPorEtapas(paramentro);
                analisarRequest(request, client);

            } catch (Exception e) {
                erroTimeOut = true;

                e.printStackTrace();
                Log.e(TAG, "erro = " + e);
            }

            Log.i(TAG, "stringResponse'= " + stringResponse + "\n etapaConcluida = " + etapaConcluida + " \n paramentro=" + paramentro + "\n código= " + codigo);
            // Published on both success and failure, so onProgressUpdate runs once per task in
            // either case.
            publishProgress(stringResponse);
            return "";
        }

        public void analisarRequest(Request request, OkHttpClient client) throws Exception {

            if(request != null) {
                Response response = client.newCall(request).execute();

                // OkHttp's string() reads the whole body and closes it. The body is read before
                // the status code is checked, so error bodies reach the message handling too.
                stringResponse = response.body().string();
                codigo = response.code();
                // isSuccessful is true for codes 200 to 299.
                if (response.isSuccessful()) {
                    etapaConcluida = true;
                } else {

                    etapaConcluida = false;
                }
            }
        }


        @Override
        protected void onProgressUpdate(String... values) {

            String response = values[0];

            jsonBody = null;

            Log.e(TAG, " response" + response);
            if (etapaConcluida) {

                if (paramentro == CANCELAR_CORRIDA) {
                    imbCancelar.setVisibility(View.VISIBLE);
                    cancelarCorrida(true, corridaSelecionadaT);
                }


            } else {

                // On failure the button is shown again and the TabLayout re-enabled, so the driver
                // can retry.
                if (paramentro == CANCELAR_CORRIDA) {
                    imbCancelar.setVisibility(View.VISIBLE);
                    tabLayout.setEnabled(true);
                }

                AlertasAndroid.mensagensJsonArray(response, getContext());

                try {
                    // For "-", a non-JSON body or a missing "message" key, a JSONException is
                    // thrown, caught and ignored.
                    jsonBody = new JSONObject(response);

                    String value = jsonBody.getString("message");

                    if (value != null) {
                        // After trim, either spelling, with or without "!", means the server no
                        // longer has the ride, so the local slot is cleared without the dialog.
                        if (value.trim().equals("Corrida inexistente!") || value.trim().equals("Corrida inexistente")) {
                            cancelarCorrida(false, corridaSelecionadaT);
                        }
                    }

                } catch (JSONException e) {

                }


            }

            // Runs on both paths, after any cancelarCorrida call.
            closeAlert();

            finalizou = true;

        }

        @Override
        protected void onPostExecute(String s) {

        }

        /**
         * Builds the request for step n, and returns null for any step other than
         * CANCELAR_CORRIDA. The URL is the taxi or non-taxi cancel base followed by the ride id of
         * this task's slot; slot 2, for example, appends Corrida.getId(context, 2). It runs on the
         * worker thread and still calls getContext(), so the fragment must stay attached.
         */
        public Request requestPorEtapas(int n) {

            Request request = null;
            FormBody.Builder formBody = new FormBody.Builder();
            switch (n) {

                case CANCELAR_CORRIDA:

                    String url;
                    formBody.add("driver_id", "" + Motorista.getId(getContext(), 0));

                    FormBody body = formBody.build();

                    if (Motorista.isTaxi(getContext())) {
                        url = ConfiguracoesConexao.urlCancelarCorridaTaxi + Corrida.getId(getContext(), corridaSelecionadaT);
                    } else {
                        url = ConfiguracoesConexao.urlCancelarCorrida + Corrida.getId(getContext(), corridaSelecionadaT);
                    }

                    Log.i(TAG, "url= " + url);

                    // PUT with the form-encoded driver_id and the user's token in x-access-token.
                    request = new Request.Builder()
                            .url(url)
                            .put(body)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(getContext()))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;


            }
            return request;
        }

    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the KEY_TELA_ABERTA flag when the fragment is destroyed.
        ReadWriter.gravaBoolean("KEY_TELA_ABERTA", false, getContext());

    }

    @Override
    public void onPause() {
        super.onPause();

        ServicoVerificacaoApp.desliga();
    }

}
