package com.calvitec.prestadores.iboltt.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.calvitec.prestadores.iboltt.interfaces.CancelarCorridaDialogActivity;
import com.calvitec.prestadores.iboltt.interfaces.ChatActivity;
import com.calvitec.prestadores.iboltt.interfaces.DadosFinaisViagemActivity;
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
 * The fragment takes the ride slot in its constructor, which also puts it in the arguments, so a
 * copy recreated through the no-argument constructor keeps it; the lint check for a non-default
 * fragment constructor is suppressed; the slot is also saved in the instance state.
 */
@SuppressLint("ValidFragment")
public class DadosCorridaFragmentMultiple extends FragmentCustonIboltt implements OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener, GoogleMap.OnInfoWindowClickListener {
private static final String TAG = "DadosCorridaFragmentMultiple";

/**
 * Assigned only in onMapReady, so it stays null until the asynchronous map load returns, or for
 * good when the map fragment is missing. myLocation, startAnim and enableMyLocation check it
 * before use.
 */
private GoogleMap mGoogleMap;
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
	/**
	 * Marker A marks the driver and marker B the current target. MapaTask.onPostExecute removes
	 * both and re-adds them from markerOptionsA and markerOptionsB, which startAnim rebuilds on
	 * each refresh; myLocation replaces marker A on its own.
	 */
	private Marker currLocationMarkerA;
	private Marker currLocationMarkerB;
	private MarkerOptions markerOptionsA;
	private MarkerOptions markerOptionsB;
	/**
	 * Points handed to MapAnimator. startAnim resets it to two points, current position and
	 * target, and that pair is what gets drawn when the route download fails. A successful
	 * FetchUrl replaces it with the decoded route points through setAnimation.
	 */
	private List<LatLng> bangaloreRoute;
	private static final int URL_CRIAR_ROTA=1;
	private static final int URL_OBTER_DISTANCIA=2;
	/**
	 * Action code for CarregamentoListHandler; only this value makes its doInBackground publish
	 * the vehicle reload.
	 */
	private static final int VEICULOS = 7;
	/**
	 * Origin and destination of the real trip, set by calcularQuilometrosLocalOrigemParaDestino
	 * and passed on to wayPointsUrl.
	 */
	private LatLng origem;
	private LatLng destino;

	/**
	 * Set true when startAnim begins and false once it has launched FetchUrl.
	 * MapaTask.onPostExecute re-posts the refresh only while it is still true, that is when
	 * startAnim stopped before starting a download. Otherwise FetchUrl re-posts it, so one of the
	 * two keeps the five-second loop going.
	 */
	private boolean atualizarCaminho = true;
	/**
	 * Carries the refresh loop's runnable. A new one is made at each carregarValoresIniciais, and
	 * updateRota, onPause and exibirDadosCorridaFinal post or remove the runnable on the current
	 * one.
	 */
	private Handler handler;

	private NavigationView navigationView;
	/**
	 * Single slot for the dialog on screen. The TransationHandler progress dialog, the finish
	 * confirmation and the destination chooser each store theirs here, and closeAlert dismisses
	 * whichever was stored last.
	 */
	private AlertDialog alert;
	private Toolbar toolbar;
	private View view;
	private LinearLayout erl;
	private Button btnTracarRota;
	private FloatingActionButton fabExpandir, fabMinimizar, fabAtualizarCorrida;
private ImageButton imbMyLocation;
	/**
	 * Last parsed server answer. TransationHandler.onProgressUpdate sets it to null first and then
	 * parses the response into it.
	 */
	private JSONObject jsonBody;
	/**
	 * Sent as the distance form field on start and on taxi finish; when null the field carries 0.
	 */
	private BigDecimal distanciaRealTaxi;
	private List<VeiculoVO> listaVeiculoVOs;

	/**
	 * Bundle keys for the three values kept across recreation by onSaveInstanceState and
	 * recuperarInstanceState. KEY_INDEX_CORRIDA is also the arguments key set by the index
	 * constructor.
	 */
	private String KEY_POSICAO_SELECIONADA = "KEY_POSICAO_SELECIONADA";
	private String KEY_INDEX_CORRIDA  = "KEY_INDEX_CORRIDA";
	private String KEY_TENTATIVA_FINALIZAR_TAXI = "KEY_TENTATIVA_FINALIZAR_TAXI";
	private TextView txtCliente,txtClienteCompanyName, txtDetalhes;
	private ProgressBar progressBar;
	private TextView indicarDestinos, txtComplementoEnd, txtPontoReferencia;
	private RelativeLayout rlDestino;
	private TableRow tr_valorCorrida, tr_nome, tr_nome_empresa, tr_carregar, tr_trajeto_iniciar_encerrar, tr_valores;
	private LinearLayout llDetalhesCampany;
	private TextView txt_nome_empresa, txt_total, txt_a_receber, txt_troco, txt_valor_corrida;
	
	private TextView txtEnderecoDestino;
	private TextView txtEnderecoOrigem;
	private Button btnIniciar;
	private  Button btnFinalizar;
	private TableRow trEnderecoDestino;
	private Button btnMensagem;
	private Button btnTelefone;
	private Button btnTracarRotaDestino;
	private View viewAlert;
	//=========================================//
	//============ CONSTANTES =================//
	//=========================================//
	private final int INICIAR_CORRIDA = 1;
	/**
	 * Action codes for TransationHandler. requestPorEtapas builds a request only for 1, 2 and 7;
	 * any other code yields no request, so the task reports failure without a network call.
	 */
	private final int FINALIZAR_CORRIDA = 2;
	private final int FINALIZAR_CORRIDA_TAXI = 4;
	private final int INICIAR_CORRIDA_TAXI = 5;
	private final int CANCELAR_CORRIDA_TAXI = 6;
	private final int ATUALIZAR_CORRIDA = 7;

	/**
	 * Index of the delivery destination in focus. onActivityCreated and getIndexCorrida set it to
	 * -1, and carregarValoresIniciais replaces a negative value with posicaoAtiva, the first
	 * undelivered destination. Restored state can set it before that check.
	 */
	private int posicaoSelecionada = 0;
	/**
	 * Counts confirmed taxi finish attempts in this fragment. When a finish fails with the count
	 * at 3 or more, onProgressUpdate falls back to the estimated value screen. It is reset to 0
	 * with the other state and kept across recreation.
	 */
	private int tentativaTaxiFinalizar;
	/**
	 * Ride slot this fragment shows, and every Corrida call is keyed by it. Finishing or
	 * cancelling sets the stored multiple-ride slot to 2 when this is 1, and to 1 for any other
	 * value.
	 */
	public int indexCorrida;
public DadosCorridaFragmentMultiple (int indexCorrida){
		super();
		this.indexCorrida = indexCorrida;
		Bundle argumentos = new Bundle();
		argumentos.putInt(KEY_INDEX_CORRIDA, indexCorrida);
		setArguments(argumentos);
		}
public DadosCorridaFragmentMultiple (){
		super();
		}
/**
 * Reruns the setup onActivityCreated does, minus reading the arguments and saved state, so the
 * fragment reloads the ride of its current indexCorrida. listener() installs the click handlers
 * again, replacing the earlier ones, and the toast shows the index.
 */
public void getIndexCorrida (){
	Toast.makeText(getContext(),"---SELECIONEI CORRIDA_"+indexCorrida,Toast.LENGTH_SHORT).show();
	Corrida.setTelaMensagensAvisoAberta(getContext(), false);
	tentativaTaxiFinalizar = 0;
	posicaoSelecionada = -1;
	carregarReferencias();
	listener();
	Maps.setShowMarket(getContext(), true);
	carregarValoresIniciais();
	}


@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent and kept in the view field, because carregarReferencias looks
		// up each widget from it later, in onActivityCreated.
		view = inflater.inflate(R.layout.fragment_dados_corrida_multiple,null);
		try{
		// The map is a child fragment of the layout. If it is missing, the exception is swallowed,
		// onMapReady never runs and mGoogleMap stays null, so nothing is drawn on the map.
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
		}catch (Exception e){}
		return view;
		}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Order matters here. State is reset, then the arguments and saved state are read, then
		// widgets are bound, listeners set and values loaded, because listener and
		// carregarValoresIniciais use the widget fields.
		Corrida.setTelaMensagensAvisoAberta(getContext(), false);
		
		tentativaTaxiFinalizar = 0;
		posicaoSelecionada = -1;
		// Read before recuperarInstanceState, so an index from saved state overrides the argument.
		// Without arguments, the value from the constructor stays.
		if (getArguments() != null) indexCorrida = getArguments().getInt(KEY_INDEX_CORRIDA, indexCorrida);
		
		recuperarInstanceState(savedInstanceState);
		carregarReferencias();
		
		listener();
		
		Maps.setShowMarket(getContext(), true);
		
		carregarValoresIniciais();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/**
		 * RECARREGA OS DADOS DA CORRIDA AO VOLTAR PARA A TELA.
		 * */
		try{
			// On first display this runs right after onActivityCreated has loaded the same values,
			// so carregarValoresIniciais has to stand being called twice in a row. Any failure
			// while reloading is swallowed.
			Maps.setShowMarket(getContext(), true);
			carregarValoresIniciais();
		}catch (Exception e){}
		
	}
	
	/**
	 * Binds every widget field from the inflated view, plus the navigation drawer from the host
	 * activity. It must run before listener or carregarValoresIniciais touch those fields.
	 */
	private void carregarReferencias() {
		
		/**
		 * NAVIGATION
		 * */
		toolbar = (Toolbar)view.findViewById(R.id.toolbar);
		erl = (LinearLayout)view.findViewById(R.id.expandableLayout);
		navigationView = (NavigationView)getActivityNotNull().findViewById(R.id.navigation_view);
		// The fragment becomes the drawer's item listener. onNavigationItemSelected returns false,
		// so no item is shown as selected.
		navigationView.setNavigationItemSelectedListener(this);

		fabMinimizar = view.findViewById(R.id.fab_minimizar);
		fabExpandir = view.findViewById(R.id.fab_expandir);
		fabAtualizarCorrida = view.findViewById(R.id.fab_atualizar_corrida);
		imbMyLocation = view.findViewById(R.id.imb_my_location);
		tr_valorCorrida = view.findViewById(R.id.tr_valor_corrida);
		/**
		 * DADOS DO CLIENTE
		 * */
		txtCliente = (TextView)view.findViewById(R.id.txt_cliente);
		
		/**
		 * END DESTINO E ETC SERVICO ENTREGA
		 * */
		progressBar = view.findViewById(R.id.pb_carregar);
		indicarDestinos = view.findViewById(R.id.txtQtdDestinos);
		rlDestino = view.findViewById(R.id.rl_endereco_destino);
		txtEnderecoDestino = view.findViewById(R.id.txt_endereco_destino);
		txtEnderecoOrigem = view.findViewById(R.id.txt_endereco_origem);
		txtPontoReferencia = view.findViewById(R.id.txt_ponto_referencia);
		btnTracarRota = view.findViewById(R.id.btn_tracar_rota);
		trEnderecoDestino = view.findViewById(R.id.tr_endereco_destino);
		btnIniciar = view.findViewById(R.id.btn_iniciar);
		 btnFinalizar = view.findViewById(R.id.btn_finalizar);

		btnTracarRotaDestino = view.findViewById(R.id.btn_tracar_rota_destino);
		tr_carregar = view.findViewById(R.id.tr_carregar);
		tr_trajeto_iniciar_encerrar = view.findViewById(R.id.tr_trajeto_iniciar_encerrar);
		llDetalhesCampany = view.findViewById(R.id.ll_detalhes_campany);
		txtClienteCompanyName = view.findViewById(R.id.txt_company_name);
		txtComplementoEnd = view.findViewById(R.id.txt_compl_end);
		txtDetalhes = view.findViewById(R.id.txt_detalhes);
		btnMensagem = view.findViewById(R.id.btn_mensagem);
		btnTelefone = view.findViewById(R.id.btn_telefonar);
		tr_nome = view.findViewById(R.id.tr_cleinte);
		tr_nome_empresa = view.findViewById(R.id.tr_empresa_nome);
		tr_valores = view.findViewById(R.id.tr_valores);
		txt_nome_empresa = view.findViewById(R.id.txt_empresa);
		txt_total = view.findViewById(R.id.txt_valorTotal);
		txt_a_receber = view.findViewById(R.id.txt_valorareceber);
		txt_troco = view.findViewById(R.id.txt_valor_troco);
		txt_valor_corrida = view.findViewById(R.id.txt_valor_corrida);

		// Replaces the app bar behaviour with one whose drag callback refuses every drag, so the
		// bar cannot be collapsed by dragging the bar itself.
		AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
				appBarLayout.getLayoutParams();
		AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
		behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
			@Override
			public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
				return false;
			}
		});
		layoutParams.setBehavior(behavior);
		
	}



	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Shows the slot index each time this fragment is hidden or shown.
		Toast.makeText(getContext(),"hidden indexCorrida = "+indexCorrida,Toast.LENGTH_SHORT).show();
		}

	/**
	 * CARREGA OS DADOS DO CLIENTE DA CORRIDA|| CARREGA A ROTA DO TAXI QUE FOI ATRIBUIDA PARA O USUARIO.
	 * */
	private void carregarValoresIniciais() {
		
		/**
		 * LOAD: NOME CELIENTE
		 * */
		if(Corrida.getUsuario(getContext(),indexCorrida)!=null && (Corrida.getUsuario(getContext(), indexCorrida)==null || !Corrida.getUsuario(getContext(),indexCorrida).trim().equals(""))){
			// The first test already rules out null, so the whole condition means: a non-null,
			// non-blank stored user shows the client name row. A null or blank user, such as "  ",
			// shows the company trade name row instead.
			txtCliente.setText(Corrida.getUsuarioNome(getContext(),indexCorrida));
			tr_nome.setVisibility(View.VISIBLE);
		}else{
			txt_nome_empresa.setText(Corrida.getEmpresaNomeFantasia(getContext(),indexCorrida));
			tr_nome_empresa.setVisibility(View.VISIBLE);
		}

		
		/**
		 * SE A CORRIDA ESTIVER INICIADA, NÃO EXIBIR O BOTÃO ATUALIZAR CORRIDA.
		 * */
		if(Corrida.getCorridaIniciada(getContext(),indexCorrida)){
			// A started ride hides the refresh button here; this method has no path that shows it
			// again.
			fabAtualizarCorrida.setVisibility(View.GONE);
		}
		
		/**
		 * SE CASO O USUÁRIO SAIR DO APP E VOLTAR DEVE PEGAR A POSIÇÃO DO DESTINO ATIVO 
		 * (PEGAR A POSIÇÃO DO PRIMEIRO DESTINO QUE FALTA ENTREGAR).
		 * */
		if(posicaoSelecionada<0){
			// A value of -1 from startup means no choice yet. A position restored from saved state
			// or picked earlier is kept as it is.
			posicaoSelecionada = posicaoAtiva();
		}
		
		// Runs before iniciarCorrida, which loads the destination values a second time after
		// marking the ride started.
		carregarValoresDestino();
		
		/**
		 * SE A CORRIDA ESTIVER INICIADA EXIBE OS CONTROLES DA CORRIDA INICIADA.
		 * */
		if(Corrida.getCorridaIniciada(getContext(),indexCorrida)){
			
			// false rebuilds the started controls without restarting the GPS alarm; only a start
			// confirmed by the server passes true.
			iniciarCorrida(false);

		}else if(Corrida.getCorridaAceita(getContext(),indexCorrida)){

			// Accepted but not started: start and origin route are shown, while finish,
			// destination route and destination row are hidden. A ride neither accepted nor
			// started keeps the layout's defaults.
			btnIniciar.setVisibility(View.VISIBLE);
			btnTracarRota.setVisibility(View.VISIBLE);
			btnTracarRotaDestino.setVisibility(View.GONE);
			btnFinalizar.setVisibility(View.GONE);
			trEnderecoDestino.setVisibility(View.GONE);

		}
		
		// A fresh handler per load. It must exist before updateRota, which posts the map refresh
		// on it.
		handler = new Handler();
		FuncoesActivitys.menuNavigationItem(navigationView, toolbar, getContext(), FuncoesActivitys.MENU_CORRIDA);
// Starts the map refresh loop now. It then repeats every five seconds until onPause or
// exibirDadosCorridaFinal removes the runnable.
updateRota();
		SocketChat.iniciarServicoChat(getContext());
		
	}
	private void carregarValoresDestino() {
		/**
		 * EXIBE OS DETALHES DA EMPRESA CLIENTE QUANDO O SERVIÇO FOR 1 OU 6 E A CORRIDA ESTIVER INICIADA.
		 * */
		if (Motorista.getIdServico(getContext(),0) != 1 && Motorista.getIdServico(getContext(), 0) != 6 || !Corrida.getCorridaIniciada(getContext(), indexCorrida)) {
			llDetalhesCampany.setVisibility(View.GONE);
		} else {
			llDetalhesCampany.setVisibility(View.VISIBLE);
			// An empty complement or reference point hides its line; a non-empty one sets the text
			// for the destination at posicaoSelecionada.
			if (!TextUtils.isEmpty(Corrida.getAddressClientComplement(getContext(), posicaoSelecionada,indexCorrida))) {
				txtComplementoEnd.setText("Compl. End.: " + Corrida.getAddressClientComplement(getContext(), posicaoSelecionada,indexCorrida));
			} else {
				txtComplementoEnd.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(Corrida.getAddressClientReferencePoint(getContext(), posicaoSelecionada,indexCorrida))) {
				txtPontoReferencia.setText("Ponto Refe.: " + Corrida.getAddressClientReferencePoint(getContext(), posicaoSelecionada,indexCorrida));
			} else {
				txtPontoReferencia.setVisibility(View.GONE);
			}
			txtClienteCompanyName.setText("Cliente: " + Corrida.getClientCompanyName(getContext(), posicaoSelecionada,indexCorrida));
		}

		if(Motorista.isTaxi(getContext())){
			// Taxi rides take value, payment type, addresses and details from the taxi getters,
			// which take no destination position.
			txt_valor_corrida.setText("Valor dessa corrida: R$ "+Corrida.getRequestTaxiDriversValor(getContext(),indexCorrida)+Corrida.getServicoTaxiTipoPagamento(getContext(),indexCorrida));

			txtEnderecoDestino.setText(Corrida.getServicoTaxiEnderecoDestino(getContext(),indexCorrida));
			txtEnderecoOrigem.setText(Corrida.getServicoTaxiEnderecoOrigem(getContext(),indexCorrida));

			txtDetalhes.setText("Detalhes: "+filtrarDetalhes(Corrida.getServicoTaxiEnderecoDestinoDetalhes(getContext(),indexCorrida)));
		}else{


			/**
			 * SE A CORRIDA ESTIVER INICIADA EXIBE EXIBE INFORMAÇÕES SOBRE QTD DE DESTINOS.
			 * */
			if(Corrida.getCorridaIniciada(getContext(), indexCorrida)){
				exibirIndicativo();
			}


			// The finish button reads Entregue while this destination is not the last one.
			// Example: 3 destinations with only 0; delivered leaves 2 pending, so it reads
			// Entregue; with 1 pending it reads Finalizar, matching the check in the finish click
			// handler.
			if(Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida)>1 && qtdPedidoSemConcluir()>1){
				btnFinalizar.setText("Entregue");
			}else{
				btnFinalizar.setText("Finalizar");
			}

			txt_valor_corrida.setText("Valor dessa corrida: R$ "+Corrida.getServicoEntregaValor(getContext(),posicaoSelecionada, indexCorrida)+Corrida.getServicoEntregaTipoPagamento(getContext(),posicaoSelecionada, indexCorrida));
			// The destination text is prefixed with its 1-based number, so position 0 shows as 1.
			txtEnderecoDestino.setText((posicaoSelecionada+1)+" "+Corrida.getServicoEntregaEnderecoDestino(getContext(),posicaoSelecionada, indexCorrida));
			txtEnderecoOrigem.setText(Corrida.getServicoEntregaEnderecoOrigem(getContext(), posicaoSelecionada, indexCorrida));
			txtDetalhes.setText("Detalhes: "+filtrarDetalhes(Corrida.getServicoEntregaEnderecoDestinoDetalhes(getContext(), posicaoSelecionada,indexCorrida)));
		}

		// These three rows come from the delivery getters for the position in focus, in both the
		// taxi and the delivery branch.
		txt_a_receber.setText("R$ "+Corrida.getServicoEntregaValorARecever(getContext(),posicaoSelecionada, indexCorrida));
		txt_total.setText("Valor do pedido R$ "+Corrida.getServicoEntregaValorTotal(getContext(),posicaoSelecionada, indexCorrida)+" "+Corrida.getServicoEntregaTipoPagamento(getContext(),posicaoSelecionada, indexCorrida));
		txt_troco.setText("R$ "+Corrida.getServicoEntregaTroco(getContext(),posicaoSelecionada, indexCorrida));

	}

	/**
	 * Before start, an accepted ride shows only the part of the details before the first pipe. The
	 * pipe is escaped because split takes a regular expression. Example: "A|B" shows "A" until the
	 * ride starts, then the whole text. Text with no pipe is returned as is.
	 */
	private String filtrarDetalhes(String detalhes){
		if(!Corrida.getCorridaIniciada(getContext(), indexCorrida)&&Corrida.getCorridaAceita(getContext(), indexCorrida)){
			String[] retorno = detalhes.split("\\|");
			if(retorno!=null && retorno.length>1){
				return retorno[0];
			}
		}
		Log.i(TAG,"-> CORRIDA DOIS detalhes  ="+detalhes);
		return detalhes;
	}

	/**
	 * AGENDA A ATUALIZAÇÃO DA ROTA.
	 * */
	public void updateRota(){
		// Removing before posting keeps repeated calls from queuing the same runnable twice on the
		// current handler.
		try{
			handler.removeCallbacks(runnable);
		}catch (Exception e){}
		handler.post(runnable);
	}
	
	/**
	 * Scans destinations in order and returns the first index whose "i;" entry is not in the
	 * delivered string. Example: 3 destinations with "0;2;" returns 1. A null or blank string, all
	 * destinations delivered, or any error gives 0.
	 */
	private int posicaoAtiva(){
		
		try{
			String ver = Corrida.getCorridasEfetuadas(getContext(),indexCorrida);
			if(ver==null || (ver!=null && ver.trim().length()==0)){
				return 0;
			}
			for(int i = 0;i<Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida);i++){
				if(!ver.contains(i+";")||(ver!=null && ver.trim().length()==0)){
					return i;
				}
			}
		}catch (Exception e){}
		return 0;
	}
	
	/**
	 * RETORNA A QUANTIDADE DE PEDIDOS QUE FALTAM ENTREGAR (Ex. se tem 5 pedidos e no vetor de pedidos entregues tem 2 ele vai retornar 3).
	 * */
	private int qtdPedidoSemConcluir(){
		// The total is read first, so the same value is returned when the delivered string is null
		// or blank or when anything throws. Otherwise it counts the indices from 0 to total-1
		// whose "i;" entry is missing.
		int totalDestinos = Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida);
		try{
			String ver = Corrida.getCorridasEfetuadas(getContext(),indexCorrida);
			
			
			if(ver==null){
				return totalDestinos;
			}
			if(ver!=null&&ver.trim().equals("")){
				return totalDestinos;
			}
			int cont=0;
			
			for(int i = 0;i<Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida);i++){
				if(!ver.contains(i+";")){
					cont++;
				}
			}
			
			return cont;
		}catch (Exception e){}
		return totalDestinos;
	}
	/**
	 * Shows how many destinations remain besides the one in focus. Example: 4 pending shows " +3
	 * ", padded with spaces for single digits, and 12 pending shows "+11". With 1 or 0 pending the
	 * badge is hidden.
	 */
	private void exibirIndicativo(){
		if(qtdPedidoSemConcluir()>1){
			if(qtdPedidoSemConcluir()<10){
				indicarDestinos.setText(" +"+(qtdPedidoSemConcluir()-1)+" ");
			}else{
				indicarDestinos.setText("+"+(qtdPedidoSemConcluir()-1));
			}
			indicarDestinos.setVisibility(View.VISIBLE);
		}else{
			indicarDestinos.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Installs every click handler on the screen. Calling it again replaces them, since each view
	 * holds one click listener.
	 */
	private void listener() {
	
		btnTelefone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				String numeroDiscagem = "";
				// Uses the same user-versus-company rule as the name row: a non-blank stored user
				// gives the client phone, otherwise the company phone is used. An empty or null
				// number only shows a warning.
				if(Corrida.getUsuario(getContext(),indexCorrida)!=null && (Corrida.getUsuario(getContext(), indexCorrida)==null || !Corrida.getUsuario(getContext(),indexCorrida).trim().equals(""))){
					numeroDiscagem = Corrida.getUsuarioTelefone(getContext(),indexCorrida);
				}else{
					numeroDiscagem = Corrida.getEmpresaTelefone(getContext(),indexCorrida);
				}

				if(numeroDiscagem!=null && !numeroDiscagem.trim().equals("")){
					AlertasAndroid.alertaPadraoSimNao(getContext(), "Telefonar", "Deseja telefonar para o número "+numeroDiscagem, new AlertaPadraoCallback() {

						@Override
						public void yes() {
							// ACTION_CALL dials at once and needs the CALL_PHONE permission. The
							// number is read again from the store with the same rule, instead of
							// reusing numeroDiscagem.
							Intent i = new Intent(Intent.ACTION_CALL);

							if(Corrida.getUsuario(getContext(),indexCorrida)!=null && (Corrida.getUsuario(getContext(), indexCorrida)==null || !Corrida.getUsuario(getContext(),indexCorrida).trim().equals(""))){
								i.setData(Uri.parse("tel:"+Corrida.getUsuarioTelefone(getContext(),indexCorrida)));
							}else{
								i.setData(Uri.parse("tel:"+Corrida.getEmpresaTelefone(getContext(),indexCorrida)));
							}
							startActivity(i);
						}

						@Override
						public void no() {

						}
					});
				}else{
					Toasty.warning(getContext(),"Não há número para telefonar.").show();
				}

			}
		});
		btnMensagem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent chat = new Intent(getContext(), ChatActivity.class);
				// The chat screen receives the slot index under the extra key indexCorrida.
				chat.putExtra("indexCorrida", indexCorrida);
				startActivity(chat);
			}
		});
		
		/**
		 * LISTENER DO FAB BUTTON (EXPANDIR)
		 * */
		fabExpandir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Toggles the details panel and swaps which of the two round buttons is visible.
				// The minimize button below runs the same toggle, so either button works from
				// either state.
				try{
					if (erl.getVisibility() == View.VISIBLE) {
						erl.setVisibility(LinearLayout.GONE);
						fabExpandir.show();
						fabMinimizar.hide();
					} else {
						erl.setVisibility(LinearLayout.VISIBLE);
						fabExpandir.hide();
						fabMinimizar.show();

					}
				}catch (Exception e){}
			}
		});
		
		/**
		 * LISTENER ATUALIZAR CORRIDA
		 * */
		fabAtualizarCorrida.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Runs on the thread pool executor, so the refresh does not wait behind
					// MapaTask and FetchUrl, which use the default serial executor.
					new TransationHandler(ATUALIZAR_CORRIDA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			}
		});
		
		/**
		 * LISTENER DO BOTÃO MINHA LOCALIZAÇÃO (SUBSTITUÍDO LOGO ABAIXO)
		 * */
		imbMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try{
					if (erl.getVisibility() == View.VISIBLE) {
						erl.setVisibility(LinearLayout.GONE);
						fabExpandir.show();
						fabMinimizar.hide();
					} else {
						erl.setVisibility(LinearLayout.VISIBLE);
						fabExpandir.hide();
						fabMinimizar.show();

					}
				}catch (Exception e){}
			}
		});
		
		/**
		 * LISTENER MY LOCATION
		 * */
		imbMyLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myLocation();
			}
		});


		/**
		 * LISTENER DO FAB BUTTON (MINIMIZAR)
		 * */
		fabMinimizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try{
					if (erl.getVisibility() == View.VISIBLE) {
						erl.setVisibility(LinearLayout.GONE);
						fabExpandir.show();
						fabMinimizar.hide();
					} else {
						erl.setVisibility(LinearLayout.VISIBLE);
						fabExpandir.hide();
						fabMinimizar.show();

					}
				}catch (Exception e){}
			}
		});
		
		/**
		 * LISTENER FINALIZAR
		 * */
		btnFinalizar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				/**
				 * Se a corrida tiver mais de um destino e ainda houver pedido para finalizar (cada endereço é uma
				 * corrida individual), apenas registra a entrega atual.
				 * */
				if(qtdPedidoSemConcluir()>1 && Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida)>1){
					exibirDadosCorridaFinal("");
					return;
				}
				
				alert = AlertasAndroid.alertaPadraoSimNaoBuilder(getContext(), "Finalizar", "Deseja finalizar a corrida?", new AlertaPadraoCallback() {
					
					@Override
					public void yes() {
						// The confirmation dialog is closed before the task's onPreExecute stores
						// its progress dialog in the same alert field.
						closeAlert();
						
						// Both branches send the same finish. The taxi branch also counts the
						// attempt, which the failure handling checks against 3.
						if(Motorista.isTaxi(getContext())){
							tentativaTaxiFinalizar++;
							new TransationHandler(FINALIZAR_CORRIDA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else{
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
		});
		
		/**
		 * CLICK DO ENDEREÇO DO DESTINO
		 * */
		rlDestino.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taxi rides ignore taps on the destination. Deliveries with more than one
				// destination open the chooser; a single destination only shows a notice.
				if(!Motorista.isTaxi(getContext())){
					if(Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida)>1){
						selecionarServicoEntrega();
					}else{
						Toasty.info(getContext(),"Você tem apenas um destino para seguir.",Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
		
		/**
		 * LISTENER INICIAR CORRIDA
		 * */
		btnIniciar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hides the action buttons behind a loading row.
				// TransationHandler.onProgressUpdate brings both rows back at its end, on success
				// and on failure.
				tr_carregar.setVisibility(View.VISIBLE);
				tr_trajeto_iniciar_encerrar.setVisibility(View.GONE);
				
				new TransationHandler(INICIAR_CORRIDA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		btnTracarRota.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The positive button opens the origin in Waze and the negative one in Google
				// Maps. The destination button below does the same for the destination.
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setTitle("Onde deseja visualizar a rota de origem?");
				b.setPositiveButton("Waze", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						verLocalizacaoOrigemWaze();
					}
				});
				b.setNegativeButton("Google Maps", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						verLocalizacaoOrigemGoogleMaps();
					}
				});
				AlertDialog alertDialog = b.create();
				alertDialog.show();
			}
		});
		btnTracarRotaDestino.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setTitle("Onde deseja visualizar a rota de destino?");
				b.setPositiveButton("Waze", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						verLocalizacaoDestinoWaze();
					}
				});
				b.setNegativeButton("Google Maps", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						verLocalizacaoDestinoGoogleMaps();
					}
				});
				AlertDialog alertDialog = b.create();
				alertDialog.show();
			}
		});
		
	}
	/**
	 * Builds a deep link with the origin coordinates and zoom 12: taxi rides use the taxi origin,
	 * deliveries the origin of the destination in focus. When no installed app handles the link,
	 * the app's store page is opened instead.
	 */
	private void verLocalizacaoOrigemWaze(){
		try {
			String url;
			if(Motorista.isTaxi(getContext())){
				url = "waze://?ll=" + Corrida.getServicoTaxiCoordenadaOrigem(getContext(),indexCorrida).latitude + "," + Corrida.getServicoTaxiCoordenadaOrigem(getContext(),indexCorrida).longitude + "&z=12";
			}else{
				url = "waze://?ll=" + Corrida.getServicoEntregaCoordenadaOrigem(getContext(),posicaoSelecionada,indexCorrida).latitude + "," + Corrida.getServicoEntregaCoordenadaOrigem(getContext(),posicaoSelecionada,indexCorrida).longitude + "&z=12";
			}
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch ( ActivityNotFoundException ex  ) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
			startActivity(intent);
		}
	}
	/**
	 * Builds a geo URI centred on the origin coordinates, with the displayed origin address as the
	 * query. setPackage limits it to the maps app, so if that app is absent startActivity throws
	 * ActivityNotFoundException and the store page opens.
	 */
	private void verLocalizacaoOrigemGoogleMaps(){
		try {
			Uri gmmIntentUri ;
			if(Motorista.isTaxi(getContext())){
				gmmIntentUri = Uri.parse("geo:" + Corrida.getServicoTaxiCoordenadaOrigem(getContext(),indexCorrida).latitude + "," + Corrida.getServicoTaxiCoordenadaOrigem(getContext(),indexCorrida).longitude + "?q=" + Uri.encode(txtEnderecoOrigem.getText().toString()));
			}else{
				gmmIntentUri = Uri.parse("geo:" + Corrida.getServicoEntregaCoordenadaOrigem(getContext(),posicaoSelecionada,indexCorrida).latitude + "," + Corrida.getServicoEntregaCoordenadaOrigem(getContext(),posicaoSelecionada,indexCorrida).longitude + "?q=" + Uri.encode(txtEnderecoOrigem.getText().toString()));
			}
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapIntent);
		} catch ( ActivityNotFoundException ex  ) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
			startActivity(intent);
		}
	}
	private void verLocalizacaoDestinoGoogleMaps(){
		try{
			Uri gmmIntentUri ;
			if(Motorista.isTaxi(getContext())){
				// The query drops the first character of the displayed destination text before
				// encoding it.
				gmmIntentUri = Uri.parse("geo:"+Corrida.getServicoTaxiCoordenadaDestino(getContext(),indexCorrida).latitude+","+Corrida.getServicoTaxiCoordenadaDestino(getContext(),indexCorrida).longitude+"?q="+Uri.encode(txtEnderecoDestino.getText().toString().substring(1)));
			}else{
				gmmIntentUri = Uri.parse("geo:"+Corrida.getServicoEntregaCoordenadaDestino(getContext(),posicaoSelecionada,indexCorrida).latitude+","+Corrida.getServicoEntregaCoordenadaDestino(getContext(),posicaoSelecionada,indexCorrida).longitude+"?q="+Uri.encode(txtEnderecoDestino.getText().toString().substring(1)));
			}
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapIntent);
		}catch (ActivityNotFoundException ex){
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.google.android.apps.maps")));
		}
	}
	private void verLocalizacaoDestinoWaze(){
		try{
			String url;
			if(Motorista.isTaxi(getContext())){
				url = "waze://?ll=" + Corrida.getServicoTaxiCoordenadaDestino(getContext(), indexCorrida).latitude + "," + Corrida.getServicoTaxiCoordenadaDestino(getContext(), indexCorrida).longitude + "&z=12";
			}else{
				url = "waze://?ll=" + Corrida.getServicoEntregaCoordenadaDestino(getContext(), posicaoSelecionada, indexCorrida).latitude + "," + Corrida.getServicoEntregaCoordenadaDestino(getContext(), posicaoSelecionada, indexCorrida).longitude + "&z=12";
			}
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}catch (ActivityNotFoundException ex){
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.waze")));
		}
	}
		
	/**
	 * Saves the destination in focus, the taxi finish attempt count and the slot.
	 * recuperarInstanceState reads them back in onActivityCreated.
	 */
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_POSICAO_SELECIONADA, posicaoSelecionada);
		outState.putInt(KEY_TENTATIVA_FINALIZAR_TAXI, tentativaTaxiFinalizar);
		outState.putInt(KEY_INDEX_CORRIDA,indexCorrida);
	}
	
	private void recuperarInstanceState(Bundle save){
		if(save!=null){
			// getInt gives 0 for a missing key, so a bundle without these keys resets all three
			// values to 0.
			posicaoSelecionada = save.getInt(KEY_POSICAO_SELECIONADA);
			tentativaTaxiFinalizar = save.getInt(KEY_TENTATIVA_FINALIZAR_TAXI);
			indexCorrida = save.getInt(KEY_INDEX_CORRIDA);
		}
	}

/**
 * Without the fine location permission it asks for it and stops. With the permission and a map
 * present, it turns on the map's own location layer. onRequestPermissionsResult calls it again
 * after a grant, and any exception is swallowed.
 */
private void enableMyLocation() {
		try{
		// 1. If permission is not granted, request it from the user.
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
			!= PackageManager.PERMISSION_GRANTED) {
			PermissionUtils.requestPermission(getActivityNotNull(), LOCATION_PERMISSION_REQUEST_CODE,
				Manifest.permission.ACCESS_FINE_LOCATION, true);
			return;
		}


		// 2. Otherwise, enable the my location layer.
		if (mGoogleMap != null) {
			mGoogleMap.setMyLocationEnabled(true);
		}}catch (Exception e){}

	}

@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
@NonNull int[] grantResults) {

		// Ignores results for other request codes. A grant for fine location runs enableMyLocation
		// again, which now passes the permission check.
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
	 * MONTA A URL DO SNAP TO ROADS COM OS PONTOS ENTRE A ORIGEM REAL DA CORRIDA E O DESTINO.
	 * */
	private String calcularQuilometrosLocalOrigemParaDestino(){

		/**
		 *  LATITUDE/LONGITUDE DE ORIGEM REAL DA CORRIDA
		 * */
		origem = new LatLng(Double.parseDouble(Usuario.getLatitudeOrigemRealCorrida(getContext())), Double.parseDouble(Usuario.getLongitudeOrigemRealCorrida(getContext())));

		/**
		 * SE O USUÁRIO NÃO ZEROU A LATITUDE/LONGITUDE DE DESTINO, SELECIONA A LATITUDE/LONGITUDE ATUAL E SETA PARA O DESTINO
		 * */
		if(Usuario.isNotLocalidadeDestinoReal(getContext())){
			// In this branch the current position is stored as the real destination in the
			// preferences, but the destino field itself is left as it was.
			Usuario.setLatitudeDestinoRealCorrida(getContext(), Usuario.getLatitude(getContext()));
			Usuario.setLongitudeDestinoRealCorrida(getContext(), Usuario.getLongitude(getContext()));
		}else{
			/**
			 * CASO CONTRÁRIO, USA A LATITUDE/LONGITUDE ATUAL COMO DESTINO.
			 * */
			destino = new LatLng(Double.parseDouble(Usuario.getLatitude(getContext())), Double.parseDouble(Usuario.getLongitude(getContext())));
		}

	 // Each point is written to the test log only when present.
	 if(origem!=null){
		 Teste.escreverTeste(getContext(),"origem latitude = "+origem.latitude+" longitude = "+origem.longitude);
	 }
	 if(destino!=null){
		 Teste.escreverTeste(getContext(),"destino latitude = "+destino.latitude+" longitude = "+destino.longitude);
	 }

		// wayPointsUrl builds the pipe-separated path of origin, kept collected points and
		// destination; getUrlKmRoads wraps it in the snapToRoads request URL.
		return getUrlKmRoads(wayPointsUrl(origem, destino));
	}

	/**
	 * Dismiss and cancel are both called on the stored dialog. A null dialog only raises an
	 * exception, which is swallowed.
	 */
	private void closeAlert(){
		try{
			alert.dismiss();
			alert.cancel();
		}catch (Exception e){}
	}
	

	/**
	 * EXIBE OS CONTROLES DA CORRIDA INICIADA E MARCA A CORRIDA COMO INICIADA.
	 * */
	private void iniciarCorrida(boolean chamarAnimacao) {
		
		// Switches the layout to started mode: start and origin route are hidden; destination
		// route, finish, destination row and value row are shown.
		btnIniciar.setVisibility(View.GONE);
		btnTracarRota.setVisibility(View.GONE);
		btnTracarRotaDestino.setVisibility(View.VISIBLE);
		btnFinalizar.setVisibility(View.VISIBLE);
		trEnderecoDestino.setVisibility(View.VISIBLE);
		tr_valorCorrida.setVisibility(View.VISIBLE);
		
		// Persists the started flag and turns on location collection first, so
		// carregarValoresDestino at the end sees the ride as started.
		Corrida.setCorridaIniciada(getContext(), true, indexCorrida);
		Local.setAtivarColeta(getContext(), true);
		
		if(Motorista.isTaxi(getContext())){
			// Only the start confirmed by the server passes true. For taxi rides it then clears
			// the collected points and schedules the GPS check every 30 seconds.
			if(chamarAnimacao){
				startVerificacaoLocalidade(getContext(), 30);
			}
			txtDetalhes.setText("Detalhes: "+filtrarDetalhes(Corrida.getServicoTaxiEnderecoDestinoDetalhes(getContext(),indexCorrida)));
		}else{
			// Hidden and then shown in a row, so the net effect is that the values row is visible
			// for deliveries.
			tr_valores.setVisibility(View.GONE);
			tr_valores.setVisibility(View.VISIBLE);

			// Rides with several destinations get a hint that tapping the destination opens the
			// chooser.
			if(Corrida.getCorridaIniciada(getContext(), indexCorrida)&&Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida)>1){
				Toasty.info(getContext(),"Click no destino para selecionar um dos "+Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida)+" destinos.",Toast.LENGTH_SHORT).show();

			}
			txtDetalhes.setText("Detalhes: "+filtrarDetalhes(Corrida.getServicoEntregaEnderecoDestinoDetalhes(getContext(), posicaoSelecionada,indexCorrida)));
		}
		
		carregarValoresDestino();
		
	}
	

	/**
	 * Builds a PendingIntent equal to the one startVerificacaoLocalidade registers: same service,
	 * request code 0 and flag. The alarm manager can then match and cancel it, after which the
	 * running service is stopped.
	 */
	public static void stopVeficacaoLocalidade(Context context){
		try{
			Intent it = new Intent(context, GPSAnalisarRota.class);
			PendingIntent p =  PendingIntent.getService(context, 0,  it,  PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(p);
			context.stopService(it);
		}catch (Exception ex){
		}
	}

	/**
	 * Builds a Directions URL from origin to destination through the given waypoints, with answers
	 * in Brazilian Portuguese. Example: waypoints "a,b|c,d" give
	 * "...&waypoints=a,b|c,d&sensor=false..."; empty or null waypoints give "...&sensor=false...".
	 * The URL is also written through ReadWriter under KEY_URL_ENVIADA_1.
	 */
	private String getUrlKm(LatLng origin, LatLng dest, String wayPoints) {
		// Origin of route
		String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

		String waypoints = "";
		if(wayPoints!=null && !wayPoints.trim().equals("")){
			waypoints = "&waypoints="+wayPoints+"&";
		}else{
			waypoints = "&";
		}


		// Sensor enabled
		String sensor = "sensor=false";
		String parameters = str_origin + "&"+str_dest+waypoints + sensor + "&key="+getString(R.string.key_mapsRota)+"&language=pt-BR";

		// Output format
		String output = "json";
		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
		ReadWriter.grava("KEY_URL_ENVIADA_1",url,getContext());
		return url;
	}
	/**
	 * Builds a snapToRoads URL whose path is the pipe-separated point list, followed by
	 * interpolate=true and the key from resources. The URL is also written through ReadWriter
	 * under KEY_URL_ENVIADA.
	 */
	private String getUrlKmRoads(String wayPoints) {
		String someParams = "";
		String waypoints = "";
		if(wayPoints!=null && !wayPoints.trim().equals("")){
			waypoints = ""+wayPoints+"&";
		}else{
			waypoints = "&";
		}
		someParams = "interpolate=true&"  ;
		String params = waypoints+someParams+"key="+getString(R.string.key_mapsRota);

		String url = "https://roads.googleapis.com/v1/snapToRoads?path=" + params;
		ReadWriter.grava("KEY_URL_ENVIADA",url,getContext());
		return url;
	}

	/**
	 * ZERA A COLETA DE LOCALIDADES, GUARDA A ORIGEM REAL E AGENDA A VERIFICAÇÃO PERIÓDICA DO GPS.
	 * */
	public void startVerificacaoLocalidade(Context context, long segundos){
		// Clears both collected-point strings before storing the current position as the real
		// origin, so the new trip's path starts empty.
		Corrida.setCorridaColetaLocalidade(context, "");
		Corrida.setUltimaCorridaColetaLocalidade(context, "");
		Usuario.setLatitudeOrigemRealCorrida(context, Usuario.getLatitude(context));
		Usuario.setLongitudeOrigemRealCorrida(context, Usuario.getLongitude(context));
		ReadWriter.grava("KEY_TESTE", "", context);
		Calendar calendar = Calendar.getInstance();
		PendingIntent p = PendingIntent.getService(context, 0, new Intent(context, GPSAnalisarRota.class), PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires now and then every segundos*1000 ms, so 30 gives 30000 ms.
		// RTC_WAKEUP wakes the device. The request code 0 is what lets stopVeficacaoLocalidade
		// cancel this alarm.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), segundos*1000, p);
	}

	/**
	 * Schedules the same repeating GPS check without clearing the collected points or changing the
	 * stored origin.
	 */
	public static void startVerificacaoLocalidadeGPS(Context context, long segundos){
		Calendar calendar = Calendar.getInstance();
		PendingIntent p = PendingIntent.getService(context, 0, new Intent(context, GPSAnalisarRota.class), PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), segundos*1000, p);
	}

	/**
	 * MONTA A URL DE DIREÇÕES USANDO OS PONTOS DO SNAP TO ROADS COMO WAYPOINTS (NO MÁXIMO CERCA DE 23).
	 * */
	public String verificarCoordenadasRoads(Context context, String json){
		String pontos = "";
		try{
			// Reads the snappedPoints array of the snapToRoads answer and joins the chosen points
			// as lat,lng pairs separated by pipes.
			JSONArray snappedPoints = new JSONObject(json).getJSONArray("snappedPoints");
			if(snappedPoints!=null){
				if(snappedPoints.length()>23){
					// Above 23 points, one point in every intervalo is kept, where intervalo is
					// the count divided by 23 and rounded up. Example: 50 points give 3. cont
					// starts at 1 and first reaches 3 at index 2, then at every third index, so
					// indices 2, 5, ..., 47 are kept, 16 points.
					BigDecimal intervalo = new BigDecimal(snappedPoints.length()).divide(new BigDecimal(23), RoundingMode.UP);
					long cont = 1;
					try{
						for (int i = 0; i < snappedPoints.length(); i++) {
							JSONObject location = snappedPoints.getJSONObject(i).getJSONObject("location");
							String latitude = location.getString("latitude");
							String longitude = location.getString("longitude");
							if(cont==intervalo.longValue()){
								pontos += latitude+","+longitude+"|";
								cont = 0;
							}
							cont++;
						}
					}catch (Exception e){}
				}else{
					for (int i = 0; i < snappedPoints.length(); i++) {
						JSONObject location = snappedPoints.getJSONObject(i).getJSONObject("location");
						pontos += location.getString("latitude")+","+location.getString("longitude")+"|";
					}
				}
			}
			// Drops the trailing pipe. With no points this throws, the catch leaves pontos empty,
			// and getUrlKm then builds the URL without waypoints.
			pontos = pontos.substring(0, pontos.length()-1);
		}catch (Exception e){}
		// Origin and destination come from the stored real trip points. A missing or non-numeric
		// stored value throws here, outside the try.
		return getUrlKm(new LatLng(Double.parseDouble(Usuario.getLatitudeOrigemRealCorrida(getContext())), Double.parseDouble(Usuario.getLongitudeOrigemRealCorrida(getContext()))),
				new LatLng(Double.parseDouble(Usuario.getLatitudeDestinoRealCorrida(getContext())), Double.parseDouble(Usuario.getLongitudeDestinoRealCorrida(getContext()))), pontos);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Marks the screen as closed through ReadWriter under KEY_TELA_ABERTA.
		ReadWriter.gravaBoolean("KEY_TELA_ABERTA", false, getContext());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the app check service and removes the pending refresh. The map loop stays paused
		// until onResume reloads and updateRota posts it again. A download already running still
		// queues the next refresh when it completes.
		ServicoVerificacaoApp.desliga();
		try{
			handler.removeCallbacks(runnable);
		}catch (Exception e){}
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		return false;
	}

	/**
	 * One step of the refresh loop. doInBackground calls startAnim(false) on a worker thread; with
	 * false it rebuilds the marker options and starts the route download without moving the
	 * camera. onPostExecute then redraws both markers on the UI thread.
	 */
	private class MapaTask extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... voids) {
			try{
				startAnim(false);
			}catch (Exception e){}
			return "";
		}
		@Override
		protected void onPostExecute(String s) {
			// Posts the next step in five seconds only when startAnim stopped before starting
			// FetchUrl; otherwise FetchUrl posts it.
			if(atualizarCaminho){
				handler.postDelayed(runnable,5000);
			}
			try{


				// Old markers are removed before the new ones are added, so repeated refreshes do
				// not pile up markers.
				if (currLocationMarkerA != null) {
					currLocationMarkerA.remove();
					currLocationMarkerA=null;
				}

				if(currLocationMarkerB != null) {
					currLocationMarkerB.remove();
					currLocationMarkerB=null;
				}
				// Returning false keeps the map's default click behaviour. The posted runnable
				// also opens the info window when closing a window had turned the shared show flag
				// off, and it turns the flag back on.
				mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(final Marker marker) {
						if (marker != null) {
							new Handler().post(new Runnable() {
									@Override
									public void run() {
										if(!Maps.getShowMarket(getContext()) ){
											Maps.setShowMarket(getContext(), true);
											marker.showInfoWindow(); // Now we can show it
										}
									}
								});
						}
						return false;
					}
				});

				currLocationMarkerA = mGoogleMap.addMarker(markerOptionsA);
				currLocationMarkerB = mGoogleMap.addMarker(markerOptionsB);

			}catch (Exception e){}
		}
	}

	/**
	 * Info window adapter that reuses one view, inflated from custom_info_window, for every
	 * marker. The context must be an AppCompatActivity because of the cast.
	 */
	public class CustomInfoWindowAdapterMaps implements GoogleMap.InfoWindowAdapter {

		private View view;

		public CustomInfoWindowAdapterMaps(Context context){
			view = ((AppCompatActivity)context).getLayoutInflater().inflate(R.layout.custom_info_window,
				null);
		}


	@Override
	public View getInfoWindow(Marker marker) {
		// The title is set, or cleared for untitled markers, so the reused view never keeps the
		// previous marker's title.
		String title = marker.getTitle();
		TextView tvTitle = ((TextView) view.findViewById(R.id.title));
		if(title != null){
		  tvTitle.setText(title);
		}else{
		  tvTitle.setText("");
		}
		String snippet = marker.getSnippet();

		ImageButton close_info_window = (ImageButton) view.findViewById(R.id.imb_close);


		return view;

	}
	/**
	 * The map calls this only when getInfoWindow returns null, which this adapter's getInfoWindow
	 * does not do.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Stores the map, installs the info window adapter and the click listener, and waits for
		// the first full load before drawing.
		mGoogleMap = map;
		mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapterMaps(getContext()));
		mGoogleMap.setOnInfoWindowClickListener(this);
		/**
		 * CARREGANDO PONTO ATUAL NA CRIAÇÃO DO MAPA.
		 * */
		mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// The first startAnim runs with true. It centres the camera on the driver at zoom
				// 16 and makes FetchUrl call myLocation after animating the route.
				startAnim(true);
			}
		});
	}

	/**
	 * Needs a map and at least one stored coordinate that is neither null nor "0". It then
	 * replaces the driver marker with a titled one and moves the camera there at zoom 16.
	 */
	private void myLocation() {
		if(mGoogleMap!=null && ((Usuario.getLatitude(getContext())!=null && !Usuario.getLatitude(getContext()).equals("0")) || (Usuario.getLongitude(getContext())!=null && !Usuario.getLongitude(getContext()).equals("0")))) {
			if (currLocationMarkerA != null) {
				currLocationMarkerA.remove();
				currLocationMarkerA=null;
			}

			final LatLng latLng = new LatLng(Double.parseDouble(Usuario.getLatitude(getContext())), Double.parseDouble(Usuario.getLongitude(getContext())));

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.title("Você está aqui");
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_local_b));

			currLocationMarkerA = mGoogleMap.addMarker(markerOptions);
			// Uses the same click rule as MapaTask; whichever of the two listeners was set last is
			// the active one.
			mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(final Marker marker) {
					if (marker != null) {
						new Handler().post(new Runnable() {
								@Override
								public void run() {
									if(!Maps.getShowMarket(getContext()) ){
										Maps.setShowMarket(getContext(), true);
										marker.showInfoWindow(); // Now we can show it
									}
								}
							});
					}
					return false;
				}
			});
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
		}

	}



	/**
	 * Each run starts a MapaTask on the default serial executor. updateRota and the loop post this
	 * same instance, which is what lets removeCallbacks cancel it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			new MapaTask().execute();
		}
	};

	/**
	 * Rebuilds listaVeiculoVOs from the stored vehicles. doInBackground only publishes a marker
	 * for the VEICULOS code, so the list is built in onProgressUpdate on the UI thread.
	 */
	public class CarregamentoListHandler extends AsyncTask<Integer, String, String>
	{
		private Bitmap bitmap;
		@Override
		protected String doInBackground(Integer... params) {
			
			if(params[0]==VEICULOS){
				publishProgress("veiculo");
			}
			return "";
		}
		
		@Override
		protected void onProgressUpdate(final String... values) {
			String tipo = values[0];
			
			try{
				if(tipo.equals("veiculo")){
					String jsonResult = Veiculo.getVeiculoJson(getContext());
					listaVeiculoVOs = new ArrayList<VeiculoVO>();
					// The JSON array is parsed only for its length; each field is then read from
					// Veiculo by position j. Any failure is swallowed and leaves the list as built
					// up to that point.
					JSONArray ja = new JSONArray(jsonResult);
					VeiculoVO[] veiculoVOs = new VeiculoVO[ja.length()];
					for (int j = 0; j < ja.length(); j++) {
						
						int idVeiculo = Veiculo.getId(getContext(),j);
						// nome and modelo both come from getModelo.
						String nome = Veiculo.getModelo(getContext(),j);
						String placa = Veiculo.getPlaca(getContext(),j);
						String modelo = Veiculo.getModelo(getContext(),j);
						String ano = Veiculo.getAno(getContext(),j);
						int idTipoVeiculo = Veiculo.getIdTipoVeiculo(getContext(),j);
						
						veiculoVOs[j] = new VeiculoVO(idVeiculo, nome, placa, modelo, ano, idTipoVeiculo);
						
						listaVeiculoVOs.add(veiculoVOs[j]);
					}
				}
			}catch (Exception e){}
		}
	}

	
	/**
	 * Runs one server action. onPreExecute shows a non-cancelable progress dialog in alert, and
	 * doInBackground sends the request synchronously and publishes the body. onProgressUpdate
	 * applies the result on the UI thread and, at its end, closes the dialog and restores the
	 * buttons, so onPostExecute has nothing left to do.
	 */
	public class TransationHandler extends AsyncTask<Void, String, String>{

		/**
		 * paramentro is the action code and codigo the HTTP status. etapaConcluida tells whether
		 * the status was 2xx, stringResponse holds the body or "-" when none was read, and
		 * erroTimeOut tells whether any exception occurred while sending.
		 */
		private int paramentro = 0;
		private int codigo = 0;
		private boolean etapaConcluida;
		private String stringResponse;
		private boolean erroTimeOut;
		private boolean finalizou;

		public TransationHandler(int paramentro) {
			this.paramentro = paramentro;
			this.erroTimeOut = false;
			this.finalizou = false;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			viewAlert = inflater.inflate(R.layout.alerta_analisando_dados, null, true);

			// Texts are set for start, finish and refresh; any other code keeps the layout's text.
			TextView txtTexto = (TextView)viewAlert.findViewById(R.id.txt_texto);

			/**
			 * setting the text on textview
			 * */
			if(paramentro==INICIAR_CORRIDA){
				txtTexto.setText("Iniciando corrida...");
			}else if(paramentro==FINALIZAR_CORRIDA) {
				txtTexto.setText("Finalizando corrida...");
			}else if(paramentro==ATUALIZAR_CORRIDA) {
				txtTexto.setText("Atualizando corrida...");
			}

			builder.setView(viewAlert);
			builder.setCancelable(false);
			alert = builder.create();
			alert.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			etapaConcluida = false;
			stringResponse = "-";

			try
			{
				OkHttpClient.Builder builder = new OkHttpClient.Builder();

				// Finishing waits up to 20 s per phase and the other actions 30 s. Retries on
				// connection failure are off, so the client does not send a failed PUT again on
				// its own.
				if(paramentro==FINALIZAR_CORRIDA){

					builder.connectTimeout(20, TimeUnit.SECONDS);
					builder.readTimeout(20, TimeUnit.SECONDS);
					builder.writeTimeout(20, TimeUnit.SECONDS);

				}else{
					builder.connectTimeout(30, TimeUnit.SECONDS);
					builder.readTimeout(30, TimeUnit.SECONDS);
					builder.writeTimeout(30, TimeUnit.SECONDS);
				}

				builder.retryOnConnectionFailure(false);

				OkHttpClient client = builder.build();


				Request request = requestPorEtapas(paramentro);

				analisarRequest(request, client);


			}catch(Exception e){
				// Any exception, not only a timeout, sets this flag. etapaConcluida then stays
				// false, so onProgressUpdate takes the failure branch.
				erroTimeOut = true;
				e.printStackTrace();
				Log.e(TAG, "erro = " + e);
			}
			Log.i(TAG, "stringResponse'= " + stringResponse + "\n etapaConcluida = " + etapaConcluida + " \n paramentro=" + paramentro + "\n código= " + codigo);
			// All UI work happens in onProgressUpdate, whose only value is the response, or "-"
			// when none was read.
			publishProgress(stringResponse);
			return "";
		}

		public void analisarRequest(Request request, OkHttpClient client)throws Exception{
			// A null request from an unknown action leaves the fields at their defaults, which
			// counts as a failure. isSuccessful means a status from 200 to 299.
			if(request!=null){
				Response response = client.newCall(request).execute();
				stringResponse = response.body().string();
				codigo = response.code();
				etapaConcluida = response.isSuccessful();
			}
		}
		@Override
		protected void onProgressUpdate(String... values) {
			String response = values[0];
			jsonBody = null;
			Log.e(TAG, " response"+response);
			if(etapaConcluida){


				// A confirmed start switches to started mode and, for taxis, starts the GPS check.
				if(paramentro == INICIAR_CORRIDA){
					/**
					 * REQUISIÇÃO CONCLUÍDA: INICIA A CORRIDA.
					 * */
					iniciarCorrida(true);

				}else if(paramentro == ATUALIZAR_CORRIDA){

					try
					{
						// The refresh answer must carry a string field named value. Without it the
						// exception lands in the outer catch, where erroTimeOut is false on this
						// success path, so the server messages are shown.
						jsonBody = new JSONObject(response);
						Log.i("TEST", "jsonBody id = " + jsonBody.toString());
						jsonBody = new JSONObject(jsonBody.toString());
						Log.i("TEST", "id = " + (String)jsonBody.get("value"));
						try
						{
							int id_servico = jsonBody.getInt("service_id");
							int status = jsonBody.getInt("status");

							String jsonString = jsonBody.toString();


							/**
							 * VERIFICA SE O SERVIÇO SELECIONADO PELO MOTORISTA É O MESMO DA CORRIDA.
							 * **/
							if(id_servico == Motorista.getIdServico(getContext(),0)){
								Corrida.setCorridaJson(getContext(), jsonString,indexCorrida);
								Corrida.setCorridaAceita(getContext(), true,indexCorrida);

								if(status==4){
									Corrida.setCorridaIniciada(getContext(), false,indexCorrida);
								}else{
									Corrida.setCorridaIniciada(getContext(), true,indexCorrida);
								}
								Motorista.setIdServico(getContext(), 0, id_servico);

								Intent activity = new Intent(getContext(), IbolttActivity.class);

								//Acionar Notificacao
								try{
									// Plays the packaged sound; if that fails, the default
									// notification sound plays instead.
									Uri notification = Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/novacorrida");
									Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
									r.play();
								}catch (Exception e){

									Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
									r.play();
								}

								Corrida.setCorridasEfetuadas(getActivityNotNull(),"",indexCorrida);
								activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(activity);
								getActivityNotNull().finish();
								AlertasAndroid.toastSucessoJsonArray("Corrida atualizada com sucesso.", getContext());
							}else {
								// A ride for another service is not stored. The dialog names the
								// driver's current service (its stored name, or the default name
								// for its id) and the service to pick, and OK reloads the vehicle
								// list.
								ServiceV0 service_Atual = Motorista.getServico(getContext(), Motorista.getIdServico(getContext(), 0));
								AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
								alert.setTitle("Corrida");
								alert.setCancelable(false);
								alert.setMessage("Você está vinculado a uma corrida de "+((service_Atual!=null && service_Atual.getNome()!=null && !service_Atual.getNome().equals(""))?(service_Atual.getNome()):(Motorista.nomeServicoPadrao(Motorista.getIdServico(getContext(), 0))))+". Favor setar seu serviço " +
									"adequadamente para resgatar a corrida! Selecione o serviço: " + Motorista.nomeServicoPadrao(id_servico).toUpperCase()+".");
								alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										new CarregamentoListHandler().execute(VEICULOS);
									}
								});
								alert.show();
							}

						}catch(JSONException f){
							Log.i(TAG,"erro url = "+f);
						}
					}catch (Exception t){
						if(erroTimeOut){

							Toasty.error(getContext(), "Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
						}else{
							AlertasAndroid.mensagensJsonArray(response,getContext());
						}
					}

				}else if(paramentro==FINALIZAR_CORRIDA){
					// Taxi rides keep the server's final answer in FinalCorridaTaxi and pass an
					// empty string on. Deliveries pass the answer itself, which
					// exibirDadosCorridaFinal stores as the final ride JSON when it opens the
					// final screen.
					if(Motorista.isTaxi(getContext())){
						FinalCorridaTaxi.setFinalCorridaTaxiJson(getContext(), response);
						exibirDadosCorridaFinal("");
					}else{
						/**
						 * EXIBE DADOS DA CORRIDA E ZERA O FLAG CORRIDA INICIADA.
						 * */
						exibirDadosCorridaFinal(response);
					}
				}
			}else{
				// A failed finish with 3 or more taxi attempts gives up on the server. It stores
				// the marker "erro", which exibirDadosCorridaFinal turns into the error flag for
				// the final screen, and shows the stored estimate. Only the taxi branch of the
				// finish handler raises the counter.
				if(paramentro==FINALIZAR_CORRIDA && tentativaTaxiFinalizar>=3){
					closeAlert();
					Toasty.warning(getContext(),"Foram feitas 3(três) tentativas de finalização da corrida e não foi possível finalizar. O sistema exibirá um valor estimado.",Toast.LENGTH_LONG).show();
					Teste.escreverTeste(getContext(),"RETORNO COM ERRO 3 TENTATIVAS  = "+response);
					FinalCorridaTaxi.setFinalCorridaTaxiJson(getContext(), "erro");
					exibirDadosCorridaFinal("");
				}

				// For the actions this class starts, the left part is true. A connection failure
				// therefore shows the retry toast, and any other failure shows the server messages
				// from the body.
				if(!(paramentro==FINALIZAR_CORRIDA_TAXI && tentativaTaxiFinalizar>=3) && erroTimeOut){
					closeAlert();
					Toasty.error(getContext(), " Não foi possível finalizar a corrida. Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
				}else{
					AlertasAndroid.mensagensJsonArray(response,getContext());
				}

				try{
					// An error body whose message is Corrida inexistente, with or without the
					// exclamation mark, drops the ride locally without opening the cancellation
					// screen. A body that is not JSON or has no message is ignored.
					jsonBody = new JSONObject(response);

					String message = jsonBody.getString("message");

					if(message!=null && (message.trim().equals("Corrida inexistente!") || message.trim().equals("Corrida inexistente"))){
						cancelarCorrida(false);
					}

				}catch(JSONException f)
				{

				}
			}

			// Runs after both success and failure: it closes the dialog and brings back the action
			// buttons.
			closeAlert();
			/**
			 * Esconde o carregamento e exibe os botões novamente
			 * */
			tr_carregar.setVisibility(View.GONE);
			tr_trajeto_iniciar_encerrar.setVisibility(View.VISIBLE);

			finalizou = true;
		}

		@Override
		protected void onPostExecute(String result) { }

		/**
		 * Clears the stored ride, switches the multiple-ride slot and swaps the main container to
		 * DadosCorridaFragment, created from its class name. commitAllowingStateLoss lets the swap
		 * happen even after the activity has saved its state. With teste true it also opens the
		 * cancellation screen and shows a warning.
		 */
		public void cancelarCorrida(boolean teste){

			Teste.escreverTeste(getContext(),"corrida cancelada");
			Corrida.setCorridaIniciada(getContext(), false, indexCorrida);
			Corrida.setCorridaAceita(getContext(), false,indexCorrida);
			Corrida.setCorridaJson(getContext(), "",indexCorrida);

			Corrida.setCorridaPosCorridaMultipla(getContext(),(indexCorrida==1)?2:1);

			FragmentManager fmanager = ((AppCompatActivity)getContext()).getSupportFragmentManager();
			FragmentTransaction ft = fmanager.beginTransaction();
			Fragment fragment = Fragment.instantiate(getContext(), "com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragment");
			ft.replace(R.id.main, fragment);
			ft.commitAllowingStateLoss();
			if(teste){
				try{
					Intent intent = new Intent(getActivityNotNull(), CancelarCorridaDialogActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

					intent.putExtra("KEY_CORRIDA",indexCorrida);
					startActivity(intent);
				}catch (IllegalStateException e){}

				Toasty.warning(getContext(),"Corrida cancelada.").show();
			}
		}
		
		/**
		 * Maps an action code to its request. Start and finish are PUT forms with driver_id, plus
		 * distance for start and for taxi finish; refresh is a GET. Each URL is the taxi or
		 * delivery base plus the ride id, the user token goes in x-access-token, and unknown codes
		 * return null.
		 */
		public Request requestPorEtapas(int paramentro){
			
			Request request = null;
			FormBody body;
			FormBody.Builder formBody = new FormBody.Builder();
			
			String url;
			switch (paramentro) {

			case INICIAR_CORRIDA:

				formBody.add("driver_id", Motorista.getId(getContext(), 0) + "");

				// The distance is 0 when no taxi distance has been set.
				formBody.add("distance", (distanciaRealTaxi!=null)?(distanciaRealTaxi.floatValue()+""):("0"));

				body = formBody.build();
				if(Motorista.isTaxi(getContext())){
					url = ConfiguracoesConexao.urlIniciarCorridaTaxi+Corrida.getId(getContext(),indexCorrida);
				}else{
					url = ConfiguracoesConexao.urlIniciarCorrida+ Corrida.getId(getContext(), indexCorrida);
				}
				Log.i(TAG, "url= " + url);
				request = new Request.Builder()
				.url(url)
				.put(body)
				.addHeader("content-type", "application/x-www-form-urlencoded")
				.addHeader("x-access-token", Usuario.getToken(getContext()))
				.addHeader("cache-control", "no-cache")
				.build();
				
				break;

			case FINALIZAR_CORRIDA:

				formBody.add("driver_id", Motorista.getId(getContext(), 0) + "");

				if(Motorista.isTaxi(getContext())){
					formBody.add("distance", (distanciaRealTaxi!=null)?(distanciaRealTaxi.floatValue()+""):("0"));
				}
				
				body = formBody.build();

				if(Motorista.isTaxi(getContext())){
					url = ConfiguracoesConexao.urlFinalizarCorridaTaxi+Corrida.getId(getContext(),indexCorrida);
				}else{
					url = ConfiguracoesConexao.urlFinalizarCorrida+ Corrida.getId(getContext(),indexCorrida);
				}

				Log.i(TAG, "url= " + url);
				request = new Request.Builder()
				.url(url)
				.put(body)

				.addHeader("content-type", "application/x-www-form-urlencoded")
				.addHeader("x-access-token", Usuario.getToken(getContext()))
				.addHeader("cache-control", "no-cache")
				.build();
				break;

			case ATUALIZAR_CORRIDA:

				String urla;

				if(Motorista.isTaxi(getContext())){
					urla = ConfiguracoesConexao.urlAtualizarCorridaTaxi+Corrida.getId(getContext(),indexCorrida);
				}else{
					urla = ConfiguracoesConexao.urlAtualizarCorrida+ Corrida.getId(getContext(), indexCorrida);
				}
				Log.i(TAG, "url= " + urla);
				request = new Request.Builder()
				.url(urla)
				.get()
				.addHeader("content-type", "application/x-www-form-urlencoded")
				.addHeader("x-access-token", Usuario.getToken(getContext()))
				.addHeader("cache-control", "no-cache")
				.build();
				break;
				
				
			default:
				break;
			}

			return request;
		}
		
	}
	/**
	 * KILOMETRAGEM RODADA DURANTE A CORRIDA (SOMA DAS DISTÂNCIAS DOS TRECHOS DA ROTA).
	 * */
	public BigDecimal kmRodadoPeloMotorista(Context context, String json){
		BigDecimal total = new BigDecimal(0);
		try{
			// Sums the distance text of each leg of the first route. Example: "850 m" contains m
			// but not km, so the value read from "850" is multiplied by 0.001; "3.4 km" is
			// stripped to "3.4" and used unscaled. A leg that fails to parse adds 0, and an answer
			// that fails to parse returns 0.
			JSONArray legs = ((JSONObject) new JSONObject(json).getJSONArray("routes").get(0)).getJSONArray("legs");
			for (int i = 0; i < legs.length(); i++) {
				JSONObject distance = legs.getJSONObject(i).getJSONObject("distance");
				BigDecimal km;
				try{
					String texto = distance.getString("text").replace("km", "").replace("m", "").trim();
					if(distance.getString("text").contains("m") && !distance.getString("text").contains("km")){
						// valor em metros: converte para km
						km = FuncoesAndroid.pegarValorCampo(texto).multiply(new BigDecimal("0.001"));
					}else{
						km = FuncoesAndroid.pegarValorCampo(texto);
					}
				}catch (Exception e){
					km = new BigDecimal(0);
				}
				total = total.add(km);
			}
			Teste.escreverTeste(context, "-->> Distância total: " + total.toString() + "km <<--");
		}catch (Exception e){}
		return total;
	}
	
	
	/**
	 * Prepares one map refresh. It stops early when there is no map or no usable stored
	 * coordinate. Otherwise it sets marker options for the driver at the current position and for
	 * the target, which is the destination after start and the origin before, and fetches a
	 * Directions route between them.
	 */
	private void startAnim(boolean teste){
		/**
		 * Seta a bandeira para realizar o update da rota.
		 * */
		atualizarCaminho = true;
		
		LatLng centro;
		
		
		if(mGoogleMap!=null && ((Usuario.getLatitude(getContext())!=null && !Usuario.getLatitude(getContext()).equals("0")) || (Usuario.getLongitude(getContext())!=null && !Usuario.getLongitude(getContext()).equals("0")))){
			
			/**
			 * Local atual do usuário.
			 * */
			
			try{
				// An unparsable stored coordinate places the driver at 0,0 instead of failing.
				centro = new LatLng(Double.parseDouble(Usuario.getLatitude(getContext())),Double.parseDouble(Usuario.getLongitude(getContext())));
			}catch (Exception e){
				centro = new LatLng(0.0,0.0);
			}
			
			MarkerOptions optionsA = new MarkerOptions();
			optionsA.position(centro);

			optionsA.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_local_b));

			this.markerOptionsA = optionsA;
			
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(centro);
			
			LatLng ponto;
			BitmapDescriptor cor;
			
			// Started rides point at the destination with the ic_local_d icon, others at the
			// origin with ic_local_c. Deliveries use the destination in focus.
			if(Corrida.getCorridaIniciada(getContext(),indexCorrida)){
				cor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_local_d);
				if(Motorista.isTaxi(getContext())){
					ponto = Corrida.getServicoTaxiCoordenadaDestino(getContext(),indexCorrida);
				}else{
					ponto = Corrida.getServicoEntregaCoordenadaDestino(getContext(),posicaoSelecionada, indexCorrida);
				}
				
			}else{
				cor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_local_c);
				if(Motorista.isTaxi(getContext())){
					ponto = Corrida.getServicoTaxiCoordenadaOrigem(getContext(),indexCorrida);
				}else{
					ponto = Corrida.getServicoEntregaCoordenadaOrigem(getContext(),posicaoSelecionada, indexCorrida);
				}
				
			}
			
			
			builder.include(ponto);
			
			MarkerOptions optionsB = new MarkerOptions();
			optionsB.position(ponto);
			optionsB.icon(cor);
			
			this.markerOptionsB = optionsB;
			
			// The list is cleared in place when it exists. After a successful refresh it is
			// FetchUrl's decoded list, which is emptied here as well.
			if (this.bangaloreRoute == null) {
				this.bangaloreRoute = new ArrayList<>();
			} else {
				this.bangaloreRoute.clear();
			}
			
			// origin of route
			this.bangaloreRoute.add(centro);
			
			
			// destination of route
			this.bangaloreRoute.add(ponto);
			
			// A new FetchUrl is made for each refresh. It carries teste, so only the first load
			// recentres on the driver after the animation.
			String url = getUrl(centro,ponto);
			FetchUrl downloadTask = new FetchUrl(teste);
			downloadTask.execute(url);
			
			// From here on FetchUrl owns the next refresh, so MapaTask must not post one too.
			atualizarCaminho = false;
			
			// Only the call from onMapLoaded moves the camera; periodic refreshes leave the user's
			// view where it is.
			if(mGoogleMap!=null && teste){
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centro,16f));
			}
			
		}
	}
	
	/**
	 * Animates the given route, or the previous one when null. With teste it also redraws the
	 * driver marker and zooms to it through myLocation. Failures are swallowed.
	 */
	public void setAnimation(List<LatLng> latLngs,boolean teste){
		
		if(latLngs != null)
			this.bangaloreRoute = latLngs;
		try{

			MapAnimator.getInstance().animateRoute(mGoogleMap, this.bangaloreRoute);
			if(teste)
				this.myLocation();
		}catch(Exception e){}
		
	}
	
	/**
	 * Downloads a Directions route on a worker thread, decodes its points and hands them to
	 * setAnimation on the UI thread, then queues the next refresh. iniciar is true only for the
	 * load started from onMapLoaded.
	 */
	private class FetchUrl extends AsyncTask<String, Integer, Void> {
		
		String data = "";
		private String stringResponse;
		private boolean etapaConcluida;
		private List<List<HashMap<String, String>>> respota;
		private List<LatLng> latLngs;
		private ArrayList<LatLng> points;
		private boolean iniciar;

		public FetchUrl (boolean iniciar){
			this.iniciar = iniciar;
		}
		@Override
		protected Void doInBackground(String... params) {
			
			try {
				data = this.downloadUrl(params[0]);
			} catch (Exception e) {
				data = "";
			}
			
			// An empty body means failure. In that case no parse is done and progress is
			// published directly, so the next refresh is still queued.
			if(!TextUtils.isEmpty(data))
				this.parser(data);
			else
				this.publishProgress(0);
			
			return null;
		}
		
		/**
		 * DataParser returns routes as lists of lat/lng string maps. The points of all routes are
		 * appended to latLngs in order, and a parse failure leaves respota null.
		 */
		protected void parser(String json){
			
			List<List<HashMap<String, String>>> routes = null;
			
			try {
				JSONObject jObject = new JSONObject(json);
				DataParser parser = new DataParser();
				
				routes = parser.parse(jObject);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			respota = routes;
			latLngs = new ArrayList<>();
			// Traversing through all the routes
			if(respota!=null){
				
				for (int i = 0; i < respota.size(); i++) {
					points = new ArrayList<>();
					/**
					 * Fetching i-th route
					 * */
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
			
			this.publishProgress(0);
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// latLngs is created in parser whenever respota is set, so a parsed answer passes its
			// points. A failed download or parse passes null, which keeps the two-point route that
			// startAnim prepared.
			if(respota!=null){
				if(latLngs!=null){
					setAnimation(latLngs,iniciar);
				}else{
					setAnimation(null,iniciar);
				}
			}else{
				setAnimation(null,iniciar);
			}
			/**
			 * Atualiza o mapa
			 * */
			try{
				// The next step is queued five seconds after this one finishes, so a slow download
				// delays the next refresh rather than overlapping it.
				handler.postDelayed(runnable,5000);
			}catch (Exception e){}
		}
		
		/**
		 * Sends a GET with 20 s timeouts and no retries. It returns the body only for a 2xx
		 * status, otherwise an empty string, which doInBackground treats as failure.
		 */
		private String downloadUrl(String strUrl) {
			
			
			try {
				
				OkHttpClient.Builder builder = new OkHttpClient.Builder();
				builder.connectTimeout(20, TimeUnit.SECONDS);
				builder.readTimeout(20, TimeUnit.SECONDS);
				builder.writeTimeout(20, TimeUnit.SECONDS);
				builder.retryOnConnectionFailure(false);
				
				OkHttpClient client = builder.build();
				
				Request request = new Request.Builder()
				.url(strUrl)
				.get()
				.addHeader("content-type", "application/x-www-form-urlencoded")
				.addHeader("cache-control", "no-cache")
				.build();
				
				
				
				if(request!=null){
					Response response = client.newCall(request).execute();
					stringResponse = response.body().string();
					etapaConcluida = response.isSuccessful();
				}
				if(etapaConcluida){
					return stringResponse;
				}
			}catch (Exception e){
				Log.i(TAG,"End erro downloadUrl analisarRequest");
			}
			return "";
		}
	}
	
	/**
	 * Builds a plain Directions URL from origin to destination, without waypoints or language; the
	 * refresh loop uses it.
	 */
	private String getUrl(LatLng origin, LatLng dest) {

		// Origin of route
		String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + ","+dest.longitude;


		// Sensor enabled
		String sensor = "sensor=false";
		String parameters = str_origin + "&"+str_dest+"&" + sensor + "&key="+getString(R.string.key_mapsRota);

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

		return url;
	}
	/**
	 * Builds the snapToRoads path: the origin, the collected points worth keeping, then the
	 * destination, all joined by pipes.
	 */
	private String wayPointsUrl(LatLng origin, LatLng dest) {
		Teste.escreverTeste(getContext(),"----- INICIO VERIFICAÇÃO DISTANCIA WAYPOINTS -----");

		String str_origin = ""+((origin!=null)?(origin.latitude):("null"))+","+((origin!=null)?(origin.longitude):("null"));
		String url = str_origin;
		// The collected string is split on semicolons, and the loop below skips element 0.
		String str_local[] = Corrida.getCorridaColetaLocalidade(getContext()).split(";");

		List<String> list = new ArrayList<>();

		/**
		 * Percorre os pontos coletados e guarda os pares que distam mais de 20 metros entre si.
		 * **/
		boolean ultimoIf = false;
		// Keeps each pair of consecutive points more than 20 m apart, adding the first point of a
		// run only once. Example with elements P1..P4, where P1-P2 is 25 m, P2-P3 30 m and P3-P4 5
		// m: i=1 adds P1 and P2, i=2 adds only P3, and i=3 adds nothing, giving P1, P2, P3.
		for (int i = 1; i < str_local.length; i++) {
			if((i+1)<str_local.length){
				if(Double.parseDouble(DistanceCalculator.greatCircleInMeters(convertCoordenada(str_local[i]), convertCoordenada(str_local[i + 1])) + "") > 20){
					if(!ultimoIf){ 	list.add(str_local[i]); }
					ultimoIf=true;
					list.add(str_local[i + 1]);
				}else{
					ultimoIf=false;
				}
			}
		}

		if(list.size()>0 ){
			BigDecimal total = new BigDecimal(list.size());
			boolean entrou = false;
			/**
			 * se tiver até 100 pontos não precisa dividir e envia todos.
			 * */
			if(list.size()<=100){
				// Up to 100 kept points all go in, each followed by a pipe except the last. The
				// pipe in front joins them to the origin.
				for (int i=0; i < list.size(); i++) {
						if(i==0){
							url += "|";
						}

						if(i != list.size()-1){
							url += list.get(i) + "|";
						}else{
							url += list.get(i);
						}
				}
			}else{
				/**
				 * se tiver mais de 100 pontos, seleciona os pontos em intervalos regulares.
				 * */
					BigDecimal intervalo = total.divide(new BigDecimal(100), RoundingMode.HALF_EVEN);
					// Above 100 points, intervalo is the count divided by 100 and rounded
					// half-even to a whole number, and every intervalo-th point is taken. Example:
					// 300 points give 3, so indices 2, 5, ..., 299 are kept, 100 points. Each is
					// followed by a pipe, and the substring below trims the last one.
					long count = 1;
					try{
						/**
						 * Localiza até no máximo 100 pontos salvos coleção
						 * */
						for (int i=0; i < list.size(); i++) {
							if(count==intervalo.longValue()){
								if(!entrou){
									entrou = true;
									url += "|";
								}
								url += list.get(i) + "|";
								count = 0;
							}
							count++;
						}
					}catch (Exception e){}
					/**
					 * Retirar o ultimo | da formatacao.
					 * */
					try {
						url = url.substring(0, url.length()-1);
					}catch (Exception e){}
			}
		}

		/**
		 * Montar a url com os points.
		 * */
		String json = url+"|"+""+((dest!=null)?(dest.latitude):("null"))+","+((dest!=null)?(dest.longitude):("null"));
		Teste.escreverTeste(getContext(),"wayPoints coletados = "+json);
		Teste.escreverTeste(getContext(),"----- FIM VERIFICAÇÃO DISTANCIA WAYPOINTS -----");

		// The destination was appended after one more pipe, so with no kept points the result is
		// just origin|destination.
		return json;
	}

	/**
	 * CONVERT COORDENADA STRING = LATITUTE, LONGITUDE PARA LATLNG
	 */
	private LatLng convertCoordenada(String coordenada){
		// Splits "lat,lng" on the comma; a part that is missing or not a number becomes 0.0.
		// Example: "-23.5,-46.6" gives (-23.5, -46.6) and "abc" gives (0, 0).
		String[] strCoordenada = coordenada.split(",");
		double latitude=0.0;
		double longitude=0.0;
		try{
			latitude = Double.parseDouble(strCoordenada[0]);
		}catch (Exception e){}

		try{
			longitude = Double.parseDouble(strCoordenada[1]);
		}catch (Exception e){}
		return (new LatLng(latitude, longitude));

	}

	/**
	 * Lists every destination with its 1-based number, marking delivered ones, and lets the driver
	 * pick an undelivered one as the new focus.
	 */
	private void selecionarServicoEntrega(){

		AlertDialog.Builder ab = new AlertDialog.Builder(getContext());

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View view = inflater.inflate(R.layout.alerta_corrida_escolher_destino, null, true);

		ListView listView = (ListView) view.findViewById(R.id.lv_destino);
		int qtd = Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida);

		List<String> listaStr = new ArrayList<>();

		String ver = Corrida.getCorridasEfetuadas(getContext(),indexCorrida);
		for(int i = 0;i<qtd;i++){
			if(ver.contains(i+";")&&(ver==null || ver.trim().length()!=0)){
				listaStr.add((i+1)+" "+Corrida.getServicoEntregaEnderecoDestino(getContext(),i, indexCorrida)+"(FOI ENTREGUE)");
			}else{
				listaStr.add((i+1)+" "+Corrida.getServicoEntregaEnderecoDestino(getContext(),i, indexCorrida));
			}
		}

		// With a single entry, a notice is shown instead of the dialog.
		if(listaStr.size()>1){

			listView.setAdapter(new ArrayAdapter<String>(getContext(),R.layout.simples_list_item_single_choice, listaStr));

			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			if(posicaoSelecionada<0){
				posicaoSelecionada = 0;
			}

			// Opens with the current focus checked, falling back to the first item.
			listView.setSelection(posicaoSelecionada);
			listView.setItemChecked(posicaoSelecionada, true);


			listView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Picking a delivered destination only shows a warning. Any other choice
					// becomes posicaoSelecionada, reloads the values and closes the dialog.
					if(ver.contains(position+";") && (ver==null || ver.trim().length()!=0)){

						Toasty.warning(getContext(),"Já houve uma entrega nesse destino.",Toast.LENGTH_SHORT).show();

					}else{
						posicaoSelecionada = position;

						carregarValoresDestino();

						try {
							// alert holds this chooser, because it is assigned below before the
							// dialog is shown; the cancel therefore closes it.
							alert.cancel();
						}catch (Exception e){}

					}
				}
			});

			ab.setView(view);

			alert = ab.create();

			alert.show();
		}else{
			try{
				Toasty.info(getContext(), "Não há pedidos para escolher", Toast.LENGTH_SHORT).show();
			}catch (Exception ex){}
		}

	}
	/**
	 * Formats the value to 2 decimals through setCampoView. Input that BigDecimal cannot parse,
	 * including null, is returned unchanged.
	 */
	public String getValor(String valor){
		try{
			valor =  FuncoesAndroid.setCampoView(new BigDecimal(valor), 2);
		}catch (Exception e){}

		return valor;
	}

	/**
	 * Closing an info window turns the shared show flag off and hides the window. The marker click
	 * listeners read that flag, open the window again on the next tap and turn the flag back on.
	 */
	@Override
	public void onInfoWindowClick(final Marker marker) {

		if (marker != null) {
			new Handler().post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getContext(),"Click close",Toast.LENGTH_SHORT).show();
						Maps.setShowMarket(getContext(), false);
							marker.hideInfoWindow();
					}
				});
		}
	}
		/**
		 * Ends the delivery at posicaoSelecionada, or the whole ride, after first stopping the
		 * refresh loop. For a taxi it stops the GPS check, clears the ride and opens the final
		 * data activity. For deliveries it shows a partial-value dialog while destinations remain,
		 * or else opens the final data fragment and clears the ride.
		 */
		public void exibirDadosCorridaFinal (String json){
			try{
				handler.removeCallbacks(runnable);
			}catch (Exception e){}

			AlertDialog.Builder ab = new AlertDialog.Builder(getContext());

			LayoutInflater inflater = getActivityNotNull().getLayoutInflater();
			View view = inflater.inflate(R.layout.alerta_exibe_dados_corrida, null);
		TextView valor = (TextView)view.findViewById(R.id.txt_valor);

		// Appends the position in focus to the delivered list before any pending count is taken,
		// so the counts below include this delivery. Example: "0;" with position 2 becomes "0;2;".
		Corrida.setCorridasEfetuadas(getContext(), Corrida.getCorridasEfetuadas(getContext(),indexCorrida)+posicaoSelecionada+";",indexCorrida);

		if(Motorista.isTaxi(getContext())){
			boolean erro = false;
			// "erro" is what the failure branch stores after 3 taxi attempts; here it becomes the
			// KEY_FINALIZACAO_TAXI_ERROR flag.
			if(FinalCorridaTaxi.getFinalCorridaTaxiJson(getContext()).equals("erro")){
				erro = true;
			}
			stopVeficacaoLocalidade(getContext());
			/**
			 * ABRE A TELA DE DADOS FINAIS DA VIAGEM COM O VALOR DA CORRIDA.
			 * */
			String text = "R$ "+Corrida.getRequestTaxiDriversValor(getContext(),indexCorrida);
			FragmentTransaction ft = (((AppCompatActivity)getContext()).getSupportFragmentManager().beginTransaction());
			Fragment  fragmentNew = new DadosFinaisViagemFragment();
			Bundle args = null;
			Intent i = new Intent(getContext(),DadosFinaisViagemActivity.class);
			args = new Bundle();
			args.putBoolean("KEY_FINALIZACAO_TAXI_ERROR",erro);
			args.putString("KEY_VALOR", text);
			args.putString("KEY_DESCONTO", FinalCorridaTaxi.getNomeCupom(getContext()));
			args.putString("KEY_DINHEIRO", Corrida.getServicoTaxiTipoPagamentoNumero(getContext(),indexCorrida));

			// The arguments reach the activity as one bundle, under the extra key bundle.
			i.putExtra("bundle",args);
			Corrida.setCorridaIniciada(getContext(), false,indexCorrida);
			Corrida.setCorridaAceita(getContext(), false,indexCorrida);
			Motorista.setStatus(getContext(), 0, true);
			// The ride JSON is copied to DadosFinaisCorrida before it is cleared, so these two
			// calls must stay in this order.
			DadosFinaisCorrida.setCorridaJson(getContext(), Corrida.getCorridaJson(getContext(), indexCorrida));

			Corrida.setCorridaJson(getContext(), "",indexCorrida);

			Corrida.setCorridasEfetuadas(getContext(),"",indexCorrida);
			Corrida.setCorridaPosCorridaMultipla(getContext(),(indexCorrida==1)?2:1);

			getActivityNotNull().startActivity(i);
		}else{
			/**
			 * EXIBE PARA AS ENTREGAS.
			 * */

			Teste.escreverTeste(getContext(),"**** Corrida Serviço Entrega Finalizada ****");

			String text ="";
			// With everything delivered, several destinations are listed with each value by
			// number, followed by the ride total from Corrida.getValor; a single destination shows
			// its value as the total. With destinations left, the text shows only this delivery's
			// value.
			if(qtdPedidoSemConcluir()<=0){
				if(Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida)>1){
					for(int i = 0;i<Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida);i++){
						if((i+1)==Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida)){
							text +="\n ("+(i+1)+") + R$ "+getValor(Corrida.getServicoEntregaValor(getContext(),i,indexCorrida));
							text +="\n \n Valor total: R$ "+getValor(Corrida.getValor(getContext(), indexCorrida));
						}else{
							text +="\n ("+(i+1)+") + R$ "+getValor(Corrida.getServicoEntregaValor(getContext(),i,indexCorrida));
						}
					}

				}else{
					text ="\n Valor Total : R$ "+getValor(Corrida.getServicoEntregaValor(getContext(),posicaoSelecionada,indexCorrida));
				}
			}else{
				if(Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida)==1){
					text ="\n Valor : R$ "+getValor(Corrida.getServicoEntregaValor(getContext(),posicaoSelecionada,indexCorrida));
				}else{
					text ="\n + R$ "+getValor(Corrida.getServicoEntregaValor(getContext(),posicaoSelecionada,indexCorrida));

				}
			}

			valor.setText(text);

			// Se ainda há destinos a entregar exibe o valor parcial; senão abre a tela de dados finais da viagem.
			if (qtdPedidoSemConcluir()>0 && Corrida.getServicoEntregaTotalDestinos(getContext(), indexCorrida)>1) {
				// Destinations remain, so a non-cancelable dialog shows the partial value. Closing
				// it moves the focus to the first undelivered destination and reloads the values.
				ab.setView(view);
				ab.setCancelable(false);
				Button btn = (Button) view.findViewById(R.id.btn_fechar);
				final AlertDialog alertDialog = ab.create();

				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						posicaoSelecionada = posicaoAtiva();
						carregarValoresDestino();
						try {
							alertDialog.cancel();
						} catch (Exception e) {}
					}
				});
				alertDialog.show();
			} else {
				// Last delivery: the server's final answer is stored and the final data fragment
				// replaces this one. The ride JSON is copied to DadosFinaisCorrida and then
				// cleared, and the multiple-ride slot is switched as in cancelarCorrida.
				FinalCorrida.setFinalCorridaJson(getContext(), json);
				FragmentManager fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				DadosFinaisViagemFragment dadosFinaisViagemFragment = new DadosFinaisViagemFragment();
				Bundle bundle = new Bundle();
				bundle.putString("KEY_VALOR", text);
				bundle.putString("KEY_DESCONTO", FinalCorrida.getNomeCupom(getContext()));
				bundle.putString("KEY_DINHEIRO", Corrida.getServicoEntregaTipoPagamentoNumero(getContext(), posicaoSelecionada, indexCorrida));
				dadosFinaisViagemFragment.setArguments(bundle);
				ft.replace(R.id.main, dadosFinaisViagemFragment);
				ft.commitAllowingStateLoss();
				Corrida.setCorridaIniciada(getContext(), false, indexCorrida);
				Corrida.setCorridaAceita(getContext(), false, indexCorrida);
				NovaCorrida.setNovaCorridaJson(getContext(), "");
				Motorista.setStatus(getContext(), 0, true);
				DadosFinaisCorrida.setCorridaJson(getContext(), Corrida.getCorridaJson(getContext(), indexCorrida));
				Corrida.setCorridaJson(getContext(), "", indexCorrida);
				Corrida.setCorridasEfetuadas(getContext(), "", indexCorrida);
				Corrida.setCorridaPosCorridaMultipla(getContext(), (indexCorrida == 1) ? 2 : 1);
			}
		}
	}

	}
