/*
 * Robolectric tests of the main screen that opens after login. They cover the navigation header,
 * device-token registration, the no-connection banner, the double-back exit, and changing the
 * profile photo through gallery pick, rotate, crop and upload. StandIn is started once for the
 * class and reset before every test. Its estado() JSON is what the tests read to check what the
 * app sent. The helpers cabecalho, tocar and galeria drive the header and its dialogs, draining
 * the main looper after each dialog button so its handler has run before the next lookup.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import static com.calvitec.prestadores.iboltt.TesteApp.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.Galeria;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.fragment.HomeFragment;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.service.MyFirebaseMessagingService;
import com.google.android.material.navigation.NavigationView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IbolttActivityTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    /**
     * Runs before every test, so no test sees StandIn data or FileProvider folders left by an
     * earlier one.
     */
    @Before
    public void limpar() {
        StandIn.reiniciar();
        TesteApp.esquecerPastasDoFileProvider();
    }

    /**
     * Logs in through TesteApp.logar and hands its result to CorridaAceita.principal, which
     * returns the already created main activity.
     */
    private static AppCompatActivity abrir() {
        return CorridaAceita.principal(TesteApp.logar());
    }

    /**
     * The header fields live in the NavigationView's first header view, so each lookup starts from
     * that view.
     */
    private static View cabecalho(Activity ibolt) {
        return ((NavigationView) ibolt.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    /**
     * Idling the main looper after the click runs whatever the button posted, such as showing the
     * next dialog or starting an activity. Without it, ShadowAlertDialog.getLatestAlertDialog
     * could still return the dialog just dismissed.
     */
    private static void tocar(AlertDialog dialogo, int botao) {
        dialogo.getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cabecalhoMostraNomeEstrelasServicoEVeiculoSobreAHome() {
        AppCompatActivity ibolt = abrir();
        View cab = cabecalho(ibolt);
        // The star label and the service type are filled after the screen opens, so the test waits
        // until both are non-empty before checking any header field.
        TesteApp.esperar(() -> texto(cab, R.id.txt_label_star).length() > 0 && texto(cab, R.id.txt_tipo_servico).length() > 0);
        assertEquals("MARCOS ANTONIO SILVA", texto(cab, R.id.txt_usuario_perfil));
        assertEquals("4.5", texto(cab, R.id.txt_label_star));
        // The rating bar must agree with the "4.5" label, within a 0.01 tolerance.
        assertEquals(4.5f, ((RatingBar) cab.findViewById(R.id.rab_star)).getRating(), 0.01f);
        assertEquals("Serviço: Entrega Moto", texto(cab, R.id.txt_tipo_servico));
        assertEquals("CG 160 Fan", texto(cab, R.id.txt_veiculo));
        assertTrue(ibolt.getSupportFragmentManager().findFragmentById(R.id.main) instanceof HomeFragment);
    }

    @Test
    public void registroDoAparelhoEnviaOTokenQueOFirebaseEntregou() throws Exception {
        // The token reaches the messaging service before the screen opens, so the registration the
        // screen performs must carry exactly that token. The test waits until the token shows up
        // in StandIn's state.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-do-firebase-123");
        abrir();
        TesteApp.esperar(() -> StandIn.estado().contains("token-do-firebase-123"));
        // Only the first entry of the dispositivos array is checked, for both its driver id and
        // its token.
        JSONObject dispositivo = new JSONObject(StandIn.estado()).getJSONArray("dispositivos").getJSONObject(0);
        assertEquals(7, dispositivo.getInt("driver_id"));
        assertEquals("token-do-firebase-123", dispositivo.getString("tokenGcm"));
    }

    @Test
    public void faixaSemConexaoApareceEnquantoARedeCai() {
        AppCompatActivity ibolt = abrir();
        View faixa = ibolt.findViewById(R.id.tr_sem_conexao);
        ConnectivityManager rede = (ConnectivityManager) ibolt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ativa = rede.getActiveNetworkInfo();
        // Each one-second idle gives the screen time to react to the network state. The banner
        // starts hidden, shows once the active network is null, and hides again when the saved
        // NetworkInfo is restored, so it follows the network rather than latching.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, faixa.getVisibility());

        shadowOf(rede).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, faixa.getVisibility());

        shadowOf(rede).setActiveNetworkInfo(ativa);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, faixa.getVisibility());
    }

    @Test
    public void voltarDuasVezesEmCincoSegundosSai() {
        AppCompatActivity ibolt = abrir();
        // The first press only shows the toast. After 5 seconds the window has expired, so the
        // second press again only arms it and the activity is not finishing. The third press comes
        // right after the second and finishes it.
        ibolt.onBackPressed();
        assertEquals("Toque em VOLTAR de novo para sair do app.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ibolt.onBackPressed();
        assertFalse(ibolt.isFinishing());
        ibolt.onBackPressed();
        assertTrue(ibolt.isFinishing());
    }

    /**
     * Taps the header photo, "Sim" to change it and "Galeria"; returns the gallery the app opened.
     */
    private static ShadowActivity.IntentForResult galeria(AppCompatActivity ibolt) {
        cabecalho(ibolt).findViewById(R.id.imb_foto_perfil).performClick();
        // Both dialogs are answered with their positive button: first the one confirming the
        // change, then the one choosing the source. galeria then reads the activity started for
        // result.
        tocar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        tocar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        return shadowOf(ibolt).getNextStartedActivityForResult();
    }

    @Test
    public void fotoDaGaleriaGiradaECortadaViraOAvatar() throws Exception {
        AppCompatActivity ibolt = abrir();
        View cab = cabecalho(ibolt);
        ShadowActivity.IntentForResult galeria = galeria(ibolt);
        assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galeria.intent.getData());

        // An 80x60 blue PNG is written to the cache directory. Because the source is not square,
        // the square bitmap checked later shows that the crop took effect.
        File foto = new File(ibolt.getCacheDir(), "galeria.png");
        Bitmap imagem = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        imagem.eraseColor(Color.BLUE);
        try (FileOutputStream saida = new FileOutputStream(foto)) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        // The path is set before Galeria is registered for the MediaStore authority, so the picked
        // content URI resolves through Galeria to this file.
        Galeria.caminho = foto.getAbsolutePath();
        Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
        Uri escolhida = Uri.parse("content://media/external/images/media/42");
        // Delivers RESULT_OK with the picked URI, as a gallery app would return it.
        shadowOf(ibolt).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(escolhida));

        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Sua foto:".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog previa = ShadowAlertDialog.getLatestAlertDialog();
        // Rotate runs before crop. Crop starts the cropper for result with
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which is checked next.
        previa.findViewById(R.id.imb_girar_foto).performClick();
        previa.findViewById(R.id.imb_cortar_foto).performClick();

        ShadowActivity.IntentForResult corte = shadowOf(ibolt).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, corte.requestCode);
        // The cropper runs with the exact intent the app sent. Its "Cortar" view is clicked, and
        // the cropper's own result code and intent are relayed back to the main activity, as the
        // system would do.
        Activity cortador = Robolectric.buildActivity(CropImageActivity.class, corte.intent).setup().get();
        ArrayList<View> cortar = new ArrayList<>();
        cortador.getWindow().getDecorView().findViewsWithText(cortar, "Cortar", View.FIND_VIEWS_WITH_TEXT);
        cortar.get(0).performClick();
        shadowOf(ibolt).receiveResult(corte.intent, shadowOf(cortador).getResultCode(), shadowOf(cortador).getResultIntent());

        // The second preview, titled "Sua foto cortada:", replaces the first. Its use button
        // triggers the upload, and the toast confirms it.
        TesteApp.esperar(() -> "Sua foto cortada:".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imb_usar_cadastro).performClick();
        TesteApp.esperar(() -> "Imagem alterada com sucesso!".equals(ShadowToast.getTextOfLatestToast()));

        ImageView fotoPerfil = cab.findViewById(R.id.imb_foto_perfil);
        Bitmap nova = ((BitmapDrawable) fotoPerfil.getDrawable()).getBitmap();
        // The 80x60 source, rotated and cropped, ends up with equal width and height in the header
        // image.
        assertEquals(nova.getWidth(), nova.getHeight());
        String avatar = new JSONObject(StandIn.estado()).getJSONArray("usuarios").getJSONObject(0).getString("avatar");
        // StandIn's first user must have an avatar path different from the one it started with.
        assertNotEquals("/arquivos/avatar-3.png", avatar);

        // Logging out and back in shows that the new avatar survives a fresh session: the stored
        // avatar ends with the path StandIn now holds.
        FuncoesActivitys.logoutPush(ibolt);
        shadowOf(ibolt).clearNextStartedActivities();
        TesteApp.logar();
        assertTrue(Usuario.getAvatar(RuntimeEnvironment.getApplication()).endsWith(avatar));
    }

    @Test
    public void fotoDeUmAppSemCaminhoDeArquivoAvisaEmVezDeFecharOApp() {
        // A content URI from an authority that no provider serves yields no file path. The app
        // reports that with a toast instead of failing.
        AppCompatActivity ibolt = abrir();
        ShadowActivity.IntentForResult galeria = galeria(ibolt);
        shadowOf(ibolt).receiveResult(galeria.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://fotos.na.nuvem/42")));
        assertEquals("Erro ao carregar imagem.", ShadowToast.getTextOfLatestToast());
    }
}
