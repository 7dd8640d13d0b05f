package com.miui.global.packageinstaller.compat;

import android.util.Log;

import com.miui.global.packageinstaller.utils.ReflectUtil;

/**
 * This class is used to get properties from the device
 */
public class SystemPropertiesCompat {
    private static final String TAG = "SystemPropertiesCompat";

    /**
     * Get the value for the given key.
     * @return null if the value can't be read
     */
    public static String getString(String key, String def) {
        // def only takes effect when the reflected call succeeds.
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Class[] paramTypes = { String.class, String.class };
            return (String) ReflectUtil.invokeStaticMethodOf(cls, String.class, "get", paramTypes, key, def);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return null;
    }

    /**
     * Get the value for the given key, and return as a boolean.
     * @return false if the value can't be read
     */
    public static boolean getBoolean(String key, boolean def) {
        // A reflection failure yields false even when def is true.
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Class[] paramTypes = { String.class, boolean.class };
            return (boolean) ReflectUtil.invokeStaticMethodOf(cls, boolean.class, "getBoolean", paramTypes, key,
                    def);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return false;
    }
}
