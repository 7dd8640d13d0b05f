/*
 * Gives code 7 based on which package installed the app. An empty installer always gets the code.
 * Low-RAM devices consult the built-in InstallerModeMap. Other devices consult the configuration
 * loaded by PiBusinessUtil, which can turn the whole check off. Each path records a reason string
 * in the shared InterceptContext.
 */
package app.scan.interrupt;

import app.helper.PiBusinessUtil;
import app.helper.SystemInfo;
import app.helper.UserHandleUtils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.miui.global.packageinstaller.ScanApp;

public class InstallerInterceptor extends ScanInterceptor {
    InstallerInterceptor(int priority) {
        super(priority);
    }

    private boolean checkInstallerScanMode(String installer, boolean isSystem, InterceptContext ctx) {
        InstallerModeMap configuredMode = new InstallerModeMap();
        Integer mode = configuredMode.getMode(installer);
        // Turns a null mode or null installer into the text "null" for the log line.
        Log.i("PI-ScanInterceptor", "scan mode is :  " + (mode == null ? "null" : mode) + ", installer:  " + (installer != null ? installer : "null"));
        boolean result = decideInterrupt(configuredMode, mode, installer, isSystem, ctx);
        if (result) {
            Log.d("PI-ScanInterceptor", "interrupted by installer");
        }
        return result;
    }

    private boolean checkCloudScanMode(String installer, boolean isSystem, InterceptContext ctx) {
        MutableInstallerModes config = PiBusinessUtil.loadScanConfig(ScanApp.getInstance());
        // A disabled configuration records a reason but returns false, so code 7 is not given.
        if (!config.isEnabled()) {
            ctx.setReason("byCloudSetting");
            return false;
        }
        return decideInterrupt(config, config.getMode(installer), installer, isSystem, ctx);
    }

    private boolean decideInterrupt(InstallerModeMap config, Integer mode, String installer, boolean isSystem, InterceptContext ctx) {
        // An installer with no configured mode is judged by the installed package itself.
        if (mode == null) {
            PackageInfo pkgInfo;
            try {
                pkgInfo = ScanApp.getInstance().getPackageManager().getPackageInfo(installer, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("PI-ScanInterceptor", "package not found!", e);
                ctx.setReason("byPMError");
                return true;
            }
            // User-installed installers never trigger code 7. Any other installer does, with
            // reason byInstallerSystem.
            if (isUserApp(pkgInfo)) {
                return false;
            }
            Log.i("PI-ScanInterceptor", "interrupt, system app !");
            ctx.setReason("byInstallerSystem");
            return true;
        }
        // When the map's allowsInterrupt returns true, code 7 is not given. For example, mode 1
        // for a non-system package gives no code, but the same mode for a system package gives
        // code 7 with reason byInstallerGPUpdate.
        if (config.allowsInterrupt(mode, isSystem)) {
            return false;
        }
        ctx.setReason("byInstallerGPUpdate");
        Log.i("PI-ScanInterceptor", "interrupt, by scanMode:  " + mode);
        return true;
    }

    private boolean isUserApp(PackageInfo pkgInfo) {
        // Requires an app id of at least 10000 and bit 1 of the application flags clear.
        return UserHandleUtils.getAppId(pkgInfo.applicationInfo.uid) >= 10000
                && (pkgInfo.applicationInfo.flags & 1) == 0;
    }

    @Override
    public int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx) {
        Integer overrideMode = ScanDebugSettings.getDebugOverride("installer", 7);
        if (overrideMode != null) {
            // Only an "on" debug override records a reason. An "off" override returns 0 and
            // records none.
            if (overrideMode == INTERRUPT_INSTALLER_MODE) {
                ctx.setReason("byCloudSetting");
            }
            return overrideMode;
        }
        if (TextUtils.isEmpty(installer)) {
            ctx.setReason("byInstallerEmpty");
            return 7;
        }
        if (SystemInfo.isLowRamDevice()) {
            if (checkInstallerScanMode(installer, isSystem, ctx)) {
                return 7;
            }
            return NO_INTERCEPT;
        }
        if (checkCloudScanMode(installer, isSystem, ctx)) {
            return 7;
        }
        return NO_INTERCEPT;
    }
}
