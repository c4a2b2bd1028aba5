/*
 * Hands the Application to Utils.init from onCreate, which Android runs for a manifest-declared
 * provider as the process starts. Every data operation answers null or zero, so the provider
 * serves no content.
 */
package com.dravavio.tool.utils;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/** Declared in the manifest only to hand the Application to the tool library before any activity starts. */
public class UtilsProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // A provider's context answers the Application as its application context, hence the cast.
        Utils.init((Application) getContext().getApplicationContext());
        // True tells the system the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
