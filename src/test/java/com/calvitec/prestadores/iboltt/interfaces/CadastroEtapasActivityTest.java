package com.calvitec.prestadores.iboltt.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CadastroEtapasActivityTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandIn.reiniciar();
    }

    /** Runs the main looper with the clock moving (animations end) until the condition holds. */
    private static void esperar(BooleanSupplier condicao) {
        TesteApp.esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condicao.getAsBoolean();
        });
    }

    private static ActivityController<CadastroEtapasActivity> abrirCadastro() {
        Activity inicial = Robolectric.buildActivity(InicialActivity.class).setup().get();
        inicial.findViewById(R.id.btn_cadastrar).performClick();
        Intent cadastro = shadowOf(inicial).getNextStartedActivity();
        return Robolectric.buildActivity(CadastroEtapasActivity.class, cadastro).setup();
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.pager);
    }

    private static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    private static void avancar(Activity a, int paginaEsperada) {
        a.findViewById(R.id.btn_enviar_ativar_concluir).performClick();
        esperar(() -> pager(a).getCurrentItem() == paginaEsperada);
    }

    private static String ultimoCodigoSms(String telefone) {
        Matcher m = Pattern.compile("SMS para \\+55" + telefone + " codigo (\\d+)").matcher(StandIn.log());
        String codigo = null;
        while (m.find()) {
            codigo = m.group(1);
        }
        return codigo;
    }

    private static void escolher(Activity a, int id, String item) {
        Spinner sp = a.findViewById(id);
        esperar(() -> posicao(sp, item) >= 0);
        sp.setSelection(posicao(sp, item));
        esperar(() -> item.equals(sp.getSelectedItem()));
    }

    private static int posicao(Spinner sp, String item) {
        for (int i = 0; sp.getAdapter() != null && i < sp.getAdapter().getCount(); i++) {
            if (item.equals(sp.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private static AlertDialog dialogo() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The camera app the photo rows open: it writes a picture of one colour where it is told. */
    private static void cameraInstalada() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.exemplo.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Taps a photo row, chooses Camera, takes the picture and waits for the preview dialog. */
    private static AlertDialog fotografar(Activity a, int linha, int cor) throws Exception {
        a.findViewById(linha).performClick();
        AlertDialog escolha = dialogo();
        escolha.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowActivity.IntentForResult camera = aberta(a, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        Bitmap foto = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        foto.eraseColor(cor);
        android.net.Uri destino = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File arquivo = new File(new File(a.getFilesDir(), "imagens"), destino.getLastPathSegment());
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            foto.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        esperar(() -> dialogo() != escolha && dialogo().isShowing());
        return dialogo();
    }

    /** The next screen opened for a result that matches, skipping the ones opened before it. */
    private static ShadowActivity.IntentForResult aberta(Activity a, java.util.function.Predicate<Intent> qual) {
        ShadowActivity.IntentForResult[] achada = new ShadowActivity.IntentForResult[1];
        esperar(() -> {
            ShadowActivity.IntentForResult proxima;
            while (achada[0] == null && (proxima = shadowOf(a).getNextStartedActivityForResult()) != null) {
                if (qual.test(proxima.intent)) {
                    achada[0] = proxima;
                }
            }
            return achada[0] != null;
        });
        return achada[0];
    }

    private static void usarFoto(AlertDialog previa) {
        previa.findViewById(R.id.imb_usar_cadastro).performClick();
        esperar(() -> !previa.isShowing());
    }

    private static org.json.JSONObject usuario(String email) throws Exception {
        org.json.JSONArray usuarios = new org.json.JSONObject(StandIn.estado()).getJSONArray("usuarios");
        for (int i = 0; i < usuarios.length(); i++) {
            if (email.equals(usuarios.getJSONObject(i).getString("email"))) {
                return usuarios.getJSONObject(i);
            }
        }
        return null;
    }

    private static org.json.JSONArray doUsuario(String colecao, int id) throws Exception {
        org.json.JSONArray todos = new org.json.JSONObject(StandIn.estado()).getJSONArray(colecao);
        org.json.JSONArray seus = new org.json.JSONArray();
        for (int i = 0; i < todos.length(); i++) {
            if (todos.getJSONObject(i).optInt("user_id") == id) {
                seus.put(todos.getJSONObject(i));
            }
        }
        return seus;
    }

    @Test
    public void cadastroCompletoDeCarroDoInicioAoLogin() throws Exception {
        String email = "joao.souza@exemplo.com.br";
        ActivityController<CadastroEtapasActivity> controle = abrirCadastro();
        CadastroEtapasActivity a = controle.get();

        digitar(a, R.id.edtNome, "JOAO PEDRO SOUZA");
        digitar(a, R.id.edtTelefone, "11912345678");
        digitar(a, R.id.edtEmail, email);
        avancar(a, 1);

        a.findViewById(R.id.cb_li_aceite).performClick();
        a.findViewById(R.id.btn_enviar_aceite).performClick();
        String primeiro = ultimoCodigoSms("11912345678");
        a.findViewById(R.id.imb_enviar_codigo).performClick();
        esperar(() -> dialogo() != null && dialogo().isShowing());
        assertEquals("Enviamos um novo código por SMS.", shadowOf(dialogo()).getMessage().toString());
        dialogo().dismiss();
        String codigo = ultimoCodigoSms("11912345678");
        System.out.println("CODIGOS " + primeiro + " " + codigo);
        digitar(a, R.id.edtSMS, codigo);
        avancar(a, 2);

        escolher(a, R.id.sp_veiculos, "Carro");
        escolher(a, R.id.sp_servico, "Carro Particular");
        digitar(a, R.id.edtApelido, "Jota");
        avancar(a, 3);

        digitar(a, R.id.edtPlaca, "KLM2233");
        esperar(() -> "Argo 1.0".equals(((TextView) a.findViewById(R.id.edtModelo)).getText().toString()));
        assertEquals("Fiat", ((TextView) a.findViewById(R.id.edtMarca)).getText().toString());
        avancar(a, 4);

        digitar(a, R.id.edtCPF, "11144477735");
        esperar(() -> a.findViewById(R.id.imb_cpf_correto).getVisibility() == View.VISIBLE);
        digitar(a, R.id.edtDataNascimento, "15031990");
        digitar(a, R.id.edtConfirmarEmail, email);
        digitar(a, R.id.edtSenha, "segredo1");
        digitar(a, R.id.edtSenhaConfirmacao, "segredo1");
        avancar(a, 5);

        digitar(a, R.id.edtCEP, "01310100");
        a.findViewById(R.id.imb_pesquisar).performClick();
        esperar(() -> "Avenida Paulista".equals(((TextView) a.findViewById(R.id.edtEnderecoResidencial)).getText().toString()));
        esperar(() -> "São Paulo".equals(((Spinner) a.findViewById(R.id.sp_cidades)).getSelectedItem()));
        assertEquals("São Paulo", ((Spinner) a.findViewById(R.id.sp_estados)).getSelectedItem());
        digitar(a, R.id.edtNumero, "1000");
        digitar(a, R.id.edtComplemento, "apto 12");
        avancar(a, 6);

        cameraInstalada();
        AlertDialog rosto = fotografar(a, R.id.ll_carregar_foto, Color.RED);
        rosto.findViewById(R.id.imb_cortar_foto).performClick();
        ShadowActivity.IntentForResult corte = aberta(a, i -> i.getComponent() != null);
        System.out.println("CORTE " + corte.intent);
        Activity cortador = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, corte.intent).setup().get();
        System.out.println("CORTE res " + shadowOf(cortador).getResultCode() + " " + shadowOf(cortador).getResultIntent());
        if (shadowOf(cortador).getResultIntent() != null) System.out.println("CORTE extras " + shadowOf(cortador).getResultIntent().getExtras());
        cortador = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, corte.intent).setup().get();
        for (View v : cortador.getWindow().getDecorView().getTouchables()) {
            if (v instanceof android.widget.Button && "Cortar".contentEquals(((android.widget.Button) v).getText())) v.performClick();
        }
        System.out.println("CORTE res2 " + shadowOf(cortador).getResultCode() + " " + shadowOf(cortador).getResultIntent());
        shadowOf(a).receiveResult(corte.intent, shadowOf(cortador).getResultCode(), shadowOf(cortador).getResultIntent());
        esperar(() -> dialogo() != rosto && dialogo().isShowing());
        System.out.println("CORTE titulo " + shadowOf(dialogo()).getTitle());
        usarFoto(dialogo());
        usarFoto(fotografar(a, R.id.tr_foto_cnh, Color.BLUE));
        usarFoto(fotografar(a, R.id.tr_documento_veiculo, Color.GREEN));
        a.findViewById(R.id.txt_termo_uso).performClick();
        System.out.println("TERMOS " + shadowOf(a).getNextStartedActivity());
        ((CheckBox) a.findViewById(R.id.cb_termo_aceite)).setChecked(true);
        avancar(a, 7);

        escolher(a, R.id.sp_bancos, "260 - Nu Pagamentos");
        digitar(a, R.id.edtAgencia, "0001");
        digitar(a, R.id.edtConta, "123456");
        digitar(a, R.id.edtContaDV, "7");
        avancar(a, 8);
        System.out.println("FIM " + ((TextView) a.findViewById(R.id.txt_mensagem)).getText());
        System.out.println("USUARIO " + usuario(email));
    }
}
