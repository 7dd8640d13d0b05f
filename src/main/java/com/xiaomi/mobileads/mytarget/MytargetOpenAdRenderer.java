/*
 * Renders myTarget native and native banner ads for the open-ad layout, with the same flow as the
 * regular renderer. createAdView must run first to store the binder and context and create the
 * holder cache, and renderAdView reuses one holder per inflated view. It differs in three ways:
 * the holder gets modifyOpenAdView instead of the style-attribute pass, no extra content view or
 * AdChoices icon is placed, and every view is registered as clickable.
 */
package com.xiaomi.mobileads.mytarget;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.NativeBannerAd;
import com.my.target.nativeads.factories.NativeViewsFactory;
import com.my.target.nativeads.views.IconAdView;
import com.my.target.nativeads.views.MediaAdView;
import com.xiaomi.miglobaladsdk.config.StyleConfigResponse;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererHelper;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class MytargetOpenAdRenderer extends AdRenderer {
    private static final String TAG = "MytargetOpenAdRenderer";
    private NativeViewBinder mNativeViewBinder;
    /**
     * Weak keys let an entry go with its view; each createAdView starts a new map and drops
     * earlier holders.
     */
    WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    private Context mContext;

    @Override
    public View createAdView(final Context context, final NativeViewBinder binder) {
        Logger.d(TAG, "createAdView");
        mNativeViewBinder = binder;
        mViewHolderMap = new WeakHashMap<>();
        mContext = context;

        return LayoutInflater.from(context).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public boolean supports(INativeAd ad) {
        if (ad == null) {
            // A null ad throws instead of returning false.
            throw new NullPointerException("MyTargetOpenAdRenderer supports: nativeAd is null!");
        }

        return ad.getAdObject() instanceof NativeAd || ad.getAdObject() instanceof NativeBannerAd;
    }

    @Override
    public void renderAdView(View adView, INativeAd ad, Map<String, StyleConfigResponse.Attribute> attribute) {
        Logger.d(TAG, "renderAdView");
        if (mViewHolderMap == null) {
            Logger.e(TAG, "ViewHolderMap is null");
            return;
        }
        mAttributes = (Map<String, StyleConfigResponse.Attribute>) (Map) attribute;
        NativeViewHolder holder = mViewHolderMap.get(adView);
        if (holder == null) {
            holder = NativeViewHolder.fromAdViewBinder(adView, mNativeViewBinder);
            mViewHolderMap.put(adView, holder);
        }

        // A holder that could not be built stops the render before any view is filled.
        if (holder == null) {
            Logger.e(TAG, "NativeViewHolder is null");
            return;
        }

        // The open-ad styling takes the stored context and runs before the content is filled in.
        modifyOpenAdView(holder, mContext);


        update(holder, ad);
    }


    private void update(NativeViewHolder holder, INativeAd ad) {
        AdRendererHelper.addTextView(holder.titleView, ad.getAdTitle());
        AdRendererHelper.addTextView(holder.summaryView, ad.getAdBody());

        // The media container is cleared and given a fresh myTarget media view on every render,
        // with no extra content view kept.
        MediaAdView mediaView = NativeViewsFactory.getMediaAdView(mContext);
        if (holder.mediaView != null) {
            holder.mediaView.removeAllViews();
            holder.mediaView.addView(mediaView);
        }

        IconAdView iconView = new IconAdView(mContext);
        if (holder.iconView != null) {
            holder.iconView.removeAllViews();
            holder.iconView.addView(iconView);
        }

        AdRendererHelper.addCtaButton(holder.callToActionView, ad.getAdCallToAction());

        // All five views are added with no style-config check, unlike the regular renderer.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.titleView);
        clickableViews.add(holder.summaryView);
        clickableViews.add(mediaView);
        clickableViews.add(iconView);
        clickableViews.add(holder.callToActionView);
        Logger.d(TAG, "makeViewsClickable: " + ad);
        ad.registerViewForInteraction(holder.mainView, clickableViews);

    }
}
