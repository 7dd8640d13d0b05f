/*
 * Renders a Google Mobile Ads native ad into the layout named by a NativeViewBinder. createAdView
 * inflates that layout and starts a fresh view-holder cache, so renderAdView must follow it; if it
 * has not run, rendering logs and returns. renderAdView gets or builds a NativeViewHolder for the
 * view. update then fills the title, body, media, icon and call-to-action and registers each one
 * on a new NativeAdView. insertUnifiedAdView moves the layout's first child inside that
 * NativeAdView. Finally holder.mainView is registered for clicks. modifyLocation moves the adx
 * view's container according to its tag, and supports accepts only ads whose underlying object is
 * a NativeAd.
 */
package com.xiaomi.mobileads.admob;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;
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

public class AdmobAdRenderer extends AdRenderer {

    private static final String TAG = "AdmobAdRenderer";

    private static final String ADX_ICON = "icon";
    private static final String ADX_SUMMARY = "summary";

    private static final int ID_WRAPPING_FRAME = 1001;
    private static final int ID_ADMOB_NATIVE_VIEW = 1002;

    /**
     * Cache of holders keyed by inflated view; weak keys let an entry drop once its view is
     * collected, and createAdView replaces the whole map, discarding earlier holders.
     */
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    private NativeViewBinder mNativeViewBinder;
    private Context mContext;

    @Override
    public View createAdView(Context context, NativeViewBinder nativeViewBinder) {
        Logger.i(TAG, "createAdView");
        mNativeViewBinder = nativeViewBinder;
        mContext = context;
        mViewHolderMap = new WeakHashMap<>();
        return LayoutInflater.from(context).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(View view, INativeAd nativeAd, Map<String, StyleConfigResponse.Attribute> attributes) {
        // Stores the style attributes in the inherited mAttributes field before the holder is
        // styled below.
        mAttributes = (Map<String, StyleConfigResponse.Attribute>) (Map) attributes;
        Logger.i(TAG, "renderAdView");
        if (mViewHolderMap == null) {
            Logger.e(TAG, "ViewHolderMap is null");
            return;
        }
        // Reuses the holder built the first time this view was rendered, so child lookups happen
        // once per view.
        NativeViewHolder holder = mViewHolderMap.get(view);
        if (holder == null) {
            holder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, holder);
        }
        if (holder == null) {
            Logger.e(TAG, "NativeViewHolder is null");
            return;
        }
        // NativeAdView为Admob要求的native广告视图外层必须包装的视图
        NativeAdView admobView = new NativeAdView(view.getContext());
        // 根据样式属性来填充广告元素
        update(nativeAd, holder, admobView, modifyViewAttributes(holder));
        // Passing true moves the wrapped child's size and margins onto the NativeAdView, so the ad
        // keeps its place in the container.
        insertUnifiedAdView(admobView, view, /* newUI */ true);

        // 注册广告视图, 用来接收点击和跳转
        Logger.d(TAG, "LeakCanary: registerView nativeAd=" + nativeAd.getAdObject());
        // Clicks are registered on the original main view, which now sits inside the NativeAdView.
        nativeAd.registerViewForInteraction(holder.mainView);
    }

    @Override
    protected void modifyLocation(NativeViewHolder holder) {
        // A location of 0 leaves the default layout untouched.
        if (getAdxLocation() == 0) {
            return;
        }
        try {
            if (holder.adx == null) {
                return;
            }
            // Margins are changed on the adx view's parent, not on the adx view itself; a parent
            // whose params are not MarginLayoutParams throws here and is caught below.
            ViewGroup adxParent = (ViewGroup) holder.adx.getParent();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adxParent.getLayoutParams();
            layoutParams.setMarginStart(18);
            layoutParams.bottomMargin = 0;

            // The tag picks the anchor. With "icon", the parent takes the icon's bottom margin,
            // the title loses its bottom margin, the top margin is fixed at 5 and the method
            // returns early. With "summary", the summary view is the anchor. An empty or other tag
            // falls back to the title.
            String location = (String) holder.adx.getTag();
            View referenceView = holder.titleView;
            if (!TextUtils.isEmpty(location)) {
                if (ADX_ICON.equals(location)) {
                    if (holder.iconView != null) {
                        ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) holder.iconView.getLayoutParams();
                        layoutParams.bottomMargin = iconParams.bottomMargin;
                    }
                    if (referenceView != null) {
                        ViewGroup.MarginLayoutParams referenceParams = (ViewGroup.MarginLayoutParams) referenceView.getLayoutParams();
                        referenceParams.bottomMargin = 0;
                    }
                    layoutParams.topMargin = 5;
                    return;
                } else if (ADX_SUMMARY.equals(location)) {
                    referenceView = holder.summaryView;
                }
            }

            // Copies the anchor's top margin, e.g. tag "summary" with a summary topMargin of 12
            // gives the adx parent start 18, top 12, bottom 0.
            if (referenceView != null) {
                ViewGroup.MarginLayoutParams referenceParams = (ViewGroup.MarginLayoutParams) referenceView.getLayoutParams();
                layoutParams.topMargin = referenceParams.topMargin;
            }
        } catch (Exception e) {
            Logger.e(TAG, "modifyAdxLocation ab error", e);
        }
    }

    /**
     * Each asset view is filled from the ad and registered on admobView. The ad object is attached
     * last, after every asset view is set. abmiMediaType is the value returned by
     * modifyViewAttributes and chooses the media scale type.
     */
    private void update(INativeAd nativeAd, NativeViewHolder holder, NativeAdView admobView, String abmiMediaType) {
        Logger.i(TAG, "update: " + nativeAd.getAdTitle() + ", " + nativeAd);
        // 更新title
        AdRendererHelper.addTextView(holder.titleView, nativeAd.getAdTitle());
        // Registering the headline tells the ad SDK which view shows the title asset.
        admobView.setHeadlineView(holder.titleView);

        // 更新body
        AdRendererHelper.addTextView(holder.summaryView, nativeAd.getAdBody());
        admobView.setBodyView(holder.summaryView);

        // 更新主视图
        if (holder.mediaView != null) {
            // 新建MediaView用于显示主图或者视频
            MediaView mediaView = new MediaView(admobView.getContext());
            // 控件默认拉伸模式为FIT_CENTER
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);

            // 0 maps to CENTER_CROP, 1 to MATRIX and 2 to FIT_CENTER; any other integer keeps the
            // FIT_CENTER default. The string must parse as an integer.
            if (!TextUtils.isEmpty(abmiMediaType)) {
                if (Integer.valueOf(abmiMediaType) == 0) {
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                } else if (Integer.valueOf(abmiMediaType) == 1) {
                    mediaView.setImageScaleType(ImageView.ScaleType.MATRIX);
                } else if (Integer.valueOf(abmiMediaType) == 2) {
                    mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }

            // Layout params are set in a posted task, after the MediaView has been added below:
            // full width with wrapped height, or full width and height for a full-screen
            // interstitial.
            mediaView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams normalLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    FrameLayout.LayoutParams resultLayoutParams = normalLayoutParams;
                    // 处理全屏广告
                    if (nativeAd.isInterstitialAdFullScreen()) {
                        resultLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    mediaView.setLayoutParams(resultLayoutParams);
                }
            });

            // The extra adx view is obtained before the container's children are cleared.
            View adx = extraContentViewAdd(holder.mediaView);

            // 将MediaView和自定义的FrameLayout关联
            holder.mediaView.removeAllViews();
            holder.mediaView.addView(mediaView);
            if (adx != null) {

                // Added after the MediaView, so it is drawn above it in the container.
                holder.mediaView.addView(adx);
            }
            admobView.setMediaView(mediaView);
        }

        // 新建图标ImageView, 用于加载图标
        ImageView iconView = new ImageView(admobView.getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (holder.iconView != null) {
            holder.iconView.removeAllViews();
            holder.iconView.addView(iconView);
        }

        AdRendererHelper.addCtaButton(holder.callToActionView, nativeAd.getAdCallToAction());
        admobView.setCallToActionView(holder.callToActionView);
        // 在自定义的FrameLayout上填充icon
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The icon image is loaded from its URL in a task posted to the UI thread.
                AdRendererHelper.loadImageView(iconView, nativeAd.getAdIconUrl());
            }
        });

        // 将FrameLayout赋值给AdmobNativeAdView对象
        admobView.setIconView(holder.iconView);
        // The cast holds because supports only accepts ads whose object is a NativeAd.
        admobView.setNativeAd((NativeAd) nativeAd.getAdObject());

        setAdxClickListener(mContext, nativeAd, holder);
    }

    /**
     * Works only when contentAdView is a RelativeLayout, and only its child at index 0 is wrapped;
     * other children stay where they are.
     */
    public static void insertUnifiedAdView(NativeAdView admobView, View contentAdView, boolean newUI) {
        if (contentAdView instanceof RelativeLayout) {
            try {

                admobView.setId(ID_ADMOB_NATIVE_VIEW);

                RelativeLayout adNativeAdViewContainer = (RelativeLayout) contentAdView;
                View originalChildView = adNativeAdViewContainer.getChildAt(0); // Get wrapping frame
                if (originalChildView != null) {
                    // With newUI, only width, height and margins are copied onto new params, not
                    // RelativeLayout rules. The child's own margins are then zeroed so the spacing
                    // is not applied twice. For example, child margins 16,8,16,8 move to the
                    // NativeAdView and the child gets 0,0,0,0.
                    if (newUI) {
                        RelativeLayout.LayoutParams origianLayoutParams = (RelativeLayout.LayoutParams) originalChildView.getLayoutParams();
                        RelativeLayout.LayoutParams layoutLayoutParams = new RelativeLayout.LayoutParams(origianLayoutParams.width, origianLayoutParams.height);
                        layoutLayoutParams.setMargins(origianLayoutParams.leftMargin, origianLayoutParams.topMargin, origianLayoutParams.rightMargin, origianLayoutParams.bottomMargin);
                        admobView.setLayoutParams(layoutLayoutParams);
                        origianLayoutParams.setMargins(0, 0, 0, 0);
                    } else {
                        admobView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // The child must leave its old parent before addView, since a view that
                    // already has a parent cannot be added elsewhere.
                    adNativeAdViewContainer.removeView(originalChildView);
                    admobView.addView(originalChildView);
                    adNativeAdViewContainer.addView(admobView);
                }
            } catch (Exception e) {
                Logger.e(TAG, "Couldn't add Admob native ad view. error:", e);
            }
        } else {
            Logger.e(TAG, "Couldn't add Admob native ad view. Wrapping view not found.");
        }
    }

    @Override
    public boolean supports(INativeAd nativeAd) {
        // A null ad throws instead of returning false.
        if (nativeAd == null) {
            throw new NullPointerException("AdmobAdRenderer supports: nativeAd is null!");
        }
        return nativeAd.getAdObject() instanceof NativeAd;
    }
}
