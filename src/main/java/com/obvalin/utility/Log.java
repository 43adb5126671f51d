/*
 * Forwards debug, error, info, verbose and warning messages to android.util.Log under the caller's
 * tag, with one static method for each level.
 */
package com.obvalin.utility;

/**
 * Thin wrapper of android.util.Log used across the app.
 */
public class Log {

    public static void d(String tag, String message) {
        // A null message is logged as the text "null". The other levels do the same.
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, String.valueOf(message));
    }
}
