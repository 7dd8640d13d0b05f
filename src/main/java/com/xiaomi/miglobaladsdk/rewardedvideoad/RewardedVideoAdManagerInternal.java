/*
 * Shows a rewarded video on top of the native ad manager. showAd takes the loaded ad from getAd,
 * keeps it in mNativeAd and registers it for interaction. recycleAd later unregisters that ad and
 * drops it, so it only has something to release after showAd has found an ad.
 */
package com.xiaomi.miglobaladsdk.rewardedvideoad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.nativead.NativeAd;
import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import com.xiaomi.utils.Logger;

public class RewardedVideoAdManagerInternal extends NativeAdManagerInternal {
    private static final String TAG = "RewardedVideoAdManagerInternal";
    /**
     * Set by showAd and cleared by recycleAd once its view is unregistered.
     */
    private INativeAd mNativeAd;

    RewardedVideoAdManagerInternal(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
    }

    @Override
    public void recycleAd() {
        super.recycleAd();
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd = null;
        }
    }

    boolean showAd(Activity activity) {
        Logger.d(TAG, "showAd");
        mNativeAd = getAd();
        if (mNativeAd != null) {
            Logger.d(TAG, "registerViewForInteraction");
            String adType = mNativeAd.getAdTypeName();
            // Ad types whose name contains either marker are cast to NativeAd and given the
            // activity; any other type, or a null or empty name, registers with null instead.
            if (!TextUtils.isEmpty(adType) && (adType.contains("utr") || adType.contains("abr"))) {
                return ((NativeAd) mNativeAd).registerViewForInteraction(activity);
            } else {
                return mNativeAd.registerViewForInteraction(null);
            }
        }
        // With no ad loaded, nothing is registered and false tells the caller the show did not
        // happen.
        return false;
    }
}
