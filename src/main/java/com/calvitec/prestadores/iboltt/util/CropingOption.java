package com.calvitec.prestadores.iboltt.util;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One app offered in the chooser for cropping the face photo: its name, its icon and the crop
 * Intent pinned to it.
 */
public class CropingOption {

    public CharSequence title;
    public Drawable icon;
    /**
     * This crop Intent is already aimed at this one app.
     */
    public Intent appIntent;
}
