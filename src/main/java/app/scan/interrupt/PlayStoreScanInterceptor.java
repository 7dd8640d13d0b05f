/*
 * Gives code 4 when the installer is the store package named below and the secure setting for
 * scanning its installs is off. Otherwise it gives no intercept, unless a debug override for this
 * check is set.
 */
package app.scan.interrupt;

import android.util.Log;

import com.miui.global.packageinstaller.ScanApp;

import settings.SecureSettings;

public class PlayStoreScanInterceptor extends ScanInterceptor {
    PlayStoreScanInterceptor(int priority) {
        super(priority);
    }

    @Override
    public int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx) {
        Integer overrideMode = ScanDebugSettings.getDebugOverride("gp_scan_toggle", 4);
        if (overrideMode == null) {
            if ("com.android.vending".equals(installer) &&
                !SecureSettings.getBoolean(ScanApp.getInstance().getContentResolver(), "scan_virus_from_play_store", true)) {
                Log.i("PI-ScanInterceptor", "interrupt, by scan gp toggle");
                return 4;
            }
            return NO_INTERCEPT;
        }
        return overrideMode;
    }
}
