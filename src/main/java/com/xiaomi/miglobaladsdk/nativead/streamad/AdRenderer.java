package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.config.StyleConfigResponse;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.utils.Logger;

import java.util.Map;

/**
 * Draws an ad network's ad into a template view; each adapter brings its own. The base applies
 * the placement's style attributes (from StyleConfigResponse, keyed "title", "summary", "cta",
 * "icon", "img" for the media and "adx" for the close mark) to the template's views.
 */
public abstract class AdRenderer {
    /** The attributes of the placement being rendered; subclasses set them in renderAdView. */
    protected Map<String, StyleConfigResponse.Attribute> mAttributes;

    public abstract View createAdView(Context context, NativeViewBinder nativeViewBinder);

    public abstract void renderAdView(View view, INativeAd nativeAd, Map<String, StyleConfigResponse.Attribute> attributes);

    public abstract boolean supports(INativeAd nativeAd);

    /** Moves template views for networks that need another layout; none by default. */
    protected void modifyLocation(NativeViewHolder holder) {
    }

    private StyleConfigResponse.Attribute attr(String key) {
        return mAttributes == null ? null : mAttributes.get(key);
    }

    /** Applies text sizes, colours and weights and the icon size; returns the media strategy. */
    protected String modifyViewAttributes(NativeViewHolder holder) {
        if (holder == null) {
            return null;
        }
        styleText(holder.titleView, attr("title"));
        styleText(holder.summaryView, attr("summary"));
        StyleConfigResponse.Attribute cta = attr("cta");
        styleText(holder.callToActionView, cta);
        if (cta != null && holder.callToActionView != null && !TextUtils.isEmpty(cta.btnColor)) {
            holder.callToActionView.setBackgroundColor(parse(cta.btnColor));
        }
        StyleConfigResponse.Attribute icon = attr("icon");
        if (icon != null && icon.size > 0 && holder.iconView != null && holder.iconView.getLayoutParams() != null) {
            holder.iconView.getLayoutParams().width = icon.size;
            holder.iconView.getLayoutParams().height = icon.size;
        }
        StyleConfigResponse.Attribute media = attr("img");
        return media == null ? null : media.strategy;
    }

    /** The same attributes, for app-open templates. */
    protected void modifyOpenAdView(NativeViewHolder holder, Context context) {
        modifyViewAttributes(holder);
    }

    private static void styleText(TextView view, StyleConfigResponse.Attribute attribute) {
        if (view == null || attribute == null) {
            return;
        }
        if (attribute.size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, attribute.size);
        }
        String color = !TextUtils.isEmpty(attribute.fontColor) ? attribute.fontColor : attribute.color;
        if (!TextUtils.isEmpty(color)) {
            view.setTextColor(parse(color));
        }
        if (attribute.bold) {
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
        }
    }

    private static int parse(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Logger.w("AdRenderer", "bad colour " + color);
            return Color.BLACK;
        }
    }

    /** 0: the close mark stays in the template; 1: it goes over the media. */
    protected int getAdxLocation() {
        StyleConfigResponse.Attribute adx = attr("adx");
        if (adx == null || TextUtils.isEmpty(adx.strategy)) {
            return 0;
        }
        try {
            return Integer.parseInt(adx.strategy);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The close mark to put over the media when the style places it there, else null. */
    protected View extraContentViewAdd(ViewGroup mediaView) {
        if (mediaView == null || getAdxLocation() != 1) {
            return null;
        }
        TextView mark = new TextView(mediaView.getContext());
        mark.setText(R.string.ad_close_sdk);
        mark.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return mark;
    }

    protected int getMediaMarginLeft() {
        StyleConfigResponse.Attribute media = attr("img");
        return media == null ? 0 : media.marginLeft;
    }

    protected float getMediaRadius() {
        StyleConfigResponse.Attribute media = attr("img");
        return media == null ? 0 : media.radius;
    }

    /** An element takes clicks unless its attribute turns interaction off. */
    private boolean clickable(View view, String key) {
        StyleConfigResponse.Attribute attribute = attr(key);
        return view != null && (attribute == null || attribute.interaction);
    }

    protected boolean isTitleClickable(TextView view) {
        return clickable(view, "title");
    }

    protected boolean isSummaryClickable(TextView view) {
        return clickable(view, "summary");
    }

    protected boolean isMediaClickable(FrameLayout view) {
        return clickable(view, "img");
    }

    protected boolean isIconClickable(View view) {
        return clickable(view, "icon");
    }

    /** The close mark dislikes the ad. */
    protected void setAdxClickListener(final Context context, final INativeAd nativeAd, NativeViewHolder holder) {
        if (holder == null || holder.adx == null || nativeAd == null) {
            return;
        }
        holder.adx.setOnClickListener(v -> nativeAd.dislikeAndReport(context));
    }
}
