package app.scan.interrupt;

import android.content.pm.PackageManager;
import android.util.Log;

import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.beans.ScanInterruptBean;

/**
 * Stops the scan when the package's info cannot be read, as the blacklist query needs its version.
 */
public class BlackListInterceptor extends ScanInterceptor {
    BlackListInterceptor(int priority) {
        super(priority);
    }

    @Override
    public int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx) {
        try {
            ScanApp.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return NO_INTERCEPT;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("PI-ScanInterceptor", "interrupt, package info error: " + packageName);
            return ScanInterruptBean.INTERRUPT_PKG_INFO_ERROR;
        }
    }
}
