/*
 * Chat screen for one ride, chosen by the indexCorrida extra, which defaults to 1. Outgoing text
 * goes to the SocketChat service and is echoed into the list at once. Incoming messages arrive
 * through the static returnMessageToServer, so the list view, adapter and message list are static
 * and shared with callers that hold no activity reference. Every append is posted to the main
 * looper, and onResume rebuilds the whole list from the messages stored in Mensagem. The Mensagem
 * chat-open flag is set in onCreate and onResume and cleared in onPause, onDestroy and
 * onBackPressed.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.MessagesListAdapter;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Mensagem;
import com.calvitec.prestadores.iboltt.service.SocketChat;
import com.calvitec.prestadores.iboltt.util.MapUtils;
import com.calvitec.prestadores.iboltt.vo.MessageVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Modulo Chat.
 * Tela para enviar e receber mensagens.
 */
public class ChatActivity extends AppCompatActivity {

    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Static so the static helpers can reach the current screen's list; a new activity instance
     * overwrites them in carregarReferencias, onCreate and onResume.
     */
    private static ListView listView;
    private static MessagesListAdapter adapter;
    private static List<MessageVO> listMessages;
    private ImageButton imbEnviar;
    private TextView txtNomeUsuario;
    private EditText edtMensagem;
    private MapUtils utils;

    private static String nameReturn = null;
    private String name = null;
    private int indexCorrida;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow takes the same path as Back, returning to IbolttActivity.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        indexCorrida = getIntent().getIntExtra("indexCorrida", 1);
        carregarReferencias();
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        nameReturn = intent.getStringExtra("name_return");
        // Botão enviar...
        imbEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-blank text is sent, but the field is cleared either way. Clearing must
                // come after the send, because sendMessageToServer reads the field again.
                if(!edtMensagem.getText().toString().trim().equals("")) {
                    sendMessageToServer(edtMensagem.getText().toString().trim());

                }
                edtMensagem.setText("");
            }
        });

        listMessages = new ArrayList<MessageVO>();
        adapter = new MessagesListAdapter(this, listMessages);
        listView.setAdapter(adapter);

        // A ride with no user, or a blank one, shows the name from Corrida.getEmpresaNomeFantasia;
        // otherwise it shows the user's name.
        if (Corrida.getUsuario(this, indexCorrida) == null || (Corrida.getUsuario(this, indexCorrida) != null && Corrida.getUsuario(this, indexCorrida).trim().equals(""))) {
            txtNomeUsuario.setText(Corrida.getEmpresaNomeFantasia(this, indexCorrida));
        } else {
            txtNomeUsuario.setText(Corrida.getUsuarioNome(this, indexCorrida));
        }
        Mensagem.getMensagem(this, 0);

        // Limpar mensagem que a central mandou para o prestador, quando foi aberto tela de chat.
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(11);
        // [END] Limpar mensagem...
        Mensagem.setTelaChatAberta(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Mensagem.setTelaChatAberta(this, true);
        // Runs on every resume, so the list shown always matches what Mensagem holds, replacing
        // the list and adapter created in onCreate.
        carregarMensagens(this);
    }

    /**
     * Metodo responsável por carregar mensagens no char.
     *
     * @param context
     */
    private static void carregarMensagens(final Context context) {
        // Replaces the shared list and adapter, then replays each stored message from index 0 to
        // size-1 through appendMessage. Those appends are posted to the main looper, so they run
        // after this call returns and in index order: three stored messages are added as 0, 1, 2.
        try {
            listMessages = new ArrayList<MessageVO>();
            adapter = new MessagesListAdapter(context, listMessages);
            // listView is looked up here only if it is still null, which needs context to be an
            // activity whose layout holds lv_messagem.
            if (listView == null) {
                listView = (ListView) ((AppCompatActivity) context).findViewById(R.id.lv_messagem);
            }
            listView.setAdapter(adapter);
            // appending list data into list view
            adapter.notifyDataSetChanged();
        } catch (Exception err) {
            Log.i("JSON-CHAT", "----> errp = " + err);
        }

        int length = Mensagem.getSizeMessage(context);
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                MessageVO msg = Mensagem.getMensagem(context, i);
                appendMessage(msg, context);
            }
        }
    }

    /**
     * Carregas referencias do Layout...
     */
    private void carregarReferencias() {
        imbEnviar = findViewById(R.id.imb_enviar);
        txtNomeUsuario = findViewById(R.id.txt_nome_usuario);
        edtMensagem = (EditText) findViewById(R.id.edt_mensagem);
        listView = (ListView) findViewById(R.id.lv_messagem);
        listView.setItemsCanFocus(false);
        utils = new MapUtils(getApplicationContext());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// esconder o teclado.
    }

    /**
     * Envio mensagem para o servidor...
     *
     * @param message
     */
    private void sendMessageToServer(String message) {

        // Chamando o Service de mensagem para enviar a mensagem para o servidor...
        Intent intent = new Intent(this, SocketChat.class);
        // The service payload is re-read from the field, while the local echo uses the message
        // parameter; the click handler passes the same trimmed text, so they match.
        String mensage = edtMensagem.getText().toString().trim();
        intent.putExtra("MESSAGE_SEND", mensage);
        intent.putExtra("indexCorrida", indexCorrida);
        startService(intent);
        appendMessage(new MessageVO(this.name, message, true, false), this);

    }

    /**
     * Seta a mensagem vinda do servidor...
     *
     * @param message
     * @param context
     */
    public static void returnMessageToServer(MessageVO message, Context context) {
        // Entry point for messages from the server. It may be called off the UI thread because
        // appendMessage posts the work to the main looper.
        appendMessage(message, context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Mensagem.setTelaChatAberta(this, false);
    }

    /**
     * Monta o layout na lista de mensagem.
     *
     * @param m
     * @param context
     */
    private static void appendMessage(final MessageVO m, final Context context) {
        // Used to run on UI thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // With no list yet, m itself is not added; the list is rebuilt from Mensagem
                // storage instead, so m appears only if it is already stored there.
                if (listMessages == null) {
                    carregarMensagens(context);
                } else {
                    listMessages.add(m);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Toca um beep quando chegar uma mensagem do serviço de chat.
     * * @param context
     */
    public static void playBeep(Context context) {
        try {
            // Any failure, such as getRingtone returning null, is caught and only printed, so a
            // missing sound never stops message handling.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mensagem.setTelaChatAberta(this, false);
    }

    /**
     * Back_button padrão do android...
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Mensagem.setTelaChatAberta(this, false);
        Intent i = new Intent(getApplicationContext(), IbolttActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required here;
        // CLEAR_TOP and NO_HISTORY reuse IbolttActivity and keep it out of history.
        getApplicationContext().startActivity(i);
        finish();
    }

}
