/*
 * Drives the multi-page sign-up wizard CadastroEtapasActivity under Robolectric by typing into
 * fields, tapping the main button and waiting for the ViewPager to reach the expected page index.
 * StandIn is started once and reset before each test; its log gives the SMS codes, and its JSON
 * state is read back per user to check what each step saved. The camera and gallery are supplied
 * by the test: a ResolveInfo registered in limpar makes the capture intent resolvable, fotografar
 * writes a JPEG into the requested output file, and escolherNaGaleria serves one through the
 * Galeria provider. Every wait goes through esperar, which moves the looper clock in 200 ms steps
 * until its condition holds.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.Galeria;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.util.WebViewPDFActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CadastroEtapasActivityTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
        TesteApp.esquecerPastasDoFileProvider();
        // The camera app the photo rows open.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.exemplo.camera";
        camera.activityInfo.name = "Camera";
        // Robolectric's package manager knows no app for ACTION_IMAGE_CAPTURE by default, so this
        // entry lets the capture intent resolve to an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void cadastroCompletoDeCarroDoInicioAoLogin() throws Exception {
        String email = "joao.souza@exemplo.com.br";
        ActivityController<CadastroEtapasActivity> controle = abrirCadastro();
        CadastroEtapasActivity a = controle.get();
        criarConta(a, "JOAO PEDRO SOUZA", "11912345678", email);

        aceitarTermos(a);
        // Asking again sends a second SMS, so the count becomes 2 and the code typed is the latest
        // one.
        a.findViewById(R.id.imb_enviar_codigo).performClick();
        esperar(() -> dialogo() != null && dialogo().isShowing());
        assertEquals("Enviamos um novo código por SMS.", shadowOf(dialogo()).getMessage().toString());
        assertEquals(2, codigosSms("11912345678").size());
        dialogo().dismiss();
        digitar(a, R.id.edtSMS, ultimoCodigoSms("11912345678"));
        avancar(a, 2);

        // Page 3 holds the vehicle data, and a plate StandIn knows fills in model, brand and
        // state.
        escolherVeiculo(a, "Carro", "Carro Particular", "Jota", 3);
        digitar(a, R.id.edtPlaca, "KLM2233");
        esperar(() -> "Argo 1.0".equals(texto(a, R.id.edtModelo)));
        assertEquals("Fiat", texto(a, R.id.edtMarca));
        assertEquals("RJ", texto(a, R.id.edtEstado));
        avancar(a, 4);

        informarDadosPessoais(a, "11144477735", email);

        digitar(a, R.id.edtCEP, "01310100");
        // The city spinner is the wait condition, and street, district and state are read only
        // after it holds.
        a.findViewById(R.id.imb_pesquisar).performClick();
        esperar(() -> "São Paulo".equals(((Spinner) a.findViewById(R.id.sp_cidades)).getSelectedItem()));
        assertEquals("Avenida Paulista", texto(a, R.id.edtEnderecoResidencial));
        assertEquals("Bela Vista", texto(a, R.id.edtBairro));
        assertEquals("São Paulo", ((Spinner) a.findViewById(R.id.sp_estados)).getSelectedItem());
        digitar(a, R.id.edtNumero, "1000");
        digitar(a, R.id.edtComplemento, "apto 12");
        avancar(a, 6);

        // Page 6 holds the documents, and for a car the bike RG row is gone.
        assertEquals(View.GONE, a.findViewById(R.id.tr_documento_bike_rg).getVisibility());
        AlertDialog rosto = fotografar(a, R.id.ll_carregar_foto, Color.RED);
        rosto.findViewById(R.id.imb_cortar_foto).performClick();
        // The face photo goes through CropImageActivity: its intent is caught, the activity is
        // built from it and its "Cortar" button is tapped.
        IntentForResult corte = aberta(a, i -> CropImageActivity.class.getName().equals(i.getComponent().getClassName()));
        Activity cortador = Robolectric.buildActivity(CropImageActivity.class, corte.intent).setup().get();
        // The button is found by its label among the touchable views of the cropper's window.
        for (View botao : cortador.getWindow().getDecorView().getTouchables()) {
            if (botao instanceof Button && "Cortar".contentEquals(((Button) botao).getText())) {
                botao.performClick();
            }
        }
        // Robolectric does not pass results between activities, so the cropper's result code and
        // intent are handed to the wizard by hand.
        shadowOf(a).receiveResult(corte.intent, shadowOf(cortador).getResultCode(), shadowOf(cortador).getResultIntent());
        // The new dialog must differ from the first preview and carry the title for the cropped
        // photo.
        esperar(() -> dialogo() != rosto && dialogo().isShowing());
        assertEquals("Sua foto cortada:", shadowOf(dialogo()).getTitle().toString());
        usarFoto(dialogo());
        usarFoto(fotografar(a, R.id.tr_foto_cnh, Color.BLUE));
        usarFoto(fotografar(a, R.id.tr_documento_veiculo, Color.GREEN));
        // The terms link opens WebViewPDFActivity, and text that starts with the terms heading
        // shows the document was loaded.
        a.findViewById(R.id.txt_termo_uso).performClick();
        Activity termos = Robolectric.buildActivity(WebViewPDFActivity.class, aberta(a, WebViewPDFActivity.class)).setup().get();
        assertTrue(((TextView) termos.findViewById(R.id.txt_termos_uso)).getText().toString().startsWith("TERMOS DE USO"));
        ((CheckBox) a.findViewById(R.id.cb_termo_aceite)).setChecked(true);
        avancar(a, 7);

        escolher(a, R.id.sp_bancos, "260 - Nu Pagamentos");
        digitar(a, R.id.edtAgencia, "0001");
        digitar(a, R.id.edtConta, "123456");
        digitar(a, R.id.edtContaDV, "7");
        avancar(a, 8);
        // Page 8 greets the driver by the nickname given on page 3.
        assertTrue(texto(a, R.id.txt_mensagem).startsWith("Parabéns, Jota!"));

        a.findViewById(R.id.btn_enviar_ativar_concluir).performClick();
        // The finish button starts InicialActivity; from there the test logs in through
        // LoginActivity with the new account and expects IbolttActivity.
        Activity inicial = Robolectric.buildActivity(InicialActivity.class, aberta(a, InicialActivity.class)).setup().get();
        inicial.findViewById(R.id.btn_entrar).performClick();
        Activity login = Robolectric.buildActivity(LoginActivity.class, aberta(inicial, LoginActivity.class)).setup().get();
        assertEquals(IbolttActivity.class.getName(), TesteApp.entrar(login, email, "segredo1").getComponent().getClassName());

        // Stage 9 and the records linked by user_id show that every step reached StandIn: vehicle,
        // address, two documents, bank account and an active driver entry.
        JSONObject usuario = usuario(email);
        assertEquals(9, usuario.getInt("stage"));
        assertEquals("11144477735", usuario.getString("cpf"));
        assertFalse(usuario.getString("avatar").isEmpty());
        int id = usuario.getInt("id");
        assertEquals("KLM2233", doUsuario("veiculos", id).getJSONObject(0).getString("plate"));
        JSONObject endereco = doUsuario("enderecos", id).getJSONObject(0);
        assertEquals("Avenida Paulista", endereco.getString("address"));
        assertEquals("apto 12", endereco.getString("complement"));
        assertEquals(2, doUsuario("documentos", id).length());
        JSONObject banco = doUsuario("bancos", id).getJSONObject(0);
        assertEquals("11144477735", banco.getString("cpf"));
        assertEquals(5, banco.getInt("types_bank_id"));
        assertTrue(doUsuario("motoristas", id).getJSONObject(0).getBoolean("active"));

        // The wizard left behind in the back stack ends later: the driver stays logged in.
        controle.pause().stop().destroy();
        // Usuario is read through the destroyed wizard's context and still reports a login with a
        // non-empty token.
        assertTrue(Usuario.getLogado(a));
        assertFalse(Usuario.getToken(a).isEmpty());
    }

    @Test
    public void bicicletaPulaOsDadosDoVeiculoEEnviaARostoEOsDocumentosDeBike() throws Exception {
        String email = "maria.lima@exemplo.com.br";
        CadastroEtapasActivity a = abrirCadastro().get();
        criarConta(a, "MARIA LIMA", "21988887777", email);
        confirmarCelular(a, "21988887777", 2);
        // Choosing Bicicleta shows the bike block and hides the motor vehicle fields on page 3.
        escolherVeiculo(a, "Bicicleta", "Bicicleta", "Mari", 3);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bicileta).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_moto_veiculo).getVisibility());
        avancar(a, 4);
        informarDadosPessoais(a, "39053344705", email);
        informarEndereco(a, "20040002", "Rio de Janeiro");

        // For a bike, page 6 shows the rows tr_documento_bike_rg and tr_documento_bike_comres
        // instead of the CNH row.
        esperar(() -> a.findViewById(R.id.tr_documento_bike_rg).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tr_documento_bike_comres).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tr_foto_cnh).getVisibility());
        usarFoto(fotografar(a, R.id.ll_carregar_foto, Color.RED));
        usarFoto(fotografar(a, R.id.tr_documento_bike_comres, Color.BLUE));
        // The RG picture comes from the gallery, so that path is covered as well as the camera.
        usarFoto(escolherNaGaleria(a, R.id.tr_documento_bike_rg, Color.GREEN));
        ((CheckBox) a.findViewById(R.id.cb_termo_aceite)).setChecked(true);
        avancar(a, 7);

        JSONObject usuario = usuario(email);
        // Stage 8, not 9 as in the car test, which also went through the bank page; two documents
        // are saved, with type ids 5 and 6 in that order, and the face photo is kept as the
        // avatar.
        assertEquals(8, usuario.getInt("stage"));
        assertFalse(usuario.getString("avatar").isEmpty());
        JSONArray documentos = doUsuario("documentos", usuario.getInt("id"));
        assertEquals(2, documentos.length());
        assertEquals(5, documentos.getJSONObject(0).getInt("type_document_id"));
        assertEquals(6, documentos.getJSONObject(1).getInt("type_document_id"));
        assertEquals("Bicicleta", doUsuario("veiculos", usuario.getInt("id")).getJSONObject(0).getString("model"));
    }

    @Test
    public void retomaOCadastroInacabadoNaPaginaDaSuaEtapa() throws Exception {
        String email = "cadastro@exemplo.com.br";
        ActivityController<CadastroEtapasActivity> controle = abrirCadastro();
        CadastroEtapasActivity a = controle.get();
        // An e-mail with an unfinished sign-up brings up the resume dialog instead of creating an
        // account.
        retomar(a, email);
        // After the phone is confirmed, the wizard jumps to page 4, the page of the stored stage,
        // with the e-mail already filled in.
        confirmarCelular(a, "81998765432", 4);
        assertEquals(email, texto(a, R.id.edtEmailInformado));
        informarDadosPessoais(a, "22233344405", email);
        assertEquals(5, usuario(email).getInt("stage"));

        // Two back presses from page 5 are enough to finish the wizard.
        a.onBackPressed();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        controle.pause().stop().destroy();

        // A second wizard resumes the same account and now lands on page 5, skipping the personal
        // data page.
        CadastroEtapasActivity b = abrirCadastro().get();
        retomar(b, email);
        confirmarCelular(b, "81998765432", 5);
        informarEndereco(b, "50030230", "Recife");
        // Page 4 was skipped: the CPF recovered from the server is the one kept for the bank step.
        assertEquals("22233344405", Cadastro.getCPF(b));
        assertEquals(6, usuario(email).getInt("stage"));
    }

    @Test
    public void dadosInvalidosSeguramOUsuarioNaPagina() throws Exception {
        String email = "carla.dias@exemplo.com.br";
        CadastroEtapasActivity a = abrirCadastro().get();
        // A one-word name, a 7-digit phone and an e-mail with no dot in its domain each get an
        // error on their own field, and the pager stays on page 0.
        digitar(a, R.id.edtNome, "CARLA");
        digitar(a, R.id.edtTelefone, "3199887");
        digitar(a, R.id.edtEmail, "carla@dias");
        a.findViewById(R.id.btn_enviar_ativar_concluir).performClick();
        assertEquals("Favor preencher corretamente o campo NOME.", erro(a, R.id.edtNome));
        assertEquals("Favor preencher corretamente o campo CELULAR.", erro(a, R.id.edtTelefone));
        assertEquals("Favor preencher corretamente o campo EMAIL.", erro(a, R.id.edtEmail));
        assertEquals(0, pager(a).getCurrentItem());
        criarConta(a, "CARLA DIAS", "31998877665", email);

        // Sending without ticking the acceptance box shows the read-and-accept message and keeps
        // the code entry hidden.
        a.findViewById(R.id.btn_enviar_aceite).performClick();
        assertEquals(a.getString(R.string.etapa_dois_stepper_fragment_leia_e_aceite), shadowOf(dialogo()).getMessage().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_codigo_ativacao).getVisibility());
        confirmarCelular(a, "31998877665", 2);

        // An unknown plate leaves the form for the user to fill in.
        escolherVeiculo(a, "Moto", "Entrega Moto", "Carlinha", 3);
        digitar(a, R.id.edtPlaca, "ABC1D23");
        // The wait needs both the plate error flag in Cadastro and the plate field enabled again,
        // which shows the lookup has ended.
        esperar(() -> Cadastro.getErroPlaca(a) && a.findViewById(R.id.edtPlaca).isEnabled());
        digitar(a, R.id.edtModelo, "Titan 160");
        digitar(a, R.id.edtMarca, "Honda");
        digitar(a, R.id.edtCor, "Preta");
        digitar(a, R.id.edtEstado, "MG");
        digitar(a, R.id.edtAno, "2023");
        avancar(a, 4);
        JSONObject moto = doUsuario("veiculos", usuario(email).getInt("id")).getJSONObject(0);
        // The typed ABC1D23 is stored with a hyphen after the third character, ABC-1D23.
        assertEquals("ABC-1D23", moto.getString("plate"));
        assertEquals("Titan 160", moto.getString("model"));

        digitar(a, R.id.edtCPF, "12345678900");
        // While the CPF is invalid, the password field stays disabled.
        assertEquals("CPF inválido.", erro(a, R.id.edtCPF));
        assertFalse(a.findViewById(R.id.edtSenha).isEnabled());
        digitar(a, R.id.edtCPF, "");
        digitar(a, R.id.edtCPF, "98765432100");
        esperar(() -> a.findViewById(R.id.imb_cpf_correto).getVisibility() == View.VISIBLE);
        digitar(a, R.id.edtDataNascimento, "02021992");
        digitar(a, R.id.edtConfirmarEmail, email);
        digitar(a, R.id.edtSenha, "segredo1");
        // Mismatched passwords put an error on the confirmation field and keep the pager on page
        // 4.
        digitar(a, R.id.edtSenhaConfirmacao, "segredo2");
        a.findViewById(R.id.btn_enviar_ativar_concluir).performClick();
        assertEquals("Não coincidem.", erro(a, R.id.edtSenhaConfirmacao));
        assertEquals(4, pager(a).getCurrentItem());
        digitar(a, R.id.edtSenhaConfirmacao, "segredo1");
        avancar(a, 5);
        informarEndereco(a, "13015904", "Campinas");

        esperar(() -> a.findViewById(R.id.tr_foto_cnh).getVisibility() == View.VISIBLE);
        ((CheckBox) a.findViewById(R.id.cb_termo_aceite)).setChecked(true);
        // With no photos, one toast appears for each missing photo: face, CNH and vehicle
        // document.
        a.findViewById(R.id.btn_enviar_ativar_concluir).performClick();
        assertTrue(ShadowToast.showedToast("Insere uma foto sua"));
        assertTrue(ShadowToast.showedToast("Envie a foto de sua CNH"));
        assertTrue(ShadowToast.showedToast("Envie a foto do CRLV do Veículo."));
        usarFoto(fotografar(a, R.id.ll_carregar_foto, Color.RED));
        usarFoto(fotografar(a, R.id.tr_foto_cnh, Color.BLUE));
        usarFoto(fotografar(a, R.id.tr_documento_veiculo, Color.GREEN));
        ((CheckBox) a.findViewById(R.id.cb_termo_aceite)).setChecked(false);
        a.findViewById(R.id.btn_enviar_ativar_concluir).performClick();
        assertEquals(a.getString(R.string.etapa_dois_stepper_fragment_leia_e_aceite), shadowOf(dialogo()).getMessage().toString());
        assertEquals(6, pager(a).getCurrentItem());
        assertEquals(0, doUsuario("documentos", usuario(email).getInt("id")).length());
    }

    // ------------------------------------------------------------------ the user's steps

    /** InicialActivity, "Cadastrar-se": the wizard opens on its first page. */
    private static ActivityController<CadastroEtapasActivity> abrirCadastro() {
        Activity inicial = Robolectric.buildActivity(InicialActivity.class).setup().get();
        inicial.findViewById(R.id.btn_cadastrar).performClick();
        // The wizard is built from the intent InicialActivity started, so it receives whatever
        // that intent carries.
        return Robolectric.buildActivity(CadastroEtapasActivity.class, aberta(inicial, CadastroEtapasActivity.class)).setup();
    }

    /**
     * Fills page 0 and waits for page 1; the callers pass e-mails new to StandIn, since a known
     * one brings up the resume dialog instead.
     */
    private static void criarConta(Activity a, String nome, String celular, String email) {
        digitar(a, R.id.edtNome, nome);
        digitar(a, R.id.edtTelefone, celular);
        digitar(a, R.id.edtEmail, email);
        avancar(a, 1);
    }

    /** Page 0 with an e-mail whose sign-up is unfinished: "Sim" resumes it. */
    private static void retomar(Activity a, String email) {
        digitar(a, R.id.edtNome, "ANA PAULA COSTA");
        digitar(a, R.id.edtTelefone, "81998765432");
        digitar(a, R.id.edtEmail, email);
        // The count before sending lets the wait below tell that a new code went out.
        int enviados = codigosSms("81998765432").size();
        a.findViewById(R.id.btn_enviar_ativar_concluir).performClick();
        esperar(() -> dialogo() != null && dialogo().isShowing());
        assertEquals("Usuário já existente. Deseja continuar seu cadastro?", shadowOf(dialogo()).getMessage().toString());
        // The positive button is the "Sim" that resumes the sign-up.
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> pager(a).getCurrentItem() == 1 && codigosSms("81998765432").size() > enviados);
    }

    /**
     * Ticks the box and sends, after which the activation code area must be visible.
     */
    private static void aceitarTermos(Activity a) {
        a.findViewById(R.id.cb_li_aceite).performClick();
        a.findViewById(R.id.btn_enviar_aceite).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_codigo_ativacao).getVisibility());
    }

    /** Accepts the terms and types the code the SMS brought. */
    private static void confirmarCelular(Activity a, String celular, int paginaSeguinte) {
        aceitarTermos(a);
        // The latest code is typed, because resuming or asking again sends more than one.
        digitar(a, R.id.edtSMS, ultimoCodigoSms(celular));
        avancar(a, paginaSeguinte);
    }

    private static void escolherVeiculo(Activity a, String veiculo, String servico, String apelido, int paginaSeguinte) {
        // Both spinners are filled by name through escolher, which waits for their lists to load.
        escolher(a, R.id.sp_veiculos, veiculo);
        escolher(a, R.id.sp_servico, servico);
        digitar(a, R.id.edtApelido, apelido);
        avancar(a, paginaSeguinte);
    }

    private static void informarDadosPessoais(Activity a, String cpf, String email) {
        digitar(a, R.id.edtCPF, cpf);
        // Waits for the CPF check mark before the rest, because the password fields stay disabled
        // while the CPF is invalid; the birth date is typed as digits only.
        esperar(() -> a.findViewById(R.id.imb_cpf_correto).getVisibility() == View.VISIBLE);
        digitar(a, R.id.edtDataNascimento, "15031990");
        digitar(a, R.id.edtConfirmarEmail, email);
        digitar(a, R.id.edtSenha, "segredo1");
        digitar(a, R.id.edtSenhaConfirmacao, "segredo1");
        avancar(a, 5);
    }

    /** Looks the CEP up, waits for its city to be chosen and types the number. */
    private static void informarEndereco(Activity a, String cep, String cidade) {
        digitar(a, R.id.edtCEP, cep);
        a.findViewById(R.id.imb_pesquisar).performClick();
        esperar(() -> cidade.equals(((Spinner) a.findViewById(R.id.sp_cidades)).getSelectedItem()));
        digitar(a, R.id.edtNumero, "10");
        avancar(a, 6);
    }

    /**
     * Taps a photo row and chooses Camera; the camera app writes a picture of one colour into the
     * file it was given and returns. Gives the preview dialog.
     */
    private static AlertDialog fotografar(Activity a, int linha, int cor) throws Exception {
        a.findViewById(linha).performClick();
        AlertDialog escolha = dialogo();
        // In the choice dialog the negative button is Camera and the positive one is Galeria, as
        // escolherNaGaleria uses.
        escolha.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        IntentForResult camera = aberta(a, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        // The wizard sends EXTRA_OUTPUT, and the picture is written under files/imagens using the
        // Uri's last path segment as the file name.
        Uri destino = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64 by 48 bitmap in one colour, saved as JPEG at quality 90, so the photos of a test
        // differ by colour.
        Bitmap foto = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        foto.eraseColor(cor);
        try (FileOutputStream saida = new FileOutputStream(new File(new File(a.getFilesDir(), "imagens"), destino.getLastPathSegment()))) {
            foto.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        // RESULT_OK with an empty intent, since the picture already sits in the output file.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The preview counts only once a dialog other than the choice dialog is showing.
        esperar(() -> dialogo() != escolha && dialogo().isShowing());
        return dialogo();
    }

    /** Taps a photo row and chooses Galeria; the phone's gallery gives back one picture. */
    private static AlertDialog escolherNaGaleria(Activity a, int linha, int cor) throws Exception {
        a.findViewById(linha).performClick();
        AlertDialog escolha = dialogo();
        escolha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        IntentForResult galeria = aberta(a, i -> Intent.ACTION_PICK.equals(i.getAction()));
        // The pick intent must target the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galeria.intent.getData());
        File foto = new File(a.getCacheDir(), "galeria.jpg");
        Bitmap imagem = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        imagem.eraseColor(cor);
        try (FileOutputStream saida = new FileOutputStream(foto)) {
            imagem.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        // The picture's path goes to Galeria through its static caminho field, and Galeria is
        // registered under MediaStore.AUTHORITY, so the content Uri returned below is answered by
        // it.
        Galeria.caminho = foto.getAbsolutePath();
        Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
        shadowOf(a).receiveResult(galeria.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        esperar(() -> dialogo() != escolha && dialogo().isShowing());
        return dialogo();
    }

    private static void usarFoto(AlertDialog previa) {
        // Taps "use" in the preview and waits until the preview closes.
        previa.findViewById(R.id.imb_usar_cadastro).performClick();
        esperar(() -> !previa.isShowing());
    }

    private static void escolher(Activity a, int id, String item) {
        Spinner lista = a.findViewById(id);
        // Waits for the adapter to contain the item, since lists load later, then selects it and
        // waits for the selection to hold.
        esperar(() -> posicao(lista, item) >= 0);
        lista.setSelection(posicao(lista, item));
        esperar(() -> item.equals(lista.getSelectedItem()));
    }

    private static int posicao(Spinner lista, String item) {
        // Linear search with equals over the adapter; the result is -1 when the adapter is null or
        // lacks the item.
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            if (item.equals(lista.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * setText runs the field's TextWatchers, so checks tied to typing run as well.
     */
    private static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /** Taps the main button and waits for the page it leads to. */
    private static void avancar(Activity a, int paginaSeguinte) {
        a.findViewById(R.id.btn_enviar_ativar_concluir).performClick();
        // The main button is disabled or ignored on bad input, so the page index is the only sign
        // of success.
        esperar(() -> pager(a).getCurrentItem() == paginaSeguinte);
    }

    // ------------------------------------------------------------------ looking

    /** Runs the main looper with the clock moving, so the button animations end. */
    private static void esperar(BooleanSupplier condicao) {
        // Each poll moves the looper 200 ms of virtual time before testing, which lets timed
        // animations and posted work finish.
        TesteApp.esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condicao.getAsBoolean();
        });
    }

    private static ViewPager pager(Activity a) {
        return a.findViewById(R.id.pager);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String erro(Activity a, int id) {
        CharSequence erro = ((TextView) a.findViewById(id)).getError();
        // Null when the field has no error.
        return erro == null ? null : erro.toString();
    }

    private static AlertDialog dialogo() {
        // The latest dialog created, which may already be dismissed, so callers check identity and
        // isShowing.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The codes of the SMS the stand-in sent to the phone, oldest first (its log is the inbox). */
    private static List<String> codigosSms(String celular) {
        // Captures the digits after "codigo" on each log line for this phone with +55 in front, in
        // log order.
        return TesteApp.pedidos(StandIn.log(), "SMS para \\+55" + celular + " codigo (\\d+)");
    }

    private static String ultimoCodigoSms(String celular) {
        List<String> codigos = codigosSms(celular);
        // With no SMS logged, get(-1) throws.
        return codigos.get(codigos.size() - 1);
    }

    /** The screen just started (not for a result), of the class; forgets the ones before it. */
    private static Intent aberta(Activity a, Class<?> tela) {
        // Takes the oldest unconsumed start, then clears the rest so the next lookup begins from
        // new starts.
        Intent aberta = shadowOf(a).getNextStartedActivity();
        assertEquals(tela.getName(), aberta.getComponent().getClassName());
        shadowOf(a).clearNextStartedActivities();
        return aberta;
    }

    /** Waits for a screen started for a result that matches; forgets the ones before it. */
    private static IntentForResult aberta(Activity a, Predicate<Intent> qual) {
        // Peeks while waiting, so a start that does not match yet is left in place; once it
        // matches, the same start is taken.
        esperar(() -> shadowOf(a).peekNextStartedActivityForResult() != null
                && qual.test(shadowOf(a).peekNextStartedActivityForResult().intent));
        IntentForResult aberta = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).clearNextStartedActivities();
        return aberta;
    }

    private static JSONObject usuario(String email) throws Exception {
        // Reads StandIn's whole state on every call, so it sees writes made since the last call;
        // fails the test if no user has the e-mail.
        JSONArray usuarios = new JSONObject(StandIn.estado()).getJSONArray("usuarios");
        for (int i = 0; i < usuarios.length(); i++) {
            if (email.equals(usuarios.getJSONObject(i).getString("email"))) {
                return usuarios.getJSONObject(i);
            }
        }
        throw new AssertionError("sem usuário " + email);
    }

    private static JSONArray doUsuario(String colecao, int id) throws Exception {
        JSONArray todos = new JSONObject(StandIn.estado()).getJSONArray(colecao);
        JSONArray seus = new JSONArray();
        for (int i = 0; i < todos.length(); i++) {
            // optInt gives 0 when user_id is missing, so such records match only when id is 0; the
            // collection's order is kept.
            if (todos.getJSONObject(i).optInt("user_id") == id) {
                seus.put(todos.getJSONObject(i));
            }
        }
        return seus;
    }
}
