/*
 * Renders Audience Network native and native banner ads into a layout from the host's
 * NativeViewBinder. createAdView inflates the layout and resets the per-view holder cache, so it
 * must run before renderAdView, which returns early while that cache is null. renderAdView looks
 * up or builds the holder for the view, stores the style attributes, styles the holder and hands
 * off to update. update does all view work in a task posted to the UI thread: it fills text,
 * replaces the media and icon containers with SDK MediaViews, wraps the layout's first child in a
 * NativeAdLayout, adds the ad options view and registers the clickable views.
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

public class FacebookAdRenderer extends AdRenderer {

    private static final String TAG = "FacebookAdRenderer";
    private static final int ID_WRAPPING_FRAME = 1001;
    private static final int ID_FACEBOOK_NATIVE_VIEW = 1002;
    /**
     * Weak keys let holders go away with their views; the map is recreated on every createAdView
     * call.
     */
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    private Context mContext;
    private NativeViewBinder mNativeViewBinder;

    @Override
    public View createAdView(Context context, NativeViewBinder nativeViewBinder) {
        Logger.d(TAG, "createAdView");
        mNativeViewBinder = nativeViewBinder;
        mContext = context;
        mViewHolderMap = new WeakHashMap<>();
        return LayoutInflater.from(context)
                .inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(final View view, INativeAd iNativeAd, Map<String, StyleConfigResponse.Attribute> styleAttributes) {

        Logger.d(TAG, "renderAdView");
        if (mViewHolderMap == null) {
            Logger.e(TAG, "ViewHolderMap is null");
            return;
        }
        // the base renderer keeps its own attribute type; the map is handed over unchecked
        mAttributes = (Map) styleAttributes;
        // A view seen before reuses its cached holder instead of binding again.
        NativeViewHolder nativeViewHolder = mViewHolderMap.get(view);
        if (nativeViewHolder == null) {
            nativeViewHolder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, nativeViewHolder);
        }

        if (nativeViewHolder == null) {
            Logger.e(TAG, "NativeViewHolder is null");
            return;
        }

        // Styling runs after the attributes are stored in the inherited mAttributes field.
        modifyViewAttributes(nativeViewHolder);
        update(view, nativeViewHolder, iNativeAd);
    }

    @Override
    public boolean supports(INativeAd iNativeAd) {
        if (iNativeAd == null) {
            throw new NullPointerException("FacebookAdRenderer supports: nativeAd is null!");
        }
        if (iNativeAd.getAdObject() instanceof NativeAd || iNativeAd.getAdObject() instanceof NativeBannerAd) {
            return true;
        }
        return false;
    }

    /**
     * Posted to the UI thread because it creates, removes and adds views.
     */
    private void update(final View wrappingView, final NativeViewHolder nativeViewHolder, final INativeAd nativeAd) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRendererHelper.addTextView(nativeViewHolder.titleView, nativeAd.getAdTitle());
                AdRendererHelper.addTextView(nativeViewHolder.summaryView, nativeAd.getAdBody());
                AdRendererHelper.addCtaButton(nativeViewHolder.callToActionView, nativeAd.getAdCallToAction());

                MediaView mediaAdView = new MediaView(wrappingView.getContext());

                mediaAdView.setTag(NativeAdBase.NativeComponentTag.AD_MEDIA);
                if (nativeViewHolder.mediaView != null) {
                    // The extra content view is taken before removeAllViews clears the container,
                    // then re-added after the media view so it sits above it.
                    View adInfoView = extraContentViewAdd(nativeViewHolder.mediaView);
                    nativeViewHolder.mediaView.removeAllViews();
                    nativeViewHolder.mediaView.addView(mediaAdView);
                    if (adInfoView != null) {
                        nativeViewHolder.mediaView.addView(adInfoView);
                    }
                }

                MediaView iconAdView = new MediaView(wrappingView.getContext());
                iconAdView.setTag(NativeAdBase.NativeComponentTag.AD_ICON);
                if (nativeViewHolder.iconView != null) {
                    nativeViewHolder.iconView.removeAllViews();
                    nativeViewHolder.iconView.addView(iconAdView);
                }

                NativeAdLayout nativeAdView = new NativeAdLayout(wrappingView.getContext());
                insertNativeLayout(wrappingView, nativeAdView);

                if (nativeViewHolder.adChoicesContainerView != null) {
                    try {
                        nativeViewHolder.adChoicesContainerView.removeAllViews();
                        // The options view needs the ad object as NativeAdBase and the wrapping
                        // NativeAdLayout; any failure here is logged and the rest of the rendering
                        // still runs.
                        AdOptionsView adChoice = new AdOptionsView(nativeViewHolder.adChoicesContainerView.getContext(), (NativeAdBase) nativeAd.getAdObject(), nativeAdView);
                        ViewGroup.LayoutParams layoutParams = adChoice.getLayoutParams();
                        if (layoutParams instanceof RelativeLayout.LayoutParams) {
                            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_END);
                        }
                        nativeViewHolder.adChoicesContainerView.addView(adChoice);
                    } catch (Exception e) {
                        Logger.e(TAG, "error:", e);
                    }
                }

                List<View> clickableViews = new ArrayList<>();
                if (isTitleClickable(nativeViewHolder.titleView)) {
                    clickableViews.add(nativeViewHolder.titleView);
                }
                if (isSummaryClickable(nativeViewHolder.summaryView)) {
                    clickableViews.add(nativeViewHolder.summaryView);
                }
                if (isMediaClickable(mediaAdView)) {
                    clickableViews.add(mediaAdView);
                }
                if (isIconClickable(iconAdView)) {
                    clickableViews.add(iconAdView);
                }
                // The call-to-action view is always clickable; title, summary, media and icon
                // depend on the checks above.
                clickableViews.add(nativeViewHolder.callToActionView);
                Logger.d(TAG, "registerViewForInteraction: " + nativeAd);
                // Registration uses the NativeAdLayout created above as the ad's root view.
                nativeAd.registerViewForInteraction(nativeAdView, clickableViews, mediaAdView, iconAdView);
                setAdxClickListener(mContext, nativeAd, nativeViewHolder);
            }
        });
    }

    /**
     * insert fb native ad view into application container view.
     *
     * @param wrappingView ad view whose first child gets wrapped.
     * @param nativeAdView fb view.
     */
    private void insertNativeLayout(View wrappingView, NativeAdLayout nativeAdView) {
        // Only a RelativeLayout root can be wrapped; any other type is logged and left as is.
        if (wrappingView instanceof RelativeLayout) {
            try {
                RelativeLayout applicationContentView = ((RelativeLayout) wrappingView);
                View nativeView = applicationContentView.getChildAt(0);
                if (nativeView != null) {
                    // move the child's size and margins onto the wrapping layout
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nativeView.getLayoutParams();
                    RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(params.width, params.height);
                    newLayoutParams.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
                    nativeAdView.setLayoutParams(newLayoutParams);
                    // Margins are cleared on the child so they are not applied twice, once by the
                    // wrapper and once inside it.
                    params.setMargins(0, 0, 0, 0);
                    applicationContentView.removeView(nativeView);
                    nativeAdView.addView(nativeView);
                    applicationContentView.addView(nativeAdView);
                }
            } catch (Exception e) {
                Logger.e(TAG, "Couldn't add facebook native ad view. error:", e);
            }
        } else {
            Logger.e(TAG, "Couldn't add facebook native ad view. Wrapping view not found.");
        }
    }
}
