/*
 * Static facade that picks the V33 package-deletion implementation at class load for SDK version
 * 33 or higher and leaves it null otherwise; deletePackageAsUser throws IllegalStateException when
 * there is none.
 */
package brivator.compat.v18.backup;

import android.content.Context;

import com.xiaomi.micloudsdk.utils.MiCloudSdkBuild;

public class CloudBackupPackageManagerCompat {
    private static final ICloudBackupPackageManagerCompat sCloudBackupPackageManagerImpl;

    static {
        if (MiCloudSdkBuild.CURRENT_VERSION >= 33) {
            sCloudBackupPackageManagerImpl = new CloudBackupPackageManagerCompat_V33();
        } else {
            sCloudBackupPackageManagerImpl = null;
        }
    }

    public static boolean isSupport() {
        // Support here depends only on the version, unlike the installd facade, which also asks
        // its implementation.
        return sCloudBackupPackageManagerImpl != null;
    }

    public static void deletePackageAsUser(Context context, String packageName, int userId,
                                           int flags, long timeout) {
        if (!isSupport()) {
            throw new IllegalStateException("function not support. ");
        }
        sCloudBackupPackageManagerImpl.deletePackageAsUser(context, packageName, userId, flags, timeout);
    }
}
