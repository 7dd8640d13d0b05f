/*
 * Scans one APK for malware on a background thread and reports the verdict together with a
 * duration that is never below a configured minimum. onPreExecute reads the minimum from
 * AppSettings, and doInBackground runs scanPackage, then sleeps to make up the difference.
 * onPostExecute hands the result and the clamped time to ScanListener. scanPackage first tries the
 * local virus check and otherwise falls back to NetUtil's blacklist lookup. The result is
 * therefore either the local check's object or the lookup's BlackListBeanItem, which may be null.
 */
package app.virusscan;

import app.analytics2.ScanResultHelper;
import app.helper.NetUtil;
import app.helper.SystemInfo;
import app.prefs.AppSettings;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.beans.BlackListBeanItem;
import com.miui.global.packageinstaller.compat.ExtraGuardCompat;

import java.io.File;

public class VirusCheckTask extends AsyncTask<Void, Void, Object> {
    private String tag = "CheckVirusTaskV2";
    private final String apkPath;
    private final String installerPackage;
    private final String packageName;
    private final int scanFlags;
    /**
     * Called unconditionally in onPostExecute unless skipCallback is set, so it must be non-null.
     */
    private final VirusCheckTask.ScanListener listener;
    private Object scanResult;
    private boolean scanDone = false;
    private long scanTime;
    /**
     * Milliseconds; set in onPreExecute from a settings value in seconds, and zero before that.
     */
    private long minScanTime;
    /**
     * When true, onPostExecute returns without notifying the listener; it starts out false.
     */
    private boolean skipCallback;

    public VirusCheckTask(String apkPath, String installerPackage, String packageName, int scanFlags, ScanListener listener) {
        this.apkPath = apkPath;
        this.installerPackage = installerPackage;
        this.packageName = packageName;
        this.scanFlags = scanFlags;
        this.listener = listener;
    }

    private Object checkVirus() {
        // Low-RAM devices skip the local check entirely and always fall through to the blacklist
        // lookup in scanPackage.
        if (SystemInfo.isLowRamDevice()) {
            return null;
        }
        try {
            Uri uri = Uri.fromFile(new File(apkPath));
            // Errors from building the Uri or from the check are logged and turned into null,
            // which scanPackage treats as nothing found locally.
            return ExtraGuardCompat.checkApkForVirusInfo(ScanApp.getAppContext(), uri, false);
        } catch (Exception e) {
            Log.d(tag, "Exception when check virus: ", e);
            return null;
        }
    }

    private BlackListBeanItem queryBlackList(String packageName, int scanFlags) {
        // Runs on the background thread, since it is reached only through doInBackground.
        return NetUtil.queryBlackList(packageName, scanFlags);
    }

    public Object scanPackage(String packageName, String installerPackage, int scanFlags) {
        // Apps installed by Google Play skip the local virus check
        if (!"com.android.vending".equals(installerPackage)) {
            // A local result counts only when it is non-null and ScanResultHelper classifies it as
            // a virus. A clean local result is dropped in favour of the blacklist answer.
            Object scanResult = checkVirus();
            if (scanResult != null && ScanResultHelper.isVirus(scanResult)) {
                return scanResult;
            }
        }

        // Returned as is, including null.
        return queryBlackList(packageName, scanFlags);
    }

    @Override
    protected Object doInBackground(Void... params) {
        if (this.isCancelled()) {
            Log.d(tag, "scan  canceled. ");
            return null;
        }
        Log.d(tag, "scan  do in background ");

        // elapsedRealtime keeps the measured time unaffected by wall-clock changes.
        long excBegin = SystemClock.elapsedRealtime();
        this.scanResult = this.scanPackage(this.packageName, installerPackage, this.scanFlags);
        this.scanDone = true;
        scanTime = SystemClock.elapsedRealtime() - excBegin;
        Log.d(tag, "scan time: " + scanTime + ",  min scan:  " + minScanTime);
        // Keep the scan running for at least the configured minimum time
        if (scanTime < minScanTime) {
            try {
                // Example: a minimum of 6 s is 6000 ms, so a 1500 ms scan sleeps 4500 ms. An
                // interrupt cuts the sleep short, but the reported time is still raised to the
                // minimum below.
                Thread.sleep(minScanTime - scanTime);
            } catch (InterruptedException e) {
                Log.d(tag, "InterruptedException when check virus: ", e);
            }
        }
        // Reports the larger of the actual and minimum time, so an 8000 ms scan with a 6000 ms
        // minimum reports 8000.
        scanTime = Math.max(scanTime, minScanTime);

        return this.scanResult;
    }


    @Override
    protected void onPostExecute(Object result) {
        if (skipCallback) {
            return;
        }
        // scanTime here is the clamped value from doInBackground, not the raw scan duration.
        listener.onScanFinished(result, scanTime);
        Log.d(tag, "scan finished, excTime: " + scanTime);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the main thread before doInBackground, so the minimum is known before the timing
        // check. The seconds value is multiplied by 1000 as a long, so 6 becomes 6000 ms.
        minScanTime = AppSettings.getInstance().getScanTime() * 1000L;

        Log.d(tag, "begin scan, min: " + minScanTime);
    }


    public interface ScanListener {
        void onScanFinished(Object result, long excTime);
    }
}
