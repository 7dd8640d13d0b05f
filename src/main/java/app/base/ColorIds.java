package app.base;

import com.miui.global.packageinstaller.R;

// Resource ids; those without a known use are named after their values.
public abstract class ColorIds {
    public static int res7f06001d = 2131099677;
    public static int res7f060034 = 2131099700;
    /**
     * 2131099704 is 0x7f060038; ScanSettingsFragment.onCreateView picks between this and the next
     * id.
     */
    public static int settingsBackground = 2131099704;
    public static int legacySettingsBackground = 2131099705;
    public static int res7f06062c = 2131101228;
    public static int res7f06062d = 2131101229;
    // Names the code uses, pointing at the generated R
    public static int ad_cta_text = R.color.ad_cta_text;
    public static int cornerBackground = R.color.cornerBackground;
    public static int resultHighlight = R.color.resultHighlight;
    public static int resultNormal = R.color.resultNormal;
}
