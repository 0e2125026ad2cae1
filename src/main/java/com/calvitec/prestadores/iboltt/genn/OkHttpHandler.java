/*
 * Sends one authenticated HTTP request per run, chosen by an integer stage code, and reports the
 * outcome to the user on the UI thread. The background step turns the code into an OkHttp request
 * with requestPorEtapas, runs it synchronously through analisarRequest and stores the body and
 * success flag in fields. onProgressUpdate then reads those shared fields to pick a toast or
 * message. Codes 13, 17 and 18 register the device push token for the stored driver id, and 20
 * sends the device token, serial and model with a PUT. An AsyncTask instance runs only once, so
 * each request needs a new handler.
 */
package com.calvitec.prestadores.iboltt.genn;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.calvitec.prestadores.iboltt.preferences.Device;
import com.calvitec.prestadores.iboltt.preferences.Motorista;
import com.calvitec.prestadores.iboltt.preferences.Usuario;
import com.calvitec.prestadores.iboltt.util.OkHttpClientUtil;

import es.dmoral.toasty.Toasty;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpHandler extends AsyncTask<Integer, String, String> {

    private Context context;
    private String stringResponse;
    /**
     * Stage code taken from the first execute argument, read again on the UI thread to choose the
     * success toast.
     */
    private int paramentro = 0;
    /**
     * Codes that requestPorEtapas matches, except DEVICEDRIVER, which has no case there and so
     * builds no request.
     */
    private static final int MOTORISTAPUSH = 13, DEVICEDRIVER = 15, DEVICEDRIVERCREDENCIAIS = 20, MOTORISTAPUSH1 = 17, MOTORISTAPUSH2 = 18;
    /**
     * etapaConcluida holds the HTTP success of the response. erroTimeOut is set by any exception
     * in the background step, not only a timeout.
     */
    private boolean etapaConcluida, erroTimeOut;

    public OkHttpHandler(Context context) {
        this.context = context;
        this.erroTimeOut = false;
    }


    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Integer... params) {

        // Defaults seen by the UI step when no request is built: not successful, no error, and the
        // body "-".
        etapaConcluida = false;
        stringResponse = "-";

        // Only the first argument is used, and at least one must be passed, since this read sits
        // outside the try.
        paramentro = params[0];

        try {

            OkHttpClientUtil okHttpClientUtil = new OkHttpClientUtil(30);

            // An exception from building or running the request skips the body and flag
            // assignments, leaving the defaults above.
            analisarRequest(requestPorEtapas(paramentro), okHttpClientUtil.getClient());

        } catch (Exception e) {
            erroTimeOut = true;
            e.printStackTrace();
        }

        // Results reach the UI thread through publishProgress rather than through the return
        // value, which onPostExecute ignores.
        publishProgress(stringResponse);

        return "";
    }

    /**
     * execute blocks the calling thread, so this must run off the main thread. The body is stored
     * even for non-2xx replies, so the server's error text can be shown. A null request leaves
     * both fields unchanged.
     */
    public void analisarRequest(Request request, OkHttpClient client) throws Exception {

        if (request != null) {
            Response response = client.newCall(request).execute();

            stringResponse = response.body().string();
            etapaConcluida = response.isSuccessful();
        }

    }

    @Override
    protected void onProgressUpdate(String... result) {
        String response = result[0];
        Log.i("ALTERAR", "response = " + etapaConcluida + "--->" + response);
        Log.i("ALTERAR", "response = " + paramentro + "--->" + response);
        try {

            // Example: stage 20 with a 2xx reply shows toastSucessoJsonArray. A 4xx reply leaves
            // both flags false, so its body goes to mensagensJsonArray. If the call threw, the
            // generic connection-failure toast appears instead.
            if (etapaConcluida) {

                if (paramentro == DEVICEDRIVERCREDENCIAIS) {
                    AlertasAndroid.toastSucessoJsonArray(response, context);
                }


                Log.i("DADOS", "TRUE GERAL posicao " + paramentro);
                Log.i("DADOS", "TRUE GERAL result " + response);

            } else if (erroTimeOut) {
                Toasty.error(context, "Falha na conexão. Tente novamente", Toast.LENGTH_LONG).show();
            } else
                //exibir mensagens jsonObjetc
                AlertasAndroid.mensagensJsonArray(response, context);

        } catch (Exception e) {

        }
    }

    @Override
    protected void onPostExecute(String result) {

    }

    /**
     * Builds a form-encoded request for the stage code. Each request carries the user token in
     * x-access-token and appends the stored driver id to the base URL.
     */
    public Request requestPorEtapas(int index) {
        Request request = null;
        FormBody.Builder formBuilder = null;
        FormBody formBody = null;

        switch (index) {

            // Stages 13 and 17 build the same POST with the device token.
            case MOTORISTAPUSH:
                formBuilder = new FormBody.Builder();
                formBuilder.add("token", Device.getToken(context));

                formBody = formBuilder.build();

                request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlPushDriver + Motorista.getId(context, 0))
                        .post(formBody)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("x-access-token", Usuario.getToken(context))
                        .addHeader("cache-control", "no-cache")
                        .build();
                Log.i("DADOS", "url = https://api.servicos.example/api/v1/drivers/push/");

                break;

            case DEVICEDRIVERCREDENCIAIS:
                // Fallbacks sent when the phone state permission is missing or reading the device
                // fails.
                String IMEI = "-1";
                String nome = "-";

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        // From API 26 the serial comes from getImei, and on older versions from
                        // getDeviceId. Exceptions are swallowed, so the "-1" fallback is kept.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            IMEI = tm.getImei();
                        } else {
                            IMEI = tm.getDeviceId();
                        }
                    }
                } catch (Exception e) {

                }

                try {
                    nome = android.os.Build.MODEL;
                } catch (Exception e) {

                }

                formBuilder = new FormBody.Builder();
                formBuilder.add("tokenGcm", Device.getToken(context));
                formBuilder.add("serial", IMEI);
                formBuilder.add("name", nome);

                Log.i("DADOS", "DEVICE imei = " + IMEI);
                Log.i("DADOS", "DEVICE name = " + nome);
                Log.i("DADOS", "DEVICE driver_id = " + Motorista.getId(context, 0));
                Log.i("DADOS", "DEVICE url= https://api.servicos.example/api/v1/device" + Motorista.getId(context, 0));

                formBody = formBuilder.build();
                // Device credentials use PUT to the device endpoint rather than the POST used for
                // push stages.
                request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlDeviceDriver + Motorista.getId(context, 0))
                        .put(formBody)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("x-access-token", Usuario.getToken(context))
                        .addHeader("cache-control", "no-cache")
                        .build();

                break;

            case MOTORISTAPUSH1:
                formBuilder = new FormBody.Builder();
                formBuilder.add("token", Device.getToken(context));

                formBody = formBuilder.build();

                request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlPushDriver + Motorista.getId(context, 0))
                        .post(formBody)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("x-access-token", Usuario.getToken(context))
                        .addHeader("cache-control", "no-cache")
                        .build();
                Log.i("DADOS", "url = https://api.servicos.example/api/v1/drivers/push/");

                break;

            // Same as the push stages, but sent to the taxi push endpoint.
            case MOTORISTAPUSH2:
                formBuilder = new FormBody.Builder();
                formBuilder.add("token", Device.getToken(context));

                formBody = formBuilder.build();

                request = new Request.Builder()
                        .url(ConfiguracoesConexao.urlPushDriverTaxi + Motorista.getId(context, 0))
                        .post(formBody)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("x-access-token", Usuario.getToken(context))
                        .addHeader("cache-control", "no-cache")
                        .build();
                Log.i("DADOS", "url = https://api.servicos.example/api/v1/drivers/push/2");

                break;

        }

        // Null for any unmatched code, which makes analisarRequest skip the network call.
        return request;
    }


}
