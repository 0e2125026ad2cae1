/*
 * Supplies exactly seven legend rows for a weekly chart, one per day. The value object is either
 * earnings or points. Each row shows a day name, a label and a value taken from that object's
 * parallel lists at the same position.
 */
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
import com.calvitec.prestadores.iboltt.vo.GanhosVO;
import com.calvitec.prestadores.iboltt.vo.PontosVO;

public class LegendaGraficoAdapter extends ArrayAdapter {
    private Context context;
    /**
     * Either a GanhosVO or, in every other case, treated as a PontosVO.
     */
    private Object valueVO;

    public LegendaGraficoAdapter(@NonNull Context context, int resource, Object valuesVO) {
        super(context, resource);
        this.context = context;
        this.valueVO = valuesVO;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        GanhosVO ganhosVO = null;
        PontosVO pontosVO = null;
        String label, valor, dia;

        // Any object that is not a GanhosVO is cast to PontosVO; another type throws
        // ClassCastException, and a null value fails on the first PontosVO call.
        if (valueVO instanceof GanhosVO) {
            ganhosVO = (GanhosVO) valueVO;
        } else {
            pontosVO = (PontosVO) valueVO;
        }

        if (ganhosVO != null) {
            label = ganhosVO.getLabelDiasDaSemana().get(position);
            // Earnings are prefixed "R$ " before the total's text, so a total of 150.5 shows as
            // "R$ 150.5".
            valor = "R$ " + ganhosVO.getGanhosNaSemana().get(position).getValueTotal().toString();
            dia = ganhosVO.getDiasDaSemana().get(position);
        } else {
            label = pontosVO.getLabelDiasDaSemana().get(position).toString();
            valor = pontosVO.getPontosNaSemana().get(position).toString();
            dia = pontosVO.getDiasDaSemana().get(position).toString();
        }

        // A new row is inflated on every call and convertView is never reused; the tag is set but
        // not read in this adapter.
        ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowview = inflater.inflate(R.layout.item_grafico_legenda, null, true);
        holder.labelSemana = rowview.findViewById(R.id.txt_legenda_sem_label);
        holder.data = rowview.findViewById(R.id.txt_legenda_sem_data);
        holder.valor = rowview.findViewById(R.id.txt_legenda_sem_valor);
        rowview.setTag(holder);
        // The day goes into the view named labelSemana and the label into the view named data.
        holder.labelSemana.setText(dia);
        holder.valor.setText(valor);
        holder.data.setText(label);
        return rowview;
    }

    @Override
    public int getCount() {
        // Always seven, whatever the adapter's own item list holds, so each list in the value
        // object needs entries for positions 0 to 6.
        return 7;
    }

    private class ViewHolder {
        TextView labelSemana, data, valor;
    }
}
