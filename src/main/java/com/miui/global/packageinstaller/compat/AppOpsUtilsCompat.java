/*
 * Asks the platform AppOpsUtils, through reflection, whether XOpt mode is on, and answers false
 * when the class, the method or the call fails.
 */
package com.miui.global.packageinstaller.compat;

import com.miui.global.packageinstaller.utils.ReflectUtil;

public class AppOpsUtilsCompat {
    public static boolean isXOptMode() {
        boolean isXOptMode = false;
        try {
            Class<?> cls = Class.forName("android.miui.AppOpsUtils");
            isXOptMode = (boolean) ReflectUtil.invokeStaticMethodOf(cls, boolean.class, "isXOptMode", new Class[0]);
        } catch (Exception localException) {
        }
        return isXOptMode;
    }
}
