/*
 * Shows detailed statement entries in a RecyclerView. Every row gets date, price, origin and
 * destination, and the client and company lines appear only when their names are set. The adapter
 * works on the caller's list directly, so insertItem and clear change that list and tell the
 * RecyclerView the exact range affected.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.vo.ItemExtratoDetalhadoVO;

import java.util.List;

public class ExtratoDetalhadoAdapter extends RecyclerView.Adapter<ExtratoDetalhadoAdapter.LineHolder> {

    private final List<ItemExtratoDetalhadoVO> mItens;

    public class LineHolder extends RecyclerView.ViewHolder {

        private TextView txtData;
        private TextView txtPreco;
        private TableRow trCliente;
        private TableRow trEmpresa;
        private TextView txtCliente;
        private TextView txtEmpresa;
        private TextView txtOrigem;
        private TextView txtDestino;

        /**
         * The views are looked up once per holder and reused for every item bound to it.
         */
        public LineHolder(final View view) {
            super(view);
            txtData = (TextView) view.findViewById(R.id.txt_data);
            txtPreco = (TextView) view.findViewById(R.id.txt_preco);
            trCliente = (TableRow) view.findViewById(R.id.tr_cliente);
            trEmpresa = (TableRow) view.findViewById(R.id.tr_empresa);
            txtCliente = (TextView) view.findViewById(R.id.txt_cliente);
            txtEmpresa = (TextView) view.findViewById(R.id.txt_empresa);
            txtOrigem = (TextView) view.findViewById(R.id.txt_endereco_origem);
            txtDestino = (TextView) view.findViewById(R.id.txt_endereco_destino);
        }
    }

    public ExtratoDetalhadoAdapter(List<ItemExtratoDetalhadoVO> itens) {
        mItens = itens;
    }

    @Override
    public ExtratoDetalhadoAdapter.LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExtratoDetalhadoAdapter.LineHolder(LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_extrato_detalhado, parent, false));
    }

    @Override
    public void onBindViewHolder(ExtratoDetalhadoAdapter.LineHolder holder, int position) {
        holder.txtData.setText(mItens.get(position).getData());
        holder.txtPreco.setText(mItens.get(position).getPreco());

        // A null or empty name hides the whole table row. Both branches set visibility because a
        // reused holder may still carry the previous item's state. When the row is hidden, its old
        // text is left in place but not shown.
        if (mItens.get(position).getNomeCliente() == null || mItens.get(position).getNomeCliente().equals("")) {
            holder.trCliente.setVisibility(View.GONE);
        } else {
            holder.trCliente.setVisibility(View.VISIBLE);
            holder.txtCliente.setText(mItens.get(position).getNomeCliente());
        }

        if (mItens.get(position).getNomeEmpresa() == null || mItens.get(position).getNomeEmpresa().equals("")) {
            holder.trEmpresa.setVisibility(View.GONE);
        } else {
            holder.trEmpresa.setVisibility(View.VISIBLE);
            holder.txtEmpresa.setText(mItens.get(position).getNomeEmpresa());
        }
        // Origin and destination are set without a placeholder, so a null value leaves the view
        // empty.
        holder.txtOrigem.setText(mItens.get(position).getOrigem());
        holder.txtDestino.setText(mItens.get(position).getDestino());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mItens != null ? mItens.size() : 0;
    }

    /**
     * Appends newData and signals the appended range, from the old end index.
     */
    public void insertItem(List<ItemExtratoDetalhadoVO> newData) {
        // For example, with 5 rows and 3 new ones, inicio is 5 and positions 5 to 7 are reported
        // as inserted.
        int inicio = getItemCount();
        mItens.addAll(newData);
        notifyItemRangeInserted(inicio, newData.size());
    }

    /**
     * Removes the first element once per original item, then sends one range removal starting at
     * 0. Nothing is sent for an empty list, and any exception, such as from a null list, is
     * swallowed.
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

}
