package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvitec.prestadores.iboltt.R;

/**
 * Spinner adapter over plain strings, with different styling for the closed spinner and for its
 * dropdown rows.
 */
public class CustomAdapter extends ArrayAdapter<String>{

    private Context context;
    private String [] data; // stores array of data
    LayoutInflater inflater;

    //tells our values what to be displayed in the textview
    String tempValues = null;

    public CustomAdapter(Context context, int layoutToBeInflated, String[] objects) {
        super(context, layoutToBeInflated, objects);
        // assigning values to the global variables of the class
        this.context = context;
        this.data = objects;
        // layoutInflater will inflate our layout when needed
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * The closed spinner view is inflated anew on every call and ignores convertView, so nothing
     * from a previous item carries over.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // inflating our custom defined layout and assigning it to a view
        View view = inflater.inflate(R.layout.dropdownview, parent, false);

        //making off our tempValues as null
        tempValues = null;

        //retrieving values from our array or arrayList one by one
        tempValues = data[position];

        TextView textView = view.findViewById(R.id.dropdown_txt);
        // Centered, single line, 16sp, cut with an ellipsis at the end so long entries fit the
        // closed spinner width.
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(10,10,10,10);
        textView.setTextSize(16);
        textView.setText(tempValues);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine(true);


        return view;
    }

    // getCustomView will get a view which will be later added to the PopupWindow of spinner
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // inflating our popupview to be displayed when user clicks on particular item from spinner
        View view = inflater.inflate(R.layout.dropdownview, parent, false);

        //making it off initially tempValues to null
        tempValues = null;

        // retrieve our value from their array or arrayList
        tempValues = data[position];

        //intitlaizingand assinging textview from layout to our defined variable
        TextView textView = view.findViewById(R.id.dropdown_txt);
        textView.setText(tempValues); // constains the values
        textView.setTextSize(17);
        textView.setPadding(0,20,0,20);
        textView.setGravity(Gravity.CENTER);


        return view;
    }
}
