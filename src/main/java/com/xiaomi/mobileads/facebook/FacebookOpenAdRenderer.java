/*
 * Renders a loaded Facebook native or native-banner ad into a layout described by a
 * NativeViewBinder. createAdView must run first: it stores the binder and context, resets the
 * view-holder cache and inflates the layout. renderAdView then reuses or creates a
 * NativeViewHolder for the view, applies the style attributes through modifyOpenAdView, and posts
 * update to the UI thread. update fills the text and call-to-action, puts tagged MediaViews into
 * the media and icon slots, wraps the layout's first child in a NativeAdLayout, adds the ad
 * options view, and registers the click views with the ad.
 */
package com.xiaomi.mobileads.facebook;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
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

public class FacebookOpenAdRenderer extends AdRenderer {

    private static final String TAG = "FacebookOpenAdRenderer";
    /**
     * Weak keys let holders go away with their views; each createAdView call replaces the map and
     * drops the holders cached before it.
     */
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    private NativeViewBinder mNativeViewBinder;
    private Context mContext;

    @Override
    public boolean supports(INativeAd nativeAd) {
        if (nativeAd == null) {
            throw new NullPointerException("FacebookOpenAdRenderer supports: nativeAd is null!");
        }
        return nativeAd.getAdObject() instanceof NativeAd || nativeAd.getAdObject() instanceof NativeBannerAd;
    }

    @Override
    public View createAdView(Context context, NativeViewBinder nativeViewBinder) {
        Logger.d(TAG, "createAdView");
        mNativeViewBinder = nativeViewBinder;
        mContext = context;
        mViewHolderMap = new WeakHashMap<>();
        // The layout is inflated with no parent and not attached, so the caller places the
        // returned view itself.
        return LayoutInflater.from(context).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(View view, INativeAd nativeAd, Map<String, StyleConfigResponse.Attribute> map) {
        Logger.d(TAG, "renderAdView");
        // A renderAdView call made before createAdView lands here and renders nothing.
        if (mViewHolderMap == null) {
            Logger.w(TAG, "ViewHolderMap is null");
            return;
        }

        // The raw cast lets the response attributes be stored under the renderer's attribute type
        mAttributes = (Map<String, StyleConfigResponse.Attribute>) (Map) map;
        NativeViewHolder nativeViewHolder = mViewHolderMap.get(view);
        if (nativeViewHolder == null) {
            nativeViewHolder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, nativeViewHolder);
        }
        if (nativeViewHolder == null) {
            Logger.w(TAG, "NativeViewHolder is null");
            return;
        }
        modifyOpenAdView(nativeViewHolder, mContext);
        update(view, nativeViewHolder, nativeAd);
    }


    /**
     * Moves the first child of a RelativeLayout into adLayout and puts adLayout in its place. For
     * example, a child of 300x250 with a 16 left margin becomes an adLayout of 300x250 with a 16
     * left margin, and the child's own margins drop to 0 so the spacing is not applied twice. If
     * the view is not a RelativeLayout or has no child, adLayout stays detached.
     */
    private void insertNativeLayout(View view, NativeAdLayout adLayout) {
        if (view instanceof RelativeLayout) {
            try {
                RelativeLayout wrappingView = (RelativeLayout) view;
                View oldView = wrappingView.getChildAt(0);
                if (oldView != null) {
                    RelativeLayout.LayoutParams oldParam = (RelativeLayout.LayoutParams) oldView.getLayoutParams();
                    RelativeLayout.LayoutParams nativeLp = new RelativeLayout.LayoutParams(oldParam.width, oldParam.height);
                    nativeLp.setMargins(oldParam.leftMargin, oldParam.topMargin, oldParam.rightMargin, oldParam.bottomMargin);
                    adLayout.setLayoutParams(nativeLp);
                    // This changes the child's existing params object in place, so the child keeps
                    // its size and loses only its margins.
                    oldParam.setMargins(0, 0, 0, 0);
                    wrappingView.removeView(oldView);
                    adLayout.addView(oldView);
                    wrappingView.addView(adLayout);
                }
            } catch (Exception e) {
                Logger.e(TAG, "Couldn't add facebook native ad view. error:", e);
            }
        } else {
            Logger.w(TAG, "Couldn't add facebook native ad view. Wrapping view not found.");
        }
    }

    private void update(final View wrappingView, final NativeViewHolder nativeViewHolder, final INativeAd nativeAd) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRendererHelper.addTextView(nativeViewHolder.titleView, nativeAd.getAdTitle());
                AdRendererHelper.addTextView(nativeViewHolder.summaryView, nativeAd.getAdBody());
                AdRendererHelper.addCtaButton(nativeViewHolder.callToActionView, nativeAd.getAdCallToAction());

                // These tags must match the AD_MEDIA and AD_ICON tags that the adapter's
                // registerViewForInteraction checks when it looks for the media and icon views.
                MediaView mediaView = new MediaView(wrappingView.getContext());
                mediaView.setTag(NativeAdBase.NativeComponentTag.AD_MEDIA);
                if (nativeViewHolder.mediaView != null) {
                    nativeViewHolder.mediaView.removeAllViews();
                    nativeViewHolder.mediaView.addView(mediaView);
                }

                MediaView iconView = new MediaView(wrappingView.getContext());
                iconView.setTag(NativeAdBase.NativeComponentTag.AD_ICON);
                if (nativeViewHolder.iconView != null) {
                    nativeViewHolder.iconView.removeAllViews();
                    nativeViewHolder.iconView.addView(iconView);
                }

                NativeAdLayout adLayout = new NativeAdLayout(wrappingView.getContext());
                insertNativeLayout(wrappingView, adLayout);

                if (nativeViewHolder.adChoicesContainerView != null) {
                    try {
                        nativeViewHolder.adChoicesContainerView.removeAllViews();
                        // The options view needs the underlying Facebook ad and the same adLayout
                        // that is registered below. End alignment is added only when the options
                        // view's params are RelativeLayout params.
                        AdOptionsView adOptionsView = new AdOptionsView(nativeViewHolder.adChoicesContainerView.getContext(), (NativeAdBase) nativeAd.getAdObject(), adLayout);
                        ViewGroup.LayoutParams params = adOptionsView.getLayoutParams();
                        if (params instanceof RelativeLayout.LayoutParams) {
                            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_END);
                        }
                        nativeViewHolder.adChoicesContainerView.addView(adOptionsView);
                    } catch (Exception e) {
                        Logger.e(TAG, "error:",e);
                    }
                }

                // The new mediaView and iconView are also passed as customClickViews, because the
                // four-argument overload finds them there by tag. A full NativeAd is registered
                // only if both are found.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeViewHolder.titleView);
                clickableViews.add(nativeViewHolder.summaryView);
                clickableViews.add(mediaView);
                clickableViews.add(iconView);
                clickableViews.add(nativeViewHolder.callToActionView);
                Logger.i(TAG, "registerViewForInteraction: " + nativeAd);
                // adLayout is used as the root even when insertNativeLayout could not attach it to
                // the wrapping view.
                nativeAd.registerViewForInteraction(adLayout, clickableViews, mediaView, iconView);
            }
        });
    }
}
