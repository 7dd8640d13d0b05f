/*
 * Gives code 3 when remote settings allow it and the device reports the optimization property as
 * off. Otherwise it gives no intercept, unless a debug override for this check is set.
 */
package app.scan.interrupt;

import app.config.RemoteSettings;

import miuix.core.util.SystemProperties;

public class CtsInterceptor extends ScanInterceptor {
    CtsInterceptor(int priority) {
        super(priority);
    }

    @Override
    public int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx) {
        Integer overrideMode = ScanDebugSettings.getDebugOverride("cts", 3);
        if (overrideMode == null) {
            // When the remote setting is on, this check never intercepts.
            if (RemoteSettings.instance.isUseProtectTimeInCts()) {
                return NO_INTERCEPT;
            }
            // If persist.sys.miui_optimization is unset, the default is false only when
            // ro.miui.cts is "1". In that case the check falls through to code 3.
            if (SystemProperties.getBoolean("persist.sys.miui_optimization", !"1".equals(SystemProperties.get("ro.miui.cts")))) {
                return NO_INTERCEPT;
            }
            return 3;
        }
        return overrideMode;
    }
}
