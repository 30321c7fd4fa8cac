package com.priterex.essentialkit.utilities;

import java.util.EnumSet;

public final class EnumSetUtil {
    private EnumSetUtil() {
    }

    /**
     * Bit n of the mask selects the constant whose ordinal is n, so -1 gives all and 0 none.
     */
    public static <E extends Enum<E>> EnumSet<E> decode(long mask, Class<E> enumClass) {
        EnumSet<E> set = EnumSet.noneOf(enumClass);
        for (E value : enumClass.getEnumConstants()) {
            // Mask 5 (binary 101) selects ordinals 0 and 2; bits past the last ordinal are
            // ignored.
            if ((mask & (1L << value.ordinal())) != 0) {
                set.add(value);
            }
        }
        return set;
    }
}
