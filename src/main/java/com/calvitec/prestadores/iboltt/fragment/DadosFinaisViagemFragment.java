/*
 * Builds the end-of-trip summary from the fragment arguments: the fare text, an orange "estimated
 * value" warning for taxi trips flagged as finished with an error, a collect-cash notice for
 * non-taxi trips and a coupon notice. While the screen is built it also asks the chat socket
 * service to stop, reconnects the location socket, clears both running-trip flags on Usuario and
 * vibrates for 1.5 seconds. Both close controls replace the main container with HomeFragment.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.preferences.FinalCorridaTaxi;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Teste;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.service.SocketChat;
import com.calvitec.prestadores.iboltt.service.SocketLocation;

public class DadosFinaisViagemFragment extends FragmentCustonIboltt implements NavigationView.OnNavigationItemSelectedListener {


    private static final String TAG = DadosFinaisViagemFragment.class.getSimpleName();

    private TextView txtValor;
    private Button btnFechar;
    private View view;
    private ImageButton imbFechar;
    private LinearLayout llAvisoReceberPagamento, llAvisoDesconto, llDadosFinaisViagem;

    private TextView txtLabelValor, txtLabelValorObs, txtNomeCupom;

    //keys dos argumentos recebidos por este fragment
    public static final String KEY_VALOR = "KEY_VALOR", KEY_DINHEIRO = "KEY_DINHEIRO", KEY_DESCONTO = "KEY_DESCONTO";
    /**
     * Argument key for a boolean. When it is missing, getBoolean gives false and the normal fare
     * view is shown.
     */
    public static final String KEY_FINALIZACAO_TAXI_ERROR = "KEY_FINALIZACAO_TAXI_ERROR";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dados_finais_viagem, null);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title and several branches below depend on whether the driver is in taxi mode.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (Motorista.isTaxi(getContext())) {
            toolbar.setTitle("FIM DA VIAGEM");
        } else {
            toolbar.setTitle("FIM DO SERVIÇO DE ENTREGA");
        }


        txtValor = view.findViewById(R.id.txt_valor);
        txtLabelValor = view.findViewById(R.id.txt_label_valor);
        txtLabelValorObs = view.findViewById(R.id.txt_label_valor_obs);
        txtNomeCupom = view.findViewById(R.id.txt_nome_cupom);
        btnFechar = view.findViewById(R.id.btn_fechar);
        imbFechar = view.findViewById(R.id.imb_close);
        llAvisoReceberPagamento = view.findViewById(R.id.ll_aviso_receber_dinheiro);
        llAvisoDesconto = view.findViewById(R.id.ll_aviso_cupom);
        llDadosFinaisViagem = view.findViewById(R.id.ll_dados_finais_viagem);

        Teste.escreverTeste(getContext(), "**** Resultado corrida táxi ****" +
                "\n Nome Cupom" + FinalCorridaTaxi.getNomeCupom(getContext()) +
                "\n Valor Real" + FinalCorridaTaxi.getNewValue(getContext()) +
                "**** Corrida Taxi Finalizada ****");

        // With no arguments, txtValor and all optional panels keep what the layout declares.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String value = bundle.getString(KEY_VALOR);
            txtValor.setText(value);

            String receberDinheiro = bundle.getString(KEY_DINHEIRO);
            String nomeCupom = bundle.getString(KEY_DESCONTO);

            // The taxi branch never looks at KEY_DINHEIRO, so the cash panel keeps its layout
            // visibility there.
            if (Motorista.isTaxi(getContext())) {
                txtLabelValor.setVisibility(View.VISIBLE);
                boolean taxiFinalizadoComError = bundle.getBoolean(KEY_FINALIZACAO_TAXI_ERROR);
                if (taxiFinalizadoComError) {
                    txtLabelValorObs.setVisibility(View.VISIBLE);

                    // getColor(int, Theme) exists from API 23; older devices use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        llDadosFinaisViagem.setBackgroundColor(getContext().getResources().getColor(R.color.orange800, getContext().getTheme()));
                    } else {
                        llDadosFinaisViagem.setBackgroundColor(getContext().getResources().getColor(R.color.orange800));
                    }
                    txtLabelValor.setText("VALOR ESTIMADO");
                    // Only this error path changes the driver's status through Motorista.
                    Motorista.setStatus(getContext(), 0, false);

                }

            } else {

                // Only the exact string "1" shows the cash notice; null or any other value hides
                // it.
                if (receberDinheiro != null && receberDinheiro.equals("1")) {
                    Log.i("DADOS", "CORRIDA Request VISIBLE = " + receberDinheiro);
                    llAvisoReceberPagamento.setVisibility(View.VISIBLE);
                } else {
                    Log.i("DADOS", "CORRIDA Request GONE = " + receberDinheiro);
                    llAvisoReceberPagamento.setVisibility(View.GONE);
                }
            }

            // The coupon panel shows only for a value that is not blank and not "0" after trim.
            // The text is upper-cased without trimming, so " abc " is displayed as " ABC ".
            if (nomeCupom != null && !nomeCupom.trim().isEmpty() && !nomeCupom.trim().equals("0")) {
                llAvisoDesconto.setVisibility(View.VISIBLE);
                txtNomeCupom.setText(nomeCupom.toUpperCase());
            } else {
                llAvisoDesconto.setVisibility(View.GONE);
            }

        }

        // Sends SocketChat a start intent carrying stopservice=true rather than calling
        // stopService.
        Intent it2 = new Intent(getContext(), SocketChat.class);
        it2.putExtra("stopservice", true);
        getContext().startService(it2);

        Log.d(TAG, " INICIOU -> DadosFinaisViagemFragment -> reconectarService()");
        SocketLocation.reconectarService(getContext());

        // Both flags are cleared whatever the trip type.
        Usuario.setRunningDelivery(getContext(), false);
        Usuario.setRunningTaxi(getContext(), false);

        listener();
        vibrar();
    }

    private void vibrar() {
        // From API 26 it vibrates for 1500 ms at amplitude 10 on the 1 to 255 scale. Older devices
        // vibrate for 1500 ms at the default strength.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) getActivityNotNull().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(1500, 10));
        } else {
            ((Vibrator) getActivityNotNull().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1500);
        }
    }

    private void listener() {
        btnFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be an AppCompatActivity. commit() throws IllegalStateException if
                // the activity has already saved its state.
                FragmentManager fragManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                FragmentTransaction transaction = fragManager.beginTransaction();
                transaction.replace(R.id.main, Fragment.instantiate(getContext(), HomeFragment.class.getName()));
                transaction.commit();
            }
        });

        imbFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragManager = ((AppCompatActivity) getContext()).getSupportFragmentManager();
                FragmentTransaction transaction = fragManager.beginTransaction();
                transaction.replace(R.id.main, Fragment.instantiate(getContext(), HomeFragment.class.getName()));
                transaction.commit();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false leaves every drawer item unhandled by this fragment.
        return false;
    }


}
