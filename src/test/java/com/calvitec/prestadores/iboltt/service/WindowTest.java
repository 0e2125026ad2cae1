/*
 * Drives ride offers from their arrival to accept, decline or timeout. An offer comes either from
 * SocketLocation, built from the intent the app itself started, or from a RemoteMessage handed
 * straight to MyFirebaseMessagingService. abrirOferta then waits for the offer notification,
 * checks that its content intent targets ExibeMensagensAvisoTransparenteActivity, launches that
 * activity and finds the overlay among the window manager's views. Each test then clicks or lets
 * time run out and checks the StandIn log for accept requests, the Corrida and NovaCorrida
 * preferences and the notifications left. iniciada drains Robolectric's queues of started intents,
 * and inicioDoLog limits log checks to the current test.
 */
package com.calvitec.prestadores.iboltt.service;

import static com.calvitec.prestadores.iboltt.TesteApp.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.app.MyApplication;
import com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragment;
import com.calvitec.prestadores.iboltt.interfaces.ExibeMensagensAvisoTransparenteActivity;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.NovaCorrida;
import com.calvitec.prestadores.iboltt.util.FuncoesIboltt;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/**
 * Ride offers: by the location socket or a Firebase push, through the notification and
 * ExibeMensagensAvisoTransparenteActivity to the Window overlay; accept, decline, time out.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {

    /** Ride 102 of the seed as Firebase would push it: the offer inside "running". */
    private static final String PUSH_102 = "{\"running\":{\"company_phone\":\"(11) 3061-4455\","
            + "\"originAddresses\":\"Rua Haddock Lobo, 320 - Cerqueira César\","
            + "\"destinationAddresses\":\"Rua Estados Unidos, 410 - Jardim América\","
            + "\"running_delivery_id\":102,\"request_taxi_id\":-1,\"running_taxi_id\":-1,\"kilometers\":\"1.3\","
            + "\"totalOrder\":\"12.00\",\"user_phone\":\"\",\"company\":\"Pizzaria Bella Napoli\",\"request_id\":1021,"
            + "\"typePayment\":2,\"pointInit\":{\"coordinates\":[-23.5575,-46.6661]},"
            + "\"pointFinish\":{\"coordinates\":[-23.5662,-46.6713]}}}";

    /**
     * Robolectric gives each test a fresh application, so this field points at the current test's
     * one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken after the reset, so logDesde(inicioDoLog) sees only requests made by this test.
     */
    private int inicioDoLog;

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
        inicioDoLog = StandIn.log().length();
        // the device has the app's sound, as on a phone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/raw/novacorrida")),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void desconectar() {
        ((MyApplication) app).getmSocket().close();
    }

    @Test
    public void ofertaPeloSocketAceitaGuardaACorridaNoSlot1EAbreATelaDaCorrida() throws Exception {
        CorridaAceita.principal(TesteApp.logar());
        // the first of the two starts IbolttActivity makes, once the socket onCreate opened is
        // connected: a connect() while it still connects (sendLocation's, or the second start's)
        // can connect it twice, so init-driver-loc and watch-running go out twice and the stand-in
        // offers ride 102 after 101
        Intent servico = iniciada(SocketLocation.class.getName());
        // Built from the queued start intent so the service gets the same extras the app sent;
        // only create() runs before the connect check.
        ServiceController<SocketLocation> location = Robolectric.buildService(SocketLocation.class, servico).create();
        TesteApp.esperar(() -> ((MyApplication) app).getmSocket().connected());
        location.startCommand(0, 1);

        // The socket offer is ride 101; the addresses, price and stored fields below are its
        // values.
        View oferta = abrirOferta();
        assertEquals("Rua Augusta, 1500 - Consolação", texto(oferta, R.id.dialog_info_origem));
        assertEquals("Rua Haddock Lobo, 595 - Cerqueira César / Rua Bela Cintra, 1200 - Consolação",
                texto(oferta, R.id.dialog_info_destino));
        assertEquals("R$ 18.50", texto(oferta, R.id.txt_valor_corrida));
        // Only the format is checked because the countdown keeps running: digits then "s", such as
        // "29s".
        assertTrue(texto(oferta, R.id.txt_segundos).matches("\\d+s"));
        // the offer as stored, with the socket's kilometers, request_id and typePayment
        assertEquals("0.7", NovaCorrida.getKilometers(app));
        assertEquals("1011", NovaCorrida.getRequestId(app));
        assertEquals("1", NovaCorrida.getTypePayment(app));

        // Accepting removes the overlay; esperar polls until the window manager no longer holds
        // that view.
        oferta.findViewById(R.id.fba_aceita).performClick();
        TesteApp.esperar(() -> !aberta(oferta));
        // The accept reaches the server as acceptN followed by ride id 101.
        assertTrue(TesteApp.logDesde(inicioDoLog).contains("/api/v1/runningdelivery/acceptN/101"));
        // Slot 1 of Corrida holds the accepted ride as JSON, bound to driver 7.
        JSONObject corrida = new JSONObject(Corrida.getCorridaJson(app, 1));
        assertEquals(101, corrida.getInt("id"));
        assertEquals(7, corrida.getInt("driver_id"));
        assertTrue(Corrida.getCorridaAceita(app, 1));
        // The offer notification is cancelled once the ride is accepted.
        assertNull(notificacaoDaOferta());

        // Accepting started IbolttActivity; built from that intent, it must show
        // DadosCorridaFragment with the ride's origin.
        AppCompatActivity tela = CorridaAceita.principal(iniciada(IbolttActivity.class.getName()));
        TesteApp.esperar(() -> CorridaAceita.tela(tela) instanceof DadosCorridaFragment);
        assertEquals("Rua Augusta, 1500 - Consolação", texto(tela.getWindow().getDecorView(), R.id.txt_endereco_origem));
    }

    @Test
    public void ofertaPorPushRecusadaFechaSemPedidoEDeixaOAvisoDoChat() {
        TesteApp.logar();
        // Posted first so the test can see that declining cancels only the offer notification and
        // keeps this chat one.
        FuncoesIboltt.sendNotificationChat(app, "Estou no portão");
        // Addresses, price, kilometers and payment type below come from PUSH_102.
        View oferta = ofertaPorPush();
        assertEquals("Rua Haddock Lobo, 320 - Cerqueira César", texto(oferta, R.id.dialog_info_origem));
        assertEquals("Rua Estados Unidos, 410 - Jardim América", texto(oferta, R.id.dialog_info_destino));
        assertEquals("R$ 12.00", texto(oferta, R.id.txt_valor_corrida));
        assertEquals("1.3", NovaCorrida.getKilometers(app));
        assertEquals("2", NovaCorrida.getTypePayment(app));

        oferta.findViewById(R.id.fba_close).performClick();
        TesteApp.esperar(() -> {
            // Each poll advances the main looper a second so delayed work after the close,
            // including the cancel, can run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return !aberta(oferta) && notificacaoDaOferta() == null;
        });
        assertNull(notificacaoDaOferta());
        assertNotNull(notificacoes().getNotification(FuncoesIboltt.NOTIFICATION_ID_CHAT));
        // The flag marking the notice screen as open is cleared after the decline.
        assertFalse(Corrida.getTelaMensagensAvisoAberta(app));
        // No request containing "accept" reaches the server.
        assertFalse(TesteApp.logDesde(inicioDoLog).contains("accept"));
        assertFalse(Corrida.getCorridaAceita(app, 1));
    }

    @Test
    public void ofertaSemRespostaFechaAoFimDoTempoEApagaAOferta() throws Exception {
        TesteApp.logar();
        View oferta = ofertaPorPush();
        // the countdown of the overlay is at its last second
        View.OnClickListener aceitar = shadowOf((View) oferta.findViewById(R.id.fba_aceita)).getOnClickListener();
        Field janela = aceitar.getClass().getDeclaredField("this$0");
        janela.setAccessible(true);
        Field segundos = Window.class.getDeclaredField("pStatus");
        segundos.setAccessible(true);
        Object instancia = janela.get(aceitar);

        TesteApp.esperar(() -> {
            // on every pass: the countdown thread's own pStatus-- can overwrite a single write; at
            // 1 or 0 it is left alone, so the countdown ends
            try {
                if (segundos.getInt(instancia) > 1) {
                    segundos.setInt(instancia, 1);
                }
            } catch (IllegalAccessException e) {
                // Rethrown unchecked so it can leave the lambda.
                throw new IllegalStateException(e);
            }
            return !aberta(oferta) && notificacaoDaOferta() == null;
        });
        // Timing out leaves the stored offer JSON empty.
        assertEquals("", NovaCorrida.getNovaCorridaJson(app));
        assertNull(notificacaoDaOferta());
        assertFalse(Corrida.getTelaMensagensAvisoAberta(app));
        assertFalse(TesteApp.logDesde(inicioDoLog).contains("accept"));
    }

    /** Delivers the push of ride 102 as Firebase does and opens the overlay it leads to. */
    private View ofertaPorPush() {
        // The title and message keys form the data MyFirebaseMessagingService reads; message
        // carries PUSH_102 as a string.
        RemoteMessage push = new RemoteMessage.Builder("iboltt@fcm.googleapis.com")
                .addData("title", "Nova Corrida").addData("message", PUSH_102).build();
        // setupService takes the service through its creation, then onMessageReceived is called
        // directly, as Robolectric delivers no Firebase messages.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push);
        return abrirOferta();
    }

    /** The offer notification is up; tapping through it opens the overlay, whose view is returned. */
    private View abrirOferta() {
        TesteApp.esperar(() -> notificacaoDaOferta() != null);
        // The activity start the app queued for the notice screen.
        Intent rota = iniciada(ExibeMensagensAvisoTransparenteActivity.class.getName());
        // The notification's content intent must point at the same activity, so tapping it leads
        // to the same screen.
        assertEquals(rota.getComponent(), shadowOf(notificacaoDaOferta().contentIntent).getSavedIntent().getComponent());
        // setup() runs create, start and resume; the overlay is then looked up among all views the
        // window manager holds, recognised by fba_aceita.
        Robolectric.buildActivity(ExibeMensagensAvisoTransparenteActivity.class, rota).setup();
        for (View view : janelas().getViews()) {
            if (view.findViewById(R.id.fba_aceita) != null) {
                return view;
            }
        }
        throw new AssertionError("a oferta não apareceu");
    }

    private boolean aberta(View oferta) {
        // Open means the window manager still holds that exact view object.
        return janelas().getViews().contains(oferta);
    }

    private ShadowWindowManagerImpl janelas() {
        return Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    }

    private android.app.Notification notificacaoDaOferta() {
        return notificacoes().getNotification(FuncoesIboltt.NOTIFICATION_ID_NOVA_MENSAGEM_CORRIDA);
    }

    private ShadowNotificationManager notificacoes() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The next started activity or service of that class, waiting for it. */
    private Intent iniciada(String classe) {
        // One-element array so the lambda can hand the found intent out.
        Intent[] achada = new Intent[1];
        TesteApp.esperar(() -> {
            Intent intent;
            // SocketLocation intents come from the started-service queue, all others from the
            // started-activity queue; each read removes an intent, so non-matching ones are
            // dropped and later calls see only newer starts.
            while ((intent = servico(classe) ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity()) != null) {
                // Intents without an explicit component are skipped.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(classe)) {
                    achada[0] = intent;
                    return true;
                }
            }
            // Queue empty: esperar polls again.
            return false;
        });
        return achada[0];
    }

    /**
     * Only SocketLocation is looked up as a service.
     */
    private static boolean servico(String classe) {
        return classe.equals(SocketLocation.class.getName());
    }
}
