package app.base;

import com.miui.global.packageinstaller.R;

// Resource ids; those without a known use are named after their values.
public abstract class StyleIds {
    /**
     * 2132017152 is 0x7f140000, entry 0; passed to T in ScanSettingsFragment.onCreatePreferences.
     */
    public static int scanSettingsPreferences = 2132017152;
    public static int res7f140006 = 2132017158;
    // The xml resources by the name the code uses
    public static int settingsPreferences = R.xml.settings_preferences;
}
