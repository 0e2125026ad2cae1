package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

/**
 * Location state kept in preferences: the texts of the location notification, the route-sampling
 * flag, and the socket-location flag shared by SocketLocation and MonitoramentoService.
 */
public class Local {

    public static String getMessageNotificationLocation(Context context) {
        // Both notification texts default to "" when never saved.
        return ReadWriter.ler(ReadWriter.KEY_LOCATION_MESSAGE_NOTIFICATION, context, "");
    }

    public static void setMessageNotificationLocation(Context context, String mensagem) {
        ReadWriter.grava(ReadWriter.KEY_LOCATION_MESSAGE_NOTIFICATION, mensagem, context);
    }

    public static String getMessageNotificationBigLocation(Context context) {
        return ReadWriter.ler(ReadWriter.KEY_LOCATION_MESSAGE_BIG_NOTIFICATION, context, "");
    }

    public static void setMessageNotificationBigLocation(Context context, String mensagem) {
        ReadWriter.grava(ReadWriter.KEY_LOCATION_MESSAGE_BIG_NOTIFICATION, mensagem, context);
    }

    /**
     * Written when a ride starts (true) and at login (false); nothing reads it.
     */
    public static void setAtivarColeta(Context context, boolean ativar) {
        ReadWriter.gravaBoolean(ReadWriter.KEY_ATIVAR_LOCAL_JSON, ativar, context);
    }

    /**
     * 0 when nothing was saved.
     */
    public static int getSocketLocation(Context context) {
        return ReadWriter.lerInt(ReadWriter.KEY_SOCKET_LOCATION_JSON, context, 0);
    }

    public static void setSocketLocation(Context context, int valor) {
        // Written with the int overload. getSocketLocation reads it with lerInt, so it has to stay
        // an int.
        ReadWriter.grava(ReadWriter.KEY_SOCKET_LOCATION_JSON, valor, context);
    }
}
