package com.calvitec.prestadores.iboltt.util;

import android.content.Context;

/**
 * Map helper ChatActivity creates and keeps; nothing in the app calls it yet.
 */
public class MapUtils {

    /**
     * The context is not kept, and instances hold no state.
     */
    public MapUtils(Context context) {
    }
}
