/*
 * Runs the document step of a stepper-based driver sign-up. It shows one row per required document
 * photo, downloads photos already on the server, and lets the driver view, take or pick a new
 * photo for each document. On start it restores check marks from paths saved in Cadastro and
 * queues one background download per document key, then a request for the list of document types,
 * whose names decide which rows stay visible for bike, taxi or car drivers. Taking a photo runs
 * tirarFoto, then the camera or gallery, then onActivityResult, then
 * ConfigurandoVisualizarFotoProgressTask, whose dialog saves or discards the path. The
 * fragment-wide qualFotoMomento and caminhoImagem carry the chosen key and the new path across
 * those steps, and KEY_CAMINHO_FOTO in ReadWriter keeps the camera path while the camera app runs.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.interfaces.InicialActivity;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.preferences.Documento;
import com.calvitec.prestadores.iboltt.preferences.Motorista;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements BlockingStep, so the stepper hands next, back and complete clicks to this fragment
 * instead of moving on by itself. The views, request codes, DELAY, interpolator and the two shared
 * fields used below are not declared here, so they come from FragmentDocumentos.
 */
public class DocumentosFragment extends FragmentDocumentos implements BlockingStep {

    /**
     * Absolute paths returned by FuncoesAndroid.saveToInternalStorage for each downloaded document
     * image. A CarregamentoFotoHandler writes only the field for its own key in doInBackground,
     * and copies it into Cadastro in onProgressUpdate.
     */
    private String pathCNH;
    private String pathCRLV;
    private String pathDocTaxi;
    private String pathRGBike;
    private String pathCOMRESBike;

    /**
     * Kept public and without arguments, because the framework rebuilds fragments through a public
     * no-argument constructor.
     */
    public DocumentosFragment() {

    }

    //função do fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root goes into the inherited view field, which carregarReferencias reads
        // later. The fragment lifecycle runs this before onActivityCreated.
        view = inflater.inflate(R.layout.fragment_dados_cadastrais_documentos, container, false);

        return view;
    }

    /**
     * Runs once the view exists. It binds the views, restores the marks, resets the download
     * paths, and then starts the downloads, the listeners and the type request, in that order.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must come first, since every step below touches the rows, icons or view buttons it
        // binds.
        carregarReferencias();

        // A stored path that is non-null and not blank after trim means the document was set in an
        // earlier pass through this step. Its row then shows the check icon and the view button;
        // otherwise the layout's default icon stays.
        if (Cadastro.getCaminhoFotoCnh(getContext()) != null && !Cadastro.getCaminhoFotoCnh(getContext()).trim().equals("")) {
            Log.i("CADASTRO", "CADASTRO = voltar cnh = " + Cadastro.getCaminhoFotoCnh(getContext()));
            imvFotoCNH.setImageResource(R.drawable.ic_check_black_24dp);
            imbFotoCNHVisualizar.setVisibility(View.VISIBLE);
        }

        if (Cadastro.getCaminhoFotoDocumentos(getContext()) != null && !Cadastro.getCaminhoFotoDocumentos(getContext()).trim().equals("")) {
            Log.i("CADASTRO", "CADASTRO = voltar outro = " + Cadastro.getCaminhoFotoDocumentos(getContext()));
            imvFotoDocumento.setImageResource(R.drawable.ic_check_black_24dp);
            imbFotoDocumentoVisualizar.setVisibility(View.VISIBLE);
        }

        // The CNH and CRLV marks above are restored for every driver. Bike drivers also get the
        // residence-proof and RG marks restored, and the taxi mark is restored only for taxi
        // drivers who are not bike drivers.
        if (Motorista.isBikeDocumento(getContext())) {

            if (Cadastro.getCaminhoFotoDocumentosCOMRESBike(getContext()) != null && !Cadastro.getCaminhoFotoDocumentosCOMRESBike(getContext()).trim().equals("")) {
                Log.i("CADASTRO", "CADASTRO = voltar outro COMRESBike = " + Cadastro.getCaminhoFotoDocumentosCOMRESBike(getContext()));
                imvFotoDocumentoCOMRESBike.setImageResource(R.drawable.ic_check_black_24dp);
                imbFotoDocumentoCOMRESBikeVisualizar.setVisibility(View.VISIBLE);
            }
            if (Cadastro.getCaminhoFotoDocumentosRgBike(getContext()) != null && !Cadastro.getCaminhoFotoDocumentosRgBike(getContext()).trim().equals("")) {
                Log.i("CADASTRO", "CADASTRO = voltar outro RGBike = " + Cadastro.getCaminhoFotoDocumentosRgBike(getContext()));
                imvFotoDocumentoRgBike.setImageResource(R.drawable.ic_check_black_24dp);
                imbFotoDocumentoRgBikeVisualizar.setVisibility(View.VISIBLE);
            }


        } else {
            // For a driver flagged as both bike and taxi, the bike branch wins and the taxi mark
            // is not restored.
            if (Motorista.isTaxiDocumento(getContext())) {
                if (Cadastro.getCaminhoFotoDocumentosTaxi(getContext()) != null && !Cadastro.getCaminhoFotoDocumentosTaxi(getContext()).trim().equals("")) {
                    Log.i("CADASTRO", "CADASTRO = voltar outro = " + Cadastro.getCaminhoFotoDocumentos(getContext()));
                    imvFotoDocumentoTaxi.setImageResource(R.drawable.ic_check_black_24dp);
                    imbFotoDocumentoTaxiVisualizar.setVisibility(View.VISIBLE);
                }
            }
        }
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoDocumentos = " + Cadastro.getCaminhoFotoDocumentos(getContext()));
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoRosto = " + Cadastro.getCaminhoFotoRosto(getContext()));
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoCNH = " + Cadastro.getCaminhoFotoCnh(getContext()));
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoDocumentosTaxi = " + Cadastro.getCaminhoFotoDocumentosTaxi(getContext()));
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoDocumentosRGBike = " + Cadastro.getCaminhoFotoDocumentosRgBike(getContext()));
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoDocumentosCOMRESBike = " + Cadastro.getCaminhoFotoDocumentosCOMRESBike(getContext()));

        // Cleared before carregarInformacoes queues the downloads, so this reset can never
        // overwrite a path a download has already written.
        pathCNH = "";
        pathCRLV = "";
        pathDocTaxi = "";
        pathRGBike = "";
        pathCOMRESBike = "";

        // The order matters. AsyncTask.execute runs tasks one at a time on a shared background
        // thread, so the type list requested on the next lines is applied only after every queued
        // download has finished or failed. Its onPreExecute still runs at once on this thread, so
        // the loading indicator appears right away.
        carregarInformacoes();
        listener();
        new CarregamentoListHandler().execute();
    }

    //pega as referências das views do layout
    private void carregarReferencias() {
        // The linear-out-slow-in interpolator is shared by animateButtonsOut and animateButtonsIn.
        interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.linear_out_slow_in);
        trFotoCNH = view.findViewById(R.id.tr_foto_cnh);
        trFotoDocumento = view.findViewById(R.id.tr_documento_veiculo);
        trFotoDocumentoTaxi = view.findViewById(R.id.tr_documento_taxi_veiculo);
        trFotoCOMRESBike = view.findViewById(R.id.tr_documento_bike_comres);
        trFotoRgBike = view.findViewById(R.id.tr_documento_bike_rg);

        imvFotoCNH = view.findViewById(R.id.imv_icone_cnh);
        imvFotoDocumento = view.findViewById(R.id.imv_icone_documento_veiculo);
        imvFotoDocumentoTaxi = view.findViewById(R.id.imv_icone_documento_taxi_veiculo);
        imvFotoDocumentoRgBike = view.findViewById(R.id.imv_icone_documento_bike_rg);
        imvFotoDocumentoCOMRESBike = view.findViewById(R.id.imv_icone_documento_bike_comres);

        imbFotoCNHVisualizar = view.findViewById(R.id.imb_icone_cnh_observar_foto);
        imbFotoDocumentoVisualizar = view.findViewById(R.id.imb_icone_documento_observar_foto);
        imbFotoDocumentoTaxiVisualizar = view.findViewById(R.id.imb_icone_documento_taxi_observar_foto);
        imbFotoDocumentoCOMRESBikeVisualizar = view.findViewById(R.id.imb_icone_documento_comres_observar_foto);
        imbFotoDocumentoRgBikeVisualizar = view.findViewById(R.id.imb_icone_documento_rg_observar_foto);

        // Progress bar and text used as the loading indicator; the two animate methods scale them
        // up and down.
        pbCarregarFoto = view.findViewById(R.id.pb_carregar_foto);
        txtCarregarFoto = view.findViewById(R.id.txt_info_carregamento);

    }

    //inicia o carregamento das fotos dos documentos
    public void carregarInformacoes() {
        // "-1" matches none of the document keys, so no dialog title or save branch applies until
        // a view button, tirarFoto or onActivityResult sets a real key.
        qualFotoMomento = "-1";
        caminhoImagem = "";


        // For non-taxi drivers the taxi row and its view button are disabled; only taxi drivers
        // download the taxi document. All other document downloads start for every driver type.
        if (!Motorista.isTaxiDocumento(getContext())) {
            trFotoDocumentoTaxi.setEnabled(false);
            imbFotoDocumentoTaxiVisualizar.setEnabled(false);
        } else
            new CarregamentoFotoHandler().execute("KEY_FOTO_DOCUMENTO_TAXI");

        // Each queued task handles only the key passed here. CarregamentoFotoHandler maps that key
        // to a document type id and a fixed file name.
        new CarregamentoFotoHandler().execute("KEY_FOTO_CNH");
        new CarregamentoFotoHandler().execute("KEY_FOTO_DOCUMENTO");
        new CarregamentoFotoHandler().execute("KEY_FOTO_DOCUMENTO_BIKE_COMRES");
        new CarregamentoFotoHandler().execute("KEY_FOTO_DOCUMENTO_BIKE_RG");
    }

    /**
     * Wires the row clicks that start a capture and the view buttons that preview a stored photo.
     * Each handler sets qualFotoMomento before a dialog opens, because the later dialogs read it
     * for their title and save target.
     */
    private void listener() {

        trFotoCNH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        trFotoDocumento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        //foto documento do taxi
        trFotoDocumentoTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first argument is the file name base passed to
                // FuncoesAndroid.createImageFile. The second is the key that picks the request
                // code and, later, where the confirmed path is stored.
                tirarFoto("FOTO_DOCUMENTO_TAXI", "KEY_FOTO_DOCUMENTO_TAXI");
            }
        });

        //foto RG DO BIKE clique
        trFotoRgBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tirarFoto("FOTO_RG_BIKE", "KEY_FOTO_DOCUMENTO_BIKE_RG");
            }
        });

        //foto COMRES DO BIKE clique
        trFotoCOMRESBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tirarFoto("FOTO_COMRES_BIKE", "KEY_FOTO_DOCUMENTO_BIKE_COMRES");
            }
        });

        //foto CNH visualizar
        imbFotoCNHVisualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the restore step in onActivityCreated, this check does not trim, so a
                // blank but non-empty path still opens the preview.
                Log.i("CADASTRO", "  imbFotoCNHVisualizar " + Cadastro.getCaminhoFotoCnh(getContext()));
                if (Cadastro.getCaminhoFotoCnh(getContext()) != null && !Cadastro.getCaminhoFotoCnh(getContext()).equals("")) {
                    Log.i("CADASTRO", "  imbFotoCNHVisualizar ");
                    qualFotoMomento = "KEY_FOTO_CNH";
                    // true opens the read-only preview: the dialog decodes this stored path and
                    // offers only Ok, which leaves Cadastro untouched.
                    exibirFotoCameraFoto(Cadastro.getCaminhoFotoCnh(getContext()), true);
                } else {
                    Toasty.warning(getContext(), "Não há foto para ser exibida.", Toasty.LENGTH_SHORT).show();
                }

            }
        });

        //foto DocumentoTaxi visualizar
        imbFotoDocumentoTaxiVisualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Cadastro.getCaminhoFotoDocumentosTaxi(getContext()) != null && !Cadastro.getCaminhoFotoDocumentosTaxi(getContext()).equals("")) {
                    qualFotoMomento = "KEY_FOTO_DOCUMENTO_TAXI";
                    exibirFotoCameraFoto(Cadastro.getCaminhoFotoDocumentosTaxi(getContext()), true);
                } else {
                    Toasty.warning(getContext(), "Não há foto para ser exibida.", Toasty.LENGTH_SHORT).show();
                }

            }
        });

        //foto Documento visualizar
        imbFotoDocumentoVisualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i("CADASTRO", "   imbFotoDocumentoVisualizar " + Cadastro.getCaminhoFotoDocumentos(getContext()));
                if (Cadastro.getCaminhoFotoDocumentos(getContext()) != null && !Cadastro.getCaminhoFotoDocumentos(getContext()).equals("")) {
                    Log.i("CADASTRO", "   Cadastro.getCaminhoFotoDocumentos(getContext())  ");
                    qualFotoMomento = "KEY_FOTO_DOCUMENTO";
                    exibirFotoCameraFoto(Cadastro.getCaminhoFotoDocumentos(getContext()), true);
                } else {
                    Toasty.warning(getContext(), "Não há foto para ser exibida.", Toasty.LENGTH_SHORT).show();
                }

            }
        });

        //foto RG da BIKE visualizar
        imbFotoDocumentoRgBikeVisualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Cadastro.getCaminhoFotoDocumentosRgBike(getContext()) != null && !Cadastro.getCaminhoFotoDocumentosRgBike(getContext()).equals("")) {
                    qualFotoMomento = "KEY_FOTO_DOCUMENTO_BIKE_RG";
                    exibirFotoCameraFoto(Cadastro.getCaminhoFotoDocumentosRgBike(getContext()), true);
                } else {
                    Toasty.warning(getContext(), "Não há foto para ser exibida.", Toasty.LENGTH_SHORT).show();
                }
            }
        });

        //foto COMRES da bike visualizar
        imbFotoDocumentoCOMRESBikeVisualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Cadastro.getCaminhoFotoDocumentosCOMRESBike(getContext()) != null && !Cadastro.getCaminhoFotoDocumentosCOMRESBike(getContext()).equals("")) {
                    qualFotoMomento = "KEY_FOTO_DOCUMENTO_BIKE_COMRES";
                    exibirFotoCameraFoto(Cadastro.getCaminhoFotoDocumentosCOMRESBike(getContext()), true);
                } else {
                    Toasty.warning(getContext(), "Não há foto para ser exibida.", Toasty.LENGTH_SHORT).show();
                }
            }
        });


    }

    //trata o retorno da camera e exibe a foto tirada
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads the persisted path instead of relying on the field set by TirarFotoProgressTask,
        // so the path survives if the fragment was rebuilt while the camera app ran. A missing
        // value becomes an empty string, so later code never sees null here.
        caminhoImagem = (ReadWriter.ler("KEY_CAMINHO_FOTO", getContext()) == null) ? "" : ReadWriter.ler("KEY_CAMINHO_FOTO", getContext());

        // The odd camera request codes are 1 CNH, 3 CRLV, 7 taxi, 9 proof of residence, 11 RG.
        // Each one sets qualFotoMomento before the confirm dialog, because that dialog's title and
        // save target depend on it. The even gallery codes keep the qualFotoMomento tirarFoto set
        // and take the picked image's path. An exibirFoto value of false makes the dialog show
        // caminhoImagem with save and cancel options.
        if ((requestCode == CAMERA_CNH) && (resultCode == Activity.RESULT_OK)) {//camera
            // The camera branches never read data. With EXTRA_OUTPUT set, the camera writes to the
            // file created in TirarFotoProgressTask, and the returned intent may be null. A
            // cancelled result matches no branch, so nothing changes.
            Log.i("CADASTRO", "Camera Image URI : " + caminhoImagem);
            qualFotoMomento = "KEY_FOTO_CNH";
            exibirFotoCameraFoto(null, false);
        } else if ((requestCode == CAMERA_DOCUMENTO_VEICULO) && (resultCode == Activity.RESULT_OK)) {//camera
            Log.i("CADASTRO", "Camera Image URI : " + caminhoImagem);
            qualFotoMomento = "KEY_FOTO_DOCUMENTO";
            exibirFotoCameraFoto(null, false);
        }  else if ((requestCode == CAMERA_DOCUMENTO_TAXI_VEICULO) && (resultCode == Activity.RESULT_OK)) {//camera
            Log.i("CADASTRO", "Camera Image URI : " + caminhoImagem);
            // Only the taxi row sends this code. That row is disabled in carregarInformacoes and
            // hidden by the type list for drivers who are not taxi drivers.
            qualFotoMomento = "KEY_FOTO_DOCUMENTO_TAXI";
            exibirFotoCameraFoto(null, false);
        } else if ((requestCode == CAMERA_DOCUMENTO_COMRES) && (resultCode == Activity.RESULT_OK)) {//camera
            Log.i("CADASTRO", "Camera Image URI : " + caminhoImagem);
            qualFotoMomento = "KEY_FOTO_DOCUMENTO_BIKE_COMRES";
            exibirFotoCameraFoto(null, false);
        } else if ((requestCode == CAMERA_DOCUMENTO_RG) && (resultCode == Activity.RESULT_OK)) {//camera
            Log.i("CADASTRO", "Camera Image URI : " + caminhoImagem);
            qualFotoMomento = "KEY_FOTO_DOCUMENTO_BIKE_RG";
            exibirFotoCameraFoto(null, false);
        } else if ((requestCode == GALERIA_CNH || requestCode == GALERIA_DOCUMENTO_VEICULO || requestCode == GALERIA_DOCUMENTO_TAXI_VEICULO || requestCode == GALERIA_DOCUMENTO_COMRES || requestCode == GALERIA_DOCUMENTO_RG) && (resultCode == Activity.RESULT_OK)) {//galeria
            // The content URI is resolved to a file path because the dialog and Cadastro work with
            // File paths. A null result stops here with an error toast, and no dialog opens.
            caminhoImagem = getRealPathFromURI(data.getData());
            if (caminhoImagem == null) {
                Toasty.error(getContext(), "Erro ao carregar imagem.", Toasty.LENGTH_SHORT).show();
                return;
            }
            exibirFotoCameraFoto(null, false);
        }

    }

    //função do botão avançar da parte etapa 1 = documentos
    @Override
    public void onNextClicked(final StepperLayout.OnNextClickedCallback callback) {

        // Posting with zero delay starts InicialActivity after the current click handling returns.
        // The stepper callback is not called, so the stepper itself stays on this step underneath.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), InicialActivity.class);
                startActivity(intent);
            }
        }, 0);
    }

    //função final do cadastro ao clicar para concluir
    @Override
    public void onCompleteClicked(final StepperLayout.OnCompleteClickedCallback callback) {
        // Completion only shows a notice; nothing is sent or saved from here.
        Toasty.warning(getContext(), "App realizará cadastro em breve", Toasty.LENGTH_SHORT).show();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {

        // The dialog cannot be dismissed without a choice. Sim finishes the host activity; Não
        // only closes the dialog, and because the back callback is never called, the stepper does
        // not move back.
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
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
    public void onSelected() {

    }

    /**
     * path is used only when exibirFoto is true; with false, the task reads caminhoImagem instead,
     * so the capture callers pass null.
     */
    public void exibirFotoCameraFoto(String path, boolean exibirFoto) {

        new ConfigurandoVisualizarFotoProgressTask(getContext(), path, exibirFoto).execute("");

    }

    /**
     * Shows the loading indicator by fading and scaling the bar and text up to full size once the
     * inherited DELAY has passed.
     */
    private void animateButtonsOut() {
        pbCarregarFoto.animate().setStartDelay(DELAY).setInterpolator(interpolator).alpha(1.0f).scaleX(1.0f).scaleY(1.0f);
        txtCarregarFoto.animate().setStartDelay(DELAY).setInterpolator(interpolator).alpha(1.0f).scaleX(1.0f).scaleY(1.0f);
    }

    /**
     * Hides the loading indicator at once by scaling the bar and text to zero and making them
     * fully transparent; they stay in the layout.
     */
    private void animateButtonsIn() {
        pbCarregarFoto.animate().setStartDelay(0).setInterpolator(interpolator).alpha(0.0f).scaleX(0.0f).scaleY(0.0f);
        txtCarregarFoto.animate().setStartDelay(0).setInterpolator(interpolator).alpha(0.0f).scaleX(0.0f).scaleY(0.0f);
    }

    //escolhe entre galeria e camera para tirar a foto do documento
    private void tirarFoto(final String nome, final String key) {

        // Set before either source is chosen, so the key is already in place whichever way the
        // driver goes.
        qualFotoMomento = key;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Opção de upload de fotos");
        builder.setMessage("Escolha um local para retirar a foto?");
        // Gallery is the positive button and camera the negative one. Each maps the key to its own
        // request code, so onActivityResult can tell both the source and the document apart. A key
        // outside the five known ones starts nothing.
        builder.setPositiveButton("Galeria", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {//galeria

                //define o objeto que sera o usado como fonte das imagens (instancia de MediaStore.Images.Media.EXTERNAL_CONTENT_URI.)
                Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                if (key.equals("KEY_FOTO_CNH")) {
                    //indica o requestCode que sera trabalhado
                    startActivityForResult(choosePhotoIntent, GALERIA_CNH);
                } else if (key.equals("KEY_FOTO_DOCUMENTO")) {
                    //indica o requestCode que sera trabalhado
                    startActivityForResult(choosePhotoIntent, GALERIA_DOCUMENTO_VEICULO);
                } else if (key.equals("KEY_FOTO_DOCUMENTO_TAXI")) {
                    //indica o requestCode que sera trabalhado
                    startActivityForResult(choosePhotoIntent, GALERIA_DOCUMENTO_TAXI_VEICULO);
                } else if (key.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {
                    //indica o requestCode que sera trabalhado
                    startActivityForResult(choosePhotoIntent, GALERIA_DOCUMENTO_RG);
                } else if (key.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {
                    //indica o requestCode que sera trabalhado
                    startActivityForResult(choosePhotoIntent, GALERIA_DOCUMENTO_COMRES);
                }

            }
        });
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {//camera

                if (key.equals("KEY_FOTO_CNH")) {
                    // The camera launch goes through TirarFotoProgressTask, which creates the
                    // target file and persists its path before starting the camera.
                    new TirarFotoProgressTask(getContext(), nome, CAMERA_CNH).execute();
                } else if (key.equals("KEY_FOTO_DOCUMENTO")) {
                    new TirarFotoProgressTask(getContext(), nome, CAMERA_DOCUMENTO_VEICULO).execute();
                } else if (key.equals("KEY_FOTO_DOCUMENTO_TAXI")) {
                    new TirarFotoProgressTask(getContext(), nome, CAMERA_DOCUMENTO_TAXI_VEICULO).execute();
                } else if (key.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {
                    new TirarFotoProgressTask(getContext(), nome, CAMERA_DOCUMENTO_COMRES).execute();
                }else if (key.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {
                    new TirarFotoProgressTask(getContext(), nome, CAMERA_DOCUMENTO_RG).execute();
                }

            }
        });
        builder.show();
    }

    // convert from paths to real paths
    public String getRealPathFromURI(Uri contentUri) {
        // The cursor is closed in finally, so it is released even when the read throws. A
        // provider that gives no row or no DATA column yields null.
        Cursor cursor = null;
        try {
            // Only the DATA column is requested, because it holds a file-system path. That column
            // can itself hold null, which the caller treats the same as a failed lookup.
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContext().getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column_index < 0 ? null : cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every request code is handled the same way. A denial shows the explanation dialog, while
        // a grant or an empty result re-runs the check, so the next missing permission is
        // requested. Example on API 30 with nothing granted: read storage is asked first, then
        // write storage, then camera, one system dialog per round.
        switch (requestCode) {
            case MY_READ_EXTERNAL_STORAGE:

                // An empty grantResults array, which comes from an interrupted request, is not
                // treated as a denial and goes to the re-check.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    menssagemPermissao();
                } else {
                    verificaPermissoesPerigosas();
                }

                break;
            case MY_WRITE_EXTERNAL_STORAGE:

                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    menssagemPermissao();
                } else {
                    verificaPermissoesPerigosas();
                }

                break;
            case MY_CAMERA:

                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    menssagemPermissao();
                } else {
                    verificaPermissoesPerigosas();
                }

                break;
            case MY_READ_MEDIA_IMAGES:

                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    menssagemPermissao();
                } else {
                    verificaPermissoesPerigosas();
                }

                break;
            case MY_READ_MEDIA_VIDEO:

                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    menssagemPermissao();
                } else {
                    verificaPermissoesPerigosas();
                }

                break;
            case MY_READ_MEDIA_AUDIO:

                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    menssagemPermissao();
                } else {
                    verificaPermissoesPerigosas();
                }

                break;


        }
    }


    public void menssagemPermissao() {
        // A dialog that cannot be dismissed without tapping its single Fechar button, which only
        // closes it. Nothing is requested again until verificaPermissoesPerigosas runs later.
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setIcon(R.drawable.ic_alert_outline_black_24dp)
                .setTitle("Permissão Android")
                .setMessage(getString(R.string.t_activity_permissao_perigosa))
                .setNeutralButton("Fechar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    /**
     * Checks the storage or media pair for this API level, and then the camera. Any missing
     * permission triggers requestPermission, which picks the first missing one in its own fixed
     * order.
     */
    public void verificaPermissoesPerigosas() {
        try {
            // Below API 33 the old external storage pair is checked. From 33 on, the separate
            // image and video media permissions take its place; the camera check applies on every
            // version.
            if (Build.VERSION.SDK_INT < 33) {
                if (ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                }
            } else {//33 maior ou igual
                if (ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                }
            }

            if (ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            }
        } catch (Exception e) {

        }
    }

    //pede uma permissão pendente por vez; se todas já foram concedidas exibe a mensagem
    public void requestPermission() {
        // The fixed order is read storage, write storage, media images, media video, then camera.
        // Each request uses its own code, so onRequestPermissionsResult can chain to the next
        // missing one.
        if (Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivityNotNull(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_READ_EXTERNAL_STORAGE);
        } else if (Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivityNotNull(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_WRITE_EXTERNAL_STORAGE);
        } else if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivityNotNull(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, MY_READ_MEDIA_IMAGES);
        } else if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivityNotNull(), new String[]{Manifest.permission.READ_MEDIA_VIDEO}, MY_READ_MEDIA_VIDEO);
        } else if (ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivityNotNull(), new String[]{Manifest.permission.CAMERA}, MY_CAMERA);
        } else {
            menssagemPermissao();
        }
    }

    @Override
    public void onError(VerificationError error) {

    }

    @Override
    public VerificationError verifyStep() {
        return null;
    }

    //Classe para carregar infortações
    public class CarregamentoListHandler extends AsyncTask<Integer, String, String> {

        /**
         * Set on the background thread and read in onProgressUpdate on the main thread. It is true
         * only when OkHttp reports a 2xx status, and it stays false after any exception, so no row
         * changes in that case.
         */
        private boolean etapaConcluida;

        @Override
        protected void onPreExecute() {
            // Shows the loading indicator on the main thread before the request starts; only a
            // successful parse in onProgressUpdate hides it again.
            animateButtonsOut();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // "-" is what gets published when the request fails before a body is read; since
            // etapaConcluida is false then, it is ignored.
            String response = "-";

            etapaConcluida = false;
            try {
                OkHttpClient client = new OkHttpClient();
                Log.e("CADASTRO_ETAPA_1", "MESSAGE reenvio = " + "https://api.servico.example/api/v1/typedocument");

                Request request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlTypeDocument)
                        .get()
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                if (request != null) {

                    Response response1 = client.newCall(request).execute();

                    // The body is read in full even on a non-2xx status, but it is only stored
                    // when isSuccessful is true.
                    response = response1.body().string();
                    etapaConcluida = response1.isSuccessful();
                }

                // On success the response is published here and again after the try, so
                // onProgressUpdate repeats the same store and visibility pass with the same
                // result.
                publishProgress(response);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro  etapa dois= " + e);
            }

            Log.i("CADASTRO_ETAPA_1", "response= " + response);
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);

            publishProgress(response);
            return response;
        }

        @Override
        protected void onProgressUpdate(String... values) {


            String resposta = values[0];
            Log.i("CADASTRO_ETAPA_1", "onProgressUpdate ---> response = " + resposta);
            if (etapaConcluida) {

                // The raw JSON is saved in Cadastro and then parsed back from there. A body that
                // is not a JSON array throws before any row is hidden, so the rows keep their
                // earlier visibility.
                Cadastro.setJsonDocumentos(getContext(), resposta);

                try {
                    JSONArray jsonArray = new JSONArray(Cadastro.getJsonDocumentos(getContext()));

                    // All rows are hidden first, and only the ones named in the array come back,
                    // so a type missing from the response leaves its row hidden. Example: a bike
                    // driver given CNH, RG and COMRES sees only the RG and residence rows; a taxi
                    // car driver given CNH, CRLV and CT sees those three rows.
                    trFotoCNH.setVisibility(View.GONE);
                    trFotoDocumento.setVisibility(View.GONE);
                    trFotoDocumentoTaxi.setVisibility(View.GONE);
                    trFotoCOMRESBike.setVisibility(View.GONE);
                    trFotoRgBike.setVisibility(View.GONE);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // getInt and getString throw on a missing field, which ends the loop in
                        // the empty catch. Rows matched before that stay visible, and the
                        // indicator is not hidden.
                        Log.i("CADASTRO_ETAPA_1", "foto id = " + jsonObject.getInt("id"));
                        String nomeDocumento = jsonObject.getString("name");
                        Log.i("CADASTRO_ETAPA_1", "foto name = " + nomeDocumento);

                        if (Motorista.isBikeDocumento(getContext())) {

                            if (nomeDocumento.equals("COMRES")) {
                                trFotoCOMRESBike.setVisibility(View.VISIBLE);
                            } else if (nomeDocumento.equals("RG")) {
                                trFotoRgBike.setVisibility(View.VISIBLE);
                            }
                        } else {

                            if (nomeDocumento.equals("CNH")) {
                                trFotoCNH.setVisibility(View.VISIBLE);
                            } else if (nomeDocumento.equals("CRLV")) {
                                trFotoDocumento.setVisibility(View.VISIBLE);
                            } else if (nomeDocumento.equals("CT")) {
                                // CT shows the taxi row only for taxi drivers; other car drivers
                                // skip it.
                                if (Motorista.isTaxiDocumento(getContext())) {

                                    //foto documento de taxi
                                    trFotoDocumentoTaxi.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    animateButtonsIn();
                } catch (Exception e) {
                }

            }

        }

        @Override
        protected void onPostExecute(String response) {

        }
    }

    //tirar foto do motorista
    public class TirarFotoProgressTask extends AsyncTask<String, String, Boolean> {

        private String texto = "";
        private String nome = "";
        private int codigo;

        /**
         * Prepares the target file and launches the camera for one document. codigo is the request
         * code that onActivityResult will match to set qualFotoMomento.
         */
        public TirarFotoProgressTask(Context context, String nome, int codigo) {

            this.codigo = codigo;
            this.nome = nome;
        }

        @Override
        protected void onProgressUpdate(String... values) {

            if (values[0].equals("out")) {
                animateButtonsOut();
            } else if (values[0].equals("in")) {
                animateButtonsIn();
            }
        }

        @Override
        protected Boolean doInBackground(final String... args) {
            // "out" and "in" drive the loading indicator through onProgressUpdate on the main
            // thread, around the file preparation.
            publishProgress("out");
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                // Create the File where the photo should go

                File photoFile = null;

                try {
                    // If createImageFile throws, photoFile stays null and no camera starts, so the
                    // indicator is simply hidden again by the final "in".
                    photoFile = FuncoesAndroid.createImageFile(nome);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {

                    // FileProvider turns the app's own file into a content URI the camera app may
                    // write to. The authority string must match the provider declared for this
                    // app, or getUriForFile throws.
                    Uri imageUri = FileProvider.getUriForFile(getContext(), "com.calvitec.prestadores.iboltt.provider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    takePictureIntent.putExtra(Intent.EXTRA_TITLE, photoFile.getName());

                    // Persisted before the camera starts, because onActivityResult reads the path
                    // from KEY_CAMINHO_FOTO and not from this task.
                    ReadWriter.grava("KEY_CAMINHO_FOTO", photoFile.getAbsolutePath(), getContext());

                    Log.i("CADASTRO", "CADASTRO " + photoFile.getAbsolutePath());
                    caminhoImagem = photoFile.getAbsolutePath();

                    // Launched through the fragment, so the result comes back to this fragment's
                    // onActivityResult with codigo as the request code.
                    startActivityForResult(takePictureIntent, codigo);
                }
            }
            publishProgress("in");
            // Returns true whenever it finishes, whether or not a camera was launched; the real
            // outcome only shows up in onActivityResult.
            return true;
        }
    }

    //baixa a foto do documento e salva no armazenamento interno
    public class CarregamentoFotoHandler extends AsyncTask<String, String, String> {

        private Bitmap bitmap;
        /**
         * qualMomento belongs to this task, so tasks for different keys never interfere, unlike
         * the fragment-wide qualFotoMomento. One task instance runs for one key.
         */
        private String qualMomento, nomeImagem = "";

        @Override
        protected void onPreExecute() {

        }

        public void analisarRequest(Request request, OkHttpClient client) throws Exception {
            if (request != null)
                client.newCall(request).execute();
        }

        @Override
        protected String doInBackground(String... params) {

            // params[0] must hold a key; a task started without one throws here, before the try.
            qualMomento = params[0];

            try {
                // Keys map to document type ids: 1 for CNH, 2 for CRLV, 3 for taxi, 5 for
                // residence proof and 6 for RG. Documento turns each id into a stored index and
                // then a URL. An unknown key leaves nomeImagem empty, which new URL rejects, so
                // nothing is published.
                if (qualMomento.equals("KEY_FOTO_CNH")) {
                    nomeImagem = Documento.getUrl(getContext(), Documento.getIndexTipoDocumento(getContext(), 1));
                } else if (qualMomento.equals("KEY_FOTO_DOCUMENTO")) {
                    nomeImagem = Documento.getUrl(getContext(), Documento.getIndexTipoDocumento(getContext(), 2));
                } else if (qualMomento.equals("KEY_FOTO_DOCUMENTO_TAXI")) {
                    nomeImagem = Documento.getUrl(getContext(), Documento.getIndexTipoDocumento(getContext(), 3));
                } else if (qualMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {
                    nomeImagem = Documento.getUrl(getContext(), Documento.getIndexTipoDocumento(getContext(), 5));
                } else if (qualMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {
                    nomeImagem = Documento.getUrl(getContext(), Documento.getIndexTipoDocumento(getContext(), 6));
                }

                Log.i("CADASTRO_ETAPA_1", "nomeImagem = " + nomeImagem);
                // The image is read straight from the URL on this background thread. Any network
                // or decoding error lands in the catch, and the row keeps whatever state the
                // restore step gave it.
                URL newurl = new URL(nomeImagem);
                Log.i("CADASTRO_ETAPA_1", "nomeImagem = " + nomeImagem);
                bitmap = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());

                // Each key writes to a fixed file name, so a new download replaces the earlier
                // file. The final else is reached by the taxi key.
                if (qualMomento.equals("KEY_FOTO_CNH")) {
                    pathCNH = FuncoesAndroid.saveToInternalStorage(bitmap, "KEY_CNH.png", getContext());
                } else if (qualMomento.equals("KEY_FOTO_DOCUMENTO")) {
                    pathCRLV = FuncoesAndroid.saveToInternalStorage(bitmap, "KEY_FOTO_DOCUMENTO.png", getContext());
                } else if (qualMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {
                    pathRGBike = FuncoesAndroid.saveToInternalStorage(bitmap, "KEY_FOTO_DOCUMENTO_RG_BIKE.png", getContext());
                } else if (qualMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {
                    pathCOMRESBike = FuncoesAndroid.saveToInternalStorage(bitmap, "KEY_FOTO_DOCUMENTO_COMRES_BIKE.png", getContext());
                } else {
                    pathDocTaxi = FuncoesAndroid.saveToInternalStorage(bitmap, "KEY_FOTO_TAXI.png", getContext());
                }

                // The published value is never read, since onProgressUpdate acts on qualMomento.
                // It is published only when every step above succeeded.
                publishProgress("nomeImagem");

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro = " + e);
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                //confere resultado
                if (qualMomento.equals("KEY_FOTO_CNH")) {
                    // Storing the new internal path makes the view button, and the next restore in
                    // onActivityCreated, use the downloaded copy.
                    Cadastro.setCaminhoFotoCnh(getContext(), pathCNH);

                    imvFotoCNH.setImageResource(R.drawable.ic_check_black_24dp);
                    imbFotoCNHVisualizar.setVisibility(View.VISIBLE);
                } else if (qualMomento.equals("KEY_FOTO_DOCUMENTO")) {
                    Cadastro.setCaminhoFotoDocumentos(getContext(), pathCRLV);

                    imvFotoDocumento.setImageResource(R.drawable.ic_check_black_24dp);
                    imbFotoDocumentoVisualizar.setVisibility(View.VISIBLE);
                } else if (qualMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {
                    Cadastro.setCaminhoFotoDocumentosCOMRESBike(getContext(), pathCOMRESBike);

                    imvFotoDocumentoCOMRESBike.setImageResource(R.drawable.ic_check_black_24dp);
                    imbFotoDocumentoCOMRESBikeVisualizar.setVisibility(View.VISIBLE);
                } else if (qualMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {
                    Cadastro.setCaminhoFotoDocumentosRgBike(getContext(), pathRGBike);

                    imvFotoDocumentoRgBike.setImageResource(R.drawable.ic_check_black_24dp);
                    imbFotoDocumentoRgBikeVisualizar.setVisibility(View.VISIBLE);
                } else {
                    Cadastro.setCaminhoFotoDocumentosTaxi(getContext(), pathDocTaxi);
                    imvFotoDocumentoTaxi.setImageResource(R.drawable.ic_check_black_24dp);
                    imbFotoDocumentoTaxiVisualizar.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(String resultado) {

        }
    }

    //Classe para carregar e deixar a imagem havaliar na página
    public class ConfigurandoVisualizarFotoProgressTask extends AsyncTask<String, String, Boolean> {

        /**
         * path is the stored file to preview. The task locks the controls, fixes the file's
         * orientation in the background, then shows the dialog and unlocks the controls.
         */
        private String path;
        private String texto = "";
        private boolean exibirFoto;

        /**
         * When exibir is false, path is ignored and the task works on the fragment's caminhoImagem
         * instead.
         */
        public ConfigurandoVisualizarFotoProgressTask(Context context, String path, Boolean exibir) {
            this.path = path;
            exibirFoto = exibir;
        }

        @Override
        protected void onPreExecute() {
            if (exibirFoto) {
                texto = "Preparando visualização da foto....";
            } else {
                texto = "Configurando foto....";
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (values != null) {
                // While the task runs, the rows and view buttons are disabled, so no second
                // capture or preview can start. The taxi controls are touched only for taxi
                // drivers, so for everyone else they keep the disabled state set in
                // carregarInformacoes.
                if (values[0].equals("out")) {
                    animateButtonsOut();

                    imbFotoCNHVisualizar.setEnabled(false);
                    imbFotoDocumentoVisualizar.setEnabled(false);
                    imbFotoDocumentoCOMRESBikeVisualizar.setEnabled(false);
                    imbFotoDocumentoRgBikeVisualizar.setEnabled(false);

                    trFotoCNH.setEnabled(false);
                    trFotoDocumento.setEnabled(false);
                    trFotoCOMRESBike.setEnabled(false);
                    trFotoRgBike.setEnabled(false);

                    if (Motorista.isTaxiDocumento(getContext())) {
                        trFotoDocumentoTaxi.setEnabled(false);
                        imbFotoDocumentoTaxiVisualizar.setEnabled(false);
                    }

                } else if (values[0].equals("in")) {
                    animateButtonsIn();
                    imbFotoCNHVisualizar.setEnabled(true);
                    imbFotoDocumentoVisualizar.setEnabled(true);
                    imbFotoDocumentoCOMRESBikeVisualizar.setEnabled(true);
                    imbFotoDocumentoRgBikeVisualizar.setEnabled(true);

                    trFotoCOMRESBike.setEnabled(true);
                    trFotoRgBike.setEnabled(true);

                    trFotoCNH.setEnabled(true);
                    trFotoDocumento.setEnabled(true);
                    if (Motorista.isTaxiDocumento(getContext())) {
                        trFotoDocumentoTaxi.setEnabled(true);
                        imbFotoDocumentoTaxiVisualizar.setEnabled(true);
                    }
                }

                // Checked apart from "out" and "in" because the message is "ok". doInBackground
                // publishes "out", "ok", "in" in that order, so the dialog is built before the
                // controls are enabled again.
                if (values[0].contains("ok")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // The title follows the fragment-wide qualFotoMomento. With "-1" or any other
                    // unknown key, the dialog has no title.
                    if (qualFotoMomento.equals("KEY_FOTO_CNH")) {
                        builder.setTitle("Foto de sua CNH por inteiro:");

                    } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO")) {
                        builder.setTitle("Foto do seu CRLV por inteiro:");
                    } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_TAXI")) {
                        builder.setTitle("Foto certificado de Taxista por inteiro:");
                    } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {
                        builder.setTitle("Foto Comprovante de Residência:");
                    } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {
                        builder.setTitle("Foto Carteira de Identidade(RG):");
                    }

                    LayoutInflater layoutInflaterAndroid = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View layout = layoutInflaterAndroid.inflate(R.layout.alerta_tirar_foto, null, true);
                    ImageView imv_icone = (ImageView) layout.findViewById(R.id.imv_icone);

                    Log.i("CADASTRO", " path: " + path);
                    Log.i("CADASTRO", " caminhoImagem: " + caminhoImagem);

                    // The preview decodes the stored path. The confirm case decodes caminhoImagem,
                    // the new photo from the camera or gallery, which doInBackground has already
                    // rotated.
                    imv_icone.setImageBitmap((exibirFoto) ? FuncoesAndroid.decodeFile(new File(path)) :
                            FuncoesAndroid.decodeFile(new File(caminhoImagem)));

                    builder.setView(layout);

                    // Only the confirm case gets this save button. It copies caminhoImagem into
                    // the Cadastro slot chosen by qualFotoMomento and marks that row.
                    if (exibirFoto == false) {
                        builder.setPositiveButton("Alterar foto documento",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //envia imagem para o Cadastro
                                        if (qualFotoMomento.equals("KEY_FOTO_CNH")) {
                                            String url = caminhoImagem;

                                            Cadastro.setCaminhoFotoCnh(getContext(), url);

                                            imvFotoCNH.setImageResource(R.drawable.ic_check_black_24dp);
                                            imbFotoCNHVisualizar.setVisibility(View.VISIBLE);
                                        } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO")) {
                                            String url = caminhoImagem;

                                            Log.i("CADASTRO", "CADASTRO = ur outro = " + url);
                                            Cadastro.setCaminhoFotoDocumentos(getContext(), url);

                                            imvFotoDocumento.setImageResource(R.drawable.ic_check_black_24dp);
                                            imbFotoDocumentoVisualizar.setVisibility(View.VISIBLE);
                                        } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_TAXI")) {
                                            String url = caminhoImagem;

                                            Log.i("CADASTRO", "CADASTRO = ur outro = " + url);
                                            Cadastro.setCaminhoFotoDocumentosTaxi(getContext(), url);

                                            imvFotoDocumentoTaxi.setImageResource(R.drawable.ic_check_black_24dp);
                                            imbFotoDocumentoTaxiVisualizar.setVisibility(View.VISIBLE);
                                        } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {
                                            String url = caminhoImagem;

                                            Cadastro.setCaminhoFotoDocumentosCOMRESBike(getContext(), url);

                                            imvFotoDocumentoCOMRESBike.setImageResource(R.drawable.ic_check_black_24dp);
                                            imbFotoDocumentoCOMRESBikeVisualizar.setVisibility(View.VISIBLE);
                                        } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {
                                            String url = caminhoImagem;

                                            Cadastro.setCaminhoFotoDocumentosRgBike(getContext(), url);

                                            imvFotoDocumentoRgBike.setImageResource(R.drawable.ic_check_black_24dp);
                                            imbFotoDocumentoRgBikeVisualizar.setVisibility(View.VISIBLE);
                                        }

                                        // Cleared in memory and in storage after saving, so a
                                        // later confirm dialog cannot pick up this path again.
                                        caminhoImagem = "";
                                        ReadWriter.grava("KEY_CAMINHO_FOTO", caminhoImagem, getContext());
                                    }
                                });
                    }

                    // There is one neutral button. In the preview, Ok does nothing. In the confirm
                    // case, Cancelar drops the new photo and also empties the stored path for that
                    // document, restoring the photo icon and hiding its view button.
                    builder.setNeutralButton((exibirFoto) ? "Ok" :
                                    "Cancelar",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (exibirFoto == false) {
                                        caminhoImagem = "";
                                        ReadWriter.grava("KEY_CAMINHO_FOTO", caminhoImagem, getContext());

                                        if (qualFotoMomento.equals("KEY_FOTO_CNH")) {

                                            Cadastro.setCaminhoFotoCnh(getContext(), "");

                                            imvFotoCNH.setImageResource(R.drawable.ic_google_photos_black_24dp);
                                            imbFotoCNHVisualizar.setVisibility(View.GONE);
                                        } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO")) {

                                            Cadastro.setCaminhoFotoDocumentos(getContext(), "");

                                            imvFotoDocumento.setImageResource(R.drawable.ic_google_photos_black_24dp);
                                            imbFotoDocumentoVisualizar.setVisibility(View.GONE);
                                        } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_TAXI")) {

                                            Cadastro.setCaminhoFotoDocumentosTaxi(getContext(), "");

                                            imvFotoDocumentoTaxi.setImageResource(R.drawable.ic_google_photos_black_24dp);
                                            imbFotoDocumentoTaxiVisualizar.setVisibility(View.GONE);
                                        } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {

                                            Cadastro.setCaminhoFotoDocumentosRgBike(getContext(), "");

                                            imvFotoDocumentoRgBike.setImageResource(R.drawable.ic_google_photos_black_24dp);
                                            imbFotoDocumentoRgBikeVisualizar.setVisibility(View.GONE);
                                        } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {

                                            Cadastro.setCaminhoFotoDocumentosCOMRESBike(getContext(), "");

                                            imvFotoDocumentoCOMRESBike.setImageResource(R.drawable.ic_google_photos_black_24dp);
                                            imbFotoDocumentoCOMRESBikeVisualizar.setVisibility(View.GONE);
                                        }

                                    }
                                }
                            });

                    // The cancel listener is empty and the dialog is cancelable, so dismissing it
                    // with back leaves caminhoImagem, the persisted key and Cadastro as they were.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public void onCancel(DialogInterface dialog) {
                        }

                    });

                    builder.show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(final String... args) {

            // Published before the rotation, so the controls are locked and the indicator is shown
            // while the file is processed.
            publishProgress("out");
            //FUNCAO ROTACIONA A IMAGEM VERTICALMENTE PARA O CELULAR POIS SE NÃO ROTACIONAR ELA APARECE HORIZONTALMENTE DEITADA
            FuncoesAndroid.corrigirOrientacao((exibirFoto) ? path : caminhoImagem);

            // "ok" must follow the orientation fix, so the dialog decodes the corrected file. "in"
            // must follow "ok", so the controls unlock only once the dialog exists.
            publishProgress("ok");
            publishProgress("in");
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }
}
