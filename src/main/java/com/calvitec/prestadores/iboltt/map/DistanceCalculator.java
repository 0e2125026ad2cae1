package com.calvitec.prestadores.iboltt.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distance between two points on the Earth's surface.
 */
public class DistanceCalculator {

    /** Mean radius of the Earth in metres. */
    private static final double RAIO_TERRA_METROS = 6371008.8;

    /**
     * Great-circle distance in metres between two points (haversine formula).
     */
    public static double greatCircleInMeters(LatLng latLng1, LatLng latLng2) {
        double lat1 = Math.toRadians(latLng1.latitude);
        double lat2 = Math.toRadians(latLng2.latitude);
        double dLat = lat2 - lat1;
        // The longitude difference is taken in degrees, then converted to radians.
        double dLng = Math.toRadians(latLng2.longitude - latLng1.longitude);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // c is the central angle in radians. Two points one degree of latitude apart give about
        // 111195 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return RAIO_TERRA_METROS * c;
    }
}
