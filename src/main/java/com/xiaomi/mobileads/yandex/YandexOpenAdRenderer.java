/*
 * Renders a Yandex native ad into a host layout inflated from the binder's layout id. createAdView
 * must run first: it stores the binder, the context and a fresh holder map, and renderAdView
 * returns early without them. renderAdView finds or builds a view holder for the host view and
 * then calls update. update fills the holder's slots with new views that the Yandex SDK will fill,
 * builds a NativeAdViewBinder and posts the binding to the UI thread. renderAdView then wraps the
 * host's first child in a NativeAdView. If binding throws a NativeAdException, both the wrapper
 * and the host view are hidden.
 */
package com.xiaomi.mobileads.yandex;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.miglobaladsdk.config.StyleConfigResponse;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;
import com.xiaomi.utils.ThreadHelper;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import java.util.Map;
import java.util.WeakHashMap;

public class YandexOpenAdRenderer extends AdRenderer {
    private static final String TAG = "YandexOpenAdRenderer";
    private static final String YANDEX_TEXT_COLOR = "#FFFFFF";
    private static final String YANDEX_TEXT_SHADOW_COLOR = "#80000000";
    private Context mContext;
    private NativeViewBinder mNativeViewBinder;
    /**
     * Holders are keyed weakly by host view, so a reused view skips the rebuild and the entry
     * drops once the view is collected.
     */
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;

    @Override
    public View createAdView(Context context, NativeViewBinder viewBinder) {
        Logger.i(TAG, "createAdView");
        mNativeViewBinder = viewBinder;
        // A new map on every createAdView, so holders cached for views from earlier calls are
        // forgotten.
        mViewHolderMap = new WeakHashMap<>();
        mContext = context;
        // Inflated without a parent; insertNativeAdView only works when this root is a
        // RelativeLayout.
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(View sourceView, INativeAd nativeAd, Map<String, StyleConfigResponse.Attribute> styleMap) {
        Logger.i(TAG, "renderAdView");
        // The cast through a raw Map stores the style map in the inherited field unchecked.
        mAttributes = (Map<String, StyleConfigResponse.Attribute>) (Map) styleMap;
        if (mViewHolderMap == null) {
            Logger.w(TAG, "ViewHolderMap is null");
            return;
        }
        NativeViewHolder nativeViewHolder = mViewHolderMap.get(sourceView);
        if (nativeViewHolder == null) {
            nativeViewHolder = NativeViewHolder.fromAdViewBinder(sourceView, mNativeViewBinder);
            mViewHolderMap.put(sourceView, nativeViewHolder);
        }
        // fromAdViewBinder may still give null, and then nothing is rendered or registered.
        if (nativeViewHolder == null) {
            Logger.w(TAG, "NativeViewHolder is null");
            return;
        }
        NativeAdView nativeAdView = new NativeAdView(sourceView.getContext());
        modifyOpenAdView(nativeViewHolder, mContext);
        update(nativeViewHolder, nativeAd, nativeAdView, sourceView);
        insertNativeAdView(nativeAdView, sourceView);
        // Registers the holder's main view with the wrapped ad, after binding has been posted and
        // the wrapper inserted.
        nativeAd.registerViewForInteraction(nativeViewHolder.mainView);
    }

    @Override
    public boolean supports(INativeAd nativeAd) {
        if (nativeAd == null) {
            // A null ad throws instead of returning false.
            throw new NullPointerException("YandexOpenAdRenderer supports: nativeAd is null!");
        } else {
            // Only ads whose underlying object is a Yandex NativeAd are handled, whatever other
            // type the wrapper has.
            return nativeAd.getAdObject() instanceof NativeAd;
        }
    }

    // Moves the first child of the wrapping layout into the Yandex NativeAdView, carrying its size and margins over.
    private static void insertNativeAdView(NativeAdView nativeAdView, View sourceView) {
        if (sourceView instanceof RelativeLayout) {
            try {
                RelativeLayout wrappingView = (RelativeLayout) sourceView;
                View titleView = wrappingView.getChildAt(0);
                if (titleView != null) {
                    // The cast requires the child to carry RelativeLayout params; any exception
                    // here or below is logged and rendering goes on.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                    // Only width, height and margins are copied, not RelativeLayout rules. For
                    // example, a 300x250 child with a 16px top margin gives a 300x250 wrapper with
                    // that margin. The child's margins are then zeroed, so the offset is not
                    // applied twice.
                    RelativeLayout.LayoutParams wrappingLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
                    wrappingLayoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    nativeAdView.setLayoutParams(wrappingLayoutParams);
                    layoutParams.setMargins(0, 0, 0, 0);
                    wrappingView.removeView(titleView);
                    nativeAdView.addView(titleView);
                    // The wrapper is appended as the last child of the host.
                    wrappingView.addView(nativeAdView);
                }
            } catch (Exception e) {
                Logger.e(TAG, "Couldn't add yandex native ad view. error:", e);
            }
        } else {
            Logger.w(TAG, "Couldn't add yandex native ad view. Wrapping view not found.");
        }
    }

    /**
     * Runs only after binding, because it checks the drawable that the SDK set. Since && binds
     * tighter than ||, the fill applies when the image exists with no drawable, or when the icon
     * container is GONE. The container is then kept visible but shrunk to 1x1 with no background.
     */
    private void modifyIfNoIconFill(NativeViewHolder nativeViewHolder, ImageView adImage) {
        if (nativeViewHolder.iconView != null) {
            boolean needIconViewFill = adImage != null && adImage.getDrawable() == null ||
                    nativeViewHolder.iconView.getVisibility() == View.GONE;
            if (needIconViewFill) {
                nativeViewHolder.iconView.setVisibility(View.VISIBLE);
                nativeViewHolder.iconView.getLayoutParams().width = 1;
                nativeViewHolder.iconView.getLayoutParams().height = 1;
                nativeViewHolder.iconView.setBackground(null);
            }
        }
    }

    /**
     * Styles the warning, age and domain texts at 10dip, single line, and adds them to the
     * wrapper. The age text is pinned to the right/end, the domain sits left of it and the warning
     * fills from the left up to the domain. Any exception is logged and update still binds.
     */
    private void modifyOtherViews(NativeViewHolder nativeViewHolder, RelativeLayout wrapperLayout, TextView warningView, TextView ageView, TextView domainView, ImageView feedBackView) {
        try {
            warningView.setSingleLine(true);
            warningView.setEllipsize(TextUtils.TruncateAt.END);
            warningView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            modifyTextStyle(warningView);
            // addView gives default params here; they are replaced further down once all three
            // views are in the wrapper.
            wrapperLayout.addView(warningView);

            ageView.setSingleLine(true);
            ageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            modifyTextStyle(ageView);
            wrapperLayout.addView(ageView);

            domainView.setSingleLine(true);
            domainView.setEllipsize(TextUtils.TruncateAt.END);
            domainView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            modifyTextStyle(domainView);
            wrapperLayout.addView(domainView);

            ViewGroup adChoicesView = nativeViewHolder.adChoicesContainerView;
            if (adChoicesView != null) {
                // Cleared first so a repeated render doesn't stack feedback images.
                adChoicesView.removeAllViews();
                nativeViewHolder.adChoicesContainerView.addView(feedBackView);
                // 15dip in pixels, e.g. 45px at density 3.0; the same pixel value is used for the
                // elevation.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                feedBackView.setLayoutParams(layoutParams);
                feedBackView.setElevation(size);
            }

            RelativeLayout.LayoutParams idParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            idParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            idParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            // The LEFT_OF rules need the ids generated in update; the warning text has no id
            // because no rule refers to it.
            idParams.addRule(RelativeLayout.LEFT_OF, domainView.getId());
            warningView.setLayoutParams(idParams);

            RelativeLayout.LayoutParams domainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            domainParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            domainParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            // The 10 is raw pixels, not dip; these params go to the age view.
            domainParams.leftMargin = 10;
            ageView.setLayoutParams(domainParams);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.LEFT_OF, ageView.getId());
            domainView.setLayoutParams(layoutParams);

            ViewGroup container = nativeViewHolder.ydAdContainer;
            // Without a ydAdContainer the wrapper is never attached, though its views are still
            // handed to the binder.
            if (container != null) {
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(wrapperLayout);
            }
        } catch (Exception e) {
            Logger.e(TAG, "modifyOtherViews exception", e);
        }
    }

    private void modifyTextStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        // White text with a semi-transparent black shadow: radius 4, offset 2px down.
        textView.setTextColor(Color.parseColor(YANDEX_TEXT_COLOR));
        textView.setShadowLayer(4f, 0f, 2f, Color.parseColor(YANDEX_TEXT_SHADOW_COLOR));
    }

    /**
     * Creates the views the SDK fills (icon image, media view, texts, feedback image). It pairs
     * them with the holder's title, body, call-to-action and sponsored views in one binder, then
     * binds on the UI thread.
     */
    private void update(NativeViewHolder nativeViewHolder, INativeAd nativeAd, NativeAdView nativeAdView, View adView) {
        ImageView adImage = new ImageView(nativeAdView.getContext());
        adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ViewGroup iconView = nativeViewHolder.iconView;
        if (iconView != null) {
            // The holder's icon and media slots are emptied so each render holds only the new
            // view.
            iconView.removeAllViews();
            nativeViewHolder.iconView.addView(adImage);
        }

        MediaView mediaView = new MediaView(nativeAdView.getContext());
        ViewGroup adMediaView = nativeViewHolder.mediaView;
        if (adMediaView != null) {
            adMediaView.removeAllViews();
            nativeViewHolder.mediaView.addView(mediaView);
        }

        RelativeLayout wrapperLayout = new RelativeLayout(nativeAdView.getContext());
        TextView warningView = new TextView(nativeAdView.getContext());
        TextView ageView = new TextView(nativeAdView.getContext());
        ageView.setId(View.generateViewId());
        TextView domainView = new TextView(nativeAdView.getContext());
        domainView.setId(View.generateViewId());
        ImageView feedBackView = new ImageView(nativeAdView.getContext());

        modifyOtherViews(nativeViewHolder, wrapperLayout, warningView, ageView, domainView, feedBackView);

        // The binder is rooted at the new NativeAdView and built now, but the ad is bound only in
        // the posted task.
        NativeAdViewBinder nativeAdViewBinder = new NativeAdViewBinder.Builder(nativeAdView)
                .setIconView(adImage)
                .setMediaView(mediaView)
                .setTitleView(nativeViewHolder.titleView)
                .setBodyView(nativeViewHolder.summaryView)
                .setCallToActionView(nativeViewHolder.callToActionView)
                .setSponsoredView(nativeViewHolder.adx)
                .setAgeView(ageView)
                .setWarningView(warningView)
                .setDomainView(domainView)
                .setFeedbackView(feedBackView).build();
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    NativeAd nativeAd1 = (NativeAd) nativeAd.getAdObject();
                    nativeAd1.bindNativeAd(nativeAdViewBinder);
                    // Must follow bindNativeAd, since only binding sets the icon drawable it
                    // inspects.
                    modifyIfNoIconFill(nativeViewHolder, adImage);
                    nativeAdView.setVisibility(View.VISIBLE);
                } catch (NativeAdException e) {
                    Logger.e(TAG, "Bind yandexNativeAd exception", e);
                    nativeAdView.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                }
            }
        });
    }
}
