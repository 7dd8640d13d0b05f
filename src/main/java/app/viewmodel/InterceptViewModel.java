/*
 * Drives the intercept page for a package being installed: a background scan picks the page to
 * show, ads are fetched for it, and user actions such as uninstalling or opening settings are
 * reported to analytics. init must set the package names and old version first, because the scan
 * task, the block check and every report read them. startBlockCheck runs VirusCheckTask, whose
 * result flows through onScanResult into dispatchResult and checkPermission. Those fill
 * blockStatus, isBlocked, isMalicious, deepLink and versionCode. The UI learns what to show only
 * from string events posted on events, and then reads ad and block data through the getters.
 */
package app.viewmodel;

import app.analytics.TrackUtils;
import app.analytics2.InstallerStats;
import app.analytics2.ScanResultHelper;
import app.ad.InternationalAdHelper;
import app.ad.NativeAdManager;
import app.base.StringIds;
import app.config.RemoteSettings;
import app.helper.PiBusinessUtil;
import app.helper.InstallSourceCheckerKt;
import app.helper.MarketIntents;
import app.helper.NetworkUtils;
import app.helper.SystemInfo;
import app.prefs.AppSettings;
import app.scan.interrupt.ScanInterceptorChain;
import app.virusscan.AdsDataLoadTask;
import app.virusscan.AdsListLoadTask;
import app.virusscan.VirusCheckTask;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.miui.global.packageinstaller.Ad.ADDataModel;
import com.miui.global.packageinstaller.Ad.model.Advertisement;
import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.SettingsActivity;
import com.miui.global.packageinstaller.beans.BlackListBeanItem;
import com.miui.global.packageinstaller.compat.PackageManagerCompat;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.view.AdView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * ViewModel for the intercept page — handles the package check, blocklist checking,
 * ad loading, and user actions (fallback, install, settings).
 */
public class InterceptViewModel extends ViewModel {

    private final String logTag = "PI-InstallerViewModel";

    // Runtime state
    private boolean adLoading;
    private boolean adShown = false;
    private boolean interceptPending;
    /**
     * Starts as a generic failure and is overwritten by checkPermission. Only a passed blocklist
     * check sets BLOCK_SUCCESS.
     */
    private InstallerStats.BlockResult blockStatus = InstallerStats.BlockResult.BLOCK_FAILED_OTHERS;
    private String installerSource = "";
    /**
     * Stays -1 unless the blocklist check passes, and that -1 is what the delete report sends as
     * version_code.
     */
    private int versionCode = -1;
    private Object blockItem;  // BlackListBeanItem or another scan result
    private boolean isMalicious;
    /**
     * Set only by checkPermission, and only for a BlackListBeanItem with type above 100 whose
     * check returns the first BlockResult constant.
     */
    private boolean isBlocked;
    /**
     * Market deep link opened after uninstall. It is filled when the block check passes or when
     * getBlockItem is called.
     */
    private String deepLink;
    private WeakPageHandler handler;

    // Ad data
    private INativeAd nativeAd;
    private Advertisement advertisement;
    private List adList;
    private List iconAdList;
    private AdView carouselAdView;

    // Background tasks
    private AdsListLoadTask iconAdTask;
    private AdsDataLoadTask adTask;
    private VirusCheckTask blockTask;

    // Package info
    private String pagePackageName;
    private String launchPackage;
    private int oldVersionCode;
    private String appName;

    /** Page events observed by the UI */
    public MutableLiveData events;

    /**
     * Runs the delayed ad actions on the main looper. It holds the view model through a
     * SoftReference, so a queued message does not keep it strongly reachable. Message 4097 shows
     * the OkSpin ad and 4098 reports the fallback ad; both are ignored once the reference has been
     * cleared.
     */
    private static class WeakPageHandler extends Handler {
        private SoftReference pageRef;

        WeakPageHandler(InterceptViewModel vm, Looper looper) {
            super(looper);
            pageRef = new SoftReference(vm);
        }

        @Override
        public void handleMessage(Message msg) {
            InterceptViewModel vm = (InterceptViewModel) pageRef.get();
            int what = msg.what;
            if (what != 4097) {
                if (what == 4098 && vm != null) {
                    vm.reportFallbackAd();
                    return;
                }
            } else if (vm != null) {
                onOkSpinDelay(vm);
            }
        }
    }

    public InterceptViewModel() {
        this.events = new MutableLiveData();
    }

    /** True while the package check is running */
    public boolean isInterceptPending() {
        return interceptPending;
    }

    /**
     * Synchronized with the adLoading flag so only the first call starts a request. Nothing here
     * clears the flag, so later calls only log and return.
     */
    public synchronized void loadAd() {
        Log.d("AD-nativeAd", "will to get ad, isLoadAdData=" + adLoading);
        if (adLoading) {
            return;
        }
        adLoading = true;
        TrackUtils.trackRsaLoad(pagePackageName, "noInterrupt");

        // The carousel switch takes precedence. Otherwise the fixed placement string selects a
        // full ad data request, and any other placement loads the icon and ad lists.
        if (RemoteSettings.instance.isCarouselAdSwitch()) {
            showCarouselAd();
        } else if ("1.312.1.1".equals(NativeAdManager.getInstance().getPlaceId())) {
            adTask = new AdsDataLoadTask(new AdsDataLoadTask.AdsDataListener() {
                @Override
                public void onAdsLoaded(ADDataModel aDDataModel, INativeAd iNativeAd) {
                    Log.d("AD-nativeAd", "request ad data success");
                    setNativeAd(InterceptViewModel.this, iNativeAd);
                    onAdModelLoaded(InterceptViewModel.this, aDDataModel);
                }
            });
            // Both tasks run on the shared AsyncTask pool and deliver results through the static
            // helpers, which assign fields and then post a show event.
            adTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            iconAdTask = new AdsListLoadTask(new AdsListLoadTask.AdsListListener() {
                @Override
                public void onAdsListLoaded(List iconList, List adList) {
                    setAdList(InterceptViewModel.this, adList);
                    setIconAdList(InterceptViewModel.this, iconList);
                    onIconAdsLoaded(InterceptViewModel.this);
                }
            });
            iconAdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    private boolean canSkipBlock() {
        return ScanInterceptorChain.isInInstallerList(launchPackage) || SystemInfo.isTier1Rsa();
    }

    /**
     * interceptPending is cleared only after dispatchResult has posted the page event, so
     * isInterceptPending stays true until the page is chosen.
     */
    private void onScanResult(Object item, long preloadType) {
        blockItem = item;
        dispatchResult(preloadType);
        interceptPending = false;
    }

    /**
     * Reports the scan result and picks the page to show.
     */
    private void dispatchResult(long preloadType) {
        // checkPermission must run after isMalicious is set and before the branches below, because
        // it is what sets isBlocked, blockStatus, deepLink and versionCode.
        reportScanning(preloadType);
        isMalicious = ScanResultHelper.isBlacklisted(blockItem);
        checkPermission();
        // 1 = grab page shown, -1 = any other page
        int blockCode;
        // Precedence runs skippable launcher or tier-1 device, then malicious, then a passed block
        // check. Example: not skippable, not malicious, and a BlackListBeanItem of type 120 whose
        // check passes. With the network up and an untrusted source this gives show_grab_page and
        // blockCode 1; with the network down the same item gives the normal page and -1.
        if (canSkipBlock()) {
            events.postValue("show_normal_page");
            reportInstallPage("piInstallComplete");
            blockCode = -1;
        } else if (isMalicious) {
            // Blacklist entries get the risk page; any other malicious scan result gets the virus
            // page.
            if (blockItem instanceof BlackListBeanItem) {
                events.postValue("show_risk_page");
                reportInstallPage("piRisk");
            } else {
                events.postValue("show_virus_page");
                reportInstallPage("piVirus");
            }
            blockCode = -1;
        } else if (isBlocked) {
            if (NetworkUtils.isNetworkAvailable(ScanApp.getAppContext()) && InstallSourceCheckerKt.isFromUntrustedSource(launchPackage)) {
                events.postValue("show_grab_page");
                reportInterceptShown();
                blockCode = 1;
            } else {
                events.postValue("show_normal_page");
                reportInstallPage("piInstallComplete");
                blockCode = -1;
            }
        } else {
            events.postValue("show_normal_page");
            reportInstallPage("piInstallComplete");
            blockCode = -1;
        }
        InstallerStats.reportScanFinish(pagePackageName, isMalicious);
        // A block status is reported here only for a passed check, because failures were already
        // reported inside checkPermission.
        if (isBlocked) {
            InstallerStats.reportBlock("block_status", pagePackageName,
                    oldVersionCode, launchPackage, blockStatus, blockItem, blockCode);
        }
    }

    private void showAdList() {
        // An ad already on screen suppresses the list, and a null or empty icon list posts
        // nothing.
        if (adShown) {
            Log.d("AD-nativeAd", "show iconList ad fail, has show");
        } else if (iconAdList != null && iconAdList.size() > 0) {
            Log.d("AD-nativeAd", "showAdList");
            events.postValue("show_ad_list_view");
        } else {
            Log.d("AD-nativeAd", "show iconList ad fail, iconList ad data is empty");
        }
    }

    private void showOkSpinAd() {
        events.postValue("show_ad_okspin");
    }

    private void showAdsFromModel(ADDataModel model) {
        Log.d("AD-nativeAd", "load ad callback , had adData:  " + (model != null));
        if (adShown) {
            return;
        }
        if (model == null || model.getAdvertisements().size() <= 0) {
            Log.d("AD-nativeAd", "showAds, ad data is null.");
            return;
        }
        int adSize = model.getAdvertisements().size();
        Log.d("AD-nativeAd", "showAds, ad size: " + adSize);
        // One show_ad_view is posted per advertisement, and the field is overwritten on each pass,
        // so getAdvertisement returns the last one. postValue can coalesce posts made before the
        // main thread runs, so the observer may see fewer events. Template 10014 entries also
        // receive the app name.
        for (int i = 0; i < adSize; i++) {
            advertisement = (Advertisement) model.getAdvertisements().get(i);
            if (advertisement.getTemplate() == 10014) {
                advertisement.setAppName(appName);
            }
            events.postValue("show_ad_view");
        }
    }

    private void showCarouselAd() {
        if (adShown) {
            Log.d("AD-nativeAd", "show carousel ad： already show");
            return;
        }
        Log.d("AD-nativeAd", "to get carousel ad view.");
        // The view comes from the SDK manager held by NativeAdManager. A null view posts nothing
        // and only logs.
        carouselAdView = NativeAdManager.getInstance().getAdManagerInstance().getAdView();
        if (carouselAdView != null) {
            events.postValue("show_carouse_ad_view");
        } else {
            Log.d("AD-nativeAd", "carousel ad view is null.");
        }
    }

    private void reportBlockStatus(String packageName, int oldVersion) {
        // Only failures are tracked, with the BlockResult ordinal sent as the reason code.
        if (blockStatus != InstallerStats.BlockResult.BLOCK_SUCCESS) {
            TrackUtils.trackGrabFail(packageName, oldVersion, blockStatus.ordinal());
        }
    }

    private void reportScanning(long preloadType) {
        HashMap extras = new HashMap();
        extras.put("page_package_name", pagePackageName);
        // The value named preloadType is sent as the duration extra of the scanning exposure.
        extras.put("duration", Long.valueOf(preloadType));
        TrackUtils.trackPageExposureWithExtras("piScanning", launchPackage, extras);
    }

    private void recordPreload(long preloadType) {
        AppSettings.getInstance().setPreloadType(preloadType);
    }

    /**
     * These static helpers let the anonymous task listeners reach private state. They only assign
     * or forward, with no checks.
     */
    static void setNativeAd(InterceptViewModel vm, INativeAd iNativeAd) {
        vm.nativeAd = iNativeAd;
    }

    static void setIconAdList(InterceptViewModel vm, List list) {
        vm.iconAdList = list;
    }

    static void setAdList(InterceptViewModel vm, List list) {
        vm.adList = list;
    }

    static void onIconAdsLoaded(InterceptViewModel vm) {
        vm.showAdList();
    }

    static void onOkSpinDelay(InterceptViewModel vm) {
        vm.showOkSpinAd();
    }

    static void onAdModelLoaded(InterceptViewModel vm, ADDataModel data) {
        vm.showAdsFromModel(data);
    }

    private void checkPermission() {
        Log.d(logTag, "start check permission, need grab:" + InstallSourceCheckerKt.isFromUntrustedSource(launchPackage) + ", is support market:" + MarketIntents.isMarketAvailable(ScanApp.getAppContext()));
        // Grabbing requires both an untrusted install source and an available market. A source
        // that is not untrusted gives SOURCE_NOT_PERMIT, and otherwise the result is NO_GA. That
        // failure is reported with no item and blockCode -1.
        if (!InstallSourceCheckerKt.isFromUntrustedSource(launchPackage) || !MarketIntents.isMarketAvailable(ScanApp.getAppContext())) {
            if (!InstallSourceCheckerKt.isFromUntrustedSource(launchPackage)) {
                blockStatus = InstallerStats.BlockResult.BLOCK_FAILED_SOURCE_NOT_PERMIT;
            } else if (!MarketIntents.isMarketAvailable(ScanApp.getAppContext())) {
                blockStatus = InstallerStats.BlockResult.BLOCK_FAILED_NO_GA;
            } else if (SystemInfo.isTier1()) {
                blockStatus = InstallerStats.BlockResult.BLOCK_FAILED_GOOGLE_MODEL;
            } else {
                blockStatus = InstallerStats.BlockResult.BLOCK_FAILED_OTHERS;
            }
            InstallerStats.reportBlock("block_status", pagePackageName, oldVersionCode, launchPackage,
                    blockStatus, null, -1);
            reportBlockStatus(pagePackageName, oldVersionCode);
        } else if (blockItem instanceof BlackListBeanItem) {
            BlackListBeanItem item = (BlackListBeanItem) blockItem;
            // Only blocklist items with a non-null type above 100 are checked. Any other item
            // leaves isBlocked false and blockStatus at its earlier value.
            if (item.getMType() != null && item.getMType() != 0 && item.getMType() > 100) {
                // The item's preload type is stored before the check, whatever its outcome.
                recordPreload(item.getPreloadType());
                blockStatus = PiBusinessUtil.checkBlockResult(item, oldVersionCode);
                // The first BlockResult constant, ordinal 0, means the check passed. The status is
                // then set to BLOCK_SUCCESS explicitly, so reportBlockStatus skips it.
                isBlocked = blockStatus.ordinal() == 0;
                if (isBlocked) {
                    deepLink = item.getDeepLink();
                    versionCode = item.getAppVersionCode();
                    blockStatus = InstallerStats.BlockResult.BLOCK_SUCCESS;
                } else {
                    blockStatus = InstallerStats.BlockResult.BLOCK_FAILED_SCAN_FINISH;
                    InstallerStats.reportBlock("block_status", pagePackageName, oldVersionCode, launchPackage,
                            blockStatus, item, -1);
                }
                reportBlockStatus(pagePackageName, oldVersionCode);
            }
        }
    }

    public String getBlockReason() {
        return ScanResultHelper.getAppDescription(blockItem);
    }

    /** Sets the package info */
    public void init(String pkg, String launchPkg, int oldVer, String appNmae) {
        pagePackageName = pkg;
        launchPackage = launchPkg;
        oldVersionCode = oldVer;
        appName = appNmae;
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void scheduleOkSpinAd() {
        // The handler is created lazily on the main looper and shared with scheduleFallback.
        // Removing a pending 4097 first makes repeated calls restart the delay instead of queuing
        // several.
        if (handler == null) {
            handler = new WeakPageHandler(this, Looper.getMainLooper());
        }
        handler.removeMessages(4097);
        long delay = RemoteSettings.instance.getOkSpinDelay();
        handler.sendEmptyMessageDelayed(4097, delay);
    }

    public void openSettings(Context ctx, String source) {
        Intent intent = new Intent(ctx, SettingsActivity.class);
        intent.putExtra("installer", source);
        ctx.startActivity(intent);
    }

    /**
     * Delete the app being intercepted and report under the default event.
     */
    public void deletePackage(Context ctx, android.content.pm.PackageManager pm, int userId,
            android.content.pm.IPackageDeleteObserver.Stub observer) {
        // Passing null as the event name makes deleteAndReport track the click under
        // piInstallSecureV2.
        deleteAndReport(ctx, null, pm, userId, observer);
    }

    /**
     * Delete the app, then launch the market to the blocked app's page, and report
     * the user action. The click is reported under {@code eventName} when non-empty,
     * otherwise under the generic {@code piInstallSecureV2}.
     */
    public void deleteAndReport(Context ctx, String eventName, android.content.pm.PackageManager pm,
            int userId, android.content.pm.IPackageDeleteObserver.Stub observer) {
        // The uninstall is requested first, and the market opens at once without waiting for the
        // observer. deepLink is still null here if the check did not pass and getBlockItem was
        // never called.
        deleteApp(pm, userId, observer);
        MarketIntents.launchMarketAppDetail(ctx, deepLink);
        HashMap extras = new HashMap();
        extras.put("page_package_name", pagePackageName);
        extras.put("old_version_code", Integer.valueOf(oldVersionCode));
        extras.put("version_code", Integer.valueOf(getVersionCode()));
        extras.put("launch_pkg", launchPackage);
        extras.put("cur_page_type", "piIntercept");
        // The market version extra is added only when the market is available.
        if (MarketIntents.isMarketAvailable(ScanApp.getAppContext())) {
            extras.put("mipicks_v", MarketIntents.getMarketVersion());
        }
        if (!TextUtils.isEmpty(eventName)) {
            TrackUtils.trackItemClickWithExtras(eventName, extras);
        } else {
            TrackUtils.trackItemClickWithExtras("piInstallSecureV2", extras);
        }
    }

    /** Reports a click on the fallback ad */
    public void fallbackToAd() {
        InstallerStats.reportBackupAdClick();
        TrackUtils.trackItemClickResult("AD", "fallbackAD", "", "", 1);
    }

    public void scheduleFallback() {
        if (handler == null) {
            handler = new WeakPageHandler(this, Looper.getMainLooper());
        }
        handler.removeMessages(4098);
        // Same reset-then-post pattern, with a fixed one-second delay before the fallback ad
        // exposure is reported.
        handler.sendEmptyMessageDelayed(4098, 1000L);
    }

    public void reportFallbackAd() {
        InstallerStats.reportBackupAdShow();
        HashMap extras = new HashMap();
        extras.put("ad_source", "fallbackAD");
        TrackUtils.trackPageExposureWithExtras("AD", launchPackage, extras);
    }

    public void setInstallerSource(String source) {
        installerSource = source;
    }

    public void setAdShown(boolean shown) {
        adShown = shown;
    }

    /** Whether the ad recommendation can be shown */
    public boolean shouldShowAdsRecommend() {
        // All three conditions must hold. isMalicious stays false until dispatchResult runs, so a
        // call made before that depends only on the settings.
        return AppSettings.getInstance().getAdsRecommendEnable() > 0
                && AppSettings.getInstance().getDisplayType() != 2
                && !isMalicious;
    }

    public void reportInterceptShown() {
        TrackUtils.trackPageExposure("piIntercept", launchPackage, pagePackageName, oldVersionCode, versionCode);
    }

    /**
     * Reports a click event for the given page type.
     */
    public void reportPageEvent(String pageType, String eventName) {
        Map params = new HashMap();
        params.put("cur_page_type", pageType);
        params.put("launch_pkg", launchPackage);
        params.put("page_package_name", pagePackageName);
        if (MarketIntents.isMarketAvailable(ScanApp.getAppContext())) {
            params.put("mipicks_v", MarketIntents.getMarketVersion());
        }
        TrackUtils.trackItemClickWithExtras(eventName, params);
    }

    public void reportInstallPage(String cur_page_type) {
        HashMap extras = new HashMap();
        extras.put("page_package_name", pagePackageName);
        extras.put("old_version_code", Integer.valueOf(oldVersionCode));
        TrackUtils.trackPageExposureWithExtras(cur_page_type, launchPackage, extras);
    }

    public void deleteApp(android.content.pm.PackageManager pm, int userId,
            android.content.pm.IPackageDeleteObserver.Stub observer) {
        // The old version code, observer and user id are handed to the delete call. The Toast uses
        // duration 0, the short length.
        PackageManagerCompat.deletePackageAsUser(pm,
                pagePackageName, oldVersionCode, observer, userId);
        Toast.makeText(ScanApp.getAppContext(), StringIds.uninstalling, 0).show();
    }

    /** Cleanup — safe to call multiple times */
    public void release() {
        // no resources to release
    }

    /**
     * Starts the package check, setting the ad placement first when needed.
     */
    public void startBlockCheck(String placement, String source, int scanType) {
        // The placement is switched and native ads are reloaded only while no ad is loaded, so an
        // ad that has already loaded keeps its placement.
        if (!NativeAdManager.getInstance().isAdLoaded()) {
            NativeAdManager.getInstance().setPlacement(placement);
            InternationalAdHelper.reloadNativeAds();
        }

        // Set before the task starts, so isInterceptPending is already true when this method
        // returns.
        interceptPending = true;
        blockTask = new VirusCheckTask(source, launchPackage, placement, scanType,
                (item, preloadType) -> this.onScanResult(item, preloadType));
        // Each call creates a new cached thread pool for the scan task.
        blockTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
    }

    // ── Getters ──────────────

    public INativeAd getNativeAd() {
        return nativeAd;
    }

    public List getAdList() {
        return adList;
    }

    public String getInstallerSource() {
        return installerSource;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public AdView getCarouselAdView() {
        return carouselAdView;
    }

    public List getIconAdList() {
        return iconAdList;
    }

    public int getVersionCode() {
        return versionCode;
    }

    // ── Blocklist item values ──────────────────────────────

    public com.miui.global.packageinstaller.beans.BlackListBeanItem getBlockItem() {
        // This and the block getters below cast without a type check, so they require blockItem to
        // be a non-null BlackListBeanItem. Reading the item here also fills deepLink for
        // deleteAndReport.
        var item = (com.miui.global.packageinstaller.beans.BlackListBeanItem) blockItem;
        deepLink = item.getDeepLink();  // cache for later use
        return item;
    }

    public String getBlockDescription() {
        return ((com.miui.global.packageinstaller.beans.BlackListBeanItem) blockItem).getMDescription();
    }

    public String getBlockTitle() {
        return ((com.miui.global.packageinstaller.beans.BlackListBeanItem) blockItem).getTitle();
    }

    public int getBlockType() {
        return ((com.miui.global.packageinstaller.beans.BlackListBeanItem) blockItem).getMType();
    }

}
