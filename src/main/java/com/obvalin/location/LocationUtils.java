package com.obvalin.location;

import android.content.Context;

import com.obvalin.utility.Prefs;

/**
 * The fleet's last known position: in memory (LATITUDE, LONGITUDE) and in Prefs, so that it
 * outlives the process.
 */
public class LocationUtils {

    public static double LATITUDE = 0;
    public static double LONGITUDE = 0;

    private static final String KEY_LATITUDE = "last_latitude";
    private static final String KEY_LONGITUDE = "last_longitude";

    public static double getLATITUDE(Context context) {
        return read(context, KEY_LATITUDE, LATITUDE);
    }

    public static double getLONGITUDE(Context context) {
        return read(context, KEY_LONGITUDE, LONGITUDE);
    }

    /**
     * Called by the location update service with each new fix.
     */
    public static void setLocation(Context context, double latitude, double longitude) {
        LATITUDE = latitude;
        LONGITUDE = longitude;
        Prefs.with(context).save(KEY_LATITUDE, String.valueOf(latitude));
        Prefs.with(context).save(KEY_LONGITUDE, String.valueOf(longitude));
    }

    private static double read(Context context, String key, double fallback) {
        try {
            return Double.parseDouble(Prefs.with(context).getString(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
