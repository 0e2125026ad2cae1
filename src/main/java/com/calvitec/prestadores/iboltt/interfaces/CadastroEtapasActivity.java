/*
 * Runs a driver sign-up wizard whose pages are numbered 0 to 8 in the code: a ViewPager bound to a
 * StepperIndicator, one action button whose label follows the page, and per-page validation,
 * request building and response handling. A tap validates the current page with verificarValores
 * and swaps the button for a progress bar. It then starts an OkHttpHandler that builds the page's
 * request in requestPorEtapas and runs it off the main thread. The handler reports back through
 * onProgressUpdate, which stores returned data, moves the pager and brings the button back.
 * Cadastro holds the state shared by pages and tasks: user id, stage, vehicle, photo paths and the
 * resume flag. Cadastro.clean runs on destruction and on the double back press. On page 0, an
 * "existing user" error can switch the flow into resume mode, which reloads the stored record,
 * requests a new SMS code and later lets page 1 jump ahead by the server's stage.
 */
package com.calvitec.prestadores.iboltt.interfaces;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.badoualy.stepperindicator.StepperIndicator;
import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.adp.MyStepperAdapter;
import com.calvitec.prestadores.iboltt.genn.AlertasAndroid;
import com.calvitec.prestadores.iboltt.genn.ConfiguracoesConexao;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.preferences.Cadastro;
import com.calvitec.prestadores.iboltt.util.NonSwipeableViewPager;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the wizard's screen logic and its two AsyncTask inner classes. The inner classes are
 * non-static so their background and UI-thread code can reach mStepperLayout, pager, the button
 * animations and the activity itself as the Context that Cadastro calls take.
 */
public class CadastroEtapasActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds passed to ViewPropertyAnimator.setStartDelay. The progress bar starts
     * growing just after the button starts shrinking, and the button starts coming back just after
     * the bar starts hiding.
     */
    private static final int DELAY = 50;
    /**
     * Request codes for OkHttpHandlerRecuperarDadosSms. 10 and 11 sit above the page numbers 0 to
     * 8, so a switch that also holds page cases, as in OkHttpHandler.requestPorEtapas, cannot
     * mistake them for a page.
     */
    private static final int RECUPERAR_DADOS = 10;
    private static final int REENVIAR_CODIGO = 11;
    /**
     * Content type for the body built in post(); the wizard's own page requests use URL-encoded
     * form and multipart bodies instead.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Marker texts the photo upload publishes as its final progress value. On page 6,
     * onProgressUpdate compares the response text against them to tell the overall upload result
     * apart from the server bodies published after each single document.
     */
    private final String ENVIO_OK = "ENVIO_OK";
    private final String NAO_ENVIO = "NAO_ENVIO";
    private StepperIndicator mStepperLayout;
    private Button btnAvancar;
    private TableRow trCadastroEtapasButton;
    /**
     * True during the five seconds after a first back press; a second press while it is set leaves
     * the wizard.
     */
    private boolean sairBack;
    /**
     * Also used by onResume to reload the page-6 fragment.
     */
    private MyStepperAdapter myStepperAdapter;
    private Interpolator interpolator;
    private ProgressBar pbEnviandoDados;
    /**
     * The "user" object taken from a page-0 "existing user" error. It is kept in a field because
     * the dialog's Yes handler runs later and parses it with recupararDadosCadastro. It is reset
     * to empty before each page-0 error is examined.
     */
    private String jsonUser = "";
    /**
     * Every page move in this class goes through pager.setCurrentItem with smooth scrolling. The
     * indicator follows the pager, so mStepperLayout.getCurrentStep() is the page index every
     * branch keys on.
     */
    private NonSwipeableViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro_etapas);

        pager = (NonSwipeableViewPager) findViewById(R.id.pager);
        myStepperAdapter = new MyStepperAdapter(getSupportFragmentManager());
        pager.setAdapter(myStepperAdapter);
        // A limit of 1 keeps the fragment on each side of the current page alive. Lookups through
        // mStepperLayout.getRootView().findViewById only find views of attached pages. That is how
        // code running on page 2 can toggle layouts of page 3, and code on page 5 can still read
        // the CPF field of page 4.
        pager.setOffscreenPageLimit(1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int posicao) {

                // Each selection first restores a visible, enabled button, which undoes the hiding
                // done for page 1 once the pager leaves it.
                btnAvancar.setVisibility(View.VISIBLE);
                btnAvancar.setEnabled(true);

                // Labels by page: 8 shows "Concluir" and drops the button's drawables, 1 hides and
                // disables the button, 0 and 7 show "Enviar", and every other page shows
                // "Avançar".
                if (posicao == 8) {
                    btnAvancar.setText("Concluir");
                    btnAvancar.setCompoundDrawables(null, null, null, null);
                } else if (posicao == 1) {
                    // With the button hidden and disabled on page 1, the click path in listener()
                    // cannot run there.
                    btnAvancar.setVisibility(View.INVISIBLE);
                    btnAvancar.setEnabled(false);
                    btnAvancar.setText("Ativar");
                } else if (posicao == 0 || posicao == 7) {
                    btnAvancar.setText("Enviar");
                } else if (posicao > 0) {
                    btnAvancar.setText("Avançar");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mStepperLayout = (StepperIndicator) findViewById(R.id.stepper_indicator);
        // Binds the indicator to the pager, so the indicator's current step moves with each
        // setCurrentItem call made below.
        mStepperLayout.setViewPager(pager, true);

        sairBack = false;

        // carregarReferencia must run before listener(), which attaches the click handler to the
        // btnAvancar reference it fills in.
        carregarReferencia();
        listener();
        Log.i("CADASTRO", "CADASTRO EtapasActivity = ");

    }

    /**
     * A name passes when splitting on single spaces gives at least two parts and at least one part
     * has two or more characters. "Ana Maria" passes. "Ana" fails with one part, and "A B" fails
     * because no part is longer than one character. "Ana B" passes on "Ana". Double spaces yield
     * empty parts, which do not change the result.
     */
    public boolean isNomeCompletoValid(String nome_completo) {
        boolean nomeValido = false;

        // The split runs before the try, so a null argument throws NullPointerException to the
        // caller instead of reaching the catch. verificarValores passes trimmed EditText text,
        // which is not null.
        String[] partesNome = nome_completo.split(" ");
        try {
            if (partesNome != null) {
                if (partesNome.length > 1) {
                    Log.i("CADASTRO_ETAPA_1", "CADASTRO = " + partesNome.length);
                    for (int i = 0; i < partesNome.length; i++) {
                        if (partesNome[i].length() > 1) {
                            nomeValido = true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            if (nome_completo != null && !nome_completo.equals("") && nome_completo.length() >= 10) {
                return true;
            }
        }

        return nomeValido;
    }

    /**
     * Runs on every return to the activity, including a return from another activity. Only while
     * the indicator is on page 6, whose checks read stored photo paths, is the adapter asked to
     * reload its fragment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mStepperLayout.getCurrentStep() == 6) {
            if (myStepperAdapter != null) {
                myStepperAdapter.recarregarFragment();
            }
        }
    }

    /**
     * Caches the views the click handler and the animations reuse. The one decelerate interpolator
     * is shared by both button animations.
     */
    private void carregarReferencia() {
        interpolator = new DecelerateInterpolator();
        btnAvancar = findViewById(R.id.btn_enviar_ativar_concluir);
        trCadastroEtapasButton = findViewById(R.id.tr_cadastro_etapas_button);
        pbEnviandoDados = findViewById(R.id.pb_enviados_dados);
    }

    private void listener() {

        // The single action button drives the wizard. Nothing happens when verificarValores fails,
        // since the failing fields already show their errors. Otherwise page 8 opens
        // InicialActivity, and a bicycle at page 3 moves on with no request. Page 6 needs the
        // terms box ticked. Every other page below 8 hides the button and sends the page's
        // request.
        btnAvancar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verificarValores()) {

                    // Page 8 starts InicialActivity without finishing this activity.
                    if (mStepperLayout.getCurrentStep() == 8) {
                        startActivity(new Intent(CadastroEtapasActivity.this, InicialActivity.class));

                    } else if (mStepperLayout.getCurrentStep() == 3) {
                        // For a bicycle the vehicle request is skipped and the pager simply moves
                        // to page 4; verificarValores likewise accepts page 3 with no plate for
                        // that vehicle name.
                        if (Cadastro.getNomeVeiculo(CadastroEtapasActivity.this).equals("Bicicleta")) {
                            pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);
                        } else if (mStepperLayout.getCurrentStep() < 8) {

                            if (mStepperLayout.getCurrentStep() == 6) {
                                // The terms checkbox is found through the root view, so its
                                // fragment must be attached. An unticked box only shows a dialog,
                                // and nothing is sent.
                                CheckBox cbTermoAceite = mStepperLayout.getRootView().findViewById(R.id.cb_termo_aceite);
                                if (!cbTermoAceite.isChecked()) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(CadastroEtapasActivity.this);
                                    alert.setTitle(getResources().getString(R.string.atencao));
                                    alert.setMessage(getResources().getString(R.string.etapa_dois_stepper_fragment_leia_e_aceite));
                                    alert.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    alert.show();
                                } else {
                                    // The button hides first; animateButtonsOut disables it, so a
                                    // second tap cannot start another task while this request
                                    // runs.
                                    animateButtonsOut();
                                    // From Lollipop on, the send starts in onAnimationEnd, after
                                    // the circular reveal has filled the button row with
                                    // R.color.vinho. Older versions lack createCircularReveal and
                                    // send at once.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        animateRevealColorFromCoordinates(trCadastroEtapasButton, R.color.vinho, trCadastroEtapasButton.getWidth() / 2, 0)
                                                .addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        enviarInformacao("1");
                                                    }
                                                });
                                    } else {
                                        enviarInformacao("1");
                                    }

                                }

                            } else {
                                animateButtonsOut();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    animateRevealColorFromCoordinates(trCadastroEtapasButton, R.color.vinho, trCadastroEtapasButton.getWidth() / 2, 0)
                                            .addListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    enviarInformacao("1");
                                                }
                                            });
                                } else {
                                    enviarInformacao("1");
                                }


                            }

                        } else {
                            startActivity(new Intent(CadastroEtapasActivity.this, InicialActivity.class));
                        }
                    } else if (mStepperLayout.getCurrentStep() < 8) {

                        // Same handling as the page-3 branch: page 6 must have the terms box
                        // ticked before photos are uploaded, and every other page below 8 animates
                        // and sends.
                        if (mStepperLayout.getCurrentStep() == 6) {
                            CheckBox cbTermoAceite = mStepperLayout.getRootView().findViewById(R.id.cb_termo_aceite);
                            if (!cbTermoAceite.isChecked()) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(CadastroEtapasActivity.this);
                                alert.setTitle(getResources().getString(R.string.atencao));
                                alert.setMessage(getResources().getString(R.string.etapa_dois_stepper_fragment_leia_e_aceite));
                                alert.setNeutralButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                alert.show();
                            } else {
                                animateButtonsOut();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    animateRevealColorFromCoordinates(trCadastroEtapasButton, R.color.vinho, trCadastroEtapasButton.getWidth() / 2, 0)
                                            .addListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    enviarInformacao("1");
                                                }
                                            });
                                } else {
                                    enviarInformacao("1");
                                }

                            }

                        } else {
                            animateButtonsOut();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                animateRevealColorFromCoordinates(trCadastroEtapasButton, R.color.vinho, trCadastroEtapasButton.getWidth() / 2, 0)
                                        .addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                enviarInformacao("1");
                                            }
                                        });
                            } else {
                                enviarInformacao("1");
                            }


                        }

                    } else {
                        startActivity(new Intent(CadastroEtapasActivity.this, InicialActivity.class));
                    }
                }
            }
        });
    }

    /**
     * An AsyncTask instance can be executed only once, so each send builds a new handler. The page
     * is captured at this moment and later decides whether the photo upload path runs.
     */
    private void enviarInformacao(String passos) {
        new OkHttpHandler(mStepperLayout.getCurrentStep()).execute(passos);
    }

    /**
     * The button is disabled before it starts fading, so it cannot be tapped mid-animation. The
     * progress bar grows from scale 0 to full size after DELAY.
     */
    private void animateButtonsOut() {
        btnAvancar.setEnabled(false);
        btnAvancar.animate().setStartDelay(0L).setInterpolator(interpolator)
                .alpha(0.0f)
                .scaleX(0.0f)
                .scaleY(0.0f);

        pbEnviandoDados.animate().setStartDelay(DELAY).setInterpolator(interpolator)
                .alpha(1.0f)
                .scaleX(1.0f)
                .scaleY(1.0f);
    }

    /**
     * Reverses animateButtonsOut. The button is enabled only once it is growing back: after the
     * R.color.branco reveal ends on Lollipop and later, and at once on older versions.
     */
    private void animateButtonsIn() {
        pbEnviandoDados.animate().setStartDelay(0L).setInterpolator(interpolator)
                .alpha(0.0f)
                .scaleX(0.0f)
                .scaleY(0.0f);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateRevealColorFromCoordinates(trCadastroEtapasButton, R.color.branco, trCadastroEtapasButton.getWidth() / 2, 0)
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            btnAvancar.animate().setStartDelay(DELAY).setInterpolator(interpolator)
                                    .alpha(1.0f)
                                    .scaleX(1.0f)
                                    .scaleY(1.0f);
                            btnAvancar.setEnabled(true);
                        }
                    });

        } else {
            btnAvancar.animate().setStartDelay(DELAY).setInterpolator(interpolator)
                    .alpha(1.0f)
                    .scaleX(1.0f)
                    .scaleY(1.0f);
            btnAvancar.setEnabled(true);
        }
    }

    /**
     * Starts a circular reveal from (x, y) out to the view's diagonal and returns the running
     * Animator so callers can attach an end listener. Every caller checks for Lollipop before
     * calling, which is what the NewApi suppression relies on.
     */
    @SuppressLint("NewApi")
    private Animator animateRevealColorFromCoordinates(ViewGroup viewRoot, @ColorRes int color, int x, int y) {
        // The diagonal bounds the distance from any point inside the view to its farthest corner,
        // so the circle always covers the whole row. With a 1080 by 200 row and the origin at
        // (540, 0), the farthest corner is about 576 away, while the radius is about 1098.
        float finalRadius = (float) Math.hypot(viewRoot.getWidth(), viewRoot.getHeight());
        Animator anim = ViewAnimationUtils.createCircularReveal(viewRoot, x, y, 0, finalRadius);
        // The new color is set before the animation starts, so the revealed area shows it as the
        // circle grows.
        viewRoot.setBackgroundColor(ContextCompat.getColor(this, color));
        anim.setDuration(getResources().getInteger(R.integer.anim_duration_long));
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();

        return anim;
    }

    /**
     * Sends json as a UTF-8 JSON POST and returns the body text. It blocks until the response
     * arrives and builds a fresh client on each call, so it must run off the main thread. An I/O
     * failure is thrown as IOException.
     */
    String post(String url, String json) throws IOException {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Compares after trimming, so "abc123 " matches "abc123". A null argument throws;
     * verificarValores checks the confirmation field for emptiness before calling.
     */
    private boolean isSenhaIguaisValid(String senha, String senhaConfirmacao) {
        if (senha.trim().equals(senhaConfirmacao.trim())) {
            return true;
        }

        return false;
    }

    private boolean isEmailIguaisValid(String email, String emailConfirmacao) {
        if (email.trim().equals(emailConfirmacao.trim())) {
            return true;
        }

        return false;
    }

    /**
     * Accepts any non-empty text of 14 or more characters, with no check on its content. A masked
     * number such as "(11) 91234-5678" has 15 characters and passes.
     */
    private boolean isTelefoneValid(String phone) {
        if (phone == null || phone.equals("")) {
            return false;
        } else {
            if (phone.length() >= 14) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmailValid(String email) {

        if (email == null || email.trim().length() == 0 || email.trim().length() < 10) {
            return false;
        }
        // Shape required: a local part of letters, digits, underscores and hyphens, optionally in
        // dotted pieces, then @, a domain label, optional dotted labels, and a last label, or last
        // two labels, of at least two letters or digits.
        String ePattern = "\\b(^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@([A-Za-z0-9-])+(\\.[A-Za-z0-9-]+)*((\\.[A-Za-z0-9]{2,})|(\\.[A-Za-z0-9]{2,}\\.[A-Za-z0-9]{2,}))$)\\b";
        Pattern p = Pattern.compile(ePattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        return m.matches();

    }

    /**
     * Validates only the page the indicator shows, marking each bad field with setError. Most
     * pages check every field, so all errors show at once. Focus goes only to the first failing
     * field, because later fields call requestFocus only while the page's flag is still true. Page
     * 8 falls to the default and passes.
     */
    private boolean verificarValores() {
        EditText campoParaRequerFoco;

        switch (mStepperLayout.getCurrentStep()) {
            case 0:
                boolean verificacaoEtapa1 = true;
                EditText edtTelefone = mStepperLayout.getRootView().findViewById(R.id.edtTelefone);
                // The phone is checked first, so it takes focus whenever it fails. Its text must
                // have length 11 after FuncoesAndroid.somenteNumero.
                if (edtTelefone.getText().toString().trim().equals("") || FuncoesAndroid.somenteNumero(edtTelefone.getText().toString().trim()).length() != 11) {
                    edtTelefone.setError("Favor preencher corretamente o campo CELULAR.");
                    campoParaRequerFoco = edtTelefone;
                    campoParaRequerFoco.requestFocus();
                    verificacaoEtapa1 = false;
                }

                EditText edtNome = mStepperLayout.getRootView().findViewById(R.id.edtNome);
                if (!isNomeCompletoValid(edtNome.getText().toString().trim())) {
                    edtNome.setError("Favor preencher corretamente o campo NOME.");
                    campoParaRequerFoco = edtNome;
                    if (verificacaoEtapa1) {
                        campoParaRequerFoco.requestFocus();
                    }
                    verificacaoEtapa1 = false;
                }

                EditText edtEmail = mStepperLayout.getRootView().findViewById(R.id.edtEmail);
                if (edtEmail.getText().toString().trim().equals("") || !isEmailValid(edtEmail.getText().toString())) {
                    edtEmail.setError("Favor preencher corretamente o campo EMAIL.");
                    campoParaRequerFoco = edtEmail;
                    if (verificacaoEtapa1) {
                        campoParaRequerFoco.requestFocus();
                    }
                    verificacaoEtapa1 = false;
                }
                return verificacaoEtapa1;
            // Only non-empty text is required here. requestPorEtapas would send "0" in place of an
            // empty code.
            case 1:
                EditText smsCampo = mStepperLayout.getRootView().findViewById(R.id.edtSMS);
                if (smsCampo.getText().toString().trim().equals("")) {
                    smsCampo.setError("Favor preencher corretamente esse campo.");
                    campoParaRequerFoco = smsCampo;
                    campoParaRequerFoco.requestFocus();
                    return false;
                }

                return true;
            // Only emptiness is checked; the alias itself is stored and sent by requestPorEtapas
            // for page 2.
            case 2:
                EditText apelidoCAmpo = mStepperLayout.getRootView().findViewById(R.id.edtApelido);
                if (apelidoCAmpo.getText().toString().trim().equals("")) {
                    apelidoCAmpo.setError("Favor preencher corretamente esse campo.");
                    campoParaRequerFoco = apelidoCAmpo;
                    campoParaRequerFoco.requestFocus();
                    return false;
                }

                return true;
            // For any vehicle name other than "Bicicleta" the plate is required. When
            // Cadastro.getErroPlaca is set, the typed vehicle fields are written into Cadastro
            // here, because the page-3 request reads every vehicle value from Cadastro rather than
            // from the screen. With the flag clear, nothing is written, and the request sends what
            // Cadastro already holds.
            case 3:
                if (!Cadastro.getNomeVeiculo(this).equals("Bicicleta")) {
                    boolean placaPreenchida = true;
                    EditText vehicleCampo = mStepperLayout.getRootView().findViewById(R.id.edtPlaca);
                    if (vehicleCampo.getText().toString().trim().equals("")) {
                        vehicleCampo.setError("Favor preencher corretamente esse campo.");
                        campoParaRequerFoco = vehicleCampo;
                        campoParaRequerFoco.requestFocus();
                        placaPreenchida = false;
                    }

                    // These writes happen even when the plate is empty and the method goes on to
                    // return false. The situation is "ND", and year and municipality get the
                    // literal texts "ano" and "municipio". The chassis is the plate with four
                    // asterisks in front: plate "ABC1D23" gives "****ABC1D23".
                    if(Cadastro.getErroPlaca(this)){

                        Cadastro.setPlaca(CadastroEtapasActivity.this,vehicleCampo.getText().toString());
                        Cadastro.setSituacao(CadastroEtapasActivity.this,"ND");

                        EditText modeloVeiculo = mStepperLayout.getRootView().findViewById(R.id.edtModelo);
                        Cadastro.setModelo(CadastroEtapasActivity.this,modeloVeiculo.getText().toString());

                        EditText marcaVeiculo = mStepperLayout.getRootView().findViewById(R.id.edtMarca);
                        Cadastro.setMarca(CadastroEtapasActivity.this,marcaVeiculo.getText().toString());

                        EditText corVeiculo = mStepperLayout.getRootView().findViewById(R.id.edtCor);
                        Cadastro.setCor(CadastroEtapasActivity.this,corVeiculo.getText().toString());

                        Cadastro.setAno(CadastroEtapasActivity.this,"ano");


                        EditText estadoVeiculo = mStepperLayout.getRootView().findViewById(R.id.edtEstado);
                        Cadastro.setEstadoVeiculo(CadastroEtapasActivity.this,estadoVeiculo.getText().toString());

                        Cadastro.setMunicipioVeiculo(CadastroEtapasActivity.this,"municipio");

                        String chassi = "****" + vehicleCampo.getText().toString();
                        Cadastro.setChassi(CadastroEtapasActivity.this,chassi);


                        EditText anoVeiculo = mStepperLayout.getRootView().findViewById(R.id.edtAno);
                        Cadastro.setAnoModelo(CadastroEtapasActivity.this,anoVeiculo.getText().toString());

                    }
                    return placaPreenchida;
                }
                return true;
            // Page 4 needs a CPF whose digits pass FuncoesAndroid.isCPF, and also a visible
            // imb_cpf_correto marker. When the marker is GONE, the field gets focus but no error
            // text. The birth date must be at least 8 characters; "01/02/1990" has 10.
            case 4:
                boolean validacaoEtapaDois = true;
                EditText cpf = mStepperLayout.getRootView().findViewById(R.id.edtCPF);
                ImageButton imbCpfValidado = mStepperLayout.getRootView().findViewById(R.id.imb_cpf_correto);
                EditText emailInformado = mStepperLayout.getRootView().findViewById(R.id.edtEmailInformado);
                EditText senha = mStepperLayout.getRootView().findViewById(R.id.edtSenha);
                EditText senhaConfirmacao = mStepperLayout.getRootView().findViewById(R.id.edtSenhaConfirmacao);
                EditText emailConfirmacao = mStepperLayout.getRootView().findViewById(R.id.edtConfirmarEmail);
                EditText dataNascimento = mStepperLayout.getRootView().findViewById(R.id.edtDataNascimento);

                String cpfNumeros = FuncoesAndroid.somenteNumero(cpf.getText().toString());
                if (cpf.getText().toString().trim().equals("") || !FuncoesAndroid.isCPF(cpfNumeros)) {
                    cpf.setError("CPF inválido.");
                    campoParaRequerFoco = cpf;
                    campoParaRequerFoco.requestFocus();
                    validacaoEtapaDois = false;
                } else {
                    if (imbCpfValidado.getVisibility() != View.GONE) {

                    } else {
                        campoParaRequerFoco = cpf;
                        campoParaRequerFoco.requestFocus();
                        validacaoEtapaDois = false;
                    }
                }

                if (dataNascimento.getText().toString().trim().equals("")
                        || dataNascimento.getText().toString().length() < 8) {
                    dataNascimento.setError("Favor preencher corretamente o campo data.");
                    campoParaRequerFoco = dataNascimento;
                    if (validacaoEtapaDois) {
                        campoParaRequerFoco.requestFocus();
                    }
                    validacaoEtapaDois = false;
                }


                // The confirmation e-mail is only compared when the first e-mail is itself valid,
                // so a bad first e-mail shows one error, not two.
                if (emailInformado.getText().toString().trim().equals("") || !isEmailValid(emailInformado.getText().toString())) {
                    emailInformado.setError("Favor preencher corretamente o campo EMAIL.");
                    campoParaRequerFoco = emailInformado;
                    if (validacaoEtapaDois) {
                        campoParaRequerFoco.requestFocus();
                    }
                    validacaoEtapaDois = false;
                } else {
                    if (emailConfirmacao.getText().toString().trim().equals("") || !isEmailIguaisValid(emailInformado.getText().toString(), emailConfirmacao.getText().toString())) {
                        emailConfirmacao.setError("Não coincidem.");
                        campoParaRequerFoco = emailConfirmacao;
                        if (validacaoEtapaDois) {
                            campoParaRequerFoco.requestFocus();
                        }
                        validacaoEtapaDois = false;
                    }
                }

                // A bad password or a mismatched confirmation returns false at once. These are the
                // last checks, so nothing is skipped, and focus still stays on an earlier failing
                // field when there is one.
                if (senha.getText().toString().trim().equals("") || !FuncoesAndroid.isSenhaValid(senha.getText().toString())) {
                    senha.setError("Favor preencher corretamente o campo SENHA com pelo menos 6 dígitos.");
                    campoParaRequerFoco = senha;
                    if (validacaoEtapaDois) {
                        campoParaRequerFoco.requestFocus();
                    }
                    return false;
                } else {
                    if (senhaConfirmacao.getText().toString().trim().equals("") || !isSenhaIguaisValid(senha.getText().toString(), senhaConfirmacao.getText().toString())) {
                        senhaConfirmacao.setError("Não coincidem.");
                        campoParaRequerFoco = senhaConfirmacao;
                        if (validacaoEtapaDois) {
                            campoParaRequerFoco.requestFocus();
                        }
                        return false;
                    }
                }

                return validacaoEtapaDois;

            // Page 5 requires CEP, street, number and district, each only as non-blank text. The
            // district is checked last, so its direct return false skips no other check.
            case 5:

                boolean validacaoEtapaTres = true;
                EditText enderecoResidencial = mStepperLayout.getRootView().findViewById(R.id.edtEnderecoResidencial);
                EditText bairro = mStepperLayout.getRootView().findViewById(R.id.edtBairro);
                EditText numero = mStepperLayout.getRootView().findViewById(R.id.edtNumero);
                EditText cep = mStepperLayout.getRootView().findViewById(R.id.edtCEP);

                if (cep.getText().toString().trim().equals("")) {
                    cep.setError("Favor preencher corretamente o campo CEP.");
                    campoParaRequerFoco = cep;
                    campoParaRequerFoco.requestFocus();
                    validacaoEtapaTres = false;
                }

                if (enderecoResidencial.getText().toString().trim().equals("")) {
                    enderecoResidencial.setError("Favor preencher corretamente o campo ENDEREÇO RESIDENCIAL.");
                    campoParaRequerFoco = enderecoResidencial;
                    if (validacaoEtapaTres) {
                        campoParaRequerFoco.requestFocus();
                    }
                    validacaoEtapaTres = false;
                }
                if (numero.getText().toString().trim().equals("")) {
                    numero.setError("Favor preencher corretamente o campo NÚMERO.");
                    campoParaRequerFoco = numero;
                    if (validacaoEtapaTres) {
                        campoParaRequerFoco.requestFocus();
                    }
                    validacaoEtapaTres = false;
                }

                if (bairro.getText().toString().trim().equals("")) {
                    bairro.setError("Favor preencher corretamente o campo BAIRRO.");
                    campoParaRequerFoco = bairro;
                    if (validacaoEtapaTres) {
                        campoParaRequerFoco.requestFocus();
                    }
                    return false;
                }
                return validacaoEtapaTres;
            // Page 6 checks stored photo paths, not the screen. The face photo is required in
            // every case. CNH, CRLV, proof of residence and RG are required only while their rows
            // are VISIBLE, so the layout shown for the vehicle decides which documents apply. Each
            // missing item shows its own toast before false is returned.
            case 6:
                boolean validar_documentos = true;
                // A null path skips the check. A path never stored reads as empty, so it counts as
                // a missing photo.
                if (Cadastro.getCaminhoFotoRosto(CadastroEtapasActivity.this) != null) {
                    if (Cadastro.getCaminhoFotoRosto(CadastroEtapasActivity.this).equals("")) {
                        Toasty.warning(CadastroEtapasActivity.this, "Insere uma foto sua",
                                Toast.LENGTH_SHORT).show();
                        validar_documentos = false;
                    }
                }

                if (Cadastro.getCaminhoFotoCnh(CadastroEtapasActivity.this) != null) {
                    if (Cadastro.getCaminhoFotoCnh(CadastroEtapasActivity.this).equals("")) {
                        View view = mStepperLayout.getRootView().findViewById(R.id.tr_foto_cnh);
                        if (view.getVisibility() == View.VISIBLE) {
                            Toasty.warning(CadastroEtapasActivity.this, "Envie a foto de sua CNH",
                                    Toast.LENGTH_SHORT).show();
                            validar_documentos = false;
                        }
                    }
                }

                if (Cadastro.getCaminhoFotoDocumentos(CadastroEtapasActivity.this) != null) {
                    if (Cadastro.getCaminhoFotoDocumentos(CadastroEtapasActivity.this).equals("")) {
                        View view = mStepperLayout.getRootView().findViewById(R.id.tr_documento_veiculo);
                        if (view.getVisibility() == View.VISIBLE) {
                            Toasty.warning(CadastroEtapasActivity.this, "Envie a foto do CRLV do Veículo.",
                                    Toast.LENGTH_SHORT).show();
                            validar_documentos = false;
                        }
                    }
                }

                if (Cadastro.getCaminhoFotoDocumentosCOMRESBike(CadastroEtapasActivity.this) != null) {
                    if (Cadastro.getCaminhoFotoDocumentosCOMRESBike(CadastroEtapasActivity.this).equals("")) {
                        View view = mStepperLayout.getRootView().findViewById(R.id.tr_documento_bike_comres);
                        if (view.getVisibility() == View.VISIBLE) {
                            Toasty.warning(CadastroEtapasActivity.this, "Envie a foto do Comprovante de Residência.",
                                    Toast.LENGTH_SHORT).show();
                            validar_documentos = false;
                        }
                    }
                }

                if (Cadastro.getCaminhoFotoDocumentosRgBike(CadastroEtapasActivity.this) != null) {
                    if (Cadastro.getCaminhoFotoDocumentosRgBike(CadastroEtapasActivity.this).equals("")) {
                        View view = mStepperLayout.getRootView().findViewById(R.id.tr_documento_bike_rg);
                        if (view.getVisibility() == View.VISIBLE) {
                            Toasty.warning(CadastroEtapasActivity.this, "Envie a foto da Carteira de Identidade(RG).",
                                    Toast.LENGTH_SHORT).show();
                            validar_documentos = false;
                        }
                    }
                }

                return validar_documentos;
            // Page 7: for a third-party account, with the own-account radio unchecked, name and
            // CPF are required, the CPF through FuncoesAndroid.isCPFValid on the text as typed.
            // Agency, account and the edtContaDV digit are required for both kinds of account.
            case 7:
                boolean validacaoEtapaQuatro = true;
                RadioButton conta_propia = mStepperLayout.getRootView().findViewById(R.id.rb_conta_propria);
                EditText nomeCompletoTerceiro = mStepperLayout.getRootView().findViewById(R.id.edtNomeCompletoTerceiro);
                EditText cpfTerceiro = mStepperLayout.getRootView().findViewById(R.id.edtCPFTerceiro);
                EditText agencia = mStepperLayout.getRootView().findViewById(R.id.edtAgencia);
                EditText conta = mStepperLayout.getRootView().findViewById(R.id.edtConta);
                EditText operacao = mStepperLayout.getRootView().findViewById(R.id.edtContaDV);


                if (!conta_propia.isChecked()) {
                    if (nomeCompletoTerceiro.getText().toString().trim().equals("")) {
                        nomeCompletoTerceiro.setError("Favor preencher corretamente o campo Nome.");
                        campoParaRequerFoco = nomeCompletoTerceiro;
                        campoParaRequerFoco.requestFocus();
                        validacaoEtapaQuatro = false;
                    }

                    if (cpfTerceiro.getText().toString().trim().equals("") || !FuncoesAndroid.isCPFValid(cpfTerceiro.getText().toString())) {
                        cpfTerceiro.setError("Favor preencher corretamente o campo CPF.");
                        campoParaRequerFoco = cpfTerceiro;
                        if (validacaoEtapaQuatro) {
                            campoParaRequerFoco.requestFocus();
                        }
                        validacaoEtapaQuatro = false;
                    }

                }

                if (agencia.getText().toString().trim().equals("")) {
                    agencia.setError("Favor preencher corretamente o campo AGÊNCIA.");
                    campoParaRequerFoco = agencia;
                    if (validacaoEtapaQuatro) {
                        campoParaRequerFoco.requestFocus();
                    }
                    validacaoEtapaQuatro = false;
                }

                if (conta.getText().toString().trim().equals("")) {
                    conta.setError("Favor preencher corretamente o campo CONTA.");
                    campoParaRequerFoco = conta;
                    if (validacaoEtapaQuatro) {
                        campoParaRequerFoco.requestFocus();
                    }
                    validacaoEtapaQuatro = false;
                }

                if (operacao.getText().toString().trim().equals("")) {
                    operacao.setError("Favor preencher corretamente o campo Dígito da Conta.");
                    campoParaRequerFoco = operacao;
                    if (validacaoEtapaQuatro) {
                        campoParaRequerFoco.requestFocus();
                    }
                    return false;
                }
                return validacaoEtapaQuatro;

            default:
                return true;

        }
    }

    /**
     * Cadastro.clean runs on every destruction of the activity, not only after the double back
     * press.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Cadastro.clean(this);
    }

    /**
     * A first press arms sairBack for 5000 ms and shows a hint. A second press inside that window
     * clears the flag, lets the default back handling leave the wizard and calls Cadastro.clean.
     * After 5 s the posted Runnable disarms the flag, so a later press only arms it again.
     */
    @Override
    public void onBackPressed() {

        if (sairBack) {
            sairBack = false;
            super.onBackPressed();
            Cadastro.clean(this);
        } else {
            // A Handler built with no looper binds to the calling thread's looper, here the main
            // thread, so the reset runs on the same thread as onBackPressed.
            Handler myHandler = new Handler();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sairBack = false;
                }
            }, 5000);
            sairBack = true;

            Toasty.info(CadastroEtapasActivity.this, "Toque em VOLTAR de novo para sair do cadastro.",
                    Toast.LENGTH_SHORT).show();

        }

        Log.i("CADASTRO_ETAPA_1", "onBackPressed()");

    }

    /**
     * Copies an existing user's JSON record into Cadastro so the wizard can resume. Each field is
     * read in its own try, so a missing or wrongly typed value falls back to a default: id -1,
     * stage -1, e-mail "", first false, CPF "", DDD 0, number "", plate "", vehicle type 0,
     * service 0. It returns false only when something outside those tries throws, such as text
     * that is not a JSON object.
     */
    private boolean recupararDadosCadastro(String response) {

        try {
            JSONObject jsonBodyObject;

            jsonBodyObject = new JSONObject(response);
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> A  jsonBodyObject = " + jsonBodyObject.toString());

            int idLast = -1;
            try {
                idLast = jsonBodyObject.getInt("id");
                Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> id = " + idLast);
            } catch (Exception e) {
            }
            Cadastro.setId(CadastroEtapasActivity.this, idLast);

            int idStage = -1;
            try {
                idStage = jsonBodyObject.getInt("stage");
                Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> stage = " + idStage);
            } catch (Exception e) {
            }
            Cadastro.setStage(CadastroEtapasActivity.this, idStage);

            String emailLast = "";
            try {
                // A JSON null comes back as JSONObject.NULL, so the String cast throws and the
                // empty default is kept; the same holds for the other casts below.
                emailLast = (String) jsonBodyObject.get("email");
                Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> email = " + emailLast);
            } catch (Exception e) {
            }
            Cadastro.setEmail(CadastroEtapasActivity.this, emailLast);

            boolean first = false;
            try {
                first = (boolean) jsonBodyObject.get("first");
                Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> first = " + first);
            } catch (Exception e) {
            }
            Cadastro.setFirst(CadastroEtapasActivity.this, first);

            // The name is taken from the page-0 field, not from the record.
            EditText edtNome = mStepperLayout.getRootView().findViewById(R.id.edtNome);
            Cadastro.setNomeCompleto(CadastroEtapasActivity.this, edtNome.getText().toString());

            String cpf = "";
            try {
                cpf = (String) jsonBodyObject.get("cpf");
                Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> cpf = " + cpf);
            } catch (Exception e) {
            }

            Cadastro.setCPF(CadastroEtapasActivity.this, cpf);

            // The country code is fixed at "55" rather than read from the record.
            String ddi = "55";
            Cadastro.setDdi(CadastroEtapasActivity.this, ddi);

            int ddd = 0;
            try {
                ddd = jsonBodyObject.getInt("ddd");
                Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> ddd = " + ddd);
            } catch (Exception e) {
            }
            // DDD is stored as text; a missing DDD is stored as "0".
            Cadastro.setDdd(CadastroEtapasActivity.this, ddd + "");

            String number = "";
            try {
                // Read as a long and turned into text, so a numeric 912345678 is stored as
                // "912345678".
                number = jsonBodyObject.getLong("number") + "";
                Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> number = " + number);
            } catch (Exception e) {
            }

            Cadastro.setTelefone(CadastroEtapasActivity.this, number);


            String placa = "";
            try {
                // Only the first entry of "Vehicles" is used; an empty or missing array leaves the
                // plate empty.
                JSONArray jsonArray = jsonBodyObject.getJSONArray("Vehicles");
                Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> Vehicles = " + jsonArray.toString());
                JSONArray jVehicles = new JSONArray(jsonArray.toString());
                placa = jVehicles.getJSONObject(0).getString("plate");
                Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> placa = " + placa);
            } catch (Exception e) {
            }
            Cadastro.setPlaca(CadastroEtapasActivity.this, placa);

            String nomeVeiculo = "";
            int type_vehicle_id = 0;
            try {
                JSONArray jsonArray = jsonBodyObject.getJSONArray("Vehicles");
                Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> Vehicles = " + jsonArray.toString());
                JSONArray jVehicles = new JSONArray(jsonArray.toString());
                type_vehicle_id = jVehicles.getJSONObject(0).getInt("type_vehicle_id");
                try{
                    Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> type_vehicle_id = " + type_vehicle_id);

                }catch (Exception e){}
            } catch (Exception e) {
            }


            int idServiceDrivers = 0;
            try {
                // The service id comes from the first "Drivers" entry, and is 0 when that array is
                // empty or missing.
                JSONArray jsonArray = jsonBodyObject.getJSONArray("Drivers");
                Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> Drivers = " + jsonArray.toString());
                JSONArray jDrivers = new JSONArray(jsonArray.toString());
                idServiceDrivers = jDrivers.getJSONObject(0).getInt("service_id");
                try{
                    Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> service_id = " + idServiceDrivers);

                }catch (Exception e){}
            } catch (Exception e) {
            }
            Cadastro.setIdServico(CadastroEtapasActivity.this, idServiceDrivers);

            // Type 1 maps to "Moto", 2 to "Carro" and 3 to "Bicicleta". Any other nonzero type is
            // stored with an empty name, and type 0 stores nothing. The name matters later:
            // "Bicicleta" skips the vehicle request at page 3 and picks which photos page 6
            // uploads.
            if (type_vehicle_id != 0) {
                if (type_vehicle_id == 1) {
                    nomeVeiculo = "Moto";
                } else if (type_vehicle_id == 2) {
                    nomeVeiculo = "Carro";
                } else if (type_vehicle_id == 3) {
                    nomeVeiculo = "Bicicleta";
                }
                Cadastro.setIdNomeVeiculo(CadastroEtapasActivity.this, nomeVeiculo, type_vehicle_id);
            }

            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> --------------------------- ");
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> response id = " + Cadastro.getId(CadastroEtapasActivity.this));
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> response stage = " + Cadastro.getStage(CadastroEtapasActivity.this));
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> response email = " + Cadastro.getEmail(CadastroEtapasActivity.this));
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> response cpf = " + Cadastro.getCPF(CadastroEtapasActivity.this));
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> response nome = " + Cadastro.getNomeCompleto(CadastroEtapasActivity.this));
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> response placa = " + Cadastro.getPlaca(CadastroEtapasActivity.this));
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> response telefone = " + Cadastro.getTelefone(CadastroEtapasActivity.this));
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> response ddd = " + Cadastro.getDdd(CadastroEtapasActivity.this));
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> response ddi = " + Cadastro.getDdi(CadastroEtapasActivity.this));
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> --------------------------- ");

            return true;
        } catch (Exception e) {
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> Erro ao recuparar Dados = " + e);
            return false;
        }
    }

    /**
     * Runs one page's network work off the main thread. doInBackground executes requests
     * synchronously and publishes each response text. onProgressUpdate runs on the UI thread and
     * reads the shared flags etapaConcluida, erroTimeOut and continnuarCarregando to store data,
     * move the pager or show errors. It then brings the button back unless more loading is
     * expected. Results travel only through progress updates.
     */
    public class OkHttpHandler extends AsyncTask<String, String, String> {

        /**
         * Body text of the last executed request; "-" when no request ran or one failed before a
         * body arrived.
         */
        private String stringResponse;
        /**
         * Set when doInBackground throws. onProgressUpdate then shows a connection failure message
         * instead of interpreting the response.
         */
        private boolean erroTimeOut;
        /**
         * Whether the last executed request got a successful HTTP status; for page 6 it ends as
         * the overall upload result.
         */
        private boolean etapaConcluida;
        /**
         * The page when the send started; doInBackground uses it to choose the photo upload path.
         */
        private int posicao;
        /**
         * While true, onProgressUpdate leaves the progress bar up. It is set for intermediate
         * upload reports and while the existing-user dialog waits for an answer.
         */
        private boolean continnuarCarregando;
        /**
         * Document uploads attempted and document uploads that succeeded on page 6.
         */
        private int totalDocumentos, totalEnvio;
        /**
         * Whether the avatar counts as sent; page 6 cannot pass without it.
         */
        private boolean avatarEnviado;

        public OkHttpHandler(int posicao) {
            this.posicao = posicao;
            this.erroTimeOut = false;
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Page 6 uploads the avatar, then one file per matching entry in the stored document list,
         * publishing after each, and ends by publishing ENVIO_OK or NAO_ENVIO. Any other page
         * builds one request with requestPorEtapas(null, null) and runs it on a client from
         * OkHttpClientUtil(30). Any exception sets erroTimeOut.
         */
        @Override
        protected String doInBackground(String... params) {
            etapaConcluida = false;
            stringResponse = "-";
            Request request;
            OkHttpClientUtil okHttpClientUtil;
            avatarEnviado = false;
            continnuarCarregando = false;
            totalDocumentos = 0;

            try {

                okHttpClientUtil = new OkHttpClientUtil();
                if (posicao == 6) {
                    JSONArray jsonArray;
                    // Stored JSON array of document types, each with "id" and "name". The id is
                    // sent as type_document_id, and the name chooses which stored photo path is
                    // uploaded.
                    jsonArray = new JSONArray(Cadastro.getJsonDocumentos(CadastroEtapasActivity.this));
                    // For a resumed sign-up whose server stage is 7, the avatar counts as already
                    // sent and no avatar request is made.
                    if (Cadastro.getRecuperarCadastro(CadastroEtapasActivity.this) && Cadastro.getStage(CadastroEtapasActivity.this) == 7) {
                        avatarEnviado = true;
                        request = null;
                    } else {
                        // The avatar request is built outside any inner try, so a failure while
                        // building it aborts the whole page-6 upload through the outer catch.
                        request = requestPorEtapas(Cadastro.getCaminhoFotoRosto(CadastroEtapasActivity.this), "AVATAR");
                        OkHttpClient client = okHttpClientUtil.getClient();
                        analisarRequest(request, client);
                        avatarEnviado = etapaConcluida;
                        // A failed avatar still lets the document uploads run. The error report is
                        // published with the progress bar kept up, and the final check fails
                        // because avatarEnviado is false.
                        if (!avatarEnviado) {
                            continnuarCarregando = true;
                            publishProgress(stringResponse);
                        }
                        Log.i("CADASTRO_ETAPA_1", " avatarEnviado FOTO - avatarEnviado-  = " + avatarEnviado);
                    }

                    Log.i("CADASTRO_ETAPA_1", " avatarEnviado FOTO - request = " + request);
                    Log.i("CADASTRO_ETAPA_1", " aavatarEnviado avatarEnviado  = " + avatarEnviado);
                    Log.i("CADASTRO_ETAPA_1", " aavatarEnviado avatarEnviado  = " + avatarEnviado);


                    totalEnvio = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jDoc = jsonArray.getJSONObject(i);
                        int docId = jDoc.getInt("id");
                        Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS - response =  id = " + docId);
                        String docName = jDoc.getString("name");
                        Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS - response =  name = " + docName);

                        // Bicycles upload proof of residence and RG, and other vehicles upload CNH
                        // and CRLV. The taxi check below is separate, so a taxi also uploads CT.
                        // Entries with other names are skipped and not counted.
                        if (Cadastro.isBike(CadastroEtapasActivity.this)) {

                            if (docName.equals("COMRES")) {
                                etapaConcluida = false;
                                request = null;
                                // If building the request throws, for instance when the stored
                                // path is null since new File(null) throws, request stays null.
                                // analisarRequest then does nothing and etapaConcluida stays
                                // false, so the document counts as attempted but not sent.
                                try {
                                    request = requestPorEtapas(Cadastro.getCaminhoFotoDocumentosCOMRESBike(CadastroEtapasActivity.this), docId + "");

                                } catch (Exception e) {
                                }
                                OkHttpClient client = okHttpClientUtil.getClient();
                                analisarRequest(request, client);
                                totalDocumentos++;
                                if (etapaConcluida) {
                                    totalEnvio++;
                                }
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS COMRES request = " + request);
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  COMRES  = ");
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS COMRES  response= " + stringResponse);
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  COMRES etapaConcluida= " + etapaConcluida);
                                continnuarCarregando = true;
                                // Each document's response is published with continnuarCarregando
                                // true, so the button stays hidden between uploads.
                                publishProgress(stringResponse);

                            }

                            if (docName.equals("RG")) {
                                etapaConcluida = false;
                                request = null;
                                try {
                                    request = requestPorEtapas(Cadastro.getCaminhoFotoDocumentosRgBike(CadastroEtapasActivity.this), docId + "");

                                } catch (Exception e) {
                                }
                                OkHttpClient client = okHttpClientUtil.getClient();
                                analisarRequest(request, client);
                                totalDocumentos++;
                                if (etapaConcluida) {
                                    totalEnvio++;
                                }
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS RG request = " + request);
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  RG  = ");
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS RG  response= " + stringResponse);
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  RG etapaConcluida= " + etapaConcluida);
                                continnuarCarregando = true;
                                publishProgress(stringResponse);
                            }
                        } else {
                            if (docName.equals("CNH")) {
                                etapaConcluida = false;
                                Log.i("CADASTRO_ETAPA_1", " avatarEnviado FOTO - CNH = " + Cadastro.getCaminhoFotoCnh(CadastroEtapasActivity.this));
                                request = null;
                                try {
                                    request = requestPorEtapas(Cadastro.getCaminhoFotoCnh(CadastroEtapasActivity.this), docId + "");
                                } catch (Exception e) {
                                }
                                OkHttpClient client = okHttpClientUtil.getClient();
                                analisarRequest(request, client);
                                totalDocumentos++;
                                if (etapaConcluida) {
                                    totalEnvio++;
                                }
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS CNH request = " + request);
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  CNH  = ");
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS CNH  response= " + stringResponse);
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  CNH etapaConcluida= " + etapaConcluida);
                                continnuarCarregando = true;
                                publishProgress(stringResponse);
                            }

                            if (docName.equals("CRLV")) {
                                etapaConcluida = false;
                                request = null;
                                try {
                                    request = requestPorEtapas(Cadastro.getCaminhoFotoDocumentos(CadastroEtapasActivity.this), docId + "");

                                } catch (Exception e) {
                                }
                                OkHttpClient client = okHttpClientUtil.getClient();
                                analisarRequest(request, client);
                                totalDocumentos++;

                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  CRLV  = ");
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  CRLV   response= " + stringResponse);
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  CRLV  etapaConcluida= " + etapaConcluida);
                                if (etapaConcluida) {
                                    totalEnvio++;
                                }
                                continnuarCarregando = true;
                                publishProgress(stringResponse);
                            }
                        }

                        if (Cadastro.isTaxi(CadastroEtapasActivity.this.getApplication())) {
                            if (docName.equals("CT")) {
                                etapaConcluida = false;
                                request = null;
                                try {
                                    request = requestPorEtapas(Cadastro.getCaminhoFotoDocumentosTaxi(CadastroEtapasActivity.this), docId + "");
                                } catch (Exception e) {
                                }
                                OkHttpClient client = okHttpClientUtil.getClient();
                                analisarRequest(request, client);
                                totalDocumentos++;

                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  CT  = ");
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  CT   response= " + stringResponse);
                                Log.i("CADASTRO_ETAPA_1", "FOTO - DOCUMENTOS  CT  etapaConcluida= " + etapaConcluida);
                                if (etapaConcluida) {
                                    totalEnvio++;
                                }
                                continnuarCarregando = true;
                                publishProgress(stringResponse);
                            }
                        }

                    }

                    Log.i("CADASTRO_ETAPA_1", "totalDocumento = " + totalEnvio);
                    Log.i("CADASTRO_ETAPA_1", "avatarEnviado = " + avatarEnviado);
                    Log.i("CADASTRO_ETAPA_1", "etapaConcluida = " + etapaConcluida);
                    Log.i("CADASTRO_ETAPA_1", " continnuarCarregando = " + continnuarCarregando);

                    // Every document request that was attempted counts toward totalDocumentos, and
                    // only successful ones count toward totalEnvio, so the step passes only when
                    // none failed and the avatar was sent. If the list holds no matching document,
                    // both counts stay at zero and the step passes when the avatar was sent.
                    if (totalDocumentos == totalEnvio && avatarEnviado) {
                        etapaConcluida = true;
                        continnuarCarregando = false;
                        // Example: a car with CNH and CRLV in the list, the avatar sent and CRLV
                        // rejected gives 2 attempted and 1 sent. NAO_ENVIO is published and the
                        // page stays.
                        publishProgress(ENVIO_OK);
                    } else {
                        etapaConcluida = false;
                        continnuarCarregando = false;
                        publishProgress(NAO_ENVIO);
                    }


                    // Returning here skips the final publishProgress below, so page 6 reports only
                    // through the values published above.
                    return "";
                } else {
                    // Pages other than 6 build their client with 30 passed to OkHttpClientUtil;
                    // the uploads above use its default constructor.
                    okHttpClientUtil = new OkHttpClientUtil(30);
                    request = requestPorEtapas(null,null);
                    OkHttpClient client = okHttpClientUtil.getClient();
                    analisarRequest(request, client);
                }
            } catch (Exception e) {
                this.erroTimeOut = true;
                e.printStackTrace();
            }

            // For pages other than 6 this is the only report: the server body, or "-" with
            // erroTimeOut set when an exception came before any body.
            publishProgress(stringResponse);
            return "";
        }

        /**
         * Executes synchronously and stores the body text and isSuccessful, which is true for 2xx
         * statuses. A null request leaves stringResponse and etapaConcluida as they were, which is
         * why callers reset etapaConcluida before each document. Network failures propagate as
         * exceptions to doInBackground's outer catch.
         */
        public void analisarRequest(Request request, OkHttpClient client) throws Exception {
            Response response;
            if (request != null) {
                response = client.newCall(request).execute();
                stringResponse = response.body().string();
                etapaConcluida = response.isSuccessful();
            }
        }

        /**
         * Runs on the UI thread for each published value. On success it acts by page: it stores
         * data, moves the pager and shows the server's success message. On failure it handles the
         * photo summary, the page-0 existing-user case, connection errors and server messages.
         * Parsing exceptions are swallowed, and the final check still decides whether the button
         * comes back.
         */
        @Override
        protected void onProgressUpdate(final String... params) {
            String response = params[0];

            try {
                JSONObject jsonBodyObject;
                Log.i("CADASTRO_DIFERENTE", "etapaConcluida = " + etapaConcluida);
                Log.i("CADASTRO_DIFERENTE", "response = " + response);
                Log.i("CADASTRO_DIFERENTE", "mStepperLayout.getCurrentStepPosition() = " + mStepperLayout.getCurrentStep());

                if (etapaConcluida) {
                    Log.i("CADASTRO_ETAPA_1", "mStepperLayout.getCurrentStepPosition() = " + mStepperLayout.getCurrentStep());

                    // Page 1 accepted the SMS code. In resume mode the pager jumps past pages that
                    // the server stage shows as done. Stages 1 to 3 go to page 2, 4 to page 4, 5
                    // to page 5, 6 and 7 to page 6, 8 and 9 to page 7, and anything else to page
                    // 2. Example: stage 5 gives 1 + 4 = page 5, the address page.
                    if (mStepperLayout.getCurrentStep() == 1) {
                        AlertasAndroid.toastSucessoJsonArray(response, CadastroEtapasActivity.this);
                        Log.i("CADASTRO_ETAPA_1", "CADASTRO getRecuperarCadastro = " + Cadastro.getRecuperarCadastro(CadastroEtapasActivity.this));
                        Log.i("CADASTRO_ETAPA_1", "CADASTRO getStage = " + Cadastro.getStage(CadastroEtapasActivity.this));
                        if (Cadastro.getRecuperarCadastro(CadastroEtapasActivity.this)) {
                            switch (Cadastro.getStage(CadastroEtapasActivity.this)) {
                                case 1:
                                    pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);
                                    break;
                                case 2:
                                    pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);
                                    break;
                                case 3:
                                    pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);
                                    break;
                                case 4:
                                    pager.setCurrentItem(mStepperLayout.getCurrentStep() + 3, true);
                                    break;
                                case 5:
                                    pager.setCurrentItem(mStepperLayout.getCurrentStep() + 4, true);
                                    break;
                                case 6:
                                    Log.i("CADASTRO_ETAPA_1", "CADASTRO escolha = " + mStepperLayout.getCurrentStep() + "5");
                                    pager.setCurrentItem(mStepperLayout.getCurrentStep() + 5, true);
                                    break;
                                case 7:
                                    Log.i("CADASTRO_ETAPA_1", "CADASTRO escolha = " + mStepperLayout.getCurrentStep() + "5");
                                    pager.setCurrentItem(mStepperLayout.getCurrentStep() + 5, true);
                                    break;
                                case 8:
                                    pager.setCurrentItem(mStepperLayout.getCurrentStep() + 6, true);
                                    break;
                                case 9:
                                    pager.setCurrentItem(mStepperLayout.getCurrentStep() + 6, true);
                                    break;
                                default:
                                    pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);
                                    break;

                            }

                        } else {
                            Log.i("CADASTRO", "CADASTRO teste mStepperLayout.getCurrentStep() = " + mStepperLayout.getCurrentStep());
                            pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);
                        }

                    } else if (mStepperLayout.getCurrentStep() == 0) {
                        // Page 0 created the user. The response object must carry string "name",
                        // "email", "ddd" and "number" and an int "id". A missing or non-string
                        // field throws, the outer catch swallows it, the pager does not move, and
                        // the button comes back. On success KEY_ATIVAR_SMS is written, and resume
                        // mode and stage are reset because this is a new sign-up.
                        jsonBodyObject = new JSONObject(response);
                        String name = (String) jsonBodyObject.get("name");
                        Log.i("CADASTRO_ETAPA_1", "nome = " + name);
                        Cadastro.setNomeCompleto(CadastroEtapasActivity.this, name);

                        String email = (String) jsonBodyObject.get("email");
                        Log.i("CADASTRO_ETAPA_1", "email = " + email);
                        Cadastro.setEmail(CadastroEtapasActivity.this, email);

                        int userId = jsonBodyObject.getInt("id");
                        Log.i("CADASTRO_ETAPA_1", "id = " + userId);
                        Cadastro.setId(CadastroEtapasActivity.this, userId);

                        String ddd = (String) jsonBodyObject.get("ddd");
                        Log.i("CADASTRO_ETAPA_1", "ddd = " + ddd);
                        Cadastro.setDdd(CadastroEtapasActivity.this, ddd);

                        Cadastro.setDdi(CadastroEtapasActivity.this, "55");

                        String number = (String) jsonBodyObject.get("number");
                        Log.i("CADASTRO_ETAPA_1", "number = " + number);
                        Cadastro.setTelefone(CadastroEtapasActivity.this, number);

                        ReadWriter.gravaBoolean("KEY_ATIVAR_SMS", true, CadastroEtapasActivity.this);
                        pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);
                        Cadastro.setRecuperarCadastro(CadastroEtapasActivity.this, false);
                        Cadastro.setStage(CadastroEtapasActivity.this, -1);

                    } else if (mStepperLayout.getCurrentStep() == 2) {
                        // Page 2 saved the alias. Page 3 is kept attached by the offscreen limit,
                        // so its ll_bicileta or ll_moto_veiculo layout is shown by the stored
                        // vehicle name before the pager moves to it.
                        if (Cadastro.getNomeVeiculo(CadastroEtapasActivity.this).equals("Bicicleta")) {
                            LinearLayout ll_bicileta = mStepperLayout.getRootView().findViewById(R.id.ll_bicileta);
                            ll_bicileta.setVisibility(View.VISIBLE);
                            LinearLayout ll_moto_veiculo = mStepperLayout.getRootView().findViewById(R.id.ll_moto_veiculo);
                            ll_moto_veiculo.setVisibility(View.GONE);

                        } else {
                            LinearLayout ll_bicileta = mStepperLayout.getRootView().findViewById(R.id.ll_bicileta);
                            ll_bicileta.setVisibility(View.GONE);
                            LinearLayout ll_moto_veiculo = mStepperLayout.getRootView().findViewById(R.id.ll_moto_veiculo);
                            ll_moto_veiculo.setVisibility(View.VISIBLE);
                        }

                        AlertasAndroid.toastSucessoJsonArray(response, CadastroEtapasActivity.this);
                        pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);

                    } else if (mStepperLayout.getCurrentStep() == 3 || mStepperLayout.getCurrentStep() == 5 || mStepperLayout.getCurrentStep() == 7) {
                        // The CPF is stored after the address step succeeds. Step 7 later sends
                        // this stored CPF as the account owner's CPF. A resumed sign-up that
                        // jumped past page 4 leaves that field empty and keeps the recovered CPF.
                        if (mStepperLayout.getCurrentStep() == 5) {
                            EditText edtCPF = mStepperLayout.getRootView().findViewById(R.id.edtCPF);
                            if (edtCPF.getText().length() > 0) {
                                Cadastro.setCPF(CadastroEtapasActivity.this, edtCPF.getText().toString());
                            }
                        }
                        AlertasAndroid.toastSucessoJsonArray(response, CadastroEtapasActivity.this);
                        pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);

                    } else if (mStepperLayout.getCurrentStep() == 6) {
                        // Page 6 reports arrive once per upload, with etapaConcluida reflecting
                        // the last request; only the ENVIO_OK summary moves the pager to page 7.
                        AlertasAndroid.toastSucessoJsonArray(response, CadastroEtapasActivity.this);
                        if (response.equals("ENVIO_OK")) {
                            pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);
                        }
                    } else if (mStepperLayout.getCurrentStep() < 8) {
                        // Page 4, the remaining page below 8, just shows the message and moves on.
                        AlertasAndroid.toastSucessoJsonArray(response, CadastroEtapasActivity.this);
                        pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);
                    }

                } else {

                    // The failed photo summary restores the button itself and returns, skipping
                    // the common check at the end.
                    if (mStepperLayout.getCurrentStep() == 6) {
                        if (response.equals("NAO_ENVIO")) {
                            animateButtonsIn();
                            Toasty.warning(CadastroEtapasActivity.this,
                                    "Não foi possível enviar todas imagens.",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // Page 0 failure: resume state is reset, then the body is read as a JSON array
                    // whose first object holds error.message and user. A message containing
                    // "existente", with a user object whose stage is below 9 or missing, offers to
                    // continue the sign-up. Anything else falls through to the connection or
                    // server error messages.
                    if (mStepperLayout.getCurrentStep() == 0) {
                        Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS ->  reponse = " + response);

                        Cadastro.setRecuperarCadastro(CadastroEtapasActivity.this, false);
                        Cadastro.setStage(CadastroEtapasActivity.this, -1);
                        jsonUser = "";

                        boolean achouUsuario = false;
                        try {
                            JSONArray jResponse = new JSONArray(response);
                            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> VERIFICAR  jsonArray = " + jResponse.toString());
                            JSONObject jBody = jResponse.getJSONObject(0);
                            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> VERIFICAR  jsonBodyObject = " + jBody.toString());
                            JSONObject error = jBody.getJSONObject("error");
                            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> VERIFICAR  ERROR  jsonBodyObject = " + error.toString());
                            String mensagem = error.getString("message");
                            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> VERIFICAR  ERROR   mensagem = " + mensagem);
                            JSONObject userInformation = jResponse.getJSONObject(0).getJSONObject("user");
                            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> VERIFICAR  ERROR  jsonBodyObject = " + userInformation.toString());

                            if (mensagem != null) {
                                if (mensagem.contains("Usuário já existente!") || mensagem.contains("Usuário já existente!") || mensagem.contains("existente")) {
                                    if (userInformation != null && !userInformation.toString().trim().equals("")) {
                                        jsonUser = userInformation.toString();
                                        Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> A2  jsonUser = " + jsonUser);
                                        Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> A2  jsonBodyObject = " + userInformation.toString());
                                        int stage = -1;
                                        try {
                                            stage = userInformation.getInt("stage");
                                            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> stage = " + stage);
                                        } catch (Exception e) {
                                        }

                                        if (stage < 9) {
                                            achouUsuario = true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            achouUsuario = false;
                        }
                        // continnuarCarregando keeps the progress bar up while the non-cancelable
                        // dialog waits; both of its buttons bring the action button back
                        // themselves.
                        if (achouUsuario) {
                            continnuarCarregando = true;
                            AlertDialog.Builder alert = new AlertDialog.Builder(CadastroEtapasActivity.this);
                            alert.setTitle("Cadastro");
                            alert.setMessage("Usuário já existente. Deseja continuar seu cadastro?");
                            alert.setCancelable(false);
                            alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    animateButtonsIn();
                                    Toasty.info(CadastroEtapasActivity.this,
                                            "Recuperando seu cadastro...",
                                            Toast.LENGTH_SHORT).show();
                                    // On Yes, the saved user JSON is copied into Cadastro and
                                    // resume mode is switched on. A new SMS code is requested for
                                    // the stored id, and the pager moves to page 1, where the code
                                    // is checked against the recovery URL. If the copy fails, only
                                    // an error toast is shown.
                                    if (recupararDadosCadastro(jsonUser)) {
                                        Cadastro.setRecuperarCadastro(CadastroEtapasActivity.this, true);
                                        // The code request runs in its own task whose outcome does
                                        // not change the screen, and the pager moves without
                                        // waiting for it.
                                        new OkHttpHandlerRecuperarDadosSms().execute(REENVIAR_CODIGO);
                                        Toasty.success(CadastroEtapasActivity.this,
                                                "Cadastro recuperado com sucesso!",
                                                Toast.LENGTH_SHORT).show();
                                        ReadWriter.gravaBoolean("KEY_ATIVAR_SMS", true, CadastroEtapasActivity.this);
                                        pager.setCurrentItem(mStepperLayout.getCurrentStep() + 1, true);
                                    } else {
                                        Toasty.error(CadastroEtapasActivity.this,
                                                "Não foi possível recuperar seu cadastro.",
                                                Toast.LENGTH_LONG).show();
                                    }

                                }
                            });

                            alert.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    continnuarCarregando = false;
                                    animateButtonsIn();
                                }
                            });

                            alert.show();

                        } else {

                            if (erroTimeOut) {
                                Toasty.error(CadastroEtapasActivity.this, "Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
                            } else {
                                // An HTML error page whose title is "Error" gets a generic retry
                                // dialog instead of being passed to
                                // AlertasAndroid.mensagensJsonArray.
                                if (response != null && response.contains("<title>Error</title>")) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(CadastroEtapasActivity.this);
                                    alert.setTitle("Erro");
                                    alert.setMessage("Ocorreu um erro no envio. Tente novamente.");
                                    alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });

                                    alert.show();

                                } else {
                                    AlertasAndroid.mensagensJsonArray(response, CadastroEtapasActivity.this);
                                }
                            }


                        }

                    } else {
                        // Failures on the other pages show a connection message after an
                        // exception, or else hand the body to AlertasAndroid.mensagensJsonArray.
                        if (erroTimeOut) {
                            Toasty.error(CadastroEtapasActivity.this, "Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
                        } else {
                            AlertasAndroid.mensagensJsonArray(response, CadastroEtapasActivity.this);
                        }
                    }
                }

            } catch (Exception e) {
            }

            // Runs after every report, including after a swallowed parse error. Only the
            // intermediate upload reports and the waiting dialog keep the progress bar up.
            if (!continnuarCarregando) {
                animateButtonsIn();
            }

        }


        /**
         * Builds the request for the page the indicator shows at the moment it runs. Screen fields
         * are read through the root view, and ids and choices come from Cadastro. Form pages send
         * URL-encoded bodies to fixed ConfiguracoesConexao URLs, and page 6 sends one file as
         * multipart. Pages without a case, such as 8, return null, which analisarRequest treats as
         * nothing to send.
         */
        public Request requestPorEtapas(String caminhoFoto, String tipoDoc) {
            Request request = null;
            FormBody.Builder formBuilder;
            formBuilder = new FormBody.Builder();
            int etapa = mStepperLayout.getCurrentStep();

            switch (etapa) {
                case 0:
                    // The phone goes out as "+55" followed by the result of somenteNumero on the
                    // typed text.
                    formBuilder.add("phone", "+55" + FuncoesAndroid.somenteNumero(((EditText) mStepperLayout.getRootView().findViewById(R.id.edtTelefone)).getText().toString()));
                    formBuilder.add("email", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtEmail)).getText().toString());
                    formBuilder.add("name", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtNome)).getText().toString());
                    FormBody formBody = formBuilder.build();
                    request = new Request.Builder()
                            .url(ConfiguracoesConexao.urlUser)
                            .post(formBody)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;

                case 1:
                    String sms = ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtSMS)).getText().toString();
                    // The code is appended to the end of the URL, with an empty code sent as "0".
                    // In resume mode the "user_id" placeholder in the recovery URL is replaced by
                    // the stored id: id 42 and code 1234 give the recovery URL with 42 in place of
                    // the placeholder and ending in 1234.
                    if (sms.trim().equals("")) {
                        sms = "0";
                    }

                    String urlMessage = "";
                    if (Cadastro.getRecuperarCadastro(CadastroEtapasActivity.this)) {
                        urlMessage = ConfiguracoesConexao.urlUserRecoverValidate.replace("user_id", "" + Cadastro.getId(CadastroEtapasActivity.this)) + sms;
                    } else {
                        urlMessage = ConfiguracoesConexao.urlUserSMS + sms;
                    }

                    Log.e("CADASTRO_ETAPA_1", "MESSAGE = " + urlMessage);

                    request = new Request.Builder()
                            .url(urlMessage)
                            .get()
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();

                    break;

                case RECUPERAR_DADOS:
                    formBuilder.add("email", "" + Cadastro.getEmail(CadastroEtapasActivity.this));
                    formBody = formBuilder.build();
                    Log.e("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> email = " + Cadastro.getEmail(CadastroEtapasActivity.this));
                    request = new Request.Builder()
                            .url(ConfiguracoesConexao.urlStage)
                            .post(formBody)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;

                case 2:
                    formBuilder.add("alias", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtApelido)).getText().toString());
                    // The vehicle type id comes from Cadastro, and the typed alias is also stored
                    // there.
                    formBuilder.add("type_vehicle_id", "" + Cadastro.getIdVeiculo(CadastroEtapasActivity.this));
                    Cadastro.setApelido(CadastroEtapasActivity.this, ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtApelido)).getText().toString());
                    formBody = formBuilder.build();
                    request = new Request.Builder()
                            .url(ConfiguracoesConexao.urlAlias + Cadastro.getId(CadastroEtapasActivity.this))
                            .post(formBody)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;

                case 3:
                    // Every vehicle value, plus user_id, capacity and service_id, comes from
                    // Cadastro, not from the screen. This is why verificarValores writes the typed
                    // fields into Cadastro when getErroPlaca is set.
                    formBuilder.add("plate", Cadastro.getPlaca(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "plate = " + Cadastro.getPlaca(CadastroEtapasActivity.this));
                    formBuilder.add("situation", Cadastro.getSituacao(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "situation = " + Cadastro.getSituacao(CadastroEtapasActivity.this));
                    formBuilder.add("model", Cadastro.getModelo(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "model = " + Cadastro.getModelo(CadastroEtapasActivity.this));
                    formBuilder.add("brand", Cadastro.getMarca(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "brand = " + Cadastro.getMarca(CadastroEtapasActivity.this));
                    formBuilder.add("brandYear", Cadastro.getAnoModelo(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "brandYear = " + Cadastro.getAnoModelo(CadastroEtapasActivity.this));
                    formBuilder.add("color", Cadastro.getCor(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "color = " + Cadastro.getCor(CadastroEtapasActivity.this));
                    formBuilder.add("uf", Cadastro.getEstadoVeiculo(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "uf = " + Cadastro.getEstadoVeiculo(CadastroEtapasActivity.this));
                    formBuilder.add("city", Cadastro.getMunicipioVeiculo(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "city = " + Cadastro.getMunicipioVeiculo(CadastroEtapasActivity.this));
                    formBuilder.add("chassi", Cadastro.getChassi(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "chassi = " + Cadastro.getChassi(CadastroEtapasActivity.this));
                    formBuilder.add("type_vehicle_id", "" + Cadastro.getIdVeiculo(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "type_vehicle_id = " + Cadastro.getIdVeiculo(CadastroEtapasActivity.this));
                    formBuilder.add("user_id", "" + Cadastro.getId(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "user_id = " + Cadastro.getId(CadastroEtapasActivity.this));
                    formBuilder.add("capacity", "" + Cadastro.getCapacidade(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "capacity = " + Cadastro.getCapacidade(CadastroEtapasActivity.this));
                    formBuilder.add("service_id", "" + Cadastro.getIdServico(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1", "service_id = " + Cadastro.getIdServico(CadastroEtapasActivity.this));
                    Log.i("CADASTRO_ETAPA_1","url = https://api.servidor.example/api/v1/vehicles/vehiclesandservice");
                    formBody = formBuilder.build();
                    request = new Request.Builder()
                            .url(ConfiguracoesConexao.urlVehiclesAndService)
                            .post(formBody)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;
                case 4:
                    formBuilder.add("email1", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtEmailInformado)).getText().toString());
                    formBuilder.add("email2", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtConfirmarEmail)).getText().toString());
                    // The CPF is sent as the result of somenteNumero; the other fields go out as
                    // typed, including both e-mails and both passwords.
                    formBuilder.add("cpf", FuncoesAndroid.somenteNumero(((EditText) mStepperLayout.getRootView().findViewById(R.id.edtCPF)).getText().toString()));
                    formBuilder.add("birthday", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtDataNascimento)).getText().toString());
                    formBuilder.add("password1", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtSenha)).getText().toString());
                    formBuilder.add("password2", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtSenhaConfirmacao)).getText().toString());
                    formBuilder.add("user_id", "" + Cadastro.getId(CadastroEtapasActivity.this));
                    formBody = formBuilder.build();
                    request = new Request.Builder()
                            .url(ConfiguracoesConexao.urlUserCompleteRegister)
                            .post(formBody)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;

                case 5:

                    String edtComplemento = ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtComplemento)).getText().toString();
                    Log.e("CADASTRO_ETAPA_1", "state_id = " + Cadastro.getEstadoId(CadastroEtapasActivity.this));
                    Log.e("CADASTRO_ETAPA_1", "user_id = " + Cadastro.getId(CadastroEtapasActivity.this));
                    Log.e("CADASTRO_ETAPA_1", "city_id = " + Cadastro.getCidadeId(CadastroEtapasActivity.this));

                    formBuilder.add("zipCode", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtCEP)).getText().toString());
                    Log.e("CADASTRO_ETAPA_1", "zipCode = " + ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtCEP)).getText().toString());
                    // City and state ids come from Cadastro, country_id is fixed at "1" and
                    // searchId at "true". The complement may be empty, since verificarValores does
                    // not check it.
                    formBuilder.add("city_id", "" + Cadastro.getCidadeId(CadastroEtapasActivity.this));
                    formBuilder.add("state_id", "" + Cadastro.getEstadoId(CadastroEtapasActivity.this));
                    formBuilder.add("district", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtBairro)).getText().toString());
                    formBuilder.add("address", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtEnderecoResidencial)).getText().toString());
                    formBuilder.add("complement", edtComplemento);
                    formBuilder.add("number", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtNumero)).getText().toString());
                    formBuilder.add("user_id", "" + Cadastro.getId(CadastroEtapasActivity.this));
                    formBuilder.add("country_id", "1");
                    formBuilder.add("searchId", "true");
                    formBody = formBuilder.build();
                    Log.e("CADASTRO_ETAPA_1", "formBody = " + formBody.toString());
                    request = new Request.Builder()
                            .url(ConfiguracoesConexao.urlAddress)
                            .post(formBody)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;
                case 6:
                    MultipartBody multipartBody = null;
                    // The avatar is a multipart PUT to the user's own URL, in part "avatar". Each
                    // document is a multipart POST carrying its type_document_id and user_id, with
                    // the file in part "url". Both append ".png" to the file name, so "IMG_01.jpg"
                    // is sent as "IMG_01.jpg.png". tipoDoc must not be null here.
                    if (tipoDoc.equals("AVATAR")) {
                        multipartBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("avatar", new File(caminhoFoto).getName() + ".png",
                                        RequestBody.create(MediaType.parse("media/type"), new File(caminhoFoto)))
                                .build();
                        Log.i("CADASTRO_ETAPA_1", "avatar FILE caminhoFoto" + caminhoFoto);
                        Log.i("CADASTRO_ETAPA_1", "avatar FILE caminhoFoto" + caminhoFoto);
                        request = new Request.Builder()
                                .url(ConfiguracoesConexao.urlUser + "/" + Cadastro.getId(CadastroEtapasActivity.this))
                                .put(multipartBody)
                                .addHeader("content-type", "multipart/form-data")
                                .addHeader("cache-control", "no-cache")
                                .build();
                    } else {
                        multipartBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("type_document_id", tipoDoc)
                                .addFormDataPart("user_id", "" + Cadastro.getId(CadastroEtapasActivity.this))
                                .addFormDataPart("url", new File(caminhoFoto).getName() + ".png",
                                        RequestBody.create(MediaType.parse("media/type"), new File(caminhoFoto)))
                                .build();
                        Log.i("CADASTRO_ETAPA_1", "tipoDoc FILE caminhoFoto" + caminhoFoto);
                        request = new Request.Builder()
                                .url(ConfiguracoesConexao.urlDocument)
                                .post(multipartBody)
                                .addHeader("content-type", "multipart/form-data")
                                .addHeader("cache-control", "no-cache")
                                .build();
                    }

                    break;
                case 7:

                    boolean isChecked = ((RadioButton) mStepperLayout.getRootView().findViewById(R.id.rb_conta_propria)).isChecked();
                    Log.e("CADASTRO_ETAPA_1", "tipoConta = " + isChecked);
                    Log.e("CADASTRO_ETAPA_1", "name = " + Cadastro.getNomeCompleto(CadastroEtapasActivity.this));
                    Log.e("CADASTRO_ETAPA_1", "cpf= " + FuncoesAndroid.somenteNumero(Cadastro.getCPF(CadastroEtapasActivity.this)));

                    // Own account sends the stored name and the stored CPF reduced by
                    // somenteNumero; a third-party account sends the typed name and CPF unchanged.
                    // "my" carries the radio state as "true" or "false", and the bank id comes
                    // from Cadastro.
                    if (isChecked) {
                        formBuilder.add("name", Cadastro.getNomeCompleto(CadastroEtapasActivity.this));
                        formBuilder.add("cpf", FuncoesAndroid.somenteNumero(Cadastro.getCPF(CadastroEtapasActivity.this)));
                    } else {
                        formBuilder.add("name", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtNomeCompletoTerceiro)).getText().toString());
                        formBuilder.add("cpf", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtCPFTerceiro)).getText().toString());
                    }

                    formBuilder.add("my", "" + isChecked);
                    formBuilder.add("agency", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtAgencia)).getText().toString());
                    formBuilder.add("types_bank_id", "" + Cadastro.getBanco(CadastroEtapasActivity.this));
                    formBuilder.add("account", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtConta)).getText().toString());
                    formBuilder.add("accountDv", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtContaDV)).getText().toString());
                    formBuilder.add("operation", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtOperacao)).getText().toString());
                    formBuilder.add("user_id", "" + Cadastro.getId(CadastroEtapasActivity.this));
                    formBody = formBuilder.build();

                    request = new Request.Builder()
                            .url(ConfiguracoesConexao.urlBanks)
                            .post(formBody)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;
            }

            return request;

        }

    }

    /**
     * Runs one auxiliary request chosen by an int code. RECUPERAR_DADOS posts the page-0 e-mail to
     * the stage URL, and REENVIAR_CODIGO asks for a new SMS code for the stored user id. The
     * response is logged and published, and neither onProgressUpdate nor onPostExecute changes
     * anything on screen.
     */
    public class OkHttpHandlerRecuperarDadosSms extends AsyncTask<Integer, String, String> {

        private String stringResponse;
        private boolean erroTimeOut, etapaConcluida;
        private int paramentro;

        public OkHttpHandlerRecuperarDadosSms() {
            this.erroTimeOut = false;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            etapaConcluida = false;
            stringResponse = "-";
            // Only the first argument is read; it selects the request in requestPorEtapas.
            paramentro = params[0];

            try {
                // The client waits at most 30 seconds to connect; a timeout surfaces as an
                // exception caught below.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(30, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                analisarRequest(requestPorEtapas(params[0]), client);
            } catch (Exception e) {
                this.erroTimeOut = true;
                e.printStackTrace();
                Log.i("CADASTRO_ETAPA_1", "SMS -> erro = " + e);
            }
            Log.i("CADASTRO_ETAPA_1", "RECUPERAR_DADOS ->  stringResponse = " + stringResponse);
            publishProgress(stringResponse);
            return "";
        }

        /**
         * Same contract as OkHttpHandler.analisarRequest: a synchronous call that stores body and
         * success, and does nothing for a null request.
         */
        public void analisarRequest(Request request, OkHttpClient client) throws Exception {
            if (request != null) {
                Response response = client.newCall(request).execute();
                stringResponse = response.body().string();
                etapaConcluida = response.isSuccessful();
            }
        }

        @Override
        protected void onProgressUpdate(final String... params) {
            String response = params[0];
        }

        @Override
        protected void onPostExecute(String s) {

        }

        /**
         * Codes other than RECUPERAR_DADOS and REENVIAR_CODIGO return null, so nothing is sent for
         * them.
         */
        public Request requestPorEtapas(int etapa) {
            Request request = null;
            FormBody.Builder formBuilder;
            formBuilder = new FormBody.Builder();
            String url = "";

            if (erroTimeOut) {
                Toasty.error(CadastroEtapasActivity.this, "Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
            }

            switch (etapa) {

                case RECUPERAR_DADOS:

                    // The e-mail is read from the page-0 field, which must be attached when this
                    // runs.
                    formBuilder.add("email", ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtEmail)).getText().toString());
                    FormBody formBody = formBuilder.build();
                    Log.e("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> email = " + ((EditText) mStepperLayout.getRootView().findViewById(R.id.edtEmail)).getText().toString());
                    request = new Request.Builder()
                            .url(ConfiguracoesConexao.urlStage)
                            .post(formBody)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;

                case REENVIAR_CODIGO:
                    Log.e("CADASTRO_ETAPA_1", "RECUPERAR_DADOS -> id = " + Cadastro.getId(CadastroEtapasActivity.this));
                    // The "user_id" placeholder in the recovery SMS URL is replaced by the stored
                    // id, and the request is a plain GET.
                    url = ConfiguracoesConexao.urlUserRecoverSMS.replace("user_id", "" + Cadastro.getId(CadastroEtapasActivity.this));

                    request = new Request.Builder()
                            .url(url)
                            .get()
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();
                    break;

            }

            return request;

        }

    }

}
