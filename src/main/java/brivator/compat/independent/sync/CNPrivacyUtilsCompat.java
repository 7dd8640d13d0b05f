/*
 * Picks one privacy-broadcast implementation when the class loads, by comparing the SDK
 * environment level with 36, and forwards each call to it.
 */
package brivator.compat.independent.sync;

import android.content.Context;

import com.xiaomi.micloudsdk.utils.MiCloudSDKDependencyUtil;

public class CNPrivacyUtilsCompat {
    private static final ICNPrivacyUtilsCompat sCNPrivacyUtilsCompatImpl;

    private CNPrivacyUtilsCompat() {
    }

    static {
        // Chosen once and kept in a final static field, so the level is never checked again after
        // class load.
        if (MiCloudSDKDependencyUtil.SDKEnvironment >= 36) {
            sCNPrivacyUtilsCompatImpl = new CNPrivacyUtilsCompat_V36();
        } else {
            sCNPrivacyUtilsCompatImpl = new CNPrivacyUtilsCompat_Base();
        }
    }

    /**
     * send cn privacy denied broadcast
     */
    public static void sendCNPrivacyDeniedBroadcast(Context context) {
        sCNPrivacyUtilsCompatImpl.sendCNPrivacyDeniedBroadcast(context);
    }
}
