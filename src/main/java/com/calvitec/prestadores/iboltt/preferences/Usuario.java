/*
 * Keeps the signed-in user's state in storage reached through ReadWriter. One JSON object under a
 * single key holds the profile fields, while the token, password, avatar path, login flags and
 * coordinates sit under keys of their own. Field getters parse the whole stored object on each
 * call and fall back to -1, false or an empty string when it is missing, unparsable or lacks the
 * field. Field setters read, change and write back that same object, so they do nothing until
 * setUsuarioJson has stored an object. Coordinate getters return the stored text only when it
 * parses as a number, otherwise "0".
 */
package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;

import org.json.JSONObject;

public class Usuario {

    public static final String FOTO_PERFIL = "FOTO_PERFIL.png";

    /**
     * Returns "" when nothing has been stored; every JSON getter below then fails to parse it and
     * returns its fallback.
     */
    public static String getUsuarioJson(Context context) {
        return ReadWriter.ler("KEY_USUARIO_JSON", context, "");
    }

    public static void setUsuarioJson(Context context, String json) {
        ReadWriter.grava("KEY_USUARIO_JSON",json, context);
    }


    public static String getAvatarPath(Context context) {
        return ReadWriter.ler("KEY_USUARIO_AVATAR_PATH",  context, "");
    }

    public static void setAvatarPath(Context context, String path) {
        ReadWriter.grava("KEY_USUARIO_AVATAR_PATH",path, context);
    }

    public static void setUsuarioPosLogin(Context context, boolean posLogin) {
        ReadWriter.gravaBoolean("KEY_USUARIO_POS_LOGIN", posLogin, context);
    }


    public static void setUsuarioLoginLocalizacaoFalsa(Context context, boolean localizacaoFalsa) {
        ReadWriter.gravaBoolean("KEY_USUARIO_LOCALIZACAO_FALSA", localizacaoFalsa, context);
    }


    /**
     * Both boolean flags here default to false when they were never written.
     */
    public static boolean getUsuarioLoginLocalizacaoFalsa(Context context) {
        return ReadWriter.lerBoolean("KEY_USUARIO_LOCALIZACAO_FALSA", context, false);
    }


    public static boolean getUsuarioPosLogin(Context context) {
        return ReadWriter.lerBoolean("KEY_USUARIO_POS_LOGIN",  context, false);
    }
    /**
     * The token, password and email-or-phone entries live under separate keys, so replacing the
     * user object with setUsuarioJson leaves them in place.
     */
    public static String getToken(Context context) {
        return ReadWriter.ler("KEY_TOKEN", context, "");
    }
    public static void setToken(Context context, String  token) {
        ReadWriter.grava("KEY_TOKEN", token,context );
    }

    public static void setSenha(Context context, String  senha) {
        ReadWriter.grava("KEY_USUARIO_SENHA", senha,context );
    }
    public static String getSenha(Context context) {
        return ReadWriter.ler("KEY_USUARIO_SENHA", context, "");
    }


    public static void setEmailOrTelefone(Context context, String  emailOrTelefone) {
        ReadWriter.grava("KEY_USUARIO_EMAIL_OR_TELEFONE", emailOrTelefone,context );
    }
    public static String getEmailOrTelefone(Context context) {
        return ReadWriter.ler("KEY_USUARIO_EMAIL_OR_TELEFONE", context, "");
    }

    /**
     * Any failure is swallowed and yields -1: an empty store, invalid JSON, a missing id or a
     * non-numeric id. getInt also accepts numeric text, so a stored "42" reads as 42.
     */
    public static int getId(Context context) {
        int id = -1;
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            id = jObject.getInt("id");
            Log.i("DADOS","USUARIO -> id = " + id);
        }catch (Exception e) {}
        return id;
    }
    /**
     * getBoolean accepts a JSON boolean or the strings "true"/"false"; any other value, or no
     * value, leaves the default false.
     */
    public static boolean getFirst(Context context) {
        boolean first = false;
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            first = jObject.getBoolean("first");
            Log.i("DADOS","USUARIO -> first = " + first);
        }catch (Exception e) {}
        return first;
    }
    public static boolean getRunning(Context context) {
        boolean running = false;
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            running = jObject.getBoolean("running");
            Log.i("DADOS","USUARIO -> running = " + running);
        }catch (Exception e) {}
        return running;
    }
    public static boolean getRunningDelivery(Context context) {
        boolean runningDelivery = false;
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            runningDelivery = jObject.getBoolean("runningDelivery");
            Log.i("DADOS","USUARIO -> runningDelivery = " + runningDelivery);
        }catch (Exception e) {}
        return runningDelivery;
    }

    /**
     * This is a read-modify-write of the stored object. put adds or replaces the key on the parsed
     * copy and returns that same object, whose text then overwrites the stored JSON. If nothing
     * valid is stored, the constructor throws and the flag is not saved, with no signal to the
     * caller.
     */
    public static void setRunningDelivery(Context context, boolean runningDelivery) {
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            Log.i("DADOS","USUARIOS  -> First DEPOIS=  runningDelivery");

            JSONObject jsonBody = jObject.put("runningDelivery", runningDelivery);

            setUsuarioJson(context, jsonBody.toString());
            Log.i("DADOS","USUARIOS   -> runningDelivery ANTES=  jsonBody");

        }catch (Exception e) {}
        Log.i("DADOS","USUARIOS-> runningDelivery");
    }
    /**
     * Reads the key runningTaxiDriver, the same key that setRunningTaxi writes.
     */
    public static boolean getRunningTaxi(Context context) {
        boolean runningTaxi = false;
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            runningTaxi = jObject.getBoolean("runningTaxiDriver");
            Log.i("DADOS","USUARIO -> runningTaxiDriver = " + runningTaxi);
        }catch (Exception e) {}
        return runningTaxi;
    }

    public static void setRunningTaxi(Context context, boolean runningTaxi) {
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            Log.i("DADOS","USUARIOS  -> First DEPOIS=  runningTaxiDriver");

            JSONObject jsonBody = jObject.put("runningTaxiDriver", runningTaxi);

            setUsuarioJson(context, jsonBody.toString());
            Log.i("DADOS","USUARIOS   -> runningTaxiDriver ANTES=  jsonBody");

        }catch (Exception e) {}
        Log.i("DADOS","USUARIOS-> runningTaxiDriver");
    }
    /**
     * This follows the same read-modify-write as the other setters: a valid stored object is
     * required, otherwise the call returns without saving anything.
     */
    public static void setFirst(Context context, boolean first) {
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            Log.i("DADOS","USUARIOS  -> First DEPOIS=  jsonResposta");

            JSONObject jsonBody = jObject.put("first", first);

            setUsuarioJson(context, jsonBody.toString());
            Log.i("DADOS","USUARIOS   -> First ANTES=  jsonBody");

        }catch (Exception e) {}
        Log.i("DADOS","USUARIOS-> First");
    }

    /**
     * get throws for a missing key, and the cast throws if the value is not text, such as a number
     * or JSON null; both cases return "".
     */
    public static String getNome(Context context) {
        String nome = "";
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            nome = (String) jObject.get("name");
            Log.i("DADOS","USUARIO -> name");
        }catch (Exception e) {}
        return nome;
    }

    /**
     * A null nome removes the name key, because org.json's put drops the mapping for null values;
     * getNome then returns "".
     */
    public static void setNome(Context context, String nome) {
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            Log.i("DADOS","USUARIOS  -> name DEPOIS=  jsonResposta");

            JSONObject jsonBody = jObject.put("name", nome);

            setUsuarioJson(context, jsonBody.toString());
            Log.i("DADOS","USUARIOS   -> name ANTES=  jsonBody");

        }catch (Exception e) {}
        Log.i("DADOS","USUARIOS-> name");
    }
    /**
     * setTelefone saves the number as text, and getInt converts numeric text back. So "912345678"
     * reads as 912345678, "0123" loses its leading zero and gives 123, and non-numeric text gives
     * -1.
     */
    public static int getTelefone(Context context) {
        int telefone = -1;
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            telefone = jObject.getInt("number");
            Log.i("DADOS", "USUARIO -> number");
        } catch (Exception e){}
        return telefone;
    }

    public static void setTelefone(Context context, String telefone) {
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            Log.i("DADOS","USUARIOS  -> number DEPOIS=  jsonResposta");

            JSONObject jsonBody = jObject.put("number", telefone);

            setUsuarioJson(context, jsonBody.toString());
            Log.i("DADOS","USUARIOS   -> number ANTES=  jsonBody");

        }catch (Exception e) {}
        Log.i("DADOS","USUARIOS-> number");
    }
    /**
     * Works the same way as getTelefone: setDDD saves text such as "11" and getInt returns 11, or
     * -1 if the stored text is not numeric.
     */
    public static int getDDD(Context context) {
        int ddd = -1;
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            ddd = jObject.getInt("ddd");
            Log.i("DADOS", "USUARIO -> ddd");
        } catch (Exception e){}
        return ddd;
    }

    public static void setDDD(Context context, String ddd) {
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            Log.i("DADOS","USUARIOS  -> ddd DEPOIS=  jsonResposta");

            JSONObject jsonBody = jObject.put("ddd", ddd);

            setUsuarioJson(context, jsonBody.toString());
            Log.i("DADOS","USUARIOS   -> ddd ANTES=  jsonBody");

        }catch (Exception e) {}
        Log.i("DADOS","USUARIOS-> ddd");
    }
    /**
     * Unlike the DDD, the DDI is read back as text; if the stored value is a number rather than a
     * string, the cast fails and "" is returned.
     */
    public static String getDDI(Context context) {
        String ddi = "";
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            ddi = (String) jObject.get("ddi");
            Log.i("DADOS", "USUARIO -> ddi");
        } catch (Exception e){}
        return ddi;
    }

    public static void setDDI(Context context, String ddi) {
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            Log.i("DADOS","USUARIOS  -> ddi DEPOIS=  jsonResposta");

            JSONObject jsonBody = jObject.put("ddi", ddi);

            setUsuarioJson(context, jsonBody.toString());
            Log.i("DADOS","USUARIOS   -> ddi ANTES=  jsonBody");

        }catch (Exception e) {}
        Log.i("DADOS","USUARIOS-> ddi");
    }
    public static String getEmail(Context context) {
        String email = "";
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            email = (String) jObject.get("email");
            Log.i("DADOS", "USUARIO -> email");
        } catch (Exception e){}
        return email;
    }
    public static void setEmail(Context context, String email) {
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            Log.i("DADOS","USUARIOS  -> email DEPOIS=  jsonResposta");

            JSONObject jsonBody = jObject.put("email", email);

            setUsuarioJson(context, jsonBody.toString());
            Log.i("DADOS","USUARIOS   -> email ANTES=  jsonBody");

        }catch (Exception e) {}
        Log.i("DADOS","USUARIOS-> email");
    }
    /**
     * After the cast, every backslash character is removed, so a stored value a\/b.png comes back
     * as a/b.png. A missing key or a non-text value gives "".
     */
    public static String getAvatar(Context context) {
        String avatar = "";
        try {
            Log.i("DADOS", "USUARIO -> jsonr");

            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            avatar = (String) jObject.get("avatar");
            avatar = (avatar == null ? avatar : avatar.replace("\\", ""));
            Log.i("DADOS", "USUARIO -> avatar = " + avatar);
        } catch (Exception e){}

        return avatar;
    }
    public static String getApelido(Context context) {
        String apelido = "";
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            apelido = (String) jObject.get("alias");
            Log.i("DADOS", "USUARIO -> alias");
        } catch (Exception e){}
        return apelido;
    }
    public static String getDataNascimento(Context context) {
        String dataNascimento = "";
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            dataNascimento = (String) jObject.get("birthday");
            Log.i("DADOS", "USUARIO -> birthday");
        } catch (Exception e){}
        return dataNascimento;
    }
    public static String getCPF(Context context) {
        String cpf = "";
        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            cpf = (String) jObject.get("cpf");
            Log.i("DADOS", "USUARIO -> cpf");
        } catch (Exception e) {}
        return cpf;
    }
    /**
     * Read from the user object's types_user_id field; -1 means the object or the field is absent
     * or not numeric.
     */
    public static int getTipoUsuarioId(Context context) {
        int tipoUsuarioId = -1;

        try {
            JSONObject jObject = new JSONObject(getUsuarioJson(context));
            tipoUsuarioId = jObject.getInt("types_user_id");
            Log.i("DADOS","USUARIO -> types_user_id = " + tipoUsuarioId);
        }catch (Exception e) {}
        return tipoUsuarioId;
    }


    /**
     * The logged-in flag is its own boolean key with default false, independent of whether a user
     * object is stored.
     */
    public static boolean getLogado(Context context) {
        boolean logado = ReadWriter.lerBoolean("KEY_USUARIO_LOGADO", context, false);
        return logado;
    }

    public static void setLogado(Context context, boolean logado) {
        ReadWriter.gravaBoolean("KEY_USUARIO_LOGADO",logado, context);
    }




    //localidade
    public static String getLatitude(Context context) {
        // The text is parsed only to check that it is a number; the double is discarded and the
        // raw stored text is returned. So "-23.55" comes back unchanged, while "" or "abc" give
        // "0", as does an unwritten key through its default "0". Double.parseDouble ignores
        // surrounding spaces, so " 12 " is returned with its spaces kept.
        Log.i("DADOS"," LOCALIZACAO_ATUAL LATITUDE = " + ReadWriter.ler("KEY_USUARIO_LATITUDE", context, "0"));
        try {
            double l = Double.parseDouble(ReadWriter.ler("KEY_USUARIO_LATITUDE", context, "0"));
        }catch (Exception e){return "0";} //IllegalArgumentException
        return ReadWriter.ler("KEY_USUARIO_LATITUDE", context, "0");
    }

    /**
     * Stores the text without checking it; the coordinate getters validate it only when it is
     * read.
     */
    public static void setLatitude(Context context, String latitude) {
        ReadWriter.grava("KEY_USUARIO_LATITUDE",latitude, context );
    }


    /**
     * Uses the same parse-then-return-text check as getLatitude, applied to its own key.
     */
    public static String getLatitudeOrigemRealCorrida(Context context) {
        Log.i("DADOS"," LOCALIZACAO_ATUAL REAL LATITUDE = " + ReadWriter.ler("KEY_USUARIO_LATITUDE_REAL", context, "0"));
        try {
            double l = Double.parseDouble(ReadWriter.ler("KEY_USUARIO_LATITUDE_REAL", context, "0"));
        }catch (Exception e){return "0";} //IllegalArgumentException
        return ReadWriter.ler("KEY_USUARIO_LATITUDE_REAL", context, "0");
    }

    public static void setLatitudeOrigemRealCorrida(Context context, String latitude) {
        ReadWriter.grava("KEY_USUARIO_LATITUDE_REAL",latitude, context );
    }


    public static String getLongitudeOrigemRealCorrida(Context context) {
        Log.i("DADOS"," LOCALIZACAO_ATUAL REAL Longitude = " + ReadWriter.ler("KEY_USUARIO_LONGITUDE_REAL", context, "0"));
        try {
            double l = Double.parseDouble(ReadWriter.ler("KEY_USUARIO_LONGITUDE_REAL", context, "0"));
        }catch (Exception e){return "0";} //IllegalArgumentException
        return ReadWriter.ler("KEY_USUARIO_LONGITUDE_REAL", context, "0");
    }

    public static void setLongitudeOrigemRealCorrida(Context context, String longitude) {
        ReadWriter.grava("KEY_USUARIO_LONGITUDE_REAL",longitude, context );
    }


    /**
     * Uses the same check as getLatitude; isNotLocalidadeDestinoReal relies on the "0" this
     * returns for an unset or non-numeric value.
     */
    public static String getLatitudeDestinoRealCorrida(Context context) {
        Log.i("DADOS"," LOCALIZACAO_ATUAL REAL LATITUDE = " + ReadWriter.ler("KEY_USUARIO_LATITUDE_REAL_DESTINO", context, "0"));
        try {
            double l = Double.parseDouble(ReadWriter.ler("KEY_USUARIO_LATITUDE_REAL_DESTINO", context, "0"));
        }catch (Exception e){return "0";} //IllegalArgumentException
        return ReadWriter.ler("KEY_USUARIO_LATITUDE_REAL_DESTINO", context, "0");
    }

    public static void setLatitudeDestinoRealCorrida(Context context, String latitude) {
        ReadWriter.grava("KEY_USUARIO_LATITUDE_REAL_DESTINO",latitude, context );
    }


    public static String getLongitudeDestinoRealCorrida(Context context) {
        Log.i("DADOS"," LOCALIZACAO_ATUAL REAL Longitude = " + ReadWriter.ler("KEY_USUARIO_LONGITUDE_REAL_DESTINO", context, "0"));
        try {
            double l = Double.parseDouble(ReadWriter.ler("KEY_USUARIO_LONGITUDE_REAL_DESTINO", context, "0"));
        }catch (Exception e){return "0";} //IllegalArgumentException
        return ReadWriter.ler("KEY_USUARIO_LONGITUDE_REAL_DESTINO", context, "0");
    }

    public static void setLongitudeDestinoRealCorrida(Context context, String longitude) {
        ReadWriter.grava("KEY_USUARIO_LONGITUDE_REAL_DESTINO",longitude, context );
    }


    /**
     * True when the destination latitude reads as "0", which covers a never-set, empty or
     * non-numeric value. A stored "0.0" is different text and yields false. Only the latitude is
     * checked, not the longitude.
     */
    public static boolean isNotLocalidadeDestinoReal(Context context) {
        return getLatitudeDestinoRealCorrida(context).trim().equals("0") || getLatitudeDestinoRealCorrida(context).trim().equals("");
    }





    /**
     * Uses the same parse-then-return-text check as getLatitude, on the longitude key.
     */
    public static String getLongitude(Context context) {
        Log.i("DADOS"," LOCALIZACAO_ATUAL LONGITUDE = " + ReadWriter.ler("KEY_USUARIO_LONGITUDE", context, "0"));
        try {
            double l = Double.parseDouble(ReadWriter.ler("KEY_USUARIO_LONGITUDE", context, "0"));
        }catch (Exception e){return "0";} //IllegalArgumentException
        return ReadWriter.ler("KEY_USUARIO_LONGITUDE", context, "0");
    }

    public static void setLongitude(Context context, String longitude) {
        ReadWriter.grava("KEY_USUARIO_LONGITUDE",longitude, context );
    }

}
