/*
 * Writes debug-level and error-level messages to the Android log, every message under the same
 * fixed tag.
 */
package com.priterex.essentialkit.utilities;

import android.util.Log;

public final class Logger {
    private static final String TAG = "EssentialKit";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
