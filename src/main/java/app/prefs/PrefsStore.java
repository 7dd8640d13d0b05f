/*
 * Keeps one SharedPreferences wrapper per preferences name, created lazily from the application
 * context and opened in private mode. Reads delegate to SharedPreferences with the caller's
 * default. Each write opens a fresh editor: putBoolean applies asynchronously and returns nothing,
 * while putInt, putLong and putString commit synchronously and return the commit result.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.global.packageinstaller.ScanApp;

import java.util.HashMap;

public class PrefsStore {

    /**
     * Maps each preferences name to its store; it is created on first use and accessed only inside
     * the synchronized getInstance.
     */
    private static HashMap instances;

    private final int mode = Context.MODE_PRIVATE;
    private final SharedPreferences preferences;

    private PrefsStore(Context context, String prefsName) {
        preferences = context.getSharedPreferences(prefsName, mode);
    }

    public synchronized static PrefsStore getInstance(String prefsName) {
        if (instances == null) {
            instances = new HashMap();
        }

        PrefsStore instance = (PrefsStore) instances.get(prefsName);
        if (instance == null) {
            // Requires ScanApp to supply its context by the time a given name is first requested.
            instance = new PrefsStore(ScanApp.getAppContext(), prefsName);
            instances.put(prefsName, instance);
        }
        return instance;
    }

    /**
     * Returns a new editor on each call; its changes persist only once the caller applies or
     * commits them.
     */
    public SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    public int getInt(String key, int value) {
        return preferences.getInt(key, value);
    }

    public long getLong(String key, long value) {
        return preferences.getLong(key, value);
    }

    public String getString(String key, String value) {
        return preferences.getString(key, value);
    }

    public boolean getBoolean(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public boolean putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return editor.commit();
    }
}
