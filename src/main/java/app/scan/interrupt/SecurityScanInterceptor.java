/*
 * Gives code 2 when the system setting for scanning installs is off. The setting's default depends
 * on the device's customized region property. Otherwise it gives no intercept, unless a debug
 * override for this check is set.
 */
package app.scan.interrupt;

import com.miui.global.packageinstaller.ScanApp;

import miuix.core.util.SystemProperties;

import settings.SystemSettings;

public class SecurityScanInterceptor extends ScanInterceptor {
    private final String scanSettingKey;
    SecurityScanInterceptor(int priority) {
        super(priority);
        this.scanSettingKey = "virus_scan_install";
    }

    @Override
    public int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx) {
        Integer overrideMode = ScanDebugSettings.getDebugOverride("sc_scan_toggle", 2);
        if (overrideMode == null) {
            // The default is off only when ro.miui.customized.region equals "jp_sb".
            boolean defaultScanEnabled = !"jp_sb".equals(SystemProperties.get("ro.miui.customized.region"));
            if (!SystemSettings.getBoolean(ScanApp.getInstance().getContentResolver(), scanSettingKey, defaultScanEnabled)) {
                return 2;
            }
            return NO_INTERCEPT;
        }
        return overrideMode;
    }
}
