package com.calvitec.prestadores.iboltt.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;

/**
 * Input masks for EditTexts. In the mask each '#' is one character of the text (digit or
 * letter); every other character is put in by the mask, only when a typed character follows it,
 * so deleting works across them. Text longer than the mask is cut.
 */
public class Mask {

    /**
     * Removes the mask's own characters from the text, keeping what the user typed.
     */
    private static String unmask(String texto, String mask) {
        StringBuilder semMascara = new StringBuilder();
        for (char c : texto.toCharArray()) {
            // Keeps characters the mask doesn't contain. '#' itself is kept even though the mask
            // has it.
            if (mask.indexOf(c) == -1 || c == '#') {
                semMascara.append(c);
            }
        }
        return semMascara.toString();
    }

    public static TextWatcher insert(final String mask, final EditText ediTxt) {
        return new TextWatcher() {
            boolean isUpdating;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below fires this callback again, and the flag skips that nested call.
                if (isUpdating) {
                    return;
                }
                String mascara = FuncoesAndroid.formatString(unmask(s.toString(), mask), mask);
                // Rewrites only when formatting changed something, so already masked text and its
                // cursor are left alone.
                if (!mascara.equals(s.toString())) {
                    isUpdating = true;
                    ediTxt.setText(mascara);
                    // The cursor goes to the end, even after an edit in the middle.
                    ediTxt.setSelection(mascara.length());
                    isUpdating = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }
}
