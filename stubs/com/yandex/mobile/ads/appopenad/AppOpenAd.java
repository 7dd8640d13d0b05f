// Stand-in for Yandex Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.yandex.mobile.ads.appopenad;

import android.app.Activity;

import com.yandex.mobile.ads.common.ImpressionData;

public class AppOpenAd {
    private AppOpenAdEventListener mListener;

    public void setAdEventListener(AppOpenAdEventListener listener) {
        mListener = listener;
    }

    /** Shown at once: shown, impression, dismissed. */
    public void show(Activity activity) {
        AppOpenAdEventListener listener = mListener;
        if (listener == null) {
            return;
        }
        listener.onAdShown();
        listener.onAdImpression(new ImpressionData());
        listener.onAdDismissed();
    }
}
