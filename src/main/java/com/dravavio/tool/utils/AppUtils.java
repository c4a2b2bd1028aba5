package com.dravavio.tool.utils;

import android.app.Application;
import android.content.Intent;

/** Facts about the app and its restart. */
public final class AppUtils {

    private AppUtils() {
    }

    /** The version name, or "" when unknown. */
    public static String getAppVersionName() {
        Application app = Utils.getApp();
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** Starts the launch activity in a fresh task, which clears the current one; the process lives on. */
    public static void relaunchApp() {
        Application app = Utils.getApp();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent != null) {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
