/*
 * Wraps one loaded BaseNativeAd, relays its events to listeners and sends a report for most of
 * them through AdReportHelper. The constructor reads optional settings from a params map, copies
 * the creative fields from the wrapped ad and registers this object as its impression listener.
 * The registerViewForInteraction overloads then make this object the wrapped ad's listener for
 * clicks, rewards, completion, dismissal, quarters, video lifecycle and close. Event callbacks
 * pass this wrapper on to the listener supplied at construction, where there is one, and to the
 * listener set through a public setter, then call a record helper that builds an AdReportBean.
 * Timestamps set by one callback (impression, completion, dismissal, quarter) are read by later
 * reports, so a VIEW should come before the events that measure from it. createAdView renders a
 * template view once, caches it and keeps it invisible until recordShow shows it.
 */
package com.xiaomi.miglobaladsdk.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.ad.feedback.DislikeManagerV2;
import com.xiaomi.ad.feedback.IAdFeedbackListener;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.advalue.ValueUtils;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.config.StyleConfigResponse;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.report.AdReportBean;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.miglobaladsdk.report.AdReportResourceHelper;
import com.xiaomi.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.xiaomi.utils.Logger;

public class NativeAd extends BaseNativeAd implements INativeAd.ImpressionListener,
        INativeAd.IAdOnClickListener,
        INativeAd.IOnAdRewardedListener,
        INativeAd.IOnAdCompletedListener,
        INativeAd.IOnAdDismissedListener,
        INativeAd.IOnAdDislikedListener,
        INativeAd.IOnQuarterListener,
        INativeAd.IOnBannerClosedListener,
        INativeAd.VideoLifecycleCallbacks,
        INativeAd.IOnAdCloseListener, Comparable<NativeAd> {

    private static final String TAG = "NativeAd";
    /**
     * record matches the event name against these three quarter names; for them the elapsed value
     * is measured from mTimeQuarter, not from completion or dismissal.
     */
    private static final String KEY_FIRST_QUARTER = "1/4";
    private static final String KEY_MID_POINT = "1/2";
    private static final String KEY_THIRD_QUARTER = "3/4";
    /**
     * Custom-map key under which a SHOW report carries getReportDspList, e.g. "[xyz]" for ad type
     * name xyz, or "[]" when no type name was given.
     */
    private static final String KEY_GET_ADS = "getAds";
    /**
     * Status values for the RENDER_FINISH report sent by createAdView.
     */
    private static final String SUCCESS = "success";
    private static final String FAIL = "fail";


    /**
     * Reported as positionId and used as the key for the style id, template and attribute lookups
     * in StyleConfigResponse; getMiPlacementID also returns it.
     */
    private String mPositionId;
    private String mDCId;

    /**
     * Sent under the custom key configBucketId in both record and reportRenderer.
     */
    private String mConfigBucketId;
    private int mRcvReportRes;
    private int mPegReportRes;
    /**
     * Reported as placementId; getDspPlacementID returns this field rather than the value copied
     * from the wrapped ad.
     */
    private String mPlacementId;
    /**
     * Reported as adType by record, and the input to the Const.isFaceBook and DspConfigManager
     * checks that decide whether adInfo and resource data are attached.
     */
    private String mReportPkgName;
    /**
     * Optional loadWhen value from the constructor params; stays null when the key is absent.
     */
    private String mLoadWhen = null;


    /**
     * Type name from the params; it drives banner detection, the SHOW dsp list, getAdTypeName and
     * the price fill in onLoggingImpression.
     */
    private String mAdTypeName;

    /**
     * Sort key read by compareTo; set through setAdPriorityIndex.
     */
    private int mAdPriorityIndex;
    /**
     * Number of SHOW reports already sent; the first SHOW carries 0.
     */
    private int mShowCount;

    /**
     * Attached to VIEW reports; onLoggingImpression may fill its price fields before the VIEW is
     * recorded.
     */
    private AdImpressValue mAdImpressValue;
    /**
     * Flag stored with the impress value; only the value 1 enables the price fill.
     */
    private int mAdmobPriceCallback;



    /**
     * Set when a VIEW is recorded; the base for click latency and for every elapsed duration in
     * record.
     */
    private long mTimeStart;
    /**
     * Each is stamped just before the report that reads it: completion for VIDEO_FINISH, dismissal
     * for CLOSE, quarter for the quarter events.
     */
    private long mTimeComplete;
    private long mTimeDismiss;
    private long mTimeQuarter;



    /**
     * True on the window path (title id -1000); it changes which dislike codes notifyAdDisliked
     * reports.
     */
    private boolean mUseDefaultDialog = false;

    /**
     * adInfo and reason are filled by notifyAdDisliked immediately before recordDislike reads
     * them.
     */
    private String mAdInfo;
    /**
     * Version code read by dislikeAndReport; a negative value skips the dislike window, and
     * notifyAdDisliked compares it against a fixed threshold.
     */
    private int mMSAGlobalVersion;
    private String mReason;

    /**
     * The wrapped ad; the event callbacks handled here are the ones it invokes, and many getters
     * delegate to it.
     */
    private final BaseNativeAd mBaseNativeAd;
    private AdRenderer mAdRenderer;
    /**
     * Click listener from setAdOnClickListener; it is called after the loader listener given to
     * the constructor.
     */
    private INativeAd.IAdOnClickListener mINativeAdClickListener;

    /**
     * Listeners passed to the constructor come from the loader and are called before the
     * setter-supplied ones.
     */
    private INativeAd.IAdOnClickListener mAdLoaderClickListener;


    private INativeAd.ImpressionListener mAdLoaderImpressionListener;


    private INativeAd.ImpressionListener mINativeAdImpressionListener;
    private INativeAd.IOnAdCompletedListener mIRewardedAdCompletedListener;
    private INativeAd.IOnAdDismissedListener mIRewardedAdDismissedListener;
    private INativeAd.IOnAdRewardedListener mIRewardedAdRewardedListener;
    private INativeAd.IOnAdDislikedListener mAdLoaderDislikedListener;
    private INativeAd.IOnAdDislikedListener mIOnAdDislikedListener;
    private INativeAd.IOnBannerClosedListener mIOnBannerClosedListener;

    private INativeAd.VideoLifecycleCallbacks mVideoLifecycleCallbacks;

    /**
     * Routes the dislike window's result to listeners kept per ad; this ad is added before the
     * window opens and removed in unregisterView.
     */
    private NativeAdDislikeCallbackRouter mNativeAdDislikeCallbackRouter = new NativeAdDislikeCallbackRouter();
    /**
     * Result of the dislike window: reported as a dislike of dislikedAd with the code the window
     * returns.
     */
    private IAdFeedbackListener mIAdFeedbackListener = new IAdFeedbackListener.Stub() {
        @Override
        public void onFinished(int i) {
            notifyAdDisliked(dislikedAd, i);
        }
    };
    /**
     * Written at the end of every dislikeAndReport call and read by the feedback listener, so it
     * holds the ad from the latest call.
     */
    private INativeAd dislikedAd;


    /**
     * Cached rendered view; volatile so getAdView and recordShow, which read it without the lock,
     * see a view published inside createAdView's synchronized block.
     */
    private volatile View mAdRendererAdView;


    /**
     * Every params key is optional, and each present value is cast to the type used below, so a
     * value of another type throws ClassCastException. The click, impression and dislike listeners
     * given here are the loader listeners.
     */
    public NativeAd(Map<String, Object> params, BaseNativeAd ad,
                    INativeAd.IAdOnClickListener adOnClickListener,
                    ImpressionListener impressionListener,
                    INativeAd.IOnAdDislikedListener adLoaderDislikedListener,
                    AdRenderer adRenderer) {
        mBaseNativeAd = ad;
        mAdRenderer = adRenderer;
        mAdLoaderClickListener = adOnClickListener;
        mAdLoaderImpressionListener = impressionListener;
        mAdLoaderDislikedListener = adLoaderDislikedListener;

        if (params.containsKey("cache_time")) {
            // The cache time goes to both the wrapped ad and this object; hasExpired delegates to
            // the wrapped ad.
            mBaseNativeAd.setCacheTime((Long)params.get("cache_time"));
            setCacheTime((Long)params.get("cache_time"));
        }
        if (params.containsKey("positionid")) {
            setPositionId((String)params.get("positionid"));
        }
        if (params.containsKey("rcv_report_res")) {
            setRcvReportRes((Integer)params.get("rcv_report_res"));
        }
        if (params.containsKey("report_pkg_name")) {
            setReportPkgName((String)params.get("report_pkg_name"));
        }
        if (params.containsKey("placementid")) {
            setPlacementId((String)params.get("placementid"));
        }

        if (params.containsKey("ad_type_name")) {
            mAdTypeName = (String)params.get("ad_type_name");
        }
        if (params.containsKey("loadWhen")) {
            mLoadWhen = (String)params.get("loadWhen");
        }

        // Copies the wrapped ad's creative fields onto this wrapper so callers can read them from
        // it.
        setTitle(mBaseNativeAd.getAdTitle());
        setCategoryName(mBaseNativeAd.getCategoryName());
        setPackageName(mBaseNativeAd.getAdPackageName());
        setAdCoverImageUrl(mBaseNativeAd.getAdCoverImageUrl());
        setAdIconUrl(mBaseNativeAd.getAdIconUrl());
        setAdSocialContext(mBaseNativeAd.getAdSocialContext());
        setAdCallToAction(mBaseNativeAd.getAdCallToAction());
        setAdBody(mBaseNativeAd.getAdBody());
        setAdId(mBaseNativeAd.getAdId());
        setAdEx(mBaseNativeAd.getAdEx());
        setAdStarRate(mBaseNativeAd.getAdStarRating());
        setIsDownloadApp(mBaseNativeAd.isDownLoadApp());
        setIsTestAd(mBaseNativeAd.isTestAd());
        setExtPics(mBaseNativeAd.getExtPics());
        setAdWeight(mBaseNativeAd.getAdWeight());
        setDspWeight(mBaseNativeAd.getDspWeight());
        setIsNativeBannerAd(mBaseNativeAd.isNativeBannerAd());
        setDspPlacementID(mBaseNativeAd.getDspPlacementID());
        setMiPlacementID(mBaseNativeAd.getMiPlacementID());

        // A type name containing any listed fragment marks the ad as a banner, e.g. "xabbx" gives
        // true and "xyz" gives false; an empty or missing name leaves the banner flag unset.
        if (!TextUtils.isEmpty(mAdTypeName)) {
            boolean isBannerAd = (
                    mAdTypeName.contains("fbb")
                    || mAdTypeName.contains("abb")
                    || mAdTypeName.contains("azb")
                    || mAdTypeName.contains("mib")
                    || mAdTypeName.contains("mtb")
            );
            setBannerAd(isBannerAd);
        }

        // Registering here means impressions are relayed even before any
        // registerViewForInteraction call.
        initImpressionListener();
    }
    /**
     * Wraps the ad in a one-element list for the report helper; the result becomes the adInfo of a
     * dislike report.
     */
    private String getAdInfo(INativeAd ad) {
        List<INativeAd> ads = new ArrayList<>();
        ads.add(ad);

        return AdReportResourceHelper.obtainResourceDataString(ads);
    }
    /**
     * Returns the list's bracketed string form, "[]" when mAdTypeName is empty.
     */
    private String getReportDspList() {
        List<String> list = new ArrayList<>();

        if (!TextUtils.isEmpty(mAdTypeName)) {
            list.add(mAdTypeName);
        }
        return list.toString();
    }
    /**
     * Resource data for a CLICK or VIEW report, built from this single ad with the event and
     * package name.
     */
    private String getResourceData(INativeAd ad, String event, String dspName) {
        List<INativeAd> ads = new ArrayList<>();
        ads.add(ad);
        return AdReportResourceHelper.obtainResourceDataString(ads, event, dspName);
    }
    private void initImpressionListener() {
        if (mBaseNativeAd != null) {
            mBaseNativeAd.setImpressionListener(this);
        }
    }
    /**
     * Shorter overloads default the elapsed and reason flags to false.
     */
    private void record(String event) {
        record(event, false);
    }
    private void record(String event, boolean hasElapased) {
        record(event, hasElapased, false);
    }
    /**
     * Builds one report: the shared fields first, then optional parts chosen by the two flags and
     * by the event name, and sends it with AdReportHelper.report.
     */
    private void record(String event, boolean hasElapased, boolean hasReason) {
        AdReportBean.Builder builder = new AdReportBean.Builder()
                .event(event)
                .positionId(mPositionId)
                .adType(mReportPkgName)
                .placementId(mPlacementId)
                .dcId(mDCId)
                .setCustomMap("configBucketId", mConfigBucketId)
                .loadWhen(mLoadWhen)
                .styleID(StyleConfigResponse.getInstance().getStyleId(mPositionId))
                .accType(Boolean.toString(isTestAd()));

        // Elapsed is the shorter of the time to completion and to dismissal, in rounded seconds;
        // e.g. start 0, completion 30400 ms and dismissal 31000 ms give 30.
        if (hasElapased) {
            long timeDeltaForComplete = Math.abs(mTimeComplete - mTimeStart);
            long timeDeltaForDimss = Math.abs(mTimeDismiss - mTimeStart);
            long timeDeltaForQuarter = Math.abs(mTimeQuarter - mTimeStart);
            timeDeltaForComplete = (timeDeltaForComplete < timeDeltaForDimss)
                    ? timeDeltaForComplete
                    : timeDeltaForDimss;
            int duration = Math.round(timeDeltaForComplete / 1000.0f);

            if (KEY_FIRST_QUARTER.equals(event)
                    || KEY_MID_POINT.equals(event)
                    || KEY_THIRD_QUARTER.equals(event)) {
                duration = Math.round(timeDeltaForQuarter / 1000.0f);
            }
            builder = builder.elapsed(duration);
        }
        // Dislike reports carry the reason code, and also adInfo unless Const.isFaceBook matches
        // the report package name.
        if (hasReason) {
            builder = builder.reason(mReason);
            if (!Const.isFaceBook(mReportPkgName)) {
                builder = builder.adInfo(mAdInfo);
            }
        }

        // Resource data is attached to CLICK and VIEW only when DspConfigManager enables filtered
        // reporting for this package and Const.isFaceBook does not match it.
        if (("CLICK".equals(event)
                || "VIEW".equals(event))
                && DspConfigManager.isReportFilteredFor(mReportPkgName)) {
            if (!Const.isFaceBook(mReportPkgName)) {
                builder = builder.resourceData(getResourceData(this, event, mReportPkgName));
            }
        }

        // Click latency is the time since mTimeStart, which recordImpression sets.
        if ("CLICK".equals(event)) {
            builder = builder.loadLatency(System.currentTimeMillis() - mTimeStart)
                    .isLocalAd(mBaseNativeAd.isLocalAd())
                    .realTagId(mBaseNativeAd.getRealTagID());
        }
        if ("VIEW".equals(event)) {
            builder = builder
                    .isLocalAd(mBaseNativeAd.isLocalAd())
                    .realTagId(mBaseNativeAd.getRealTagID());
        }
        // The impress value goes only on VIEW, only when one was set, and only when the wrapped
        // ad's isLocalAd() is not 1.
        if ("VIEW".equals(event)
                && mAdImpressValue != null
                && mBaseNativeAd.isLocalAd() != 1) {
            builder = builder.adImpressValue(mAdImpressValue);
        }

        // The count is reported before it is incremented, so successive SHOW reports carry 0, 1, 2
        // and so on.
        if ("SHOW".equals(event)) {
            builder = builder.setCustomMap(KEY_GET_ADS, getReportDspList())
                    .showCount(mShowCount);
            mShowCount++;
        }

         AdReportHelper.report(builder.build());
    }

    private void recordClick() {
        record("CLICK");
    }
    /**
     * The completion time is stamped before record so the elapsed value can use it.
     */
    private void recordComplete() {
        mTimeComplete = System.currentTimeMillis();
        record("VIDEO_FINISH", true);
    }
    private void recordDislike() {
        record("DISLIKE", false, true);
    }
    /**
     * After CLOSE is reported the wrapped ad's dismissed listener is cleared, so a later dismissal
     * is neither relayed nor reported until a registration sets the listener again.
     */
    private void recordDismiss() {
        mTimeDismiss = System.currentTimeMillis();
        record("CLOSE", true);
        mBaseNativeAd.setOnAdDismissedListener(null);
    }
    /**
     * Resets the start time that click latency and later elapsed values measure from.
     */
    private void recordImpression() {
        Logger.i(TAG, "recordImpression() mDCId is: " + mDCId);
        mTimeStart = System.currentTimeMillis();
        record("VIEW");
    }
    private void recordReward() {
        record("REWARDED_CALL");
    }
    private void recordShow() {
        // The renderer registers the rendered view once it is filled: that shows the view that
        // createAdView left invisible.
        if (mAdRendererAdView != null) {
            mAdRendererAdView.setVisibility(View.VISIBLE);
        }
        // SHOW is reported only for native ads, while the cached view is made visible in either
        // case.
        if (mBaseNativeAd != null && mBaseNativeAd.isNativeAd()) {
            record("SHOW");
        }
    }

    /**
     * Sends RENDER_FINISH with the status, error text and render time in milliseconds; it uses
     * getAdTypeName as adType, where record uses mReportPkgName.
     */
    private void reportRenderer(String renderResult, String errorInfo, long renderTimeMis) {
        AdReportBean.Builder builder = new AdReportBean.Builder()
                .event("RENDER_FINISH")
                .positionId(mPositionId)
                .adType(getAdTypeName())
                .status(renderResult)
                .errorInfo(errorInfo)
                .renderTime(renderTimeMis)
                .dcId(mDCId)
                .setCustomMap("configBucketId", mConfigBucketId)
                .styleID(StyleConfigResponse.getInstance().getStyleId(mPositionId))
                ;
        AdReportHelper.report(builder.build());
    }

    /**
     * Orders ascending by priority index; e.g. indexes 2 and 5 give -3, so index 2 sorts first.
     */
    @Override
    public int compareTo(NativeAd o) {
        return getAdPriorityIndex() - o.getAdPriorityIndex();
    }

    @Override
    public View createAdView(Context context) {
        Logger.i(TAG, "StreamAd: NativeAd createAdView for " + this);
        String errorInfo;
        // Three cases report FAIL with render time 0 and return null: no renderer, no view binder
        // for the position, or a binder whose layoutId is -1.
        if (mAdRenderer == null) {
            errorInfo = mAdTypeName + " don't support AdRenderer";
        } else {
            long renderTime = System.currentTimeMillis();
            NativeViewBinder templateId = StyleConfigResponse.getInstance().getTemplateId(mPositionId);
            if (templateId != null) {
                if (templateId.layoutId != -1) {
                    // The lock lets concurrent calls create and render the view only once; later
                    // calls get the cached view with no further render report.
                    synchronized (this) {
                        if (mAdRendererAdView != null) {
                            return mAdRendererAdView;
                        }
                        mAdRendererAdView = mAdRenderer.createAdView(context, templateId);
                        if (mAdRendererAdView != null) {
                            // The view stays invisible until the renderer registers it filled
                            // (recordShow shows it). The render time reported is in milliseconds
                            // and covers creation plus rendering.
                            mAdRendererAdView.setVisibility(View.INVISIBLE);
                            mAdRenderer.renderAdView(mAdRendererAdView, this, StyleConfigResponse.getInstance().getAttributes(mPositionId));
                            renderTime = System.currentTimeMillis() - renderTime;
                            reportRenderer(SUCCESS, templateId.getErrorInfo(), renderTime);
                        }
                    }
                    // If the renderer produced no view this returns null without sending a render
                    // report.
                    return mAdRendererAdView;
                } else {
                    errorInfo = "can't match TemplateId";
                }
            } else {
                Logger.d(TAG, mPositionId + " No ViewBinder");
                errorInfo = "local config illegal";
            }
        }
        reportRenderer(FAIL, errorInfo, 0L);
        return null;
    }

    @Override
    public void dislikeAndReport(Context context) {
        // -1000 selects the dislike-window path in the overload below.
        dislikeAndReport(context, -1000);
    }

    @Override
    public void dislikeAndReport(Context context, int titleId) {
        if (titleId == -1000) {
            mUseDefaultDialog = true;
            mMSAGlobalVersion = com.xiaomi.utils.Commons.getPackageVersionCode(context, "com.miui.msa.global");
            // With a negative version no window is shown and the dislike is sent as code -2, which
            // notifyAdDisliked records on this path.
            if (mMSAGlobalVersion < 0) {
                notifyAdDisliked(this, -2);
            } else {
                // The router is pointed at this ad and given the feedback listener before the
                // window opens, so the window's result reaches notifyAdDisliked.
                mNativeAdDislikeCallbackRouter.setCurrentNativeAd(this);
                mNativeAdDislikeCallbackRouter.addListener(this, mIAdFeedbackListener);
                DislikeManagerV2.getInstance(context).showDislikeWindow(
                        mNativeAdDislikeCallbackRouter,
                        context.getPackageName(),
                        MiAdManager.getConfigKey(),
                        "AdPassback");
            }
        } else {
            // Any other title id is used directly as the dislike code, with the window path off.
            mUseDefaultDialog = false;
            notifyAdDisliked(this, titleId);
        }

        dislikedAd = this;
    }

    @Override
    public AdImpressValue getAdImpressValue() {
        return mAdImpressValue;
    }

    @Override
    public Object getAdObject() {
        return mBaseNativeAd.getAdObject();
    }

    @Override
    public int getAdPriorityIndex() {
        return mAdPriorityIndex;
    }

    @Override
    public AdRenderer getAdRenderer() {
        return mAdRenderer;
    }

    @Override
    public String getAdTypeName() {
        // Falls back to the wrapped ad's type name when the params gave none.
        return !TextUtils.isEmpty(mAdTypeName) ? mAdTypeName : mBaseNativeAd.getAdTypeName();
    }

    @Override
    public View getAdView() {
        return mAdRendererAdView;
    }

    @Override
    public float getAudioDuration() {
        if (mBaseNativeAd != null) {
            return mBaseNativeAd.getAudioDuration();
        }
        return 0.0f;
    }

    public String getConfigBucketId() {
        return mConfigBucketId;
    }

    public String getDCId() {
        return mDCId;
    }

    @Override
    public String getDspPlacementID() {
        return mPlacementId;
    }

    @Override
    public String getMiPlacementID() {
        return mPositionId;
    }

    public int getPegReportRes() {
        return mPegReportRes;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    @Override
    public String getRawString(int type) {
        // Empty string when there is no wrapped ad.
        return mBaseNativeAd != null ? mBaseNativeAd.getRawString(type) : "";
    }

    public int getRcvReportRes() {
        return mRcvReportRes;
    }

    public String getReportPkgName() {
        return mReportPkgName;
    }

    @Override
    public boolean hasExpired() {
        return mBaseNativeAd.hasExpired();
    }
    @Override
    public int isLocalAd() {
        return mBaseNativeAd.isLocalAd();
    }

    @Override
    public boolean isNativeAd() {
        return mBaseNativeAd != null && mBaseNativeAd.isNativeAd();
    }

    /**
     * Listener calls are posted to the UI thread through ThreadHelper, while the dislike report is
     * sent on the calling thread.
     */
    public void notifyAdDisliked(
            final INativeAd nativeAd,
            final int dislikeCode) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code -1 reaches neither listener.
                if (dislikeCode != -1) {
                    if (mAdLoaderDislikedListener != null) {
                        mAdLoaderDislikedListener.onAdDisliked(nativeAd, dislikeCode);
                    }
                    if (mIOnAdDislikedListener != null) {
                        mIOnAdDislikedListener.onAdDisliked(nativeAd, dislikeCode);
                    }
                }
            }
        });

        // Reported when off the window path with any code but -1, on the window path with a
        // version at or above the threshold and any code but -1, or on the window path with code
        // -2. E.g. window path, version below the threshold, code 5: not reported.
        boolean isAboveVersion = mMSAGlobalVersion >= 2018110602;
        boolean isRealCode = dislikeCode != -1;
        boolean isDefaultCode = (dislikeCode == -2);
        if ((!mUseDefaultDialog || isAboveVersion) && isRealCode || mUseDefaultDialog && isDefaultCode) {
            mAdInfo = getAdInfo(nativeAd);
            mReason = String.valueOf(dislikeCode);
            recordDislike();
        }
    }

    @Override
    public void onAdClick(INativeAd ad) {
        // Both listeners get this wrapper rather than the ad passed in; CLICK is reported after
        // them.
        if (mAdLoaderClickListener != null) {
            mAdLoaderClickListener.onAdClick(this);
        }
        if (mINativeAdClickListener != null) {
            mINativeAdClickListener.onAdClick(this);
        }

        recordClick();
    }

    @Override
    public void onAdClose(Context context, int titleId) {
        // The wrapped ad's close action takes the same dislike path: -1000 opens the window, any
        // other title id is the dislike code.
        dislikeAndReport(context, titleId);
    }

    @Override
    public void onAdCompleted(INativeAd ad) {
        if (mIRewardedAdCompletedListener != null) {
            mIRewardedAdCompletedListener.onAdCompleted(this);
        }

        recordComplete();
    }

    /**
     * Dislike listeners are called from notifyAdDisliked instead.
     */
    @Override
    public void onAdDisliked(
            INativeAd ad,
            int dislikeCode) {
        // do nothing here
    }

    @Override
    public void onAdDismissed(INativeAd ad) {
        if (mIRewardedAdDismissedListener != null) {
            mIRewardedAdDismissedListener.onAdDismissed(this);
        }
        recordDismiss();
    }

    @Override
    public void onAdRewarded(INativeAd ad) {
        if (mIRewardedAdRewardedListener != null) {
            mIRewardedAdRewardedListener.onAdRewarded(this);
        }
        recordReward();
    }

    @Override
    public void onBannerClosed() {
        // Banner close is only relayed; no report is sent.
        if (mIOnBannerClosedListener != null) {
            mIOnBannerClosedListener.onBannerClosed();
        }
    }

    @Override
    public void onLoggingImpression(INativeAd ad) {
        if (mAdLoaderImpressionListener != null) {
            mAdLoaderImpressionListener.onLoggingImpression(this);
        }
        if (mINativeAdImpressionListener != null) {
            mINativeAdImpressionListener.onLoggingImpression(this);
        }
        // The price fill needs an impress value, the flag at 1 and a type name starting with "ab".
        // A wrapped-ad value of -1 gives price 0 and price type 4; any other value goes through
        // ValueUtils.getImpressValue with price type 3.
        if (mAdImpressValue != null && mAdmobPriceCallback == 1
                && !TextUtils.isEmpty(mAdTypeName) && mAdTypeName.startsWith("ab")) {
            if(mBaseNativeAd.getAdValue() == -1){
                mAdImpressValue.setPrice(0);
                mAdImpressValue.setPriceType(4);
            }else {
                mAdImpressValue.setPrice(ValueUtils.getImpressValue(mBaseNativeAd.getAdValue()));
                mAdImpressValue.setPriceType(3);
            }
            mAdImpressValue.setCurrencyCode(mBaseNativeAd.getAdCurrencyCode());
        }
        // VIEW is recorded last, so its report carries the price just set.
        recordImpression();
    }

    @Override
    public void onQuartered(String quaterId) {
        // The quarter id becomes the event name; for the three quarter names the elapsed value is
        // in seconds since the impression.
        mTimeQuarter = System.currentTimeMillis();
        record(quaterId, true);
    }

    @Override
    public void onVideoEnd() {
        // Video lifecycle events are only relayed; none of them sends a report.
        if (mVideoLifecycleCallbacks != null) {
            mVideoLifecycleCallbacks.onVideoEnd();
        }
    }

    @Override
    public void onVideoMute(boolean isMute) {
        if (mVideoLifecycleCallbacks != null) {
            mVideoLifecycleCallbacks.onVideoMute(isMute);
        }
    }

    @Override
    public void onVideoPause() {
        if (mVideoLifecycleCallbacks != null) {
            mVideoLifecycleCallbacks.onVideoPause();
        }
    }

    @Override
    public void onVideoPlay() {
        if (mVideoLifecycleCallbacks != null) {
            mVideoLifecycleCallbacks.onVideoPlay();
        }
    }

    @Override
    public void onVideoStart() {
        if(mVideoLifecycleCallbacks != null) {
            mVideoLifecycleCallbacks.onVideoStart();
        }
    }

    @Override
    public boolean registerViewForInteraction(Activity activity) {
        // Clears the extra report params, then on success makes this the wrapped ad's listener for
        // impression, click, reward, completion, dismissal, quarter, banner close, video and close
        // events. This variant sends no SHOW report.
        mExtraReportParams = null;
        mBaseNativeAd.setExtraReportParams(mExtraReportParams);
        boolean result = mBaseNativeAd.registerViewForInteraction(activity);
        if (result) {
            mBaseNativeAd.setImpressionListener(this);
            mBaseNativeAd.setAdOnClickListener(this);
            mBaseNativeAd.setOnAdRewardedListener(this);
            mBaseNativeAd.setOnAdCompletedListener(this);
            mBaseNativeAd.setOnAdDismissedListener(this);
            mBaseNativeAd.setOnQuarterListener(this);
            mBaseNativeAd.setBannerClosedListener(this);
            mBaseNativeAd.setVideoLifecycleCallbacks(this);
            mBaseNativeAd.setAdCloseListener(this);
        }
        return true;
    }

    @Override
    public boolean registerViewForInteraction(View view) {
        // Reports SHOW and shows a cached rendered view, then registers with no extra report
        // params.
        recordShow();
        Map<String, String> emptyMap = null;
        return registerViewForInteraction_withExtraReportParams(view, emptyMap);
    }

    @Override
    public boolean registerViewForInteraction(View view, List<View> clickableViews) {
        // Same flow as above, with clickable views.
        recordShow();
        Map<String, String> emptyMap = null;
        return registerViewForInteraction_withExtraReportParams(
                view, clickableViews, emptyMap);
    }

    @Override
    public boolean registerViewForInteraction(
            View view, List<View> clickableViews, View... creativeViews) {
        // Same flow as above, with clickable and creative views.
        recordShow();
        Map<String, String> emptyMap = null;
        return registerViewForInteraction_withExtraReportParams(
                view, clickableViews,  emptyMap, creativeViews);
    }

    @Override
    public boolean registerViewForInteraction_withExtraReportParams(
            View view, List<View> clickableViews, Map<String, String> extraReportParams) {
        // Calling this directly sends no SHOW report, and unlike the single-view variant it does
        // not set the banner closed listener on the wrapped ad.
        mExtraReportParams = extraReportParams;
        mBaseNativeAd.setExtraReportParams(mExtraReportParams);
        boolean result = mBaseNativeAd.registerViewForInteraction(view, clickableViews);
        if (result) {
            mBaseNativeAd.setImpressionListener(this);
            mBaseNativeAd.setAdOnClickListener(this);
            mBaseNativeAd.setOnAdRewardedListener(this);
            mBaseNativeAd.setOnAdCompletedListener(this);
            mBaseNativeAd.setOnAdDismissedListener(this);
            mBaseNativeAd.setOnQuarterListener(this);
            mBaseNativeAd.setVideoLifecycleCallbacks(this);
            mBaseNativeAd.setAdCloseListener(this);
        }
        return true;
    }

    @Override
    public boolean registerViewForInteraction_withExtraReportParams(
            View view, List<View> clickableViews,
            Map<String, String> extraReportParams,
            View... creativeViews) {
        // Sends no SHOW report and sets no banner closed listener; the params reach the wrapped ad
        // before it registers.
        mExtraReportParams = extraReportParams;
        mBaseNativeAd.setExtraReportParams(mExtraReportParams);
        boolean result = mBaseNativeAd.registerViewForInteraction(view, clickableViews, creativeViews);
        if (result) {
            mBaseNativeAd.setImpressionListener(this);
            mBaseNativeAd.setAdOnClickListener(this);
            mBaseNativeAd.setOnAdRewardedListener(this);
            mBaseNativeAd.setOnAdCompletedListener(this);
            mBaseNativeAd.setOnAdDismissedListener(this);
            mBaseNativeAd.setOnQuarterListener(this);
            mBaseNativeAd.setVideoLifecycleCallbacks(this);
            mBaseNativeAd.setAdCloseListener(this);
        }
        return true;
    }

    @Override
    public boolean registerViewForInteraction_withExtraReportParams(
            View view, Map<String, String> extraReportParams) {
        // Sends no SHOW report; the params reach the wrapped ad before it registers, and on
        // success the banner closed listener is set too.
        mExtraReportParams = extraReportParams;
        mBaseNativeAd.setExtraReportParams(mExtraReportParams);
        boolean result = mBaseNativeAd.registerViewForInteraction(view);
        if (result) {
            mBaseNativeAd.setImpressionListener(this);
            mBaseNativeAd.setAdOnClickListener(this);
            mBaseNativeAd.setOnAdRewardedListener(this);
            mBaseNativeAd.setOnAdCompletedListener(this);
            mBaseNativeAd.setOnAdDismissedListener(this);
            mBaseNativeAd.setOnQuarterListener(this);
            mBaseNativeAd.setBannerClosedListener(this);
            mBaseNativeAd.setVideoLifecycleCallbacks(this);
            mBaseNativeAd.setAdCloseListener(this);
        }
        return true;
    }

    @Override
    public void setAdImpressValue(AdImpressValue v, int isAdmobPriceCallback) {
        // An isAdmobPriceCallback of 1 enables the price fill in onLoggingImpression.
        mAdImpressValue = v;
        mAdmobPriceCallback = isAdmobPriceCallback;
    }

    @Override
    public void setAdOnClickListener(
            INativeAd.IAdOnClickListener listener) {
        mINativeAdClickListener = listener;
    }

    @Override
    public void setAdPriorityIndex(int index) {
        mAdPriorityIndex = index;
    }

    @Override
    public void setAudioPause() {
        if (mBaseNativeAd != null) {
            mBaseNativeAd.setAudioPause();
        }
    }

    @Override
    public void setAudioResume() {
        if (mBaseNativeAd != null) {
            mBaseNativeAd.setAudioResume();
        }
    }

    @Override
    public void setBannerClosedListener(
            INativeAd.IOnBannerClosedListener listener) {
        mIOnBannerClosedListener = listener;
    }

    public void setConfigBucketId(String configBucketId) {
        mConfigBucketId = configBucketId;
    }

    public void setDcId(String dcId) {
        mDCId = dcId;
    }

    @Override
    public void setImpressionListener(
            ImpressionListener listener) {
        mINativeAdImpressionListener = listener;
    }

    @Override
    public void setOnAdCompletedListener(
            INativeAd.IOnAdCompletedListener listener) {
        mIRewardedAdCompletedListener = listener;
    }

    @Override
    public void setOnAdDislikedListener(
            INativeAd.IOnAdDislikedListener listener) {
        mIOnAdDislikedListener = listener;
    }

    @Override
    public void setOnAdDismissedListener(
            INativeAd.IOnAdDismissedListener listener) {
        mIRewardedAdDismissedListener = listener;
    }

    @Override
    public void setOnAdRewardedListener(
            INativeAd.IOnAdRewardedListener listener) {
        mIRewardedAdRewardedListener = listener;
    }

    public void setPegReportRes(int pegReportRes) {
        mPegReportRes = pegReportRes;
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setPositionId(String positionId) {
        mPositionId = positionId;
    }

    public void setRcvReportRes(int rcvReportRes) {
        mRcvReportRes = rcvReportRes;
    }

    public void setReportParams(String dcId) {
        // Writes the same field as setDcId.
        mDCId = dcId;
    }

    public void setReportPkgName(String reportPkgName) {
        mReportPkgName = reportPkgName;
    }

    @Override
    public void setVideoLifecycleCallbacks(
            INativeAd.VideoLifecycleCallbacks videoLifecycleCallbacks) {
        mVideoLifecycleCallbacks = videoLifecycleCallbacks;
    }

    @Override
    public void unregisterView() {
        // Unregisters the wrapped ad and clears its impression, click, reward, completion,
        // quarter, video and close listeners; its dismissed and banner closed listeners are left
        // as they were.
        if (mBaseNativeAd != null) {
            mBaseNativeAd.unregisterView();
            mBaseNativeAd.setImpressionListener(null);
            mBaseNativeAd.setAdOnClickListener(null);
            mBaseNativeAd.setOnAdRewardedListener(null);
            mBaseNativeAd.setOnAdCompletedListener(null);
            mBaseNativeAd.setOnQuarterListener(null);
            mBaseNativeAd.setVideoLifecycleCallbacks(null);
            mBaseNativeAd.setAdCloseListener(null);
        }

        // Drops this ad from the dislike router so a later window result is not routed to it.
        mNativeAdDislikeCallbackRouter.removeListener(this);
    }

}
