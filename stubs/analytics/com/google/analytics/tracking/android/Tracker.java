/*
 * Stand-in for the Google Analytics v2 tracker: it logs each hit it is handed and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

    public void trackView(String screen) {
        Log.d(EasyTracker.TAG, "view " + screen);
    }

    public void trackEvent(String category, String action, String label, Long value) {
        Log.d(EasyTracker.TAG, "event " + category + " / " + action + " / " + label + " / " + value);
    }

    public void trackException(String description, boolean fatal) {
        Log.d(EasyTracker.TAG, "exception " + description + (fatal ? " (fatal)" : ""));
    }

    public void trackSocial(String network, String action, String target) {
        Log.d(EasyTracker.TAG, "social " + network + " / " + action + " / " + target);
    }

    public void trackTiming(String category, long interval, String name, String label) {
        Log.d(EasyTracker.TAG, "timing " + category + " / " + interval + " ms / " + name + " / " + label);
    }
}
