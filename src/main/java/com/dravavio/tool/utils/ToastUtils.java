package com.dravavio.tool.utils;

import android.widget.Toast;

/** Shows short toasts on the main thread. */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(final CharSequence text) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show());
    }
}
