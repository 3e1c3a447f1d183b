package com.fenretix.utils.extentions;

import android.text.TextUtils;

/**
 * String helpers.
 */
public final class StringX {
    private StringX() {
    }

    public static String empty() {
        return "";
    }

    /**
     * The first string when it is not empty, else the second.
     */
    public static String or(String first, String second) {
        return !TextUtils.isEmpty(first) ? first : second;
    }

    public static String orEmpty(String value) {
        return value == null ? empty() : value;
    }
}
