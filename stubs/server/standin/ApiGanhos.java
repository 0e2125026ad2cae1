// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Earnings, points and statements, all summed from the stored rides and cancellations: star
 * average, daily points and ranking, daily cancellation credits and debits, daily earnings by
 * payment type, the monthly ride history, the weekly statements (extras host, served on the same
 * port).
 */
class ApiGanhos {

    private final Armazem armazem;

    ApiGanhos(Armazem armazem) {
        this.armazem = armazem;
    }

    void registrar(Rotas rotas) {
        rotas.post("/api/v1/drivers/{id}/scores", this::estrelas);
        rotas.post("/api/v1/drivers/{id}/Ranking", this::pontos);
        rotas.post("/api/v1/drivers/{id}/Cancels", this::cancelamentos);
        rotas.get("/api/v1/extractdaily/{tipo}/day/{dia}/service/{servico}/driver/{motorista}/paymentType/{pagamento}", this::ganhosDoDia);
        rotas.post("/api/v1/drivers/{id}/historic/running", this::historico);
        rotas.get("/api/extract/weeks", this::semanas);
        rotas.get("/api/extract/week/{codigo}/driver/{id}", this::semana);
    }

    /**
     * Form init, finish (yyyy-MM-dd): {"star": average of the clients' ratings ("nota") of the
     * rides finished in the period, one decimal; 0 when none}.
     */
    private Resposta estrelas(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken(pedido.parametroInt("id"));
        BigDecimal soma = BigDecimal.ZERO;
        int quantidade = 0;
        String[] periodo = periodo(pedido);
        for (ObjectNode corrida : finalizadas(motorista.path("id").asInt(), periodo[0], periodo[1])) {
            if (corrida.path("nota").isNumber()) {
                soma = soma.add(corrida.path("nota").decimalValue());
                quantidade++;
            }
        }
        ObjectNode resposta = Resposta.JSON.createObjectNode();
        resposta.put("star", quantidade == 0 ? 0.0 : soma.divide(BigDecimal.valueOf(quantidade), 1, RoundingMode.HALF_UP).doubleValue());
        return Resposta.ok(resposta);
    }

    /**
     * Form init, finish: {"total": points (config pontosPorCorrida per finished ride),
     * "driverRanking": the driver's place among the active drivers in that period}.
     */
    private Resposta pontos(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken(pedido.parametroInt("id"));
        String[] periodo = periodo(pedido);
        String inicio = periodo[0];
        String fim = periodo[1];
        int meus = pontosDe(motorista.path("id").asInt(), inicio, fim);
        int posicao = 1;
        for (ObjectNode outro : armazem.objetos("motoristas")) {
            if (outro != motorista && outro.path("active").asBoolean() && pontosDe(outro.path("id").asInt(), inicio, fim) > meus) {
                posicao++;
            }
        }
        ObjectNode resposta = Resposta.JSON.createObjectNode();
        resposta.put("total", meus);
        resposta.put("driverRanking", posicao + "º");
        return Resposta.ok(resposta);
    }

    private int pontosDe(int idMotorista, String inicio, String fim) {
        return finalizadas(idMotorista, inicio, fim).size() * armazem.config().path("pontosPorCorrida").asInt();
    }

    /**
     * Form init, finish: {"credit", "debit", "total" = credit - debit} of the driver's
     * cancellations in the period, as decimal text.
     */
    private Resposta cancelamentos(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken(pedido.parametroInt("id"));
        String[] periodo = periodo(pedido);
        BigDecimal[] somas = cancelamentosEntre(motorista.path("id").asInt(), periodo[0], periodo[1]);
        ObjectNode resposta = Resposta.JSON.createObjectNode();
        resposta.put("credit", Armazem.decimal(somas[0]));
        resposta.put("debit", Armazem.decimal(somas[1]));
        resposta.put("total", Armazem.decimal(somas[0].subtract(somas[1])));
        return Resposta.ok(resposta);
    }

    /**
     * [{"earnings_day"}]: the values of the driver's rides of that kind (taxi / delivery) and
     * service finished that day, paid in cash (D), card or voucher (VC), or any way (all).
     */
    private Resposta ganhosDoDia(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken(pedido.parametroInt("motorista"));
        String tipo = pedido.parametro("tipo");
        if (!"taxi".equals(tipo) && !"delivery".equals(tipo)) {
            throw Resposta.falha(404, "Ganhos", "Tipo de corrida desconhecido: " + tipo);
        }
        String pagamento = pedido.parametro("pagamento");
        if (!"all".equals(pagamento) && !"D".equals(pagamento) && !"VC".equals(pagamento)) {
            throw Resposta.falha(400, "Ganhos", "Forma de pagamento desconhecida: " + pagamento);
        }
        String dia = Armazem.dia(Armazem.lerDia(pedido.parametro("dia")));
        int servico = pedido.parametroInt("servico");
        BigDecimal soma = BigDecimal.ZERO;
        for (ObjectNode corrida : finalizadas(motorista.path("id").asInt(), dia, dia)) {
            int forma = Armazem.pagamento(corrida);
            boolean pagamentoCasa = "all".equals(pagamento) || ("D".equals(pagamento) ? forma == 1 : forma != 1);
            if (Armazem.taxi(corrida) == "taxi".equals(tipo) && corrida.path("service_id").asInt() == servico && pagamentoCasa) {
                soma = soma.add(Armazem.valor(corrida.path("value")));
            }
        }
        ArrayNode resposta = Resposta.JSON.createArrayNode();
        resposta.addObject().put("earnings_day", Armazem.decimal(soma));
        return Resposta.ok(resposta);
    }

    /**
     * Form service_id, init, finish: {"taxi": [...], "delivery": [...]}, the driver's rides
     * finished in the period (passenger rides and deliveries, whatever the service), newest first;
     * each {id, date, value, client, company, originAddresses, destinationAddresses,
     * typePayment, service_id}.
     */
    private Resposta historico(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken(pedido.parametroInt("id"));
        String[] periodo = periodo(pedido);
        List<ObjectNode> corridas = finalizadas(motorista.path("id").asInt(), periodo[0], periodo[1]);
        corridas.sort(Comparator.comparing((ObjectNode corrida) -> corrida.path("finishedAt").asText()).reversed());
        ObjectNode resposta = Resposta.JSON.createObjectNode();
        ArrayNode taxi = resposta.putArray("taxi");
        ArrayNode entregas = resposta.putArray("delivery");
        for (ObjectNode corrida : corridas) {
            ObjectNode item = (Armazem.taxi(corrida) ? taxi : entregas).addObject();
            JsonNode primeiro = Armazem.pedido(corrida);
            item.put("id", corrida.path("id").asInt());
            item.put("date", corrida.path("finishedAt").asText());
            item.put("value", Armazem.decimal(Armazem.valor(corrida.path("value"))));
            if (Armazem.taxi(corrida)) {
                item.put("client", corrida.path("User").path("name").asText(""));
                item.put("company", "");
                item.put("destinationAddresses", primeiro.path("destinationAddresses").asText(""));
            } else {
                item.put("client", primeiro.path("ClientCompany").path("name").asText(""));
                item.put("company", corrida.path("Company").path("fantasy").asText(""));
                item.put("destinationAddresses", Armazem.destinos(corrida));
            }
            item.put("originAddresses", primeiro.path("originAddresses").asText(""));
            item.put("typePayment", Armazem.pagamento(corrida));
            item.put("service_id", corrida.path("service_id").asInt());
        }
        return Resposta.ok(resposta);
    }

    /**
     * The token's driver's weekly statements, newest first: [{"codigo", "descricao", "ano"}].
     */
    private Resposta semanas(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken();
        List<ObjectNode> extratos = armazem.onde("extratosSemanais", "driver_id", motorista.path("id").asInt());
        extratos.sort(Comparator.comparing((ObjectNode extrato) -> extrato.path("inicio").asText()).reversed());
        ArrayNode resposta = Resposta.JSON.createArrayNode();
        for (ObjectNode extrato : extratos) {
            Calendar inicio = inicio(extrato);
            Calendar fim = fim(inicio);
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            resposta.addObject()
                    .put("codigo", extrato.path("codigo").asInt())
                    .put("descricao", formato.format(inicio.getTime()) + " a " + formato.format(fim.getTime()))
                    .put("ano", String.valueOf(inicio.get(Calendar.YEAR)));
        }
        return Resposta.ok(resposta);
    }

    /**
     * One week's statement, every value as display text ("R$ 12,34", counts as digits,
     * saldoPagoSimNao "Sim"/"Não").
     */
    private Resposta semana(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken(pedido.parametroInt("id"));
        int codigo = pedido.parametroInt("codigo");
        for (ObjectNode extrato : armazem.onde("extratosSemanais", "driver_id", motorista.path("id").asInt())) {
            if (extrato.path("codigo").asInt() == codigo) {
                ObjectNode resposta = Resposta.JSON.createObjectNode();
                calcularSemana(motorista, extrato, resposta);
                return Resposta.ok(resposta);
            }
        }
        throw Resposta.falha(404, "Extrato", "Extrato semanal " + codigo + " não encontrado.");
    }

    /**
     * Fills semana from the week's finished rides and cancellations, and the statement's own
     * entries (daily fees, manual entries, other earnings, payment date); returns its current
     * balance. Cash stays with the driver; the week's result is what the platform owes for card
     * and voucher rides, less card fees (config taxaCartaoPercentual), plus cancellation credits,
     * less debits, plus the manual entries (valorAvulsoLancado) and other earnings (outrosGanhos),
     * less the daily fees (config valorDiaria) and the fee on the manual entries
     * (diariaSobreAvulso). An unpaid previous week's balance carries over.
     */
    private BigDecimal calcularSemana(ObjectNode motorista, ObjectNode extrato, ObjectNode semana) {
        int idMotorista = motorista.path("id").asInt();
        Calendar inicio = inicio(extrato);
        Calendar fim = fim(inicio);
        String de = Armazem.dia(inicio.getTime());
        String ate = Armazem.dia(fim.getTime());

        BigDecimal dinheiro = BigDecimal.ZERO;
        BigDecimal cartao = BigDecimal.ZERO;
        BigDecimal voucher = BigDecimal.ZERO;
        int entregas = 0;
        int passageiros = 0;
        for (ObjectNode corrida : finalizadas(idMotorista, de, ate)) {
            BigDecimal valor = Armazem.valor(corrida.path("value"));
            switch (Armazem.pagamento(corrida)) {
                case 2:
                    cartao = cartao.add(valor);
                    break;
                case 3:
                    voucher = voucher.add(valor);
                    break;
                default:
                    dinheiro = dinheiro.add(valor);
            }
            if (Armazem.taxi(corrida)) {
                passageiros++;
            } else {
                entregas++;
            }
        }
        BigDecimal taxas = cartao.multiply(Armazem.valor(armazem.config().path("taxaCartaoPercentual")))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        BigDecimal[] cancelamentos = cancelamentosEntre(idMotorista, de, ate);
        int diarias = extrato.path("qtdDiarias").asInt();
        BigDecimal valorDiarias = Armazem.valor(armazem.config().path("valorDiaria")).multiply(BigDecimal.valueOf(diarias));
        BigDecimal avulso = Armazem.valor(extrato.path("valorAvulsoLancado"));
        BigDecimal diariaSobreAvulso = Armazem.valor(extrato.path("diariaSobreAvulso"));
        BigDecimal outros = Armazem.valor(extrato.path("outrosGanhos"));
        BigDecimal resultado = cartao.add(voucher).subtract(taxas)
                .add(cancelamentos[0]).subtract(cancelamentos[1])
                .add(avulso).add(outros)
                .subtract(valorDiarias).subtract(diariaSobreAvulso);
        BigDecimal anterior = saldoAnterior(motorista, inicio);
        boolean pago = extrato.path("pago").asBoolean();
        BigDecimal saldoCorrente = resultado.add(anterior);

        semana.put("codigo", String.valueOf(extrato.path("codigo").asInt()));
        semana.put("codigoSemana", String.valueOf(inicio.get(Calendar.WEEK_OF_YEAR)));
        List<ObjectNode> enderecos = armazem.onde("enderecos", "user_id", motorista.path("user_id").asInt());
        semana.put("codigoCidade", enderecos.isEmpty() ? "" : String.valueOf(enderecos.get(0).path("city_id").asInt()));
        semana.put("driverId", String.valueOf(idMotorista));
        semana.put("valorDinheiro", Armazem.reais(dinheiro));
        semana.put("valorVoucher", Armazem.reais(voucher));
        semana.put("valorCartao", Armazem.reais(cartao));
        semana.put("valorTaxasCartao", Armazem.reais(taxas));
        semana.put("qtdDiarias", String.valueOf(diarias));
        semana.put("qtdCorridasDelivery", String.valueOf(entregas));
        semana.put("qtdCorridasPassageiro", String.valueOf(passageiros));
        semana.put("valorDiarias", Armazem.reais(valorDiarias));
        semana.put("creditosCancelamentos", Armazem.reais(cancelamentos[0]));
        semana.put("debitosCancelamentos", Armazem.reais(cancelamentos[1]));
        semana.put("valorAvulsoLancado", Armazem.reais(avulso));
        semana.put("diariaSobreAvulso", Armazem.reais(diariaSobreAvulso));
        semana.put("resultadoSemanalAtual", Armazem.reais(resultado));
        semana.put("saldoSemanaAnterior", Armazem.reais(anterior));
        semana.put("outrosGanhos", Armazem.reais(outros));
        semana.put("saldoCorrente", Armazem.reais(saldoCorrente));
        semana.put("saldoPagoSimNao", pago ? "Sim" : "Não");
        semana.put("detalhes", extrato.path("detalhes").asText(""));
        String baixa = extrato.path("baixa").asText("");
        semana.put("dataBaixa", baixa.isEmpty() ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Armazem.lerDia(baixa)));
        return saldoCorrente;
    }

    /**
     * The current balance of the statement of the week before, when it was not paid; else 0.
     */
    private BigDecimal saldoAnterior(ObjectNode motorista, Calendar inicio) {
        Calendar semanaAnterior = (Calendar) inicio.clone();
        semanaAnterior.add(Calendar.DAY_OF_MONTH, -7);
        String procurado = Armazem.dia(semanaAnterior.getTime());
        for (ObjectNode extrato : armazem.onde("extratosSemanais", "driver_id", motorista.path("id").asInt())) {
            if (extrato.path("inicio").asText().equals(procurado) && !extrato.path("pago").asBoolean()) {
                return calcularSemana(motorista, extrato, Resposta.JSON.createObjectNode());
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * The driver's rides finished between the two days (inclusive, "yyyy-MM-dd").
     */
    private List<ObjectNode> finalizadas(int idMotorista, String inicio, String fim) {
        List<ObjectNode> corridas = new ArrayList<>();
        for (ObjectNode corrida : armazem.onde("corridas", "driver_id", idMotorista)) {
            String dia = Armazem.diaDe(corrida.path("finishedAt").asText(null));
            if (corrida.path("status").asInt() == Armazem.FINALIZADA && dia.compareTo(inicio) >= 0 && dia.compareTo(fim) <= 0) {
                corridas.add(corrida);
            }
        }
        return corridas;
    }

    /**
     * {credits, debits} of the driver's cancellations between the two days.
     */
    private BigDecimal[] cancelamentosEntre(int idMotorista, String inicio, String fim) {
        BigDecimal creditos = BigDecimal.ZERO;
        BigDecimal debitos = BigDecimal.ZERO;
        for (ObjectNode cancelamento : armazem.onde("cancelamentos", "driver_id", idMotorista)) {
            String dia = Armazem.diaDe(cancelamento.path("date").asText());
            if (dia.compareTo(inicio) >= 0 && dia.compareTo(fim) <= 0) {
                creditos = creditos.add(Armazem.valor(cancelamento.path("credit")));
                debitos = debitos.add(Armazem.valor(cancelamento.path("debit")));
            }
        }
        return new BigDecimal[]{creditos, debitos};
    }

    private static Calendar inicio(ObjectNode extrato) {
        Calendar inicio = Calendar.getInstance();
        inicio.setTime(Armazem.lerDia(extrato.path("inicio").asText()));
        return inicio;
    }

    /**
     * The Sunday that ends the week starting on inicio.
     */
    private static Calendar fim(Calendar inicio) {
        Calendar fim = (Calendar) inicio.clone();
        fim.add(Calendar.DAY_OF_MONTH, 6);
        return fim;
    }

    /**
     * The form's init and finish, normalised to "yyyy-MM-dd" (400 when missing or not a date),
     * logged with the request: "POST /api/v1/drivers/7/Ranking de 2024-05-06 a 2024-05-06".
     */
    private static String[] periodo(Pedido pedido) {
        String inicio = Armazem.dia(Armazem.lerDia(pedido.campo("init")));
        String fim = Armazem.dia(Armazem.lerDia(pedido.campo("finish")));
        Registro.linha(pedido.metodo + " " + pedido.caminho + " de " + inicio + " a " + fim);
        return new String[]{inicio, fim};
    }
}
