/*
 * Declares what one loaded ad offers: its content fields, binding to views through the
 * registerViewForInteraction overloads and unregisterView, format queries, pricing and timing
 * values, and setters that attach the nested listener types. All the listener interfaces are
 * nested here, so an implementation and its callers share one type for each event.
 */
package com.xiaomi.miglobaladsdk.nativead.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;

import java.util.List;
import java.util.Map;

/**
 * One loaded ad, as the app, the mediation core and the adapters see it. BaseNativeAd implements it
 * for the adapters; the listener interfaces below carry the ad's events back.
 */
public interface INativeAd {

    String getAdTypeName();

    Object getAdObject();

    /**
     * The overloads differ only in what they take: a root view or an activity, an optional list of
     * clickable views, an optional map of extra report parameters, and trailing eyeViews varargs,
     * which a caller may leave empty.
     */
    boolean registerViewForInteraction(View view);

    boolean registerViewForInteraction(Activity activity);

    boolean registerViewForInteraction(View view, List<View> clickableViews);

    boolean registerViewForInteraction(View view, List<View> clickableViews, View... eyeViews);

    boolean registerViewForInteraction_withExtraReportParams(View view, List<View> clickableViews,
            Map<String, String> extraReportParams);

    boolean registerViewForInteraction_withExtraReportParams(View view, Map<String, String> extraReportParams);

    boolean registerViewForInteraction_withExtraReportParams(View view, List<View> clickableViews,
            Map<String, String> extraReportParams, View... eyeViews);

    void unregisterView();

    boolean isNativeAd();

    long getAdId();

    String getAdEx();

    int getAdWeight();

    String getAdPackageName();

    String getCategoryName();

    String getAdTitle();

    String getAdBody();

    String getAdCallToAction();

    AdImpressValue getAdImpressValue();

    /**
     * Unlike the getter, the setter also takes an int format with the value.
     */
    void setAdImpressValue(AdImpressValue value, int format);

    float getAudioDuration();

    void setAudioPause();

    void setAudioResume();

    /**
     * Takes one of the nested interfaces below, as the other listener setters do.
     */
    void setOnAdDislikedListener(IOnAdDislikedListener l);

    void setViewWhen(String viewWhen);

    void setBannerClosedListener(IOnBannerClosedListener l);

    String getAdIconUrl();

    String getAdSocialContext();

    double getAdStarRating();

    String getAdCoverImageUrl();

    void setImpressionListener(ImpressionListener impressionListener);

    void setAdOnClickListener(IAdOnClickListener adOnClickListener);

    void setVideoLifecycleCallbacks(VideoLifecycleCallbacks videoLifecycleCallbacks);

    View getAdView();

    View createAdView(Context context);

    AdRenderer getAdRenderer();

    boolean hasExpired();

    void dislikeAndReport(Context context);

    /**
     * The position overload matches the int position that IOnAdDislikedListener and
     * IOnAdCloseListener receive.
     */
    void dislikeAndReport(Context context, int position);

    boolean isBannerAd();

    boolean isNativeBannerAd();

    boolean isOpenAd();

    boolean isInterstitialAd();

    boolean isInterstitialAdFullScreen();

    void setOnAdDismissedListener(IOnAdDismissedListener l);

    void setOnAdRewardedListener(IOnAdRewardedListener l);

    void setOnAdCompletedListener(IOnAdCompletedListener l);

    void setAdmobRespnseId(String responseId);

    String getAdmobRespnseId();

    int getAdPriorityIndex();

    Map<String, Integer> getDspWeight();

    String getMiPlacementID();

    String getDspPlacementID();

    void setAdCloseListener(IOnAdCloseListener closeListener);

    void setShowTime(long showTime);

    double decryptMo();

    boolean isTestAd();

    boolean isDownLoadApp();

    void setGetAdTime(long adRequestTime);

    long getGetAdLatency();

    long getViewLatency();

    /**
     * The ad-level listeners pass the INativeAd back, so one instance can serve many ads and tell
     * which one fired.
     */
    interface IAdOnClickListener {
        void onAdClick(INativeAd ad);
    }

    interface IOnAdDislikedListener {
        void onAdDisliked(INativeAd ad, int position);
    }

    interface ImpressionListener {
        void onLoggingImpression(INativeAd ad);
    }

    interface IOnBannerClosedListener {
        void onBannerClosed();
    }

    interface IOnAdDismissedListener {
        void onAdDismissed(INativeAd ad);
    }

    interface IOnAdRewardedListener {
        void onAdRewarded(INativeAd ad);
    }

    interface IOnAdCompletedListener {
        void onAdCompleted(INativeAd ad);
    }

    /**
     * Gets a context and a position but no ad, so a shared instance cannot tell which ad closed.
     */
    interface IOnAdCloseListener {
        void onAdClose(Context context, int position);
    }

    interface IOnQuarterListener {
        void onQuartered(String quarterStatus);
    }

    /**
     * Carries no ad either; onVideoMute gets the mute state as a boolean.
     */
    interface VideoLifecycleCallbacks {
        void onVideoStart();

        void onVideoPlay();

        void onVideoPause();

        void onVideoEnd();

        void onVideoMute(boolean isMuted);
    }
}
