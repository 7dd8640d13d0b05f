// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;

import com.my.target.common.CustomParams;
import com.my.target.common.StubLoad;
import com.my.target.common.models.IAdLoadingError;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.List;

/**
 * Loads via StubLoad, filling only when AdStubs.fill is set, then reports onLoad or onNoAd to any
 * listener.
 */
public class NativeAd {
    private final CustomParams mCustomParams = new CustomParams();
    private NativeAdListener mListener;
    private NativePromoBanner mBanner;

    /**
     * This stub ignores the slot id, unlike myTarget, which requests ads for it.
     */
    public NativeAd(int slotId, Context context) {
    }

    /** Used by the stand-in batch loader: an ad that is already filled. */
    NativeAd(Context context) {
        mBanner = new NativePromoBanner();
    }

    public CustomParams getCustomParams() {
        return mCustomParams;
    }

    public void setListener(NativeAdListener listener) {
        mListener = listener;
    }

    public void setAdChoicesPlacement(int placement) {
    }

    public void load() {
        StubLoad.answer(() -> {
            mBanner = new NativePromoBanner();
            if (mListener != null) {
                mListener.onLoad(mBanner, this);
            }
        }, error -> {
            if (mListener != null) {
                mListener.onNoAd(error, this);
            }
        });
    }

    public void loadFromBid(String bid) {
        load();
    }

    public NativePromoBanner getBanner() {
        return mBanner;
    }

    /** Registering a view shows the ad. */
    public void registerView(View view) {
        if (mListener != null) {
            mListener.onShow(this);
        }
    }

    public void registerView(View view, List<View> clickableViews) {
        registerView(view);
    }

    public void unregisterView() {
    }

    public interface NativeAdListener {
        void onLoad(NativePromoBanner banner, NativeAd ad);

        void onNoAd(IAdLoadingError error, NativeAd ad);

        void onClick(NativeAd ad);

        void onShow(NativeAd ad);

        void onVideoPlay(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoComplete(NativeAd ad);
    }
}
