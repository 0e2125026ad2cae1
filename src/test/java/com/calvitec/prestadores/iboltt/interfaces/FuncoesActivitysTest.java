/*
 * Covers the navigation drawer of the main screen: the fragment or activity each item opens, the
 * status dialog, resending credentials and logging out. Gaveta.abrir returns the main activity
 * after choosing the given item, Gaveta.escolher chooses more items on it, and dialogo and sim
 * wait for the newest AlertDialog and confirm it. Logout is checked from several sides: the logout
 * request, cleared session fields, removed notifications, the start of InicialActivity and a stop
 * request to MonitoramentoService. A later login must then load the new driver's services instead
 * of the cached ones.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.fragment.CorridasAbertoFragment;
import com.calvitec.prestadores.iboltt.fragment.DadosBancariosFragment;
import com.calvitec.prestadores.iboltt.fragment.DadosCadastraisFragment;
import com.calvitec.prestadores.iboltt.fragment.ExtratoDetalhadoFragment;
import com.calvitec.prestadores.iboltt.fragment.HomeFragment;
import com.calvitec.prestadores.iboltt.fragment.MinhasCorridasFragment;
import com.calvitec.prestadores.iboltt.fragment.SobreFragment;
import com.calvitec.prestadores.iboltt.fragment.VeiculoServicoFragment;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.service.MonitoramentoService;
import com.calvitec.prestadores.iboltt.util.FuncoesIboltt;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FuncoesActivitysTest {

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
    }

    private static AlertDialog dialogo() {
        // The dialog may not exist yet when the item is chosen, so the newest one is polled for.
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void sim(AlertDialog dialogo) {
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cadaItemDaGavetaAbreSuaTela() {
        AppCompatActivity principal = Gaveta.abrir(R.id.nav_add_selecionar_veiculo_servico);
        // Each pair is a drawer item and the fragment class it must place in R.id.main; Home comes
        // last so the loop ends on the start screen.
        Object[][] telas = {
                {R.id.nav_add_selecionar_veiculo_servico, VeiculoServicoFragment.class},
                {R.id.nav_add_dados_cadastrais, DadosCadastraisFragment.class},
                {R.id.nav_add_dados_bancarios, DadosBancariosFragment.class},
                {R.id.nav_minhas_corridas, MinhasCorridasFragment.class},
                {R.id.nav_corridas_em_aberto, CorridasAbertoFragment.class},
                {R.id.nav_extrato_detalhado, ExtratoDetalhadoFragment.class},
                {R.id.nav_sobre, SobreFragment.class},
                {R.id.nav_add_home, HomeFragment.class},
        };
        for (Object[] tela : telas) {
            Gaveta.escolher(principal, (Integer) tela[0]);
            assertEquals(tela[1], principal.getSupportFragmentManager().findFragmentById(R.id.main).getClass());
        }

        // This item starts TesteGPS as an activity instead of replacing the fragment.
        Gaveta.escolher(principal, R.id.nav_exibir_analise_rota);
        assertEquals(TesteGPS.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void meuStatusAtualMostraSituacaoPosicaoAtualizacaoEBloqueio() {
        Gaveta.abrir(R.id.nav_meu_status_atual);
        // Also requiring txt_situacao means an unrelated dialog without the status layout does not
        // satisfy the wait.
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_situacao) != null);
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disponível", texto(status, R.id.txt_situacao));
        assertEquals("-23.5613,-46.6565", texto(status, R.id.txt_posicao_servidor));
        // The update time is only matched by shape, two-digit hour and minute, day, month word and
        // four-digit year, since it depends on when the test runs.
        assertTrue(texto(status, R.id.txt_ultima_atualizacao).matches("\\d\\d:\\d\\d do dia \\d+ de \\S+ de \\d{4}"));
        assertEquals("Não.", texto(status, R.id.txt_possui_bloqueio_temporario));
        status.findViewById(R.id.btn_fechar).performClick();
        assertFalse(status.isShowing());
    }

    @Test
    public void reenviarCredenciaisAtualizaOAparelhoEMostraAMensagemDoServidor() throws Exception {
        Gaveta.abrir(R.id.nav_reenviar_credenciais);
        AlertDialog pergunta = dialogo();
        assertEquals("Deseja reenviar suas credencias de acesso ?", shadowOf(pergunta).getMessage().toString());
        sim(pergunta);
        TesteApp.esperar(() -> "Credenciais reenviadas com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        // The resend must store a device for driver 7 with serial -1.
        JSONObject aparelho = new JSONObject(StandIn.estado()).getJSONArray("dispositivos").getJSONObject(0);
        assertEquals(7, aparelho.getInt("driver_id"));
        assertEquals("-1", aparelho.getString("serial"));
    }

    @Test
    public void sairEncerraASessaoNoServidorELimpaOAparelho() {
        AppCompatActivity principal = Gaveta.abrir(R.id.nav_sair);
        // A chat notification is posted first so the logout can be seen to remove it.
        FuncoesIboltt.sendNotificationChat(principal, "Olá");
        NotificationManager avisos = (NotificationManager) principal.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(avisos).size());
        // Drops activity starts made while the screen opened, so the next one read after logout is
        // the logout's own.
        shadowOf(principal).clearNextStartedActivities();

        AlertDialog pergunta = dialogo();
        assertEquals("Deseja sair do Iboltt?", shadowOf(pergunta).getMessage().toString());
        // Marks the log position so only requests made by the logout are searched.
        int inicio = StandIn.log().length();
        sim(pergunta);
        TesteApp.esperar(principal::isFinishing);

        assertEquals(InicialActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Usuario.getLogado(principal));
        assertEquals("", Usuario.getToken(principal));
        assertTrue(TesteApp.logDesde(inicio).contains("GET /api/v1/logout"));
        assertEquals(0, shadowOf(avisos).size());
        // Other services may have been started first; the loop skips them until the
        // MonitoramentoService intent, which must carry stopservice set to true.
        Intent monitoramento = shadowOf(principal).getNextStartedService();
        while (!MonitoramentoService.class.getName().equals(monitoramento.getComponent().getClassName())) {
            monitoramento = shadowOf(principal).getNextStartedService();
        }
        assertTrue(monitoramento.getBooleanExtra("stopservice", false));
    }

    @Test
    public void depoisDeSairOProximoLoginBuscaOsServicosDoNovoMotorista() {
        // Seeds cached services for another vehicle; after logout and a fresh login the header
        // must show the newly loaded service, not this one.
        Motorista.setServicosJson(RuntimeEnvironment.getApplication(),
                "[{\"service_id\":2,\"type_vehicle_id\":2,\"Service\":{\"name\":\"Carro Particular\"}}]");
        AppCompatActivity principal = Gaveta.abrir(R.id.nav_sair);
        sim(dialogo());
        TesteApp.esperar(principal::isFinishing);
        shadowOf(principal).clearNextStartedActivities();

        // TesteApp.logar supplies the intent a fresh IbolttActivity starts with, as after a new
        // login.
        AppCompatActivity outra = Robolectric.buildActivity(IbolttActivity.class, TesteApp.logar()).setup().get();
        View cabecalho = ((NavigationView) outra.findViewById(R.id.navigation_view)).getHeaderView(0);
        TesteApp.esperar(() -> "Serviço: Entrega Moto".equals(TesteApp.texto(cabecalho, R.id.txt_tipo_servico)));
    }

    private static String texto(AlertDialog dialogo, int id) {
        return ((TextView) dialogo.findViewById(id)).getText().toString();
    }
}
