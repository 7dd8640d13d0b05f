/*
 * Reads a binder extra from an Intent by calling its getIBinderExtra(String) method through
 * reflection.
 */
package app.helper;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.miui.global.packageinstaller.utils.ReflectUtil;

public abstract class IntentCompat {
    public static IBinder getIBinderExtra(Intent intent, String name) {
        Class[] classes = new Class[1];
        classes[0] = String.class;
        Object[] params = new Object[1];
        params[0] = name;

        try {
            return (IBinder) ReflectUtil.invokeMethodOnInstance(intent, IBinder.class, "getIBinderExtra", classes, params);
        } catch (Exception e) {
            Log.e("IntentCompat", "exception:" + e.toString());
            return null;
        }
    }
}
