/*
 * Process-wide application object that holds in-memory session state for the driver app and owns
 * the single socket.io connection. A static instance, set in the constructor, lets any code get a
 * Context through getContext. onCreate loads preferences, seeds the area and connection defaults,
 * and builds the socket without connecting it. startSocket, getmSocket and openRunningParticular
 * rebuild the socket whenever it is null. The connect listener runs its work on the main thread
 * and sends a one-time local broadcast after login, based on a stored flag. Automatic reconnection
 * is off, so reconnecting is left to whoever calls startSocket.
 */
package com.calvitec.prestadores.iboltt.app;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.model.EventSocketModel;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Preferences;

import es.dmoral.toasty.Toasty;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MyApplication extends MultiDexApplication {

	private static final String TAG = "MyApplication";
	public static final String EVENT_SOCKET = "EVENT_SOCKET";
	/**
	 * The one socket shared by the app; conectarSocket replaces it, and it stays null only if no
	 * URI has ever parsed.
	 */
	private  Socket mSocket;
	public  MediaPlayer mMediaPlayer;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	private String status;

	public Preferences prefs;
	/**
	 * Set in the constructor rather than in onCreate, so getContext returns this object even
	 * before onCreate runs.
	 */
	private static MyApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();

		// A debug tree is planted unconditionally, so Timber output is logged in every build type.
		Timber.plant(new Timber.DebugTree());

		this.prefs = new Preferences(this);
		// Preferences are loaded before anything else in onCreate, so code that reads prefs after
		// startup sees stored values.
		prefs.load();

		// Area code "999" with description "ND" is the starting area until a setter replaces it,
		// and the connection status starts as true.
		codigoArea 				= "999";
		descricaoArea 			= "ND";
		statusConexao 			= true;
		telaCorrida				= null;

		setExisteTelaAberta(false);
		// The socket is only built and given listeners here; the first network connect waits for a
		// startSocket call.
		conectarSocket();
	}

	/**
	 * If a socket exists it is asked to connect. If not, one is built and connected unless it
	 * already reports connected. The result is null when the URI fails to parse.
	 */
	public Socket startSocket() {
		if(mSocket != null){
			mSocket.connect();
		} else {
			conectarSocket();
			if(mSocket != null) {
				if(mSocket.connected()){
					Log.i(TAG, "Socket Connected = " + mSocket.connected());
				} else {
					mSocket.connect();
				}
			}
		}
		return mSocket;
	}

	/**
	 * Connects only the socket it is given and returns it unchanged; the stored mSocket is not
	 * touched.
	 */
	public Socket startSocket(Socket socket) {
		if(socket != null){
			socket.connect();
		}
		return socket;
	}

	private Emitter.Listener onError = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			new Handler(Looper.getMainLooper())
					.post(new Runnable() {
						@Override
						public void run() {
						}
					});
		}
	};

	private Emitter.Listener onConnectTimeout = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			new Handler(Looper.getMainLooper())
					.post(new Runnable() {
						@Override
						public void run() {
						}
					});
		}
	};

	private Emitter.Listener onConnectError = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			new Handler(Looper.getMainLooper())
					.post(new Runnable() {
						@Override
						public void run() {
						}
					});
		}
	};

	/**
	 * Registered in conectarSocket, so connect events reach this listener through it.
	 */
	private Emitter.Listener onConnect = new Emitter.Listener() {
		@Override
		public void call(Object... args) {
			// Socket callbacks arrive off the main thread, so the work is posted to the main
			// looper because a Toast must be shown there.
			new Handler(Looper.getMainLooper())
					.post(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, "onConnect");

							// This flag works as a one-shot latch: it is cleared before
							// broadcasting, so only the first connect after it is set produces the
							// event and the toast, and later reconnects stay silent.
							boolean enviarSnapShot = ReadWriter.lerBoolean("KEY_SOCKET_GPS_POS_LOGIN", MyApplication.getContext());

							if (enviarSnapShot) {
								ReadWriter.gravaBoolean("KEY_SOCKET_GPS_POS_LOGIN", false, MyApplication.getContext());
								EventSocketModel model = new EventSocketModel("connect", true);
								// The broadcast uses the action "socket" and carries the model
								// under EVENT_SOCKET, so receivers must register for that action
								// with LocalBroadcastManager.
								Intent intent = new Intent("socket");
								intent.putExtra(EVENT_SOCKET, model);
								LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
								Toasty.success(MyApplication.getContext(), "Socket conectado com Sucesso!", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	};

	public String getDataHoraUltimaVerificacao() {
		return dataHoraUltimaVerificacao;
	}

	public void setDataHoraUltimaVerificacao(String dataHoraUltimaVerificacao) {
		this.dataHoraUltimaVerificacao = dataHoraUltimaVerificacao;
	}

	public boolean getStatusConexao() {
		return statusConexao;
	}

	public void setStatusConexao(boolean statusConexao) {
		this.statusConexao = statusConexao;
	}

	public String getCodigoArea() {
		return codigoArea;
	}

	public void setCodigoArea(String codigoArea) {
		this.codigoArea = codigoArea;
	}

	public String getDescricaoArea() {
		return descricaoArea;
	}

	public void setDescricaoArea(String descricaoArea) {
		this.descricaoArea = descricaoArea;
	}

	public String getPosicao() {
		return posicao;
	}

	public void setPosicao(String posicao) {
		this.posicao = posicao;
	}

	public String getTamanhoFila() {
		return tamanhoFila;
	}

	public void setTamanhoFila(String tamanhoFila) {
		this.tamanhoFila = tamanhoFila;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getTokenGCM() {
		return tokenGCM;
	}

	public void setTokenGCM(String tokenGCM) {
		this.tokenGCM = tokenGCM;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getCaminhoServidor() {
		return caminhoServidor;
	}

	public void setCaminhoServidor(String caminhoServidor) {
		this.caminhoServidor = caminhoServidor;
	}

	public boolean isDeuErroPostagemUltimaLocalizacao() {
		return deuErroPostagemUltimaLocalizacao;
	}

	public void setDeuErroPostagemUltimaLocalizacao(
			boolean deuErroPostagemUltimaLocalizacao) {
		this.deuErroPostagemUltimaLocalizacao = deuErroPostagemUltimaLocalizacao;
	}

	public Intent getTelaCorrida() {
		return telaCorrida;
	}

	public void setTelaCorrida(Intent telaCorrida) {
		this.telaCorrida = telaCorrida;
	}

	public String getFlag_exibir_mensagem() {
		return flag_exibir_mensagem;
	}

	public void setFlag_exibir_mensagem(String flag_exibir_mensagem) {
		this.flag_exibir_mensagem = flag_exibir_mensagem;
	}

	public String getQtd_corridas_pend() {
		return qtd_corridas_pend;
	}

	public void setQtd_corridas_pend(String qtd_corridas_pend) {
		this.qtd_corridas_pend = qtd_corridas_pend;
	}

	public String getTexto_mensagem() {
		return texto_mensagem;
	}

	public void setTexto_mensagem(String texto_mensagem) {
		this.texto_mensagem = texto_mensagem;
	}

	public String getId_mensagem() {
		return id_mensagem;
	}

	public void setId_mensagem(String id_mensagem) {
		this.id_mensagem = id_mensagem;
	}

	public boolean isExisteTelaAberta() {
		return existeTelaAberta;
	}

	public void setExisteTelaAberta(boolean existeTelaAberta) {
		this.existeTelaAberta = existeTelaAberta;
	}

	public boolean isRecebeuComSucesso() {
		return recebeuComSucesso;
	}

	public void setRecebeuComSucesso(boolean recebeuComSucesso) {
		this.recebeuComSucesso = recebeuComSucesso;
	}

	public String getCorridaFoiResgatada() {
		return corridaFoiResgatada;
	}

	public void setCorridaFoiResgatada(String corridaFoiResgatada) {
		this.corridaFoiResgatada = corridaFoiResgatada;
	}

	/**
	 * These fields live only in memory and reset when the process dies. Except for those seeded in
	 * onCreate, they start as null or false until a setter runs.
	 */
	private String corridaFoiResgatada;

	private String qtd_corridas_pend;
	private String flag_exibir_mensagem;
	private String texto_mensagem;
	private String id_mensagem;
	private boolean existeTelaAberta;
	private boolean recebeuComSucesso;
	private String codigoArea;
	private String descricaoArea;
	private String posicao;
	private String tamanhoFila;
	private String latitude;
	private String longitude;
	private String tokenGCM;
	private String imei;
	private String caminhoServidor;
	private String dataHoraUltimaVerificacao;
	private boolean deuErroPostagemUltimaLocalizacao;
	private boolean statusConexao;
	private Intent telaCorrida;

	/**
	 * Builds the socket lazily but never connects it; callers that need a live connection use
	 * startSocket.
	 */
	public Socket getmSocket() {
		if(mSocket == null){
			conectarSocket();
		}
		return mSocket;
	}

	/**
	 * Each call creates a new Socket and overwrites mSocket, and the four listeners are attached
	 * only to that new instance.
	 */
	private void conectarSocket(){
		IO.Options opts = new IO.Options();
		// With reconnection off and a 30000 ms connect timeout, a dropped or failed connection
		// stays down until startSocket is called again.
		opts.reconnection = false;
		opts.timeout = 30000;

		try {
			mSocket = IO.socket(ConfiguracoesConexao.ip_socket, opts);
			mSocket.on("connect", onConnect);
			mSocket.on("connect_error", onConnectError);
			mSocket.on("connect_timeout", onConnectTimeout);
			mSocket.on("error", onError);
		} catch (URISyntaxException e) {}
	}

	public MyApplication() {
		sInstance = this;
	}

	public static Context getContext(){
		return sInstance;
	}

	/**
	 * Makes sure a socket exists, then emits "running_particular_open" on the main thread with the
	 * driver id. The id defaults to 0 when none is stored.
	 */
	public void openRunningParticular(){
		if(mSocket == null) {
			getmSocket();
		}
		if(mSocket != null) {
			Log.i("MyApplication", "mSocket.connected() " + mSocket.connected());
		}
		new Handler(Looper.getMainLooper())
				.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject();

							try {
								jsonObject.put("driver_id", Motorista.getId(getApplicationContext(), 0));
							}catch (JSONException e){

							}
							// Any exception while emitting, including a still-null socket, is
							// caught and dropped, so the caller gets no sign that the emit failed.
							mSocket.emit("running_particular_open", jsonObject);
						} catch (Exception e){}
					}
				});
	}
}
