/*
 * Two static helpers over a Context: one tells whether this app currently holds a given runtime
 * permission, the other loads the application's label through the package manager and returns it
 * as a String.
 */
package com.priterex.essentialkit.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ApplicationUtil {
    private ApplicationUtil() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The application's label from the manifest.
     */
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
