/*
 * Exercises the documents tab of the registration screen. abrir logs in, optionally marks the
 * driver as a taxi driver, picks the drawer item and moves the pager to tab 2. The first test
 * checks which document rows appear and that the CNH photo is downloaded to the path Cadastro
 * stores. The second test replaces the taxi document photo twice: once from the gallery through
 * the Galeria content provider and once from a registered camera activity, each time delivering
 * the activity result and confirming the dialog. aberta, confirmarFoto and foto support these
 * flows by waiting for the started intent, accepting the confirm dialog and writing a small PNG.
 */
package com.calvitec.prestadores.iboltt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.Galeria;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.preferences.Motorista;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Drawer → "Dados cadastrais" → tab "Documentos": the required documents, their stored photos,
 * and replacing a photo from the gallery or the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentosFragmentTest {

    private AppCompatActivity principal;
    private View tela;

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
        // Runs together with the reset, so no test inherits FileProvider folders from an earlier
        // one.
        TesteApp.esquecerPastasDoFileProvider();
    }

    /**
     * Logs in; a taxi driver's service is then taxi (id 3); opens the documents tab.
     */
    private void abrir(boolean taxista) {
        // The service id must be written after logging in but before CorridaAceita.principal
        // starts the activity, so that the screen opens with it.
        Intent intent = TesteApp.logar();
        if (taxista) {
            // Service 3 for driver index 0 is what makes the taxi rows appear in the second test.
            Motorista.setIdServico(RuntimeEnvironment.getApplication(), 0, 3);
        }
        principal = CorridaAceita.principal(intent);
        Gaveta.escolher(principal, R.id.nav_add_dados_cadastrais);
        ((ViewPager) principal.findViewById(R.id.vp_tabs)).setCurrentItem(2);
        // Idles so that the page change creates the documents fragment before fragmento looks it
        // up; without this there may be no view to find yet.
        shadowOf(Looper.getMainLooper()).idle();
        tela = Gaveta.fragmento(principal, DocumentosFragment.class).getView();
    }

    private boolean visivel(int id) {
        // Checks only the row's own visibility, not whether its parents are shown.
        return tela.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void mostraOsDocumentosExigidosComAsFotosBaixadas() {
        // Taken before abrir so that the downloads made while the screen opens fall inside
        // logDesde.
        int inicio = StandIn.log().length();
        abrir(false);
        // The rows come with the document types, the photos with their downloads: two requests.
        TesteApp.esperar(() -> visivel(R.id.tr_foto_cnh) && visivel(R.id.tr_documento_veiculo)
                && visivel(R.id.imb_icone_cnh_observar_foto) && visivel(R.id.imb_icone_documento_observar_foto)
                && new File(Cadastro.getCaminhoFotoCnh(principal)).length() > 0);
        // Without service 3, the taxi document row and the bike RG row stay hidden.
        assertFalse(visivel(R.id.tr_documento_taxi_veiculo));
        assertFalse(visivel(R.id.tr_documento_bike_rg));
        assertTrue(TesteApp.logDesde(inicio).contains("GET /arquivos/documento-3-crlv.png -> 200"));
    }

    @Test
    public void taxistaVeOCertificadoBaixadoETrocaAFotoPelaGaleriaEPelaCamera() throws Exception {
        abrir(true);
        TesteApp.esperar(() -> visivel(R.id.tr_documento_taxi_veiculo) && visivel(R.id.imb_icone_documento_taxi_observar_foto));
        // The taxi certificate has already been downloaded to this stored path before any change
        // is made.
        String baixada = Cadastro.getCaminhoFotoDocumentosTaxi(principal);
        assertTrue(new File(baixada).length() > 0);

        // Gallery: the picked image's path comes from the media provider.
        File escolhida = foto(new File(principal.getFilesDir(), "galeria.png"));
        // Galeria.caminho is set before the provider is registered under the media authority, so
        // the content URI delivered below resolves to this file.
        Galeria.caminho = escolhida.getAbsolutePath();
        Robolectric.setupContentProvider(Galeria.class, "media");
        tela.findViewById(R.id.tr_documento_taxi_veiculo).performClick();
        // In the source dialog, the positive button chooses the gallery and the negative button
        // (used below) chooses the camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult pedido = aberta(Intent.ACTION_PICK);
        shadowOf(principal).receiveResult(pedido.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        confirmarFoto();
        // After confirmation, the stored path is the picked file itself.
        assertEquals(escolhida.getAbsolutePath(), Cadastro.getCaminhoFotoDocumentosTaxi(principal));

        // Camera: the photo is written where the app asked the camera to put it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.exemplo.camera";
        camera.activityInfo.name = "com.exemplo.camera.Camera";
        // Registers a camera activity so that the package manager resolves ACTION_IMAGE_CAPTURE.
        shadowOf(principal.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tela.findViewById(R.id.tr_documento_taxi_veiculo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowActivity.IntentForResult captura = aberta(MediaStore.ACTION_IMAGE_CAPTURE);
        // Writes the PNG at the path the app saved under KEY_CAMINHO_FOTO, playing the camera's
        // part; the file must exist before the result is delivered.
        File tirada = foto(new File(ReadWriter.ler("KEY_CAMINHO_FOTO", principal)));
        // The result carries an empty intent, so the photo can only be found through the saved
        // path.
        shadowOf(principal).receiveResult(captura.intent, Activity.RESULT_OK, new Intent());
        confirmarFoto();
        assertEquals(tirada.getAbsolutePath(), Cadastro.getCaminhoFotoDocumentosTaxi(principal));
    }

    /**
     * Waits for the app to start the activity with this action (skipping others, e.g. permission
     * requests).
     */
    private ShadowActivity.IntentForResult aberta(String acao) {
        // A one-slot array lets the lambda keep the last intent it pulled.
        ShadowActivity.IntentForResult[] pedido = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes each intent it returns, so an intent that was
        // skipped is not seen again.
        TesteApp.esperar(() -> (pedido[0] = shadowOf(principal).getNextStartedActivityForResult()) != null
                && acao.equals(pedido[0].intent.getAction()));
        return pedido[0];
    }

    /**
     * Waits for the photo's confirm dialog and taps "Alterar foto documento".
     */
    private void confirmarFoto() {
        // Remembers the dialog that is current before the result, so the wait ends only when a new
        // dialog appears and not while the source dialog is still the latest.
        AlertDialog anterior = ShadowAlertDialog.getLatestAlertDialog();
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != anterior);
        AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alterar foto documento", confirmar.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work of the confirm click finishes before the stored path is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File foto(File arquivo) throws Exception {
        // A 40×30 solid blue image compressed to PNG gives a small, non-empty, valid image file.
        Bitmap imagem = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        imagem.eraseColor(Color.BLUE);
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        return arquivo;
    }

}
