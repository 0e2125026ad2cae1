/*
 * Lists open rides in a RecyclerView, one row per ItemCorridaEmAbertoVO, showing date, origin,
 * destination and value. Each row has an accept button whose taps go to the ClickAdapterListener
 * together with the row position. The adapter holds the caller's list itself, so insertItem,
 * removeAt and clear change that same list and then send the matching notify call. Changes made to
 * the list elsewhere need their own notify call. Empty fields are shown as a grey placeholder.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.vo.ItemCorridaEmAbertoVO;

import java.util.List;

public class CorridasEmAbertoAdapter extends RecyclerView.Adapter<CorridasEmAbertoAdapter.LineHolder> {

    private final List<ItemCorridaEmAbertoVO> mItens;
    public ClickAdapterListener clickAdapterListener;
    private Context ctx;

    /**
     * Later positions shift down by one, so besides the removal the rest of the range is marked
     * changed for rebinding. For example, removing index 2 of 5 leaves 4 items, and rows from
     * index 2 onward are rebound.
     */
    public void removeAt(int position) {
        mItens.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mItens.size());
    }

    public class LineHolder extends RecyclerView.ViewHolder {

        private TextView txtData;
        private TextView txtOrigem;
        private TextView txtDestino;
        private TextView txtValor;
        private Button btnAceitar;

        public LineHolder(final View view) {
            super(view);
            txtData = (TextView) view.findViewById(R.id.txt_data);
            txtOrigem = (TextView) view.findViewById(R.id.txt_endereco_origem);
            txtDestino = (TextView) view.findViewById(R.id.txt_endereco_destino);
            txtValor = (TextView) view.findViewById(R.id.txt_valor);
            btnAceitar = (Button) view.findViewById(R.id.btn_aceitar);
            btnAceitar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row is
                    // being removed, and that value is passed on unchanged.
                    clickAdapterListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    public CorridasEmAbertoAdapter(List<ItemCorridaEmAbertoVO> itens, Context ctx ,
                                   ClickAdapterListener clickAdapterListener) {
        mItens = itens;
        this.clickAdapterListener = clickAdapterListener;
        this.ctx = ctx;
    }

    @Override
    public CorridasEmAbertoAdapter.LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_corrida_em_aberto, parent, false));
    }

    @Override
    public void onBindViewHolder(CorridasEmAbertoAdapter.LineHolder holder, int position) {
        holder.txtData.setText(mItens.get(position).getData());

        // TextUtils.isEmpty covers both null and "". Each branch sets the color as well as the
        // text because holders are reused. Without that, a row that once showed the placeholder
        // would keep its grey500 tone.
        if(TextUtils.isEmpty(mItens.get(position).getOrigem())) {
            holder.txtOrigem.setText("Não há endereço");
            holder.txtOrigem.setTextColor(ContextCompat.getColor(ctx, R.color.grey500));
        } else {
            holder.txtOrigem.setText(mItens.get(position).getOrigem());
            holder.txtOrigem.setTextColor(ContextCompat.getColor(ctx, R.color.grey800));
        }

        if(TextUtils.isEmpty(mItens.get(position).getDestino())) {
            holder.txtDestino.setText("Não há endereço");
            holder.txtDestino.setTextColor(ContextCompat.getColor(ctx, R.color.grey500));
        } else {
            holder.txtDestino.setText(mItens.get(position).getDestino());
            holder.txtDestino.setTextColor(ContextCompat.getColor(ctx, R.color.grey800));
        }

        // The value placeholder is "-.--", and a present value uses grey850 rather than the
        // grey800 used for the addresses.
        if(TextUtils.isEmpty(mItens.get(position).getValor())) {
            holder.txtValor.setText("-.--");
            holder.txtValor.setTextColor(ContextCompat.getColor(ctx, R.color.grey500));
        } else {
            holder.txtValor.setText(mItens.get(position).getValor());
            holder.txtValor.setTextColor(ContextCompat.getColor(ctx, R.color.grey850));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mItens != null ? mItens.size() : 0;
    }

    /**
     * Appends newData in one go and reports the appended range, e.g. 3 items plus 2 new signals
     * insertion of 2 at 3.
     */
    public void insertItem(List<ItemCorridaEmAbertoVO> newData) {
        int inicio = getItemCount();
        mItens.addAll(newData);
        notifyItemRangeInserted(inicio, newData.size());
    }

    /**
     * Empties the list by removing index 0 once per original element, then sends a single range
     * removal covering all of them. An empty list sends nothing, and any exception, such as from a
     * null list, is swallowed with no notification.
     */
    public void clear() {
        try {
            int size = this.mItens.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    this.mItens.remove(0);
                }

                this.notifyItemRangeRemoved(0, size);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives the tapped accept button and the row's adapter position at the moment of the tap.
     */
    public interface ClickAdapterListener {
        void onClick(View v, int position);
    }

}
