/*
 * Walks a view tree recursively and collects each view matching the requested type, in pre-order:
 * a parent before its children, and children in index order.
 */
package com.dravavio.tool.utils;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Finds views in a hierarchy. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Every view of that type under root, root included, depth first. */
    public static <T> List<T> getAllSomeView(View root, Class<T> type) {
        List<T> result = new ArrayList<>();
        collect(root, type, result);
        return result;
    }

    private static <T> void collect(View view, Class<T> type, List<T> result) {
        // isInstance lets subclasses of the type match too.
        if (type.isInstance(view)) {
            result.add(type.cast(view));
        }
        // Views that are not groups end the recursion.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, result);
            }
        }
    }
}
