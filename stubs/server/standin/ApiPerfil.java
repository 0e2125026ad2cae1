// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A logged-in driver's profile: personal data and profile photo, address, bank account, the
 * chosen vehicle, service and discounts, the discount table.
 */
class ApiPerfil {

    private final Armazem armazem;

    ApiPerfil(Armazem armazem) {
        this.armazem = armazem;
    }

    void registrar(Rotas rotas) {
        rotas.put("/api/v1/user/{id}", this::alterarUsuario);
        rotas.put("/api/v1/address/{id}", this::alterarEndereco);
        rotas.put("/api/v1/bank/driver/{id}", this::alterarBanco);
        rotas.put("/api/v1/drivers/{id}", this::alterarMotorista);
        rotas.get("/api/v1/discount/", this::descontos);
    }

    /**
     * Multipart with the image part "avatar" (profile photo, from the main screen or the sign-up
     * wizard; the part's filename is not used, its type sets the stored file's extension and
     * content type), or form phone, email, name (the profile's personal data tab).
     */
    private Resposta alterarUsuario(Pedido pedido) {
        ObjectNode usuario = pedido.usuarioDoCadastro(pedido.parametroInt("id"));
        if (pedido.multipart()) {
            Pedido.Arquivo arquivo = pedido.arquivos.get("avatar");
            if (arquivo == null || arquivo.bytes.length == 0) {
                throw Resposta.falha(400, "Foto", "Envie a foto de perfil.");
            }
            usuario.put("avatar", armazem.guardarArquivo("avatar-" + usuario.path("id").asInt(), arquivo.bytes, arquivo.tipo));
            armazem.avancarEtapa(usuario, 7);
            return Resposta.mensagens(200, "Foto", "Foto de perfil alterada.");
        }

        String[] dados = ApiCadastro.nomeEmailCelular(pedido);
        String nome = dados[0];
        String email = dados[1];
        String telefone = dados[2];
        ObjectNode donoEmail = armazem.usuarioPorEmail(email);
        ObjectNode donoTelefone = armazem.usuarioPorTelefone(telefone);
        if ((donoEmail != null && donoEmail != usuario) || (donoTelefone != null && donoTelefone != usuario)) {
            throw Resposta.falha(409, "Cadastro", "E-mail ou celular já usado por outro usuário.");
        }
        usuario.put("name", nome);
        usuario.put("email", email);
        Armazem.guardarTelefone(usuario, telefone);
        return Resposta.mensagens(200, "Cadastro", "Dados alterados com sucesso.");
    }

    /**
     * Form as POST /address; {id} is the user id.
     */
    private Resposta alterarEndereco(Pedido pedido) {
        ObjectNode usuario = pedido.usuarioDoToken(pedido.parametroInt("id"));
        ApiCadastro.gravarEndereco(armazem, usuario, pedido);
        return Resposta.mensagens(200, "Endereço", "Endereço alterado com sucesso.");
    }

    /**
     * Form as POST /bank; {id} is the user id.
     */
    private Resposta alterarBanco(Pedido pedido) {
        ObjectNode usuario = pedido.usuarioDoToken(pedido.parametroInt("id"));
        ApiCadastro.gravarBanco(armazem, usuario, pedido);
        return Resposta.mensagens(200, "Dados bancários", "Dados bancários alterados com sucesso.");
    }

    /**
     * Form status ("1" free / "0" busy), service_id, vehicle_id, cardDiscount, moneyDiscount,
     * acceptOnlyCard (also active, ocuped and user_id, which the server keeps itself). The vehicle
     * must be the driver's and the service one its type offers.
     */
    private Resposta alterarMotorista(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken(pedido.parametroInt("id"));
        ObjectNode veiculo = armazem.exigir("veiculos", Pedido.inteiro(pedido.campo("vehicle_id"), "Veículo"), "Veículo");
        if (veiculo.path("user_id").asInt() != motorista.path("user_id").asInt()) {
            throw Resposta.falha(403, "Veículo", "Este veículo não é seu.");
        }
        ObjectNode servico = armazem.exigir("servicos", Pedido.inteiro(pedido.campo("service_id"), "Serviço"), "Serviço");
        if (servico.path("type_vehicle_id").asInt() != veiculo.path("type_vehicle_id").asInt()) {
            throw Resposta.falha(400, "Serviço", "O serviço " + servico.path("name").asText() + " não é feito com este veículo.");
        }
        String cartao = desconto(pedido.campo("cardDiscount"));
        String dinheiro = desconto(pedido.campo("moneyDiscount"));
        motorista.put("vehicle_id", veiculo.path("id").asInt());
        motorista.put("service_id", servico.path("id").asInt());
        motorista.put("cardDiscount", cartao);
        motorista.put("moneyDiscount", dinheiro);
        motorista.put("acceptOnlyCard", "true".equals(pedido.campo("acceptOnlyCard")));
        if (pedido.temCampo("status")) {
            motorista.put("status", "1".equals(pedido.campo("status")) || "true".equals(pedido.campo("status")));
        }
        return Resposta.mensagens(200, "Veículo e serviço", "Agora você atende " + servico.path("name").asText() + " com " + veiculo.path("model").asText() + ".");
    }

    /**
     * A discount must be one of the table's percents ("" = none).
     */
    private String desconto(String percentual) {
        String valor = percentual.trim().isEmpty() ? "0" : percentual.trim();
        for (JsonNode desconto : armazem.lista("descontos")) {
            if (desconto.path("percent").asText().equals(valor)) {
                return valor;
            }
        }
        throw Resposta.falha(400, "Desconto", "Desconto inválido: " + percentual + "%.");
    }

    /**
     * [{id, percent}]
     */
    private Resposta descontos(Pedido pedido) {
        pedido.usuarioDoToken();
        return Resposta.ok(armazem.lista("descontos"));
    }
}
