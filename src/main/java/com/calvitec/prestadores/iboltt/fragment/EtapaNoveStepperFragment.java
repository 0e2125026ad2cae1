/*
 * Final registration step that shows one closing message, chosen from the stored registration
 * state: already registered, or congratulations by name. The message is built once in
 * onActivityCreated from Cadastro values. The stepper callbacks only advance after a delay, show a
 * toast on completion, or confirm leaving the activity.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;

public class EtapaNoveStepperFragment extends FragmentCustonIboltt implements BlockingStep {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cadastro_dados_etapa_nove, null);
        return view;
    }

    View view;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        carregarReferencias();

        listener();
    }

    private void carregarReferencias() {
        String mensagem = "";
        // The recovery flow shows "already registered" when the first flag is false or the stored
        // stage is 9. Every other case, including any non-recovery flow, gets the congratulations
        // text.
        if (Cadastro.getRecuperarCadastro(getContext()) && (!Cadastro.getFirst(getContext()) || (Cadastro.getStage(getContext()) == 9))) {
            mensagem = "Usuário já cadastrado!";
        } else {
            String nome = Cadastro.getApelido(getContext());
            // A null or blank nickname falls back to the full name; for example, an apelido of "
            // " uses getNomeCompleto.
            if (nome == null || (nome != null && nome.trim().equals(""))) {
                nome = Cadastro.getNomeCompleto(getContext());
            }
            mensagem = "Parabéns, " + nome + "! \n\nSeu cadastro foi concluído com sucesso!! Aguarde validação dos dados para ativação.";
        }
        TextView txtMensagem = view.findViewById(R.id.txt_mensagem);
        txtMensagem.setText(mensagem);
    }

    private void listener() {
    }

    @Override
    public VerificationError verifyStep() {
        // nao vamos analisar nada pois se tiver tudo certo vai ir pro proximo,
        // nao precisa validar
        return null;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onError(VerificationError error) {
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
        // Advances after half a second; the value returned by getStepperLayout is discarded.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                callback.goToNextStep();
                callback.getStepperLayout();
            }
        }, 500);
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
        // Only shows a short toast. The callback is not invoked, so the stepper does not complete
        // here.
        Toast.makeText(getContext(), "App realizará cadastro em breve", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {

        new AlertDialog.Builder(getContext()).setCancelable(false).setIcon(R.drawable.ic_alert_outline_black_24dp).setTitle("Cadastro").setMessage("Tem certeza que deseja sair do cadastro?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Any exception thrown while finishing the activity is swallowed inside
                        // the dialog click.
                        try {
                            getActivityNotNull().finish();
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}
