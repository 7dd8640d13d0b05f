/*
 * Gives code 8 and reports the package to InstallerStats when the installer is in the chain's
 * trusted installer list. Otherwise it gives no intercept, unless a debug override for this check
 * is set.
 */
package app.scan.interrupt;

import app.analytics2.InstallerStats;

public class RsaInterceptor extends ScanInterceptor {
    RsaInterceptor(int priority) {
        super(priority);
    }

    @Override
    public int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx) {
        Integer overrideMode = ScanDebugSettings.getDebugOverride("rsa", 8);
        if (overrideMode == null) {
            if (ScanInterceptorChain.isTrustedInstaller(installer)) {
                InstallerStats.reportRsaScan(packageName);
                return 8;
            }
            return NO_INTERCEPT;
        }
        return overrideMode;
    }
}
