/*
 * Static facade over backup data operations: a version check at class load picks the V35 variant,
 * the V33 variant or none, and each public method routes through it. Callers should check
 * isSupport first, because the data methods throw IllegalStateException when there is no variant
 * or the variant reports no support. moveData also rejects external requests unless external data
 * is supported.
 */
package brivator.compat.v18.backup;

import android.content.Context;

import com.xiaomi.micloudsdk.utils.MiCloudSdkBuild;

public class CloudBackupInstalldManagerCompat {
    private static final ICloudBackupInstalldManagerCompat sCloudBackupInstalldManagerImpl;

    static {
        // Checked from the highest level down, so version 36, for example, gets V35 rather than
        // V33; below 33 the field stays null.
        if (MiCloudSdkBuild.CURRENT_VERSION >= 35) {
            sCloudBackupInstalldManagerImpl = new CloudBackupInstalldManagerCompat_V35();
        } else if (MiCloudSdkBuild.CURRENT_VERSION >= 33) {
            sCloudBackupInstalldManagerImpl = new CloudBackupInstalldManagerCompat_V33();
        } else {
            sCloudBackupInstalldManagerImpl = null;
        }
    }

    public static boolean isSupport() {
        // The null check short-circuits before the instance call, so versions below 33 return
        // false instead of throwing.
        return sCloudBackupInstalldManagerImpl != null && sCloudBackupInstalldManagerImpl.isSupport();
    }

    public static boolean isExternalDataSupport() {
        return sCloudBackupInstalldManagerImpl != null && sCloudBackupInstalldManagerImpl.isExternalDataSupport();
    }

    public static ScanInfo getDataFileInfo(Context ctx, String pkg, long userId) {
        if (!isSupport()) {
            throw new IllegalStateException("function not support. ");
        }
        return sCloudBackupInstalldManagerImpl.getDataFileInfo(ctx, pkg, userId);
    }

    public static ListDataDirResult listDataDir(Context ctx, String pkg, long userId,
                                                int type, long offset) {
        if (!isSupport()) {
            throw new IllegalStateException("function not support. ");
        }
        return sCloudBackupInstalldManagerImpl.listDataDir(ctx, pkg, userId, type, offset);
    }

    public static void moveData(Context ctx, String src, String dest, String relate,
                                String keepRoot, int len, boolean aes, int size,
                                boolean external, long fd) {
        if (!isSupport()) {
            throw new IllegalStateException("function not support. ");
        }
        // Runs after the isSupport check; on V33, whose isExternalDataSupport returns false, any
        // external move fails here even though plain moves work.
        if (external && !isExternalDataSupport()) {
            throw new IllegalStateException("external data not support. ");
        }
        sCloudBackupInstalldManagerImpl.moveData(ctx, src, dest, relate, keepRoot, len,
                aes, size, external, fd);
    }
}
