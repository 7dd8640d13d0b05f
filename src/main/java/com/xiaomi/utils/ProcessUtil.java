/*
 * Finds the current process name. It tries Application.getProcessName, available from API 28, and
 * falls back to calling ActivityThread.currentProcessName through reflection.
 */
package com.xiaomi.utils;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ProcessUtil {
    /**
     * Reassigned on every getProcessName call rather than checked first.
     */
    private static String cachedProcessName;

    /**
     * Returns null if the class or method cannot be found or the call fails, with the failure
     * logged. invoke gets null as its target because currentProcessName is static.
     */
    public static String getProcessNameByReflection() {
        String processName = null;
        try {
            boolean initialize = false;
            ClassLoader classLoader = Application.class.getClassLoader();
            // initialize is false, so the class is loaded without running its static initializers.
            Class<?> activityThread = Class.forName("android.app.ActivityThread", initialize, classLoader);
            Method getProcessNameMethod = activityThread.getDeclaredMethod("currentProcessName");
            getProcessNameMethod.setAccessible(true);
            Object result = getProcessNameMethod.invoke(null);
            if (result instanceof String) {
                processName = (String) result;
            }
        } catch (Exception e) {
            Logger.e("ProcessUtil", "", e);
        }
        return processName;
    }

    public static String getProcessName() {
        cachedProcessName = getProcessNameFromApplication();
        // The reflective fallback also runs when the API call returns an empty name, not just
        // below API 28.
        if (TextUtils.isEmpty(cachedProcessName)) {
            cachedProcessName = getProcessNameByReflection();
        }
        return cachedProcessName;
    }

    public static String getProcessNameFromApplication() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        } else {
            return null;
        }
    }
}
