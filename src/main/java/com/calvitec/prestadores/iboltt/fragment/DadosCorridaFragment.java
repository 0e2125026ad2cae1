/*
 * Shows one accepted ride, taxi or delivery, to the driver. The screen has a map with driver and
 * target markers, the addresses and values, and buttons to start, finish, cancel, refresh, call,
 * chat or open the route in a navigation app. Ride state lives in preference helpers such as
 * Corrida, Motorista and Usuario, keyed by indexCorrida (slot 1 or 2), and this fragment reads and
 * rewrites it as the ride moves from accepted to started to finished or cancelled. A Handler loop
 * posts runnable, which runs MapaTask and then FetchUrl to download and animate a Directions route
 * and reschedule itself about every five seconds, until onPause or exibirDadosCorridaFinal removes
 * it. Server actions go through TransationHandler, and finishing or cancelling replaces the
 * fragment in R.id.main and flips the stored slot so the other ride slot opens next.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.callback.AlertaPadraoCallback;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.interfaces.CancelarCorridaActivity;
import com.calvitec.prestadores.iboltt.interfaces.ChatActivity;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.interfaces.PermissionUtils;
import com.calvitec.prestadores.iboltt.map.DataParser;
import com.calvitec.prestadores.iboltt.map.DistanceCalculator;
import com.calvitec.prestadores.iboltt.map.MapAnimator;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.DadosFinaisCorrida;
import com.calvitec.prestadores.iboltt.preferences.FinalCorrida;
import com.calvitec.prestadores.iboltt.preferences.FinalCorridaTaxi;
import com.calvitec.prestadores.iboltt.preferences.Local;
import com.calvitec.prestadores.iboltt.preferences.Maps;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.NovaCorrida;
import com.calvitec.prestadores.iboltt.preferences.Teste;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.preferences.Veiculo;
import com.calvitec.prestadores.iboltt.service.GPSAnalisarRota;
import com.calvitec.prestadores.iboltt.service.ServicoVerificacaoApp;
import com.calvitec.prestadores.iboltt.service.SocketChat;
import com.calvitec.prestadores.iboltt.vo.ServiceV0;
import com.calvitec.prestadores.iboltt.vo.VeiculoVO;

import es.dmoral.toasty.Toasty;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map-ready callback, the navigation drawer listener and the info-window click
 * listener, so this same instance is handed to the map in onCreateView and to the NavigationView
 * in carregarReferencias.
 */
public class DadosCorridaFragment extends FragmentCustonIboltt implements
        OnMapReadyCallback,
        NavigationView.OnNavigationItemSelectedListener,
        GoogleMap.OnInfoWindowClickListener {

    /**
     * Log tag built from the simple name of DadosCorridaFragmentMultiple; the Log calls in this
     * class and its inner tasks use it.
     */
    private static final String TAG = DadosCorridaFragmentMultiple.class.getSimpleName();

    private View view;
    private View viewAlert;
    private ImageButton imbCancelar;
    private FloatingActionButton fabMinimizar;
    private FloatingActionButton fabExpandir;
    private ImageButton imbMyLocation;
    private GoogleMap mGoogleMap;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private TableRow tr_valorCorrida;
    private TextView txtCliente, txt_total, txt_a_receber, txt_nome_empresa, txt_troco, txt_valor_corrida, txtDetalhes;
    private ProgressBar progressBar;
    private LinearLayout erl, llDetalhesCampany;
    private RelativeLayout rlDestino;
    private TextView txtEnderecoOrigem, txtPontoReferencia, txtEnderecoDestino, txtComplementoEnd, indicarDestinos, txtClienteCompanyName;
    private Button btnTracarRota, btnIniciar, btnFinalizar, btnMensagem, btnTelefone, btnTracarRotaDestino;
    private TableRow trEnderecoDestino, tr_carregar, tr_trajeto_iniciar_encerrar, tr_nome_empresa, tr_nome, tr_valores;
    private FloatingActionButton fabAtualizarCorrida;
    private List<VeiculoVO> listaVeiculoVOs;

    /**
     * Holds whichever dialog is currently in front: the finish confirmation, the progress dialog
     * of TransationHandler or the destination picker. closeAlert and the picker's item listener
     * dismiss through this field, so opening a new dialog overwrites the reference to the previous
     * one.
     */
    private AlertDialog alert;
    /**
     * Used by calcularQuilometrosLocalOrigemParaDestino. destino is assigned only when a real
     * destination is already stored; otherwise the current position is saved as that destination
     * and destino keeps its earlier value, possibly null.
     */
    private LatLng origem, destino;
    /**
     * Each run starts a new MapaTask. The same instance is posted by updateRota, MapaTask and
     * FetchUrl and removed by updateRota, onPause and exibirDadosCorridaFinal, so
     * removeCallbacks(runnable) drops whatever refresh is queued.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            new MapaTask().execute();
        }
    };
    /**
     * Main-thread handler created in onActivityCreated; updateRota posts to it right after, so it
     * has to be set before that call.
     */
    private Handler handler;
    /**
     * Route handed to MapAnimator: startAnim resets it to the two points driver and target, and
     * setAnimation replaces it with the decoded Directions polyline when one arrives.
     */
    private List<LatLng> bangaloreRoute;
    /**
     * Markers for the driver (A) and the target (B); MapaTask removes and re-adds both from
     * markerOptionsA/B each cycle, and myLocation also replaces marker A.
     */
    private Marker currLocationMarkerA, currLocationMarkerB;
    private MarkerOptions markerOptionsA, markerOptionsB;
    /**
     * Last JSON object parsed from a TransationHandler response; reset to null at the start of
     * each onProgressUpdate.
     */
    private JSONObject jsonBody;
    /**
     * Distance sent to the server when starting or finishing a taxi ride; while null the request
     * sends 0.
     */
    private BigDecimal distanciaRealTaxi;
    /**
     * Counts taxi finish attempts: btnFinalizar increments it before each taxi FINALIZAR_CORRIDA
     * request and TransationHandler falls back to an estimated value once it reaches 3. It goes
     * through the saved instance state, so recreating the fragment keeps the count.
     */
    private int tentativaTaxiFinalizar;
    /**
     * Bundle keys shared by onSaveInstanceState and recuperarInstanceState.
     */
    private String KEY_POSICAO_SELECIONADA = "KEY_POSICAO_SELECIONADA";
    private String KEY_TENTATIVA_FINALIZAR_TAXI = "KEY_TENTATIVA_FINALIZAR_TAXI";
    private String KEY_INDEX_CORRIDA = "KEY_INDEX_CORRIDA";
    /**
     * Ride slot, 1 or 2, passed to the Corrida getters and setters so two rides can be stored side
     * by side.
     */
    private int indexCorrida;
    /**
     * Operation codes for TransationHandler; requestPorEtapas and onProgressUpdate branch on them.
     * The buttons pass INICIAR_CORRIDA, FINALIZAR_CORRIDA, CANCELAR_CORRIDA and ATUALIZAR_CORRIDA
     * for taxi and delivery alike, and requestPorEtapas picks the taxi URL itself from
     * Motorista.isTaxi.
     */
    private final int INICIAR_CORRIDA = 1, FINALIZAR_CORRIDA = 2, CANCELAR_CORRIDA = 3, FINALIZAR_CORRIDA_TAXI = 4,
            INICIAR_CORRIDA_TAXI = 5, CANCELAR_CORRIDA_TAXI = 6, ATUALIZAR_CORRIDA = 7;
    private static final int URL_CRIAR_ROTA = 1;
    private static final int URL_OBTER_DISTANCIA = 2;
    /**
     * Request code for CarregamentoListHandler; it has the same value 7 as ATUALIZAR_CORRIDA, but
     * the two are compared in different tasks.
     */
    private static final int VEICULOS = 7;
    /**
     * True while a refresh has not yet handed off to FetchUrl: startAnim sets it true on entry and
     * false after launching FetchUrl, and MapaTask reschedules itself only while it stays true.
     * Example: with no stored location startAnim returns early, the flag stays true, and MapaTask
     * posts the next run 5 s later.
     */
    private boolean atualizarCaminho = true;
    /**
     * Index of the delivery destination on screen; -1 means not chosen, and
     * carregarValoresIniciais then picks the first pending one through posicaoAtiva.
     */
    private int posicaoSelecionada = 0;
    /**
     * Matched in onRequestPermissionsResult to recognise the location permission answer.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Inflates the layout and asks the nested SupportMapFragment for the map. onMapReady runs
     * later, so mGoogleMap is null until then and code using it either checks for null or runs
     * inside a try.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dados_corrida, null);
        try {
            // If R.id.map is not found, the exception is swallowed and the fragment runs without a
            // map callback.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        } catch (Exception e) {

        }
        return view;
    }

    /**
     * Sets state up in a fixed order: the slot and position defaults, then saved state overriding
     * them, then view lookups, then the texts that need those views, then the listeners. A started
     * ride goes through iniciarCorrida(false) to show the started layout without restarting GPS
     * collection; an accepted one shows the start and pickup-route buttons.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A stored slot of -1 means none was chosen, so slot 1 is used. Example: after a ride in
        // slot 1 finishes, the stored value is 2, so the next instance opens slot 2.
        if (Corrida.getCorridaPosCorridaMultipla(getActivityNotNull()) == -1) {
            indexCorrida = 1;
        } else {
            indexCorrida = Corrida.getCorridaPosCorridaMultipla(getActivityNotNull());
        }
        // Marked unset so carregarValoresIniciais computes it, unless recuperarInstanceState
        // brings back a saved value.
        posicaoSelecionada = -1;
        recuperarInstanceState(savedInstanceState);
        carregarReferencias();
        carregarValoresIniciais();
        listener();
        // Info windows start as allowed; the marker click listeners read this flag and
        // onInfoWindowClick clears it.
        Maps.setShowMarket(getContext(), true);

        // The started state is checked first, because a started ride is also stored as accepted.
        if (Corrida.getCorridaIniciada(getContext(), indexCorrida)) {
            iniciarCorrida(false);
        } else if (Corrida.getCorridaAceita(getContext(), indexCorrida)) {
            btnIniciar.setVisibility(View.VISIBLE);
            btnTracarRota.setVisibility(View.VISIBLE);
            btnTracarRotaDestino.setVisibility(View.GONE);
            btnFinalizar.setVisibility(View.GONE);
            trEnderecoDestino.setVisibility(View.GONE);
        }
        // Has to exist before updateRota below posts the first refresh.
        handler = new Handler();
        FuncoesActivitys.menuNavigationItem(navigationView, toolbar, getContext(), FuncoesActivitys.MENU_CORRIDA);
        updateRota();
        SocketChat.iniciarServicoChat(getContext());
    }

    /**
     * Looks up the views used later. navigationView is taken from the activity rather than this
     * fragment's layout, so the hosting activity's layout must contain R.id.navigation_view.
     */
    private void carregarReferencias() {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        erl = (LinearLayout) view.findViewById(R.id.expandableLayout);
        navigationView = (NavigationView) getActivityNotNull().findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        imbCancelar = (ImageButton) view.findViewById(R.id.imb_cancelar);
        fabMinimizar = (FloatingActionButton) view.findViewById(R.id.fab_minimizar);
        fabExpandir = (FloatingActionButton) view.findViewById(R.id.fab_expandir);
        fabAtualizarCorrida = (FloatingActionButton) view.findViewById(R.id.fab_atualizar_corrida);
        imbMyLocation = (ImageButton) view.findViewById(R.id.imb_my_location);
        tr_valorCorrida = (TableRow) view.findViewById(R.id.tr_valor_corrida);
        txtCliente = (TextView) view.findViewById(R.id.txt_cliente);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_carregar);
        indicarDestinos = (TextView) view.findViewById(R.id.txtQtdDestinos);
        rlDestino = (RelativeLayout) view.findViewById(R.id.rl_endereco_destino);
        txtEnderecoDestino = (TextView) view.findViewById(R.id.txt_endereco_destino);
        txtEnderecoOrigem = (TextView) view.findViewById(R.id.txt_endereco_origem);
        txtPontoReferencia = (TextView) view.findViewById(R.id.txt_ponto_referencia);
        btnTracarRota = (Button) view.findViewById(R.id.btn_tracar_rota);
        trEnderecoDestino = (TableRow) view.findViewById(R.id.tr_endereco_destino);
        btnIniciar = (Button) view.findViewById(R.id.btn_iniciar);
        btnFinalizar = (Button) view.findViewById(R.id.btn_finalizar);
        btnTracarRotaDestino = (Button) view.findViewById(R.id.btn_tracar_rota_destino);
        tr_carregar = (TableRow) view.findViewById(R.id.tr_carregar);
        tr_trajeto_iniciar_encerrar = (TableRow) view.findViewById(R.id.tr_trajeto_iniciar_encerrar);
        llDetalhesCampany = (LinearLayout) view.findViewById(R.id.ll_detalhes_campany);
        txtClienteCompanyName = (TextView) view.findViewById(R.id.txt_company_name);
        txtComplementoEnd = (TextView) view.findViewById(R.id.txt_compl_end);
        txtDetalhes = (TextView) view.findViewById(R.id.txt_detalhes);
        btnMensagem = (Button) view.findViewById(R.id.btn_mensagem);
        btnTelefone = (Button) view.findViewById(R.id.btn_telefonar);
        tr_nome = (TableRow) view.findViewById(R.id.tr_cleinte);
        tr_nome_empresa = (TableRow) view.findViewById(R.id.tr_empresa_nome);
        tr_valores = (TableRow) view.findViewById(R.id.tr_valores);
        txt_nome_empresa = (TextView) view.findViewById(R.id.txt_empresa);
        txt_total = (TextView) view.findViewById(R.id.txt_valorTotal);
        txt_a_receber = (TextView) view.findViewById(R.id.txt_valorareceber);
        txt_troco = (TextView) view.findViewById(R.id.txt_valor_troco);
        txt_valor_corrida = (TextView) view.findViewById(R.id.txt_valor_corrida);
        // Replacing the app bar's behaviour with one whose canDrag returns false stops the app bar
        // from being dragged by touches on its own area.
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        params.setBehavior(behavior);
    }

    /**
     * Shows the client name when a user is stored for the slot, otherwise the company's trade
     * name, then fills the destination panel.
     */
    private void carregarValoresIniciais() {
        // True only when getUsuario returns a non-null, non-blank string; the call button listener
        // uses the same test to choose between the user's and the company's phone.
        if (Corrida.getUsuario(getContext(), indexCorrida) != null && (Corrida.getUsuario(getContext(), indexCorrida) == null || !Corrida.getUsuario(getContext(), indexCorrida).trim().equals(""))) {
            txtCliente.setText(Corrida.getUsuarioNome(getContext(), indexCorrida));
            tr_nome.setVisibility(View.VISIBLE);
        } else {
            txt_nome_empresa.setText(Corrida.getEmpresaNomeFantasia(getContext(), indexCorrida));
            tr_nome_empresa.setVisibility(View.VISIBLE);
        }
        // Refreshing the ride from the server is offered only before the ride starts.
        if (Corrida.getCorridaIniciada(getContext(), indexCorrida)) {
            fabAtualizarCorrida.setVisibility(View.GONE);
        }
        // A restored position is kept; only an unset one is recomputed.
        if (posicaoSelecionada < 0) {
            posicaoSelecionada = posicaoAtiva();
        }
        carregarValoresDestino();
    }

    /**
     * Refills the destination panel from storage for the current slot and posicaoSelecionada. It
     * runs at start-up, from iniciarCorrida, after the user picks another destination and after an
     * intermediate delivery, so every text is rebuilt from storage each time.
     */
    private void carregarValoresDestino() {

        // Service ids 1 and 6 show the company client block (address complement, reference point
        // and client name), and only after the ride has started.
        if ((Motorista.getIdServico(getContext(), 0) == 1) || (Motorista.getIdServico(getContext(), 0) == 6)) {
            if (!Corrida.getCorridaIniciada(getContext(), indexCorrida)) {
                llDetalhesCampany.setVisibility(View.GONE);
            } else {
                llDetalhesCampany.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(Corrida.getAddressClientComplement(getContext(), posicaoSelecionada, indexCorrida))) {
                    txtComplementoEnd.setText("Compl. End.: " + Corrida.getAddressClientComplement(getContext(), posicaoSelecionada, indexCorrida));
                } else {
                    txtComplementoEnd.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(Corrida.getAddressClientReferencePoint(getContext(), posicaoSelecionada, indexCorrida))) {
                    txtPontoReferencia.setText("Ponto Refe.: " + Corrida.getAddressClientReferencePoint(getContext(), posicaoSelecionada, indexCorrida));
                } else {
                    txtPontoReferencia.setVisibility(View.GONE);
                }
                txtClienteCompanyName.setText("Cliente: " + Corrida.getClientCompanyName(getContext(), posicaoSelecionada, indexCorrida));
            }
        } else
            llDetalhesCampany.setVisibility(View.GONE);

        //Controlar exibição dos pedidos
        if (Motorista.isTaxi(getContext())) {
            // Taxi rides have one origin and one destination, so the taxi getters take only the
            // slot; the value text is followed directly by the payment type.
            txt_valor_corrida.setText("Valor dessa corrida: R$ " + Corrida.getRequestTaxiDriversValor(getContext(), indexCorrida) + "" + Corrida.getServicoTaxiTipoPagamento(getContext(), indexCorrida));
            txtEnderecoDestino.setText(Corrida.getServicoTaxiEnderecoDestino(getContext(), indexCorrida));
            txtEnderecoOrigem.setText(Corrida.getServicoTaxiEnderecoOrigem(getContext(), indexCorrida));
            // Details go through filtrarDetalhes, which hides the part after the first '|' until
            // the ride starts.
            txtDetalhes.setText("Detalhes: " + filtrarDetalhes(Corrida.getServicoTaxiEnderecoDestinoDetalhes(getContext(), indexCorrida)));
        } else {
            // The '+N' badge for other pending destinations appears only after start.
            if (Corrida.getCorridaIniciada(getContext(), indexCorrida)) {
                exibirIndicativo();
            }
            // With more than one destination still pending the button reads 'Entregue' and marks
            // only the current destination; otherwise it reads 'Finalizar' and the next press ends
            // the ride through the server. Example: 3 destinations with '0;' done leaves 2
            // pending, so 'Entregue'.
            if ((Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida) > 1) && qtdPedidoSemConcluir() > 1)
                btnFinalizar.setText("Entregue");
            else
                btnFinalizar.setText("Finalizar");

            txt_valor_corrida.setText("Valor dessa corrida: R$ " + Corrida.getServicoEntregaValor(getContext(), posicaoSelecionada, indexCorrida) + "" + Corrida.getServicoEntregaTipoPagamento(getContext(), posicaoSelecionada, indexCorrida));
            // Prefixes the 1-based position, so index 0 shows as '1 <address>'.
            txtEnderecoDestino.setText(posicaoSelecionada + 1 + " " + Corrida.getServicoEntregaEnderecoDestino(getContext(), posicaoSelecionada, indexCorrida));
            txtEnderecoOrigem.setText(Corrida.getServicoEntregaEnderecoOrigem(getContext(), posicaoSelecionada, indexCorrida));
            txtDetalhes.setText("Detalhes: " + filtrarDetalhes(Corrida.getServicoEntregaEnderecoDestinoDetalhes(getContext(), posicaoSelecionada, indexCorrida)));
        }
        // The amount to collect, order total and change are filled from the delivery getters for
        // the selected destination in both branches.
        txt_a_receber.setText("R$ " + Corrida.getServicoEntregaValorARecever(getContext(), posicaoSelecionada, indexCorrida));
        txt_total.setText("Valor do pedido R$ " + Corrida.getServicoEntregaValorTotal(getContext(), posicaoSelecionada, indexCorrida) + " " + Corrida.getServicoEntregaTipoPagamento(getContext(), posicaoSelecionada, indexCorrida));
        txt_troco.setText("R$ " + Corrida.getServicoEntregaTroco(getContext(), posicaoSelecionada, indexCorrida));
    }

    /**
     * Before the ride starts, when it is accepted but not started, only the text before the first
     * '|' is returned; example 'A|B' gives 'A'. Text without '|', and any text once the ride has
     * started, comes back unchanged.
     */
    private String filtrarDetalhes(String detalhes) {
        if (!Corrida.getCorridaIniciada(getContext(), indexCorrida) && Corrida.getCorridaAceita(getContext(), indexCorrida)) {
            String[] retorno = detalhes.split("\\|");
            if (retorno != null && retorno.length > 1) {
                return retorno[0];
            }
        }
        return detalhes;
    }

    /**
     * Restarts the map refresh loop: a queued run is removed first so it is replaced rather than
     * doubled, then a run is posted immediately.
     */
    public void updateRota() {
        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {

        }
        handler.post(runnable);
    }

    /**
     * One refresh cycle. doInBackground calls startAnim(false), which prepares the marker options
     * and launches FetchUrl for the route, and onPostExecute redraws both markers from those
     * options on the UI thread.
     */
    private class MapaTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            try {
                startAnim(false);
            } catch (Exception e) {

            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // Reschedules only while atualizarCaminho is still true, meaning startAnim did not
            // launch FetchUrl; when it did, FetchUrl.onProgressUpdate posts the next run instead.
            if (atualizarCaminho) {
                handler.postDelayed(runnable, 5000);
            }
            try {
                // Old markers are removed before new ones are added, so the map keeps one marker
                // per role.
                if (currLocationMarkerA != null) {
                    currLocationMarkerA.remove();
                    currLocationMarkerA = null;
                }
                if (currLocationMarkerB != null) {
                    currLocationMarkerB.remove();
                    currLocationMarkerB = null;
                }
                // Returning false keeps the map's default click handling, which centres on the
                // marker and opens its info window. The posted runnable also reopens the window
                // when the user had closed one before (flag false) and sets the flag back to true.
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {

                        if (marker != null) {

                            final Handler han = new Handler();
                            han.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!Maps.getShowMarket(getContext())) {
                                        Maps.setShowMarket(getContext(), true);
                                        marker.showInfoWindow();
                                    }
                                }
                            });

                        }
                        return false;
                    }
                });
                // The options come from the latest startAnim call, so the markers follow the
                // driver's stored position and the current target.
                currLocationMarkerA = mGoogleMap.addMarker(markerOptionsA);
                currLocationMarkerB = mGoogleMap.addMarker(markerOptionsB);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Returns the first destination index whose 'i;' entry is missing from the completed string
     * (for example '0;2;'). Example: '0;2;' with 3 destinations gives 1. A null or blank string,
     * all destinations completed, or an exception all give 0.
     */
    private int posicaoAtiva() {
        try {
            String corridaEfetuada = Corrida.getCorridasEfetuadas(getContext(), indexCorrida);
            if (corridaEfetuada != null) {
                if ((corridaEfetuada != null && corridaEfetuada.trim().length() == 0))
                    return 0;
                else {
                    for (int i = 0; i < Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida); i++) {
                        if (!corridaEfetuada.contains(i + ";")) {
                            return i;
                        }
                        if ((corridaEfetuada != null && corridaEfetuada.trim().length() == 0))
                            return i;
                    }
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    /**
     * Counts destinations whose 'i;' entry is missing from the completed string. Example: total 3
     * and '0;' gives 2. A blank or null string gives the full total, and on an exception the count
     * reached so far is returned.
     */
    private int qtdPedidoSemConcluir() {
        int tamanho = Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida);
        try {
            String corridaEfetuada = Corrida.getCorridasEfetuadas(getContext(), indexCorrida);
            if (corridaEfetuada != null) {
                if (corridaEfetuada != null && corridaEfetuada.trim().equals("")) //não houve nenhuma efetuada
                    return tamanho;
                else {
                    tamanho = 0;
                    for (int i = 0; i < Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida); i++) {
                        if (!corridaEfetuada.contains(i + ";")) {
                            tamanho++;
                        }
                    }
                    return tamanho;
                }
            }
        } catch (Exception e) {
            return tamanho;
        }
        return tamanho;
    }

    /**
     * Shows how many other destinations remain besides the current one. Example: 3 pending shows '
     * +2 '; from 10 pending the padding spaces are dropped, so 12 pending shows '+11'; one or none
     * hides the badge.
     */
    private void exibirIndicativo() {
        if ((qtdPedidoSemConcluir() > 1)) {
            if (qtdPedidoSemConcluir() < 10) {
                indicarDestinos.setText(" +" + (qtdPedidoSemConcluir() - 1) + " ");
            } else {
                indicarDestinos.setText("+" + (qtdPedidoSemConcluir() - 1));
            }
            indicarDestinos.setVisibility(View.VISIBLE);
        } else {
            indicarDestinos.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the buttons. Start, finish, cancel and refresh run TransationHandler on the
     * thread-pool executor, and the route buttons hand off to Waze or Google Maps.
     */
    private void listener() {
        // Calls the user's phone when a user is stored, otherwise the company's, after a yes/no
        // confirmation; a blank number only shows a warning.
        btnTelefone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String cliente_numero;
                if ((Corrida.getUsuario(getContext(), indexCorrida) != null && (Corrida.getUsuario(getContext(), indexCorrida) == null || !Corrida.getUsuario(getContext(), indexCorrida).trim().equals("")))) {
                    cliente_numero = Corrida.getUsuarioTelefone(getContext(), indexCorrida);
                } else {
                    cliente_numero = Corrida.getEmpresaTelefone(getContext(), indexCorrida);
                }
                if ((cliente_numero != null && !cliente_numero.trim().equals(""))) {
                    AlertasAndroid.alertaPadraoSimNao(getContext(), "Telefonar", "Deseja telefonar para o número " + cliente_numero, new AlertaPadraoCallback() {
                        @Override
                        public void yes() {
                            // ACTION_CALL dials directly rather than opening the dialer, and the
                            // platform requires the CALL_PHONE permission for it.
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            if ((Corrida.getUsuario(getContext(), indexCorrida) != null && (Corrida.getUsuario(getContext(), indexCorrida) == null || !Corrida.getUsuario(getContext(), indexCorrida).trim().equals("")))) {
                                callIntent.setData(Uri.parse("tel:" + Corrida.getUsuarioTelefone(getContext(), indexCorrida)));
                            } else {
                                callIntent.setData(Uri.parse("tel:" + Corrida.getEmpresaTelefone(getContext(), indexCorrida)));
                            }
                            startActivity(callIntent);
                        }

                        @Override
                        public void no() {
                        }
                    });
                } else {
                    Toasty.warning(getContext(), "Não há número para telefonar.").show();
                }
            }
        });

        btnMensagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the slot to ChatActivity under the extra 'indexCorrida'.
                Intent inent = new Intent(getContext(), ChatActivity.class);
                inent.putExtra("indexCorrida", indexCorrida);
                startActivity(inent);
            }
        });

        // Toggles the expandable details panel and swaps which of the two FABs is visible, so one
        // of them shows at a time.
        fabExpandir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (erl.getVisibility() == View.VISIBLE) {
                        erl.setVisibility(View.GONE);
                        fabExpandir.show();
                        fabMinimizar.hide();
                    } else {
                        erl.setVisibility(View.VISIBLE);
                        fabExpandir.hide();
                        fabMinimizar.show();
                    }
                } catch (Exception e) {

                }
            }
        });

        // Re-fetches the ride from the server; a successful answer can restart the activity (see
        // TransationHandler.onProgressUpdate).
        fabAtualizarCorrida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TransationHandler(ATUALIZAR_CORRIDA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        imbMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (erl.getVisibility() == View.VISIBLE) {
                        erl.setVisibility(View.GONE);
                        fabExpandir.show();
                        fabMinimizar.hide();
                    } else {
                        erl.setVisibility(View.VISIBLE);
                        fabExpandir.hide();
                        fabMinimizar.show();
                    }
                } catch (Exception e) {

                }
            }
        });

        // Centres the map on the driver's stored position through myLocation.
        imbMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLocation();
            }
        });

        // Same toggle as fabExpandir, reached from the other FAB.
        fabMinimizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (erl.getVisibility() == View.VISIBLE) {
                        erl.setVisibility(View.GONE);
                        fabExpandir.show();
                        fabMinimizar.hide();
                    } else {
                        erl.setVisibility(View.VISIBLE);
                        fabExpandir.hide();
                        fabMinimizar.show();
                    }
                } catch (Exception e) {

                }
            }
        });

        // With more than one destination pending, the current destination is marked delivered
        // locally through exibirDadosCorridaFinal, without a server call. Only the last
        // destination asks for confirmation and sends FINALIZAR_CORRIDA. Example: with 3
        // destinations and none done, the first two presses stay local and the third contacts the
        // server.
        btnFinalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (qtdPedidoSemConcluir() > 1 && Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida) > 1) {
                    exibirDadosCorridaFinal("");
                } else {
                    alert = AlertasAndroid.alertaPadraoSimNaoBuilder(getContext(), "Finalizar", "Deseja finalizar a corrida?", new AlertaPadraoCallback() {
                        @Override
                        public void yes() {
                            closeAlert();
                            if (Motorista.isTaxi(getContext())) {
                                // Taxi attempts are counted so that a third failed finish falls
                                // back to an estimated value in TransationHandler.
                                tentativaTaxiFinalizar++;
                                new TransationHandler(FINALIZAR_CORRIDA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            } else {
                                new TransationHandler(FINALIZAR_CORRIDA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }

                        @Override
                        public void no() {
                            closeAlert();
                        }
                    }).create();
                    alert.show();
                }
            }
        });

        // After confirmation, hides the cancel button and disables start and route while the
        // request runs. The failure branch of TransationHandler re-enables them, and the success
        // branch calls cancelarCorrida(true).
        imbCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertasAndroid.alertaPadraoSimNao(getContext(), "Cancelar Corrida", "Deseja CANCELAR a corrida?", new AlertaPadraoCallback() {
                    @Override
                    public void yes() {
                        progressBar.setVisibility(View.VISIBLE);
                        imbCancelar.setVisibility(View.GONE);
                        btnTracarRota.setEnabled(false);
                        btnIniciar.setEnabled(false);
                        new TransationHandler(CANCELAR_CORRIDA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    @Override
                    public void no() {
                    }
                });
            }
        });

        // Delivery only: with more than one destination, opens the destination picker.
        rlDestino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Motorista.isTaxi(getContext())) {
                    if (Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida) > 1) {
                        selecionarServicoEntrega();
                    } else {
                        Toasty.info(getContext(), "Você tem apenas um destino para seguir.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Swaps the action row for the loading row; TransationHandler swaps them back at the end
        // of onProgressUpdate whatever the result.
        btnIniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tr_carregar.setVisibility(View.VISIBLE);
                tr_trajeto_iniciar_encerrar.setVisibility(View.GONE);
                new TransationHandler(INICIAR_CORRIDA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Lets the driver open the route to the pickup point in Waze or Google Maps.
        btnTracarRota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Onde deseja visualizar a rota de origem?");
                builder.setPositiveButton("Waze", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        verLocalizacaoOrigemWaze();
                    }
                });
                builder.setNegativeButton("Google Maps", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        verLocalizacaoOrigemGoogleMaps();
                    }
                });
                builder.create().show();
            }
        });

        // Same choice for the route to the ride destination.
        btnTracarRotaDestino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Onde deseja visualizar a rota de destino?");
                builder.setPositiveButton("Waze", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        verLocalizacaoDestinoWaze();
                    }
                });
                builder.setNegativeButton("Google Maps", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        verLocalizacaoDestinoGoogleMaps();
                    }
                });
                builder.create().show();
            }
        });

    }

    private void verLocalizacaoOrigemWaze() {
        try {
            String url;
            if (Motorista.isTaxi(getContext())) {
                url = "waze://?ll=" + Corrida.getServicoTaxiCoordenadaOrigem(getContext(), indexCorrida).latitude + "," + Corrida.getServicoTaxiCoordenadaOrigem(getContext(), indexCorrida).longitude + "&z=12";
            } else {
                url = "waze://?ll=" + Corrida.getServicoEntregaCoordenadaOrigem(getContext(), posicaoSelecionada, indexCorrida).latitude + "," + Corrida.getServicoEntregaCoordenadaOrigem(getContext(), posicaoSelecionada, indexCorrida).longitude + "&z=12";
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
        }
    }

    /**
     * Builds a geo:lat,lng?q=<encoded address> URI restricted to the Google Maps package, so only
     * that app can take it; without it the store page opens. The query is the address shown in
     * txtEnderecoOrigem.
     */
    private void verLocalizacaoOrigemGoogleMaps() {
        try {
            Uri gmmIntentUri;
            if (Motorista.isTaxi(getContext())) {
                gmmIntentUri = Uri.parse("geo:" + Corrida.getServicoTaxiCoordenadaOrigem(getContext(), indexCorrida).latitude + "," + Corrida.getServicoTaxiCoordenadaOrigem(getContext(), indexCorrida).longitude + "?q=" + Uri.encode(txtEnderecoOrigem.getText().toString()));
            } else {
                gmmIntentUri = Uri.parse("geo:" + Corrida.getServicoEntregaCoordenadaOrigem(getContext(), posicaoSelecionada, indexCorrida).latitude + "," + Corrida.getServicoEntregaCoordenadaOrigem(getContext(), posicaoSelecionada, indexCorrida).longitude + "?q=" + Uri.encode(txtEnderecoOrigem.getText().toString()));
            }
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
        }
    }

    /**
     * Same as the origin variant, for the ride destination. The query is the shown destination
     * text without its first character; for deliveries that character is the start of the position
     * prefix added in carregarValoresDestino.
     */
    private void verLocalizacaoDestinoGoogleMaps() {
        try {
            Uri gmmIntentUri;
            if (Motorista.isTaxi(getContext())) {
                gmmIntentUri = Uri.parse("geo:" + Corrida.getServicoTaxiCoordenadaDestino(getContext(), indexCorrida).latitude + "," + Corrida.getServicoTaxiCoordenadaDestino(getContext(), indexCorrida).longitude + "?q=" + Uri.encode(txtEnderecoDestino.getText().toString().substring(1)));
            } else {
                gmmIntentUri = Uri.parse("geo:" + Corrida.getServicoEntregaCoordenadaDestino(getContext(), posicaoSelecionada, indexCorrida).latitude + "," + Corrida.getServicoEntregaCoordenadaDestino(getContext(), posicaoSelecionada, indexCorrida).longitude + "?q=" + Uri.encode(txtEnderecoDestino.getText().toString().substring(1)));
            }
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
        }
    }

    /**
     * Waze link to the ride destination, with the same store fallback as the origin variant.
     */
    private void verLocalizacaoDestinoWaze() {
        try {
            String url;
            if (Motorista.isTaxi(getContext())) {
                url = "waze://?ll=" + Corrida.getServicoTaxiCoordenadaDestino(getContext(), indexCorrida).latitude + "," + Corrida.getServicoTaxiCoordenadaDestino(getContext(), indexCorrida).longitude + "&z=12";
            } else {
                url = "waze://?ll=" + Corrida.getServicoEntregaCoordenadaDestino(getContext(), posicaoSelecionada, indexCorrida).latitude + "," + Corrida.getServicoEntregaCoordenadaDestino(getContext(), posicaoSelecionada, indexCorrida).longitude + "&z=12";
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
        }
    }

    /**
     * Saves the selected destination, the taxi finish attempts and the slot so
     * recuperarInstanceState can restore them after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_POSICAO_SELECIONADA, posicaoSelecionada);
        outState.putInt(KEY_TENTATIVA_FINALIZAR_TAXI, tentativaTaxiFinalizar);
        outState.putInt(KEY_INDEX_CORRIDA, indexCorrida);
    }

    /**
     * Overrides the defaults set in onActivityCreated; with no bundle those defaults stay.
     */
    private void recuperarInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            posicaoSelecionada = savedInstanceState.getInt(KEY_POSICAO_SELECIONADA);
            tentativaTaxiFinalizar = savedInstanceState.getInt(KEY_TENTATIVA_FINALIZAR_TAXI);
            indexCorrida = savedInstanceState.getInt(KEY_INDEX_CORRIDA);
        }
    }

    /**
     * Enables the map's my-location layer when fine location is granted. Otherwise it requests the
     * permission and returns, and onRequestPermissionsResult calls back into this method once the
     * permission is granted.
     */
    private void enableMyLocation() {
        try {
            // 1. Check if permissions are granted, if so, enable the my location layer
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionUtils.requestPermission(getActivityNotNull(), LOCATION_PERMISSION_REQUEST_CODE,
                        Manifest.permission.ACCESS_FINE_LOCATION, true);
                return;
            }
            if (mGoogleMap != null) {
                mGoogleMap.setMyLocationEnabled(true);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, so only the location request can enable the
        // layer.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }
        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        }
    }

    /**
     * Builds the Roads snapToRoads URL for the path actually driven: the real start saved by
     * startVerificacaoLocalidade, the filtered GPS points from wayPointsUrl, and the real end.
     * When no real destination is stored yet, the current position is stored as it and destino
     * keeps its previous value.
     */
    private String calcularQuilometrosLocalOrigemParaDestino() {
        //Recuperar dados de origem(lat, lng) e destino(lat,lng)
        origem = new LatLng(Double.parseDouble(Usuario.getLatitudeOrigemRealCorrida(getContext())), Double.parseDouble(Usuario.getLongitudeOrigemRealCorrida(getContext())));
        if (Usuario.isNotLocalidadeDestinoReal(getContext())) {
            Usuario.setLatitudeDestinoRealCorrida(getContext(), Usuario.getLatitude(getContext()));
            Usuario.setLongitudeDestinoRealCorrida(getContext(), Usuario.getLongitude(getContext()));
        } else {
            destino = new LatLng(Double.parseDouble(Usuario.getLatitude(getContext())), Double.parseDouble(Usuario.getLongitude(getContext())));
        }
        if (origem != null) {
            Teste.escreverTeste(getContext(), "origem latitude = " + origem.latitude + " longitude = " + origem.longitude);
        }
        if (destino != null) {
            Teste.escreverTeste(getContext(), "destino latitude = " + destino.latitude + " longitude = " + destino.longitude);
        }
        return getUrlKmRoads(wayPointsUrl(origem, destino));
    }

    /**
     * Dismisses whatever dialog alert currently holds; the try covers a null alert or one already
     * gone.
     */
    private void closeAlert() {
        try {
            alert.dismiss();
            alert.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * Switches the screen to the started layout and marks the ride started and location collection
     * active in storage. For taxis the flag starts the 30-second GPS alarm: the start button
     * passes true, while reopening a started ride passes false, so the collected trail and the
     * real start are not reset.
     */
    private void iniciarCorrida(boolean iniciarVeficacaoLocalidade) {
        btnIniciar.setVisibility(View.GONE);
        btnTracarRota.setVisibility(View.GONE);
        btnTracarRotaDestino.setVisibility(View.VISIBLE);
        btnFinalizar.setVisibility(View.VISIBLE);
        trEnderecoDestino.setVisibility(View.VISIBLE);
        tr_valorCorrida.setVisibility(View.VISIBLE);
        imbCancelar.setVisibility(View.GONE);
        Corrida.setCorridaIniciada(getContext(), true, indexCorrida);
        Local.setAtivarColeta(getContext(), true);
        if (Motorista.isTaxi(getContext())) {
            if (iniciarVeficacaoLocalidade)
                startVerificacaoLocalidade(getContext(), 30);
            txtDetalhes.setText("Detalhes: " + filtrarDetalhes(Corrida.getServicoTaxiEnderecoDestinoDetalhes(getContext(), indexCorrida)));
        } else {
            tr_valores.setVisibility(View.GONE);
            tr_valores.setVisibility(View.VISIBLE);
            // Tells the driver that tapping the destination chooses among several.
            if ((Corrida.getCorridaIniciada(getContext(), indexCorrida) && Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida) > 1))
                Toasty.info(getContext(), "Click no destino para selecionar um dos " + Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida) + " destinos.", Toast.LENGTH_SHORT).show();
            txtDetalhes.setText("Detalhes: " + filtrarDetalhes(Corrida.getServicoEntregaEnderecoDestinoDetalhes(getContext(), posicaoSelecionada, indexCorrida)));
        }
        // Refills the texts because the started state changes what they show (company block,
        // badge, details).
        carregarValoresDestino();
    }

    /**
     * Cancels the repeating alarm and stops the GPS service. The PendingIntent is rebuilt with the
     * same component and request code 0 as in startVerificacaoLocalidade, so AlarmManager treats
     * it as the same one and cancel removes it.
     */
    public static void stopVeficacaoLocalidade(Context context) {
        try {
            Intent alarm = new Intent(context, GPSAnalisarRota.class);
            PendingIntent recurringAlarm = PendingIntent.getService(context, 0, alarm, PendingIntent.FLAG_MUTABLE);
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarms.cancel(recurringAlarm);
            context.stopService(alarm);
        } catch (Exception e) {

        }
    }

    /**
     * Builds a Directions API URL from the real start to the real end, with the driven points as
     * waypoints and answers in pt-BR. Example with waypoints 'a|b':
     * 'origin=..&destination=..&waypoints=a|b&sensor=false&key=..&language=pt-BR'; without
     * waypoints a single '&' still separates destination from sensor.
     */
    private String getUrlKm(LatLng originMoto, LatLng destinoOrigem, String wayPoints) {
        // Origem do trajeto
        String str_origm = "origin=" + originMoto.latitude + "," + originMoto.longitude;

        // Destino do trajeto
        String str_dest = "destination=" + destinoOrigem.latitude + "," + destinoOrigem.longitude;

        // Setting waypoints to the origem and destination path
        String waypoints = "";

        if (wayPoints != null && !wayPoints.trim().equals("")) {
            waypoints = "&waypoints=" + wayPoints + "&";
        } else {
            waypoints = "&";
        }

        String sensor = "sensor=false";

        // Monta string final com variaveis necessárias para pesquisa
        String parameters = str_origm + "&" + str_dest + waypoints + sensor + "&key=" + getString(R.string.key_mapsRota) + "&language=pt-BR";

        // Build the full origem string for the request
        String url = "https://maps.googleapis.com/maps/api/directions/json?" + parameters;

        // Keeps the last URL built here in storage under KEY_URL_ENVIADA_1.
        ReadWriter.grava("KEY_URL_ENVIADA_1", url, getContext());
        // Return the origem string
        return url;
    }

    /**
     * Builds a Roads API snapToRoads URL. The path is the '|'-separated 'lat,lng' list from
     * wayPointsUrl, and interpolate=true asks the service for extra points along the road between
     * them.
     */
    private String getUrlKmRoads(String wayPoints) {
        // Pontos do caminho percorrido
        String waypoints = "";
        if (wayPoints != null && !wayPoints.trim().equals("")) {
            waypoints = wayPoints + "&";
        } else {
            waypoints = "&";
        }
        String sensor = "interpolate=true";

        String parameters = waypoints + sensor + "&" + "key=" + getString(R.string.key_mapsRota);

        // path=-35.27801,149.12958|-35.28032,149.12907|-35.28099,149.12929|-35.28144,149.12984&interpolate=true&key=YOUR_API_KEY
        String url = "https://roads.googleapis.com/v1/snapToRoads?path=" + parameters;

        // Keeps the last URL built here in storage under KEY_URL_ENVIADA.
        ReadWriter.grava("KEY_URL_ENVIADA", url, getContext());
        return url;
    }

    /**
     * Resets the collected GPS trail, stores the current position as the real start, and schedules
     * GPSAnalisarRota as a repeating RTC_WAKEUP alarm that fires first right away. Example: 30
     * seconds gives an interval of 30 × 1000 = 30 000 ms. The platform may deliver repeating
     * alarms inexactly.
     */
    public void startVerificacaoLocalidade(Context mContext, long segundos) {
        Corrida.setCorridaColetaLocalidade(mContext, "");
        Corrida.setQuantidadeCorridaColetaLocalidade(mContext, 0);
        Corrida.setUltimaCorridaColetaLocalidade(mContext, "");
        Usuario.setLatitudeOrigemRealCorrida(mContext, Usuario.getLatitude(mContext));
        Usuario.setLongitudeOrigemRealCorrida(mContext, Usuario.getLongitude(mContext));
        ReadWriter.grava("KEY_TESTE", "", mContext);
        Calendar cal = Calendar.getInstance();
        Intent intent = new Intent(mContext, GPSAnalisarRota.class);
        PendingIntent pintent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_MUTABLE);
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (segundos * 1000), pintent);
    }

    /**
     * Same alarm as startVerificacaoLocalidade, without resetting the trail or the start point, so
     * a collection already in progress continues.
     */
    public static void startVerificacaoLocalidadeGPS(Context mContext, long segundos) {
        Calendar cal = Calendar.getInstance();
        Intent intent = new Intent(mContext, GPSAnalisarRota.class);
        PendingIntent pintent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_MUTABLE);
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (segundos * 1000), pintent);
    }

    /**
     * Turns a snapToRoads response into a Directions URL. The snapped points become waypoints,
     * thinned to about 23 when there are more. When the JSON has no 'snappedPoints', the exception
     * leaves coordenadas empty and getUrlKm builds a URL without waypoints.
     */
    public String verificarCoordenadasRoads(Context mContext, String stringBuilder) {
        String coordenadas = "";
        try {
            JSONObject result = new JSONObject(stringBuilder);
            JSONArray array = result.getJSONArray("snappedPoints");
            if (array != null) {
                // Keeps every c-th point, with c = length / 23 rounded up. Example: 50 points
                // gives c = 3, and counting from 1 keeps indexes 2, 5, 8 … 47, which is 16 points;
                // 23 points or fewer are all kept.
                if (array.length() > 23) {
                    BigDecimal t23 = new BigDecimal(23);
                    BigDecimal length = new BigDecimal(array.length());
                    BigDecimal c = length.divide(t23, RoundingMode.UP);
                    long count = 1;
                    try {
                        for (int k = 0; k < array.length(); k++) {
                            JSONObject jsonArray = array.getJSONObject(k);
                            JSONObject location = jsonArray.getJSONObject("location");
                            String latitude = location.getString("latitude");
                            String longitude = location.getString("longitude");
                            if (count == c.longValue()) {
                                coordenadas += latitude + "," + longitude + "|";
                                count = 0;
                            }
                            count++;
                        }
                    } catch (Exception err) {
                    }
                } else {
                    for (int k = 0; k < array.length(); k++) {
                        JSONObject jsonArray = array.getJSONObject(k);
                        JSONObject location = jsonArray.getJSONObject("location");
                        String latitude = location.getString("latitude");
                        String longitude = location.getString("longitude");
                        coordenadas += latitude + "," + longitude + "|";
                    }
                }
            }
            // Drops the trailing '|'.
            coordenadas = coordenadas.substring(0, coordenadas.length() - 1);
        } catch (Exception err) {
        }
        // The start and end come from the stored real coordinates, not from the snapped points.
        return getUrlKm(new LatLng(Double.parseDouble(Usuario.getLatitudeOrigemRealCorrida(getContext())), Double.parseDouble(Usuario.getLongitudeOrigemRealCorrida(getContext()))), new LatLng(Double.parseDouble(Usuario.getLatitudeDestinoRealCorrida(getContext())), Double.parseDouble(Usuario.getLongitudeDestinoRealCorrida(getContext()))), coordenadas);
    }

    /**
     * Sums the distance text of each leg of the first route in a Directions response, in
     * kilometres, with the numbers parsed by FuncoesAndroid.pegarValorCampo. Example: legs '850 m'
     * and '2 km' give 0.850 + 2 = 2.850. A leg that fails to parse counts 0, and an unreadable
     * response returns 0.
     */
    public BigDecimal kmRodadoPeloMotorista(Context mContext, String stringBuilder) {
        BigDecimal retorno = new BigDecimal(0);
        try {
            JSONObject result = new JSONObject(stringBuilder);
            JSONArray array = result.getJSONArray("routes");
            JSONObject routes = array.getJSONObject(0);
            JSONArray legs = routes.getJSONArray("legs");
            BigDecimal distance = new BigDecimal(0);
            for (int i = 0; i < legs.length(); i++) {
                JSONObject stepsIndex = legs.getJSONObject(i);
                JSONObject distanceObject = stepsIndex.getJSONObject("distance");
                //Metros
                try {
                    // Both suffixes are stripped first; a text with 'm' but without 'km' is in
                    // metres and is scaled by 0.001.
                    String kmString = distanceObject.getString("text").replace("km", "").replace("m", "").trim();
                    if (distanceObject.getString("text").contains("m") && !distanceObject.getString("text").contains("km")) {
                        distance = FuncoesAndroid.pegarValorCampo(kmString).multiply(new BigDecimal("0.001"));
                    } else {
                        distance = FuncoesAndroid.pegarValorCampo(kmString);
                    }
                } catch (Exception errorDistancia) {
                    distance = new BigDecimal(0);
                }
                retorno = retorno.add(distance);
            }
            Teste.escreverTeste(mContext, "-->> Distância total: " + retorno.toString() + "km <<--");
        } catch (Exception e) {
        }
        return retorno;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the screen as closed in storage under KEY_TELA_ABERTA.
        ReadWriter.gravaBoolean("KEY_TELA_ABERTA", false, getContext());
    }

    /**
     * Stops ServicoVerificacaoApp and removes the queued map refresh. A FetchUrl already running
     * can still post one more run when it completes.
     */
    @Override
    public void onPause() {
        super.onPause();
        ServicoVerificacaoApp.desliga();
        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {

        }
    }

    /**
     * Keeps the map and installs the custom info window and the close-on-click listener. Once the
     * tiles load it runs startAnim(true), which centres on the driver and lets the first route
     * animation call myLocation.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapterMaps(getContext()));
        mGoogleMap.setOnInfoWindowClickListener(this);
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                startAnim(true);
            }
        });
    }

    private void myLocation() {
        if (mGoogleMap != null) {
            // Skipped when both stored coordinates are null or '0'. Otherwise marker A is replaced
            // with a titled 'Você está aqui' marker and the camera jumps to zoom 16 on it.
            if ((Usuario.getLatitude(getContext()) == null || (Usuario.getLatitude(getContext()) != null && Usuario.getLatitude(getContext()).equals("0"))) && (Usuario.getLongitude(getContext()) == null || (Usuario.getLongitude(getContext()) != null && Usuario.getLongitude(getContext()).equals("0")))) {

            } else {
                if (currLocationMarkerA != null) {
                    currLocationMarkerA.remove();
                    currLocationMarkerA = null;
                }

                LatLng origemCliente = new LatLng(Double.parseDouble(Usuario.getLatitude(getContext())), Double.parseDouble(Usuario.getLongitude(getContext())));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(origemCliente);
                markerOptions.title("Você está aqui");
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_local_b));
                currLocationMarkerA = mGoogleMap.addMarker(markerOptions);
                // Same click handling as in MapaTask: default behaviour plus reopening a window
                // the user had closed.
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {

                        if (marker != null) {

                            final Handler han = new Handler();
                            han.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!Maps.getShowMarket(getContext())) {
                                        Maps.setShowMarket(getContext(), true);
                                        marker.showInfoWindow();
                                    }
                                }
                            });

                        }
                        return false;
                    }
                });
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origemCliente, 16.0F));
            }
        }
    }

    /**
     * Prepares one refresh. It picks the target, stores marker options for MapaTask, seeds the
     * route with the straight line from driver to target and starts FetchUrl for the real route.
     * With moverCaminho true, on the first load, the camera also jumps to the driver at zoom 16.
     */
    private void startAnim(boolean moverCaminho) {
        atualizarCaminho = true;
        if (mGoogleMap != null) {
            // Nothing is drawn until a position is stored; atualizarCaminho then stays true so
            // MapaTask keeps retrying.
            if ((Usuario.getLatitude(getContext()) == null || (Usuario.getLatitude(getContext()) != null && Usuario.getLatitude(getContext()).equals("0"))) && (Usuario.getLongitude(getContext()) == null || (Usuario.getLongitude(getContext()) != null && Usuario.getLongitude(getContext()).equals("0")))) {
            } else {
                LatLng origemMoto;
                try {
                    origemMoto = new LatLng(Double.parseDouble(Usuario.getLatitude(getContext())), Double.parseDouble(Usuario.getLongitude(getContext())));
                } catch (Exception e) {
                    // An unparsable stored coordinate puts the driver at 0,0 instead of aborting
                    // the refresh.
                    origemMoto = new LatLng(0, 0);
                }
                MarkerOptions markerOptionsA = new MarkerOptions();
                markerOptionsA.position(origemMoto);
                markerOptionsA.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_local_b));
                this.markerOptionsA = markerOptionsA;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(origemMoto);
                LatLng destino;
                BitmapDescriptor icoDestino;
                //Corrida iniciada
                if (Corrida.getCorridaIniciada(getContext(), indexCorrida)) {
                    icoDestino = BitmapDescriptorFactory.fromResource(R.mipmap.ic_local_d);
                    if (Motorista.isTaxi(getContext())) {
                        destino = Corrida.getServicoTaxiCoordenadaDestino(getContext(), indexCorrida);
                    } else {
                        //Entrega
                        destino = Corrida.getServicoEntregaCoordenadaDestino(getContext(), posicaoSelecionada, indexCorrida);
                    }
                } else {
                    //Não iniciou corrida mas ja aceitou
                    icoDestino = BitmapDescriptorFactory.fromResource(R.mipmap.ic_local_c);
                    if (Motorista.isTaxi(getContext())) {
                        destino = Corrida.getServicoTaxiCoordenadaOrigem(getContext(), indexCorrida);
                    } else {
                        destino = Corrida.getServicoEntregaCoordenadaOrigem(getContext(), posicaoSelecionada, indexCorrida);
                    }
                }
                builder.include(destino);
                MarkerOptions markerOptionsD = new MarkerOptions();
                markerOptionsD.position(destino);
                markerOptionsD.icon(icoDestino);
                this.markerOptionsB = markerOptionsD;
                // The list is reused; its two points are the fallback drawn when the Directions
                // download brings no route.
                if (bangaloreRoute == null) {
                    bangaloreRoute = new ArrayList<LatLng>();
                } else {
                    bangaloreRoute.clear();
                }
                bangaloreRoute.add(origemMoto);
                bangaloreRoute.add(destino);
                String url = getUrl(origemMoto, destino);
                new FetchUrl(moverCaminho).execute(url);
                // Marks the hand-off to FetchUrl, which takes over rescheduling the next refresh.
                atualizarCaminho = false;
                if (mGoogleMap != null && moverCaminho) {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(origemMoto, 16.0F));
                }
            }
        }
    }

    /**
     * Animates the route. A non-null list replaces bangaloreRoute, while null keeps the two-point
     * line from startAnim. With moverCaminho true it also recentres on the driver through
     * myLocation. Errors from the animator are swallowed so the refresh loop continues.
     */
    public void setAnimation(List<LatLng> coordenadasRoads, boolean moverCaminho) {
        if (coordenadasRoads != null) {
            bangaloreRoute = coordenadasRoads;
        }
        try {
            MapAnimator.getInstance().animateRoute(mGoogleMap, bangaloreRoute);
            if (moverCaminho) {
                myLocation();
            }
        } catch (Exception mEx) {
        }
    }



    /**
     * Info-window renderer that reuses one inflated custom_info_window view for each marker and
     * sets only its title, empty when the marker has none. The constructor casts the context to
     * AppCompatActivity, so it has to be created with an activity context.
     */
    public class CustomInfoWindowAdapterMaps implements GoogleMap.InfoWindowAdapter {

        private final View view;

        public CustomInfoWindowAdapterMaps(Context context) {
            view = ((AppCompatActivity) context).getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            String title = marker.getTitle();
            final TextView titleUi = ((TextView) view.findViewById(R.id.title));
            if (title != null) {
                titleUi.setText(title);
            } else {
                titleUi.setText("");
            }
            String snippet = marker.getSnippet();
            ImageButton fechar = ((ImageButton) view.findViewById(R.id.imb_close));
            return this.view;
        }

        /**
         * Never consulted while getInfoWindow returns a view, since that view replaces the whole
         * default window.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    /**
     * Plain Directions API URL from driver to target, without waypoints or language, in the form
     * 'origin=lat1,lng1&destination=lat2,lng2&sensor=false&key=..'; FetchUrl downloads it.
     */
    private String getUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor enabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&key=" + getString(R.string.key_mapsRota);

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }

    /**
     * Builds the 'lat,lng|…' path for snapToRoads: the origin, then the collected positions where
     * the driver actually moved, then the destination. When more than 100 points qualify, only an
     * evenly spaced share of them is kept.
     */
    private String wayPointsUrl(LatLng origem, LatLng destino) {
        Teste.escreverTeste(getContext(), "----- INICIO VERIFICAÇÃO DISTANCIA WAYPOINTS -----");
        String wayPoints = (origem != null ? origem.latitude : "null") + "," + (origem != null ? origem.longitude : "null");
        // Collected positions are stored as 'lat,lng' entries separated by ';'. The loop starts at
        // 1, so entry 0 is not considered.
        String[] coletas = Corrida.getCorridaColetaLocalidade(getContext()).split(";");
        List<String> pontos = new ArrayList<>();
        // Guarda apenas os trechos com deslocamento maior que 20 metros
        boolean anteriorAdicionado = false;
        // Keeps both ends of each consecutive pair more than 20 m apart, adding the first end only
        // if the previous pair was not kept. Example: p1–p2 30 m, p2–p3 10 m, p3–p4 25 m gives p1,
        // p2, p3, p4; p1–p2 30 m, p2–p3 30 m gives p1, p2, p3 without repeating p2.
        for (int i = 1; i < coletas.length; i++) {
            int proximo = i + 1;
            if (proximo < coletas.length) {
                if (DistanceCalculator.greatCircleInMeters(convertCoordenada(coletas[i]), convertCoordenada(coletas[proximo])) > 20.0) {
                    if (!anteriorAdicionado) {
                        pontos.add(coletas[i]);
                    }
                    pontos.add(coletas[proximo]);
                    anteriorAdicionado = true;
                } else {
                    anteriorAdicionado = false;
                }
            }
        }
        // Up to 100 points are all joined after the origin; example origin O with points p1 and p2
        // gives 'O|p1|p2'.
        if (pontos.size() > 0) {
            BigDecimal total = new BigDecimal(pontos.size());
            if (pontos.size() <= 100) {
                for (int i = 0; i < pontos.size(); i++) {
                    if (i == 0) {
                        wayPoints += "|";
                    }
                    if (i != pontos.size() - 1) {
                        wayPoints += pontos.get(i) + "|";
                    } else {
                        wayPoints += pontos.get(i);
                    }
                }
            } else {
                // Acima de 100 pontos, usa apenas um a cada intervalo
                BigDecimal intervalo = total.divide(new BigDecimal(100), RoundingMode.HALF_EVEN);
                // The interval is the point count divided by 100, rounded HALF_EVEN at scale 0.
                // Example: 250 points gives 2.5, rounded to 2, so every second point (indexes 1,
                // 3, 5 …) is kept; the trailing '|' is removed afterwards.
                boolean primeiro = true;
                long count = 1;
                try {
                    for (int i = 0; i < pontos.size(); i++) {
                        if (count == intervalo.longValue()) {
                            if (primeiro) {
                                wayPoints += "|";
                            }
                            wayPoints += pontos.get(i) + "|";
                            count = 0;
                            primeiro = false;
                        }
                        count++;
                    }
                } catch (Exception e) {
                }
                try {
                    wayPoints = wayPoints.substring(0, wayPoints.length() - 1);
                } catch (Exception e) {
                }
            }
        }
        // The destination is appended last; a null origin or destination is written as the text
        // 'null'.
        String retorno = wayPoints + "|" + (destino != null ? destino.latitude : "null") + "," + (destino != null ? destino.longitude : "null");
        Teste.escreverTeste(getContext(), "wayPoints coletados = " + retorno);
        Teste.escreverTeste(getContext(), "----- FIM VERIFICAÇÃO DISTANCIA WAYPOINTS -----");
        return retorno;
    }

    /**
     * Parses 'lat,lng'. A part that is missing or not a number becomes 0.0 instead of throwing.
     */
    private LatLng convertCoordenada(String coordenada) {
        String[] partes = coordenada.split(",");
        double longitude = 0.0;
        double latitude = 0.0;
        try {
            latitude = Double.parseDouble(partes[0]);
        } catch (Exception e) {
        }
        try {
            longitude = Double.parseDouble(partes[1]);
        } catch (Exception e) {
        }
        return new LatLng(latitude, longitude);
    }

    /**
     * A class to download data from Google Directions URL
     */
    private class FetchUrl extends AsyncTask<String, Integer, Void> {

        String data = "";
        private String stringResponse;
        private boolean etapaConcluida;
        private ArrayList<LatLng> points;
        private List<List<HashMap<String, String>>> respota;
        private List<LatLng> latLngs;
        /**
         * Passed to setAnimation as moverCaminho; it is true only for the first load started from
         * onMapReady.
         */
        private boolean iniciar;

        public FetchUrl(boolean iniciar) {
            this.iniciar = iniciar;
        }

        @Override
        protected Void doInBackground(String... url) {

            // Fetching the data from web service
            try {
                // Any failure leaves data empty and takes the no-route path below.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                // Erro encontrado
                data = "";
            }
            // An empty body means the download failed or was unsuccessful, so parsing is skipped.
            // publishProgress is then called directly so the refresh cycle continues.
            if (!TextUtils.isEmpty(data)) {
                parser(data);
            } else {
                publishProgress(0);
            }
            return null;
        }

        /**
         * Runs on the background thread. DataParser turns the Directions JSON into routes, each a
         * list of maps holding 'lat' and 'lng' strings, and all routes are flattened in order into
         * latLngs. publishProgress then hands the result to the UI thread.
         */
        protected void parser(String jsonData) {
            // Parsing the data in non-ui thread
            List<List<HashMap<String, String>>> routes = null;
            try {
                JSONObject jObject = new JSONObject(jsonData);
                DataParser parser = new DataParser();
                routes = parser.parse(jObject);
            } catch (Exception ex) {
                // Erro encontrado
                ex.printStackTrace();
            }
            // A JSON or parse failure leaves respota null, which onProgressUpdate treats as no
            // route.
            this.respota = routes;
            latLngs = new ArrayList<LatLng>();
            if (respota != null) {
                for (int i = 0; i < respota.size(); i++) {
                    points = new ArrayList<>();
                    // Fetching i-th route
                    List<HashMap<String, String>> path = respota.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                        latLngs.add(position);
                    }
                }
            }
            publishProgress(0);
        }

        /**
         * On the UI thread, draws latLngs, or the two-point fallback when no routes were parsed,
         * then schedules the next refresh in 5 s, which continues the loop started by updateRota.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (respota != null) {
                if (latLngs != null) {
                    setAnimation(latLngs, iniciar);
                } else {
                    setAnimation(null, iniciar);
                }
            } else {
                setAnimation(null, iniciar);
            }
            try {
                //Atualiza mapa em 5s
                handler.postDelayed(runnable, 5000);
            } catch (Exception e) {

            }
        }

        /**
         * A method to download json data from url
         */
        private String downloadUrl(String strUrl) {
            // Uses 20-second timeouts and no automatic retry. The body is returned only for a 2xx
            // status; any other status or an exception yields an empty string.
            try {

                OkHttpClient.Builder builderHttp = new OkHttpClient.Builder();
                builderHttp.connectTimeout(20, TimeUnit.SECONDS);
                builderHttp.readTimeout(20, TimeUnit.SECONDS);
                builderHttp.writeTimeout(20, TimeUnit.SECONDS);
                builderHttp.retryOnConnectionFailure(false);
                OkHttpClient client = builderHttp.build();
                Request request = new Request.Builder()
                        .url(strUrl)
                        .get()
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();
                if (request != null) {
                    Response response = client.newCall(request).execute();
                    stringResponse = response.body().string();
                    this.etapaConcluida = response.isSuccessful();
                }
                if (etapaConcluida) {
                    return stringResponse;
                }
            } catch (Exception e) {
                Log.i(TAG, "End erro downloadUrl analisarRequest");
            }
            return "";
        }
    }

    /**
     * Loads the stored vehicles into listaVeiculoVOs. doInBackground only relays the request code,
     * and the work happens in onProgressUpdate on the UI thread.
     */
    public class CarregamentoListHandler extends AsyncTask<Integer, String, String> {
        private Bitmap bitmap;

        @Override
        protected String doInBackground(Integer... compras) {
            int op = compras[0];
            if (op == VEICULOS) {
                publishProgress("veiculo");
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... resposta) {
            String paramentro = resposta[0];
            try {
                if (paramentro.equals("veiculo")) {
                    String veiculoJson = Veiculo.getVeiculoJson(getContext());
                    listaVeiculoVOs = new ArrayList<VeiculoVO>();
                    // The JSON array supplies only the count; each vehicle's fields come from the
                    // Veiculo getters by index. Example: 2 entries give two VeiculoVO built from
                    // indexes 0 and 1, each with descricao equal to modelo.
                    JSONArray resultJSONArray = new JSONArray(veiculoJson);
                    VeiculoVO vo[] = new VeiculoVO[resultJSONArray.length()];
                    for (int idx = 0; idx < resultJSONArray.length(); idx++) {
                        int id = Veiculo.getId(getContext(), idx);
                        String modelo = Veiculo.getModelo(getContext(), idx);
                        String placa = Veiculo.getPlaca(getContext(), idx);
                        String descricao = modelo;
                        String ano = Veiculo.getAno(getContext(), idx);
                        int tipoVeiculo = Veiculo.getIdTipoVeiculo(getContext(), idx);
                        vo[idx] = new VeiculoVO(id, modelo, placa, descricao, ano, tipoVeiculo);
                        listaVeiculoVOs.add(vo[idx]);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs one server action for this ride. onPreExecute shows a non-cancelable progress dialog
     * held in alert, doInBackground sends the request built by requestPorEtapas, and
     * onProgressUpdate applies the result on the UI thread; onPostExecute does nothing.
     */
    public class TransationHandler extends AsyncTask<Void, String, String> {
        private boolean etapaConcluida;
        private String stringResponse;
        private int paramentro = 0;
        private int codigo = 0;
        /**
         * erroTimeOut records that the request threw, for example on a timeout or connection
         * failure, instead of getting an HTTP answer; finalizou is set when onProgressUpdate has
         * run.
         */
        private boolean erroTimeOut, finalizou;

        public TransationHandler(int paramentro) {
            this.paramentro = paramentro;
            erroTimeOut = false;
            finalizou = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.alerta_analisando_dados, null, true);
            TextView txt = (TextView) view.findViewById(R.id.txt_texto);
            if (paramentro == INICIAR_CORRIDA) {
                txt.setText("Iniciando corrida...");
            } else if (paramentro == FINALIZAR_CORRIDA) {
                txt.setText("Finalizando corrida...");
            } else if (paramentro == CANCELAR_CORRIDA) {
                txt.setText("Cancelando corrida...");
            } else if (paramentro == ATUALIZAR_CORRIDA) {
                txt.setText("Atualizando corrida...");
            }
            builder.setView(view);
            builder.setCancelable(false);
            // Stored in the shared alert field so closeAlert can dismiss it; a dialog opened in
            // the meantime replaces that reference.
            alert = builder.create();
            alert.show();
        }

        @Override
        protected String doInBackground(Void... objetos) {
            // The defaults are not concluded and body '-', so a request that throws before
            // answering is handled as a failure.
            this.etapaConcluida = false;
            this.stringResponse = "-";
            try {
                OkHttpClient.Builder builderHttp = new OkHttpClient.Builder();
                // Finishing uses 20-second timeouts and the other actions 30 seconds.
                if (paramentro == FINALIZAR_CORRIDA) {
                    builderHttp.connectTimeout(20, TimeUnit.SECONDS);
                    builderHttp.readTimeout(20, TimeUnit.SECONDS);
                    builderHttp.writeTimeout(20, TimeUnit.SECONDS);
                } else {
                    builderHttp.connectTimeout(30, TimeUnit.SECONDS);
                    builderHttp.readTimeout(30, TimeUnit.SECONDS);
                    builderHttp.writeTimeout(30, TimeUnit.SECONDS);
                }
                // OkHttp does not retry after a connection failure, so a failed action is reported
                // instead of being resent.
                builderHttp.retryOnConnectionFailure(false);
                OkHttpClient client = builderHttp.build();
                Request request = requestPorEtapas(this.paramentro);
                analisarRequest(request, client);
            } catch (Exception e) {
                erroTimeOut = true;
                e.printStackTrace();
                Log.e(TAG, "erro = " + e);
            }
            Log.i(TAG, "stringResponse'= " + stringResponse + "\n etapaConcluida = " + etapaConcluida + " \n paramentro=" + paramentro + "\n código= " + codigo);
            // Delivers the body to onProgressUpdate on the UI thread, where all result handling
            // happens.
            publishProgress(stringResponse);
            return "";
        }

        /**
         * Executes synchronously and records the body, the HTTP code and whether the code is 2xx.
         * A null request, which is what an unknown operation code gives, leaves the defaults and
         * so counts as a failure.
         */
        public void analisarRequest(Request request, OkHttpClient client) throws Exception {
            if (request != null) {
                Response response = client.newCall(request).execute();
                this.stringResponse = response.body().string();
                this.codigo = response.code();
                this.etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onProgressUpdate(String... value) {
            String resposta = value[0];
            jsonBody = null;
            Log.e(TAG, " response" + resposta);
            if (etapaConcluida) {
                if (paramentro == INICIAR_CORRIDA) {
                    // Start succeeded: switch to the started layout and, for taxis, begin GPS
                    // collection.
                    iniciarCorrida(true);
                } else if (paramentro == ATUALIZAR_CORRIDA) {
                    // The body must be a JSON object. Reading 'value' as a String throws when it
                    // is missing or not a string, and that lands in the outer catch, which shows
                    // the connection toast or the server messages.
                    try {
                        jsonBody = new JSONObject(resposta);
                        Log.i("TEST", "jsonBody id = " + jsonBody.toString());
                        jsonBody = new JSONObject(jsonBody.toString());
                        Log.i("TEST", "id = " + (String) jsonBody.get("value"));
                        try {
                            int idServico = jsonBody.getInt("service_id");
                            int idStatus = jsonBody.getInt("status");
                            String retorno = jsonBody.toString();
                            // The ride belongs to the driver's current service, so it is stored
                            // for the slot and marked accepted. It is also marked started unless
                            // the status is 4. A sound then plays and IbolttActivity restarts with
                            // the stored ride. Example: status 4 leaves the ride accepted but not
                            // started.
                            if (idServico == Motorista.getIdServico(getContext(), 0)) {
                                Corrida.setCorridaJson(getContext(), retorno, indexCorrida);
                                Corrida.setCorridaAceita(getContext(), true, indexCorrida);
                                if (idStatus == 4) {
                                    Corrida.setCorridaIniciada(getContext(), false, indexCorrida);
                                } else {
                                    Corrida.setCorridaIniciada(getContext(), true, indexCorrida);
                                }
                                Motorista.setIdServico(getContext(), 0, idServico);
                                Intent it = new Intent(getContext(), IbolttActivity.class);
                                try {
                                    // Plays the bundled raw 'novacorrida' sound; if that fails,
                                    // the default notification sound plays instead.
                                    Uri notification = Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/novacorrida");
                                    Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
                                    r.play();
                                } catch (Exception e) {
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
                                    r.play();
                                }
                                // Clears the delivered list, so the refreshed ride starts with no
                                // destinations marked done.
                                Corrida.setCorridasEfetuadas(getActivityNotNull(), "", indexCorrida);
                                // FLAG_ACTIVITY_CLEAR_TOP brings an existing IbolttActivity to the
                                // top and closes the activities above it, and the current activity
                                // is finished.
                                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(it);
                                getActivityNotNull().finish();
                                AlertasAndroid.toastSucessoJsonArray("Corrida atualizada com sucesso.", getContext());
                            } else {
                                ServiceV0 servicoServer = Motorista.getServico(getContext(), Motorista.getIdServico(getContext(), 0));
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle("Corrida");
                                builder.setCancelable(false);
                                builder.setMessage("Você está vinculado a uma corrida de " + ((servicoServer != null && servicoServer.getNome() != null && !servicoServer.getNome().equals("")) ? servicoServer.getNome() : Motorista.nomeServicoPadrao(Motorista.getIdServico(getContext(), 0))) + ". Favor setar seu serviço adequadamente para resgatar a corrida! Selecione o serviço: " + Motorista.nomeServicoPadrao(idServico).toUpperCase() + ".");
                                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        new CarregamentoListHandler().execute(VEICULOS);
                                    }
                                });
                                builder.show();
                            }
                        } catch (JSONException e) {
                            Log.i(TAG, "erro url = " + e);
                        }
                    } catch (Exception e) {
                        //Erro ao converter de string para jsonobj
                        if (erroTimeOut) {
                            Toasty.error(getContext(), "Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
                        } else {
                            AlertasAndroid.mensagensJsonArray(resposta, getContext());
                        }
                    }
                } else if (paramentro == FINALIZAR_CORRIDA) {
                    //Taxi guarda o retorno e exibe os dados finais; entrega repassa o retorno
                    if (Motorista.isTaxi(getContext())) {
                        FinalCorridaTaxi.setFinalCorridaTaxiJson(getContext(), resposta);
                        exibirDadosCorridaFinal("");
                    } else {
                        exibirDadosCorridaFinal(resposta);
                    }
                } else if (paramentro == CANCELAR_CORRIDA) {
                    //Cancelada com sucesso
                    progressBar.setVisibility(View.GONE);
                    // cancelarCorrida(true) clears the local ride, reloads the screen for the
                    // other slot and opens CancelarCorridaActivity.
                    imbCancelar.setVisibility(View.VISIBLE);
                    cancelarCorrida(true);
                }
            } else {
                // A failed cancel restores the controls that were disabled when cancelling began.
                if (paramentro == CANCELAR_CORRIDA) {
                    progressBar.setVisibility(View.GONE);
                    imbCancelar.setVisibility(View.VISIBLE);
                    btnTracarRota.setEnabled(true);
                    btnIniciar.setEnabled(true);
                } else if (paramentro == FINALIZAR_CORRIDA && tentativaTaxiFinalizar >= 3) {
                    closeAlert();
                    Toasty.warning(getContext(), "Foram feitas 3(três) tentativas de finalização da corrida e não foi possível finalizar. O sistema exibirá um valor estimado.", Toast.LENGTH_LONG).show();
                    Teste.escreverTeste(getContext(), "RETORNO COM ERRO 3 TENTATIVAS  = " + resposta);
                    FinalCorridaTaxi.setFinalCorridaTaxiJson(getContext(), "erro");
                    exibirDadosCorridaFinal("");
                }
                // A request that threw gets the generic connection toast. Otherwise the server's
                // body is shown through AlertasAndroid.mensagensJsonArray.
                if (!(paramentro == FINALIZAR_CORRIDA_TAXI && tentativaTaxiFinalizar >= 3) && erroTimeOut) {
                    closeAlert();
                    Toasty.error(getContext(), " Não foi possível finalizar a corrida. Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
                } else {
                    AlertasAndroid.mensagensJsonArray(resposta, getContext());
                }
                // When the server says the ride does not exist, the local copy is cleared with
                // cancelarCorrida(false), which reloads the screen without opening the
                // cancelled-ride activity. A body that is not JSON with a 'message' is ignored
                // here.
                try {
                    jsonBody = new JSONObject(resposta);
                    String message = jsonBody.getString("message");
                    if (message != null && (message.trim().equals("Corrida inexistente!") || message.trim().contains("Corrida inexistente"))) {
                        cancelarCorrida(false);
                    }
                } catch (JSONException e) {
                    //Erro ao converter de string para jsonobj
                }
            }
            // Runs for every result: it closes the progress dialog and brings back the action row
            // hidden by the start button.
            closeAlert();
            tr_carregar.setVisibility(View.GONE);
            tr_trajeto_iniciar_encerrar.setVisibility(View.VISIBLE);
            finalizou = true;
        }

        @Override
        protected void onPostExecute(String value) {
        }

        /**
         * Builds the request for an operation code from the ride id in storage and the driver's
         * token. Any other code leaves it null.
         */
        public Request requestPorEtapas(int etapa) {
            Request request = null;
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            switch (etapa) {
                // Start: PUT to the taxi or delivery start URL plus the ride id, with the driver
                // id and the distance as form fields.
                case INICIAR_CORRIDA:
                    bodyBuilder.add("driver_id", Motorista.getId(getContext(), 0) + "");
                    bodyBuilder.add("distance", distanciaRealTaxi != null ? distanciaRealTaxi.floatValue() + "" : "0");
                    FormBody inic = bodyBuilder.build();
                    String url_inic;
                    if (Motorista.isTaxi(getContext())) {
                        url_inic = ConfiguracoesConexao.urlIniciarCorridaTaxi + Corrida.getId(getContext(), indexCorrida);
                    } else {
                        url_inic = ConfiguracoesConexao.urlIniciarCorrida + Corrida.getId(getContext(), indexCorrida);
                    }
                    Log.i(TAG, "url= " + url_inic);
                    request = new Request.Builder().url(url_inic).put(inic)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(getContext()))
                            .addHeader("cache-control", "no-cache").build();
                    break;
                // Finish: PUT with the driver id; the distance field is added only for taxis.
                case FINALIZAR_CORRIDA:
                    bodyBuilder.add("driver_id", Motorista.getId(getContext(), 0) + "");
                    if (Motorista.isTaxi(getContext())) {
                        bodyBuilder.add("distance", distanciaRealTaxi != null ? distanciaRealTaxi.floatValue() + "" : "0");
                    }
                    FormBody fin = bodyBuilder.build();
                    String url_fin;
                    if (Motorista.isTaxi(getContext())) {
                        url_fin = ConfiguracoesConexao.urlFinalizarCorridaTaxi + Corrida.getId(getContext(), indexCorrida);
                    } else {
                        url_fin = ConfiguracoesConexao.urlFinalizarCorrida + Corrida.getId(getContext(), indexCorrida);
                    }
                    Log.i(TAG, "url= " + url_fin);
                    request = new Request.Builder().url(url_fin).put(fin)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(getContext()))
                            .addHeader("cache-control", "no-cache").build();
                    break;
                // Cancel: PUT with only the driver id.
                case CANCELAR_CORRIDA:
                    bodyBuilder.add("driver_id", Motorista.getId(getContext(), 0) + "");
                    FormBody body = bodyBuilder.build();
                    String url;
                    if (Motorista.isTaxi(getContext())) {
                        url = ConfiguracoesConexao.urlCancelarCorridaTaxi + Corrida.getId(getContext(), indexCorrida);
                    } else {
                        url = ConfiguracoesConexao.urlCancelarCorrida + Corrida.getId(getContext(), indexCorrida);
                    }
                    Log.i(TAG, "url= " + url);
                    request = new Request.Builder().url(url).put(body)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(getContext()))
                            .addHeader("cache-control", "no-cache").build();
                    break;
                // Refresh: GET with no body; the content-type header is still sent.
                case ATUALIZAR_CORRIDA:
                    String url_atualizar;
                    if (Motorista.isTaxi(getContext())) {
                        url_atualizar = ConfiguracoesConexao.urlAtualizarCorridaTaxi + Corrida.getId(getContext(), indexCorrida);
                    } else {
                        url_atualizar = ConfiguracoesConexao.urlAtualizarCorrida + Corrida.getId(getContext(), indexCorrida);
                    }
                    Log.i(TAG, "url= " + url_atualizar);
                    request = new Request.Builder().url(url_atualizar).get()
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(getContext()))
                            .addHeader("cache-control", "no-cache").build();
                    break;
            }
            return request;
        }
    }

    /**
     * Returning false leaves the tapped drawer item unmarked as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Clicking the info window hides it and clears the show flag, so the posted runnable of the
     * next marker click reopens a window.
     */
    @Override
    public void onInfoWindowClick(final Marker marker) {

        if (marker != null) {

            final Handler han = new Handler();
            han.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), "Click close", Toast.LENGTH_SHORT).show();
                    Maps.setShowMarket(getContext(), false);
                    marker.hideInfoWindow();
                }
            });

        }
    }

    /**
     * Lists every delivery destination with its 1-based number, marking delivered ones '(FOI
     * ENTREGUE)', and preselects the current one. A tap switches posicaoSelecionada and refills
     * the panel; delivered entries refuse the tap with a warning.
     */
    private void selecionarServicoEntrega() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alerta_corrida_escolher_destino, null, true);
        ListView lvDestino = (ListView) view.findViewById(R.id.lv_destino);
        int totalDestinos = Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida);
        List<String> destinos = new ArrayList<>();
        final String corridaEfetuada = Corrida.getCorridasEfetuadas(getContext(), indexCorrida);
        for (int i = 0; i < totalDestinos; i++) {
            // An entry counts as delivered when 'i;' occurs in the completed string. Example: '1;'
            // with 3 destinations marks only the second.
            if (corridaEfetuada.contains(i + ";") && (corridaEfetuada == null || corridaEfetuada.trim().length() != 0)) {
                destinos.add(i + 1 + " " + Corrida.getServicoEntregaEnderecoDestino(getContext(), i, indexCorrida) + "(FOI ENTREGUE)");
            } else {
                destinos.add(i + 1 + " " + Corrida.getServicoEntregaEnderecoDestino(getContext(), i, indexCorrida));
            }
        }
        // The list has one entry per destination, so a single destination leaves nothing to
        // choose.
        if (destinos.size() > 1) {
            lvDestino.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.simples_list_item_single_choice, destinos));
            lvDestino.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // An unset position falls back to the first entry so the list still shows a checked
            // item.
            if (posicaoSelecionada < 0) {
                posicaoSelecionada = 0;
            }
            lvDestino.setSelection(posicaoSelecionada);
            lvDestino.setItemChecked(posicaoSelecionada, true);
            lvDestino.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (corridaEfetuada.contains(position + ";")) {
                        if (corridaEfetuada == null || corridaEfetuada.trim().length() != 0) {
                            Toasty.warning(getContext(), "Já houve uma entrega nesse destino.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    posicaoSelecionada = position;
                    carregarValoresDestino();
                    try {
                        // Closes the picker through alert, which is set to this dialog just below
                        // before it is shown.
                        alert.cancel();
                    } catch (Exception e) {

                    }
                }
            });
            builder.setView(view);
            alert = builder.create();
            alert.show();
        } else {
            try {
                Toasty.info(getContext(), "Não há pedidos para escolher", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Formats a decimal string with 2 places through FuncoesAndroid.setCampoView; text that is not
     * a valid number, or null, comes back unchanged.
     */
    public String getValor(String valor) {
        String retorno = valor;
        try {
            retorno = FuncoesAndroid.setCampoView(new BigDecimal(valor), 2);
        } catch (Exception ex) {

        }
        return retorno;
    }

    /**
     * Marks the current destination done, then either shows an intermediate value dialog (a
     * delivery with destinations still pending) or moves to DadosFinaisViagemFragment and clears
     * the slot. retorno is the server body for deliveries; taxis pass an empty string because
     * their result was stored in FinalCorridaTaxi first.
     */
    public void exibirDadosCorridaFinal(String retorno) {
        try {
            // Stops the queued map refresh.
            handler.removeCallbacks(runnable);
        } catch (Exception e) {

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = getActivityNotNull().getLayoutInflater().inflate(R.layout.alerta_exibe_dados_corrida, null);
        TextView txtValor = (TextView) view.findViewById(R.id.txt_valor);
        String valor = "";
        // Appending 'i;' first means the counts below already treat the current destination as
        // done. Example: '0;' with position 1 becomes '0;1;'.
        Corrida.setCorridasEfetuadas(getContext(), Corrida.getCorridasEfetuadas(getContext(), indexCorrida) + posicaoSelecionada + ";", indexCorrida);
        //Corrida taxi
        if (Motorista.isTaxi(getContext())) {
            // 'erro' was stored after three failed finish attempts; the flag tells the final
            // screen the value is an estimate.
            boolean erro = FinalCorridaTaxi.getFinalCorridaTaxiJson(getContext()).equals("erro") ? true : false;
            // Stops the GPS collection started with the taxi ride.
            stopVeficacaoLocalidade(getContext());
            valor = "R$ " + Corrida.getRequestTaxiDriversValor(getContext(), indexCorrida);
            FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new DadosFinaisViagemFragment();
            Bundle args = new Bundle();
            args.putBoolean("KEY_FINALIZACAO_TAXI_ERROR", erro);
            args.putString("KEY_VALOR", valor);
            args.putString("KEY_DESCONTO", FinalCorridaTaxi.getNomeCupom(getContext()));
            args.putString("KEY_DINHEIRO", Corrida.getServicoTaxiTipoPagamentoNumero(getContext(), indexCorrida));
            fragment.setArguments(args);
            transaction.replace(R.id.main, fragment);
            // commitAllowingStateLoss lets the swap go through even after the activity saved its
            // state, at the cost of the swap being lost if that state is restored.
            transaction.commitAllowingStateLoss();
            Corrida.setCorridaIniciada(getContext(), false, indexCorrida);
            Corrida.setCorridaAceita(getContext(), false, indexCorrida);
            Motorista.setStatus(getContext(), 0, true);
            // The finished ride's JSON is copied to DadosFinaisCorrida before the slot is cleared.
            DadosFinaisCorrida.setCorridaJson(getContext(), Corrida.getCorridaJson(getContext(), indexCorrida));
            Corrida.setCorridaJson(getContext(), "", indexCorrida);
            Corrida.setCorridasEfetuadas(getContext(), "", indexCorrida);
            // Flips the stored slot (1 becomes 2, 2 becomes 1), so the next ride screen opens the
            // other slot.
            Corrida.setCorridaPosCorridaMultipla(getContext(), indexCorrida == 1 ? 2 : 1);
        } else {
            Teste.escreverTeste(getContext(), "**** Corrida Serviço Entrega Finalizada ****");
            // All destinations done. With several, each value is listed with its number, followed
            // by the ride total; example with 2 destinations: '(1) + R$ v1', '(2) + R$ v2', then
            // 'Valor total: R$ total' on separate lines.
            if (qtdPedidoSemConcluir() <= 0) { //todos entregues
                if (Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida) > 1) {
                    for (int i = 0; i < Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida); i++) {
                        int importa = (i + 1);
                        if (importa == Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida)) {
                            valor = valor + "\n (" + importa + ") + R$ " + getValor(Corrida.getServicoEntregaValor(getContext(), i, indexCorrida));
                            valor = valor + "\n \n Valor total: R$ " + getValor(Corrida.getValor(getContext(), indexCorrida));
                        } else {
                            valor = valor + "\n (" + importa + ") + R$ " + getValor(Corrida.getServicoEntregaValor(getContext(), i, indexCorrida));
                        }
                    }
                } else {
                    valor = "\n Valor Total : R$ " + getValor(Corrida.getServicoEntregaValor(getContext(), posicaoSelecionada, indexCorrida));
                }
            } else { //Ainda há destinos pendentes
                if (Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida) == 1) {
                    valor = "\n Valor : R$ " + getValor(Corrida.getServicoEntregaValor(getContext(), posicaoSelecionada, indexCorrida));
                } else {
                    valor = "\n + R$ " + getValor(Corrida.getServicoEntregaValor(getContext(), posicaoSelecionada, indexCorrida));
                }
            }
            txtValor.setText(valor);
            // With destinations still to deliver, a non-cancelable dialog shows the value and
            // moves to the next pending destination when closed. Otherwise the ride ends as in the
            // taxi branch, with the server body stored in FinalCorrida.
            if ((qtdPedidoSemConcluir() > 0 && Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida) > 1)) {
                builder.setView(view);
                builder.setCancelable(false);
                final Button button = (Button) view.findViewById(R.id.btn_fechar);
                final AlertDialog alertDialog = builder.create();
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picks the first destination not yet done and shows it.
                        posicaoSelecionada = posicaoAtiva();
                        carregarValoresDestino();
                        try {
                            alertDialog.cancel();
                        } catch (Exception e) {

                        }
                    }
                });
                alertDialog.show();
            } else {
                FinalCorrida.setFinalCorridaJson(getContext(), retorno);
                FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = new DadosFinaisViagemFragment();
                Bundle args = new Bundle();
                args.putString("KEY_VALOR", valor);
                args.putString("KEY_DESCONTO", FinalCorrida.getNomeCupom(getContext()));
                args.putString("KEY_DINHEIRO", Corrida.getServicoEntregaTipoPagamentoNumero(getContext(), posicaoSelecionada, indexCorrida));
                fragment.setArguments(args);
                transaction.replace(R.id.main, fragment);
                transaction.commitAllowingStateLoss();
                Corrida.setCorridaIniciada(getContext(), false, indexCorrida);
                Corrida.setCorridaAceita(getContext(), false, indexCorrida);
                NovaCorrida.setNovaCorridaJson(getContext(), "");
                Motorista.setStatus(getContext(), 0, true);
                DadosFinaisCorrida.setCorridaJson(getContext(), Corrida.getCorridaJson(getContext(), indexCorrida));
                Corrida.setCorridaJson(getContext(), "", indexCorrida);
                Corrida.setCorridasEfetuadas(getContext(), "", indexCorrida);
                Corrida.setCorridaPosCorridaMultipla(getContext(), indexCorrida == 1 ? 2 : 1);
            }
        }
    }

    /**
     * Clears the slot's ride state, flips the stored slot and replaces this screen with a fresh
     * instance of this fragment, which reads the other slot when created. With finalizarTela true,
     * after a server cancel, it also opens CancelarCorridaActivity and shows a toast; false is
     * used when the server reports the ride missing.
     */
    public void cancelarCorrida(boolean finalizarTela) {
        // The cancel task may answer after a rotation has detached this fragment, when getContext()
        // is null; the view keeps the activity it was inflated in.
        Context context = view.getContext();
        Teste.escreverTeste(context, "corrida cancelada");
        Corrida.setCorridaIniciada(context, false, indexCorrida);
        Corrida.setCorridaAceita(context, false, indexCorrida);
        Corrida.setCorridaJson(context, "", indexCorrida);
        int posicao = indexCorrida == 1 ? 2 : 1;
        Corrida.setCorridaPosCorridaMultipla(context, posicao);
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Created by class name with no arguments; the new instance takes its slot from
        // getCorridaPosCorridaMultipla in onActivityCreated.
        Fragment mFragment = Fragment.instantiate(context, "com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragment");
        transaction.replace(R.id.main, mFragment);
        transaction.commitAllowingStateLoss();
        if (finalizarTela) {
            try {
                // Opened in a new task without history; an IllegalStateException skips opening the
                // activity, but the toast below is still shown.
                Intent it = new Intent(getActivityNotNull(), CancelarCorridaActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(it);
            } catch (IllegalStateException ex) {

            }
            Toasty.warning(context, "Corrida cancelada.").show();
        }
    }
}
