/*
 * Every start builds or takes an Intent and runs start on the main thread, which uses
 * Utils.getTopActivity as it is at that moment; only the overload with animations applies a
 * transition.
 */
package com.dravavio.tool.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * Starts activities from the top activity, or from the Application in a new task when there is
 * none, always on the main thread.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void startActivity(Class<? extends Activity> clz) {
        start(new Intent(Utils.getApp(), clz), false, 0, 0);
    }

    public static void startActivity(Class<? extends Activity> clz, int enterAnim, int exitAnim) {
        start(new Intent(Utils.getApp(), clz), true, enterAnim, exitAnim);
    }

    public static void startActivity(Bundle extras, Class<? extends Activity> clz) {
        start(new Intent(Utils.getApp(), clz).putExtras(extras), false, 0, 0);
    }

    public static void startActivity(Intent intent) {
        start(intent, false, 0, 0);
    }

    /**
     * Started directly from the given activity so the result returns to it, without the
     * main-thread hop or the top-activity lookup.
     */
    public static void startActivityForResult(Activity activity, Class<? extends Activity> clz, int requestCode) {
        activity.startActivityForResult(new Intent(activity, clz), requestCode);
    }

    /** Finishes every tracked activity, top first. */
    public static void finishAllActivities() {
        ThreadUtils.runOnUiThread(() -> {
            List<Activity> list = Utils.getActivityList();
            for (int i = list.size() - 1; i >= 0; i--) {
                list.get(i).finish();
            }
        });
    }

    private static void start(final Intent intent, final boolean anim, final int enterAnim, final int exitAnim) {
        ThreadUtils.runOnUiThread(() -> {
            Activity top = Utils.getTopActivity();
            if (top == null) {
                // An Application context has no task of its own, so starting from it needs
                // FLAG_ACTIVITY_NEW_TASK; any animations are skipped on this path.
                Utils.getApp().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            top.startActivity(intent);
            if (anim) {
                // Must follow startActivity so that the transition applies to this start.
                top.overridePendingTransition(enterAnim, exitAnim);
            }
        });
    }
}
