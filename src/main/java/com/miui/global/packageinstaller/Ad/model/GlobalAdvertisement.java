/*
 * Wraps one loaded native ad, kept in object, and builds its on-screen views for the installer.
 * createAndAttachView stores the ad and its outer container, lets the SDK draw banner ads
 * directly, and otherwise returns the SDK's own view with a dislike listener that hides the
 * container. createView and createAppContent instead inflate a local layout, chosen from the ad
 * type and template, fill it from the inherited getters and register its clickable views with the
 * ad. Both of these turn whole-area clicks off in NativeAdManager, and onAdDisliked hides
 * layout_ads only while that flag is off, posting through mCloseView. reportPV and resetPV share a
 * static list so each source is reported at most once until the list is reset.
 */
package com.miui.global.packageinstaller.Ad.model;

import app.ad.NativeAdManager;

import app.analytics2.InstallerStats;

import app.helper.ImageLoaderUtils;

import app.helper.NetworkUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.miui.global.packageinstaller.widget.CornerView;
import com.my.target.nativeads.views.MediaAdView;
import com.my.target.nativeads.views.NativeAdContainer;
import com.xiaomi.miglobaladsdk.nativead.api.ICustomAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;

import java.util.ArrayList;
import java.util.List;

import app.base.ColorIds;
import app.base.DrawableIds;
import app.base.LayoutIds;
import app.base.ViewIds;

public class GlobalAdvertisement extends Advertisement implements NativeAdManager.DislikeListener {

    private static final String TAG = "GlobalAdvertisement";

    protected String adPositionId;
    /**
     * The SDK ad this wrapper renders, set by createAndAttachView or setObject. Both view builders
     * read it as INativeAd and return null while it is null; transient keeps it out of default
     * Java serialization.
     */
    protected transient Object object;

    // PV上报去重
    private static List<String> pvList = new ArrayList<String>();

    // 标识全球广告的广告类型
    private int mGlobalADType;

    /**
     * Set by createView, createAppContent and by x-out clicks. onAdDisliked posts through it, so it must be set
     * before a dislike arrives.
     */
    private View mCloseView;

    /**
     * Sends a page view for src to the SDK the first time src is seen and then records it, so
     * later calls with the same src return early until resetPV clears the list. For example,
     * reportPV("a") called twice sends one report. The list is static, so this check spans all
     * instances, and each lookup scans the whole list.
     */
    public static void reportPV(String src) {
        if (pvList.contains(src)) {
            return;
        }
        Log.d(TAG, "reportPV " + src);
        // 调用SDk的PV上报接口
        AdReportHelper.reportPV(src);
        pvList.add(src);
    }

    /**
     * Empties the shared list, so the next reportPV for any source reaches the SDK again.
     */
    public static void resetPV() {
        Log.d(TAG, "resetPV");
        pvList.clear();
    }

    /**
     * Handles a tap on the close control. It stores the tapped view as mCloseView, so a later
     * onAdDisliked posts through it, then asks the SDK ad to run dislikeAndReport with that view's
     * context. It does nothing more when object is not an INativeAd.
     */
    private void showXOutAdFeedBackDialog(View v) {
        Log.d(TAG, "x-out-clicked");
        mCloseView = v;
        if (object instanceof INativeAd) {
            ((INativeAd) object).dislikeAndReport(mCloseView.getContext());
        }
    }

    @Override
    public AdViewBean createAndAttachView(INativeAd nativeAd, View parentView) {
        this.layout_ads = parentView;

        NativeAdManager.getInstance().setClickEnabled(true);// 广告全区域可点击
        this.object = nativeAd;
        if (object == null) return null;

        // 判断是否为横幅广告
        if (nativeAd instanceof ICustomAd && nativeAd.isBannerAd()) {
            Log.d(TAG,"showBannerView ! ");
            // The SDK draws banner ads straight into parentView. The format is recorded as
            // NORMAL_AD_BANNER, and the returned bean carries true here and false in the
            // non-banner path below.
            ICustomAd ad = (ICustomAd) nativeAd;
            ad.showBannerView(parentView);
            ad.setBannerClosedListener(new INativeAd.IOnBannerClosedListener() {
                @Override
                public void onBannerClosed() {
                    //广告关闭回调
                    Log.d(TAG,"onBannerClosed ! ");
                }
            });
            View adView = nativeAd.getAdView();
            Log.d("AD-nativeAd", "global ad view: " + adView);
            setADFormatType(AD_FORMAT.NORMAL_AD_BANNER.name());
            return new AdViewBean(adView, true);
        }
        View adView = nativeAd.getAdView();

        // For non-banner ads, an SDK dislike hides the whole container layout_ads directly,
        // without the click-flag check that onAdDisliked applies.
        nativeAd.setOnAdDislikedListener(new INativeAd.IOnAdDislikedListener() {
            @Override
            public void onAdDisliked(INativeAd inativeAd, int reaseon) {
                hideAds();
            }
        });

        Log.d("AD-nativeAd", "global ad view: " + adView);
        setADFormatType(AD_FORMAT.NORMAL_AD_OTHER.name());
        return new AdViewBean(adView, false);
    }

    @Override
    public View createAppContent(Context context, View viewAds) {
        INativeAd nativeAd = (INativeAd) object;
        if (nativeAd == null) return null;
        this.layout_ads = viewAds;
        mCloseView = viewAds;
        NativeAdManager.getInstance().setClickEnabled(false);
        View view = LayoutInflater.from(context).inflate(LayoutIds.ad_app_content, null);
        ViewGroup nativeAdLayout = view.findViewById(ViewIds.ad_container);
        /**
         * 设置广告布局
         * START
         * */
        TextView adAPPTitle, adAPPSub, adAPPDesc;
        ImageView adAPPIcon;
        adAPPTitle = view.findViewById(ViewIds.ad_app_title);
        adAPPDesc = view.findViewById(ViewIds.ad_app_desc);
        adAPPIcon = view.findViewById(ViewIds.ad_app_icon);
        adAPPSub = view.findViewById(ViewIds.ad_app_summary);
        adAPPSub.setText(getSummary());
        adAPPTitle.setText(getTitle());
        ImageLoaderUtils.loadImageDefault(getMultiImgUrls()[0], adAPPIcon, ImageLoaderUtils.processedOptions);

        List<View> clickableViews = new ArrayList<>();
        //广告布局内部的view必须添加到clickableViews列表，才能支持点击
        clickableViews.add(adAPPIcon);
        clickableViews.add(adAPPTitle);
        clickableViews.add(adAPPDesc);
        nativeAd.registerViewForInteraction(nativeAdLayout, clickableViews);
        // This listener only logs and reports the list-click statistic for getSource(); it makes
        // no call on the ad itself.
        view.findViewById(ViewIds.ad_touch_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onTouch　clickAppsAD=" + NetworkUtils.getNetworkType());
                InstallerStats.reportAdListClick(getSource());
            }
        });
        return view;
    }

    /**
     * Inflates the title row layout without a parent and returns it with nothing filled in.
     */
    public View createAppTitle(Context context) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.ad_app_title, null);

        return view;
    }

    /**
     * 创建全球广告的view
     * 1. 根据广告类型获取对应的广告布局
     * 2. 填充广告内容
     * 3. 给广告布局中的控件设置监听，进行事件绑定
     *
     * @param viewAds 外部广告容器
     */
    @Override
    public View createView(Context context, View viewAds) {
        // object must already hold an INativeAd: a null object gives null, and any other type
        // fails this cast.
        INativeAd nativeAd = (INativeAd) object;
        if (nativeAd == null) return null;
        this.layout_ads = viewAds;
        NativeAdManager.getInstance().setClickEnabled(false);

        // step:1 根据广告类型获取对应的广告布局的layout布局
        int adViewLayoutId;
        int adType = getGlobalADType();

        // With the A/B test on and type 1, templateUsing starts at 10001 and takes the template of
        // the last Template2PlacementModel whose placement list contains the current place id, so
        // later matches override earlier ones. For example, mappings 10003:[p1] then 10008:[p1,p2]
        // with place id p1 give 10008. Without a place id or mappings it stays 10001. Otherwise a
        // native banner ad uses template and anything else uses the backup template.
        if (isEnableABTest() && adType == 1) {
            String abTestPlacementId = NativeAdManager.getInstance().getPlaceId();
            templateUsing = 10001;
            if (!TextUtils.isEmpty(abTestPlacementId) && getTemplate2placementModel() != null) {
                for (int i = 0; i < getTemplate2placementModel().size(); i++) {
                    Template2PlacementModel model = getTemplate2placementModel().get(i);
                    if (model.getPlacement().contains(abTestPlacementId)) {
                        templateUsing = model.getTemplate();
                    }
                }
            }
            setAbTestUsing(templateUsing);
        } else {
            boolean isNativeAd = false;
            if (object != null) {
                isNativeAd = nativeAd.isNativeBannerAd();
            }
            Log.i(TAG, "isNativeBannerAd: " + isNativeAd + " , template: " + template + " , templateBackup: " + templateBackup);

            if (isNativeAd) {
                templateUsing = template;
            } else {
                templateUsing = getTemplateBackup();
            }
        }

        Log.i(TAG, "adType: " + adType + " , templateUsing: " + templateUsing);

        // Each ad type maps templateUsing to its own layouts, and unknown templates fall back to
        // that type's default. For types 4 and 5, every big-card template (see bigCardAd) shares
        // one big-card layout, and only 10005 has its own small layout. Any other adType leaves
        // the id at 0.
        if (adType == 1) {
            switch (templateUsing) {
                case 10001:
                case 10002:
                    adViewLayoutId = LayoutIds.fb_ad_template_10001;
                    break;
                case 10005:
                    adViewLayoutId = LayoutIds.fb_ad_template_10005;
                    break;
                case 10003:
                case 10004:
                case 10006:
                case 10007:
                    adViewLayoutId = LayoutIds.fb_ad_template_10003;
                    break;
                case 10014:
                    adViewLayoutId = LayoutIds.fb_ad_template_default;
                    break;
                case 10008:
                case 10009:
                    adViewLayoutId = LayoutIds.fb_ad_template_10008;
                    break;
                default:
                    adViewLayoutId = LayoutIds.fb_ad_template_default;
                    break;
            }
        } else if (adType == 4) {

            if (bigCardAd(templateUsing)) {
                adViewLayoutId = LayoutIds.image_ad_big_card;
            } else {
                switch (templateUsing) {
                    case 10005:
                        adViewLayoutId = LayoutIds.image_ad_template_10005;
                        break;
                    case 10014:
                        adViewLayoutId = LayoutIds.image_ad_template_default;
                        break;
                    default:
                        adViewLayoutId = LayoutIds.image_ad_template_default;
                        break;
                }
            }

        } else if (adType == 5) {
            if (bigCardAd(templateUsing)) {
                adViewLayoutId = LayoutIds.mytarget_ad_big_card;
            } else {
                switch (templateUsing) {
                    case 10005:
                        adViewLayoutId = LayoutIds.mytarget_ad_template_10005;
                        break;
                    case 10014:
                        adViewLayoutId = LayoutIds.mytarget_ad_template_default;
                        break;
                    default:
                        adViewLayoutId = LayoutIds.mytarget_ad_template_default;
                        break;
                }
            }
        } else {
            adViewLayoutId = 0;
        }

        /**
         * 填充广告内容
         * START
         * */
        View adView = LayoutInflater.from(context).inflate(adViewLayoutId, null);
        // The close control and options area come from a separate container. It is later added to
        // the card container for big cards, or to the ad's root layout otherwise.
        View adChoiceContainer = LayoutInflater.from(context).inflate(LayoutIds.ad_choice_container, null);
        TextView adTitle, adDesc;
        Button ad_cta_btn;
        View adChoice;
        adTitle = adView.findViewById(ViewIds.ad_title);

        adDesc = adView.findViewById(ViewIds.ad_desc);

        /**
         * 设置广告布局
         * START
         * */

        ad_cta_btn = adView.findViewById(ViewIds.ad_cta_btn);

        adChoice = adChoiceContainer.findViewById(ViewIds.ad_close);

        // mCloseView points at the close control from the moment the view is built, so
        // onAdDisliked can post through it before any tap.
        mCloseView = adChoice;

        adTitle.setText(getTitle());
        ad_cta_btn.setText(getCta());

        // For type 1, the A/B-test templates 10006 to 10009 use a fixed drawable and text color.
        // Every other case paints a rounded background parsed from getButtonColor; an unparsable
        // color is only logged, and the button keeps its layout background.
        if (isEnableABTest() && adType == 1 && (templateUsing == 10006 || templateUsing == 10007 || templateUsing == 10008 || templateUsing == 10009)) {
            ad_cta_btn.setBackgroundResource(DrawableIds.ad_cta_bg);
            ad_cta_btn.setTextColor(context.getResources().getColor(ColorIds.ad_cta_text));
        } else {
            try {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(15);
                drawable.setColor(Color.parseColor(getButtonColor()));
                ad_cta_btn.setBackgroundDrawable(drawable);
            } catch (Exception e) {
                Log.e(TAG, "wrong color!", e);
            }
        }

        adDesc.setText(getSummary());

        List<View> clickableViews = new ArrayList<>();
        //广告布局内部的view必须添加到clickableViews列表，才能支持点击
        clickableViews.add(ad_cta_btn);

        clickableViews.add(adTitle);

        // Big-card layouts must contain three corner views, set to types 2, 3 and 4, and a media
        // view whose class depends on the ad type. For type 4, index 1 of getMultiImgUrls is
        // loaded, so the array needs two entries in that case.
        if (bigCardAd(templateUsing)) {
            CornerView cornerView2 = (CornerView) adView.findViewById(ViewIds.corner_view_type2);
            CornerView cornerView3 = (CornerView) adView.findViewById(ViewIds.corner_view_type3);
            CornerView cornerView4 = (CornerView) adView.findViewById(ViewIds.corner_view_type4);
            cornerView2.setType(2);
            cornerView3.setType(3);
            cornerView4.setType(4);

            if (adType == 1) {
                MediaView media = adView.findViewById(ViewIds.ad_media_view);
                clickableViews.add(media);
            } else if (adType == 5) {
                MediaAdView mediaAdView = adView.findViewById(ViewIds.ad_media_image);
                clickableViews.add(mediaAdView);
            } else if (adType == 4) {
                ImageView imageView = adView.findViewById(ViewIds.ad_media_image);
                ImageLoaderUtils.loadImage(getMultiImgUrls()[1], imageView, ImageLoaderUtils.plainOptions);
                clickableViews.add(imageView);
            }
        }


        // Each type attaches the close container, adds its icon to the clickable list and
        // registers the list on its own root container. Type 1 also builds an AdOptionsView from
        // the SDK's underlying ad object, while types 4 and 5 hide the options area instead. Type
        // 5 also lists the root container itself as clickable. Registration comes last in each
        // branch, so every clickable view is already in the list.
        if (adType == 1) {
            NativeAdLayout nativeAdLayout = adView.findViewById(ViewIds.native_ad_layout);
            if (bigCardAd(templateUsing)) {
                FrameLayout cardView = adView.findViewById(ViewIds.ad_card_container);
                cardView.addView(adChoiceContainer);
            } else {
                nativeAdLayout.addView(adChoiceContainer);
            }

            MediaView media = adView.findViewById(ViewIds.ad_icon);

            clickableViews.add(media);

            // getAdObject must return a NativeAdBase for type 1 ads, or this cast fails.
            AdOptionsView adOptionsView = new AdOptionsView(context, (NativeAdBase) nativeAd.getAdObject(), nativeAdLayout);
            // Add the AdOptionsView
            RelativeLayout advertiseLayout = (RelativeLayout) adChoiceContainer.findViewById(ViewIds.ad_options_layout);
            advertiseLayout.addView(adOptionsView);
            nativeAd.registerViewForInteraction(nativeAdLayout, clickableViews);
        } else if (adType == 4) {
            FrameLayout nativeAdLayout = adView.findViewById(ViewIds.ad_container);
            if (bigCardAd(templateUsing)) {
                FrameLayout cardView = adView.findViewById(ViewIds.ad_card_container);
                cardView.addView(adChoiceContainer);
            } else {
                nativeAdLayout.addView(adChoiceContainer);
            }

            ImageView mediaImage = adView.findViewById(ViewIds.ad_icon);
            ImageLoaderUtils.loadImageDefault(getMultiImgUrls()[0], mediaImage, ImageLoaderUtils.processedOptions);
            clickableViews.add(mediaImage);

            adChoiceContainer.findViewById(ViewIds.ad_options_layout).setVisibility(View.GONE);
            nativeAd.registerViewForInteraction(nativeAdLayout, clickableViews);
        } else if (adType == 5) {
            NativeAdContainer nativeAdLayout = adView.findViewById(ViewIds.ad_container);
            if (bigCardAd(templateUsing)) {
                FrameLayout cardView = adView.findViewById(ViewIds.ad_card_container);
                cardView.addView(adChoiceContainer);
            } else {
                nativeAdLayout.addView(adChoiceContainer);
            }

            ImageView mediaImage = adView.findViewById(ViewIds.ad_icon);
            ImageLoaderUtils.loadImageDefault(getMultiImgUrls()[0], mediaImage, ImageLoaderUtils.processedOptions);
            clickableViews.add(mediaImage);

            clickableViews.add(nativeAdLayout);

            adChoiceContainer.findViewById(ViewIds.ad_options_layout).setVisibility(View.GONE);
            nativeAd.registerViewForInteraction(nativeAdLayout, clickableViews);

        }


        //通知SDK，点击x-out导致的隐藏广告
        adChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped view is passed on, which also repoints mCloseView at it before the
                // SDK dislike flow starts.
                showXOutAdFeedBackDialog(view);
            }
        });


        // A touch here drops the CTA button's elevation to 0 and sends the click statistic with
        // the source. Like the app-list variant, it makes no call on the ad itself.
        adView.findViewById(ViewIds.ad_touch_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onTouch　clickAD=" + getSource() + "," + templateUsing + "," + NetworkUtils.getNetworkType());
                ViewCompat.setElevation(ad_cta_btn, 0.0f);
                InstallerStats.reportAdClick(getSource());
            }
        });

        return adView;
    }


    /**
     * True for templates 10001 to 10004 and 10006 to 10009; 10005, 10014 and every other value
     * count as small cards. Type 1 picks its layout in its own switch, but the corner views, media
     * view and close placement in createView still follow this test.
     */
    private boolean bigCardAd(int showAdType) {
        if (showAdType == 10001
                || showAdType == 10002
                || showAdType == 10003
                || showAdType == 10004
                || showAdType == 10006
                || showAdType == 10007
                || showAdType == 10008
                || showAdType == 10009
                ) {
            return true;
        }

        return false;
    }

    public String getAdPositionId() {
        return adPositionId;
    }

    public int getGlobalADType() {
        return mGlobalADType;
    }

    public Object getObject() {
        return object;
    }

    // 广告隐藏点击x-out按钮对应的广告区域
    protected void hideAds() {
        // Hides the whole outer container passed to the last create call, not only the ad view.
        // Each create method sets layout_ads before it attaches any listener that calls this.
        Log.d(TAG, "hideAds");
        layout_ads.setVisibility(View.GONE);
    }

    @Override
    public void onAdDisliked(Object mNativeAd, int dislikeReason) {
        Log.d(TAG, "dislike reason:" + dislikeReason);
        if (dislikeReason != -1
                && !NativeAdManager.getInstance().isClickEnabled()) {
            mCloseView.post(new Runnable() {
                @Override
                public void run() {
                    hideAds();
                }
            });
        }
    }

    public void setAdPositionId(String adPositionId) {
        this.adPositionId = adPositionId;
    }

    public void setGlobalADType(int globalADType) {
        this.mGlobalADType = globalADType;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Releases the ad's view registration. Nothing happens when object is not an INativeAd, and
     * that includes null.
     */
    public void unRegisterView() {
        if (object instanceof INativeAd) {
            ((INativeAd) object).unregisterView();
        }
    }

    @Override
    public void onClick(View view) {}
}
