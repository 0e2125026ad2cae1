package com.calvitec.prestadores.iboltt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitec.prestadores.iboltt.fragment.DadosCorridaFragmentMultiple;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Test helper, not a test: the seed driver logs in and accepts open rides in the drawer's
 * open-rides list ("Aceitar", then "Sim" for another or "Não"), as a user would; the main screen
 * the app opens afterwards shows the ride(s).
 */
public class CorridaAceita {

    /**
     * The lifecycle of the last main screen opened by principal (to pause and resume it).
     */
    public static ActivityController<IbolttActivity> controle;

    private static int marca;

    /**
     * The stand-in's log since the last aceitar began (request lines "HTTP PUT /path -> 200",
     * socket events "SOCKET init-chat {...}").
     */
    public static String pedidos() {
        return TesteApp.logDesde(marca);
    }

    /**
     * Accepts the rows whose origin contains each text, in order, and returns the main screen the
     * app opens after the last one.
     */
    public static AppCompatActivity aceitar(String... origens) {
        marca = StandIn.log().length();
        // the sound a refreshed ride plays: Robolectric's MediaPlayer only prepares known sources
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/raw/novacorrida"), new ShadowMediaPlayer.MediaInfo(300, 0));
        AppCompatActivity lista = Gaveta.abrir(R.id.nav_corridas_em_aberto);
        RecyclerView linhas = lista.findViewById(R.id.rv_corridas_aberto);
        for (int i = 0; i < origens.length; i++) {
            String origem = origens[i];
            View[] linha = new View[1];
            TesteApp.esperar(() -> (linha[0] = linha(linhas, origem)) != null);
            linha[0].findViewById(R.id.btn_aceitar).performClick();
            if (i == 0) {
                TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog
                        .getLatestAlertDialog()).getMessage().toString().startsWith("Deseja aceitar mais uma"));
                ShadowAlertDialog.getLatestAlertDialog().getButton(origens.length == 1
                        ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        return principal(aberta(lista));
    }

    /**
     * Starts IbolttActivity with the intent the app sent and waits for its screen in R.id.main.
     */
    public static AppCompatActivity principal(Intent intent) {
        controle = Robolectric.buildActivity(IbolttActivity.class, intent).setup();
        AppCompatActivity principal = controle.get();
        TesteApp.esperar(() -> principal.getSupportFragmentManager().findFragmentById(R.id.main) != null);
        return principal;
    }

    /**
     * The next screen the activity opened, past the system's permission requests.
     */
    public static Intent aberta(Activity tela) {
        Intent[] aberta = new Intent[1];
        TesteApp.esperar(() -> {
            do {
                aberta[0] = shadowOf(tela).getNextStartedActivity();
            } while (aberta[0] != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(aberta[0].getAction()));
            return aberta[0] != null;
        });
        return aberta[0];
    }

    /**
     * The screen shown in the main screen's R.id.main.
     */
    public static Fragment tela(AppCompatActivity principal) {
        return principal.getSupportFragmentManager().findFragmentById(R.id.main);
    }

    /**
     * The view of the tab showing the given slot, when the main screen shows two rides.
     */
    public static View aba(AppCompatActivity principal, int slot) {
        for (Fragment f : tela(principal).getChildFragmentManager().getFragments()) {
            if (f instanceof DadosCorridaFragmentMultiple && ((DadosCorridaFragmentMultiple) f).indexCorrida == slot) {
                return f.getView();
            }
        }
        throw new AssertionError("sem aba da corrida " + slot);
    }

    /**
     * Taps the positive button of the open question and runs the main thread only until the task
     * it starts has sent its request (the stand-in logged a line holding pedido), so the server's
     * answer is still to be handled.
     */
    public static void confirmarSemEsperarResposta(String pedido) throws InterruptedException {
        int inicio = StandIn.log().length();
        AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == pergunta; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        for (int i = 0; i < 1000 && !TesteApp.logDesde(inicio).contains(pedido); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * The ride as the stand-in stores it.
     */
    public static JSONObject noServidor(int id) throws Exception {
        JSONArray corridas = new JSONObject(StandIn.estado()).getJSONArray("corridas");
        for (int i = 0; i < corridas.length(); i++) {
            if (corridas.getJSONObject(i).getInt("id") == id) {
                return corridas.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The seed driver moves to the taxi service with the car, as the vehicle and service screen
     * sends it (PUT drivers/{id}), before logging in on this device.
     */
    public static void motoristaDeTaxi() throws Exception {
        OkHttpClient cliente = new OkHttpClient();
        String base = System.getProperty("iboltt.api");
        Response login = cliente.newCall(new Request.Builder().url(base + "/api/v1/authenticate").post(new FormBody.Builder()
                .add("email", TesteApp.EMAIL).add("password", TesteApp.SENHA).build()).build()).execute();
        String token = new JSONObject(login.body().string()).getString("token");
        Response troca = cliente.newCall(new Request.Builder().url(base + "/api/v1/drivers/7").addHeader("x-access-token", token)
                .put(new FormBody.Builder().add("vehicle_id", "12").add("service_id", "3").add("cardDiscount", "0")
                        .add("moneyDiscount", "5").build()).build()).execute();
        if (!troca.isSuccessful()) {
            throw new IllegalStateException(troca.body().string());
        }
    }

    private static View linha(RecyclerView linhas, String origem) {
        for (int i = 0; i < linhas.getChildCount(); i++) {
            View linha = linhas.getChildAt(i);
            if (((TextView) linha.findViewById(R.id.txt_endereco_origem)).getText().toString().contains(origem)) {
                return linha;
            }
        }
        return null;
    }
}
