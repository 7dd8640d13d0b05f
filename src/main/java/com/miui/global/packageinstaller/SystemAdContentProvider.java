/*
 * Exposes one boolean from SplashAdSwitch.isEnabled() to other processes through a ContentProvider
 * query, while delete, insert, update and getType do nothing and return 0 or null. onCreate
 * registers a single path under one authority with match code 672. query then returns a cursor
 * with no columns or rows whose extras Bundle carries the flag under "splash_ad_enable". Any other
 * URI, or any exception during the lookup, yields a null cursor.
 */
package com.miui.global.packageinstaller;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class SystemAdContentProvider extends ContentProvider {
    private UriMatcher uriMatcher;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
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
    public boolean onCreate() {
        Log.i("SystemAdContentProvider", "onCreate");
        // Passing -1 makes any URI that matches no registered path return -1, which query treats
        // as unknown and answers with null.
        this.uriMatcher = new UriMatcher(-1);
        this.uriMatcher.addURI("com.miui.global.packageinstaller.splashAd", "splashEnable", 672);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            int code = this.uriMatcher.match(uri);
            Log.i("SystemAdContentProvider", "query flag: " + code);
            if (code == 672) {
                Bundle queryBundle = new Bundle();
                queryBundle.putBoolean("splash_ad_enable", SplashAdSwitch.isEnabled());
                // Callers read the flag through Cursor.getExtras(), not through rows, because the
                // cursor is built with zero columns and zero rows.
                return new BundleCursor(queryBundle);
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller gets a null cursor rather than
            // an error.
            Log.e("SystemAdContentProvider", "query exception :", e);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * A MatrixCursor that carries its data only in a Bundle, returned from getExtras.
     */
    private static final class BundleCursor extends MatrixCursor {
        private Bundle bundle;

        BundleCursor(Bundle extras) {
            super(new String[0], 0);
            this.bundle = extras;
        }

        @Override
        public Bundle getExtras() {
            return this.bundle;
        }

        @Override
        public Bundle respond(Bundle extras) {
            // Replaces the held bundle with the caller's and echoes it back, so later getExtras
            // calls return the caller's bundle.
            this.bundle = extras;
            return this.bundle;
        }
    }
}
