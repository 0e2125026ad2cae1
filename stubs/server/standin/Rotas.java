// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The routing table: method + path pattern ("/api/v1/drivers/{id}/scores", case-sensitive) to an
 * action. Each action runs holding the store's lock, so HTTP and socket work never interleave.
 */
class Rotas implements HttpHandler {

    interface Acao {
        Resposta executar(Pedido pedido) throws Exception;
    }

    private static class Rota {
        final String metodo;
        final String[] partes;
        final Acao acao;

        Rota(String metodo, String padrao, Acao acao) {
            this.metodo = metodo;
            this.partes = padrao.split("/", -1);
            this.acao = acao;
        }

        boolean casa(Pedido pedido, String[] caminho) {
            if (!metodo.equals(pedido.metodo) || caminho.length != partes.length) {
                return false;
            }
            for (int i = 0; i < partes.length; i++) {
                if (partes[i].startsWith("{") && partes[i].endsWith("}")) {
                    if (caminho[i].isEmpty()) {
                        return false;
                    }
                } else if (!partes[i].equals(caminho[i])) {
                    return false;
                }
            }
            for (int i = 0; i < partes.length; i++) {
                if (partes[i].startsWith("{")) {
                    pedido.parametros.put(partes[i].substring(1, partes[i].length() - 1), caminho[i]);
                }
            }
            return true;
        }
    }

    private final List<Rota> rotas = new ArrayList<>();
    private final Armazem armazem;

    Rotas(Armazem armazem) {
        this.armazem = armazem;
    }

    void get(String padrao, Acao acao) {
        rotas.add(new Rota("GET", padrao, acao));
    }

    void post(String padrao, Acao acao) {
        rotas.add(new Rota("POST", padrao, acao));
    }

    void put(String padrao, Acao acao) {
        rotas.add(new Rota("PUT", padrao, acao));
    }

    @Override
    public void handle(HttpExchange troca) throws IOException {
        Resposta resposta;
        String linha = troca.getRequestMethod() + " " + troca.getRequestURI();
        try {
            Pedido pedido = new Pedido(troca, armazem);
            resposta = despachar(pedido);
        } catch (Resposta.Falha falha) {
            resposta = falha.resposta;
        } catch (Exception e) {
            Registro.linha("ERRO em " + linha + ": " + e);
            resposta = Resposta.mensagem(500, "Erro interno do servidor: " + e.getMessage());
        }
        Registro.linha("HTTP " + linha + " -> " + resposta.status);
        troca.getResponseHeaders().set("Content-Type", resposta.tipo);
        troca.sendResponseHeaders(resposta.status, resposta.corpo.length == 0 ? -1 : resposta.corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(resposta.corpo);
        }
    }

    private Resposta despachar(Pedido pedido) throws Exception {
        String[] caminho = pedido.caminho.split("/", -1);
        for (Rota rota : rotas) {
            pedido.parametros.clear();
            if (rota.casa(pedido, caminho)) {
                synchronized (armazem) {
                    return rota.acao.executar(pedido);
                }
            }
        }
        return Resposta.mensagem(404, "Rota não encontrada: " + pedido.metodo + " " + pedido.caminho);
    }
}
