/*
 * Stops the scan of a system app with ScanInterruptBean.INTERRUPT_PRE_INSTALLED_APP and lets every
 * other package through with NO_INTERCEPT; a debug override can force the answer before the
 * package is looked up.
 */
package app.scan.interrupt;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.beans.ScanInterruptBean;

/** Stops the scan of a package that came pre-installed on the device. */
public class DeviceInterceptor extends ScanInterceptor {
    DeviceInterceptor(int priority) {
        super(priority);
    }

    @Override
    public int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx) {
        // A non-null override is returned as it is, and the package manager is never asked.
        Integer overrideMode = ScanDebugSettings.getDebugOverride("pre_installed_app", ScanInterruptBean.INTERRUPT_PRE_INSTALLED_APP);
        if (overrideMode != null) {
            return overrideMode;
        }
        try {
            ApplicationInfo info = ScanApp.getInstance().getPackageManager().getApplicationInfo(packageName, 0);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                Log.i("PI-ScanInterceptor", "interrupt, pre-installed app");
                return ScanInterruptBean.INTERRUPT_PRE_INSTALLED_APP;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A package the package manager cannot find is let through, so the scan goes on.
        return NO_INTERCEPT;
    }
}
