/*
 * Extends the V33 adapter with external-data support: isExternalDataSupport follows the platform's
 * isSupport, and moveData uses the adapter overload that takes the external flag, keeping the
 * parent's exception rewrapping.
 */
package brivator.compat.v18.backup;

import android.content.Context;

import lombok.SneakyThrows;
import miui.cloud.app.backup.InstalldAdapter;

public class CloudBackupInstalldManagerCompat_V35 extends CloudBackupInstalldManagerCompat_V33 {
    @Override
    public boolean isExternalDataSupport() {
        return InstalldAdapter.isSupport();
    }

    @SneakyThrows
    @Override
    public void moveData(Context ctx, String src, String dest, String relate,
                         String keepRoot, int len, boolean aes, int size,
                         boolean external, long fd) {
        try {
            // Unlike the parent, external is forwarded, so the facade's external check passes
            // whenever the adapter reports support.
            InstalldAdapter.moveData(ctx, src, dest, relate, keepRoot, len, aes, size,
                    external, fd);
        } catch (miui.cloud.app.backup.InstalldInvokeFailedException e) {
            throw new InstalldInvokeFailedException(e);
        } catch (miui.cloud.app.backup.InstalldOperateFailedException e) {
            throw new InstalldOperateFailedException(e.errCode, e);
        } catch (miui.cloud.app.backup.InstalldInvokeTimeoutException e) {
            throw new InstalldInvokeTimeoutException(e);
        }
    }
}
