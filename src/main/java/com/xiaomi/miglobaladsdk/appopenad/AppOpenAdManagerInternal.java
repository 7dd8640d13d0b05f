/*
 * Loads and shows an app-open ad through the native-ad pipeline of NativeAdManagerInternal, gated
 * by a switch read from AdSwitchUtils. requestAd checks the switch first; when it is off, it
 * reports failure code 10019 to the listener and skips loading. showAd refuses to bind a view
 * while the stored switch is off, so the value read by the last request also controls display.
 * loadAdAsync runs the request on a cached executor, where exceptions are caught.
 */
package com.xiaomi.miglobaladsdk.appopenad;

import android.content.Context;
import android.view.View;

import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.utils.AdSwitchUtils;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;

import com.xiaomi.utils.Logger;

class AppOpenAdManagerInternal extends NativeAdManagerInternal {

    private static final String TAG = "AppOpenAdManagerInternal";

    private INativeAd mNativeAd;

    // 是否通过聚合投放开屏广告
    private volatile boolean mIsMediationSplash;

    AppOpenAdManagerInternal(Context context, String placeId) {
        super(context, placeId);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
    }

    public void loadAdAsync() {
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "requestAd") {
            @Override
            public void execute() {
                requestAd(false);
            }
        });
    }

    @Override
    public void recycleAd() {
        super.recycleAd();
        // Unregisters the bound view and drops the reference, so the next showAd fetches an ad
        // again through getAd().
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd = null;
        }
    }

    @Override
    public void requestAd(boolean first) {
        // 先判断是否通过聚合投放开屏广告，不是的话直接回调加载失败
        mIsMediationSplash = AdSwitchUtils.queryIsMediationSplash(mContext);
        if (!mIsMediationSplash) {
            Logger.i(TAG, "Is No Mediation Splash");
            NativeAdManager.NativeAdManagerListener listener = mNativeAdManagerListener;
            if (listener != null) {
                listener.adFailedToLoad(10019);
            }
            return;
        }
        // 加载广告流程
        super.requestAd(first);
    }

    /**
     * Returns the result of registerViewForInteraction. It returns false when the switch is off or
     * getAd() gives no ad.
     */
    boolean showAd(View view) {
        Logger.d(TAG, "showAd");

        // 非聚合开屏广告，不绑定视图
        if (!mIsMediationSplash) {
            return false;
        }

        mNativeAd = getAd();
        if (mNativeAd != null) {
            Logger.d(TAG, "registerViewForInteraction");
            return mNativeAd.registerViewForInteraction(view);
        }
        return false;
    }
}
