/*
 * Exercises the driver's ride chat against a second socket.io client that plays the customer: that
 * client connects, joins the ride's room with init-chat, and the tests check messages both ways,
 * the notification raised while the chat screen is closed, the dropping of own and repeated
 * messages, and the room being left when a ride is cancelled. SocketChat is handled through the
 * Servicos helper, with servicos.rodar() called at the points where the service has to act and
 * parar called in fechar after each test. recebidas and cliente hold what the customer socket
 * receives and the socket itself; corrida holds the id of the ride whose room both sides use.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.CorridaAceita;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.Servicos;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.app.MyApplication;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Mensagem;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.service.SocketChat;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * The client's side of the room: its app's user id.
     */
    private static final int CLIENTE = 900;

    /**
     * instancia returns the running SocketChat or null once it has stopped, which fechar and the
     * cancellation test rely on.
     */
    private final Servicos servicos = new Servicos(SocketChat.class);
    /**
     * Written from the customer socket's event thread while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<JSONObject> recebidas = new CopyOnWriteArrayList<>();
    private Socket cliente;
    /**
     * Set by corridaAceita or by a test before entrarNaSala or enviarDoCliente, both of which put
     * it in their payloads.
     */
    private int corrida;

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
    }

    @After
    public void fechar() {
        // The chat service disconnects the app's socket, which the next test connects again: its
        // close is let to end first, as socket.io-client can lose a connect made while the last
        // close is still under way.
        boolean conectado = servicos.instancia(SocketChat.class) != null
                && ((MyApplication) RuntimeEnvironment.getApplication()).getmSocket().connected();
        // Marks the current end of the log so only a disconnect written after parar is matched,
        // not one from earlier in the test.
        int inicio = StandIn.log().length();
        servicos.parar();
        // Waited for only when the app's socket was connected; otherwise no disconnect would be
        // logged and the wait could not succeed.
        if (conectado) {
            TesteApp.esperar(() -> TesteApp.logDesde(inicio).contains("SOCKET desconectado"));
        }
        if (cliente != null) {
            // Tests that never joined a room leave cliente null.
            cliente.close();
        }
    }

    @Test
    public void mensagensVaoEVemComOChatAberto() throws Exception {
        AppCompatActivity tela = corridaAceita();
        // The customer joins the room before the driver opens the chat screen.
        entrarNaSala(CLIENTE);
        tela.findViewById(R.id.btn_mensagem).performClick();
        // CorridaAceita.aberta gives the intent the Mensagem button started, so the chat screen
        // gets the ride the main screen passed to it.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, CorridaAceita.aberta(tela)).setup().get();
        assertEquals("Farmácia Central", ((TextView) chat.findViewById(R.id.txt_nome_usuario)).getText().toString());

        ((EditText) chat.findViewById(R.id.edt_mensagem)).setText("Estou chegando");
        chat.findViewById(R.id.imb_enviar).performClick();
        ListView lista = chat.findViewById(R.id.lv_messagem);
        // The driver's own message appears as a right-hand bubble in the list.
        TesteApp.esperar(() -> lista.getAdapter().getCount() == 1);
        assertBalao(lista, 0, "Estou chegando", true);
        // The customer is checked only after servicos.rodar(), and the message must carry the
        // driver's own user id.
        servicos.rodar();
        TesteApp.esperar(() -> !recebidas.isEmpty());
        assertEquals("Estou chegando", recebidas.get(0).getString("message"));
        assertEquals(Usuario.getId(chat), recebidas.get(0).getInt("user_id"));

        // A customer message adds a second, left-hand bubble.
        enviarDoCliente("Pode subir, 8º andar");
        TesteApp.esperar(() -> lista.getAdapter().getCount() == 2);
        assertBalao(lista, 1, "Pode subir, 8º andar", false);
    }

    @Test
    public void chatDaSegundaCorridaConversaNaSalaDela() throws Exception {
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Augusta", "Rua Haddock Lobo");
        // corrida is the second ride's id, so the customer joins that room and its messages carry
        // that id.
        corrida = Corrida.getId(tela, 2);
        servicos.rodar();
        // With two rides the service joins ride 1's room; waiting for that join keeps it from
        // racing the customer's join to ride 2.
        TesteApp.esperar(() -> CorridaAceita.pedidos().contains("SOCKET init-chat {\"running_id\":" + Corrida.getId(tela, 1)));
        entrarNaSala(CLIENTE);
        // The Mensagem button is pressed on the second tab, so the chat opened is the one for ride
        // 2.
        CorridaAceita.aba(tela, 2).findViewById(R.id.btn_mensagem).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, CorridaAceita.aberta(tela)).setup().get();
        ((EditText) chat.findViewById(R.id.edt_mensagem)).setText("Chego em 5 minutos");
        chat.findViewById(R.id.imb_enviar).performClick();
        servicos.rodar();
        TesteApp.esperar(() -> !recebidas.isEmpty());
        // The driver's message lands in ride 2's room even though the service first joined ride
        // 1's.
        assertEquals(corrida, recebidas.get(0).getInt("running_id"));

        enviarDoCliente("Já separamos a pizza");
        ListView lista = chat.findViewById(R.id.lv_messagem);
        TesteApp.esperar(() -> lista.getAdapter().getCount() == 2);
        assertBalao(lista, 1, "Já separamos a pizza", false);
    }

    @Test
    public void comOChatFechadoAMensagemViraNotificacaoEApareceAoAbrir() throws Exception {
        corridaAceita();
        conversaAberta();
        entrarNaSala(CLIENTE);
        // No chat screen exists yet, so the message can only surface as a notification.
        enviarDoCliente("O pedido já está pronto");

        NotificationManager notificacoes = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 11 is where the chat message is expected.
        TesteApp.esperar(() -> shadowOf(notificacoes).getNotification(11) != null);
        Notification aviso = shadowOf(notificacoes).getNotification(11);
        assertEquals("Nova mensagem", shadowOf(aviso).getContentTitle().toString());
        assertEquals("O pedido já está pronto", shadowOf(aviso).getContentText().toString());

        // A tap is simulated by building ChatActivity from the intent saved inside the
        // notification's PendingIntent.
        Intent toque = shadowOf(aviso.contentIntent).getSavedIntent();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toque).setup().get();
        ListView lista = chat.findViewById(R.id.lv_messagem);
        TesteApp.esperar(() -> lista.getAdapter().getCount() == 1);
        assertBalao(lista, 0, "O pedido já está pronto", false);
        // Opening the chat both lists the message received earlier and removes notification 11.
        assertNull(shadowOf(notificacoes).getNotification(11));
    }

    @Test
    public void propriaMensagemDeVoltaEMensagemRepetidaSaoIgnoradas() throws Exception {
        corridaAceita();
        conversaAberta();
        Context app = RuntimeEnvironment.getApplication();
        // Carries the driver's own user id, as if sent from another device of the driver; it must
        // not be stored.
        JSONObject propria = new JSONObject().put("message", "Enviada de outro aparelho").put("running_id", corrida)
                .put("user_id", Usuario.getId(app)).put("messageId", 1);
        JSONObject outra = new JSONObject().put("message", "Já desço").put("running_id", corrida)
                .put("user_id", CLIENTE).put("messageId", 2);
        // emitir sends events to the app's socket without a customer client, so no room join is
        // needed in this test.
        StandIn.emitir("message", propria.toString());
        StandIn.emitir("message", outra.toString());
        // After the first two events only one message is stored, so the own message was dropped.
        TesteApp.esperar(() -> Mensagem.getSizeMessage(app) == 1);
        // The same messageId 2 is sent again, then a new id 3; a count of two with "Já desço" then
        // "Obrigado" shows the repeat was skipped.
        StandIn.emitir("message", outra.toString());
        StandIn.emitir("message", new JSONObject().put("message", "Obrigado").put("running_id", corrida)
                .put("user_id", CLIENTE).put("messageId", 3).toString());
        TesteApp.esperar(() -> Mensagem.getSizeMessage(app) == 2);
        assertEquals("Já desço", Mensagem.getMensagem(app, 0).getMessage());
        assertEquals("Obrigado", Mensagem.getMensagem(app, 1).getMessage());
    }

    @Test
    public void corridaCanceladaFechaASalaDaConversa() throws Exception {
        corridaAceita();
        conversaAberta();
        entrarNaSala(CLIENTE);
        List<Integer> naSala = new CopyOnWriteArrayList<>();
        // connectRoom reports usersOnline; once the driver's side leaves, the customer sees 1.
        cliente.on("connectRoom", args -> naSala.add(((JSONObject) args[0]).optInt("usersOnline")));
        // Building CancelarCorridaActivity without an intent is all this test does to cancel the
        // ride.
        Robolectric.buildActivity(CancelarCorridaActivity.class).setup();
        servicos.rodar();
        TesteApp.esperar(() -> CorridaAceita.pedidos().contains("SOCKET close-chat") && naSala.contains(1));
        // After close-chat the service has stopped, so instancia returns null.
        assertNull(servicos.instancia(SocketChat.class));
    }

    /**
     * Accepts the pharmacy's delivery from the drawer's list; its screen starts the chat service.
     */
    private AppCompatActivity corridaAceita() {
        AppCompatActivity tela = CorridaAceita.aceitar("Rua Augusta");
        corrida = Corrida.getId(tela, 1);
        return tela;
    }

    /**
     * The chat service runs and joins the ride's room.
     */
    private void conversaAberta() {
        servicos.rodar();
        TesteApp.esperar(() -> CorridaAceita.pedidos().contains("SOCKET init-chat {\"running_id\":" + corrida));
    }

    private void entrarNaSala(int usuario) throws Exception {
        IO.Options opcoes = new IO.Options();
        // forceNew gives this client its own connection instead of sharing the app's manager for
        // the same URL, and turning reconnection off keeps a closed client from coming back in
        // later tests.
        opcoes.forceNew = true;
        opcoes.reconnection = false;
        // The socket URL comes from the iboltt.socket system property.
        cliente = IO.socket(System.getProperty("iboltt.socket"), opcoes);
        cliente.on("message", args -> recebidas.add((JSONObject) args[0]));
        cliente.connect();
        cliente.emit("init-chat", new JSONObject().put("running_id", corrida).put("typeService", "delivery").put("user_id", usuario));
        // Waits until the join with this user id appears among the recorded requests.
        TesteApp.esperar(() -> CorridaAceita.pedidos().contains("\"user_id\":" + usuario));
    }

    private void enviarDoCliente(String texto) throws Exception {
        // A customer message: ride id, service type delivery, CLIENTE as sender and the current
        // time in milliseconds.
        cliente.emit("message", new JSONObject().put("message", texto).put("running_id", corrida)
                .put("typeService", "delivery").put("user_id", CLIENTE).put("date", System.currentTimeMillis()));
    }

    /**
     * Driver messages must sit in the right-hand layout and customer messages in the left, with
     * the other side's layout GONE.
     */
    private static void assertBalao(ListView lista, int posicao, String texto, boolean doMotorista) {
        // A null convertView makes the adapter inflate a fresh row, so the check does not depend
        // on what the ListView has already laid out.
        View linha = lista.getAdapter().getView(posicao, null, lista);
        TextView balao = linha.findViewById(doMotorista ? R.id.txt_msg_rigth : R.id.txt_msg_left);
        assertEquals(texto, balao.getText().toString());
        assertEquals(View.VISIBLE, linha.findViewById(doMotorista ? R.id.ll_message_rigth : R.id.ll_message_left).getVisibility());
        assertEquals(View.GONE, linha.findViewById(doMotorista ? R.id.ll_message_left : R.id.ll_message_rigth).getVisibility());
    }
}
