package com.renrilin.advantage;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: it only logs the screens and
 * sessions that the app reports.
 */
class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();

    Analytics(Activity activity) {
        Log.d(TAG, "Analytics for " + activity.getClass().getSimpleName());
    }

    void logScreen(String screen) {
        Log.d(TAG, "Screen " + screen);
    }

    void startSession(Activity activity) {
        Log.d(TAG, "Session started in " + activity.getClass().getSimpleName());
    }
}
