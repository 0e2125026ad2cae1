// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts and stops the stand-in: HTTP (com.sun.net.httpserver) and socket.io (netty-socketio) on
 * loopback, state from the seed file (system property standin.seed, default
 * stubs/server/seed.json relative to the working directory). Tests reach it through
 * com.calvitec.prestadores.iboltt.StandIn; its inspection methods return Strings so that they
 * cross class loaders.
 */
public class ServidorStandIn {

    private static HttpServer http;
    private static ExecutorService executor;
    private static Sockets sockets;
    private static Armazem armazem;
    private static int portaHttp;
    private static int portaSocket;

    /**
     * Ports from the arguments (HTTP, socket; 0 or none = a free one); prints the two base URLs
     * and runs until killed.
     */
    public static void main(String[] args) throws Exception {
        int portaHttp = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int portaSocket = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        Registro.console = true;
        int[] portas = iniciar(portaHttp, portaSocket);
        System.out.println("Stand-in API:    http://127.0.0.1:" + portas[0]);
        System.out.println("Stand-in socket: http://127.0.0.1:" + portas[1]);
        System.out.println("Seed: " + semente());
        Thread.currentThread().join();
    }

    /**
     * Idempotent: when already running, returns the running ports. 0 = pick a free port.
     *
     * @return {httpPort, socketPort}
     */
    public static synchronized int[] iniciar(int httpPort, int socketPort) {
        if (http != null) {
            return new int[]{portaHttp, portaSocket};
        }
        try {
            armazem = new Armazem();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            portaHttp = http.getAddress().getPort();
            armazem.carregar(semente(), base());

            Rotas rotas = new Rotas(armazem);
            rotas.get("/arquivos/{nome}", pedido -> arquivo(pedido));
            new ApiSessao(armazem).registrar(rotas);
            new ApiCadastro(armazem).registrar(rotas);
            new ApiPerfil(armazem).registrar(rotas);
            new ApiCorridas(armazem).registrar(rotas);
            new ApiGanhos(armazem).registrar(rotas);
            http.createContext("/", rotas);
            executor = Executors.newCachedThreadPool(tarefa -> {
                Thread thread = new Thread(tarefa, "standin-http");
                thread.setDaemon(true);
                return thread;
            });
            http.setExecutor(executor);
            http.start();

            portaSocket = socketPort == 0 ? portaLivre() : socketPort;
            sockets = new Sockets(armazem);
            sockets.iniciar(portaSocket);
            Registro.linha("Stand-in no ar: HTTP " + portaHttp + ", socket " + portaSocket + ", semente " + semente());
            return new int[]{portaHttp, portaSocket};
        } catch (Exception e) {
            parar();
            throw new IllegalStateException("Stand-in não iniciou: " + e, e);
        }
    }

    public static synchronized void parar() {
        if (sockets != null) {
            sockets.parar();
            sockets = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        armazem = null;
    }

    /**
     * Reloads the seed into the store, keeping the ports; socket clients stay connected.
     */
    public static synchronized void reiniciar() {
        if (http == null) {
            iniciar(0, 0);
            return;
        }
        try {
            synchronized (armazem) {
                armazem.carregar(semente(), base());
            }
            sockets.reiniciar();
            Registro.linha("Semente recarregada");
        } catch (Exception e) {
            throw new IllegalStateException("Semente não recarregou: " + e, e);
        }
    }

    /**
     * The whole store as JSON text ("{}" when not running).
     */
    public static String estado() {
        Armazem atual = armazem;
        if (atual == null) {
            return "{}";
        }
        synchronized (atual) {
            return atual.comoTexto();
        }
    }

    /**
     * Everything logged so far: each request line, SMS codes, reset mails, socket events.
     */
    public static String log() {
        return Registro.tudo();
    }

    /**
     * Emits an event to every connected location socket and chat socket in a ride's room; jsonArgs is one JSON value, or a JSON
     * array holding the event's arguments.
     */
    public static void emitir(String evento, String jsonArgs) {
        Sockets atuais = sockets;
        if (atuais == null) {
            throw new IllegalStateException("Stand-in parado");
        }
        atuais.emitir(evento, jsonArgs);
    }

    private static String semente() {
        return System.getProperty("standin.seed", "stubs/server/seed.json");
    }

    private static String base() {
        return "http://127.0.0.1:" + portaHttp;
    }

    private static int portaLivre() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    /**
     * The images the store holds (seed images and uploads), at the URLs it hands out.
     */
    private static Resposta arquivo(Pedido pedido) {
        String nome = pedido.parametro("nome");
        byte[] bytes = armazem.arquivo(nome);
        if (bytes == null) {
            return Resposta.mensagem(404, "Arquivo não encontrado: " + nome);
        }
        return new Resposta(200, armazem.tipoArquivo(nome), bytes);
    }
}
