// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The in-memory state: one JSON tree loaded from the seed file (relative dates resolved against
 * today, image paths made absolute on this server), plus the image files it serves. Every read
 * and write happens while holding this object's lock (Rotas and Sockets take it).
 */
class Armazem {

    static final String FORMATO_DATA_HORA = "yyyy-MM-dd HH:mm:ss";
    static final String FORMATO_DIA = "yyyy-MM-dd";

    /**
     * Ride states; the app reads 4 as "accepted, not started" and anything else as started.
     */
    static final int ABERTA = 1;
    static final int ACEITA = 4;
    static final int INICIADA = 5;
    static final int FINALIZADA = 6;
    static final int CANCELADA = 7;

    /**
     * Fields kept by the store only, never sent to the app.
     */
    private static final String[] CAMPOS_INTERNOS_USUARIO = {"senha", "codigoSms"};

    private static final SecureRandom aleatorio = new SecureRandom();

    private ObjectNode estado;
    private final Map<String, byte[]> arquivos = new HashMap<>();
    private final Map<String, String> tiposArquivo = new HashMap<>();
    private String base = "";

    // ---------------------------------------------------------------- loading

    void carregar(String caminhoSemente, String base) throws Exception {
        this.base = base;
        estado = (ObjectNode) Resposta.JSON.readTree(new File(caminhoSemente));
        arquivos.clear();
        tiposArquivo.clear();

        for (JsonNode arquivo : lista("arquivos")) {
            guardarBytes(arquivo.path("nome").asText(), png(96, 96, Integer.parseInt(arquivo.path("cor").asText().substring(1), 16)), "image/png");
        }
        for (ObjectNode usuario : objetos("usuarios")) {
            absoluta(usuario, "avatar");
        }
        for (ObjectNode documento : objetos("documentos")) {
            absoluta(documento, "url");
        }
        for (ObjectNode corrida : objetos("corridas")) {
            resolverDatasCorrida(corrida);
        }
        for (ObjectNode cancelamento : objetos("cancelamentos")) {
            cancelamento.put("date", diaHora(cancelamento.path("diasAtras").asInt(), cancelamento.path("hora").asText()));
            cancelamento.remove("diasAtras");
            cancelamento.remove("hora");
        }
        for (ObjectNode extrato : objetos("extratosSemanais")) {
            Calendar inicio = segundaFeira(Calendar.getInstance());
            inicio.add(Calendar.DAY_OF_MONTH, -7 * extrato.path("semanasAtras").asInt());
            extrato.put("inicio", dia(inicio.getTime()));
            extrato.remove("semanasAtras");
            // a paid statement's payment date: that many days after the week's Monday
            if (extrato.has("baixaDiasDepois")) {
                inicio.add(Calendar.DAY_OF_MONTH, extrato.path("baixaDiasDepois").asInt());
                extrato.put("baixa", dia(inicio.getTime()));
                extrato.remove("baixaDiasDepois");
            }
        }
        for (ObjectNode posicao : objetos("posicoes")) {
            Calendar quando = Calendar.getInstance();
            quando.add(Calendar.MINUTE, -posicao.path("minutosAtras").asInt());
            posicao.put("em", dataHora(quando.getTime()));
            posicao.remove("minutosAtras");
        }
        for (String nome : new String[]{"tokens", "dispositivos", "mensagensChat"}) {
            if (!estado.has(nome)) {
                estado.putArray(nome);
            }
        }
    }

    /**
     * A finished or cancelled ride names its day ("diasAtras") and finishing time ("hora"): it was
     * created 30, accepted 25 and started 20 minutes before. An open ride names how many minutes
     * ago it was created ("minutosAtras").
     */
    private void resolverDatasCorrida(ObjectNode corrida) throws ParseException {
        if (corrida.has("minutosAtras")) {
            Calendar criada = Calendar.getInstance();
            criada.add(Calendar.MINUTE, -corrida.path("minutosAtras").asInt());
            corrida.put("createdAt", dataHora(criada.getTime()));
            corrida.remove("minutosAtras");
        }
        if (corrida.has("diasAtras")) {
            Date fim = lerDataHora(diaHora(corrida.path("diasAtras").asInt(), corrida.path("hora").asText()));
            corrida.put("createdAt", dataHora(new Date(fim.getTime() - 30 * 60000L)));
            corrida.put("acceptedAt", dataHora(new Date(fim.getTime() - 25 * 60000L)));
            corrida.put("startedAt", dataHora(new Date(fim.getTime() - 20 * 60000L)));
            corrida.put(corrida.path("status").asInt() == CANCELADA ? "cancelledAt" : "finishedAt", dataHora(fim));
            corrida.remove("diasAtras");
            corrida.remove("hora");
        }
    }

    private void absoluta(ObjectNode objeto, String campo) {
        String valor = objeto.path(campo).asText("");
        if (valor.startsWith("/arquivos/")) {
            objeto.put(campo, base + valor);
        }
    }

    String comoTexto() {
        try {
            return Resposta.JSON.writerWithDefaultPrettyPrinter().writeValueAsString(estado);
        } catch (Exception e) {
            return estado.toString();
        }
    }

    // ---------------------------------------------------------------- collections

    ObjectNode config() {
        return (ObjectNode) estado.path("config");
    }

    ArrayNode lista(String nome) {
        JsonNode lista = estado.get(nome);
        if (lista == null || !lista.isArray()) {
            lista = estado.putArray(nome);
        }
        return (ArrayNode) lista;
    }

    List<ObjectNode> objetos(String nome) {
        List<ObjectNode> objetos = new ArrayList<>();
        for (JsonNode item : lista(nome)) {
            objetos.add((ObjectNode) item);
        }
        return objetos;
    }

    List<ObjectNode> onde(String nome, String campo, int valor) {
        List<ObjectNode> encontrados = new ArrayList<>();
        for (ObjectNode item : objetos(nome)) {
            if (item.path(campo).isNumber() && item.path(campo).asInt() == valor) {
                encontrados.add(item);
            }
        }
        return encontrados;
    }

    ObjectNode porId(String nome, int id) {
        List<ObjectNode> encontrados = onde(nome, "id", id);
        return encontrados.isEmpty() ? null : encontrados.get(0);
    }

    /**
     * The record with that id, or a 404 with the given title.
     */
    ObjectNode exigir(String nome, int id, String titulo) {
        ObjectNode item = porId(nome, id);
        if (item == null) {
            throw Resposta.falha(404, titulo, titulo + " " + id + " não encontrado.");
        }
        return item;
    }

    int proximoId(String nome) {
        int maior = 0;
        for (JsonNode item : lista(nome)) {
            maior = Math.max(maior, item.path("id").asInt());
        }
        return maior + 1;
    }

    /**
     * Appends a new record with the next id; returns it for the caller to fill.
     */
    ObjectNode novo(String nome) {
        ObjectNode item = lista(nome).addObject();
        item.put("id", proximoId(nome));
        return item;
    }

    /**
     * The first record whose campo is valor, or a new one (next id) holding that campo.
     */
    ObjectNode existenteOuNovo(String nome, String campo, int valor) {
        List<ObjectNode> existentes = onde(nome, campo, valor);
        if (!existentes.isEmpty()) {
            return existentes.get(0);
        }
        ObjectNode item = novo(nome);
        item.put(campo, valor);
        return item;
    }

    // ---------------------------------------------------------------- users, sessions, drivers

    ObjectNode usuarioPorEmail(String email) {
        for (ObjectNode usuario : objetos("usuarios")) {
            if (usuario.path("email").asText().trim().equalsIgnoreCase(email.trim())) {
                return usuario;
            }
        }
        return null;
    }

    /**
     * Phones are compared by their digits, with or without the 55 country code.
     */
    ObjectNode usuarioPorTelefone(String telefone) {
        String procurado = comDdi(telefone);
        for (ObjectNode usuario : objetos("usuarios")) {
            if (!procurado.isEmpty() && procurado.equals(telefoneCompleto(usuario))) {
                return usuario;
            }
        }
        return null;
    }

    static String telefoneCompleto(ObjectNode usuario) {
        return somenteNumeros(usuario.path("ddi").asText() + usuario.path("ddd").asText() + usuario.path("number").asText());
    }

    /**
     * The phone's digits, "55" put first when it has 11 (DDD and number only).
     */
    static String comDdi(String telefone) {
        String numeros = somenteNumeros(telefone);
        return numeros.length() == 11 ? "55" + numeros : numeros;
    }

    /**
     * Splits a 13-digit phone ("55" + DDD + number) into the user's ddi, ddd and number.
     */
    static void guardarTelefone(ObjectNode usuario, String telefone) {
        usuario.put("ddi", telefone.substring(0, 2));
        usuario.put("ddd", telefone.substring(2, 4));
        usuario.put("number", telefone.substring(4));
    }

    String novoToken(int idUsuario) {
        byte[] bytes = new byte[24];
        aleatorio.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        lista("tokens").addObject().put("token", token.toString()).put("user_id", idUsuario).put("createdAt", agora());
        return token.toString();
    }

    ObjectNode usuarioDoToken(String token) {
        for (JsonNode sessao : lista("tokens")) {
            if (sessao.path("token").asText().equals(token)) {
                return porId("usuarios", sessao.path("user_id").asInt());
            }
        }
        return null;
    }

    void encerrarToken(String token) {
        Iterator<JsonNode> sessoes = lista("tokens").elements();
        while (sessoes.hasNext()) {
            if (sessoes.next().path("token").asText().equals(token)) {
                sessoes.remove();
            }
        }
    }

    ObjectNode motoristaDoUsuario(int idUsuario) {
        List<ObjectNode> motoristas = onde("motoristas", "user_id", idUsuario);
        return motoristas.isEmpty() ? null : motoristas.get(0);
    }

    /**
     * The user as the app reads it at login and in the sign-up "user already exists" reply: the
     * user's own fields, TypesUser, Addresses, Documents, Banks, Vehicles and Drivers.
     */
    ObjectNode usuarioCompleto(ObjectNode usuario) {
        ObjectNode objeto = usuario.deepCopy();
        for (String campo : CAMPOS_INTERNOS_USUARIO) {
            objeto.remove(campo);
        }
        int id = usuario.path("id").asInt();
        ArrayNode tipos = objeto.putArray("TypesUser");
        ObjectNode tipo = porId("tiposUsuario", usuario.path("types_user_id").asInt());
        if (tipo != null) {
            tipos.add(tipo.deepCopy());
        }
        objeto.set("Addresses", copias(onde("enderecos", "user_id", id)));
        objeto.set("Documents", copias(onde("documentos", "user_id", id)));
        objeto.set("Banks", copias(onde("bancos", "user_id", id)));
        objeto.set("Vehicles", copias(onde("veiculos", "user_id", id)));
        objeto.set("Drivers", copias(onde("motoristas", "user_id", id)));
        return objeto;
    }

    static ArrayNode copias(List<ObjectNode> itens) {
        ArrayNode lista = Resposta.JSON.createArrayNode();
        for (ObjectNode item : itens) {
            lista.add(item.deepCopy());
        }
        return lista;
    }

    /**
     * Raises the sign-up stage (1 account, 2 phone confirmed, 3 nickname, 4 vehicle, 5 personal
     * data, 6 address, 7 photo, 8 documents, 9 bank: done). Reaching 9 activates the driver.
     */
    void avancarEtapa(ObjectNode usuario, int etapa) {
        if (usuario.path("stage").asInt() < etapa) {
            usuario.put("stage", etapa);
        }
        if (etapa >= 9) {
            ObjectNode motorista = motoristaDoUsuario(usuario.path("id").asInt());
            if (motorista != null && !motorista.path("active").asBoolean()) {
                motorista.put("active", true);
                Registro.linha("Cadastro concluído: motorista " + motorista.path("id").asInt() + " ativado");
            }
        }
    }

    String novoCodigoSms(ObjectNode usuario) {
        String codigo = codigoAleatorio(4);
        usuario.put("codigoSms", codigo);
        Registro.sms("+" + telefoneCompleto(usuario), codigo);
        return codigo;
    }

    /**
     * A random code of that many digits ("0042").
     */
    static String codigoAleatorio(int digitos) {
        return String.format("%0" + digitos + "d", aleatorio.nextInt((int) Math.pow(10, digitos)));
    }

    /**
     * The driver's last position (from the location socket's setLastLocationDriver).
     */
    void registrarPosicao(int idMotorista, double lat, double lng) {
        ObjectNode posicao = existenteOuNovo("posicoes", "driver_id", idMotorista);
        posicao.put("lat", lat);
        posicao.put("lng", lng);
        posicao.put("em", agora());
    }

    // ---------------------------------------------------------------- rides

    static boolean taxi(JsonNode corrida) {
        return corrida.has("RequestTaxiDrivers");
    }

    /**
     * The first request of the ride: RequestTaxiDrivers[0] or RequestDeliveries[0].
     */
    static JsonNode pedido(JsonNode corrida) {
        return (taxi(corrida) ? corrida.path("RequestTaxiDrivers") : corrida.path("RequestDeliveries")).path(0);
    }

    /**
     * The destinations of all the ride's requests, joined with " / ".
     */
    static String destinos(JsonNode corrida) {
        List<String> destinos = new ArrayList<>();
        for (JsonNode pedido : taxi(corrida) ? corrida.path("RequestTaxiDrivers") : corrida.path("RequestDeliveries")) {
            destinos.add(pedido.path("destinationAddresses").asText(""));
        }
        return String.join(" / ", destinos);
    }

    /**
     * 1 Dinheiro, 2 Cartão, 3 Voucher.
     */
    static int pagamento(JsonNode corrida) {
        return pedido(corrida).path("typePayment").asInt(1);
    }

    /**
     * The rides a driver holds (accepted or started), in store order.
     */
    List<ObjectNode> corridasEmAndamento(int idMotorista) {
        List<ObjectNode> corridas = new ArrayList<>();
        for (ObjectNode corrida : onde("corridas", "driver_id", idMotorista)) {
            int status = corrida.path("status").asInt();
            if (status == ACEITA || status == INICIADA) {
                corridas.add(corrida);
            }
        }
        return corridas;
    }

    List<ObjectNode> corridasAbertas(int idServico) {
        List<ObjectNode> corridas = new ArrayList<>();
        for (ObjectNode corrida : onde("corridas", "service_id", idServico)) {
            if (corrida.path("status").asInt() == ABERTA) {
                corridas.add(corrida);
            }
        }
        return corridas;
    }

    /**
     * The driver takes an open ride of the driver's service (holding two at most); taking one
     * already held is a no-op.
     */
    ObjectNode aceitarCorrida(ObjectNode motorista, ObjectNode corrida) {
        int idMotorista = motorista.path("id").asInt();
        if (corridasEmAndamento(idMotorista).contains(corrida)) {
            return corrida;
        }
        if (corrida.path("status").asInt() != ABERTA) {
            throw Resposta.falha(409, "Corrida", "Esta corrida já foi aceita por outro motorista.");
        }
        if (corrida.path("service_id").asInt() != motorista.path("service_id").asInt(-1)) {
            throw Resposta.falha(400, "Corrida", "Esta corrida é de outro serviço.");
        }
        if (corridasEmAndamento(idMotorista).size() >= 2) {
            throw Resposta.falha(409, "Corrida", "Você já tem duas corridas em andamento.");
        }
        corrida.put("status", ACEITA);
        corrida.put("driver_id", idMotorista);
        corrida.put("vehicle_id", motorista.path("vehicle_id").asInt(-1));
        corrida.put("acceptedAt", agora());
        atualizarSituacaoMotorista(motorista);
        Registro.linha("Corrida " + corrida.path("id").asInt() + " aceita pelo motorista " + idMotorista);
        return corrida;
    }

    /**
     * After a ride changes hands: the driver is busy (status false, ocuped true) while holding a
     * ride, free otherwise; the user's running flags follow the held rides.
     */
    void atualizarSituacaoMotorista(ObjectNode motorista) {
        List<ObjectNode> emAndamento = corridasEmAndamento(motorista.path("id").asInt());
        motorista.put("status", emAndamento.isEmpty());
        motorista.put("ocuped", !emAndamento.isEmpty());
        ObjectNode usuario = porId("usuarios", motorista.path("user_id").asInt());
        if (usuario != null) {
            boolean taxi = false;
            boolean entrega = false;
            for (ObjectNode corrida : emAndamento) {
                taxi |= taxi(corrida);
                entrega |= !taxi(corrida);
            }
            usuario.put("running", !emAndamento.isEmpty());
            usuario.put("runningTaxiDriver", taxi);
            usuario.put("runningDelivery", entrega);
        }
    }

    // ---------------------------------------------------------------- files

    /**
     * Keeps an uploaded image and returns the absolute URL it is served at.
     */
    String guardarArquivo(String prefixo, byte[] bytes, String tipo) {
        String extensao = tipo != null && tipo.contains("jpeg") ? ".jpg" : ".png";
        String nome = prefixo + "-" + (arquivos.size() + 1) + extensao;
        guardarBytes(nome, bytes, tipo == null || !tipo.startsWith("image/") ? "image/png" : tipo);
        lista("arquivos").addObject().put("nome", nome).put("bytes", bytes.length);
        return base + "/arquivos/" + nome;
    }

    private void guardarBytes(String nome, byte[] bytes, String tipo) {
        arquivos.put(nome, bytes);
        tiposArquivo.put(nome, tipo);
    }

    byte[] arquivo(String nome) {
        return arquivos.get(nome);
    }

    String tipoArquivo(String nome) {
        return tiposArquivo.get(nome);
    }

    /**
     * A plain one-colour PNG (the seed's images).
     */
    static byte[] png(int largura, int altura, int rgb) {
        try {
            ByteArrayOutputStream linhas = new ByteArrayOutputStream();
            for (int y = 0; y < altura; y++) {
                linhas.write(0);
                for (int x = 0; x < largura; x++) {
                    linhas.write((rgb >> 16) & 0xff);
                    linhas.write((rgb >> 8) & 0xff);
                    linhas.write(rgb & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(linhas.toByteArray());
            deflater.finish();
            ByteArrayOutputStream comprimido = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                comprimido.write(buffer, 0, deflater.deflate(buffer));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            blocoPng(png, "IHDR", ByteBuffer.allocate(13).putInt(largura).putInt(altura)
                    .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            blocoPng(png, "IDAT", comprimido.toByteArray());
            blocoPng(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void blocoPng(ByteArrayOutputStream png, String tipo, byte[] dados) throws Exception {
        png.write(ByteBuffer.allocate(4).putInt(dados.length).array());
        byte[] tipoBytes = tipo.getBytes("US-ASCII");
        png.write(tipoBytes);
        png.write(dados);
        CRC32 crc = new CRC32();
        crc.update(tipoBytes);
        crc.update(dados);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---------------------------------------------------------------- dates and values

    static String agora() {
        return dataHora(new Date());
    }

    static String dataHora(Date data) {
        return new SimpleDateFormat(FORMATO_DATA_HORA, Locale.US).format(data);
    }

    static String dia(Date data) {
        return new SimpleDateFormat(FORMATO_DIA, Locale.US).format(data);
    }

    static Date lerDataHora(String texto) throws ParseException {
        return new SimpleDateFormat(FORMATO_DATA_HORA, Locale.US).parse(texto);
    }

    /**
     * "yyyy-MM-dd" (or longer) to a date; 400 when it isn't one.
     */
    static Date lerDia(String texto) {
        try {
            SimpleDateFormat formato = new SimpleDateFormat(FORMATO_DIA, Locale.US);
            formato.setLenient(false);
            return formato.parse(texto.length() > 10 ? texto.substring(0, 10) : texto);
        } catch (Exception e) {
            throw Resposta.falha(400, "Data", "Data inválida: " + texto);
        }
    }

    /**
     * The day part ("yyyy-MM-dd") of a stored date-time.
     */
    static String diaDe(String dataHora) {
        return dataHora == null || dataHora.length() < 10 ? "" : dataHora.substring(0, 10);
    }

    private static String diaHora(int diasAtras, String hora) {
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_MONTH, -diasAtras);
        return dia(dia.getTime()) + " " + hora + ":00";
    }

    /**
     * The Monday that starts the week of the given day (weeks run Monday to Sunday).
     */
    static Calendar segundaFeira(Calendar dia) {
        Calendar segunda = (Calendar) dia.clone();
        segunda.set(Calendar.HOUR_OF_DAY, 0);
        segunda.set(Calendar.MINUTE, 0);
        segunda.set(Calendar.SECOND, 0);
        segunda.set(Calendar.MILLISECOND, 0);
        int recuo = (segunda.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        segunda.add(Calendar.DAY_OF_MONTH, -recuo);
        return segunda;
    }

    static BigDecimal valor(JsonNode no) {
        try {
            return new BigDecimal(no.asText().trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * "12.50"
     */
    static String decimal(BigDecimal valor) {
        return valor.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * "R$ 12,50" (negative: "-R$ 12,50")
     */
    static String reais(BigDecimal valor) {
        String texto = "R$ " + valor.abs().setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ',');
        return valor.signum() < 0 ? "-" + texto : texto;
    }

    static String somenteNumeros(String texto) {
        return texto == null ? "" : texto.replaceAll("[^0-9]", "");
    }
}
