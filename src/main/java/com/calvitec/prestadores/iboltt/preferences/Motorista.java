package com.calvitec.prestadores.iboltt.preferences;

import android.content.Context;
import android.util.Log;

import com.calvitec.prestadores.iboltt.genn.ReadWriter;
import com.calvitec.prestadores.iboltt.vo.ServiceV0;
import com.calvitec.prestadores.iboltt.vo.VeiculoVO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's record: the login's "Drivers" array kept as a JSON string, each getter taking an
 * index into it (always 0 today). Element fields: id, user_id, service_id, vehicle_id, status,
 * active, ocuped, elite, flash, cardDiscount, moneyDiscount. Also the services of the driver's
 * vehicle type (same shape as Servicos), the chosen service's name and the chosen vehicle's
 * position.
 */
public class Motorista {

    /**
     * These are the only service ids fixed in the app. Cadastro.isTaxi and Cadastro.isBike compare
     * against the same values.
     */
    private static final int SERVICO_TAXI = 3;
    private static final int SERVICO_BIKE = 6;

    /**
     * "" when nothing is stored. new JSONArray("") then throws, so every getter falls back to its
     * default.
     */
    private static String getMotoristaJson(Context context) {
        return ReadWriter.ler(ReadWriter.KEY_MOTORISTA_JSON, context, "");
    }

    public static void setMotoristaJson(Context context, String json) {
        ReadWriter.grava(ReadWriter.KEY_MOTORISTA_JSON, json, context);
    }

    /**
     * Reads the given Drivers array, not the stored one: true only when element i exists and its
     * "active" is true.
     */
    public static boolean isActive(Context context, String json, int i) {
        boolean value = false;
        try {
            // An index out of range, or an "active" that is missing or not boolean, lands in the
            // catch and gives false.
            value = new JSONArray(json).getJSONObject(i).getBoolean("active");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> active= " + value);
        return value;
    }

    /**
     * The driver id used in the /drivers/{id} addresses; 0 when nothing is stored.
     */
    public static int getId(Context context, int i) {
        int value = 0;
        try {
            value = new JSONArray(getMotoristaJson(context)).getJSONObject(i).getInt("id");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> id= " + value);
        return value;
    }

    public static int getIdUsuario(Context context, int i) {
        // -1 when nothing is stored, unlike getId, which gives 0.
        int value = -1;
        try {
            value = new JSONArray(getMotoristaJson(context)).getJSONObject(i).getInt("user_id");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> user_id= " + value);
        return value;
    }

    /**
     * -1 when the driver has no service.
     */
    public static int getIdServico(Context context, int i) {
        int value = -1;
        try {
            value = new JSONArray(getMotoristaJson(context)).getJSONObject(i).getInt("service_id");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> service_id= " + value);
        return value;
    }

    public static void setIdServico(Context context, int i, int idServico) {
        gravarCampo(context, i, "service_id", idServico);
    }

    /**
     * -1 when the driver has no vehicle.
     */
    public static int getIdVeiculo(Context context, int i) {
        int value = -1;
        try {
            value = new JSONArray(getMotoristaJson(context)).getJSONObject(i).getInt("vehicle_id");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> vehicle_id= " + value);
        return value;
    }

    public static void setIdVeiculo(Context context, int i, int idVeiculo) {
        gravarCampo(context, i, "vehicle_id", idVeiculo);
    }

    /**
     * The type of the driver's vehicle, looked up in the stored vehicles; -1 when not found.
     */
    public static int getIdTipoVeiculo(Context context, int i) {
        int value = -1;
        // The vehicle id may be -1. -1 is also returned whenever Veiculo.getVeiculo gives null.
        VeiculoVO veiculoVO = Veiculo.getVeiculo(context, getIdVeiculo(context, i));
        if (veiculoVO != null) {
            value = veiculoVO.getTypeVeiculo();
        }
        Log.i("DADOS", "MOTORISTA -> type_vehicle_id= " + value);
        return value;
    }

    /**
     * true = free for new rides, false = busy.
     */
    public static boolean getStatus(Context context, int i) {
        // Defaults to false, read as busy, when nothing is stored or the field is missing.
        boolean value = false;
        try {
            value = new JSONArray(getMotoristaJson(context)).getJSONObject(i).getBoolean("status");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> status= " + value);
        return value;
    }

    public static void setStatus(Context context, int i, boolean status) {
        gravarCampo(context, i, "status", status);
    }

    public static boolean getAtivo(Context context, int i) {
        boolean value = false;
        try {
            // Same field as isActive, but read from the stored array instead of a given one.
            value = new JSONArray(getMotoristaJson(context)).getJSONObject(i).getBoolean("active");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> active= " + value);
        return value;
    }

    public static boolean getOcupado(Context context, int i) {
        boolean value = false;
        try {
            value = new JSONArray(getMotoristaJson(context)).getJSONObject(i).getBoolean("ocuped");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> ocuped= " + value);
        return value;
    }

    public static boolean isElite(Context context, int i) {
        boolean value = false;
        try {
            value = new JSONArray(getMotoristaJson(context)).getJSONObject(i).getBoolean("elite");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> elite= " + value);
        return value;
    }

    public static boolean isFlash(Context context, int i) {
        boolean value = false;
        try {
            value = new JSONArray(getMotoristaJson(context)).getJSONObject(i).getBoolean("flash");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> flash= " + value);
        return value;
    }

    public static String getDescontoCartao(Context context, int i) {
        String value = "";
        try {
            // getString turns a number into its text, so "cardDiscount": 5 gives "5". A missing
            // field gives "".
            value = new JSONArray(getMotoristaJson(context)).getJSONObject(i).getString("cardDiscount");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> cardDiscount= " + value);
        return value;
    }

    public static void setDescontoCartao(Context context, int i, String desconto) {
        gravarCampo(context, i, "cardDiscount", desconto);
    }

    public static String getDescontoDinheiro(Context context, int i) {
        String value = "";
        try {
            // Same conversion as getDescontoCartao. A missing field gives "".
            value = new JSONArray(getMotoristaJson(context)).getJSONObject(i).getString("moneyDiscount");
        } catch (Exception e) {
        }
        Log.i("DADOS", "MOTORISTA -> moneyDiscount= " + value);
        return value;
    }

    public static void setDescontoDinheiro(Context context, int i, String desconto) {
        gravarCampo(context, i, "moneyDiscount", desconto);
    }

    /**
     * Read-modify-write of the whole array; if index i is out of range or the stored text is
     * invalid, nothing is written.
     */
    private static void gravarCampo(Context context, int i, String campo, Object valor) {
        try {
            // The stored text is read fresh on each call, so fields written one after another all
            // survive.
            JSONArray jsonArray = new JSONArray(getMotoristaJson(context));
            // The element is changed in place and put back at i. The array keeps its length and
            // order.
            jsonArray.put(i, jsonArray.getJSONObject(i).put(campo, valor));
            setMotoristaJson(context, jsonArray.toString());
        } catch (Exception e) {
        }
        // The log line is written even when the write failed.
        Log.i("DADOS", "MOTORISTA -> " + campo + "= " + valor);
    }

    /**
     * A taxi is exactly service id 3, as in Cadastro.isTaxi.
     */
    public static boolean isTaxi(Context context) {
        // Reads element 0. With nothing stored, getIdServico gives -1, so this is false.
        return getIdServico(context, 0) == SERVICO_TAXI;
    }

    /**
     * Whether the taxi document is required: the driver's service is taxi.
     */
    public static boolean isTaxiDocumento(Context context) {
        return isTaxi(context);
    }

    /**
     * Whether the bike documents are required: the driver's service is bike (id 6), as in
     * Cadastro.isBike.
     */
    public static boolean isBikeDocumento(Context context) {
        return getIdServico(context, 0) == SERVICO_BIKE;
    }

    /**
     * Name of a service when the services list does not have it: only taxi and bike have a fixed
     * id in the app; "" for the others.
     */
    public static String nomeServicoPadrao(int idServico) {
        // Only 3 and 6 have names here. Any other id, -1 included, gives "".
        switch (idServico) {
            case SERVICO_TAXI:
                return "Táxi";
            case SERVICO_BIKE:
                return "Bicicleta";
        }
        return "";
    }

    /**
     * Name of the chosen service ("" when none), compared with "Bicicleta".
     */
    public static String getTipoServico(Context context) {
        return ReadWriter.ler(ReadWriter.KEY_TIPO_SERVICO, context, "");
    }

    public static void setTipoServico(Context context, String tipoServico) {
        ReadWriter.grava(ReadWriter.KEY_TIPO_SERVICO, tipoServico, context);
    }

    /**
     * Position of the chosen vehicle in the stored vehicles; the same value as
     * Veiculo.getPosicaoVeiculoEscolhido.
     */
    public static int getVeiculoEscolhido(Context context) {
        return Veiculo.getPosicaoVeiculoEscolhido(context);
    }

    public static void setVeiculoEscolhido(Context context, int posicao) {
        Veiculo.setPosicaoVeiculoEscolhido(context, posicao);
    }

    /**
     * The services of the driver's vehicle type, as sent by typesvehiclesservice/vehicles; ""
     * when not loaded.
     */
    public static String getServicosJson(Context context) {
        return ReadWriter.ler(ReadWriter.KEY_MOTORISTA_SERVICOS_JSON, context, "");
    }

    public static void setServicosJson(Context context, String servicosJson) {
        ReadWriter.grava(ReadWriter.KEY_MOTORISTA_SERVICOS_JSON, servicosJson, context);
    }

    /**
     * Finds a service of the driver's services by id, parsed as Servicos.getServicoID does.
     *
     * @return the service, or null if not found
     */
    public static ServiceV0 getServico(Context context, int serviceId) {
        try {
            // Any entry with a missing field, checked before the match, ends the search with null
            // even if a later entry would match.
            JSONArray jsArray = new JSONArray(getServicosJson(context));

            for (int i = 0; i < jsArray.length(); i++) {

                int typeServiceId = jsArray.getJSONObject(i).getInt("service_id");

                int typeVehicleId = jsArray.getJSONObject(i).getInt("type_vehicle_id");

                JSONObject jsServ = jsArray.getJSONObject(i).getJSONObject("Service");

                // A name that is not a String throws ClassCastException, which is caught, so the
                // method returns null.
                String nameService = (String) jsServ.get("name");

                Log.i("DADOS", "MOTORISTA -> servico = " + typeServiceId + " " + nameService);

                // The first entry with this service_id wins, and its type_vehicle_id goes into the
                // result.
                if (typeServiceId == serviceId) {
                    return new ServiceV0(typeServiceId, nameService, typeVehicleId);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
