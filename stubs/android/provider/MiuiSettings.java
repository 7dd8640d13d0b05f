package android.provider;

import android.content.Context;

/**
 * Stand-in for the vendor OS settings API (not on stock Android): only the privacy authorization
 * that the app reads by reflection. A package's authorization is the secure setting
 * "privacy_authorization_" + package, on (1) unless set to 0; the OS's own dialog would write it.
 */
public final class MiuiSettings {
    private MiuiSettings() {
    }

    public static final class Privacy {
        public static final String ACTION_PRIVACY_AUTHORIZATION_DIALOG = "miui.intent.action.PRIVACY_AUTHORIZATION_DIALOG";

        private Privacy() {
        }

        public static boolean isEnabled(Context context, String pkg) {
            return Settings.Secure.getInt(context.getContentResolver(), "privacy_authorization_" + pkg, 1) == 1;
        }
    }
}
