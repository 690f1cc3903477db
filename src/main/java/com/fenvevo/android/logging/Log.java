/*
 * Writes messages to android.util.Log under one fixed tag, at error, warning or debug level.
 */
package com.fenvevo.android.logging;

/**
 * Logging over android.util.Log under one tag.
 */
public final class Log {

    private static final String TAG = "Fenvevo";

    private Log() {
    }

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void w(String message) {
        android.util.Log.w(TAG, message);
    }

    /**
     * Logs only at debug level under the tag.
     */
    public static void dAndCrashTracker(String message) {
        android.util.Log.d(TAG, message);
    }
}
