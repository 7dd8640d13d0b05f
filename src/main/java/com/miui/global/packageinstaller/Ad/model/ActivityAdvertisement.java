/*
 * Builds an activity-style ad from a JSON config and shows it in one of two ways: it inflates the
 * app's own layout, or it attaches a native view supplied by the ad SDK. createAdvertisement fills
 * the fields that createView later reads. createView and createAndAttachView each set the shared
 * AdStateManager activity-showing flag, to false for the inflated layout and to true for the SDK
 * view. The CTA button sends its clicks to onClick, which opens the configured URL and reports the
 * click, while hideAds collapses the container stored by createAndAttachView.
 */
package com.miui.global.packageinstaller.Ad.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.global.packageinstaller.R;
import com.miui.global.packageinstaller.widget.CornerView;
import com.xiaomi.miglobaladsdk.nativead.api.ICustomAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import report.AdReporter;

import utils.ViewUtils;
import utils.DrawableUtils;
import utils.ImageLoader;
import utils.BrowserUtils;

import org.json.JSONObject;

import state.AdStateManager;

public class ActivityAdvertisement extends Advertisement {
    private static final String TAG = "ActivityAdvertisement";

    private String buttonColor2;
    private String btnBgColorOpenN2;
    private String btnBgColorOpenP2;

    /**
     * Missing keys come back from optString as empty strings and from optInt as 0, so a sparse
     * object still yields a usable ad; a null object yields one with every field left unset. The
     * image slots are positional: createView loads index 0 into the icon and index 1 into the
     * large template-10001 image, and index 2 is always null.
     */
    public static Advertisement createAdvertisement(String adStyle, JSONObject object){
        ActivityAdvertisement activityAdvertisement = new ActivityAdvertisement();
        if(object !=null) {
            activityAdvertisement.setDataId(object.optString("dataId"));
            activityAdvertisement.setTemplate(object.optInt("template"));
            activityAdvertisement.setIsShowActivity(object.optBoolean("isShowActivity", false));
            activityAdvertisement.setButton(object.optString("button"));
            activityAdvertisement.setButtonColor(object.optString("buttonColor"));
            activityAdvertisement.setBrowserOpen(object.optBoolean("browserOpen"));
            activityAdvertisement.setTitle(object.optString("title"));
            activityAdvertisement.setSummary(object.optString("summary"));
            String mImg = object.optString("img");
            String mImages = object.optString("images");
            Log.d(TAG,"imgs="+mImages);
            activityAdvertisement.setCta(object.optString("url"));
            activityAdvertisement.setMultiImgUrls(new String[]{mImg,mImages,null});

            activityAdvertisement.setButtonColor2(object.optString("buttonColor2"));
            activityAdvertisement.setBtnBgColorOpenN2(object.optString("btnBgColorOpenN2"));
            activityAdvertisement.setBtnBgColorOpenP2(object.optString("btnBgColorOpenP2"));
        }
        return activityAdvertisement;
    }

    /**
     * Stores the container so hideAds can collapse it later, and marks an SDK activity ad as
     * showing. Returns null when nativeAd is null; otherwise the bean carries the SDK view and
     * whether it took the banner path.
     */
    @Override
    public AdViewBean createAndAttachView(INativeAd nativeAd, View layout_ads) {
        this.layout_ads = layout_ads;
        AdStateManager.getInstance().setActivityShowing(true);
        if (nativeAd != null) {
            boolean isBannerAd = false;
            View adView;

            // The banner path needs both the custom-ad interface and the SDK's banner flag; the
            // SDK then draws straight into layout_ads and the format type is recorded as banner.
            if (nativeAd instanceof ICustomAd && nativeAd.isBannerAd()) {
                Log.d(TAG, "showBannerView ! ");
                ICustomAd customAd = (ICustomAd) nativeAd;
                customAd.showBannerView(layout_ads);
                customAd.setBannerClosedListener(new INativeAd.IOnBannerClosedListener() {
                    @Override
                    public void onBannerClosed() {
                        Log.d(TAG, "onBannerClosed ! ");
                    }
                });
                adView = nativeAd.getAdView();
                isBannerAd = true;
                Log.d(TAG, "activity ad view: " + adView);
                setADFormatType(Advertisement.AD_FORMAT.ACTIVITY_AD_BANNER.name());
            } else {
                adView = nativeAd.getAdView();
                // A user can dislike a non-banner ad, which collapses the whole container through
                // hideAds; this relies on layout_ads having been stored at the top of this method.
                nativeAd.setOnAdDislikedListener(new INativeAd.IOnAdDislikedListener() {
                    @Override
                    public void onAdDisliked(INativeAd nativeAd, int feedbackId) {
                        hideAds();
                    }
                });
                Log.d(TAG, "activity ad view: " + adView);
                setADFormatType(Advertisement.AD_FORMAT.ACTIVITY_AD_OTHER.name());
            }
            return new AdViewBean(adView, isBannerAd);
        }
        return null;
    }

    /**
     * Inflates the app's own layout and fills it from the parsed fields, clearing the
     * activity-showing flag first because no SDK view is in place. When isShowActivity is false
     * the container is hidden and null is returned, so callers must handle a null view.
     */
    @Override
    public View createView(Context context, View layout_ads) {
        int layoutId;
        Log.d(TAG, "ActivityAdvertisment createView");
        AdStateManager.getInstance().setActivityShowing(false);
        if (!getIsShowActivity()) {
            layout_ads.setVisibility(View.GONE);
            Log.d(TAG, "Activity not show");
            return null;
        }
        // Every template except 10005 gets the 10001 layout, including the 0 that a missing
        // "template" key produces.
        if (this.template == 10001 || this.template != 10005) {
            layoutId = R.layout.ad_activity_template_10001;
        } else {
            layoutId = R.layout.ad_activity_template_10005;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        TextView title = view.findViewById(R.id.ad_title);
        TextView summary = view.findViewById(R.id.ad_summary);
        Button cta_btn = view.findViewById(R.id.ad_cta_btn);
        ImageView icon = view.findViewById(R.id.ad_icon);
        // The close control lives in the outer container, not in the inflated view, and is hidden
        // for this ad style.
        layout_ads.findViewById(R.id.ad_close).setVisibility(View.INVISIBLE);
        // A color string that Color.parseColor cannot read makes it throw, and the button then
        // keeps its layout text color.
        if(!TextUtils.isEmpty(this.getButtonColor())) {
            try {
                cta_btn.setTextColor(Color.parseColor(this.getButtonColor()));
            } catch (IllegalArgumentException e) {
                //ignore
            }
        }
        // The gradient background, with 3dp corners, is applied only when both colors are present;
        // if either fails to parse, the layout's own background stays.
        if(!TextUtils.isEmpty(this.getBtnBgColorOpenN2()) && !TextUtils.isEmpty(this.getBtnBgColorOpenP2())) {
            try{
                int nColor2 = Color.parseColor(this.getBtnBgColorOpenN2());
                int pColor2 = Color.parseColor(this.getBtnBgColorOpenP2());
                Drawable drawable = DrawableUtils.createGradientDrawable(ViewUtils.dpToPx(context, 3.0F), nColor2, pColor2);
                cta_btn.setBackground(drawable);
            }catch (Exception e){
                //ignore
            }
        }
        // Empty texts leave the layout's default text in place rather than blanking it.
        if (!TextUtils.isEmpty(this.getTitle())) {
            title.setText(this.getTitle());
        }
        if (!TextUtils.isEmpty(this.getButton())) {
            cta_btn.setText(this.getButton());
        }
        if (!TextUtils.isEmpty(this.getSummary())) {
            summary.setText(this.getSummary());
        }
        String[] imgUrls = getMultiImgUrls();
        if(imgUrls!=null ) {
            ImageLoader.load(getMultiImgUrls()[0], icon, ImageLoader.OPTION_CENTER_CROP);
            // The second image and the corner decorations need the template to be exactly 10001,
            // so a template of 0 gets the 10001 layout with only the icon loaded.
            if (this.template == 10001 && imgUrls.length > 1) {
                CornerView color_cv_left = view.findViewById(R.id.cv_left_bottom);
                CornerView color_cv_right = view.findViewById(R.id.cv_right_top);
                CornerView color_cv_bottom = view.findViewById(R.id.cv_right_bottom);

                color_cv_left.setType(2);
                color_cv_right.setType(3);
                color_cv_bottom.setType(4);

                ImageView img = view.findViewById(R.id.ad_img);
                ImageLoader.load(getMultiImgUrls()[1], img, ImageLoader.OPTION_FIT_XY);
            }
        }
        cta_btn.setOnClickListener(this);
        return view;
    }

    protected void hideAds() {
        Log.d(TAG, "hideAds");
        this.layout_ads.setVisibility(View.GONE);
    }

    /**
     * The base click handling runs first. For the CTA button only, the URL opens when BrowserUtils
     * reports a browser installed, and the click is reported either way.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ad_cta_btn) {
            Context cxt = v.getContext();
            if (BrowserUtils.isInstalled(cxt)) {
                BrowserUtils.openUrl(cxt, this.getCta());
            }
            AdReporter.report(this.getDataId(), this.getTemplate(), ViewUtils.getPosition());
        }
    }

    public String getButtonColor2() {
        return buttonColor2;
    }

    public void setButtonColor2(String buttonColor2) {
        this.buttonColor2 = buttonColor2;
    }

    public String getBtnBgColorOpenN2() {
        return btnBgColorOpenN2;
    }

    public void setBtnBgColorOpenN2(String btnBgColorOpenN2) {
        this.btnBgColorOpenN2 = btnBgColorOpenN2;
    }

    public String getBtnBgColorOpenP2() {
        return btnBgColorOpenP2;
    }

    public void setBtnBgColorOpenP2(String btnBgColorOpenP2) {
        this.btnBgColorOpenP2 = btnBgColorOpenP2;
    }
}
