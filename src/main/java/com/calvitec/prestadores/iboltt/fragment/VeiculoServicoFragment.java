/*
 * Lets a driver choose a vehicle, one of up to six services and card and cash discount
 * percentages, sends that choice to the server and then shows it as a summary table. After the
 * views and listeners are set up, carregarInformacoesIniciais either fetches the services for the
 * stored vehicle and shows the summary, or opens the selection flow: vehicle card, SERVICO request
 * that fills the service rows, service tap, DESCONTOS request that fills both spinners,
 * confirmation table, and a PUT on "Sim". OkHttpHandler runs one step per instance, identified by
 * an integer code that requestPorEtapas turns into a request; the UI is updated in
 * onProgressUpdate. CarregamentoListHandler builds the vehicle spinner from stored vehicle JSON
 * and can start the SERVICO step once the spinner is filled. The steps share listaVeiculoVOs, both
 * percentage lists, the spinner positions and selecionarServico, so the PUT depends on the earlier
 * steps having filled them.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.TransitionManager;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.CustomAdapter;
import com.calvitec.prestadores.iboltt.adp.CustomAdapterVeiculo;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.interfaces.FuncoesActivitys;
import com.calvitec.prestadores.iboltt.preferences.Corrida;
import com.calvitec.prestadores.iboltt.preferences.Desconto;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Servicos;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.preferences.Veiculo;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;
import com.calvitec.prestadores.iboltt.vo.ServiceV0;
import com.calvitec.prestadores.iboltt.vo.VeiculoVO;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class VeiculoServicoFragment extends FragmentCustonIboltt  implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "VeiculoServicoFragment";
    /**
     * Root inflated in onCreateView. Every lookup in carregarReferencias reads from it, so it must
     * be set before onActivityCreated runs.
     */
    private View view;
    /**
     * Vehicle list dialog built by openListaVeiculos. It is replaced on each opening, and its
     * close button cancels whichever instance is current.
     */
    private AlertDialog alerta;
    /**
     * Header of the activity's drawer. txtTipoServico, txtVeiculo and trNavVeiculo live here and
     * are refreshed after a successful ALTERAR_MOTORISTA.
     */
    private View headerView;
    private NavigationView navigationView;
    private Toolbar toolbar;
    /**
     * Becomes true once a service row is tapped. btnConfirmarServico moves on to the discount step
     * only while it is true, and a new SERVICO response sets it back to false.
     */
    private boolean selecionarServico;
    /**
     * Holds the three selection cards. It is hidden while the summary table is shown, and the
     * TransitionManager calls animate the changes inside it.
     */
    private ViewGroup llGeral;
    private Button btnListaVeiculo, btnAddVeiculo, btnConfirmarVeiculo, btnConfirmarServico,
            btnConfirmarDesconto, btnSim, btnNao;
    /**
     * cvVeiculo is the vehicle step, cvServico the service step and cvTabelaEscolha the
     * confirmation table. At most one of them is meant to be visible at a time.
     */
    private CardView cvTabelaEscolha, cvVeiculo, cvServico;
    private Spinner spDescontoCartao, spDescontoDinheiro, spVeiculos;
    private ImageButton imbAlterar, imbClose;
    private TextView txtTabelaServico, txtTabelaDescontoCartao, txtTabelaDescontoDinheiro, txtTabelaVeiculo,
            txtTabelaServicoInfo, txtTabelaDescontoCartaoInfo, txtTabelaDescontoDinheiroInfo, txtTabelaVeiculoInfo,
            txtTipoServico, txtVeiculo;
    /**
     * trVeiculo and trVeiculoInfo are hidden when the service is named "Bicicleta". trNavVeiculo
     * is the vehicle row in the drawer header.
     */
    private TableRow trVeiculo, trVeiculoInfo, trNavVeiculo;
    private LinearLayout llTabelaInformacaoes, llServicoEntrega, llServicoTransporte;
    /**
     * Six service rows. habilitarServicos makes them visible and labels them, and
     * selecionarServicos marks one as selected.
     */
    private LinearLayout llServico01, llServico02, llServico03, llServico04, llServico05, llServico06;
    private TextView txtServico02, txtServico03, txtServico04, txtServico05, txtServico01, txtServico06;
    private LinearLayout llDesconto, llListaVeiculos, llCarregamento;
    /**
     * Each progress bar stands in for its confirm button, or for the Sim and Não pair, while a
     * request is running. onProgressUpdate swaps them back.
     */
    private ProgressBar pbEnvioVeiculo, pbEnvioServico, pbEnvioDesconto, pbEnvioSimNaoMotorista;
    private CheckBox cbAceitarCartao;
    /**
     * These codes go through the same switches as the service codes 1–6. They show the transport
     * or delivery section container instead of a row, and because they lie above 6 the two kinds
     * of code cannot collide.
     */
    private final  int LINERARLAYOUT_TRANSPORTE = 7, LINERARLAYOUT_ENTREGA = 8;
    /**
     * Percentage strings in spinner order, so the spinner position indexes them directly.
     * DESCONTOS fills both lists from the same table.
     */
    private List<String> listaPorcentagensCartao, listaPorcentagensDinheiro;
    /**
     * Vehicles in spinner order. The spVeiculos position indexes this list for vehicle_id, the
     * type used in the SERVICO URL and the confirmation text.
     */
    private List<VeiculoVO> listaVeiculoVOs;
    /**
     * Step codes passed to OkHttpHandler.execute and switched on in requestPorEtapas and
     * onProgressUpdate. Their values overlap with the button codes, but the two kinds are never
     * handled by the same switch.
     */
    private final static int ALTERAR_MOTORISTA = 3, SERVICO_INFORMACAO = 4, DESCONTOS = 5, SERVICO = 6;
    /**
     * Each row code equals the server service id it shows. habilitarServicos is called with
     * servicoV0.getId() directly, and selecionarServicos stores the tapped code as the chosen
     * service id.
     */
    private final int BUTTON_SERVICO_01 = 1, BUTTON_SERVICO_02 = 2, BUTTON_SERVICO_03 = 3, BUTTON_SERVICO_04 = 4, BUTTON_SERVICO_05 = 5, BUTTON_SERVICO_06 = 6;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout parameters are not taken from the
        // container. The child views are looked up later, in carregarReferencias.
        view = inflater.inflate(R.layout.fragment_veiculo_servico, null);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts false so that the service step always needs a fresh tap on this screen.
        selecionarServico = false;
        toolbar = getActivityNotNull().findViewById(R.id.toolbar);
        // The order matters: the views must be bound before the listeners are attached, and before
        // carregarInformacoesIniciais changes their visibility.
        carregarReferencias();
        listenner();
        carregarInformacoesIniciais();
        FuncoesActivitys.menuNavigationItem(navigationView, toolbar, getContext(), FuncoesActivitys.MENU_SELECIONAR_VEICULO);
        // Called without a step code, so it only builds the vehicle spinner and does not chain the
        // SERVICO request. Its constructor shows a loading dialog right away.
        new CarregamentoListHandler(getContext()).execute();

        // identicar que a tela está aberta
        ReadWriter.gravaBoolean("KEY_TELA_ABERTA", true, getContext());
    }

    /**
     * Caches every view this screen uses. The navigation view and its header come from the
     * activity, not from this fragment's layout.
     */
    public void carregarReferencias() {

        btnSim = (Button) view.findViewById(R.id.btn_sim);
        btnNao = (Button) view.findViewById(R.id.btn_nao);
        llGeral = (ViewGroup) view.findViewById(R.id.ll_geral);
        btnAddVeiculo = (Button) view.findViewById(R.id.btn_add_veiculo);
        btnListaVeiculo = (Button) view.findViewById(R.id.btn_lista_veiculos);
        cvVeiculo = (CardView) view.findViewById(R.id.cv_selecionar_veiculo);
        cbAceitarCartao = (CheckBox) view.findViewById(R.id.cb_aceitar_cartao);
        // Looked up inside llGeral rather than the root view, so the confirmation card has to be a
        // descendant of ll_geral.
        cvTabelaEscolha = (CardView) llGeral.findViewById(R.id.cv_tabela_escolha);
        cvServico = (CardView) view.findViewById(R.id.cv_selecionar_servicos);
        spDescontoCartao = (Spinner) view.findViewById(R.id.sp_desconto_cartao);
        spDescontoDinheiro = (Spinner) view.findViewById(R.id.sp_desconto_dinheiro);
        spVeiculos = (Spinner) view.findViewById(R.id.sp_veiculos);
        imbAlterar = (ImageButton) view.findViewById(R.id.imb_editar);
        imbClose = (ImageButton) view.findViewById(R.id.imb_close);
        llTabelaInformacaoes = (LinearLayout) view.findViewById(R.id.ll_tabela_veiculo_servico);

        txtTabelaServico = (TextView) view.findViewById(R.id.txt_tabela_servico);
        txtTabelaDescontoCartao = (TextView) view.findViewById(R.id.txt_tabela_desconto_cartao);
        txtTabelaDescontoDinheiro = (TextView) view.findViewById(R.id.txt_tabela_desconto_dinheiro);
        txtTabelaVeiculo = (TextView) view.findViewById(R.id.txt_tabela_veiculo);
        trVeiculo = (TableRow) view.findViewById(R.id.tr_veiculo);

        txtTabelaServicoInfo = (TextView) view.findViewById(R.id.txt_tabela_servico_info);
        txtTabelaDescontoCartaoInfo = (TextView) view.findViewById(R.id.txt_tabela_desconto_cartao_info);
        txtTabelaDescontoDinheiroInfo = (TextView) view.findViewById(R.id.txt_tabela_desconto_dinheiro_info);
        txtTabelaVeiculoInfo = (TextView) view.findViewById(R.id.txt_tabela_veiculo_info);
        trVeiculoInfo = (TableRow) view.findViewById(R.id.tr_veiculo_info);

        navigationView = getActivityNotNull().findViewById(R.id.navigation_view);
        // Drawer taps are routed to onNavigationItemSelected, which returns false.
        navigationView.setNavigationItemSelectedListener(this);
        headerView = navigationView.getHeaderView(0);
        txtTipoServico = (TextView) headerView.findViewById(R.id.txt_tipo_servico);
        txtVeiculo = (TextView) headerView.findViewById(R.id.txt_veiculo);
        trNavVeiculo = headerView.findViewById(R.id.tr_veiculo);

        btnConfirmarVeiculo = (Button) view.findViewById(R.id.btn_confirmar_veiculo);
        btnConfirmarServico = (Button) view.findViewById(R.id.btn_confirmar_servico);
        btnConfirmarDesconto = (Button) view.findViewById(R.id.btn_confirmar_desconto);

        llServicoEntrega = view.findViewById(R.id.ll_servico_entrega);
        txtServico02 = view.findViewById(R.id.txt_servico_02);
        txtServico03 = view.findViewById(R.id.txt_servico_03);
        txtServico04 = view.findViewById(R.id.txt_servico_04);
        llServicoTransporte = view.findViewById(R.id.ll_servico_transporte);
        txtServico05 = view.findViewById(R.id.txt_servico_05);
        txtServico01 = view.findViewById(R.id.txt_servico_01);
        txtServico06 = view.findViewById(R.id.txt_servico_06);

        llServico02 = view.findViewById(R.id.ll_servico_02);
        llServico03 = view.findViewById(R.id.ll_servico_03);
        llServico04 = view.findViewById(R.id.ll_servico_04);
        llServico05 = view.findViewById(R.id.ll_servico_05);
        llServico01 = view.findViewById(R.id.ll_servico_01);
        llServico06 = view.findViewById(R.id.ll_servico_06);
        llDesconto = view.findViewById(R.id.ll_desconto);
        llListaVeiculos = view.findViewById(R.id.ll_lista_veiculos);
        llCarregamento = view.findViewById(R.id.ll_carregamento_veiculos);
        pbEnvioVeiculo = view.findViewById(R.id.pb_envio_veiculo);
        pbEnvioServico = view.findViewById(R.id.pb_envio_servico);
        pbEnvioDesconto = view.findViewById(R.id.pb_envio_desconto);
        pbEnvioSimNaoMotorista = view.findViewById(R.id.pb_envio_sim_nao_motorista);
    }

    /**
     * Wires every click. Together they move the user through the vehicle, service, discount and
     * confirmation steps, and each network step has its button hidden until onProgressUpdate
     * restores it.
     */
    public void listenner() {

        btnListaVeiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openListaVeiculos();
            }
        });

        btnAddVeiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast requires the hosting context to be an AppCompatActivity. The
                // transaction is committed without addToBackStack, so pressing back does not
                // return to this screen through it.
                FragmentTransaction transaction = ((AppCompatActivity)getContext()).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main, Fragment.instantiate(getContext(), "com.calvitec.prestadores.iboltt.fragment.AddVeiculoFragment"));
                transaction.commit();
            }
        });

        imbAlterar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Editing is allowed only when getCorridaAceita is false for both index 2 and
                // index 1. Otherwise an informational dialog is shown.
                if (!Corrida.getCorridaAceita(getContext(), 2)
                   && !Corrida.getCorridaAceita(getContext(), 1)) {
                    // The close button is offered only when a service and a vehicle are already
                    // stored, because closing reloads the summary from those stored ids.
                    if (Motorista.getIdServico(getContext(), 0) != -1
                            && Motorista.getIdVeiculo(getContext(), 0) != -1) {
                        imbClose.setVisibility(View.VISIBLE);
                    } else {
                        imbClose.setVisibility(View.GONE);
                    }
                    // If the selection area is hidden, editing restarts at the vehicle card. If it
                    // is already visible, the current step is kept.
                    if (llGeral.getVisibility() != View.VISIBLE) {
                        cvTabelaEscolha.setVisibility(View.GONE);
                        cvServico.setVisibility(View.GONE);
                        cvVeiculo.setVisibility(View.VISIBLE);
                    }
                    llGeral.setVisibility(View.VISIBLE);
                    llTabelaInformacaoes.setVisibility(View.GONE);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Alteração");
                    builder.setMessage("Não é possível alterar o serviço, pois o motorista está com " +
                            " corrida aberta.");
                    // The "Ok" handler is empty; tapping it only dismisses the dialog.
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            }
        });

        imbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing runs the same start-up logic again, which returns to the summary when
                // stored ids exist.
                carregarInformacoesIniciais();
            }
        });

        btnConfirmarVeiculo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network check comes before any view changes, so offline taps leave the
                // button in place and only show the error.
                boolean conectado = FuncoesAndroid.isNetworkAvailable(getContext());
                if (conectado) {
                    pbEnvioVeiculo.setVisibility(View.VISIBLE);
                    btnConfirmarVeiculo.setVisibility(View.GONE);
                    // The SERVICO URL is built from the type of the vehicle currently selected in
                    // spVeiculos.
                    new OkHttpHandler().execute(SERVICO);
                } else {
                    AlertasAndroid.erroRede(getContext());
                }
            }
        });

        btnConfirmarServico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selecionarServico) {
                    // No request has been made for the service itself at this point. The service
                    // is only stored locally by selecionarServicos and sent later with
                    // ALTERAR_MOTORISTA.
                    exibirDesconto();
                } else {
                    Toasty.warning(getContext(), "Selecione um serviço.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnConfirmarDesconto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only switches to the confirmation table. Nothing is sent until "Sim" is tapped.
                exibirConfirmacao(true);
            }
        });

        llServico02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each row passes its own code, and that code becomes the chosen service id.
                selecionarServicos(BUTTON_SERVICO_02);
            }
        });

        llServico03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selecionarServicos(BUTTON_SERVICO_03);
            }
        });

        llServico04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selecionarServicos(BUTTON_SERVICO_04);
            }
        });

        llServico05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selecionarServicos(BUTTON_SERVICO_05);
            }
        });

        llServico01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selecionarServicos(BUTTON_SERVICO_01);
            }
        });

        llServico06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selecionarServicos(BUTTON_SERVICO_06);
            }
        });

        // Nothing happens on selection. The chosen vehicle is read later through
        // getSelectedItemPosition.
        spVeiculos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // nada
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // nada
            }
        });

        btnSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sim and Não stay hidden until the ALTERAR_MOTORISTA response restores them,
                // whether it succeeds or fails.
                pbEnvioSimNaoMotorista.setVisibility(View.VISIBLE);
                btnNao.setVisibility(View.GONE);
                btnSim.setVisibility(View.GONE);
                new OkHttpHandler().execute(ALTERAR_MOTORISTA);
            }
        });

        btnNao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns from the confirmation table to the service card without any request.
                exibirConfirmacao(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resets the progress bars and buttons, then picks a mode. A stored service id and vehicle id
     * both different from -1 mean a previous choice exists and the summary should be shown;
     * otherwise the selection flow opens.
     */
    private void carregarInformacoesIniciais() {

        pbEnvioVeiculo.setVisibility(View.GONE);
        pbEnvioServico.setVisibility(View.GONE);
        pbEnvioDesconto.setVisibility(View.GONE);
        pbEnvioSimNaoMotorista.setVisibility(View.GONE);
        btnConfirmarVeiculo.setVisibility(View.VISIBLE);
        btnConfirmarDesconto.setVisibility(View.VISIBLE);
        btnConfirmarServico.setVisibility(View.VISIBLE);
        // llGeral starts hidden. The summary branch keeps it hidden until
        // exibirDadosVeiculoServico shows the table.
        llGeral.setVisibility(View.GONE);

        // verificar se tem informações de veiculo e serviço
        if (Motorista.getIdServico(getContext(), 0) != -1
                && Motorista.getIdVeiculo(getContext(), 0) != -1) {
            // The summary is filled only when this response arrives. Both the success and the
            // failure handling of SERVICO_INFORMACAO call exibirDadosVeiculoServico.
            new OkHttpHandler().execute(SERVICO_INFORMACAO);
        } else {
            imbClose.setVisibility(View.GONE);
            llGeral.setVisibility(View.VISIBLE);
            llTabelaInformacaoes.setVisibility(View.GONE);
            // Discounts are requested up front, so the spinners can be filled before the
            // confirmation table needs them. exibirDesconto requests them again later.
            new OkHttpHandler().execute(DESCONTOS);
            TransitionManager.beginDelayedTransition(llGeral);
            llGeral.setVisibility(View.VISIBLE);

            // Vehicle type is read from stored vehicle 0. Types 1 and 2 must pick a vehicle first;
            // any other type skips the vehicle card and loads services once the spinner vehicle
            // list has been built. A second CarregamentoListHandler, besides the one in
            // onActivityCreated, rebuilds the spinner and shows another loading dialog.
            if (Veiculo.getIdTipoVeiculo(getContext(), 0) == 1 || Veiculo.getIdTipoVeiculo(getContext(), 0) == 2) {
                cvVeiculo.setVisibility(View.VISIBLE);
                new CarregamentoListHandler(getContext()).execute();
            } else {
                cvVeiculo.setVisibility(View.GONE);
                new CarregamentoListHandler(getContext()).execute(SERVICO);
            }
        }
    }

    /**
     * Fills the summary table from stored preferences: the service looked up by the stored service
     * id, the vehicle by the stored vehicle id, and both discount strings. It then shows the table
     * and hides the selection cards.
     */
    private void exibirDadosVeiculoServico() {

        ServiceV0 servicoV0 = Motorista.getServico(getContext(), Motorista.getIdServico(getContext(), 0));
        // A null service skips both the name check and the service label, so the vehicle row stays
        // visible.
        if (servicoV0 != null && servicoV0.getNome().equals("Bicicleta")) {
            trVeiculoInfo.setVisibility(View.GONE);
        } else {
            trVeiculoInfo.setVisibility(View.VISIBLE);
            try {
                VeiculoVO veiculoVO = Veiculo.getVeiculo(getContext(), Motorista.getIdVeiculo(getContext(), 0));
                if (veiculoVO != null) {
                    txtTabelaVeiculoInfo.setText(veiculoVO.getNome());
                }
            } catch (Exception ex) {
                txtTabelaVeiculoInfo.setText("");
            }
        }
        if (servicoV0 != null) {
            txtTabelaServicoInfo.setText(servicoV0.getNome());
        }
        txtTabelaDescontoCartaoInfo.setText(Motorista.getDescontoCartao(getContext(), 0));
        txtTabelaDescontoDinheiroInfo.setText(Motorista.getDescontoDinheiro(getContext(), 0));
        llTabelaInformacaoes.setVisibility(View.VISIBLE);
        llGeral.setVisibility(View.GONE);
    }

    /**
     * Only starts the DESCONTOS request. The discount section is shown, and the confirm button
     * restored, in onProgressUpdate.
     */
    private void exibirDesconto() {

        new OkHttpHandler().execute(DESCONTOS);
        TransitionManager.beginDelayedTransition(llGeral);
        pbEnvioServico.setVisibility(View.VISIBLE);
        btnConfirmarServico.setVisibility(View.GONE);
    }

    /**
     * With true, shows the confirmation table filled from the current spinner positions and the
     * chosen service. With false, hides the table and goes back to the service card.
     */
    private void exibirConfirmacao(boolean status) {

        TransitionManager.beginDelayedTransition(llGeral);
        if (status) {
            cvServico.setVisibility(View.GONE);
            cvTabelaEscolha.setVisibility(View.VISIBLE);

            // The chosen id is the code stored by selecionarServicos. It is resolved against the
            // service list saved by the SERVICO step.
            ServiceV0 servicoV0 = Servicos.getServicoID(getContext(), Servicos.getIDServicoEscolhido(getContext()));
            if (servicoV0.getNome()!= null && servicoV0.getNome().equals("Bicicleta")) {
                trVeiculo.setVisibility(View.GONE);
            } else {
                trVeiculo.setVisibility(View.VISIBLE);
                try {
                    // With no vehicles the spinner holds only the "Não há veículo" placeholder
                    // while listaVeiculoVOs is empty, so get(0) throws and the cell is cleared.
                    txtTabelaVeiculo.setText(listaVeiculoVOs.get(spVeiculos.getSelectedItemPosition()).getNome());
                } catch (Exception ex) {
                    txtTabelaVeiculo.setText("");
                }
            }
            if (servicoV0.getNome() != null) {
                txtTabelaServico.setText(servicoV0.getNome());
            }
            // If a discount list is still null, for example because DESCONTOS has not answered,
            // the previous texts are kept.
            try {
                txtTabelaDescontoCartao.setText(listaPorcentagensCartao.get(spDescontoCartao.getSelectedItemPosition()));
                txtTabelaDescontoDinheiro.setText(listaPorcentagensDinheiro.get(spDescontoDinheiro.getSelectedItemPosition()));
            } catch (Exception ex) {

            }
        } else {
            cvTabelaEscolha.setVisibility(View.GONE);
            if (Motorista.getIdTipoVeiculo(getContext(), 0) != 1 || Motorista.getIdTipoVeiculo(getContext(), 0) != 2) {
                cvServico.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns a step code into an OkHttp request. ALTERAR_MOTORISTA is a form PUT, and the other
     * three steps are GETs. An unknown code returns null, and analisarRequest then sends nothing,
     * so the step reports failure with the response "-".
     */
    public Request requestPorEtapas(String body, int etapa) {

        Request request = null;
        FormBody.Builder formBuilder = new FormBody.Builder();

        switch (etapa) {

            case ALTERAR_MOTORISTA:

                // The boolean status is sent as 1 or 0, while active and ocuped are sent as their
                // string forms.
                formBuilder.add("status", "" + (Motorista.getStatus(getContext(), 0) ? 1 : 0));
                Log.i("DADOS","status = "+""+(Motorista.getStatus(getContext(), 0) ? 1 : 0));
                formBuilder.add("active", "" + Motorista.getAtivo(getContext(), 0));
                Log.i("DADOS","active = "+""+Motorista.getAtivo(getContext(), 0));
                formBuilder.add("ocuped", "" + Motorista.getOcupado(getContext(), 0));
                Log.i("DADOS","ocuped = "+""+Motorista.getOcupado(getContext(), 0));
                // The discounts are taken at the spinner positions. If a list is still null, the
                // exception reaches doInBackground, which marks the step as failed and leads to
                // the buttons being restored.
                formBuilder.add("cardDiscount", listaPorcentagensCartao.get(spDescontoCartao.getSelectedItemPosition()));
                Log.i("DADOS","cardDiscount = "+""+ listaPorcentagensCartao.get(spDescontoCartao.getSelectedItemPosition()));
                formBuilder.add("moneyDiscount", listaPorcentagensDinheiro.get(spDescontoDinheiro.getSelectedItemPosition()));
                Log.i("DADOS","moneyDiscount = "+""+ listaPorcentagensDinheiro.get(spDescontoDinheiro.getSelectedItemPosition()));
                formBuilder.add("user_id", "" + Motorista.getIdUsuario(getContext(), 0));
                Log.i("DADOS","user_id = "+""+ Motorista.getIdUsuario(getContext(), 0));
                // service_id is the row code stored by selecionarServicos, not a spinner value.
                formBuilder.add("service_id", "" + Servicos.getIDServicoEscolhido(getContext()));
                Log.i("DADOS","service_id = "+""+ Servicos.getIDServicoEscolhido(getContext()));
                formBuilder.add("vehicle_id", "" + listaVeiculoVOs.get(spVeiculos.getSelectedItemPosition()).getId());
                Log.i("DADOS","vehicle_id = "+""+ listaVeiculoVOs.get(spVeiculos.getSelectedItemPosition()).getId());
                // Sent as the string "true" or "false".
                formBuilder.add("acceptOnlyCard", "" + cbAceitarCartao.isChecked());
                Log.i("DADOS","acceptOnlyCard = "+""+ cbAceitarCartao.isChecked());
                FormBody requestBody = formBuilder.build();

                Log.i("DADOS","url = https://api.motoristas.example/api/v1/drivers/"+Motorista.getId(getContext(), 0));

                // The path is urlMotorista followed by the stored driver id, and the token header
                // is added.
                request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlMotorista+Motorista.getId(getContext(), 0))
                        .put(requestBody)
                        .addHeader("x-access-token", Usuario.getToken(getContext()))
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();
                return request;
            case SERVICO_INFORMACAO:

                // Uses the type of the vehicle stored for the driver, not the spinner selection,
                // because this step rebuilds the saved summary.
                VeiculoVO veiculoVO = Veiculo.getVeiculo(getContext(), Motorista.getIdVeiculo(getContext(), 0));
                String urlVeiculo = "";
                if (veiculoVO != null) {
                    urlVeiculo = ConfiguracoesConexao.urlVeiculoServico+ veiculoVO.getTypeVeiculo();
                    Log.i("DADOS", "ConfiguracoesConexao.urlVeiculoService = "+urlVeiculo);
                } else {
                    // String concatenation appends "-1" to the base URL when the stored vehicle
                    // cannot be found.
                    urlVeiculo = ConfiguracoesConexao.urlVeiculoServico+ -1;
                }
                request = new Request.Builder()
                        .url(urlVeiculo)
                        .get()
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();
                return request;
            case DESCONTOS:

                // DESCONTOS is the only GET that carries the token. That is why a 401 on it leads
                // to logout in onProgressUpdate.
                request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlDescontos)
                        .get()
                        .addHeader("x-access-token", Usuario.getToken(getContext()))
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();
                return request;
            case SERVICO:

                Log.i("DADOS", "ConfiguracoesConexao.urlVeiculoService = https://api.motoristas.example/api/v1/typesvehiclesservice/vehicles/"+ listaVeiculoVOs.get(spVeiculos.getSelectedItemPosition()).getTypeVeiculo());
                // No token header is added here. onProgressUpdate therefore skips the logout check
                // for SERVICO and SERVICO_INFORMACAO.
                request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlVeiculoServico+ listaVeiculoVOs.get(spVeiculos.getSelectedItemPosition()).getTypeVeiculo())
                        .get()
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();
                return request;
        }
            return null;
    }

    /**
     * Shows the row for a service code and sets its label, or shows a section container for codes
     * 7 and 8, where the name is ignored. Unknown codes do nothing.
     */
    private void habilitarServicos(int idServico, String nomeServico, int idServicoMotorista) {

        switch (idServico) {

            case BUTTON_SERVICO_01:

                llServico01.setVisibility(View.VISIBLE);
                txtServico01.setText(nomeServico);
                break;
            case BUTTON_SERVICO_02:

                // Rows 2 and 3 exclude each other based on the driver's stored service. With
                // stored service 3, row 2 stays hidden while row 3 can still be shown.
                if (idServicoMotorista != 3) {
                    llServico02.setVisibility(View.VISIBLE);
                    txtServico02.setText(nomeServico);
                }
                break;
            case BUTTON_SERVICO_03:

                if (idServicoMotorista != 2) {
                    llServico03.setVisibility(View.VISIBLE);
                    txtServico03.setText(nomeServico);
                }
                break;
            case BUTTON_SERVICO_04:

                llServico04.setVisibility(View.VISIBLE);
                txtServico04.setText(nomeServico);
                break;
            case BUTTON_SERVICO_05:

                llServico05.setVisibility(View.VISIBLE);
                txtServico05.setText(nomeServico);
                break;
            case BUTTON_SERVICO_06:

                llServico06.setVisibility(View.VISIBLE);
                txtServico06.setText(nomeServico);
                break;
            case LINERARLAYOUT_TRANSPORTE:

                llServicoTransporte.setVisibility(View.VISIBLE);
                break;
            case LINERARLAYOUT_ENTREGA:

                llServicoEntrega.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Acts like a radio group: it selects the tapped row, clears the other five, stores the code
     * as the chosen service and sets selecionarServico. Codes 7 and 8 only show a section and
     * leave the flag unchanged.
     */
    private void selecionarServicos(int idServico) {

        switch (idServico) {

            case BUTTON_SERVICO_01:

                llServico02.setSelected(false);
                llServico03.setSelected(false);
                llServico04.setSelected(false);
                llServico05.setSelected(false);
                llServico01.setSelected(true);
                llServico06.setSelected(false);
                Servicos.setIDServicoEscolhido(getContext(), BUTTON_SERVICO_01);
                selecionarServico = true;
                break;
            case BUTTON_SERVICO_02:

                llServico02.setSelected(true);
                llServico03.setSelected(false);
                llServico04.setSelected(false);
                llServico05.setSelected(false);
                llServico01.setSelected(false);
                llServico06.setSelected(false);
                Servicos.setIDServicoEscolhido(getContext(), BUTTON_SERVICO_02);
                selecionarServico = true;
                break;
            case BUTTON_SERVICO_03:

                llServico02.setSelected(false);
                llServico03.setSelected(true);
                llServico04.setSelected(false);
                llServico05.setSelected(false);
                llServico01.setSelected(false);
                llServico06.setSelected(false);
                Servicos.setIDServicoEscolhido(getContext(), BUTTON_SERVICO_03);
                selecionarServico = true;
                break;
            case BUTTON_SERVICO_04:

                llServico02.setSelected(false);
                llServico03.setSelected(false);
                llServico04.setSelected(true);
                llServico05.setSelected(false);
                llServico01.setSelected(false);
                llServico06.setSelected(false);
                Servicos.setIDServicoEscolhido(getContext(), BUTTON_SERVICO_04);
                selecionarServico = true;
                break;
            case BUTTON_SERVICO_05:

                llServico02.setSelected(false);
                llServico03.setSelected(false);
                llServico04.setSelected(false);
                llServico05.setSelected(true);
                llServico01.setSelected(false);
                llServico06.setSelected(false);
                Servicos.setIDServicoEscolhido(getContext(), BUTTON_SERVICO_05);
                selecionarServico = true;
                break;
            case BUTTON_SERVICO_06:

                llServico02.setSelected(false);
                llServico03.setSelected(false);
                llServico04.setSelected(false);
                llServico05.setSelected(false);
                llServico01.setSelected(false);
                llServico06.setSelected(true);
                Servicos.setIDServicoEscolhido(getContext(), BUTTON_SERVICO_06);
                selecionarServico = true;
                break;
            case LINERARLAYOUT_TRANSPORTE:

                llServicoTransporte.setVisibility(View.VISIBLE);
                break;
            case LINERARLAYOUT_ENTREGA:

                llServicoEntrega.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Opens a dialog listing the stored vehicles. It rebuilds listaVeiculoVOs in the same index
     * order as the spinner, so positions still match.
     */
    private void openListaVeiculos() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        LayoutInflater layoutInflater = (LayoutInflater)getActivityNotNull().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alert = layoutInflater.inflate(R.layout.alerta_lista_veiculos, null, true);
        ListView listaVeiculos = alert.findViewById(R.id.lv_veiculos);
        ImageButton imbFechar = alert.findViewById(R.id.imb_close);
        VeiculoVO[] listVeiculos = null;
        try {
            // Each vehicle's fields are read through Veiculo getters by index. The parsed array
            // only supplies the count.
            String veiculos = Veiculo.getVeiculoJson(getContext());
            Log.i("DADOS", " veiculoJson = "+veiculos);
            listaVeiculoVOs = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(veiculos);
            listVeiculos = new VeiculoVO[jsonArray.length()];
            for (int x = 0; x < jsonArray.length(); x++) {
                // The result is not used, but the call throws if an entry is not an object, which
                // ends the loop in the catch.
                jsonArray.getJSONObject(x);
                int id = Veiculo.getId(getContext(), x);
                Log.i("DADOS","id = "+id);
                String marca = Veiculo.getModelo(getContext(), x);
                Log.i("DADOS","marca = "+marca);
                String plate = Veiculo.getPlaca(getContext(), x);
                Log.i("DADOS","plate = "+plate);
                String year = Veiculo.getAno(getContext(), x);
                Log.i("DADOS","year = "+marca);
                int idTipo = Veiculo.getIdTipoVeiculo(getContext(), x);
                Log.i("DADOS","year = "+marca);
                listVeiculos[x] = new VeiculoVO(id,marca,plate, marca, year, idTipo);
                listaVeiculoVOs.add(listVeiculos[x]);
            }
        } catch (Exception ex) {

        }
        // When the JSON cannot be parsed the array stays null and the dialog opens with an empty
        // list.
        if (listVeiculos != null) {
            CustomAdapterVeiculo customAdapterVeiculo = new CustomAdapterVeiculo(getContext(), android.R.layout.simple_list_item_1, listVeiculos);
            listaVeiculos.setAdapter(customAdapterVeiculo);
        }
        imbFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Cancels the current dialog. Any exception is ignored so that a missing
                    // dialog does not crash the tap.
                    alerta.cancel();
                } catch (Exception ex) {

                }
            }
        });
        alertDialog.setView(alert);
        alerta = alertDialog.create();
        alerta.show();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false means the tapped drawer item is not displayed as selected.
        return false;
    }

    /**
     * Runs one step per instance, since an AsyncTask can execute only once. doInBackground
     * performs the blocking call, and the result is handled in onProgressUpdate on the UI thread,
     * not in onPostExecute.
     */
    public class OkHttpHandler extends AsyncTask<Integer, String, String> {

        private String stringResponse;
        private boolean etapaConcluida;
        /**
         * HTTP status of the last response. It stays 0 when no response arrived, so the 401 logout
         * check cannot fire on a network error.
         */
        private int codigo = 0;
        private int paramentro = 0;
        /**
         * Set by any exception while building or sending the request, not only by timeouts.
         */
        private boolean erroTimeOut = false;

        @Override
        protected String doInBackground(Integer... integers) {
            etapaConcluida = false;
            stringResponse = "-";
            // Only the first argument is used as the step code.
            paramentro = integers[0];
            try {
                OkHttpClientUtil builder = new OkHttpClientUtil(30, 30, 30);
                // The request is built inside doInBackground, so it reads the spinner positions at
                // the moment the task runs.
                analisarRequest(requestPorEtapas(null, paramentro), builder.getClient());
            } catch (Exception ex) {
                erroTimeOut = true;
                ex.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro = "+ex);
            }
            Log.i("CADASTRO_ETAPA_1", "response= "+stringResponse);
            Log.i("CADASTRO_ETAPA_1", "etapaConcluida= "+etapaConcluida);
            // DESCONTOS is handled as a success only when a response arrived without an error
            // code; otherwise the failure path restores the buttons.
            if (paramentro == DESCONTOS && !erroTimeOut && codigo < 400) {
                // A 304 reply, for example, fails isSuccessful() because it is outside 200–299,
                // yet still counts as success here because 304 is below 400.
                etapaConcluida = true;
            }
            // Publishing progress delivers the response to the UI thread while the task is still
            // running. onPostExecute is left unused.
            publishProgress(stringResponse);
            return stringResponse;
        }

        /**
         * Sends the request synchronously and records the body, the status code and whether the
         * code is in the 2xx range. A null request leaves those values untouched.
         */
        public void analisarRequest(Request request, OkHttpClient okHttpClient) throws Exception{

            Response response = null;
            if (request != null) {
                response = okHttpClient.newCall(request).execute();
                stringResponse = response.body().string();
                codigo = response.code();
                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onProgressUpdate(String... responseOK) {

            String response = responseOK[0];
            Log.i(TAG, "response = "+etapaConcluida+"--->"+response);
            Log.i(TAG, "response = "+paramentro+"--->"+response);
            try {
                if (!etapaConcluida) {
                    if (paramentro != SERVICO && paramentro != SERVICO_INFORMACAO) {
                        // Only ALTERAR_MOTORISTA and DESCONTOS reach this check, and both send the
                        // token. A 401 logs out and skips the rest of the handling.
                        if (codigo == 401) {
                            FuncoesActivitys.logoutSemPergunta(getContext());
                            return;
                        }
                    }
                    // A rejected save returns the user to the vehicle card with the Sim and Não
                    // buttons restored.
                    if (paramentro == ALTERAR_MOTORISTA) {
                        cvServico.setVisibility(View.GONE);
                        cvTabelaEscolha.setVisibility(View.GONE);
                        cvVeiculo.setVisibility(View.VISIBLE);
                        pbEnvioSimNaoMotorista.setVisibility(View.GONE);
                        btnSim.setVisibility(View.VISIBLE);
                        btnNao.setVisibility(View.VISIBLE);
                    }
                    if (paramentro == SERVICO) {
                        pbEnvioVeiculo.setVisibility(View.GONE);
                        btnConfirmarVeiculo.setVisibility(View.VISIBLE);
                    }
                    if (paramentro == DESCONTOS) {
                        pbEnvioServico.setVisibility(View.GONE);
                        btnConfirmarServico.setVisibility(View.VISIBLE);
                        cvTabelaEscolha.setVisibility(View.GONE);
                        cvServico.setVisibility(View.GONE);
                    }
                    Log.i("DADOS", " erro  = "+response);
                    // For SERVICO_INFORMACAO a failure still shows the summary, built from data
                    // already stored.
                    if (paramentro == SERVICO_INFORMACAO) {
                        exibirDadosVeiculoServico();
                    } else {
                        // When mensagensJsonArray returns false, the stored summary is shown
                        // together with a generic connection toast.
                        if (!AlertasAndroid.mensagensJsonArray(response, getContext())) {
                            exibirDadosVeiculoServico();
                            Toasty.error(getContext(), "Falha na conexão. Tente novamente", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (paramentro == ALTERAR_MOTORISTA) {
                        // The stored service and the chosen spinner vehicle are saved only for
                        // services not named "Bicicleta". Otherwise only position 0 is recorded.
                        ServiceV0 servicoV0 = Servicos.getServicoID(getContext(), Servicos.getIDServicoEscolhido(getContext()));
                        if (servicoV0.getNome()!= null && !servicoV0.getNome().equals("Bicicleta")) {
                            Motorista.setTipoServico(getContext(), servicoV0.getNome());
                            Motorista.setVeiculoEscolhido(getContext(), spVeiculos.getSelectedItemPosition());
                            Motorista.setIdServico(getContext(), 0, servicoV0.getId());
                        } else {
                            Motorista.setVeiculoEscolhido(getContext(), 0);
                        }
                        Log.i("CADASTRO_ETAPA_1", "TipoServico = "+Motorista.getTipoServico(getContext()));
                        txtTipoServico.setText(Motorista.getTipoServico(getContext()));
                        Log.i("CADASTRO_ETAPA_1", "TipoServico = "+Motorista.getTipoServico(getContext()));
                        // The vehicle id and both discounts are stored whatever the service, using
                        // the current spinner positions.
                        Motorista.setIdVeiculo(getContext(), 0, listaVeiculoVOs.get(spVeiculos.getSelectedItemPosition()).getId());
                        Motorista.setDescontoDinheiro(getContext(), 0, listaPorcentagensDinheiro.get(spDescontoDinheiro.getSelectedItemPosition()));
                        Motorista.setDescontoCartao(getContext(), 0, listaPorcentagensCartao.get(spDescontoCartao.getSelectedItemPosition()));
                        AlertasAndroid.toastSucessoJsonArray(response, getContext());
                        // The drawer header shows the vehicle name when the stored id resolves to
                        // a vehicle, and hides its row when the id is -1.
                        if (Motorista.getIdVeiculo(getContext(), 0) != -1) {
                            VeiculoVO veiculoVO = Veiculo.getVeiculo(getContext(), Motorista.getIdVeiculo(getContext(), 0));
                            if (veiculoVO != null) {
                                txtVeiculo.setText(veiculoVO.getNome());
                                trNavVeiculo.setVisibility(View.VISIBLE);
                                txtVeiculo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            trNavVeiculo.setVisibility(View.GONE);
                            txtVeiculo.setVisibility(View.GONE);
                        }
                        // The summary reads the services of the chosen vehicle's type, loaded again
                        // since the type may have changed.
                        new OkHttpHandler().execute(SERVICO_INFORMACAO);
                        // Restored so that the confirmation buttons work the next time the table
                        // is opened.
                        pbEnvioSimNaoMotorista.setVisibility(View.GONE);
                        btnSim.setVisibility(View.VISIBLE);
                        btnNao.setVisibility(View.VISIBLE);
                    } else if (paramentro == DESCONTOS) {
                        // llDesconto is only made visible here, on a successful DESCONTOS
                        // response.
                        llDesconto.setVisibility(View.VISIBLE);

                        // guardar a tabela de descontos
                        Desconto.setDescontoJson(getContext(), response);

                        // The table is stored first because each percentage comes from
                        // Desconto.getPorcentagem by index, not from jsonArray. A response with
                        // three entries gives three strings, and both spinners start at position
                        // 0.
                        listaPorcentagensCartao = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(response);
                        String[] descontos = new String[jsonArray.length()];
                        for (int x = 0; x < jsonArray.length(); x++) {
                            jsonArray.getJSONObject(x);
                            String desconto = Desconto.getPorcentagem(getContext(), x);
                            descontos[x] = desconto;
                            listaPorcentagensCartao.add(desconto);
                        }
                        CustomAdapter customAdapter  = new CustomAdapter(getContext(), R.layout.dropdownview, descontos);
                        spDescontoCartao.setAdapter(customAdapter);
                        if (jsonArray.length() > 0) {
                            spDescontoCartao.setSelection(0);
                        }

                        // The cash list is built from the same stored table, so the card and cash
                        // spinners offer the same percentages in the same order.
                        listaPorcentagensDinheiro = new ArrayList<>();
                        JSONArray jsonArrayDinheiro = new JSONArray(response);
                        String[] descontosDinheiro = new String[jsonArrayDinheiro.length()];
                        for (int x = 0; x < jsonArrayDinheiro.length(); x++) {
                            jsonArrayDinheiro.getJSONObject(x);
                            String desconto = Desconto.getPorcentagem(getContext(), x);
                            descontosDinheiro[x] = ""+desconto;
                            listaPorcentagensDinheiro.add(""+desconto);
                        }
                        CustomAdapter customAdapterDinheiro  = new CustomAdapter(getContext(), R.layout.dropdownview, descontosDinheiro);
                        spDescontoDinheiro.setAdapter(customAdapter);
                        if (jsonArrayDinheiro.length() > 0) {
                            spDescontoDinheiro.setSelection(0);
                        }
                        // Restores the service confirm button and hides the table and service
                        // cards, leaving the discount section visible.
                        pbEnvioServico.setVisibility(View.GONE);
                        btnConfirmarServico.setVisibility(View.VISIBLE);
                        cvTabelaEscolha.setVisibility(View.GONE);
                        cvServico.setVisibility(View.GONE);
                    } else if (paramentro == SERVICO) { // BUSCAR O SERVIÇOS ACEITOS PELO TIPO DE VEICULO
                        // The flags record which group the returned ids fall into. Ids 1, 5 and 6
                        // set moto, which opens the delivery section, and ids 2, 3 and 4 set bike,
                        // which opens the transport section.
                        boolean moto = false;
                        boolean bike = false;
                        // The rows and sections of the vehicle looked at before are hidden and unselected.
                        for (View linha : new View[]{llServico01, llServico02, llServico03, llServico04, llServico05, llServico06, llServicoTransporte, llServicoEntrega}) {
                            linha.setVisibility(View.GONE);
                            linha.setSelected(false);
                        }
                        // Cleared so that a tap made for the previous vehicle does not count.
                        selecionarServico = false;
                        try {
                            Log.i("DADOS", " servico jsonBody = "+response);
                            JSONArray jsonArray = new JSONArray(response);
                            Log.i("DADOS", " servico jsonBody = "+jsonArray.toString());
                            // Stored so that getListaServicos, and later getServicoID, read this
                            // vehicle's services. A body that cannot be parsed stores an empty
                            // string.
                            Servicos.setServicosJson(getContext(), jsonArray.toString());
                        } catch (Exception ex) {
                            Servicos.setServicosJson(getContext(), "");
                        }

                        try {
                            // Ids outside 1–6 match neither group and are skipped. For example, a
                            // response with ids 2 and 4 shows rows 2 and 4 and the transport
                            // section.
                            List<ServiceV0> listaServicos = Servicos.getListaServicos(getContext());
                            for (int x = 0; x < listaServicos.size(); x++) {

                                ServiceV0 servicoV0 = listaServicos.get(x);
                                Log.i("DADOS", " servicoV0.getNome() = " + servicoV0.getNome());
                                Log.i("DADOS", " servicoV0.getId() = " + servicoV0.getId());
                                if (servicoV0.getId() == 1 || servicoV0.getId() == 5 || servicoV0.getId() == 6) {
                                    Log.i("DADOS", " servicoV0.getId() = " + servicoV0.getId());
                                    habilitarServicos(servicoV0.getId(), servicoV0.getNome(), Motorista.getIdServico(getContext(), 0));
                                    moto = true;
                                }
                                if (servicoV0.getId() == 2 || servicoV0.getId() == 3 || servicoV0.getId() == 4) {
                                    Log.i("DADOS", " servicoV0.getId() = " + servicoV0.getId());
                                    habilitarServicos(servicoV0.getId(), servicoV0.getNome(), Motorista.getIdServico(getContext(), 0));
                                    bike = true;
                                }
                            }
                            if (moto) {
                                // entrega
                                habilitarServicos(LINERARLAYOUT_ENTREGA, "", Motorista.getIdServico(getContext(), 0));
                            }
                            if (bike) {
                                // transporte
                                habilitarServicos(LINERARLAYOUT_TRANSPORTE, "", Motorista.getIdServico(getContext(), 0));
                            }
                            // With no known service the user stays on the vehicle card. Otherwise
                            // the flow moves on to the service card.
                            if (!bike && !moto) {
                                Toasty.warning(getContext(), "Nenhum serviço disponível para veículo selecionado.", Toast.LENGTH_SHORT).show();
                            } else {
                                cvVeiculo.setVisibility(View.GONE);
                                cvServico.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            // A failure here returns from onProgressUpdate, which also skips the
                            // restore of the vehicle button below.
                            return;
                        }
                    } else if (paramentro == SERVICO_INFORMACAO) {

                        try {
                            Log.i("DADOS", " servico jsonBody = "+response);
                            JSONArray jsonArray = new JSONArray(response);
                            Log.i("DADOS", " servico jsonBody = "+jsonArray.toString());
                            // Stored under Motorista, separate from the Servicos list.
                            // exibirDadosVeiculoServico reads it through Motorista.getServico.
                            Motorista.setServicosJson(getContext(), jsonArray.toString());
                        } catch (Exception ex) {
                            Motorista.setServicosJson(getContext(), "");
                        }
                        try {
                            exibirDadosVeiculoServico();
                        } catch (Exception ex) {

                        }
                    }
                }
                // Runs after a successful SERVICO to put the vehicle confirm button back. The
                // failure branch already did this above.
                if (paramentro == SERVICO) {
                    pbEnvioVeiculo.setVisibility(View.GONE);
                    btnConfirmarVeiculo.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Builds the vehicle spinner from vehicle JSON already stored, with no network call. It shows
     * a blocking dialog from its constructor, so it must be created on the UI thread. When started
     * with SERVICO, it chains the service request once the spinner has been filled.
     */
    public class CarregamentoListHandler extends AsyncTask<Integer, String, String> {

        private String stringResponse;
        private int posicao;
        private boolean etapaConcluida;
        /**
         * Non-cancelable loading dialog, closed when the first progress update has been handled.
         */
        private AlertDialog alert;
        private Bitmap bitmap;
        /**
         * True only when the first execute argument is SERVICO.
         */
        private boolean buscarServicos;

        public CarregamentoListHandler(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.alerta_carregando_dados_iboltt, null, true);
            builder.setView(v);
            builder.setCancelable(false);
            alert = builder.create();
            alert.show();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... integers) {
            etapaConcluida = false;
            this.stringResponse = "-";
            buscarServicos = integers.length > 0 && integers[0] == SERVICO;
            // Two progress messages are sent: "veiculo" builds the spinner, and "avatar" only
            // reaches the dialog cancel at the end of onProgressUpdate.
            publishProgress("veiculo");
            try {

                publishProgress("avatar");
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "erro = "+ex);
            }
            return "";
        }

        /**
         * Sends a request synchronously and keeps its body and whether its status is in the 2xx
         * range.
         */
        public void analisarRequest(Request request, OkHttpClient okHttpClient) throws Exception{

            Response response = null;
            if (request != null) {
                response = okHttpClient.newCall(request).execute();
                stringResponse = response.body().string();
                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onProgressUpdate(String... strings) {

            String response = strings[0];
            Log.i("AVATAR", "onProgressUpdate response = "+response);

            try {
                if (response.equals("veiculo")) {
                    String veiculos = Veiculo.getVeiculoJson(getContext());
                    Log.i("DADOS", " veiculoJson = "+veiculos);
                    // Preselects the driver's stored vehicle, defaulting to position 0. If stored
                    // id 7 is found at index 2, the spinner opens on position 2.
                    int posicaoSelecionada = 0;
                    listaVeiculoVOs = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(veiculos);
                    VeiculoVO[] listVeiculos = new VeiculoVO[jsonArray.length()];
                    int idVeiculoMotorista = Motorista.getIdVeiculo(getContext(), 0);
                    for (int x = 0; x < jsonArray.length(); x++) {
                        jsonArray.getJSONObject(x);
                        int id = Veiculo.getId(getContext(), x);
                        if (idVeiculoMotorista != -1 && id == idVeiculoMotorista) {
                            posicaoSelecionada = x;
                        }
                        Log.i("DADOS","id = "+id);
                        String marca = Veiculo.getModelo(getContext(), x);
                        Log.i("DADOS","marca = "+marca);
                        String plate = Veiculo.getPlaca(getContext(), x);
                        Log.i("DADOS","plate = "+plate);
                        String year = Veiculo.getAno(getContext(), x);
                        Log.i("DADOS","year = "+marca);
                        int idTipo = Veiculo.getIdTipoVeiculo(getContext(), x);
                        Log.i("DADOS","year = "+marca);
                        listVeiculos[x] = new VeiculoVO(id,marca,plate, marca, year, idTipo);
                        listaVeiculoVOs.add(listVeiculos[x]);
                    }
                    CustomAdapterVeiculo customAdapterVeiculo = new CustomAdapterVeiculo(getContext(), R.layout.dropdownview, listVeiculos);
                    spVeiculos.setAdapter(customAdapterVeiculo);
                    if (jsonArray.length() > 0) {
                        spVeiculos.setSelection(posicaoSelecionada);
                    } else {
                        CustomAdapter  customAdapter = new CustomAdapter(getContext(), R.layout.dropdownview, new String[]{"Não há veículo"});
                        spVeiculos.setAdapter(customAdapter);
                        spVeiculos.setSelection(0);
                        spVeiculos.setClickable(false);
                        btnConfirmarVeiculo.setEnabled(false);
                    }
                    // The list area replaces the inline loading area once the spinner has its
                    // adapter.
                    llListaVeiculos.setVisibility(View.VISIBLE);
                    llCarregamento.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
            }

            try {
                // Closed on the first update, even if building the spinner failed, so the user is
                // not left behind the dialog.
                alert.cancel();
            } catch (Exception ex) {

            }
        }

        @Override
        protected void onPostExecute(String s) {

            // Progress updates and onPostExecute are delivered to the main thread in order, so by
            // now the spinner is filled and the SERVICO request can read its selection.
            if (buscarServicos) {
                new OkHttpHandler().execute(SERVICO);
            }
        }
    }
}
