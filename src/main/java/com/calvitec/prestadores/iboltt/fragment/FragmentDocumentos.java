/*
 * Serves as a base for document-photo screens: it declares the permission request codes, the
 * camera and gallery request codes, and the Bundle keys, plus the views and state that subclasses
 * assign and use, and it has no methods of its own. Each document type has a camera code (odd) and
 * a gallery code (even).
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

public class FragmentDocumentos extends FragmentCustonIboltt {
    /**
     * Permission request codes. Their values repeat values used in the camera and gallery group;
     * for example, MY_CAMERA and CAMERA_DOCUMENTO_VEICULO are both 3, so a code identifies a
     * request only within its own group.
     */
    public static final int MY_READ_MEDIA_IMAGES = 10;
    public static final int MY_READ_MEDIA_VIDEO = 11;
    public static final int MY_READ_MEDIA_AUDIO = 12;
    public static final int MY_READ_EXTERNAL_STORAGE = 1;
    public static final int MY_WRITE_EXTERNAL_STORAGE = 2;
    public static final int MY_CAMERA = 3;

    protected static final int DELAY = 50;

    /**
     * Pairs per document: camera then gallery, for example CNH uses 1 and 2 and RG uses 11 and 12.
     */
    protected static final int CAMERA_CNH = 1;
    protected static final int GALERIA_CNH = 2;
    protected static final int CAMERA_DOCUMENTO_VEICULO = 3;
    protected static final int GALERIA_DOCUMENTO_VEICULO = 4;
    protected static final int CAMERA_ROSTO = 5;
    protected static final int GALERIA_ROSTO = 6;
    protected static final int CAMERA_DOCUMENTO_TAXI_VEICULO = 7;
    protected static final int GALERIA_DOCUMENTO_TAXI_VEICULO = 8;
    protected static final int CAMERA_DOCUMENTO_COMRES = 9;
    protected static final int GALERIA_DOCUMENTO_COMRES = 10;
    protected static final int CAMERA_DOCUMENTO_RG = 11;
    protected static final int GALERIA_DOCUMENTO_RG = 12;


    protected Interpolator interpolator;

    protected ImageButton imbFotoDocumentoTaxiVisualizar,imbFotoDocumentoCOMRESBikeVisualizar,
            imbFotoDocumentoRgBikeVisualizar,imbFotoCNHVisualizar,
            imbFotoDocumentoVisualizar;

    protected ImageView imvFotoDocumentoTaxi,imvFotoDocumentoCOMRESBike,imvFotoDocumentoRgBike,
            imvFotoCNH,imvFotoRosto,
            imvFotoDocumento;

    protected ProgressBar pbCarregarFoto;
    protected TextView txtCarregarFoto;
    /**
     * Path of the image currently being handled, kept alongside the KEY_CAMINHO_FOTO key for
     * saving it across recreation.
     */
    protected String caminhoImagem;
    protected TableRow trFotoDocumentoTaxi,trFotoCOMRESBike,trFotoRgBike,trFotoCNH,
            trFotoDocumento;
    protected View view;
    /**
     * Records which document photo is currently being taken or picked.
     */
    protected String qualFotoMomento;

    protected final String KEY_CAMINHO_FOTO = "KEY_CAMINHO_FOTO";

    /**
     * Bundle keys, one per document photo slot.
     */
    protected final String KEY_FOTO_DOCUMENTO_BIKE_COMRES = "KEY_FOTO_DOCUMENTO_BIKE_COMRES";
    protected final String KEY_FOTO_DOCUMENTO_BIKE_RG = "KEY_FOTO_DOCUMENTO_BIKE_RG";
    protected final String KEY_FOTO_DOCUMENTO_TAXI = "KEY_FOTO_DOCUMENTO_TAXI";
    protected final String KEY_FOTO_DOCUMENTO = "KEY_FOTO_DOCUMENTO";
    protected final String KEY_FOTO_CNH = "KEY_FOTO_CNH";
    protected final String KEY_FOTO_ROSTO = "KEY_FOTO_ROSTO";
    protected final String KEY_FOTO_ROSTO2 = "KEY_FOTO_ROSTO2";


}
