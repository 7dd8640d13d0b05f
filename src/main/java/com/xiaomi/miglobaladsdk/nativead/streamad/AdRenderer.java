package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.content.Context;
import android.view.View;

import com.xiaomi.miglobaladsdk.config.StyleConfigResponse;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.Map;

/** Draws an ad network's ad into a template view; each adapter brings its own. */
public abstract class AdRenderer {

    public abstract View createAdView(Context context, NativeViewBinder nativeViewBinder);

    public abstract void renderAdView(View view, INativeAd nativeAd, Map<String, StyleConfigResponse.Attribute> attributes);

    public abstract boolean supports(INativeAd nativeAd);

    /** Moves template views for networks that need another layout; none by default. */
    protected void modifyLocation(NativeViewHolder holder) {
    }
}
