/*
 * Reports night mode as true only when the UI mode service is found and its setting is
 * MODE_NIGHT_YES; automatic mode counts as false.
 */
package app.helper;

import android.app.UiModeManager;
import android.content.Context;

import com.miui.global.packageinstaller.ScanApp;

public abstract class NightModeUtils {

    public static boolean isNightMode() {
        UiModeManager modeMgr = (UiModeManager) ScanApp.getInstance().getSystemService(Context.UI_MODE_SERVICE);
        return modeMgr != null && modeMgr.getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }
}
