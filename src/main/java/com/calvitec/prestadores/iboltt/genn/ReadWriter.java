/*
 * Stores and reads app-wide values in one Android SharedPreferences file named by APP_PREFS, using
 * the string constants declared below as entry keys. Each write method opens the file, puts one
 * value through an Editor and calls commit(), which writes to disk before returning. Each read
 * method opens the same file and returns the stored value or a default. Every method first checks
 * the Context, and when it is null it does nothing or returns a fixed fallback. A value must be
 * read back with the method matching the type it was written with, because the store keeps each
 * entry's type and its typed getters do not convert between types.
 */
package com.calvitec.prestadores.iboltt.genn;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;

/**
 * Every member is static, so callers use it without an instance. The only state shared between
 * callers is the preferences file itself, reached through whatever Context each caller passes.
 */
public class ReadWriter {

    /**
     * Name of the preferences file that every method here opens; changing it leaves all values
     * saved under the old name unreachable.
     */
    public static final String APP_PREFS = "com.calvitec.prestadores.iboltt";

    /**
     * Entries are addressed by each constant's string value, not by its Java name, and several
     * constants below store under a value that differs from their name. Editing a value hides any
     * data already saved under the old string.
     */
    public static final String KEY_ADDRESS = "KEY_ADDRESS";
    public static final String KEY_NOME_SERVICO_ESCOLHIDO = "KEY_NOME_SERVICO_ESCOLHIDO";
    public static final String KEY_ID_SERVICO_ESCOLHIDO = "KEY_ID_SERVICO_ESCOLHIDO";
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_TESTE = "KEY_TESTE";
    public static final String KEY_TIPO_USUARIO = "KEY_TIPO_USUARIO";
    public static final String KEY_TIPO_SERVICO = "KEY_TIPO_SERVICO";
    public static final String KEY_LOGADO = "KEY_LOGADO";
    public static final String KEY_STAGE = "KEY_STAGE";
    public static final String KEY_SHOW_MARKET = "KEY_SHOW_MARKET";
    public static final String KEY_EMAILORTELEFONE = "KEY_EMAILORTELEFONE";
    public static final String KEY_USUARIO_LOGADO = "KEY_USUARIO_LOGADO";
    public static final String KEY_CADASTRO_NOME_COMPLETO = "EY_CADASTRO_NOME_COMPLETO";
    public static final String KEY_CADASTRO_ID_SERVICO = "EY_CADASTRO_ID_SERVICO";
    public static final String KEY_CADASTRO_ID_VEICULO = "EY_CADASTRO_ID_VEICULO";
    public static final String KEY_CADASTRO_NOME_VEICULO = "EY_CADASTRO_NOME_VEICULO";
    public static final String KEY_ULTIMA_MENSAGEM_CHAT = "KEY_ULTIMA_MENSAGEM_CHAT";
    public static final String KEY_RECUPERAR_CADASTRO = "KEY_RECUPERAR_CADASTRO";
    public static final String KEY_DDD = "KEY_DDD";
    public static final String KEY_URL_ENVIADA_1 = "KEY_URL_ENVIADA_1";
    public static final String KEY_URL_ENVIADA = "KEY_URL_ENVIADA";
    public static final String KEY_WAYPOINTS = "KEY_WAYPOINTS";
    public static final String KEY_SERVICOS_JSON = "KEY_SERVICOS_JSON";
    public static final String KEY_ANO_MODELO = "KEY_ANO_MODELO";
    public static final String KEY_ID_BANCO = "KEY_BANCO";
    public static final String KEY_FIRST = "KEY_FIRST";
    public static final String KEY_SMS = "KEY_SMS";
    public static final String KEY_TELA_ABERTA_ATUAL = "KEY_TELA_ABERTA_ATUAL";
    public static final String KEY_TELA_ABERTA = "KEY_TELA_ABERTA";
    public static final String KEY_MENSAGENS_JSON = "KEY_MENSAGENS_JSON";
    public static final String KEY_TIPOS_USUARIOS_JSON = "KEY_TIPOS_USUARIOS_JSON";
    public static final String KEY_BANCOS_JSON = "KEY_BANCOS_JSON";
    public static final String KEY_NOVA_MENSAGEM_JSON = "KEY_NOVA_MENSAGEM_JSON";
    public static final String KEY_JA_EXIBIU_MENSAGEM_JSON = "KEY_JA_EXIBIU_MENSAGEM_JSON";
    public static final String KEY_LOGIN = "KEY_LOGIN";
    public static final String KEY_TOKEN = "KEY_TOKEN";
    public static final String KEY_CIDADE = "KEY_CIDADE";
    public static final String KEY_ESTADO_VEICULO = "KEY_ESTADO_VEICULO";
    public static final String KEY_MUNICIPIO_VEICULO = "KEY_MUNICIPIO_VEICULO";
    public static final String KEY_FINAL_CORRIDA_JSON = "KEY_FINAL_CORRIDA_JSON";
    public static final String KEY_FINAL_CORRIDA_TAXI_JSON = "KEY_FINAL_CORRIDA_TAXI_JSON";
    public static final String KEY_MARCA = "KEY_MARCA";
    public static final String KEY_MODELO = "KEY_MODELO";
    public static final String KEY_COR = "KEY_COR";
    public static final String KEY_ANO = "KEY_ANO";
    public static final String KEY_PLACA = "KEY_PLACA";
    public static final String KEY_TAXI_LIVRE = "KEY_TAXI_LIVRE";
    public static final String KEY_CHASSI = "KEY_CHASSI";
    public static final String KEY_CAPACIDADE = "KEY_CAPACIDADE";
    public static final String KEY_TELA_AVISO_CORRIDA_ABERTA = "KEY_TELA_AVISO_CORRIDA_ABERTA_2";
    public static final String KEY_TELA_AVISO_CORRIDA_ABERTA_2 = "KEY_TELA_AVISO_CORRIDA_ABERTA";
    public static final String KEY_MODO_LISTA = "KEY_MODO_LISTA";
    public static final String KEY_CORRIDA_JSON = "KEY_CORRIDA_JSON";
    public static final String KEY_MOTORISTA_JSON = "KEY_MOTORISTA_JSON";
    public static final String KEY_USUARIO_JSON = "KEY_USUARIO_JSON";
    public static final String KEY_AVISO_NOVA_CORRIDA_JSON = "KEY_AVISO_NOVA_CORRIDA_JSON";
    public static final String KEY_DADOS_CORRIDA_PUSH_JSON = "KEY_DADOS_CORRIDA_PUSH_JSON";
    public static final String KEY_MESSAGE_JSON = "KEY_MESSAGE_JSON";

    public static final String KEY_NOVA_CORRIDA_JSON = "KEY_NOVA_CORRIDA_JSON";
    public static final String KEY_NOVA_CORRIDA_JSON_2 = "KEY_NOVA_CORRIDA_JSON_2";

    public static final String KEY_COLETA_LOCALIADE = "KEY_COLETA_LOCALIADE";
    public static final String KEY_TELEFONE = "KEY_TELEFONE";
    public static final String KEY_AVATAR = "KEY_AVATAR";
    public static final String KEY_COLETANDO_LOCAL_JSON = "KEY_COLETANDO_LOCAL_JSON";
    public static final String KEY_ATIVAR_LOCAL_JSON = "KEY_ATIVAR_LOCAL_JSON";
    public static final String KEY_SOCKET_LOCATION_JSON = "KEY_SOCKET_LOCATION_JSON";
    public static final String KEY_DADOS_CORRIDA_SOCKET_JSON = "KEY_DADOS_CORRIDA_SOCKET_JSON";
    public static final String KEY_CORRIDAS_ABERTAS_JSON = "KEY_CORRIDA_ABERTA_JSON";
    public static final String KEY_STATUS_JSON = "KEY_STATUS_JSON";
    public static final String KEY_EMAIL = "KEY_EMAIL";
    public static final String KEY_CPF = "KEY_CPF";
    public static final String KEY_DOCUMENTOX_JSON = "KEY_DOCUMENTOS_JSON";
    public static final String KEY_ENDERECO_JSON = "KEY_ENDERECO_JSON";
    public static final String KEY_DEVICE_TOKEN = "KEY_DEVICE_TOKEN";
    public static final String KEY_USUARIO_AVATAR_PATH = "KEY_USUARIO_AVATAR_PATH";
    public static final String KEY_DESCONTO_JSON = "KEY_DESCONTO_JSON";

    public static final String KEY_QUANTIDADE_CORRIDA_COLETADA = "KEY_QUANTIDADE_CORRIDA_COLETADA";
    public static final String KEY_ULTIMA_CORRIDA_COLETADA = "KEY_ULTIMA_CORRIDA_COLETADA";
    public static final String KEY_CORRIDAS_EFETUADAS = "KEY_CORRIDAS_EFETUADAS";
    public static final String KEY_GRAFICO_SEMANA = "KEY_GRAFICO_SEMANA";

    public static final String KEY_QUANTIDADE_CORRIDA_COLETADA_2 = "KEY_QUANTIDADE_CORRIDA_COLETADA_2";
    public static final String KEY_CORRIDAS_EFETUADAS_2 = "KEY_CORRIDAS_EFETUADAS";
    public static final String KEY_DATA_ULTIMO_MONITORAMENTO = "KEY_DATA_ULTIMO_MONITORAMENTO";
    public static final String KEY_USUARIO_LATITUDE = "KEY_USUARIO_LATITUDE";
    public static final String KEY_USUARIO_LONGITUDE = "KEY_USUARIO_LONGITUDE";

    public static final String KEY_DATA_ULTIMA_ESCOLHA = "KEY_MOTORISTA_DATA_ULTIMA_ESCOLHA";
    public static final String KEY_MOTORISTA_VEICULO_ESCOLHIDO_DESCRICAO = "KEY_VEICULO_DESCRICAO";
    public static final String KEY_MOTORISTA_VEICULO_ESCOLHIDO_ID = "KEY_VEICULO_ESCOLHIDO_ID";
    public static final String KEY_MOTORISTA_SERVICO_ESCOLHIDO_ID = "KEY_SERVICO_ESCOLHIDO_ID";
    public static final String KEY_MOTORISTA_SERVICOS_JSON = "KEY_MOTORISTA_SERVICOS_JSON";
    public static final String KEY_SOCKET_GPS_POS_LOGIN = "KEY_SOCKET_GPS_POS_LOGIN";
    public static final String KEY_RESPOSTA_RECEBIDA_CORRIDA = "KEY_RESPOSTA_RECEBIDA_CORRIDA";
    public static final String KEY_CORRIDA_JSON_2 = "KEY_CORRIDA_JSON_2";
    public static final String KEY_CORRIDA_ACEITA = "KEY_CORRIDA_ACEITA";
    public static final String KEY_CORRIDA_ACEITA_2 = "KEY_CORRIDA_ACEITA_2";
    public static final String KEY_DOCUMENTO_JSON_CADASTRO = "KEY_DOCUMENTO_JSON_CADASTRO";

    public static final String KEY_POSICAO_VEICULO_ESCOLHIDO = "KEY_POSICAO_VEICULO_ESCOLHIDO";
    public static final String KEY_ZIPCODE = "KEY_ZIPCODE";

    public static final String KEY_DDI = "KEY_DDI";
    public static final String KEY_ESTADO = "KEY_ESTADO";
    public static final String KEY_SITUACAO_VEICULO = "KEY_SITUACAO_VEICULO";
    public static final String KEY_ATIVAR_SMS = "KEY_ATIVAR_SMS";
    public static final String KEY_BAIRRO = "KEY_BAIRRO";

    public static final String KEY_USUARIO_LATITUDE_REAL = "KEY_USUARIO_LATITUDE_REAL";
    public static final String KEY_USUARIO_LONGITUDE_REAL = "KEY_USUARIO_LONGITUDE_REAL";

    public static final String KEY_USUARIO_LATITUDE_REAL_DESTINO = "KEY_USUARIO_LATITUDE_REAL_DESTINO";
    public static final String KEY_USUARIO_LONGITUDE_REAL_DESTINO = "KEY_USUARIO_LONGITUDE_REAL_DESTINO";

    public static final String KEY_DATA_NASCIMENTO = "KEY_DATA_NASCIMENTO";
    public static final String KEY_USUARIO_SENHA = "KEY_USUARIO_SENHA";
    public static final String KEY_USUARIO_EMAIL_OR_TELEFONE = "KEY_USUARIO_EMAIL_OR_TELEFONE";
    public static final String KEY_APELIDO = "KEY_APELIDO";
    public static final String KEY_USUARIO_POS_LOGIN = "KEY_USUARIO_POS_LOGIN";
    public static final String KEY_CORRIDA_POS_MULTIPLA = "KEY_CORRIDA_POS_MULTIPLA";
    public static final String KEY_TELA_CHAT_ABERTA = "KEY_TELA_CHAT_ABERTA";
    public static final String KEY_CAMINHO_CROOP = "KEY_CAMINHO_CROOP";
    public static final String KEY_CAMINHO_FOTO_DOCUMENTO = "KEY_CAMINHO_FOTO_DOCUMENTO";
    public static final String KEY_CAMINHO_FOTO_ROSTO = "KEY_CAMINHO_FOTO_ROSTO";

    public static final String KEY_CAMINHO_FOTO_DOCUMENTO_TAXI = "KEY_CAMINHO_FOTO_DOCUMENTO_TAXI";
    public static final String KEY_CAMINHO_FOTO_DOCUMENTO_RG_BIKE = "KEY_CAMINHO_FOTO_DOCUMENTO_RG_BIKE";
    public static final String KEY_CAMINHO_FOTO_DOCUMENTO_COMRES_BIKE = "KEY_CAMINHO_FOTO_DOCUMENTO_COMRES_BIKE";
    public static final String KEY_CAMINHO_FOTO_CNH = "KEY_CAMINHO_FOTO_CNH";


    public static final String KEY_CORRIDA_INICIADA_2 = "KEY_CORRIDA_INICIADA_2";
    public static final String KEY_CORRIDA_INICIADA = "KEY_CORRIDA_INICIADA";
    public static final String KEY_DADOS_FINAIS_CORRIDA_JSON = "KEY_DADOS_FINAIS_CORRIDA_JSON";
    public static final String KEY_DADOS_FINAIS_NOVA_CORRIDA_JSON = "KEY_DADOS_FINAIS_NOVA_CORRIDA_JSON";
    public static final String KEY_DATA_ULTIMO_SOCKET_LOCATION = "KEY_DATA_ULTIMO_SOCKET_LOCATIONN";
    public static final String KEY_MOTORISTA_DESCONTO_DINHEIRO = "KEY_DESCONTO_DINHEIRO";
    public static final String KEY_MOTORISTA_DESCONTO_CARTAO = "KEY_DESCONTO_CARTAO";
    public static final String KEY_DRIVER_JSON = "KEY_DRIVER_JSON";

    public static final String KEY_VEICULOS_JSON = "KEY_VEICULO_JSON";

    public static final String KEY_ERRO_PLACA = "KEY_ERRO_PLACA";

    public static final String KEY_LOCATION_MESSAGE_NOTIFICATION = "KEY_LOCATION_MESSAGE_NOTIFICATION";
    public static final String KEY_LOCATION_MESSAGE_BIG_NOTIFICATION = "KEY_LOCATION_MESSAGE_BIG_NOTIFICATION";

    // TESTE DE ROTA
    public static final String TEsTE_ROTA_USUARIO = "TEsTE_ROTA_USUARIO";
    public static final String KEY_USUARIO_LOCALIZACAO_FALSA = "KEY_USUARIO_LOCALIZACAO_FALSA";
    public static final String KEY_USUARIO_ENVIAR_LATITUDE_LONGITUDE_INICIAL = "KEY_USUARIO_ENVIAR_LATITUDE_LONGITUDE_INICIAL";


    /**
     * Writes a String. A null valor removes the entry, because putString with null acts as remove,
     * so a later ler returns its default. The boolean result of commit() is dropped, so the caller
     * gets no signal whether the write reached disk.
     */
    public static void grava(String key,String valor,Context context){
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, valor);
            // commit() blocks until the file is written, so a read made right after this call sees
            // the new value.
            editor.commit();
        }

    }

    /**
     * An int argument picks this overload over the long one. So grava(k, 5, ctx) stores an int
     * entry that must be read with lerInt, while lerLong(k, ctx) would hit the type mismatch and
     * return 0.
     */
    public static void grava(String key,int valor,Context context){
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, valor);
            editor.commit();
        }

    }

    /**
     * Chosen for long arguments such as 5L or a millisecond timestamp. The entry is stored as a
     * long and must be read with a lerLong overload.
     */
    public static void grava(String key,long valor,Context context){
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(key, valor);
            editor.commit();
        }

    }

    /**
     * Keeps the number as its toString text, so the scale survives the round trip: 12.50 is saved
     * as "12.50" and lerBigDecimal returns 12.50, not 12.5.
     */
    public static void gravaBigDecimal(String key,BigDecimal valor,Context context){
        if(context!=null) {
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            if (valor != null) {
                editor.putString(key, valor.toString());
            } else {
                // Storing null removes the entry, so lerBigDecimal then yields its default of 0.
                editor.putString(key, null);
            }
            editor.commit();
        }
    }


    /**
     * Returns null both when the key is absent and when context is null. If the key was written by
     * a non-String overload, getString throws ClassCastException, and nothing here catches it.
     */
    public static String ler(String key, Context context){
        String dado=null;
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            dado  = pref.getString(key,null);
        }
        return dado;
    }

    /**
     * padrao applies only when the file can be opened; with a null context this returns null, not
     * padrao.
     */
    public static String ler(String key, Context context,String padrao){
        String dado=null;
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            dado  = pref.getString(key,padrao);
        }
        return dado;
    }

    /**
     * A missing key and a null context both give 0, so a stored 0 cannot be told apart from no
     * value.
     */
    public static int lerInt(String key, Context context){
        int dado=0;
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            dado  = pref.getInt(key,0);
        }
        return dado;
    }

    /**
     * With a null context this returns 0 rather than padrao; otherwise a missing key gives padrao.
     */
    public static int lerInt(String key, Context context,int padrao){
        int dado=0;
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            dado  = pref.getInt(key,padrao);
        }
        return dado;
    }

    /**
     * Behaves like lerInt with a default: a null context returns 0 and ignores padrao. A type
     * mismatch on the stored entry is not caught here.
     */
    public static long lerLong(String key, Context context,long padrao){

        long dado=0;
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            dado  = pref.getLong(key,padrao);
        }
        return dado;
    }

    /**
     * This is the only reader that catches a type mismatch. An entry saved through
     * grava(String,int,Context) makes getLong throw, and this method returns 0 instead.
     */
    public static long lerLong(String key, Context context){

        long dado=0;
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            try{
                dado  = pref.getLong(key,0);
            }catch (Exception e){
                // stored value of another type: keep 0
            }

        }
        return dado;
    }
    /**
     * Picked when the default is an int expression. padrao is widened to long, so lerLong(k, ctx,
     * 5) behaves like lerLong(k, ctx, 5L).
     */
    public static long lerLong(String key, Context context,int padrao){

        long dado=0;
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            dado  = pref.getLong(key,padrao);
        }
        return dado;
    }

    /**
     * Starts from 0 and replaces it only when a string is stored. Stored text that is not a
     * decimal number makes the BigDecimal constructor throw NumberFormatException, which
     * propagates to the caller.
     */
    public static BigDecimal lerBigDecimal(String key, Context context){
        BigDecimal dado=new BigDecimal("0");
        if(context!=null) {
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            String dadou = pref.getString(key, null);
            if(dadou!=null){
                dado = new BigDecimal(dadou);
            }
        }
        return dado;
    }

    /**
     * Stores a boolean entry; reading it back with ler or lerInt would throw ClassCastException.
     */
    public static void gravaBoolean(String key,boolean valor,Context context){
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, valor);
            editor.commit();
        }

    }

    /**
     * Returns false for a missing key or a null context, so a stored false and no stored value
     * read the same.
     */
    public static boolean lerBoolean(String key, Context context){
        boolean dado=false;
        if(context!=null) {
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            dado = pref.getBoolean(key, false);
        }
        return dado;
    }

    /**
     * Unlike the other readers that take a default, this one also returns valor when context is
     * null. So the caller gets its own fallback whenever nothing can be read.
     */
    public static boolean lerBoolean(String key, Context context,boolean valor){
        boolean dado=valor;
        if(context!=null) {
            SharedPreferences pref = context.getSharedPreferences(APP_PREFS, 0); // 0 - for private mode
            dado = pref.getBoolean(key, valor);
        }
        return dado;
    }

}
