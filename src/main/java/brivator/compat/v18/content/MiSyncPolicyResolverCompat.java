/*
 * Exposes a sync-extras key through a method rather than a constant, so its value comes from
 * whichever implementation the class-load check against SDK version 29 selects.
 */
package brivator.compat.v18.content;

import com.xiaomi.micloudsdk.utils.MiCloudSdkBuild;

public class MiSyncPolicyResolverCompat {
    private static final IMiSyncPolicyResolverCompat sMiSyncPolicyResolverCompat;

    private MiSyncPolicyResolverCompat() {
    }

    public static String SYNC_EXTRAS_BRIVATOR_FORCE() {
        return sMiSyncPolicyResolverCompat.SYNC_EXTRAS_BRIVATOR_FORCE();
    }

    static {
        if (MiCloudSdkBuild.CURRENT_VERSION >= 29) {
            sMiSyncPolicyResolverCompat = new MiSyncPolicyResolverCompat_V29();
        } else {
            sMiSyncPolicyResolverCompat = new MiSyncPolicyResolverCompat_Base();
        }
    }
}
