/*
 * Owns the process-wide native ad state: SDK start-up, one CustomAdManager per place id, ad
 * fetching with de-duplication, and the callbacks that record load failures, clicks, dislikes and
 * paid prices. init must run first, because it stores the Context that getAdManager needs and
 * starts the SDK, whose completion sets initialized. loadAd may be called earlier; it then only
 * records the request, and the init callback replays it. Fetching goes from getAd to getUniqueAd
 * to fetchNativeAd to the cached CustomAdManager, and titles stay in shownTitles until
 * clearShownTitles. The place id is resolved from remote settings and cached.
 */
package app.ad;

import app.adid.AssetUtils;
import app.analytics2.DebugFlags;
import app.analytics2.InstallerStats;
import app.analytics2.PrivacyUtils;
import app.config.RemoteSettings;
import app.helper.PiBusinessUtil;
import app.helper.SystemInfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.global.packageinstaller.ScanApp;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.SdkInitializationListener;
import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.nativead.api.CustomAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.ICustomAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class NativeAdManager {
    private static NativeAdManager instance;
    /**
     * Last paid price and currency, written by the paid-event callback and read by getPrice2;
     * price is 0 until the first event.
     */
    private double price;
    private String currencyCode;
    private LoadListener loadListener;
    private Context context;
    /**
     * initialized is set by the SDK init callback, loadRequested records that loadAd was called,
     * and loadCalled records that a load was actually issued. Together they let init replay a load
     * that was requested too early.
     */
    private boolean initialized = false;
    private boolean loadCalled = false ;
    private boolean loadRequested = false;
    /**
     * Package name passed to loadAd(String) when non-empty, and compared against the fetched ad's
     * package in getAd.
     */
    private String placement;
    private boolean adLoaded = false;

    /**
     * Maps place id to CustomAdManager and is accessed under its own lock.
     */
    private final HashMap adManagers = new HashMap();
    /**
     * Maps ad to DislikeListener; guarded by this object's monitor, which the synchronized methods
     * and the dislike callback share.
     */
    private final HashMap ad2callback = new HashMap();
    private final List shownTitles = Collections.synchronizedList(new ArrayList<>());
    public final String commonAppName = "miglobaladsdk_commonapp";
    /**
     * Set after the first package-name retry in getAd. Nothing here clears it, so that retry
     * happens at most once.
     */
    private boolean duplicateChecked = false;
    private boolean clickEnabled = true;
    /**
     * Set when a load failure is one the helper deems skippable. It is volatile so that a write
     * from the load callback is visible to other threads.
     */
    public volatile boolean adBlocked = false;
    /**
     * Holds the first non-empty place id; an empty result is not cached, so the lookup repeats on
     * the next call.
     */
    private String cachedPlaceId = null;

    private NativeAdManager() {}

    /**
     * Creates the single instance on first use, re-checking under the class lock.
     */
    public static NativeAdManager getInstance() {
        if (instance == null) {
            synchronized (NativeAdManager.class) {
                if (instance == null) {
                    instance = new NativeAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no manager can be made yet, that is, before init or without a place id.
     */
    private INativeAd fetchNativeAd() {
        CustomAdManager manager = getAdManager();
        if (manager == null) {
            Log.w("AD-nativeAd", "customAdManager is null. ");
            return null;
        }
        Log.d("AD-nativeAd", "really get ad. ");
        INativeAd ad = manager.getAd();
        return ad;
    }

    /**
     * Managers are created with the fixed "appLaunch" value and reused for the same place id, so
     * the listeners set in loadAd stay attached.
     */
    private CustomAdManager getAdManager() {
        String placeId = getPlaceId();
        if (context == null || TextUtils.isEmpty(placeId)) {
            return null;
        } else {
            synchronized (adManagers) {
                if (adManagers.containsKey(placeId)) {
                    return (CustomAdManager) adManagers.get(placeId);
                } else {
                    CustomAdManager manager = new CustomAdManager(context, placeId, true, "appLaunch");
                    adManagers.put(placeId, manager);
                    return manager;
                }
            }
        }
    }

    private void reportAdType(INativeAd iNativeAd) {
        int type = AdConverter.getAdType(iNativeAd);
        // Type 0 has no source name, so the click report then gets null.
        InstallerStats.reportAdClick((String) AdSourceNames.sourceNames.get(type));
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    public interface DislikeListener {
        void onAdDisliked(Object ad, int reason);
    }

    public interface LoadListener {
        void onAdLoaded();
    }

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * Null drops every registered dislike callback, so a page that goes away is not called back.
     * Listeners are registered per ad with registerDislikeCallback.
     */
    public synchronized void setDislikeListener(DislikeListener listener) {
        // A non-null listener is not stored here.
        if (listener == null) {
            ad2callback.clear();
        }
    }

    /**
     * Nulls are ignored, and a second registration for the same ad replaces the first.
     */
    public synchronized void registerDislikeCallback(INativeAd ad, DislikeListener listener) {
        if (ad != null && listener != null) {
            ad2callback.put(ad, listener);
        }
    }

    public void init(Context context, String appId) {
        this.context = context;
        // Any exception during start-up is caught and printed rather than passed to the caller.
        try {
            Log.d("GlobalAdLoader", "applicationInit");
                // In debug mode the SDK switches to debug logging and the staging mediation config
                // before anything else runs.
                if (DebugFlags.debugEnabled) {
                    Log.d("GlobalAdLoader", "enableDebug");
                    MiAdManager.enableDebug();
                    MediationConfigProxySdk.setStaging();
                }
                applyDefaultConfig(context);
                // Consent follows the network permission. When it is false the SDK is never
                // initialized, so initialized stays false and loadAd only records requests.
                boolean canPhone = PrivacyUtils.isNetworkAllowed();
                MiAdManager.setGDPRConsent(canPhone);
                if (canPhone) {
                    Log.d("AD-nativeAd", "ad init");
                    MiAdManager.applicationInit(context, appId, commonAppName, new SdkInitializationListener() {

                        @Override
                        public void onInitializationFinished() {
                            Log.d("AD-nativeAd", "ad init success, isCalledLoad:  " + loadRequested + ", isLoadAd:  " + loadCalled);
                            initialized = true;
                            // Replays a loadAd that arrived before the SDK was ready, unless a
                            // load has already run.
                            if (loadRequested && !loadCalled) {
                                loadAd();
                            }
                        }
                    });
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Rounds half up to 8 places; for example, 0.123456789 becomes 0.12345679.
     */
    public double getPrice2() {
        // Last paid price rounded to 8 decimal places
        BigDecimal bigDecimal = new BigDecimal(this.price).setScale(8,BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Returns null when no ad is available or the fetched ad was already shown.
     */
    public INativeAd getAd() {
        INativeAd iNativeAd = getUniqueAd();
        if (iNativeAd != null) {
            if (DebugFlags.debugEnabled) {
                Log.d("GlobalAdLoader", "广告：=getAdTypeName()=" + iNativeAd.getAdTypeName() + ",getAdTitle()=" + iNativeAd.getAdTitle());
                Log.d("GlobalAdLoader", "广告：=getAdTitle()=" + iNativeAd.getAdTitle() + ",getAdBody()=" + iNativeAd.getAdBody());
                Log.d("GlobalAdLoader", "广告：=getAdCallToAction()=" + iNativeAd.getAdCallToAction() + ",getAdIconUrl()=" + iNativeAd.getAdIconUrl());
                Log.d("GlobalAdLoader", "广告：=getAdSocialContext()=" + iNativeAd.getAdSocialContext() + ",getAdObject()=" + iNativeAd.getAdObject());
                Log.d("GlobalAdLoader", "广告：=getAdPriorityIndex()=" + iNativeAd.getAdPriorityIndex() + ",getAdStarRating()=" + iNativeAd.getAdStarRating());
                Log.d("GlobalAdLoader", "广告：=getAdCoverImageUrl()=" + iNativeAd.getAdCoverImageUrl());
                Log.d("GlobalAdLoader", "广告：=getAdPackageName()=" + iNativeAd.getAdPackageName());
            }

            // If the ad's package equals placement, the method fetches once more through getAd and
            // drops the first ad, whose title is already recorded. The flag stops the recursion
            // after that single retry.
            if (!duplicateChecked) {
                if (placement != null && TextUtils.equals(iNativeAd.getAdPackageName(), placement)) {
                    Log.d("GlobalAdLoader", "AD is dup with installing by local check, get again");
                    duplicateChecked = true;
                    iNativeAd = getAd();
                }
            }
        }
        return iNativeAd;
    }

    public CustomAdManager getAdManagerInstance() {
        return getAdManager();
    }

    /**
     * An ad whose title was already handed out is dropped and null is returned, and a null fetch
     * also gives null. For example, two fetches both titled X give the ad and then null, until
     * clearShownTitles runs.
     */
    public INativeAd getUniqueAd() {
        Log.d("GlobalAdLoader", "getNativeAd");
        INativeAd iNativeAd = fetchNativeAd();
        if (iNativeAd != null && !shownTitles.contains(iNativeAd.getAdTitle())) {
            shownTitles.add(iNativeAd.getAdTitle());
            return iNativeAd;
        } else {
            Log.d("GlobalAdLoader", "duplicate ad blocked.");
            return null;
        }
}

    /**
     * Returns the manager's list directly, without the title check.
     */
    public List getAdList() {
        CustomAdManager manager = getAdManager();
        if (manager == null) {
            return null;
        }
        Log.d("AD-nativeAd", "really get ad list. ");
        List<INativeAd> iNativeAds = manager.getAdList();
        return iNativeAds;
    }

    public String getPlaceId() {
        if (!TextUtils.isEmpty(cachedPlaceId)) {
            return cachedPlaceId;
        }
        // The tier check together with the installer package chooses getExAdsTagid over
        // getAdsTagid.
        if (SystemInfo.isTier123() && "com.android.vending".equals(ScanApp.getInstance().getInstallerPkgName())) {
            cachedPlaceId = RemoteSettings.instance.getExAdsTagid();
        } else {
            cachedPlaceId = RemoteSettings.instance.getAdsTagid();
        }
        return cachedPlaceId;
    }



    /**
     * Reads the assets in order and stops at the first empty one, so an empty
     * global_ad_default_config also skips default_style_config. The first key goes to
     * setDefaultConfig with false, and the second to setDefaultStyleConfig.
     */
    public void applyDefaultConfig(Context context) {
        final String key1 = "global_ad_default_config";
        final String key2 = "default_style_config";
        String cfgDefault = "";
        String[] configKeys = new String[]{key1, key2};
        for (int i = 0; i < configKeys.length; i++) {
            String cfgKey = configKeys[i];
            cfgDefault = AssetUtils.readAsset(context, cfgKey);
            if (TextUtils.isEmpty(cfgDefault)) {
                break;
            }
            Log.d("GlobalAdLoader", "default config is not null:" + cfgDefault);
            switch (cfgKey) {
                case key1:
                    MiAdManager.setDefaultConfig(cfgDefault, false);
                    break;
                case "debug_global_ad_default_config":
                    MiAdManager.setDefaultConfig(cfgDefault, true);
                    break;
                case key2:
                    MiAdManager.setDefaultStyleConfig(cfgDefault);
                    break;
            }
        }
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }


    public void loadAd() {
        // Records the request before the init check, so that the init callback can replay it;
        // before initialization nothing else happens.
        loadRequested = true;
        if (!initialized) {
            return;
        }
        String placeId = getPlaceId();
        Log.d("GlobalAdLoader", "loadNativeAd " + placeId);
        CustomAdManager manager = getAdManager();
        Log.d("AD-nativeAd", "load native AD, " + "isInit: " + initialized + " , manager not null: " + (manager != null) + " , placeId: "+ placeId);
        if (manager != null) {
            // Only this one place id gets the banner load config; every other id requests native
            // ads with setNativeAdSize(4). The callbacks in both branches are identical.
            if (!"1.312.1.1".equals(placeId)) {
                manager.setLoadConfig(new LoadConfigBean.Builder().setNativeAdSize(4).build());
                manager.setNativeAdManagerListener(new CustomAdManager.CustomAdManagerListener() {

                    @Override
                    public void adLoaded() {
                        Log.d("AD-nativeAd", "load native AD finished ");
                        Log.d("GlobalAdLoader", "adLoaded");
                        if (loadListener != null) {
                            loadListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void adFailedToLoad(int errorCode) {
                        Log.d("AD-nativeAd", "load native AD error:  " + errorCode);
                        // adBlocked is only ever set to true, never cleared in this class.
                        if (PiBusinessUtil.isAdLoadFailureSkippable(errorCode)) {
                            adBlocked = true;
                        }
                        Log.e("GlobalAdLoader", "adFailedToLoad " + errorCode);
                    }

                    @Override
                    public void adClicked(ICustomAd ad) {
                        // Clicks are reported only while clickEnabled is true, which
                        // setClickEnabled controls.
                        if (clickEnabled) {
                            reportAdType(ad);
                        }
                    }

                    @Override
                    public void adDisliked(ICustomAd ad, int errorCode) {
                        Log.d("GlobalAdLoader", "adDisliked");
                        DislikeListener callback;
                        synchronized (NativeAdManager.this) {
                            // Removing the entry makes each registered listener fire at most once
                            // for its ad, and the map does not keep dismissed ads.
                            callback = (DislikeListener) ad2callback.remove(ad);
                        }
                        if (callback != null) {
                            callback.onAdDisliked(ad, errorCode);
                        }
                    }

                    @Override
                    public void adImpression(ICustomAd iCustomAd) {

                    }
                });
                manager.setOnAdPaidEventListener(new OnAdPaidEventListener() {

                    //国际广告价格
                    @Override
                    public void onAdPaidEvent(INativeAd bean) {
                        // Overwrites the previous value, so getPrice2 reflects only the most
                        // recent paid event.
                        price = bean.getAdImpressValue().getAdValue().getPrice();
                        currencyCode = bean.getAdImpressValue().getAdValue().getCurrencyCode();
                    }
                });
            } else {
                manager.setLoadConfig(new LoadConfigBean.Builder().setBannerAdParameter(BannerAdSize.BANNER_300_250).build());
                manager.setNativeAdManagerListener(new CustomAdManager.CustomAdManagerListener() {

                    @Override
                    public void adLoaded() {
                        Log.d("AD-nativeAd", "load native AD finished ");
                        Log.d("GlobalAdLoader", "adLoaded");
                        if (loadListener != null) {
                            loadListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void adFailedToLoad(int errorCode) {
                        Log.d("AD-nativeAd", "load native AD error:  " + errorCode);
                        if (PiBusinessUtil.isAdLoadFailureSkippable(errorCode)) {
                            adBlocked = true;
                        }
                        Log.e("GlobalAdLoader", "adFailedToLoad " + errorCode);
                    }

                    @Override
                    public void adClicked(ICustomAd ad) {
                        if (clickEnabled) {
                            reportAdType(ad);
                        }
                    }

                    @Override
                    public void adDisliked(ICustomAd ad, int errorCode) {
                        Log.d("GlobalAdLoader", "adDisliked");
                        DislikeListener callback;
                        synchronized (NativeAdManager.this) {
                            callback = (DislikeListener) ad2callback.remove(ad);
                        }
                        if (callback != null) {
                            callback.onAdDisliked(ad, errorCode);
                        }
                    }

                    @Override
                    public void adImpression(ICustomAd iCustomAd) {

                    }
                });
                manager.setOnAdPaidEventListener(new OnAdPaidEventListener() {

                    //国际广告价格
                    @Override
                    public void onAdPaidEvent(INativeAd bean) {
                        price = bean.getAdImpressValue().getAdValue().getPrice();
                        currencyCode = bean.getAdImpressValue().getAdValue().getCurrencyCode();
                    }
                });
            }
            // A non-empty placement is passed to the load; otherwise the default load runs.
            if (placement != null && !"".equals(placement)) {
                manager.loadAd(placement);
            } else {
                manager.loadAd();
            }
            // Both flags are set as soon as the load is issued, not when adLoaded fires, and only
            // when a manager existed.
            adLoaded = true;
            loadCalled = true;
        }
    }

    public void clearShownTitles() {
        shownTitles.clear();
    }
}
