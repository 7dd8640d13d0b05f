/*
 * Contract for the version-specific backup data implementations that
 * CloudBackupInstalldManagerCompat calls after its own support checks; the facade passes external
 * as true only when isExternalDataSupport returns true.
 */
package brivator.compat.v18.backup;

import android.content.Context;

public interface ICloudBackupInstalldManagerCompat {
    boolean isSupport();

    boolean isExternalDataSupport();

    ScanInfo getDataFileInfo(Context ctx, String pkg, long userId);

    ListDataDirResult listDataDir(Context ctx, String pkg, long userId, int type, long offset);

    void moveData(Context ctx, String src, String dest, String relate, String keepRoot, int len,
                  boolean aes, int size, boolean external, long fd);
}
