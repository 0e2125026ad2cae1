/*
 * Sets up the screen for the fragment_dados_extrato layout. It installs the toolbar as the action
 * bar and looks up the views of the navigation drawer header. It then hands the drawer and toolbar
 * to FuncoesActivitys.menuNavigationItem with MENU_EXTRATO_DETALHADO as the current menu entry.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.calvitec.prestadores.iboltt.R;

public class DadosExtratoActivity extends AppCompatActivity {

    private NavigationView navigationView;
    private Toolbar toolbar;
    private ImageView imvFotoPerfil;
    private View headerView;
    private ImageButton imbSalvar;
    public Button btnSair;
    private TabLayout tabLayout;
    private int posicaoSelecionada = 0;
    private TextView txtNome;
    private TextView txtTipoServico;
    private TextView txtVeiculo;
    private TableRow trNavVeiculo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dados_extrato);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        carregarReferencias();
        listener();
        recuperarInstanceState(savedInstanceState);
        // Must run after setSupportActionBar and carregarReferencias, since it receives the
        // toolbar and the navigationView those calls prepare.
        FuncoesActivitys.menuNavigationItem(navigationView, toolbar, this, FuncoesActivitys.MENU_EXTRATO_DETALHADO);
    }

    private void recuperarInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void listener() {

    }

    private void carregarReferencias() {
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // The header is inflated at runtime, so its views are found through headerView rather than
        // through the activity; each inflateHeaderView call adds another header to the drawer.
        headerView = navigationView.inflateHeaderView(R.layout.header_layout_usuario);
        imvFotoPerfil = (ImageView) headerView.findViewById(R.id.imb_foto_perfil);
        txtNome = (TextView) headerView.findViewById(R.id.txt_usuario_perfil);
        txtTipoServico = (TextView) headerView.findViewById(R.id.txt_tipo_servico);
        txtVeiculo = (TextView) headerView.findViewById(R.id.txt_veiculo);
        trNavVeiculo = (TableRow) headerView.findViewById(R.id.tr_veiculo);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// esconder o teclado.
    }
}
