/*
 * Gives code 1 when the device is not an international build and no intercept otherwise, unless a
 * debug override for this check is set.
 */
package app.scan.interrupt;

import miui.os.Build;

public class BuildInterceptor extends ScanInterceptor {
    BuildInterceptor(int priority) {
        super(priority);
    }

    @Override
    public int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx) {
        Integer overrideMode = ScanDebugSettings.getDebugOverride("os_build", 1);
        if (overrideMode == null) {
            return !Build.IS_INTERNATIONAL_BUILD ? 1 : NO_INTERCEPT;
        } else {
            return overrideMode;
        }
    }
}
