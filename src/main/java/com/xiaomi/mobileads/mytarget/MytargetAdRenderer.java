/*
 * Renders myTarget native and native banner ads into a host layout described by a
 * NativeViewBinder. createAdView must run first, because it stores the binder and context and
 * creates the holder cache; renderAdView returns early without it. renderAdView reuses one
 * NativeViewHolder per inflated view, applies the style attributes, and then update fills the
 * text, swaps myTarget media and icon views into their containers, picks the clickable views from
 * the style config, places the AdChoices icon and registers the ad for interaction.
 */
package com.xiaomi.mobileads.mytarget;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.my.target.common.models.ImageData;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.NativeBannerAd;
import com.my.target.nativeads.banners.NativeBanner;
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

public class MytargetAdRenderer extends AdRenderer {
    private static final String TAG = "MytargetAdRenderer";
    private NativeViewBinder mNativeViewBinder;
    /**
     * Weak keys let an entry go once its view is no longer referenced elsewhere. Each createAdView
     * replaces the map, so holders from earlier views are dropped.
     */
    WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    private Context mContext;

    @Override
    public View createAdView(final Context context, final NativeViewBinder binder) {
        Logger.d(TAG, "createAdView");
        mNativeViewBinder = binder;
        mViewHolderMap = new WeakHashMap<>();
        mContext = context;

        // With a null root the inflated view has no parent yet, and the host attaches it later.
        return LayoutInflater.from(context).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public boolean supports(INativeAd ad) {
        if (ad == null) {
            // A null ad throws instead of returning false.
            throw new NullPointerException("MyTargetAdRenderer supports: nativeAd is null!");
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
        // The raw cast stores the style map in the inherited mAttributes field before
        // modifyViewAttributes runs.
        mAttributes = (Map<String, StyleConfigResponse.Attribute>) (Map) attribute;
        NativeViewHolder holder = mViewHolderMap.get(adView);
        if (holder == null) {
            holder = NativeViewHolder.fromAdViewBinder(adView, mNativeViewBinder);
            mViewHolderMap.put(adView, holder);
        }

        // A holder that could not be built stops the render, leaving the view unfilled.
        if (holder == null) {
            Logger.e(TAG, "NativeViewHolder is null");
            return;
        }

        modifyViewAttributes(holder);

        update(holder, ad);
    }

    private void update(NativeViewHolder holder, INativeAd ad) {
        AdRendererHelper.addTextView(holder.titleView, ad.getAdTitle());
        AdRendererHelper.addTextView(holder.summaryView, ad.getAdBody());

        // A fresh myTarget media view is made on every render. It is still offered to the
        // clickable check when the layout has no media container.
        MediaAdView mediaView = NativeViewsFactory.getMediaAdView(mContext);
        if (holder.mediaView != null) {
            // The extra view is taken before the container is cleared, then added back after the
            // media view, so it follows it in child order.
            View extraContentView = extraContentViewAdd(holder.mediaView);
            holder.mediaView.removeAllViews();
            holder.mediaView.addView(mediaView);
            if (extraContentView != null) {
                holder.mediaView.addView(extraContentView);
            }
        }

        IconAdView iconView = new IconAdView(mContext);
        if (holder.iconView != null) {
            holder.iconView.removeAllViews();
            holder.iconView.addView(iconView);
        }

        AdRendererHelper.addCtaButton(holder.callToActionView, ad.getAdCallToAction());

        // Title, summary, media and icon are clickable only when the style config allows them.
        List<View> clickableViews = new ArrayList<>();
        if (isTitleClickable(holder.titleView)) {
            clickableViews.add(holder.titleView);
        }

        if (isSummaryClickable(holder.summaryView)) {
            clickableViews.add(holder.summaryView);
        }

        if (isMediaClickable(mediaView)) {
            clickableViews.add(mediaView);
        }

        if (isIconClickable(iconView)) {
            clickableViews.add(iconView);
        }

        // default is clickable.
        clickableViews.add(holder.callToActionView);

        modifyAdChoices(holder, ad);

        Logger.d(TAG, "makeViewsClickable: " + ad);
        ad.registerViewForInteraction(holder.mainView, clickableViews);

        // Runs after registration, with the same context, ad and holder.
        setAdxClickListener(mContext,ad,holder);
    }

    private void modifyAdChoices(NativeViewHolder holder, INativeAd ad) {
        try {
            NativeBanner banner;
            // The flag decides which myTarget type to cast to. If the ad object is the other type,
            // the ClassCastException is caught below, the AdChoices step is skipped and rendering
            // goes on.
            if (ad.isNativeBannerAd()) {
                Logger.d(TAG, "is NativeBanner");
                NativeBannerAd nativeBannerAd = (NativeBannerAd) ad.getAdObject();
                nativeBannerAd.setAdChoicesPlacement(5);//设置adChoices位置
                banner = nativeBannerAd.getBanner();
            } else {
                Logger.d(TAG, "is Native");
                NativeAd nativeAd = (NativeAd) ad.getAdObject();
                nativeAd.setAdChoicesPlacement(5);//设置adChoices位置
                banner = nativeAd.getBanner();
            }

            // The icon is placed only when the banner, its AdChoices image and the holder's
            // container all exist; otherwise the container is left as it was.
            if (banner != null) {
                ImageData adChoicesIcon = banner.getAdChoicesIcon();
                if (adChoicesIcon != null) {
                    ImageView imageView = new ImageView(mContext);
                    imageView.setImageBitmap(adChoicesIcon.getBitmap());

                    ViewGroup adChoicesContainerView = holder.adChoicesContainerView;
                    if (adChoicesContainerView != null) {
                        adChoicesContainerView.removeAllViews();
                        adChoicesContainerView.addView(imageView);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "modify mt AdChoices error", e);
        }

    }
}
