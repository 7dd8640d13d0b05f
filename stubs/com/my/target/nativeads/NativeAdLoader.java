// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.nativeads;

import android.content.Context;

import com.my.target.common.CustomParams;

import java.util.ArrayList;
import java.util.List;

import adstubs.AdStubs;

public class NativeAdLoader {
    private final CustomParams mCustomParams = new CustomParams();
    private final int mCount;
    private final Context mContext;
    private OnLoad mOnLoad;

    private NativeAdLoader(int count, Context context) {
        mCount = count;
        mContext = context;
    }

    public static NativeAdLoader newLoader(int slotId, int count, Context context) {
        return new NativeAdLoader(count, context);
    }

    public CustomParams getCustomParams() {
        return mCustomParams;
    }

    public NativeAdLoader setOnLoad(OnLoad onLoad) {
        mOnLoad = onLoad;
        return this;
    }

    /** Answers on the main looper: count filled ads, or an empty list when there is no fill. */
    public NativeAdLoader load() {
        AdStubs.post(() -> {
            List<NativeAd> ads = new ArrayList<>();
            for (int i = 0; AdStubs.fill && i < mCount; i++) {
                ads.add(new NativeAd(mContext));
            }
            if (mOnLoad != null) {
                mOnLoad.onLoad(ads);
            }
        });
        return this;
    }

    public interface OnLoad {
        void onLoad(List<NativeAd> ads);
    }
}
