/*
 * Loads a myTarget banner and places it into a host container. loadNativeAd checks the context and
 * the extras, passes the consent flag to MyTargetPrivacy, and reads the placement id, GAID,
 * requested sizes and an optional bid payload into fields. It then maps the first requested size
 * to a myTarget size. Building the inner MyTargetBannerAd starts the request at once, and the
 * constructor reads mGaid and mPayLoad, so both must be set first. Listener events become host
 * load, failure, impression and click notifications. registerViewForInteraction moves the banner
 * into the container, and unregisterView or removeAdapterListener clear it.
 */
package com.xiaomi.mobileads.mytarget;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.ads.MyTargetView;
import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetPrivacy;
import com.my.target.common.models.IAdLoadingError;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.List;
import java.util.Map;

public class MyTargetBannerAdapter extends NativeAdAdapter {
    private static final String TAG = "MyTargetBannerAdapter";
    private String mPlacementId;
    private String mGaid;
    private ViewGroup mContainerView;
    private Map<String, Object> mExtras;
    private Context mContext;
    private List<BannerAdSize> mBannerSizes;

    private String mPayLoad;

    private static final float MIN_BANNER_PROPORTION = 0.75f;
    private static final int MIN_BANNER_HEIGHT_DP = 50;

    /**
     * Prefers the application context so the banner view does not hold an Activity; a null context
     * is returned unchanged.
     */
    private Context getApplicationContext(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            return context.getApplicationContext();
        } else {
            return context;
        }
    }

    private MyTargetView.AdSize getSupportedAdSize(BannerAdSize adSize, Context context) {
        int adHeightDp = adSize.getHeight();
        int adWidthDp = adSize.getWidth();

        // Three fixed sizes match exactly, and any other size needs a positive width, a height of
        // at least 50 and a height below 0.75 of the width. For example, 360x60 passes since 60 <
        // 270 and becomes an adaptive size, while 300x300 fails since 300 is not below 225 and
        // returns null.
        if (adWidthDp == 300 && adHeightDp == 250) {
            return MyTargetView.AdSize.ADSIZE_300x250;
        } else if (adWidthDp == 728 && adHeightDp == 90) {
            return MyTargetView.AdSize.ADSIZE_728x90;
        } else if (adWidthDp == 320 && adHeightDp == 50) {
            return MyTargetView.AdSize.ADSIZE_320x50;
        } else if (adWidthDp > 0 && adHeightDp >= MIN_BANNER_HEIGHT_DP && adHeightDp < adWidthDp * MIN_BANNER_PROPORTION) {
            return MyTargetView.AdSize.getAdSizeForCurrentOrientation(adWidthDp, adHeightDp, context);
        }
        return null;
    }

    @Override
    public void loadNativeAd(final Context context, Map<String, Object> mapExtras) {
        // These are assigned before validation, so they are updated even on calls that fail.
        mContext = getApplicationContext(context);
        mExtras = mapExtras;

        if (!extrasAreValid(mapExtras)) {
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (context == null) {
            Logger.d(TAG, "context is null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        if (mapExtras.containsKey("is_non_personalized_ad")) {
            final boolean isNonPersonalized = (Boolean) mapExtras.get("is_non_personalized_ad");
            Logger.i(TAG, "isNonPersonalizedAd: " + isNonPersonalized);
            // The host flag is inverted into myTarget's consent: a non-personalized request sets
            // consent to false, but the load still goes ahead.
            MyTargetPrivacy.setUserConsent(!isNonPersonalized);
        }

        mPlacementId = (String) mExtras.get("placementid");
        if (mExtras.containsKey("extra_gaid")) {
            try {
                mGaid = (String) mExtras.get("extra_gaid");
            } catch (Exception e) {
                Logger.e(TAG, "Get gaid exception", e);
            }
        }

        // Reset on every call so sizes from an earlier load are never reused when the extras omit
        // them.
        mBannerSizes = null;
        if (mapExtras.containsKey("banner_ad_sizes")) {
            mBannerSizes = (List<BannerAdSize>) mapExtras.get("banner_ad_sizes");
        }

        if (mBannerSizes == null || mBannerSizes.isEmpty()) {
            Logger.e(TAG, "AdSize cannot be null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // Only the first requested size is tried; an unsupported first entry fails the load even
        // if later entries would match.
        MyTargetView.AdSize adSize = getSupportedAdSize(mBannerSizes.get(0), mContext);
        if (adSize == null) {
            Logger.e(TAG, "adSize cannot be null");
            notifyNativeAdFailed(String.valueOf(10009));
            return;
        }

        // Reset before reading so a stale bid payload cannot turn this request into a bid request.
        mPayLoad = null;
        if (mapExtras.containsKey("payLoad")){
            final Object payObj = mapExtras.get("payLoad");
            if (payObj instanceof String) {
                mPayLoad = (String) payObj;
            }
        }

        // The constructor both builds and loads the view, so failures such as a non-numeric
        // placement id are reported here as a load error.
        try {
            new MyTargetBannerAd(mContext, mPlacementId, adSize, isTestMode(mExtras));
        } catch (Exception e) {
            notifyNativeAdFailed("MyTargetNativeAd load error");
            Logger.e(TAG, "MyTargetNativeAd load error", e);
        }
    }

    @Override
    public void removeAdapterListener() {
        setNativeAdAdapterListener(null);
        // Empties and drops the container so the banner view is detached from the host layout.
        if (mContainerView != null) {
            mContainerView.removeAllViews();
            mContainerView = null;
        }
    }

    @Override
    public long getDefaultCacheTime() {
        return 1800000;
    }

    @Override
    public int getReportRes(String loadType) {
        return 0;
    }

    @Override
    public String getReportPkgName(String loadType) {
        return "mtb";
    }

    @Override
    public String getAdKeyType() {
        return "mtb";
    }

    private class MyTargetBannerAd extends BaseNativeAd implements MyTargetView.MyTargetViewListener {
        private MyTargetView mMyTargetView;

        /**
         * Configures the view fully, including listener and custom params, before calling load, so
         * no callback can arrive on an unconfigured view.
         */
        private MyTargetBannerAd(final Context context, final String placementId,
                                 final MyTargetView.AdSize adSize, final boolean isTestAd) {
            setIsTestAd(isTestAd);
            mMyTargetView = new MyTargetView(context);
            mMyTargetView.setSlotId(Integer.parseInt(placementId));
            mMyTargetView.setAdSize(adSize);
            // Auto-refresh is off, so each instance shows one banner and a new ad needs a new
            // load.
            mMyTargetView.setRefreshAd(false);
            CustomParams customParams = mMyTargetView.getCustomParams();
            customParams.setCustomParam("advertising_id", mGaid);
            customParams.setCustomParam("advertising_tracking_enabled", "1");
            mMyTargetView.setListener(this);
            // The bid payload chooses loadFromBid over a plain load.
            if (!TextUtils.isEmpty(mPayLoad)) {
                Logger.i(TAG, "loaded -> request mtb bid");
                mMyTargetView.loadFromBid(mPayLoad);
            } else {
                mMyTargetView.load();
            }
        }

        @Override
        public Object getAdObject() {
            return mMyTargetView;
        }

        @Override
        public String getAdTypeName() {
            return "mtb";
        }

        // ad callback
        @Override
        public void onLoad(MyTargetView myTargetView) {
            Logger.i(TAG, "onAdLoaded");
            MyTargetBannerAdapter.this.notifyNativeAdLoaded(this);
        }

        @Override
        public void onNoAd(IAdLoadingError iAdLoadingError, MyTargetView myTargetView) {
            String error;
            // A null error still yields a failure notification, with "unknown" as the message.
            if (iAdLoadingError == null) {
                error = "unknown";
            } else {
                error = "code=" + iAdLoadingError.getCode() + ",message=" + iAdLoadingError.getMessage();
            }
            Logger.e(TAG, "onNoAd, errorMsg: " + error);
            MyTargetBannerAdapter.this.notifyNativeAdFailed(error);
        }

        @Override
        public void onShow(MyTargetView myTargetView) {
            Logger.d(TAG, "onShow");
            notifyNativeAdImpression(this);
        }

        @Override
        public void onClick(MyTargetView myTargetView) {
            Logger.d(TAG, "onClick");
            notifyNativeAdClick(this);
        }

        @Override
        public boolean registerViewForInteraction(View container) {
            Logger.i(TAG, "registerViewForInteraction");
            // Cleared first so a rejected container is not left as the stored container.
            mContainerView = null;

            if (container == null) {
                Logger.e(TAG, "Container is null!");
                return false;
            }
            if (!(container instanceof ViewGroup)) {
                Logger.e(TAG, "Container is not ViewGroup!");
                return false;
            }
            mContainerView = (ViewGroup) container;
            if (mMyTargetView != null) {
                // The container is emptied and the banner detached from any earlier parent, since
                // a view can have only one parent.
                mContainerView.removeAllViews();
                removeViewFromParent(mMyTargetView);
                mContainerView.addView(mMyTargetView);
                return true;
            } else {
                Logger.e(TAG, "mMyTargetView is null!");
                return false;
            }

        }

        /**
         * Does nothing when the banner has no parent.
         */
        private void removeViewFromParent(View bannerView) {
            final ViewGroup viewGroup = (ViewGroup) bannerView.getParent();
            if (viewGroup == null) {
                return;
            }
            viewGroup.removeView(bannerView);
        }

        @Override
        public void unregisterView() {
            super.unregisterView();
            // Exceptions during teardown are ignored so that unregistering always finishes, and
            // nulling the fields prevents a second destroy.
            try {
                if (mContainerView != null) {
                    mContainerView.removeAllViews();
                    mContainerView = null;
                }
                if (mMyTargetView != null) {
                    mMyTargetView.destroy();
                    mMyTargetView = null;
                }
            } catch (Exception ignore) {
            }
        }
    }
}
