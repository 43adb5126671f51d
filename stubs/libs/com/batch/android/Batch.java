/*
 * Stand-in for the Batch SDK (com.batch.android), which is not served here. Written from the
 * app's calls only: Batch.User.trackEvent records each event with its label in the log.
 */
package com.batch.android;

import android.util.Log;

public class Batch {

    public static class User {
        public static void trackEvent(String event, String label) {
            Log.i("Batch", "trackEvent " + event + " (" + label + ")");
        }
    }
}
