// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: method, path, path parameters, the form fields (urlencoded or multipart), the
 * multipart files, and the x-access-token checks.
 */
class Pedido {

    /**
     * A file part of a multipart body.
     */
    static class Arquivo {
        final String nomeArquivo;
        final String tipo;
        final byte[] bytes;

        Arquivo(String nomeArquivo, String tipo, byte[] bytes) {
            this.nomeArquivo = nomeArquivo;
            this.tipo = tipo;
            this.bytes = bytes;
        }
    }

    final String metodo;
    final String caminho;
    final Map<String, String> parametros = new HashMap<>();
    final Map<String, String> campos = new LinkedHashMap<>();
    final Map<String, Arquivo> arquivos = new LinkedHashMap<>();
    private final String token;
    private final String tipoConteudo;
    private final Armazem armazem;

    Pedido(HttpExchange troca, Armazem armazem) throws IOException {
        this.armazem = armazem;
        metodo = troca.getRequestMethod();
        caminho = troca.getRequestURI().getPath();
        token = troca.getRequestHeaders().getFirst("x-access-token");
        String tipo = troca.getRequestHeaders().getFirst("Content-Type");
        tipoConteudo = tipo == null ? "" : tipo;
        byte[] corpo = lerTudo(troca.getRequestBody());

        String consulta = troca.getRequestURI().getRawQuery();
        if (consulta != null) {
            lerFormulario(consulta);
        }
        if (tipoConteudo.toLowerCase().startsWith("multipart/")) {
            lerMultipart(corpo);
        } else if (corpo.length > 0) {
            lerFormulario(new String(corpo, StandardCharsets.UTF_8));
        }
    }

    boolean multipart() {
        return tipoConteudo.toLowerCase().startsWith("multipart/");
    }

    /**
     * A form field, or "" when not sent.
     */
    String campo(String nome) {
        String valor = campos.get(nome);
        return valor == null ? "" : valor;
    }

    boolean temCampo(String nome) {
        return campos.containsKey(nome);
    }

    int parametroInt(String nome) {
        return inteiro(parametros.get(nome), "Identificador");
    }

    /**
     * The text as an integer; 400 with the given title when it isn't one.
     */
    static int inteiro(String texto, String titulo) {
        try {
            return Integer.parseInt(texto.trim());
        } catch (Exception e) {
            throw Resposta.falha(400, titulo, titulo + " inválido: \"" + texto + "\".");
        }
    }

    String parametro(String nome) {
        return parametros.get(nome);
    }

    String cabecalhoToken() {
        return token;
    }

    /**
     * The user of the x-access-token; 401 when the header is missing, empty or unknown.
     */
    ObjectNode usuarioDoToken() {
        ObjectNode usuario = token == null ? null : armazem.usuarioDoToken(token);
        if (usuario == null) {
            throw Resposta.naoAutorizado();
        }
        return usuario;
    }

    /**
     * The token's user, which must be the user named in the path or form.
     */
    ObjectNode usuarioDoToken(int idUsuario) {
        ObjectNode usuario = usuarioDoToken();
        if (usuario.path("id").asInt() != idUsuario) {
            throw Resposta.falha(403, "Cadastro", "Este usuário não pertence à sessão.");
        }
        return usuario;
    }

    /**
     * The driver record of the token's user; 401 as above, 403 when the user is no driver.
     */
    ObjectNode motoristaDoToken() {
        ObjectNode motorista = armazem.motoristaDoUsuario(usuarioDoToken().path("id").asInt());
        if (motorista == null) {
            throw Resposta.falha(403, "Motorista", "Usuário sem cadastro de motorista.");
        }
        return motorista;
    }

    /**
     * The token's driver, which must be the driver named in the path or form.
     */
    ObjectNode motoristaDoToken(int idMotorista) {
        ObjectNode motorista = motoristaDoToken();
        if (motorista.path("id").asInt() != idMotorista) {
            throw Resposta.falha(403, "Motorista", "Este motorista não pertence à sessão.");
        }
        return motorista;
    }

    /**
     * The user with that id (404 when unknown), for calls made both during sign-up (the wizard
     * sends no token) and by a logged-in user (who sends one): a token, when sent, must belong to
     * that user; without one, only a user whose sign-up is unfinished (stage below 9) may be
     * changed.
     */
    ObjectNode usuarioDoCadastro(int idUsuario) {
        ObjectNode usuario = armazem.exigir("usuarios", idUsuario, "Usuário");
        if (token != null) {
            usuarioDoToken(idUsuario);
        } else if (usuario.path("stage").asInt() >= 9) {
            throw Resposta.naoAutorizado();
        }
        return usuario;
    }

    private void lerFormulario(String texto) {
        for (String par : texto.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int igual = par.indexOf('=');
            String nome = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            campos.put(decodificar(nome), decodificar(valor));
        }
    }

    private static String decodificar(String texto) {
        try {
            return URLDecoder.decode(texto, "UTF-8");
        } catch (Exception e) {
            return texto;
        }
    }

    /**
     * multipart/form-data: text parts go to campos, parts with a filename to arquivos.
     */
    private void lerMultipart(byte[] corpo) {
        String limite = null;
        for (String parte : tipoConteudo.split(";")) {
            parte = parte.trim();
            if (parte.startsWith("boundary=")) {
                limite = parte.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (limite == null) {
            return;
        }
        byte[] separador = ("--" + limite).getBytes(StandardCharsets.ISO_8859_1);
        int inicio = indice(corpo, separador, 0);
        while (inicio >= 0) {
            int cabecalhoInicio = inicio + separador.length;
            if (cabecalhoInicio + 2 > corpo.length || (corpo[cabecalhoInicio] == '-' && corpo[cabecalhoInicio + 1] == '-')) {
                break;
            }
            cabecalhoInicio += 2; // CRLF after the boundary
            int fimCabecalho = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), cabecalhoInicio);
            if (fimCabecalho < 0) {
                break;
            }
            int proximo = indice(corpo, separador, fimCabecalho + 4);
            if (proximo < 0) {
                break;
            }
            String cabecalhos = new String(corpo, cabecalhoInicio, fimCabecalho - cabecalhoInicio, StandardCharsets.UTF_8);
            byte[] conteudo = new byte[Math.max(0, proximo - 2 - (fimCabecalho + 4))];
            System.arraycopy(corpo, fimCabecalho + 4, conteudo, 0, conteudo.length);

            String nome = null;
            String nomeArquivo = null;
            String tipo = "application/octet-stream";
            for (String linha : cabecalhos.split("\r\n")) {
                String minuscula = linha.toLowerCase();
                if (minuscula.startsWith("content-disposition:")) {
                    nome = atributo(linha, "name");
                    nomeArquivo = atributo(linha, "filename");
                } else if (minuscula.startsWith("content-type:")) {
                    tipo = linha.substring("content-type:".length()).trim();
                }
            }
            if (nome != null) {
                if (nomeArquivo != null) {
                    arquivos.put(nome, new Arquivo(nomeArquivo, tipo, conteudo));
                } else {
                    campos.put(nome, new String(conteudo, StandardCharsets.UTF_8));
                }
            }
            inicio = proximo;
        }
    }

    private static String atributo(String linha, String nome) {
        for (String parte : linha.split(";")) {
            parte = parte.trim();
            if (parte.startsWith(nome + "=")) {
                return parte.substring(nome.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indice(byte[] dados, byte[] procura, int de) {
        fora:
        for (int i = Math.max(0, de); i <= dados.length - procura.length; i++) {
            for (int j = 0; j < procura.length; j++) {
                if (dados[i + j] != procura[j]) {
                    continue fora;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] lerTudo(InputStream entrada) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int lidos;
        while ((lidos = entrada.read(buffer)) > 0) {
            saida.write(buffer, 0, lidos);
        }
        return saida.toByteArray();
    }
}
