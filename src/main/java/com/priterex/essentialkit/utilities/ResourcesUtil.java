/*
 * Looks up a string resource by name in the app's own package; getIdentifier gives 0 for an
 * unknown name, and getString(0) then throws.
 */
package com.priterex.essentialkit.utilities;

import android.content.Context;

public final class ResourcesUtil {
    private ResourcesUtil() {
    }

    /**
     * The packaged string resource of that name.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
