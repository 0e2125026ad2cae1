/*
 * Builds and shows Android AlertDialogs and Toasty toasts: fixed error notices, yes/no and
 * single-button prompts that report clicks through callback interfaces, a GPS prompt that opens
 * the location settings, and parsers that turn a server JSON response into messages. The JSON
 * methods form a fallback chain. mensagensJsonArray expects an array of objects with title and
 * message. When that fails, the same response goes to mensagensJsonArray2 (an object with an
 * errors array), then mensagensJsonArray3 (an object with a message), then mensagensJsonArray4 (an
 * array whose first item holds an error object). mensagensJsonArray4 returns false when no shape
 * fits. Dialogs are built on the given Context, which Android requires to be able to host a
 * window, such as an Activity.
 */
package com.calvitec.prestadores.iboltt.genn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitec.prestadores.iboltt.R;
import com.calvitec.prestadores.iboltt.callback.AlertaPadraoCallback;
import com.calvitec.prestadores.iboltt.callback.AlertaPadraoOkCallback;

import es.dmoral.toasty.Toasty;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertasAndroid {

    /**
     * Shows a single neutral button labelled buttonOk; a click closes the dialog and calls r.ok().
     * r is not checked, so a null callback throws only when the button is pressed.
     */
    public static void alertaPadraoOk(Context context,String titulo,String mensagem,String buttonOk, final AlertaPadraoOkCallback r){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setNeutralButton(buttonOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                r.ok();
            }
        });
        builder.show();
    }

    /**
     * Yes/no prompt with fixed labels Sim and Não; the positive button calls r.yes() and the
     * negative calls r.no(). Cancelable is left at its default, so closing the dialog with back or
     * an outside tap calls neither callback.
     */
    public static void alertaPadraoSimNao(Context context, String titulo, String mensagem, final AlertaPadraoCallback r){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);

        //Positive button
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                r.yes();
            }
        });


        builder.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                r.no();
            }
        });
        builder.show();

    }

    /**
     * Shows the same single-button dialog as the shorter overload, with one neutral button
     * labelled buttonOk that calls r.ok().
     */
    public static void alertaPadraoOk(Context context,String titulo,String mensagem,String buttonOk,String buttonCancelar, final AlertaPadraoOkCallback r){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setNeutralButton(buttonOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                r.ok();
            }
        });
        builder.show();
    }

    /**
     * Same as alertaPadraoSimNao, but the caller chooses the labels of the positive (yes) and
     * negative (no) buttons.
     */
    public static void alertaPadrao(Context context, String titulo, String mensagem,String buttonYes,String buttonNo, final AlertaPadraoCallback r){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);

        //Positive button
        builder.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                r.yes();
            }
        });


        builder.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                r.no();
            }
        });
        builder.show();

    }

    /**
     * Configures the same Sim/Não dialog but returns the builder without showing it. The caller
     * can add more options and must call show() or create() itself, or nothing appears.
     */
    public static AlertDialog.Builder alertaPadraoSimNaoBuilder(Context context, String titulo, String mensagem, final AlertaPadraoCallback r){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);

        //Positive button
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                r.yes();
            }
        });


        builder.setNegativeButton("N\u00e3o", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                r.no();
            }
        });
        return builder;

    }

    /**
     * Network-error notice whose title, message and button label come from string resources. The
     * empty listener adds nothing to the dismissal that AlertDialog performs on any button click.
     */
    public static void erroRede(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alerta_android_erro));
        builder.setMessage(context.getResources().getString(R.string.alerta_android_erro_rede_mensagem));
        builder.setNeutralButton(context.getResources().getString(R.string.alerta_android_erro_rede_button_ignorar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.show();
    }

    /**
     * setCancelable(false) makes the two buttons the only way the user can close this prompt, so
     * finish is applied on both exits. Both listeners cast context to AppCompatActivity, so any
     * other Context type throws ClassCastException when a button is clicked.
     */
    public static void gps(final Context context,final boolean finish){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("GPS");
        builder.setMessage("O app precisa do GPS ativado para seu melhor funcionamento.");
        builder.setCancelable(false);

        builder.setPositiveButton("Habilitar GPS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings screen, and only after that finishes the
                // calling activity when finish is true.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((AppCompatActivity)context).startActivity(intent);
                if(finish){
                    ((AppCompatActivity)context).finish();
                }

            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(finish){
                    ((AppCompatActivity)context).finish();
                }
            }
        });
        builder.show();
    }

    /**
     * Generic failure notice: the title and button label come from resources and the message is a
     * fixed string.
     */
    public static void falhaConexao(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alerta_android_erro));
        builder.setMessage("Ocorreu um falha.");
        builder.setNeutralButton(context.getResources().getString(R.string.alerta_android_erro_rede_button_ignorar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.show();
    }


    public static void erroCarregamentoImagem(Context context){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alerta_android_erro));
        builder.setMessage("Ocorreu um erro no carregamento da imagem.");
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.show();

    }

    /**
     * Fixed-text error for a rejected login; the Ok button only dismisses the dialog.
     */
    public static void loginInvalido(Context context){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alerta_android_erro));
        builder.setMessage("Login inválido!");
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.show();

    }

    /**
     * Parses response as a JSON array of {title, message} objects and shows one dialog per element
     * in order, so several dialogs stack with the last on top. Example:
     * [{"title":"Erro","message":"CPF inválido"}] shows one dialog titled Erro and returns true.
     * An empty array [] shows nothing and still returns true. Any other shape goes to
     * mensagensJsonArray2, and its result is returned.
     */
    public static boolean mensagensJsonArray(String response,final Context context, final WeakReference<AppCompatActivity> weakReference){

        try {
            JSONArray jsonArray = new JSONArray(response);

            Log.i("CADASTRO_ETAPA_1","response = " + response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // A missing key or a non-string value throws here: JSONException and
                // ClassCastException both go to the fallback chain.
                String title = (String) jsonObject.get("title");
                Log.i("CADASTRO_ETAPA_1","title = " + title);
                String errorMensagem = (String) jsonObject.get("message");
                Log.i("CADASTRO_ETAPA_1","message = " + errorMensagem);
                // Dialogs appear only while the referenced activity exists and is not finishing.
                // Otherwise the elements are still parsed and the method still returns true. The
                // dialog is built on context, not on the referenced activity.
                if(weakReference != null && weakReference.get() != null && !weakReference.get().isFinishing()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(title);
                    builder.setMessage(errorMensagem);
                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    });
                    builder.show();
                }
            }

            return true;

        } catch (JSONException | ClassCastException e) {
            // Elements handled before the failure have already shown their dialogs; the fallback
            // then reparses the whole response.
            return mensagensJsonArray2(response,context);
        }

    }

    /**
     * Same array parsing but with no activity check, so a dialog is shown for every element. The
     * catch takes any Exception, including one thrown while building or showing a dialog, and
     * hands the response to the fallback chain.
     */
    public static boolean mensagensJsonArray(String response,final Context context){

        try {
            JSONArray jsonArray = new JSONArray(response);

            Log.i("CADASTRO_ETAPA_1","response = " + response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String title = (String) jsonObject.get("title");
                Log.i("CADASTRO_ETAPA_1","title = " + title);
                String errorMensagem = (String) jsonObject.get("message");
                Log.i("CADASTRO_ETAPA_1","message = " + errorMensagem);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(errorMensagem);
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
                builder.show();
            }

            return true;

        } catch (Exception e) {
            return mensagensJsonArray2(response,context);
        }

    }

    /**
     * Also sets each message as the error on campo and focuses it, so after several elements campo
     * holds the last message. Only JSONException reaches the fallback; a non-string title or
     * message leaves the method as a ClassCastException.
     */
    public static boolean mensagensJsonArray(String response,final Context context,EditText campo){

        try {
            JSONArray jsonArray = new JSONArray(response);

            Log.i("CADASTRO_ETAPA_1","response = " + response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String title = (String) jsonObject.get("title");
                jsonArray.getJSONObject(i);
                Log.i("CADASTRO_ETAPA_1","title = " + title);
                String errorMensagem = (String) jsonObject.get("message");
                Log.i("CADASTRO_ETAPA_1","message = " + errorMensagem);
                campo.setError(errorMensagem);
                campo.requestFocus();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(errorMensagem);
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
                builder.show();
            }

            return true;

        } catch (JSONException e) {
            return mensagensJsonArray2(response,context);
        }

    }



    /**
     * Shows each element's message as a Toasty warning toast; the title is read but only logged.
     * On JSONException the response goes to the dialog-based two-argument mensagensJsonArray,
     * whose result is ignored, so this method returns true whenever it returns normally.
     */
    public static boolean mensagensJsonArrayTostyWarning(String response, final Context context){

        try {
            JSONArray jsonArray = new JSONArray(response);

            Log.i("CADASTRO_ETAPA_1","response = " + response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String title = (String) jsonObject.get("title");
                jsonArray.getJSONObject(i);
                Log.i("CADASTRO_ETAPA_1","title = " + title);
                String errorMensagem = (String) jsonObject.get("message");
                Log.i("CADASTRO_ETAPA_1","message = " + errorMensagem);

                Toasty.warning(context,errorMensagem).show();

            }


        } catch (JSONException e) {
            mensagensJsonArray(response,context);
        }

        return true;

    }

    /**
     * Second step: expects {"errors": ...}, where the errors value read as text is itself a JSON
     * array of objects with a message. Example: {"errors":[{"message":"E-mail já cadastrado"}]}
     * gives one long error toast and returns true. Any parse or cast failure moves to
     * mensagensJsonArray3.
     */
    public static boolean mensagensJsonArray2(String response,final Context context){

        try {
            JSONObject jsonObject = new JSONObject(response);

            // Android's getString returns the text of the value even when it is a nested array,
            // which is why that text is parsed again as a JSONArray below.
            String errors = jsonObject.getString("errors");
            Log.i("CADASTRO_ETAPA_1","response = " + response);

            JSONArray jsonArray = new JSONArray(errors);
            Log.i("CADASTRO_ETAPA_1","errors = " + errors);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String errorMensagem = (String) jsonObject1.get("message");
                Log.i("CADASTRO_ETAPA_1","message = " + errorMensagem);
                Toasty.error(context,errorMensagem,Toasty.LENGTH_LONG).show();
            }

        } catch (JSONException | ClassCastException e) {
            return mensagensJsonArray3(response,context);
        }

        return true;

    }

    /**
     * Third step: takes a single object whose message string becomes one long error toast, for
     * example {"message":"Token expirado"}. Any other shape goes to mensagensJsonArray4.
     */
    public static boolean mensagensJsonArray3(String response,final Context context){

        try {
            JSONObject jsonObject = new JSONObject(response);
            Toasty.error(context,jsonObject.getString("message"),Toasty.LENGTH_LONG).show();
        } catch (JSONException e) {
            return mensagensJsonArray4(response,context);
        }

        return true;

    }

    /**
     * Last step: reads only the first array element, which must hold an error object with a
     * message, as in [{"error":{"message":"..."}}]. Returning false ends the chain and tells the
     * caller that none of the four shapes matched.
     */
    public static boolean mensagensJsonArray4(String response,final Context context){

        try {
            JSONArray jsonArray = new JSONArray(response);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONObject jsonObject1 = jsonObject.getJSONObject("error");
            Toasty.error(context,jsonObject1.getString("message"),Toasty.LENGTH_LONG).show();
        } catch (JSONException e) {
            return false;
        }

        return true;

    }

    /**
     * Shows each element's message as a long Toasty success toast. Every exception is swallowed,
     * so a response that is not an array of {title, message} objects shows nothing, or only the
     * toasts before the bad element, and the caller is not told.
     */
    public static void toastSucessoJsonArray(String response,final Context context){

        try {
            JSONArray jsonArray = new JSONArray(response);

            Log.i("CADASTRO_ETAPA_1","response = " + response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String title = (String) jsonObject.get("title");
                jsonArray.getJSONObject(i);
                Log.i("CADASTRO_ETAPA_1","title = " + title);
                String errorMensagem = (String) jsonObject.get("message");
                Log.i("CADASTRO_ETAPA_1","message = " + errorMensagem);

                Toasty.success(context,errorMensagem,Toasty.LENGTH_LONG).show();

            }

        } catch (Exception e) {

        }

    }

}
