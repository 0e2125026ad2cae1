package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

/**
 * The app's preferences file, opened once when the process starts.
 */
public class Preferences {

    private Context context;

    public Preferences(Context context) {
        this.context = context;
    }

    /**
     * Opens the file ReadWriter uses, so it is read into memory before the first screen needs it.
     */
    public void load() {
        // Mode 0 is MODE_PRIVATE. The returned SharedPreferences is dropped, because only loading
        // the file matters here.
        context.getSharedPreferences(ReadWriter.APP_PREFS, 0);
    }
}
