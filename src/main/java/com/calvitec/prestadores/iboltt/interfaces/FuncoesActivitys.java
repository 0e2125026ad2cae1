/*
 * An AppCompatActivity subclass plus static helpers that run four flows: taking or picking a photo
 * and previewing it with an optional crop, uploading the face photo, logging out, and building the
 * side drawer menu with a status dialog behind one of its entries. The photo flow passes state
 * through preference keys rather than fields. The camera path is saved under KEY_CAMINHO_FOTO
 * before the camera starts, and the crop output path is saved under KEY_CAMINHO_CROOP before the
 * crop result arrives; onActivityResult reads both back. Request codes chosen in tirarFoto and
 * cropingIMG pick the branch of onActivityResult that runs and the photo key the preview dialog
 * receives. Each network task does one blocking OkHttp call in doInBackground and applies the
 * outcome on the UI thread in onProgressUpdate.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragment;
import com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragmentMultiple;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.preferences.CleanPreferences;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Status;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.service.MonitoramentoService;
import com.calvitec.prestadores.iboltt.service.ServicoVerificacaoApp;
import com.calvitec.prestadores.iboltt.util.CropingOption;
import com.calvitec.prestadores.iboltt.util.CropingOptionAdapter;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The Registered lint check warns about Activity subclasses that have no manifest entry; this
 * suppresses that warning for this class.
 */
@SuppressLint("Registered")
public class FuncoesActivitys extends AppCompatActivity {

    /**
     * Used only in the log lines of the status task.
     */
    private static final String TAG = "FuncoesActivitys";

    private TextView txtLeiaTermo;

    // KEY MENU
    public static final int MENU_HOME = 0;
    public static final int MENU_SELECIONAR_VEICULO = 1;
    public static final int MENU_DADOS_BANCARIOS = 2;
    public static final int MENU_DADOS_CADASTRAIS = 3;
    /**
     * No menu code 4 is defined. MENU_SOBRE has no highlight branch in menuNavigationItem, so
     * passing it leaves every item uncoloured.
     */
    public static final int MENU_SOBRE = 5;
    public static final int MENU_CORRIDA = 6;
    public static final int MENU_CORRIDAS_EM_ABERTO = 7;
    public static final int MENU_EXTRATO_DETALHADO = 8;
    public static final int MENU_MINHAS_CORRIDAS = 9;
    public static final int MENU_SAIR = 10;

    // KEY MENU SUB
    public static final int MENU_SUB_MEUS_GANHOS = 11;
    public static final int MENU_SUB_MEUS_PONTOS = 12;
    public static final int MENU_SUB_EXTRATOS_DETALHADOS = 13;

    // KEY TELA
    public static final int TELA_HOME = 6;
    /**
     * These values overlap the MENU_ codes, for example TELA_HOME and MENU_CORRIDA are both 6. The
     * two groups are separate code spaces and must not be passed in place of each other to
     * menuNavigationItem.
     */
    public static final int TELA_VEICULO_SERVICO = 7;
    public static final int TELA_DADOS_CADASTRAIS = 8;
    public static final int TELA_DADOS_BANCARIOS = 9;
    public static final int TELA_DADOS_EXTRATO = 10;
    public static final int TESTE_PUSH_MOTORISTA = 11;
    public static final int TELA_TESTE = 12;
    public static final int MOTORISTAPUSH = 13;

    public static final int MOTORISTAPUSH1 = 17;
    public static final int MOTORISTAPUSH2 = 18;

    /**
     * Passed as the execute argument to the genn OkHttpHandler when the user confirms the
     * resend-credentials menu entry.
     */
    public static final int DEVICEDRIVERCREDENCIAIS = 20;


    /**
     * These values, 1 to 3, coincide with CAMERA_CNH, GALERIA_CNH and CAMERA_DOCUMENTO_VEICULO.
     * They stay distinct only while they are matched in a different callback than
     * onActivityResult.
     */
    public static final int MY_READ_EXTERNAL_STORAGE = 1;
    public static final int MY_WRITE_EXTERNAL_STORAGE = 2;
    public static final int MY_CAMERA = 3;

    /**
     * Request codes for startActivityForResult. tirarFoto uses the GALERIA_ codes and hands a
     * CAMERA_ code to TirarFotoProgressTask. onActivityResult maps the gallery codes and
     * CAMERA_ROSTO back to a photo key.
     */
    public static final int CAMERA_CNH = 1;
    public static final int GALERIA_CNH = 2;
    public static final int CAMERA_DOCUMENTO_VEICULO = 3;
    public static final int GALERIA_DOCUMENTO_VEICULO = 4;
    public static final int CAMERA_ROSTO = 5;
    public static final int GALERIA_ROSTO = 6;

    /**
     * Request code for launching a crop app from cropingIMG. Its branch in onActivityResult
     * decides the outcome by whether the crop output file exists.
     */
    public static final int CROPING_CODE = 301;

    /**
     * Static and shared. OkHttpHandlerMeuStatusAtual stores its loading dialog here first, then
     * the status dialog, and dismisses or cancels whatever the field holds at that moment.
     * TransationHandler has its own field with the same name and never touches this one.
     */
    public static AlertDialog alert;

    /**
     * Photo keys that decide the preview dialog's title and buttons and where the chosen path is
     * stored. KEY_FOTO_ROSTO2 marks a face photo that has come back from cropping.
     */
    public static final String KEY_FOTO_ROSTO = "KEY_FOTO_ROSTO";
    public static final String KEY_FOTO_ROSTO2 = "KEY_FOTO_ROSTO2";
    public static final String KEY_FOTO_CNH = "KEY_FOTO_CNH";
    public static final String KEY_FOTO_DOCUMENTO = "KEY_FOTO_DOCUMENTO";
    public static final String KEY_FOTO_OUTROS_DOCUMENTOS = "KEY_OUTROS_DOCUMENTOS";
    /**
     * Preference key for the absolute path of the file the camera writes into.
     * TirarFotoProgressTask writes the same literal, and onActivityResult reads it back because a
     * camera result carries no path.
     */
    public static final String KEY_CAMINHO_FOTO = "KEY_CAMINHO_FOTO";

    /**
     * Reloaded from KEY_CAMINHO_FOTO on every onActivityResult and replaced by the picked file
     * path on gallery results.
     */
    private String caminhoImagem;
    /**
     * Bitmap decoded by the preview dialog. The face "Usar" button passes the current reference to
     * OkHttpHandler, which keeps that bitmap even if a later preview reassigns this field.
     */
    private static Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Routes activity results to the preview. Gallery codes resolve the picked URI to a file path
     * through the MediaStore DATA column. CAMERA_ROSTO reuses the path saved before the camera
     * started. CROPING_CODE shows the crop output stored under KEY_CAMINHO_CROOP. The Range lint
     * is suppressed because getColumnIndex can return -1, which getString does not accept.
     */
    @SuppressLint("Range")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {


        // Calling super first keeps the base activity's own result handling in place before the
        // request codes below are checked.
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        String qualFotoMoment = KEY_FOTO_ROSTO;
        // The stored path is read twice. A missing value becomes an empty string instead of null.
        caminhoImagem = ReadWriter.ler(KEY_CAMINHO_FOTO, this) == null ? "" : ReadWriter.ler(KEY_CAMINHO_FOTO, this);

        // Each gallery code also needs RESULT_OK. A cancelled pick, for example GALERIA_ROSTO (6)
        // with RESULT_CANCELED, matches none of the later branches, so nothing happens.
        if ((requestCode == GALERIA_ROSTO || requestCode == GALERIA_CNH || requestCode == GALERIA_DOCUMENTO_VEICULO) && resultCode == RESULT_OK) {
            Log.i("CADASTRO", "Camera Image URI : " + caminhoImagem);

            // GALERIA_CNH (2) maps to KEY_FOTO_CNH and GALERIA_DOCUMENTO_VEICULO (4) maps to
            // KEY_FOTO_DOCUMENTO. The key then decides which title and buttons the preview dialog
            // offers.
            if (requestCode == GALERIA_ROSTO)
                qualFotoMoment = KEY_FOTO_ROSTO;
            else if (requestCode == GALERIA_CNH)
                qualFotoMoment = KEY_FOTO_CNH;
            else if (requestCode == GALERIA_DOCUMENTO_VEICULO)
                qualFotoMoment = KEY_FOTO_DOCUMENTO;

            // For ACTION_PICK the returned data is the content URI of the chosen image.
            Uri selectedImage = imageReturnedIntent.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // The projection holds only the DATA column, so the first row's single column is the
            // file path of the picked image.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            Log.i("CADASTRO", "Camera Image URI columnIndex : " + columnIndex);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            Log.i("CADASTRO", "Camera Image URI : " + picturePath);
            caminhoImagem = picturePath;

            exibirFotoCameraFoto(picturePath, false, qualFotoMoment, this);

        } else if (requestCode == CAMERA_ROSTO && resultCode == RESULT_OK) {
            // The camera wrote into the file named under KEY_CAMINHO_FOTO, which was read into
            // caminhoImagem above, so that same path is previewed.
            Log.i("CADASTRO", "Camera Image URI : " + caminhoImagem);
            qualFotoMoment = KEY_FOTO_ROSTO;
            exibirFotoCameraFoto(caminhoImagem, false, qualFotoMoment, this);

        } else if (requestCode == CROPING_CODE) {
            Log.i("CADASTRO", "-> qualFotoMoment : " + KEY_FOTO_ROSTO2);

            try {
                // The Cortar Foto handler stores this key right after cropingIMG returns, before
                // the crop result can arrive. If the key is missing, new File(null) throws a
                // NullPointerException, which the catch below absorbs.
                File outPutFile = new File(ReadWriter.ler("KEY_CAMINHO_CROOP", this));

                Log.i("CADASTRO", " outPutFile: " + new File(outPutFile.getAbsolutePath()));

                // The file exists only if the crop app wrote into it. Otherwise an error toast is
                // shown and no preview opens.
                if (outPutFile.exists()) {
                    exibirFotoCameraFoto(outPutFile.getAbsolutePath(), false, KEY_FOTO_ROSTO2, this);

                } else {
                    Toasty.error(getApplicationContext(), "Erro ao salvar imagem", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for confirmation and then hands off to the gallery-or-camera choice. The activity
     * passed in receives the later results, so its onActivityResult must be the one in this class.
     */
    public static void novaFotoPerfil(final AppCompatActivity context) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Foto do Perfil");
        alertDialog.setMessage("Deseja definir uma nova foto do perfil?");
        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // "FOTO_ROSTO" is the file name prefix. The key matches neither CNH nor
                // document, so the face request codes are used.
                tirarFoto(context, "FOTO_ROSTO", KEY_FOTO_ROSTO);
            }
        });
        alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        alertDialog.show();

    }

    /**
     * The positive button opens the gallery and the negative button opens the camera. The key
     * chooses the request code, and any key other than the CNH or document keys becomes a face
     * request. The nome value is used only as the camera file name prefix.
     */
    private static void tirarFoto(final AppCompatActivity context, final String nome, final String key) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Opção de upload de fotos");
        alertDialog.setMessage("Escolha um local para retirar a foto?");

        alertDialog.setPositiveButton("Galeria", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // ACTION_PICK on the external images URI returns a content URI in the result data,
                // which onActivityResult resolves to a path.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                if (key.equals(KEY_FOTO_CNH))
                    context.startActivityForResult(galleryIntent, GALERIA_CNH);
                else if (key.equals(KEY_FOTO_DOCUMENTO))
                    context.startActivityForResult(galleryIntent, GALERIA_DOCUMENTO_VEICULO);
                else
                    context.startActivityForResult(galleryIntent, GALERIA_ROSTO);
            }
        });

        alertDialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The task creates the target file, stores its path and starts the camera with the
                // request code given here.
                if (key.equals(KEY_FOTO_CNH))
                    new TirarFotoProgressTask(context, nome, CAMERA_CNH).execute();
                else if (key.equals(KEY_FOTO_DOCUMENTO))
                    new TirarFotoProgressTask(context, nome, CAMERA_DOCUMENTO_VEICULO).execute();
                else
                    new TirarFotoProgressTask(context, nome, CAMERA_ROSTO).execute();
            }
        });

        alertDialog.show();
    }

    /**
     * Starts a crop app on the face photo whose path Cadastro holds, and returns the file the crop
     * app is asked to write into, or null when no crop app is installed. With one matching app it
     * launches that app directly. With several it shows a chooser built from CropingOption
     * entries. The caller must store the returned path under KEY_CAMINHO_CROOP, because
     * onActivityResult looks there when CROPING_CODE comes back.
     */
    public static File cropingIMG(String caminhoImagem, AppCompatActivity context) {
        final ArrayList<CropingOption> cropingOptions = new ArrayList<>();

        // This action is resolved against whatever installed apps declare it, so the list can be
        // empty, hold one app, or hold several.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> listCroping = packageManager.queryIntentActivities(intent, 0);

        int size = listCroping.size();

        // With no app, the method warns and returns null, and the caller then leaves
        // KEY_CAMINHO_CROOP unchanged.
        if (size == 0) {
            Toasty.warning(context, "Não há app para sua foto:", Toast.LENGTH_SHORT).show();
            return null;
        } else {
            // The source is the face path from Cadastro, which the caller sets just before this
            // call. The authority string must be identical in every getUriForFile call, since
            // FileProvider throws IllegalArgumentException for an authority it does not know.
            Uri picUri = FileProvider.getUriForFile(context, "com.calvitec.prestadores.iboltt.provider", new File(Cadastro.getCaminhoFotoRosto(context)));

            intent.setData(picUri);

            Log.i("CADASTRO", " FileProvider.getUriForFile" + Cadastro.getCaminhoFotoRosto(context));

            File outPutFile = null;

            Log.i("CADASTRO", "A  FileProvider.getUriForFile" + outPutFile);

            try {

                // A fresh file with the foto_rosto prefix that the crop app is meant to fill.
                outPutFile = FuncoesAndroid.createImageFile("foto_rosto");

            } catch (IOException e) {
                e.printStackTrace();
            }

            Uri outPutUri = FileProvider.getUriForFile(context, "com.calvitec.prestadores.iboltt.provider", outPutFile);

            // EXTRA_OUTPUT tells the crop app to write the result into the output URI instead of
            // returning data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);

            Log.i("CADASTRO", "A  FileProvider.getUriForFile" + outPutFile);

            // FileProvider content URIs cannot be opened by another package without a grant. The
            // single app therefore gets read and write access to both the source URI and the
            // output URI before it is launched by explicit component.
            if (size == 1) {
                Intent i = new Intent(intent);
                ResolveInfo res = listCroping.get(0);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                context.grantUriPermission(res.activityInfo.packageName, picUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.grantUriPermission(res.activityInfo.packageName, outPutUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivityForResult(i, CROPING_CODE);

            } else {
                // Each option carries its own copy of the intent, made explicit for that app. The
                // chooser then only needs the clicked index.
                for (ResolveInfo res : listCroping) {
                    final CropingOption co = new CropingOption();
                    co.title = context.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.icon = context.getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    co.appIntent = new Intent(intent);
                    co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    cropingOptions.add(co);
                }

                // Grants go to every default-matching app before the choice is made, because the
                // app the user will pick is not yet known.
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, picUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.grantUriPermission(packageName, outPutUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                CropingOptionAdapter cropingOptionAdapter = new CropingOptionAdapter(context.getApplicationContext(), cropingOptions);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Escolhe um app para cortar foto de rosto:");
                // Back and outside taps do not dismiss the chooser.
                builder.setCancelable(false);
                builder.setAdapter(cropingOptionAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The adapter is built from cropingOptions, so the clicked position
                        // indexes the same list.
                        context.startActivityForResult(cropingOptions.get(item).appIntent, CROPING_CODE);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // On cancel, the caminhoImagem argument is parsed as a URI and the content
                        // behind it is deleted through the content resolver. This is the only use
                        // of that argument.
                        Uri mImageCaptureUri = Uri.parse(caminhoImagem);
                        if (mImageCaptureUri != null) {
                            context.getContentResolver().delete(mImageCaptureUri, null, null);
                        }
                    }
                });

                AlertDialog alert = builder.create();

                alert.show();
            }
            // Returned before the crop app has finished, so the caller can store the path in time
            // for the result.
            return outPutFile;
        }
    }


    /**
     * A static task that prepares a camera output file and launches the camera for the given
     * request code. It holds the activity it was built with and is started with execute() and no
     * arguments.
     */
    public static class TirarFotoProgressTask extends AsyncTask<String, String, Boolean> {
        private int codigo = 0;
        private String nome = null;
        private String texto = "";
        private AppCompatActivity context;

        public TirarFotoProgressTask(AppCompatActivity context, String nome, int codigo) {
            this.codigo = codigo;
            this.nome = nome;
            this.context = context;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Nothing reads these progress values, because onProgressUpdate is empty.
            publishProgress("out");

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // When no camera app resolves the intent, nothing is launched and the task still
            // returns true.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                File photoFile = null;
                try {

                    // FuncoesAndroid.createImageFile builds the file from the nome prefix, for
                    // example FOTO_ROSTO for the profile photo. If it throws, photoFile stays null
                    // and the camera is not started.
                    photoFile = FuncoesAndroid.createImageFile(nome);
                } catch (IOException e) {
                    // Error occurred while creating the File
                    e.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {

                    // The camera app writes through this content URI, which must use the same
                    // provider authority as cropingIMG.
                    Uri photoURI = FileProvider.getUriForFile(context,
                            "com.calvitec.prestadores.iboltt.provider",
                            photoFile);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    intent.putExtra(Intent.EXTRA_TITLE, photoFile.getName());

                    // The path is saved under KEY_CAMINHO_FOTO before launch, since the camera
                    // result has no path and onActivityResult reads this key instead.
                    String caminhoFoto = photoFile.getAbsolutePath();
                    ReadWriter.grava("KEY_CAMINHO_FOTO", caminhoFoto, context);

                    Log.i("CADASTRO", "CADASTRO " + caminhoFoto);
                    // codigo becomes the request code. CAMERA_ROSTO (5), for example, leads to the
                    // camera branch of onActivityResult.
                    context.startActivityForResult(intent, codigo);
                }
            }

            publishProgress("in");
            return true;
        }
    }

    /**
     * Starts the preview task for path under the given photo key. The context must be an
     * AppCompatActivity, because the Cortar Foto button casts it to one.
     */
    public void exibirFotoCameraFoto(String path, boolean gravar, String qualFotoMomento, Context context) {
        new ConfigurandoVisualizarFotoProgressTask(context, path, qualFotoMomento).execute("");
    }

    /**
     * Builds a multipart PUT with a single avatar part holding the file. The URL is urlUser, a
     * slash and the id from Cadastro, so an id of 42 gives urlUser followed by /42. It needs an
     * activity instance, because Cadastro.getId is given this.
     */
    public Request requestPorEtapas(String pathname) {
        final File file = new File(pathname);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("avatar", file.getName(), RequestBody.create(MediaType.parse("media/type"), file))
                .build();


        String URL = ConfiguracoesConexao.urlUser + "/" + Cadastro.getId(this);

        return new Request.Builder()
                .url(URL)
                .put(requestBody)
                .addHeader("content-type", "multipart/form-data")
                .addHeader("cache-control", "no-cache")
                .build();
    }

    /**
     * An inner task, so it needs an enclosing activity instance. In the background it runs the
     * orientation call on the file. The "ok" progress value then builds the preview dialog on the
     * UI thread, with buttons that store the chosen path, start a crop, or start the upload.
     */
    public class ConfigurandoVisualizarFotoProgressTask extends AsyncTask<String, String, Boolean> {
        private String texto = "";
        private String path;
        private String qualFotoMomento;
        private Context context;

        public ConfigurandoVisualizarFotoProgressTask(Context context, String path, String qualFotoMomento) {
            this.path = path;
            this.context = context;
            this.qualFotoMomento = qualFotoMomento;
        }

        @Override
        protected void onPreExecute() {
            texto = "Configurando foto....";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only a value containing "ok" builds the dialog. The "out" and "in" values do
            // nothing.
            if (values != null) {
                if (values[0].equals("out")) {
                } else if (values[0].equals("in")) {
                }

                if (values[0].contains("ok")) {
                    AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(context);

                    // Only the two face keys get a title. Other keys show an untitled dialog.
                    if (qualFotoMomento.equals(KEY_FOTO_ROSTO))
                        alertDialog2.setTitle("Sua foto:");
                    else if (qualFotoMomento.equals(KEY_FOTO_ROSTO2))
                        alertDialog2.setTitle("Sua foto cortada:");


                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    View dialodoLayout = inflater.inflate(R.layout.alerta_tirar_foto, null, true);
                    ImageView imv_icone = dialodoLayout.findViewById(R.id.imv_icone);

                    Log.i("CADASTRO", " path: " + path);

                    // The field is cleared before decoding. A cropped face is decoded from the
                    // file under KEY_CAMINHO_CROOP, and every other key from path.
                    photo = null;

                    if (qualFotoMomento.equals(KEY_FOTO_ROSTO2))
                        photo = FuncoesAndroid.decodeFile(new File(ReadWriter.ler("KEY_CAMINHO_CROOP", context)));
                    else
                        photo = FuncoesAndroid.decodeFile(new File(path));

                    imv_icone.setImageBitmap(photo);

                    alertDialog2.setView(dialodoLayout);
                    // The crop and use buttons are added only for face keys. Other keys show the
                    // image with Cancelar alone.
                    if (qualFotoMomento.equals(KEY_FOTO_ROSTO) || qualFotoMomento.equals(KEY_FOTO_ROSTO2)) {
                        alertDialog2.setNegativeButton("Cortar Foto", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // For a cropped photo the source is read again from
                                // KEY_CAMINHO_CROOP, so a second crop starts from the already
                                // cropped image.
                                String foto_rosto = path;
                                if (qualFotoMomento.equals(KEY_FOTO_ROSTO2))
                                    foto_rosto = ReadWriter.ler("KEY_CAMINHO_CROOP", context);

                                Log.i("CADASTRO", "CADASTRO = foto rosoto = " + foto_rosto);

                                // This must be set before cropingIMG runs, because cropingIMG
                                // takes its source file from Cadastro.getCaminhoFotoRosto.
                                Cadastro.setCaminhoFotoRosto(context, foto_rosto);

                                // Here path reaches only the chooser's cancel listener inside
                                // cropingIMG.
                                File outPutFile = cropingIMG(path, (AppCompatActivity) context);

                                // A null result means no crop app was found, so the previous crop
                                // path is kept.
                                if (outPutFile != null)
                                    ReadWriter.grava("KEY_CAMINHO_CROOP", outPutFile.getAbsolutePath(), context);
                            }
                        });
                        // Stores the path under the matching Cadastro field. For face photos it
                        // also starts the upload.
                        alertDialog2.setPositiveButton("Usar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (qualFotoMomento.equals(KEY_FOTO_CNH)) {
                                    String cnh = path;
                                    Cadastro.setCaminhoFotoCnh(context, cnh);

                                } else if (qualFotoMomento.equals(KEY_FOTO_ROSTO) || qualFotoMomento.equals(KEY_FOTO_ROSTO2)) {
                                    String foto_rosto = path;
                                    if (qualFotoMomento.equals(KEY_FOTO_ROSTO2))
                                        foto_rosto = ReadWriter.ler("KEY_CAMINHO_CROOP", context);

                                    Log.i("CADASTRO", "CADASTRO = foto rosoto = " + foto_rosto);

                                    // Set before the upload, because OkHttpHandler builds its
                                    // request from Cadastro.getCaminhoFotoRosto and uses its own
                                    // path only to save the bitmap.
                                    Cadastro.setCaminhoFotoRosto(context, foto_rosto);

                                    // Hands over the bitmap currently in the static photo field,
                                    // decoded when this dialog was built.
                                    OkHttpHandler okPart1Handler = new OkHttpHandler(photo, foto_rosto);
                                    okPart1Handler.execute();

                                } else if (qualFotoMomento.equals(KEY_FOTO_DOCUMENTO)) {
                                    String outro = path;
                                    Log.i("CADASTRO", "CADASTRO = ur outro = " + outro);
                                    Cadastro.setCaminhoFotoDocumentos(context, outro);
                                }

                                // Clearing KEY_CAMINHO_FOTO means a later onActivityResult reads
                                // an empty path instead of this one.
                                path = "";
                                ReadWriter.grava("KEY_CAMINHO_FOTO", path, context);
                            }
                        });
                    }

                    // Cancelar and cancelling the dialog store nothing. The file on disk is left
                    // as it is.
                    alertDialog2.setNeutralButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    alertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });
                    alertDialog2.show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            publishProgress("out");


            // Runs FuncoesAndroid.corrigirOrientacao off the UI thread before "ok" is published,
            // so the dialog decodes the file only after that call has returned.
            FuncoesAndroid.corrigirOrientacao(path);

            publishProgress("ok");

            publishProgress("in");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

    /**
     * An inner task that uploads the face photo with requestPorEtapas. On a successful response it
     * saves the bitmap under path through FuncoesAndroid.saveToInternalStorage and shows a toast.
     * It is started with execute() and no arguments.
     */
    public class OkHttpHandler extends AsyncTask<String, String, String> {
        private String stringResponse;
        private Bitmap bitmap;
        private String path;
        private boolean etapaConcluida;


        public OkHttpHandler(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Both fields are reset at the start of each run, so a failed request leaves
            // etapaConcluida false.
            etapaConcluida = false;
            stringResponse = "-";
            try {

                OkHttpClientUtil okHttpClientUtil = new OkHttpClientUtil();

                // The request takes its file from Cadastro's face path, not from this task's path
                // field. The client comes from OkHttpClientUtil with its default settings.
                analisarRequest(requestPorEtapas(Cadastro.getCaminhoFotoRosto(FuncoesActivitys.this)), okHttpClientUtil.getClient());
                // On success the task publishes an empty string and returns early. On an exception
                // it publishes stringResponse further down. Either way onProgressUpdate runs once
                // and decides by etapaConcluida.
                publishProgress("");
                return "";
            } catch (Exception e) {
                e.printStackTrace();
            }

            publishProgress(stringResponse);

            return "";
        }

        /**
         * Executes the call synchronously and reads the body once as a string. isSuccessful is
         * true only for codes 200 to 299. A null request leaves both fields unchanged.
         */
        public void analisarRequest(Request request, OkHttpClient client) throws Exception {
            if (request != null) {
                Response response = client.newCall(request).execute();

                stringResponse = response.body().string();
                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String stringResponse = values[0];
            try {
                // On success the bitmap is saved first and the success toast shown after. Any
                // exception is swallowed, so no toast appears at all in that case.
                if (etapaConcluida) {
                    FuncoesAndroid.saveToInternalStorage(bitmap, path, FuncoesActivitys.this);
                    Toasty.success(FuncoesActivitys.this, "Imagem do perfil altera com sucesso.", Toast.LENGTH_SHORT).show();

                } else {
                    Toasty.error(FuncoesActivitys.this, "Não foi possível alterar a foto do perfil.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * A static logout task. It shows a blocking dialog, sends the logout GET, and then always runs
     * the local logout steps on the UI thread, whatever the server answered.
     */
    public static class TransationHandler extends AsyncTask<Integer, String, String> {
        private String stringResponse;
        private Context context;
        private boolean etapaConcluida;
        private boolean isFinish;

        private android.app.AlertDialog alert;

        public TransationHandler(Context context, boolean isFinish) {
            this.context = context;
            this.isFinish = isFinish;
        }

        /**
         * Runs on the UI thread before the request. The dialog is not cancellable, so only the
         * code in onProgressUpdate closes it, and a failure to show it is ignored.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // dialog exibido enquanto o logout é processado
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.alerta_saindo_iboltt, null, true);

            dialogBuilder.setView(dialogView);

            dialogBuilder.setCancelable(false);

            alert = dialogBuilder.create();

            try {
                alert.show();
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Integer... strings) {
            etapaConcluida = false;
            stringResponse = "-";
            try {
                // Timeouts are 20 seconds each and retries on connection failure are disabled, so
                // an unreachable server fails after one attempt.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                builder.connectTimeout(20, TimeUnit.SECONDS);
                builder.readTimeout(20, TimeUnit.SECONDS);
                builder.writeTimeout(20, TimeUnit.SECONDS);

                // This resolves to the static requestPorEtapas(Context). The token is read here,
                // before onProgressUpdate clears the preferences that hold it.
                Request request = requestPorEtapas(context);
                builder.retryOnConnectionFailure(false);

                analisarRequest(request, builder.build());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Published after success, after an error response and after an exception alike, so
            // the local logout always follows.
            publishProgress(stringResponse);

            return "";
        }

        public void analisarRequest(Request request, OkHttpClient client) throws Exception {
            if (request != null) {
                Response response = client.newCall(request).execute();

                stringResponse = response.body().string();


                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                // Both branches only log the flag. The steps below do not depend on it.
                if (etapaConcluida)
                    Log.i("Logout", "etapaConcluida= " + etapaConcluida);
                else
                    Log.i("Logout", "etapaConcluida= " + etapaConcluida);

                // Local logout order: mark the user logged out, open InicialActivity, stop the
                // monitoring service, cancel notifications, clear preferences, stop the
                // verification service and location checks, optionally finish, then close the
                // dialog. The context must be an AppCompatActivity because of the casts.
                Usuario.setLogado(context, false);

                final Intent nextActivity = new Intent(context, InicialActivity.class);
                ((AppCompatActivity) context).startActivity(nextActivity);

                // The stop request goes to the service as an intent with the stopservice extra. On
                // API 26 and later it is sent through startForegroundService, which obliges the
                // service to call startForeground soon after it starts.
                Intent j = new Intent(context, MonitoramentoService.class);
                j.putExtra("stopservice", true);
                if (Build.VERSION.SDK_INT < 26)
                    context.startService(j);
                else
                    context.startForegroundService(j);


                // Cancels five fixed notification ids, the same five that logout(Context) cancels.
                NotificationManager notificationManager = (NotificationManager) ((AppCompatActivity) context).getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(10);
                notificationManager.cancel(12);
                notificationManager.cancel(14);
                notificationManager.cancel(15);
                notificationManager.cancel(11);


                // Preferences are cleared only after the request has been sent, since the request
                // needed the stored token.
                CleanPreferences.clean(context);

                ServicoVerificacaoApp.desliga();
                stopLocalizacao(context);

                // Finishes the calling activity only when asked to. logoutSemPergunta always asks.
                if (isFinish)
                    ((AppCompatActivity) context).finish();


                // The dialog is closed last. The catch below closes it too when an earlier step
                // throws, so the non-cancellable dialog never stays on screen.
                if (alert != null && alert.isShowing())
                    alert.cancel();

            } catch (Exception e) {
                try {
                    if (alert != null && alert.isShowing())
                        alert.cancel();
                } catch (Exception ee) {
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {

        }


    }


    /**
     * Fetches the current status with a GET. The loading dialog is shown in the constructor,
     * stored in the shared static alert and dismissed in onProgressUpdate, which then shows the
     * status dialog, a connection toast or the server's error messages. Because the constructor
     * shows a dialog, the task must be created on the UI thread.
     */
    public static class OkHttpHandlerMeuStatusAtual extends AsyncTask<Void, String, String> {
        private String stringResponse;
        private boolean etapaConcluida;

        private int codigo = 0;
        private int paramentro = 0;

        /**
         * Set on any exception while building or executing the request, not only on timeouts.
         */
        private boolean erroTimeOut = false;

        private Context ctx;

        public OkHttpHandlerMeuStatusAtual(Context ctx) {
            this.ctx = ctx;

            // The loading dialog is built on the creating thread and shown before execute is
            // called, not in onPreExecute.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.alerta_carregando_dados_iboltt, null, true);

            dialogBuilder.setView(dialogView);

            dialogBuilder.setCancelable(false);

            alert = dialogBuilder.create();

            alert.show();

        }


        @Override
        protected String doInBackground(Void... voids) {
            etapaConcluida = false;
            stringResponse = "-";
            try {
                OkHttpClientUtil okHttpClientUtil = new OkHttpClientUtil(30, 30, 30);
                analisarRequest(requestPorEtapas(), okHttpClientUtil.getClient());

            } catch (Exception e) {
                erroTimeOut = true;
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "STATUS->= " + e);
            }
            Log.i("CADASTRO_ETAPA_1", "STATUS->= " + stringResponse);
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);

            // Published in every case, so the loading dialog is always dismissed.
            publishProgress(stringResponse);
            return stringResponse;
        }

        public void analisarRequest(Request request, OkHttpClient client) throws Exception {
            if (request != null) {
                Response response = client.newCall(request).execute();

                stringResponse = response.body().string();

                codigo = response.code();

                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String statusReq = values[0];
            Log.i(TAG, "STATUS-> response = " + etapaConcluida + "--->" + statusReq);
            Log.i(TAG, "STATUS-> response = " + paramentro + "--->" + statusReq);

            try {
                // The loading dialog goes first. A failure to dismiss it is ignored.
                alert.dismiss();
            } catch (Exception e) {
            }

            try {
                // There are three outcomes. A successful response opens the status dialog. An
                // exception shows the connection toast. An HTTP error, for example a 404, leaves
                // both flags false and passes its body to AlertasAndroid.mensagensJsonArray.
                if (etapaConcluida && statusReq != null) {
                    this.openDialogMeuStatusAtual(statusReq);
                } else if (erroTimeOut) {
                    Toasty.error(ctx, "Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
                } else {
                    AlertasAndroid.mensagensJsonArray(statusReq, ctx);
                }
            } catch (Exception ee) {
            }
        }

        /**
         * The driver id from Motorista.getId(ctx, 0) is appended to urlStatus with no separator,
         * so an id of 7 gives urlStatus followed directly by 7. The stored token travels in the
         * x-access-token header.
         */
        public Request requestPorEtapas() {

            String URL = ConfiguracoesConexao.urlStatus + Motorista.getId(ctx, 0);
            return new Request.Builder()
                    .url(URL)
                    .get()
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("x-access-token", Usuario.getToken(ctx))
                    .addHeader("cache-control", "no-cache")
                    .build();
        }

        /**
         * The JSON is passed to Status.setStatusJson before any Status getter is called, and every
         * field below is filled from those getters. The finished dialog replaces the loading
         * dialog in the shared static alert.
         */
        private void openDialogMeuStatusAtual(String statusReq) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.alerta_meu_status_atual, null, true);

            com.calvitec.prestadores.iboltt.preferences.Status.setStatusJson(ctx, statusReq);

            TextView txt_situacao = dialogView.findViewById(R.id.txt_situacao);

            TextView txt_posicao_servidor = dialogView.findViewById(R.id.txt_posicao_servidor);
            txt_posicao_servidor.setText(com.calvitec.prestadores.iboltt.preferences.Status.getPosition(ctx));

            TextView txt_ultima_atualizacao = dialogView.findViewById(R.id.txt_ultima_atualizacao);
            txt_ultima_atualizacao.setText(FuncoesAndroid.formatarDataExtensoBR5(com.calvitec.prestadores.iboltt.preferences.Status.getLastPosition(ctx)));

            // A temporary block shows its end time formatted by formatarDataExtensoBR5. Otherwise
            // the field shows Não.
            if (com.calvitec.prestadores.iboltt.preferences.Status.getTempBlock(ctx)) {
                TextView txt_possui_bloqueio_temporario = dialogView.findViewById(R.id.txt_possui_bloqueio_temporario);
                txt_possui_bloqueio_temporario.setText("Sim. Até as " + FuncoesAndroid.formatarDataExtensoBR5(com.calvitec.prestadores.iboltt.preferences.Status.getBlockTime(ctx)));

            } else {
                TextView txt_possui_bloqueio_temporario = dialogView.findViewById(R.id.txt_possui_bloqueio_temporario);
                txt_possui_bloqueio_temporario.setText("Não.");
            }
            TextView txt_situacao2 = dialogView.findViewById(R.id.txt_situacao);
            txt_situacao2.setText(com.calvitec.prestadores.iboltt.preferences.Status.getStatus(ctx));

            // Builds a geo: URI from the stored position and restricts the intent to a single maps
            // package. If that package is not installed, resolveActivity returns null and the tap
            // does nothing.
            Button btn_mapa = dialogView.findViewById(R.id.btn_mapa);
            btn_mapa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Create a Uri from an intent string. Use the result to create an Intent.
                    Uri gmmIntentUri = Uri.parse("geo:" + com.calvitec.prestadores.iboltt.preferences.Status.getPosition(ctx));

                    // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Make the Intent explicit by setting the Google Maps package
                    mapIntent.setPackage("com.google.android.apps.maps");

                    // Attempt to start an activity that can handle the Intent
                    if (mapIntent.resolveActivity(ctx.getPackageManager()) != null) {
                        ctx.startActivity(mapIntent);
                    }
                }
            });

            // By the time this button can be tapped, the static alert already holds this dialog,
            // which is assigned below, so cancel closes it.
            Button btn_fechar = dialogView.findViewById(R.id.btn_fechar);
            btn_fechar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        alert.cancel();
                    } catch (Exception e) {
                    }
                }
            });

            dialogBuilder.setView(dialogView);

            // Overwrites the shared static alert, whose loading dialog was dismissed earlier.
            alert = dialogBuilder.create();
            alert.show();
        }


    }

    /**
     * Stops location checks in both ride fragments. Each call has its own try, so a failure in the
     * first does not skip the second.
     */
    private static void stopLocalizacao(Context ctx) {
        try {
            DadosCorridaFragmentMultiple.stopVeficacaoLocalidade(ctx);
        } catch (Exception e) {
        }

        try {
            DadosCorridaFragment.stopVeficacaoLocalidade(ctx);
        } catch (Exception e) {
        }
    }


    /**
     * Asks for confirmation and, on Sim, runs TransationHandler. isFinish is captured by the
     * listener and decides whether the activity finishes afterwards.
     */
    public static void logout(final Context ctx, boolean isFinish) {


        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
        // Setting Dialog Title
        alertDialog.setTitle("Finalizar");
        // Setting Dialog Message
        alertDialog.setMessage("Deseja sair do Iboltt?");
        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                TransationHandler tra = new TransationHandler(ctx, isFinish);
                tra.execute();
            }
        });
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Same as confirming logout, but with no question asked, and the activity always finishes.
     */
    public static void logoutSemPergunta(final Context ctx) {
        TransationHandler tra = new TransationHandler(ctx, true);
        tra.execute();
    }

    /**
     * The same local steps as TransationHandler, run synchronously, with no server call, no dialog
     * and no finish. ctx must be an AppCompatActivity because of the casts.
     */
    public static void logout(Context ctx) {
        Usuario.setLogado(ctx, false);

        final Intent nextActivity = new Intent(ctx, InicialActivity.class);
        ((AppCompatActivity) ctx).startActivity(nextActivity);

        Intent j = new Intent(ctx, MonitoramentoService.class);
        j.putExtra("stopservice", true);

        if (Build.VERSION.SDK_INT < 26)
            ctx.startService(j);
        else
            ctx.startForegroundService(j);

        NotificationManager notificationManager = (NotificationManager) ((AppCompatActivity) ctx).getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(10);
        notificationManager.cancel(12);
        notificationManager.cancel(14);
        notificationManager.cancel(15);
        notificationManager.cancel(11);

        CleanPreferences.clean(ctx);
        ServicoVerificacaoApp.desliga();
        stopLocalizacao(ctx);
    }

    /**
     * Casts nothing, so any Context works. It stops the monitoring service through
     * MonitoramentoService.closeAll, opens no activity and cancels no notifications.
     */
    public static void logoutPush(Context context) {
        Usuario.setLogado(context, false);
        MonitoramentoService.closeAll(context);
        CleanPreferences.clean(context);
        ServicoVerificacaoApp.desliga();
        stopLocalizacao(context);

    }

    /**
     * The logout GET to urlLogout, carrying the token that is still stored at this point.
     */
    private static Request requestPorEtapas(Context ctx) {

        String URL = ConfiguracoesConexao.urlLogout;

        return new Request.Builder()
                .url(URL)
                .get()
                .addHeader("content-type", "application/x-www-form-urlencoded")
                .addHeader("x-access-token", Usuario.getToken(ctx))
                .addHeader("cache-control", "no-cache")
                .build();

    }

    /**
     * Updates the drawer header for the elite and flash flags. With neither flag set it hides the
     * badge row and draws a white photo border. Otherwise it shows the row and each flagged icon
     * and label. With both flags the border runs as a gradient from #f1af09 to #F44336; with one
     * flag it is that flag's single colour, for example #f1af09 for elite only.
     */
    private static void configUserElite(NavigationView navigationView, boolean isElite, boolean isFlash, Context context, int currentMenu) {

        View headerView = navigationView.getHeaderView(0);
        // Without a header view the method does nothing.
        if (headerView != null)
            if (!isElite && !isFlash) {
                headerView.findViewById(R.id.tr_user_elite_flash).setVisibility(View.GONE);

                ((CircularImageView) headerView.findViewById(R.id.imb_foto_perfil)).setBorderColor(Color.parseColor("#ffffff"));
            } else {

                // foto usuario elite png '#f1af09'
                if (isElite) {
                    headerView.findViewById(R.id.tr_user_elite_flash).setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.iv_user_elite).setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.tv_user_elite).setVisibility(View.VISIBLE);
                }

                if (isFlash) {
                    headerView.findViewById(R.id.tr_user_elite_flash).setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.iv_user_flash).setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.tv_user_flash).setVisibility(View.VISIBLE);
                }

                if (isFlash && isElite) {
                    ((CircularImageView) headerView.findViewById(R.id.imb_foto_perfil)).setBorderColorStart(Color.parseColor("#f1af09"));
                    ((CircularImageView) headerView.findViewById(R.id.imb_foto_perfil)).setBorderColorEnd(Color.parseColor("#F44336"));
                } else {
                    ((CircularImageView) headerView.findViewById(R.id.imb_foto_perfil)).setBorderColor(isElite ? Color.parseColor("#f1af09") : Color.parseColor("#F44336"));
                }
            }
    }

    /**
     * Rebuilds the side menu for the activity behind context, which must be an AppCompatActivity
     * whose layout has R.id.drawer, with fragments swapped into R.id.main. It hides entries by
     * ride state, colours the current entry, installs the click listener and attaches a drawer
     * toggle to the toolbar. Each call adds one more drawer listener to the drawer.
     */
    public static void menuNavigationItem(final NavigationView navigationView, Toolbar toolbar, final Context context, int currentMenu) {
        AppCompatActivity activityContext = (AppCompatActivity) context;
        final DrawerLayout drawer = activityContext.findViewById(R.id.drawer);
        // The Menu object is taken before clear and inflate, but it is the same object, so
        // findItem afterwards finds the newly inflated items.
        Menu navMenu = navigationView.getMenu();
        //carrega o  menu lateral
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.menu_navigation_iboltt);

        // Both flags are read for Motorista slot 0.
        configUserElite(navigationView, Motorista.isElite(context, 0), Motorista.isFlash(context, 0), context, currentMenu);

        MenuItem nav_add_home = navMenu.findItem(R.id.nav_add_home);
        MenuItem nav_add_dados_bancarios = navMenu.findItem(R.id.nav_add_dados_bancarios);
        MenuItem nav_add_dados_cadastrais = navMenu.findItem(R.id.nav_add_dados_cadastrais);
        MenuItem nav_add_selecionar_veiculo_servico = navMenu.findItem(R.id.nav_add_selecionar_veiculo_servico);
        MenuItem nav_corrida = navMenu.findItem(R.id.nav_corrida);
        MenuItem nav_extrato_detalhado = navMenu.findItem(R.id.nav_extrato_detalhado);
        MenuItem nav_corridas_em_aberto = navMenu.findItem(R.id.nav_corridas_em_aberto);
        MenuItem nav_minhas_corridas = navMenu.findItem(R.id.nav_minhas_corridas);
        MenuItem nav_sair = navMenu.findItem(R.id.nav_sair);

        // A ride accepted or started in slot 1 or slot 2 hides home and vehicle selection. With no
        // such ride, the ride entry is hidden instead. For example, if only
        // getCorridaAceita(context, 2) is true, home and vehicle selection are hidden and
        // nav_corrida stays visible.
        if (Corrida.getCorridaIniciada(context, 1) || Corrida.getCorridaAceita(context, 1)
                || Corrida.getCorridaIniciada(context, 2) || Corrida.getCorridaAceita(context, 2)) {
            nav_add_home.setVisible(false);
            nav_add_selecionar_veiculo_servico.setVisible(false);

        } else {
            nav_corrida.setVisible(false);
        }

        // destaca o item do menu atual
        if (currentMenu == MENU_HOME)
            setTextColorForMenuItem(nav_add_home, R.color.vinho,context);
        if (currentMenu == MENU_SELECIONAR_VEICULO)
            setTextColorForMenuItem(nav_add_selecionar_veiculo_servico, R.color.vinho, context);
        if (currentMenu == MENU_DADOS_BANCARIOS)
            setTextColorForMenuItem(nav_add_dados_bancarios, R.color.vinho, context);
        if (currentMenu == MENU_DADOS_CADASTRAIS)
            setTextColorForMenuItem(nav_add_dados_cadastrais, R.color.vinho, context);
        if (currentMenu == MENU_MINHAS_CORRIDAS)
            setTextColorForMenuItem(nav_minhas_corridas, R.color.vinho, context);
        if (currentMenu == MENU_CORRIDA)
            setTextColorForMenuItem(nav_corrida, R.color.vinho, context);
        if (currentMenu == MENU_CORRIDAS_EM_ABERTO)
            setTextColorForMenuItem(nav_corridas_em_aberto, R.color.vinho, context);
        if (currentMenu == MENU_EXTRATO_DETALHADO)
            setTextColorForMenuItem(nav_extrato_detalhado, R.color.vinho, context);
        if (currentMenu == MENU_SAIR)
            setTextColorForMenuItem(nav_sair, R.color.vinho, context);

        // Fragment class names indexed by the switch below, so the array order and the case
        // indexes must change together. For example, nav_minhas_corridas uses index 11, which is
        // MinhasCorridasFragment.
        String fragment[] = {
                "com.calvitec.prestadores.iboltt.fragment.HomeFragment",
                "com.calvitec.prestadores.iboltt.fragment.VeiculoServicoFragment",
                "com.calvitec.prestadores.iboltt.fragment.DadosCadastraisFragment",
                "com.calvitec.prestadores.iboltt.fragment.DadosBancariosFragment",
                "com.calvitec.prestadores.iboltt.fragment.DadosExtratoFragment",
                "com.calvitec.prestadores.iboltt.fragment.SobreFragment",
                "com.calvitec.prestadores.iboltt.fragment.GanhosFragment",
                "com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragment",
                "com.calvitec.prestadores.iboltt.fragment.AddVeiculoFragment",
                "com.calvitec.prestadores.iboltt.fragment.ExtratoDetalhadoFragment",
                "com.calvitec.prestadores.iboltt.fragment.CorridasAbertoFragment",
                "com.calvitec.prestadores.iboltt.fragment.MinhasCorridasFragment"
        };

        // eventos quando clicado em tal item do menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer is closed first, so it slides away while the new fragment is
                // committed.
                drawer.closeDrawers();
                FragmentTransaction fragmentTransaction;

                switch (item.getItemId()) {
                    case R.id.nav_add_home:
                        // replace swaps whatever sits in R.id.main. No back stack entry is added,
                        // so Back does not return to the previous fragment.
                        fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.main, Fragment.instantiate(context, fragment[0]));
                        fragmentTransaction.commit();
                        break;

                    case R.id.nav_add_selecionar_veiculo_servico:
                        fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.main, Fragment.instantiate(context, fragment[1]));
                        fragmentTransaction.commit();
                        break;

                    case R.id.nav_add_dados_cadastrais:
                        fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.main, Fragment.instantiate(context, fragment[2]));
                        fragmentTransaction.commit();
                        break;

                    case R.id.nav_add_dados_bancarios:
                        fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.main, Fragment.instantiate(context, fragment[3]));
                        fragmentTransaction.commit();
                        break;

                    case R.id.nav_minhas_corridas:
                        fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.main, Fragment.instantiate(context, fragment[11]));
                        fragmentTransaction.commit();
                        break;

                    case R.id.nav_corrida:
                        fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.main, Fragment.instantiate(context, fragment[7]));
                        fragmentTransaction.commit();
                        break;
                    case R.id.nav_corridas_em_aberto:
                        fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.main, Fragment.instantiate(context, fragment[10]));
                        fragmentTransaction.commit();
                        break;
                    case R.id.nav_extrato_detalhado:
                        fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.main, Fragment.instantiate(context, fragment[9]));
                        fragmentTransaction.commit();
                        break;

                    case R.id.nav_sobre:
                        fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.main, Fragment.instantiate(context, fragment[5]));
                        fragmentTransaction.commit();
                        break;

                    case R.id.nav_meu_status_atual:
                        // THREAD_POOL_EXECUTOR lets the status request run in parallel with other
                        // AsyncTasks instead of waiting on the default serial executor.
                        new OkHttpHandlerMeuStatusAtual(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        break;
                    case R.id.nav_exibir_analise_rota:
                        Intent nextActivity = new Intent(context, TesteGPS.class);
                        context.startActivity(nextActivity);
                        ((AppCompatActivity) context).overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                        break;

                    case R.id.nav_reenviar_credenciais:
                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        // Setting Dialog Title
                        alertDialog.setTitle("Credencias");
                        // Setting Dialog Message
                        alertDialog.setMessage("Deseja reenviar suas credencias de acesso ?");
                        // Setting Positive "Yes" Button
                        alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The fully qualified name is needed because the inner
                                // OkHttpHandler class of this file shadows the simple name.
                                com.calvitec.prestadores.iboltt.genn.OkHttpHandler tra = new com.calvitec.prestadores.iboltt.genn.OkHttpHandler(context);
                                tra.execute(DEVICEDRIVERCREDENCIAIS);
                            }
                        });
                        // Setting Negative "NO" Button
                        alertDialog.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        // Showing Alert Message
                        alertDialog.show();
                        break;
                    case R.id.nav_sair:
                        // Asks for confirmation, then logs out and finishes the activity.
                        FuncoesActivitys.logout(context, true);
                        break;
                    default:
                        break;
                }
                // Returning true marks the click as handled for every item, including unknown ids.
                return true;
            }
        });

        // Ties the drawer to the toolbar's navigation button. The overrides only call super.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                activityContext, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawer.addDrawerListener(actionBarDrawerToggle);
        // syncState matches the toolbar icon to the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Colours the whole title with the resource colour resolved through ContextCompat. A title of
     * Sair, for example, gets a span from 0 to 4. A null item or title throws inside the try and
     * leaves the item unchanged.
     */
    private static void setTextColorForMenuItem(MenuItem menuItem, @ColorRes int color, Context context) {
        try {
            SpannableString spanString = new SpannableString(menuItem.getTitle().toString());
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, color)), 0, spanString.length(), 0);
            menuItem.setTitle(spanString);
        } catch (Exception e) {
        }
    }

}
