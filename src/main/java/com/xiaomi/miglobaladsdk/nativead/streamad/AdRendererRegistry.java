/*
 * Keeps an ordered list of ad renderers with no duplicates. For an ad, it picks the earliest
 * registered renderer whose supports check accepts it. All methods lock the same instance.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.List;

/** The renderers a manager knows; the first that supports an ad draws it. */
public class AdRendererRegistry {
    private final List<AdRenderer> renderers = new ArrayList<>();

    public synchronized void registerAdRenderer(AdRenderer renderer) {
        // Nulls and renderers already present (by equals) are ignored, so registration order alone
        // decides which renderer wins.
        if (renderer != null && !renderers.contains(renderer)) {
            renderers.add(renderer);
        }
    }

    public synchronized int getAdRendererCount() {
        return renderers.size();
    }

    public synchronized boolean isAdRenderer() {
        return !renderers.isEmpty();
    }

    public synchronized AdRenderer getRendererForAd(INativeAd ad) {
        for (AdRenderer renderer : renderers) {
            if (renderer.supports(ad)) {
                return renderer;
            }
        }
        // No renderer supports the ad, so callers must handle null.
        return null;
    }
}
