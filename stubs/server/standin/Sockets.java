// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * socket.io (netty-socketio) on its own loopback port, for both of the app's sockets.
 * Location: init-driver-loc, watch-running and setLastLocationDriver store the driver's socket,
 * and setLastLocationDriver the driver's position; a free driver watching is offered, once each,
 * the open requests of the driver's service (running_delivery); running_particular_open takes one
 * for the driver (_return / _error).
 * Chat: init-chat joins the ride's room, message is relayed to the room's other members (a stored
 * user's message must carry that user's token, else error-chat), close-chat leaves it.
 */
class Sockets {

    private final Armazem armazem;
    private SocketIOServer servidor;
    /**
     * Location sockets and their drivers.
     */
    private final Map<UUID, Integer> motoristaDoCliente = new ConcurrentHashMap<>();
    /**
     * "driverId:rideId" already offered.
     */
    private final Set<String> ofertadas = ConcurrentHashMap.newKeySet();
    /**
     * Chat sockets: the room each joined.
     */
    private final Map<UUID, String> salaDoCliente = new ConcurrentHashMap<>();

    Sockets(Armazem armazem) {
        this.armazem = armazem;
    }

    void iniciar(int porta) {
        Configuration configuracao = new Configuration();
        configuracao.setHostname("127.0.0.1");
        configuracao.setPort(porta);
        configuracao.setBossThreads(1);
        configuracao.setWorkerThreads(2);
        servidor = new SocketIOServer(configuracao);

        servidor.addConnectListener(cliente -> Registro.linha("SOCKET conectado " + cliente.getSessionId()));
        servidor.addDisconnectListener(cliente -> {
            Registro.linha("SOCKET desconectado " + cliente.getSessionId());
            motoristaDoCliente.remove(cliente.getSessionId());
            sairDaSala(cliente);
        });

        servidor.addEventListener("init-driver-loc", JsonNode.class, (cliente, dados, ack) -> {
            Registro.linha("SOCKET init-driver-loc " + dados);
            synchronized (armazem) {
                ObjectNode motorista = motorista(cliente, dados);
                if (motorista != null) {
                    ObjectNode resposta = Resposta.JSON.createObjectNode();
                    resposta.put("driver_id", motorista.path("id").asInt());
                    resposta.put("message", "Localização conectada.");
                    cliente.sendEvent("testeRetornoLocation", resposta);
                }
            }
        });
        servidor.addEventListener("watch-running", JsonNode.class, (cliente, dados, ack) -> {
            Registro.linha("SOCKET watch-running " + dados);
            synchronized (armazem) {
                ObjectNode motorista = motorista(cliente, dados);
                if (motorista != null) {
                    ofertar(cliente, motorista);
                }
            }
        });
        servidor.addEventListener("setLastLocationDriver", JsonNode.class, (cliente, dados, ack) -> {
            Registro.linha("SOCKET setLastLocationDriver " + dados);
            synchronized (armazem) {
                ObjectNode motorista = motorista(cliente, dados);
                if (motorista != null) {
                    int id = motorista.path("id").asInt();
                    armazem.registrarPosicao(id, dados.path("lat").asDouble(), dados.path("lng").asDouble());
                    cliente.sendEvent("getLastLocationDriver", armazem.onde("posicoes", "driver_id", id).get(0).deepCopy());
                    ofertar(cliente, motorista);
                }
            }
        });
        servidor.addEventListener("running_particular_open", JsonNode.class, (cliente, dados, ack) -> {
            Registro.linha("SOCKET running_particular_open " + dados);
            synchronized (armazem) {
                ObjectNode motorista = motorista(cliente, dados);
                if (motorista == null) {
                    cliente.sendEvent("running_particular_open_error", Resposta.JSON.createObjectNode().put("message", "Motorista desconhecido."));
                    return;
                }
                List<ObjectNode> abertas = armazem.corridasAbertas(motorista.path("service_id").asInt(-1));
                if (abertas.isEmpty()) {
                    cliente.sendEvent("running_particular_open_error", Resposta.JSON.createObjectNode().put("message", "Nenhuma corrida em aberto para o seu serviço."));
                    return;
                }
                try {
                    ObjectNode corrida = armazem.aceitarCorrida(motorista, abertas.get(0));
                    ObjectNode resposta = Resposta.JSON.createObjectNode();
                    resposta.putObject("object").set("object", corrida.deepCopy());
                    cliente.sendEvent("running_particular_open_return", resposta);
                } catch (Resposta.Falha falha) {
                    cliente.sendEvent("running_particular_open_error", Resposta.JSON.readTree(falha.resposta.corpo));
                }
            }
        });

        servidor.addEventListener("init-chat", JsonNode.class, (cliente, dados, ack) -> {
            Registro.linha("SOCKET init-chat " + dados);
            synchronized (armazem) {
                ObjectNode corrida = armazem.porId("corridas", dados.path("running_id").asInt(-1));
                if (corrida == null) {
                    cliente.sendEvent("error-chat", Resposta.JSON.createObjectNode().put("message", "Corrida inexistente!"));
                    return;
                }
                sairDaSala(cliente);
                String sala = sala(dados);
                cliente.joinRoom(sala);
                salaDoCliente.put(cliente.getSessionId(), sala);
                avisarSala(sala, dados.path("running_id").asInt());
            }
        });
        servidor.addEventListener("message", JsonNode.class, (cliente, dados, ack) -> {
            Registro.linha("SOCKET message " + dados);
            synchronized (armazem) {
                String sala = sala(dados);
                if (!sala.equals(salaDoCliente.get(cliente.getSessionId()))) {
                    cliente.sendEvent("error-chat", Resposta.JSON.createObjectNode().put("message", "Entre na conversa da corrida antes de enviar mensagens."));
                    return;
                }
                int idUsuario = dados.path("user_id").asInt(-1);
                ObjectNode usuario = armazem.porId("usuarios", idUsuario);
                if (usuario != null && usuario != armazem.usuarioDoToken(dados.path("token").asText(""))) {
                    cliente.sendEvent("error-chat", Resposta.JSON.createObjectNode().put("message", "Sessão expirada. Faça login novamente."));
                    return;
                }
                JsonNode remetente = remetente(idUsuario, dados.path("running_id").asInt());
                ObjectNode mensagem = armazem.novo("mensagensChat");
                mensagem.put("message", dados.path("message").asText(""));
                mensagem.put("running_id", dados.path("running_id").asInt());
                mensagem.put("typeService", dados.path("typeService").asText(""));
                mensagem.put("user_id", idUsuario);
                mensagem.put("userName", remetente.path("name").asText("Cliente"));
                mensagem.put("date", dados.path("date").asLong());
                mensagem.put("serverDate", System.currentTimeMillis());

                ObjectNode envio = mensagem.deepCopy();
                envio.put("messageId", mensagem.path("id").asInt());
                envio.remove("id");
                envio.put("usersOnline", servidor.getRoomOperations(sala).getClients().size());
                envio.put("time", (int) (System.currentTimeMillis() / 1000));
                envio.put("userImgUrl", remetente.path("avatar").asText(""));
                envio.put("userAvatar", remetente.path("avatar").asText(""));
                envio.put("toUserName", "");
                servidor.getRoomOperations(sala).sendEvent("message", cliente, envio);
            }
        });
        servidor.addEventListener("close-chat", JsonNode.class, (cliente, dados, ack) -> {
            Registro.linha("SOCKET close-chat " + dados);
            sairDaSala(cliente);
        });

        servidor.start();
    }

    void parar() {
        if (servidor != null) {
            servidor.stop();
            servidor = null;
        }
    }

    /**
     * After the seed is reloaded: offers start over.
     */
    void reiniciar() {
        ofertadas.clear();
    }

    /**
     * Emits to every connected location socket and every chat socket in a ride's room (a server
     * push, e.g. a chat message delivered again); jsonArgs is one JSON value or an array of the
     * event's arguments.
     */
    void emitir(String evento, String jsonArgs) {
        Object[] argumentos;
        try {
            JsonNode valor = Resposta.JSON.readTree(jsonArgs);
            if (valor.isArray()) {
                List<Object> lista = new ArrayList<>();
                valor.forEach(lista::add);
                argumentos = lista.toArray();
            } else {
                argumentos = new Object[]{valor};
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("JSON inválido: " + jsonArgs, e);
        }
        int enviados = 0;
        Set<UUID> sessoes = new java.util.HashSet<>(motoristaDoCliente.keySet());
        sessoes.addAll(salaDoCliente.keySet());
        for (UUID sessao : sessoes) {
            SocketIOClient cliente = servidor.getClient(sessao);
            if (cliente != null) {
                cliente.sendEvent(evento, argumentos);
                enviados++;
            }
        }
        Registro.linha("SOCKET emitido " + evento + " " + jsonArgs + " para " + enviados + " socket(s)");
    }

    /**
     * The driver named by driver_id, remembered as this socket's driver; null (logged) when unknown.
     */
    private ObjectNode motorista(SocketIOClient cliente, JsonNode dados) {
        ObjectNode motorista = armazem.porId("motoristas", dados.path("driver_id").asInt(-1));
        if (motorista == null) {
            Registro.linha("SOCKET motorista desconhecido: " + dados);
            return null;
        }
        motoristaDoCliente.put(cliente.getSessionId(), motorista.path("id").asInt());
        return motorista;
    }

    /**
     * An active, free driver holding no ride is offered the first open request of the driver's
     * service not offered to the driver before.
     */
    private void ofertar(SocketIOClient cliente, ObjectNode motorista) {
        int id = motorista.path("id").asInt();
        if (!motorista.path("active").asBoolean() || !motorista.path("status").asBoolean()
                || !armazem.corridasEmAndamento(id).isEmpty()) {
            return;
        }
        for (ObjectNode corrida : armazem.corridasAbertas(motorista.path("service_id").asInt(-1))) {
            if (ofertadas.add(id + ":" + corrida.path("id").asInt())) {
                ObjectNode oferta = oferta(corrida);
                cliente.sendEvent("running_delivery", oferta);
                Registro.linha("SOCKET running_delivery: corrida " + corrida.path("id").asInt() + " oferecida ao motorista " + id);
                return;
            }
        }
    }

    /**
     * The flat offer FuncoesIboltt.converterDatatoJsonCorridaSocket reads: texts as JSON strings,
     * ids as ints (-1 for the other kind), points as {coordinates:[lat, lng]}.
     */
    private static ObjectNode oferta(ObjectNode corrida) {
        boolean taxi = Armazem.taxi(corrida);
        JsonNode pedido = Armazem.pedido(corrida);
        ObjectNode oferta = Resposta.JSON.createObjectNode();
        oferta.put("company_phone", corrida.path("Company").path("phone").asText(""));
        oferta.put("originAddresses", pedido.path("originAddresses").asText(""));
        oferta.put("destinationAddresses", Armazem.destinos(corrida));
        oferta.put("running_delivery_id", taxi ? -1 : corrida.path("id").asInt());
        oferta.put("running_taxi_id", taxi ? corrida.path("id").asInt() : -1);
        oferta.put("request_taxi_id", taxi ? pedido.path("id").asInt() : -1);
        oferta.put("request_id", pedido.path("id").asInt());
        oferta.put("kilometers", String.format(java.util.Locale.US, "%.1f", distanciaKm(pedido.path("pointInit"), pedido.path("pointFinish"))));
        oferta.put("totalOrder", Armazem.decimal(Armazem.valor(corrida.path("value"))));
        JsonNode usuario = corrida.path("User");
        oferta.put("user_phone", usuario.isMissingNode() ? "" : "(" + usuario.path("ddd").asText() + ") " + usuario.path("number").asText());
        oferta.put("company", corrida.has("Company") ? corrida.path("Company").path("fantasy").asText("") : usuario.path("name").asText(""));
        oferta.put("typePayment", pedido.path("typePayment").asInt(1));
        oferta.set("pointInit", pedido.path("pointInit").deepCopy());
        oferta.set("pointFinish", pedido.path("pointFinish").deepCopy());
        return oferta;
    }

    /**
     * Straight-line distance between two {coordinates:[lat, lng]}.
     */
    private static double distanciaKm(JsonNode de, JsonNode para) {
        double lat1 = Math.toRadians(de.path("coordinates").path(0).asDouble());
        double lng1 = Math.toRadians(de.path("coordinates").path(1).asDouble());
        double lat2 = Math.toRadians(para.path("coordinates").path(0).asDouble());
        double lng2 = Math.toRadians(para.path("coordinates").path(1).asDouble());
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String sala(JsonNode dados) {
        return "chat-" + dados.path("typeService").asText("") + "-" + dados.path("running_id").asInt(-1);
    }

    private void sairDaSala(SocketIOClient cliente) {
        String sala = salaDoCliente.remove(cliente.getSessionId());
        if (sala != null) {
            cliente.leaveRoom(sala);
            avisarSala(sala, Integer.parseInt(sala.substring(sala.lastIndexOf('-') + 1)));
        }
    }

    /**
     * connectRoom to the room: {running_id, usersOnline}.
     */
    private void avisarSala(String sala, int idCorrida) {
        ObjectNode aviso = Resposta.JSON.createObjectNode();
        aviso.put("running_id", idCorrida);
        aviso.put("usersOnline", servidor.getRoomOperations(sala).getClients().size());
        servidor.getRoomOperations(sala).sendEvent("connectRoom", aviso);
    }

    /**
     * The sender (name, avatar): a stored user, or the ride's client; a missing node when
     * neither.
     */
    private JsonNode remetente(int idUsuario, int idCorrida) {
        ObjectNode usuario = armazem.porId("usuarios", idUsuario);
        if (usuario != null) {
            return usuario;
        }
        ObjectNode corrida = armazem.porId("corridas", idCorrida);
        if (corrida != null && corrida.path("User").path("id").asInt() == idUsuario) {
            return corrida.path("User");
        }
        return MissingNode.getInstance();
    }
}
