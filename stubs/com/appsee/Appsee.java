package com.appsee;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Appsee analytics SDK, which no registry serves: writes what it is given to
 * Logcat under the tag Appsee.
 */
public final class Appsee {

    private static final String TAG = "Appsee";

    public static void setOptOutStatus(boolean optOut) {
        Log.i(TAG, "optOut " + optOut);
    }

    public static void addScreenAction(String action) {
        Log.i(TAG, "screenAction " + action);
    }

    public static void addEvent(String name) {
        Log.i(TAG, "event " + name);
    }

    public static void addEvent(String name, Map<String, Object> properties) {
        Log.i(TAG, "event " + name + " " + properties);
    }
}
