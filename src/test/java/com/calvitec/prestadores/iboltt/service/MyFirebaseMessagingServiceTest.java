/*
 * Robolectric tests of MyFirebaseMessagingService fed the way Firebase delivers messages. A JSON
 * string in the "data" field carries a "funcao" that selects the action. NMSG, CANC and NOVAC play
 * a tone from res/raw, post a notification whose tap opens the matching screen, and ride pushes
 * write the history table. STATUSOFF and GETALIVE start SocketLocation, and LOGOUT ends the
 * session and stops the location services. Notifications are read from the shadow
 * NotificationManager by id, and the tap target is read from each notification's PendingIntent.
 */
package com.calvitec.prestadores.iboltt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.Servicos;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.app.MyApplication;
import com.calvitec.prestadores.iboltt.dao.HistoricoDao;
import com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragment;
import com.calvitec.prestadores.iboltt.interfaces.DadosCorridaMultiPontoActivity;
import com.calvitec.prestadores.iboltt.interfaces.ExibeMsgCancelamentoActivity;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.interfaces.InicialActivity;
import com.calvitec.prestadores.iboltt.interfaces.SplashActivity;
import com.calvitec.prestadores.iboltt.interfaces.TelaExibeMensagensAviso;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Pushes de comando (campo "funcao") entregues ao serviço como o Firebase entrega, com um motorista logado.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Servicos servicos = new Servicos(SocketLocation.class);
    private Application app;

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void preparar() {
        StandIn.reiniciar();
        app = RuntimeEnvironment.getApplication();
        // o helper do ORMLite é estático: cada teste abre o banco da sua própria Application
        OpenHelperManager.setHelper(null);
        // o MediaPlayer do Robolectric só prepara fontes conhecidas: os tons de res/raw
        for (int som : new int[]{R.raw.novacorrida, R.raw.cancel, R.raw.novamsg}) {
            // Each tone is registered as 300 ms long, prepared with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + som),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
    }

    @After
    public void fecharSocket() {
        servicos.parar();
        // o socket de localização fala com o stand-in por threads reais: não deixá-lo para o próximo teste
        ((MyApplication) app).getmSocket().close();
    }

    /**
     * Each call creates a new service instance and passes a message with only the "data" key set.
     */
    private static void entregar(String valor) {
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("data", valor).build());
    }

    /**
     * Fails with the id in the message when nothing was posted under that id. A later post under
     * the same id replaces the earlier one.
     */
    private Notification notificacao(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertNotNull("notificação " + id, n);
        return n;
    }

    /**
     * The Intent saved in the content PendingIntent, which is what a tap on the notification would
     * start.
     */
    private static Intent toque(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Drains the started-services queue and returns the class names. A call whose result is
     * ignored simply discards earlier starts.
     */
    private Set<String> iniciados() {
        Set<String> nomes = new HashSet<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            nomes.add(i.getComponent().getClassName());
        }
        return nomes;
    }

    /**
     * The app-wide player must be in STARTED state. Its source resource id shows which tone is
     * playing.
     */
    private int somTocando() {
        ShadowMediaPlayer player = shadowOf(((MyApplication) app).mMediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        return player.getSourceResId();
    }

    @Test
    public void nmsgTocaAvisaEAbreOAvisoComOLink() {
        TesteApp.logar();
        // The notification text keeps only what comes before "Link=", trailing space included. The
        // screen shows that text trimmed and a visible link, and the link opens ACTION_VIEW with
        // the address that followed "Link=".
        entregar("{\"funcao\":\"NMSG\",\"titulo\":\"Central Iboltt\",\"descricao\":\"Pagamento semanal liberado. Link=https://ajuda.exemplo.com.br/pagamentos\"}");

        assertEquals(R.raw.novamsg, somTocando());
        Notification n = notificacao(14);
        assertEquals("Central Iboltt", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pagamento semanal liberado. ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("NOTIFICATION_CHANNEL_ID_NOVA_MENSAGEM", n.getChannelId());

        Intent intent = toque(n);
        assertEquals(TelaExibeMensagensAviso.class.getName(), intent.getComponent().getClassName());
        Activity tela = Robolectric.buildActivity(TelaExibeMensagensAviso.class, intent).setup().get();
        assertEquals("Central Iboltt", texto(tela, R.id.txt_titulo));
        assertEquals("Pagamento semanal liberado.", texto(tela, R.id.txt_mensagem));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.txt_link).getVisibility());
        tela.findViewById(R.id.txt_link).performClick();
        Intent navegador = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals("https://ajuda.exemplo.com.br/pagamentos", navegador.getDataString());
    }

    @Test
    public void cancTocaAvisaEAbreAMensagemDeCancelamento() {
        TesteApp.logar();
        // A cancel push plays the cancel tone, posts on the cancellation channel, and opens a
        // screen showing the description.
        entregar("{\"funcao\":\"CANC\",\"titulo\":\"Cancelamento\",\"descricao\":\"O cliente cancelou a corrida 901.\"}");

        assertEquals(R.raw.cancel, somTocando());
        Notification n = notificacao(15);
        assertEquals("O cliente cancelou a corrida 901.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("NOTIFICATION_CHANNEL_ID_CORRIDA_CANCELAMENTO", n.getChannelId());

        Intent intent = toque(n);
        assertEquals(ExibeMsgCancelamentoActivity.class.getName(), intent.getComponent().getClassName());
        Activity tela = Robolectric.buildActivity(ExibeMsgCancelamentoActivity.class, intent).setup().get();
        assertEquals("O cliente cancelou a corrida 901.", texto(tela, R.id.txt_mensagem));
    }

    /**
     * The %s fills codigo_multiPonto: "2" opens the multi-point ride screen and "1" opens the main
     * screen. Every value is a string except distanciaCliente.
     */
    private static final String NOVAC = "{\"funcao\":\"NOVAC\",\"titulo\":\"Nova Corrida\",\"codigo_multiPonto\":\"%s\",\"id\":\"901\","
            + "\"nome\":\"Maria Souza\",\"descricao\":\"Entrega de documentos\",\"endereco_origem\":\"Rua Augusta, 100\","
            + "\"endereco_destino\":\"Av. Paulista, 1000\",\"valor\":\"18.5\",\"qtdPedidos\":\"2\",\"formaPagto\":\"Dinheiro\","
            + "\"ptoReferencia\":\"Portaria\",\"latitude_origem\":\"-23.55\",\"longitude_origem\":\"-46.65\",\"latitude_destino\":\"-23.56\","
            + "\"longitude_destino\":\"-46.66\",\"complemento_origem\":\"Sala 2\",\"complemento_destino\":\"Bloco B\",\"distanciaCliente\":2.4,"
            + "\"observacao\":\"Frágil\"}";

    @Test
    public void novacTocaAvisaEAbreACorridaMultiPonto() {
        TesteApp.logar();
        // The screen reformats valor "18.5" as "R$ 18.50" and shows distanciaCliente 2.4 as "2.4".
        // The ride id "901" travels as the "id" extra.
        entregar(String.format(NOVAC, "2"));

        assertEquals(R.raw.novacorrida, somTocando());
        Notification n = notificacao(0);
        assertEquals("Você tem uma Nova Corrida! Clique para abrir!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent intent = toque(n);
        assertEquals(DadosCorridaMultiPontoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("901", intent.getStringExtra("id"));
        Activity tela = Robolectric.buildActivity(DadosCorridaMultiPontoActivity.class, intent).setup().get();
        assertEquals("Maria Souza", texto(tela, R.id.txt_nome));
        assertEquals("Rua Augusta, 100", texto(tela, R.id.txt_endereco_origem));
        assertEquals("Av. Paulista, 1000", texto(tela, R.id.txt_endereco_destino));
        assertEquals("2.4", texto(tela, R.id.txt_distancia_cliente));
        assertEquals("R$ 18.50", texto(tela, R.id.txt_valor));
    }

    @Test
    public void novacComCodigo1AbreACorridaUnicaNaTelaPrincipal() {
        // motorista com uma corrida em andamento: a tela principal a mostra
        CorridaAceita.aceitar("Rua Augusta");
        entregar(String.format(NOVAC, "1"));

        Notification n = notificacao(0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's channel must exist, and its PendingIntent must carry FLAG_MUTABLE or
        // FLAG_IMMUTABLE.
        assertNotNull("canal criado", nm.getNotificationChannel(n.getChannelId()));
        assertTrue("mutabilidade explícita (Android 12+)",
                (shadowOf(n.contentIntent).getFlags() & (PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_IMMUTABLE)) != 0);
        Intent intent = toque(n);
        assertEquals(IbolttActivity.class.getName(), intent.getComponent().getClassName());
        // Opening the main screen from the tapped intent shows DadosCorridaFragment.
        assertTrue(CorridaAceita.tela(CorridaAceita.principal(intent)) instanceof DadosCorridaFragment);
    }

    @Test
    public void pushesDeCorridaGravamOHistorico() throws Exception {
        TesteApp.logar();
        entregar(String.format(NOVAC, "2"));
        // The second push uses "title" and "message" keys instead of "data". Both pushes add a
        // history row, read in _id order: the first names the client, the second is the generic
        // notice, and the second has a non-empty date.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("title", "Nova Corrida")
                .addData("message", "{\"running\":{\"running_delivery_id\":55,\"request_id\":12,\"originAddresses\":\"Rua A, 1\","
                        + "\"destinationAddresses\":\"Rua B, 2\",\"totalOrder\":\"22.00\",\"typePayment\":1,"
                        + "\"pointInit\":{\"coordinates\":[-23.55,-46.63]},\"pointFinish\":{\"coordinates\":[-23.56,-46.64]}}}")
                .build());

        List<String[]> historico = HistoricoDao.historicoDao(app)
                .queryRaw("SELECT data, descricao FROM android_historico ORDER BY _id").getResults();
        assertEquals(2, historico.size());
        assertEquals("Corrida Recebida: Maria Souza", historico.get(0)[1]);
        assertEquals("Nova Mensagem de aviso recebida!", historico.get(1)[1]);
        assertFalse(historico.get(1)[0].isEmpty());
    }

    @Test
    public void statusOffEGetAliveReiniciamOEnvioDaLocalizacao() {
        TesteApp.logar();
        // Coordinates are stored before STATUSOFF, so SocketLocation has a position to send.
        Usuario.setLatitude(app, "-23.561");
        Usuario.setLongitude(app, "-46.656");
        int inicio = StandIn.log().length();
        entregar("{\"funcao\":\"STATUSOFF\",\"titulo\":\"Status\"}");

        // peek leaves the queued start in place for rodar, which then runs SocketLocation until
        // its init line appears in the log.
        assertEquals(SocketLocation.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        servicos.rodar();
        TesteApp.esperar(() -> TesteApp.logDesde(inicio).contains("init-driver-loc"));
        // a passada seguinte é a do alarme que o serviço agendou
        assertTrue(servicos.alarme(SocketLocation.class));
        // One second of idling lets the scheduled pass run. Driver 7's position then reads
        // "-23.561,-46.656", latitude and longitude joined by a comma.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TesteApp.esperar(() -> "-23.561,-46.656".equals(SocketLocationTest.posicaoNoServidor(7)));

        // Drains earlier starts so the next check sees only what GETALIVE started.
        iniciados();
        entregar("{\"funcao\":\"GETALIVE\",\"titulo\":\"Status\"}");
        assertTrue(iniciados().contains(SocketLocation.class.getName()));
    }

    @Test
    public void logoutSaiDoAppLocalmente() {
        TesteApp.logar();
        entregar("{\"funcao\":\"LOGOUT\",\"titulo\":\"Sessão encerrada\"}");

        assertFalse(Usuario.getLogado(app));
        Set<String> parados = new HashSet<>();
        // Every stop request is drained, and the result must include all three location services.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            parados.add(i.getComponent().getClassName());
        }
        assertTrue(parados.toString(), parados.containsAll(Arrays.asList(GpsLocation.class.getName(),
                SocketLocation.class.getName(), MonitoramentoService.class.getName())));

        // After LOGOUT, a fresh splash routes to InicialActivity, which shows that the session is
        // gone from storage.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(InicialActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void segundoAvisoAbreASuaPropriaMensagem() {
        TesteApp.logar();
        entregar("{\"funcao\":\"NMSG\",\"titulo\":\"Central\",\"descricao\":\"Primeiro aviso\"}");
        entregar("{\"funcao\":\"NMSG\",\"titulo\":\"Central\",\"descricao\":\"Segundo aviso\"}");
        // Two notices share id 14, and the tapped intent carries the second text in "msgAviso".
        // The same holds for cancellations under id 15 with "msgCancelamento".
        assertEquals("Segundo aviso", toque(notificacao(14)).getStringExtra("msgAviso"));

        entregar("{\"funcao\":\"CANC\",\"descricao\":\"Primeiro cancelamento\"}");
        entregar("{\"funcao\":\"CANC\",\"descricao\":\"Segundo cancelamento\"}");
        assertEquals("Segundo cancelamento", toque(notificacao(15)).getStringExtra("msgCancelamento"));
    }
}
