/*
 * Stores the state of up to two rides under per-slot keys through ReadWriter, and pulls individual
 * fields out of each slot's stored ride JSON. Callers choose a slot with numero: CORRIDA_1 selects
 * the unsuffixed keys, and every other value selects the keys ending in _2. The setters write the
 * raw JSON text and boolean flags. Each JSON getter re-reads its slot's text through
 * getCorridaJson, parses it with org.json and walks into Company, User, RequestTaxiDrivers or
 * RequestDeliveries. Every failure is swallowed, so the caller receives a default ("", -1, 0 or
 * LatLng(0,0)) instead of an exception. A few keys, such as the multiple-ride position and the
 * waypoints, hold a single value shared by both slots.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.calvitec.prestadores.iboltt.genn.FuncoesAndroid;
import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no state of its own, so every value lives in the
 * store behind ReadWriter. A value written by a setter is what the next getter call parses,
 * because nothing is cached between calls.
 */
public class Corrida {

    /**
     * Slot selectors for numero. Only CORRIDA_1 is ever compared: CORRIDA_2 reaches the else
     * branches, and so would 0, 3 or any other number, which read and write the _2 keys.
     */
    public static final int CORRIDA_1 = 1;
    public static final int CORRIDA_2 = 2;

    /**
     * Returns the raw ride JSON text of the slot. Both slots are read and logged on every call
     * whatever numero is, so the store is read five times per call. When ler yields "", new
     * JSONObject("") throws in each getter below, which then returns its default.
     */
    public static String getCorridaJson(Context context, int numero) {
        if (numero == CORRIDA_1) {
            Log.i("DADOS<-", "CORRIDA json= " + ReadWriter.ler("KEY_CORRIDA_JSON", context, ""));
        } else {
            Log.i("DADOS<-", "CORRIDA_2 json= " + ReadWriter.ler("KEY_CORRIDA_JSON_2", context, ""));
        }
        // These two log lines run for both slots regardless of numero, so each call prints both
        // stored rides one after the other.
        Log.i("DADOS<-", "-> CORRIDA DOIS  CORRIDA json= " + ReadWriter.ler("KEY_CORRIDA_JSON", context, ""));
        Log.i("DADOS<-", "-> CORRIDA DOIS CORRIDA_2 json= " + ReadWriter.ler("KEY_CORRIDA_JSON_2", context, ""));
        return numero == CORRIDA_1 ?  ReadWriter.ler("KEY_CORRIDA_JSON", context, "") : ReadWriter.ler("KEY_CORRIDA_JSON_2", context, "");
    }
    /**
     * Stores json verbatim for the slot without checking it. A malformed string makes every JSON
     * getter for that slot return its default until the text is replaced.
     */
    public static void setCorridaJson(Context context, String json, int numero) {
        if (numero == CORRIDA_1) {
            ReadWriter.grava("KEY_CORRIDA_JSON", json, context);
        } else {
            ReadWriter.grava("KEY_CORRIDA_JSON_2", json, context);
        }
    }

    /**
     * Started flag of the chosen slot. It is stored separately from the accepted flag, so the two
     * can hold any combination.
     */
    public static boolean getCorridaIniciada(Context context,int numero) {
        return numero == CORRIDA_1 ?  ReadWriter.lerBoolean("KEY_CORRIDA_INICIADA", context,false) : ReadWriter.lerBoolean("KEY_CORRIDA_INICIADA_2", context,false);
    }

    /**
     * Any numero other than CORRIDA_1 writes the _2 key, so an unexpected slot number overwrites
     * the second ride's flag instead of failing.
     */
    public static void setCorridaIniciada(Context context,boolean viagemIniciada, int numero) {
        if (numero == CORRIDA_1) {
            ReadWriter.gravaBoolean("KEY_CORRIDA_INICIADA", viagemIniciada, context);
        } else {
            ReadWriter.gravaBoolean("KEY_CORRIDA_INICIADA_2", viagemIniciada, context);
        }
    }

    /**
     * One position is shared by both rides: no numero is taken, so writing it for one ride
     * replaces the value the other ride reads.
     */
    public static void setCorridaPosCorridaMultipla(Context context,int pos){
        ReadWriter.grava("KEY_CORRIDA_POS_MULTIPLA",pos,context);
    }

    /**
     * Reads the shared position through lerInt, which is given no default argument here, so the
     * result for a key never written is whatever ReadWriter returns.
     */
    public static int getCorridaPosCorridaMultipla(Context context){
        return ReadWriter.lerInt("KEY_CORRIDA_POS_MULTIPLA",context);
    }

    /**
     * Accepted flag of the chosen slot, read from KEY_CORRIDA_ACEITA or KEY_CORRIDA_ACEITA_2
     * depending on numero.
     */
    public static boolean getCorridaAceita(Context context,int numero) {
        return numero == CORRIDA_1 ? ReadWriter.lerBoolean("KEY_CORRIDA_ACEITA", context, false) : ReadWriter.lerBoolean("KEY_CORRIDA_ACEITA_2", context, false);
    }
    public static void setCorridaAceita(Context context,boolean viagemAceita, int numero) {
        if (numero == CORRIDA_1) {
            ReadWriter.gravaBoolean("KEY_CORRIDA_ACEITA", viagemAceita, context);
        } else {
            ReadWriter.gravaBoolean("KEY_CORRIDA_ACEITA_2", viagemAceita, context);
        }
    }

    /**
     * Shared count with no slot parameter, stored through the int overload of grava and read back
     * with lerInt.
     */
    public static void setQuantidadeCorridaColetaLocalidade(Context context,int quantidade){
        ReadWriter.grava("KEY_QUANTIDADE_CORRIDA_COLETADA",quantidade,context);
    }

    public static int getQuantidadeCorridaColetaLocalidade(Context context){
        return ReadWriter.lerInt("KEY_QUANTIDADE_CORRIDA_COLETADA",context);
    }

    /**
     * Shared pickup locality text. It is stored under the key spelled KEY_COLETA_LOCALIADE, and
     * the getter must use exactly the same spelling to read the same entry.
     */
    public static void setCorridaColetaLocalidade(Context context,String localidade){
        ReadWriter.grava("KEY_COLETA_LOCALIADE",localidade,context);
    }

    public static String getCorridaColetaLocalidade(Context context){
        return ReadWriter.ler("KEY_COLETA_LOCALIADE",context,"");
    }

    /**
     * Open flag of the notice screen. It is one value for both rides even though its key ends in
     * _2, and it is unrelated to the per-slot _2 keys chosen by numero.
     */
    public static boolean getTelaMensagensAvisoAberta(Context context){
        return ReadWriter.lerBoolean("KEY_TELA_AVISO_CORRIDA_ABERTA_2",context,false);
    }

    public static void setTelaMensagensAvisoAberta(Context context,boolean aberta){
        ReadWriter.gravaBoolean("KEY_TELA_AVISO_CORRIDA_ABERTA_2",aberta,context);
    }

    /**
     * Top-level "value" of the slot's ride. The cast needs a JSON string: a numeric value throws
     * ClassCastException, while a missing key or unparsable text throws JSONException, and both
     * are caught. For {"value":"25.00"} the result is "25.00"; for {"value":25} it is "".
     */
    public static String getValor(Context context,int numero){
        String valor = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context,numero));
            valor = (String) jsonObject.get("value");
            Log.i("DADOS<-", "CORRIDA -> valor = " + valor);
        }catch (Exception e){
        }
        return valor;
    }

    /**
     * Top-level "id" read through getInt, which accepts a number or a numeric string, so both 42
     * and "42" give 42. The result -1 covers an empty slot, unparsable JSON and a missing id
     * alike.
     */
    public static int getId(Context context, int numero){
        int id = -1;
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context,numero));
            id = jsonObject.getInt("id");
            Log.i("DADOS<-", "CORRIDA -> id = " + id);
        }catch (Exception e){
        }
        return id;
    }

    /**
     * Same extraction as the stored-slot version, but on JSON text passed in by the caller, so it
     * needs no Context. "{\"id\":7}" gives 7. Null or "" gives -1, because parsing throws and the
     * catch takes every Exception.
     */
    public static int getId(String json){
        int id = -1;
        try {
            JSONObject jsonObject = new JSONObject(json);
            id = jsonObject.getInt("id");
            Log.i("DADOS<-", "CORRIDA -> id = " + id);
        }catch (Exception e){
        }
        return id;
    }

    /**
     * valueTotal of the first RequestTaxiDrivers entry only, at index 0. getString turns a numeric
     * value into its text, so 12.5 comes back as "12.5". An empty array makes getJSONObject(0)
     * throw, and "" is returned.
     */
    public static String getRequestTaxiDriversValor(Context context,int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context,numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestTaxiDrivers");
            // The array is serialised and parsed again into a separate JSONArray before it is
            // indexed. The entries read are the same as in jsonRequestDrivers; the same step
            // recurs in every array getter below.
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            json = jsonObject2.getString("valueTotal");
            Log.i("DADOS", "CORRIDA RequestTaxiDrivers valueTotal= " + json);
        }catch (Exception e){

        }
        return json;
    }


    /**
     * Company.location.coordinates as a LatLng. The outer try covers parsing and the Company and
     * location lookups, and any failure there leaves LatLng(0,0). The inner try covers only the
     * coordinates text, so a location without usable coordinates still builds a LatLng from the
     * zeros the two doubles started with.
     */
    public static LatLng getEmpresaLocalizacao(Context context,int numero){
        LatLng latLong = new LatLng(0,0);
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context,numero));
            JSONObject jsonCompany = jsonObject.getJSONObject("Company");
            Log.i("DADOS", "CORRIDA Company = " + jsonCompany.toString());
            JSONObject jsonObject2 = new JSONObject(jsonCompany.toString());
            JSONObject jsonLocalizaacao = jsonObject2.getJSONObject("location");
            Log.i("DADOS", "CORRIDA Localizacao = " + jsonLocalizaacao.toString());
            double latitude = 0, longitude =0;
            try {
                // The coordinates array is turned into text and split by hand. "[-23.55,-46.63]"
                // loses its brackets to become "-23.55,-46.63" and splits into two parts: the
                // first becomes latitude -23.55 and the second longitude -46.63. With a single
                // element, latitude is set before cordenadas[1] throws, which gives LatLng(lat,
                // 0).
                String jsonCoordenadas = jsonLocalizaacao.get("coordinates").toString();
                String valor = jsonCoordenadas.replace("[","").replace("]","");
                String[] cordenadas = valor.split(",");
                latitude = Double.parseDouble(cordenadas[0]);
                longitude = Double.parseDouble(cordenadas[1]);
                Log.i("DADOS", "CORRIDA Latitude  = " + latitude);
                Log.i("DADOS", "CORRIDA Longitude = " + longitude);
            }catch (Exception e){}
            // LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so
            // out-of-range parsed numbers are adjusted here rather than rejected.
            latLong = new LatLng(latitude,longitude);
        }catch (Exception e){
        }
        return latLong;
    }

    /**
     * Company.socialName as a string. It returns "" when the slot text, the Company object or the
     * key is missing, and also when the value is JSON null or not a string, because the cast then
     * throws ClassCastException.
     */
    public static String getEmpresaNomeSocial(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonCompany = jsonObject.getJSONObject("Company");
            Log.i("DADOS<-", "CORRIDA Company name = " +jsonCompany.toString());
            json = (String) jsonCompany.get("socialName");
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Prefers Company.fantasy and falls back to socialName when the first lookup or cast throws.
     * That includes a fantasy of JSON null, which get returns as JSONObject.NULL and which then
     * fails the String cast. If socialName fails as well, the outer catch logs the error and "" is
     * returned.
     */
    public static String getEmpresaNomeFantasia(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonCompany = jsonObject.getJSONObject("Company");
            Log.i("DADOS<-", "CORRIDA Company fantasy = " +jsonCompany.toString());
            try {
                json = (String) jsonCompany.get("fantasy");
            }catch (Exception e1){
                json = (String) jsonCompany.get("socialName");
            }
        }catch (Exception e){
            Log.i("DADOS<-", "CORRIDA Company fantasy  erro = " +e);
        }
        return json;
    }

    /**
     * Same Company lookup as getEmpresaNomeSocial, reading "responsible". The String cast means
     * any value that is not a string gives "" rather than its text.
     */
    public static String getEmpresaResponsavel(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonCompany = jsonObject.getJSONObject("Company");
            Log.i("DADOS", "CORRIDA Company responsible = " + jsonCompany.toString());
            json = (String) jsonCompany.get("responsible");
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Reads Company.phone with a String cast, so a phone sent as a JSON number comes back as ""
     * instead of its digits.
     */
    public static String getEmpresaTelefone(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonCompany = jsonObject.getJSONObject("Company");
            Log.i("DADOS<-", "CORRIDA Company phone = " + jsonCompany.toString());
            json = (String) jsonCompany.get("phone");
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Company.address with the same cast rule: the value must be a JSON string, or the result is
     * "".
     */
    public static String getEmpresaEndereco(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonCompany = jsonObject.getJSONObject("Company");
            Log.i("DADOS", "CORRIDA Company address= " + jsonCompany.toString());
            json = (String) jsonCompany.get("address");
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Company.number through a String cast, so a house number sent as a JSON number such as 120
     * yields "", while "120" yields "120".
     */
    public static String getEmpresaNumero(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonCompany = jsonObject.getJSONObject("Company");
            Log.i("DADOS", "CORRIDA Company number= " + jsonCompany.toString());
            json = (String) jsonCompany.get("number");
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Company.district, read the same way as the other Company string fields, with "" on any
     * failure.
     */
    public static String getEmpresaBairro(Context context,int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonCompany = jsonObject.getJSONObject("Company");
            Log.i("DADOS", "CORRIDA Company district= " + jsonCompany.toString());
            json = (String) jsonCompany.get("district");
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Company.complement. A missing key throws in get and is caught, so an address without a
     * complement gives "".
     */
    public static String getEmpresaComplemento(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonCompany = jsonObject.getJSONObject("Company");
            Log.i("DADOS", "CORRIDA Company complement= " + jsonCompany.toString());
            json = (String) jsonCompany.get("complement");
        }catch (Exception e){
        }
        return json;
    }

    /**
     * originAddresses of the delivery at index pos in RequestDeliveries. pos must be between 0 and
     * getServicoEntregaTotalDestinos minus one; outside that range getJSONObject throws, the error
     * is logged and "" is returned. Unlike the Company getters, getString here also accepts
     * numbers and converts them to text.
     */
    public static String getServicoEntregaEnderecoOrigem(Context context,int pos,int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(pos);
            json = jsonObject2.getString("originAddresses");
            Log.i("DADOS", "CORRIDA RequestDeliveries originAddresses= " + json);
        }catch (Exception e){
            Log.i("DADOS", "CORRIDA RequestDeliveries originAddresses= erro = " + e);

        }
        return json;
    }

    /**
     * originAddresses of the first RequestTaxiDrivers entry; any further entries are never read by
     * the taxi getters.
     */
    public static String getServicoTaxiEnderecoOrigem(Context context,int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestTaxiDrivers");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            json = jsonObject2.getString("originAddresses");
            Log.i("DADOS", "CORRIDA RequestTaxiDrivers originAddresses= " + json);
        }catch (Exception e){
        }
        return json;
    }

    /**
     * details of the first RequestTaxiDrivers entry, converted to text by getString; "" if the
     * array is empty or the key is missing.
     */
    public static String getServicoTaxiEnderecoDestinoDetalhes(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestTaxiDrivers");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            json = jsonObject2.getString("details");
            Log.i("DADOS", "CORRIDA RequestTaxiDrivers details= " + json);
        }catch (Exception e){
        }
        return json;
    }

    /**
     * id of the first RequestTaxiDrivers entry, which is separate from the top-level ride id
     * returned by getId. On failure it returns -1, and the catch logs that -1 rather than the
     * exception.
     */
    public static int  getServicoTaxiIdv(Context context, int numero){
        int jsonId = -1;
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestTaxiDrivers");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            jsonId = jsonObject2.getInt("id");
            Log.i("DADOS", "CORRIDA TaxiId id= " + jsonId);
        }catch (Exception e){
            Log.i("DADOS", "CORRIDA TaxiId erro id= " + jsonId);
        }
        return jsonId;
    }

    /**
     * id of the delivery at index 0 only, however many deliveries the array holds. -1 is returned,
     * and logged, when the array is missing or empty.
     */
    public static int getServicoDeEntregaIdv(Context context, int numero){
        int jsonId = -1;
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            jsonId = jsonObject2.getInt("id");
            Log.i("DADOS", "CORRIDA RequestDeliveries id= " + jsonId);
        }catch (Exception e){
            Log.i("DADOS", "CORRIDA RequestDeliveries erro id= " + jsonId);

        }
        return jsonId;
    }

    /**
     * details of the delivery at positionPedido; an index outside the array throws and yields "".
     */
    public static String getServicoEntregaEnderecoDestinoDetalhes(Context context, int positionPedido, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            json = jsonObject2.getString("details");
            Log.i("DADOS", "CORRIDA RequestDeliveries details= " + json);
        }catch (Exception e){
        }
        return json;
    }
    /**
     * destinationAddresses of the delivery at positionPedido, with the same index range as the
     * other delivery getters.
     */
    public static String getServicoEntregaEnderecoDestino(Context context, int positionPedido,int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            json = jsonObject2.getString("destinationAddresses");
            Log.i("DADOS", "CORRIDA RequestDeliveries destinationAddresses= " + json);
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Number of entries in RequestDeliveries, which sets the valid positionPedido range of the
     * delivery getters: 0 up to this value minus one. An empty slot, unparsable text or a missing
     * key returns 0, the same as an empty array, so 0 always means there is no valid index.
     */
    public static int getServicoEntregaTotalDestinos(Context context,int numero){
        int lenght = 0;
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            lenght = jsonArray.length();
            Log.i("DADOS", "CORRIDA Total pedidos value" + lenght);
        }catch (Exception e){
            Log.i("DADOS", "CORRIDA erro Total pedidos value" + lenght);
        }
        return lenght;
    }

    /**
     * destinationAddresses of the first RequestTaxiDrivers entry, or "" on any failure.
     */
    public static String getServicoTaxiEnderecoDestino(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestTaxiDrivers");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            json = jsonObject2.getString("destinationAddresses");
            Log.i("DADOS", "CORRIDA RequestTaxiDrivers destinationAddresses= " + json);
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Turns typePayment of the first taxi entry into a display suffix with a leading space: 1
     * gives " (Dinheiro)", 2 gives " (Cartão)" and 3 gives " (Voucher)". Any other code, a missing
     * key or unparsable text leaves "", so the result can be appended to other text without a
     * check.
     */
    public static String getServicoTaxiTipoPagamento(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestTaxiDrivers");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            int typePayment = jsonObject2.getInt("typePayment");
            Log.i("DADOS", "CORRIDA RequestTaxiDrivers typePayment= " + typePayment);
            if(typePayment == 1)json = " (Dinheiro)";
            else if(typePayment == 2)json = " (Cartão)";
            else if(typePayment == 3)json = " (Voucher)";
            Log.i("DADOS", "CORRIDA RequestTaxiDrivers typePayment= " + json);
        }catch (Exception e){
        }
        return json;
    }

    /**
     * The same typePayment field returned as decimal text, so code 2 returns "2". Failures keep
     * the initial 0, so "0" means either code 0 or no readable value.
     */
    public static String getServicoTaxiTipoPagamentoNumero(Context context, int numero){
        int typePayment = 0;
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestTaxiDrivers");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            typePayment = jsonObject2.getInt("typePayment");
            Log.i("DADOS", "CORRIDA RequestTaxiDrivers typePayment=" + typePayment);
        }catch (Exception e){
        }
        return typePayment +"";
    }


    /**
     * Delivery version of the payment label, reading the entry at positionPedido; it uses the same
     * code-to-suffix mapping and the same "" for unknown codes.
     */
    public static String getServicoEntregaTipoPagamento(Context context, int positionPedido, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            int typePayment = jsonObject2.getInt("typePayment");
            Log.i("DADOS", "CORRIDA RequestDeliveries typePayment= " + typePayment);
            if(typePayment == 1)json = " (Dinheiro)";
            else if(typePayment == 2)json = " (Cartão)";
            else if(typePayment == 3)json = " (Voucher)";
            Log.i("DADOS", "CORRIDA RequestDeliveries typePayment= " + json);
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Delivery typePayment at positionPedido as text, with "0" when the index, key or JSON is
     * unusable.
     */
    public static String getServicoEntregaTipoPagamentoNumero(Context context, int positionPedido, int numero){
        int typePayment = 0;
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            typePayment = jsonObject2.getInt("typePayment");
            Log.i("DADOS", "CORRIDA RequestDeliveries typePayment=" + typePayment);
        }catch (Exception e){
        }
        return typePayment+"";
    }

    /**
     * pointFinish of the delivery at positionPedido, with the same bracket-strip-and-split
     * coordinate parsing as getEmpresaLocalizacao. A missing pointFinish or a bad index gives
     * LatLng(0,0).
     */
    public static LatLng getServicoEntregaCoordenadaDestino(Context context,int positionPedido,int numero){
        LatLng latLong = new LatLng(0,0);
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            JSONObject jsonLocalizaacao = jsonObject2.getJSONObject("pointFinish");
            Log.i("DADOS", "CORRIDA pointFinish = " + jsonLocalizaacao.toString());
            double latitude = 0, longitude =0;
            try {
                String jsonCoordenadas = jsonLocalizaacao.get("coordinates").toString();
                String valor = jsonCoordenadas.replace("[","").replace("]","");
                String[] cordenadas = valor.split(",");
                latitude = Double.parseDouble(cordenadas[0]);
                longitude = Double.parseDouble(cordenadas[1]);
                Log.i("DADOS", "CORRIDA  pointFinish  Latitude  = " + latitude);
                Log.i("DADOS", "CORRIDA pointFinish  Longitude = " + longitude);
            }catch (Exception e){}
            Log.i("DADOS", "CORRIDA  B pointFinish  Latitude  = " + latitude);
            Log.i("DADOS", "CORRIDA B pointFinish  Longitude = " + longitude);
            latLong = new LatLng(latitude,longitude);
        }catch (Exception e){}
        return latLong;
    }

    /**
     * AddressClient.complement of the delivery at positionPedido. Both the nested AddressClient
     * object and its key must exist; otherwise "" is returned.
     */
    public static String getAddressClientComplement(Context context,int positionPedido,int numero){
        String complement = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            JSONObject jsonAddressClient = jsonObject2.getJSONObject("AddressClient");
            Log.i("DADOS", "CORRIDA AddressClient = " + jsonAddressClient.toString());
            complement = jsonAddressClient.getString("complement");
            Log.i("DADOS", "CORRIDA complement = " + complement);
        }catch (Exception e){

        }
        return complement;
    }

    /**
     * AddressClient.referencePoint of the delivery at positionPedido, converted to text by
     * getString; "" when either level is missing.
     */
    public static String getAddressClientReferencePoint(Context context,int positionPedido,int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            JSONObject jsonAddressClient = jsonObject2.getJSONObject("AddressClient");
            Log.i("DADOS", "CORRIDA AddressClient = " + jsonAddressClient.toString());
            json = jsonAddressClient.getString("referencePoint");
            Log.i("DADOS", "CORRIDA complement = " + json);
        }catch (Exception e){

        }
        return json;
    }

    /**
     * ClientCompany.name of the delivery at positionPedido, taken from the delivery entry rather
     * than from the top-level Company object.
     */
    public static String getClientCompanyName(Context context, int positionPedido, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            JSONObject jsonClientCompany = jsonObject2.getJSONObject("ClientCompany");
            Log.i("DADOS", "CORRIDA ClientCompany = " + jsonClientCompany.toString());
            json = jsonClientCompany.getString("name");
            Log.i("DADOS", "CORRIDA ClientCompany name  = " + json);
        }catch (Exception e){

        }
        return json;
    }

    /**
     * Reads details from the first RequestTaxiDrivers entry, the same value that
     * getServicoTaxiEnderecoDestinoDetalhes returns.
     */
    public static String getDetails(Context context, int positionPedido, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestTaxiDrivers");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            json = jsonObject2.getString("details");
            Log.i("DADOS", "CORRIDA Details = " + json);
        }catch (Exception e){

        }
        return json;
    }



    /**
     * pointInit of the delivery at positionPedido as a LatLng. Coordinates that are missing or
     * cannot be split keep their zeros, and a coordinates array with one element gives longitude
     * 0.
     */
    public static LatLng getServicoEntregaCoordenadaOrigem(Context context,int positionPedido,int numero){
        LatLng latLong = new LatLng(0,0);
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            JSONObject jsonLocalizaacao = jsonObject2.getJSONObject("pointInit");
            Log.i("DADOS", "CORRIDA pointInit = " + jsonLocalizaacao.toString());
            double latitude = 0, longitude =0;
            try {
                String jsonCoordenadas = jsonLocalizaacao.get("coordinates").toString();
                String valor = jsonCoordenadas.replace("[","").replace("]","");
                String[] cordenadas = valor.split(",");
                latitude = Double.parseDouble(cordenadas[0]);
                longitude = Double.parseDouble(cordenadas[1]);
                Log.i("DADOS", "CORRIDA pointInit  Latitude  = " + latitude);
                Log.i("DADOS", "CORRIDA pointInit Longitude = " + longitude);
            }catch (Exception e){}
            Log.i("DADOS", "CORRIDA  B pointInit  Latitude  = " + latitude);
            Log.i("DADOS", "CORRIDA B pointInit  Longitude = " + longitude);
            latLong = new LatLng(latitude,longitude);
        }catch (Exception e){}
        return latLong;
    }

    /**
     * Origin of the first taxi entry. It logs before and after the lookup, so the log shows both
     * the LatLng(0,0) default and the final value.
     */
    public static LatLng getServicoTaxiCoordenadaOrigem(Context context, int numero){
        LatLng latLong = new LatLng(0,0);
        Log.i("DADOS", "CORRIDA RequestTaxiDrivers pointInit A = " + latLong);
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestTaxiDrivers");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            JSONObject jsonLocalizaacao = jsonObject2.getJSONObject("pointInit");
            Log.i("DADOS", "CORRIDA RequestTaxiDrivers pointInit = " + jsonLocalizaacao.toString());
            double latitude = 0, longitude =0;
            try {
                String jsonCoordenadas = jsonLocalizaacao.get("coordinates").toString();
                String valor = jsonCoordenadas.replace("[","").replace("]","");
                String[] cordenadas = valor.split(",");
                latitude = Double.parseDouble(cordenadas[0]);
                longitude = Double.parseDouble(cordenadas[1]);
                Log.i("DADOS", "CORRIDA pointInit  Latitude  = " + latitude);
                Log.i("DADOS", "CORRIDA pointInit Longitude = " + longitude);
            }catch (Exception e){}
            Log.i("DADOS", "CORRIDA  B pointInit  Latitude  = " + latitude);
            Log.i("DADOS", "CORRIDA B pointInit  Longitude = " + longitude);
            latLong = new LatLng(latitude,longitude);
        }catch (Exception e){}
        Log.i("DADOS", "CORRIDA RequestTaxiDrivers pointInit B = " + latLong);
        return latLong;
    }

    /**
     * pointFinish of the first taxi entry. LatLng(0,0) is returned when the slot, the array, the
     * entry or pointFinish is missing.
     */
    public static LatLng getServicoTaxiCoordenadaDestino(Context context, int numero){
        LatLng latLong = new LatLng(0,0);
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestTaxiDrivers");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
            JSONObject jsonLocalizaacao = jsonObject2.getJSONObject("pointFinish");
            Log.i("DADOS", "CORRIDA RequestTaxiDrivers pointFinish = " + jsonLocalizaacao.toString());
            double latitude = 0, longitude =0;
            try {
                String jsonCoordenadas = jsonLocalizaacao.get("coordinates").toString();
                String valor = jsonCoordenadas.replace("[","").replace("]","");
                String[] cordenadas = valor.split(",");
                latitude = Double.parseDouble(cordenadas[0]);
                longitude = Double.parseDouble(cordenadas[1]);
                Log.i("DADOS", "CORRIDA  pointFinish  Latitude  = " + latitude);
                Log.i("DADOS", "CORRIDA pointFinish  Longitude = " + longitude);
            }catch (Exception e){}
            Log.i("DADOS", "CORRIDA  B pointFinish  Latitude  = " + latitude);
            Log.i("DADOS", "CORRIDA B pointFinish  Longitude = " + longitude);
            latLong = new LatLng(latitude,longitude);
        }catch (Exception e){}
        return latLong;
    }

    /**
     * totalOrder of the delivery at positionPedido, as text; getString converts a numeric total
     * such as 30 into "30".
     */
    public static String getServicoEntregaValorTotal(Context context, int positionPedido,int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            json = jsonObject2.getString("totalOrder");
            Log.i("DADOS", "CORRIDA RequestDeliveries totalOrder= " + json);
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Reads valueTotalNew of the delivery at positionPedido and returns "" when the key is absent.
     */
    public static String getServicoEntregaValor(Context context,int positionPedido,int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            json = jsonObject2.getString("valueTotalNew");
            Log.i("DADOS", "CORRIDA RequestDeliveries valueTotal= " + json);
        }catch (Exception e){

        }
        return json;
    }


    /**
     * Parses the fixed text "8 mins" rather than any stored data, so the result is always 8.
     * Removing "mins" before "min" matters: the reverse order would leave "8 s", which parseLong
     * rejects, and 0 would be returned.
     */
    public static BigDecimal getServicoPassageiroTempo(Context context){
        String json = "8 mins";
        BigDecimal bigMinutos = new BigDecimal(0);
        try {
            json = json.replace("mins","").replace("min","").trim();
            long minutos = Long.parseLong(json);
            bigMinutos = new BigDecimal(minutos);
            Log.i("DADOS", "CORRIDA ServicoPassageiro = " + bigMinutos);
        }catch (Exception e){
        }
        return bigMinutos;
    }


    /**
     * valueReceive of the delivery at positionPedido, as text, or "" on any failure.
     */
    public static String getServicoEntregaValorARecever(Context context, int positionPedido, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            json = jsonObject2.getString("valueReceive");
            Log.i("DADOS", "CORRIDA RequestDeliveries valueReceive= " + json);
        }catch (Exception e){
        }
        return json;
    }

    /**
     * change of the delivery at positionPedido. getString returns "null" for a JSON null value
     * only if the key maps to a non-null object; a missing key throws, and "" is returned.
     */
    public static String getServicoEntregaTroco(Context context, int positionPedido, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONArray jsonRequestDrivers = jsonObject.getJSONArray("RequestDeliveries");
            JSONArray jsonArray = new JSONArray(jsonRequestDrivers.toString());
            JSONObject jsonObject2 = jsonArray.getJSONObject(positionPedido);
            json = jsonObject2.getString("change");
            Log.i("DADOS", "CORRIDA RequestDeliveries change= " + json);
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Joins User.ddd and User.number as integers, then applies the mask. ddd 11 and number
     * 987654321 give "11987654321", which FuncoesAndroid.formatString receives with "(##)
     * #####-####". Because both parts go through getInt, a leading zero in either is dropped
     * before they are joined.
     */
    public static String getUsuarioTelefone(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonUser = jsonObject.getJSONObject("User");
            Log.i("DADOS<-", "CORRIDA PHONE User = " + jsonUser.toString());
            int number = jsonUser.getInt("number");
            String phone = "" +jsonUser.getInt("ddd") +number;
            json = FuncoesAndroid.formatString(phone, "(##) #####-####");
            Log.i("DADOS<-", "CORRIDA PHONE User phone = " + json);
        }catch (Exception e){
        }
        return json;
    }

    /**
     * User.name through a String cast, so a name that is not a JSON string, or JSON null, gives
     * "".
     */
    public static String getUsuarioNome(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonUser = jsonObject.getJSONObject("User");
            Log.i("DADOS<-", "CORRIDA NAME User = " + jsonUser.toString());
            json = (String) jsonUser.get("name");
            Log.i("DADOS<-", "CORRIDA NAME User name = " + jsonUser.toString());
        }catch (Exception e){
        }
        return json;
    }

    /**
     * User.id, which is distinct from the top-level ride id returned by getId; -1 when User or its
     * id is missing.
     */
    public static int getUsuarioId(Context context, int numero){
        int id = -1;
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonUser = jsonObject.getJSONObject("User");
            Log.i("DADOS<-", "CORRIDA ID User = " + jsonUser.toString());
            id = jsonUser.getInt("id");
            Log.i("DADOS<-", "CORRIDA ID User id = " + jsonUser.toString());
        }catch (Exception e){
        }
        return id;
    }

    /**
     * The whole User object serialised back to JSON text, which can be parsed again with new
     * JSONObject. "" is returned when the slot has no User object.
     */
    public static String getUsuario(Context context, int numero){
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject(getCorridaJson(context, numero));
            JSONObject jsonUser = jsonObject.getJSONObject("User");
            Log.i("DADOS<-", "CORRIDA Usuario A User = " + jsonUser.toString());
            json = jsonUser.toString();
            Log.i("DADOS<-", "CORRIDA Usuario B User = " + jsonUser.toString());
        }catch (Exception e){
        }
        return json;
    }

    /**
     * Per-slot completed-rides text, stored verbatim; any numero other than CORRIDA_1 writes the
     * _2 key.
     */
    public static void setCorridasEfetuadas(Context context,String json,int numero) {
        if (numero == CORRIDA_1) {
            ReadWriter.grava("KEY_CORRIDAS_EFETUADAS", json, context);
        } else {
            ReadWriter.grava("KEY_CORRIDAS_EFETUADAS_2", json, context);
        }
    }

    /**
     * Reads the completed-rides text of the slot with "" passed to ler, with no parsing or
     * validation.
     */
    public static String getCorridasEfetuadas(Context context,int numero){
        return numero == CORRIDA_1 ? ReadWriter.ler("KEY_CORRIDAS_EFETUADAS",context, "") : ReadWriter.ler("KEY_CORRIDAS_EFETUADAS_2",context, "");
    }

    /**
     * Shared last pickup locality with no slot parameter, so both rides read and overwrite the
     * same value.
     */
    public static void setUltimaCorridaColetaLocalidade(Context context,String localidade){
        ReadWriter.grava("KEY_ULTIMA_CORRIDA_COLETADA",localidade,context);
    }
    public static String getUltimaCorridaColetaLocalidade(Context context){
        return ReadWriter.ler("KEY_ULTIMA_CORRIDA_COLETADA",context,"");
    }

    /**
     * One waypoints string shared by both slots; a later write for either ride replaces it
     * completely.
     */
    public static void setWaypointsColetado(Context context,String json) {
        ReadWriter.grava("KEY_WAYPOINTS", json, context);
    }

    public static String getWaypointsColetado(Context context){
        return ReadWriter.ler("KEY_WAYPOINTS",context,"");
    }

    /**
     * Shared received-response flag, stored under a single key for both rides.
     */
    public static boolean getRespostaRecebidaCorrida(Context context){
        return ReadWriter.lerBoolean("KEY_RESPOSTA_RECEBIDA_CORRIDA",context,false);
    }

    public static void setRespostaRecebidaCorrida(Context context,boolean analisada){
        ReadWriter.gravaBoolean("KEY_RESPOSTA_RECEBIDA_CORRIDA",analisada,context);

    }
}
