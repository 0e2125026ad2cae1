/*
 * Reads fields of one ride record that is kept as a single JSON string in persistent storage.
 * setCorridaJson stores the text under one key, and the parsing getters fetch it again through
 * getCorridaJson on every call, parse it afresh and walk down to one value under "Company",
 * "User", "RequestTaxiDrivers" or "RequestDeliveries". Nothing is cached, so a getter always sees
 * the text most recently stored. Every getter except getCorridaJson catches all exceptions and
 * returns a default instead ("", -1, 0 or a 0,0 LatLng), so callers cannot tell a missing field
 * from an empty one. Taxi getters read element 0 of their array, while delivery getters take a
 * zero-based position.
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

public class DadosFinaisCorrida {

    /**
     * Returns the stored ride JSON text, passing "" as the third argument to ReadWriter.ler.
     * Storage is read twice here, once for the log line and once for the return value. Every
     * parsing getter below starts from this text, so text that does not parse as a JSON object
     * makes each of them fall back to its default.
     */
    public static String getCorridaJson (Context ctx){
        Log.i("DADOS<-","CORRIDA json= "+ ReadWriter.ler("KEY_DADOS_FINAIS_CORRIDA_JSON",ctx,""));
        return ReadWriter.ler("KEY_DADOS_FINAIS_CORRIDA_JSON",ctx,"");
    }

    /**
     * Overwrites the whole document under the same key that getCorridaJson reads. Nothing is
     * merged, so one call replaces every field the getters can see.
     */
    public static void setCorridaJson(Context ctx,String valor){
        ReadWriter.grava("KEY_DADOS_FINAIS_CORRIDA_JSON",valor,ctx);
    }

    /**
     * Reads the top-level "value". The (String) cast throws ClassCastException for a non-string
     * value, and that exception is caught. So {"value":12.5} yields "", while {"value":"12.5"}
     * yields "12.5".
     */
    public static String getValor(Context ctx){
        String valor="";
        try {
            JSONObject json = new JSONObject(getCorridaJson(ctx));
            valor=(String)json.get("value");
            Log.i("DADOS<-","CORRIDA -> valor = "+valor);
        }catch (Exception e){}
        return valor;
    }

    /**
     * Reads "valueTotal" from the first taxi request. Unlike the getters that cast with (String),
     * getString turns numbers into text, so {"valueTotal":30} gives "30". An empty array makes
     * getJSONObject(0) throw, and "" is returned.
     */
    public static String getRequestTaxiDriversValor(Context context){
        String temp="";
        try {

            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestTaxiDrivers");
            // The array is parsed again from its text form, and the lookups below read that copy.
            // The same step appears in every array getter in this class.
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject = arr.getJSONObject(0);
            temp=jsonObject.getString("valueTotal");
            Log.i("DADOS","CORRIDA RequestTaxiDrivers valueTotal= "+temp);

        } catch (Exception e) {}
        return temp;
    }

    /**
     * Returns Company.location.coordinates as a LatLng. It stays 0,0 if the stored text, Company
     * or location cannot be read, because those failures skip the assignment below.
     */
    public static LatLng getEmpresaLocalizacao(Context context){
        LatLng temp= new LatLng(0,0);
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("Company");
            Log.i("DADOS","CORRIDA Company = "+jsonObject.toString());
            JSONObject jsonLoc =new JSONObject(jsonObject.toString()).getJSONObject("location");
            Log.i("DADOS","CORRIDA Localizacao = "+jsonLoc.toString());
            double latitude = 0;
            double longitude= 0;
            try{
                // The coordinates value is turned into text, for example "[1.5,2.5]". The brackets
                // are stripped to give "1.5,2.5", and the result is split on commas. Element 0
                // becomes latitude (1.5) and element 1 becomes longitude (2.5); any further
                // elements are ignored. The later point getters parse coordinates the same way.
                String coordinatesString=jsonLoc.get("coordinates").toString();
                coordinatesString=coordinatesString.replace("[","");
                coordinatesString=coordinatesString.replace("]","");
                String[] coordiantes=coordinatesString.split(",");
                latitude = Double.parseDouble(coordiantes[0]);
                longitude = Double.parseDouble(coordiantes[1]);
                Log.i("DADOS","CORRIDA Latitude  = "+latitude);
                Log.i("DADOS","CORRIDA Longitude = "+longitude);
            }catch (Exception e){}
            // whatever was parsed before a failure is kept
            temp=new LatLng(latitude,longitude);
        }catch (Exception e){}
        return temp;
    }

    /**
     * The Company string getters from here on share one shape: parse the text, take "Company", log
     * the whole object, and cast one field with (String). A missing Company, a missing key, a JSON
     * null or a numeric value all end in "", because get throws or the cast fails.
     */
    public static String getEmpresaNomeSocial(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("Company");
            Log.i("DADOS<-","CORRIDA Company name = "+jsonObject.toString());
            temp=(String)jsonObject.get("socialName");
        }catch (Exception e){}
        return temp;
    }

    public static String getEmpresaNomeFantasia(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("Company");
            Log.i("DADOS<-","CORRIDA Company fantasy = "+jsonObject.toString());
            temp=(String)jsonObject.get("fantasy");
        }catch (Exception e){}
        return temp;
    }

    public static String getEmpresaResponsavel(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("Company");
            Log.i("DADOS","CORRIDA Company responsible = "+jsonObject.toString());
            temp=(String)jsonObject.get("responsible");
        }catch (Exception e){}
        return temp;
    }


    /**
     * "phone" must be a JSON string, so a phone stored as a number returns "". getUsuarioTelefone,
     * by contrast, reads the User phone fields with getInt.
     */
    public static String getEmpresaTelefone(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("Company");
            Log.i("DADOS<-","CORRIDA Company phone = "+jsonObject.toString());
            temp=(String)jsonObject.get("phone");
        }catch (Exception e){}
        return temp;
    }

    public static String getEmpresaEndereco(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("Company");
            Log.i("DADOS","CORRIDA Company address= "+jsonObject.toString());
            temp=(String)jsonObject.get("address");
        }catch (Exception e){}
        return temp;
    }

    /**
     * "number" must also be a JSON string, so {"number":120} yields "" rather than "120".
     */
    public static String getEmpresaNumero(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("Company");
            Log.i("DADOS","CORRIDA Company number= "+jsonObject.toString());
            temp=(String)jsonObject.get("number");
        }catch (Exception e){}
        return temp;
    }

    public static String getEmpresaBairro(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("Company");
            Log.i("DADOS","CORRIDA Company district= "+jsonObject.toString());
            temp=(String)jsonObject.get("district");
        }catch (Exception e){}
        return temp;
    }

    public static String getEmpresaComplemento(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("Company");
            Log.i("DADOS","CORRIDA Company complement= "+jsonObject.toString());
            temp=(String)jsonObject.get("complement");
        }catch (Exception e){}
        return temp;
    }

    /**
     * Reads "originAddresses" of the delivery at position. Valid positions run from 0 to
     * getServicoEntregaTotalDestinos minus one. A negative or too-large position makes
     * getJSONObject throw, and "" is returned. getString returns a nested object or array as its
     * JSON text.
     */
    public static String getServicoEntregaEnderecoOrigem(Context context,int position){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestDeliveries");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject = arr.getJSONObject(position);
            temp=jsonObject.getString("originAddresses");
            Log.i("DADOS","CORRIDA RequestDeliveries originAddresses= "+temp);

        } catch (Exception e) {}
        return temp;
    }

    /**
     * Taxi counterpart of the delivery origin getter. It has no position parameter and reads
     * element 0, so later entries of "RequestTaxiDrivers" are not reached by any getter in this
     * class.
     */
    public static String getServicoTaxiEnderecoOrigem(Context context){
        String temp="";
        try {

            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestTaxiDrivers");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject = arr.getJSONObject(0);
            temp=jsonObject.getString("originAddresses");
            Log.i("DADOS","CORRIDA RequestTaxiDrivers originAddresses= "+temp);

        } catch (Exception e) {}
        return temp;
    }

    /**
     * Same lookup as the delivery origin getter, but reads "destinationAddresses". The position
     * rules and the "" fallback are the same.
     */
    public static String getServicoEntregaEnderecoDestino(Context context,int position){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestDeliveries");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject = arr.getJSONObject(position);
            temp=jsonObject.getString("destinationAddresses");
            Log.i("DADOS","CORRIDA RequestDeliveries destinationAddresses= "+temp);

        } catch (Exception e) {}
        return temp;
    }

    /**
     * Counts the entries in "RequestDeliveries", which gives the upper bound for the position
     * getters. It is 0 when the array or the whole document is missing or unparsable, so a loop
     * from 0 to this count runs no times in that case.
     */
    public static int getServicoEntregaTotalDestinos(Context context){
        int temp=0;
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestDeliveries");
            JSONArray arr=new JSONArray(array.toString());
            temp=arr.length();
            Log.i("DADOS","CORRIDA Total pedidos value"+temp);

        } catch (Exception e) {}
        return temp;
    }

    /**
     * Reads "destinationAddresses" from taxi element 0. An empty array or a missing key gives "".
     */
    public static String getServicoTaxiEnderecoDestino(Context context){
        String temp="";
        try {

            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestTaxiDrivers");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject = arr.getJSONObject(0);
            temp=jsonObject.getString("destinationAddresses");
            Log.i("DADOS","CORRIDA RequestTaxiDrivers destinationAddresses= "+temp);

        } catch (Exception e) {}
        return temp;
    }

    /**
     * Maps typePayment of taxi element 0 to a label with a leading space, ready to append after
     * other text: 1 gives " (Dinheiro)", 2 gives " (Cartão)", 3 gives " (Voucher)", and any other
     * code leaves "". getInt also accepts numeric strings, so "2" maps like 2. A non-numeric value
     * throws, and "" is returned.
     */
    public static String getServicoTaxiTipoPagamento(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestTaxiDrivers");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject = arr.getJSONObject(0);
            int type= jsonObject.getInt("typePayment");
            Log.i("DADOS","CORRIDA RequestTaxiDrivers typePayment= "+type);
            if (type==1){
                temp=" (Dinheiro)";
            }else if(type==2){
                temp=" (Cartão)";
            }else if(type==3){
                temp=" (Voucher)";
            }
            Log.i("DADOS","CORRIDA RequestTaxiDrivers typePayment= "+temp);

        } catch (Exception e) {}
        return temp;
    }

    /**
     * Same mapping as the taxi version, applied to the delivery at position. An out-of-range
     * position returns "".
     */
    public static String getServicoEntregaTipoPagamento(Context context,int position){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestDeliveries");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject = arr.getJSONObject(position);
            int type= jsonObject.getInt("typePayment");
            Log.i("DADOS","CORRIDA RequestDeliveries typePayment= "+type);
            if (type==1){
                temp=" (Dinheiro)";
            }else if(type==2){
                temp=" (Cartão)";
            }else if(type==3){
                temp=" (Voucher)";
            }
            Log.i("DADOS","CORRIDA RequestDeliveries typePayment= "+temp);

        } catch (Exception e) {}
        return temp;
    }

    /**
     * Destination point of the delivery at position, read from pointFinish.coordinates. The outer
     * catch covers a bad position or a missing pointFinish and returns 0,0. The inner catch keeps
     * any value already parsed, and the "B" log lines show those final values.
     */
    public static LatLng getServicoEntregaCoordenadaDestino(Context context,int position){
        LatLng temp= new LatLng(0,0);
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestDeliveries");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject =arr.getJSONObject(position).getJSONObject("pointFinish");
            Log.i("DADOS","CORRIDA pointFinish = "+jsonObject.toString());
            double latitude = 0;
            double longitude= 0;
            try{
                String coordinatesString=jsonObject.get("coordinates").toString();
                coordinatesString=coordinatesString.replace("[","");
                coordinatesString=coordinatesString.replace("]","");
                String[] coordiantes=coordinatesString.split(",");
                latitude = Double.parseDouble(coordiantes[0]);
                longitude = Double.parseDouble(coordiantes[1]);
                Log.i("DADOS","CORRIDA "+" pointFinish  Latitude  = "+latitude);
                Log.i("DADOS","CORRIDA pointFinish  Longitude = "+longitude);
            }catch (Exception e){}

            Log.i("DADOS","CORRIDA "+" B pointFinish  Latitude  = "+latitude);
            Log.i("DADOS","CORRIDA B pointFinish  Longitude = "+longitude);

            temp=new LatLng(latitude,longitude);
        }catch (Exception e){}
        return temp;
    }

    /**
     * Origin point of the delivery at position, read from pointInit.coordinates. It follows the
     * same rules as the destination getter: 0,0 when the entry or pointInit is missing, and
     * partial values kept when parsing stops midway.
     */
    public static LatLng getServicoEntregaCoordenadaOrigem(Context context,int position){
        LatLng temp= new LatLng(0,0);
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestDeliveries");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject =arr.getJSONObject(position).getJSONObject("pointInit");
            Log.i("DADOS","CORRIDA pointInit = "+jsonObject.toString());
            double latitude = 0;
            double longitude= 0;
            try{
                String coordinatesString=jsonObject.get("coordinates").toString();
                coordinatesString=coordinatesString.replace("[","");
                coordinatesString=coordinatesString.replace("]","");
                String[] coordiantes=coordinatesString.split(",");
                latitude = Double.parseDouble(coordiantes[0]);
                longitude = Double.parseDouble(coordiantes[1]);
                Log.i("DADOS","CORRIDA pointInit  Latitude  = "+latitude);
                Log.i("DADOS","CORRIDA pointInit Longitude = "+longitude);
            }catch (Exception e){}

            Log.i("DADOS","CORRIDA "+" B pointInit  Latitude  = "+latitude);
            Log.i("DADOS","CORRIDA B pointInit  Longitude = "+longitude);

            temp=new LatLng(latitude,longitude);
        }catch (Exception e){}
        return temp;
    }

    /**
     * Origin of taxi element 0 from pointInit. The LatLng is logged before and after parsing, so
     * the log shows whether the 0,0 default was replaced.
     */
    public static LatLng getServicoTaxiCoordenadaOrigem(Context context){
        LatLng temp= new LatLng(0,0);
        Log.i("DADOS","CORRIDA RequestTaxiDrivers pointInit A = "+temp);
        try {
            double latitude = 0;
            double longitude= 0;
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestTaxiDrivers");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject =arr.getJSONObject(0).getJSONObject("pointInit");
            Log.i("DADOS","CORRIDA RequestTaxiDrivers pointInit = "+jsonObject.toString());
            try{
                String coordinatesString=jsonObject.get("coordinates").toString();
                coordinatesString=coordinatesString.replace("[","");
                coordinatesString=coordinatesString.replace("]","");
                String[] coordiantes=coordinatesString.split(",");
                latitude = Double.parseDouble(coordiantes[0]);
                longitude = Double.parseDouble(coordiantes[1]);
                Log.i("DADOS","CORRIDA pointInit  Latitude  = "+latitude);
                Log.i("DADOS","CORRIDA pointInit Longitude = "+longitude);
            }catch (Exception e){}

            Log.i("DADOS","CORRIDA "+" B pointInit  Latitude  = "+latitude);
            Log.i("DADOS","CORRIDA B pointInit  Longitude = "+longitude);

            temp=new LatLng(latitude,longitude);
        }catch (Exception e){}

        Log.i("DADOS","CORRIDA RequestTaxiDrivers pointInit B = "+temp);
        return temp;
    }

    /**
     * Destination of taxi element 0 from pointFinish. It falls back to 0,0 like the other point
     * getters.
     */
    public static LatLng getServicoTaxiCoordenadaDestino(Context context){
        LatLng temp= new LatLng(0,0);
        try {
            double latitude = 0;
            double longitude= 0;
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestTaxiDrivers");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject =arr.getJSONObject(0).getJSONObject("pointFinish");
            Log.i("DADOS","CORRIDA RequestTaxiDrivers pointFinish = "+jsonObject.toString());
            try{
                String coordinatesString=jsonObject.get("coordinates").toString();
                coordinatesString=coordinatesString.replace("[","");
                coordinatesString=coordinatesString.replace("]","");
                String[] coordiantes=coordinatesString.split(",");
                latitude = Double.parseDouble(coordiantes[0]);
                longitude = Double.parseDouble(coordiantes[1]);
                Log.i("DADOS","CORRIDA "+" pointFinish  Latitude  = "+latitude);
                Log.i("DADOS","CORRIDA pointFinish  Longitude = "+longitude);
            }catch (Exception e){}

            Log.i("DADOS","CORRIDA "+" B pointFinish  Latitude  = "+latitude);
            Log.i("DADOS","CORRIDA B pointFinish  Longitude = "+longitude);

            temp=new LatLng(latitude,longitude);
        }catch (Exception e){}
        return temp;
    }

    /**
     * Reads "totalOrder" of the delivery at position through getString, so a numeric total comes
     * back as text, for example 45.9 becomes "45.9".
     */
    public static String getServicoEntregaValorTotal(Context context,int position){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestDeliveries");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject = arr.getJSONObject(position);
            temp=jsonObject.getString("totalOrder");
            Log.i("DADOS","CORRIDA RequestDeliveries totalOrder= "+temp);

        } catch (Exception e) {}
        return temp;
    }

    /**
     * Strips a minutes suffix and parses the rest as a whole number. "mins" is removed before
     * "min", so the text loses the full word rather than leaving a stray "s" that would make
     * parsing fail. Any leftover text that is not an integer, such as "8.5", makes Long.parseLong
     * throw, and 0 is returned.
     */
    public static BigDecimal getServicoPassageiroTempo(Context context){
        BigDecimal bd = new BigDecimal(0);
        try {
            // Traced: "8 mins" becomes "8 " after the first replace, the second replace finds
            // nothing, trim gives "8", and the result is BigDecimal 8.
            String temp="8 mins";
            temp=temp.replace("mins","");
            temp=temp.replace("min","");
            temp=temp.trim();
            long valuelong = Long.parseLong(temp);
            bd=new BigDecimal(valuelong);
            Log.i("DADOS","CORRIDA ServicoPassageiro = "+bd);
        }catch (Exception e){}
        return bd;
    }

    /**
     * Reads "valueReceive" of the delivery at position through getString. It returns "" when the
     * key or the position is missing.
     */
    public static String getServicoEntregaValorARecever(Context context,int position){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestDeliveries");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject = arr.getJSONObject(position);
            temp=jsonObject.getString("valueReceive");
            Log.i("DADOS","CORRIDA RequestDeliveries valueReceive= "+temp);

        } catch (Exception e) {}
        return temp;
    }

    /**
     * Reads "change" of the delivery at position through getString, with the same position rules
     * and "" fallback.
     */
    public static String getServicoEntregaTroco(Context context,int position){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONArray array = objeto.getJSONArray("RequestDeliveries");
            JSONArray arr=new JSONArray(array.toString());
            JSONObject jsonObject = arr.getJSONObject(position);
            temp=jsonObject.getString("change");
            Log.i("DADOS","CORRIDA RequestDeliveries change= "+temp);

        } catch (Exception e) {}
        return temp;
    }

    /**
     * Builds a phone number from User.ddd and User.number and passes the joined digits to
     * FuncoesAndroid.formatString with the mask shown below. For example, ddd 11 and number
     * 987654321 give "11987654321". Both are read as ints, so leading zeros are lost, and a
     * missing or non-numeric key in either returns "".
     */
    public static String getUsuarioTelefone(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("User");
            Log.i("DADOS<-","CORRIDA PHONE User = "+jsonObject.toString());
            // "number" is read first. If getInt fails here, ddd is never read and the method
            // returns "".
            int phone=jsonObject.getInt("number");
            // The leading "" makes the + operator join the values as text rather than add them,
            // giving 11 and 987654321 as "11987654321" instead of a sum.
            String temp_tel=""+jsonObject.getInt("ddd")+phone;

            temp= FuncoesAndroid.formatString(temp_tel,"(##) #####-####");
            Log.i("DADOS<-","CORRIDA PHONE User phone = "+temp);
        }catch (Exception e){}
        return temp;
    }

    /**
     * Casts User.name with (String), so a non-string name gives "". The second log line prints the
     * whole User object, not the extracted name.
     */
    public static String getUsuarioNome(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("User");
            Log.i("DADOS<-","CORRIDA NAME User = "+jsonObject.toString());
            temp=(String)jsonObject.get("name");
            Log.i("DADOS<-","CORRIDA NAME User name = "+jsonObject.toString());
        }catch (Exception e){}
        return temp;
    }

    /**
     * Returns User.id, or -1 when the text, the User object or a numeric id is missing. getInt
     * also accepts a numeric string such as "42".
     */
    public static int getUsuarioId(Context context){
        int temp=-1;
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("User");
            Log.i("DADOS<-","CORRIDA ID User = "+jsonObject.toString());
            temp=jsonObject.getInt("id");
            Log.i("DADOS<-","CORRIDA ID User id = "+jsonObject.toString());
        }catch (Exception e){}
        return temp;
    }

    /**
     * Returns the User object written back out as JSON text, so a caller can parse it again. It
     * returns "" when the stored text or the User object cannot be read.
     */
    public static String getUsuario(Context context){
        String temp="";
        try {
            JSONObject objeto = new JSONObject(getCorridaJson(context));
            JSONObject jsonObject =objeto.getJSONObject("User");
            Log.i("DADOS<-","CORRIDA Usuario A User = "+jsonObject.toString());
            temp=jsonObject.toString();
            Log.i("DADOS<-","CORRIDA Usuario B User = "+jsonObject.toString());
        }catch (Exception e){}
        return temp;
    }
}
