/*
 * Shows interstitial ads through the shared native ad manager. The ad taken in showAd is kept so
 * recycleAd can unregister its view and drop it.
 */
package com.xiaomi.miglobaladsdk.interstitialad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.nativead.NativeAd;
import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import com.xiaomi.utils.Logger;

class InterstitialAdManagerInternal extends NativeAdManagerInternal {
    private static final String TAG = "InterstitialAdManagerInternal";
    private INativeAd mNativeAd;

    InterstitialAdManagerInternal(Context context, String unitId) {
        super(context, unitId);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
    }

    /**
     * The base recycle runs first, then the shown ad's view is unregistered and the reference
     * cleared so a later recycle skips it.
     */
    @Override
    public void recycleAd() {
        super.recycleAd();
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd = null;
        }
    }

    /**
     * Ad type names containing "uti", "abi" or "azi" are cast to NativeAd and registered with the
     * activity; every other type is registered with null. Returns false when getAd yields no ad.
     */
    boolean showAd(Activity activity) {
        Logger.d(TAG, "showAd");
        mNativeAd = getAd();
        if (mNativeAd != null) {
            Logger.d(TAG, "registerViewForInteraction");
            String adType = mNativeAd.getAdTypeName();
            if(!TextUtils.isEmpty(adType) && (adType.contains("uti") || adType.contains("abi") || adType.contains("azi") || adType.contains("aziv"))) {
                return ((NativeAd) mNativeAd).registerViewForInteraction(activity);
            }
            return mNativeAd.registerViewForInteraction(null);
        }
        return false;
    }
}
