package dev.doom.com.englishspeak;

import android.util.Log;

/**
 * Logging helpers used across the app, all under one tag.
 */
public class Debug {

    /**
     * One tag for all three levels, so a single logcat filter on it shows every message the app
     * logs.
     */
    private static final String TAG = "EnglishSpeak";

    public static void dlog(String message) {
        Log.d(TAG, message);
    }

    public static void elog(String message) {
        Log.e(TAG, message);
    }

    public static void vlog(String message) {
        Log.v(TAG, message);
    }
}
