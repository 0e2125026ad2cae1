// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sign-up: account, SMS code (sent to the log) and its resend, resuming an unfinished sign-up,
 * nickname and vehicle type, vehicle by plate, CPF, personal data, address (states, cities, CEP),
 * photos and documents, bank account; and the lists these screens load. The wizard sends no
 * token: a user whose sign-up is unfinished (stage below 9) is changed by id.
 */
class ApiCadastro {

    private final Armazem armazem;

    ApiCadastro(Armazem armazem) {
        this.armazem = armazem;
    }

    void registrar(Rotas rotas) {
        rotas.post("/api/v1/user", this::novoUsuario);
        rotas.get("/api/v1/user/sms/validate/{codigo}", this::validarSms);
        rotas.get("/api/v1/user/sms/resend/{id}", pedido -> reenviarSms(pedido, "Código reenviado", "Enviamos um novo código por SMS."));
        rotas.get("/api/v1/user/{id}/recover/sms", pedido -> reenviarSms(pedido, "Recuperar cadastro", "Enviamos um código por SMS para continuar seu cadastro."));
        rotas.get("/api/v1/user/{id}/recover/validate/{codigo}", this::validarSmsRecuperacao);
        rotas.get("/api/v1/typevehicles", pedido -> Resposta.ok(armazem.lista("tiposVeiculo")));
        rotas.get("/api/v1/typesvehiclesservice/vehicles/{tipo}", this::servicosDoTipo);
        rotas.post("/api/v1/user/alias/typesvehicles/{id}", this::apelido);
        rotas.get("/api/v1/vehicles/plate/{placa}", this::consultarPlaca);
        rotas.post("/api/v1/vehicles/vehiclesandservice", this::novoVeiculo);
        rotas.get("/api/v1/user/validate/cpf/{cpf}", this::validarCpf);
        rotas.post("/api/v1/user/complete/register", this::dadosPessoais);
        rotas.get("/api/v1/state/country/{id}", this::estados);
        rotas.get("/api/v1/city/state/{id}", this::cidades);
        rotas.get("/api/v1/cep/{cep}", this::cep);
        rotas.post("/api/v1/address", this::novoEndereco);
        rotas.get("/api/v1/typedocument", pedido -> Resposta.ok(armazem.lista("tiposDocumento")));
        rotas.post("/api/v1/document", this::novoDocumento);
        rotas.get("/api/v1/typebanks", pedido -> Resposta.ok(armazem.lista("tiposBanco")));
        rotas.post("/api/v1/bank", this::novoBanco);
    }

    /**
     * The form's name, email and phone, checked: a full name, an e-mail, a Brazilian mobile (the
     * phone comes back as its 13 digits, "55" first).
     */
    static String[] nomeEmailCelular(Pedido pedido) {
        String nome = pedido.campo("name").trim();
        String email = pedido.campo("email").trim();
        String telefone = Armazem.comDdi(pedido.campo("phone"));
        if (nome.split("\\s+").length < 2) {
            throw Resposta.falha(400, "Cadastro", "Informe o nome completo.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw Resposta.falha(400, "Cadastro", "E-mail inválido.");
        }
        if (telefone.length() != 13 || !telefone.startsWith("55")) {
            throw Resposta.falha(400, "Cadastro", "Celular inválido.");
        }
        return new String[]{nome, email, telefone};
    }

    /**
     * Form name, email, phone ("+55" + 11 digits). 2xx: {id, name, email, ddi, ddd, number, stage}
     * (ddi, ddd and number as strings) and an SMS code in the log. An e-mail or phone already in
     * use: 409 [{"error":{"message":"Usuário já existente!"},"user":{...stage...}}], which the
     * wizard offers to resume when stage is below 9.
     */
    private Resposta novoUsuario(Pedido pedido) {
        String[] dados = nomeEmailCelular(pedido);
        String nome = dados[0];
        String email = dados[1];
        String telefone = dados[2];
        ObjectNode existente = armazem.usuarioPorEmail(email);
        if (existente == null) {
            existente = armazem.usuarioPorTelefone(telefone);
        }
        if (existente != null) {
            return Resposta.erro(409, "Usuário já existente!", armazem.usuarioCompleto(existente));
        }

        ObjectNode usuario = armazem.novo("usuarios");
        int id = usuario.path("id").asInt();
        usuario.put("name", nome);
        usuario.put("email", email);
        Armazem.guardarTelefone(usuario, telefone);
        usuario.put("alias", "");
        usuario.put("birthday", "");
        usuario.put("cpf", "");
        usuario.put("avatar", "");
        usuario.put("types_user_id", armazem.config().path("tipoUsuarioMotorista").asInt());
        usuario.put("first", true);
        usuario.put("running", false);
        usuario.put("runningDelivery", false);
        usuario.put("runningTaxiDriver", false);
        usuario.put("stage", 1);
        usuario.put("senha", "");

        ObjectNode motorista = armazem.novo("motoristas");
        motorista.put("user_id", id);
        motorista.put("status", true);
        motorista.put("active", false);
        motorista.put("ocuped", false);
        motorista.put("elite", false);
        motorista.put("flash", false);
        motorista.put("cardDiscount", "0");
        motorista.put("moneyDiscount", "0");
        motorista.put("acceptOnlyCard", false);

        armazem.novoCodigoSms(usuario);

        ObjectNode resposta = Resposta.JSON.createObjectNode();
        resposta.put("id", id);
        resposta.put("name", nome);
        resposta.put("email", email);
        resposta.put("ddi", usuario.path("ddi").asText());
        resposta.put("ddd", usuario.path("ddd").asText());
        resposta.put("number", usuario.path("number").asText());
        resposta.put("stage", usuario.path("stage").asInt());
        return Resposta.ok(resposta);
    }

    /**
     * The code sent to any user.
     */
    private Resposta validarSms(Pedido pedido) {
        return confirmarCodigo(pedido, armazem.objetos("usuarios"), "Cadastro", "Celular confirmado!");
    }

    /**
     * The code sent to the user {id} whose sign-up is resumed.
     */
    private Resposta validarSmsRecuperacao(Pedido pedido) {
        ObjectNode usuario = usuarioEmCadastro(pedido.parametroInt("id"));
        return confirmarCodigo(pedido, Collections.singletonList(usuario), "Recuperar cadastro", "Celular confirmado! Continue seu cadastro.");
    }

    /**
     * The path's {codigo} must be the SMS code last sent to one of the users: that user's phone
     * is confirmed (stage 2).
     */
    private Resposta confirmarCodigo(Pedido pedido, List<ObjectNode> usuarios, String titulo, String mensagem) {
        String codigo = pedido.parametro("codigo").trim();
        for (ObjectNode usuario : usuarios) {
            if (!codigo.isEmpty() && codigo.equals(usuario.path("codigoSms").asText())) {
                usuario.remove("codigoSms");
                armazem.avancarEtapa(usuario, 2);
                return Resposta.mensagens(200, titulo, mensagem);
            }
        }
        throw Resposta.falha(400, "Código inválido", "O código informado não confere. Confira o SMS ou peça outro.");
    }

    /**
     * A new SMS code for the user {id}, whose sign-up is unfinished.
     */
    private Resposta reenviarSms(Pedido pedido, String titulo, String mensagem) {
        armazem.novoCodigoSms(usuarioEmCadastro(pedido.parametroInt("id")));
        return Resposta.mensagens(200, titulo, mensagem);
    }

    /**
     * [{service_id, type_vehicle_id, Service:{id, name}}] of a vehicle type; [] for an unknown type.
     */
    private Resposta servicosDoTipo(Pedido pedido) {
        int tipo = pedido.parametroInt("tipo");
        ArrayNode lista = Resposta.JSON.createArrayNode();
        for (ObjectNode servico : armazem.onde("servicos", "type_vehicle_id", tipo)) {
            ObjectNode item = lista.addObject();
            item.put("service_id", servico.path("id").asInt());
            item.put("type_vehicle_id", tipo);
            item.putObject("Service").put("id", servico.path("id").asInt()).put("name", servico.path("name").asText());
        }
        return Resposta.ok(lista);
    }

    /**
     * Form alias, type_vehicle_id. A bicycle needs no vehicle data: one is created here (and
     * becomes the driver's vehicle, with the bicycle service, when the driver has none) and sent
     * back like vehiclesandservice does; other types get a message.
     */
    private Resposta apelido(Pedido pedido) {
        ObjectNode usuario = pedido.usuarioDoCadastro(pedido.parametroInt("id"));
        ObjectNode tipo = tipoVeiculo(pedido.campo("type_vehicle_id"));
        usuario.put("alias", pedido.campo("alias").trim());
        usuario.put("type_vehicle_id", tipo.path("id").asInt());
        if (!"Bicicleta".equals(tipo.path("name").asText())) {
            armazem.avancarEtapa(usuario, 3);
            return Resposta.mensagens(200, "Cadastro", "Apelido e tipo de veículo salvos.");
        }
        List<ObjectNode> servicos = armazem.onde("servicos", "type_vehicle_id", tipo.path("id").asInt());
        ObjectNode veiculo = criarVeiculo(usuario, tipo.path("id").asInt(), servicos.isEmpty() ? -1 : servicos.get(0).path("id").asInt());
        veiculo.put("plate", "");
        veiculo.put("model", tipo.path("name").asText());
        veiculo.put("brand", "");
        veiculo.put("brandYear", "");
        veiculo.put("year", "");
        veiculo.put("color", "");
        veiculo.put("capacity", "1");
        armazem.avancarEtapa(usuario, 4);
        return Resposta.ok(veiculo);
    }

    /**
     * The plate registry: {situacao, modelo, marca, cor, ano, placa, uf, municipio, chassi,
     * anoModelo}, all strings; 404 for a plate it doesn't know.
     */
    private Resposta consultarPlaca(Pedido pedido) {
        String placa = placaNormalizada(pedido.parametro("placa"));
        for (ObjectNode registro : armazem.objetos("placas")) {
            if (placaNormalizada(registro.path("placa").asText()).equals(placa)) {
                return Resposta.ok(registro);
            }
        }
        return Resposta.mensagem(404, "Placa não encontrada.");
    }

    /**
     * Form plate, situation, model, brand, brandYear, color, uf, city, chassi, type_vehicle_id,
     * user_id, capacity, service_id. 2xx: the new vehicle (AddVeiculoFragment appends it to its
     * list). The first vehicle of a driver becomes the driver's vehicle and service.
     */
    private Resposta novoVeiculo(Pedido pedido) {
        ObjectNode usuario = pedido.usuarioDoCadastro(Pedido.inteiro(pedido.campo("user_id"), "Usuário"));
        ObjectNode tipo = tipoVeiculo(pedido.campo("type_vehicle_id"));
        String placa = placaNormalizada(pedido.campo("plate"));
        if (placa.length() != 7) {
            throw Resposta.falha(400, "Veículo", "Placa inválida.");
        }
        for (ObjectNode veiculo : armazem.objetos("veiculos")) {
            if (placaNormalizada(veiculo.path("plate").asText()).equals(placa)) {
                throw Resposta.falha(409, "Veículo", "Placa já cadastrada.");
            }
        }
        int idServico = -1;
        if (!pedido.campo("service_id").isEmpty() && !"-1".equals(pedido.campo("service_id"))) {
            ObjectNode servico = armazem.exigir("servicos", Pedido.inteiro(pedido.campo("service_id"), "Serviço"), "Serviço");
            if (servico.path("type_vehicle_id").asInt() != tipo.path("id").asInt()) {
                throw Resposta.falha(400, "Veículo", "O serviço " + servico.path("name").asText() + " não é feito com " + tipo.path("name").asText() + ".");
            }
            idServico = servico.path("id").asInt();
        }
        ObjectNode veiculo = criarVeiculo(usuario, tipo.path("id").asInt(), idServico);
        veiculo.put("plate", pedido.campo("plate").trim().toUpperCase());
        veiculo.put("situation", pedido.campo("situation"));
        veiculo.put("model", pedido.campo("model"));
        veiculo.put("brand", pedido.campo("brand"));
        veiculo.put("brandYear", pedido.campo("brandYear"));
        veiculo.put("year", pedido.campo("brandYear"));
        veiculo.put("color", pedido.campo("color"));
        veiculo.put("uf", pedido.campo("uf"));
        veiculo.put("city", pedido.campo("city"));
        veiculo.put("chassi", pedido.campo("chassi"));
        veiculo.put("capacity", pedido.campo("capacity"));
        armazem.avancarEtapa(usuario, 4);
        return Resposta.ok(veiculo);
    }

    private ObjectNode criarVeiculo(ObjectNode usuario, int tipo, int idServico) {
        ObjectNode veiculo = armazem.novo("veiculos");
        veiculo.put("type_vehicle_id", tipo);
        veiculo.put("user_id", usuario.path("id").asInt());
        veiculo.put("inUse", true);
        veiculo.put("status", true);
        veiculo.put("createdAt", Armazem.agora());
        ObjectNode motorista = armazem.motoristaDoUsuario(usuario.path("id").asInt());
        if (motorista != null && motorista.path("vehicle_id").asInt(-1) == -1) {
            motorista.put("vehicle_id", veiculo.path("id").asInt());
            if (idServico != -1) {
                motorista.put("service_id", idServico);
            }
        }
        return veiculo;
    }

    /**
     * 2xx when the CPF's check digits are right and no one uses it; 400 otherwise.
     */
    private Resposta validarCpf(Pedido pedido) {
        String cpf = Armazem.somenteNumeros(pedido.parametro("cpf"));
        if (!cpfValido(cpf)) {
            throw Resposta.falha(400, "CPF", "CPF inválido.");
        }
        if (usuarioComCpf(cpf) != null) {
            throw Resposta.falha(400, "CPF", "CPF já cadastrado.");
        }
        return Resposta.mensagens(200, "CPF", "CPF válido.");
    }

    /**
     * Form email1, email2, cpf, birthday (dd/MM/yyyy as typed), password1, password2, user_id.
     */
    private Resposta dadosPessoais(Pedido pedido) {
        ObjectNode usuario = pedido.usuarioDoCadastro(Pedido.inteiro(pedido.campo("user_id"), "Usuário"));
        String email = pedido.campo("email1").trim();
        if (!email.equalsIgnoreCase(pedido.campo("email2").trim())) {
            throw Resposta.falha(400, "Dados pessoais", "Os e-mails não conferem.");
        }
        ObjectNode dono = armazem.usuarioPorEmail(email);
        if (dono != null && dono != usuario) {
            throw Resposta.falha(409, "Dados pessoais", "E-mail já cadastrado por outro usuário.");
        }
        String senha = pedido.campo("password1");
        if (!senha.equals(pedido.campo("password2"))) {
            throw Resposta.falha(400, "Dados pessoais", "As senhas não conferem.");
        }
        if (senha.length() < 6) {
            throw Resposta.falha(400, "Dados pessoais", "A senha deve ter ao menos 6 caracteres.");
        }
        String cpf = Armazem.somenteNumeros(pedido.campo("cpf"));
        if (!cpfValido(cpf)) {
            throw Resposta.falha(400, "Dados pessoais", "CPF inválido.");
        }
        ObjectNode donoCpf = usuarioComCpf(cpf);
        if (donoCpf != null && donoCpf != usuario) {
            throw Resposta.falha(409, "Dados pessoais", "CPF já cadastrado.");
        }
        if (!pedido.campo("birthday").matches("\\d{2}/\\d{2}/\\d{2,4}")) {
            throw Resposta.falha(400, "Dados pessoais", "Data de nascimento inválida.");
        }
        usuario.put("email", email);
        usuario.put("cpf", cpf);
        usuario.put("birthday", pedido.campo("birthday"));
        usuario.put("senha", senha);
        armazem.avancarEtapa(usuario, 5);
        return Resposta.mensagens(200, "Dados pessoais", "Dados pessoais salvos.");
    }

    private Resposta estados(Pedido pedido) {
        return Resposta.ok(nomes(armazem.onde("estados", "country_id", pedido.parametroInt("id"))));
    }

    private Resposta cidades(Pedido pedido) {
        return Resposta.ok(nomes(armazem.onde("cidades", "state_id", pedido.parametroInt("id"))));
    }

    /**
     * [{id, name}]
     */
    private static ArrayNode nomes(List<ObjectNode> itens) {
        ArrayNode lista = Resposta.JSON.createArrayNode();
        for (ObjectNode item : itens) {
            lista.addObject().put("id", item.path("id").asInt()).put("name", item.path("name").asText());
        }
        return lista;
    }

    /**
     * {address, district, city, state} with state as the two-letter code ("SP").
     */
    private Resposta cep(Pedido pedido) {
        String cep = Armazem.somenteNumeros(pedido.parametro("cep"));
        for (ObjectNode registro : armazem.objetos("ceps")) {
            if (registro.path("cep").asText().equals(cep)) {
                return Resposta.ok(registro);
            }
        }
        throw Resposta.falha(404, "CEP", "CEP não encontrado.");
    }

    /**
     * Form zipCode, city_id, state_id, district, address, complement, number, user_id,
     * country_id, searchId: the user's address (one per user, replaced).
     */
    private Resposta novoEndereco(Pedido pedido) {
        ObjectNode usuario = pedido.usuarioDoCadastro(Pedido.inteiro(pedido.campo("user_id"), "Usuário"));
        gravarEndereco(armazem, usuario, pedido);
        armazem.avancarEtapa(usuario, 6);
        return Resposta.mensagens(200, "Endereço", "Endereço salvo.");
    }

    /**
     * Shared with the profile's address tab.
     */
    static ObjectNode gravarEndereco(Armazem armazem, ObjectNode usuario, Pedido pedido) {
        ObjectNode estado = armazem.exigir("estados", Pedido.inteiro(pedido.campo("state_id"), "Estado"), "Estado");
        ObjectNode cidade = armazem.exigir("cidades", Pedido.inteiro(pedido.campo("city_id"), "Cidade"), "Cidade");
        if (cidade.path("state_id").asInt() != estado.path("id").asInt()) {
            throw Resposta.falha(400, "Endereço", cidade.path("name").asText() + " não fica em " + estado.path("name").asText() + ".");
        }
        for (String campo : new String[]{"zipCode", "address", "number", "district"}) {
            if (pedido.campo(campo).trim().isEmpty()) {
                throw Resposta.falha(400, "Endereço", "Preencha CEP, endereço, número e bairro.");
            }
        }
        int id = usuario.path("id").asInt();
        ObjectNode endereco = armazem.existenteOuNovo("enderecos", "user_id", id);
        endereco.put("zipCode", pedido.campo("zipCode"));
        endereco.put("location", "");
        endereco.put("address", pedido.campo("address"));
        endereco.put("number", pedido.campo("number"));
        endereco.put("district", pedido.campo("district"));
        endereco.put("complement", pedido.campo("complement"));
        endereco.put("default", "true");
        endereco.put("user_id", id);
        endereco.put("city_id", cidade.path("id").asInt());
        endereco.put("state_id", estado.path("id").asInt());
        endereco.put("country_id", estado.path("country_id").asInt(1));
        return endereco;
    }

    /**
     * Multipart type_document_id, user_id and the image part "url": the user's document of that
     * type (replaced). When every document the driver's service needs is there, stage 8.
     */
    private Resposta novoDocumento(Pedido pedido) {
        ObjectNode usuario = pedido.usuarioDoCadastro(Pedido.inteiro(pedido.campo("user_id"), "Usuário"));
        ObjectNode tipo = armazem.exigir("tiposDocumento", Pedido.inteiro(pedido.campo("type_document_id"), "Tipo de documento"), "Tipo de documento");
        Pedido.Arquivo arquivo = pedido.arquivos.get("url");
        if (arquivo == null || arquivo.bytes.length == 0) {
            throw Resposta.falha(400, "Documento", "Envie a foto do documento " + tipo.path("name").asText() + ".");
        }
        int id = usuario.path("id").asInt();
        ObjectNode documento = null;
        for (ObjectNode existente : armazem.onde("documentos", "user_id", id)) {
            if (existente.path("type_document_id").asInt() == tipo.path("id").asInt()) {
                documento = existente;
            }
        }
        if (documento == null) {
            documento = armazem.novo("documentos");
        }
        documento.put("url", armazem.guardarArquivo("documento-" + id, arquivo.bytes, arquivo.tipo));
        documento.put("status", false);
        documento.put("type_document_id", tipo.path("id").asInt());
        documento.put("user_id", id);
        if (documentosCompletos(id)) {
            armazem.avancarEtapa(usuario, 8);
        }
        return Resposta.mensagens(200, "Documento", "Documento " + tipo.path("name").asText() + " enviado.");
    }

    /**
     * The names of the document types the driver's service requires (the service's
     * documentosExigidos); false while the driver has no service.
     */
    private boolean documentosCompletos(int idUsuario) {
        ObjectNode motorista = armazem.motoristaDoUsuario(idUsuario);
        ObjectNode servico = motorista == null ? null : armazem.porId("servicos", motorista.path("service_id").asInt(-1));
        if (servico == null) {
            return false;
        }
        List<String> exigidos = new ArrayList<>();
        for (JsonNode nome : servico.path("documentosExigidos")) {
            exigidos.add(nome.asText());
        }
        for (ObjectNode documento : armazem.onde("documentos", "user_id", idUsuario)) {
            ObjectNode tipo = armazem.porId("tiposDocumento", documento.path("type_document_id").asInt());
            if (tipo != null) {
                exigidos.remove(tipo.path("name").asText());
            }
        }
        return exigidos.isEmpty();
    }

    /**
     * Form name, cpf, my, agency, types_bank_id, account, accountDv, operation, user_id: the
     * user's bank account (replaced). The last sign-up step: stage 9, the driver becomes active.
     */
    private Resposta novoBanco(Pedido pedido) {
        ObjectNode usuario = pedido.usuarioDoCadastro(Pedido.inteiro(pedido.campo("user_id"), "Usuário"));
        gravarBanco(armazem, usuario, pedido);
        armazem.avancarEtapa(usuario, 9);
        return Resposta.mensagens(200, "Dados bancários", "Dados bancários salvos. Cadastro concluído!");
    }

    /**
     * Shared with the profile's bank screen. The CPF may come masked (third-party account).
     */
    static ObjectNode gravarBanco(Armazem armazem, ObjectNode usuario, Pedido pedido) {
        ObjectNode tipo = armazem.exigir("tiposBanco", Pedido.inteiro(pedido.campo("types_bank_id"), "Banco"), "Banco");
        if (pedido.campo("agency").trim().isEmpty() || pedido.campo("account").trim().isEmpty()) {
            throw Resposta.falha(400, "Dados bancários", "Informe agência e conta.");
        }
        String cpf = Armazem.somenteNumeros(pedido.campo("cpf"));
        if (!cpfValido(cpf)) {
            throw Resposta.falha(400, "Dados bancários", "CPF do titular inválido.");
        }
        int id = usuario.path("id").asInt();
        ObjectNode banco = armazem.existenteOuNovo("bancos", "user_id", id);
        banco.put("name", pedido.campo("name"));
        banco.put("cpf", cpf);
        banco.put("my", "true".equals(pedido.campo("my")));
        banco.put("agency", pedido.campo("agency"));
        banco.put("account", pedido.campo("account"));
        String digito = Armazem.somenteNumeros(pedido.campo("accountDv"));
        if (!digito.isEmpty() && digito.equals(pedido.campo("accountDv").trim())) {
            banco.put("accountDv", Long.parseLong(digito));
        } else {
            banco.put("accountDv", pedido.campo("accountDv"));
        }
        banco.put("operation", pedido.campo("operation"));
        banco.put("types_bank_id", tipo.path("id").asInt());
        banco.put("user_id", id);
        banco.put("status", true);
        banco.put("pagarme", "");
        return banco;
    }

    private ObjectNode usuarioEmCadastro(int id) {
        ObjectNode usuario = armazem.exigir("usuarios", id, "Usuário");
        if (usuario.path("stage").asInt() >= 9) {
            throw Resposta.falha(400, "Cadastro", "Este cadastro já foi concluído. Faça login.");
        }
        return usuario;
    }

    private ObjectNode usuarioComCpf(String cpf) {
        for (ObjectNode usuario : armazem.objetos("usuarios")) {
            if (cpf.equals(usuario.path("cpf").asText())) {
                return usuario;
            }
        }
        return null;
    }

    private ObjectNode tipoVeiculo(String id) {
        return armazem.exigir("tiposVeiculo", Pedido.inteiro(id, "Tipo de veículo"), "Tipo de veículo");
    }

    static String placaNormalizada(String placa) {
        return placa == null ? "" : placa.replace("-", "").replace(" ", "").toUpperCase();
    }

    /**
     * The CPF's two check digits (11 digits, not all equal).
     */
    static boolean cpfValido(String cpf) {
        if (cpf == null || !cpf.matches("\\d{11}") || cpf.chars().distinct().count() == 1) {
            return false;
        }
        for (int digito = 9; digito <= 10; digito++) {
            int soma = 0;
            for (int i = 0; i < digito; i++) {
                soma += (cpf.charAt(i) - '0') * (digito + 1 - i);
            }
            int esperado = (soma * 10) % 11 % 10;
            if (esperado != cpf.charAt(digito) - '0') {
                return false;
            }
        }
        return true;
    }
}
