package com.calvitec.prestadores.iboltt;

import java.lang.reflect.InvocationTargetException;

/**
 * Test helper, not a test: the stand-in backend (stubs/server, standin.ServidorStandIn) reached
 * through the system class loader, so that Netty and the server stay outside Robolectric's sandbox
 * and one server survives across test classes. Call iniciar() before any app class loads (a static
 * initialiser or @BeforeClass): it points ConfiguracoesConexao at the server through the system
 * properties iboltt.api, iboltt.extras and iboltt.socket.
 */
public class StandIn {

    /**
     * Named by string and loaded through the system loader. A direct reference would load the
     * server inside Robolectric's sandbox.
     */
    private static final String SERVIDOR = "standin.ServidorStandIn";

    /**
     * Starts the server on free loopback ports (once per JVM) and sets the three properties.
     */
    public static synchronized void iniciar() {
        // Port 0 asks for free ports. The array holds the API port and then the socket port.
        // synchronized because both the listener and @BeforeClass call this.
        int[] portas = (int[]) chamar("iniciar", new Class<?>[]{int.class, int.class}, 0, 0);
        System.setProperty("iboltt.api", "http://127.0.0.1:" + portas[0]);
        // The API and the extras share one port.
        System.setProperty("iboltt.extras", "http://127.0.0.1:" + portas[0]);
        System.setProperty("iboltt.socket", "http://127.0.0.1:" + portas[1]);
    }

    /**
     * Reloads the seed into the store; ports and socket clients stay.
     */
    public static void reiniciar() {
        chamar("reiniciar", new Class<?>[0]);
    }

    /**
     * The whole store as JSON text.
     */
    public static String estado() {
        return (String) chamar("estado", new Class<?>[0]);
    }

    /**
     * Everything logged so far: request lines, SMS codes ("SMS para +55... codigo 1234"), reset
     * mails, socket events.
     */
    public static String log() {
        return (String) chamar("log", new Class<?>[0]);
    }

    /**
     * Emits a socket event to every connected location socket and chat socket in a ride's room (e.g. "running_delivery" with an
     * offer); jsonArgs is one JSON value or an array of the event's arguments.
     */
    public static void emitir(String evento, String jsonArgs) {
        chamar("emitir", new Class<?>[]{String.class, String.class}, evento, jsonArgs);
    }

    private static Object chamar(String metodo, Class<?>[] tipos, Object... argumentos) {
        try {
            // Looked up through the system loader on every call, so every test class reaches the
            // same class and its static state.
            Class<?> servidor = ClassLoader.getSystemClassLoader().loadClass(SERVIDOR);
            return servidor.getMethod(metodo, tipos).invoke(null, argumentos);
        } catch (InvocationTargetException e) {
            // Unwraps the server's own exception so a test sees it rather than
            // InvocationTargetException. Checked causes are wrapped in IllegalStateException.
            Throwable causa = e.getCause();
            throw causa instanceof RuntimeException ? (RuntimeException) causa : new IllegalStateException(causa);
        } catch (ReflectiveOperationException e) {
            // The server class is not on the system classpath, or no method has this name and
            // these parameter types.
            throw new IllegalStateException("Stand-in indisponível: " + e, e);
        }
    }
}
