/*
 * Loads native ads for one position id from several ad sources, each described by a server config
 * bean, and hands them out in priority or auction order. requestAd runs on a cached executor: it
 * checks initialization, the ad switch and a one-minute reuse window, then fetches the beans.
 * onConfigLoad filters the beans and applies the X-out cooldown, then loadChildAds starts loaders
 * up to a parallelism degree and arms a priority-protection timer. Each loader callback posts
 * checkIfAllFinished and issueToLoadNext to the UI thread, and notifyAdLoadFinished reports one
 * result per load to the listener. Beans that bid (budgetType 1, not stop-bid) go through
 * AuctionManager first, and the winning bean is loaded with the bid's adm payload.
 */
package com.xiaomi.miglobaladsdk.nativead;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.InitRetryListener;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.advalue.ValueUtils;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.bid.AuctionManager;
import com.xiaomi.miglobaladsdk.bid.BidCallback;
import com.xiaomi.miglobaladsdk.bid.bean.BidDataBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidDspListBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;
import com.xiaomi.miglobaladsdk.config.ConfigBean;
import com.xiaomi.miglobaladsdk.config.ConfigRequest;
import com.xiaomi.miglobaladsdk.config.StyleConfigResponse;
import com.xiaomi.miglobaladsdk.loader.INativeAdLoader;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoader;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererRegistry;
import com.xiaomi.miglobaladsdk.report.AdReportBean;
import com.xiaomi.miglobaladsdk.report.AdReportError;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.miglobaladsdk.report.AdReportPVHelper;
import com.xiaomi.miglobaladsdk.report.AdReportResourceHelper;
import com.xiaomi.utils.AdSwitchUtils;
import com.xiaomi.utils.DeviceUtils;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;
import com.xiaomi.utils.TimeoutTask;
import com.zeus.gmc.sdk.mobileads.columbus.ad.PreAdManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

import com.xiaomi.utils.Logger;

/**
 * One instance serves a single position id and keeps the state of its current load in fields.
 * requestBean registers the instance on every loader it starts as the load, click and dislike
 * listener, so all loader callbacks come back to the methods below.
 */
public class NativeAdManagerInternal
        implements NativeAdLoader.NativeAdLoaderListener, INativeAd.IAdOnClickListener, INativeAd.IOnAdDislikedListener {
    private static final String TAG = "NativeAdManagerInternal";
    /**
     * The preferences file name is this prefix plus the pid given to onConfigLoaded. It holds the
     * X-out keys: the dislike flag, the dislike start time and the X-out duration.
     */
    private static final String SHARED_PREF_PREFIX = "X-out_";
    private static final String KEY_HAS_BID = "hasBid";
    private static final String KEY_REQ_ADS_CNT = "reqAdsCnt";
    private static final String KEY_AVAILABLE_ADS = "availableAds";
    private static final String KEY_GET_ADS = "getAds";
    private static final String INITIALIZING = "initializing";
    private static final String ADS_CNT = "adsCnt";
    private static final String CUR_ADS_COUNT = "curAdsCount";
    private static final String AD_SWITCH = "adSwitch";
    private static final String AD_TOO_FREQUENTLY = "tooFrequently";
    private static final String AD_USERS_CLOSE = "adUsersClose";
    /**
     * The fallback loader counts are used when the first bean's dspParallelismDegree is -1: 3 for
     * a normal load and 1 for a preload. DEFAULT_GETAD_NUM is both the count getAd asks for and
     * the threshold that sends checkIfAllFinished into its counting branch.
     */
    private static final int DEFAULT_REQUEST_SIZE = 3;
    private static final int PRELOAD_REQUEST_SIZE = 1;
    private static final int DEFAULT_GETAD_NUM = 1;

    /**
     * hasAvailableAd reads these values. A developer check always reports and sets
     * mIsReadyReported. An invoke-show check reports only if no developer check came before it,
     * then clears the flag. READY_TYPE_CHECK never reports.
     */
    public static final int READY_TYPE_DEVELOPER = 1;
    public static final int READY_TYPE_INVOKE_SHOW = 2;
    public static final int READY_TYPE_CHECK = 3;

    private static final String TAG_DSPNAME = "bid-> parseResponse  dspName ：";

    //bean中定义了XoutSwitchOn和XoutTime，表示开关和两次请求的间隔，默认为24小时，单位是分钟
    private static final String XOUT_TIME = "XoutTime";
    /**
     * Stored in milliseconds. The default works out to 1*24*60*60*1000 = 86,400,000, which still
     * fits in an int. onConfigLoad replaces it with the first bean's xoutTime in minutes times
     * 60,000, so 30 minutes becomes 1,800,000.
     */
    private long mXoutTime = 1 * 24 * 60 * 60 * 1000; //X-out的时间，默认为24小时, 从ConfigBean中获取
    private static final String XOUT_START_TIME = "XoutStartTime";
    /**
     * isInXoutPhase reloads this flag from preferences each time, so the field only mirrors the
     * persisted value.
     */
    private boolean mIsDisliked = false;  //to check if the ad has been disliked
    private static final String IS_DISLIKED = "IsDisliked";
    /**
     * Copied from the first bean in onConfigLoad. onAdDisliked starts an X-out period only while
     * this equals 1.
     */
    private int mXoutSwitchOn = 1;

    private AuctionManager mAuctionManager;
    private SharedPreferences mPref;
    /**
     * mPref and mEditor are both created in onConfigLoaded, so code that runs before the first
     * config load sees them as null.
     */
    private SharedPreferences.Editor mEditor;

    protected final Context mContext;
    private final String mPositionId;
    private AdLoadParams mLoadParams = new AdLoadParams();
    private boolean mIsPreload = false;
    /**
     * Set when a loader succeeds while every bean ranked above it is still loading. While it is
     * set, mAsyncIssueNextRunnable issues no further loaders. onConfigLoad resets it.
     */
    private boolean mPreAdIsLoading = false;
    /**
     * Starts true so the first requestAd passes the reuse-window check. It is false only while a
     * load is in flight. It is written on the executor and read in UI-thread runnables, hence
     * volatile.
     */
    private volatile boolean mIsFinished = true;
    private volatile boolean mIsReadyReported = false;

    /**
     * Created in loadChildAds and started with the first bean's timeout. While it exists and has
     * not timed out, checkIfAllFinished waits for unfinished higher-priority beans.
     * stopTimeOutTask stops it and sets it to null.
     */
    private TimeoutTask mPriorityProtectionTimer = null;

    /**
     * The list order is the priority order. Indices into this list are the indices that
     * mLoadingStatus tracks and that getAdTypeNameIndex returns.
     */
    private List<ConfigBean> mConfigBeans; //sort dsp config in loader map by pid
    /**
     * setDisableAdType appends to this list and nothing here clears it. onConfigLoad removes beans
     * whose names match an entry, ignoring case.
     */
    private List<String> mDisableTypeList = new ArrayList<String>();

    protected NativeAdManager.NativeAdManagerListener mNativeAdManagerListener;

    protected NativeAdLoaderMap mLoaderMap = new NativeAdLoaderMap();
    /**
     * Records the begin and end of each request by loader name. checkIfAllFinished and
     * isAllDspLoaded treat a name with a finished item as done.
     */
    private RequestResultLogger mRequestLogger = new RequestResultLogger();
    private RequestLoadingStatus mLoadingStatus = new RequestLoadingStatus();

    /**
     * Maps each loader name, or a step label such as "loadAd", to its failure text. Its toString
     * becomes the reason in NO_FILL_REASON and the info in error reports.
     */
    private ConcurrentHashMap<String, String> mNoFillReason = new ConcurrentHashMap<String, String>();
    private List<BannerAdSize> mBannerSizes = new ArrayList<BannerAdSize>();
    /**
     * Collects every ad handed out by getAdList so that recycleAd and destroyAd can detach the
     * ads' listeners later.
     */
    private List<INativeAd> mLoadedCacheAds = new ArrayList<>();
    private LoadConfigBean mLoadConfigBean;
    /**
     * Maps a placement id to its price data. The waterfall config fills it only for keys not yet
     * present, while bid responses overwrite entries. loadChildAds clears it at the start of each
     * load.
     */
    private ConcurrentHashMap<String, AdImpressValue> mAdImpressValueMap = new ConcurrentHashMap<>();
    private OnAdPaidEventListener mOnAdPaidEventListener;
    private long mLoadStartTime = 0;
    /**
     * Equal to mLoadStartTime until the first loader success replaces it. The gap between the two
     * is reported as loadLatency1.
     */
    private long mLoadFirstTime = 0;  //The first time of LoaderLoaded
    /**
     * The default applies only until loadChildAds replaces it with the first bean's timeout.
     */
    private int mAdPriorityProtectionTime = 8000;
    /**
     * mNotifyAdSize is the count given to a list listener. mNeedLoadAdSize comes from
     * LoadConfigBean.adSize. The two totals after it are rebuilt from the loaders' pools on every
     * checkIfAllFinished pass.
     */
    private int mNotifyAdSize;
    private int mNeedLoadAdSize;
    private int mAllDspLoadAdSize;
    private int mLocalAdSize = 0;
    /**
     * Read from the first bean in loadChildAds and passed along with each impression value in
     * initAdImpressValue.
     */
    private int mAdmobPriceCallback = 0;
    private String mLoadWhen = null;

    /**
     * mIsBidding is true from initBidStatus until notifyAdLoadFinished, and while it holds
     * requestBean(int) will not start a second auction. mBidDspName is the comma-joined list of
     * bidding bean names, such as "a,c,", and is the key for bid responses in mAuctionManager.
     * mWinBidDspName names the bean whose own result ends the bid wait.
     */
    private boolean mIsBidding;
    private String mBidDspName;
    private String mWinBidDspName;

    /**
     * Taken from the first bean. The value -1 selects the preload or normal fallback in
     * getLoadAdTypeSize.
     */
    private int mDspParallelismDegree;
    private AdRendererRegistry mAdRendererRegistry;
    //X-out投诉后的开始时间,默认时间为0;
    private long mXoutStartTime = 0;

    private AdReportError mAdReportError = new AdReportError();

    private String mDcid = null;
    private String mConfigBucketId = null;
    /**
     * Names of the bidding beans gathered by clearBidAdPool. setBidRequestLogger opens or closes a
     * request record for each of them.
     */
    private ArrayList<String> mAllBidNameList;

    /**
     * While false, checkIfAllFinished will not report a success that is already loaded.
     * requestBean sets it from each bean it loads, and it returns to true on timeout, in stopBid,
     * when the winner's own loader reports back, and on a malformed bid response.
     */
    private boolean mIsStopBid = true;  //是否结束竞价，默认为true。

    private static final String NO_INITIALIZED = "no initialized";
    private static final String NO_CONTEXT = "no mContext";
    private static final String NO_PREF = "no mPref";


    private static final String REPORT_VALUE_SUCCESS = "success";
    private static final String REPORT_VALUE_FAILED = "failed";

    /**
     * Posted after every loader result. It issues at most one more loader, and only while the load
     * is still running and no higher-priority bean is holding it back through mPreAdIsLoading.
     */
    private Runnable mAsyncIssueNextRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsFinished) {
                if (!mPreAdIsLoading) {
                    issueToLoadNext();
                } else {
                    Logger.i(TAG, "optimized skip issueNext");
                }
            }
        }
    };
    /**
     * The priority-protection timer runs this at timeout. It forces mIsStopBid to true so that an
     * unfinished auction no longer blocks a result, then posts a final check.
     */
    private Runnable mAsyncFinishCheckRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.i(TAG, "Bidding->wait time out for bidding,mIsStopBid=" + mIsStopBid);
            mIsStopBid = true;
            asyncCheckIfAllFinished("timeout");
        }
    };


    /**
     * A single shared instance, so that revokeOnUiThread in notifyAdLoadFinished can cancel checks
     * still queued.
     */
    private Runnable mFinishCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkIfAllFinished();
        }
    };

    /**
     * Removes this position's PV and request entries so that processForReportPV starts fresh. It
     * reads dcid and bucket id right away so that reports sent before any config load still carry
     * them.
     */
    public NativeAdManagerInternal(Context context, String positionId) {
        mContext = u2.a_2.e(context);
        mPositionId = positionId;
        mAuctionManager = new AuctionManager();
        mAllBidNameList = new ArrayList<>();
        AdReportPVHelper.getInstance().pvMapRemove(positionId);
        AdReportPVHelper.getInstance().reqMapRemove(positionId);
        mAdRendererRegistry = new AdRendererRegistry();
        mDcid = ConfigRequest.getInstance().getDcid(positionId);
        mConfigBucketId = ConfigRequest.getInstance().getConfigBucketId(positionId);
    }



    /**
     * @Description：检查是否所有任务都完成，检查在主线程执行
     */
    protected void asyncCheckIfAllFinished(String info) {
        // The info string is used only for logging. Every caller posts the same runnable, and each
        // post runs checkIfAllFinished once on the UI thread.
        posIdLogI("async check if all finished --> " + info);
        ThreadHelper.postOnUiThread(mFinishCheckRunnable);
    }


    /**
     * Decides the outcome of the current load from what each loader has finished and pooled, in
     * priority order. It returns without a decision while a higher-priority bean is unfinished and
     * the timer still runs. A counting branch serves requests for more than one ad and a
     * first-success branch serves single ads.
     */
    protected void checkIfAllFinished() {
        Logger.i(TAG, "check finish");
        // After notifyAdLoadFinished has run, checks posted later by other loaders end here, so
        // the listener hears exactly one result per load.
        if (mIsFinished) {
            Logger.w(TAG, "already finished");
            return;
        }
        Logger.i(TAG, "checkIfAllFinished needLoadAdSize: " + mNeedLoadAdSize);

        boolean isHasAd = false;
        mAllDspLoadAdSize = 0;
        mLocalAdSize = 0;
        // mNeedLoadAdSize stays at 0 if setLoadConfig was never called, and 0 or 1 both take the
        // single-ad branch below.
        if (mNeedLoadAdSize > DEFAULT_GETAD_NUM) {
            boolean isEnoughAds = false;
            // Each bean's pool is added before its finished state is tested. If a bean has not
            // finished, the early return means beans after it are never counted.
            for (ConfigBean configBean : mConfigBeans) {
                String loaderName = configBean.name;
                NativeAdLoader loader = mLoaderMap.getAdLoader(loaderName);
                if (loader != null) {
                    mAllDspLoadAdSize += loader.getAdLoaderAdSize();
                    mLocalAdSize += loader.getAdPoolLocalSize();
                }
                Logger.d(TAG,loaderName + " checkIfAllFinished allDspLoadAdSize: " + mAllDspLoadAdSize + " needLoadAdSize: " + mNeedLoadAdSize);
                RequestResultLogger.Model model = mRequestLogger.getFinishedItem(loaderName);
                // The wait applies only while a timer exists. Before loadChildAds creates it, or
                // after stopTimeOutTask, a null timer means there is no waiting.
                if (model == null && mPriorityProtectionTimer != null && !mPriorityProtectionTimer.isTimeout()) {
                    Logger.i(TAG, "Still have time, wait for " + loaderName);
                    return;
                }
                Logger.d(TAG,loaderName + " checkIfAllFinished allDspLoadAdSize: " + mAllDspLoadAdSize + " needLoadAdSize: " + mNeedLoadAdSize);
                // The count given is the requested size, not the sum. For example, with a need of
                // 3, bean A finished with 2 ads and bean B with 2 more gives a sum of 4 after B,
                // so notifyAdLoaded(3) is called.
                if (mAllDspLoadAdSize >= mNeedLoadAdSize && mIsStopBid) {
                    Logger.d(TAG, "checkIfAllFinished meet condition1: EnoughAds");
                    isEnoughAds = true;
                    notifyAdLoaded(mNeedLoadAdSize);
                    break;
                }
            }

            // Condition 2: once the timer has expired and any third-party ads were counted,
            // whatever has arrived is delivered, even if it is fewer than needed.
            if (mPriorityProtectionTimer != null && mPriorityProtectionTimer.isTimeout() && mAllDspLoadAdSize > 0 && !isEnoughAds) {
                Logger.d(TAG, " checkIfAllFinished meet condition2: AllDspLoaded");
                isEnoughAds = true;
                notifyAdLoaded(mAllDspLoadAdSize);
            }

            // Condition 3: every bean has a finished record and something was pooled. Third-party
            // ads take precedence. Otherwise local ads are capped at the need, so 5 local ads
            // against a need of 3 gives 3.
            if (isAllDspLoaded() && !isEnoughAds) {
                Logger.d(TAG, " checkIfAllFinished meet condition3: AllDspLoaded");
                isEnoughAds = true;
                if (mAllDspLoadAdSize > 0) {
                    notifyAdLoaded(mAllDspLoadAdSize);
                } else if (mLocalAdSize > 0) {
                    //如果三方dsp没有广告，则将本地广告推送出去。
                    int localMinSize = Math.min(mLocalAdSize, mNeedLoadAdSize);
                    notifyAdLoaded(localMinSize);
                }
            }

            // Condition 4: on timeout with no third-party ads, local ads still win. Failing that,
            // the listener gets 10004 while the report records 10002 with the collected reasons.
            if (mPriorityProtectionTimer != null && mPriorityProtectionTimer.isTimeout() && mAllDspLoadAdSize == 0 && !isEnoughAds) {
                if (mLocalAdSize > 0) {
                    Logger.d(TAG, " checkIfAllFinished meet condition4: Timeout but has localAd");
                    notifyAdLoaded(Math.min(mLocalAdSize, mNeedLoadAdSize));
                } else {
                    notifyAdFailed(10004);
                    mNoFillReason.put("loadAd", "timeOut");
                    mAdReportError.setError(10002, mNoFillReason.toString());
                    reportNoFillReason();
                }
            }
        } else {
            // Single-ad branch. The first finished and successful bean in priority order decides
            // the result, but only if no auction is still pending.
            for (ConfigBean configBean : mConfigBeans) {
                Logger.d(TAG,"checkIfAllFinished=>Bidding->mIsStopBid=" + mIsStopBid +"&dsp=" +configBean.name);
                String loaderName = configBean.name;
                RequestResultLogger.Model model = mRequestLogger.getFinishedItem(loaderName);
                if (model == null && mPriorityProtectionTimer != null && !mPriorityProtectionTimer.isTimeout()) {
                    Logger.i(TAG, "Still have time, wait for " + loaderName);
                    return;
                }
                if (model != null && model.isSuccess()) {
                    if (mIsStopBid) {
                        Logger.d(TAG, "checkIfAllFinished=>Bidding->notifyAdLoaded&dsp=" + configBean.name);
                        notifyAdLoaded();
                        return;
                    } else {
                        // A success that arrives while an auction is pending is only remembered.
                        // The load waits for the bid result or for the final all-finished check.
                        isHasAd = true;
                    }
                }
            }
            // Reached only after the timer has expired and no successful bean won above. Any
            // loader holding local ads decides the result; otherwise the load fails on timeout.
            if (mPriorityProtectionTimer != null && mPriorityProtectionTimer.isTimeout()) {
                for (ConfigBean configBean : mConfigBeans) {
                    Logger.d(TAG,"checkIfAllFinished=2=>Bidding->mIsStopBid=" + mIsStopBid +"&dsp=" +configBean.name);
                    String loaderName = configBean.name;
                    NativeAdLoader loader = mLoaderMap.getAdLoader(loaderName);
                    if (loader != null && loader.getAdPoolLocalSize() > 0 && mIsStopBid) {
                        Logger.d(TAG, "checkIfAllFinished=>Bidding=>LocalAd->notifyAdLoaded&dsp=" + configBean.name);
                        notifyAdLoaded();
                        return;
                    }
                }
                notifyAdFailed(10004);
                mNoFillReason.put("loadAd", "timeOut");
                mAdReportError.setError(10002, mNoFillReason.toString());
                reportNoFillReason();
                return;
            }
        }

        Logger.i(TAG, "checkIfAllFinished->mIsFinished= " + mIsFinished);
        // Fallback once every index has stopped waiting and every existing loader reports
        // isLoaded. In the single-ad branch the two totals stay at the 0 set above, so without
        // isHasAd this ends in failure 10002.
        if (!mIsFinished && isAllLoaderFinished()) {
            if (isHasAd) {
                Logger.d(TAG, "checkIfAllFinished=>all dsp finish load ad,Bidding->notifyAdLoaded&isHasAd=" + isHasAd);
                notifyAdLoaded();
            } else {
                //只要三方SSP有广告返回，就回调。
                if (mAllDspLoadAdSize > 0) {
                    notifyAdLoaded();
                } else if (mLocalAdSize > 0) {
                    notifyAdLoaded();
                } else {
                    notifyAdFailed(10002);
                    mAdReportError.setError(10002, mNoFillReason.toString());
                    reportNoFillReason();

                    Logger.e(TAG, "posid[ " + mPositionId + " ] " + ",NoFillReason: " + mNoFillReason.toString());
                }
            }
        }

    }

    /**
     * Takes the requested ad count and banner, webview and render options from the bean and
     * exposes them through mLoadParams. The stored bean is later given to each loader in
     * requestBean. loadConfigBean must not be null because adSize is read at once.
     */
    public void setLoadConfig(LoadConfigBean loadConfigBean) {
        mLoadConfigBean = loadConfigBean;
        mNeedLoadAdSize = loadConfigBean.adSize;
        if (mLoadParams != null) {
            // Values set earlier through setExposeExtra win for is_banner and support_webview. A
            // bannerWidth of -1 means not a banner.
            if (mLoadParams.getExposeExtra("is_banner") == null) {
                mLoadParams.setExposeExtra("is_banner", mLoadConfigBean.bannerWidth != -1);
            }
            // A width of 0 or more with a positive height replaces the size list with that single
            // size, so a later call overrides an earlier one.
            if (mLoadConfigBean.bannerWidth >= 0 && mLoadConfigBean.bannerHeight > 0) {
                BannerAdSize bannerAdSize = new BannerAdSize(mLoadConfigBean.bannerWidth, mLoadConfigBean.bannerHeight);
                mBannerSizes.clear();
                mBannerSizes.add(bannerAdSize);
                mLoadParams.setExposeExtra("banner_ad_sizes", mBannerSizes);
            }
            if (mLoadParams.getExposeExtra("support_webview") == null) {
                mLoadParams.setExposeExtra("support_webview", mLoadConfigBean.isWebBannerSupported);
            }
            mLoadParams.setExposeExtra("mopub_native_render", mLoadConfigBean.mopubRender);
            mLoadParams.setExposeExtra("is_adaptivebanner", mLoadConfigBean.isAdaptiveBanner);
            mLoadParams.setExposeExtra("launcher_activity", mLoadConfigBean.initActivity);
            mLoadParams.setExposeExtra("native_media_aspect_ratio", mLoadConfigBean.mediaAspectRatio);
        }
    }

    public void setNativeManagerListener(NativeAdManager.NativeAdManagerListener superListener) {
        mNativeAdManagerListener = superListener;
    }

    public void setDisableAdType(List<String> disableTypeList) {
        // Types are appended, not replaced, and duplicates are kept. They take effect at the next
        // onConfigLoad.
        if (disableTypeList != null && !disableTypeList.isEmpty()) {
            mDisableTypeList.addAll(disableTypeList);
        }
    }

    public void setOnAdPaidEventListener(final OnAdPaidEventListener onAdPaidEventListener) {
        mOnAdPaidEventListener = onAdPaidEventListener;
    }

    public void setExposeExtra(String key, Object extra) {
        // After destroyAd sets mLoadParams to null, these setters do nothing.
        if (mLoadParams != null) {
            mLoadParams.setExposeExtra(key, extra);
        }
    }

    public void setExtraObject(Object extraObj) {
        if (mLoadParams != null) {
            mLoadParams.setExtraObject(extraObj);
        }
    }

    public void setLoadWhen(String loadWhen) {
        mLoadWhen = loadWhen;
    }

    /**
     * For example, a developer check reports and sets the flag, the next invoke-show check skips
     * reporting and clears it, and a second invoke-show check reports again.
     */
    public boolean hasAvailableAd(int checkType) {
        boolean hasAd = isHasAvailableAd();
        boolean shouldReport = false;
        if (checkType == READY_TYPE_DEVELOPER) {
            shouldReport = true;
            mIsReadyReported = true;
        } else if (checkType == READY_TYPE_INVOKE_SHOW) {
            if (!mIsReadyReported) {
                shouldReport = true;
            }
            mIsReadyReported = false;
        }

        if (shouldReport) {
            reportReadyState(hasAd);
        }
        return hasAd;
    }

    /**
     * Always returns true. The latency is measured from the last load start; if no load has run,
     * mLoadStartTime is 0 and the latency equals the current epoch time.
     */
    private boolean reportReadyState(boolean ready) {
        String event = ready ? "IS_READY_TRUE" : "IS_READY_FALSE";
        AdReportBean.Builder reportBuilder = new AdReportBean.Builder().event(event)
                .isPreload(mIsPreload)
                .positionId(mPositionId)
                .dcId(mDcid)
                .setCustomMap("configBucketId", mConfigBucketId)
                .loadLatency(System.currentTimeMillis() - mLoadStartTime);

        if (mAdReportError != null) {
            reportBuilder.error(String.valueOf(mAdReportError.getErrorCode())).errorInfo(mAdReportError.getErrorInfo());
        }
        reportBuilder.setCustomMap(KEY_GET_ADS, reportBestAdType());
        addAvailableAds(reportBuilder, null);
        AdReportHelper.report(reportBuilder.build());
        return true;
    }

    /**
     * Yields the first available ad type as a one-element list string such as "[x]", or "[]" when
     * no pool holds an ad.
     */
    private String reportBestAdType() {
        List<String> bestAdTypeList = new ArrayList<>();
        List<String> availableAds = getAvailableAds();
        if (!availableAds.isEmpty()) {
            bestAdTypeList.add(availableAds.get(0));
        }
        return bestAdTypeList.toString();
    }

    /**
     * True as soon as any configured loader, scanned in config order, has a pooled ad. When the
     * guard on mConfigBeans at the top holds, it records error 10001 and returns false.
     */
    private boolean isHasAvailableAd() {
        boolean isHasAd = false;
        if (t2.a_2.c(mConfigBeans)) {
            Logger.d(TAG, "ConfigBeans is null");
            mAdReportError.setError(10001, "ssp error");
            return isHasAd;
        }
        for (ConfigBean configBean : mConfigBeans) {
            String type = configBean.name;
            NativeAdLoader adLoader = mLoaderMap.getAdLoader(type);
            if (adLoader != null && adLoader.getAdLoaderAdSize() > 0) {
                isHasAd = true;
                posIdLogI("hasAvailableAd: " + type);
                break;
            }
        }
        return isHasAd;
    }

    private void posIdLogI(String log) {
        Logger.i(TAG, "posid[ " + mPositionId + " ] " + "," + log);
    }

    /**
     * Refreshes the remote ad switch when it has expired. The position counts as open only if its
     * config is open, the switch is not off and the SDK is initialized.
     */
    public boolean isAdPositionOpen() {
        if (AdSwitchUtils.expired()) {
            Logger.d(TAG, "new query from remote");
            AdSwitchUtils.queryIsAdSwitchOFF(mContext);
        }
        return ConfigRequest.getInstance().isAdPositionOpen(mPositionId) && !AdSwitchUtils.getIsAdSwitchOff() && MiAdManager.isInitialized();
    }

    /**
     * Passes null for exceptPackages. The try block covers only the scheduling, since the work
     * itself runs on the executor.
     */
    public void requestAd(boolean isPreload) {
        try {
            requestAd(isPreload, null);
        } catch (Throwable throwable) {
            Logger.e(TAG, "RequestAd error", throwable);
        }
    }

    /**
     * Each call reports LOAD_AD before any check, so blocked requests are counted too. The checks
     * run in this order: initialization, ad switch, reuse window, then an asynchronous config
     * fetch.
     */
    public void requestAd(final boolean isPreload, final String exceptPackages) {
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "requestAd") {
            @Override
            public void execute() {
                posIdLogI("requestAd isPreload: " + isPreload);
                mDcid = ConfigRequest.getInstance().getDcid(mPositionId);
                mConfigBucketId = ConfigRequest.getInstance().getConfigBucketId(mPositionId);

                reportEvent("LOAD_AD");

                //没有初始化，检查是否重试
                if (!MiAdManager.isInitialized()) {
                    Logger.e(TAG, "requestAd failed-> no initialized");
                    // When retrying is possible, checkInitializing registers a listener that calls
                    // requestAd again once init succeeds. This call stops here.
                    if (MiAdManager.isInitializing() || MiAdManager.checkShouldRetry()) {
                        Logger.d(TAG, "retry init");
                        reportEvent("LOAD_BLOCKED", 10026, INITIALIZING);
                        checkInitializing(isPreload, exceptPackages);
                        return;
                    }
                    Logger.e(TAG, "LOAD_BLOCKED : not retry, because (media not call init) || (params error) || (google limit)!");
                    notifyAdFailed(10020);
                    mAdReportError.setError(10020, NO_INITIALIZED);
                    reportEvent("LOAD_BLOCKED", 10020, NO_INITIALIZED);
                    return;
                }

                if (mLoadParams != null) {
                    mLoadParams.setExposeExtra("except_packages", exceptPackages);
                }

                //adSwitch switch on/off
                if (AdSwitchUtils.expired()) {
                    Logger.d(TAG, "new query from remote");
                    AdSwitchUtils.queryIsAdSwitchOFF(mContext);
                }
                if (AdSwitchUtils.getIsAdSwitchOff()) {
                    Logger.d(TAG, "network error");
                    notifyAdFailed(10014);
                    mNoFillReason.clear();
                    mNoFillReason.put(AD_SWITCH, AD_USERS_CLOSE);
                    mAdReportError.setError(10014, AD_SWITCH);
                    reportEvent("LOAD_BLOCKED", 10014, AD_SWITCH);
                    return;
                }
                // Starts a config refresh on every request. getBeans below supplies the beans for
                // this load.
                ConfigRequest.getInstance().requestConfigAsync(0);

                // If a load is still running and started less than 60,000 ms ago, the pending
                // load's callback is the only result that will arrive. For example, a load started
                // 20 s earlier blocks this call, but one started 70 s earlier is superseded.
                if (!mIsFinished && System.currentTimeMillis() - mLoadStartTime < 1 * 60 * 1000) {
                    Logger.i(TAG, "wait and reuse for last result");
                    mNoFillReason.clear();
                    mNoFillReason.put(AD_SWITCH, AD_TOO_FREQUENTLY);
                    mAdReportError.setError(20006, AD_TOO_FREQUENTLY);
                    reportEvent("LOAD_BLOCKED", 20006, AD_TOO_FREQUENTLY);
                    return;
                }
                // The state is set before the config fetch, so a second call arriving meanwhile
                // already sees an unfinished load inside the reuse window.
                mIsPreload = isPreload;
                mIsFinished = false;
                mAdReportError.setError(20006, "loading");
                mLoadStartTime = System.currentTimeMillis();
                mLoadFirstTime = mLoadStartTime;
                Logger.i(TAG, "reportCost： loadStartTime=" + mLoadStartTime);
                processForReportPV(mLoadStartTime);
                // The preferences are opened per pid in the callback, and onConfigLoad runs only
                // when both mContext and mPref are present.
                ConfigRequest.getInstance().getBeans(mPositionId, new ConfigRequest.ICallBack() {
                    @Override
                    public void onConfigLoaded(String pid, List<ConfigBean> beans) {
                        if (mContext != null) {
                            mPref = mContext.getSharedPreferences(SHARED_PREF_PREFIX + pid, Context.MODE_PRIVATE);
                            if (mPref != null) {
                                mEditor = mPref.edit();
                                onConfigLoad(beans);
                            } else {
                                notifyAdFailed(20008);
                                mNoFillReason.clear();
                                mNoFillReason.put("onConfigLoaded()", NO_PREF);
                                mAdReportError.setError(20008, NO_PREF);
                                reportEvent("LOAD_BLOCKED", 20008, NO_PREF);
                                Logger.e(TAG, "onConfigLoaded(）  mPref==" + mPref + "  Stop to load! PositionId == " + mPositionId);
                            }
                        } else {
                            notifyAdFailed(20007);
                            mNoFillReason.clear();
                            mNoFillReason.put("onConfigLoaded()", NO_CONTEXT);
                            mAdReportError.setError(20007, NO_CONTEXT);
                            reportEvent("LOAD_BLOCKED", 20007, NO_CONTEXT);
                            Logger.e(TAG, "onConfigLoaded(）  mContext==" + mContext + "  Stop to load! PositionId == " + mPositionId);
                        }
                    }
                });
            }
        });
    }

    /**
     * 加载配置beans,并校验
     */
    private void onConfigLoad(List<ConfigBean> beans) {
        // Validates in order: null beans fail with 10022; an empty list for a closed position
        // fails with 10021; still empty fails with 10023; empty after removing disabled types
        // fails with 10024. The list it receives is changed in place.
        boolean isRemove;
        if (beans == null) {
            reportConfigError(10022, "pid is null");
            return;
        } else if (beans.isEmpty()) {
            boolean isOpen = ConfigRequest.getInstance().isAdPositionOpen(mPositionId);
            if (!isOpen) {
                reportConfigError(10021, "pid is closed");
                return;
            }
        }

        if (beans.isEmpty()) {
            reportConfigError(10023, "dsp is null");
            return;
        }

        //check if can remove disabled type config bean
        for (String type : mDisableTypeList) {
            isRemove = removeInvalidBeans(beans, type);
            Logger.d(TAG, "disable type: " + type + " ,posid: " + mPositionId + " ,remove: " + isRemove);
        }

        if (beans.isEmpty()) {
            Logger.e(TAG, "the posid: " + mPositionId + " dsp is disabled");
            reportConfigError(10024, "dsp is disabled");
            return;
        }

        // updateLoaders runs first because the failed loader names removed next come from that
        // update.
        mLoaderMap.updateLoaders(mContext, beans);
        // last check if can remove empty loader
        for (String loader : mLoaderMap.getFailedLoaderNames()) {
            isRemove = removeInvalidBeans(beans, loader);
            Logger.i(TAG, "invalid " + loader + " ,remove: " + isRemove);
        }

        mPreAdIsLoading = false;
        mConfigBeans = beans;
        /************xout时间从bean中获取**********/
        if (!mConfigBeans.isEmpty()) {
            // The 60L factor keeps the multiplication in long arithmetic; 1440 minutes becomes
            // 86,400,000 ms. The value is committed so that isInXoutPhase reads the new duration.
            mXoutTime = mConfigBeans.get(0).xoutTime * 60L * 1000L;
            mEditor.putLong(XOUT_TIME, mXoutTime);
            mEditor.commit();
            mXoutSwitchOn = mConfigBeans.get(0).xoutSwitchOn;
            Logger.i(TAG, "Xout get mXoutTime: " + mPref.getLong(XOUT_TIME, mXoutTime) + ", mXoutSwitchOn: " + mXoutSwitchOn);
        }

        /*****************判断是否在xout时间内*****************/
        if (isInXoutPhase()) {
            notifyAdFailed(10013);
            mAdReportError.setError(10013, "XoutTime");
            reportEvent("LOAD_BLOCKED", 10013, "XoutTime");
            Logger.i(TAG, "Ad failed to load due to Xout!");
            return;
        }

        //正式开始加载流程
        loadChildAds();
    }

    /**
     * The listener hears about the error once through notifyAdFailed, and the same code is
     * recorded and reported as LOAD_BLOCKED.
     */
    private void reportConfigError(int error, String info) {
        Logger.e(TAG, "the posid: " + mPositionId + " no config, may be has closed");
        notifyAdFailed(error); //这里会回调一次给用户
        mAdReportError.setError(error, info);
        reportEvent("LOAD_BLOCKED", error, info);
    }

    /**
     * Removes every bean whose name matches, ignoring case, and skips null entries. Returns false
     * for empty input or an empty name, otherwise whether anything was removed.
     */
    private boolean removeInvalidBeans(List<ConfigBean> beans, String loader) {
        boolean isRemove = false;
        if (beans == null || beans.isEmpty() || TextUtils.isEmpty(loader)) {
            return isRemove;
        }
        Iterator<ConfigBean> iterator = beans.iterator();
        while (iterator.hasNext()) {
            ConfigBean bean = iterator.next();
            if (bean == null) {
                continue;
            }
            if (loader.equalsIgnoreCase(bean.name)) {
                isRemove = true;
                iterator.remove();
            }
        }
        return isRemove;
    }


    /**
     * Resets the per-load logger and loading status, sized to the bean count. It then calls
     * issueToLoadNext once per parallel slot, each call starting the first bean not yet loading.
     * It fails with 10005 when nothing starts, and otherwise arms the timer.
     */
    private void loadChildAds() {
        mRequestLogger.reset();
        mLoadingStatus.resetLoadingStatus(mConfigBeans.size());
        mAdImpressValueMap.clear();

        if (!mConfigBeans.isEmpty()) {
            // The first bean supplies the values that apply to the whole position.
            mAdmobPriceCallback = mConfigBeans.get(0).admobPriceCallback;
            mDcid = mConfigBeans.get(0).dcid;
            mConfigBucketId = mConfigBeans.get(0).configBucketId;
        }

        int typeSize = getLoadAdTypeSize();
        posIdLogI("is preload: " + mIsPreload + " ,load size: " + typeSize);
        boolean isIssued = false;
        // For example, with 5 beans and a parallelism of 3, three calls start indices 0, 1 and 2
        // when each is accepted. The rest start later as results come in.
        for (int i = 0; i < typeSize; ++i) {
            if (issueToLoadNext()) {
                isIssued = true;
            }
        }

        if (!isIssued) {
            Logger.i(TAG, "loadChildAds no-loader was issued");
            notifyAdFailed(10005);
            mAdReportError.setError(10005, "no load");
            reportEvent("LOAD_BLOCKED", 10005, "no load");
            return;
        }

        Logger.i(TAG, "loadAds start success");
        reportEvent("LOAD_AD_SUCCESS");
        // wait for result
        mPriorityProtectionTimer = new TimeoutTask(mAsyncFinishCheckRunnable, "PriorityProtectionTimer");
        if (mConfigBeans.size() > 0) {
            mAdPriorityProtectionTime = mConfigBeans.get(0).timeout;
            posIdLogI("loadChildAds->0timeout= " + mAdPriorityProtectionTime);
        }
        posIdLogI("loadChildAds->timeout= " + mAdPriorityProtectionTime);
        mPriorityProtectionTimer.start(mAdPriorityProtectionTime);
    }

    /**
     * Returns min(bean count, parallelism) and stores the degree in its field. A degree of -1
     * becomes 1 for a preload and 3 otherwise, so 2 beans on a normal load start 2. A configured 0
     * starts nothing, and loadChildAds then fails with 10005.
     */
    private int getLoadAdTypeSize() {
        int size = 0;
        if (mConfigBeans != null && !mConfigBeans.isEmpty()) {
            mDspParallelismDegree = mConfigBeans.get(0).dspParallelismDegree;
            if (mIsPreload) {
                if (mDspParallelismDegree == -1) {
                    mDspParallelismDegree = PRELOAD_REQUEST_SIZE;
                }
                posIdLogI("mIsPreload= " + mIsPreload + " ,mDspParallelismDegree= " + mDspParallelismDegree + "; mConfigBeans.size()" + mConfigBeans.size());
                return Math.min(mConfigBeans.size(), mDspParallelismDegree);
            } else {
                if (mDspParallelismDegree == -1) {
                    mDspParallelismDegree = DEFAULT_REQUEST_SIZE;
                }
                posIdLogI("mIsPreload= " + mIsPreload + " ,mDspParallelismDegree= " + mDspParallelismDegree + "; mConfigBeans.size()" + mConfigBeans.size());
                size = Math.min(mConfigBeans.size(), mDspParallelismDegree);
            }
        }
        return size;
    }

    /**
     * Description：依照配置的权重，发送请求广告源的广告
     * return 是否发送广告请求
     */
    private boolean issueToLoadNext() {
        posIdLogI("issueToLoadNext index waiting : " + mLoadingStatus.getWaitingBeansNumber() + " ,config size: " + mConfigBeans.size());
        if (mIsFinished) {
            return false;
        }
        boolean isIssued = false;
        for (int i = 0; i < mConfigBeans.size(); ++i) {
            // find a landing loader
            if (!mLoadingStatus.isBeanLoading(i)) {
                isIssued = requestBean(i);
                if (isIssued) {
                    break;
                }
            }
        }
        if (!isIssued) {
            Logger.i(TAG, "the load index is last one,remove no callback task");
        }
        return isIssued;
    }

    /**
     * Rejects out-of-range indices and acts only if mLoadingStatus accepts the loading mark. A
     * bidding bean starts an auction instead of a load, and returns false if an auction is already
     * running.
     */
    private boolean requestBean(int index) {
        if (index < 0 || index >= mConfigBeans.size()) {
            return false;
        }
        //校验通过就会发送广告请求
        if (mLoadingStatus.setBeanLoading(index, true)) {
            ConfigBean bean = mConfigBeans.get(index);

            //开始竞价
            if (!bean.isStopBid && bean.budgetType == 1) {
                Logger.d(TAG, "bid-> start Bidding:dsp->" + bean.name + " is RTB Bidder!");
                if (!mIsBidding) {
                    bid(bean);
                    return true;
                }
                return false;
            } else {
                return requestBean(bean);
            }
        }
        return false;
    }

    private boolean requestBean(ConfigBean bean){
        return requestBean(bean,"");
    }

    /**
     * Wires one loader and starts its load. adm is the bid payload, or "" for a plain load. It is
     * written into the shared mLoadParams as payLoad just before the params are handed over, so
     * each request overwrites the previous value.
     */
    private boolean requestBean(ConfigBean bean,String adm) {
        //黑名单控制
        if (!isNeedRequest(bean)) {
            Logger.e(TAG, "High-end model protection don't need load ad " + bean.name);
            return false;
        }
        String loaderTypeName = bean.name;

        // A bidding bean sets this to false, which holds back success reports until its own result
        // or the timeout.
        mIsStopBid = bean.isStopBid;
        posIdLogI("to load " + loaderTypeName+ "&Bidding->mIsStopBid="+mIsStopBid);
        mRequestLogger.requestBegin(loaderTypeName);
        //水波瀑布流保存
        getValueFromWaterFall(bean);
        NativeAdLoader loader = mLoaderMap.getAdLoader(mContext, bean);
        if (loader != null) {
            setExposeExtra("payLoad",adm);
            if (mLoadParams != null) {
                mLoadParams.setConfigBeanExtra(bean.extra);
                loader.setLoadParams(mLoadParams);
            }
            loader.setLoadConfig(mLoadConfigBean);
            loader.setNativeAdLoaderListener(this);
            loader.setNativeAdLoaderClickListener(this);
            loader.setNativeAdLoaderDislikedListener(this);
            loader.setAdIndex(getAdTypeNameIndex(loaderTypeName));
            loader.setReportParams(bean.dcid);
            loader.setConfigBucketId(bean.configBucketId);
            loader.setIsPreload(mIsPreload);
            loader.setLoadWhen(mLoadWhen);
            loader.setBudgetType(bean.budgetType);
            for (AdRenderer adRenderer : mAdRendererRegistry.getRendererIterable()) {
                loader.registerAdRenderer(adRenderer);
            }
            loader.loadAd();
            posIdLogI("requestBean->load ad= "+bean.name);
            return true;
        } else {
            // A missing loader is handled like a loader failure with code 10005, which also posts
            // a check and the next issue.
            onLoaderFailed(loaderTypeName, String.valueOf(10005));
            return false;
        }
    }

    /**
     * 高端机型保护：判断该广告源是否需要请求
     */
    private boolean isNeedRequest(ConfigBean bean) {
        Logger.i(TAG, "device= " + Build.DEVICE);
        return !DeviceUtils.isE10() || !bean.isClosed;
    }

    /**
     * 广告请求的异步回调监听接口实现
     */
    @Override
    public void onLoaderLoaded(final String loaderName, boolean fromCache) {
        posIdLogI(loaderName + " load success");
        if (mLoadFirstTime == mLoadStartTime) {
            mLoadFirstTime = System.currentTimeMillis();
            Logger.d(TAG, "load first ad time : " + (mLoadFirstTime - mLoadStartTime));
        }
        mRequestLogger.requestEnd(loaderName, true, null);
        if (checkPreAdIsLoading(getAdTypeNameIndex(loaderName))) {
            mPreAdIsLoading = true;
        }
        //竞价状态验证
        resetBidStatus(loaderName);

        asyncCheckIfAllFinished("ad loaded:" + loaderName);

        asyncIssueNext();
    }


    @Override
    public void onLoaderFailed(final String loaderName, String errorString) {
        if (TextUtils.isEmpty(errorString)) {
            Logger.d(TAG, "errorString is null, set to UnknownNull");
            errorString = "error msg is null";
        }
        //竞价状态验证
        checkShouldNotifyLose(loaderName);
        mNoFillReason.put(loaderName, errorString);
        posIdLogI(loaderName + " load fail: " + errorString);
        mRequestLogger.requestEnd(loaderName, false, errorString);
        //竞价状态验证
        resetBidStatus(loaderName);

        asyncCheckIfAllFinished("ad load fail: " + loaderName);
        asyncIssueNext();
    }

    /**
     * True when every index below the given one is loading. It is also true for index 0 and for
     * -1, since the loop then does not run.
     */
    private boolean checkPreAdIsLoading(int index) {
        for (int i = 0; i < index; ++i) {
            if (!mLoadingStatus.isBeanLoading(i)) {
                return false;
            }
        }
        return true;
    }

    private void asyncIssueNext() {
        ThreadHelper.postOnUiThread(mAsyncIssueNextRunnable);
    }

    /**
     * Matches names ignoring case and returns -1 when the name is not among the current beans.
     */
    protected int getAdTypeNameIndex(String adTypeName) {
        for (int i = 0; i < mConfigBeans.size(); i++) {
            ConfigBean config = mConfigBeans.get(i);
            if (config.name.equalsIgnoreCase(adTypeName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only when no bean is waiting and every existing loader reports isLoaded. Beans without
     * a loader are skipped.
     */
    protected boolean isAllLoaderFinished() {
        if (mLoadingStatus.getWaitingBeansNumber() == 0) {
            for (ConfigBean bean : mConfigBeans) {
                String loaderName = bean.name;
                NativeAdLoader loader = mLoaderMap.getAdLoader(loaderName);
                if (loader == null) {
                    continue;
                }
                //判断是否有异步操作正在进行中
                if (!loader.isLoaded()) {
                    return false;
                }
            }
            return true;
        }
        return false;

    }

    // 所有dsp都已结束请求，且有三方广告或本地广告时返回true
    private boolean isAllDspLoaded() {
        boolean isAllFinished = false;
        for (ConfigBean configBean : mConfigBeans) {
            if (mRequestLogger.getFinishedItem(configBean.name) == null) {
                isAllFinished = false;
                break;
            }
            isAllFinished = true;
        }
        return isAllFinished && (mAllDspLoadAdSize > 0 || mLocalAdSize > 0);
    }

    /************加载成功通知**************/
    protected void notifyAdLoaded(int needLoadAdSize) {
        mNotifyAdSize = needLoadAdSize;
        posIdLogI("notifyAdLoaded time(ms): " + (System.currentTimeMillis() - mLoadStartTime));
        notifyAdLoadFinished(true, 0);
        reportLoadSuccess(needLoadAdSize);
    }

    protected void notifyAdLoaded() {
        posIdLogI("notifyAdLoaded time(ms): " + (System.currentTimeMillis() - mLoadStartTime));
        notifyAdLoadFinished(true, 0);
        reportLoadSuccess(1);
    }

    protected void notifyAdFailed(int errorCode) {
        posIdLogI("notifyAdFailed time(ms): " + (System.currentTimeMillis() - mLoadStartTime));
        notifyAdLoadFinished(false, errorCode);
    }

    /**
     * Ends the load: it marks it finished, clears bidding, cancels all queued checks and issues,
     * and stops the timer. The listener call is posted to the UI thread, and on success the report
     * error is reset to 0.
     */
    protected void notifyAdLoadFinished(final boolean isSuccess, final int errorCode) {
        mIsFinished = true;
        mIsBidding = false;
        ThreadHelper.revokeOnUiThread(mFinishCheckRunnable);
        ThreadHelper.revokeOnUiThread(mAsyncFinishCheckRunnable);
        ThreadHelper.revokeOnUiThread(mAsyncIssueNextRunnable);
        stopTimeOutTask();
        if (isSuccess) {
            rendererFristAd();
        }

        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeAdManagerListener != null) {
                    if (isSuccess) {
                        if (mNativeAdManagerListener instanceof NativeAdManager.NativeAdListManagerListener) {
                            ((NativeAdManager.NativeAdListManagerListener) mNativeAdManagerListener).adLoaded(mNotifyAdSize);
                        } else {
                            mNativeAdManagerListener.adLoaded();
                        }
                        mAdReportError.setError(0, null);
                        Logger.d(TAG, "ad loaded, positionID = " + mPositionId);
                    } else {
                        mNativeAdManagerListener.adFailedToLoad(errorCode);
                        Logger.d(TAG, "ad load failed, positionID = " + mPositionId + ", errorCode = " + errorCode);
                    }
                }
            }
        });
    }

    protected void removeCallback(String positionId) {
        stopTimeOutTask();
        ConfigRequest.getInstance().removeCallback(positionId);
    }

    /********记录本次请求与PV的关系********/
    private void processForReportPV(long loadTime) {
        Logger.i(TAG, "processForReportPV： loadStartTime=" + loadTime);
        long pvTime;
        AdReportPVHelper pvHelper = AdReportPVHelper.getInstance();
        AdReportPVHelper.RequestInfoBean requestInfoBean = new AdReportPVHelper.RequestInfoBean(loadTime);
        if (!pvHelper.pvMapContains(mPositionId)) {
            Logger.i(TAG, "processForReportPV： pvMap don't contain key " + mPositionId);
        } else {
            pvTime = pvHelper.pvMapGet(mPositionId);
            Logger.i(TAG, "processForReportPV： pvTime: " + pvTime);
            if (pvTime != 0) {
                if (pvTime < loadTime) {
                    Logger.i(TAG, "processForReportPV： pv before loading");
                    pvHelper.reqMapPut(mPositionId, null);
                    return;
                }
                pvHelper.reqMapPut(mPositionId, requestInfoBean);
                return;
            }
        }
        pvHelper.reqMapPut(mPositionId, requestInfoBean);
    }


    private void removeAdapterListener() {
        mLoaderMap.removeAdapterListeners();
    }

    /**
     * Stopping and clearing the timer makes later checks behave as if no timer exists, so they do
     * not wait.
     */
    private void stopTimeOutTask() {
        if (mPriorityProtectionTimer != null) {
            mPriorityProtectionTimer.stop();
            mPriorityProtectionTimer = null;
        }
    }

    // 获取最佳广告的类型，如果遍历完所有广告都没有广告池的广告，则返回null
    public String getBestAdType() {
        String bestAdType = null;
        if (t2.a_2.c(mConfigBeans)) {
            Logger.d(TAG, "ConfigBeans is null");
            return bestAdType;
        }
        for (ConfigBean configBean : mConfigBeans) {
            String type = configBean.name;
            NativeAdLoader adLoader = mLoaderMap.getAdLoader(type);
            if (adLoader != null && adLoader.getAdLoaderAdSize() > 0) {
                bestAdType = type;
                posIdLogI(type + " is the best ad by now");
                break;
            }
        }
        return bestAdType;
    }

    /**
     * Asks getAdList for exactly one ad. It returns null when none comes back or when an exception
     * occurs.
     */
    public INativeAd getAd() {
        INativeAd nativeAd = null;
        try {
            posIdLogI("getAd");
            List<INativeAd> adList = getAdList(DEFAULT_GETAD_NUM);
            if (adList != null && !adList.isEmpty()) {
                nativeAd = adList.get(0);
                String adTypeName = nativeAd.getAdTypeName();
                posIdLogI("getAd, return ad name: " + adTypeName + " ,ad index: " + getAdTypeNameIndex(adTypeName));
            }
            return nativeAd;
        } catch (Throwable throwable) {
            Logger.e(TAG, "GetAd error", throwable);
            return null;
        }
    }

    /**
     * Gathers up to needSize ads in auction order. Each loader is asked for the remaining count
     * along with the ads gathered so far, and the loader keyed mi tops up any shortfall from local
     * ads. For example, with a need of 3, A gives 2, B gives 0 of 1, and local ads fill the last
     * slot.
     */
    public List<INativeAd> getAdList(int needSize) {
        List<INativeAd> nativeAdList = new ArrayList<>();
        try {
            posIdLogI("getAdList");
            // During X-out every call returns an empty list.
            if (isInXoutPhase()) {
                return nativeAdList;
            }
            // When config has not been loaded yet, or needSize is below 1, the local-only path
            // handles the call.
            if (needSize >= DEFAULT_GETAD_NUM && mConfigBeans != null && !mConfigBeans.isEmpty() && mLoaderMap != null) {
                List<ConfigBean> sortedBeans = sortDspByRTBBidding();
                NativeAdLoader miLoader = null;
                int adsAllCount = 0;
                for (ConfigBean configBean : sortedBeans) {
                    Logger.d(TAG, "dsp=" + configBean.name + "&weight=" + configBean.weight);
                    // The sorted list can hold name-only beans built from bid responses. Names
                    // without a loader are skipped here.
                    NativeAdLoader adLoader = mLoaderMap.getAdLoader(configBean.name);
                    if (adLoader == null) {
                        continue;
                    }
                    if ("mi".equals(adLoader.getAdKeyType())) {
                        miLoader = adLoader;
                    }
                    adsAllCount += adLoader.getAdLoaderAdSize();
                    if (nativeAdList.size() < needSize) {
                        List<INativeAd> adList = adLoader.getAdList(needSize - nativeAdList.size(), nativeAdList);
                        if (adList != null && !adList.isEmpty()) {
                            nativeAdList.addAll(adList);
                            posIdLogI("from adapter: " + configBean.name + " ,get ad size: " + adList.size());
                        }
                        posIdLogI("this adList size= " + nativeAdList.size());
                    }
                }
                //三方广告不足时，用本地广告补足
                if (nativeAdList.size() < needSize && miLoader != null) {
                    Logger.d(TAG, "needSize: " + needSize + "  get ads:" + nativeAdList.size());
                    List<INativeAd> localAdList = miLoader.getAdListForLocal(needSize - nativeAdList.size(), nativeAdList);
                    if (localAdList != null && !localAdList.isEmpty()) {
                        nativeAdList.addAll(localAdList);
                        posIdLogI("from adapter: mi_local ,get ad size: " + localAdList.size());
                    }
                }
                Logger.d(TAG, "finish get ads:" + nativeAdList.size());
                Logger.d(TAG, "bid-> adsAllCount:" + adsAllCount);
                reportGetAdsEvent(nativeAdList);
                // The returned ads are kept for later listener cleanup. The next unrendered pooled
                // ad gets a view created, and each returned ad receives its price data.
                mLoadedCacheAds.addAll(nativeAdList);
                rendererFristAd();
                initAdImpressValue(nativeAdList);
                return nativeAdList;
            }
            return getAdListForLocal(needSize);
        } catch (Throwable throwable) {
            Logger.e(TAG, "GetAdList error", throwable);
            return nativeAdList;
        }
    }

    // 未加载过配置时，直接从mi的本地广告中获取
    private List<INativeAd> getAdListForLocal(int needSize) {
        List<ConfigBean> configBeans = ConfigRequest.getInstance().getBeans(mPositionId);
        mConfigBeans = configBeans;
        NativeAdLoader miLoader = null;
        if (needSize >= DEFAULT_GETAD_NUM && configBeans != null && !configBeans.isEmpty() && mLoaderMap != null) {
            for (ConfigBean configBean : configBeans) {
                Logger.d(TAG, "dsp=" + configBean.name + "&weight=" + configBean.weight);
                NativeAdLoader adLoader = mLoaderMap.getAdLoader(mContext, configBean);
                if (adLoader != null && "mi".equals(adLoader.getAdKeyType())) {
                    miLoader = adLoader;
                    break;
                }
            }
            if (miLoader != null) {
                List<INativeAd> nativeAdList = new ArrayList<>();
                Logger.d(TAG, "needSize: " + needSize + "  get ads:" + nativeAdList.size());
                List<INativeAd> localAdList = miLoader.getAdListForLocal(needSize - nativeAdList.size(), nativeAdList);
                if (localAdList != null && !localAdList.isEmpty()) {
                    nativeAdList.addAll(localAdList);
                    posIdLogI("from adapter: mi_local ,get ad size: " + localAdList.size());
                }
                Logger.d(TAG, "finish get ads:" + nativeAdList.size());
                reportGetAdsEvent(nativeAdList);
                mLoadedCacheAds.addAll(nativeAdList);
                initAdImpressValue(nativeAdList);
                return nativeAdList;
            }
            return Collections.emptyList();
        }
        reportGetAdsEvent(null);
        return Collections.emptyList();
    }

    // 为第一个可渲染且尚未创建视图的广告提前创建视图
    private void rendererFristAd() {
        try {
            if (mConfigBeans == null || mConfigBeans.isEmpty() || mLoaderMap == null) {
                return;
            }
            if (mAdRendererRegistry == null || mAdRendererRegistry.getAdRendererCount() <= 0) {
                return;
            }
            for (ConfigBean configBean : sortDspByRTBBidding()) {
                Logger.d(TAG, "RendererFristAd--->dsp=" + configBean.name + " weight=" + configBean.weight);
                NativeAdLoader adLoader = mLoaderMap.getAdLoader(configBean.name);
                if (adLoader == null) {
                    continue;
                }
                for (INativeAd nativeAd : adLoader.getAllAdPool()) {
                    if (nativeAd.getAdView() == null && mAdRendererRegistry.isAdRenderer()
                            && mAdRendererRegistry.getRendererForAd(nativeAd) != null) {
                        nativeAd.createAdView(mContext);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "RendererFristAd error", e);
        }
    }

    public void registerAdRenderer(AdRenderer adRenderer) {
        Logger.i(TAG, "StreamAd registerAdRenderer: " + adRenderer);
        mAdRendererRegistry.registerAdRenderer(adRenderer);
    }

    /**
     * Detaches the seven listeners and unregisters the view of every ad handed out, then forgets
     * them.
     */
    public void recycleAd() {
        for (INativeAd nativeAd : mLoadedCacheAds) {
            if (nativeAd != null) {
                nativeAd.setAdOnClickListener(null);
                nativeAd.setBannerClosedListener(null);
                nativeAd.setImpressionListener(null);
                nativeAd.setOnAdDislikedListener(null);
                nativeAd.setOnAdCompletedListener(null);
                nativeAd.setOnAdRewardedListener(null);
                nativeAd.setOnAdDismissedListener(null);
                nativeAd.unregisterView();
            }
        }
        mLoadedCacheAds.clear();
    }

    /**
     * The order matters: adapter listeners and the config callback go first so no result arrives
     * mid-teardown. After mLoadParams is null, requestBean skips setLoadParams. Then each bean's
     * loader ad and every handed-out ad are detached before the listeners are cleared.
     */
    public void destroyAd() {
        removeAdapterListener();
        if (mPositionId != null) {
            removeCallback(mPositionId);
        }
        if (mLoadParams != null) {
            mLoadParams.onDestory();
            mLoadParams = null;
        }
        if (t2.a_2.c(mConfigBeans)) {
            Logger.d(TAG, "ConfigBeans is empty");
            recycleAd();
            setNativeManagerListener(null);
            MiAdManager.setInitListener(null);
            return;
        }
        for (ConfigBean configBean : mConfigBeans) {
            if (configBean == null) {
                continue;
            }
            INativeAdLoader adLoader = mLoaderMap.getAdLoader(configBean.name);
            if (adLoader == null) {
                continue;
            }
            INativeAd nativeAd = adLoader.getAd();
            if (nativeAd != null) {
                nativeAd.setAdOnClickListener(null);
                nativeAd.setBannerClosedListener(null);
                nativeAd.setImpressionListener(null);
                nativeAd.setOnAdDislikedListener(null);
                nativeAd.setOnAdCompletedListener(null);
                nativeAd.setOnAdRewardedListener(null);
                nativeAd.setOnAdDismissedListener(null);
                nativeAd.unregisterView();
            }
        }
        if (mLoaderMap != null) {
            mLoaderMap.clearCacheMap();
        }
        for (INativeAd nativeAd : mLoadedCacheAds) {
            if (nativeAd != null) {
                nativeAd.setAdOnClickListener(null);
                nativeAd.setBannerClosedListener(null);
                nativeAd.setImpressionListener(null);
                nativeAd.setOnAdDislikedListener(null);
                nativeAd.setOnAdCompletedListener(null);
                nativeAd.setOnAdRewardedListener(null);
                nativeAd.setOnAdDismissedListener(null);
                nativeAd.unregisterView();
            }
        }
        mLoadedCacheAds.clear();
        setNativeManagerListener(null);
        MiAdManager.setInitListener(null);
    }

    /**************** 广告请求结果统计上报 **************/
    private void reportGetAdsEvent(List<INativeAd> nativeAdList) {
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            int errorCode;
            String errorInfo;
            if (mAdReportError != null && mAdReportError.getErrorCode() != 0) {
                errorCode = mAdReportError.getErrorCode();
                errorInfo = mAdReportError.getErrorInfo();
            } else {
                errorCode = 20009;
                errorInfo = "error unknown, not load or no ads";
            }
            reportEvent("GET_AD", errorCode, errorInfo);
            return;
        }

        int adsCount = nativeAdList.size();
        reportEvent("GET_AD", nativeAdList, adsCount);
    }

    /**
     * For example, a start at 1000, a first success at 1300 and a stop at 1800 give a cost of 800
     * and a loadLatency1 of 300. When no loader success was recorded, loadLatency1 falls back to
     * the cost.
     */
    private void reportLoadSuccess(long adsCnt) {
        AdReportBean.Builder reportBuilder = new AdReportBean.Builder().event("LOAD_SUCCESS")
                .isPreload(mIsPreload)
                .positionId(mPositionId)
                .customKey(ADS_CNT)
                .dcId(mDcid)
                .setCustomMap("configBucketId", mConfigBucketId)
                .styleID(StyleConfigResponse.getInstance().getStyleId(mPositionId))
                .customValue(String.valueOf(adsCnt));

        long loadStopTime = System.currentTimeMillis();
        long cost = loadStopTime - mLoadStartTime;
        long cost1 = mLoadFirstTime - mLoadStartTime;
        reportBuilder.cost(cost)
                .loadLatency(cost)
                .loadLatency1(cost1 > 0 ? cost1 : cost);

        addAvailableAds(reportBuilder, null);
        AdReportHelper.report(reportBuilder.build());
    }

    public void reportEvent(String event) {
        reportEvent(event, null, 0);
    }

    public void reportEvent(String event, int errorCode, String error) {
        reportEvent(event, null, 0, errorCode, error);
    }

    private void reportEvent(String event, List<INativeAd> nativeAdList, long curAdsCount) {
        reportEvent(event, nativeAdList, curAdsCount, 0, null);
    }

    /**
     * adsCnt is the list size, while curAdsCount is reported separately as given. GET_AD adds the
     * returned types, a requested count of at least 1, and the pooled types plus the returned
     * ones. LOAD_AD and LOAD_AD_SUCCESS add whether the position has bidding.
     */
    private void reportEvent(String event, List<INativeAd> nativeAdList, long curAdsCount, int errorCode, String error) {
        int adsCount = 0;
        if (nativeAdList != null && !t2.a_2.c(nativeAdList)) {
            adsCount = nativeAdList.size();
        }

        AdReportBean.Builder reportBuilder = new AdReportBean.Builder().event(event)
                .isPreload(mIsPreload)
                .positionId(mPositionId)
                .customKey(ADS_CNT)
                .customValue(String.valueOf(adsCount))
                .loadWhen(mLoadWhen)
                .error(String.valueOf(errorCode))
                .errorInfo(error)
                .loadLatency(System.currentTimeMillis() - mLoadStartTime)
                .dcId(mDcid)
                .setCustomMap("configBucketId", mConfigBucketId)
                .setCustomMap(CUR_ADS_COUNT, String.valueOf(curAdsCount));

        if ("SHOW".equals(event)) {
            reportBuilder.setCustomMap(KEY_GET_ADS, reportBestAdType());
        }

        if ("GET_AD".equals(event)) {
            reportBuilder.setCustomMap(KEY_GET_ADS, reportAdType(nativeAdList).toString());
            reportBuilder.setCustomMap(KEY_REQ_ADS_CNT, String.valueOf(Math.max(mNeedLoadAdSize, DEFAULT_GETAD_NUM)));
            addAvailableAds(reportBuilder, reportAdType(nativeAdList));
        }

        if ("LOAD_AD".equals(event) || "LOAD_AD_SUCCESS".equals(event)) {
            reportBuilder.setCustomMap(KEY_HAS_BID, String.valueOf(ConfigRequest.getInstance().hasBid(mPositionId)));
        }

        AdReportHelper.report(reportBuilder.build());
    }

    /**
     * Local native ads whose type contains "mi" are labelled mi_local; every other ad keeps its
     * type name. Null ads and ads with an empty name are skipped.
     */
    private List<String> reportAdType(List<INativeAd> nativeAdList) {
        List<String> adTypes = new ArrayList<>();
        if (nativeAdList == null) {
            return adTypes;
        }
        for (INativeAd ad : nativeAdList) {
            if (ad != null && !TextUtils.isEmpty(ad.getAdTypeName())) {
                if (ad.isNativeAd() && ad.getAdTypeName().contains("mi") && ad instanceof NativeAd && ((NativeAd) ad).isLocalAd() == 1) {
                    adTypes.add("mi_local");
                } else {
                    adTypes.add(ad.getAdTypeName());
                }
            }
        }
        return adTypes;
    }

    /**
     * Produces one entry per pooled ad in config order, so a bean x with 2 pooled ads contributes
     * ["x","x"]. Local native ads whose type starts with "mi" appear as mi_local.
     */
    private List<String> getAvailableAds() {
        List<String> availableAdsList = new ArrayList<String>();
        if (t2.a_2.c(mConfigBeans) || mLoaderMap == null) {
            Logger.d(TAG, "ConfigBeans or loaderMap is null");
            return availableAdsList;
        }

        for (ConfigBean configBean : mConfigBeans) {
            if (configBean == null) {
                continue;
            }

            String adTypeName = configBean.name;
            NativeAdLoader adLoader = mLoaderMap.getAdLoader(adTypeName);
            if (adLoader != null) {
                List<INativeAd> allAdPool = adLoader.getAllAdPool();
                int size = allAdPool.size();
                for (int i = 0; i < size; ++i) {
                    INativeAd nativeAd = allAdPool.get(i);
                    if (nativeAd != null && nativeAd.isNativeAd() && nativeAd.getAdTypeName() != null && nativeAd.getAdTypeName().startsWith("mi") && nativeAd instanceof NativeAd && ((NativeAd) nativeAd).isLocalAd() == 1) {
                        availableAdsList.add("mi_local");
                    } else {
                        availableAdsList.add(adTypeName);
                    }
                }
            }
        }
        return availableAdsList;
    }

    private void addAvailableAds(AdReportBean.Builder reportBuilder, List<String> adTypeList) {
        List<String> availableAds = getAvailableAds();
        if (adTypeList != null) {
            availableAds.addAll(adTypeList);
        }
        reportBuilder.setCustomMap(KEY_AVAILABLE_ADS, availableAds.toString());
    }

    /**
     * The latencies are computed as in reportLoadSuccess, with the collected failure reasons as
     * the reason.
     */
    private void reportNoFillReason() {
        long loadStopTime = System.currentTimeMillis();
        long cost = loadStopTime - mLoadStartTime;
        long cost1 = mLoadFirstTime - mLoadStartTime;
        AdReportBean.Builder reportBuilder = new AdReportBean.Builder().event("NO_FILL_REASON")
                .isPreload(mIsPreload)
                .positionId(mPositionId)
                .reason(mNoFillReason.toString())
                .dcId(mDcid)
                .setCustomMap("configBucketId", mConfigBucketId)
                .loadLatency(cost)
                .loadLatency1(cost1 > 0 ? cost1 : cost);
        AdReportHelper.report(reportBuilder.build());
    }

    @Override
    public void onAdClick(final INativeAd nativeAd) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeAdManagerListener != null) {

                    /*************************点击后处理************************/
                    mNativeAdManagerListener.adClicked(nativeAd);
                }
            }
        });
    }

    @Override
    public void onAdImpression(final INativeAd nativeAd) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 胜利方展示汇报
                 */
                bidNotifyDisplay(nativeAd);

                if (mNativeAdManagerListener != null) {
                    /**************************展示后处理*************************/
                    mNativeAdManagerListener.adImpression(nativeAd);
                }
                notifyAdPaidEvent(nativeAd);
            }
        });
    }

    @Override
    public void onAdDisliked(final INativeAd nativeAd, final int reason) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mNativeAdManagerListener != null) {
                    mNativeAdManagerListener.adDisliked(nativeAd, reason);
                    //set IsDisliked and mXoutStartTime in Shared Preference
                    if (mXoutSwitchOn == 1) {
                        mIsDisliked = true;
                        mXoutStartTime = System.currentTimeMillis();
                        mEditor.putBoolean(IS_DISLIKED, mIsDisliked);
                        mEditor.putLong(XOUT_START_TIME, mXoutStartTime);
                        mEditor.commit();
                        Logger.i(TAG, "Xout onAdDisliked mIsDisliked: " + mPref.getBoolean(IS_DISLIKED, false) +
                                ", mXoutStartTime: " + mPref.getLong(XOUT_START_TIME, 0));
                    } else {
                        Logger.i(TAG, "Xout switch off! The value of mXoutSwitchOn is " + mXoutSwitchOn);
                    }
                }
            }
        });
    }


    /**
     * For example, with a duration of 1,800,000 ms and a dislike 600,000 ms ago, it returns true
     * and logs 1,200,000 ms left. Once the duration has passed it clears the stored flag. It
     * returns false while mPref is null.
     */
    private boolean isInXoutPhase() {
        if (mPref != null) {
            mIsDisliked = mPref.getBoolean(IS_DISLIKED, false); //get if the uses has disliked this position ad before
            Logger.i(TAG, "Xout get mIsDisliked: " + mIsDisliked);
            if (mIsDisliked) {
                mXoutStartTime = mPref.getLong(XOUT_START_TIME, 0);  //get the last time when the user dislike
                mXoutTime = mPref.getLong(XOUT_TIME, mXoutTime);  //get the xout time if the uses has disliked this position ad
                long elapsedTime = System.currentTimeMillis() - mXoutStartTime;
                if (elapsedTime < mXoutTime) {
                    Logger.i(TAG, "Xout please try again after " + (mXoutTime - elapsedTime) + "ms");
                    return true;
                } else {
                    mIsDisliked = false;
                    mEditor.putBoolean(IS_DISLIKED, mIsDisliked);
                    mEditor.commit();
                    Logger.i(TAG, "Xout onTimeRunOut mIsDisliked: " + mPref.getBoolean(IS_DISLIKED, false));
                }
            }
        }
        return false;
    }


    /**
     * The bean's parameter serves as the placement key. Only the first value seen for a key is
     * kept, and later bid values can still overwrite it.
     */
    private void getValueFromWaterFall(ConfigBean bean) {
        String placementUid = bean.parameter;
        if (placementUid == null) {
            return;
        }
        if (mAdImpressValueMap != null && !mAdImpressValueMap.containsKey(placementUid)) {
            mAdImpressValueMap.put(placementUid, new AdImpressValue(bean.price, bean.priceType, bean.currencyCode, "0"));
        }
    }


    /**
     * Attaches price data only to ads whose placement id has an entry in the map.
     */
    private void initAdImpressValue(List<INativeAd> nativeAdList) {
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            return;
        }

        for (int i = 0; i < nativeAdList.size(); i++) {

            INativeAd nativeAd = nativeAdList.get(i);

            String placementID = nativeAd.getDspPlacementID();

            if (placementID == null) {
                continue;
            }

            if (mAdImpressValueMap == null || !mAdImpressValueMap.containsKey(placementID)) {
                continue;
            }
            nativeAd.setAdImpressValue(mAdImpressValueMap.get(placementID), mAdmobPriceCallback);
        }
    }

    /**
     * Ads whose type starts with "fb" and whose priceType is 0 use the ratio instead of the price.
     * The chosen value goes through ValueUtils.getImpressValue before the paid listener is called.
     */
    private void notifyAdPaidEvent(INativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }
        AdImpressValue adImpressValue = nativeAd.getAdImpressValue();
        if (adImpressValue != null && mOnAdPaidEventListener != null) {
            double price = adImpressValue.getPrice();
            if (nativeAd.getAdTypeName() != null && nativeAd.getAdTypeName().startsWith("fb") && adImpressValue.getPriceType() == 0) {
                price = adImpressValue.getRatio();
            }
            double impressValue = ValueUtils.getImpressValue(price);
            String currencyCode = adImpressValue.getCurrencyCode();
            mOnAdPaidEventListener.onAdPaidEvent(impressValue, currencyCode);
        } else {
            Logger.d(TAG, "adValue is null");
        }
    }

    /**
     * Retries init now and registers a global init listener. On success the listener starts
     * requestAd again with the same arguments, and on failure it retries whenever retrying is
     * still allowed.
     */
    private void checkInitializing(final boolean isPreload, final String exceptPackages) {
        Logger.d(TAG, "isInitializing or initialized failed by crash");
        retryInit();
        MiAdManager.setInitListener(new InitRetryListener() {
            @Override
            public void onInitRetryListener(boolean isInitSuccess) {
                try {
                    if (isInitSuccess) {
                        Logger.d(TAG, "init success");
                        requestAd(isPreload, exceptPackages);
                    } else {
                        retryInit();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "InitRetry error", e);
                }
            }
        });
    }

    private void retryInit() {
        if (MiAdManager.checkShouldRetry()) {
            MiAdManager.retryInit();
        }
    }

    /**
     * A null weight is ignored. The weight is set only when the bean has a builder.
     */
    private void buildConfigBean(Double weight, ConfigBean configBean) {
        if (weight == null) {
            return;
        }
        if (configBean != null && configBean.builder != null) {
            configBean.builder.setWeight(weight);
        }
    }

    /**
     * Returns "" unless the first ad's type is one that ConfigRequest.containsLogDSP accepts.
     */
    private String getResourceData(List<INativeAd> nativeAdList) {
        if (t2.a_2.c(nativeAdList)) {
            return "";
        }
        if (!ConfigRequest.containsLogDSP(nativeAdList.get(0).getAdTypeName())) {
            return "";
        }
        return AdReportResourceHelper.obtainResourceDataString(nativeAdList);
    }

    /*********************MI BID********************/

    /*************bidding use**************/
    private List<ConfigBean> sortDspByRTBBidding() {
        Logger.d(TAG, "bid-> sortDspByRTBBidding");
        List<ConfigBean> beanList = new ArrayList<>();
        List<ConfigBean> bidList = new ArrayList<>(mConfigBeans);
        BidResponse bidResponse = mAuctionManager.getBidResponse(mBidDspName);
        if (bidResponse != null) {
            ArrayList<BidDspListBean> dspListBeans = bidResponse.getDspList();
            if (dspListBeans != null && !dspListBeans.isEmpty()) {
                for (int i = 0; i < dspListBeans.size(); ++i) {
                    boolean isExist = false;
                    String dspName = dspListBeans.get(i).getDsp().toLowerCase();
                    for (int j = 0; j < mConfigBeans.size(); j++) {
                        ConfigBean config = mConfigBeans.get(j);
                        if (dspName.equalsIgnoreCase(config.name)) {
                            isExist = true;
                            bidList.remove(config);
                            beanList.add(config);
                            break;
                        }
                    }
                    if (!isExist) {
                        ConfigBean bidConfig = new ConfigBean.Builder().setName(dspName).build();
                        beanList.add(bidConfig);
                    }
                }
            }

            if (!bidList.isEmpty()) {
                beanList.addAll(bidList);
            }
        }
        if (beanList.isEmpty()) {
            beanList = mConfigBeans;
        }
        return beanList;
    }

    /**
     * A winner whose load failed is reported as a loss with code 200.
     */
    private void checkShouldNotifyLose(String loaderName) {
        BidResponse bidResponse = getBidResponse();
        if (bidResponse == null) {
            return;
        }
        String currentWinBidder = bidResponse.getWinBidder();
        if (TextUtils.isEmpty(loaderName) || TextUtils.isEmpty(currentWinBidder)) {
            return;
        }
        //如果竞价赢了，请求失败，上报耗损
        if (loaderName.equalsIgnoreCase(currentWinBidder)) {
            mAuctionManager.notifyLose(bidResponse, currentWinBidder, 200);
        }
    }


    //bid response Loss damage reporting
    private void checkShouldNotifyLose() {
        BidResponse bidResponse = getBidResponse();
        if (bidResponse == null) {
            return;
        }
        String currentWinBidder = bidResponse.getWinBidder();
        if (TextUtils.isEmpty(currentWinBidder)) {
            return;
        }
        NativeAdLoaderMap loaderMap = mLoaderMap;
        if (loaderMap == null) {
            return;
        }
        NativeAdLoader adLoader = loaderMap.getAdLoader(currentWinBidder);
        //竞价未赢，拉取成功耗损
        if (adLoader != null && adLoader.getAdLoaderAdSize() > 0) {
            mAuctionManager.notifyLose(bidResponse, currentWinBidder, 200);
        }
    }

    private void checkShouldNotifyWin(String dspName, String currentWinBidder, BidResponse bidResponse) {
        if (TextUtils.isEmpty(dspName) || TextUtils.isEmpty(currentWinBidder)) {
            return;
        }
        if (dspName.equalsIgnoreCase(currentWinBidder)) {
            mAuctionManager.notifyWin(bidResponse, currentWinBidder);
        }
    }

    /**
     * Returns null until clearBidAdPool has produced a name key.
     */
    private BidResponse getBidResponse() {
        if (mAuctionManager != null && !TextUtils.isEmpty(mBidDspName)) {
            return mAuctionManager.getBidResponse(mBidDspName);
        }
        Logger.d(TAG, "bid->can not find bid manager");
        return null;
    }

    /***************上报竞价展示*************/
    private void bidNotifyDisplay(INativeAd nativeAd) {
        String isShowingDspName = nativeAd.getAdTypeName().trim();
        BidResponse bidResponse = mAuctionManager.getBidResponse(mBidDspName);
        if (bidResponse == null) {
            return;
        }
        String bidDspName = bidResponse.getWinBidder();
        checkShouldNotifyWin(isShowingDspName, bidDspName, bidResponse);

        if (!TextUtils.isEmpty(bidDspName) && bidDspName.contains("fb")) {
            Logger.d(TAG, "bid-> notifydisplay begin ,isShowingDspName :" + isShowingDspName);
            ArrayList<BidDspListBean> dspListBeans = bidResponse.getDspList();
            int isShowindDspPosition = -1;
            int bidDspPosition = -1;
            for (int i = 0; i < dspListBeans.size(); i++) {
                BidDspListBean dsplist = dspListBeans.get(i);
                if (dsplist.getDsp().equalsIgnoreCase(bidDspName)) {
                    bidDspPosition = i;
                }
                if (dsplist.getDsp().equalsIgnoreCase(isShowingDspName)) {
                    isShowindDspPosition = i;
                }
            }
            Logger.d(TAG, "bid->  notifyDisplay isShowindDspPosition :" + isShowindDspPosition + "   bidDspPosition：" + bidDspPosition);
            if (isShowindDspPosition <= bidDspPosition && isShowindDspPosition != -1) {
                mAuctionManager.notifyDisplay(bidResponse, isShowingDspName, bidDspName);
                mAuctionManager.removeBidResponse(mBidDspName);
                clearBidAdPool();
            } else {
                Logger.d(TAG, "bid->  bid dsp is Impressioned , stop notifyDisplay");
            }
        }
    }

    /**
     * Opens the bid state and asks AuctionManager for an auction. A failure falls back through
     * requestMi. On success the response is stored under mBidDspName, the winner is chosen, mi ad
     * infos are preloaded, and the winner is loaded with the first bid's adm if it bids.
     */
    private void bid(final ConfigBean configBean) {
        Logger.d(TAG, "bid-> start request bid server-------------------");
        initBidStatus(configBean);
        mAuctionManager.bid(mContext, configBean, new BidCallback() {
            @Override
            public void bidFailed(String cause) {
                Logger.d(TAG, "bid-> request bid server failed");
                requestMi(configBean, false);
            }

            @Override
            public void bidSuccess(BidResponse bidResponse) {
                Logger.d(TAG, "bid-> request bid server Success->time=" + (System.currentTimeMillis() - mLoadStartTime));
                mAuctionManager.setBidResponse(mBidDspName, bidResponse);
                /**
                 * 获取竞价赢的广告方
                 * */
                ConfigBean winDspBean = parseResponse(bidResponse);

                //offline ad
                preLoadMiAdInfos(bidResponse, winDspBean);

                /**
                 * 胜利方加载广告
                 * */
                if (winDspBean != null) {
                    mWinBidDspName = winDspBean.name;
                    Logger.d(TAG, "bid-> bid server winnnnnnn dsp  " + mWinBidDspName + "，start request bidding ad");
                    ArrayList<BidDataBean> bidDataBeanList = bidResponse.getBids();
                    if (bidDataBeanList != null && bidDataBeanList.size() > 0) {
                        BidDataBean bidDataBean = bidDataBeanList.get(0);
                        if (winDspBean.budgetType == 1) {
                            requestBean(winDspBean, bidDataBean.getAdm());
                        } else {
                            requestBean(winDspBean);
                        }
                    } else {
                        requestMi(configBean, false);
                        Logger.d(TAG, "bid-> request bid server failed");
                    }
                } else {
                    // When parseResponse found the winner's pool already full, mWinBidDspName is
                    // set, so the bid loaders are closed as successes.
                    requestMi(configBean, !TextUtils.isEmpty(mWinBidDspName));
                    asyncCheckIfAllFinished("bid server stop" + configBean.name);
                }
            }
        });
    }

    /**
     * A bean whose name, lower-cased up to the first "_", is "mi" is loaded normally; "mi_native",
     * for example, gives "mi". Any other bean ends the auction, closing the bid loaders with
     * isBidResponse as their success flag.
     */
    private void requestMi(ConfigBean configBean, boolean isBidResponse) {
        String[] strs = configBean.name.split("_");
        if (strs.length > 0) {
            String dspName = strs[0].toLowerCase();
            if ("mi".equals(dspName)) {
                requestBean(configBean);
                return;
            }
        }
        stopBid(isBidResponse);
    }

    /**
     * Creates the class through its private no-argument constructor and calls preLoadAdInfos(adm)
     * by reflection. Any exception turns into a false return.
     */
    private boolean setAdInfosToMi(String adm) {
        boolean isSucess = true;
        try {
            // 先访问PreAdManager的静态字段，再通过反射调用
            int preAdState = PreAdManager.a;
            Constructor<PreAdManager> constructor = PreAdManager.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            Method preLoadMIMethod = PreAdManager.class.getDeclaredMethod("preLoadAdInfos", String.class);
            preLoadMIMethod.setAccessible(true);
            preLoadMIMethod.invoke(constructor.newInstance(), adm);
        } catch (Exception e) {
            isSucess = false;
            Logger.e(TAG, "Columbus version mismatch!", e);
        }
        return isSucess;
    }

    /**
     * The previous winner's loss is reported before its response is removed, because both look it
     * up under the old mBidDspName. clearBidAdPool then rebuilds the name key, and every bid
     * loader gets an open request that checkIfAllFinished waits on.
     */
    private void initBidStatus(ConfigBean configBean) {
        mIsBidding = true;
        checkShouldNotifyLose();
        mRequestLogger.requestBegin(configBean.name);

        mAuctionManager.setConfigBeans(mConfigBeans);
        mAuctionManager.removeBidResponse(mBidDspName);

        mWinBidDspName = "";

        clearBidAdPool();

        setBidRequestLogger(true, true);
    }

    /**
     * Ends the wait for the auction and posts a check so that a result held back can now be
     * delivered.
     */
    private void stopBid(boolean isResult) {
        setBidRequestLogger(false, isResult);
        mIsStopBid = true;
        asyncCheckIfAllFinished("bid");
    }

    private void setBidRequestLogger(boolean flag, boolean isResult) {
        for (int i = 0; i < mAllBidNameList.size(); i++) {
            String bidDspName = mAllBidNameList.get(i);
            if (flag) {
                mRequestLogger.requestBegin(bidDspName);
            } else {
                mRequestLogger.requestEnd(bidDspName, isResult, "");
            }
        }
    }

    /**************开始竞价时，清除其余bidding广告池*********/
    private void clearBidAdPool() {
        mAllBidNameList.clear();
        StringBuilder bidDspName = new StringBuilder();
        try {
            for (int i = 0; i < mConfigBeans.size(); i++) {
                ConfigBean bean = mConfigBeans.get(i);
                if (bean.isStopBid) {
                    continue;
                }
                String adTypenName = bean.name;
                if (bean.budgetType == 1) {
                    mLoaderMap.getAdLoader(adTypenName).clearAdPool();
                    mAllBidNameList.add(adTypenName);
                    bidDspName.append(adTypenName + ",");
                }
            }
            mBidDspName = bidDspName.toString();
        } catch (Exception e) {
            Logger.e(TAG, "bid->clearBidAdPoolAndReport exception" + e.getMessage());
        }
    }

    /**
     * Only the winner's own result ends the bid wait, matched ignoring case. While mWinBidDspName
     * is "" no name matches.
     */
    private void resetBidStatus(String dspname) {
        if (dspname.equalsIgnoreCase(mWinBidDspName)) {
            mIsStopBid = true;
        }
    }

    /**
     * Records the bid prices, then walks the dsp list, looking each name up in the position config
     * map by its exact name, and reports the first entry as WIN_BIDDER. A still-loading loader or
     * an empty finished pool moves on to the next entry. A pooled ad marks the winner and returns
     * null without a new request. An empty name aborts with null.
     */
    private ConfigBean parseResponse(BidResponse bidResponse) {
        ArrayList<BidDspListBean> dspListBeans = bidResponse.getDspList();
        getValueFromBid(dspListBeans, bidResponse.getCur(), bidResponse.getRequestId());
        Map<String, ConfigBean> configBeanMap = (Map) ConfigRequest.getInstance().getmPositionConfigMap().get(mPositionId);
        if (dspListBeans != null && dspListBeans.size() > 0 && configBeanMap != null) {
            for (int i = 0; i < dspListBeans.size(); i++) {
                String bidDspName = dspListBeans.get(i).getDsp();
                if (i == 0) {
                    reportWinBid(bidDspName, bidResponse.getRequestId());
                }
                if (TextUtils.isEmpty(bidDspName)) {
                    Logger.d(TAG, "bid-> bid server response is error, haven't dsp name!");
                    mIsStopBid = true;
                    return null;
                }
                Logger.d(TAG, "bid->  bid server dspName :" + bidDspName);
                ConfigBean winDspBean = configBeanMap.get(bidDspName);
                if (winDspBean != null) {
                    Logger.d(TAG, "bid-> mConfigBeans->Bidding->name=" + winDspBean.name + "&RTB=" + winDspBean.budgetType);
                    if (bidDspName.equalsIgnoreCase(winDspBean.name)) {
                        NativeAdLoader adLoader = mLoaderMap.getAdLoader(bidDspName);
                        if (adLoader != null) {
                            RequestResultLogger.Model finishedModel = mRequestLogger.getFinishedItem(bidDspName);
                            if (!adLoader.isLoaded()) {
                                Logger.d(TAG, TAG_DSPNAME + bidDspName + "-> is loading ad ,continue request bidding ad");
                                continue;
                            }
                            if (adLoader.getAdLoaderAdSize() > 0) {
                                Logger.d(TAG, TAG_DSPNAME + bidDspName + "->  AdPool has ad,stop request bidding ad");
                                mWinBidDspName = bidDspName;
                                return null;
                            }
                            if (adLoader.getAdLoaderAdSize() == 0 && finishedModel != null) {
                                Logger.d(TAG, TAG_DSPNAME + bidDspName + "-> has loaded ad but AdPool has no ad,continue request bidding ad");
                                continue;
                            }
                        }
                        // Reached when the bean has no loader, or its loader is loaded but not yet
                        // finished with an empty pool. That bean is then loaded with the bid.
                        return winDspBean;
                    }
                }
                Logger.d(TAG, "bid->  ssp config not set dspname=" + bidDspName);
            }
        }
        return null;
    }

    //开始竞价时，预拉取dspStatus是离线展示的段位信息
    private void preLoadMiAdInfos(BidResponse bidResponse, ConfigBean winDspBean) {
        try {
            ArrayList<BidDspListBean> dspListBeans = bidResponse.getDspList();
            getValueFromBid(dspListBeans, bidResponse.getCur(), bidResponse.getRequestId());
            Map<String, ConfigBean> configBeanMap = (Map) ConfigRequest.getInstance().getmPositionConfigMap().get(mPositionId);
            if (dspListBeans != null && configBeanMap != null) {
                if (dspListBeans.isEmpty()) {
                    return;
                }
                for (int i = 0; i < dspListBeans.size(); i++) {
                    BidDspListBean bidDspListBean = dspListBeans.get(i);
                    requestMiAd(bidDspListBean, winDspBean, configBeanMap);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "error", e);
        }
    }

    /**
     * Only names starting with "mi" that carry a non-empty JSON array of ad infos take part. The
     * winner only receives the infos, because the bid callback loads it. Any other configured
     * source whose loader has finished with an empty pool gets the infos and is reloaded, with adm
     * when a bid exists.
     */
    private void requestMiAd(BidDspListBean bidDspListBean, ConfigBean winDspBean, Map<String, ConfigBean> configBeanMap) throws JSONException {
        String bidDspName = bidDspListBean.getDsp();
        if (TextUtils.isEmpty(bidDspName) || !bidDspName.startsWith("mi")) {
            return;
        }
        String dspStatus = bidDspListBean.getAdInfos();
        if (TextUtils.isEmpty(dspStatus)) {
            return;
        }
        if (new JSONArray(dspStatus).length() <= 0) {
            return;
        }
        if (winDspBean != null && bidDspName.equalsIgnoreCase(winDspBean.name)) {
            setAdInfosToMi(dspStatus);
            return;
        }
        ConfigBean bidConfig = configBeanMap.get(bidDspName);
        if (bidConfig == null || !bidDspName.equalsIgnoreCase(bidConfig.name)) {
            return;
        }
        NativeAdLoader adLoader = mLoaderMap.getAdLoader(bidDspName);
        RequestResultLogger.Model finishedModel = mRequestLogger.getFinishedItem(bidDspName);
        if (!isNeedRequestBean(adLoader, finishedModel)) {
            return;
        }
        //offline
        if (!setAdInfosToMi(dspStatus)) {
            return;
        }
        BidDataBean bidDataBean = bidDspListBean.getBidDataBean();
        if (bidDataBean == null) {
            Logger.d(TAG, "preLoadMiAdInfos-> no bids , dspname = " + bidDspName + "  placementid = " + bidConfig.parameter);
            requestBean(bidConfig);
        } else {
            Logger.d(TAG, "preLoadMiAdInfos-> has bids , dspname = " + bidDspName + "  placementid = " + bidConfig.parameter);
            requestBean(bidConfig, bidDataBean.getAdm());
        }
    }

    /**
     * True only when the loader exists, has finished loading and holds no pooled ad.
     */
    private boolean isNeedRequestBean(NativeAdLoader adLoader, RequestResultLogger.Model finishedModel) {
        if (adLoader == null) {
            return false;
        }

        if (!adLoader.isLoaded()) {
            return false;
        }
        if (adLoader.getAdLoaderAdSize() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Needs a non-empty list, a currency and a request id. Each entry overwrites the value for its
     * placement id. For names starting with "fb" with priceType 0, the price becomes 0.0 and the
     * ratio is stored, which notifyAdPaidEvent later uses.
     */
    private void getValueFromBid(ArrayList<BidDspListBean> rtbBidList, String cur, String requestID) {
        if (rtbBidList == null || rtbBidList.isEmpty() || (cur == null || requestID == null || mAdImpressValueMap == null)) {
            return;
        }
        for (int i = 0; i < rtbBidList.size(); i++) {
            AdImpressValue value = new AdImpressValue();
            String placement_id = rtbBidList.get(i).getDspPlacementId();
            String mNetworkType = rtbBidList.get(i).getDsp();
            int priceType = rtbBidList.get(i).getPriceType();
            value.setPrice(rtbBidList.get(i).getPrice());
            value.setPriceType(priceType);
            value.setCurrencyCode(cur);
            value.setRequestId(requestID);
            if (mNetworkType != null && mNetworkType.startsWith("fb") && priceType == 0)   //如果是percent，且是fb竞价
            {
                value.setPrice(0.0);
                value.setRatio(rtbBidList.get(i).getRatio());
            }
            mAdImpressValueMap.put(placement_id, value);
        }
    }

    /**
     * parseResponse reports the first entry of the dsp list this way, together with the auction
     * request id.
     */
    private void reportWinBid(String name, String requestID) {
        AdReportBean.Builder winBidBuilder = new AdReportBean.Builder().event("WIN_BIDDER")
                .positionId(mPositionId)
                .dcId(mDcid)
                .setCustomMap("configBucketId", mConfigBucketId)
                .mAuctionId(requestID)
                .mWinBidder(name);
        AdReportHelper.report(winBidBuilder.build());
    }
}
