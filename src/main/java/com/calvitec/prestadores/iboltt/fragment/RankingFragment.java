/*
 * Shows a driver's weekly points and overall star rating, fetching both over HTTP in AsyncTasks
 * that update the views from onProgressUpdate on the UI thread. The points task asks for one day
 * at a time, and each finished day starts the task for the next. Seven requests in order fill
 * PontosVO and sum totalSemana before the bar chart, day texts and legend are drawn. The star task
 * makes one request and fills the rating bar and score text. Either task may finish first, so each
 * calls calcularPontosRankingSemana, and the arrow buttons change the week index and restart the
 * points chain.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.LegendaGraficoAdapter;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;
import com.calvitec.prestadores.iboltt.preferences.Ganhos;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;
import com.calvitec.prestadores.iboltt.vo.PontosVO;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;
import org.json.JSONObject;

/**
 * Registers itself as the activity's navigation listener in carregarReferencias and owns both
 * request tasks as inner classes, which reach its views and fields directly.
 */
public class RankingFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;

    private LinearLayout llLegendAndValue;

    private ListView lvLegenda;

    private ImageButton imbLeftRanking;

    private ImageButton imbRightRanking;

    /**
     * Spinner for the star request, shown by hiddenInfoStar and hidden by showInfoStar.
     */
    private ProgressBar pbStar;

    /**
     * Spinner for the seven-day points chain, shown by hiddenInfoSocre and hidden by
     * showInfoScore.
     */
    private ProgressBar pbPontos;

    /**
     * Holds the star average as text; calcularPontosRankingSemana parses it back, so it must hold
     * a plain number, "-.-" or nothing.
     */
    private TextView txtScores;

    private TextView txtLabelScore;

    /**
     * Shows the week's date range and loading text during the chain, and the failure text after
     * it.
     */
    private TextView txtMensagemPontos;

    private TextView txtMensagemStar;

    /**
     * Weekly points sum as text, set after the last day loads and read back by
     * calcularPontosRankingSemana and by the dialog.
     */
    private TextView txtLegendaPontuacaoSemana;

    private TextView txtLegendaPontosRankingSemana;

    private ImageButton fabAllChart;

    private TableRow trValuesChartTop;

    private Button btnTentarNovamente;

    private RatingBar rabSocre;

    private LinearLayout llPeriodo;

    /**
     * Per-day point texts, rewritten by generateDefaultData on every full load.
     */
    private TextView txtDiaSeg;

    private TextView txtDiaTer;

    private TextView txtDiaQua;

    private TextView txtDiaQui;

    private TextView txtDiaSex;

    private TextView txtDiaSab;

    private TextView txtDiaDom;



    /**
     * Appended below the week's date range in txtMensagemPontos while the day requests run.
     */
    public static final String INFO_SHOW_PONTO_SEMANA = "Buscando informações referente à pontuação e  ranking da semana...";
    public static final String INFO_SHOW_STAR = "Buscando informações referente à Média Geral da Avaliação ...";

    public static final String ETAPA_1 = "KEY_ETAPA_1";
    public static final String ETAPA_2 = "KEY_ETAPA_2";
    public static final String KEY_SEMANA_GANHOS = "KEY_SEMANA_GANHOS";

    /**
     * Always the handler of the newest day in the running chain, because each finished day
     * replaces it with the next day's handler; hiddenInfoSocre cancels the chain through it.
     */
    private OkHttpHandler okHttpHandler;
    private OkHttpHandlerStar okHttpHandlerStar;

    /**
     * Replaced at the start of each chain; it holds the week's seven dates and the seven point
     * values stored as days finish.
     */
    private PontosVO pontosVO;
    private String day1 = "";

    /**
     * Running weekly sum, reset on the background thread at day 0 and added to on the UI thread
     * after each successful day.
     */
    BigDecimal totalSemana;

    /**
     * Day indices 0 to 6, matching the chart labels "SEG" to "DOM" and the positions in PontosVO's
     * two lists.
     */
    private static final int DATA_0 = 0;
    private static final int DATA_1 = 1;
    private static final int DATA_2 = 2;
    private static final int DATA_3 = 3;
    private static final int DATA_4 = 4;
    private static final int DATA_5 = 5;
    private static final int DATA_6 = 6;

    /**
     * Week index passed to PontosVO; the arrows keep it at zero or above, and zero hides the right
     * arrow.
     */
    private int semana;

    /**
     * Set when the full chart dialog is created, so that the dialog's close button can cancel it.
     */
    private AlertDialog alerta;

    private View view;

    private BarChart chart;
    private NavigationView navigationView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_ranking, container, false);
        // init chart
         chart = (BarChart) view.findViewById(R.id.chart);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without that argument semana keeps its default of 0.
            semana = bundle.getInt(KEY_SEMANA_GANHOS, 0);
        }
        // Views must be found before carregarValoresIniciais, because it starts tasks that touch
        // them and listener needs the buttons.
        carregarReferencias();
        carregarValoresIniciais();

        listener();
    }

    /**
     * Puts the points area in its loading state and disables both arrows, so no second chain can
     * start until showInfoScore enables them again.
     */
    private void hiddenInfoSocre(){
        llPeriodo.setVisibility(View.GONE);
        lvLegenda.setVisibility(View.GONE);
        llLegendAndValue.setVisibility(View.GONE);
        chart.setVisibility(View.GONE);
        fabAllChart.setVisibility(View.GONE);
        imbRightRanking.setEnabled(false);
        imbLeftRanking.setEnabled(false);
        pbPontos.setVisibility(View.VISIBLE);
        txtMensagemPontos.setVisibility(View.VISIBLE);
        // Always starts from day index 0, which resets the weekly total and loads all seven days
        // for the current week index. A chain still loading is cancelled first, so it adds
        // nothing to the new total.
        if (okHttpHandler != null) {
            okHttpHandler.cancel(true);
        }
        // The date given here is not used for day 0, because doInBackground replaces it with the
        // first date of a new PontosVO.
        okHttpHandler = new OkHttpHandler(FuncoesAndroid.formatarData(new Date()));
        // The first day runs on the thread pool. Later days are chained with execute, which uses
        // AsyncTask's serial executor.
        okHttpHandler.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DATA_0);
    }

    /**
     * Shows the rating spinner in place of the score and starts one new star request.
     */
    private void hiddenInfoStar(){
        pbStar.setVisibility(View.VISIBLE);
        txtMensagemStar.setText(INFO_SHOW_STAR);
        txtMensagemStar.setVisibility(View.VISIBLE);
        txtScores.setVisibility(View.GONE);
        rabSocre.setVisibility(View.GONE);

        okHttpHandlerStar = new OkHttpHandlerStar();
        okHttpHandlerStar.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DATA_0);
    }

    /**
     * aux true means the load failed. The arrows and full chart button come back so the user can
     * move on, but the chart and legend stay hidden and a failure text is shown.
     */
    private void showInfoScore(boolean aux){

        llPeriodo.setVisibility(View.VISIBLE);
        txtMensagemPontos.setVisibility(View.GONE);
        pbPontos.setVisibility(View.GONE);
        imbLeftRanking.setVisibility(View.VISIBLE);
        imbRightRanking.setEnabled(true);
        imbLeftRanking.setEnabled(true);

        fabAllChart.setVisibility(View.VISIBLE);

        // Example: semana 2 shows the right arrow. Semana 0 hides it while keeping its space,
        // since INVISIBLE still lays the view out. A negative value leaves it as it was.
        if(semana >= 1){
            imbRightRanking.setVisibility(View.VISIBLE);
        }else{
            if(semana == 0){
                imbRightRanking.setVisibility(View.INVISIBLE);
            }
        }
        if(aux){
            txtMensagemPontos.setVisibility(View.VISIBLE);
            txtMensagemPontos.setText("Não foi possível carregar as informações:");
        }else{
            lvLegenda.setVisibility(View.VISIBLE);
            llLegendAndValue.setVisibility(View.VISIBLE);
            chart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * aux true keeps the rating hidden and puts a failure text where the spinner was.
     */
    private void showInfoStar(boolean aux){

        txtMensagemStar.setVisibility(View.GONE);
        pbStar.setVisibility(View.GONE);
        if(aux){
            txtMensagemStar.setVisibility(View.VISIBLE);
            txtMensagemStar.setText("Não foi possível carregar as informações.");
        }else{
            rabSocre.setVisibility(View.VISIBLE);
            txtScores.setVisibility(View.VISIBLE);
        }
    }

    private void listener(){
        fabAllChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogFullGrafico();

            }
        });

        imbLeftRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap raises the week index by one, stores it through Ganhos and restarts the
                // seven-day chain for that week.
                semana = semana + 1;
                Ganhos.setSemana(getContext(), semana);
                hiddenInfoSocre();
            }
        });

        imbRightRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guard keeps the index from going below zero; the right arrow is also hidden
                // at zero.
                if(semana > 0){
                    semana = semana -1;
                    Ganhos.setSemana(getContext(), semana);
                    hiddenInfoSocre();
                }
            }
        });

        btnTentarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads both the star score and the week's points.
                hiddenInfoStar();
                hiddenInfoSocre();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast needs the host activity to be an AppCompatActivity; this fragment is
                // then replaced in R.id.main.
                AppCompatActivity activity = (AppCompatActivity) getContext();
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                Fragment fragment = Fragment.instantiate(getContext(), MinhasCorridasFragment.class.getName());
                transaction.replace(R.id.main, fragment);
                transaction.commit();

            }
        });
    }

    private void carregarValoresIniciais() {

        // Built here so pontosVO is not null before the first chain replaces it in doInBackground.
        pontosVO = new PontosVO(semana);
        hiddenInfoStar();
        hiddenInfoSocre();

        // Both arrows are hidden only after the tasks start. Results arrive later on the UI
        // thread, so showInfoScore runs after this and shows them again.
        imbRightRanking.setVisibility(View.INVISIBLE);
        imbLeftRanking.setVisibility(View.INVISIBLE);
    }

    private void carregarReferencias() {
        // The stored week in Ganhos is set to zero here; the field semana read from the arguments
        // is not changed.
        Ganhos.setSemana(getContext(), 0);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // Navigation View
        navigationView = getActivityNotNull().findViewById(R.id.navigation_view);
        // onNavigationItemSelected returns false, so an item picked while this fragment listens is
        // not shown as selected.
        navigationView.setNavigationItemSelectedListener(this);

        // Keeps the soft keyboard hidden when this screen opens.
        getActivityNotNull().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);



        llLegendAndValue = (LinearLayout) view.findViewById(R.id.ll_legend_and_values);
        lvLegenda = (ListView) view.findViewById(R.id.lv_legenda);
        imbLeftRanking = (ImageButton) view.findViewById(R.id.imb_left_scores);
        imbRightRanking = (ImageButton) view.findViewById(R.id.imb_rigth_scores);
        pbStar = (ProgressBar) view.findViewById(R.id.pb_star);
        pbPontos = (ProgressBar) view.findViewById(R.id.pb_pontos);
        txtScores = (TextView) view.findViewById(R.id.txt_scores);
        txtLabelScore = (TextView) view.findViewById(R.id.txt_label_scores);
        txtMensagemPontos = (TextView) view.findViewById(R.id.txt_message_pontos);
        txtMensagemStar = (TextView) view.findViewById(R.id.txt_mensagem_star);
        txtLegendaPontuacaoSemana = (TextView) view.findViewById(R.id.txt_legenda_pontuacao_semana);
        txtLegendaPontosRankingSemana = (TextView) view.findViewById(R.id.txt_legenda_pontos_ranking_semana);
        fabAllChart = (ImageButton) view.findViewById(R.id.fab_all_chart);
        trValuesChartTop = (TableRow) view.findViewById(R.id.tr_values_chart_top);
        btnTentarNovamente = (Button) view.findViewById(R.id.btn_tentar_novamente);
        rabSocre = (RatingBar) view.findViewById(R.id.rab_star);
        llPeriodo = (LinearLayout) view.findViewById(R.id.ll_periodo);

        txtDiaSeg = (TextView) view.findViewById(R.id.txt_dia_seg);
        txtDiaTer = (TextView) view.findViewById(R.id.txt_dia_ter);
        txtDiaQua = (TextView) view.findViewById(R.id.txt_dia_qua);
        txtDiaQui = (TextView) view.findViewById(R.id.txt_dia_qui);
        txtDiaSex = (TextView) view.findViewById(R.id.txt_dia_sex);
        txtDiaSab = (TextView) view.findViewById(R.id.txt_dia_sab);
        txtDiaDom = (TextView) view.findViewById(R.id.txt_dia_dom);

    }

    /**
     * Redraws the given chart and day texts from pontosVO, so it serves both the fragment and the
     * dialog, and needs seven values in getPontosNaSemana. It returns true only when some day has
     * more than zero points. Example: values 3,0,5,0,0,2,0 give seven bars, day texts
     * "3","","5","","","2","" and true; all zeros give empty texts and false.
     */
    private boolean generateDefaultData(BarChart chart, ListView lvLegenda,
                                        TextView txtDiaSeg,
                                        TextView txtDiaTer,
                                        TextView txtDiaQua,
                                        TextView txtDiaQui,
                                        TextView txtDiaSex,
                                        TextView txtDiaSab,
                                        TextView txtDiaDom) {


        BigDecimal totalDiaAux = new BigDecimal(0);
        int color = Color.parseColor("#209b08");
        boolean aux = false;
        // Clearing first keeps repeated calls from stacking the bars of an earlier week.
        chart.clearChart();

        for(int i = 0; i < 7; i++){


            BarModel model = new BarModel(pontosVO.getPontosNaSemana().get(i).floatValue());
            model.setColor(color);

            totalDiaAux = pontosVO.getPontosNaSemana().get(i);
            // Only positive values set the flag, while any non-zero value, negative ones included,
            // is written to its day text below.
            if(totalDiaAux.compareTo(BigDecimal.ZERO) > 0){
                aux = true;
            }
            switch (i){
                case DATA_0 :
                    //legenda da coluna
                    model.setLegendLabel("SEG");

                    // Cleared first so a day that was non-zero in an earlier week does not keep
                    // its old number.
                    txtDiaSeg.setText("");
                    if(totalDiaAux.compareTo(BigDecimal.ZERO) != 0){
                        txtDiaSeg.setText(totalDiaAux.toString());
                    }

                    break;
                case DATA_1 :
                    //legenda da coluna
                    model.setLegendLabel("TER");
                    txtDiaTer.setText("");
                    if(totalDiaAux.compareTo(BigDecimal.ZERO) != 0){
                        txtDiaTer.setText(totalDiaAux.toString());
                    }
                    break;
                case DATA_2 :
                    //legenda da coluna
                    model.setLegendLabel("QUA");

                    txtDiaQua.setText("");
                    if(totalDiaAux.compareTo(BigDecimal.ZERO) != 0){
                        txtDiaQua.setText(totalDiaAux.toString());
                    }
                    break;
                case DATA_3 :
                    //legenda da coluna
                    model.setLegendLabel("QUI");
                    txtDiaQui.setText("");
                    if(totalDiaAux.compareTo(BigDecimal.ZERO) != 0){
                        txtDiaQui.setText(totalDiaAux.toString());
                    }
                    break;
                case DATA_4 :
                    //legenda da coluna
                    model.setLegendLabel("SEX");
                    txtDiaSex.setText("");
                    if(totalDiaAux.compareTo(BigDecimal.ZERO) != 0){
                        txtDiaSex.setText(totalDiaAux.toString());
                    }
                    break;
                case DATA_5 :
                    //legenda da coluna
                    model.setLegendLabel("SÁB");
                    txtDiaSab.setText("");
                    if(totalDiaAux.compareTo(BigDecimal.ZERO) != 0){
                        txtDiaSab.setText(totalDiaAux.toString());
                    }
                    break;
                case DATA_6 :
                    //legenda da coluna
                    model.setLegendLabel("DOM");

                    txtDiaDom.setText("");
                    if(totalDiaAux.compareTo(BigDecimal.ZERO) != 0){
                        txtDiaDom.setText(totalDiaAux.toString());
                    }
                    break;
            }

            chart.addBar(model); //Coluna
        }

        chart.startAnimation(); //animação para chart

        // The adapter gets the whole PontosVO and builds the legend rows from it.
        LegendaGraficoAdapter adapter = new LegendaGraficoAdapter(getContext(), android.R.layout.simple_list_item_1, pontosVO);
        lvLegenda.setAdapter(adapter);

        return aux;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle bundle = this.getArguments();
    }

    /**
     * Multiplies the star score text by the weekly total text and writes the product to the given
     * view, or "--" when either is missing or not a number. Both tasks and the dialog call it, so
     * whichever finishes last writes the final value. Example: "4.5" times "10" gives 45.0, since
     * BigDecimal multiply adds the scales 1 and 0.
     */
    public void calcularPontosRankingSemana(TextView txtLegendaPontosRankingSemana){
        BigDecimal Ranking = null;
        // Any parse failure is swallowed and leaves Ranking null, so the view falls back to "--".
        try {
            // "-.-" is treated the same as an empty score.
            if(!TextUtils.isEmpty(txtScores.getText().toString()) && !txtScores.getText().toString().equals("-.-")){
                BigDecimal score = new BigDecimal(txtScores.getText().toString());
                if(!TextUtils.isEmpty(txtLegendaPontuacaoSemana.getText().toString())){
                    Ranking = score.multiply(new BigDecimal(txtLegendaPontuacaoSemana.getText().toString()));
                }
            }
        }catch (Exception ex){
        }

        if(Ranking == null){
            txtLegendaPontosRankingSemana.setText("--");
        }else{
            txtLegendaPontosRankingSemana.setText(Ranking.toString());
        }
    }

    /**
     * Fetches the overall star average in one request and hands the raw body to the UI thread
     * through publishProgress.
     */
    public class OkHttpHandlerStar extends AsyncTask<Integer,String,String> {

        private String stringResponse;
        private boolean etapaConcluida;
        private static final String upadtePeriodo = "updatePeriodo";

        @Override
        protected String doInBackground(Integer... params) {

            // With these defaults, a request that throws before any response takes the failure
            // branch in onProgressUpdate.
            etapaConcluida = false;
            stringResponse = "-";

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Each of connect, read and write is limited to 30 seconds.
            builder.connectTimeout(30, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);

            try {
                OkHttpClient client = builder.build();
                Request request = requestPorEtapas();
                analisarRequest(request, client);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result goes through onProgressUpdate; onPostExecute is not overridden, so the
            // returned string is not read.
            publishProgress(stringResponse);
            return "";
        }


        public void analisarRequest(Request request, OkHttpClient client) throws Exception  {

            if(request != null){

                Response response = client.newCall(request).execute();
                // The body is read before the success check, so error bodies also reach
                // AlertasAndroid.
                stringResponse = response.body().string();
                // Success means an HTTP status from 200 to 299.
                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            String response = values[0];
            Log.i("RankingFragment", "response = " + response);
            JSONObject jsonBody = null;
            try {

                if(etapaConcluida){

                    jsonBody = new JSONObject(response);
                    Log.i("RankingFragment", "jsonBody  = " + jsonBody.toString());

                    // getDouble throws if "star" is missing or not numeric, which lands in the
                    // catch and shows the failure text.
                    double star = jsonBody.getDouble("star");
                    Log.i("RankingFragment", "jsonBody star = " + star);
                    rabSocre.setRating((float) star);
                    // Written as the double's text, so 4.5 becomes "4.5", which
                    // calcularPontosRankingSemana parses back.
                    txtScores.setText("" + star);

                    showInfoStar(false);
                    // Run here as well as after the points chain, because the star result may come
                    // second.
                    calcularPontosRankingSemana(txtLegendaPontosRankingSemana);

                }else{
                    AlertasAndroid.mensagensJsonArray(response, getContext());
                    showInfoStar(true);
                }
            }catch (Exception er){
                showInfoStar(true);
            }
        }

        public Request requestPorEtapas() {

            FormBody.Builder builder = null;
            Request request = null;
            String url = "";

            builder = new FormBody.Builder();
            // The driver's id replaces the "driver_id" placeholder in the configured URL.
            url = ConfiguracoesConexao.urlScores.replace("driver_id", "" + Motorista.getId(getContext(), 0));
            // The range runs from a fixed start date to today's formatted date.
            builder.add("init", "2017-01-01");
            builder.add("finish", FuncoesAndroid.formatarData(new Date())+"");

            FormBody formBody = builder.build();
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("x-access-token", Usuario.getToken(getContext()))
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("cache-control", "no-cache")
                    .build();

            return request;
        }
    }

    /**
     * Loads one day's points. After success, or any failure other than 401, it stores the day and
     * starts a new handler for the next index. A full week is therefore seven tasks run one after
     * another.
     */
    public class OkHttpHandler extends AsyncTask<Integer,String,String> {

        private String stringResponse;
        /**
         * Day index of this task, 0 to 6, taken from the execute argument.
         */
        private int paramentro = 0;
        /**
         * Date sent for this day; for index 0 it is replaced in doInBackground.
         */
        private String dia;
        private boolean etapaConcluida;
        /**
         * HTTP status, checked for 401 in onProgressUpdate.
         */
        private int codigo;
        /**
         * Stays at the constructor's zero when the day fails, so a failed day is stored as zero.
         */
        private BigDecimal value;
        /**
         * Marker string sent through publishProgress so onProgressUpdate can tell the period
         * update from a server response.
         */
        private static final String upadtePeriodo = "updatePeriodo";

        public OkHttpHandler(String dia) {
            this.dia = dia;
            value = new BigDecimal(0);
        }

        @Override
        protected String doInBackground(Integer... params) {

            etapaConcluida = false;
            stringResponse = "-";

            paramentro = params[0];

            // first day of the week: reset totals and show the period
            if(paramentro == DATA_0){
                // Resetting here, in the first task of each chain, keeps sums from an earlier week
                // out of the new total.
                totalSemana = new BigDecimal(0);
                pontosVO = new PontosVO(semana);
                dia = pontosVO.getDataCompleta().get(DATA_0);
                day1 =  pontosVO.getDataCompleta().get(DATA_0);
                // The marker is sent first so the date range shows before this day's response;
                // progress updates are delivered in the order sent.
                publishProgress(upadtePeriodo);
            }

            OkHttpClientUtil util = new OkHttpClientUtil(30, 30, 30);
            try {
                Request request = requestPorEtapas(dia);
                analisarRequest(request, util.getClient());
            }catch (Exception error){
                error.printStackTrace();
            }
            // Sends the body, or "-" when the request threw, for onProgressUpdate to parse.
            publishProgress(stringResponse);
            return "";
        }

        public void analisarRequest(Request request, OkHttpClient client) throws Exception  {

            if(request != null){
                Response response = client.newCall(request).execute();
                // The body is read whatever the status, so error messages reach AlertasAndroid.
                stringResponse = response.body().string();
                codigo = response.code();
                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            // A cancelled day may still deliver a progress sent before the cancel.
            if(isCancelled()){
                return;
            }
            final String response = values[0];
            if(response != null){
                try{
                    // Only the marker takes this path; the date label is updated and the method
                    // returns without touching the chain.
                    if(response.equals(upadtePeriodo)){
                        // The label is the first and last dates of PontosVO formatted and joined
                        // with " a ".
                        txtLabelScore.setText("" + (FuncoesAndroid.formatarDataExtensoBR2(pontosVO.getDataCompleta().get(DATA_0)) + " a " + FuncoesAndroid.formatarDataExtensoBR2(pontosVO.getDataCompleta().get(DATA_6))));
                        txtMensagemPontos.setText(FuncoesAndroid.formatarDataExtensoBR2(pontosVO.getDataCompleta().get(DATA_0)) + " a " + FuncoesAndroid.formatarDataExtensoBR2(pontosVO.getDataCompleta().get(DATA_6)) +
                                "\n" + INFO_SHOW_PONTO_SEMANA);
                        return;
                    }
                }catch (Exception err){
                    // A formatting error only skips the label; the day's response still comes in
                    // the next progress update.
                    return;
                }
            }

            Log.i("RankingFragment", "response = " + response);
            JSONObject jsonBody = null;
            Log.i("RankingFragment", "response = " + response);
            try {
                if(etapaConcluida == true){

                    jsonBody = new JSONObject(response);
                    Log.i("RankingFragment", "jsonBody jsonBody  = " + jsonBody);
                    // getInt throws when "total" is missing, and the catch then shows the failure
                    // state.
                    int total = jsonBody.getInt("total");
                    Log.i("RankingFragment", "jsonBody  total  = " + total);

                    // getString throws when "driverRanking" is missing, so a success body without
                    // it is also handled through the catch.
                    Log.i("RankingFragment", "jsonBody.getString(\"driverRanking\") = " + jsonBody.getString("driverRanking"));
                    value = new BigDecimal(total);
                    // Guards the sum in case no day-0 task has set it yet.
                    if(totalSemana == null){
                        totalSemana = new BigDecimal(0);
                    }
                    totalSemana = totalSemana.add(new BigDecimal(total));

                }else{
                    // A 401 logs the user out and returns before the chaining step, so no later
                    // days are requested.
                    if(codigo == 401) {
                        FuncoesActivitys.logoutSemPergunta(getContext());
                        return;
                    }

                    // Other failures show the message and the failure state, and the code below
                    // still stores this day and starts the next one.
                    AlertasAndroid.mensagensJsonArray(response, getContext());
                    showInfoScore(true);

                }

                // one request per day; chain the next day until the whole week is loaded
                if(paramentro < DATA_6){

                    // Stores the value at this index before starting the next day, so PontosVO is
                    // complete when day 6 draws the chart.
                    if(pontosVO != null){
                        pontosVO.getPontosNaSemana().set(paramentro, value);
                        // The new handler replaces the field, so a later cancel in hiddenInfoSocre
                        // reaches the day that is running.
                        okHttpHandler = new OkHttpHandler(pontosVO.getDataCompleta().get(paramentro + 1));
                        okHttpHandler.execute(paramentro+1);
                    }

                }else{
                    if(pontosVO != null){
                        pontosVO.getPontosNaSemana().set(paramentro, value);
                        // Example: day totals 3,0,5,0,0,2,0 add up to 10, which is written here.
                        txtLegendaPontuacaoSemana.setText("" + totalSemana);
                        // Runs after the total is written, because it reads that text back.
                        calcularPontosRankingSemana(txtLegendaPontosRankingSemana);
                        generateDefaultData(chart, lvLegenda,
                                txtDiaSeg,
                                txtDiaTer,
                                txtDiaQua,
                                txtDiaQui,
                                txtDiaSex,
                                txtDiaSab,
                                txtDiaDom);
                        showInfoScore(false);
                    }
                }

            }catch (Exception er){
               // A parse error on any day ends the chain here, because the next handler is only
               // started inside the try.
               showInfoScore(true);
            }
        }

        /**
         * init and finish get the same date, so each request covers exactly one day.
         */
        public Request requestPorEtapas(String aux) {

            FormBody.Builder builder = null;
            Request request = null;
            String url = "";

            builder = new FormBody.Builder();
            // The driver's id replaces the "driver_id" placeholder in the ranking URL.
            url = ConfiguracoesConexao.urlRanking.replace("driver_id", "" + Motorista.getId(getContext(), 0));
            builder.add("init", aux);
            builder.add("finish", aux);

            FormBody formBody = builder.build();
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("x-access-token", Usuario.getToken(getContext()))
                    .addHeader("content-type", "application/x-www-form-urlencoded")
                    .addHeader("cache-control", "no-cache")
                    .build();

            return request;
        }

    }

    /**
     * Builds a larger copy of the week's chart in a dialog from the current pontosVO and screen
     * texts, without any new request.
     */
    private void openDialogFullGrafico() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivityNotNull().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View    telaTeste = inflater.inflate(R.layout.alerta_grafico_pontos_full, null, true);

        TextView txtTipoServico;

        txtTipoServico = (TextView) telaTeste.findViewById(R.id.txt_tipo_serviço);
        // Copies the week's date range already shown in the fragment.
        txtTipoServico.setText(txtLabelScore.getText());

        BarChart chart;
        ListView lvLegendas;
        TableRow tableRow;
        ImageButton imb_close;
        LinearLayout llLegend;
        TextView txtLegendaPontuacaoSemanaFull;
        TextView txtLegendaPontosRankingSemanaFull;

        chart = telaTeste.findViewById(R.id.chart);
        lvLegendas = telaTeste.findViewById(R.id.lv_legenda);
        tableRow = telaTeste.findViewById(R.id.tr_values_chart_top);
        imb_close = telaTeste.findViewById(R.id.imb_close);
        llLegend = telaTeste.findViewById(R.id.ll_legend_and_values);
        llLegend.setVisibility(View.VISIBLE);
        txtLegendaPontuacaoSemanaFull = telaTeste.findViewById(R.id.txt_legenda_pontuacao_semana);
        txtLegendaPontosRankingSemanaFull = telaTeste.findViewById(R.id.txt_legenda_pontos_ranking_semana);

        // Copies the weekly total as shown, so the dialog matches the fragment even before the
        // chain ends.
        txtLegendaPontuacaoSemanaFull.setText(txtLegendaPontuacaoSemana.getText());
        // Recomputed into the dialog's own view from the same score and total texts.
        calcularPontosRankingSemana(txtLegendaPontosRankingSemanaFull);

        // Draws the same stored values again in the dialog's chart, and binds a new legend adapter
        // there.
        generateDefaultData(chart, lvLegendas,
                telaTeste.findViewById(R.id.txt_dia_seg),
                telaTeste.findViewById(R.id.txt_dia_ter),
                telaTeste.findViewById(R.id.txt_dia_qua),
                telaTeste.findViewById(R.id.txt_dia_qui),
                telaTeste.findViewById(R.id.txt_dia_sex),
                telaTeste.findViewById(R.id.txt_dia_sab),
                telaTeste.findViewById(R.id.txt_dia_dom));

        imb_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // alerta is set below before show, so it exists by the time the close button
                    // can be tapped.
                    alerta.cancel();
                }catch (Exception err){
                }
            }
        });

        builder.setView(telaTeste);

        // Kept in the field so the close listener above can reach it.
        alerta = builder.create();
        alerta.show();

    }
}
