/*
 * Decodes a string in Google's encoded polyline format into a list of LatLng points, reading a
 * latitude delta and then a longitude delta for each point.
 */
package com.obvalin.plugin;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOperations {

    public static List<LatLng> decode(final String encodedPath) {
        int len = encodedPath.length();
        final List<LatLng> path = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int result = 0;
            int shift = 0;
            int b;
            do {
                // Each character minus 63 gives six bits: the low five are data, added least
                // significant chunk first, and 0x20 means another chunk follows.
                b = encodedPath.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit holds the sign: result 3 is odd, so dlat is ~1, which is -2; result 4
            // gives 2.
            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedPath.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // Deltas accumulate and are scaled by 1E5, so a running total of 1234567 becomes
            // 12.34567 degrees.
            LatLng latLng = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
            path.add(latLng);
        }
        return path;
    }
}
