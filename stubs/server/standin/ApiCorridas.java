// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

/**
 * Rides: the open requests of the driver's service, accepting one (at most two held at once),
 * starting, finishing, cancelling and refreshing it. A ride is stored in the shape the app keeps
 * (id, value as text, service_id, status, User or Company, RequestTaxiDrivers or
 * RequestDeliveries, coordinates as [lat, lng]) and moves 1 open, 4 accepted, 5 started,
 * 6 finished; a driver's cancellation puts it back to open and records a fee.
 */
class ApiCorridas {

    private final Armazem armazem;

    ApiCorridas(Armazem armazem) {
        this.armazem = armazem;
    }

    void registrar(Rotas rotas) {
        rotas.get("/api/v1/drivers/raceline", this::abertas);
        rotas.put("/api/v1/runningtaxi/accept/{id}", pedido -> aceitarOferta(pedido, true));
        rotas.put("/api/v1/runningdelivery/acceptN/{id}", pedido -> aceitarOferta(pedido, false));
        rotas.put("/api/v1/runningdelivery/acceptRaceline/{id}", pedido -> aceitarOferta(pedido, false));
        rotas.put("/api/v1/runningtaxi/progress/{id}", pedido -> iniciar(pedido, true));
        rotas.put("/api/v1/runningdelivery/progress/{id}", pedido -> iniciar(pedido, false));
        rotas.put("/api/v1/runningtaxi/finish/{id}", pedido -> finalizar(pedido, true));
        rotas.put("/api/v1/runningdelivery/finish/{id}", pedido -> finalizar(pedido, false));
        rotas.put("/api/v1/runningtaxi/cancel/driver/{id}", pedido -> cancelar(pedido, true));
        rotas.put("/api/v1/runningdelivery/cancel/running/driver/{id}", pedido -> cancelar(pedido, false));
        rotas.get("/api/v1/runningtaxi/refresh/{id}", pedido -> atualizar(pedido, true));
        rotas.get("/api/v1/runningdelivery/refresh/{id}", pedido -> atualizar(pedido, false));
    }

    /**
     * The open rides of the driver's service, as a JSON array of rides.
     */
    private Resposta abertas(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken();
        return Resposta.ok(Armazem.copias(armazem.corridasAbertas(motorista.path("service_id").asInt(-1))));
    }

    /**
     * Accepting a ride, from the offer screen or the open-rides list: {"object":{"object":ride}}.
     */
    private Resposta aceitarOferta(Pedido pedido, boolean taxi) {
        ObjectNode corrida = aceitar(pedido, taxi);
        ObjectNode resposta = Resposta.JSON.createObjectNode();
        resposta.putObject("object").set("object", corrida.deepCopy());
        return Resposta.ok(resposta);
    }

    /**
     * Form driver_id. The ride must be open and of the driver's service; a driver holds two rides
     * at most.
     */
    private ObjectNode aceitar(Pedido pedido, boolean taxi) {
        return armazem.aceitarCorrida(motorista(pedido), corridaDoTipo(pedido, taxi));
    }

    /**
     * Form driver_id, distance.
     */
    private Resposta iniciar(Pedido pedido, boolean taxi) {
        ObjectNode corrida = corridaDoMotorista(pedido, taxi);
        if (corrida.path("status").asInt() != Armazem.ACEITA) {
            throw Resposta.falha(409, "Corrida", "A corrida já foi iniciada.");
        }
        corrida.put("status", Armazem.INICIADA);
        corrida.put("startedAt", Armazem.agora());
        corrida.put("distance", pedido.campo("distance"));
        Registro.linha("Corrida " + corrida.path("id").asInt() + " iniciada");
        return Resposta.mensagens(200, "Corrida", "Corrida iniciada.");
    }

    /**
     * Form driver_id (and distance for a taxi). Taxi: {"object":{"new_value","cupom_name"}};
     * delivery: [{"new_value","cupom_name"}]. The value is the ride's; a coupon is the client's
     * and doesn't change what the driver gets.
     */
    private Resposta finalizar(Pedido pedido, boolean taxi) {
        ObjectNode corrida = corridaDoMotorista(pedido, taxi);
        if (corrida.path("status").asInt() != Armazem.INICIADA) {
            throw Resposta.falha(409, "Corrida", "Inicie a corrida antes de finalizá-la.");
        }
        corrida.put("status", Armazem.FINALIZADA);
        corrida.put("finishedAt", Armazem.agora());
        if (pedido.temCampo("distance")) {
            corrida.put("distance", pedido.campo("distance"));
        }
        ObjectNode motorista = armazem.porId("motoristas", corrida.path("driver_id").asInt());
        armazem.atualizarSituacaoMotorista(motorista);
        Registro.linha("Corrida " + corrida.path("id").asInt() + " finalizada, valor " + corrida.path("value").asText());

        ObjectNode fim = Resposta.JSON.createObjectNode();
        fim.put("new_value", Armazem.decimal(Armazem.valor(corrida.path("value"))));
        fim.put("cupom_name", corrida.path("cupom_name").asText(""));
        if (taxi) {
            ObjectNode resposta = Resposta.JSON.createObjectNode();
            resposta.set("object", fim);
            return Resposta.ok(resposta);
        }
        ArrayNode resposta = Resposta.JSON.createArrayNode();
        resposta.add(fim);
        return Resposta.ok(resposta);
    }

    /**
     * Form driver_id. The ride goes back to the open requests; the driver is charged the
     * cancellation fee (config taxaCancelamentoMotorista), which the earnings show as a debit.
     */
    private Resposta cancelar(Pedido pedido, boolean taxi) {
        ObjectNode corrida = corridaDoMotorista(pedido, taxi);
        int idMotorista = corrida.path("driver_id").asInt();
        ObjectNode cancelamento = armazem.novo("cancelamentos");
        cancelamento.put("driver_id", idMotorista);
        cancelamento.put("date", Armazem.agora());
        cancelamento.put("credit", "0.00");
        cancelamento.put("debit", armazem.config().path("taxaCancelamentoMotorista").asText());

        corrida.put("status", Armazem.ABERTA);
        for (String campo : new String[]{"driver_id", "vehicle_id", "acceptedAt", "startedAt", "distance"}) {
            corrida.remove(campo);
        }
        armazem.atualizarSituacaoMotorista(armazem.porId("motoristas", idMotorista));
        Registro.linha("Corrida " + corrida.path("id").asInt() + " cancelada pelo motorista " + idMotorista);
        return Resposta.mensagens(200, "Corrida", "Corrida cancelada.");
    }

    /**
     * The whole ride (value as text, service_id, status 4 accepted / 5 started).
     */
    private Resposta atualizar(Pedido pedido, boolean taxi) {
        return Resposta.ok(corridaDoMotorista(pedido, taxi).deepCopy());
    }

    /**
     * The token's driver, which must be the form's driver_id when one is sent.
     */
    private ObjectNode motorista(Pedido pedido) {
        if (!pedido.temCampo("driver_id")) {
            return pedido.motoristaDoToken();
        }
        return pedido.motoristaDoToken(Pedido.inteiro(pedido.campo("driver_id"), "Motorista"));
    }

    /**
     * The ride {id} of the path's kind (taxi or delivery); "Corrida inexistente!" otherwise.
     */
    private ObjectNode corridaDoTipo(Pedido pedido, boolean taxi) {
        ObjectNode corrida = armazem.porId("corridas", pedido.parametroInt("id"));
        if (corrida == null || Armazem.taxi(corrida) != taxi) {
            throw Resposta.corridaInexistente();
        }
        return corrida;
    }

    /**
     * A ride of the path's kind the token's driver holds (accepted or started).
     */
    private ObjectNode corridaDoMotorista(Pedido pedido, boolean taxi) {
        ObjectNode motorista = motorista(pedido);
        ObjectNode corrida = corridaDoTipo(pedido, taxi);
        List<ObjectNode> emAndamento = armazem.corridasEmAndamento(motorista.path("id").asInt());
        if (!emAndamento.contains(corrida)) {
            throw Resposta.corridaInexistente();
        }
        return corrida;
    }
}
