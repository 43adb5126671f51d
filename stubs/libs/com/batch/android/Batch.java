/*
 * Stand-in for the Batch SDK (com.batch.android), which is not served here. Written from the
 * app's calls only: Batch.User.trackEvent records each event with its label in the log and in an
 * in-memory list (Batch.User.TRACKED_EVENTS, entries "event/label").
 */
package com.batch.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Batch {

    public static class User {
        public static final List<String> TRACKED_EVENTS = Collections.synchronizedList(new ArrayList<String>());

        public static void trackEvent(String event, String label) {
            TRACKED_EVENTS.add(event + "/" + label);
            Log.i("Batch", "trackEvent " + event + " (" + label + ")");
        }
    }
}
