/*
 * Manages in-stream video ads on top of the shared native ad manager. Lifecycle pause and resume
 * events are forwarded to the "gis" loader when one is registered.
 */
package com.xiaomi.miglobaladsdk.instream;

import android.content.Context;

import com.xiaomi.miglobaladsdk.loader.NativeAdLoader;
import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import com.xiaomi.utils.Logger;

class InstreamVideoAdManagerInternal extends NativeAdManagerInternal {
    private static final String TAG = "InstreamVideoAdManagerInternal";
    private INativeAd mNativeAd;

    InstreamVideoAdManagerInternal(Context context, String unitId) {
        super(context, unitId);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
    }

    /**
     * Does nothing when no "gis" loader exists in mLoaderMap.
     */
    public void handleOnPause() {
        NativeAdLoader mGisAdLoader = mLoaderMap.getAdLoader("gis");
        if(mGisAdLoader != null) mGisAdLoader.handleOnPause();
    }

    public void handleResume() {
        NativeAdLoader mGisAdLoader = mLoaderMap.getAdLoader("gis");
        if(mGisAdLoader != null) mGisAdLoader.handleResume();
    }

    /**
     * Takes the next ready ad from the base manager and registers it with no view. Returns false
     * when no ad is available.
     */
    boolean showAd() {
        Logger.d(TAG, "showAd");
        mNativeAd = getAd();
        if (mNativeAd != null) {
            Logger.d(TAG, "registerViewForInteraction");
            return mNativeAd.registerViewForInteraction(null);
        }
        return false;
    }
}
