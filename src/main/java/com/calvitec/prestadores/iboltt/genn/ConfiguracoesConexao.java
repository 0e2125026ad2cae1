/*
 * Lists the server endpoint URLs for the app's REST API and for an extra service host. host,
 * ip_socket and hostExtras are read from JVM system properties with fixed defaults. Nearly every
 * URL below is concatenated from one of them once, when the class initialises, so changing a
 * property later has no effect. Some URLs end in a slash and need a segment added after them.
 * Others carry lower-case tokens such as driver_id that this class never substitutes.
 */
package com.calvitec.prestadores.iboltt.genn;

public class ConfiguracoesConexao {

     /**
      * System.getProperty returns the default when iboltt.api is unset. Because the value is not a
      * compile-time constant, the concatenations below run at class initialisation rather than
      * being inlined into callers, so the property must be set before this class first loads.
      */
     public final static String host = System.getProperty("iboltt.api", "https://api.app.example");
     /**
      * 443 is the standard HTTPS port, matching the https scheme of the default host.
      */
     public final static int porta = 443;

    /**
     * Base address for the socket connection, which the iboltt.socket property can override; no
     * URL in this class is built from it.
     */
    public final static String ip_socket = System.getProperty("iboltt.socket", "https://socket.app.example");

    public static final String urlCountry = host+"/api/v1/country";
    /**
     * Ends in a slash, so the full path exists only once an identifier is appended; urlCity,
     * urlCEP and the other slash-ended URLs follow the same pattern.
     */
    public static final String urlState = host+"/api/v1/state/country/";
    public static final String urlCity = host+"/api/v1/city/state/";
    public static final String urlCEP = host+"/api/v1/cep/";
    public static final String urlDocument = host+"/api/v1/document";
    public static final String urlTypeDocument = host+"/api/v1/typedocument";
    public static final String urlUser = host+"/api/v1/user";
    public static final String urlUserSMS = host+"/api/v1/user/sms/validate/";
    public static final String urlUserCompleteRegister = host+"/api/v1/user/complete/register";
    public static final String urlLogin = host+"/api/v1/authenticate";
    public static final String urlLogout = host+"/api/v1/logout";
    public static final String urlAddress = host+"/api/v1/address";
    public static final String urlForgot = host+"/api/v1/user/forgot";
    private static final String urlNovaSenha = host+"https://app.example/api/api/v1/reset";
    public static final String urlServicesuit = host+"/api/v1/servicesuit";
    public static final String urlBancoMotorista = host+"/api/v1/bank/driver/";
    public static final String urlCPF = host+"/api/v1/user/validate/cpf/";
    public static final String urlTypevehicles = host+"/api/v1/typevehicles";
    public static final String urlVehiclesPlate = host+"/api/v1/vehicles/plate/";
    public static final String urlVehiclesAndService = host+"/api/v1/vehicles/vehiclesandservice";
    public static final String urlDevice = host+"/api/v1/device";
    public static final String urlDeviceDriver = host+"/api/v1/device/driver/";
    public static final String urlStage = host+"/api/v1/user/stage";
    public static final String urlCorridasFeitas = "/api/v1/running/";
    public static final String urlMotorista = host+"/api/v1/drivers/";
    public static final String urlVeiculoServico = host+"/api/v1/typesvehiclesservice/vehicles/";
    public static final String urlDescontos = host+"/api/v1/discount/";
    public static final String urlStatus = host+"/api/v1/drivers/status/";
    public static final String urlIniciarCorrida = host+"/api/v1/runningdelivery/progress/";
    public static final String urlFinalizarCorrida = host+"/api/v1/runningdelivery/finish/";
    public static final String urlAtualizarCorrida = host+"/api/v1/runningdelivery/refresh/";
    public static final String urlVeiucloMotorista = host+"/api/v1/vehicles/driver/";
    /**
     * Static fields initialise in textual order, so hostExtras must stay above
     * urlAvisoNovaMensagem and the weekly extract URLs. If it were moved below them, they would be
     * built from null and begin with the text "null".
     */
    public static final String hostExtras = System.getProperty("iboltt.extras", "https://extras.app.example");
    /**
     * driver_id here is literal text in the path, not a value filled in by this class.
     */
    public static final String urlAvisoNovaMensagem = hostExtras+"/api/alertMessages/driver/driver_id";
    public static final String urlTypevehiclesAlias = host+"/api/v1/typevehicles";
    public static final String urlAlias = host+"/api/v1/user/alias/typesvehicles/";
    public static final String urlBanks = host+"/api/v1/bank";
    public static final String urlTypeBanks = host+"/api/v1/typebanks";
    public static final String urlRaceline = host+"/api/v1/drivers/raceline";
    public static final String urlPushDriver = host+"/api/v1/drivers/push/";
    public final static String urlPushDriverTaxi = host+"/api/v1/drivers/push/taxi/";
    public final static String urlIniciarCorridaTaxi = host+"/api/v1/runningtaxi/progress/";
    public final static String urlCancelarCorrida = host+"/api/v1/runningdelivery/cancel/running/driver/";
    public final static String urlCancelarCorridaTaxi = host+"/api/v1/runningtaxi/cancel/driver/";
    public final static String urlFinalizarCorridaTaxi = host+"/api/v1/runningtaxi/finish/";
    public final static String urlAceitouCorrida = host+"/api/v1/runningdelivery/acceptN/";
    public final static String urlAceitouCorridaRace = host+"/api/v1/runningdelivery/acceptRaceline/";
    public final static String urlAceitouCorridaTaxi = host+"/api/v1/runningtaxi/accept/";
    public static final String urlAtualizarCorridaTaxi = host+"/api/v1/runningtaxi/refresh/";
    /**
     * service_id, driver_id and payment_type appear as literal words in these two paths; nothing
     * in this class replaces them.
     */
    public static final String urlGanhosDelivery = host+"/api/v1/extractdaily/delivery/day/time/service/service_id/driver/driver_id/paymentType/payment_type";
    public static final String urlGanhosTaxi = host+"/api/v1/extractdaily/taxi/day/time/service/service_id/driver/driver_id/paymentType/payment_type";
    /**
     * Each of these four driver URLs carries the literal driver_id between fixed segments.
     */
    public static final String urlExtratoDetalhado = host+"/api/v1/drivers/driver_id/historic/running";
    public static final String urlScores = host+"/api/v1/drivers/driver_id/scores";
    public static final String urlGanhosCancels = host+"/api/v1/drivers/driver_id/Cancels";
    public static final String urlRanking = host+"/api/v1/drivers/driver_id/Ranking";
    public static final String urlLastLocation = host+"/api/v1/lastlocation";
    public static final String urlAjudaOnline = host+"/ajuda";
    public static final String urlUserSMSResend = host+"/api/v1/user/sms/resend/";
    /**
     * user_id is a placeholder for the caller to replace with the id of the sign-up being resumed.
     */
    public static final String urlUserRecoverSMS = host+"/api/v1/user/user_id/recover/sms";
    /**
     * Shares the user_id token with urlUserRecoverSMS and also ends in a slash, so a further
     * segment follows it.
     */
    public static final String urlUserRecoverValidate = host+"/api/v1/user/user_id/recover/validate/";

    /**
     * Built on hostExtras like urlAvisoNovaMensagem; the weekly path carries the driver_id token,
     * while urlExtratoSemanaAll has none.
     */
    public static final String urlExtratoSemana = hostExtras+"/api/extract/week/id/driver/driver_id";
    public static final String urlExtratoSemanaAll = hostExtras+"/api/extract/weeks";



}
