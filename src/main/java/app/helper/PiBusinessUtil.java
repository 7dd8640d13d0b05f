/*
 * Business rules for the PI block flow: parsing a server risk response into a BlackListBeanItem,
 * reading install-scan settings from cloud data, and grading why a block did or did not succeed.
 * It also decides whether an ad failure skips the block page and whether region and privacy
 * settings allow the feature. parseBlackListItem feeds buildBlackListItem, and checkBlockResult
 * later grades the item it produces. Region, agreement and tier checks come from SystemInfo,
 * privacy switches from PrivacyUtils, and network state from NetworkUtils. All members are static.
 */
package app.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.beans.BlackListBeanItem;
import com.miui.global.packageinstaller.compat.MiuiSettingsCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics2.InstallerStats;
import app.analytics2.PrivacyUtils;
import app.base.StringIds;
import app.scan.interrupt.MutableInstallerModes;

/**
 * PI 业务定制相关
 */
public abstract class PiBusinessUtil {

    // 广告加载失败时回调这两个 code，则跳过阻断页
    private static int[] adFailCodes = {10014, 10021};
    /**
     * Codes are compared exactly against SystemInfo.getRegion() in isEuRegion, so the match is
     * case-sensitive and "es" would not count.
     */
    private static final Set euCountryCodes = new HashSet<>(Arrays.asList(
            "ES", "FR", "DE", "IT", "PL", "CZ", "GR", "GB", "UA", "PT", "BE", "HU", "AT", "CH", "IE", "RO",
            "SK", "FI", "SE", "HR", "BG", "RS", "LT",
            "LV", "SI", "BA", "AL", "ME", "MK", "NL", "CY", "DK", "EE", "IS", "LI", "LU", "MT", "NO"
    ));
    private static String logTag = "PI-BusinessUtil";
    public static boolean debugEnabled = false;

    /**
     * PI 数据隐私开关是否都打开了
     */
    public static boolean isPiAvailable() {
        // Both privacy switches must be on; if either is off, the feature counts as unavailable.
        return PrivacyUtils.isPersonalizedAdEnabled() && PrivacyUtils.isUploadLogEnabled();
    }

    /**
     * Every risk type gets the same title, and the description depends on the type. Types 2 to 5
     * each map to their own string, while 6, 101 and 102 share type 5's string. Any other type,
     * such as 1 or 7, gets the default description.
     */
    private static BlackListBeanItem buildBlackListItem(int type, JSONObject app, JSONObject grabDataConfig) {
        BlackListBeanItem piBlackLists = new BlackListBeanItem();
        piBlackLists.setTitle(ScanApp.getAppContext().getString(StringIds.R));
        piBlackLists.setMType(type);
        switch (type) {
            case 2:
                piBlackLists.setMDescription(ScanApp.getAppContext().getString(StringIds.T));
                break;
            case 3:
                piBlackLists.setMDescription(ScanApp.getAppContext().getString(StringIds.U));
                break;
            case 4:
                piBlackLists.setMDescription(ScanApp.getAppContext().getString(StringIds.V));
                break;
            case 5:
                piBlackLists.setMDescription(ScanApp.getAppContext().getString(StringIds.W));
                break;
            case 6:
            case 101:
            case 102:
                piBlackLists.setMDescription(ScanApp.getAppContext().getString(StringIds.W));
                // App data is copied only when appId and appVersionCode are both nonzero and
                // deepLink is nonempty. piFlag and preloadType from grabDataConfig are copied only
                // inside that same check, so without valid app data they keep their defaults.
                if (app != null) {
                    long appId = app.optLong("appId");
                    int appVer = app.optInt("appVersionCode");
                    String deepLink = app.optString("deepLink");
                    if (appId != 0 && appVer != 0 && !TextUtil.isEmptyText(deepLink)) {
                        piBlackLists.setAppId(appId);
                        piBlackLists.setAppVersionCode(appVer);
                        piBlackLists.setDeepLink(deepLink);
                        if (grabDataConfig != null) {
                            int piFlag = grabDataConfig.optInt("piFlag");
                            long preloadType = grabDataConfig.optLong("preloadType");
                            piBlackLists.setPiFlag(piFlag);
                            piBlackLists.setPreloadType(preloadType);
                        }
                    }
                }
                break;
            default:
                piBlackLists.setMDescription(ScanApp.getAppContext().getString(StringIds.S));
                break;
        }
        return piBlackLists;
    }

    /**
     * Returns null for empty text, malformed JSON, a nonzero code, a missing data object, or a
     * riskType of zero or less. A missing code reads as 0 and so counts as success. For example,
     * {"code":0,"data":{"riskType":3}} gives a type-3 item with no app data.
     */
    public static BlackListBeanItem parseBlackListItem(String str) {
        if (TextUtil.isEmptyText(str)) {
            return null;
        }
        try {
            BlackListBeanItem piBlackLists = null;

            JSONObject ret = new JSONObject(str);
            int code = ret.optInt("code");
            if (code == 0) {
                JSONObject data = ret.optJSONObject("data");
                if (data != null) {
                    int riskType = data.optInt("riskType");
                    JSONObject app = data.optJSONObject("app");
                    JSONObject grabDataConfig = data.optJSONObject("grabDataConfig");
                    if (riskType > 0) {
                        piBlackLists = buildBlackListItem(riskType, app, grabDataConfig);
                    }
                }
            }
            return piBlackLists;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * 从云控数据读取安装扫描配置
     */
    public static MutableInstallerModes loadScanConfig(Context context) {
        // Starts from a fresh mode set. The cloud enable flag is read with true passed as its
        // default.
        MutableInstallerModes ret = new MutableInstallerModes();
        ContentResolver resolver = context.getContentResolver();
        try {
            boolean enable = MiuiSettingsCompat.getCloudDataBoolean(
                    resolver, "app_compatibility", "globalinstallscan", true);
            ret.setEnabled(enable);

            String cloudDataString = MiuiSettingsCompat.getCloudDataString(resolver,
                    "app_compatibility", "global_install_scan_package_list", "");
            // An empty string means no package list, so the modes keep whatever
            // MutableInstallerModes starts with.
            if (!TextUtil.isEmptyText(cloudDataString)) {
                JSONArray apks = new JSONArray(cloudDataString);
                int length = apks.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = apks.getJSONObject(i);
                    String pkgName = obj.optString("packageName", "");
                    boolean itemEnable = obj.optBoolean("enable", false);
                    boolean replace = obj.optBoolean("replace", false);
                    // An entry with a nonempty packageName sets mode 2 when replace is true and
                    // mode 1 otherwise, or removes that package when enable is false. Later
                    // entries for the same name override earlier ones.
                    if (!TextUtil.isEmptyText(pkgName)) {
                        if (itemEnable) {
                            ret.putMode(pkgName, replace ? 2 : 1);
                        } else {
                            ret.removeMode(pkgName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as an array entry that is not an object, ends the loop, and the
            // modes filled so far are returned.
            e.printStackTrace();
        }
        return ret;
    }

    public static String getAgreementVersion() {
        // RSA feature tier1, tier2 or tier3 gives "4.0". Otherwise a nonempty RSA version or
        // client id base gives "3.0", and having neither gives "0.0".
        if (SystemInfo.isTier123()) {
            return "4.0";
        } else if (SystemInfo.hasRsaOrClientId()) {
            return "3.0";
        }
        return "0.0";
    }

    /**
     * 根据广告失败状态码，判断是否应该跳过阻断页。如果是网络断开，则不再展示广告，直接跳过阻断页
     *
     * @return true，跳过阻断页；false 相反
     */
    public static boolean isAdLoadFailureSkippable(int code) {
        Log.d(logTag, "ad load fail code = " + code);
        // With no network, any code skips. With a network, only codes listed in adFailCodes skip:
        // 10014 returns true, and 10015 returns false.
        if (!NetworkUtils.isNetworkConnected(ScanApp.getAppContext())) {
            return true;
        }
        for (int i = 0; i < adFailCodes.length; ++i) {
            if (adFailCodes[i] == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * firstInstallTime是该应用在用户本机的第一次安装时间，
     * lastUpdateTime是应用的最后一次更新的时间，比如首次安装就和firstInstallTime是同一个时间戳，
     * 手动升级就是大于。利用此条件判断应用是否被更新过
     */
    public static boolean isAppUpdated(Context context, String packageName) {
        PackageManager mPackageManagr = context.getPackageManager();
        try {
            PackageInfo mPackageInfo = mPackageManagr.getPackageInfo(
                    packageName, PackageManager.GET_META_DATA);
            long firstInstallTime = mPackageInfo.firstInstallTime;
            long lastUpdateTime = mPackageInfo.lastUpdateTime;
            // Any difference between the two timestamps counts as an update. A package that is not
            // installed logs the exception and returns false.
            if (lastUpdateTime != firstInstallTime) {
                // installed package has been updated
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static InstallerStats.BlockResult checkBlockResult(BlackListBeanItem item, int triggerType) {
        // Success needs all three: a positive appId, a nonempty deepLink and a positive piFlag.
        if (null != item
                && item.getAppId() > 0
                && !TextUtil.isEmptyText(item.getDeepLink())
                && item.getPiFlag() > 0) {
            return InstallerStats.BlockResult.BLOCK_SUCCESS;
        } else if (null == item) {
            if (!NetworkUtils.isNetworkConnected(ScanApp.getAppContext())) {
                return InstallerStats.BlockResult.BLOCK_FAILED_NO_NET;
            } else {
                return InstallerStats.BlockResult.BLOCK_FAILED_NET_ERROR;
            }
        } else if (item.getPiFlag() <= 0) {
            return InstallerStats.BlockResult.BLOCK_FAILED_NO_FLAG;
        } else if (item.getAppId() <= 0 || TextUtil.isEmptyText(item.getDeepLink())) {
            return InstallerStats.BlockResult.BLOCK_FAILED_NO_MATCH_APP;
        }
        return InstallerStats.BlockResult.BLOCK_FAILED_OTHERS;
    }

    public static boolean isEuRegion() {
        // The region comes from SystemInfo's cached lookup, so an empty or unlisted region counts
        // as non-EU.
        String region = SystemInfo.getRegion();

        return euCountryCodes.contains(region);
    }

    public static boolean isNonEuAndAvailable() {
        // Both conditions must hold: a region outside the list and both privacy switches on.
        return !isEuRegion() && isPiAvailable();
    }
}
