// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PAGStubLoad;

public class PAGBannerAd {
    private PAGBannerAdInteractionListener mListener;
    private View mBannerView;

    public static void loadAd(String placementId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        PAGStubLoad.answer(listener, PAGBannerAd::new);
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        mListener = listener;
    }

    /** A plain view that reports the banner shown once it is attached to a window. */
    public View getBannerView(Context context) {
        if (mBannerView == null) {
            mBannerView = new FrameLayout(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    if (mListener != null) {
                        mListener.onAdShowed();
                    }
                }
            };
        }
        return mBannerView;
    }

    public void destroy() {
        mListener = null;
    }
}
