// Part of the stand-in for the app's backend, which can't be had: test scope, started by the tests
// and by the start command, never by the app.
package standin;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Session calls: login, forgotten password, logout, the driver's device, the driver's status, and
 * the online help page (config paginaAjuda).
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
        rotas.put("/api/v1/device/driver/{id}", this::dispositivoMotorista);
        rotas.get("/api/v1/drivers/status/{id}", this::statusMotorista);
        rotas.get("/ajuda", pedido -> Resposta.texto(200, "text/html; charset=utf-8", armazem.config().path("paginaAjuda").asText()));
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
        String provisoria = Armazem.codigoAleatorio(6);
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
     * Form tokenGcm, name and version or serial: the device the driver uses now.
     */
    private Resposta dispositivoMotorista(Pedido pedido) {
        ObjectNode motorista = pedido.motoristaDoToken(pedido.parametroInt("id"));
        ObjectNode dispositivo = armazem.existenteOuNovo("dispositivos", "driver_id", motorista.path("id").asInt());
        for (String campo : new String[]{"tokenGcm", "serial", "name", "version"}) {
            if (pedido.temCampo(campo)) {
                dispositivo.put(campo, pedido.campo(campo));
            }
        }
        dispositivo.put("updatedAt", Armazem.agora());
        return Resposta.mensagens(200, "Credenciais", "Credenciais reenviadas com sucesso.");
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

    private static String iso(String dataHora) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Armazem.lerDataHora(dataHora));
        } catch (Exception e) {
            return dataHora;
        }
    }
}
