/*
 * Keeps one notice payload as a JSON string in storage reached through ReadWriter and reads single
 * fields from it. setMensagensJson writes the raw string and getMensagensJson returns it.
 * getTitle, getMessage and getImage each re-read and re-parse that string as a JSON array, then
 * take the named field from its first element.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class Aviso {

    public static String getMensagensJson(Context contexto) {
        String mensagenJson = ReadWriter.ler("KEY_AVISO_NOVA_CORRIDA_JSON", contexto, "");
        return mensagenJson;
    }

    public static void setMensagensJson(Context contexto, String json) {
        Log.i("DADOS-A", "KEY_MENSAGENS_JSON  = " + json);
        ReadWriter.grava("KEY_AVISO_NOVA_CORRIDA_JSON", json, contexto);
    }

    public static String getTitle(Context contexto) {
        String Title = "";
        try {
            // Any failure here leaves the result as the empty string, because the exception is
            // caught below. Failures include text that is not a JSON array, an empty array, a
            // first element that is not an object, or a missing field; for example [] yields "".
            JSONArray array = new JSONArray(getMensagensJson(contexto));
            JSONObject json = array.getJSONObject(0);
            Title = json.getString("title");
        } catch (Exception e) { }
        Log.i("DADOS-A", "Title = " + Title);
        return Title;
    }

    public static  String getMessage(Context contexto) {
        String Message = "";
        try {
            JSONArray array = new JSONArray(getMensagensJson(contexto));
            JSONObject json = array.getJSONObject(0);
            Message = json.getString("message");
        } catch (Exception e) { }
        Log.i("DADOS-A", "Message = " + Message);
        return Message;
    }

    public static  String getImage(Context contexto) {
        String Image = "";
        try {
            JSONArray array = new JSONArray(getMensagensJson(contexto));
            JSONObject json = array.getJSONObject(0);
            Image = json.getString("image");
        } catch (Exception e) { }
        Log.i("DADOS-A", "Image = " + Image);
        return Image;
    }

}
