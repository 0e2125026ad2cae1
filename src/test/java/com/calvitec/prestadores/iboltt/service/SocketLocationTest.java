package com.calvitec.prestadores.iboltt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.Gaveta;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.Servicos;
import com.calvitec.prestadores.iboltt.StandIn;
import com.calvitec.prestadores.iboltt.TesteApp;
import com.calvitec.prestadores.iboltt.app.MyApplication;
import com.calvitec.prestadores.iboltt.interfaces.IbolttActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocketLocationTest {

    private final Servicos servicos = new Servicos();

    @BeforeClass
    public static void servidor() {
        StandIn.iniciar();
    }

    @Before
    public void limpar() {
        StandIn.reiniciar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void fechar() {
        servicos.parar();
        ((MyApplication) RuntimeEnvironment.getApplication()).getmSocket().disconnect();
    }

    @Test
    public void posicaoDoGpsChegaAoServidorEApareceNoMeuStatus() {
        Context app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppCompatActivity principal = Robolectric.buildActivity(IbolttActivity.class, TesteApp.logar()).setup().get();
        servicos.rodar();
        TesteApp.esperar(() -> StandIn.log().contains("SOCKET init-driver-loc {\"driver_id\":7}"));
        NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("GPS aguardando localização", texto(shadowOf(notificacoes).getNotification(10)));

        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(-23.5505);
        fixo.setLongitude(-46.6333);
        fixo.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fixo);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(servicos.alarme(SocketLocation.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TesteApp.esperar(() -> StandIn.estado().contains("{\"driver_id\":7,\"lat\":-23.5505,\"lng\":-46.6333"));
        Notification aviso = shadowOf(notificacoes).getNotification(10);
        assertEquals("-23.5505, -46.6333", texto(aviso));
        assertEquals("Nova localização enviada [SIM]", shadowOf(aviso).getBigText().toString());

        Gaveta.escolher(principal, R.id.nav_meu_status_atual);
        TesteApp.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_posicao_servidor) != null);
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("-23.5505,-46.6333", ((TextView) status.findViewById(R.id.txt_posicao_servidor)).getText().toString());
    }

    private static String texto(Notification aviso) {
        return shadowOf(aviso).getContentText().toString();
    }
}
