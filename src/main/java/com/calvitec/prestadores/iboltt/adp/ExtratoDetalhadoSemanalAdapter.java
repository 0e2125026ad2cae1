/*
 * Shows a list of weekly statement entries as cards with a description and a year, and opens a
 * detailed statement for the week when a card is tapped. A tap starts a CarregarDadosHandler task.
 * Its onPreExecute shows a loading dialog that cannot be cancelled. doInBackground sends an
 * authenticated GET for that week's code, and onPostExecute either fills a detail dialog from the
 * JSON reply or shows an error toast, then closes the loading dialog. The static alerta field
 * holds the detail dialog so that its close button can dismiss it.
 */
package com.calvitec.prestadores.iboltt.adp;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.vo.ExtratoSemanalVO;
import com.calvitec.prestadores.iboltt.vo.ItemExtratoDetalhadoSemanalVO;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ExtratoDetalhadoSemanalAdapter extends RecyclerView.Adapter<ExtratoDetalhadoSemanalAdapter.LineHolder> {
    private final List<ExtratoSemanalVO> mItens;
    /**
     * Static, so it is shared by every adapter and task in the process; it holds the last detail
     * dialog built by openDialog, and every close button dismisses whatever it holds at click
     * time.
     */
    private static AlertDialog alerta;
    private Context context;

    public ExtratoDetalhadoSemanalAdapter(List<ExtratoSemanalVO> itens, Context context) {
        mItens = itens;
        this.context = context;
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_extrato_detalhado_semanal, parent, false);
        return new LineHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LineHolder holder, int position) {
        // Each row shows the entry's description and year; the same description is later passed to
        // the task and shown as the date in the detail dialog.
        holder.txtDescricao.setText(mItens.get(position).getDescricao());
        holder.txtAno.setText(mItens.get(position).getAno());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is made on each tap because an AsyncTask instance can run only once;
                // the week code is turned into text by concatenation, so 42 becomes "42".
                new CarregarDadosHandler(mItens.get(position).getDescricao(), mItens.get(position).getCodigo() + "").execute();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows here, but insertItem and clear use mItens directly and
        // would throw on null.
        return mItens != null ? mItens.size() : 0;
    }

    /**
     * Appends every given item and notifies the range that was added, from the old size.
     */
    public void insertItem(List<ExtratoSemanalVO> itens) {
        // The start index is read before appending: with 5 rows and 3 new items, positions 5 to 7
        // are reported as inserted.
        int inicio = getItemCount();
        mItens.addAll(itens);
        notifyItemRangeInserted(inicio, itens.size());
    }

    public void clear() {
        // Any exception during removal is caught and dropped, and then no removal is notified.
        try {
            int size = mItens.size();
            if (size > 0) {
                // Removing index 0 size times empties the list from the front, and one range
                // notification then covers positions 0 to size-1.
                for (int i = 0; i < size; i++) {
                    mItens.remove(0);
                }
                notifyItemRangeRemoved(0, size);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Caches the year, description and card views of one row so onBindViewHolder does not search
     * the layout again.
     */
    public class LineHolder extends RecyclerView.ViewHolder {

        private TextView txtAno, txtDescricao;
        private CardView cardView;

        public LineHolder(View itemView) {
            super(itemView);
            txtAno = itemView.findViewById(R.id.txt_ano);
            txtDescricao = itemView.findViewById(R.id.txt_descricao);
            cardView = itemView.findViewById(R.id.card_extrato_semanal);
        }
    }

    /**
     * Runs once per tap. onPreExecute and onPostExecute run on the UI thread and doInBackground
     * runs on a worker thread; stringResponse, codigo and etapaConcluida are written in the
     * background and read afterwards in onPostExecute.
     */
    public class CarregarDadosHandler extends AsyncTask<Void, String, String> {
        private String stringResponse, data, codigoSemana, json;
        private List<ExtratoSemanalVO> itens;
        private boolean etapaConcluida, erroTimeOut;
        private int codigo = 0;
        private AlertDialog alert;

        public CarregarDadosHandler(String data, String codigoSemana) {
            this.data = data;
            this.codigoSemana = codigoSemana;
        }

        @Override
        protected String doInBackground(Void... strings) {
            Request request;
            // Becomes true on any exception in the request, not only on timeouts.
            erroTimeOut = false;
            try {
                // Connect, read and write each time out after 30 seconds, and a failed connection
                // is not retried, so one failure goes straight to the catch block.
                OkHttpClient.Builder b = new OkHttpClient.Builder();
                b.connectTimeout(30L, TimeUnit.SECONDS);
                b.readTimeout(30L, TimeUnit.SECONDS);
                b.writeTimeout(30L, TimeUnit.SECONDS);
                b.retryOnConnectionFailure(false);
                OkHttpClient client = b.build();
                request = requestPorEtapas();
                analisarRequest(request, client);
            } catch (Exception e) {
                erroTimeOut = true;
                e.printStackTrace();
            }
            // The response body as text, or null if the call threw before it was read; this value
            // is what onPostExecute receives as s.
            return stringResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            // etapaConcluida is true only when the HTTP status is in the 2xx range; after an
            // exception it keeps its default false, so the error toast appears.
            if (etapaConcluida) {
                openDialog(s, data);
            } else
                Toasty.error(context, "Não foi possível carregar os dados. Tente novamente", Toast.LENGTH_LONG).show();
            // The loading dialog is dismissed after the result dialog or toast is shown; an
            // exception while dismissing is ignored.
            try {
                alert.dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        /**
         * Runs the call synchronously on the calling thread, so it must not be called on the UI
         * thread. It reads the whole body as a string, then records the status code and whether it
         * was 2xx. With a null request it sets nothing.
         */
        public void analisarRequest(Request request, OkHttpClient client) throws Exception {
            Response response;
            if (request != null) {
                response = client.newCall(request).execute();
                stringResponse = response.body().string();
                codigo = response.code();
                etapaConcluida = response.isSuccessful();
            }
        }

        public Request requestPorEtapas() {
            // Each "driver_id" in the configured address is replaced by the driver id read with
            // default 0. For example, a path ending "/driver_id/id/" with driver 7 and week 42
            // becomes "/7/42/".
            String url = ConfiguracoesConexao.urlExtratoSemana;
            Request request = null;
            // "/id/" is the week segment; an "id" elsewhere in the address stays as it is
            url = url.replace("driver_id", "" + Motorista.getId(context, 0)).replace("/id/", "/" + codigoSemana + "/");

            // Logs the final address with the substitutions applied.
            Log.i("DADOS-A", "url = " + url);
            // A GET carrying the stored user token in the x-access-token header and asking that no
            // cache be used.
            request = new Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("x-access-token", Usuario.getToken(context))
                    .addHeader("cache-control", "no-cache")
                    .build();
            return request;
        }


        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot close it; only onPostExecute dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.alerta_carregando_dados_iboltt, null, true);
            builder.setView(view);
            builder.setCancelable(false);
            alert = builder.create();
            alert.show();
        }

        /**
         * The json parameter hides the field of the same name. The reply is parsed by
         * ExtratoSemanalVO.getItemExtratoDetalhadoSemanal, and a null result shows a warning toast
         * instead of a dialog.
         */
        public void openDialog(String json, String data) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.alerta_exibe_dados_extrato_semanal, null, true);

            ItemExtratoDetalhadoSemanalVO itemExtratoDetalhadoSemanal = ExtratoSemanalVO.getItemExtratoDetalhadoSemanal(json);

            TextView txtSaldoCorrente, txtData, txtStatusSaldo, txtValorDinheiro, txtValorVoucher,
                    txtValorCartao, txtValorTaxasCartao, txtSaldoSemanaAnterior,
                    txtResultadoSemanaAtual, txtQuantidadeDiaria, txtValorDiarias,
                    txtQtdCorridasDelivery, txtQtdCorridasPassageiro,
                    txtCreditosCancelamentos, txtDebitosCancelamentos,
                    txtValorAvulsoLancado, txtDiariaSobreAvulso, txtOutrosGanhos,
                    txtDetalhes, txtLabelDataBaixa, txtDataBaixa;

            View vDetalhes;
            TableLayout tlDetalhes;
            ImageButton imbFechar;
            LinearLayout llExtratoSemanal;
            imbFechar = view.findViewById(R.id.imb_fechar);
            llExtratoSemanal = view.findViewById(R.id.ll_extrato_semanal);

            if (itemExtratoDetalhadoSemanal != null) {
                llExtratoSemanal.setVisibility(View.VISIBLE);

                txtSaldoCorrente = view.findViewById(R.id.txt_saldo_corrente);
                txtData = view.findViewById(R.id.txt_data);
                txtStatusSaldo = view.findViewById(R.id.txt_status_saldo);
                txtValorDinheiro = view.findViewById(R.id.txt_valor_dinheiro);
                txtValorVoucher = view.findViewById(R.id.txt_valor_voucher);
                txtValorCartao = view.findViewById(R.id.txt_valor_cartao);
                txtValorTaxasCartao = view.findViewById(R.id.txt_valor_taxas_cartao);
                txtSaldoSemanaAnterior = view.findViewById(R.id.txt_saldo_semana_anterior);
                txtResultadoSemanaAtual = view.findViewById(R.id.txt_resultado_semana_atual);
                txtQuantidadeDiaria = view.findViewById(R.id.txt_quantidade_diaria);
                txtValorDiarias = view.findViewById(R.id.txt_valor_diarias);
                txtQtdCorridasDelivery = view.findViewById(R.id.txt_qtd_corridas_delivery);
                txtQtdCorridasPassageiro = view.findViewById(R.id.txt_qtd_corridas_passageiro);
                txtCreditosCancelamentos = view.findViewById(R.id.txt_creditos_cancelamentos);
                txtDebitosCancelamentos = view.findViewById(R.id.txt_debitos_cancelamentos);
                txtValorAvulsoLancado = view.findViewById(R.id.txt_valor_avulso_lancado);
                txtDiariaSobreAvulso = view.findViewById(R.id.txt_diaria_sobre_avulso);
                txtOutrosGanhos = view.findViewById(R.id.txt_outros_ganhos);
                txtDetalhes = view.findViewById(R.id.txt_detalhes);
                vDetalhes = view.findViewById(R.id.v_detalhes);
                tlDetalhes = view.findViewById(R.id.tl_detalhes);
                txtLabelDataBaixa = view.findViewById(R.id.txt_label_data_baixa);
                txtDataBaixa = view.findViewById(R.id.txt_data_baixa);

                // The date shown is the card description given to the task, not a value from the
                // reply.
                llExtratoSemanal.setFocusable(true);
                txtData.setText(data);
                txtCreditosCancelamentos.setText(itemExtratoDetalhadoSemanal.getCreditosCancelamentos());
                txtDebitosCancelamentos.setText(itemExtratoDetalhadoSemanal.getDebitosCancelamentos());
                txtValorAvulsoLancado.setText(itemExtratoDetalhadoSemanal.getValorAvulsoLancado());
                txtDiariaSobreAvulso.setText(itemExtratoDetalhadoSemanal.getDiariaSobreAvulso());
                txtOutrosGanhos.setText(itemExtratoDetalhadoSemanal.getOutrosGanhos());

                // TextUtils.isEmpty is true for null or "", so the details table and its divider
                // are hidden when the reply has no details text.
                if (TextUtils.isEmpty(itemExtratoDetalhadoSemanal.getDetalhes())) {
                    vDetalhes.setVisibility(View.GONE);
                    tlDetalhes.setVisibility(View.GONE);
                } else {
                    vDetalhes.setVisibility(View.VISIBLE);
                    tlDetalhes.setVisibility(View.VISIBLE);
                    txtDetalhes.setText(itemExtratoDetalhadoSemanal.getDetalhes());
                }

                // The label and the settlement date are shown together or hidden together,
                // depending on whether the date is empty.
                if (TextUtils.isEmpty(itemExtratoDetalhadoSemanal.getDataBaixa())) {
                    txtLabelDataBaixa.setVisibility(View.GONE);
                    txtDataBaixa.setVisibility(View.GONE);
                } else {
                    txtLabelDataBaixa.setVisibility(View.VISIBLE);
                    txtDataBaixa.setVisibility(View.VISIBLE);
                    txtDataBaixa.setText(itemExtratoDetalhadoSemanal.getDataBaixa());
                }

                txtQuantidadeDiaria.setText(itemExtratoDetalhadoSemanal.getQtdDiarias());
                txtValorDiarias.setText(itemExtratoDetalhadoSemanal.getValorDiarias());
                txtQtdCorridasDelivery.setText(itemExtratoDetalhadoSemanal.getQtdCorridasDelivey());
                txtQtdCorridasPassageiro.setText(itemExtratoDetalhadoSemanal.getQtdCorridasPassageiro());
                txtResultadoSemanaAtual.setText(itemExtratoDetalhadoSemanal.getResultadoSemanalAtual());
                txtSaldoSemanaAnterior.setText(itemExtratoDetalhadoSemanal.getSaldoSemanaAnterior());
                txtValorVoucher.setText(itemExtratoDetalhadoSemanal.getValorVoucher());
                txtValorDinheiro.setText(itemExtratoDetalhadoSemanal.getValorDinheiro());
                txtValorTaxasCartao.setText(itemExtratoDetalhadoSemanal.getValorTaxasCartao());
                txtValorCartao.setText(itemExtratoDetalhadoSemanal.getValorCartao());
                txtSaldoCorrente.setText(itemExtratoDetalhadoSemanal.getSaldoCorrete());

                // Only the exact text "Sim" counts as paid; any other value, including a different
                // case or none, shows "Não Pago".
                if ("Sim".equals(itemExtratoDetalhadoSemanal.getSaldoPagoSimNao()))
                    txtStatusSaldo.setText("Pago");
                else
                    txtStatusSaldo.setText("Não Pago");

                // alerta is assigned below before the dialog is shown, so when the button is
                // clicked it holds this dialog unless a later openDialog has replaced it.
                imbFechar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alerta.dismiss();
                    }
                });

                builder.setView(view);
                // The dialog cannot be cancelled by back or an outside touch, so the close button
                // is the only way out.
                builder.setCancelable(false);
                alerta = builder.create();
                alerta.show();

                // Shown each time the detail dialog opens, on top of it.
                Toasty.warning(context, "O valor depositado pode ter pequenas diferenças em relação ao líquido exibido dependendo de seu banco de recebimento.", Toast.LENGTH_LONG).show();

            } else {
                // No dialog is built in this case, so only this toast reaches the user.
                Toasty.warning(context, "Não há dados para exibir.", Toast.LENGTH_LONG).show();
                llExtratoSemanal.setVisibility(View.GONE);
            }
        }
    }
}
