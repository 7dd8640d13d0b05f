package com.xiaomi.miglobaladsdk.config.mediationconfig;

import android.content.Context;

import com.xiaomi.utils.PreferenceHelper;

import org.json.JSONObject;

import java.io.File;

/**
 * The last server answer per config type (key: package name + ct), its refresh interval in
 * minutes (the entry's cacheTime), the time of the last fetch and the retry count.
 */
public class MediationConfigCache {
    private static final String NAME = "miadsdk_mediation_config";
    private static final String KEY_LAST_CLOCK = "last_clock_time";
    private static final String KEY_RETRY = "init_retry_times";
    private static volatile MediationConfigCache instance;

    private final Context context;
    private final PreferenceHelper store = new PreferenceHelper(NAME);

    private MediationConfigCache(Context context) {
        this.context = context;
    }

    public static MediationConfigCache getInstance(Context context) {
        if (instance == null) {
            synchronized (MediationConfigCache.class) {
                if (instance == null) {
                    instance = new MediationConfigCache(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public boolean containsKey(String key) {
        return store.containsKey(key);
    }

    /** Stores one entry of the server's array under its ct. */
    void put(JSONObject item) {
        String ct = item.optString("ct");
        store.putString(context.getPackageName() + ct, item.toString());
        store.putLong("interval_" + ct, item.optLong("cacheTime"));
    }

    /** The stored entry for a ct, or null. */
    JSONObject get(String ct) {
        try {
            String value = store.getString(context.getPackageName() + ct, "");
            return value.isEmpty() ? null : new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    public int getConfigInterval(String ct) {
        return (int) store.getLong("interval_" + ct, 0);
    }

    public long getLastClockTime() {
        return store.getLong(KEY_LAST_CLOCK, 0);
    }

    void setLastClockTime(long time) {
        store.putLong(KEY_LAST_CLOCK, time);
    }

    public void setInitRetryTimes(int times) {
        store.putLong(KEY_RETRY, times);
    }

    int getInitRetryTimes() {
        return (int) store.getLong(KEY_RETRY, 0);
    }

    public void clear() {
        store.clear();
    }

    /** Removes the answer file older versions kept beside the preferences. */
    public void deleteCatchFile() {
        File file = new File(context.getCacheDir(), NAME);
        if (file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }
}
