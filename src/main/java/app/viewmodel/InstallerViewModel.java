/*
 * Starts the ad SDK and, once the SDK reports it is ready, builds a custom ad manager and requests
 * one ad. Every load outcome becomes an auto_close event for the UI. initialize reports the scan,
 * can switch the SDK to debug and staging, applies the default native ad config and sets GDPR
 * consent. The SDK is initialized only when network use is allowed. Its init listener calls
 * onSdkReady, which hands off to loadNativeAd, so no ad is requested unless consent passes and
 * initialization finishes.
 */
package app.viewmodel;

import app.analytics2.DebugFlags;
import app.analytics2.InstallerStats;
import app.analytics2.PrivacyUtils;
import app.ad.NativeAdManager;
import ads.AdManager;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.miui.global.packageinstaller.ScanApp;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.SdkInitializationListener;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.nativead.api.CustomAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.ICustomAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;

/**
 * Initializes the ad SDK and pre-loads a native ad.
 */
public class InstallerViewModel extends ViewModel {

    private final String logTag = "PI-InstallerViewModel";

    public MutableLiveData events = new MutableLiveData();

    /** Callback from ad SDK when MiAdManager.applicationInit completes. */
    static void onSdkReady(InstallerViewModel vm, String placeId) {
        vm.loadNativeAd(placeId);
    }

    /** Loads a native ad for the given placement. */
    private void loadNativeAd(String placementId) {
        // The manager is keyed by the place id held by NativeAdManager. The placement passed in is
        // used only by AdManager.loadAd below. An empty place id makes createAdManager return
        // null, and nothing is loaded.
        String id = NativeAdManager.getInstance().getPlaceId();
        Log.d(logTag, "loadNativeAd " + id);

        CustomAdManager manager = createAdManager(id);
        if (manager == null) {
            return;
        }

        // That one placement string gets a 300x250 banner config. Every other placement is
        // requested as a native ad of size 4.
        boolean isBannerAd = "1.312.1.1".equals(id);
        if (isBannerAd) {
            manager.setLoadConfig(new LoadConfigBean.Builder()
                    .setBannerAdParameter(BannerAdSize.BANNER_300_250).build());
        } else {
            manager.setLoadConfig(new LoadConfigBean.Builder()
                    .setNativeAdSize(4).build());
        }

        // Failure, impression and load each post auto_close, so the page closes on whichever comes
        // first. Clicks and dislikes leave it open.
        manager.setNativeAdManagerListener(new CustomAdManager.CustomAdManagerListener() {
            @Override
            public void adClicked(ICustomAd ad) {
            }

            @Override
            public void adDisliked(ICustomAd ad, int reason) {
                Log.d(logTag, "adDisliked");
            }

            @Override
            public void adFailedToLoad(int errorCode) {
                Log.e(logTag, "adFailedToLoad " + errorCode);
                closePage();
            }

            @Override
            public void adImpression(ICustomAd ad) {
                closePage();
            }

            @Override
            public void adLoaded() {
                Log.d(logTag, "adLoaded");
                closePage();
            }
        });
        AdManager.loadAd(manager, placementId, "transPage");
    }

    private CustomAdManager createAdManager(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return null;
        }
        return new CustomAdManager(
                ScanApp.getAppContext(),
                placementId,
                true,
                "appLaunch");
    }

    public void closePage() {
        // postValue lets this be called from SDK callbacks that are not on the main thread.
        events.postValue("auto_close");
    }

    /** Initialize the ad SDK and pre-cache an ad for the given placement. */
    public void initialize(String placeId) {
        try {
            InstallerStats.reportRsaScan(placeId);
            Log.d(logTag, "applicationInit");
            if (DebugFlags.debugEnabled) {
                Log.d(logTag, "enableDebug");
                MiAdManager.enableDebug();
                MediationConfigProxySdk.setStaging();
            }
            // The default native config is applied before consent is set and before the SDK
            // starts.
            NativeAdManager.getInstance().applyDefaultConfig(ScanApp.getAppContext());
            // 初始化gdpr相关配置
            boolean support = PrivacyUtils.isNetworkAllowed();
            // Consent is passed to the SDK even when false. A false value also skips
            // applicationInit, so in that case no ad is ever loaded.
            MiAdManager.setGDPRConsent(support);
            if (support) {
                MiAdManager.applicationInit(
                        ScanApp.getAppContext(),
                        "YOUR_AD_APP_ID",
                        "miglobaladsdk_commonapp",
                        new SdkInitializationListener() {
                            @Override
                            public void onInitializationFinished() {
                                onSdkReady(InstallerViewModel.this, placeId);
                            }
                        });
            }
        } catch (Exception e) {
            // Any exception from reporting or SDK setup is printed and swallowed. The page is then
            // left with no ad and no auto_close event.
            e.printStackTrace();
        }
    }

}
