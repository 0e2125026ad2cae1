/*
 * Keeps the user's vehicles as one JSON array under a single key, plus the index of the chosen
 * vehicle under another key. Field getters take an array index and parse the whole stored array on
 * each call. They return -1, false or an empty string when the text is empty or invalid, the index
 * is out of range or the field is absent. getVeiculo searches the array by id instead of by
 * position. Both setVeiculo overloads append one object and write the whole array back, which
 * needs an array already stored.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.vo.VeiculoVO;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Veiculo {

    /**
     * An empty result makes every new JSONArray below throw, so each getter returns its fallback
     * and both setVeiculo overloads return false.
     */
    public static String getVeiculoJson(Context context ) { return ReadWriter.ler("KEY_VEICULO_JSON", context, ""); }
    public static void setVeiculoJson(Context context, String json) {
        ReadWriter.grava("KEY_VEICULO_JSON", json, context );
    }


    /**
     * Defaults to 0, the first array element, when nothing has been saved.
     */
    public static int getPosicaoVeiculoEscolhido(Context context) { return ReadWriter.lerInt("KEY_POSICAO_VEICULO_ESCOLHIDO", context, 0); }
    /**
     * Stores the index only; nothing checks it against the array length, so an out-of-range value
     * makes the getters return their fallbacks.
     */
    public static void setPosicaoVeiculoEscolhido(Context context, int posicao) {
        ReadWriter.grava("KEY_POSICAO_VEICULO_ESCOLHIDO", posicao, context );
    }


    /**
     * A negative or too-large posicao makes getJSONObject throw inside the try, so -1 is returned;
     * the result is logged either way.
     */
    public static int getId(Context context, int posicao ) {
        int id = -1;
        try {
        JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
            JSONObject jObject = jsonArray.getJSONObject(posicao);
            id = jObject.getInt("id");
        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> id = " + id);
        return id;
    }

    /**
     * getString turns a numeric year into text, so 2019 reads as "2019"; objects appended by the
     * first setVeiculo carry no year and give "".
     */
    public static String getAno(Context context, int posicao ) {
        String ano = "";
        try {
        JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
                ano = jObject.getString("year");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> year= " + ano);
        return ano;
    }

    public static String getPlaca(Context context, int posicao ) {
        String placa = "";
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
               JSONObject jObject = jsonArray.getJSONObject(posicao);
                placa = jObject.getString("plate");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> plate= " + placa);
        return placa;
    }

    public static String getSituacao(Context context, int posicao ) {
        String situacao = "";
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
                situacao = jObject.getString("situation");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> situation= " + situacao);
        return situacao;
    }

    public static String getModelo(Context context, int posicao ) {
        String modelo = "";
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
                modelo = jObject.getString("model");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> model= " + modelo);
        return modelo;
    }

    public static String getMarca(Context context, int posicao ) {
        String marca = "";
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
                marca = jObject.getString("brand");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> brand= " + marca);
        return marca;
    }

    public static String getMarcaAno(Context context, int posicao ) {
        String marcaAno = "";
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
                marcaAno = jObject.getString("brandYear");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> brandYear= " + marcaAno);
        return marcaAno;
    }

    public static String getCor(Context context, int posicao ) {
        String cor = "";
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
                cor = jObject.getString("color");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> color " + cor);
        return cor;
    }

    public static String getUf(Context context, int posicao ) {
        String uf = "";
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
                uf = jObject.getString("uf");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> uf " + uf);
        return uf;
    }
    public static String getCidade(Context context, int posicao ) {
        String cidade = "";
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
                cidade = jObject.getString("city");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> city " + cidade);
        return cidade;
    }
    /**
     * The first setVeiculo stores capacity as an int; getString converts it, so 4 reads as "4".
     */
    public static String getCapacidade(Context context, int posicao ) {
        String capacidade = "";
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
                capacidade = jObject.getString("capacity");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> capacity " + capacidade);
        return capacidade;
    }

    /**
     * getBoolean accepts a JSON boolean or the strings "true"/"false"; any other value or a
     * missing key leaves false.
     */
    public static boolean getInUse(Context context, int posicao ) {
        boolean emUso = false;
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
                emUso = jObject.getBoolean("inUse");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> inUse= " + emUso);
        return emUso;
    }

    public static boolean getStatus(Context context, int posicao ) {
        boolean status = false;
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
                status = jObject.getBoolean("status");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> status= " + status);
        return status;
    }

    /**
     * For objects added by the first setVeiculo, this holds whatever Cadastro.getIdVeiculo
     * returned at that time.
     */
    public static int getIdTipoVeiculo(Context context, int posicao ) {
        int idTipoVeiculo = -1;
        try {
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
                JSONObject jObject = jsonArray.getJSONObject(posicao);
            idTipoVeiculo = jObject.getInt("type_vehicle_id");

        }catch (Exception e){}
        Log.i("DADOS","VEICULO  -> type_vehicle_id= " + idTipoVeiculo);
        return idTipoVeiculo;
    }

    /**
     * For objects added by the first setVeiculo, this is the user_id argument passed to it.
     */
    public static int getIdUsuario(Context context, int posicao ) {
        int id = -1;
        try {
        JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
            JSONObject jObject = jsonArray.getJSONObject(posicao);
            id = jObject.getInt("user_id");
        }catch (Exception e){}
        Log.i("DADOS","VEIUCLO -> user_id= " + id);
        return id;
    }


    /**
     * Searches by the id field rather than by position. Each element's model, plate, brandYear and
     * type_vehicle_id are read before its id is compared. So an element lacking any of them throws
     * and ends the whole search with null, even when a later element matches. Null is also
     * returned for an empty or invalid store or an id not present.
     */
    public static VeiculoVO getVeiculo(Context context, int veiculo_id) {

        try {

            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObject = jsonArray.getJSONObject(i);
                int id = jObject.getInt("id");
                String modelo = jObject.getString("model");
                Log.i("DADOS","SERVICO -> id = " + id);
                Log.i("DADOS","SERVICO  -> modelo = " + modelo);
                String plate = jObject.getString("plate");
                String brandYear = jObject.getString("brandYear");
                int type_vehicle_id = jObject.getInt("type_vehicle_id");

                if (id == veiculo_id) {
                    return new VeiculoVO(id, modelo, plate,modelo, brandYear, type_vehicle_id);
                }

            }
        }catch (Exception e){}

        return null;
    }





    /**
     * Builds a vehicle object from the arguments and appends it to the stored array. inUse and
     * status are always true, and created_at and updated_at get the current time as Date.toString
     * text. type_vehicle_id comes from Cadastro.getIdVeiculo, not from a parameter. Returns true
     * only once the array has been written back.
     */
    public static boolean setVeiculo(Context context, int id, String plate, String situation, String model, String brand, String brandYear, String uf, String cidade, String chassi, int capacidade, int user_id) {

        JSONObject jObject = new JSONObject();
        boolean complete = false;
        try {
            jObject.put("id", id);
            // put with a null value removes the key, so the object ends up with no year entry at
            // all.
            jObject.put("year", null);
            jObject.put("plate", plate);
            jObject.put("situation", situation);
            jObject.put("model", model);
            jObject.put("brand", brand);
            jObject.put("brandYear", brandYear);
            jObject.put("uf", uf);
            jObject.put("city", cidade);
            jObject.put("chassi", chassi);
            jObject.put("capacity", capacidade);
            jObject.put("inUse", true);
            jObject.put("status", true);
            jObject.put("user_id", user_id);
            jObject.put("created_at", new Date().toString());
            jObject.put("updated_at", new Date().toString());
            jObject.put("type_vehicle_id", Cadastro.getIdVeiculo(context));

            // The new object is appended to the stored array, which is then stored again; an
            // empty stored string throws JSONException, so complete stays false.
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
            jsonArray.put(jObject);
            setVeiculoJson(context, jsonArray.toString());
            Log.i("ADD_VEICULO","ADD_VEICULO  -> setJson = " + jsonArray.toString());
            complete = true;

        } catch (JSONException e) {
        }
        return complete;
    }


    /**
     * Parses the given object, appends it to the stored array and stores the array; returns false
     * if either string is not valid JSON.
     */
    public static boolean setVeiculo(String json, Context context) {
        boolean setOK = false;
        try {
            // The argument must be a JSON object; a JSON array or bare value fails here just as
            // malformed text does, leaving the stored array unchanged.
            JSONObject jObject = new JSONObject(json);
            Log.i("ADD_VEICULO","ADD_VEICULO  -> json = " + json);
            JSONArray jsonArray = new JSONArray(getVeiculoJson(context));
            jsonArray.put(jObject);
            setVeiculoJson(context, jsonArray.toString());
            Log.i("ADD_VEICULO","ADD_VEICULO  -> setJson = " + jsonArray.toString());
            setOK = true;

        } catch (JSONException e) {
        }
        return setOK;
    }

}
