/*
 * Stand-in for the Google Analytics v2 EasyTracker, an analytics service that no registry serves.
 * It sends nothing anywhere: it only logs what the app hands it, so the app's tracking calls run.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    static final String TAG = "EasyTracker";

    private static final EasyTracker instance = new EasyTracker();
    private static final Tracker tracker = new Tracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    public void setContext(Context ctx) {
        Log.d(TAG, "setContext " + ctx);
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop " + activity);
    }
}
