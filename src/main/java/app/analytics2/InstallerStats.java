/*
 * Static helpers that turn installer events into AnalyticsUtils.logEvent calls with string-keyed
 * parameter maps. The events cover ad shows and clicks, page views, scans, install starts, risk
 * checks and blocking outcomes. The ad methods also read the NativeAdManager singleton for price,
 * placement id and click state. Several of them send the same event to TrackUtils under an "AD" or
 * "IconListAD" page. No state is kept between calls, since each method builds a fresh map, and
 * BlockResult supplies the ordinal that reportBlock logs.
 */
package app.analytics2;

import com.miui.global.packageinstaller.beans.BlackListBeanItem;

import app.ad.NativeAdManager;
import app.analytics.TrackUtils;
import app.config.RemoteSettings;
import app.helper.AnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class InstallerStats {

    /**
     * The ad source string itself becomes the event name, logged with no parameters.
     */
    public static void reportAdSource(String ad_source) {
        AnalyticsUtils.logEvent(ad_source, null);
    }

    public static void reportPageView(String event, String page_name) {
        Map<String, String> params = new HashMap<>();
        params.put("page_name", page_name);
        AnalyticsUtils.logEvent(event, params);
    }

    /**
     * ad_source is written under three keys (ad_source, ad_dsp, cur_page_category). result is 0
     * when NativeAdManager reports clicks enabled and 1 otherwise. The same map is passed to both
     * logEvent and the TrackUtils page exposure for "AD".
     */
    public static void reportAdShow(String ad_source, String ad_format, String page_name) {
        HashMap<String, Object> trackParams = new HashMap<>();
        trackParams.put("ad_source", ad_source);
        trackParams.put("ad_value", NativeAdManager.getInstance().getPrice2());
        trackParams.put("tag_id", NativeAdManager.getInstance().getPlaceId());
        trackParams.put("ad_dsp", ad_source);
        trackParams.put("ad_format", ad_format);
        trackParams.put("cur_page_category", ad_source);
        trackParams.put("result", NativeAdManager.getInstance().isClickEnabled() ? 0 : 1);
        AnalyticsUtils.logEvent("INSTALLER_AD_SHOW", trackParams);
        TrackUtils.trackPageExposureWithExtras("AD", page_name, trackParams);
    }

    public static void reportAdClick(String ad_source) {
        // When the remote carousel switch is on, the caller's source is replaced with "carousel"
        // for both the logged event and the TrackUtils click.
        if (RemoteSettings.instance.isCarouselAdSwitch()) {
            ad_source = "carousel";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("ad_source", ad_source);
        params.put("result", NativeAdManager.getInstance().isClickEnabled() ? 0 : 1);
        AnalyticsUtils.logEvent("INSTALLER_AD_CLICK", params);
        // Click enablement is read again here instead of reused from params, so the two result
        // values come from separate calls.
        TrackUtils.trackItemClickResult("AD", ad_source,"","", NativeAdManager.getInstance().isClickEnabled() ? 0 : 1);
    }

    /**
     * The TrackUtils exposure gets no page name or extras, so ad_source and result reach only
     * logEvent.
     */
    public static void reportAdListShow(String ad_source) {
        Map<String, Object> params = new HashMap<>();
        params.put("ad_source", ad_source);
        params.put("result", NativeAdManager.getInstance().isClickEnabled() ? 0 : 1);
        AnalyticsUtils.logEvent("INSTALLER_AD_LIST_SHOW", params);
        TrackUtils.trackPageExposureWithExtras("IconListAD", null,null);
    }

    public static void reportAdListClick(String ad_source) {
        Map<String, Object> params = new HashMap<>();
        params.put("ad_source", ad_source);
        params.put("result", NativeAdManager.getInstance().isClickEnabled() ? 0 : 1);
        AnalyticsUtils.logEvent("INSTALLER_AD_LIST_CLICK", params);
        // trackItemClick carries only the source; the result value goes to logEvent alone.
        TrackUtils.trackItemClick("IconListAD", ad_source, "", "");
    }

    public static void reportOpenClick(String ad_source) {
        Map<String, String> params = new HashMap<>();
        params.put("ad_source", ad_source);
        AnalyticsUtils.logEvent("OPEN_CLICK", params);
    }

    public static void reportMoreAppClick(String ad_source) {
        Map<String, String> params = new HashMap<>();
        params.put("ad_source", ad_source);
        AnalyticsUtils.logEvent("MOREAPP_CLICK", params);
    }

    public static void reportScanFinish(String pkg, boolean isVirus) {
        Map<String, String> params = new HashMap<>();
        params.put("pkg", pkg);
        // The boolean is logged as the string "1" or "0".
        params.put("is_virus", isVirus?"1":"0");
        AnalyticsUtils.logEvent("page_scan_finish", params);
    }

    public static void reportInstallStart(String installerPkg, String pkg) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pkg", pkg);
        params.put("installer_pkg", installerPkg);
        AnalyticsUtils.logEvent("install_start", params);
    }

    public static void reportScanCloseAds() {
        AnalyticsUtils.logEvent("scan_close_ads", null);
    }

    public static void reportScanCloseGp() {
        AnalyticsUtils.logEvent("scan_close_gp", null);
    }

    /**
     * The caller chooses the event name. is_pi_blocked holds the BlockResult ordinal, so
     * BLOCK_SUCCESS logs "0" and BLOCK_FAILED_NO_NET logs "5", and the key is omitted when rs is
     * null. mipicks_app_id and block_flag are added only when blackResponse is a
     * BlackListBeanItem, so null or any other object skips them.
     */
    public static void reportBlock(String event, String pkg, int pkgVersion, String installer, BlockResult rs, Object blackResponse, int uiType) {
        Map<String, String> params = new HashMap<>();
        if (rs != null) {
            params.put("is_pi_blocked", "" + rs.ordinal());
        }
        params.put("pkg", pkg);
        params.put("installer_pkg", installer);
        if (blackResponse instanceof BlackListBeanItem) {
            BlackListBeanItem appBean = (BlackListBeanItem) blackResponse;
            params.put("mipicks_app_id", "" + appBean.getAppId());
            params.put("block_flag", "" + appBean.getPiFlag());
        }
        params.put("pkg_version", "" + pkgVersion);
        params.put("block_ui", "" + uiType);

        AnalyticsUtils.logEvent(event, params);
    }

    public static void reportRsaScan(String pkg) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("m_rsa_package_name", pkg);
        AnalyticsUtils.logEvent("installer_rsa_scan", param);

    }

    public static void reportRiskAppChecked(String source, String pkg, int risk) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("install_source", source);
        param.put("package_name", pkg);
        // The int risk is logged as its decimal string under riskType.
        param.put("riskType", "" + risk);
        AnalyticsUtils.logEvent("installer_risk_app_checked", param);
    }

    public static void reportVirusChecked(String source, String pkg) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("install_source", source);
        param.put("package_name", pkg);
        AnalyticsUtils.logEvent("installer_virus_checked", param);
    }

    /**
     * Backup ad events use fixed source and format values, not NativeAdManager data.
     */
    public static void reportBackupAdShow() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("ad_source", "Okspin");
        param.put("ad_format", "Banner");
        AnalyticsUtils.logEvent("INSTALLER_BACKUP_AD_SHOW", param);
    }

    public static void reportBackupAdClick() {
        Map<String, String> param = new HashMap<String, String>();
        param.put("ad_source", "Okspin");
        param.put("ad_format", "Banner");
        AnalyticsUtils.logEvent("INSTALLER_BACKUP_AD_CLICK", param);
    }

    /**
     * Constants are reported by ordinal, so inserting or reordering them changes the numbers
     * logged for existing outcomes.
     */
    public enum BlockResult {
        BLOCK_SUCCESS,
        BLOCK_FAILED_NO_GA,
        BLOCK_FAILED_GOOGLE_MODEL,
        BLOCK_FAILED_SOURCE_NOT_PERMIT,
        BLOCK_FAILED_SCAN_FINISH,
        BLOCK_FAILED_NO_NET,
        BLOCK_FAILED_NET_ERROR,

        BLOCK_FAILED_NO_MATCH_APP,
        BLOCK_FAILED_NO_FLAG,

        BLOCK_FAILED_OTHERS,
    }


}
