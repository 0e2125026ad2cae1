/*
 * First registration step: collects the user's name and phone number. The phone field gets a
 * formatting watcher from Mask.insert and the name field is forced to uppercase. When Next is
 * pressed, after a 100 ms delay only the name is written to the Cadastro preferences, and then the
 * stepper advances.
 */
package com.calvitec.prestadores.iboltt.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.util.Mask;

public class EtapaUmStepperFragment extends FragmentCustonIboltt implements BlockingStep {
    //1º etapa- primeiro step
    private View v;
    private EditText edtNome;
    private EditText edtTelefone;
    /**
     * Keeps a reference to the watcher installed on the phone field by carregarReferencias.
     */
    private TextWatcher telefoneMask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with the container and false resolves the root's layout parameters but leaves
        // attaching the view to the fragment manager.
        v = inflater.inflate(R.layout.fragment_cadastro_dados_etapa_um, container, false);
        v.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        carregarReferencias();
    }

    private void carregarReferencias() {
        edtNome = v.findViewById(R.id.edtNome);
        edtTelefone = v.findViewById(R.id.edtTelefone);
        // Installs the watcher built from this pattern and keeps it in telefoneMask.
        edtTelefone.addTextChangedListener(telefoneMask = Mask.insert("(##)#####-####", edtTelefone));
        // AllCaps converts letters to uppercase as they are entered into the name field.
        edtNome.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    @Override
    public VerificationError verifyStep() {
        //return null if the user can go to the next step, create a new VerificationError instance otherwise
        return null;
    }

    @Override
    public void onSelected() {

    }

    @Override
    public void onError(VerificationError error) {

    }

    @Override
    public void onNextClicked(final StepperLayout.OnNextClickedCallback callback) {
        // The name is saved before goToNextStep, so the next step can already read it from
        // preferences; both run on the UI thread 100 ms after Next is pressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                verificacaoDados();
                callback.goToNextStep();//processa o proximo step (fragment)
                StepperLayout stepperLayout = callback.getStepperLayout();
            }
        }, 100L);
    }

    private void verificacaoDados() {
        //salvar no preferences
        Cadastro.setNomeCompleto(getContext(), edtNome.getText().toString());
    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
        // Back asks for confirmation: "Sim" finishes the hosting activity and "Não" only closes
        // the dialog, and callback.goBack is never called.
        new android.app.AlertDialog.Builder(getContext()).setCancelable(false)
                .setIcon(R.drawable.ic_alert_outline_black_24dp)
                .setTitle("Cadastro")
                .setMessage("Tem certeza que deseja sair do cadastro?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivityNotNull().finish();
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
    }
}
