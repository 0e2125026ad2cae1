/*
 * Runs one step of a registration stepper that collects document photos and a face photo, storing
 * each chosen image path in Cadastro. On start it restores check marks from paths saved earlier,
 * fills in the name, plate and phone, wires the click handlers and fetches the list of document
 * types over HTTP to decide which rows to show. Tapping a row asks for gallery or camera, and the
 * result comes back to onActivityResult. That method sets the slot key in qualFotoMomento and
 * hands the image to ConfigurandoVisualizarFotoProgressTask, which opens a preview dialog where
 * the user keeps, rotates, crops (face only) or discards the photo. The shared fields
 * qualFotoMomento and caminhoImagem carry the slot and the file between these calls, and the
 * "KEY_CAMINHO_FOTO" entry in ReadWriter holds the camera target path while the camera activity
 * runs.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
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
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.calvitec.prestadores.iboltt.util.WebViewPDFActivity;
import com.theartofdev.edmodo.cropper.CropImage;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EtapaSeteStepperFragment extends FragmentDocumentos implements BlockingStep {

    private TextView txtNome, txtTelefone, txtPlaca, txtLeiaTermo;

    /**
     * Tappable face-photo area. It is made non-clickable when a resumed registration at stage 7
     * already sent the profile photo, and it is disabled while a preview is being prepared.
     */
    private LinearLayout llFotoRosto;

    /**
     * File produced by the cropper. onActivityResult sets it from the crop result URI and
     * cropingIMG also assigns it. The preview task decodes it when qualFotoMomento is
     * "KEY_FOTO_ROSTO2".
     */
    private File outPutFile = null;
    /**
     * The preview dialog currently shown. Its keep, crop and OK handlers dismiss it through this
     * field, so each new preview overwrites the reference.
     */
    private AlertDialog alert;
    /**
     * Bitmap shown in the preview dialog. The rotate button replaces it with a rotated copy each
     * time it is tapped.
     */
    private Bitmap photo;

    public EtapaSeteStepperFragment() {
    }

    /**
     * Returning null tells the stepper library the step is valid. No field is checked here, and
     * leaving the step is handled entirely in onNextClicked.
     */
    @Override
    public VerificationError verifyStep() {
        return null;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(@NonNull VerificationError error) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent and keeps the result in the inherited field view.
        // carregarReferencias looks up every widget through that field, so it must not run before
        // this method.
        view = inflater.inflate(R.layout.fragment_cadastro_dados_etapa_sete, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run first: every branch below touches widget fields that only carregarReferencias
        // assigns.
        carregarReferencias();


        // A saved CNH path from an earlier visit turns the row icon into a check and shows the
        // view button. A null path, or one that is blank after trim, counts as no photo.
        if (Cadastro.getCaminhoFotoCnh(getContext()) != null && !Cadastro.getCaminhoFotoCnh(getContext()).trim().equals("")) {
            Log.i("CADASTRO", "CADASTRO = voltar cnh = " + Cadastro.getCaminhoFotoCnh(getContext()));
            imvFotoCNH.setImageResource(R.drawable.ic_check_black_24dp);
            imbFotoCNHVisualizar.setVisibility(View.VISIBLE);
        }


        // A resumed registration at stage 7 already has its profile photo on the server, so the
        // face area is disabled and its image hidden. Otherwise a saved face path is decoded and
        // shown directly in the face image view.
        if (Cadastro.getRecuperarCadastro(getContext()) && Cadastro.getStage(getContext()) == 7) {
            txtCarregarFoto.setText("Sua foto de perfil ja foi enviada no cadastro anterior.");
            llFotoRosto.setClickable(false);
            llFotoRosto.setSelected(false);
            imvFotoRosto.setVisibility(View.GONE);
            imvFotoRosto.setClickable(false);
        } else if (Cadastro.getCaminhoFotoRosto(getContext()) != null && !Cadastro.getCaminhoFotoRosto(getContext()).trim().equals("")) {
            Log.i("CADASTRO", "CADASTRO = voltar rosto = " + Cadastro.getCaminhoFotoRosto(getContext()));
            imvFotoRosto.setImageBitmap(FuncoesAndroid.decodeFile(new File(Cadastro.getCaminhoFotoRosto(getContext()))));
        }

        // Only the slots for the current vehicle kind are restored: bike users get COMRES and RG,
        // taxi users get the taxi certificate. The CRLV slot is not restored by this method.
        if(Cadastro.isBike(getContext())){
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

        }else if(Cadastro.isTaxi(getContext())) {
            if (Cadastro.getCaminhoFotoDocumentosTaxi(getContext()) != null && !Cadastro.getCaminhoFotoDocumentosTaxi(getContext()).trim().equals("")) {
                Log.i("CADASTRO", "CADASTRO = voltar outro = " + Cadastro.getCaminhoFotoDocumentos(getContext()));
                imvFotoDocumentoTaxi.setImageResource(R.drawable.ic_check_black_24dp);
                imbFotoDocumentoTaxiVisualizar.setVisibility(View.VISIBLE);
            }
        }

        // Debug dump of every stored photo path and the service id, useful when tracing which
        // slots survived a restart.
        Log.i("CADASTRO_ETAPA_!", "CADASTRO = SERVICE = " + Cadastro.getIdServico(getContext()));
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoDocumentos = " + Cadastro.getCaminhoFotoDocumentos(getContext()));
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoRosto = " + Cadastro.getCaminhoFotoRosto(getContext()));
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoCNH = " + Cadastro.getCaminhoFotoCnh(getContext()));
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoDocumentosTaxi = " + Cadastro.getCaminhoFotoDocumentosTaxi(getContext()));
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoDocumentosRGBike = " + Cadastro.getCaminhoFotoDocumentosRgBike(getContext()));
        Log.i("CADASTRO", "CADASTRO = CaminhoFotoDocumentosCOMRESBike = " + Cadastro.getCaminhoFotoDocumentosCOMRESBike(getContext()));

        // The order matters: carregarInformacoes resets the shared selection state, listener wires
        // the clicks, and recarregarList then starts the network fetch. That fetch hides or shows
        // rows when it finishes, after these restored check marks are already set.
        carregarInformacoes();

        listener();

        recarregarList();
    }

    /**
     * Each call starts a new CarregamentoListHandler. Row visibility is rebuilt from the server
     * list every time, so calling it again is harmless apart from the extra request.
     */
    public void recarregarList() {
        new CarregamentoListHandler().execute();
    }

    /**
     * Binds the layout widgets, most of them fields inherited from FragmentDocumentos. It reads
     * the view set in onCreateView, so it must run after that method.
     */
    private void carregarReferencias() {
        //VERIFICANDO SE TODOS OS CAMPOS FORAM PREENCHIDOS
        txtNome = (TextView) view.findViewById(R.id.txt_nome);
        txtPlaca = (TextView) view.findViewById(R.id.txt_placa);
        txtTelefone = (TextView) view.findViewById(R.id.txt_telefone);

        //ANIMACAO BUTTOM:
        interpolator = new DecelerateInterpolator();

        // Each TableRow is a tappable document slot, and its ImageView shows either a placeholder
        // or a check. The matching ImageButton opens the saved photo for viewing.
        trFotoCNH = (TableRow) view.findViewById(R.id.tr_foto_cnh);
        trFotoDocumento = (TableRow) view.findViewById(R.id.tr_documento_veiculo);
        trFotoDocumentoTaxi = (TableRow) view.findViewById(R.id.tr_documento_taxi_veiculo);
        trFotoCOMRESBike = (TableRow) view.findViewById(R.id.tr_documento_bike_comres);
        trFotoRgBike = (TableRow) view.findViewById(R.id.tr_documento_bike_rg);
        imvFotoCNH = (ImageView) view.findViewById(R.id.imv_icone_cnh);
        imvFotoDocumento = (ImageView) view.findViewById(R.id.imv_icone_documento_veiculo);
        imvFotoDocumentoTaxi = (ImageView) view.findViewById(R.id.imv_icone_documento_taxi_veiculo);
        imvFotoDocumentoRgBike = (ImageView) view.findViewById(R.id.imv_icone_documento_bike_rg);
        imvFotoDocumentoCOMRESBike = (ImageView) view.findViewById(R.id.imv_icone_documento_bike_comres);
        imvFotoRosto = (ImageView) view.findViewById(R.id.imv_foto);
        llFotoRosto = (LinearLayout) view.findViewById(R.id.ll_carregar_foto);
        imbFotoCNHVisualizar = (ImageButton) view.findViewById(R.id.imb_icone_cnh_observar_foto);
        imbFotoDocumentoVisualizar = (ImageButton) view.findViewById(R.id.imb_icone_documento_observar_foto);
        imbFotoDocumentoTaxiVisualizar = (ImageButton) view.findViewById(R.id.imb_icone_documento_taxi_observar_foto);
        imbFotoDocumentoCOMRESBikeVisualizar = (ImageButton) view.findViewById(R.id.imb_icone_documento_comres_observar_foto);
        imbFotoDocumentoRgBikeVisualizar = (ImageButton) view.findViewById(R.id.imb_icone_documento_rg_observar_foto);
        txtLeiaTermo = (TextView) view.findViewById(R.id.txt_termo_uso);
        pbCarregarFoto = (ProgressBar) view.findViewById(R.id.pb_carregar_foto);
        txtCarregarFoto = (TextView) view.findViewById(R.id.txt_info_carregamento);

    }

    public void carregarInformacoes() {
        // Resets the shared state: "-1" matches no slot key, and an empty caminhoImagem means no
        // pending image. Stale values would otherwise route the next preview into the wrong slot.
        qualFotoMomento = "-1";
        caminhoImagem = "";

        // Non-taxi users cannot use the taxi certificate row or its viewer. The row may also stay
        // hidden once the document list arrives.
        if (!Cadastro.isTaxi(getContext())) {
            trFotoDocumentoTaxi.setEnabled(false);
            imbFotoDocumentoTaxiVisualizar.setEnabled(false);
        }

        txtPlaca.setText(FuncoesAndroid.formatString(Cadastro.getPlaca(getContext()), "###-####"));

        // DDI, DDD and number are joined before masking, so the mask's 13 digit places read as 2
        // for DDI, 2 for DDD, 5+4 for the number. For example, 2+2+9 digits fills it exactly.
        txtTelefone.setText(FuncoesAndroid.formatString(Cadastro.getDdi(getContext()) + Cadastro.getDdd(getContext()) + Cadastro.getTelefone(getContext()), "+##(##)#####-####"));

        txtNome.setText(Cadastro.getNomeCompleto(getContext()));
    }


    /**
     * Wires all clicks. Row taps call tirarFoto with a label and a slot key, and the key later
     * picks the request code. View buttons set qualFotoMomento and open the saved file in
     * view-only mode, or warn when no path is stored.
     */
    private void listener() {
        txtLeiaTermo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms of use in WebViewPDFActivity. No extras are passed.
                Intent intent = new Intent(getContext(), WebViewPDFActivity.class);
                startActivity(intent);
            }
        });


        trFotoCNH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first argument only becomes the name of the camera temp file in
                // TirarFotoProgressTask. The second is the slot key that routes the result.
                tirarFoto("FOTO_CNH", "KEY_FOTO_CNH");
            }
        });

        trFotoDocumento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tirarFoto("FOTO_DOCUMENTO", "KEY_FOTO_DOCUMENTO");
            }
        });

        trFotoDocumentoTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tirarFoto("FOTO_DOCUMENTO_TAXI", "KEY_FOTO_DOCUMENTO_TAXI");
            }
        });

        trFotoRgBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tirarFoto("FOTO_RG_BIKE", "KEY_FOTO_DOCUMENTO_BIKE_RG");
            }
        });

        trFotoCOMRESBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tirarFoto("FOTO_COMRES_BIKE", "KEY_FOTO_DOCUMENTO_BIKE_COMRES");
            }
        });



        imbFotoCNHVisualizar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Unlike the restore check in onActivityCreated, the path is not trimmed here, so
                // a path of only spaces would still be opened. Setting qualFotoMomento first gives
                // the preview dialog its title.
                if (Cadastro.getCaminhoFotoCnh(getContext()) != null && !Cadastro.getCaminhoFotoCnh(getContext()).equals("")) {
                    qualFotoMomento = "KEY_FOTO_CNH";
                    // Passing true puts the preview in view-only mode: the keep button is hidden
                    // and OK only closes the dialog without clearing the slot.
                    exibirFotoCameraFoto(Cadastro.getCaminhoFotoCnh(getContext()), true);
                } else {
                    Toasty.warning(getContext(), "Não há foto para ser exibida.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imbFotoDocumentoVisualizar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Cadastro.getCaminhoFotoDocumentos(getContext()) != null && !Cadastro.getCaminhoFotoDocumentos(getContext()).equals("")) {
                    qualFotoMomento = "KEY_FOTO_DOCUMENTO";
                    exibirFotoCameraFoto(Cadastro.getCaminhoFotoDocumentos(getContext()), true);
                } else {
                    Toasty.warning(getContext(), "Não há foto para ser exibida.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imbFotoDocumentoTaxiVisualizar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Cadastro.getCaminhoFotoDocumentosTaxi(getContext()) != null && !Cadastro.getCaminhoFotoDocumentosTaxi(getContext()).equals("")) {
                    qualFotoMomento = "KEY_FOTO_DOCUMENTO_TAXI";
                    exibirFotoCameraFoto(Cadastro.getCaminhoFotoDocumentosTaxi(getContext()), true);
                } else {
                    Toasty.warning(getContext(), "Não há foto para ser exibida.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imbFotoDocumentoRgBikeVisualizar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Cadastro.getCaminhoFotoDocumentosRgBike(getContext()) != null && !Cadastro.getCaminhoFotoDocumentosRgBike(getContext()).equals("")) {
                    qualFotoMomento = "KEY_FOTO_DOCUMENTO_BIKE_RG";
                    exibirFotoCameraFoto(Cadastro.getCaminhoFotoDocumentosRgBike(getContext()), true);
                } else {
                    Toasty.warning(getContext(), "Não há foto para ser exibida.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imbFotoDocumentoCOMRESBikeVisualizar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Cadastro.getCaminhoFotoDocumentosCOMRESBike(getContext()) != null && !Cadastro.getCaminhoFotoDocumentosCOMRESBike(getContext()).equals("")) {
                    qualFotoMomento = "KEY_FOTO_DOCUMENTO_BIKE_COMRES";
                    exibirFotoCameraFoto(Cadastro.getCaminhoFotoDocumentosCOMRESBike(getContext()), true);
                } else {
                    Toasty.warning(getContext(), "Não há foto para ser exibida.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The face photo goes through the same gallery-or-camera chooser. Its key "KEY_FOTO_ROSTO"
        // is also the fallback branch in tirarFoto.
        llFotoRosto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tirarFoto("FOTO_ROSTO", "KEY_FOTO_ROSTO");
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Reloads the path TirarFotoProgressTask stored before launching the camera, so camera
        // results still find their file if this fragment instance was recreated meanwhile. A
        // missing entry becomes an empty string rather than null.
        caminhoImagem = ReadWriter.ler("KEY_CAMINHO_FOTO", getContext()) == null ? "" : ReadWriter.ler("KEY_CAMINHO_FOTO", getContext());

        //CNH TIRADA DA CAMERA OK
        if (requestCode == CAMERA_CNH && resultCode == Activity.RESULT_OK) {
            Log.i("CADASTRO", "Camera Image URI : " + caminhoImagem);
            qualFotoMomento = "KEY_FOTO_CNH";
            exibirFotoCameraFoto(null, false);

            //FOTO ESCOLHIDA NA GALERIA OK
        } else if (((requestCode == GALERIA_ROSTO || requestCode == GALERIA_CNH || requestCode == GALERIA_DOCUMENTO_VEICULO || requestCode == GALERIA_DOCUMENTO_TAXI_VEICULO || requestCode == GALERIA_DOCUMENTO_COMRES || requestCode == GALERIA_DOCUMENTO_RG) && resultCode == Activity.RESULT_OK)) {
            Log.i("CADASTRO", "Camera Image URI : " + caminhoImagem);

            if (requestCode == GALERIA_ROSTO) {
                qualFotoMomento = "KEY_FOTO_ROSTO";
            } else if (requestCode == GALERIA_DOCUMENTO_VEICULO) {
                qualFotoMomento = "KEY_FOTO_DOCUMENTO";
            } else if (requestCode == GALERIA_DOCUMENTO_TAXI_VEICULO) {
                qualFotoMomento = "KEY_FOTO_DOCUMENTO_TAXI";
            } else if (requestCode == GALERIA_DOCUMENTO_COMRES) {
                qualFotoMomento = "KEY_FOTO_DOCUMENTO_BIKE_COMRES";
            } else if (requestCode == GALERIA_DOCUMENTO_RG) {
                qualFotoMomento = "KEY_FOTO_DOCUMENTO_BIKE_RG";
            } else {
                qualFotoMomento = "KEY_FOTO_CNH";
            }

            // The picked content URI is turned into a file path through the MediaStore DATA
            // column. If the cursor is null, empty or lacks that column, picturePath stays null
            // and the method shows an error and returns without a preview.
            Uri selectedImage = imageReturnedIntent.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = getActivityNotNull().getContentResolver().query(selectedImage, filePath, null, null, null);
            String picturePath = null;
            if (c != null) {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    Log.i("CADASTRO", "Camera Image URI columnIndex : " + columnIndex);
                    if (columnIndex >= 0) {
                        picturePath = c.getString(columnIndex);
                    }
                }
                c.close();
            }
            if (picturePath == null) {
                Toasty.error(getContext(), "Erro ao carregar imagem.", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.i("CADASTRO", "Camera Image URI : " + picturePath);
            // Copied into caminhoImagem because the preview task, with exibirFoto false and a key
            // other than ROSTO2, decodes caminhoImagem rather than its path argument for the
            // dialog.
            caminhoImagem = picturePath;

            exibirFotoCameraFoto(picturePath, false);

            //ROSTO TIRADA DA CAMERA OK
        } else if (requestCode == CAMERA_ROSTO && resultCode == Activity.RESULT_OK) {
            Log.i("CADASTRO", "Camera Image URI : " + caminhoImagem);
            qualFotoMomento = "KEY_FOTO_ROSTO";
            exibirFotoCameraFoto(null, false);


            //FOTO DO DOCUMENTO
        } else if (requestCode == CAMERA_DOCUMENTO_VEICULO && resultCode == Activity.RESULT_OK) {
            Log.i("CADASTRO", "Camera Image URI : " + caminhoImagem);
            qualFotoMomento = "KEY_FOTO_DOCUMENTO";
            exibirFotoCameraFoto(null, false);

            //FOTO DO DOCUMENTO DE TAXI
        } else if (requestCode == CAMERA_DOCUMENTO_TAXI_VEICULO && resultCode == Activity.RESULT_OK) {
            Log.i("CADASTRO", "Camera Image TAXI URI : " + caminhoImagem);
            qualFotoMomento = "KEY_FOTO_DOCUMENTO_TAXI";
            exibirFotoCameraFoto(null, false);

        } else if (requestCode == CAMERA_DOCUMENTO_COMRES && resultCode == Activity.RESULT_OK) {
            Log.i("CADASTRO", "Camera Image COMRES URI : " + caminhoImagem);
            qualFotoMomento = "KEY_FOTO_DOCUMENTO_BIKE_COMRES";
            exibirFotoCameraFoto(null, false);

        } else if (requestCode == CAMERA_DOCUMENTO_RG && resultCode == Activity.RESULT_OK) {
            Log.i("CADASTRO", "Camera Image RG URI : " + caminhoImagem);
            qualFotoMomento = "KEY_FOTO_DOCUMENTO_BIKE_RG";
            exibirFotoCameraFoto(null, false);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);

            Log.i("CADASTRO", "cropingIMG -> result = " + result);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                Log.i("CADASTRO", "cropingIMG -> resultUri = " + resultUri.getPath());
                // The cropped image lives at the result URI, not at the file cropingIMG returned.
                // outPutFile is therefore replaced with the converted URI.
                outPutFile = FuncoesAndroid.uriToFile(resultUri);
                Log.i("CADASTRO", "cropingIMG -> outPutFile = " + outPutFile);
                // "KEY_FOTO_ROSTO2" marks a cropped face photo. The preview then reads outPutFile,
                // shows the title "Sua foto cortada:" and keeps the crop button available for
                // another crop.
                qualFotoMomento = "KEY_FOTO_ROSTO2";
                Log.i("CADASTRO", "-> qualFotoMoment : " + qualFotoMomento);

                try {
                    Log.i("CADASTRO", " outPutFile: " + outPutFile.getAbsolutePath());

                    // The preview starts only when the cropped file exists on disk. Otherwise the
                    // user sees the same error as a cropper failure.
                    if (outPutFile.exists()) {
                        exibirFotoCameraFoto(outPutFile.getAbsolutePath(), false);
                    } else {
                        Toasty.error(getContext().getApplicationContext(), "Erro ao cortar imagem.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toasty.error(getContext().getApplicationContext(), "Erro ao cortar imagem.", Toast.LENGTH_SHORT).show();
            }

        }
    }


    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // Leaves the registration by opening InicialActivity. The callback is never called, so the
        // stepper itself does not advance. The zero-delay post runs the start after the current
        // click has been handled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), InicialActivity.class);
                startActivity(intent);
            }
        }, 0);
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        // Completing the stepper only shows a notice; nothing is saved or sent here.
        Toasty.warning(getContext(), "App realizará cadastro em breve", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Asks for confirmation before quitting. "Sim" finishes the host activity, and "Não" just
        // closes the dialog. The callback is never called, so the stepper never steps back from
        // here.
        new AlertDialog.Builder(getContext()).setCancelable(false)
                .setIcon(R.drawable.ic_alert_outline_black_24dp)
                .setTitle("Cadastro")
                .setMessage("Tem certeza que deseja sair do cadastro?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivityNotNull().finish();
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    /**
     * A null picturePath means "use caminhoImagem". exibirFoto true opens a saved photo read-only,
     * and false opens a new photo for keeping, cropping or discarding. The work runs in the task
     * below.
     */
    public void exibirFotoCameraFoto(String picturePath, boolean exibirFoto) {
        new ConfigurandoVisualizarFotoProgressTask(getContext(), picturePath, exibirFoto).execute("");
    }


    /**
     * Prepares and shows the photo preview. doInBackground publishes "out", fixes the file's
     * orientation off the main thread, then publishes "ok" and "in". onProgressUpdate handles
     * these in order on the main thread, so the dialog is built before the controls are
     * re-enabled.
     */
    public class ConfigurandoVisualizarFotoProgressTask extends AsyncTask<String, String, Boolean> {


        private String texto = "", path;
        private boolean exibirFoto;

        public ConfigurandoVisualizarFotoProgressTask(Context context, String p, Boolean b) {
            path = p;
            exibirFoto = b;
        }

        @Override
        protected void onPreExecute() {
            // texto only records which mode was requested; the progress text view keeps its own
            // content.
            if (exibirFoto) {
                texto = "Preparando visualização da foto....";
            } else {
                texto = "Configurando foto....";
            }
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            if (values != null) {
                // "out" shows the loading indicator and disables every row and viewer so a second
                // capture cannot start mid-preview. Taxi controls are touched only for taxi users.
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

                    llFotoRosto.setEnabled(false);
                    if (Cadastro.isTaxi(getContext())) {
                        trFotoDocumentoTaxi.setEnabled(false);
                        imbFotoDocumentoTaxiVisualizar.setEnabled(false);
                    }
                } else if (values[0].equals("in")) {
                    animateButtonsIn();
                    imbFotoCNHVisualizar.setEnabled(true);
                    imbFotoDocumentoVisualizar.setEnabled(true);

                    trFotoCNH.setEnabled(true);
                    trFotoDocumento.setEnabled(true);

                    trFotoCOMRESBike.setEnabled(true);
                    trFotoRgBike.setEnabled(true);

                    llFotoRosto.setEnabled(true);
                    if (Cadastro.isTaxi(getContext())) {
                        trFotoDocumentoTaxi.setEnabled(true);
                        imbFotoDocumentoTaxiVisualizar.setEnabled(true);
                    }

                    if(Cadastro.isBike(getContext())) {
                        imbFotoDocumentoCOMRESBikeVisualizar.setEnabled(true);
                        imbFotoDocumentoRgBikeVisualizar.setEnabled(true);
                    }
                }
                // A separate if rather than else, since "ok" is its own message. The title comes
                // from the slot key, and "-1" or any unknown key leaves the dialog without a
                // title.
                if (values[0].contains("ok")) {

                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    if (qualFotoMomento.equals("KEY_FOTO_CNH")) {
                        alertDialogBuilder.setTitle("Foto de sua CNH por inteiro:");
                    } else if (qualFotoMomento.equals("KEY_FOTO_ROSTO")) {
                        alertDialogBuilder.setTitle("Sua foto:");
                    } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO")) {
                        alertDialogBuilder.setTitle("Foto do seu CRLV por inteiro:");
                    } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_TAXI")) {
                        alertDialogBuilder.setTitle("Foto certificado de Taxista por inteiro:");
                    } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {
                        alertDialogBuilder.setTitle("Foto Comprovante de Residência:");
                    } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {
                        alertDialogBuilder.setTitle("Foto Carteira de Identidade(RG):");
                    } else if (qualFotoMomento.equals("KEY_FOTO_ROSTO2")) {
                        alertDialogBuilder.setTitle("Sua foto cortada:");
                    }


                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The dialog layout holds the image plus the OK, crop, keep and rotate
                    // buttons. Their visibility is set below according to mode and slot.
                    final View layout = inflater.inflate(R.layout.alerta_tirar_foto, null, true);
                    final ImageView imvFoto = (ImageView) layout.findViewById(R.id.imv_icone);
                    final ImageButton imbOK = (ImageButton) layout.findViewById(R.id.imb_ok_or_cancelar);
                    final ImageButton imbCortarFoto = (ImageButton) layout.findViewById(R.id.imb_cortar_foto);

                    final ImageButton imbUsarFotoCadastro = (ImageButton) layout.findViewById(R.id.imb_usar_cadastro);
                    final ImageButton imbRotacionarFoto = (ImageButton) layout.findViewById(R.id.imb_girar_foto);

                    Log.i("CADASTRO", " path: " + path);
                    Log.i("CADASTRO", " caminhoImagem: " + caminhoImagem);
                    Log.i("CADASTRO", " outPutFile: " + outPutFile);

                    File file = null;
                    photo = null;

                    // Picks the source file: view mode uses the given path, a cropped face uses
                    // outPutFile, and camera or gallery images use caminhoImagem.
                    if (exibirFoto) {
                        photo = FuncoesAndroid.decodeFile(new File(path));
                        Log.i("CADASTRO_ETAPA_1", "CADASTRO_ETAPA_1 path = " + path);
                        file = new File(path);
                    } else {
                        if (qualFotoMomento.equals("KEY_FOTO_ROSTO2")) {
                            photo = FuncoesAndroid.decodeFile(outPutFile);
                            file = outPutFile;
                        } else {
                            File camPhoto = new File(caminhoImagem);
                            photo = FuncoesAndroid.decodeFile(camPhoto);
                            file = new File(caminhoImagem);
                        }
                    }
                    // The decoded bitmap is saved to internal storage under a name tied to the
                    // slot key. The returned path replaces caminhoImagem, so the keep and crop
                    // handlers work on that saved copy rather than the original file.
                    caminhoImagem = FuncoesAndroid.saveToInternalStoragImage(photo, qualFotoMomento, getContext());

                    // EXIF rotation is read from the saved copy and applied only to the bitmap
                    // shown. Orientation of the file itself is handled by corrigirOrientacao in
                    // doInBackground.
                    photo = imageOreintationValidator(photo, caminhoImagem);

                    imvFoto.setImageBitmap(photo);

                    Log.i("CADASTRO", " caminhoImagem " + caminhoImagem);
                    // Edit mode offers keep, and for both face keys also crop. View mode hides
                    // keep and rotate here, though rotate is made visible again further down for
                    // every mode.
                    if (!exibirFoto) {
                        if (qualFotoMomento.equals("KEY_FOTO_ROSTO") || qualFotoMomento.equals("KEY_FOTO_ROSTO2")) {

                            imbCortarFoto.setVisibility(View.VISIBLE);
                            imbCortarFoto.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Before cropping, the current copy is stored as the face
                                    // photo, so the slot has a path even if the crop is cancelled.
                                    // The crop result later returns to onActivityResult.
                                    String path = caminhoImagem;
                                    Cadastro.setCaminhoFotoRosto(getContext(), path);

                                    outPutFile = cropingIMG(caminhoImagem);
                                    try {
                                        alert.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            });

                        }

                        imbUsarFotoCadastro.setVisibility(View.VISIBLE);
                        imbUsarFotoCadastro.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Keep: each slot compresses the saved copy, stores its path in
                                // the matching Cadastro setter and marks the row with a check and
                                // viewer. The face slot shows the image itself instead of a check.
                                if (qualFotoMomento.equals("KEY_FOTO_CNH")) {
                                    FuncoesAndroid.compressImage(caminhoImagem);
                                    String path = caminhoImagem;
                                    Cadastro.setCaminhoFotoCnh(getContext(), path);
                                    imvFotoCNH.setImageResource(R.drawable.ic_check_black_24dp);
                                    imbFotoCNHVisualizar.setVisibility(View.VISIBLE);
                                } else if (qualFotoMomento.equals("KEY_FOTO_ROSTO") || qualFotoMomento.equals("KEY_FOTO_ROSTO2")) {
                                    if (qualFotoMomento.equals("KEY_FOTO_ROSTO2")) {
                                        FuncoesAndroid.compressImage(new File(caminhoImagem).getAbsolutePath());
                                    } else {
                                        FuncoesAndroid.compressImage(caminhoImagem);
                                    }
                                    String path = caminhoImagem;
                                    Cadastro.setCaminhoFotoRosto(getContext(), path);
                                    imvFotoRosto.setImageBitmap(FuncoesAndroid.decodeFile(new File(path)));
                                } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO")) {
                                    FuncoesAndroid.compressImage(caminhoImagem);
                                    String path = caminhoImagem;
                                    Cadastro.setCaminhoFotoDocumentos(getContext(), path);
                                    imvFotoDocumento.setImageResource(R.drawable.ic_check_black_24dp);
                                    imbFotoDocumentoVisualizar.setVisibility(View.VISIBLE);
                                } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_TAXI")) {
                                    FuncoesAndroid.compressImage(caminhoImagem);
                                    String path = caminhoImagem;
                                    Cadastro.setCaminhoFotoDocumentosTaxi(getContext(), path);
                                    imvFotoDocumentoTaxi.setImageResource(R.drawable.ic_check_black_24dp);
                                    imbFotoDocumentoTaxiVisualizar.setVisibility(View.VISIBLE);
                                } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {
                                    FuncoesAndroid.compressImage(caminhoImagem);
                                    String path = caminhoImagem;
                                    Cadastro.setCaminhoFotoDocumentosCOMRESBike(getContext(), path);
                                    imvFotoDocumentoCOMRESBike.setImageResource(R.drawable.ic_check_black_24dp);
                                    imbFotoDocumentoCOMRESBikeVisualizar.setVisibility(View.VISIBLE);
                                } else if (qualFotoMomento.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {
                                    FuncoesAndroid.compressImage(caminhoImagem);
                                    String path = caminhoImagem;
                                    Cadastro.setCaminhoFotoDocumentosRgBike(getContext(), path);
                                    imvFotoDocumentoRgBike.setImageResource(R.drawable.ic_check_black_24dp);
                                    imbFotoDocumentoRgBikeVisualizar.setVisibility(View.VISIBLE);
                                }

                                // Clears the pending path in memory and in ReadWriter, so a later
                                // camera result cannot pick up this already-used file.
                                caminhoImagem = "";
                                ReadWriter.grava("KEY_CAMINHO_FOTO", caminhoImagem, getContext());
                                try {
                                    alert.dismiss();
                                } catch (Exception e) {
                                }

                            }
                        });


                    } else {
                        imbUsarFotoCadastro.setVisibility(View.GONE);
                        imbRotacionarFoto.setVisibility(View.GONE);
                    }

                    // In edit mode OK acts as discard: it clears the pending path, blanks the
                    // slot's stored path and restores the placeholder icon. A cropped face
                    // ("KEY_FOTO_ROSTO2") matches no branch, so its stored path stays. In view
                    // mode it only closes the dialog.
                    imbOK.setVisibility(View.VISIBLE);
                    imbOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!exibirFoto) {
                                caminhoImagem = "";
                                ReadWriter.grava("KEY_CAMINHO_FOTO", caminhoImagem, getContext());

                                if (qualFotoMomento.equals("KEY_FOTO_CNH")) {
                                    Cadastro.setCaminhoFotoCnh(getContext(), "");
                                    imvFotoCNH.setImageResource(R.drawable.ic_google_photos_black_24dp);
                                    imbFotoCNHVisualizar.setVisibility(View.GONE);
                                } else if (qualFotoMomento.equals("KEY_FOTO_ROSTO")) {
                                    Cadastro.setCaminhoFotoRosto(getContext(), "");
                                    imvFotoRosto.setImageResource(R.drawable.ic_google_photos_black_24dp);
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

                            // Any exception from dismiss is ignored, so a dialog that is already
                            // gone does not crash the handler.
                            try {
                                alert.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    });


                    file.getAbsolutePath();
                    imbRotacionarFoto.setVisibility(View.VISIBLE);
                    // Each tap rotates the preview a further 90 degrees counterclockwise. This
                    // handler does not rewrite the file at caminhoImagem.
                    imbRotacionarFoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            photo = FuncoesAndroid.rotateImageBitmap(photo, -90);
                            imvFoto.setImageBitmap(photo);
                        }
                    });


                    alertDialogBuilder.setView(layout);
                    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });

                    // Stored in the field so the button handlers above, created before the dialog
                    // existed, can dismiss it.
                    alert = alertDialogBuilder.create();
                    alert.show();
                }
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The file named by path, or by caminhoImagem when path is null, is corrected on this
            // background thread. The dialog, built on "ok", therefore decodes the corrected file.
            publishProgress("out");
            FuncoesAndroid.corrigirOrientacao(path != null ? path : caminhoImagem);
            publishProgress("ok");
            publishProgress("in");

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

        }
    }

    /**
     * Fades and scales the progress bar and status text up to full size after DELAY, showing the
     * loading state.
     */
    private void animateButtonsOut() {
        pbCarregarFoto.animate().setStartDelay(DELAY).setInterpolator(interpolator).alpha(1).scaleX(1).scaleY(1);
        txtCarregarFoto.animate().setStartDelay(DELAY).setInterpolator(interpolator).alpha(1).scaleX(1).scaleY(1);

    }

    /**
     * Hides the loading state at once, with no delay, by shrinking the progress bar and status
     * text to zero size and opacity.
     */
    private void animateButtonsIn() {
        pbCarregarFoto.animate().setStartDelay(0).setInterpolator(interpolator).alpha(0).scaleX(0).scaleY(0);
        txtCarregarFoto.animate().setStartDelay(0).setInterpolator(interpolator).alpha(0).scaleX(0).scaleY(0);
    }

    /**
     * Reads the EXIF orientation from path1 and rotates the bitmap to match: ROTATE_90 becomes a
     * 90 degree turn, and likewise for 180 and 270. Normal, undefined and mirrored values, or an
     * unreadable file, return the bitmap unchanged.
     */
    private static Bitmap imageOreintationValidator(Bitmap bitmap, String path1) {

        ExifInterface ei;
        try {
            ei = new ExifInterface(path1);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Builds a new bitmap rotated about its centre. createBitmap fits the rotated bounds, so for
     * 90 or 270 degrees width and height swap, for example 400x300 becomes 300x400.
     */
    private static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, source.getWidth() / 2f, source.getHeight() / 2f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Sets the slot key first so later steps know the target, then asks for gallery or camera. The
     * key picks the request code, and any key not listed falls to the face codes. texto is used
     * inside the camera listener, so it must stay effectively final.
     */
    private void tirarFoto(String texto, final String stringFoto) {
        qualFotoMomento = stringFoto;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        // Setting Dialog Title
        alertDialog.setTitle("Opção de upload de fotos");

        // Setting Dialog Message
        alertDialog.setMessage("Escolha um local para retirar a foto?");

        // Galeria
        alertDialog.setPositiveButton("Galeria", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // ACTION_PICK on external images returns a content URI. onActivityResult turns
                // that URI into a file path through MediaStore.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                if (stringFoto.equals("KEY_FOTO_CNH")) {
                    startActivityForResult(i, GALERIA_CNH);
                } else if (stringFoto.equals("KEY_FOTO_DOCUMENTO")) {
                    startActivityForResult(i, GALERIA_DOCUMENTO_VEICULO);
                } else if (stringFoto.equals("KEY_FOTO_DOCUMENTO_TAXI")) {
                    startActivityForResult(i, GALERIA_DOCUMENTO_TAXI_VEICULO);
                } else if (stringFoto.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {
                    startActivityForResult(i, GALERIA_DOCUMENTO_RG);
                } else if (stringFoto.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {
                    startActivityForResult(i, GALERIA_DOCUMENTO_COMRES);
                } else {
                    startActivityForResult(i, GALERIA_ROSTO);
                }
            }
        });
        // Camera
        alertDialog.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (stringFoto.equals("KEY_FOTO_CNH")) {
                    new TirarFotoProgressTask(getContext(), texto, CAMERA_CNH).execute();
                } else if (stringFoto.equals("KEY_FOTO_DOCUMENTO")) {
                    new TirarFotoProgressTask(getContext(), texto, CAMERA_DOCUMENTO_VEICULO).execute();
                } else if (stringFoto.equals("KEY_FOTO_DOCUMENTO_TAXI")) {
                    new TirarFotoProgressTask(getContext(), texto, CAMERA_DOCUMENTO_TAXI_VEICULO).execute();
                } else if (stringFoto.equals("KEY_FOTO_DOCUMENTO_BIKE_COMRES")) {
                    new TirarFotoProgressTask(getContext(), texto, CAMERA_DOCUMENTO_COMRES).execute();
                } else if (stringFoto.equals("KEY_FOTO_DOCUMENTO_BIKE_RG")) {
                    new TirarFotoProgressTask(getContext(), texto, CAMERA_DOCUMENTO_RG).execute();
                } else {
                    new TirarFotoProgressTask(getContext(), texto, CAMERA_ROSTO).execute();
                }
            }
        });
        alertDialog.show();
    }


    /**
     * Creates a temp file named from nome and records its path in ReadWriter and caminhoImagem. It
     * then launches the camera with a FileProvider URI so the full-size image is written there,
     * and codigo selects the onActivityResult branch. With no camera app or no file, nothing
     * launches and only the indicator flashes.
     */
    public class TirarFotoProgressTask extends AsyncTask<String, String, Boolean> {

        private String texto = "", nome;
        private int codigo;

        public TirarFotoProgressTask(Context c, String s, int i) {
            codigo = i;
            nome = s;
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            if (values[0].equals("out")) {
                animateButtonsOut();
            } else if (values[0].equals("in")) {
                animateButtonsIn();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            publishProgress("out");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = FuncoesAndroid.saveToInternalStoragImageTemp(nome, getContext());
                if (photoFile != null) {
                    // The authority string must match a FileProvider declared in the app manifest,
                    // or getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(getContext(), "com.calvitec.prestadores.iboltt.provider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    intent.putExtra(Intent.EXTRA_TITLE, photoFile.getName());
                    // Stored before launch so onActivityResult can still read the target path
                    // after the camera returns.
                    ReadWriter.grava("KEY_CAMINHO_FOTO", photoFile.getAbsolutePath(), getContext());
                    Log.i("CADASTRO", "CADASTRO " + photoFile.getAbsolutePath());
                    caminhoImagem = photoFile.getAbsolutePath();
                    startActivityForResult(intent, codigo);
                }
            }
            publishProgress("in");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every request code is handled the same way. A denied first result shows the explanation
        // dialog, while a grant, or an empty result array, re-checks and asks for the next missing
        // permission.
        switch (requestCode) {
            case MY_READ_EXTERNAL_STORAGE:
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
            case MY_READ_MEDIA_IMAGES:
            case MY_READ_MEDIA_VIDEO:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    menssagemPermissao();
                } else {
                    verificaPermissoesPerigosas();
                }
                break;


        }
    }

    public void menssagemPermissao() {
        // Non-cancelable notice using the permission text from resources. "Fechar" only closes it
        // and does not re-request anything.
        new AlertDialog.Builder(getContext()).setCancelable(false)
                .setIcon(R.drawable.ic_alert_outline_black_24dp)
                .setTitle("Permissão Android")
                .setMessage(getString(R.string.t_activity_permissao_perigosa))
                .setNeutralButton("Fechar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }


                })
                .show();
    }

    /**
     * Verifica se o usuári já autorizou as permissões perigosas do sistema
     */
    public void verificaPermissoesPerigosas() {
        // Below API 33 it checks storage read and write, and from 33 on media images and video;
        // the camera is checked in every case. One pass can call requestPermission twice, and each
        // call asks only for the first missing permission. Any exception is silently ignored.
        try {

            if (Build.VERSION.SDK_INT < 33) {
                if (ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                }
            } else {
                if (ContextCompat.checkSelfPermission(getActivityNotNull(), android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivityNotNull(), android.Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermission();
                }
            }

            if (ContextCompat.checkSelfPermission(getActivityNotNull(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermission();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Requests exactly one permission per call, in fixed order: storage read, storage write (below
     * 33), media images, media video (33+), then camera. For example, on API 34 with images
     * granted and video denied it asks for READ_MEDIA_VIDEO. When all are granted it shows the
     * explanation dialog.
     */
    public void requestPermission() {
        if (Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(getActivityNotNull(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivityNotNull(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_READ_EXTERNAL_STORAGE);

        } else if (Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(getActivityNotNull(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivityNotNull(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_WRITE_EXTERNAL_STORAGE);

        } else if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(getActivityNotNull(),
                Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivityNotNull(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, MY_READ_MEDIA_IMAGES);

        } else if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(getActivityNotNull(),
                Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivityNotNull(), new String[]{Manifest.permission.READ_MEDIA_VIDEO}, MY_READ_MEDIA_VIDEO);

        } else if (ContextCompat.checkSelfPermission(getActivityNotNull(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivityNotNull(), new String[]{Manifest.permission.CAMERA}, MY_CAMERA);

        } else {
            menssagemPermissao();
        }


    }

    /**
     * Starts the image cropper on a FileProvider URI for the given path and returns that same
     * input file. The cropped output arrives later through onActivityResult as a result URI.
     */
    public File cropingIMG(String caminhoImagem) {
        List<Intent> cropOptions = new ArrayList<Intent>();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        Log.i("CADASTRO", "cropingIMG -> caminhoImagem= " + caminhoImagem);

        File outPutFile = new File(caminhoImagem);
        Log.i("CADASTRO", "cropingIMG -> outPutFile = " + outPutFile);

        Uri photoURI = FileProvider.getUriForFile(getContext(), "com.calvitec.prestadores.iboltt.provider", outPutFile);
        Log.i("CADASTRO", "cropingIMG ->  photDate  = " + photoURI);

        try {
            // Passing this fragment makes the cropper deliver CROP_IMAGE_ACTIVITY_REQUEST_CODE to
            // this fragment's onActivityResult rather than the activity's. A missing activity is
            // only logged.
            CropImage.activity(photoURI).start(getContext(), EtapaSeteStepperFragment.this);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }

        return outPutFile;
    }


    /**
     * Converts EXIF orientation to degrees: 90, 180 or 270. A missing tag, normal or mirrored
     * values, or any read error all give 0.
     */
    public int getCameraPhotoOrientation(Context context, String picturePath) {
        int rotate = 0;
        try {
            File imageFile = new File(picturePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }


    /**
     * Like getCameraPhotoOrientation, but it separates known from unknown: a missing tag or normal
     * gives 0, while mirrored or transposed values and IOException give -1.
     */
    private int getOrientationFromExif(String imagePath) {
        int orientation = -1;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
            }
        } catch (IOException e) {
        }
        return orientation;
    }

    /**
     * Fetches the document type list with OkHttp on a background thread. The body goes to
     * onProgressUpdate on the main thread, which stores it in Cadastro and shows only the rows
     * matching the returned names.
     */
    public class CarregamentoListHandler extends AsyncTask<Integer, String, String> {

        private boolean etapaConcluida;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... params) {
            // "-" stays as the response when the request throws. etapaConcluida is then false, so
            // onProgressUpdate changes nothing and the rows keep their layout visibility.
            String response = "-";
            etapaConcluida = false;

            try {
                OkHttpClient client = new OkHttpClient();

                Log.e("CADASTRO_ETAPA_1", "MESSAGE reenvio = " + "https://api.cadastro.example/api/v1/typedocument");

                Request request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlTypeDocument)
                        .get()
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                if (request != null) {
                    Response resp = client.newCall(request).execute();
                    response = resp.body().string();
                    // isSuccessful is true only for HTTP status codes 200 to 299. Any other status
                    // keeps the UI unchanged even though the body was read.
                    etapaConcluida = resp.isSuccessful();
                }
                publishProgress(response);

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro  etapa dois= " + e);
            }

            Log.i("CADASTRO_ETAPA_1", "response= " + response);
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= " + etapaConcluida);

            // After a successful call the response is published twice, here and inside the try.
            // Hiding every row before the loop makes both runs end in the same state.
            publishProgress(response);

            return response;
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            String response = values[0];
            Log.i("CADASTRO_ETAPA_1", "onProgressUpdate ---> response = " + response);

            // The body is stored in Cadastro and then parsed back from there. If parsing fails,
            // the exception hits before any row is hidden, so the rows keep their previous
            // visibility.
            if (etapaConcluida) {
                Cadastro.setJsonDocumentos(getContext(), response);

                try {
                    JSONArray arrayDoc = new JSONArray(Cadastro.getJsonDocumentos(getContext()));

                    // Every row is hidden first, then shown again only if its name appears in the
                    // list.
                    trFotoCNH.setVisibility(View.GONE);
                    trFotoDocumento.setVisibility(View.GONE);
                    trFotoDocumentoTaxi.setVisibility(View.GONE);

                    trFotoCOMRESBike.setVisibility(View.GONE);
                    trFotoRgBike.setVisibility(View.GONE);

                    // Expects an array of objects with "id" and "name". Bike users see COMRES and
                    // RG, others CNH and CRLV, plus CT only for taxi users. For example,
                    // [{"id":1,"name":"CNH"},{"id":2,"name":"CT"}] shows only CNH for a non-taxi
                    // car. A bad entry stops the loop, leaving only earlier matches shown.
                    for (int i = 0; i < arrayDoc.length(); i++) {
                        JSONObject jsonInterno = arrayDoc.getJSONObject(i);
                        Log.i("CADASTRO_ETAPA_1", "foto id = " + jsonInterno.getInt("id"));

                        String nomeFoto = jsonInterno.getString("name");
                        Log.i("CADASTRO_ETAPA_1", "foto name = " + nomeFoto);

                        if(Cadastro.isBike(getContext())) {
                            if (nomeFoto.equals("COMRES")) {
                                trFotoCOMRESBike.setVisibility(View.VISIBLE);
                            } else if (nomeFoto.equals("RG")) {
                                trFotoRgBike.setVisibility(View.VISIBLE);
                            }
                        }else{
                            if (nomeFoto.equals("CNH")) {
                                trFotoCNH.setVisibility(View.VISIBLE);
                            } else if (nomeFoto.equals("CRLV")) {
                                trFotoDocumento.setVisibility(View.VISIBLE);
                            } else if (nomeFoto.equals("CT") && Cadastro.isTaxi(getContext())) {
                                trFotoDocumentoTaxi.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } catch (Exception e) {

                }

            }
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }




}
