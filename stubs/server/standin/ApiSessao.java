// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Session calls: login, forgotten password, logout, device registration, the driver's status,
 * last location, push requests, and the online help page.
 */
class ApiSessao {

    private final Armazem armazem;

    ApiSessao(Armazem armazem) {
        this.armazem = armazem;
    }

    void registrar(Rotas rotas) {
        rotas.post("/api/v1/authenticate", this::autenticar);
        rotas.post("/api/v1/user/forgot", this::esqueciSenha);
        rotas.get("/api/v1/logout", this::sair);
        rotas.post("/api/v1/device", this::novoDispositivo);
        rotas.put("/api/v1/device/driver/{id}", this::dispositivoMotorista);
        rotas.get("/api/v1/drivers/status/{id}", this::statusMotorista);
        rotas.put("/api/v1/drivers/status/{id}", this::alterarStatusMotorista);
        rotas.post("/api/v1/lastlocation", this::ultimaPosicao);
        rotas.put("/api/v1/lastlocation", this::ultimaPosicao);
        rotas.post("/api/v1/drivers/push/{id}", this::push);
        rotas.post("/api/v1/drivers/push/taxi/{id}", this::push);
        rotas.get("/ajuda", this::ajuda);
    }

    /**
     * Form password + email, or password + phone as the backend stores it ("+5511987654321"). 2xx:
     * {"token", "object": user with TypesUser, Addresses, Documents, Banks, Vehicles, Drivers}.
     * An inactive driver logs in too; the app itself refuses it (Motorista.isActive).
     */
    private Resposta autenticar(Pedido pedido) {
        ObjectNode usuario = pedido.temCampo("email")
                ? armazem.usuarioPorEmail(pedido.campo("email"))
                : armazem.usuarioPorTelefone(pedido.campo("phone"));
        if (usuario != null && !pedido.temCampo("email") && !pedido.campo("phone").equals("+" + Armazem.telefoneCompleto(usuario))) {
            usuario = null;
        }
        String senha = usuario == null ? "" : usuario.path("senha").asText("");
        if (usuario == null || senha.isEmpty() || !senha.equals(pedido.campo("password"))) {
            return Resposta.mensagens(401, "Login", "E-mail, celular ou senha incorretos.");
        }
        ObjectNode resposta = Resposta.JSON.createObjectNode();
        resposta.put("token", armazem.novoToken(usuario.path("id").asInt()));
        resposta.set("object", armazem.usuarioCompleto(usuario));
        return Resposta.ok(resposta);
    }

    /**
     * Form email: mails a provisional password (written to the log) and sets it.
     */
    private Resposta esqueciSenha(Pedido pedido) {
        ObjectNode usuario = armazem.usuarioPorEmail(pedido.campo("email"));
        if (usuario == null) {
            return Resposta.mensagens(404, "Recuperar senha", "E-mail não cadastrado.");
        }
        String provisoria = String.format("%06d", (int) (Math.random() * 1000000));
        usuario.put("senha", provisoria);
        Registro.email(usuario.path("email").asText(), "Recuperação de senha",
                "Olá, " + usuario.path("name").asText() + ". Sua senha provisória é " + provisoria + ".");
        return Resposta.mensagens(200, "Recuperar senha", "Enviamos uma senha provisória para " + usuario.path("email").asText() + ".");
    }

    private Resposta sair(Pedido pedido) {
        pedido.usuarioDoToken();
        armazem.encerrarToken(pedido.cabecalhoToken());
        return Resposta.mensagens(200, "Sair", "Sessão encerrada.");
    }

    /**
     * Form tokenGcm, serial, name, driver_id.
     */
    private Resposta novoDispositivo(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken();
        guardarDispositivo(motorista.path("id").asInt(), pedido);
        return Resposta.mensagens(200, "Dispositivo", "Dispositivo registrado.");
    }

    /**
     * Form tokenGcm, name and version or serial: the device the driver uses now.
     */
    private Resposta dispositivoMotorista(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken(pedido.parametroInt("id"));
        guardarDispositivo(motorista.path("id").asInt(), pedido);
        return Resposta.mensagens(200, "Credenciais", "Credenciais reenviadas com sucesso.");
    }

    private void guardarDispositivo(int idMotorista, Pedido pedido) {
        ObjectNode dispositivo = null;
        for (ObjectNode existente : armazem.onde("dispositivos", "driver_id", idMotorista)) {
            dispositivo = existente;
        }
        if (dispositivo == null) {
            dispositivo = armazem.novo("dispositivos");
            dispositivo.put("driver_id", idMotorista);
        }
        for (String campo : new String[]{"tokenGcm", "serial", "name", "version"}) {
            if (pedido.temCampo(campo)) {
                dispositivo.put(campo, pedido.campo(campo));
            }
        }
        dispositivo.put("updatedAt", Armazem.agora());
    }

    /**
     * {status, position "lat,lng", lastPosition, tempBlock, blockTime}; dates as
     * "yyyy-MM-dd'T'HH:mm:ss" (FuncoesAndroid.formatarDataExtensoBR5).
     */
    private Resposta statusMotorista(Pedido pedido) throws Exception {
        ObjectNode motorista = pedido.motoristaDoToken(pedido.parametroInt("id"));
        int id = motorista.path("id").asInt();
        String situacao;
        if (!motorista.path("active").asBoolean()) {
            situacao = "Inativo";
        } else if (!armazem.corridasEmAndamento(id).isEmpty()) {
            situacao = "Em corrida";
        } else {
            situacao = motorista.path("status").asBoolean() ? "Disponível" : "Indisponível";
        }
        ObjectNode resposta = Resposta.JSON.createObjectNode();
        resposta.put("status", situacao);
        List<ObjectNode> posicoes = armazem.onde("posicoes", "driver_id", id);
        if (posicoes.isEmpty()) {
            resposta.put("position", "");
            resposta.put("lastPosition", "");
        } else {
            ObjectNode posicao = posicoes.get(0);
            resposta.put("position", posicao.path("lat").asText() + "," + posicao.path("lng").asText());
            resposta.put("lastPosition", iso(posicao.path("em").asText()));
        }
        String bloqueio = motorista.path("bloqueadoAte").asText("");
        boolean bloqueado = !bloqueio.isEmpty() && Armazem.lerDataHora(bloqueio).after(new Date());
        resposta.put("tempBlock", bloqueado);
        resposta.put("blockTime", bloqueado ? iso(bloqueio) : "");
        return Resposta.ok(resposta);
    }

    /**
     * Form status "1" (free) or "0" (busy).
     */
    private Resposta alterarStatusMotorista(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken(pedido.parametroInt("id"));
        motorista.put("status", "1".equals(pedido.campo("status")) || "true".equals(pedido.campo("status")));
        return Resposta.mensagens(200, "Status", motorista.path("status").asBoolean() ? "Você está disponível." : "Você está indisponível.");
    }

    /**
     * Form driver_id, lat, lng.
     */
    private Resposta ultimaPosicao(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken();
        if (pedido.temCampo("driver_id") && !String.valueOf(motorista.path("id").asInt()).equals(pedido.campo("driver_id"))) {
            throw Resposta.falha(403, "Motorista", "Este motorista não pertence à sessão.");
        }
        armazem.registrarPosicao(motorista.path("id").asInt(), numero(pedido.campo("lat")), numero(pedido.campo("lng")));
        return Resposta.mensagens(200, "Localização", "Localização recebida.");
    }

    /**
     * Form token: asks for a push to the driver's device. Pushes come from Firebase, which the
     * stand-in doesn't reach: the request is logged.
     */
    private Resposta push(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken();
        Registro.linha("Push pedido para o motorista " + motorista.path("id").asInt() + " (" + pedido.caminho + "), token do aparelho \"" + pedido.campo("token") + "\"");
        return Resposta.mensagens(200, "Push", "Notificação solicitada.");
    }

    private Resposta ajuda(Pedido pedido) {
        return Resposta.texto(200, "text/html; charset=utf-8",
                "<html><head><meta charset=\"utf-8\"><title>Ajuda online</title></head><body>"
                        + "<h2>Ajuda online</h2><p>Fale com o suporte pelo telefone (11) 4000-0000 ou pelo e-mail suporte@exemplo.com.br.</p>"
                        + "</body></html>");
    }

    private static double numero(String texto) {
        try {
            return Double.parseDouble(texto);
        } catch (Exception e) {
            throw Resposta.falha(400, "Localização", "Coordenada inválida: " + texto);
        }
    }

    private static String iso(String dataHora) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Armazem.lerDataHora(dataHora));
        } catch (Exception e) {
            return dataHora;
        }
    }
}
