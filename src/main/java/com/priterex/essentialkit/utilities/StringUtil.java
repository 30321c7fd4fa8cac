/*
 * True for null and for a string of length zero.
 */
package com.priterex.essentialkit.utilities;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
