/*
 * Calls a static method through ReflectUtil. On any exception it logs the error tagged with
 * funcInfo and returns null, so a null result can mean either failure or a method that returned
 * null.
 */
package app.helper;

import android.util.Log;

import com.miui.global.packageinstaller.utils.ReflectUtil;

public abstract class ReflectUtilHelper {
    public static Object invokeReflectUtil(String funcInfo, Class cls, Class owner, String methodName, Class[] paramTypes, Object... params) {
        Object result = null;
        try {
            result = ReflectUtil.invokeStaticMethodOf(cls, owner, methodName, paramTypes, params);
        } catch (Exception e) {
            Log.e("ReflectUtilHelper", funcInfo + ":" + e.toString());
        }
        return result;
    }
}
