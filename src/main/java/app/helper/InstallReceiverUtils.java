/*
 * Passes replace and replacing flags from intents to ScanApp and reads its launch mode; each
 * method tolerates a missing ScanApp instance.
 */
package app.helper;

import android.content.Context;
import android.content.Intent;

import com.miui.global.packageinstaller.ScanApp;

public abstract class InstallReceiverUtils {
    public static void handleReplacedExtra(Intent intent) {
        // Only an extra that is present changes the flag; if it is absent, the previous value
        // stays.
        if (intent != null && intent.hasExtra("isReplaced")) {
            boolean replaced = intent.getBooleanExtra("isReplaced", false);
            setReplaced(replaced);
        }
    }

    /**
     * Only the intent is used; the other arguments have no effect here.
     */
    public static void onReceiveReplaced(Intent intent, Context context, String permission, String disableReason) {
        handleReplacedExtra(intent);
    }

    public static void handleReplacingExtra(Intent intent) {
        if (intent != null && intent.hasExtra("android.intent.extra.REPLACING")) {
            boolean replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
            setReplaced(replacing);
        }
    }

    public static String getAppState() {
        ScanApp app = ScanApp.getInstance();
        if (app == null) {
            // Returning "unknown" makes isInstallState false when no app instance exists.
            return "unknown";
        }
        return app.getLaunchMode();
    }

    public static boolean isInstallState() {
        return "install".equals(getAppState());
    }

    public static void setReplaced(boolean isReplaced) {
        ScanApp app = ScanApp.getInstance();
        if (app != null) {
            app.updateReplaced(isReplaced);
        }
    }
}
