/*
 * Loads and shows PAG app-open ads through the native ad adapter interface. loadNativeAd checks
 * the extras and context, rejects non-personalized requests, keeps an optional
 * InterstitialAdCallback weakly, then creates a PangleAppOpenAd that loads by placement id,
 * passing a bid payload when one is present. The inner object is also the SDK listener: on load it
 * stores the ad and reports success, and registerViewForInteraction(Activity) shows the ad later.
 * SDK show and click events become impression and click notifications, and dismissal is forwarded
 * to the callback. The callback field lives on the adapter and is shared by every ad it loads.
 */
package com.xiaomi.mobileads.pangle;

import com.xiaomi.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PangleAppOpenAdAdapter extends NativeAdAdapter {

    private static final String TAG = "PangleAppOpenAdAdapter";
    /**
     * Held weakly so the adapter does not keep the caller alive; if the callback has been
     * collected, dismissal is not reported.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;

    /**
     * Used in place of the requested placement only in test mode, when there is no bid payload.
     */
    private static final String APPOPEN_TEST_UNIT = "890000078"; // openAd test ad unit

    /**
     * Used in place of the requested placement in test mode when a bid payload is present.
     */
    private static final String APPOPEN_BID_TEST_UNIT = "890008769";

    @Override
    public String getAdKeyType() {
        return "pgo";
    }

    @Override
    public int getReportRes(String pkgName) {
        return 0;
    }

    /**
     * 模板：返回广告厂商名称缩写，一般和 getAdKeyType 一致
     */
    @Override
    public String getReportPkgName(String pkgName) {
        return "pgo";
    }

    @Override
    public void loadNativeAd(Context context, final Map<String, Object> localExras) {
        // Invalid extras and a null context fail with the same code.
        if (!extrasAreValid(localExras)) {
            Logger.i(TAG, "notifyNativeAdFailed PARAMS_ERROR: ");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            Logger.d(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // Only a Boolean true stops the request; a missing key, a non-Boolean value or false lets
        // loading continue.
        if (localExras.containsKey("is_non_personalized_ad")) {
            Object obj = localExras.get("is_non_personalized_ad");
            if (obj instanceof Boolean) {
                boolean isEEA = (boolean) obj;
                Logger.i(TAG, "isNonPersonalizedAd: " + isEEA);
                if (isEEA) {
                    Logger.i(TAG, "Pangle no request by isNonPersonalizedAd");
                    notifyNativeAdFailed(String.valueOf(10016));
                    return;
                }
            }
        }

        Object cbObj = localExras.get("extra_object");
        // Without a callback in the extras, a callback stored by an earlier load stays in place.
        if (cbObj instanceof InterstitialAdCallback) {
            mWeakCallback = new WeakReference<>((InterstitialAdCallback) cbObj);
        }

        String payLoad = null;
        // A payload that is not a String is ignored, which gives an ordinary placement load.
        if (localExras.containsKey("payLoad")) {
            Object obj = localExras.get("payLoad");
            if (obj instanceof String) {
                payLoad = (String) obj;
            }
        }
        // A non-String placement id makes this cast throw ClassCastException.
        String placementId = (String) localExras.get("placementid");

        PangleAppOpenAdAdapter.PangleAppOpenAd pAppOpenAd = new PangleAppOpenAdAdapter.PangleAppOpenAd(isTestMode(localExras));
        pAppOpenAd.loadAd(placementId, payLoad);
    }

    /**
     * Serves as both the ad object reported upward and the SDK's load and interaction listener, so
     * results reach the adapter through its notify methods.
     */
    private class PangleAppOpenAd extends BaseNativeAd implements PAGAppOpenAdLoadListener, PAGAppOpenAdInteractionListener {

        private PAGAppOpenAd mAppOpenAd;


        PangleAppOpenAd(boolean isTest) {
            setIsTestAd(isTest);
        }

        public void loadAd(String placementId, String payLoad) {

            // In test mode the placement is replaced by a test unit chosen by payload. For
            // example, payLoad "abc" selects APPOPEN_BID_TEST_UNIT and still sends "abc" as the ad
            // string, while null or "" selects APPOPEN_TEST_UNIT.
            if (isTestAd()) {
                if (TextUtils.isEmpty(payLoad)) {
                    Logger.i(TAG, "Pangle load app open test ad unit");
                    placementId = APPOPEN_TEST_UNIT;
                } else {
                    Logger.i(TAG, "Pangle load app open test bid ad unit");
                    placementId = APPOPEN_BID_TEST_UNIT;
                }
            }
            Logger.i(TAG, "load pangle AppOpenAd: " + placementId);
            PAGAppOpenRequest request = new PAGAppOpenRequest();
            // An empty payload is treated the same as null: no ad string is set.
            if (!TextUtils.isEmpty(payLoad)) {
                request.setAdString(payLoad);
            }
            PAGAppOpenAd.loadAd(placementId, request, this);
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            Logger.e(TAG, "this registerViewForInteraction should not be used!");
            return false;
        }

        @Override
        public boolean registerViewForInteraction(final Activity activity) {
            Logger.i(TAG, "registerViewForInteraction");
            if (activity == null) {
                Logger.e(TAG, "registerViewForInteraction failed, activity is null");
                return false;
            }

            if (activity.isDestroyed() || activity.isFinishing()) {
                Logger.e(TAG, "registerViewForInteraction failed, activity is destroyed or finishing");
                return false;
            }

            // A local copy lets a posted show use this ad even if unregisterView clears the field
            // first.
            final PAGAppOpenAd ad = mAppOpenAd;
            if (ad == null) {
                Logger.e(TAG, "registerViewForInteraction failed, ad is null");
                return false;
            }

            // On the main thread the real show result is returned. On another thread the show is
            // posted and true is returned at once, so a later show failure is not reported back.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return showOpenAd(ad, activity);
            } else {
                ThreadHelper.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOpenAd(ad, activity);
                    }
                });
            }
            return true;
        }

        private boolean showOpenAd(PAGAppOpenAd pagAppOpenAd, Activity activity) {
            // Any exception from the SDK show is logged and turned into false.
            try {
                Logger.i(TAG, "show open ad");
                pagAppOpenAd.show(activity);
            } catch (Exception e) {
                Logger.e(TAG, "show open ad failed", e);
                return false;
            }
            return true;
        }

        @Override
        public Object getAdObject() {
            return mAppOpenAd;
        }

        @Override
        public String getAdTypeName() {
            return "pgo";
        }

        @Override
        public boolean isNativeAd() {
            return false;
        }

        @Override
        public void unregisterView() {
            super.unregisterView();
            // Detaching the listener stops later SDK events from reaching this object; clearing
            // the field makes later show attempts return false.
            if (mAppOpenAd != null) {
                mAppOpenAd.setAdInteractionListener(null);
                mAppOpenAd = null;
            }
        }

        @Override
        public void onAdLoaded(PAGAppOpenAd pagAppOpenAd) {
            // A successful callback with a null ad is reported as no fill.
            if (pagAppOpenAd != null) {
                mAppOpenAd = pagAppOpenAd;
                mAppOpenAd.setAdInteractionListener(this);
                Logger.i(TAG, "onAdLoaded");
                notifyNativeAdLoaded(this);
            } else {
                notifyNativeAdFailed("PangleAppOpenAd onAdLoaded no fill");
            }
        }

        @Override
        public void onError(int code, String message) {
            Logger.e(TAG, "onError code: " + code + ", message: " + message);
            // The SDK's numeric error code is passed on as a string.
            notifyNativeAdFailed(String.valueOf(code));
        }

        @Override
        public void onAdShowed() {
            Logger.i(TAG, "onImpression");
            notifyNativeAdImpression(this);
        }

        @Override
        public void onAdClicked() {
            Logger.i(TAG, "onAdClicked");
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdDismissed() {
            Logger.i(TAG, "onAdDismissed");

            // Dismissal goes only to the weakly held callback, and only if it is still alive.
            if (mWeakCallback != null) {
                InterstitialAdCallback callback = mWeakCallback.get();
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
        }
    }


    /**
     * 广告的默认缓存时间，单位毫秒
     */
    @Override
    public long getDefaultCacheTime() {
        // 48 hours, that is 48 × 3,600,000 = 172,800,000 ms.
        return DateUtils.HOUR_IN_MILLIS * 48;
    }
}
