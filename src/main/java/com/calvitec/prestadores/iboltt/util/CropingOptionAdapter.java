/*
 * Adapts a list of CropingOption entries to chooser rows. getView reuses a recycled row when one
 * is given, otherwise it builds one with criarLinha. It then fills the row by child position, so
 * the icon must stay child 0 and the name child 1. Sizes are written in dp and converted to pixels
 * for the screen density.
 */
package com.calvitec.prestadores.iboltt.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the crop app chooser: the app's icon and name side by side. The row is built in code.
 */
public class CropingOptionAdapter extends ArrayAdapter<CropingOption> {

    public CropingOptionAdapter(Context context, ArrayList<CropingOption> cropingOptions) {
        // Resource id 0 is passed because getView builds its own views and never inflates a
        // layout.
        super(context, 0, cropingOptions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter returns is a LinearLayout from criarLinha.
        LinearLayout linha = (LinearLayout) convertView;
        if (linha == null) {
            linha = criarLinha();
        }
        CropingOption cropingOption = getItem(position);
        ((ImageView) linha.getChildAt(0)).setImageDrawable(cropingOption.icon);
        ((TextView) linha.getChildAt(1)).setText(cropingOption.title);
        return linha;
    }

    private LinearLayout criarLinha() {
        int espaco = dp(12);
        int tamanhoIcone = dp(40);

        LinearLayout linha = new LinearLayout(getContext());
        linha.setOrientation(LinearLayout.HORIZONTAL);
        linha.setGravity(Gravity.CENTER_VERTICAL);
        linha.setPadding(espaco, espaco, espaco, espaco);

        ImageView icone = new ImageView(getContext());
        linha.addView(icone, new LinearLayout.LayoutParams(tamanhoIcone, tamanhoIcone));

        TextView nome = new TextView(getContext());
        // Size in sp, so the name follows the user's font scale.
        nome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nome.setPadding(espaco, 0, 0, 0);
        linha.addView(nome, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return linha;
    }

    private int dp(int valor) {
        // applyDimension multiplies by the density and the cast truncates: at density 2.75, 12 dp
        // gives 33 px and 40 dp gives 110 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valor,
                getContext().getResources().getDisplayMetrics());
    }
}
