/*
 * Gives code 9 while the device is inside a protection window counted from its earliest known
 * first-scan time. The earliest time is kept in AppSettings across calls. The window length in
 * days comes from RemoteSettings.
 */
package app.scan.interrupt;

import app.config.RemoteSettings;
import app.helper.DateUtils;
import app.helper.LogUtils;
import app.prefs.AppSettings;

import android.util.Log;

public class GoogleProtectTimeInterceptor extends ScanInterceptor {
    GoogleProtectTimeInterceptor(int priority) {
        super(priority);
    }

    /**
     * Merges the time passed in with the stored one and keeps the smaller positive value. For
     * example, a passed time of 1000 and a stored 800 leaves 800 stored and returns 800. A passed
     * 1000 with nothing stored saves 1000. With neither positive, it returns 0.
     */
    private long resolveFirstScanTime(long llCreateTime) {
        long googleProtectStart = AppSettings.getInstance().getGoogleProtectStart();
        LogUtils.logDebug("PI-ScanInterceptor", "local first active time: " + googleProtectStart);
        if (llCreateTime > 0 && googleProtectStart > 0) {
            long minTime = Math.min(llCreateTime, googleProtectStart);
            AppSettings.getInstance().setGoogleProtectStart(minTime);
            return minTime;
        } else if (llCreateTime > 0) {
            AppSettings.getInstance().setGoogleProtectStart(llCreateTime);
            return llCreateTime;
        } else if (googleProtectStart > 0) {
            return googleProtectStart;
        } else {
            return 0L;
        }
    }

    @Override
    public int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx) {
        Integer overrideMode = ScanDebugSettings.getDebugOverride("protect_time", 9);
        if (overrideMode == null) {
            long firstScanTime = resolveFirstScanTime(ctx.getFirstSeenTime());
            Log.d("PI-ScanInterceptor", "the first scan time: " + firstScanTime);
            long days = RemoteSettings.instance.getAgProtectTime();
            // An unknown time of 0 or less counts as inside the window. Callers that pass 0 and
            // have nothing stored always get 9.
            if (firstScanTime <= 0 || DateUtils.daysSince(firstScanTime) < days) {
                Log.i("PI-ScanInterceptor", "during google protect time!");
                return 9;
            }
            return NO_INTERCEPT;
        } else {
            return overrideMode;
        }
    }
}
