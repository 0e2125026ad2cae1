package com.calvitec.prestadores.iboltt.map;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * Draws the ride's route on the map as one polyline. Each new route replaces the previous one, so
 * the 5-second refresh of the ride screens never piles up lines.
 */
public class MapAnimator {

    private static MapAnimator mapAnimator;

    private Polyline rota;

    private MapAnimator() {
    }

    /**
     * Synchronized so two threads cannot create two instances. The single instance is what lets
     * each new route remove the previous line.
     */
    public static synchronized MapAnimator getInstance() {
        if (mapAnimator == null) {
            mapAnimator = new MapAnimator();
        }
        return mapAnimator;
    }

    public void animateRoute(GoogleMap googleMap, List<LatLng> route) {
        // The old line is removed before the checks below, so a null map or an empty route simply
        // clears the route.
        if (rota != null) {
            rota.remove();
            rota = null;
        }
        if (googleMap == null || route == null || route.isEmpty()) {
            return;
        }
        // geodesic(true) draws each segment along the Earth's curve rather than straight on the
        // projection.
        rota = googleMap.addPolyline(new PolylineOptions()
                .addAll(route)
                .width(10f)
                .color(Color.rgb(0x1E, 0x88, 0xE5))
                .geodesic(true));
    }
}
