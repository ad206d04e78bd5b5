/*
 * Computes the great-circle distance between two longitude and latitude points with the haversine
 * formula and returns it as text with two decimals and "km".
 */
package kd.drp.mem.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DistanceAndLocationUtil {

    /**
     * The mean earth radius in kilometres.
     */
    private static final double EARTH_RADIUS_KM = 6371.0088;

    /**
     * Great-circle (haversine) distance between two points given as longitude, latitude text, as
     * "<km, two decimals>km", e.g. "3.20km". Blank text if a coordinate is missing or not a number.
     */
    public static String getDistance(String lon1, String lat1, String lon2, String lat2) {
        double[] v = new double[4];
        String[] in = {lon1, lat1, lon2, lat2};
        for (int i = 0; i < in.length; i++) {
            // Any missing or non-numeric coordinate ends the call with "" rather than an
            // exception.
            if (in[i] == null || in[i].trim().isEmpty()) {
                return "";
            }
            try {
                v[i] = Double.parseDouble(in[i].trim());
            } catch (NumberFormatException e) {
                return "";
            }
        }
        double phi1 = Math.toRadians(v[1]);
        double phi2 = Math.toRadians(v[3]);
        double dPhi = phi2 - phi1;
        double dLambda = Math.toRadians(v[2] - v[0]);
        double h = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        // Capping the square root at 1 keeps asin within its domain when rounding pushes h just
        // above 1 for nearly opposite points. Equal points give h = 0 and "0.00km".
        double km = 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(h)));
        // toPlainString keeps the text free of exponent notation.
        return BigDecimal.valueOf(km).setScale(2, RoundingMode.HALF_UP).toPlainString() + "km";
    }
}
