/*
 * Adapts a myTarget interstitial ad to the host SDK's native-ad adapter contract. loadNativeAd
 * reads the extras (an optional callback, a consent flag, an optional bid payload and the
 * placement id) and then builds and loads an inner ad object. That object's listener forwards
 * myTarget events to the adapter's notify methods and to the weakly held callback. Showing happens
 * through registerViewForInteraction, which proceeds only after onLoad has set the loaded flag.
 * The adapter and inner ad share mPayLoad: each load resets it, and the inner load reads it to
 * choose between a bid request and a regular request.
 */
package com.xiaomi.mobileads.mytarget;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.my.target.ads.InterstitialAd;
import com.my.target.common.MyTargetPrivacy;
import com.my.target.common.models.IAdLoadingError;
import com.xiaomi.miglobaladsdk.interstitialad.InterstitialAdCallback;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MyTargetInterstitialAdapter extends NativeAdAdapter {
    private static final String TAG = "MyTargetInterstitialAdapter";
    /**
     * Held weakly so the adapter does not keep the caller's callback alive. If a later load's
     * extras carry no callback, the one from the earlier load stays in place.
     */
    private WeakReference<InterstitialAdCallback> mWeakCallback;
    /**
     * Bid payload for the current load, or null when the extras carry none.
     */
    private String mPayLoad;

    public MyTargetInterstitialAdapter() {
    }

    @Override
    public String getAdKeyType() {
        return "mti";
    }

    @Override
    public String getReportPkgName(String adkey) {
        return "mti";
    }

    @Override
    public int getReportRes(String adkey) {
        return 0;
    }

    @Override
    public void loadNativeAd(Context context, Map<String, Object> localExtras) {
        // Every failure path in this method reports the same code, 10009, as a string.
        if (!this.extrasAreValid(localExtras)) {
            this.notifyNativeAdFailed(String.valueOf(10009));
        } else if (context == null) {
            Logger.i(TAG, "context is null");
            this.notifyNativeAdFailed(String.valueOf(10009));
        } else {
            try {
                Object object = localExtras.get("extra_object");
                if(object instanceof InterstitialAdCallback) {
                    this.mWeakCallback=new WeakReference<>((InterstitialAdCallback) object);
                }
                // A non-String value throws ClassCastException, and a missing one makes parseInt
                // throw NumberFormatException. The catch below turns both into a failure
                // notification.
                String placementId = (String) localExtras.get("placementid");
                if (localExtras.containsKey("is_non_personalized_ad")) {
                    // The unboxing cast throws if the value is null or not a Boolean, which also
                    // ends in the catch.
                    boolean isNonPersonalizedAd = (boolean) localExtras.get("is_non_personalized_ad");
                    Logger.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
                    // Consent is the inverse of the flag, so isNonPersonalizedAd true sets user
                    // consent to false.
                    MyTargetPrivacy.setUserConsent(!isNonPersonalizedAd);
                }
                // Cleared first so a payload from an earlier load is never reused. A payload that
                // is not a String is ignored.
                mPayLoad = null;
                if(localExtras.containsKey("payLoad")) {
                    Object o = localExtras.get("payLoad");
                    if(o instanceof String) {
                        mPayLoad = (String)o;
                    }
                }
                int mPlacementId = Integer.parseInt(placementId);
                // No field keeps the new ad. Its result comes back only through the listener set
                // in its constructor.
                new MyTargetInterstitialAd(context, mPlacementId, this.isTestMode(localExtras)).load();
            } catch (Exception e) {
                Logger.e(TAG, "had exception", e);
                this.notifyNativeAdFailed(String.valueOf(10009));
            }

        }
    }

    @Override
    public void removeAdapterListener() {
        Logger.d(TAG, "removeAdapterListener");
        this.setNativeAdAdapterListener(null);
    }

    @Override
    public long getDefaultCacheTime() {
        // 1,800,000 ms is 30 minutes.
        return 1800000L;
    }

    private class MyTargetInterstitialAd extends BaseNativeAd {
        private InterstitialAd mInterstitialAd;
        /**
         * True only between onLoad and the next show, unregisterView or load, so a stale or
         * unloaded ad is never shown.
         */
        private boolean isAdLoaded = false;

        private MyTargetInterstitialAd(Context context, int mPlacementId, boolean isTestAd) {
            this.setIsTestAd(isTestAd);
            this.mInterstitialAd = new InterstitialAd(mPlacementId, context);
            // The listener is set in the constructor, before load() is called, so no load result
            // can arrive without a listener.
            this.mInterstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onLoad(InterstitialAd ad) {
                    Logger.d(MyTargetInterstitialAdapter.TAG, "onAdLoad");
                    MyTargetInterstitialAd.this.isAdLoaded = true;
                    MyTargetInterstitialAdapter.this.notifyNativeAdLoaded(MyTargetInterstitialAd.this);
                }

                @Override
                public void onNoAd(IAdLoadingError error, InterstitialAd ad) {
                    String message;
                    if (error == null) {
                        message = "unknown";
                    } else {
                        message = "code=" + error.getCode() + ",message=" + error.getMessage();
                    }
                    Logger.w(TAG, "onNoAd, errorMsg: " + message);
                    // Detaches the listener and destroys the myTarget ad before the failure is
                    // reported, so this object gets no further events.
                    MyTargetInterstitialAd.this.unregisterView();
                    MyTargetInterstitialAdapter.this.notifyNativeAdFailed(message);
                }

                @Override
                public void onDisplay(InterstitialAd ad) {
                    Logger.d(MyTargetInterstitialAdapter.TAG, "onDisplay");
                    // The callback may be null if the extras supplied none, or its target may have
                    // been collected. Either case is skipped.
                    if(mWeakCallback!=null) {
                        InterstitialAdCallback interstitialAdCallback = mWeakCallback.get();
                        if(interstitialAdCallback!=null) {
                            interstitialAdCallback.onAdDisplayed();
                        }
                    }
                    // The host's callback hears of the display before the adapter records the
                    // impression.
                    MyTargetInterstitialAd.this.notifyNativeAdImpression(MyTargetInterstitialAd.this);
                }

                @Override
                public void onDismiss(InterstitialAd ad) {
                    Logger.d(MyTargetInterstitialAdapter.TAG, "onDismiss");
                    if(mWeakCallback!=null) {
                        InterstitialAdCallback interstitialAdCallback = mWeakCallback.get();
                        if(interstitialAdCallback!=null) {
                            interstitialAdCallback.onAdDismissed();
                        }
                    }
                    // Dismissal reaches both the weak callback and the adapter's full-screen
                    // dismiss notification, in that order.
                    MyTargetInterstitialAd.this.notifyFullScreenAdDismiss(MyTargetInterstitialAd.this);
                }

                @Override
                public void onVideoCompleted(InterstitialAd ad) {
                    Logger.d(MyTargetInterstitialAdapter.TAG, "onVideoCompleted");
                }

                @Override
                public void onFailedToShow(InterstitialAd ad) {
                    Logger.i(MyTargetInterstitialAdapter.TAG, "onFailedToShow");
                    // A failed show is reported as an impression failure with code 1 and the
                    // message "unknown".
                    MyTargetInterstitialAd.this.notifyAdImpressionFailed(MyTargetInterstitialAd.this, 1, "unknown");
                }

                @Override
                public void onClick(InterstitialAd ad) {
                    Logger.d(MyTargetInterstitialAdapter.TAG, "onClick");
                    MyTargetInterstitialAd.this.notifyNativeAdClick(MyTargetInterstitialAd.this);
                }
            });
        }

        private void load() {
            // Reset so that a reload cannot be shown until its own onLoad arrives.
            this.isAdLoaded = false;
            if (this.mInterstitialAd != null) {
                // A bid payload, when present, is loaded instead of a regular request
                if(!TextUtils.isEmpty(mPayLoad)) {
                    Logger.d(TAG, "loaded -> request mti bid");
                    this.mInterstitialAd.loadFromBid(mPayLoad);
                }else {
                    this.mInterstitialAd.load();
                }
                Logger.i(TAG, "load ad");
            }

        }

        private boolean showIs(InterstitialAd mAd) {
            try {
                Logger.d(TAG, "show is");
                // Cleared before show(), so a second registerViewForInteraction returns false. The
                // flag also stays false if show() throws.
                this.isAdLoaded = false;
                mAd.show();
                return true;
            } catch (Exception e) {
                Logger.w(TAG, "show is failed: " + e.getMessage());
                return false;
            }
        }

        @Override
        public Object getAdObject() {
            return this.mInterstitialAd;
        }

        @Override
        public String getAdTypeName() {
            return "mti";
        }

        @Override
        public boolean registerViewForInteraction(View adView) {
            Logger.d(TAG, "registerViewForInteraction(view)");
            if (!isAdLoaded) {
                Logger.w(TAG, "registerViewForInteraction failed, ad is not loaded");
                return false;
            } else if (this.mInterstitialAd == null) {
                Logger.w(TAG, "registerViewForInteraction failed, ad is null");
                return false;
            } else {
                // Copied into a local so the posted task shows the instance that was checked here.
                InterstitialAd mAd = mInterstitialAd;
                // On the main thread the result of show() is returned directly. Otherwise show()
                // is posted to the UI thread and true only means it was scheduled, because the
                // posted call's result is discarded.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    return this.showIs(mAd);
                } else {
                    ThreadHelper.postOnUiThread(() -> showIs(mAd));
                    return true;
                }
            }
        }

        @Override
        public void unregisterView() {
            // The parent cleanup runs first. Clearing the listener before destroy() stops any late
            // myTarget event from reaching the adapter.
            super.unregisterView();
            this.isAdLoaded = false;
            if (this.mInterstitialAd != null) {
                this.mInterstitialAd.setListener(null);
                this.mInterstitialAd.destroy();
            }
            Logger.d(TAG, "unregisterView");
        }

    }

}
