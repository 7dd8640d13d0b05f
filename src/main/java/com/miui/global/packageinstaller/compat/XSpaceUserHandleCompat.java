/*
 * Queries XSpace state through reflection: the user id of a context, whether a package is in
 * XSpace or on its list, and whether the device supports XSpace. Each method logs any failure at
 * error level and returns 0 or false, so a missing platform class reads the same as a negative
 * answer.
 */
package com.miui.global.packageinstaller.compat;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.miui.global.packageinstaller.utils.ReflectUtil;

/**
 * This is compatible to XSpaceUserHandle class
 */
public class XSpaceUserHandleCompat {
    public static final String TAG = XSpaceUserHandleCompat.class.getSimpleName();

    /**
     * Invokes getUserId as declared on ContextWrapper against the given context. On any failure it
     * returns 0, which callers cannot tell apart from a real user id of 0.
     */
    public static int getUserId(Context ins) {
        try {
            return (int) ReflectUtil.invokeMethodOf(ContextWrapper.class, ins, "getUserId", null);
        } catch (Exception e) {
            Log.e(TAG, "getUserId exception: ", e);
        }
        return 0;
    }

    public static boolean isAppInXSpace(Context context, String packageName) {
        try {
            Class cls = Class.forName("miui.securityspace.XSpaceUserHandle");
            Class[] paramTypes = { Context.class, String.class };
            return (boolean) ReflectUtil.invokeStaticMethodOf(cls, boolean.class, "isAppInXSpace", paramTypes, context, packageName);
        } catch (Exception e) {
            Log.e(TAG, "isAppInXSpace error:" + e.toString());
        }
        return false;
    }

    public static boolean isAppInXSpaceWhiltList(Context context, String packageName) {
        try {
            Class cls = Class.forName("miui.securityspace.XSpaceUtils");
            Class[] paramTypes = { String.class };
            return (boolean) ReflectUtil.invokeStaticMethodOf(cls, boolean.class, "isAppInXSpaceWhiltList", paramTypes, packageName);
        } catch (Exception e) {
            Log.e(TAG, "isAppInXSpaceWhiltList error:" + e.toString());
        }
        return false;
    }

    /**
     * An empty parameter-type array selects the no-argument isSupportXSpace method.
     */
    public static boolean isSupportXSpace() {
        try {
            Class cls = Class.forName("miui.securityspace.ConfigUtils");
            Class[] paramTypes = { };
            return (boolean) ReflectUtil.invokeStaticMethodOf(cls, boolean.class, "isSupportXSpace", paramTypes);
        } catch (Exception e) {
            Log.e(TAG, "isSupportXSpace error:" + e.toString());
        }
        return false;
    }
}
