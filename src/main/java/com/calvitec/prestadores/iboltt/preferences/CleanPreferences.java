/*
 * Puts the app's stored state back to a logged-out starting point with no ride in progress, by
 * calling each preference holder's setter with an empty or default value and then running
 * Cadastro.clean for the sign-up keys.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

public class CleanPreferences {
    public static void clean(Context context) {
        Mensagem.setUltimaMensagemChat(context, "");
        // The notification text is set back to a fixed message rather than emptied.
        Local.setMessageNotificationLocation(context, "App para Motoristas e Motoqueiros do ExemploApp");
        FinalCorridaTaxi.setFinalCorridaTaxiJson(context, "");
        FinalCorrida.setFinalCorridaJson(context, "");
        Endereco.setEnderecoJson(context, "");
        TiposUsuarios.setTipoUsuarioJson(context, "");
        Motorista.setMotoristaJson(context, "");
        Motorista.setServicosJson(context, "");
        Documento.setDocumentoJson(context, "");
        Banco.setBancoJson(context, "");
        Usuario.setUsuarioJson(context, "");
        Veiculo.setVeiculoJson(context, "");
        Usuario.setLatitude(context, "");
        Usuario.setLongitude(context, "");
        Usuario.setAvatarPath(context, "");
        Usuario.setUsuarioPosLogin(context, false);
        Usuario.setToken(context, "");
        Usuario.setLogado(context, false);
        // Corrida keeps data per slot number, and slots 1 and 2 both have their JSON, started
        // state and accepted state cleared.
        Corrida.setCorridaJson(context, "", 1);
        Corrida.setCorridaIniciada(context, false, 1);
        Corrida.setCorridaAceita(context, false, 1);
        Corrida.setCorridaJson(context, "", 2);
        Corrida.setCorridaIniciada(context, false, 2);
        Corrida.setCorridaAceita(context, false, 2);
        NovaCorrida.setNovaCorridaJson(context, "");
        Servicos.setIDServicoEscolhido(context, -1);
        Corrida.setCorridaColetaLocalidade(context, "");
        Usuario.setLatitudeOrigemRealCorrida(context, "");
        Usuario.setLongitudeOrigemRealCorrida(context, "");
        // Cadastro.clean clears the sign-up data; the login flag and token are cleared above.
        Cadastro.clean(context);
        Corrida.setTelaMensagensAvisoAberta(context, false);
        // Written directly through ReadWriter as a long zero.
        ReadWriter.grava("KEY_DATA_ULTIMO_SOCKET_LOCATIONN", 0L, context);
        // Set to true rather than cleared.
        Maps.setShowMarket(context, true);
    }
}
