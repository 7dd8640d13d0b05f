/*
 * Provides a fake ad network for SDK tests. loadNativeAd reads the placement id from the extras
 * and either never answers, reports a failure, or delivers two FakeAd objects titled after the
 * placement. FakeRenderer claims only ads of type fk and draws each as a TextView showing its
 * title. The static loads counter counts load requests across all instances.
 */
package com.xiaomi.miglobaladsdk;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.miglobaladsdk.config.StyleConfigResponse;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The test network, registered with MiAdManager.addAdapterClass. A placement id containing "fail"
 * answers no fill, one containing "hang" never answers, one containing "stale" gets ads that have
 * already expired; any other gets two ads titled after it.
 */
public class FakeAdapter extends NativeAdAdapter {
    /**
     * It is static and volatile so tests can read it across threads and instances. Nothing in this
     * class resets it.
     */
    public static volatile int loads;

    @Override
    public void loadNativeAd(Context context, Map<String, Object> extras) {
        loads++;
        String placement = String.valueOf(extras.get(BaseNativeAd.KEY_PLACEMENT_ID));
        // "hang" is tested before "fail", so an id containing both never answers.
        if (placement.contains("hang")) {
            return;
        }
        if (placement.contains("fail")) {
            notifyNativeAdFailed("10001");
            return;
        }
        List<INativeAd> ads = new ArrayList<>();
        final boolean stale = placement.contains("stale");
        // Each title is the placement id plus the index, so placement "p" gives "p 1" and "p 2".
        for (int i = 1; i <= 2; i++) {
            ads.add(new FakeAd(placement + " " + i) {
                @Override
                public boolean hasExpired() {
                    // For a stale placement the ads report expired at once; otherwise expiry is
                    // left to BaseNativeAd.
                    return stale || super.hasExpired();
                }
            });
        }
        notifyNativeAdLoaded(ads);
    }

    @Override
    public String getAdKeyType() {
        return "fk";
    }

    @Override
    public long getDefaultCacheTime() {
        // One hour in milliseconds: 60 × 60 × 1000 = 3,600,000, the same time each FakeAd sets for
        // itself.
        return 60 * 60 * 1000L;
    }

    public static class FakeAd extends BaseNativeAd {
        FakeAd(String title) {
            setTitle(title);
            setCacheTime(60 * 60 * 1000L);
        }

        @Override
        public String getAdTypeName() {
            return "fk";
        }

        @Override
        public Object getAdObject() {
            return this;
        }

        @Override
        public boolean registerViewForInteraction(View view) {
            return true;
        }
    }

    /** Draws a fake ad as a TextView with its title. */
    public static class FakeRenderer extends AdRenderer {
        @Override
        public View createAdView(Context context, NativeViewBinder binder) {
            return new TextView(context);
        }

        @Override
        public void renderAdView(View view, INativeAd ad, Map<String, StyleConfigResponse.Attribute> attributes) {
            ((TextView) view).setText(ad.getAdTitle());
        }

        @Override
        public boolean supports(INativeAd ad) {
            // Only ads whose type name is "fk", as FakeAd reports, are claimed, and null is
            // rejected.
            return ad != null && "fk".equals(ad.getAdTypeName());
        }
    }
}
