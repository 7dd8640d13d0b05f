/*
 * Finds the name of the running process, first through the public Application API and then through
 * a reflective call into the framework when that gives nothing. Each call to getProcessName looks
 * the name up again and overwrites the static field, which may end up null.
 */
package com.xiaomi.miglobaladsdk.internal.util;

import com.xiaomi.utils.Logger;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public abstract class ProcessUtils {
    private static String processName;

    public static String getProcessName() {
        // An empty or null result, for example on API levels below 28, triggers the reflective
        // fallback.
        if (TextUtils.isEmpty(processName = getApplicationProcessName())) {
            processName = getCurrentProcessName();
        }
        return processName;
    }

    // Falls back to the hidden ActivityThread.currentProcessName() via reflection
    public static String getCurrentProcessName() {
        try {
            // Passing false loads the class without running its static initializers.
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method currentProcessName = activityThread.getDeclaredMethod("currentProcessName", new Class[0]);
            currentProcessName.setAccessible(true);
            // The method is static, so the receiver is null.
            Object result = currentProcessName.invoke(null);
            if (result instanceof String) {
                return (String) result;
            }
        } catch (Exception e) {
            Logger.d("ProcessUtil", "", e);
        }
        // Reached when the class or method is missing, the call throws, or the result is not a
        // String.
        return null;
    }

    public static String getApplicationProcessName() {
        // Application.getProcessName exists only from API 28, so older devices get null here.
        return Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
    }
}
