/*
 * Runs the main screen for a logged-in driver. It starts the location services, walks the user
 * through the runtime permissions, chooses which fragment fills the main area from the two ride
 * slots, and fills the navigation header with name, rating, service, vehicle and avatar. It also
 * lets the driver replace the profile photo: pick from the gallery or shoot with the camera,
 * preview it in a dialog, optionally crop or rotate it, then upload it. Background work runs in
 * inner AsyncTask classes that hand results to onProgressUpdate so views are touched on the main
 * thread. OkHttpHandlerTransation turns an integer step code into one HTTP request and reacts to
 * the outcome per code. The photo flow shares the fields caminhoImagem, qualFotoMomento,
 * outPutFile and photo across activity results and dialog clicks, and persists the camera target
 * path under KEY_CAMINHO_FOTO.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.callback.AlertaPadraoCallback;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Device;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.preferences.Veiculo;
import com.calvitec.prestadores.iboltt.service.GpsLocation;
import com.calvitec.prestadores.iboltt.service.ServicoVerificacaoApp;
import com.calvitec.prestadores.iboltt.service.SocketLocation;
import com.calvitec.prestadores.iboltt.vo.ServiceV0;
import com.calvitec.prestadores.iboltt.vo.VeiculoVO;
import com.theartofdev.edmodo.cropper.CropImage;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the navigation listener in carregarReferencias. All background tasks are
 * inner classes, so they read and write this activity's fields directly.
 */
public class IbolttActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "IbolttActivity";
    private static final int AVATAR_EXIBIR_IMAGEM = 10;
    /**
     * ReadWriter key for the camera's target file path. TirarFotoProgressTask writes it,
     * onActivityResult reads it back, and a successful avatar upload clears it to "".
     */
    private final String KEY_CAMINHO_FOTO = "KEY_CAMINHO_FOTO";
    /**
     * qualFotoMomento value for an uncropped photo from the gallery or camera. With it, the
     * preview dialog decodes the file at caminhoImagem and titles itself "Sua foto:".
     */
    private final String KEY_FOTO_ROSTO = "KEY_FOTO_ROSTO";
    /**
     * qualFotoMomento value set after a crop. With it, the preview dialog decodes outPutFile
     * instead of caminhoImagem and titles itself "Sua foto cortada:".
     */
    private final String KEY_FOTO_ROSTO2 = "KEY_FOTO_ROSTO2";
    public static final int CROPING_CODE = 301;
    /**
     * Working path of the image being previewed. It is set by the camera task or the gallery
     * result, replaced by the internal copy in the preview dialog and after each rotation, and set
     * to "" once the upload is launched.
     */
    private String caminhoImagem;
    /**
     * Holds KEY_FOTO_ROSTO or KEY_FOTO_ROSTO2, or null before any photo flow. The preview dialog
     * calls equals on it, so it must be set before exibirFotoCameraFoto runs.
     */
    private String qualFotoMomento;
    private static final String NOVA_COPRRIDA = "NOVA CORRIDA";
    public static final String TIPO_INTENT = "TIPO_INTENT";
    public static final String T_FIREBASE_OPEN_AVISO = "T_FIREBASE_OPEN_AVISO";
    public static final String T_LOGIN = "T_LOGIN";
    public static final String T_SPLASH = "T_TELA_SPLASH";
    /**
     * Request codes passed to ActivityCompat.requestPermissions. onRequestPermissionsResult
     * switches on them.
     */
    public static final int MY_READ_EXTERNAL_STORAGE = 1;
    public static final int MY_WRITE_EXTERNAL_STORAGE = 2;
    public static final int MY_CAMERA = 3;
    public static final int MY_NOTIFICATION_POST = 23;

    /**
     * Request code for the system overlay settings screen opened from menssagemSobreposicao.
     * onActivityResult compares resultCode and requestCode against it.
     */
    public static final int MANAGE_OVERLAY_PERMISSION = 99;

    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    private TextView txtNome, txtLabelStar, txtTipoServico, txtVeiculo;
    private FragmentTransaction ft;
    /**
     * CAMERA_ROSTO and GALERIA_ROSTO are activity request codes for the photo sources.
     * GALERIA_ROSTO is also tested as a step code in OkHttpHandlerTransation.doInBackground.
     */
    private static final int CAMERA_ROSTO = 5;
    private static final int GALERIA_ROSTO = 6;
    private static final int DESCONTOS = 6;
    /**
     * The following codes select what CarregamentoListHandler loads (VEICULOS, AVATAR,
     * AVATAR_EXIBIR_IMAGEM) or which request OkHttpHandlerTransation builds. Values used as labels
     * in one switch must differ, or that switch no longer compiles.
     */
    private static final int VEICULOS = 7;
    private static final int AVATAR = 8;
    private static final int SERVICO_INFORMACAO = 9;
    private static final int DEVICE = 2;
    private static final int LASTLOCATION = 14;
    private static final int ALTERAR_AVATAR = 21;
    private static final int LASTLOCATIONPUT = 19;
    private static final int DEVICEDRIVER = 15;
    private static final int MUDAR_OCUPADO = 11;
    private static final int MUDAR_LIVRE = 12;
    private static final int REQUEST_OVERLAY_PERMISSION = 98;


    /**
     * Fully qualified fragment class names for Fragment.instantiate. Only index 0 is used here, as
     * the fragment committed at the end of verificarDados.
     */
    final String[] fragments = {"com.calvitec.prestadores.iboltt.fragment.HomeFragment",
            "com.calvitec.prestadores.iboltt.fragment.VeiculoServicoFragment",
            "com.calvitec.prestadores.iboltt.fragment.DadosCadastraisFragment",
            "com.calvitec.prestadores.iboltt.fragment.DadosBancariosFragment",
            "com.calvitec.prestadores.iboltt.fragment.DadosExtrato",};

    private NavigationView navigationView;
    private Toolbar toolbar;
    private AlertDialog alert;
    /**
     * Set in verificarDados from the stored post-login flag. While it is true,
     * carregarInformacoesIniciais leaves the header untouched.
     */
    private boolean posLogin;
    private View headerView;
    private ImageView imvFotoPerfil;
    private TableRow trNavVeiculo;
    /**
     * Rebuilt from the stored vehicle JSON each time CarregamentoListHandler runs with VEICULOS.
     */
    private List<VeiculoVO> listaVeiculoVOs;
    /**
     * True during the five seconds after a first back press; a second press in that window leaves
     * the app.
     */
    private boolean sairBack;
    private RatingBar rabStar;
    /**
     * The crop output file once a crop succeeds. cropingIMG first sets it to the source file, and
     * the crop result then replaces it.
     */
    private File outPutFile = null;

    private static final long TIME_MONITORAMENTO = 45000;
    private static final int DELAY = 10;
    /**
     * Bitmap shown in the preview dialog. The rotate button replaces it with each rotated copy, so
     * rotations accumulate.
     */
    private Bitmap photo;

    /**
     * Sets up the toolbar, starts the location services and begins the permission chain. Per-visit
     * work, such as choosing the fragment and loading the header, happens in onResume, which runs
     * after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iboltt);
        recuperarInstanceState(savedInstanceState);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The socket location service starts only when the stored post-login flag is set. A
        // service started through startForegroundService must call startForeground soon after, or
        // the system stops it.
        if (Usuario.getUsuarioPosLogin(this)) {
            Intent intent = new Intent(this, SocketLocation.class);
            // this Android version handle foreground service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            SocketLocation.iniciarServicoLocation(this);
        }

        carregarReferencias();
        // GpsLocation starts on every creation, whether or not the post-login flag is set.
        GpsLocation.startService(this);
        verificaPermissoesPerigosas();
    }

    private void recuperarInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Shows a dialog that cannot be cancelled and whose only button opens the system overlay
     * settings. When that screen returns, onActivityResult checks canDrawOverlays again and, if it
     * is still denied, shows menssagemPermissaoSobreposicao(true).
     */
    public void menssagemSobreposicao() {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setIcon(R.drawable.ic_alert_outline_black_24dp)
                .setTitle("Sobrepor a outros apps")
                .setMessage(getString(R.string.t_activity_pergunta_permissao_sobreposicao))
                .setPositiveButton("Verificar a sobreposição", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        startActivityForResult(intent, MANAGE_OVERLAY_PERMISSION);
                    }
                })
                .show();

    }

    /**
     * Runs on every return to the screen. verificarDados comes first, because it can replace the
     * main fragment, start InicialActivity or rebind the header views before the avatar, rating
     * and layout are loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A stored fake-location flag logs the user out without a confirmation dialog.
        if (Usuario.getUsuarioLoginLocalizacaoFalsa(this)) {
            FuncoesActivitys.logoutSemPergunta(this);
        }
        verificarDados();
        // The flag stays true from here until onDestroy writes false.
        ReadWriter.gravaBoolean("KEY_TELA_ABERTA", true, getApplicationContext());
        // A new ServicoVerificacaoApp starts on each resume, and onPause stops it through the
        // static desliga, so it runs only while the screen is in front.
        ServicoVerificacaoApp servicoVerificacaoApp = new ServicoVerificacaoApp(this);
        servicoVerificacaoApp.iniciar();
        // With location off, the header is not loaded. The GPS alert is shown and logout runs.
        if (FuncoesAndroid.isLocationEnabled(this)) {
            // A non-empty cached avatar path loads the saved file. Otherwise the avatar is
            // downloaded and its saved path stored, so later resumes take the first branch.
            if (Usuario.getAvatarPath(IbolttActivity.this) != null && !Usuario.getAvatarPath(IbolttActivity.this).equals("")) {
                new CarregamentoListHandler().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AVATAR_EXIBIR_IMAGEM);
            } else {
                new CarregamentoListHandler().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AVATAR);
            }

            new OkHttpHandlerStar().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            novoLayout();


        } else {
            AlertasAndroid.gps(this, true);
            FuncoesActivitys.logout(this);
        }


    }


    /**
     * Binds the header views from the navigation header at index 0. It is called from onCreate and
     * again from verificarDados, so these fields always refer to the current header.
     */
    public void carregarReferencias() {
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.getHeaderView(0);
        rabStar = headerView.findViewById(R.id.rab_star);
        imvFotoPerfil = headerView.findViewById(R.id.imb_foto_perfil);
        txtNome = headerView.findViewById(R.id.txt_usuario_perfil);
        txtLabelStar = headerView.findViewById(R.id.txt_label_star);
        txtTipoServico = headerView.findViewById(R.id.txt_tipo_servico);
        txtVeiculo = headerView.findViewById(R.id.txt_veiculo);
        trNavVeiculo = headerView.findViewById(R.id.tr_veiculo);


    }

    /**
     * Attaches the tap handler to the profile photo. Only a "yes" in the confirmation starts the
     * photo flow.
     */
    public void listener() {
        imvFotoPerfil.setOnClickListener(v -> {
            AlertasAndroid.alertaPadraoSimNao(IbolttActivity.this,
                    "Alterar foto",
                    "Deseja alterar a foto do perfil?",
                    new AlertaPadraoCallback() {
                        @Override
                        public void yes() {
                            // "FOTO_ROSTO" is the name passed to the camera task for its temporary
                            // file. KEY_FOTO_ROSTO marks the uncropped stage.
                            tirarFoto("FOTO_ROSTO", KEY_FOTO_ROSTO);
                        }

                        @Override
                        public void no() {

                        }
                    });

        });
    }

    /**
     * Fills the vehicle line for a session that is not just after login. It relies on the header
     * views already being bound by carregarReferencias.
     */
    private void carregarInformacoesIniciais() {

        if (!posLogin) {
            // An id of -1 means none is chosen. Unless both a service and a vehicle are set, the
            // header is left as it is.
            if (Motorista.getIdServico(this, 0) != -1 && Motorista.getIdVeiculo(this, 0) != -1) {
                // For the "Bicicleta" service the whole vehicle row is hidden. For any other
                // service it shows the model of the chosen vehicle.
                if (Motorista.getTipoServico(this).equals("Bicicleta")) {
                    trNavVeiculo.setVisibility(View.GONE);
                } else {
                    txtVeiculo.setText(Veiculo.getModelo(this, Motorista.getVeiculoEscolhido(this)));

                }
            }
        }
    }

    /**
     * Fills the header text, shows or hides the service and vehicle rows, and selects the
     * navigation entry. It runs on each resume while location is on.
     */
    public void novoLayout() {
        if (Usuario.getNome(this) != null) {
            txtNome.setText(Usuario.getNome(this));
        }

        if (Motorista.getIdServico(this, 0) != -1) {
            // An empty cached service list triggers a SERVICO_INFORMACAO fetch. Its success
            // handler stores the list and calls exibirDadosVeiculoServico, so the label is filled
            // on either path.
            if (Motorista.getServicosJson(this).equals("")) {
                new OkHttpHandlerTransation(this, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SERVICO_INFORMACAO);
            } else {
                exibirDadosVeiculoServico();
            }


            txtTipoServico.setVisibility(View.VISIBLE);
        } else {
            txtTipoServico.setVisibility(View.GONE);
        }

        if (Motorista.getIdVeiculo(this, 0) != -1) {
            // When no stored vehicle matches the id, the row keeps whatever visibility and text it
            // had before.
            VeiculoVO veiculo = Veiculo.getVeiculo(this, Motorista.getIdVeiculo(this, 0));

            if (veiculo != null) {
                txtVeiculo.setText(veiculo.getNome());
                trNavVeiculo.setVisibility(View.VISIBLE);
                txtVeiculo.setVisibility(View.VISIBLE);
            }

        } else {
            txtVeiculo.setVisibility(View.GONE);
            trNavVeiculo.setVisibility(View.GONE);
        }


        // An accepted ride in either slot selects the ride entry. Otherwise home is selected.
        if (Corrida.getCorridaAceita(this, 1) || Corrida.getCorridaAceita(this, 2))
            FuncoesActivitys.menuNavigationItem(navigationView, toolbar, this, FuncoesActivitys.MENU_CORRIDA);
        else
            FuncoesActivitys.menuNavigationItem(navigationView, toolbar, this, FuncoesActivitys.MENU_HOME);

    }

    /**
     * Looks up the cached service for the selected service id and writes "Serviço: " followed by
     * its name. A null name hides the label, and a null service leaves it unchanged.
     */
    private void exibirDadosVeiculoServico() {
        ServiceV0 servico = Motorista.getServico(IbolttActivity.this, Motorista.getIdServico(IbolttActivity.this, 0));
        if (servico != null) {
            if (servico.getNome() != null) {
                txtTipoServico.setText("Serviço: " + servico.getNome());
            } else {
                txtTipoServico.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Returns false for every item, so the tapped item is not shown as selected by this listener.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        return false;
    }

    /**
     * Exits only on a second back press within five seconds. For example, presses at 0 s and 3 s
     * exit, while presses at 0 s and 6 s show the hint twice because the timer reset the flag at 5
     * s.
     */
    @Override
    public void onBackPressed() {

        if (sairBack) {
            sairBack = false;
            super.onBackPressed();
            finish();
        } else {
            // The Handler is created on the main thread, so the reset runs on the main looper
            // after 5000 ms, whether or not the user pressed again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sairBack = false;
                }
            }, 5000);
            sairBack = true;
            Toasty.info(this, "Toque em VOLTAR de novo para sair do app.", Toast.LENGTH_SHORT).show();

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the write in onResume, so the flag is false once this activity is destroyed.
        ReadWriter.gravaBoolean("KEY_TELA_ABERTA", false, getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static stop for the verification service started in each onResume.
        ServicoVerificacaoApp.desliga();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Handles results from the overlay settings screen, the gallery, the camera and the cropper.
     * Every photo branch ends in exibirFotoCameraFoto, which shows the preview dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // The camera path is read back from storage, not trusted from the field, so it is still
        // known if this activity instance was recreated while the camera app was open. A missing
        // value becomes "".
        caminhoImagem = ReadWriter.ler(KEY_CAMINHO_FOTO, this) == null ? "" : ReadWriter.ler(KEY_CAMINHO_FOTO, this);
        // This branch handles only the overlay settings screen returning without permission, with
        // the RESULT_CANCELED that screen returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                if (resultCode == RESULT_CANCELED && requestCode == MANAGE_OVERLAY_PERMISSION) {
                    Toasty.success(this,"sjd").show();
                    menssagemPermissaoSobreposicao(true);
                }
            }
        }

        // requestCode and resultCode are both needed: a cancelled gallery or camera result falls
        // through its case with no action.
        switch (requestCode) {

            case GALERIA_ROSTO:
                if (resultCode == RESULT_OK) {
                    if (requestCode == GALERIA_ROSTO) {
                        qualFotoMomento = KEY_FOTO_ROSTO;
                    }

                    // Resolves the picked content URI to a file path through the MediaStore DATA
                    // column. An empty cursor or a missing column leaves picturePath null.
                    Uri selectedImage = imageReturnedIntent.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    String picturePath = null;
                    if (c != null) {
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(filePath[0]);
                            if (columnIndex >= 0) {
                                picturePath = c.getString(columnIndex);
                            }
                        }
                        c.close();
                    }
                    // Without a file path there is nothing to decode, so the flow stops with an
                    // error toast and no dialog.
                    if (picturePath == null) {
                        Toasty.error(this, "Erro ao carregar imagem.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The field is set too, because the preview dialog decodes caminhoImagem, not
                    // the task's path argument.
                    caminhoImagem = picturePath;
                    exibirFotoCameraFoto(picturePath);
                }
                break;
            case CAMERA_ROSTO:
                if (resultCode == RESULT_OK) {
                    qualFotoMomento = KEY_FOTO_ROSTO;
                    // The camera wrote into the file whose path caminhoImagem already holds, set
                    // by TirarFotoProgressTask or read back above. So no path is passed, and the
                    // dialog uses the field.
                    exibirFotoCameraFoto(null);

                }
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The crop result is unpacked before resultCode is checked. Only RESULT_OK uses
                // it, and the library's error code shows its own toast.
                CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                if (resultCode == RESULT_OK) {
                    // outPutFile now points at the cropped image. KEY_FOTO_ROSTO2 makes the dialog
                    // decode that file rather than caminhoImagem.
                    outPutFile = FuncoesAndroid.uriToFile(result.getUri());
                    qualFotoMomento = KEY_FOTO_ROSTO2;
                    try {
                        if (outPutFile.exists()) {
                            exibirFotoCameraFoto(outPutFile.getAbsolutePath());
                        } else {
                            Toasty.error(getApplicationContext(), "Erro ao salvar imagem", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toasty.error(this, "Erro ao cortar imagem.", Toast.LENGTH_SHORT).show();

                }

                break;


        }
    }

    /**
     * Runs on the thread pool executor, so the preview does not queue behind other AsyncTasks on
     * the default serial executor.
     */
    public void exibirFotoCameraFoto(String path) {
        ConfigurandoVisualizarFotoProgressTask task = new ConfigurandoVisualizarFotoProgressTask(this, path);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the photo preview dialog. doInBackground only runs corrigirOrientacao on the path. The
     * dialog itself is built in onProgressUpdate, because views and dialogs must be created on the
     * main thread.
     */
    public class ConfigurandoVisualizarFotoProgressTask extends AsyncTask<String, String, Boolean> {

        private String path;
        private Context context;

        public ConfigurandoVisualizarFotoProgressTask(Context context, String path) {
            this.path = path;
            this.context = context;
        }

        @Override
        protected void onProgressUpdate(final String... values) {

            if (values != null) {
                if (values[0].equals("out")) {
                    animateButtonsOut();
                } else if (values[0].equals("in")) {
                    animateButtonsIn();
                }

                // Of the three markers published ("out", "ok", "in"), only "ok" contains "ok", so
                // the dialog is built exactly once per task.
                if (values[0].contains("ok")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(IbolttActivity.this);

                    if (qualFotoMomento.equals(KEY_FOTO_ROSTO)) {
                        builder.setTitle("Sua foto:");
                    } else if (qualFotoMomento.equals(KEY_FOTO_ROSTO2)) {
                        builder.setTitle("Sua foto cortada:");
                    }

                    LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View v = inflate.inflate(R.layout.alerta_tirar_foto, null, true);
                    final ImageView imvFoto = v.findViewById(R.id.imv_icone);
                    final ImageButton imbFechar = v.findViewById(R.id.imb_ok_or_cancelar);
                    final ImageButton imbCortar = v.findViewById(R.id.imb_cortar_foto);
                    final ImageButton imbOk = v.findViewById(R.id.imb_usar_cadastro);
                    ImageButton imbGirar = v.findViewById(R.id.imb_girar_foto);

                    Log.i("CADASTRO", " path: " + path);

                    Log.i("CADASTRO", " caminhoImagem: " + caminhoImagem);
                    Log.i("CADASTRO", " outPutFile: " + outPutFile);

                    // Picks the source by stage. A cropped photo decodes outPutFile, and any other
                    // photo decodes caminhoImagem.
                    photo = null;

                    File fileX;
                    if (qualFotoMomento.equals(KEY_FOTO_ROSTO2)) {


                        photo = FuncoesAndroid.decodeFile(outPutFile);

                        fileX = outPutFile;
                    } else {
                        final File filePhoto = new File(caminhoImagem);

                        photo = FuncoesAndroid.decodeFile(filePhoto);

                        fileX = new File(caminhoImagem);
                    }


                    // The orientation is checked against the original file, which still carries
                    // its orientation metadata.
                    photo = FuncoesAndroid.imageOreintationValidator(photo, fileX.getAbsolutePath());
                    // The decoded bitmap is then saved to internal storage under the key name.
                    // caminhoImagem is replaced by that copy, so crop, rotate and upload all work
                    // on the internal file and not on the gallery or camera original.
                    caminhoImagem = FuncoesAndroid.saveToInternalStoragImage(photo, qualFotoMomento, getApplicationContext());

                    // A failure to set the bitmap is ignored, and the dialog still opens without a
                    // picture.
                    try {
                        imvFoto.setImageBitmap(photo);
                    } catch (Exception e) {
                    }
                    builder.setView(v);

                    // Cropping is offered for both stages, so an already cropped photo can be
                    // cropped again. That crop starts from the internal copy in caminhoImagem.
                    if (qualFotoMomento.equals(KEY_FOTO_ROSTO) || qualFotoMomento.equals(KEY_FOTO_ROSTO2)) {

                        imbCortar.setVisibility(View.VISIBLE);
                        imbCortar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The path is stored in Cadastro before cropping. The crop result
                                // comes back in onActivityResult under
                                // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, and the dismiss
                                // closes this preview meanwhile.
                                Cadastro.setCaminhoFotoRosto(getApplicationContext(), caminhoImagem);
                                outPutFile = cropingIMG(caminhoImagem);
                                try {
                                    alert.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }


                    imbOk.setVisibility(View.VISIBLE);
                    imbOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Compresses the image at caminhoImagem in place before the upload, on
                            // both branches, because new File(path).getAbsolutePath() yields the
                            // same absolute path.
                            if (qualFotoMomento.equals(KEY_FOTO_ROSTO2)) {


                                FuncoesAndroid.compressImage(new File(caminhoImagem).getAbsolutePath());
                            } else
                                FuncoesAndroid.compressImage(caminhoImagem);
                            // The path is handed to the upload task before the field is set to "",
                            // so a later photo flow starts clean while the upload keeps its own
                            // copy.
                            String temp = caminhoImagem;
                            caminhoImagem = "";
                            try {
                                alert.dismiss();
                            } catch (Exception e) {
                            }

                            // execute() puts the upload on the serial executor. Its
                            // onProgressUpdate shows the saving dialog, and the result handler
                            // updates the header photo.
                            new OkHttpHandlerTransation(IbolttActivity.this, temp).execute(ALTERAR_AVATAR);

                        }
                    });

                    imbFechar.setVisibility(View.VISIBLE);
                    imbFechar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                alert.dismiss();
                            } catch (Exception e) {
                            }

                        }
                    });

                    fileX.getAbsolutePath();

                    imbGirar.setVisibility(View.VISIBLE);
                    // Each tap turns the current bitmap by -90 degrees and saves it again, so
                    // caminhoImagem always points at what is shown. Three taps give -270, the same
                    // as one quarter turn the other way.
                    imbGirar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            photo = FuncoesAndroid.rotateImageBitmap(photo, -90);
                            caminhoImagem = FuncoesAndroid.saveToInternalStorage(photo, qualFotoMomento + ".png", getApplicationContext());
                            imvFoto.setImageBitmap(photo);
                        }
                    });

                    // The dialog is kept in the activity's alert field, which the crop, OK and
                    // close handlers above dismiss.
                    alert = builder.create();
                    alert.show();
                }
            }
        }

        /**
         * The "out" and "in" markers bracket the orientation step. They are delivered to
         * onProgressUpdate in the order published, so the dialog is built between them.
         */
        @Override
        protected Boolean doInBackground(final String... args) {
            publishProgress("out");
            FuncoesAndroid.corrigirOrientacao(path);

            publishProgress("ok");
            publishProgress("in");
            return true;
        }

    }

    /**
     * Launches the camera app so it writes straight into a new internal file. The path is recorded
     * both in the field and in storage before launch, and the activity result arrives under the
     * given codigo.
     */
    public class TirarFotoProgressTask extends AsyncTask<String, String, Boolean> {

        private int codigo;
        private String nome;

        public TirarFotoProgressTask(Context context, String nome, int codigo) {
            this.codigo = codigo;
            this.nome = nome;
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            if (values[0].equals("out")) {
                animateButtonsOut();
            } else if (values[0].equals("in")) {
                animateButtonsIn();
            }
        };

        @Override
        protected Boolean doInBackground(final String... args) {
            publishProgress("out");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without an app that handles ACTION_IMAGE_CAPTURE, or when the file cannot be
            // created, nothing is launched. Only the "out" and "in" markers are published.
            if (intent.resolveActivity(getPackageManager()) != null) {
                File file = FuncoesAndroid.saveToInternalStoragImageTemp(nome, getApplicationContext());
                if (file != null) {

                    // The authority string must match the FileProvider declared for this app, or
                    // getUriForFile throws. The camera receives a content URI rather than a file
                    // path.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(IbolttActivity.this,
                                    "com.calvitec.prestadores.iboltt.provider",
                                    file));
                    intent.putExtra(Intent.EXTRA_TITLE, file.getName());
                    ReadWriter.grava(KEY_CAMINHO_FOTO, file.getAbsolutePath(), IbolttActivity.this);
                    caminhoImagem = file.getAbsolutePath();
                    startActivityForResult(intent, codigo);
                }
            }
            publishProgress("in");

            return true;
        }

    }

    /**
     * Both are empty and called by the progress tasks around their background work, so adding
     * animation here affects every photo step.
     */
    private void animateButtonsIn() {

    }

    private void animateButtonsOut() {

    }

    /**
     * Records the stage, then asks for the source. "Galeria" maps to yes and opens the picker with
     * GALERIA_ROSTO. "Camera" maps to no and runs the camera task with CAMERA_ROSTO.
     */
    private void tirarFoto(String nome, String qualFotoMomento) {

        this.qualFotoMomento = qualFotoMomento;
        AlertasAndroid.alertaPadrao(IbolttActivity.this,
                "Opção de upload de fotos",
                "Escolha um local para retirar a foto?",
                "Galeria", "Camera", new AlertaPadraoCallback() {
                    @Override
                    public void yes() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, GALERIA_ROSTO);
                    }

                    @Override
                    public void no() {
                        new TirarFotoProgressTask(IbolttActivity.this, nome, CAMERA_ROSTO).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

    }

    /**
     * Begins or continues the permission chain. Before API 33 it needs storage read and write, and
     * from API 33 notifications. After that it needs the camera and the overlay permission. Any
     * gap calls requestPermission, which may happen twice in one pass, and exceptions are
     * swallowed.
     */
    public void verificaPermissoesPerigosas() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        ||
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                }
            } else {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermission();
                }
            }

            // The || short-circuits. Below API 23 the SDK test is true, so
            // Settings.canDrawOverlays, which exists only from API 23, is never called.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || !Settings.canDrawOverlays(this)) {
                requestPermission();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Each grant re-runs verificaPermissoesPerigosas, which asks for the next missing permission,
     * so the chain repeats until all are granted. A denial instead shows the explanation dialog,
     * whose button re-runs the same check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            // An empty grantResults array, as when the request is interrupted, is ignored and
            // leads to neither a re-check nor a dialog.
            if (grantResults != null && grantResults.length > 0) {
                switch (requestCode) {
                    case MY_READ_EXTERNAL_STORAGE:
                        if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                            menssagemPermissaoSobreposicao(false);
                        } else {
                            verificaPermissoesPerigosas();
                        }
                        break;
                    case MY_CAMERA:
                        if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                            menssagemPermissaoSobreposicao(false);

                        } else {
                            verificaPermissoesPerigosas();
                        }
                        break;
                    case MY_WRITE_EXTERNAL_STORAGE:
                        if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                            menssagemPermissaoSobreposicao(false);

                        } else {
                            verificaPermissoesPerigosas();

                        }
                        break;
                    case MY_NOTIFICATION_POST:
                        if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                            menssagemPermissaoSobreposicao(false);

                        } else {
                            verificaPermissoesPerigosas();

                        }
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * A dialog that cannot be cancelled and explains a missing permission. sobre picks the overlay
     * or the general text and button label. The positive button re-runs the permission check, and
     * "Fechar" only closes.
     */
    public void menssagemPermissaoSobreposicao(boolean sobre) {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setIcon(R.drawable.ic_alert_outline_black_24dp)
                .setTitle("Permissão Android")
                .setMessage(getString(sobre ? R.string.t_activity_permissao_sobreposicao : R.string.t_activity_permissao_perigosa))
                .setPositiveButton(sobre ? "Verificar a sobreposição" : "Verificar permissão faltante", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        verificaPermissoesPerigosas();
                    }
                })
                .setNeutralButton("Fechar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })


                .show();

    }

    /**
     * Requests at most one storage or notification permission per call, plus either the camera or
     * the overlay dialog. For example, with read storage missing on API 30, only read is asked.
     * Write is asked on a later pass, after read is granted.
     */
    public void requestPermission() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            MY_NOTIFICATION_POST);
                }
            } else {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_READ_EXTERNAL_STORAGE);

                } else if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_WRITE_EXTERNAL_STORAGE);
                }
            }

            // The overlay dialog appears only when the camera is already granted, so the camera
            // prompt and the overlay dialog never open in the same pass.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        MY_CAMERA);
            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.canDrawOverlays(this))) {
                menssagemSobreposicao();
            }

        } catch (Exception e) {

        }

    }

    /**
     * Starts the cropper activity on the given file through a FileProvider content URI and returns
     * that same source file. The cropped output arrives later in onActivityResult, which replaces
     * outPutFile.
     */
    public File cropingIMG(String filePath) {

        final List<Object> cropOptions = new ArrayList<>();

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        final File file = new File(filePath);


        Uri touri = FileProvider.getUriForFile(this, "com.calvitec.prestadores.iboltt.provider", file);


        CropImage.activity(touri)
                .start(this);

        return file;
    }

    /**
     * Chooses the main fragment from the two ride slots, where a slot counts as busy when its ride
     * is accepted or started. Exactly one busy slot shows DadosCorridaFragment, and both busy
     * shows the tab variant. When neither is busy and location is on, the header and home fragment
     * are set up.
     */
    private void verificarDados() {
        // The left half is true when some slot is free, and the right half when some slot is busy.
        // Together they mean exactly one busy slot. For example, slot 1 accepted and slot 2 idle
        // gives true and true.
        if ((!Corrida.getCorridaAceita(this, 1) && !Corrida.getCorridaIniciada(this, 1)
                || (!Corrida.getCorridaAceita(this, 2) && !Corrida.getCorridaIniciada(this, 2)))
                &&
                ((Corrida.getCorridaAceita(this, 1) || Corrida.getCorridaIniciada(this, 1))
                        || (Corrida.getCorridaAceita(this, 2) || Corrida.getCorridaIniciada(this, 2)))) {//corrida unica

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main, Fragment.instantiate(this, "com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragment"));
            ft.commit();

        } else if ((Corrida.getCorridaAceita(this, 1) || Corrida.getCorridaIniciada(this, 1))
                && (Corrida.getCorridaAceita(this, 2) || Corrida.getCorridaIniciada(this, 2))) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main, Fragment.instantiate(this, "com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragmentTabMultiple"));
            ft.commit();

        } else if (FuncoesAndroid.isLocationEnabled(this)) {
            // In this branch the ride flags are all false, so the test comes down to not being
            // logged in. finish() only schedules the close, and the rest of this method still
            // runs.
            if (!Usuario.getLogado(this)
                    && !Corrida.getCorridaAceita(this, 1)
                    && !Corrida.getCorridaIniciada(this, 1)
                    && !Corrida.getCorridaAceita(this, 2)
                    && !Corrida.getCorridaIniciada(this, 2)) {
                startActivity(new Intent(this, InicialActivity.class));
                finish();
            }
            posLogin = false;
            // Assignment inside the condition: the stored post-login flag is kept in posLogin and
            // also tested. When it is true, the driver's device data is sent through DEVICEDRIVER.
            if (posLogin = Usuario.getUsuarioPosLogin(this)) {
                OkHttpHandlerTransation okHttpHandlerTransation = new OkHttpHandlerTransation(IbolttActivity.this, "");
                okHttpHandlerTransation.execute(DEVICEDRIVER);
            }
            if (getIntent() != null) {
                Intent it = getIntent();
                boolean nova = it.getBooleanExtra(NOVA_COPRRIDA, false);

            }

            // The header views are bound again and the photo tap handler reattached before the
            // vehicle list is loaded.
            carregarReferencias();
            listener();
            carregarInformacoesIniciais();
            new CarregamentoListHandler().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, VEICULOS);

            if (Corrida.getCorridaAceita(this, 1) ||
                    Corrida.getCorridaIniciada(this, 1)
                            && !Corrida.getCorridaAceita(this, 2)
                            && !Corrida.getCorridaIniciada(this, 2)) {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.main, Fragment.instantiate(this, "com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragment"));
                ft.commit();
            }

            if (Corrida.getCorridaAceita(this, 1) || Corrida.getCorridaIniciada(this, 1)
                    && (Corrida.getCorridaAceita(this, 2) || Corrida.getCorridaIniciada(this, 2))) {

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.main, Fragment.instantiate(this, "com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragmentMultiple"));
                ft.commit();
            }


            // Uses the ft field, not a local. Committed last, so it replaces any fragment
            // committed earlier in this branch with fragments[0]. Failures are swallowed.
            try {
                ft = getSupportFragmentManager().beginTransaction();

                ft.replace(R.id.main, Fragment.instantiate(this, fragments[0]));
                ft.commit();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs one of three loads chosen by the code passed to execute: AVATAR downloads,
     * AVATAR_EXIBIR_IMAGEM shows the cached file, and VEICULOS rebuilds the vehicle list. The
     * network work stays in doInBackground, and view updates go through publishProgress so they
     * happen on the main thread.
     */
    public class CarregamentoListHandler extends AsyncTask<Integer, String, String> {
        private Bitmap bitmap;

        public CarregamentoListHandler() {

        }

        @Override
        protected String doInBackground(Integer... posicao) {
            if (posicao[0] == AVATAR) {
                try {
                    String url = Usuario.getAvatar(IbolttActivity.this);
                    // Downloads the avatar URL and decodes it directly from the stream. Any
                    // failure is only printed, so the header keeps its current image and no path
                    // is stored.
                    bitmap = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());

                    // The cached path lets later resumes take the AVATAR_EXIBIR_IMAGEM route
                    // instead of downloading again.
                    Usuario.setAvatarPath(IbolttActivity.this, FuncoesAndroid.saveToInternalStorage(bitmap, "FOTO_PERFIL.png", IbolttActivity.this));
                    publishProgress("avatar");
                } catch (Exception e) {
                    //avatar nao foi carregado
                    e.printStackTrace();

                }
            }
            if (posicao[0] == VEICULOS) {
                publishProgress("veiculo");
            }
            if (posicao[0] == AVATAR_EXIBIR_IMAGEM) {

                publishProgress("avatar_imagem");
            }

            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {

            String msg = values[0];
            try {
                if (msg.equals("avatar_imagem")) {
                    FuncoesAndroid.loadImageFromStorage(Usuario.getAvatarPath(IbolttActivity.this), imvFotoPerfil);

                } else if (msg.equals("avatar")) {
                    imvFotoPerfil.setImageBitmap(bitmap);
                } else if (msg.equals("veiculo")) {
                    // The array length of the stored vehicle JSON sets the count, and each entry
                    // is then read field by field through the Veiculo getters by index. An
                    // exception stops the loop, and listaVeiculoVOs keeps the vehicles added up to
                    // that point.
                    String jsonVeiculoIBOLTT = Veiculo.getVeiculoJson(IbolttActivity.this);
                    listaVeiculoVOs = new ArrayList<>();
                    JSONArray jsonArrayVeiculosUsuario = new JSONArray(jsonVeiculoIBOLTT);
                    VeiculoVO[] veiculos = new VeiculoVO[jsonArrayVeiculosUsuario.length()];
                    for (int i = 0; i < jsonArrayVeiculosUsuario.length(); i++) {
                        int idVeiculo = Veiculo.getId(IbolttActivity.this, i);
                        String modelo = Veiculo.getModelo(IbolttActivity.this, i);
                        String placa = Veiculo.getPlaca(IbolttActivity.this, i);
                        String cor = Veiculo.getAno(IbolttActivity.this, i);
                        int idTipoVeiculo = Veiculo.getIdTipoVeiculo(IbolttActivity.this, i);
                        veiculos[i] = new VeiculoVO(idVeiculo, modelo, placa, modelo, cor, idTipoVeiculo);
                        listaVeiculoVOs.add(veiculos[i]);
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * Fetches the driver's rating and shows it in the header. A failed call shows the server's
     * messages instead.
     */
    public class OkHttpHandlerStar extends AsyncTask<Integer, String, String> {
        private String stringResponse;
        private boolean etapaConcluida;

        public OkHttpHandlerStar() {
            super();
        }

        @Override
        protected String doInBackground(Integer... param) {
            // Reset before each call, so a network exception leaves etapaConcluida false and
            // stringResponse "-". onProgressUpdate then passes "-" to mensagensJsonArray rather
            // than parsing it as a rating.
            etapaConcluida = false;
            stringResponse = "-";
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            try {
                OkHttpClient okHttpClient = builder.build();
                Request request = requestPorEtapas();
                analisarRequest(request, okHttpClient);

            } catch (Exception e) {
                e.printStackTrace();

            }
            publishProgress(stringResponse);
            return "";
        }

        /**
         * Any non-null request is sent synchronously on this background thread. Success follows
         * HTTP 2xx, and the body is read whatever the status.
         */
        public void analisarRequest(Request request, OkHttpClient okHttpClient) throws Exception {
            if (request != null) {
                Response response = okHttpClient.newCall(request).execute();
                stringResponse = response.body().string();
                etapaConcluida = response.isSuccessful();
            }
        }


        @Override
        protected void onProgressUpdate(String... values) {
            // On success the body must be a JSON object with a numeric "star". For example,
            // {"star": 4.5} sets the bar to 4.5 and the label to "4.5". Parse errors are swallowed
            // and leave both unchanged.
            String result = values[0];
            try {
                if (etapaConcluida) {
                    JSONObject jsonResponse = new JSONObject(result);
                    double star = jsonResponse.getDouble("star");
                    rabStar.setRating((float) star);
                    txtLabelStar.setText(star + "");
                } else {
                    AlertasAndroid.mensagensJsonArray(result, IbolttActivity.this);
                }

            } catch (Exception e) {

            }
        }

        /**
         * Builds a POST to the scores URL for a date range. The range runs from the fixed start
         * "2017-01-01" to today as formatted by formatarData.
         */
        public Request requestPorEtapas() {
            FormBody.Builder builder = new FormBody.Builder();

            String url = ConfiguracoesConexao.urlScores;

            // The literal text "driver_id" in the configured URL is replaced by the driver id. For
            // example, ".../driver_id/..." with id 42 becomes ".../42/...". Every occurrence is
            // replaced.
            url = url.replace("driver_id", "" + Motorista.getId(IbolttActivity.this, 0));
            builder.add("init", "2017-01-01");
            builder.add("finish", FuncoesAndroid.formatarData(new Date()));
            RequestBody body = builder.build();
            Request request = new Request.Builder().url(url).post(body)
                    .addHeader("x-access-token", Usuario.getToken(IbolttActivity.this))
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("cache-control", "no-cache")
                    .build();
            return request;
        }
    }

    /**
     * Sends one request chosen by the step code given to execute, then updates preferences and
     * views for that code in onProgressUpdate. The same class serves avatar upload, service list,
     * status, location, device and push-token steps.
     */
    public class OkHttpHandlerTransation extends AsyncTask<Integer, String, String> {
        private String stringResponse;
        private boolean etapaConcluida;
        private int paramentro;
        private Context context;
        private String pathImage;
        /**
         * This field shadows the activity's alert. Inside this class, alert is the "saving image"
         * dialog, not the photo preview.
         */
        private AlertDialog alert;


        public OkHttpHandlerTransation(Context context, String path) {
            this.paramentro = 0;
            this.context = context;
            this.pathImage = path;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... param) {
            etapaConcluida = false;
            stringResponse = "-";

            // The step code is kept in a field because onProgressUpdate runs later on the main
            // thread and branches on it.
            paramentro = param[0];

            // For ALTERAR_AVATAR the saving dialog is requested before the upload starts. The
            // markers reach onProgressUpdate in publish order, so the dialog is shown before it is
            // dismissed.
            if (paramentro == ALTERAR_AVATAR) {

                publishProgress("alterar_avatar_in");
            }
            try {

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // 45 s timeouts apply to connect, read and write, leaving room for the multipart
                // avatar upload.
                builder.connectTimeout(45, TimeUnit.SECONDS);
                builder.readTimeout(45, TimeUnit.SECONDS);
                builder.writeTimeout(45, TimeUnit.SECONDS);
                OkHttpClient okHttpClient = builder.build();

                Request request = requestPorEtapas(paramentro, context, pathImage);

                analisarRequest(request, okHttpClient);


            } catch (Exception e) {
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro = " + e);
            }
            Log.i("CADASTRO_ETAPA_1", "response= " + stringResponse);
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);
            // GALERIA_ROSTO has no case in requestPorEtapas, so the request is null and nothing is
            // sent. Setting the flag here makes that code count as a success.
            if (paramentro == GALERIA_ROSTO) {
                etapaConcluida = true;
            }
            // The server body is published between the two avatar markers, so the success or
            // failure handling runs before the saving dialog closes.
            publishProgress(stringResponse);
            if (paramentro == ALTERAR_AVATAR) {

                publishProgress("alterar_avatar_out");
            }
            return "";
        }

        public void analisarRequest(Request request, OkHttpClient okHttpClient) throws Exception {
            if (request != null) {
                Response response = okHttpClient.newCall(request).execute();
                stringResponse = response.body().string();
                etapaConcluida = response.isSuccessful();
            }
        }


        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String result = values[0];
            Log.i("ALTERAR", "response = " + etapaConcluida + "--->" + result);
            Log.i("ALTERAR", "response = " + paramentro + "--->" + result);

            try {
                // The two avatar markers only open or close the saving dialog and return early.
                // They never reach the success or failure handling below.
                if (result != null && result.equals("alterar_avatar_in")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflate.inflate(R.layout.alerta_salvando_imagem_iboltt, null, true);
                    builder.setView(v);

                    alert = builder.create();
                    alert.show();

                    return;
                } else if (result != null && result.equals("alterar_avatar_out")) {
                    alert.dismiss();
                    return;
                }

                if (etapaConcluida) {
                    // A body that is not a JSON array stores "" instead. novoLayout then sees an
                    // empty cache and fetches again on the next resume.
                    if (paramentro == SERVICO_INFORMACAO) {
                        try {
                            Log.i("DADOS", " servico jsonBody = " + result);
                            JSONArray jsonArray = new JSONArray(result);
                            Log.i("DADOS", " servico jsonBody = " + jsonArray.toString());
                            Motorista.setServicosJson(context, jsonArray.toString());
                        } catch (Exception e) {
                            Motorista.setServicosJson(IbolttActivity.this, "");
                        }
                        exibirDadosVeiculoServico();
                    }
                    // After an upload, the camera key is cleared and the new path stored. The
                    // header shows the uploaded file, and the stored avatar path makes the next
                    // onResume load this file instead of downloading.
                    if (paramentro == ALTERAR_AVATAR) {

                        ReadWriter.grava(KEY_CAMINHO_FOTO, "", IbolttActivity.this.getApplicationContext());

                        Cadastro.setCaminhoFotoRosto(IbolttActivity.this, pathImage);

                        Toasty.success(IbolttActivity.this, "Imagem alterada com sucesso!").show();

                        Bitmap bitmapRosto = FuncoesAndroid.decodeFile(new File(pathImage));
                        imvFotoPerfil.setImageBitmap(bitmapRosto);
                        Usuario.setAvatarPath(IbolttActivity.this, pathImage);

                    }
                    // Success stores false in Usuario.setFirst, and failure stores true below.
                    if (paramentro == DEVICE) {
                        Log.i("DADOS", "TRUE device " + paramentro);
                        Usuario.setFirst(IbolttActivity.this, false);
                    }
                    if (paramentro == LASTLOCATION) {
                        Log.i("DADOS", "TRUE GERAL LASTLOCATION posicao " + paramentro);

                    }
                    // The device credentials step re-sends the device data by PUT. Its success
                    // message is read from the server's JSON array.
                    if (paramentro == FuncoesActivitys.DEVICEDRIVERCREDENCIAIS) {
                        AlertasAndroid.toastSucessoJsonArray(result, IbolttActivity.this);
                    }
                    Log.i("DADOS", "TRUE GERAL posicao " + paramentro);
                    Log.i("DADOS", "TRUE GERAL result " + result);

                } else {
                    // Failures clear the stored face photo path for ALTERAR_AVATAR. Server
                    // messages are shown for every code except DEVICE, DEVICEDRIVER and
                    // LASTLOCATION, which fail without showing anything.
                    if (paramentro == DEVICE) {
                        Usuario.setFirst(IbolttActivity.this, true);
                    }
                    if (paramentro == ALTERAR_AVATAR) {

                        Cadastro.setCaminhoFotoRosto(IbolttActivity.this, "");

                        Toasty.error(IbolttActivity.this, "Não foi possível alterar foto perfil.").show();
                    }
                    if (paramentro == LASTLOCATION) {
                        Log.i("DADOS", "FALSE GERAL LASTLOCATION posicao " + paramentro);
                    }
                    Log.i("DADOS", "FALSE GERAL posicao " + paramentro);
                    Log.i("DADOS", "FALSE GERAL result " + result);

                    if (paramentro != DEVICE && paramentro != DEVICEDRIVER && paramentro != LASTLOCATION) {
                        Log.i("DADOS", "FALSE PARAMENTROS != result " + result);
                        AlertasAndroid.mensagensJsonArray(result, IbolttActivity.this);
                    }

                }
            } catch (Exception e) {

            }
        }

        /**
         * Maps a step code to a request, sending the token header on every step except
         * SERVICO_INFORMACAO. stringBody is the image path for ALTERAR_AVATAR and ignored by the
         * other steps. An unknown code returns null, which analisarRequest skips.
         */
        public Request requestPorEtapas(int etapa, Context context, String stringBody) {


            Request request = null;

            FormBody.Builder builder = new FormBody.Builder();
            String imei = "-1";

            String modelo = "-";
            TelephonyManager telephonyManager;

            // Case labels must be distinct compile-time constants, including the FuncoesActivitys
            // codes, so a new step needs a value no other label here uses.
            switch (etapa) {


                case ALTERAR_AVATAR:
                    // Multipart PUT to the user's URL. The form field "avatar" carries the file at
                    // stringBody, with the stored avatar value as its file name.
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("avatar", Usuario.getAvatar(IbolttActivity.this),
                                    RequestBody.create(MediaType.parse("media/type"), new File(stringBody)))
                            .build();

                    Log.i("ALTERAR", "avatar FILE  Usuario.getAvatar" + Usuario.getAvatar(IbolttActivity.this));
                    Log.i("ALTERAR", "avatar FILE caminhoFoto" + stringBody);
                    Log.i("ALTERAR", "avatar FILE caminhoFoto" + stringBody);

                    request = new Request.Builder()
                            .url(ConfiguracoesConexao.urlUser + "/" + Usuario.getId(IbolttActivity.this))
                            .put(requestBody)
                            .addHeader("x-access-token", Usuario.getToken(context))
                            .addHeader("content-type", "multipart/form-data")
                            .addHeader("cache-control", "no-cache")
                            .build();

                    break;


                case SERVICO_INFORMACAO:
                    VeiculoVO veiculoVO = Veiculo.getVeiculo(context, Motorista.getIdVeiculo(context, 0));
                    String urlVeiculoService;
                    if (veiculoVO != null) {

                        // The service list is requested for the selected vehicle's type. When the
                        // vehicle id has no stored vehicle, the type in the URL becomes "-1".
                        urlVeiculoService = ConfiguracoesConexao.urlVeiculoServico + veiculoVO.getTypeVeiculo();

                        Log.i("DADOS", "ConfiguracoesConexao.urlVeiculoService = " + urlVeiculoService);
                    } else {
                        urlVeiculoService = ConfiguracoesConexao.urlVeiculoServico + "-1";
                    }
                    request = new Request.Builder().url(urlVeiculoService).get()
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;
                // MUDAR_OCUPADO and MUDAR_LIVRE differ only in the status field, "0" and "1", sent
                // by PUT to the status URL plus the driver id.
                case MUDAR_OCUPADO:

                    builder.add("status", "0");

                    RequestBody bodyOcupado4 = builder.build();

                    Log.i("DADOS", "status 0  ");
                    Log.i("DADOS", "url = https://api.rides.example/api/v1/state/country/" + Motorista.getIdUsuario(context, 0));
                    request = new Request.Builder().url(ConfiguracoesConexao.urlStatus + Motorista.getId(context, 0)).put(bodyOcupado4)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(context))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;
                case MUDAR_LIVRE:
                    builder.add("status", "1");

                    RequestBody body4 = builder.build();

                    request = new Request.Builder().url(ConfiguracoesConexao.urlStatus + Motorista.getId(context, 0)).put(body4)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(context))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;

                // LASTLOCATION and LASTLOCATIONPUT send the same driver id, latitude and longitude
                // to the same URL. The first uses POST and the second PUT.
                case LASTLOCATION:

                    builder.add("driver_id", Motorista.getId(context, 0) + "");
                    builder.add("lat", Usuario.getLatitude(context));
                    builder.add("lng", Usuario.getLongitude(context));

                    RequestBody bodyLastLocation = builder.build();

                    Log.i("DADOS", "driver_id = " + Motorista.getId(context, 0));
                    Log.i("DADOS", "lat = " + Usuario.getLatitude(context));
                    Log.i("DADOS", "lng = " + Usuario.getLongitude(context));
                    Log.i("DADOS", "url = https://api.rides.example/api/v1/lastlocation");
                    request = new Request.Builder().url(ConfiguracoesConexao.urlLastLocation).post(bodyLastLocation)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(context))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;

                case LASTLOCATIONPUT:

                    builder.add("driver_id", Motorista.getId(context, 0) + "");
                    builder.add("lat", Usuario.getLatitude(context));
                    builder.add("lng", Usuario.getLongitude(context));

                    RequestBody bodyLastLocationPut = builder.build();

                    Log.i("DADOS", "driver_id = " + Motorista.getId(context, 0));
                    Log.i("DADOS", "lat = " + Usuario.getLatitude(context));
                    Log.i("DADOS", "lng = " + Usuario.getLongitude(context));
                    Log.i("DADOS", "url = https://api.rides.example/api/v1/lastlocation");
                    request = new Request.Builder().url(ConfiguracoesConexao.urlLastLocation).put(bodyLastLocationPut)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(context))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;

                // PUT to the device URL for this driver. The form carries tokenGcm, version and
                // name.
                case DEVICEDRIVER:

                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        // Without READ_PHONE_STATE, imei keeps its initial "-1". On API 29 and
                        // above it comes from getUniqueID, on 26 to 28 from getImei, and below
                        // from getDeviceId. Exceptions also leave "-1".
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // SDK 29
                                imei = FuncoesAndroid.getUniqueID();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // SDK 26
                                imei = telephonyManager.getImei();
                            } else {
                                imei = telephonyManager.getDeviceId();
                            }
                        }
                    } catch (Exception e) {

                    }
                    builder.add("tokenGcm", Device.getToken(context));
                    try {
                        modelo = Build.MODEL;
                    } catch (Exception e) {
                    }

                    // The app's versionName is sent. "0.00" remains only when the package lookup
                    // fails.
                    String version = "0.00";
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        version = pInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    builder.add("version", version);

                    builder.add("name", modelo);
                    Log.i("DADOS", "DEVICE tokenGcm = " + Device.getToken(context));
                    Log.i("DADOS", "DEVICE imei = " + imei);
                    Log.i("DADOS", "DEVICE name = " + modelo);
                    Log.i("DADOS", "DEVICE driver_id = " + Motorista.getId(context, 0));
                    Log.i("DADOS", "DEVICE url= https://api.rides.example/api/v1/device" + Motorista.getId(context, 0));

                    RequestBody bodyDevic = builder.build();

                    request = new Request.Builder().url(ConfiguracoesConexao.urlDeviceDriver + Motorista.getId(context, 0)).put(bodyDevic)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(context))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;

                // POST to the general device URL. Unlike DEVICEDRIVER, the driver id and serial go
                // in the form body rather than in the URL.
                case DEVICE:

                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // SDK 29
                                imei = FuncoesAndroid.getUniqueID();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // SDK 26
                                imei = telephonyManager.getImei();
                            } else {
                                imei = telephonyManager.getDeviceId();
                            }
                        }
                    } catch (Exception e) {

                    }


                    try {
                        modelo = Build.MODEL;
                    } catch (Exception e) {
                    }

                    builder.add("tokenGcm", Device.getToken(context));
                    builder.add("serial", imei);
                    builder.add("name", modelo);
                    builder.add("driver_id", Motorista.getId(context, 0) + "");
                    Log.i("DADOS", "DEVICE tokenGcm = " + Device.getToken(context));
                    Log.i("DADOS", "DEVICE imei = " + imei);
                    Log.i("DADOS", "DEVICE name = " + modelo);
                    Log.i("DADOS", "DEVICE driver_id = " + Motorista.getId(context, 0));
                    Log.i("DADOS", "DEVICE url= https://api.rides.example/api/v1/device");

                    RequestBody bodyDevice = builder.build();

                    request = new Request.Builder().url(ConfiguracoesConexao.urlDevice).post(bodyDevice)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(context))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;
                // The three push steps post the token under the logged-in driver's id.
                case FuncoesActivitys.MOTORISTAPUSH:

                    builder.add("token", Device.getToken(context));


                    RequestBody bodyPush = builder.build();

                    Log.i("DADOS", "token Devcice= " + Device.getToken(context));
                    request = new Request.Builder().url(ConfiguracoesConexao.urlPushDriver + Motorista.getId(context, 0)).post(bodyPush)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(context))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    Log.i("DADOS", "url = https://api.rides.example/api/v1/drivers/push/");
                    break;
                case FuncoesActivitys.MOTORISTAPUSH1:

                    builder.add("token", Device.getToken(context));


                    RequestBody bodyPush2 = builder.build();

                    Log.i("DADOS", "token Devcice= " + Device.getToken(context));
                    request = new Request.Builder().url(ConfiguracoesConexao.urlPushDriver + Motorista.getId(context, 0)).post(bodyPush2)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(context))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    Log.i("DADOS", "url = https://api.rides.example/api/v1/drivers/push/");
                    break;
                case FuncoesActivitys.MOTORISTAPUSH2:

                    builder.add("token", Device.getToken(context));


                    RequestBody bodyPush3 = builder.build();

                    Log.i("DADOS", "token Devcice= " + Device.getToken(context));
                    request = new Request.Builder().url(ConfiguracoesConexao.urlPushDriverTaxi + Motorista.getId(context, 0)).post(bodyPush3)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(context))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    Log.i("DADOS", "url = https://api.rides.example/api/v1/drivers/push/2");
                    break;

                // Same PUT target as DEVICEDRIVER, but the form carries tokenGcm, serial and name
                // instead of a version.
                case FuncoesActivitys.DEVICEDRIVERCREDENCIAIS:

                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    try {
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // SDK 29
                                imei = FuncoesAndroid.getUniqueID();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // SDK 26
                                imei = telephonyManager.getImei();
                            } else {
                                imei = telephonyManager.getDeviceId();
                            }
                        }
                    } catch (Exception e) {
                    }

                    builder.add("tokenGcm", Device.getToken(context));
                    builder.add("serial", imei);

                    try {
                        modelo = Build.MODEL;
                    } catch (Exception e) {

                    }

                    builder.add("name", modelo);
                    Log.i("DADOS", "DEVICE tokenGcm = " + Device.getToken(context));
                    Log.i("DADOS", "DEVICE imei = " + imei);
                    Log.i("DADOS", "DEVICE name = " + modelo);

                    Log.i("DADOS", "DEVICE driver_id = " + Motorista.getId(context, 0));
                    Log.i("DADOS", "DEVICE url= https://api.rides.example/api/v1/device" + Motorista.getId(context, 0));

                    RequestBody bodyDevicePut = builder.build();

                    request = new Request.Builder().url(ConfiguracoesConexao.urlDeviceDriver + Motorista.getId(context, 0)).put(bodyDevicePut)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("x-access-token", Usuario.getToken(context))
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;

                // Any other code leaves request null, so no call is made, and etapaConcluida stays
                // false except for GALERIA_ROSTO.
                default:
                    break;
            }
            return request;
        }
    }


}
