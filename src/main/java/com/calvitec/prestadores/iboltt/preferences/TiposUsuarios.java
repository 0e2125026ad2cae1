/*
 * Stores the user-types JSON text under one key through ReadWriter and reads the integer id of the
 * first array element. The reader returns -1 when the text is empty, is not an array, has no
 * elements or lacks a numeric id.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiposUsuarios {

    public static String getTipoUsuarioJson(Context context ) { return ReadWriter.ler("KEY_TIPOS_USUARIOS_JSON", context, ""); }
    public static void setTipoUsuarioJson(Context context, String json) {
        ReadWriter.grava("KEY_TIPOS_USUARIOS_JSON", json, context );
    }


    private int getId(Context context) {
        int id = -1;
        try {
            JSONArray jsonArray = new JSONArray(getTipoUsuarioJson(context));

                JSONObject jObject = jsonArray.getJSONObject(0);
                id = jObject.getInt("id");
        }catch (Exception e) {}
        // The log runs whether or not the lookup succeeded, so a logged -1 marks a failed read.
        Log.i("DADOS","TIPO USUARIO -> id = " + id);
        return id;
    }

}
