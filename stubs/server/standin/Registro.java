// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The server's log: each request line, the SMS and e-mails a real backend would send, the socket
 * events. Read whole by ServidorStandIn.log(); echoed to the console when run through main.
 */
class Registro {

    private static final StringBuilder texto = new StringBuilder();
    static volatile boolean console = false;

    static void linha(String linha) {
        String completa = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + linha;
        synchronized (texto) {
            texto.append(completa).append('\n');
        }
        if (console) {
            System.out.println(completa);
        }
    }

    static void sms(String telefone, String codigo) {
        linha("SMS para " + telefone + " codigo " + codigo);
    }

    static void email(String para, String assunto, String corpo) {
        linha("E-mail para " + para + " assunto \"" + assunto + "\": " + corpo);
    }

    static String tudo() {
        synchronized (texto) {
            return texto.toString();
        }
    }
}
