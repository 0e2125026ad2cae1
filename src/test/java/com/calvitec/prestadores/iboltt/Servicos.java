package com.calvitec.prestadores.iboltt;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

/**
 * Test helper, not a test: Robolectric records the services the app starts (startService,
 * startForegroundService, a fired alarm's PendingIntent) and stops without running them. This runs
 * them as Android would: one instance per class, created at its first start, onStartCommand for
 * each start, onDestroy after stopSelf (once the work already posted has run) or stopService.
 * One per test, naming the services the test follows (the others' starts are dropped); parar() at
 * the end.
 */
public class Servicos {

    /**
     * One controller per service class, keyed by class name, as Android keeps a single instance.
     * The entry is removed on destroy, so the next start creates a fresh instance.
     */
    private final Map<String, ServiceController<? extends Service>> vivos = new HashMap<>();
    /**
     * Only these classes are run. Starts of any other class are still taken from the queue and
     * dropped.
     */
    private final Set<String> seguidos = new HashSet<>();
    /**
     * Start ids are shared by all classes and never reset, so each onStartCommand gets a new,
     * increasing startId to match against stopSelf(id).
     */
    private int inicios = 0;

    public Servicos(Class<?>... classes) {
        for (Class<?> classe : classes) {
            seguidos.add(classe.getName());
        }
    }

    /**
     * Runs every start and stop recorded so far, and those they cause.
     */
    public void rodar() {
        Application app = RuntimeEnvironment.getApplication();
        boolean houve = true;
        // Repeats until a whole pass finds nothing, because starting or destroying a service can
        // record further starts and stops that the next pass picks up.
        while (houve) {
            houve = false;
            Intent parada;
            // Within a pass, the stops recorded so far are handled before the starts.
            while ((parada = shadowOf(app).getNextStoppedService()) != null) {
                destruir(parada.getComponent().getClassName());
                houve = true;
            }
            Intent inicio;
            while ((inicio = shadowOf(app).getNextStartedService()) != null) {
                iniciar(inicio);
                houve = true;
            }
        }
    }

    /**
     * The running instance of the class, or null.
     */
    public <T extends Service> T instancia(Class<T> classe) {
        ServiceController<? extends Service> controle = vivos.get(classe.getName());
        return controle == null ? null : classe.cast(controle.get());
    }

    /**
     * Fires the next alarm the app set for the service class (as the time coming would), then runs
     * what it started; false when there is none.
     */
    public boolean alarme(Class<? extends Service> classe) {
        AlarmManager alarmes = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager sombra = shadowOf(alarmes);
        for (ShadowAlarmManager.ScheduledAlarm alarme : sombra.getScheduledAlarms()) {
            // Alarms set with a listener have no PendingIntent and are skipped. Only the first
            // matching alarm fires.
            if (alarme.operation != null && classe.getName().equals(
                    shadowOf(alarme.operation).getSavedIntent().getComponent().getClassName())) {
                sombra.fireAlarm(alarme);
                rodar();
                return true;
            }
        }
        return false;
    }

    /**
     * Destroys every running service.
     */
    public void parar() {
        // Keys are copied first because destruir removes from the map. Iterating keySet directly
        // would throw ConcurrentModificationException.
        for (String classe : vivos.keySet().toArray(new String[0])) {
            destruir(classe);
        }
    }

    private void iniciar(Intent intent) {
        String classe = intent.getComponent().getClassName();
        if (!seguidos.contains(classe)) {
            return;
        }
        ServiceController<? extends Service> controle = vivos.get(classe);
        // Created only at the first start. Later starts reuse the instance and only call
        // onStartCommand.
        if (controle == null) {
            try {
                controle = Robolectric.buildService(Class.forName(classe).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                // The intent names a class that is not on the test classpath.
                throw new IllegalStateException(e);
            }
            vivos.put(classe, controle);
        }
        int id = ++inicios;
        // Flags are 0. The id is the startId the service may hand back to stopSelf.
        controle.withIntent(intent).startCommand(0, id);
        ShadowService sombra = shadowOf(controle.get());
        // stopSelf() ends the service, and so does stopSelf(id) with this latest id. An older id
        // leaves it running.
        if (sombra.isStoppedBySelf() || sombra.getStopSelfId() == id) {
            // Lets the work the service already posted run before onDestroy, as Android would.
            shadowOf(Looper.getMainLooper()).idle();
            destruir(classe);
        }
    }

    private void destruir(String classe) {
        // Removed before destroying, so a stop for a service not running, or a second stop, does
        // nothing.
        ServiceController<? extends Service> controle = vivos.remove(classe);
        if (controle != null) {
            controle.destroy();
        }
    }
}
