package com.jalrazo.android.aaamaps.util;

import com.jalrazo.android.aaamaps.model.geo.MercPoint;
import com.google.android.gms.maps.model.LatLng;

/**
 * Converts between geographic coordinates and ellipsoidal Mercator map units.
 */
public class MercatorConverter {

    /**
     * Converts a LatLng to Mercator map units.
     *
     * @param in_LatLng
     *            the point to convert
     * @return the MercPoint (Merc x/y) instance representing the converted point
     **/
    public static MercPoint latLon2Merc(LatLng in_LatLng) {
        return MercatorConverter.latLong2Merc(in_LatLng.longitude, in_LatLng.latitude);
    }

    /**
     * Converts a longitude/latitude pair in degrees to Mercator map units.
     *
     * @param in_longitude
     *            the longitude of the point
     * @param in_latitude
     *            the latitude of the point
     * @return the MercPoint (Mercator units x/y) pair represented by this point
     */
    public static MercPoint latLong2Merc(double in_longitude, double in_latitude) {
        // Ellipsoid eccentricity; aaa_merc2latCalc uses the same value.
        double eccentricity = 0.081819191;

        double sinLat = Math.sin(in_latitude * 655360.0 * 2.6631610900792383e-08);
        double eSinLat = sinLat * eccentricity;

        // Ellipsoidal Mercator y: the spherical log term is corrected by the
        // ((1-e·sinφ)/(1+e·sinφ))^e factor.
        double newY = Math.log((sinLat + 1.0) / (1.0 - sinLat) * Math.exp(Math.log((1.0 - eSinLat) / (eSinLat + 1.0)) * eccentricity)) * 0.5 * 2.092560447416676E07;

        MercPoint result = new MercPoint();
        result.setMercX((in_longitude * 655360.0 - -5.89824E07) * 0.5572825562198893);
        result.setMercY(newY);

        return result;
    }

    /**
     * Converts a Mercator x/y pair back to a LatLng in degrees.
     *
     * @param in_Mercx
     *            the Mercator unit's x component to translate
     * @param in_Mercy
     *            the Mercator unit's y component to translate
     * @return the LatLng instance which represents the passed in point
     */
    public static LatLng merc2LatLng(double in_Mercx, double in_Mercy) {
        // Inverse of latLong2Merc; the latitude starts as the spherical estimate.
        double lng = in_Mercx / 365220.69604426663 + -90.0;
        double expY = Math.exp(-(in_Mercy * 0.3048) / 6.3781242436982E06);
        double latMean = 90.0 - Math.atan(expY) * 2.0 * 180.0 / Math.PI;

        // refine the latitude iteratively for the ellipsoid
        for (int i = 0; i < 4; i++) {
            latMean = aaa_merc2latCalc(expY, latMean);
        }

        return new LatLng(latMean, lng);
    }

    private static double aaa_merc2latCalc(double in_y, double in_latitude) {
        double latRadians = in_latitude * Math.PI / 180.0;

        // The exponent is half the eccentricity.
        return 90.0 - Math.atan(in_y * Math.pow((1.0 - Math.sin(latRadians) * 0.081819191) / (Math.sin(latRadians) * 0.081819191 + 1.0), 0.0409095955)) * 2.0 * 180.0 / Math.PI;
    }
}
