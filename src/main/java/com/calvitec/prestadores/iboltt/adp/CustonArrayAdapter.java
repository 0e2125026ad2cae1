/*
 * Shows a list of strings, each in an item_corridas_feiras row whose text view displays the
 * string. The base ArrayAdapter is created without the list, so its own storage stays empty. For
 * that reason getCount, getItem and getItemId are overridden to read listaGenerica directly, and
 * the item id is simply the position.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvitec.prestadores.iboltt.R;

import java.util.List;

public class CustonArrayAdapter extends ArrayAdapter {

    private Context context;
    private List<String> listaGenerica = null;

    public CustonArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId);
        this.context = context;
        this.listaGenerica = objects;
    }

    @Override
    public int getCount() {
        return listaGenerica.size();
    }

    @Override
    public String getItem(int position) {
        return listaGenerica.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = listaGenerica.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused. The string is also
        // set as the row's tag, where it can be read back with getTag.
        View rowView = inflater.inflate(R.layout.item_corridas_feiras, null);
        rowView.setTag(item);

        TextView text = (TextView) rowView.findViewById(R.id.text);
        text.setText(item);

        return rowView;
    }

}
