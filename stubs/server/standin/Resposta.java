// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;

/**
 * An HTTP reply, and the shapes genn/AlertasAndroid reads: messages [{"title","message"}] (dialogs,
 * or success toasts), {"message"} (a toast), [{"error":{"message"}}] (a toast; sign-up adds "user").
 */
class Resposta {

    static final ObjectMapper JSON = new ObjectMapper();

    final int status;
    final String tipo;
    final byte[] corpo;

    Resposta(int status, String tipo, byte[] corpo) {
        this.status = status;
        this.tipo = tipo;
        this.corpo = corpo;
    }

    static Resposta json(int status, JsonNode corpo) {
        return new Resposta(status, "application/json; charset=utf-8", corpo.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Resposta ok(JsonNode corpo) {
        return json(200, corpo);
    }

    /**
     * [{"title": titulo, "message": mensagem}]
     */
    static ArrayNode mensagens(String titulo, String mensagem) {
        ArrayNode lista = JSON.createArrayNode();
        lista.addObject().put("title", titulo).put("message", mensagem);
        return lista;
    }

    static Resposta mensagens(int status, String titulo, String mensagem) {
        return json(status, mensagens(titulo, mensagem));
    }

    /**
     * {"message": mensagem}
     */
    static Resposta mensagem(int status, String mensagem) {
        ObjectNode objeto = JSON.createObjectNode();
        objeto.put("message", mensagem);
        return json(status, objeto);
    }

    /**
     * [{"error": {"message": mensagem}}], with "user" when given.
     */
    static Resposta erro(int status, String mensagem, JsonNode usuario) {
        ArrayNode lista = JSON.createArrayNode();
        ObjectNode item = lista.addObject();
        item.putObject("error").put("message", mensagem);
        if (usuario != null) {
            item.set("user", usuario);
        }
        return json(status, lista);
    }

    static Resposta texto(int status, String tipo, String texto) {
        return new Resposta(status, tipo, texto.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Ends an action with the given reply (401, 404, a validation message...).
     */
    static class Falha extends RuntimeException {
        final Resposta resposta;

        Falha(Resposta resposta) {
            super(null, null, false, false);
            this.resposta = resposta;
        }
    }

    static Falha falha(int status, String titulo, String mensagem) {
        return new Falha(mensagens(status, titulo, mensagem));
    }

    static Falha naoAutorizado() {
        return new Falha(mensagem(401, "Sessão expirada. Faça login novamente."));
    }

    /**
     * The text the ride screens recognise to drop their local copy of the ride.
     */
    static Falha corridaInexistente() {
        return new Falha(mensagem(404, "Corrida inexistente!"));
    }
}
