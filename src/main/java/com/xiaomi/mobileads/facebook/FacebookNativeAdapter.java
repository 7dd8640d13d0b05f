/*
 * Adapts Facebook native and native-banner ads to the SDK's NativeAdAdapter contract. loadNativeAd
 * checks the extras, refuses non-personalized requests, and reads the banner flag, placement id
 * and optional bid payload. It then builds a FacebookNativeAd and starts its load on a cached
 * executor thread. The inner ad object is its own Facebook listener: on load it copies the
 * creative fields into the BaseNativeAd setters and reports success through the outer adapter, and
 * on error it reports the Facebook error code. Views are registered for clicks through the
 * list-taking overloads, and removeAdapterListener tears the ad down through unregisterView.
 */
package com.xiaomi.mobileads.facebook;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.utils.ThreadHelper;

import java.util.List;
import java.util.Map;

public class FacebookNativeAdapter extends NativeAdAdapter {

    private static final String TAG = "FacebookNativeAdapter";
    /**
     * Holds the ad built by the latest loadNativeAd call; each load replaces it, and
     * removeAdapterListener destroys and clears it.
     */
    private FacebookNativeAd mFacebookNativeAd = null;
    /**
     * Assigned at the very start of loadNativeAd, before any validation, and read later on the
     * executor thread when the inner loadAd builds the Facebook ad, so loadNativeAd must run
     * before any load.
     */
    private Context mContext;

    private class FacebookNativeAd extends BaseNativeAd implements NativeAdListener {

        private final String mPlacementId;
        private NativeAdBase mNativeAd;
        private MediaView mAdIconView;
        private MediaView mMediaView;
        /**
         * Set by loadAd and passed on to setIsNativeBannerAd in updateData, so the flag reaches
         * the base ad only after a successful load.
         */
        private boolean mIsNativeBannerAd;

        public FacebookNativeAd(String placementId, boolean isTestMode) {
            mPlacementId = placementId;
            setIsTestAd(isTestMode);
        }

        /**
         * Copies the loaded Facebook creative into the base ad fields; it does nothing before
         * loadAd has created mNativeAd. Cover and icon URLs are set only when the image exists,
         * and a missing star rating becomes 0.0.
         */
        private void updateData() {
            if (mNativeAd == null) {
                return;
            }

            if (mNativeAd.getAdCoverImage() != null) {
                setAdCoverImageUrl(mNativeAd.getAdCoverImage().getUrl());
            }
            if (mNativeAd.getAdIcon() != null) {
                setAdIconUrl(mNativeAd.getAdIcon().getUrl());
            }

            setTitle(mNativeAd.getAdvertiserName());
            setAdBody(mNativeAd.getAdBodyText());
            setAdCallToAction(mNativeAd.getAdCallToAction());
            setAdSocialContext(mNativeAd.getAdSocialContext());
            setAdStarRate(mNativeAd.getAdStarRating() != null ? mNativeAd.getAdStarRating().getValue() : 0.0);
            setIsNativeBannerAd(mIsNativeBannerAd);
        }

        @Override
        public boolean registerViewForInteraction(View view, List<View> clickableViews) {
            // Needs a non-null root and a non-empty list. The icon and media MediaViews are picked
            // out by the AD_ICON and AD_MEDIA tags that the renderer sets. It returns true once
            // the arguments pass, even when mNativeAd is null or of neither type and nothing gets
            // registered.
            if (view != null && clickableViews != null && clickableViews.size() != 0) {
                for (View v : clickableViews) {
                    if (v instanceof MediaView && v.getTag() == NativeAdBase.NativeComponentTag.AD_ICON) {
                        mAdIconView = (MediaView) v;
                    } else if (v instanceof MediaView && v.getTag() == NativeAdBase.NativeComponentTag.AD_MEDIA) {
                        mMediaView = (MediaView) v;
                    }
                }
                // A full NativeAd takes both the media and icon views, while a NativeBannerAd
                // takes only the icon. Views not found in this call keep whatever earlier calls
                // stored, possibly null.
                if (mNativeAd instanceof NativeAd) {
                    ((NativeAd) mNativeAd).registerViewForInteraction(view, mMediaView, mAdIconView, clickableViews);
                } else if (mNativeAd instanceof NativeBannerAd) {
                    ((NativeBannerAd) mNativeAd).registerViewForInteraction(view, mAdIconView, clickableViews);
                }
                return true;
            }
            return false;
        }

        @Override
        public Object getAdObject() {
            return mNativeAd;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            // The single-view overload is not supported here; calling it logs a warning and
            // reports a load failure with reason "ssp error".
            Logger.w(TAG, "Facebook nativeAd must use registerViewForInteraction(View view, List<View> clickableViews)");
            FacebookNativeAdapter.this.notifyNativeAdFailed("ssp error");
            return false;
        }

        @Override
        public String getAdTypeName() {
            return "fb";
        }

        @Override
        public String getRawString(int key) {
            return "";
        }

        @Override
        public boolean isNativeAd() {
            return true;
        }

        /**
         * Builds a banner or full native ad from the outer mContext and this placement id, and
         * registers this object as its listener. An empty payload sends a waterfall request; any
         * other string is sent as a bid through withBid.
         */
        public void loadAd(boolean isNativeBannerAd, String payLoad) {
            mIsNativeBannerAd = isNativeBannerAd;
            Logger.i(TAG, "Facebook placementId: " + mPlacementId + " ,IsNativeBannerAd: " + isNativeBannerAd);
            if (isNativeBannerAd) {
                Logger.i(TAG, "request facebook NativeBanner AD");
                mNativeAd = new NativeBannerAd(mContext, mPlacementId);
            } else {
                Logger.i(TAG, "request facebook Native AD");
                mNativeAd = new NativeAd(mContext, mPlacementId);
            }
            if (TextUtils.isEmpty(payLoad)) {
                Logger.i(TAG, "loaded->request facebook waterfull native ad");
                mNativeAd.loadAd(mNativeAd.buildLoadAdConfig().withAdListener(this).build());
            } else {
                Logger.i(TAG, "loaded->request facebook bid native ad");
                mNativeAd.loadAd(mNativeAd.buildLoadAdConfig().withAdListener(this).withBid(payLoad).build());
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyNativeAdClick(this);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The result is accepted only when the callback's ad is the current mNativeAd. A
            // callback for an older instance, or one arriving after unregisterView has nulled the
            // field, is reported as "response is null". An OutOfMemoryError or an exception in
            // updateData becomes a failure, each with its own reason.
            if (mNativeAd != null && mNativeAd == ad) {
                try {
                    updateData();
                    FacebookNativeAdapter.this.notifyNativeAdLoaded(this);
                } catch (OutOfMemoryError e) {
                    FacebookNativeAdapter.this.notifyNativeAdFailed("fb oom");
                } catch (Exception e) {
                    FacebookNativeAdapter.this.notifyNativeAdFailed("fb exception");
                }
            } else {
                FacebookNativeAdapter.this.notifyNativeAdFailed("response is null");
            }

        }

        @Override
        public void onError(Ad ad, AdError error) {
            Logger.i(TAG, "ErrorCode:" + error.getErrorCode() + " ,ErrorMessage: " + error.getErrorMessage());
            // The failure reason passed upward is the numeric Facebook error code as a string.
            FacebookNativeAdapter.this.notifyNativeAdFailed(String.valueOf(error.getErrorCode()));
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            notifyNativeAdImpression(this);
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            Logger.d(TAG, "Native ad finished downloading all assets.");
        }

        /**
         * Destroys the media view, the icon view and the Facebook ad, nulling each one so a
         * repeated call skips them. Exceptions are swallowed so that teardown always returns
         * normally.
         */
        @Override
        public void unregisterView() {
            super.unregisterView();
            try {
                if (mMediaView != null) {
                    mMediaView.destroy();
                    mMediaView = null;
                }
                if (mAdIconView != null) {
                    mAdIconView.destroy();
                    mAdIconView = null;
                }
                if (mNativeAd != null) {
                    mNativeAd.unregisterView();
                    mNativeAd.destroy();
                    mNativeAd = null;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public boolean registerViewForInteraction(View view, List<View> clickableViews, View... customClickViews) {
            // Unlike the two-argument overload, this one scans customClickViews, not
            // clickableViews, for the tagged MediaViews. A NativeAd is registered only when both
            // media and icon views are found, and a banner only when the icon is found. It still
            // returns true when a required view is missing and nothing was registered; it returns
            // false only on bad arguments or an exception.
            if (view != null && clickableViews != null && clickableViews.size() != 0 && customClickViews != null) {
                for (View v : customClickViews) {
                    if (v instanceof MediaView && v.getTag() == NativeAdBase.NativeComponentTag.AD_ICON) {
                        mAdIconView = (MediaView) v;
                    } else if (v instanceof MediaView && v.getTag() == NativeAdBase.NativeComponentTag.AD_MEDIA) {
                        mMediaView = (MediaView) v;
                    }
                }
                try {
                    if (mNativeAd instanceof NativeAd) {
                        if (mMediaView != null && mAdIconView != null) {
                            ((NativeAd) mNativeAd).registerViewForInteraction(view, mMediaView, mAdIconView, clickableViews);
                        }
                    } else if (mNativeAd instanceof NativeBannerAd) {
                        if (mAdIconView != null) {
                            ((NativeBannerAd) mNativeAd).registerViewForInteraction(view, mAdIconView, clickableViews);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }

            }
            Logger.w(TAG, "Parameter is null");
            return false;
        }
    }

    @Override
    public String getReportPkgName(String pkgName) {
        return "fb";
    }

    @Override
    public String getAdKeyType() {
        return "fb";
    }

    @Override
    public long getDefaultCacheTime() {
        // 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes.
        return 30 * 60 * 1000;
    }

    @Override
    public int getReportRes(String pkgName) {
        return 0;
    }

    @Override
    public void loadNativeAd(final Context context, Map<String, Object> localExtra) {
        mContext = context;
        // Invalid extras and a null context both fail with code 10009, and no Facebook request is
        // made.
        if (!extrasAreValid(localExtra)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            Logger.d(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (localExtra.containsKey("is_non_personalized_ad")) {
            // When this key is present and true, the request is refused with code 10016 before any
            // ad object is created.
            final boolean isNonPersonalizedAd = (Boolean) localExtra.get("is_non_personalized_ad");

            Logger.i(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
            if (isNonPersonalizedAd) {
                Logger.i(TAG, "Facebook no request by isNonPersonalizedAd");
                notifyNativeAdFailed(String.valueOf(10016));
                return;
            }
        }

        // Defaults to a full native ad; a value that is not a Boolean is ignored.
        boolean isNativeBannerAd = false;
        if (localExtra.containsKey("is_native_banner")) {
            final Object extra = localExtra.get("is_native_banner");
            if (extra instanceof Boolean) {
                isNativeBannerAd = (Boolean) extra;
            }
        }

        final String placementId = (String) localExtra.get("placementid");
        final FacebookNativeAd nativeAd = mFacebookNativeAd = new FacebookNativeAd(placementId, isTestMode(localExtra));

        // Stays empty unless a String payload is supplied, and loadAd treats an empty payload as a
        // waterfall request.
        String payLoad = "";
        if (localExtra.containsKey("payLoad")) {
            final Object extraPayLoad = localExtra.get("payLoad");
            if (extraPayLoad instanceof String) {
                payLoad = (String) extraPayLoad;
            }
        }
        final boolean finalIsNativeBannerAd = isNativeBannerAd;
        final String finalPayLoad = payLoad;
        // The load runs on a cached executor thread. Exceptions thrown while starting it are
        // reported as "facebook load error", and later results arrive through the listener
        // callbacks.
        ThreadHelper.CACHED_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    nativeAd.loadAd(finalIsNativeBannerAd, finalPayLoad);
                } catch (Exception e) {
                    notifyNativeAdFailed("facebook load error");
                    Logger.e(TAG, "Load error", e);
                }
            }
        });
    }

    @Override
    public void removeAdapterListener() {
        super.removeAdapterListener();
        // Clears the dismiss listener before destroying the views and the ad, then drops the
        // reference so a later call does nothing.
        if (mFacebookNativeAd != null) {
            mFacebookNativeAd.setOnAdDismissedListener(null);
            mFacebookNativeAd.unregisterView();
            mFacebookNativeAd = null;
        }
    }
}
