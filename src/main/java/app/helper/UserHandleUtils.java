/*
 * Gets the app id for a uid by calling UserHandle.getAppId through reflection, and any failure
 * yields 0.
 */
package app.helper;

public abstract class UserHandleUtils {

    public static final int getAppId(int uid) {
        return ReflectionUtils.Reflector.forName("android.os.UserHandle")
                .invoke("getAppId", new Class[]{int.class}, uid)
                .getIntResult();
    }
}
