package com.calvitec.prestadores.iboltt;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's entry point: starts the stand-in backend, points the app at it, runs AppLauncher under Robolectric. */
public class AppMain {
    public static void main(String[] args) throws Exception {
        // Must run before the launcher starts, so the app reaches a server that is already up.
        StandIn.iniciar();
        Result r = new JUnitCore().run(AppLauncher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("APP finished: " + (r.wasSuccessful() ? "OK" : "FAILED") + " in " + r.getRunTime() + " ms");
        // Exit explicitly with 0 or 1 so the command's status reflects the run, and so leftover
        // threads can't keep the JVM alive.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
