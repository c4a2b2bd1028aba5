package com.dravavio.tool.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads and writes the app's one SharedPreferences file. */
public final class SPUtils {

    private static final String NAME = "spUtils";
    private static final SPUtils INSTANCE = new SPUtils();

    private SPUtils() {
    }

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    public void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    /** The stored text, or "" when absent. */
    public String getString(String key) {
        return sp().getString(key, "");
    }

    public void clear() {
        sp().edit().clear().apply();
    }

    // Fetched each time so that a new Application gets its own file.
    private static SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
