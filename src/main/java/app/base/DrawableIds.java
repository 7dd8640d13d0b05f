/*
 * Maps drawable resource ids to static int fields: the numbered fields hold literal ints, and the
 * rest copy values from the generated R class when this class initializes.
 */
package app.base;

import com.miui.global.packageinstaller.R;

// Resource ids, named after their values.
public abstract class DrawableIds {
    /**
     * Literal ids do not follow R, so if the resource table is rebuilt and ids move, these fields
     * have to be updated by hand.
     */
    public static int res7f080090 = 2131230864;
    public static int res7f080091 = 2131230865;
    public static int res7f080092 = 2131230866;
    public static int res7f080093 = 2131230867;
    public static int res7f080094 = 2131230868;
    public static int res7f080186 = 2131231110;
    public static int res7f08019e = 2131231134;
    public static int res7f08019f = 2131231135;
    public static int res7f0801a2 = 2131231138;
    public static int res7f0805ac = 2131232172;
    public static int res7f0805af = 2131232175;
    // Names the code uses, pointing at the generated R
    public static int a = R.drawable.head_bg_safe;
    /**
     * Fields a through e read the head_bg_* drawables and okspin_icon. Of these, a, d and e read
     * the same R fields as head_bg_safe, head_bg_risk and head_bg_grab below, so each of those
     * pairs always holds the same id.
     */
    public static int b = R.drawable.head_bg_scanning;
    public static int c = R.drawable.head_bg_after_ad;
    public static int d = R.drawable.head_bg_risk;
    public static int e = R.drawable.head_bg_grab;
    public static int f = R.drawable.okspin_icon;
    public static int defaultAppIcon = R.drawable.default_app_icon;
    public static int installDialogIcon = R.drawable.install_dialog_icon;
    public static int resultIconHighlight = R.drawable.result_icon_highlight;
    public static int resultIconNormal = R.drawable.result_icon_normal;
    public static int settingsBackground = R.drawable.settings_background;
    public static int settingsBackgroundLow = R.drawable.settings_background_low;
    public static int ad_cta_bg = R.drawable.ad_cta_bg;
    public static int head_bg_grab = R.drawable.head_bg_grab;
    public static int head_bg_result = R.drawable.head_bg_result;
    public static int head_bg_risk = R.drawable.head_bg_risk;
    public static int head_bg_safe = R.drawable.head_bg_safe;
}
