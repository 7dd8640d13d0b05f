/*
 * Adapts the platform InstalldAdapter to this package's types. Each call forwards its arguments,
 * converts the returned platform objects into local ScanFileInfo, ScanDirInfo or
 * ListDataDirResult, and rewraps the three platform exception types as local equivalents. External
 * data is reported as unsupported, and moveData drops the external flag, so the V35 subclass is
 * needed for external moves.
 */
package brivator.compat.v18.backup;

import android.content.Context;

import lombok.SneakyThrows;
import miui.cloud.app.backup.InstalldAdapter;

public class CloudBackupInstalldManagerCompat_V33 implements ICloudBackupInstalldManagerCompat {
    @Override
    public boolean isSupport() {
        return InstalldAdapter.isSupport();
    }

    @Override
    public boolean isExternalDataSupport() {
        return false;
    }

    /**
     * Lombok's SneakyThrows lets the rewrapped exceptions propagate without being declared in the
     * interface signature, even where they are checked.
     */
    @SneakyThrows
    @Override
    public ScanInfo getDataFileInfo(Context ctx, String pkg, long userId) {
        try {
            miui.cloud.app.backup.ScanInfo info =
                    InstalldAdapter.getDataFileInfo(ctx, pkg, userId);
            // File results keep path, md5, sha1 and size, while directory results keep only the
            // path. Any other subtype, or null, fails both instanceof tests and reaches the
            // IllegalStateException below.
            if (info instanceof miui.cloud.app.backup.ScanFileInfo) {
                return new ScanFileInfo(((miui.cloud.app.backup.ScanFileInfo) info).path,
                        ((miui.cloud.app.backup.ScanFileInfo) info).md5,
                        ((miui.cloud.app.backup.ScanFileInfo) info).sha1,
                        ((miui.cloud.app.backup.ScanFileInfo) info).size);
            } else if (info instanceof miui.cloud.app.backup.ScanDirInfo) {
                return new ScanDirInfo(((miui.cloud.app.backup.ScanDirInfo) info).path);
            }
            // Thrown inside the try but not caught by the handlers below, because it is not one of
            // the three platform exception types.
            throw new IllegalStateException("unknown scan info " + info);
        } catch (miui.cloud.app.backup.InstalldInvokeFailedException e) {
            throw new InstalldInvokeFailedException(e);
        } catch (miui.cloud.app.backup.InstalldOperateFailedException e) {
            // The platform error code is carried into the local exception together with the
            // original as cause.
            throw new InstalldOperateFailedException(e.errCode, e);
        } catch (miui.cloud.app.backup.InstalldInvokeTimeoutException e) {
            throw new InstalldInvokeTimeoutException(e);
        }
    }

    @SneakyThrows
    @Override
    public ListDataDirResult listDataDir(Context ctx, String pkg, long userId,
                                         int type, long offset) {
        try {
            miui.cloud.app.backup.ListDataDirResult result =
                    InstalldAdapter.listDataDir(ctx, pkg, userId, type, offset);
            // Copies only the list and offset fields; this method makes a single call and does no
            // paging of its own.
            return new ListDataDirResult(result.list, result.offset);
        } catch (miui.cloud.app.backup.InstalldInvokeFailedException e) {
            throw new InstalldInvokeFailedException(e);
        } catch (miui.cloud.app.backup.InstalldOperateFailedException e) {
            throw new InstalldOperateFailedException(e.errCode, e);
        } catch (miui.cloud.app.backup.InstalldInvokeTimeoutException e) {
            throw new InstalldInvokeTimeoutException(e);
        }
    }

    @SneakyThrows
    @Override
    public void moveData(Context ctx, String src, String dest, String relate,
                         String keepRoot, int len, boolean aes, int size,
                         boolean external, long fd) {
        try {
            // The external flag is not passed on here; the facade blocks external moves for this
            // variant before they reach this point, because isExternalDataSupport returns false.
            InstalldAdapter.moveData(ctx, src, dest, relate, keepRoot, len, aes, size, fd);
        } catch (miui.cloud.app.backup.InstalldInvokeFailedException e) {
            throw new InstalldInvokeFailedException(e);
        } catch (miui.cloud.app.backup.InstalldOperateFailedException e) {
            throw new InstalldOperateFailedException(e.errCode, e);
        } catch (miui.cloud.app.backup.InstalldInvokeTimeoutException e) {
            throw new InstalldInvokeTimeoutException(e);
        }
    }
}
