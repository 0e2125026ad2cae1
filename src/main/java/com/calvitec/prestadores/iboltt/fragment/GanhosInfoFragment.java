/*
 * Shows a driver's earnings for one week as a seven-day stacked bar chart, loaded one day at a
 * time from the server. A chain of OkHttpHandler tasks runs one task per day, index 0 to 6. Each
 * task makes two requests: cancellation credits and debits, then that day's earnings. It passes
 * each result to the UI thread as a marked-up progress string. onProgressUpdate parses these
 * strings, stores the day in the shared ganhosVO and starts the next day's task. After the last
 * day it draws the chart. The arrows and setUserVisibleHint change the week offset and restart the
 * chain from day 0.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.LegendaGraficoAdapter;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;
import com.calvitec.prestadores.iboltt.model.ValuesGanhos;
import com.calvitec.prestadores.iboltt.preferences.Ganhos;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;
import com.calvitec.prestadores.iboltt.vo.GanhosVO;
import com.calvitec.prestadores.iboltt.vo.ServiceV0;

import es.dmoral.toasty.Toasty;

import java.math.BigDecimal;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.eazegraph.lib.charts.StackedBarChart;
import org.eazegraph.lib.models.BarModel;
import org.eazegraph.lib.models.StackedBarModel;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Fragment whose fields are shared between the UI thread and the chained background tasks.
 * ganhosVO, day1 and okHttpHandler are rewritten while a week is loading.
 */
public class GanhosInfoFragment extends FragmentCustonIboltt {

    private View view;
    private ImageButton imbLeftGrafico, imbRightGrafico;
    private StackedBarChart chart;
    private TextView txtLabelServico, txtGanhosSemanais, txtLabelGrafico, txtMensagemGrafico, txtMensagemProgressMessage;
    private ListView lvLegenda;
    private ProgressBar pbGanhos;
    private LinearLayout llLegendAndValue, llPeriodo;
    private TextView txtDiaSeg, txtDiaTer, txtDiaQua, txtDiaQui, txtDiaSex, txtDiaSab, txtDiaDom;
    private Button btnLegendDebito, btnLegendCorrida, btnLegendCredito;
    private TableRow trValuesChartTop;
    private ImageButton fabAllChart;
    private AlertDialog alerta;
    private OkHttpHandler okHttpHandler;

    /**
     * Week model that holds the seven dates and the seven per-day values. It is rebuilt on the
     * background thread when a chain starts at day 0, then filled slot by slot from
     * onProgressUpdate.
     */
    private GanhosVO ganhosVO;

    private static final String CATEGORIA = "GANHOS";

    /**
     * Argument keys. The three payment-type values are put as they are into the earnings URL's
     * payment_type placeholder, and "all" is the default when no type is given.
     */
    public static final String KEY_SEMANA_GANHOS = "KEY_SEMANA_GANHOS";
    public static final String KEY_TIPO_GANHOS = "TIPO_GANHOS";
    public static final String KEY_TIPO_GANHOS_CARTAO_VOUCHER = "VC";
    public static final String KEY_TIPO_GANHOS_DINHEIRO = "D";
    public static final String KEY_TIPO_GANHOS_TODAS = "all";
    /**
     * Markers placed in each progress string so onProgressUpdate can tell which stage it came from
     * and whether it succeeded, for example "REQUISICAOtrueETAPA_1" followed by the response body.
     */
    public static final String REQUISICAO = "REQUISICAO";
    public static final String ETAPA_1 = "ETAPA_1";
    public static final String ETAPA_2 = "ETAPA_2";
    public static final String INFO_SHOW = "Buscando informações para o gráfico...";

    /**
     * Payment type used in the stage-two URL. It also decides whether the one-time gross-earnings
     * warning may appear.
     */
    private String tipoGanho;
    /**
     * Week offset. 0 is the current week; the left arrow raises it and the right arrow lowers it,
     * but not below 0. It is saved through Ganhos so other instances can notice the change.
     */
    private int semana;

    /**
     * Day indexes 0 to 6, matched to the chart labels SEG to DOM and to the positions in
     * ganhosVO's date and value lists.
     */
    private static final int DATA_0 = 0;
    private static final int DATA_1 = 1;
    private static final int DATA_2 = 2;
    private static final int DATA_3 = 3;
    private static final int DATA_4 = 4;
    private static final int DATA_5 = 5;
    private static final int DATA_6 = 6;

    /**
     * First date of the week being loaded. It is set when a chain starts at day 0 and used as the
     * start of the period label.
     */
    private String day1 = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ganhos_info, container, false);

        chart = (StackedBarChart) view.findViewById(R.id.chart);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads the week and payment type from the arguments before the first request is built,
        // because both feed the URLs and GanhosVO.
        Bundle dados = getArguments();
        if (dados != null) {
            semana = dados.getInt(KEY_SEMANA_GANHOS, 0);
            tipoGanho = dados.getString(KEY_TIPO_GANHOS, KEY_TIPO_GANHOS_TODAS);
        }

        // Views must be bound before carregarValoresIniciais starts the first task, since the
        // task's progress callbacks write to these fields.
        carregarReferencias();
        carregarValoresIniciais();
        listener();

    }

    /**
     * Switches the screen to its loading state and restarts the chain from day 0 for the current
     * semana. The date given to the constructor is replaced inside doInBackground by the week's
     * first date. The arrows are disabled so another week cannot be requested until
     * showInfoGrafico runs.
     */
    private void hiddenInfoGrafico() {
        llPeriodo.setVisibility(View.GONE);
        chart.setVisibility(View.GONE);
        llLegendAndValue.setVisibility(View.GONE);
        fabAllChart.setVisibility(View.GONE);
        lvLegenda.setVisibility(View.GONE);
        imbRightGrafico.setEnabled(false);
        imbLeftGrafico.setEnabled(false);

        pbGanhos.setVisibility(View.VISIBLE);
        txtMensagemProgressMessage.setVisibility(View.VISIBLE);
        txtMensagemProgressMessage.setText(INFO_SHOW);

        okHttpHandler = new OkHttpHandler(FuncoesAndroid.formatarData(new Date()));
        okHttpHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DATA_0);
    }

    /**
     * Reveals the chart after the last day has loaded, or after a stage-two error when mensagem is
     * true. labelData is the period text, such as the first to last date of the week.
     */
    private void showInfoGrafico(boolean mensagem, String labelData) {
        llPeriodo.setVisibility(View.VISIBLE);
        chart.setVisibility(View.VISIBLE);
        llLegendAndValue.setVisibility(View.VISIBLE);
        fabAllChart.setVisibility(View.VISIBLE);
        lvLegenda.setVisibility(View.VISIBLE);
        txtMensagemProgressMessage.setVisibility(View.GONE);
        pbGanhos.setVisibility(View.GONE);
        imbLeftGrafico.setVisibility(View.VISIBLE);
        imbRightGrafico.setEnabled(true);
        imbLeftGrafico.setEnabled(true);
        // The right arrow leads to a newer week, so it is hidden at offset 0, the current week,
        // and shown for any past week.
        if (semana >= 1) {
            imbRightGrafico.setVisibility(View.VISIBLE);
        } else if (semana == 0) {//semana corrente
            imbRightGrafico.setVisibility(View.INVISIBLE);
        }
        if (mensagem) {
            txtMensagemGrafico.setVisibility(View.VISIBLE);
        } else {
            txtMensagemGrafico.setVisibility(View.GONE);
        }
        txtLabelGrafico.setText(labelData);
    }

    /**
     * Arrow clicks change semana, save it through Ganhos, then reload. The saved value is what
     * setUserVisibleHint compares against in other instances.
     */
    private void listener() {

        fabAllChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogFullGrafico();
            }
        });

        imbLeftGrafico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                semana += 1;
                Ganhos.setSemana(getContext(), semana);
                hiddenInfoGrafico();
            }
        });

        imbRightGrafico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps the offset from going below 0, the current week.
                if (semana > 0) {
                    semana -= 1;
                    Ganhos.setSemana(getContext(), semana);
                    hiddenInfoGrafico();
                }
            }
        });
    }

    /**
     * Starts the first load for the week taken from the arguments. The arrows stay invisible until
     * showInfoGrafico reveals them after the week has loaded.
     */
    private void carregarValoresIniciais() {

        okHttpHandler = new OkHttpHandler(FuncoesAndroid.formatarData(new Date()));
        okHttpHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DATA_0);

        // Label uses the driver's service looked up by its id, with 0 as the fallback id. When no
        // service is found the label is left unchanged.
        ServiceV0 servico = Motorista.getServico(getContext(), Motorista.getIdServico(getContext(), 0));
        if (servico != null) {
            txtLabelServico.setText("Ganhos do serviço " + servico.getNome());
        }
        imbRightGrafico.setVisibility(View.INVISIBLE);
        imbLeftGrafico.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds every view used by the chart and the progress callbacks. The three legend buttons only
     * show a toast that explains their colour.
     */
    private void carregarReferencias() {

        imbLeftGrafico = (ImageButton) view.findViewById(R.id.imb_left_grafico);
        imbRightGrafico = (ImageButton) view.findViewById(R.id.imb_rigth_grafico);
        txtLabelServico = (TextView) view.findViewById(R.id.txt_tipo_serviço);
        txtGanhosSemanais = (TextView) view.findViewById(R.id.txt_ganhos_semanais);
        txtLabelGrafico = (TextView) view.findViewById(R.id.txt_label_grafico);
        lvLegenda = (ListView) view.findViewById(R.id.lv_legenda);
        pbGanhos = (ProgressBar) view.findViewById(R.id.pb_ganhos);
        txtMensagemGrafico = (TextView) view.findViewById(R.id.txt_mensagem_grafico);
        txtMensagemProgressMessage = (TextView) view.findViewById(R.id.txt_progress_message);
        llLegendAndValue = (LinearLayout) view.findViewById(R.id.ll_legend_and_values);
        llPeriodo = (LinearLayout) view.findViewById(R.id.ll_periodo);
        btnLegendCredito = (Button) view.findViewById(R.id.btn_legenda_creditos);
        btnLegendDebito = (Button) view.findViewById(R.id.btn_legenda_debitos);
        btnLegendCorrida = (Button) view.findViewById(R.id.btn_legenda_corrida);
        fabAllChart = (ImageButton) view.findViewById(R.id.fab_all_chart);
        trValuesChartTop = (TableRow) view.findViewById(R.id.tr_values_chart_top);

        txtDiaSeg = (TextView) view.findViewById(R.id.txt_dia_seg);
        txtDiaTer = (TextView) view.findViewById(R.id.txt_dia_ter);
        txtDiaQua = (TextView) view.findViewById(R.id.txt_dia_qua);
        txtDiaQui = (TextView) view.findViewById(R.id.txt_dia_qui);
        txtDiaSex = (TextView) view.findViewById(R.id.txt_dia_sex);
        txtDiaSab = (TextView) view.findViewById(R.id.txt_dia_sab);
        txtDiaDom = (TextView) view.findViewById(R.id.txt_dia_dom);

        btnLegendCorrida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toasty.info(getContext(), "Faturamento de Corridas", Toast.LENGTH_LONG).show();
            }
        });
        btnLegendDebito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toasty.info(getContext(), "Débitos de cancealmento", Toast.LENGTH_LONG).show();
            }
        });
        btnLegendCredito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toasty.info(getContext(), "Créditos de Cancelamentos", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the payment type as early as attachment, so tipoGanho is set before any callback
        // that uses it.
        Bundle dados = getArguments();
        if (dados != null) {
            tipoGanho = dados.getString(KEY_TIPO_GANHOS, KEY_TIPO_GANHOS_TODAS);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-reads the arguments on every visibility change, which resets semana to the argument
        // value before it is compared with the saved week.
        Bundle dados = getArguments();
        if (dados != null) {
            semana = dados.getInt(KEY_SEMANA_GANHOS, 0);
            tipoGanho = dados.getString(KEY_TIPO_GANHOS, KEY_TIPO_GANHOS_TODAS);
        }

        if(isVisibleToUser){
            // Only reloads when the saved week differs from this instance's week. An example is
            // the user paging weeks in another instance of this fragment.
            if(semana != Ganhos.getSemana(getContext())){//gera um novo grafico

                // Cancels the task currently in the chain. The next day's task is only started
                // from onProgressUpdate, and it is stored in okHttpHandler, so this field always
                // points at the most recent link.
                if(okHttpHandler!=null && !okHttpHandler.isCancelled()){
                    okHttpHandler.cancel(true);
                }
                semana = Ganhos.getSemana(getContext());
                // This can run before onActivityCreated has bound the views, when
                // hiddenInfoGrafico would touch null fields. The exception is swallowed and the
                // later onActivityCreated load takes over.
                try {
                    hiddenInfoGrafico();
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * Shows the same week in a larger chart inside a dialog, built from the already-filled
     * ganhosVO. The local builder shadows the field alerta, which is why the close handler names
     * the field through GanhosInfoFragment.this.
     */
    private void openDialogFullGrafico() {
        AlertDialog.Builder alerta = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivityNotNull().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alerta_grafico_full, null, true);
        TextView txtLabel = (TextView) layout.findViewById(R.id.txt_tipo_serviço);
        StackedBarChart chart = (StackedBarChart) layout.findViewById(R.id.chart);
        ListView lvLegenda = (ListView) layout.findViewById(R.id.lv_legenda);
        LinearLayout llLegendAndValues = (LinearLayout) layout.findViewById(R.id.ll_legend_and_values);
        TableRow trValuesChartTop = (TableRow) layout.findViewById(R.id.tr_values_chart_top);
        ImageButton imb_close = (ImageButton) layout.findViewById(R.id.imb_close);

        llLegendAndValues.setVisibility(View.VISIBLE);

        ServiceV0 servico = Motorista.getServico(getContext(), Motorista.getIdServico(getContext(), 0));
        if (servico != null) {
            txtLabel.setText("Ganhos do serviço " + servico.getNome());
        }

        // The header row of daily totals is shown only if at least one day has a positive total.
        boolean generateValue = generateDefaultData(
                chart,
                lvLegenda,
                (TextView) layout.findViewById(R.id.txt_dia_seg),
                (TextView) layout.findViewById(R.id.txt_dia_ter),
                (TextView) layout.findViewById(R.id.txt_dia_qua),
                (TextView) layout.findViewById(R.id.txt_dia_qui),
                (TextView) layout.findViewById(R.id.txt_dia_sex),
                (TextView) layout.findViewById(R.id.txt_dia_sab),
                (TextView) layout.findViewById(R.id.txt_dia_dom));

        if (generateValue) {
            trValuesChartTop.setVisibility(View.VISIBLE);
        } else {
            trValuesChartTop.setVisibility(View.GONE);
        }

        imb_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GanhosInfoFragment.this.alerta.cancel();
                } catch (Exception e) {
                }
            }
        });
        alerta.setView(layout);
        // The created dialog is kept in the field so the close button can cancel it.
        this.alerta = alerta.create();
        this.alerta.show();
    }

    /**
     * Fills a chart, legend and seven day labels from ganhosVO. It reads exactly seven entries
     * from getGanhosNaSemana. It returns true when any day's total is above zero, and the callers
     * use this to show or hide the row of values. Both the embedded chart and the dialog chart use
     * it.
     */
    private boolean generateDefaultData(
            StackedBarChart chart, ListView lvLegenda,
            TextView txtSeg, TextView txtTer, TextView txtQua,
            TextView txtQui, TextView txtSex, TextView txtSab,
            TextView txtDom) {

        boolean generateValueSucess = false;
        int colorCorrida = Color.parseColor("#209b08");
        int colorCredito = Color.parseColor("#69f0ae");
        int colorDebitos = Color.parseColor("#ff5252");
        String value;

        BigDecimal zero = new BigDecimal(0);

        // Clears any bars from a previous week before adding seven new ones.
        chart.clearChart();

        for (int i = 0; i < 7; i++) {

            // Each day is one stacked bar with three segments in this order: rides, cancellation
            // credits, cancellation debits.
            StackedBarModel s1 = new StackedBarModel();
            s1.addBar(new BarModel(ganhosVO.getGanhosNaSemana().get(i).getValueTotalCorrida().floatValue(),
                    colorCorrida
            ));
            s1.addBar(new BarModel(ganhosVO.getGanhosNaSemana().get(i).getValueCanceCredito().floatValue(),
                    colorCredito
            ));

            BigDecimal valueDebitos = ganhosVO.getGanhosNaSemana().get(i).getValueCanceDebito();
            // A debit that compares equal to zero at any scale, such as 0.00, is drawn as 0f.
            s1.addBar(new BarModel(
                    valueDebitos.compareTo(zero) == 0 ? zero.floatValue() : valueDebitos.floatValue(),
                    colorDebitos));

            final BigDecimal gtotal = ganhosVO.getGanhosNaSemana().get(i).getValueTotal();
            // A day with a total of 12.50 sets the flag; days at 0 or below do not.
            if (gtotal.compareTo(BigDecimal.ZERO) > 0) {
                generateValueSucess = true;
            }
            // Reset for each day, so a zero total, for example 0.00, leaves that day's label empty
            // rather than repeating the previous day's text.
            value = "";
            switch (i) {
                case DATA_0:
                    s1.setLegendLabel("SEG");
                    if (gtotal.compareTo(BigDecimal.ZERO) != 0) {
                        value = gtotal.toString();
                    }
                    txtSeg.setText(value);
                    break;
                case DATA_1:
                    s1.setLegendLabel("TER");
                    if (gtotal.compareTo(BigDecimal.ZERO) != 0) {
                        value = gtotal.toString();
                    }
                    txtTer.setText(value);
                    break;
                case DATA_2:
                    s1.setLegendLabel("QUA");
                    if (gtotal.compareTo(BigDecimal.ZERO) != 0) {
                        value = gtotal.toString();
                    }
                    txtQua.setText(value);
                    break;
                case DATA_3:
                    s1.setLegendLabel("QUI");
                    if (gtotal.compareTo(BigDecimal.ZERO) != 0) {
                        value = gtotal.toString();
                    }
                    txtQui.setText(value);
                    break;
                case DATA_4:
                    s1.setLegendLabel("SEX");
                    if (gtotal.compareTo(BigDecimal.ZERO) != 0) {
                        value = gtotal.toString();
                    }
                    txtSex.setText(value);
                    break;
                case DATA_5:
                    s1.setLegendLabel("SÁB");
                    if (gtotal.compareTo(BigDecimal.ZERO) != 0) {
                        value = gtotal.toString();
                    }
                    txtSab.setText(value);
                    break;
                case DATA_6:
                    s1.setLegendLabel("DOM");
                    if (gtotal.compareTo(BigDecimal.ZERO) != 0) {
                        value = gtotal.toString();
                    }
                    txtDom.setText(value);
                    break;
            }
            chart.addBar(s1);
        }
        chart.startAnimation();

        // The legend adapter receives the whole week model; how it builds its rows is decided by
        // LegendaGraficoAdapter.
        LegendaGraficoAdapter adapterLegenda = new LegendaGraficoAdapter(getContext(), android.R.layout.simple_list_item_1, ganhosVO);

        lvLegenda.setAdapter(adapterLegenda);

        // The gross-earnings warning appears only for the "all" payment type, and only once,
        // tracked by a stored boolean flag.
        if (tipoGanho.equals(KEY_TIPO_GANHOS_TODAS) && !ReadWriter.lerBoolean("KEY_JA_EXIBIU_MENSAGEM_JSON", getContext())) {
            Toasty.warning(getContext(), "Esse gráfico exibe seus " +
                            "ganhos brutos sem descontos. Para verificar seu liquido a " +
                            "receber, consulte o extrato detalhado.",
                    Toast.LENGTH_LONG).show();
            ReadWriter.gravaBoolean("KEY_JA_EXIBIU_MENSAGEM_JSON", true, getContext());
        }

        return generateValueSucess;
    }

    /**
     * Loads one day, the index given to execute, in two requests. Its progress callback then
     * stores the day and starts the task for the next index, so seven tasks run one after another
     * for a full week.
     */
    public class OkHttpHandler extends AsyncTask<Integer, String, String> {

        private String dia;
        private int codigo;
        private String stringResponse;
        private int paramentro = DATA_0;
        /**
         * Outcome of the request just made. It is reset to false before each stage, so an
         * exception leaves the stage reported as failed.
         */
        private boolean etapaConcluida;
        /**
         * Progress marker that asks the UI thread to show the week's period in the loading
         * message.
         */
        private static final String upadtePeriodo = "updatePeriodo";
        /**
         * This day's values. Stage one replaces them with credit, debit and total; stage two adds
         * the ride earnings to the same object before it is stored in ganhosVO.
         */
        private ValuesGanhos ganhos;

        public OkHttpHandler(String day) {
            this.dia = day;
            ganhos = new ValuesGanhos();
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs both stages in order on a worker thread and hands each result to onProgressUpdate.
         * Progress updates arrive on the UI thread in the order published, so stage one's values
         * are in ganhos before stage two is parsed.
         */
        @Override
        protected String doInBackground(Integer... params) {
            etapaConcluida = false;
            stringResponse = "-";
            paramentro = params[0];
            Request request = null;

            // Only the first day starts a new week. It builds GanhosVO for the current semana,
            // takes its first date as this task's day, and records that date in day1.
            if (paramentro == DATA_0) {
                ganhos = new ValuesGanhos();//resetar para a etapa de inicialização
                ganhosVO = new GanhosVO(semana);
                dia = ganhosVO.getDataCompleta().get(0);
                day1 = dia;
                publishProgress(upadtePeriodo);
            }

            // Network errors in either stage are caught here. The stage is still reported with
            // etapaConcluida false and the body "-", so the chain goes on to onProgressUpdate.
            OkHttpClientUtil client = new OkHttpClientUtil(30, 30, 30);//primeira etapa

            try {
                request = requestPorEtapas(dia, ETAPA_1);
                analisarRequest(request, client.getClient());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Encodes stage one for the UI thread, for example "REQUISICAOtrueETAPA_1" followed by
            // the JSON body.
            publishProgress(REQUISICAO + etapaConcluida + ETAPA_1 + stringResponse);

            // Cleared again so stage two's report does not carry over stage one's success or body.
            etapaConcluida = false;
            stringResponse = "-";
            try {
                client = new OkHttpClientUtil(30);//segunda etapa
                request = requestPorEtapas(dia, ETAPA_2);
                analisarRequest(request, client.getClient());
            } catch (Exception e) {
                e.printStackTrace();
            }

            publishProgress(REQUISICAO + etapaConcluida + ETAPA_2
                    + stringResponse);
            return "";
        }

        /**
         * Runs the call synchronously on the calling worker thread. The body, HTTP code and
         * success flag are kept in fields for doInBackground to publish. A null request is
         * skipped, which leaves the fields as doInBackground reset them.
         */
        public void analisarRequest(Request request, OkHttpClient client) throws Exception {
            if (request != null) {
                Response responseClient = client.newCall(request).execute();
                stringResponse = responseClient.body().string();
                codigo = responseClient.code();
                etapaConcluida = responseClient.isSuccessful();
            }
        }

        /**
         * Parses one progress string. The period message is handled first; otherwise the string is
         * split into stage, success flag and JSON body. Stage one sets ganhos from the
         * cancellation totals. Stage two adds the ride earnings, stores the day and then either
         * starts the next day's task or draws the finished week.
         */
        @Override
        protected void onProgressUpdate(String... update) {
            BigDecimal zero = new BigDecimal(0);

            String etapa;
            boolean sucesso;
            String json;

            String value = update[0];
            if (value != null) {
                try {
                    // The period label shows the week's first and last dates, indexes 0 and 6. It
                    // returns early because this update carries no response.
                    if (value.equals(upadtePeriodo)) {
                        String data = FuncoesAndroid.formatarDataExtensoBR2(ganhosVO.getDataCompleta().get(0))
                                + " a "
                                + FuncoesAndroid.formatarDataExtensoBR2(ganhosVO.getDataCompleta().get(6))
                                + "\n" + INFO_SHOW;
                        txtMensagemProgressMessage.setText(data);
                        txtGanhosSemanais.setText("-.--");
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            }

            // Any string without the stage-one marker is treated as stage two.
            if (value != null && value.contains(ETAPA_1)) {
                etapa = ETAPA_1;
            } else {
                etapa = ETAPA_2;
            }

            // Success is read from the marker that doInBackground built from
            // response.isSuccessful().
            sucesso = value != null && value.contains(REQUISICAO + "true");
            // Removes the markers to leave the body. For "REQUISICAOfalseETAPA_1-" this leaves
            // "-". A stage-two string still holds ETAPA_2, which is removed further down.
            json = value.replace(ETAPA_1, "").replace(REQUISICAO + "true", "").replace(REQUISICAO + "false", "");


            if (ganhos == null) {
                ganhos = new ValuesGanhos();
            }

            try {
                // A failed stage one only resets ganhos, unless the server answered 401. The chain
                // goes on to this task's stage two.
                if (etapa.equals(ETAPA_1)) {
                    if (sucesso) {
                        JSONObject jsonObject = new JSONObject(json);
                        Object credit = jsonObject.get("credit");
                        Object debit = jsonObject.get("debit");
                        Object total = jsonObject.get("total");
                        try {
                            // A missing, JSON null or literal "null" value counts as zero. For
                            // example {"credit":"5.5","debit":null,"total":"5.5"} gives debit 0
                            // and credit and total 5.5 before arredondarValor.
                            BigDecimal gtotal = total == null || JSONObject.NULL.equals(total) || total.equals("null") ? zero : new BigDecimal(total.toString());
                            BigDecimal credito = credit == null || JSONObject.NULL.equals(credit) || credit.equals("null") ? zero : new BigDecimal(credit.toString());
                            BigDecimal debito = debit == null || JSONObject.NULL.equals(debit) || debit.equals("null") ? zero : new BigDecimal(debit.toString());

                            ganhos = new ValuesGanhos(FuncoesAndroid.arredondarValor(gtotal, 2)
                                    , FuncoesAndroid.arredondarValor(credito, 2)
                                    , FuncoesAndroid.arredondarValor(debito, 2));
                        } catch (Exception e) {
                            ganhos = new ValuesGanhos();
                        }
                    } else {
                        ganhos = new ValuesGanhos();
                        // A 401 answer logs the driver out without asking and stops handling this
                        // update.
                        if (codigo == 401) {
                            FuncoesActivitys.logoutSemPergunta(getContext());
                            return;
                        }
                    }
                } else if (etapa.equals(ETAPA_2)) {
                    // Every "null" in the body is turned into 0 before parsing, so an earnings_day
                    // of null is parsed as 0.
                    json = json.replace(ETAPA_2, "").replace("null", "0");
                    if (sucesso) {
                        JSONArray jsonArray = new JSONArray(json);
                        // Only the first object in the returned array is read.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        Object earnings = jsonObject.get("earnings_day");
                        if (ganhos == null) {
                            ganhos = new ValuesGanhos();
                        }
                        try {
                            BigDecimal gtotal = earnings == null || earnings.equals("null") ? zero : new BigDecimal(earnings.toString());
                            gtotal = FuncoesAndroid.arredondarValor(gtotal, 2);

                            // The day's total is the ride earnings plus the cancellation total
                            // kept from stage one. For example 100 in earnings and 5 in
                            // cancellations gives 105.
                            BigDecimal total = gtotal.add(ganhos.getValueCanceTotal());
                            ganhos.setValueTotalCorrida(gtotal);
                            ganhos.setValueTotal(total);
                        } catch (Exception e) {
                        }
                    } else {
                        if (codigo == 401) {
                            FuncoesActivitys.logoutSemPergunta(getContext());
                            return;
                        }
                    }

                    // For days 0 to 5 the day is stored and a new task is started for the next
                    // date. Because the task is saved in okHttpHandler, a later cancel reaches the
                    // link that is currently running.
                    if (paramentro < DATA_6) {
                        if (ganhosVO != null) {
                            ganhosVO.getGanhosNaSemana().set(paramentro, ganhos);

                            // The next task is started with plain execute rather than the
                            // thread-pool executor used for day 0.
                            okHttpHandler = new OkHttpHandler(ganhosVO.getDataCompleta().get(paramentro + 1));
                            okHttpHandler.execute(paramentro + 1);//próxima data
                        }
                    } else {//ultima data
                        // Day 6 closes the week. It stores the last day, shows the weekly sum,
                        // draws the chart and reveals it with the period from day1 to this task's
                        // date.
                        if (ganhosVO != null) {
                            ganhosVO.getGanhosNaSemana().set(paramentro, ganhos);
                            txtGanhosSemanais.setText(FuncoesAndroid.arredondarValor(ganhosVO.getTotalGanhosSemanal(), 2) + "");

                            boolean generateValue = generateDefaultData(
                                    chart,
                                    lvLegenda,
                                    txtDiaSeg,
                                    txtDiaTer,
                                    txtDiaQua,
                                    txtDiaQui,
                                    txtDiaSex,
                                    txtDiaSab,
                                    txtDiaDom);
                            if (generateValue) {
                                trValuesChartTop.setVisibility(View.VISIBLE);
                            } else {
                                trValuesChartTop.setVisibility(View.GONE);
                            }

                            // The label runs from the first date recorded at day 0 to the last
                            // day's date.
                            showInfoGrafico(
                                    false,
                                    FuncoesAndroid.formatarDataExtensoBR2(day1)
                                            + " a "
                                            + FuncoesAndroid.formatarDataExtensoBR2(dia));
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
                try {
                    if (etapa.equals(ETAPA_2)) {
                        showInfoGrafico(
                                true,
                                FuncoesAndroid.formatarDataExtensoBR2(day1)
                                        + " a "
                                        + FuncoesAndroid.formatarDataExtensoBR2(dia));
                    }
                } catch (Exception excep) {
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
        }

        /**
         * Builds the request for one stage, or returns null for any other stage name. Stage one
         * posts a one-day range to the cancellations URL. Stage two gets that day's earnings from
         * the taxi or delivery URL.
         */
        public Request requestPorEtapas(String day, String etapa) {
            Request request = null;
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            String url;
            switch (etapa) {
                case ETAPA_1:
                    url = ConfiguracoesConexao.urlGanhosCancels;
                    url = url.replace("driver_id", "" + Motorista.getId(getContext(), 0));

                    // init and finish are both the same day, so the totals cover that single date.
                    formBodyBuilder.add("init", day);
                    formBodyBuilder.add("finish", day);

                    FormBody formBody = formBodyBuilder.build();

                    request = new Request.Builder()
                            .url(url)
                            .post(formBody)
                            .addHeader("x-access-token", Usuario.getToken(getContext()))
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;
                case ETAPA_2:
                    // Both URLs take the same four placeholders: time, service_id, driver_id and
                    // payment_type. The only difference is which base URL is used, taxi or
                    // delivery.
                    if (Motorista.isTaxi(getContext())) {
                        url = ConfiguracoesConexao.urlGanhosTaxi;
                        url = url.replace("time", day);
                        url = url.replace("service_id", "" + Motorista.getIdServico(getContext(), 0));
                        url = url.replace("driver_id", "" + Motorista.getId(getContext(), 0));
                        url = url.replace("payment_type", tipoGanho);
                    } else {
                        url = ConfiguracoesConexao.urlGanhosDelivery;
                        url = url.replace("time", day);
                        url = url.replace("service_id", "" + Motorista.getIdServico(getContext(), 0));
                        url = url.replace("driver_id", "" + Motorista.getId(getContext(), 0));
                        url = url.replace("payment_type", tipoGanho);
                    }

                    request = new Request.Builder()
                            .url(url)
                            .get()
                            .addHeader("x-access-token", Usuario.getToken(getContext()))
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;
            }
            // The result is null if etapa matches neither stage; analisarRequest then skips the
            // call.
            return request;
        }
    }

}
