/*
 * Gives code 6 when the package is on the white list that CarrierConfig returns for the app. If
 * that list is null, or the package is not on it, it gives no intercept, unless a debug override
 * for this check is set.
 */
package app.scan.interrupt;

import android.util.Log;

import carrier.CarrierConfig;

import com.miui.global.packageinstaller.ScanApp;

import java.util.List;

public class VodafoneWhiteListInterceptor extends ScanInterceptor {
    VodafoneWhiteListInterceptor(int priority) {
        super(priority);
    }

    @Override
    public int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx) {
        Integer overrideMode = ScanDebugSettings.getDebugOverride("vodafone_white", 6);
        if (overrideMode == null) {
            List vodafoneWhiteList = CarrierConfig.getWhiteList(ScanApp.getInstance());
            if (vodafoneWhiteList != null && vodafoneWhiteList.contains(packageName)) {
                Log.d("PI-ScanInterceptor", "interrupt by vodafone white");
                return 6;
            }
            return NO_INTERCEPT;
        }
        return overrideMode;
    }
}
