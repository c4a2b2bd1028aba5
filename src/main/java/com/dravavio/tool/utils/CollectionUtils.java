/*
 * Copies the items into a new ArrayList, which can grow, unlike the fixed-size list from
 * Arrays.asList.
 */
package com.dravavio.tool.utils;

import java.util.ArrayList;
import java.util.Arrays;

/** Makes collections. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    @SafeVarargs
    public static <T> ArrayList<T> newArrayList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
