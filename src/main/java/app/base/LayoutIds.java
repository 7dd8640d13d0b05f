/*
 * Maps layout resource ids to static int fields: the numbered fields hold literal ints written
 * into the source, and the named fields copy values from the generated R class when this class
 * initializes. None of the fields is final, so none is a compile-time constant. That means they
 * cannot serve as switch case labels, and each read goes through the field.
 */
package app.base;

import com.miui.global.packageinstaller.R;

// Resource ids, named after their values.
public abstract class LayoutIds {
    /**
     * These literal ids stay fixed even if the resource table is rebuilt and ids shift. Only the
     * R-backed fields below follow such a change, so the two groups can drift apart.
     */
    public static int res7f0e0179 = 2131624313;
    public static int res7f0e017a = 2131624314;
    public static int res7f0e017b = 2131624315;
    public static int res7f0e017c = 2131624316;
    public static int res7f0e017d = 2131624317;
    public static int res7f0e017e = 2131624318;
    public static int res7f0e017f = 2131624319;
    public static int res7f0e0180 = 2131624320;
    public static int res7f0e0181 = 2131624321;
    public static int res7f0e0183 = 2131624323;
    public static int res7f0e0184 = 2131624324;
    public static int res7f0e0185 = 2131624325;
    public static int res7f0e0186 = 2131624326;
    public static int res7f0e0187 = 2131624327;
    public static int res7f0e0188 = 2131624328;
    public static int res7f0e001c = 2131623964;
    public static int res7f0e001e = 2131623966;
    public static int res7f0e0026 = 2131623974;
    public static int res7f0e006c = 2131624044;
    public static int res7f0e006d = 2131624045;
    public static int res7f0e0072 = 2131624050;
    public static int res7f0e0074 = 2131624052;
    public static int res7f0e0075 = 2131624053;
    public static int res7f0e0076 = 2131624054;
    public static int res7f0e0077 = 2131624055;
    public static int res7f0e0078 = 2131624056;
    public static int res7f0e012f = 2131624239;
    public static int res7f0e0130 = 2131624240;
    public static int res7f0e0131 = 2131624241;
    public static int res7f0e0132 = 2131624242;
    public static int res7f0e0133 = 2131624243;
    public static int res7f0e0134 = 2131624244;
    public static int res7f0e0135 = 2131624245;
    public static int res7f0e0136 = 2131624246;
    public static int res7f0e0137 = 2131624247;
    public static int res7f0e0138 = 2131624248;
    public static int res7f0e0139 = 2131624249;
    public static int res7f0e013a = 2131624250;
    public static int res7f0e013b = 2131624251;
    public static int res7f0e0177 = 2131624311;
    public static int res7f0e0178 = 2131624312;
    // Names the code uses, pointing at the generated R
    public static int A = R.layout.banner_tall;
    public static int B = R.layout.banner;
    public static int C = R.layout.banner_plain;
    public static int j = R.layout.fragment_scan_v3;
    /**
     * Fields j and k read the standard and pad forms of the v3 scan fragment, in the same way
     * fragment_scan and fragment_scan_pad do for the older fragment further down.
     */
    public static int k = R.layout.fragment_scan_v3_pad;
    public static int m = R.layout.ad_mark;
    public static int y = R.layout.okspin_card;
    public static int activityScan = R.layout.activity_scan;
    /**
     * Several layouts come as a base and alternate pair (buttonBar/buttonBarAlt,
     * textBar/textBarAlt, textButtonBar/textButtonBarAlt, scanningView/scanningViewAlt). Each
     * field in a pair is a separate id, so any code that picks one of them has to reference both.
     */
    public static int buttonBar = R.layout.button_bar;
    public static int buttonBarAlt = R.layout.button_bar_alt;
    public static int riskDialogContent = R.layout.risk_dialog_content;
    public static int riskDialogHeader = R.layout.risk_dialog_header;
    public static int scanningView = R.layout.scanning_view;
    /**
     * StyleableAttrs has an index named scanningViewAltLayout in the scanningView styleable, which
     * matches this pair by name.
     */
    public static int scanningViewAlt = R.layout.scanning_view_alt;
    public static int scanningViews = R.layout.scanning_views;
    /**
     * StyleableAttrs likewise has ScanningViewsV3_isSingleLayout, which matches scanningViews and
     * scanningViewsSingle by name.
     */
    public static int scanningViewsSingle = R.layout.scanning_views_single;
    public static int textBar = R.layout.text_bar;
    public static int textBarAlt = R.layout.text_bar_alt;
    public static int textButtonBar = R.layout.text_button_bar;
    public static int textButtonBarAlt = R.layout.text_button_bar_alt;
    public static int activity_scan_interrupt_debug = R.layout.activity_scan_interrupt_debug;
    public static int ad_app_content = R.layout.ad_app_content;
    public static int ad_app_title = R.layout.ad_app_title;
    public static int ad_choice_container = R.layout.ad_choice_container;
    public static int ad_list_header = R.layout.ad_list_header;
    public static int app_view = R.layout.app_view;
    /**
     * Three ad template families share the suffixes 10005 and default. This first family also has
     * 10001, 10003 and 10008, so a template number present here can be absent from the other two
     * families.
     */
    public static int fb_ad_template_10001 = R.layout.fb_ad_template_10001;
    public static int fb_ad_template_10003 = R.layout.fb_ad_template_10003;
    public static int fb_ad_template_10005 = R.layout.fb_ad_template_10005;
    public static int fb_ad_template_10008 = R.layout.fb_ad_template_10008;
    public static int fb_ad_template_default = R.layout.fb_ad_template_default;
    public static int fragment_permission_intercept = R.layout.fragment_permission_intercept;
    public static int fragment_scan = R.layout.fragment_scan;
    public static int fragment_scan_pad = R.layout.fragment_scan_pad;
    public static int fragment_virus = R.layout.fragment_virus;
    public static int head_title_view = R.layout.head_title_view;
    /**
     * head_title_view_compact pairs by name with HeadTitleView_compactLayout in StyleableAttrs.
     */
    public static int head_title_view_compact = R.layout.head_title_view_compact;
    public static int image_ad_big_card = R.layout.image_ad_big_card;
    public static int image_ad_template_10005 = R.layout.image_ad_template_10005;
    public static int image_ad_template_default = R.layout.image_ad_template_default;
    public static int mytarget_ad_big_card = R.layout.mytarget_ad_big_card;
    public static int mytarget_ad_template_10005 = R.layout.mytarget_ad_template_10005;
    public static int mytarget_ad_template_default = R.layout.mytarget_ad_template_default;
}
