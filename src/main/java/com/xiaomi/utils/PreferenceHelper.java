package com.xiaomi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.miglobaladsdk.internal.util.AppContext;

/** One SharedPreferences file of the SDK, opened on the application context. */
public class PreferenceHelper {
    private static final String MIADSDK = "miadsdk";

    private final String name;

    public PreferenceHelper(String name) {
        this.name = name;
    }

    /** The name of the SDK's main preferences file. */
    public static String getMIADSDK() {
        return MIADSDK;
    }

    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Opens the file, so a later first read does not wait on the disk. */
    public void load() {
        prefs();
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean containsKey(String key) {
        return prefs().contains(key);
    }

    public void clear() {
        prefs().edit().clear().apply();
    }
}
