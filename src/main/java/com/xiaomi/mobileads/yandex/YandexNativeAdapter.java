/*
 * Loads native ads from the Yandex ads SDK and wraps each one in a BaseNativeAd for the adapter
 * framework. loadNativeAd stores the context and extras and reads the placement, consent, payload
 * and requested count. On the UI thread it then loads one ad through YandexNativeAd or a batch
 * through MyYandexAdsAdapter's bulk loader. Both inner classes read the outer mContext and
 * mPlacementId set by loadNativeAd, so that call must come first. Wrapped ads copy their text
 * assets from the SDK ad and pass click and impression events on to the adapter.
 */
package com.xiaomi.mobileads.yandex;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.nativeads.ClosableNativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;
import com.yandex.mobile.ads.nativeads.NativeBulkAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeBulkAdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YandexNativeAdapter extends NativeAdAdapter {
    private static final String TAG = "YandexNativeAdapter";

    /**
     * Single-ad test unit, used when isTestMode(extras) is true.
     */
    private static final String NATIVE_TEST_UNIT = "demo-native-app-yandex";
    /**
     * Bulk test unit, used by MyYandexAdsAdapter in test mode.
     */
    private static final String NATIVE_TEST_UNIT_BULK = "demo-native-bulk-yandex";

    /**
     * Set by loadNativeAd even when validation then fails. The inner loaders and closeNativeAd
     * read mContext.
     */
    private Map<String, Object> mExtras;
    private Context mContext;
    private String mPlacementId;

    /**
     * Upper bound on load_size; larger requests are cut down to this many ads.
     */
    private static final int MAX_ICON_SIZE = 5;

    @Override
    public String getAdKeyType() {
        return "yd";
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "yd";
    }

    @Override
    public long getDefaultCacheTime() {
        return 1800000;
    }

    @Override
    public int getReportRes(String pkgName) {
        return 0;
    }

    /**
     * Failures before the UI-thread post report code 10009. An exception while starting a load
     * inside the Runnable reports a fixed message instead.
     */
    @Override
    public void loadNativeAd(Context context, Map<String, Object> extrasTmp) {
        mContext = context;
        mExtras = extrasTmp;
        if (!extrasAreValid(extrasTmp)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            Logger.i(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }
        mPlacementId = (String) mExtras.get("placementid");

        if (extrasTmp.containsKey("is_non_personalized_ad")) {
            // A true flag gives setUserConsent(false).
            boolean isNonPersonalizedAd = (Boolean) extrasTmp.get("is_non_personalized_ad");
            MobileAds.setUserConsent(!isNonPersonalizedAd);
            Logger.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
        }

        String payLoad = null;
        if (extrasTmp.containsKey("payLoad")) {
            Object payLoadObj = extrasTmp.get("payLoad");
            if (payLoadObj instanceof String) {
                payLoad = (String) payLoadObj;
            }
        }

        // For example, load_size 8 becomes min(8, 5) = 5 and uses the bulk loader, while 1, 0 or a
        // negative value loads a single ad. A non-Integer or null value throws before assignment,
        // leaving requestSize at 1.
        int requestSize = 1;
        if (mExtras.containsKey("load_size")) {
            try {
                requestSize = (Integer) mExtras.get("load_size");
                Logger.d(TAG, "request size : " + requestSize);
                requestSize = Math.min(requestSize, MAX_ICON_SIZE);
            } catch (Exception e) {
            }
        }
        boolean isTestMode = isTestMode(extrasTmp);
        int requestAdSizeFinal = requestSize;
        String finalPayLoad = payLoad;

        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (requestAdSizeFinal > 1) {
                        new MyYandexAdsAdapter(isTestMode).loadNativeAd(requestAdSizeFinal, finalPayLoad);
                    } else {
                        new YandexNativeAd(isTestMode).loadAd(finalPayLoad);
                    }
                } catch (Exception e) {
                    notifyNativeAdFailed("YandexNativeAdapter load error");
                    Logger.e(TAG, "YandexNativeAdapter load error", e);
                }

            }
        });
    }

    /**
     * Wraps one SDK NativeAd. Built without an ad, it loads one itself through loadAd. Built with
     * an ad from the bulk path, it is filled at once.
     */
    public class YandexNativeAd extends BaseNativeAd implements NativeAdLoadListener, ClosableNativeAdEventListener {
        private NativeAd nativeAd;
        private NativeAdLoader nativeAdLoader;

        public YandexNativeAd(boolean isTest) {
            setIsTestAd(isTest);
        }

        /**
         * Copies the assets and becomes the ad's event listener at once, since bulk-loaded ads
         * never pass through onAdLoaded.
         */
        public YandexNativeAd(NativeAd NativeAd, boolean isTest) {
            setIsTestAd(isTest);
            if (NativeAd != null) {
                nativeAd = NativeAd;
                updateData(NativeAd);
                NativeAd.setNativeAdEventListener(this);
            }
        }

        /**
         * Copies only title, body and call to action; when the ad or its assets are null, the
         * fields are left unset.
         */
        private void updateData(NativeAd NativeAd) {
            if (NativeAd != null && NativeAd.getAdAssets() != null) {
                setTitle(NativeAd.getAdAssets().getTitle());
                setAdBody(NativeAd.getAdAssets().getBody());
                setAdCallToAction(NativeAd.getAdAssets().getCallToAction());
            }
        }

        @Override
        public void closeNativeAd() {
            notifyAdDislike(YandexNativeAdapter.this.mContext, 16);
        }

        @Override
        public Object getAdObject() {
            return nativeAd;
        }

        @Override
        public String getAdTypeName() {
            return "yd";
        }

        /**
         * Uses the outer mPlacementId unless this is a test ad. The loader is kept in a field so
         * unregisterView can detach it and cancel the load.
         */
        public void loadAd(String payLoad) {
            String placementId;
            if (isTestAd()) {
                Logger.d(TAG, "Yandex load native test ad unit");
                placementId = NATIVE_TEST_UNIT;
            } else {
                placementId = mPlacementId;
            }
            Logger.i(TAG, "loadAd: " + placementId);
            NativeAdRequestConfiguration.Builder builder = new NativeAdRequestConfiguration.Builder(placementId);
            if (!TextUtils.isEmpty(payLoad)) {
                builder.setBiddingData(payLoad);
            }
            NativeAdRequestConfiguration nativeAdRequestConfiguration = builder.build();

            nativeAdLoader = new NativeAdLoader(YandexNativeAdapter.this.mContext);
            nativeAdLoader.setNativeAdLoadListener(this);
            nativeAdLoader.loadAd(nativeAdRequestConfiguration);
        }

        @Override
        public void onAdClicked() {
            Logger.d(TAG, "onAdClicked");
            notifyNativeAdClick(YandexNativeAd.this);
        }

        /**
         * A null error sends no failure notification.
         */
        @Override
        public void onAdFailedToLoad(AdRequestError adRequestError) {
            if (adRequestError != null) {
                Logger.e(TAG, "onAdFailedToLoad, errorMsg: " + adRequestError.getDescription());
                YandexNativeAdapter.this.notifyNativeAdFailed(String.valueOf(adRequestError.getCode()));
            }
        }

        /**
         * notifyNativeAdLoaded runs only after the assets are copied and the event listener is
         * set. A null ad is reported as no fill.
         */
        @Override
        public void onAdLoaded(NativeAd NativeAd) {
            if (NativeAd != null) {
                nativeAd = NativeAd;
                updateData(NativeAd);
                NativeAd.setNativeAdEventListener(this);
                YandexNativeAdapter.this.notifyNativeAdLoaded(this);
                Logger.i(TAG, "onAdLoadFinish");
            } else {
                YandexNativeAdapter.this.notifyNativeAdFailed("YandexNativeAdapter onAdLoaded no fill");
            }
        }

        @Override
        public void onImpression(ImpressionData impressionData) {
            Logger.d(TAG, "onImpression");
            notifyNativeAdImpression(YandexNativeAd.this);
        }

        @Override
        public void onLeftApplication() {
            Logger.i(TAG, "onLeftApplication");
        }

        @Override
        public void onReturnedToApplication() {
            Logger.i(TAG, "onReturnedToApplication");
        }

        /**
         * Each of the three overloads only logs and returns true. Clicks and impressions are
         * reported through the event listener set in onAdLoaded or the constructor.
         */
        @Override
        public boolean registerViewForInteraction(View view) {
            Logger.i(TAG, "registerViewForInteraction");
            return true;
        }

        @Override
        public boolean registerViewForInteraction(View view, List<View> clickViews) {
            Logger.i(TAG, "registerViewForInteraction");
            return true;
        }

        @Override
        public boolean registerViewForInteraction(View view, List<View> clickViews, View... closeButton) {
            Logger.i(TAG, "registerViewForInteraction");
            return true;
        }

        /**
         * Detaches the event and load listeners and cancels any load still running, so no later
         * callback reaches this object.
         */
        @Override
        public void unregisterView() {
            super.unregisterView();
            if (nativeAd != null) {
                nativeAd.setNativeAdEventListener(null);
            }
            if (nativeAdLoader != null) {
                nativeAdLoader.setNativeAdLoadListener(null);
                nativeAdLoader.cancelLoading();
            }
        }

        @Override
        public boolean isNativeAd() {
            return true;
        }
    }

    /**
     * The bulk path, used when more than one ad is requested; each result becomes its own
     * YandexNativeAd.
     */
    public class MyYandexAdsAdapter implements NativeBulkAdLoadListener {
        private final boolean mIsTestMode;

        MyYandexAdsAdapter(boolean isTestMode) {
            mIsTestMode = isTestMode;
        }

        /**
         * Unlike the single-ad path, bulk requests send the parameter map and use the bulk test
         * unit in test mode. size arrives already capped at MAX_ICON_SIZE by loadNativeAd.
         */
        public void loadNativeAd(int size, String payLoad) {
            String adUnitId = mPlacementId;
            if (mIsTestMode) {
                Logger.d(TAG, "Yandex load native test bulk ad unit");
                adUnitId = NATIVE_TEST_UNIT_BULK;
            }
            Logger.d(TAG, "loadNativeAds: " + adUnitId + "; size: " + size);
            Map<String, String> parameters = new HashMap<>();
            parameters.put("product", "rmp_icon");
            NativeAdRequestConfiguration.Builder builder = new NativeAdRequestConfiguration.Builder(adUnitId);
            if (!TextUtils.isEmpty(payLoad)) {
                builder.setBiddingData(payLoad);
            }
            NativeAdRequestConfiguration adRequest = builder.setParameters(parameters)
                    .build();

            NativeBulkAdLoader nativeBulkAdLoader = new NativeBulkAdLoader(mContext);
            nativeBulkAdLoader.setNativeBulkAdLoadListener(this);
            nativeBulkAdLoader.loadAds(adRequest, size);
        }

        @Override
        public void onAdsFailedToLoad(AdRequestError adRequestError) {
            Logger.e(TAG, "onNativeAdUnitFailedToLoad: " + adRequestError.getDescription());
            notifyNativeAdFailed(String.valueOf(adRequestError.getCode()));
        }

        /**
         * A null or empty list reports failure code 10002. Otherwise all wrapped ads are delivered
         * together in one notifyNativeAdLoaded call. An exception here is only logged, so neither
         * a result nor a failure is notified.
         */
        @Override
        public void onAdsLoaded(List<NativeAd> nativeAds) {
            try {
                if (nativeAds == null || nativeAds.size() == 0) {
                    Logger.e(TAG, "NativeAdUnit Is Null");
                    notifyNativeAdFailed(String.valueOf(10002));
                    return;
                }
                List ResultPool = new ArrayList<>();
                for (NativeAd NativeAd : nativeAds) {
                    YandexNativeAd nativeAd1 = new YandexNativeAd(NativeAd, mIsTestMode);
                    ResultPool.add(nativeAd1);
                }
                Logger.d(TAG, "ResultPool: " + ResultPool.size());
                notifyNativeAdLoaded(ResultPool);
            } catch (Exception e) {
                Logger.e(TAG, "onNativeAdUnitLoaded exception", e);
            }
        }
    }

}
