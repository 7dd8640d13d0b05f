// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.nativeads;

import android.content.Context;

import com.my.target.common.CustomParams;

import java.util.ArrayList;
import java.util.List;

import adstubs.AdStubs;

public class NativeBannerAdLoader {
    private final CustomParams mCustomParams = new CustomParams();
    private final int mCount;
    private final Context mContext;
    private OnLoad mOnLoad;

    private NativeBannerAdLoader(int count, Context context) {
        mCount = count;
        mContext = context;
    }

    public static NativeBannerAdLoader newLoader(int slotId, int count, Context context) {
        return new NativeBannerAdLoader(count, context);
    }

    public CustomParams getCustomParams() {
        return mCustomParams;
    }

    public NativeBannerAdLoader setOnLoad(OnLoad onLoad) {
        mOnLoad = onLoad;
        return this;
    }

    /** Answers on the main looper: count filled ads, or an empty list when there is no fill. */
    public NativeBannerAdLoader load() {
        AdStubs.post(() -> {
            List<NativeBannerAd> ads = new ArrayList<>();
            for (int i = 0; AdStubs.fill && i < mCount; i++) {
                ads.add(new NativeBannerAd(mContext));
            }
            if (mOnLoad != null) {
                mOnLoad.onLoad(ads);
            }
        });
        return this;
    }

    public interface OnLoad {
        void onLoad(List<NativeBannerAd> ads);
    }
}
