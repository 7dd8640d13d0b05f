/*
 * Renders a native ad backed by a Google Mobile Ads NativeAd into a layout described by a
 * NativeViewBinder. createAdView inflates the binder's layout and starts a fresh view-to-holder
 * cache. renderAdView then reuses or builds the holder for a root view, fills and registers the
 * asset views on a new NativeAdView, and moves the root's first child inside it. createAdView must
 * run before renderAdView, or the cache is null and rendering stops early.
 */
package com.xiaomi.mobileads.admob;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.xiaomi.miglobaladsdk.config.StyleConfigResponse;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererHelper;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;
import com.xiaomi.utils.ThreadHelper;

import java.util.Map;
import java.util.WeakHashMap;

public class AdmobOpenAdRenderer extends AdRenderer {
    private static final String TAG = "AdmobAdRenderer";
    private static final int ID_WRAPPING_FRAME = 1001;
    /**
     * Id given to every NativeAdView that insertUnifiedAdView wraps around the ad content.
     */
    private static final int ID_ADMOB_NATIVE_VIEW = 1002;

    private Context mContext;
    private NativeViewBinder mNativeViewBinder;
    /**
     * Weak keys let holders of discarded root views be collected; each createAdView call replaces
     * the map and drops all earlier holders.
     */
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;


    /**
     * 将广告根布局的第一个子视图包裹进NativeAdView
     */
    public static void insertUnifiedAdView(NativeAdView unifiedAdView, View nativeAdsViewRoot, boolean ctaMode) {
        // Only a RelativeLayout root is wrapped; otherwise the filled asset views stay outside any
        // NativeAdView.
        if (!(nativeAdsViewRoot instanceof RelativeLayout)) {
            Logger.w(TAG, "Couldn't add Admob native ad view. Wrapping view not found.");
            return;
        }
        try {
            unifiedAdView.setId(ID_ADMOB_NATIVE_VIEW);

            RelativeLayout wrappingRelativeLayout = (RelativeLayout) nativeAdsViewRoot;
            View adsViewClone = wrappingRelativeLayout.getChildAt(0);
            if (adsViewClone != null) {
                // In CTA mode the NativeAdView takes the child's size and margins and the child's
                // margins are zeroed, so the offset is not applied twice: a child with a 16px left
                // margin ends up inside a wrapper with 16px and keeps 0 itself.
                if(ctaMode){
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adsViewClone.getLayoutParams();
                    RelativeLayout.LayoutParams admobLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
                    admobLayoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

                    unifiedAdView.setLayoutParams(admobLayoutParams);

                    layoutParams.setMargins(0, 0, 0, 0);
                }else{
                    // Outside CTA mode the wrapper only wraps its content, and the child keeps its
                    // own margins.
                    unifiedAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                //add view
                wrappingRelativeLayout.removeView(adsViewClone);
                unifiedAdView.addView(adsViewClone);
                wrappingRelativeLayout.addView(unifiedAdView);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Couldn't add Admob native ad view. error:", e);
        }
    }

    /**
     * Each asset view is filled and then registered on the NativeAdView, and setNativeAd comes
     * last, after every asset view is set.
     */
    private void update(final INativeAd nativeAd, final NativeViewHolder holder, NativeAdView unifiedAdView) {

        Logger.i(TAG, "update: " + nativeAd.getAdTitle() + ", " + nativeAd);

        AdRendererHelper.addTextView(holder.titleView, nativeAd.getAdTitle());
        unifiedAdView.setHeadlineView(holder.titleView);
        AdRendererHelper.addTextView(holder.summaryView, nativeAd.getAdBody());
        unifiedAdView.setBodyView(holder.summaryView);

        if(holder.mediaView != null){
            MediaView mediaView = new MediaView(unifiedAdView.getContext());
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

            final MediaView finalMediaView = mediaView;
            // The queued runnable runs later on the view's message queue and replaces the params
            // that addView assigned with full-width, wrap-height FrameLayout params.
            mediaView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp;
                    lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    finalMediaView.setLayoutParams(lp);
                }
            });

            // Clearing the container first keeps repeated renders of the same root from stacking
            // media views.
            holder.mediaView.removeAllViews();
            holder.mediaView.addView(mediaView);
            unifiedAdView.setMediaView(mediaView);
        }

        final ImageView iconImage = new ImageView(unifiedAdView.getContext());
        iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The icon ImageView is created even when there is no icon container, and setIconView then
        // receives the holder's null container.
        if(holder.iconView!=null){
            holder.iconView.removeAllViews();
            holder.iconView.addView(iconImage);
        }

        AdRendererHelper.addCtaButton(holder.callToActionView, nativeAd.getAdCallToAction());
        unifiedAdView.setCallToActionView(holder.callToActionView);

        // The icon image loads in a posted UI-thread task, so it can appear after this method
        // returns.
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRendererHelper.loadImageView(iconImage, nativeAd.getAdIconUrl());
            }
        });
        unifiedAdView.setIconView(holder.iconView);

        unifiedAdView.setNativeAd((NativeAd)nativeAd.getAdObject());
    }

    @Override
    public View createAdView(Context context, NativeViewBinder nativeViewBinder) {
        Logger.i(TAG, "createAdView");
        // 保存binder对象
        mNativeViewBinder = nativeViewBinder;
        mContext = context;
        mViewHolderMap = new WeakHashMap<>();

        return LayoutInflater.from(context)
                .inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(View nativeVideoView, INativeAd nativeAd, Map<String, StyleConfigResponse.Attribute> stylesMap) {
        // The style map is kept in the inherited mAttributes field for use by the base renderer.
        mAttributes = (Map<String, StyleConfigResponse.Attribute>) (Map) stylesMap;
        Logger.i(TAG, "renderAdView");

        if (mViewHolderMap == null) {
            Logger.w(TAG, "ViewHolderMap is null");
            return;
        }
        // A root view seen before reuses its cached holder instead of looking its views up again.
        NativeViewHolder nativeViewHolder = mViewHolderMap.get(nativeVideoView);
        if (nativeViewHolder == null) {
            nativeViewHolder = NativeViewHolder.fromAdViewBinder(nativeVideoView, mNativeViewBinder);
            mViewHolderMap.put(nativeVideoView, nativeViewHolder);
        }

        // Guards against fromAdViewBinder returning null, in which case nothing is rendered.
        if (nativeViewHolder == null) {
            Logger.w(TAG, "NativeViewHolder is null");
            return;
        }

        NativeAdView unifiedAdView = new NativeAdView(nativeVideoView.getContext());
        modifyOpenAdView(nativeViewHolder, mContext);

        update(nativeAd, nativeViewHolder, unifiedAdView);

        // CTA mode is always used here, so the wrapper inherits the content's layout size and
        // margins.
        insertUnifiedAdView(unifiedAdView, nativeVideoView, true);

        Logger.d(TAG, "LeakCanary: registerView nativeAd=" + nativeAd.getAdObject());
        // Interaction is registered on the holder's main view only after the wrapper is in place.
        nativeAd.registerViewForInteraction(nativeViewHolder.mainView);

    }

    @Override
    public boolean supports(INativeAd nativeAd) {
        // A null ad is treated as a caller error and throws instead of returning false.
        if (nativeAd == null) {
            throw new NullPointerException("AdmobAdRenderer supports: nativeAd is null!");
        }
        // update's cast of getAdObject to NativeAd relies on this check passing first.
        return nativeAd.getAdObject() instanceof NativeAd;
    }
}
