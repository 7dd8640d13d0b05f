// Stand-in for Facebook Audience Network (not served): called members only; no network (see adstubs.AdStubs).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import adstubs.AdStubs;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    /** A filled banner loads and then logs its impression. */
    public void loadAd(LoadAdConfig config) {
        AdStubs.post(() -> {
            AdListener listener = config.mListener;
            if (listener == null) {
                return;
            }
            if (AdStubs.fill) {
                listener.onAdLoaded(this);
                listener.onLoggingImpression(this);
            } else {
                listener.onError(this, new AdError(AdStubs.NO_FILL, AdStubs.NO_FILL_MESSAGE));
            }
        });
    }

    public void destroy() {
    }
}
