/*
 * Stores a list of bank-account records as one JSON array string in storage reached through
 * ReadWriter, and exposes each record field through static getters and setters. Records are
 * addressed by their position in the array (the id parameter), not by any field inside them. Every
 * getter re-reads and parses the whole string and returns a default on any error. Every setter
 * reads, changes and writes back the whole array, and writes nothing if any step throws.
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class Banco {

    /** BANCOS  **/

    public static String getBancoJson(Context contexto) {
        // The logged value comes from a separate read of the same key, so the key is read twice
        // per call.
        Log.i("DADOS", "BANCO  -> json= " + ReadWriter.ler("KEY_BANCOS_JSON", contexto, ""));
        return ReadWriter.ler("KEY_BANCOS_JSON", contexto, "");
    }

    public static void setBancoJson(Context contexto, String json) {
        ReadWriter.grava("KEY_BANCOS_JSON", json, contexto);
    }

    /**
     * Unlike the other getters it takes no index and reads the "id" field of the first record; an
     * empty array, unparsable text or a missing field leaves -1.
     */
    public static int getId(Context contexto) {
        int x = -1;
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(0);
            x = json.getInt("id");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO  -> id = " + x);
        return x;
    }

    /**
     * id is an array position: with [{"name":"A"},{"name":"B"}], id 1 gives "B", while id 2 or a
     * negative id throws and the method returns the empty string.
     */
    public static String getNome(Context contexto, int id) {
        String x = "";
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(id);
            x = json.getString("name");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO  -> name= " + x);
        return x;
    }

    public static void setNome(Context contexto, String nome, int id) {
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            // getJSONObject returns the record held in the array, and put changes it in place and
            // returns it, so putting it back at index id keeps the array length. If id is outside
            // the array, getJSONObject throws and the save is skipped. Example: [{"name":"A"}]
            // with nome "B" and id 0 becomes [{"name":"B"}].
            array = array.put(id, array.getJSONObject(id).put("name", nome));
            // The whole array is serialized and written back, so the other records are kept as
            // they were parsed.
            Banco.setBancoJson(contexto, array.toString());
            Log.i("DADOS", "BANCO  -> name= " + array.toString());
        } catch (Exception e) { }
    }

    public static String getCPF(Context contexto, int id) {
        String x = "";
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(id);
            x = json.getString("cpf");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO  -> cpf= " + x);
        return x;
    }

    public static void setCpf(Context contexto, String cpf, int id) {
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            // Same read-modify-write as setNome; a null cpf passed to JSONObject.put removes the
            // "cpf" key instead of storing a value.
            array = array.put(id, array.getJSONObject(id).put("cpf", cpf));
            Banco.setBancoJson(contexto, array.toString());
            Log.i("DADOS", "BANCO  -> cpf= " + array.toString());
        } catch (Exception e) { }
    }

    public static String getPagame(Context contexto, int id) {
        String x = "";
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(id);
            x = json.getString("pagarme");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO  -> pagarme= " + x);
        return x;
    }

    public static void setPagame(Context contexto, String pagarme, int id) {
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            array = array.put(id, array.getJSONObject(id).put("pagarme", pagarme));
            Banco.setBancoJson(contexto, array.toString());
            Log.i("DADOS", "BANCO  -> pagarme= " + array.toString());
        } catch (Exception e) { }
    }

    public static boolean getMy(Context contexto, int id) {
        boolean x = false;
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(id);
            // getBoolean accepts a JSON boolean or the strings "true"/"false"; anything else
            // throws, so a false result can also mean the record or field was not found.
            x = json.getBoolean("my");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO  -> my= " + x);
        return x;
    }

    public static void setMy(Context contexto, boolean my, int id) {
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            array = array.put(id, array.getJSONObject(id).put("my", my));
            Banco.setBancoJson(contexto, array.toString());
            Log.i("DADOS", "BANCO  -> my= " + array.toString());
        } catch (Exception e) { }
    }

    public static String getAgencia(Context contexto, int id) {
        String x = "";
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(id);
            // A plain cast is used instead of getString, so a number stored under "agency" throws
            // ClassCastException. That exception is caught and the method returns the empty string
            // rather than the digits.
            x = (String) json.get("agency");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO  -> agency= " + x);
        return x;
    }

    public static void setAgencia(Context contexto, String agencia, int id) {
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            array = array.put(id, array.getJSONObject(id).put("agency", agencia));
            Banco.setBancoJson(contexto, array.toString());
            Log.i("DADOS", "BANCO  -> agency= " + array.toString());
        } catch (Exception e) {
        }
    }

    public static String getConta(Context contexto, int id) {
        String x = "";
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(id);
            // As in getAgencia, the value must already be a JSON string; a numeric account yields
            // the empty string.
            x = (String) json.get("account");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO  -> account= " + x);
        return x;
    }

    public static void setConta(Context contexto, String conta, int id) {
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            array = array.put(id, array.getJSONObject(id).put("account", conta));
            Banco.setBancoJson(contexto, array.toString());
            Log.i("DADOS", "BANCO  -> account= " + array.toString());
        } catch (Exception e) {
        }
    }

    public static String getOperacao(Context contexto, int id) {
        String x = "";
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(id);
            // Same cast rule as getAgencia: only a string value under "operation" is returned.
            x = (String) json.get("operation");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO  -> operation= " + x);
        return x;
    }

    public static void setOperacao(Context contexto, String operacao, int id) {
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            array = array.put(id, array.getJSONObject(id).put("operation", operacao));
            Banco.setBancoJson(contexto, array.toString());
            Log.i("DADOS", "BANCO  -> operation= " + array.toString());
        } catch (Exception e) { }
    }

    public static long getDigitoConta(Context contexto, int id) {
        // -1 is returned when the array, record or field is missing or the value cannot be read as
        // a long.
        long x = -1;
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(id);
            x = json.getLong("accountDv");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO  -> accountDv = " + x);
        return x;
    }

    public static void setDigitoConta(Context contexto, long valor, int id) {
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            // The digit is stored as a JSON number, which getDigitoConta reads back with getLong;
            // for example, valor 7 at id 0 stores "accountDv":7.
            array = array.put(id, array.getJSONObject(id).put("accountDv", valor));
            Banco.setBancoJson(contexto, array.toString());
            Log.i("DADOS", "BANCO  -> accountDv = " + array.toString());
        } catch (Exception e) { }
    }

    public static boolean getStatus(Context contexto, int id) {
        boolean x = false;
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(id);
            // No per-field setter for "status" is defined in this class, so it changes here only
            // when the whole array is replaced through setBancoJson.
            x = json.getBoolean("status");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO  -> status= " + x);
        return x;
    }

    public static int getIdTipoBanco(Context contexto, int id) {
        int x = -1;
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(id);
            // Returns -1 when not found, the same default as getId and getIdUsuario, so a missing
            // record cannot be told apart from a stored -1.
            x = json.getInt("types_bank_id");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO  -> types_bank_id= " + x);
        return x;
    }

    public static void setIdTipoBanco(Context contexto, int valor, int id) {
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            array = array.put(id, array.getJSONObject(id).put("types_bank_id", valor));
            Banco.setBancoJson(contexto, array.toString());
            Log.i("DADOS", "BANCO  -> types_bank_id = " + array.toString());
        } catch (Exception e) { }
    }

    public static int getIdUsuario(Context contexto, int id) {
        int x = -1;
        try {
            JSONArray array = new JSONArray(Banco.getBancoJson(contexto));
            JSONObject json = array.getJSONObject(id);
            // user_id is read from the record at position id; -1 means the array, record or field
            // could not be read as an int.
            x = json.getInt("user_id");
        } catch (Exception e) { }

        Log.i("DADOS", "BANCO -> user_id= " + x);
        return x;
    }
}
