package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.vo.VeiculoVO;

/**
 * Vehicle spinner adapter: the closed spinner uses dropdownview_2 and the open list uses
 * dropdownview_1, both showing plate, model and year.
 */
public class CustomAdapterVeiculo extends ArrayAdapter<VeiculoVO> {

    private Context context;
    private VeiculoVO [] data; // stores array of data
    LayoutInflater inflater;

    //tells our values what to be displayed in the textview
    VeiculoVO tempValues = null;

    public CustomAdapterVeiculo(Context context, int layoutToBeInflated, VeiculoVO[] objects) {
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
     * Inflates a fresh view on each call and ignores convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // inflating our custom defined layout and assigning it to a view
        View view = inflater.inflate(R.layout.dropdownview_2, parent, false);

        //making off our tempValues as null
        tempValues = null;

        //retrieving values from our array or arrayList one by one
        tempValues = data[position];

        TextView txtPlaca = view.findViewById(R.id.txt_placa);
        TextView txtModelo = view.findViewById(R.id.txt_modelo);
        TextView txtAno = view.findViewById(R.id.txt_ano);

        txtPlaca.setText(tempValues.getPlaca());
        txtModelo.setText(tempValues.getModelo());
        // setText takes the returned value as text; an int here would be read as a resource id
        // instead.
        txtAno.setText(tempValues.getAno());

        return view;
    }

    // getCustomView will get a view which will be later added to the PopupWindow of spinner
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        // inflating our popupview to be displayed when user clicks on particular item from spinner
        View view = inflater.inflate(R.layout.dropdownview_1, parent, false);

        //making it off initially tempValues to null
        tempValues = null;

        // retrieve our value from their array or arrayList
        tempValues = data[position];

        TextView txtPlaca = view.findViewById(R.id.txt_placa);
        TextView txtModelo = view.findViewById(R.id.txt_modelo);
        TextView txtAno = view.findViewById(R.id.txt_ano);

        txtPlaca.setText(tempValues.getPlaca());
        txtModelo.setText(tempValues.getModelo());
        txtAno.setText(tempValues.getAno());


        return view;
    }
}
