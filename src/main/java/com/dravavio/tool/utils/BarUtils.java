/*
 * Each helper acts on the window or a view at once: transparentStatusBar and setStatusBarLightMode
 * change window flags, while addPaddingTopEqualStatusBarHeight shifts a view's content down by the
 * status bar height read from system resources.
 */
package com.dravavio.tool.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Status bar helpers. */
public final class BarUtils {

    /** Views already padded, so that a second call leaves them alone. */
    private static final Set<View> PADDED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    private BarUtils() {
    }

    /** Lets the content draw under a transparent status bar. */
    public static void transparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag is cleared so that the colour set below is used; the layout
            // flags let the content extend under the bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Before Lollipop the bar can only be made translucent, not given a colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Adds the status bar height to the view's top padding (and to a fixed height), once per view. */
    public static void addPaddingTopEqualStatusBarHeight(View view) {
        if (view == null || !PADDED.add(view)) {
            return;
        }
        int height = getStatusBarHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only a fixed height grows, since MATCH_PARENT and WRAP_CONTENT are negative; e.g. a
        // height of 168 px with a 72 px bar becomes 240 and the top padding grows by 72, so the
        // content keeps 168.
        if (params != null && params.height > 0) {
            params.height += height;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Dark status bar icons when light, light icons otherwise. */
    public static void setStatusBarLightMode(Activity activity, boolean isLightMode) {
        // Below Android M (API 23) the icon colour can't be set and the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int visibility = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(isLightMode ? visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the system defines no such dimension, so the padding is left unchanged.
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
