/*
 * Renders PAG native ads into an app-supplied layout. createAdView inflates the binder's layout
 * and resets the shared context, binder and view-holder cache, so it must run before renderAdView;
 * otherwise renderAdView only logs an error. renderAdView finds or builds a NativeViewHolder for
 * the view, applies style attributes, then calls update. update fills text, media, icon and
 * call-to-action, collects the clickable views and registers them with the ad. The SDK's own media
 * and logo views are moved into the holder's containers by updatePAGMediaView.
 */
package com.xiaomi.mobileads.pangle;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.xiaomi.miglobaladsdk.config.StyleConfigResponse;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererHelper;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;
import com.xiaomi.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PangleAdRenderer extends AdRenderer {
    private static final String TAG = "PangleAdRenderer";

    private Context mContext;
    private NativeViewBinder mNativeViewBinder;

    /**
     * Weak keys let a holder be dropped once its inflated view is unreachable elsewhere. A new map
     * is made on every createAdView call, so holders cached before that call are discarded.
     */
    WeakHashMap<View, NativeViewHolder> mViewHolderMap;

    @Override
    public View createAdView(Context context, NativeViewBinder nativeViewBinder) {
        Logger.d(TAG, "createAdView");
        mNativeViewBinder = nativeViewBinder;
        mViewHolderMap = new WeakHashMap<>();
        mContext = context;
        // Inflated with no parent and not attached, so the caller must add the returned view to
        // its own hierarchy.
        return LayoutInflater.from(context).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(View view, INativeAd nativeAd, Map<String, StyleConfigResponse.Attribute> mapAttributes) {
        Logger.d(TAG, "renderAdView");
        // Kept in the inherited field that modifyViewAttributes reads; the raw cast only satisfies
        // the generic type.
        this.mAttributes = (Map) mapAttributes;
        if (this.mViewHolderMap == null) {
            Logger.e(TAG, "ViewHolderMap is null");
        } else {
            // Rendering the same view again reuses its holder instead of binding the child views
            // again.
            NativeViewHolder viewHolder = (NativeViewHolder) this.mViewHolderMap.get(view);
            if (viewHolder == null) {
                viewHolder = NativeViewHolder.fromAdViewBinder(view, this.mNativeViewBinder);
                this.mViewHolderMap.put(view, viewHolder);
            }
            if (viewHolder == null) {
                Logger.e(TAG, "NativeViewHolder is null");
            } else {
                //修改view的attributes属性
                this.modifyViewAttributes(viewHolder);
                // A failure partway through update is logged and not rethrown, so the view may be
                // left partly filled.
                try {
                    this.update(viewHolder, nativeAd);
                } catch (Exception e) {
                    Logger.e(TAG, "update error : ", e);
                }
            }
        }
    }

    private void update(NativeViewHolder viewHolder, final INativeAd nativeAd) {

        // title
        AdRendererHelper.addTextView(viewHolder.titleView, nativeAd.getAdTitle());

        AdRendererHelper.addTextView(viewHolder.summaryView, nativeAd.getAdBody());


        // A fresh container is made on every render; it holds the SDK media view and is offered as
        // a clickable target.
        FrameLayout frameLayout = new FrameLayout(mContext);

        if (viewHolder.mediaView != null) {
            // The extra content is taken before removeAllViews clears the slot, then added back
            // after the frame so it is drawn above the media.
            View extraView = this.extraContentViewAdd(viewHolder.mediaView);
            viewHolder.mediaView.removeAllViews();
            viewHolder.mediaView.addView(frameLayout);
            if (extraView != null) {
                viewHolder.mediaView.addView(extraView);
            }
        }
        // Runs even when the holder has no media slot, so the frame can be filled without being
        // shown.
        updatePAGMediaView(viewHolder, nativeAd, frameLayout);

        //iconView
        final ImageView iconView = new ImageView(mContext);

        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (viewHolder.iconView != null) {
            viewHolder.iconView.removeAllViews();
            viewHolder.iconView.addView(iconView);
        }

        // Image loading is posted to the UI thread, so the icon may appear after update has
        // returned.
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRendererHelper.loadImageView(iconView, nativeAd.getAdIconUrl());
            }
        });

        AdRendererHelper.addCtaButton(viewHolder.callToActionView, nativeAd.getAdCallToAction());

        final List<View> clickableViews = new ArrayList<>();

        if (isTitleClickable(viewHolder.titleView)) {
            clickableViews.add(viewHolder.titleView);
        }
        if (isSummaryClickable(viewHolder.summaryView)) {
            clickableViews.add(viewHolder.summaryView);
        }
        if (isMediaClickable(frameLayout)) {
            clickableViews.add(frameLayout);
        }
        if (isIconClickable(iconView)) {
            clickableViews.add(iconView);
        }

        // The call-to-action view is added without a clickability check, unlike the four views
        // above.
        clickableViews.add(viewHolder.callToActionView);

        nativeAd.registerViewForInteraction(viewHolder.mainView, clickableViews);

        setAdxClickListener(mContext, nativeAd, viewHolder);
    }

    /**
     * Acts only when the wrapped object is a PAGNativeAd. The SDK's media and logo views are
     * detached from any previous parent before being added, because a view can have only one
     * parent and addView throws otherwise.
     */
    private void updatePAGMediaView(NativeViewHolder viewHolder, INativeAd nativeAd, FrameLayout frameLayout) {
        if (nativeAd.getAdObject() instanceof PAGNativeAd) {
            PAGNativeAd pagNativeAd = (PAGNativeAd) nativeAd.getAdObject();
            if (pagNativeAd == null || pagNativeAd.getNativeAdData() == null) {
                Logger.e(TAG, "pagNativeAd or NativeAdData is null");
                return;
            }
            View pagMediaView = pagNativeAd.getNativeAdData().getMediaView();
            if (pagMediaView != null) {
                if (pagMediaView.getParent() != null) {
                    ((ViewGroup) pagMediaView.getParent()).removeView(pagMediaView);
                }
                frameLayout.removeAllViews();
                frameLayout.addView(pagMediaView);
            }

            View pagAdLogoView = pagNativeAd.getNativeAdData().getAdLogoView();

            // The logo is placed only when the layout provides an ad-choices container; otherwise
            // it is left where it is.
            if (pagAdLogoView != null && viewHolder.adChoicesContainerView != null) {
                if (pagAdLogoView.getParent() != null) {
                    ((ViewGroup) pagAdLogoView.getParent()).removeView(pagAdLogoView);
                }
                viewHolder.adChoicesContainerView.removeAllViews();
                viewHolder.adChoicesContainerView.addView(pagAdLogoView);
            }
        }
    }

    @Override
    public boolean supports(INativeAd nativeAd) {
        if (nativeAd == null) {
            throw new NullPointerException("PangleAdRenderer supports: nativeAd is null!");
        } else {
            return nativeAd.getAdObject() instanceof PAGNativeAd;
        }
    }
}
