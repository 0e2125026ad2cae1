package com.calvitec.prestadores.iboltt.map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions JSON answer into one list of points per route, each point a map with
 * "lat" and "lng" as text. A route's points come from the polylines of its steps, leg after leg;
 * a route without steps falls back to its overview polyline.
 */
public class DataParser {

    /**
     * Throws JSONException when "routes" is missing or a step lacks polyline.points. Routes come
     * out in the answer's order.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");

        for (int i = 0; i < jRoutes.length(); i++) {
            JSONObject jRoute = jRoutes.getJSONObject(i);
            List<HashMap<String, String>> path = new ArrayList<>();

            // optJSONArray keeps missing legs or steps from throwing. The route then depends on
            // the overview polyline.
            JSONArray jLegs = jRoute.optJSONArray("legs");
            if (jLegs != null) {
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONArray jSteps = jLegs.getJSONObject(j).optJSONArray("steps");
                    if (jSteps == null) {
                        continue;
                    }
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        adicionarPontos(path, decodePoly(polyline));
                    }
                }
            }

            // The overview is used only when the steps gave no points, so the two sources are
            // never mixed or doubled.
            if (path.isEmpty() && jRoute.has("overview_polyline")) {
                String polyline = jRoute.getJSONObject("overview_polyline").getString("points");
                adicionarPontos(path, decodePoly(polyline));
            }
            // Routes with no points are added too, so index i here always matches index i of
            // "routes".
            routes.add(path);
        }
        return routes;
    }

    private void adicionarPontos(List<HashMap<String, String>> path, List<double[]> pontos) {
        for (double[] ponto : pontos) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("lat", Double.toString(ponto[0]));
            hm.put("lng", Double.toString(ponto[1]));
            path.add(hm);
        }
    }

    /**
     * Decodes an encoded polyline: each coordinate is the difference from the previous one, in
     * units of 1e-5 degrees, zig-zag signed and written in 5-bit chunks (lowest first) as
     * characters offset by 63, a chunk with 0x20 set meaning more chunks follow.
     */
    private List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        // lat and lng accumulate over the whole string because each decoded value is the change
        // from the previous point.
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int[] resultado = proximoValor(encoded, index);
            lat += resultado[0];
            index = resultado[1];
            resultado = proximoValor(encoded, index);
            lng += resultado[0];
            index = resultado[1];
            // For example, an accumulated 3850000 becomes 38.5 degrees.
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }

    /** Reads one signed value starting at index; returns it and the index after it. */
    private int[] proximoValor(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            // '?' (63) reads as chunk 0 and ends the value. A character of 95 or above has 0x20
            // set, so more chunks follow.
            b = encoded.charAt(index++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        // Zig-zag: an even r means r/2 and an odd r means -(r+1)/2. So 1 gives -1, 2 gives 1 and 3
        // gives -2.
        int valor = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{valor, index};
    }
}
