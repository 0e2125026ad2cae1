// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper, not served by any
// registry): the crop screen. It cuts the picture given as the Intent's data to the largest square
// centred in it, shows that square, and on "Cortar" writes it as a new JPEG in the app's cache dir
// and returns its file Uri with RESULT_OK; a picture that can't be read or written ends the screen
// with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. The views are built in code.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {

    /** Longest side the picture is decoded at, to keep camera photos within memory. */
    private static final int LADO_MAXIMO = 2048;

    private Bitmap recorte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cortar imagem");

        try {
            Bitmap original = carregar(getIntent().getData());
            recorte = recortarQuadrado(original);
        } catch (Exception e) {
            devolverErro();
            return;
        }

        setContentView(montarTela());
    }

    private View montarTela() {
        LinearLayout tela = new LinearLayout(this);
        tela.setOrientation(LinearLayout.VERTICAL);

        ImageView imagem = new ImageView(this);
        imagem.setBackgroundColor(Color.BLACK);
        imagem.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imagem.setAdjustViewBounds(true);
        imagem.setImageBitmap(recorte);
        tela.addView(imagem, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout botoes = new LinearLayout(this);
        botoes.setOrientation(LinearLayout.HORIZONTAL);

        Button cancelar = new Button(this);
        cancelar.setText("Cancelar");
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        botoes.addView(cancelar, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        Button cortar = new Button(this);
        cortar.setText("Cortar");
        cortar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarRecorte();
            }
        });
        botoes.addView(cortar, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        tela.addView(botoes, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tela;
    }

    /** Decodes the picture at uri, halving its size until its longest side fits LADO_MAXIMO. */
    private Bitmap carregar(Uri uri) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("Nenhuma imagem para cortar");
        }
        BitmapFactory.Options limites = new BitmapFactory.Options();
        limites.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, limites);
        }
        int amostra = 1;
        while (limites.outWidth / amostra > LADO_MAXIMO || limites.outHeight / amostra > LADO_MAXIMO) {
            amostra *= 2;
        }
        BitmapFactory.Options opcoes = new BitmapFactory.Options();
        opcoes.inSampleSize = amostra;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, opcoes);
        }
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            throw new IOException("Imagem ilegível: " + uri);
        }
        return bitmap;
    }

    /** The largest square centred in the picture. */
    private static Bitmap recortarQuadrado(Bitmap original) {
        // The crop is fixed here, unlike the library's screen, where the user moves and resizes
        // the crop window.
        int lado = Math.min(original.getWidth(), original.getHeight());
        int x = (original.getWidth() - lado) / 2;
        int y = (original.getHeight() - lado) / 2;
        return Bitmap.createBitmap(original, x, y, lado, lado);
    }

    private void salvarRecorte() {
        try {
            File arquivo = File.createTempFile("recorte_", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(arquivo)) {
                if (!recorte.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("Não foi possível gravar " + arquivo);
                }
            }
            Intent resultado = new Intent();
            resultado.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(arquivo));
            setResult(RESULT_OK, resultado);
            finish();
        } catch (IOException e) {
            devolverErro();
        }
    }

    private void devolverErro() {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        finish();
    }
}
