/*
 * Checks a mobile-number shape with a precompiled pattern.
 */
package com.dravavio.tool.utils;

import java.util.regex.Pattern;

/** Checks text formats. */
public final class RegexUtils {

    private static final Pattern MOBILE_SIMPLE = Pattern.compile("1\\d{10}");

    private RegexUtils() {
    }

    /** 11 digits starting with 1. */
    public static boolean isMobileSimple(CharSequence input) {
        // matches needs the whole input, so 12345678901 passes but 123456789012 fails.
        return input != null && MOBILE_SIMPLE.matcher(input).matches();
    }
}
