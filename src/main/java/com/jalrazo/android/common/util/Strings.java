package com.jalrazo.android.common.util;

/**
 * Small string helpers shared by the maps SDK.
 */
public final class Strings {

    private Strings() {
    }

    public static boolean isEmpty(CharSequence s) {
        // A string of spaces is not empty.
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static String toString(int value) {
        return String.valueOf(value);
    }
}
