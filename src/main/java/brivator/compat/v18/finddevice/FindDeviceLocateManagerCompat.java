/*
 * Static facade for locate settings: at class load it picks the V32 implementation for SDK version
 * 32 or higher and a base one otherwise. Each getter, setter and reset forwards the context and
 * its arguments unchanged. Unlike the backup facades there is no null case or support check, so on
 * older versions callers get whatever the base implementation returns.
 */
package brivator.compat.v18.finddevice;

import android.content.Context;

import com.xiaomi.micloudsdk.utils.MiCloudSdkBuild;

public class FindDeviceLocateManagerCompat {

    private static final IFindDeviceLocateManagerCompat sFindDeviceLocateManagerImpl;

    static {
        // Both branches assign a non-null instance, so the forwarding methods below need no null
        // guard.
        if (MiCloudSdkBuild.CURRENT_VERSION >= 32) {
            sFindDeviceLocateManagerImpl = new FindDeviceLocateManagerCompat_V32();
        } else {
            sFindDeviceLocateManagerImpl = new FindDeviceLocateManagerCompat_Base();
        }
    }

    public static boolean isLowBatteryLocateEnabled(Context context) {
        return sFindDeviceLocateManagerImpl.isLowBatteryLocateEnabled(context);
    }

    public static boolean isPowerPressLocateEnabled(Context context) {
        return sFindDeviceLocateManagerImpl.isPowerPressLocateEnabled(context);
    }

    public static boolean isLocalLocateSupported(Context context) {
        return sFindDeviceLocateManagerImpl.isLocalLocateSupported(context);
    }

    public static void setLowBatteryLocateEnabled(Context context, boolean enabled) {
        sFindDeviceLocateManagerImpl.setLowBatteryLocateEnabled(context, enabled);
    }

    public static void setPowerPressLocateEnabled(Context context, boolean enabled) {
        sFindDeviceLocateManagerImpl.setPowerPressLocateEnabled(context, enabled);
    }

    public static void resetLowBatteryLocate(Context context) {
        sFindDeviceLocateManagerImpl.resetLowBatteryLocate(context);
    }

    public static void resetPowerPressLocate(Context context) {
        sFindDeviceLocateManagerImpl.resetPowerPressLocate(context);
    }
}
