package com.xiaomi.miglobaladsdk.nativead.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One ad network's loader, created by class name from the mediation config. It loads with the
 * extras the SDK hands over and reports back through its listener.
 */
public abstract class NativeAdAdapter {
    private NativeAdapterListener listener;

    public abstract void loadNativeAd(Context context, Map<String, Object> extras);

    public abstract String getAdKeyType();

    public abstract long getDefaultCacheTime();

    public String getReportPkgName(String key) {
        return null;
    }

    public int getReportRes(String key) {
        return 0;
    }

    public int getDefaultLoadNum() {
        return 1;
    }

    /** Ads the network keeps on the device; none by default. */
    public List<INativeAd> getAdListForLocal(String placementId, String positionId, int count, String secondWhen) {
        return null;
    }

    public List<INativeAd> getAdsenseList(String positionId, int count) {
        return null;
    }

    /** The host screen paused or resumed; networks that play media override these. */
    public void handleOnPause() {
    }

    public void handleOnResume() {
    }

    /** Extras carry at least a non-empty "placementid". */
    protected boolean extrasAreValid(Map<String, Object> extras) {
        if (extras == null) {
            return false;
        }
        Object placementId = extras.get(BaseNativeAd.KEY_PLACEMENT_ID);
        return placementId instanceof String && !((String) placementId).isEmpty();
    }

    /** Only a Boolean true under "isTest" counts. */
    protected boolean isTestMode(Map<String, Object> extras) {
        return extras != null && Boolean.TRUE.equals(extras.get(BaseNativeAd.IS_TEST));
    }

    public void setNativeAdAdapterListener(NativeAdapterListener listener) {
        this.listener = listener;
    }

    public void removeAdapterListener() {
        listener = null;
    }

    protected void notifyNativeAdLoaded(INativeAd ad) {
        if (listener != null) {
            listener.onAdapterLoaded(ad);
        }
    }

    protected void notifyNativeAdLoaded(List<INativeAd> ads) {
        if (listener != null) {
            listener.onAdapterLoaded(ads);
        }
    }

    protected void notifyNativeAdFailed(String errorCode) {
        if (listener != null) {
            listener.onAdapterFailed(new ArrayList<INativeAd>(), errorCode, errorCode, null);
        }
    }

    public interface NativeAdapterListener {
        void onAdapterLoaded(INativeAd ad);

        void onAdapterLoaded(List<INativeAd> ads);

        void onAdapterLoadedAddPool(List<INativeAd> ads);

        void onAdapterFailed(List<INativeAd> ads, String errorCode, String errorMsg, String testAdFlag);
    }
}
