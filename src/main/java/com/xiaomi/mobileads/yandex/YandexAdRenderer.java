/*
 * Renders a Yandex native ad into a layout inflated from the binder's layout id. createAdView
 * inflates that layout and resets the per-view holder cache. renderAdView then finds or builds a
 * NativeViewHolder for the view, restyles it, and has update create the Yandex icon, media,
 * warning, age, domain and feedback views. insertNativeAdView then wraps the root's first child in
 * a NativeAdView. The bind to the Yandex NativeAd is posted to the UI thread, and whether it
 * succeeds decides if the ad view and root are shown or hidden. createAdView must run before
 * renderAdView, because it sets the binder, cache and context that the later calls read.
 */
package com.xiaomi.mobileads.yandex;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

public class YandexAdRenderer extends AdRenderer {
    private final static String TAG = "YandexAdRenderer";
    private static final String YANDEX_TEXT_COLOR = "#FFFFFF";
    private static final String YANDEX_TEXT_SHADOW_COLOR = "#80000000";
    private static final String ADX_COLOR = "#C3C3C3";
    private NativeViewBinder mNativeViewBinder;
    /**
     * Holders cached per inflated view, so rendering into the same view again reuses its holder.
     * Weak keys let an entry drop out once its view is no longer referenced.
     */
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    /**
     * Set in createAdView; used for dp-to-pixel conversion and for the adx click listener.
     */
    private Context mContext;

    /**
     * Moves the root's first child inside the NativeAdView and adds the NativeAdView back to the
     * root, appended as its last child. The child's width, height and margins go to the wrapper,
     * and the child's own margins are zeroed so the spacing is not applied twice. Only a
     * RelativeLayout root is handled; any other root just logs a warning, and a root with no
     * children is left untouched.
     */
    private static void insertNativeAdView(NativeAdView nativeAdView, View root) {
        if (root instanceof RelativeLayout) {
            try {
                RelativeLayout relativeLayout = (RelativeLayout) root;
                View childView = relativeLayout.getChildAt(0);
                if (childView != null) {
                    // If the child's params are not RelativeLayout params, the cast throws and the
                    // catch below logs it.
                    RelativeLayout.LayoutParams originalParams = (RelativeLayout.LayoutParams) childView.getLayoutParams();
                    ViewGroup.MarginLayoutParams marginParams = new RelativeLayout.LayoutParams(originalParams.width,
                            originalParams.height);
                    marginParams.setMargins(
                            originalParams.leftMargin,
                            originalParams.topMargin,
                            originalParams.rightMargin,
                            originalParams.bottomMargin);
                    nativeAdView.setLayoutParams(marginParams);

                    originalParams.setMargins(0, 0, 0, 0);
                    relativeLayout.removeView(childView);
                    nativeAdView.addView(childView);
                    relativeLayout.addView(nativeAdView);
                }

            } catch (Exception e) {
                Logger.e(TAG, "Couldn't add yandex native ad view. error:", e);
            }
            return;
        }

        Logger.w(TAG, "Couldn't add yandex native ad view. Wrapping view not found.");
    }

    /**
     * Sets the ad container's left and right margins to the same getMediaMarginLeft value, editing
     * its existing params in place. If those params are not RelativeLayout params, the cast fails
     * and the error is only logged.
     */
    private void modifyContainerAttr(NativeViewHolder viewHolder) {
        try {
            RelativeLayout.LayoutParams mediaParams = (RelativeLayout.LayoutParams) viewHolder.adContainer.getLayoutParams();
            int containerSpace = getMediaMarginLeft();
            mediaParams.leftMargin = containerSpace;
            mediaParams.rightMargin = containerSpace;
        } catch (Exception e) {
            Logger.w(TAG, "modifyContainerAttr error : " + e);
        }
    }

    /**
     * Runs after bindNativeAd, so the image's drawable shows whether the bind filled the icon. If
     * the icon is empty or its container is GONE, the container is made visible but shrunk to 1x1
     * px with no background. It stays in the hierarchy without being seen.
     */
    private void modifyIfNoIconFill(NativeViewHolder viewHolder, ImageView iconImage) {
        if (viewHolder.iconView == null) {
            return;
        }
        boolean noIconFill = iconImage != null && iconImage.getDrawable() == null;
        if (noIconFill || viewHolder.iconView.getVisibility() == View.GONE) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.iconView.getLayoutParams().width = 1;
            viewHolder.iconView.getLayoutParams().height = 1;
            viewHolder.iconView.setBackground(null);
        }
    }

    private void modifyOtherViews(NativeViewHolder viewHolder, RelativeLayout topContainer, TextView warningText,
                                  TextView ageText,
                                  TextView domainText,
                                  ImageView feedViewView) {
        try {
            warningText.setSingleLine(true);
            warningText.setEllipsize(TextUtils.TruncateAt.END);
            warningText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            modifyTextStyle(warningText);
            topContainer.addView(warningText);

            ageText.setSingleLine(true);
            ageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            modifyTextStyle(ageText);
            topContainer.addView(ageText);

            domainText.setSingleLine(true);
            domainText.setEllipsize(TextUtils.TruncateAt.END);
            domainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            modifyTextStyle(domainText);
            topContainer.addView(domainText);

            if (viewHolder.adChoicesContainerView != null) {
                viewHolder.adChoicesContainerView.removeAllViews();
                viewHolder.adChoicesContainerView.addView(feedViewView);
                // The 15dp size is converted to pixels and truncated. At density 2.0 that gives 30
                // px, used for both width and height and also as the elevation.
                int feedbackViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, mContext.getResources().getDisplayMetrics());
                LinearLayout.LayoutParams linearLayoutParams
                        = new LinearLayout.LayoutParams(feedbackViewWidth, feedbackViewWidth);
                feedViewView.setLayoutParams(linearLayoutParams);
                feedViewView.setElevation(feedbackViewWidth);
            }

            RelativeLayout.LayoutParams warningTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Both the LEFT and the START rules are set so the anchoring also holds in
            // right-to-left layouts.
            warningTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            warningTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            // LEFT_OF needs domainText to have an id, which update assigns with generateViewId
            // before calling here. ageText needs one too, for the rule on domainText below.
            warningTextLayoutParams.addRule(RelativeLayout.LEFT_OF, domainText.getId());
            warningText.setLayoutParams(warningTextLayoutParams);

            RelativeLayout.LayoutParams ageTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ageTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            ageTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            // This margin is 10 raw pixels, not dp.
            ageTextLayoutParams.leftMargin = 10;
            ageText.setLayoutParams(ageTextLayoutParams);

            RelativeLayout.LayoutParams domainTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            domainTextLayoutParams.addRule(RelativeLayout.LEFT_OF, ageText.getId());
            domainText.setLayoutParams(domainTextLayoutParams);

            if (viewHolder.ydAdContainer != null) {
                viewHolder.ydAdContainer.setVisibility(View.VISIBLE);
                viewHolder.ydAdContainer.removeAllViews();
                viewHolder.ydAdContainer.addView(topContainer);
                modifyYandexBackGround(viewHolder.ydAdContainer);
                modifyContainerAttr(viewHolder);
            }
            if (viewHolder.adx != null) {
                viewHolder.adx.setBackground(null);
                // Shows a multiplication sign padded with two spaces on each side, sized to its
                // text.
                viewHolder.adx.setText("  " + "\u00D7" + "  ");
                viewHolder.adx.setTextColor(Color.parseColor(ADX_COLOR));
                viewHolder.adx.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (viewHolder.ady != null) {
                viewHolder.ady.setVisibility(View.VISIBLE);
                viewHolder.ady.setMaxEms(4);
            }
            // The call-to-action view is shrunk to 1x1 only when it exists and is GONE. Otherwise
            // the method returns, and since this is the last step nothing is skipped.
            if (viewHolder.callToActionView == null ||
                    viewHolder.callToActionView.getVisibility() != View.GONE) {
                return;
            }
            viewHolder.callToActionView.getLayoutParams().width = 1;
            viewHolder.callToActionView.getLayoutParams().height = 1;
            viewHolder.callToActionView.setBackground(null);
        } catch (Exception e) {
            Logger.e(TAG, "modifyOtherViews exception", e);
        }
    }

    private void modifyTextStyle(TextView textView) {
        if (textView == null) {
            return;
        }
        // White text with a shadow of radius 4 offset 2 px downward, so the labels stay readable
        // over the ad content.
        textView.setTextColor(Color.parseColor(YANDEX_TEXT_COLOR));
        textView.setShadowLayer(4.0f, 0.0f, 2f, Color.parseColor(YANDEX_TEXT_SHADOW_COLOR));
    }

    private void modifyYandexBackGround(View view) {
        if (view == null) return;
        try {
            // A background that is not a GradientDrawable makes this cast throw; the catch below
            // logs it.
            GradientDrawable drawable = (GradientDrawable) view.getBackground();
            if (drawable != null) {
                float corner = getMediaRadius();
                // Radii come in (x, y) pairs in the order top-left, top-right, bottom-right,
                // bottom-left. The top corners stay square and only the bottom two are rounded by
                // getMediaRadius.
                drawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, corner, corner, corner, corner});
            }
        } catch (Exception e) {
            Logger.e(TAG, "modifyYandexBackGround error", e);
        }
    }

    /**
     * Builds the Yandex views inside the holder's containers, then builds a NativeAdViewBinder
     * around adView and posts the bind to the UI thread. setAdxClickListener is called right after
     * posting, without waiting for the bind.
     */
    private void update(NativeViewHolder viewHolder, INativeAd nativeAd, NativeAdView adView, View root) {
        ImageView imageView = new ImageView(adView.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (viewHolder.iconView != null) {
            viewHolder.iconView.removeAllViews();
            viewHolder.iconView.addView(imageView);
        }

        final MediaView yandexMediaView = new MediaView(adView.getContext());
        if (viewHolder.mediaView != null) {
            // Called before the media container is cleared, so it sees the container's current
            // content. The view it returns is added back after the Yandex MediaView.
            View extraContentView = extraContentViewAdd(viewHolder.mediaView);
            viewHolder.mediaView.removeAllViews();
            viewHolder.mediaView.addView(yandexMediaView);
            if (extraContentView != null) {
                viewHolder.mediaView.addView(extraContentView);
            }
        }

        final RelativeLayout viewContainer = new RelativeLayout(adView.getContext());
        TextView warningText = new TextView(adView.getContext());
        TextView ageText = new TextView(adView.getContext());
        // Ids are needed because modifyOtherViews anchors layout rules to the age and domain
        // views. The warning view is never an anchor, so it gets no id.
        ageText.setId(View.generateViewId());
        TextView domainText = new TextView(adView.getContext());
        domainText.setId(View.generateViewId());
        ImageView feedViewView = new ImageView(adView.getContext());

        modifyOtherViews(viewHolder, viewContainer, warningText, ageText, domainText, feedViewView);

        // Combines the holder's own title, summary, call-to-action and ady views with the views
        // created above. The binder is attached to adView, which wraps the root's content only
        // after insertNativeAdView runs.
        final NativeAdViewBinder nativeAdViewBinder = new NativeAdViewBinder
                .Builder(adView)
                .setIconView(imageView)
                .setMediaView(yandexMediaView)
                .setTitleView(viewHolder.titleView)
                .setBodyView(viewHolder.summaryView)
                .setCallToActionView(viewHolder.callToActionView)
                .setSponsoredView(viewHolder.ady)
                .setAgeView(ageText)
                .setWarningView(warningText)
                .setDomainView(domainText)
                .setFeedbackView(feedViewView)
                .build();

        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only NativeAdException is caught. When it happens, both the ad view and the root
                // are hidden, so a partly bound ad does not stay on screen.
                try {
                    ((NativeAd) nativeAd.getAdObject()).bindNativeAd(nativeAdViewBinder);
                    modifyIfNoIconFill(viewHolder, imageView);
                    // if successfully bindNativeAd, show ad view.
                    adView.setVisibility(View.VISIBLE);
                } catch (NativeAdException e) {
                    Logger.e(TAG, "Bind yandexNativeAd exception", e);
                    // if failed bindNativeAd, hide ad view.
                    adView.setVisibility(View.GONE);
                    root.setVisibility(View.GONE);
                }
            }
        });

        setAdxClickListener(mContext, nativeAd, viewHolder);
    }

    /**
     * Each call replaces the binder and context and starts a new holder map, so holders cached by
     * earlier calls are dropped. Inflating with a null parent means the layout's root layout_
     * attributes are not applied.
     */
    @Override
    public View createAdView(Context activity, NativeViewBinder nativeViewBinder) {
        Logger.i(TAG, "createAdView");
        mNativeViewBinder = nativeViewBinder;
        mViewHolderMap = new WeakHashMap<>();
        mContext = activity;
        return LayoutInflater.from(activity).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(View view, INativeAd nativeAd, Map<String, StyleConfigResponse.Attribute> attributes) {
        Logger.i(TAG, "renderAdView");
        // Stored before the null-map check, so the attributes are recorded even when rendering
        // stops early.
        mAttributes = (Map<String, StyleConfigResponse.Attribute>) (Map) attributes;
        if (mViewHolderMap == null) {
            Logger.w(TAG, "ViewHolderMap is null");
            return;
        }
        NativeViewHolder viewHolder = mViewHolderMap.get(view);
        if (viewHolder == null) {
            // fromAdViewBinder may yield null, which the check below handles; a null result is
            // cached as well.
            viewHolder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, viewHolder);
        }

        if (viewHolder == null) {
            Logger.w(TAG, "NativeViewHolder is null");
            return;
        }

        final NativeAdView yandexAdView = new NativeAdView(view.getContext());

        // first modify the NativeViewHolder
        modifyViewAttributes(viewHolder);
        // then update the modified NativeViewHolder
        update(viewHolder, nativeAd, yandexAdView, view);
        // Runs after update so the binder already references adView. With a root that is not a
        // RelativeLayout, adView never enters the view hierarchy.
        insertNativeAdView(yandexAdView, view);

        nativeAd.registerViewForInteraction(viewHolder.mainView);
    }

    @Override
    public boolean supports(INativeAd nativeAd) {
        // Throws on a null ad instead of returning false. It returns true only when the wrapped
        // object is a Yandex NativeAd.
        if (nativeAd == null) throw new NullPointerException("YandexAdRenderer supports: nativeAd is null!");
        return nativeAd.getAdObject() instanceof NativeAd;
    }
}
