package com.dravavio.tool.utils;

import java.io.File;

/** The app's storage paths. */
public final class PathUtils {

    private PathUtils() {
    }

    /** The external app cache folder, or "" when there is none. */
    public static String getExternalAppCachePath() {
        File dir = Utils.getApp().getExternalCacheDir();
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
