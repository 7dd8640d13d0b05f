/*
 * Audio ad manager on top of NativeAdManagerInternal. It binds the ad from getAd() to a ViewGroup
 * and keeps it, so getAdType reports the type of the ad last shown.
 */
package com.xiaomi.miglobaladsdk.audio;

import android.content.Context;
import android.view.ViewGroup;

import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import com.xiaomi.utils.Logger;

public class AudioAdManagerInternal extends NativeAdManagerInternal {
    private static final String TAG = "AudioAdManagerInternal";

    private INativeAd mNativeAd;

    public AudioAdManagerInternal(Context
                                          context, String placeId) {
        super(context, placeId);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
    }

    /**
     * Null until a showAd call has found an ad.
     */
    String getAdType() {
        if (mNativeAd != null) {
            return mNativeAd.getAdTypeName();
        }
        return null;
    }

    /**
     * Each call fetches through getAd() and replaces the stored ad. It returns false when none is
     * available, otherwise the registration result.
     */
    boolean showAd(ViewGroup viewGroup) {
        mNativeAd = getAd();
        if (mNativeAd != null) {
            Logger.d(TAG, "registerViewForInteraction");
            return mNativeAd.registerViewForInteraction(viewGroup);
        }
        return false;
    }
}
