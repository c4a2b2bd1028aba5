package com.dravavio.tool.utils;

import android.content.Intent;
import android.net.Uri;

/** Intents for the app store. */
public final class AppStoreUtils {

    private AppStoreUtils() {
    }

    /** Views this app's page in the market, in a new task. */
    public static Intent getAppStoreIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Utils.getApp().getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
