/*
 * Stores per-check debug overrides and one global debug switch in the scan_interrupt_debug
 * preference store. Checks read them through getDebugOverride.
 */
package app.scan.interrupt;

import app.prefs.PrefsStore;

public abstract class ScanDebugSettings {
    public static final String DEBUG_CONFIG = "scan_interrupt_debug";
    public static final String KEY_GLOBAL_LOG = "global_log";

    /**
     * Any stored value other than "on" or "off", including no value, gives null.
     */
    public static Boolean getPackageOverride(String pkg) {
        String value = PrefsStore.getInstance(DEBUG_CONFIG).getString(pkg, null);
        if ("on".equals(value)) return Boolean.TRUE;
        if ("off".equals(value)) return Boolean.FALSE;
        return null;
    }

    /**
     * The debug answer for one check while the debug switch is on: the check's own code when set
     * "on", 0 when set "off", null when not set.
     */
    public static Integer getDebugOverride(String key, int mode) {
        // While the global switch is off, stored per-check entries are ignored.
        if (!isGlobalLogEnabled()) {
            return null;
        }
        Boolean value = getPackageOverride(key);
        if (value == null) {
            return null;
        }
        return value ? mode : ScanInterceptor.NO_INTERCEPT;
    }

    public static boolean isGlobalLogEnabled() {
        return PrefsStore.getInstance(DEBUG_CONFIG).getBoolean(KEY_GLOBAL_LOG, false);
    }

    public static void setGlobalLogEnabled(boolean enabled) {
        PrefsStore.getInstance(DEBUG_CONFIG).putBoolean(KEY_GLOBAL_LOG, enabled);
    }

    public static void setPackageOverride(String pkg, Boolean state) {
        PrefsStore store = PrefsStore.getInstance(DEBUG_CONFIG);
        if (state == null) {
            // Removing the key, rather than storing a value, makes the check return to its normal
            // logic.
            store.getEditor().remove(pkg).apply();
        } else {
            store.putString(pkg, state ? "on" : "off");
        }
    }
}
