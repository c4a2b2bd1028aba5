package com.dravavio.tool.utils;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Reads the app's resources and assets. */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static String getString(int id) {
        return Utils.getApp().getString(id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(Utils.getApp(), id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(Utils.getApp(), id);
    }

    public static float getDimension(int id) {
        return Utils.getApp().getResources().getDimension(id);
    }

    /** The id of the mipmap with that name, or 0. */
    public static int getMipmapIdByName(String name) {
        return Utils.getApp().getResources().getIdentifier(name, "mipmap", Utils.getApp().getPackageName());
    }

    /** The asset's text as UTF-8, or "" when it can't be read. */
    public static String readAssets2String(String assetsFilePath) {
        try {
            return new String(FileIOUtils.readBytesFromStream(Utils.getApp().getAssets().open(assetsFilePath)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
