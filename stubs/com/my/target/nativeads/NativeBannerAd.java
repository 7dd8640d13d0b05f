// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.nativeads;

import android.content.Context;
import android.view.View;

import com.my.target.common.CustomParams;
import com.my.target.common.StubLoad;
import com.my.target.common.models.IAdLoadingError;
import com.my.target.nativeads.banners.NativeBanner;

import java.util.List;

/**
 * Loads via StubLoad, filling only when AdStubs.fill is set, then reports onLoad or onNoAd to any
 * listener.
 */
public class NativeBannerAd {
    private final CustomParams mCustomParams = new CustomParams();
    private NativeBannerAdListener mListener;
    private NativeBanner mBanner;

    /**
     * This stub ignores the slot id, unlike myTarget, which requests ads for it.
     */
    public NativeBannerAd(int slotId, Context context) {
    }

    /** Used by the stand-in batch loader: an ad that is already filled. */
    NativeBannerAd(Context context) {
        mBanner = new NativeBanner();
    }

    public CustomParams getCustomParams() {
        return mCustomParams;
    }

    public void setListener(NativeBannerAdListener listener) {
        mListener = listener;
    }

    public void setAdChoicesPlacement(int placement) {
    }

    public void load() {
        StubLoad.answer(() -> {
            mBanner = new NativeBanner();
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

    public NativeBanner getBanner() {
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

    public interface NativeBannerAdListener {
        void onLoad(NativeBanner banner, NativeBannerAd ad);

        void onNoAd(IAdLoadingError error, NativeBannerAd ad);

        void onClick(NativeBannerAd ad);

        void onShow(NativeBannerAd ad);
    }
}
