// Stand-in for the Pangle SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.bytedance.sdk.openadsdk.api.nativeAd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.PAGStubLoad;

import java.util.List;

public class PAGNativeAd {
    private final PAGNativeAdData mData;

    private PAGNativeAd(Context context) {
        mData = new PAGNativeAdData(context);
    }

    public static void loadAd(Context context, String placementId, PAGNativeRequest request, PAGNativeAdLoadListener listener) {
        PAGStubLoad.answer(listener, () -> new PAGNativeAd(context));
    }

    public PAGNativeAdData getNativeAdData() {
        return mData;
    }

    /** Registering the container shows the ad. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, PAGNativeAdInteractionListener listener) {
        if (listener != null) {
            listener.onAdShowed();
        }
    }
}
