package com.xiaomi.miglobaladsdk.bannerad;

import android.content.Context;
import android.view.ViewGroup;

import com.xiaomi.miglobaladsdk.nativead.NativeAdManagerInternal;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import r2.a_2;

public class BannerAdManagerInternal extends NativeAdManagerInternal {
    private static final String TAG = "BannerAdManagerInternal";
    private INativeAd mNativeAd;

    public BannerAdManagerInternal(Context context, String placeId) {
        super(context, placeId);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
    }

    String getAdType(){
        if (mNativeAd != null) {
            return mNativeAd.getAdTypeName();
        }
        return null;
    }

    boolean showAd(ViewGroup viewGroup){
        a_2.c(TAG, "showAd");

        mNativeAd = getAd();
        if (mNativeAd != null) {
            a_2.c(TAG, "registerViewForInteraction");
            return mNativeAd.registerViewForInteraction(viewGroup);
        }
        return false;
    }
}
