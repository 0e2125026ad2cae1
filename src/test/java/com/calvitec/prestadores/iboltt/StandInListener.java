package com.calvitec.prestadores.iboltt;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test helper (surefire's listener, see pom.xml): starts the stand-in backend before the first test
 * class of the run, so that ConfiguracoesConexao, which reads the addresses once, always points at it.
 */
public class StandInListener extends RunListener {

    /**
     * Runs before any test class loads app classes. Later calls to StandIn.iniciar keep this
     * server.
     */
    @Override
    public void testRunStarted(Description description) {
        StandIn.iniciar();
    }
}
