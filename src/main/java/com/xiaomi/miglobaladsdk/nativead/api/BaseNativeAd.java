/*
 * Abstract base for one loaded ad from a network adapter: it holds the creative's text and image
 * fields, placement ids, type flags and timing values, and relays adapter events to listeners the
 * SDK attaches. Adapters fill the fields through setters after a load and call the notify methods
 * when the network reports clicks, impressions, video progress, rewards or dismissal; each notify
 * does nothing when its listener is unset. Every registerViewForInteraction variant returns false
 * and the view factories return null, so binding and rendering happen only in subclasses that
 * override them. unregisterView detaches the ad from a weakly held NativeLooperRenderer and is
 * also reached from full-screen dismissal and impression failure, while expiry is measured from
 * construction against cacheTime.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import com.xiaomi.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.nativead.view.NativeLooperRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.utils.ThreadHelper;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public abstract class BaseNativeAd extends ICustomAd {
    // common
    public static final String KEY_AD_TYPE_NAME = "ad_type_name";

    public static final String KEY_IS_NON_PERSONALIZED_AD = "is_non_personalized_ad";

    public static final String KEY_LOAD_LIST = "ad_load_list";

    public static final String KEY_LAUNCHER_ACTIVITY = "launcher_activity";

    public static final String KEY_EXCEPT_PACKAGES = "except_packages";

    public static final String KEY_CACHE_TIME = "cache_time";

    public static final String KEY_LOAD_SIZE = "load_size";

    public static final String KEY_IS_ICON_NATIVE = "is_icon_native";

    public static final String KEY_BANNER_AD_SIZES = "banner_ad_sizes";

    public static final String KEY_IS_BANNER = "is_banner";

    public static final String KEY_AUDIO_TYPE = "audio_type";

    public static final String KEY_IS_AUDIO = "is_audio";

    public static final String KEY_IS_INSTREAM = "is_instream";

    public static final String KEY_NATIVE_MEDIA_ASPECT_RATIO = "native_media_aspect_ratio";

    public static final String KEY_IS_ADAPTIVE_BANNER = "is_adaptivebanner";

    public static final String KEY_MOPUB_NATIVE_RENDER = "mopub_native_render";

    public static final String KEY_IS_NATIVE_BANNER= "is_native_banner";

    public static final String KEY_IS_INTERSTITIAL_AD = "isInterstitialAd";

    public static final String KEY_IS_OPEN_AD = "isOpenAd";

    public static final String KEY_REPORT_PKGNAME = "report_pkg_name";

    public static final String KEY_WEBVIEW_SUPPORTED = "support_webview";

    public static final String KEY_DCID = "dcid";

    public static final String KEY_POSITIONID = "positionid";

    public static final String KEY_LID = "lid";

    public static final String KEY_APP_ID = "appid";

    public static final String KEY_PLACEMENT_ID = "placementid";

    public static final String KEY_CONFIG_BUCKETID = "configBucketId";

    public static final String KEY_IS_ASYNC= "isAsync";

    public static final String KEY_SUB_POSITION_ID= "sub_position_id";

    public static final String KEY_LOAD_CONFIG_ADAPTER = "load_config_adapter";

    public static final String KEY_PRELOAD_WHEN = "preLoadWhen";

    public static final String KEY_LOAD_WHEN = "loadWhen";

    public static final String KEY_VIEW_WHEN = "viewWhen";


    // input
    public static final String KEY_EXTRA_GAID = "extra_gaid";

    public static final String KEY_EXTRA_OBJECT = "extra_object";


    // output
    public static final String KEY_AD_CONTAINER_VIEW = "ad_container_view";

    public static final String KEY_AD_LOADING_VIEW = "ad_loading_view";

    public static final String KEY_RCV_REPORT_RES = "rcv_report_res";


    //output
    public static final String KEY_CONTAINER_WIDTH = "container_width";

    public static final String KEY_CONTAINER_HEIGHT = "container_height";

    public static final String KEY_USER_ACTION = "userAction";

    public static final String RENDERER = "MyRenderer";

    // 外部校验开发者视图
    public static final String KEY_CHECK_VIEW = "cm_check_view";

    public static final String IS_TEST = "isTest";

    public static final String KEY_PAY_LOAD = "payLoad";

    public static final String KEY_IMG_WIDTH = "imgWidthFromMedia";

    public static final String KEY_FLOOR_PRICE = "floorPrice";

    public static final String KEY_MEDIA_EXPLDS = "mediaExplds";

    /**
     * Type flags are only stored here and read back by the matching is methods; nothing in this
     * class derives them.
     */
    private boolean downloadApp;

    private boolean testAd = false;

    private boolean bannerAd;

    private boolean nativeBannerAd;

    private boolean openAd = false;

    private boolean interstitialAd = false;

    private boolean interstitialAdFullScreen = false;

    /**
     * Set once in the constructor; hasExpired measures the ad's age from this value.
     */
    private long createTime;
    /**
     * Defaults to 0, so an ad whose cache time is never set reports expired at once, since now -
     * createTime >= 0 is always true.
     */
    private long cacheTime;
    private long adId;
    private String adEx;
    private int adWeight;
    private String packageName;
    private String categoryName;
    private String title;
    private String body;
    private String callToAction;
    private String iconUrl;
    private String socialContext;
    private double starRating;
    private String coverImageUrl; // 大图物料（视频 or 图片）url
    /**
     * Raw List, but setExtPics and getExtPics expose it as List<String>.
     */
    private List extPics;   // 信息流 大图 url
    private String landingPageUrl;
    /**
     * Holds a NativeLooperRenderer weakly so this ad does not keep the renderer alive;
     * releaseAdManager casts it back on use.
     */
    private WeakReference adManagerRef;
    private String miPlacementId;
    private String dspPlacementId;
    /**
     * Protected so subclasses can read the extra report parameters directly as well as through
     * getExtraReportParams.
     */
    protected Map<String, String> mExtraReportParams;
    private INativeAd.IAdOnClickListener adOnClickListener = null;
    private INativeAd.ImpressionListener impressionListener = null;
    private INativeAd.IOnQuarterListener quarterListener = null;
    private INativeAd.VideoLifecycleCallbacks videoLifecycleCallbacks = null;
    private INativeAd.IOnAdRewardedListener rewardedListener = null;
    private INativeAd.IOnAdCompletedListener adCompletedListener = null;
    private INativeAd.IOnAdDismissedListener dismissedListener = null;
    private String admobResponseId;
    private int priorityIndex;
    /**
     * Raw Map; getDspWeight hands it back as Map<String, Integer> through an unchecked conversion.
     */
    private Map dspWeight;
    private INativeAd.IOnAdCloseListener closeListener;
    /**
     * Both timestamps use 0 to mean not set, which makes the latency getters return 0.
     */
    private long adRequestTime;
    private long showTime;

    /**
     * getAdValue returns this by default; a subclass reports a real value only by overriding it.
     */
    public static final double ADMOB_PRICE_NO_PAID = -1;

    public BaseNativeAd() {
        super();
        // The creation time, not the load-completion time, starts the cache clock for hasExpired.
        this.createTime = System.currentTimeMillis();
    }

    public void notifyRewardedAdRewarded(final INativeAd ad) {
        if (rewardedListener != null) {
            rewardedListener.onAdRewarded(ad);

        }
    }

    public void notifyRewardedAdCompleted(final INativeAd ad) {
        if (adCompletedListener != null) {
            adCompletedListener.onAdCompleted(ad);
        }
    }


    /**
     * The listener is called later on the UI thread, while unregisterView runs immediately on the
     * caller's thread, so the ad may already be detached from its renderer when onAdDismissed
     * fires.
     */
    public void notifyFullScreenAdDismiss
            (final INativeAd ad) {
        if (dismissedListener != null) {
           ThreadHelper.runOnUiThread(()->
                   dispatchAdDismissed(ad));
        }
        unregisterView();
    }

    @Override
    public boolean registerViewForInteraction(View view, List<View> clickableViews) {
        return false;
    }

    @Override
    public boolean registerViewForInteraction_withExtraReportParams(View view, List<View> clickableViews,
            Map<String, String> extraReportParams) {
        return false;
    }

    @Override
    public boolean registerViewForInteraction_withExtraReportParams(View view,
            Map<String, String> extraReportParams) {
        return false;
    }

    @Override

    public boolean registerViewForInteraction(View view, List<View> clickableViews, View... eyeViews) {
        return false;
    }

    public boolean registerViewForInteraction(Activity activity) {
        return false;
    }


    @Override
    public boolean registerViewForInteraction_withExtraReportParams(View view, List<View> clickableViews,
            Map<String, String> extraReportParams, View... eyeViews) {
        return false;
    }

    @Override
    public void unregisterView() {
        releaseAdManager();
    }


    /**
     * Only detaches the ad; the error code and message are not passed to any listener.
     */
    public void notifyAdImpressionFailed(INativeAd ad, int errorCode, String msg) {
        unregisterView();
    }


    /**
     * Routed to closeListener; the listener given to setOnAdDislikedListener is ignored by this
     * class.
     */
    public void notifyAdDislike(Context context, int positionid) {
        if (closeListener != null) {
            closeListener.onAdClose(context, positionid);
        }
    }


    public void notifyNativeAdClick(INativeAd ad) {
        if (adOnClickListener != null) {
            adOnClickListener.onAdClick(ad);
        }
    }


    public void notifyNativeAdImpression(INativeAd ad) {
        if (impressionListener != null) {
            impressionListener.onLoggingImpression(ad);
        }
    }


    public void notifyQuarterReached(String quarterStatus) {
        if (quarterListener != null) {
            quarterListener.onQuartered(quarterStatus);
        }
    }


    /**
     * The video notify methods all go to the single VideoLifecycleCallbacks object set through
     * setVideoLifecycleCallbacks.
     */
    public void notifyVideoEnd() {
        if (videoLifecycleCallbacks != null) {
            videoLifecycleCallbacks.onVideoEnd();
        }
    }


    public void notifyVideoMute(boolean isMuted) {
        if (videoLifecycleCallbacks != null) {
            videoLifecycleCallbacks.onVideoMute(isMuted);
        }
    }


    public void notifyVideoPause() {
        if (videoLifecycleCallbacks != null) {
            videoLifecycleCallbacks.onVideoPause();
        }
    }


    public void notifyVideoPlay() {
        if (videoLifecycleCallbacks != null) {
            videoLifecycleCallbacks.onVideoPlay();
        }
    }


    public void notifyVideoStart() {
        if (videoLifecycleCallbacks != null) {
            videoLifecycleCallbacks.onVideoStart();
        }
    }


    @Override
    public boolean isNativeAd() {
        return false;
    }


    @Override
    public long getAdId() {
        return adId;
    }


    public void setAdId(long adId) {
        this.adId = adId;
    }

    @Override
    public String getAdEx() {
        return adEx;
    }

    public void setAdEx(String adEx) {
        this.adEx = adEx;
    }


    @Override
    public int getAdWeight() {
        return adWeight;
    }


    public void setAdWeight(int weight) {
        adWeight = weight;
    }


    /**
     * The base class always reports USD regardless of the network.
     */
    public String getAdCurrencyCode() {
        return "USD";
    }


    @Override
    public String getAdPackageName() {
        return packageName;
    }


    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    @Override
    public String getCategoryName() {
        return categoryName;
    }


    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }


    @Override
    public String getAdTitle() {
        return title;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public String getAdBody() {
        return body;
    }


    public void setAdBody(String body) {
        this.body = body;
    }


    @Override
    public String getAdCallToAction() {
        return callToAction;
    }


    public void setAdCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    @Override
    public AdImpressValue getAdImpressValue() {
        return null;
    }

    @Override
    public void setAdImpressValue(AdImpressValue value, int format) {}

    @Override
    public float getAudioDuration() {
        return 0;
    }

    @Override
    public void setAudioPause() {}

    @Override
    public void setAudioResume() {}

    /**
     * The listener is dropped, so dislike events in the base class go only through closeListener
     * via notifyAdDislike.
     */
    @Override
    public void setOnAdDislikedListener(INativeAd.IOnAdDislikedListener l) {
        // do nothing
    }

    @Override
    public void setViewWhen(String viewWhen){}

    @Override
    public void setBannerClosedListener(INativeAd.IOnBannerClosedListener l){}

    public int isLocalAd() {
        return -1;
    }


    @Override
    public String getAdIconUrl() {
        return iconUrl;
    }


    public void setAdIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    @Override
    public String getAdSocialContext() {
        return socialContext;
    }


    public void setAdSocialContext(String socialContext) {
        this.socialContext = socialContext;
    }


    @Override
    public double getAdStarRating() {
        return starRating;
    }


    public void setAdStarRate(double starRate) {
        starRating = starRate;
    }


    @Override
    public String getAdCoverImageUrl() {
        return coverImageUrl;
    }


    public void setAdCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public List<String> getExtPics() {
        return extPics;
    }

    public void setExtPics(List<String> extPics) {
        this.extPics = extPics;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }


    public void setLandingPageUrl(String landingPageUrl) {
        this.landingPageUrl = landingPageUrl;
    }


    @Override
    public void setImpressionListener(INativeAd.ImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }


    @Override
    public void setAdOnClickListener(INativeAd.IAdOnClickListener adOnClickListener) {
        this.adOnClickListener = adOnClickListener;
    }


    public void setOnQuarterListener(INativeAd.IOnQuarterListener quarterListener) {
        this.quarterListener = quarterListener;
    }


    @Override
    public void setVideoLifecycleCallbacks(INativeAd.VideoLifecycleCallbacks videoLifecycleCallbacks) {
        this.videoLifecycleCallbacks = videoLifecycleCallbacks;
    }


    @Override
    public View getAdView() {
        Logger.d(RENDERER, "BaseNativeAd getAdView");
        return null;
    }

    @Override
    public View createAdView(Context context) {
        Logger.d(RENDERER, "BaseNativeAd createAdView");
        return null;
    }


    public String getRawString(int resId) {
        return "";
    }

    @Override
    public AdRenderer getAdRenderer() {
        Logger.d(RENDERER, "BaseNativeAd getAdRenderer");
        return null;
    }

    /**
     * With cacheTime 3600000 and creation at time T, this stays false until now reaches T +
     * 3600000, then returns true.
     */
    @Override
    public boolean hasExpired() {
        return System.currentTimeMillis() - createTime >= cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    /**
     * A null renderer is ignored, so an earlier reference stays in place.
     */
    public void setAdManager(NativeLooperRenderer adManager) {
        if (adManager == null) {
            return;
        }
        adManagerRef = new WeakReference<>(adManager);
    }

    /**
     * Does nothing if no renderer was set or it has been garbage collected; the reference is not
     * cleared, so repeated calls ask the renderer to unregister this ad again.
     */
    private void releaseAdManager() {
        if (adManagerRef != null) {
            NativeLooperRenderer manager = (NativeLooperRenderer) adManagerRef.get();
            if (manager != null) {
                manager.unregisterAd(this);
            }
        }
    }

    @Override
    public void dislikeAndReport(Context context) {

    }

    @Override
    public void dislikeAndReport(Context context, int position) {
    }

    public void setBannerAd(final boolean isBannerAd) {
        this.bannerAd = isBannerAd;
    }

    @Override
    public boolean isBannerAd() {
        return bannerAd;
    }

    public void setIsNativeBannerAd(final boolean value) {
        this.nativeBannerAd = value;
    }

    @Override
    public boolean isNativeBannerAd() {
        return nativeBannerAd;
    }

    public void setOpenAd(final boolean isOpenAd) {
        this.openAd = isOpenAd;
    }

    @Override
    public boolean isOpenAd() {
        return openAd;
    }

    public void setInterstitialAd(final boolean isInterstitialAd) {
        this.interstitialAd = isInterstitialAd;
    }

    @Override
    public boolean isInterstitialAd() {
        return interstitialAd;
    }

    public void setInterstitialAdFullScreen(final boolean isInterstitialAdFullScreen) {
        this.interstitialAdFullScreen = isInterstitialAdFullScreen;
    }

    @Override
    public boolean isInterstitialAdFullScreen() {
        return interstitialAdFullScreen;
    }

    @Override
    public void setOnAdDismissedListener(INativeAd.IOnAdDismissedListener l) {
        dismissedListener = l;
    }

    @Override
    public void setOnAdRewardedListener(INativeAd.IOnAdRewardedListener l) {
        rewardedListener = l;
    }

    @Override
    public void setOnAdCompletedListener(INativeAd.IOnAdCompletedListener l) {
        adCompletedListener = l;
    }

    @Override
    public void setAdmobRespnseId(final String responseId) {
        admobResponseId = responseId;
    }

    @Override
    public String getAdmobRespnseId() {
        // Logs the response id on every read.
        Logger.i(RENDERER, "getAdmobRespnseId: " + admobResponseId);
        return admobResponseId;
    }

    @Override
    public int getAdPriorityIndex() {
        return priorityIndex;
    }

    public void setAdPriorityIndex(int pi) {
        priorityIndex = pi;
    }

    /**
     * Assigned as given with no copy, so later changes to the caller's map show through
     * getDspWeight.
     */
    public void setDspWeight(Map<String, Integer> weight) {
        dspWeight = weight;
    }

    @Override
    public Map<String,Integer> getDspWeight() {
        return dspWeight;
    }

    public void setDspPlacementID(String dspPid) {
        dspPlacementId = dspPid;
    }

    public void setMiPlacementID(String miPid) {
        miPlacementId = miPid;
    }

    @Override
    public String getMiPlacementID() {
        return miPlacementId;
    }

    @Override
    public String getDspPlacementID() {
        return dspPlacementId;
    }

    @Override
    public void setAdCloseListener(INativeAd.IOnAdCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public String getRealTagID(){
        return null;
    }

    /**
     * Feeds getViewLatency, which treats 0 as not shown.
     */
    @Override
    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }


    @Override
    public double decryptMo() {
        return 0;
    }


    public double getAdValue() {
        return ADMOB_PRICE_NO_PAID;
    }

    @Override
    public boolean isTestAd() {
        return testAd;
    }

    public void setIsTestAd(final boolean isTest) {
        this.testAd = isTest;
    }

    public void setIsDownloadApp(final boolean downloadApp) {
        this.downloadApp = downloadApp;
    }

    @Override
    public boolean isDownLoadApp() {
        return downloadApp;
    }

    /**
     * Assigned as given with no copy; the same map object is returned by getExtraReportParams.
     */
    public void setExtraReportParams(Map<String, String> params) {
        mExtraReportParams = params;
    }

    public Map<String, String> getExtraReportParams() {
        return mExtraReportParams;
    }


    @Override
    public void setGetAdTime (long adRequestTime){
        this.adRequestTime = adRequestTime;
    }

    @Override
    public long getGetAdLatency() {
        // Measured at each call against the current clock, so the value grows over time: a request
        // made 1200 ms earlier gives 1200, and an unset request time gives 0.
        return adRequestTime != 0 ? System.currentTimeMillis() - adRequestTime : 0;
    }

    @Override
    public long getViewLatency() {
        // Same rule as getGetAdLatency, but counted from the time passed to setShowTime.
        return showTime != 0 ? System.currentTimeMillis() - showTime : 0;
    }

    /**
     * Reads dismissedListener when the posted task runs on the UI thread, not when the dismissal
     * was reported.
     */
    private void dispatchAdDismissed(INativeAd ad) {
        dismissedListener.onAdDismissed(ad);
    }
}
