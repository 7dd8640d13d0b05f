package com.miui.global.packageinstaller.compat;

import android.app.Application;
import android.util.Log;

import com.miui.global.packageinstaller.utils.ReflectUtil;

/**
 * This is compatible to UserHandle class
 */

public class UserHandleCompat {
    private static final String TAG = "UserHandleCompat";

    /**
     * @param uid The uid for which the user id is to be returned.
     * @return Returns the user id for a given uid.
     */
    public static int getUserId(int uid) {
        // The failure fallback of 0 equals the system user's id, so a failure cannot be told apart
        // from user 0.
        try {

            Class<?> cls = Class.forName("android.os.UserHandle");
            Class[] paramTypes = { int.class };
            return (int) ReflectUtil.invokeStaticMethodOf(cls, int.class, "getUserId", paramTypes, uid);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return 0;
    }

    public static int getUserId(Application ins) {
        try {
            // Calls getUserId on the Application instance itself, with the same 0 fallback.
            return (int) ReflectUtil.invokeMethodOnInstance(ins, int.class, "getUserId", null);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return 0;
    }
}
