/*
 * Loads, caches and hands out native ads for one placement id across the demand sources configured
 * for it. requestAd and requestAdAsync check initialization, remote state and request frequency on
 * a background executor, then wait for the placement's configs. loadConfigs filters them and
 * loadChildAds starts loaders in priority order, or a bid-server auction whose response reorders
 * and triggers more loads. Loader callbacks post CheckFinished and IssueNextLoad to the UI thread,
 * where checkIfAllFinished or checkIsFinishedBySpeed decide when to report success or failure
 * through notifyAdLoadFinished. getAd, getAdList and getAdView then drain the loader pools in bid
 * order, topping up from local and adsense ads, while most steps also send report events.
 */
package com.xiaomi.miglobaladsdk.internal.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.advalue.OnAdPaidEventListener;
import com.xiaomi.miglobaladsdk.bannerad.BannerAdSize;
import com.xiaomi.miglobaladsdk.bid.AuctionManager;
import com.xiaomi.miglobaladsdk.bid.BidCallback;
import com.xiaomi.miglobaladsdk.bid.bean.BidDataBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidDspListBean;
import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;
import com.xiaomi.miglobaladsdk.internal.adapterconfig.NativeAdHolder;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleConfig;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleItem;
import com.xiaomi.miglobaladsdk.internal.error.LoadErrorInfo;
import com.xiaomi.miglobaladsdk.internal.util.DisplayUtils;
import com.xiaomi.miglobaladsdk.InitRetryListener;
import com.xiaomi.miglobaladsdk.internal.util.TimeoutTask;
import com.xiaomi.miglobaladsdk.internal.remote.RemoteQueryState;
import com.xiaomi.miglobaladsdk.internal.status.LoadStatusStore;
import com.xiaomi.miglobaladsdk.nativead.NativeAd;
import com.xiaomi.miglobaladsdk.internal.util.CollectionUtil;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoader;
import com.xiaomi.miglobaladsdk.loader.RendererClasses;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererRegistry;
import com.xiaomi.miglobaladsdk.nativead.view.AdView;
import com.xiaomi.miglobaladsdk.nativead.view.NativeLooperRenderer;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.miglobaladsdk.report.ReportEvent;
import com.xiaomi.miglobaladsdk.report.ReportManager;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.DeviceUtils;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;
import com.zeus.gmc.sdk.mobileads.columbus.ad.PreAdManager;

import com.xiaomi.utils.Logger;
import network.NetworkPolicy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Acts as the load, click and dislike listener for every loader it creates, so all loader
 * callbacks for this placement arrive here. Its state is touched both from background executor
 * tasks and from UI-thread tasks.
 */
public class NativeAdManagerInternal
        implements NativeAdLoader.LoadListener, INativeAd.IAdOnClickListener, INativeAd.IOnAdDislikedListener {
    /**
     * Configs for the current round in priority order, taken from DspConfigManager after
     * filtering. Many methods iterate it without a null check, so they rely on loadConfigs or
     * fallbackGetAds having set it first.
     */
    private List<StyleItem> dspConfigs;
    private OnAdPaidEventListener paidEventListener;
    /**
     * Count passed to list-style listeners in NotifyAdFinished. It is set only by
     * notifyAdLoadedWithCount, so a plain notifyAdLoaded keeps the previous round's value.
     */
    private int loadedCount;
    public String mediaExtras;
    /**
     * Key under which the current auction's BidResponse is stored in auctionManager.
     * resetBidLoadingStatus builds it as the comma-terminated list of real-time bidder names.
     */
    private String bidKey;
    /**
     * Guards the auction so that one bid-server request is started per round. loadDspAt sets it
     * when it first meets a bidder, and notifyAdLoadFinished clears it when the round ends.
     */
    private boolean bidStarted;
    protected NativeAdManager.NativeAdManagerListener adListener;
    private LoadConfigBean loadConfigBean;
    /**
     * Cached limit from the first config, replaced by a default when the config gives -1; written
     * as a side effect of getLoadCount.
     */
    private int adLimit;
    /**
     * Number of ads the caller asked for, from LoadConfigBean.adSize, or from DspConfigManager's
     * request size when carousel views are used. The finish checks treat values of 1 or less as a
     * single-ad request.
     */
    private int adRequestCount;
    private int allDspLoadAdSize; /*这轮已发出的请求已经获取到的广告数量*/
    private AdLoadParams adLoadParams = new AdLoadParams();
    private boolean autoLoad = false;
    /**
     * Set when a source finishes loading and every higher-priority config has already been issued;
     * IssueNextLoad then stops issuing further sources. loadConfigs clears it at the start of each
     * round.
     */
    private boolean skipIssueNext = false;
    /**
     * True while no load round is active. Loaders and posted tasks check it to drop late callbacks
     * once a result has been reported. It is volatile because it is written from both the
     * background executor and the UI thread.
     */
    private volatile boolean isFinished = true;
    /**
     * Remembers that handleBidEvent saw view event 1, so that the following event 2 does not
     * report readiness a second time.
     */
    private volatile boolean pendingIssue = false;
    private boolean isDisliked = false;
    /**
     * Timer for the current round, created in loadChildAds with bidTimeoutTask. The finish checks
     * read isTimedOut to decide whether to keep waiting for slower sources.
     */
    private TimeoutTask priorityTimer = null;
    private List<String> disabledTypes = new ArrayList<>();
    protected LoaderManager loaderManager = new LoaderManager();
    private BidStatusTracker bidStatusTracker = new BidStatusTracker();
    private IndexTracker indexTracker = new IndexTracker();
    private ConcurrentHashMap<String, String> noFillReason = new ConcurrentHashMap<>();
    private List<BannerAdSize> bannerSizes = new ArrayList<>();
    private List<INativeAd> adList = new ArrayList<>();
    private ConcurrentHashMap<String, AdImpressValue> impressValues = new ConcurrentHashMap<>();
    private long loadStartTime = 0;
    private long lastLoadTime = 0;
    /**
     * Overwritten from the first config's timeout each time loadChildAds issues loaders, so 8000
     * ms applies only if that path never runs.
     */
    private int priorityTimeout = 8000;
    private int localAdCount = 0;
    private long xoutStartTime = 0;
    /**
     * Default dislike block period: 24 * 60 * 60 * 1000 = 86,400,000 ms. loadConfigs replaces it
     * with the first config's xoutMinutes value, and isXoutBlocked reloads it from preferences.
     */
    private long xoutDuration = 24 * 60 * 60 * 1000;
    /**
     * True when the finish checks may report without waiting for the auction. loadDspWithTag sets
     * it from the item's waterfall flag; it is set back to true by the timeout task, finishAdLoad
     * and checkBidFinishedFor.
     */
    private boolean isStopBid = true;
    /**
     * Copied from the first config in loadConfigs. Only the value 1 makes onAdDisliked persist a
     * block period.
     */
    private int xoutSwitch = 1;
    private int loadPriority = 0;
    private String bucketTag = null;
    /**
     * The value "-1" marks a normal request whose result is reported to the listener. With any
     * other value NotifyAdFinished keeps the result from the listener.
     */
    private String preloadWhen = "-1";
    private String extraInfo = null;
    private String requestScene = null;
    private LoadErrorInfo loadErrorInfo = new LoadErrorInfo();
    private boolean openAd = false;
    private int loadState = 0; /*0 not called, 1 success, 2 has get ads*/
    protected final Context context;
    private final String posId;
    private AuctionManager auctionManager;
    private final BidResultHandler bidResultHandler;
    /**
     * Names of real-time bidders in the current config list, filled by resetBidLoadingStatus
     * before each auction.
     */
    private ArrayList<String> bidDspNames;
    /**
     * Source names visited while parsing the bid response, in response order. checkBidFinishedFor
     * walks them to decide when bidding is over.
     */
    private List<String> bidFinishedDsps;
    private AdRendererRegistry rendererRegistry;
    private String dcid;
    private String configBucketId;
    private boolean useNativeView;
    private int viewCount;
    private int viewType;
    private int showMode;
    private int refreshMode;
    private NativeLooperRenderer adViewManager;
    private SmartDropper smartDropper;
    private SharedPreferences xoutPrefs;
    private SharedPreferences.Editor xoutEditor;

    /**
     * Works out how many sources to issue at round start: the first config's adLimit, with -1
     * replaced by 1 for auto-loads and by 3 otherwise, capped by the number of configs. For
     * example, 5 configs with adLimit -1 give min(5, 3) = 3 for a normal load and min(5, 1) = 1
     * for an auto-load. Returns 0 when there are no configs.
     */
    private int getLoadCount() {
        if (dspConfigs != null && !dspConfigs.isEmpty()) {
            adLimit = dspConfigs.get(0).adLimit;
            if (autoLoad) {
                if (adLimit == -1) {
                    adLimit = 1;
                }
            } else {
                if (adLimit == -1) {
                    adLimit = 3;
                }
            }
            return Math.min(dspConfigs.size(), adLimit);
        }
        return 0;
    }

    /**
     * Returns the auction result stored for the current bidKey. It returns null when no auction
     * has set the key, so callers must handle the no-auction case.
     */
    private BidResponse getBidResponse() {
        if (auctionManager != null && !TextUtils.isEmpty(bidKey)) {
            return auctionManager.getBidResponse(bidKey);
        } else {
            Logger.d("NativeAdManagerInternal", "bid->can not find bid manager");
            return null;
        }
    }

    /**
     * Starts a round: resets both trackers to the config size, copies first-config fields, lets
     * bidResultHandler prepare, then issues up to getLoadCount sources. The trackers must be reset
     * before issuing, because issueToLoadNext picks the first index not marked done.
     */
    private void loadChildAds() {
        bidStatusTracker.reset();
        indexTracker.init(dspConfigs.size());
        if (!dspConfigs.isEmpty()){
            loadPriority = dspConfigs.get(0).loadPriority;
            dcid = dspConfigs.get(0).dcid;
            configBucketId = dspConfigs.get(0).configBucketId;
        }
        int loadCount = getLoadCount();
        bidResultHandler.prepareBid(dspConfigs, bidStatusTracker);
        boolean atLeastOneLoaderIssued = false;
        // Each call issues at most one source (the first not-done index that loads), so the loop
        // starts up to loadCount sources in parallel. For example, with loadCount 3 and the first
        // config being a bidder, one call starts the auction and the next calls take the following
        // waterfall configs.
        for (int i = 0; i < loadCount; i++) {
            if (issueToLoadNext())
                atLeastOneLoaderIssued = true;
        }
        // If no source could be issued (all dropped, skipped or failed to create a loader), the
        // round fails right away with 10005 and no timer is started.
        if (!atLeastOneLoaderIssued) {
            Logger.i("NativeAdManagerInternal", "loadChildAds no-loader was issued");
            notifyAdFailed(10005);
            loadErrorInfo.setError(10005, "no loader");
            reportEventCode("LOAD_BLOCKED", 10005, "no loader");
        } else {
            Logger.i("NativeAdManagerInternal", "loadAds start success");
            reportEvent("LOAD_AD_SUCCESS");
            // The timer is started only after at least one source was issued. It is built around
            // bidTimeoutTask, so on expiry isStopBid is forced true and a finish check is posted.
            priorityTimer = new TimeoutTask(bidTimeoutTask, "PriorityProtectionTimer");
            if (!dspConfigs.isEmpty())
                priorityTimeout = dspConfigs.get(0).timeout;
            priorityTimer.start(priorityTimeout);
        }
    }

    /**
     * Clears the previous auction's lists and records every non-waterfall config with bidType 1 as
     * a bidder. Each bidder's index is marked done so issueToLoadNext does not load it as a
     * waterfall source, and its status is set to bidding. For bidders "a" and "b" the new bidKey
     * is "a,b,".
     */
    private void resetBidLoadingStatus() {
        Logger.d("NativeAdManagerInternal", "bid-> resetBidLoadingStatus");
        bidFinishedDsps.clear();
        bidDspNames.clear();
        StringBuilder dspNames = new StringBuilder();
        try {
            List<StyleItem> beans = dspConfigs;
            for (int i = 0; i < beans.size(); i++) {
                StyleItem bean = beans.get(i);
                if (!bean.waterfall &&
                        bean.bidType == 1) {
                    String dspName = bean.dspName;
                    indexTracker.setDone(i, true);
                    bidStatusTracker.markBid(dspName);
                    bidDspNames.add(dspName);
                    dspNames.append(dspName + ",");
                }
            }
            bidKey = dspNames.toString();
        } catch (Exception e) {
            Logger.e("NativeAdManagerInternal", "bid->clearBidAdPoolAndReport exception" + e.getMessage());
        }
    }

    /**
     * Detaches every listener from the ads handed out by getAdList and unregisters their views,
     * then forgets them. destroy repeats the same steps on the same list.
     */
    public void releaseAds() {
        for (INativeAd ad : adList) {
            if (ad != null) {
                ad.setAdOnClickListener(null);
                ad.setBannerClosedListener(null);
                ad.setImpressionListener(null);
                ad.setOnAdDislikedListener(null);
                ad.setOnAdCompletedListener(null);
                ad.setOnAdRewardedListener(null);
                ad.setOnAdDismissedListener(null);
                ad.unregisterView();
            }
        }
        adList.clear();
    }

    /**
     * Used by getAdList when the round's configs or loader manager are not usable. It reloads the
     * configs from DspConfigManager into dspConfigs and looks for the first config whose created
     * loader has key type "mi", "mii" or "mib". Only that one loader is asked for ads before the
     * adsense top-up.
     */
    private List<INativeAd> fallbackGetAds(int needSize) {
        List<StyleItem> configBeans = DspConfigManager.getInstance().getPlaceItems(posId);
        dspConfigs = configBeans;
        NativeAdLoader adLoader = null;
        // When needSize is below 1, or there are no configs, or no loader manager, nothing is
        // fetched: an empty GET_AD result and a GET_ADSENSE code 10021 are reported and an empty
        // list is returned.
        if (needSize >= 1 && configBeans != null && !configBeans.isEmpty() && loaderManager != null) {
            for (StyleItem configBean : configBeans) {
                NativeAdLoader candidate = loaderManager.createLoader(context, configBean);
                if (candidate != null && ("mi".equals(candidate.getAdKeyType())
                        || "mii".equals(candidate.getAdKeyType())
                        || "mib".equals(candidate.getAdKeyType()))) {
                    bindLoaderListeners(candidate, configBean);
                    adLoader = candidate;
                    break;
                }
            }
            List<INativeAd> adsList = new ArrayList<>();
            if (adLoader != null) {
                adLoader.setViewWhen(requestScene);
                if (Logger.isDebugEnabled()) {
                    Logger.d("NativeAdManagerInternal","needSize: " + needSize + "  get ads:" + adsList.size());
                }
                // adsList is still empty here, so the request is for the full needSize.
                List<INativeAd> ads = adLoader.fetchAds(needSize - adsList.size(), adsList, mediaExtras);
                if (ads != null && !ads.isEmpty()) {
                    adsList.addAll(ads);
                    if(Logger.isDebugEnabled()) {
                        logPosition("from adapter: mi_localormsa_local ,get ad size: " + ads.size());
                    }
                }
                if (Logger.isDebugEnabled()) {
                    Logger.d("NativeAdManagerInternal","finish get ads:" + adsList.size());
                }
            }
            // Any shortfall is filled from the adsense loader. For example, needSize 3 with 1 ad
            // fetched asks loadAdsFromLoader for 2.
            if (CollectionUtil.isEmpty(adsList) || adsList.size() < needSize) {
                adsList.addAll(loadAdsFromLoader(needSize - adsList.size(), adsList));
            }
            reportGetAdResult(adsList);
            adList.addAll(adsList);
            applyImpressValues(adsList);
            return adsList;
        }
        reportGetAdResult((List<INativeAd>) null);
        reportEventCode("GET_ADSENSE", 10021, null);
        return Collections.emptyList();
    }

    /**
     * Sends the collected per-source no-fill reasons. The delay is the time until the first source
     * finished. If none finished, lastLoadTime still equals loadStartTime, the delay is 0, and the
     * elapsed time is sent in its place.
     */
    private void reportNoFill() {
        long elapsed = System.currentTimeMillis() - loadStartTime;
        long delay = (lastLoadTime - loadStartTime);
        AdReportHelper.report(new ReportEvent.ReportBuilder()
                .setAction("NO_FILL_REASON")
                .setAutoLoad(autoLoad)
                .setPosId(posId)
                .setNoFillReason(noFillReason.toString())
                .setDcid(dcid)
                .setBucketTag(bucketTag)
                .setPreloadWhen(preloadWhen)
                .setExtraInfo(extraInfo)
                .putParam("configBucketId", configBucketId)
                .setElapsed(elapsed)
                .setDelay(delay > 0 ? delay : elapsed)
                .build());
    }

    /**
     * Runs after the bid response is parsed. Any bidder the response did not reach gets a failed
     * result so the readiness checks stop waiting for it. If the response visited no source at
     * all, the load is finished as failed.
     */
    private void checkBidFinished() {
        if (bidDspNames != null && bidDspNames.size() > 0) {
            for (String dspName : bidDspNames) {
                if (!bidFinishedDsps.contains(dspName)) {
                    bidStatusTracker.setResult(dspName, false, "");
                }
            }
        }
        if (bidFinishedDsps.size() == 0) {
            Logger.d("NativeAdManagerInternal", "bid-> bid server back, no request ad, bid is over");
            finishAdLoad(false);
        }
    }

    private void retryInitIfNeeded() {
        if (MiAdManager.checkShouldRetry()) {
            MiAdManager.retryInit();
        }
    }

    /**
     * Reads the persisted dislike state and returns true while the block period is still running.
     * For example, a start of 1,000 ms, a duration of 86,400,000 and a current time of 5,000 give
     * 4,000 ms passed, so the block holds. Once the period is over the flag is cleared and
     * committed synchronously.
     */
    private boolean isXoutBlocked() {
        // Without preferences (null context in the constructor) nothing is ever blocked.
        if (xoutPrefs != null) {
            isDisliked = xoutPrefs.getBoolean("IsDisliked", false);
            Logger.i("NativeAdManagerInternal", "Xout get mIsDisliked: " + isDisliked);
            if (isDisliked) {
                xoutStartTime = xoutPrefs.getLong("XoutStartTime", 0);
                xoutDuration = xoutPrefs.getLong("XoutTime", xoutDuration);
                long passed = System.currentTimeMillis() - xoutStartTime;
                if (passed < xoutDuration) {
                    Logger.i("NativeAdManagerInternal", "Xout please try again after " + (xoutDuration - passed) + "ms");
                    return true;
                } else {
                    isDisliked = false;
                    xoutEditor.putBoolean("IsDisliked", false);
                    xoutEditor.commit();
                    Logger.i("NativeAdManagerInternal", "Xout onTimeRunOut mIsDisliked: " + xoutPrefs.getBoolean("IsDisliked", false));
                }
            }
        }
        return false;
    }

    /**
     * True only when every config already has a bid status and either the pooled count or the
     * local count from the last check is positive. An empty config list gives false.
     */
    private boolean hasFallbackAd() {
        boolean allDspReady = false;
        for (StyleItem styleItem : dspConfigs) {
            BidStatusTracker.BidStatus status = bidStatusTracker.getStatus(styleItem.dspName);
            if (status == null) {
                allDspReady = false;
                break;
            }
            allDspReady = true;
        }
        return (allDspReady && allDspLoadAdSize > 0) || (allDspReady && localAdCount > 0);
    }

    /**
     * Stops the round's timer and drops it. After this, the finish checks that require a non-null
     * timer no longer take their timeout branches.
     */
    private void releasePriorityTimer() {
        if (priorityTimer != null) {
            priorityTimer.stop();
            priorityTimer = null;
        }
    }

    /**
     * Hands out up to needSize ready ads. It returns empty when networking is not allowed, ad
     * tracking is limited, or a dislike block is active. Otherwise it drains loader pools in bid
     * order, then fetches from "mi"-type loaders, then tops up from adsense. Errors are logged and
     * whatever was collected is returned.
     */
    public List<INativeAd> getAdList(int needSize) {

        List<INativeAd> adsList = new ArrayList<>();
        if (NetworkPolicy.shouldNotConnectNetwork(context, "NativeAdManagerInternal")) {
            Logger.e("NativeAdManagerInternal", "shouldNotConnectNetwork");
            reportEventCode("GET_ADSENSE", 10027, null);
            return adsList;
        }
        if (AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled()) {
            reportEventCode("GET_ADSENSE", 10027, null);
            return adsList;
        }
        try {
            logPosition("getAdList");
            if (isXoutBlocked()) {
                reportEventCode("GET_ADSENSE", 10013, null);
                return adsList;
            }
            // Without usable configs the fallback path reloads configs itself. A needSize below 1
            // also goes there and ends with an empty list.
            if (needSize < 1 || dspConfigs == null || dspConfigs.isEmpty() || loaderManager == null) {
                return fallbackGetAds(needSize);
            }
            // Bid order puts sources from the auction response first, so pooled ads from auction
            // winners are taken before the others.
            List<StyleItem> configBeans = sortDspByRtbBidding();
            ArrayList<NativeAdLoader> temp = new ArrayList<>();
            int adsAllCount = 0;
            for (StyleItem configBean : configBeans) {
                Logger.d("NativeAdManagerInternal", "dsp=" + configBean.dspName + "&weight=" + configBean.ecpm);
                NativeAdLoader adLoader = loaderManager.getLoader(configBean.dspName);
                if (adLoader == null) {
                    continue;
                }
                adLoader.setViewWhen(requestScene);
                // Loaders with key types "mi", "mii" and "mib" are kept aside for the second pass
                // and re-bound to this manager, because they can produce ads on demand through
                // fetchAds.
                if ("mi".equals(adLoader.getAdKeyType())
                        || "mii".equals(adLoader.getAdKeyType())
                        || "mib".equals(adLoader.getAdKeyType())) {
                    temp.add(adLoader);
                    bindLoaderListeners(adLoader, configBean); // 绑定回调
                }
                adsAllCount += adLoader.getVersion();
                if (adsList.size() < needSize) {
                    // The already collected ads are passed along with the request, and each loader
                    // is asked only for the remaining count.
                    List<INativeAd> ads = adLoader.takeAdsFromPool(needSize - adsList.size(), adsList);
                    if (ads != null && !ads.isEmpty()) {
                        adsList.addAll(ads);
                        if (Logger.isDebugEnabled()) {
                            logPosition("from adapter: " + configBean.dspName + " ,get ad size: " + ads.size());
                        }
                    }
                    if (Logger.isDebugEnabled()) {
                        logPosition("this adList size= " + adsList.size());
                    }
                }
            }
            // Second pass, run only while still short: the kept loaders are asked in order for the
            // remaining ads.
            for (NativeAdLoader adsenseLoader : temp) {
                if (adsList.size() < needSize && adsenseLoader != null) {
                    Logger.d("NativeAdManagerInternal","needSize: " + needSize + "  get ads:" + adsList.size());
                    List<INativeAd> ads = adsenseLoader.fetchAds(needSize - adsList.size(), adsList, mediaExtras);
                    if (ads != null && !ads.isEmpty()) {
                        adsList.addAll(ads);
                        if(Logger.isDebugEnabled()) {
                            logPosition("from adapter: mi_local or ", "msa_local ,get ad size: " + ads.size());
                        }
                    }
                }
            }
            if (Logger.isDebugEnabled()) {
                Logger.d("NativeAdManagerInternal","finish get ads:" + adsList.size());
                Logger.d("NativeAdManagerInternal","bid-> adsAllCount:" + adsAllCount);
            }
            if (CollectionUtil.isEmpty(adsList) || adsList.size() < needSize) {
                adsList.addAll(loadAdsFromLoader(needSize - adsList.size(), adsList));
            }
            // The handed-out ads are recorded for releaseAds and destroy. One ad without a view is
            // then pre-rendered, and impression values from configs and bids are attached.
            reportGetAdResult(adsList);
            adList.addAll(adsList);
            renderFirstAd();
            applyImpressValues(adsList);
        } catch (Throwable e) {
            Logger.e("NativeAdManagerInternal", "GetAdList error", e);
        }
        return adsList;
    }

    /**
     * 渲染第一个view
     */
    private void renderFirstAd() {
        try {
            if (dspConfigs == null || dspConfigs.isEmpty() || loaderManager == null || rendererRegistry == null || rendererRegistry.getAdRendererCount() <= 0)
                return;
            for (StyleItem bean : sortDspByRtbBidding()) {
                Logger.d("NativeAdManagerInternal","RendererFristAd--->dsp=", bean.dspName);
                NativeAdLoader streamAdLoader = loaderManager.getLoader(bean.dspName);
                if (streamAdLoader == null)
                    continue;
                for (INativeAd streamAd : streamAdLoader.getAllAds()) {
                    if (streamAd.getAdView() == null) {
                        if (rendererRegistry.isAdRenderer()) {
                            AdRenderer renderer = rendererRegistry.getRendererForAd(streamAd);
                            if (renderer != null) {
                                streamAd.createAdView(context);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("NativeAdManagerInternal","RendererFristAd error", e);
        }
    }

    /**
     * Returns the configs ordered by the current auction response, followed by configs the
     * response did not name. For configs [A, B, C] and a response listing "c" then "x", the result
     * is [C, a name-only item for "x", A, B]. Names are lower-cased before matching and are
     * compared case-insensitively.
     */
    private List<StyleItem> sortDspByRtbBidding() {
        Logger.d("NativeAdManagerInternal", "bid-> sortDspByRTBBidding");
        if (dspConfigs == null) return Collections.emptyList();
        List<StyleItem> sortedConfigBeans = new ArrayList<>();
        List<StyleItem> configs = new ArrayList<>(dspConfigs);
        // auctionManager is used directly here, so this method expects the constructor to have set
        // it.
        BidResponse bidResponse = auctionManager.getBidResponse(bidKey);
        if (bidResponse != null) {
            ArrayList<BidDspListBean> dspList = bidResponse.getDspList();
            if (dspList != null && !dspList.isEmpty()) {
                for (int i = 0; i < dspList.size(); i++) {
                    String currentDspName = dspList.get(i).getDsp().toLowerCase();
                    boolean hasCfg = false;
                    for (int j = 0; j < dspConfigs.size(); j++) {
                        hasCfg = false;
                        StyleItem configBean = dspConfigs.get(j);
                        if (currentDspName.equalsIgnoreCase(configBean.dspName)) {
                            configs.remove(configBean);
                            sortedConfigBeans.add(configBean);
                            hasCfg = true;
                            break;
                        }
                    }
                    // A responding source with no local config still gets a placeholder item with
                    // only its name, so its position in the order is kept.
                    if (!hasCfg){
                        StyleItem styleItem = new StyleItem.Builder().dspName(currentDspName).build();
                        sortedConfigBeans.add(styleItem);
                    }
                }
            }
            if (!configs.isEmpty()){
                sortedConfigBeans.addAll(configs);
            }
        }
        // Without a response (or with nothing to sort) the shared dspConfigs list itself is
        // returned, not a copy.
        return !sortedConfigBeans.isEmpty() ? sortedConfigBeans : dspConfigs;
    }

    /**
     * Gives the first available pooled ad's key in list form, for example "[name]", or "[]" when
     * no loader holds an ad.
     */
    private String getFirstAdTag() {
        List<String> ads = new ArrayList<>();
        List<String> dspNames = listAvailableAds();
        if (!dspNames.isEmpty()) ads.add(dspNames.get(0));
        return ads.toString();
    }

    /**
     * Run when the round's timer expires. It forces isStopBid to true so the finish checks stop
     * waiting for the auction, then posts a finish check.
     */
    private class BidTimeout implements Runnable {
        @Override
        public void run() {
            if (Logger.isDebugEnabled()) {
                Logger.i("NativeAdManagerInternal", "Bidding->wait time out for bidding , mIsStopBid=" + isStopBid);
            }
            isStopBid = true;
            postCheckFinished("timeout");
        }
    }

    /**
     * Posted after each loader callback to start the next pending source. It does nothing once the
     * round is finished or when skipIssueNext was set.
     */
    private class IssueNextLoad implements Runnable {
        @Override
        public void run() {
            if (isFinished) return;
            if (skipIssueNext) {
                Logger.i("NativeAdManagerInternal", "optimized skip issueNext");
                return;
            }
            issueToLoadNext();
        }
    }

    /**
     * Picks the finish rule: showMode 1 uses the speed rule, which reports as soon as any ad is
     * pooled; other modes wait for priority.
     */
    private class CheckFinished implements Runnable {

        @Override
        public void run() {
            if (showMode == 1){
                checkIsFinishedBySpeed();
            }else{
                checkIfAllFinished();
            }
        }
    }

    /**
     * Starts the first not-yet-issued source and stops at the first success. loadDspAt marks an
     * index done before trying it, so a dropped or skipped source is passed over and the next
     * index is tried in the same call. For example, with index 0 done and index 1 smart-dropped,
     * index 2 is attempted. Returns false when the round is finished or nothing could start.
     */
    private boolean issueToLoadNext() {
        List<StyleItem> beans = dspConfigs;

        if (Logger.isDebugEnabled()) {
            int beanSize = beans == null ? 0 : beans.size();
            logPosition("issueToLoadNext index waiting : " + indexTracker.getIndex() + " ,config size: " + beanSize);
        }

        if (isFinished) return false;

        boolean atLeastOneLoaderIssued = false;
        if (beans != null) {
            for (int i = 0; i < beans.size(); i++) {
                if (!indexTracker.isDone(i)) {
                    atLeastOneLoaderIssued = loadDspAt(i);
                    if (atLeastOneLoaderIssued) break;
                }
            }
        }

        if (!atLeastOneLoaderIssued)
            Logger.i("NativeAdManagerInternal", "the load index is last one,remove no callback task");

        return atLeastOneLoaderIssued;
    }

    /**
     * True only when every config has a bid status. An empty config list returns false.
     */
    protected boolean allDspReady() {
        boolean allDspReady = false;
        for (StyleItem styleItem : dspConfigs) {
            BidStatusTracker.BidStatus status = bidStatusTracker.getStatus(styleItem.dspName);
            if (status != null) {
                allDspReady = true;
            } else {
                allDspReady = false;
                break;
            }
        }
        return allDspReady;
    }

    /**
     * Reports whether any configured loader holds a pooled ad or a local ad. With no configs it
     * returns false and also records error 10001 "ssp error".
     */
    private boolean hasAvailableAd() {
        if (CollectionUtil.isEmpty(dspConfigs)) {
            Logger.d("NativeAdManagerInternal","ConfigBeans is null");
            loadErrorInfo.setError(10001, "ssp error");
            return false;
        }
        for (StyleItem styleItem : dspConfigs) {
            String dspName = styleItem.dspName;
            NativeAdLoader adLoader = loaderManager.getLoader(dspName);
            if(adLoader == null) continue;
            if (adLoader.getVersion() > 0 || adLoader.getLocalAdCount() > 0) {
                logPosition("hasAvailableAd: ", dspName);
                return true;
            }
        }
        return false;
    }

    /**
     * 收集各loader广告池中广告的dsp名称
     *
     * @return java.util.List<java.lang.String>
     */
    private List<String> listAvailableAds() {
        List<String> availableAds = new ArrayList<>();
        if (CollectionUtil.isEmpty(dspConfigs) || loaderManager == null) {
            Logger.d("NativeAdManagerInternal","ConfigBeans or loaderMap is null");
            return availableAds;
        }
        for (StyleItem cfg : dspConfigs) {
            if(cfg == null) continue;
            String dspName = cfg.dspName;
            NativeAdLoader adLoader = loaderManager.getLoader(dspName);
            if(adLoader == null) continue;
            List<INativeAd> ads = adLoader.getAllAds();
            for (int i = 0, size = ads.size(); i < size; i++) {
                INativeAd ad = ads.get(i);
                if (ad != null && ad.isNativeAd() && ad.getAdTypeName() != null && ad.getAdTypeName().startsWith("mi") && ad instanceof NativeAd) {
                    availableAds.add(Const.getDspKey(dspName, ((NativeAd) ad).isLocalAd()));
                } else {
                    availableAds.add(dspName);
                }
            }
        }
        return availableAds;
    }

    private void clearLoaders() {
        loaderManager.clearAll();
    }

    /**
     * Returns a single ad from getAdList(1) and stamps the time it was taken. Any error gives
     * null.
     */
    public INativeAd getAd() {
        INativeAd ad = null;
        try {
            logPosition("getAd");
            List<INativeAd> ads = getAdList(1);
            if (ads != null && !ads.isEmpty()) {
                ad = ads.get(0);
                ad.setGetAdTime(System.currentTimeMillis());
                if(Logger.isDebugEnabled()){
                    String name = ad.getAdTypeName();
                    logPosition("getAd, return ad name: " + name + " ,ad index: " + indexOfDsp(name));
                }
            }
            return ad;
        } catch (Throwable e) {
            Logger.e("NativeAdManagerInternal", "GetAd error", e);
            return null;
        }
    }

    /**
     * Priority position of a source name in the current configs, matched case-insensitively.
     * Returns -1 for an unknown name or when no configs are set.
     */
    protected int indexOfDsp(String dspName) {
        List<StyleItem> beans = dspConfigs;
        if (beans == null) {
            return -1;
        }
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).dspName.equalsIgnoreCase(dspName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * In single-view mode one ad is wrapped into a view and remembered as the current view. In
     * carousel mode at least one, and up to the configured view count, ads are passed to the
     * looper renderer. Errors return null.
     */
    public AdView getAdView() {
        try {
            AdView adView;
            if (!useNativeView) {
                adView = adViewManager.buildAdView(getAd(), rendererRegistry);
                if (adView != null) {
                    adView.setNativeMangerInternal(this);
                    adViewManager.setCurrentView(adView);
                }
            } else {
                int viewSize = Math.max(1, viewCount);
                List<INativeAd> adList = getAdList(viewSize);
                adView = adViewManager.pollLooperView(adList, rendererRegistry, viewType);
            }
            return adView;
        } catch (Exception e) {
            Logger.e("NativeAdManagerInternal", "getAdView error:", e);
        }
        return null;
    }

    /**
     * Returns the first source in config priority order (not bid order) whose loader has pooled
     * ads, or null.
     */
    public String getBestAdDsp() {
        if (CollectionUtil.isEmpty(dspConfigs)) {
            Logger.d("NativeAdManagerInternal","ConfigBeans is null");
            return null;
        }
        for (StyleItem styleItem : dspConfigs) {
            String dspName = styleItem.dspName;
            NativeAdHolder holder = loaderManager.getLoader(dspName);
            if (holder != null && holder.getVersion() > 0) {
                logPosition(dspName, " is the best ad by now");
                return dspName;
            }
        }
        return null;
    }

    public void setPreloadWhen(String preloadWhen) {
        this.preloadWhen = preloadWhen;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Reads the placement's display settings once from DspConfigManager and registers a renderer
     * for each class name in RendererClasses. If the safe context is null, the smart dropper and
     * dislike preferences stay null, and the checks that use them are skipped.
     */
    public NativeAdManagerInternal(Context context, String posId) {
        this.context = DisplayUtils.getSafeContext(context);
        this.posId = posId;
        auctionManager = new AuctionManager();
        bidResultHandler = new BidResultHandler();
        bidDspNames = new ArrayList<>();
        bidFinishedDsps = new ArrayList<>();
        ReportManager.getInstance().registerPosId(posId);
        ReportManager.getInstance().registerPlacement(posId);
        rendererRegistry = new AdRendererRegistry();
        for (String rendererClass : RendererClasses.getClassNamesSet()) {
            rendererRegistry.registerAdRenderer(Commons.createObject(rendererClass, AdRenderer.class));
        }
        dcid = DspConfigManager.getInstance().getDcid(posId);
        configBucketId = DspConfigManager.getInstance().getBucketId(posId);
        useNativeView = DspConfigManager.getInstance().isCarousel(posId);
        viewCount = DspConfigManager.getInstance().getImpSize(posId);
        viewType = DspConfigManager.getInstance().getViewType(posId);
        showMode = DspConfigManager.getInstance().getShowMode(posId);
        refreshMode = DspConfigManager.getInstance().getRefreshMode(posId);
        adViewManager = new NativeLooperRenderer(this.context, posId, useNativeView);
        if (this.context != null) {
            smartDropper = new SmartDropper(this.context, posId);
            // Dislike state is kept per placement in a private preferences file named "X-out_"
            // plus the placement id.
            xoutPrefs = this.context.getSharedPreferences("X-out_" + posId, Context.MODE_PRIVATE);
            if (xoutPrefs != null) {
                xoutEditor = xoutPrefs.edit();
            }
        }
    }

    /**
     * 下标之前的dsp是否都已发出请求
     */
    private boolean allDspDoneBefore(int index) {
        for (int i = 0; i < index; i++) {
            if (!indexTracker.isDone(i))
                return false;
        }
        return true;
    }

    /**
     * Creates, configures and starts the loader for one source. The tag is passed as the loader
     * payload: bid markup for bidders, empty for waterfall loads. Smart-dropped sources and
     * high-end-protected sources on a matching device are not loaded. A loader that cannot be
     * created is reported through onLoadError with "10005".
     */
    private boolean loadDspWithTag(StyleItem item, String tag) {
        if (smartDropper != null && smartDropper.isDropped(item.dspName)) {
            Logger.d("NativeAdManagerInternal", "isSmartDrop: ", item.dspName);
            reportDspEvent("SMART_DROP", item.dspName, item.placementId);
            return false;
        }
        if (!isDeviceAllowed(item)) {
            Logger.w("NativeAdManagerInternal","High-end model protection don't need load ad ", item.dspName);
            return false;
        }

        String dspName = item.dspName;
        // The last issued source decides whether the finish checks must wait for the auction: a
        // waterfall item sets isStopBid true and a bidder sets it false.
        isStopBid = item.waterfall;

        if (Logger.isDebugEnabled()) {
            logPosition("to load " + dspName + " & Bidding -> mIsStopBid = " + isStopBid);
        }
        // The source is marked as bidding before its loader starts, so readiness checks wait for
        // its result.
        bidStatusTracker.markBid(dspName);

        NativeAdLoader adLoader = loaderManager.createLoader(context, item);
        if (adLoader != null) {
            adLoader.setPayLoad(tag);
            adLoader.setFloorPrice(bidResultHandler.getFloorPrice(item));
            if (adLoadParams != null) {
                adLoadParams.setConfigBeanExtra(item.configBeanExtra);
                adLoader.setLoadParams(adLoadParams);
            }
            if (item.timeoutEnabled) adLoader.setTimeoutMillis(item.timeoutMillis);
            adLoader.setLoadConfig(loadConfigBean);
            adLoader.setLoadListener(this);
            adLoader.setAdClickListener(this);
            adLoader.setAdDislikedListener(this);
            // Priority index is taken from the current config order, so -1 for a source not in the
            // list.
            adLoader.setAdPriorityIndex(indexOfDsp(dspName));
            adLoader.setDcId(item.dcid);
            adLoader.setAsync(Integer.valueOf(item.async));
            adLoader.setConfigBucketId(item.configBucketId);
            adLoader.setPreload(autoLoad);
            adLoader.setLoadWhen(bucketTag);
            adLoader.setPreLoadWhen(preloadWhen);
            adLoader.setUserAction(extraInfo);
            adLoader.setViewWhen(requestScene);
            adLoader.setOpenAd(openAd);
            adLoader.setBudgetType(item.bidType);
            adLoader.setRendererRegistry(rendererRegistry);
            adLoader.setExtraInfo(mediaExtras);
            adLoader.loadAdsIfNeeded();
            if (Logger.isDebugEnabled()) {
                logPosition("requestBean->load ad= " + item.dspName);
            }
        } else {
            onLoadError(dspName, String.valueOf(10005));
            return false;
        }
        return true;
    }

    /**
     * 是否需要继续请求
     *
     * @param loader
     * @return boolean
     */
    private boolean needRequestBean(NativeAdLoader loader) {
        if (loader != null) {
            boolean isLoading = loader.isLoaded();
            if (!isLoading) {
                Logger.d("NativeAdManagerInternal", "bid-> isNeedRequestBean()  is loading ad");
                return false;
            }
            int version = loader.getVersion();
            if (version > 0) {
                Logger.d("NativeAdManagerInternal", "bid-> isNeedRequestBean()  adPool has ad");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 结束本轮加载，尝试从本地广告池取广告
     */
    private void tryGetLocalAdList(NativeAdLoader streamAdLoader, int needLoads, int loadErrorCode) {
        // isFinished is set before the background work so that finish checks posted meanwhile
        // return at once and the result is reported once.
        isFinished = true;
        if (streamAdLoader != null) {
            streamAdLoader.setOpenAd(openAd);
            streamAdLoader.setRendererRegistry(rendererRegistry);
        }
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdManagerInternal", "tryGetLocalAdList") {
            @Override
            protected void execute() {
                if (streamAdLoader != null && streamAdLoader.preloadLocalAds(needLoads, mediaExtras)) {
                    notifyAdLoadedWithCount(Math.min(needLoads, streamAdLoader.getLocalAdCount()));
                } else {
                    NativeAdManagerInternal.this.notifyAdFailed(loadErrorCode);
                    loadErrorInfo.setError(10002, noFillReason.toString());
                    reportNoFill();
                    Logger.e("NativeAdManagerInternal", "posid[ " + posId + " ] ," + "NoFillReason: " + noFillReason.toString());
                }
            }
        });
    }

    /**
     * Re-routes a loader's load, click and dislike callbacks to this manager and gives it the
     * current renderer registry and config ids. It is used for loaders fetched outside
     * loadDspWithTag.
     */
    private void bindLoaderListeners(NativeAdLoader adLoader, StyleItem item) {
        if (adLoader == null) return;
        adLoader.setLoadListener(this);
        adLoader.setAdClickListener(this);
        adLoader.setAdDislikedListener(this);
        adLoader.setRendererRegistry(rendererRegistry);
        if (item != null) {
            adLoader.setDcId(item.dcid);
            adLoader.setConfigBucketId(item.configBucketId);
        }
    }

    /**
     * Marks the first config with the same placement id as issued, so issueToLoadNext does not
     * load it again after the bid response started it.
     */
    private void setBidBeanLoadingStatus(StyleItem item) {
        try {
            List<StyleItem> configBeans = dspConfigs;
            if (configBeans == null || configBeans.size() <= 0) return;
            for (int i = 0; i < configBeans.size(); i++) {
                StyleItem bean = configBeans.get(i);
                if (item.placementId.equals(bean.placementId)) {
                    indexTracker.setDone(i, true);
                    return;
                }
            }
        } catch (Exception e) {
            Logger.d("NativeAdManagerInternal", "bid-> setBidBeanLoadindStatus is exception: " + e.getMessage());
        }
    }

    @Override
    public void onAdLoaded(final INativeAd ad) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDisplay(ad);
                NativeAdManager.NativeAdManagerListener listener = adListener;
                if (listener != null) {
                    listener.adImpression(ad);
                }
                notifyPaidEvent(ad);
            }
        });

    }

    /**
     * Stores a config-priced impression value under the item's placement id, with "0" as the final
     * argument. A later bid value for the same placement id replaces it.
     */
    private void putImpressValue(StyleItem item) {
        String rId = item.placementId;
        if (!TextUtils.isEmpty(rId)) {
            ConcurrentHashMap<String, AdImpressValue> map = impressValues;
            if (map != null) {
                map.put(rId, new AdImpressValue(item.currency, item.priceSource, item.price, "0"));
            }
        }
    }

    /**
     * Forwards the ad infos from a bid entry only for source names starting with "mi", and only
     * when they parse as a non-empty JSON array. Parse errors are logged and ignored.
     */
    private void preLoadMiAdInfos(String dspName, BidDspListBean bidDspListBean) {
        try {
            String adInfos = bidDspListBean.getAdInfos();
            if (dspName.startsWith("mi") && adInfos != null) {
                Logger.d("NativeAdManagerInternal","bid-> preLoadMiAdInfos, adInfos = ", adInfos);
                if (new JSONArray(adInfos).length() <= 0) return;
                preLoadColumbusAdInfos(bidDspListBean.getAdInfos());
            }
        } catch (Exception e) {
            Logger.e("NativeAdManagerInternal","bid->  preLoadMiAdInfos  error" + e.getMessage());
        }
    }

    /**
     * Calls PreAdManager's private preLoadAdInfos through reflection on a fresh instance. Any
     * missing member or failing call is logged and gives false.
     */
    private boolean preLoadColumbusAdInfos(String adInfos) {
        try {
            int preAdFlag = PreAdManager.a;
            Constructor<PreAdManager> constructor = PreAdManager.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            Method method = PreAdManager.class.getDeclaredMethod("preLoadAdInfos", String.class);
            method.setAccessible(true);
            method.invoke(constructor.newInstance(), adInfos);
            return true;
        } catch (Exception e) {
            Logger.e("NativeAdManagerInternal","Columbus version mismatch!", e);
            return false;
        }
    }

    /**
     * Passes the winning name to the auction only when it is not empty.
     */
    private void notifyWin(String winner, BidResponse response) {
        if (!TextUtils.isEmpty(winner)) auctionManager.notifyWin(response, winner);
    }

    @Override
    public void onLoadError(String dspName, String errorString) {
        if (TextUtils.isEmpty(errorString)) {
            Logger.d("NativeAdManagerInternal","errorString is null, set to UnknownNull");
            errorString = "error msg is null";
        }
        if (smartDropper != null) {
            if(!"8 timeout".equals(errorString)){
                smartDropper.setDspLoaded(dspName, false);
            }
        }
        notifyLoseBid(dspName);
        if (!TextUtils.isEmpty(dspName) && !TextUtils.isEmpty(errorString)) {
            noFillReason.put(dspName, errorString);
        }
        bidStatusTracker.setResult(dspName, false, errorString);
        checkBidFinishedFor(dspName);
        postCheckFinished("ad load fail: " + dspName);
        // Sources started from the bid response do not trigger a waterfall next-load, because the
        // auction already decided which sources to load.
        if (!bidFinishedDsps.contains(dspName))
            postIssueNext();
    }

    /**
     * 通知，本轮广告竞价失败
     *
     * @param dspName
     */
    private void notifyLoseBid(String dspName) {
        BidResponse response = getBidResponse();
        if (response == null) return;
        if (!TextUtils.isEmpty(dspName)) {
            auctionManager.notifyLose(response, dspName, 200);
        }
    }

    @Override
    public void onLoadFinished(String dspName, boolean isOutOfOrder) {
        if (smartDropper != null) {
            if (!isOutOfOrder) {
                smartDropper.setDspLoaded(dspName, true);
            }
        }
        if (auctionManager != null) {
            if (!isOutOfOrder) {
                auctionManager.updateNotifyState(dspName, false);
            }
        }
        if (lastLoadTime == loadStartTime)
            lastLoadTime = System.currentTimeMillis();
        bidStatusTracker.setResult(dspName, true, null);
        // If every higher-priority source was already issued, no further sources are issued this
        // round. For example, the source at index 2 finishing while 0 and 1 are done sets the
        // flag. An unknown name gives index -1 and also sets it.
        if (allDspDoneBefore(indexOfDsp(dspName))) {
            skipIssueNext = true;
        }
        checkBidFinishedFor(dspName);
        checkIsNeedRefresh(dspName);
        postCheckFinished("ad loaded:" + dspName);
        postIssueNext();
    }

    /**
     * Refreshes the dropper's drop list from the configs, the bid entries (null after a failed
     * auction with code 1) and the auction's smart list.
     */
    private void setSmartDropList(ArrayList<BidDspListBean> dspList) {
        if (smartDropper != null && auctionManager != null) {
            smartDropper.updateDropList(dspConfigs, dspList, auctionManager.getSmartList());
        }
    }

    /**
     * Stores a value for each bid entry with a placement id, carrying price, price type, currency
     * and request id. For names starting with "fb" and price type 0 the price is zeroed and the
     * entry's ratio is stored. Nothing is stored when currency or request id is empty.
     */
    private void putBidImpressValues(ArrayList<BidDspListBean> dspList, String cur, String reqId) {
        if (dspList != null && !dspList.isEmpty() && !TextUtils.isEmpty(cur) && !TextUtils.isEmpty(reqId) && impressValues != null) {
            for (int i = 0; i < dspList.size(); i++) {
                AdImpressValue value = new AdImpressValue();
                String dspRid = dspList.get(i).getDspPlacementId();
                String dspName = dspList.get(i).getDsp();
                int priceType = dspList.get(i).getPriceType();
                value.setPrice(dspList.get(i).getPrice());
                value.setPriceType(priceType);
                value.setCurrency(cur);
                value.setRequestId(reqId);
                if (dspName != null && dspName.startsWith("fb") && priceType == 0) {
                    value.setPrice(0.0);
                    value.setRatio(dspList.get(i).getRatio());
                }
                if (!TextUtils.isEmpty(dspRid)) {
                    impressValues.put(dspRid, value);
                }
            }
        }
    }

    /**
     * Tags each handed-out ad with the current scene and attaches the stored impression value
     * matched by its placement id, together with the first config's load priority.
     */
    private void applyImpressValues(List<INativeAd> ads) {
        if (ads == null || ads.isEmpty()) return;

        for (int i = 0; i < ads.size(); i++) {
            INativeAd insideAd = ads.get(i);
            insideAd.setViewWhen(requestScene);
            String rId = insideAd.getDspPlacementID();
            if (!TextUtils.isEmpty(rId) && impressValues != null && impressValues.containsKey(rId))
                insideAd.setAdImpressValue(impressValues.get(rId), loadPriority);
        }
    }

    /**
     * Delivers the round result on the UI thread; nothing happens without a listener. List
     * listeners get loadedCount. Single listeners and failures are told only when preloadWhen is
     * "-1". A suppressed failure also sets the load status to 2, unless preloadWhen is "2".
     */
    class NotifyAdFinished implements Runnable {
        private boolean isLoaded;
        private int errorCode;

        public NotifyAdFinished(boolean isOnAdLoaded, int errorCode) {
            isLoaded = isOnAdLoaded;
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            if (adListener != null) {
                if (isLoaded) {
                    // Marks that a load succeeded; reportGetAdResult moves this to 2 once ads are
                    // taken.
                    loadState = 1;
                    NativeAdManager.NativeAdManagerListener listener = adListener;
                    if(listener instanceof NativeAdManager.NativeAdListManagerListener){
                        ((NativeAdManager.NativeAdListManagerListener) listener).adLoaded(loadedCount);
                    }else {
                        if ("-1".equals(preloadWhen)) {
                            adListener.adLoaded();
                        } else {
                            Logger.d("NativeAdManagerInternal","ad autoload success, no notify, positionID = " + posId + ", mPreloadWhen = " + preloadWhen);
                        }
                    }
                    loadErrorInfo.setError(0, null);
                    Logger.d("NativeAdManagerInternal","ad loaded, positionID = " + posId);
                } else {
                    if ("-1".equals(preloadWhen)) {
                        adListener.adFailedToLoad(errorCode);
                        Logger.d("NativeAdManagerInternal","ad load failed, positionID = " + posId + ", errorCode = " + errorCode);
                    } else {
                        Logger.d("NativeAdManagerInternal","ad autoload failed, no notify, positionID = " + posId + ", mPreloadWhen = " + preloadWhen);
                        if (!"2".equals(preloadWhen)) {
                            LoadStatusStore.getInstance().setStatus(posId, 2);
                        }
                    }
                }
            }
        }

    }

    /**
     * Single exit for every round. It sets isFinished, removes the posted finish, timeout and
     * next-source tasks, and stops the timer, so no stale check reports again. On success one ad
     * view is pre-rendered before the result is posted to the UI thread.
     */
    protected void notifyAdLoadFinished(boolean isOnAdLoaded, int errorCode){
        Logger.d("NativeAdManagerInternal", "notifyAdLoadFinished");
        isFinished = true;
        bidStarted = false;
        ThreadHelper.revokeOnUiThread(checkFinishedTask);
        ThreadHelper.revokeOnUiThread(bidTimeoutTask);
        ThreadHelper.revokeOnUiThread(issueNextTask);
        releasePriorityTimer();
        if (isOnAdLoaded) {
            renderFirstAd();
        }
        ThreadHelper.postOnUiThread(new NotifyAdFinished(isOnAdLoaded, errorCode));
    }

    protected void notifyAdLoaded() {
        logPosition("notifyAdLoaded time(ms): " + (System.currentTimeMillis() - loadStartTime));
        notifyAdLoadFinished(true, 0);
        reportLoadSuccess(1L);
    }

    /**
     * Reports success with a count that list listeners receive, and sends a load-success report
     * with the same count.
     */
    protected void notifyAdLoadedWithCount(int count) {
        loadedCount = count;
        logPosition("notifyAdLoaded time(ms): " + (System.currentTimeMillis() - loadStartTime));
        notifyAdLoadFinished(true, 0);
        reportLoadSuccess((long) count);
    }

    protected void notifyAdFailed(int code) {
        logPosition("notifyAdFailed time(ms): " + (System.currentTimeMillis() - loadStartTime));
        notifyAdLoadFinished(false, code);
    }

    /**
     * Posts the shared CheckFinished instance, so several callbacks can queue the same check. Each
     * run re-reads the current state, and later runs return once the round is finished.
     */
    protected void postCheckFinished(String withMsg) {
        ThreadHelper.postOnUiThread(checkFinishedTask);
        if (Logger.isDebugEnabled()) {
            logPosition("async check if all finished --> " + withMsg);
        }
    }

    private BidTimeout bidTimeoutTask = new BidTimeout();
    private CheckFinished checkFinishedTask = new CheckFinished();
    private IssueNextLoad issueNextTask = new IssueNextLoad();

    private void postIssueNext() {
        ThreadHelper.postOnUiThread(issueNextTask);
    }

    /**
     * Decides whether the auction wait can end once a source from the bid response reports back.
     * The visited sources are walked in response order. The walk waits at the first one still
     * loading, stops bidding at the first one with pooled ads, and also stops bidding when the
     * last one has loaded empty. For [A, B] with A loaded empty and B loading, the wait goes on.
     */
    private void checkBidFinishedFor(String dspName) {
        // Nothing is decided while bidding is already stopped, before a response was parsed, or
        // for a source outside the response list.
        if (!isStopBid && bidFinishedDsps.size() > 0) {
            if (!bidFinishedDsps.contains(dspName)) {
                return;
            }
            Logger.d("NativeAdManagerInternal", "bid-> judgeBiddingOver start mIsStopBid=" + isStopBid);
            for (int i = 0; i < bidFinishedDsps.size(); i++) {
                String finishedDsp = bidFinishedDsps.get(i);
                NativeAdLoader adLoader = loaderManager.getLoader(finishedDsp);
                if (adLoader != null) {
                    if (!adLoader.isLoaded()) {
                        Logger.d("NativeAdManagerInternal", "bid-> first One not back,continue waiting");
                        break;
                    }
                    if (adLoader.getVersion() > 0) {
                        Logger.d("NativeAdManagerInternal", "bid-> adPool has ad , bidding is over");
                        isStopBid = true;
                        break;
                    }
                    if (i == bidFinishedDsps.size() - 1) {
                        Logger.d("NativeAdManagerInternal", "bid->adPool no ad , bidding is over");
                        isStopBid = true;
                    }
                }
            }
            Logger.d("NativeAdManagerInternal", "bid-> judgeBiddingOver end mIsStopBid = " + isStopBid);
        }
    }

    /**
     * Sends LOAD_SUCCESS with the ad count, the style list, the load cost and the available pool
     * keys. The delay falls back to elapsed time when no source finished first, as in
     * reportNoFill.
     */
    private void reportLoadSuccess(long adsCount) {
        ReportEvent.ReportBuilder reportBuilder = new ReportEvent.ReportBuilder()
                .setAction("LOAD_SUCCESS")
                .setAutoLoad(autoLoad)
                .setPosId(posId)
                .setCountType("adsCnt")
                .setBucketTag(bucketTag)
                .setPreloadWhen(preloadWhen)
                .setExtraInfo(extraInfo)
                .setDcid(dcid)
                .putParam("configBucketId", configBucketId)
                .setStyle(StyleConfig.getInstance().getStyles(posId, false))
                .setMediaExplds(mediaExtras)
                .setAdsCount(String.valueOf(adsCount));
        long elapsed = System.currentTimeMillis() - loadStartTime;
        long delay = lastLoadTime - loadStartTime;
        ReportEvent.ReportBuilder timedBuilder = reportBuilder.setLoadCost(Long.valueOf(elapsed))
                .setElapsed(elapsed)
                .setDelay(delay > 0 ? delay : elapsed);
        putAvailableAds(timedBuilder, null);
        AdReportHelper.report(timedBuilder.build());
    }

    /**
     * Updates the page-view record for this placement at load start. Without an entry, or with an
     * entry time of 0, a new record with the load time is stored. An entry older than the load is
     * cleared to null, and a newer one is replaced with the new record.
     */
    private void processForReportPV(long loadTime) {
        ReportManager reportManager = ReportManager.getInstance();
        ReportManager.PvRecord record = new ReportManager.PvRecord(loadTime);
        if (!reportManager.containsPv(posId)) {
            Logger.i("NativeAdManagerInternal", "processForReportPV： pvMap don't contain key ", posId);
        } else {
            long pvTime = reportManager.getPvTime(posId);
            if (pvTime != 0L) {
                if (pvTime < loadTime) {
                    Logger.i("NativeAdManagerInternal", "processForReportPV： pv before loading");
                    reportManager.putPv(posId, null);
                } else {
                    reportManager.putPv(posId, record);
                }
                return;
            }
        }
        reportManager.putPv(posId, record);
    }

    /**
     * 广告是否加载完成
     */
    protected void checkIfAllFinished() {
        Logger.i("NativeAdManagerInternal","check finish");
        if (isFinished) {
            Logger.w("NativeAdManagerInternal","already finished");
            return;
        }
        Logger.i("NativeAdManagerInternal","checkIfAllFinished needLoadAdSize: " + adRequestCount);
        boolean isHasAd = false;
        allDspLoadAdSize = 0;
        localAdCount = 0;
        NativeAdLoader loader = null;
        // Multi-ad branch: the counters are summed in config order, and a source without a status
        // makes the check wait while the timer is still running.
        if (adRequestCount > 1) {
            boolean isComplete = false;
            for (StyleItem styleItem : dspConfigs) {
                String dspName = styleItem.dspName;
                NativeAdLoader adLoader = loaderManager.getLoader(dspName);
                if (adLoader != null){
                    allDspLoadAdSize += adLoader.getVersion();
                    if ("mi".equals(adLoader.getAdKeyType())
                            || "mii".equals(adLoader.getAdKeyType())
                            || "mib".equals(adLoader.getAdKeyType())) {
                        localAdCount += adLoader.getLocalAdCount();
                        if (loader == null) {
                            loader = adLoader;
                        }
                    }
                }
                Logger.d("NativeAdManagerInternal",dspName + " checkIfAllFinished allDspLoadAdSize: " + allDspLoadAdSize + " needLoadAdSize: " + adRequestCount);
                BidStatusTracker.BidStatus status = bidStatusTracker.getStatus(dspName);
                if (status == null) {
                    if (priorityTimer != null && !priorityTimer.isTimedOut()) {
                        Logger.i("NativeAdManagerInternal","Still have time, wait for " + dspName);
                        return;
                    }
                }
                Logger.d("NativeAdManagerInternal",dspName + " checkIfAllFinished allDspLoadAdSize: " + allDspLoadAdSize + " needLoadAdSize: " + adRequestCount);
                // Enough ads once the running pooled count reaches the requested count with
                // bidding stopped. For example, a request of 3 with sources holding 2 and 1
                // reports at the second source.
                if (allDspLoadAdSize >= adRequestCount && isStopBid) {
                    Logger.d("NativeAdManagerInternal","checkIfAllFinished meet condition1: EnoughAds");
                    notifyAdLoadedWithCount(adRequestCount);
                    isComplete = true;
                    break;
                }
            }
            if (priorityTimer != null) {
                // On timeout with some pooled ads but fewer than requested, the pooled count is
                // reported.
                if (priorityTimer.isTimedOut() && allDspLoadAdSize > 0 && !isComplete) {
                    Logger.d("NativeAdManagerInternal"," checkIfAllFinished meet condition2: AllDspLoaded");
                    notifyAdLoadedWithCount(allDspLoadAdSize);
                    isComplete = true;
                }
            }
            // When every source has a status and something exists, the pooled count is reported,
            // or min(local, requested) when only local ads exist.
            if (hasFallbackAd() && !isComplete) {
                Logger.d("NativeAdManagerInternal"," checkIfAllFinished meet condition3: AllDspLoaded");
                if (allDspLoadAdSize <= 0) {
                    if (localAdCount > 0) {
                        notifyAdLoadedWithCount(Math.min(localAdCount, adRequestCount));
                    }
                } else {
                    notifyAdLoadedWithCount(allDspLoadAdSize);
                }
                isComplete = true;
            }
            // On timeout with no pooled ads, local ads are reported if counted. Otherwise the
            // first "mi"-type loader is asked to preload locally, failing with 10004.
            if (priorityTimer != null) {
                if (priorityTimer.isTimedOut() && allDspLoadAdSize == 0) {
                    if (!isComplete) {
                        if (localAdCount > 0) {
                            Logger.d("NativeAdManagerInternal"," checkIfAllFinished meet condition4: Timeout but has localAd");
                            notifyAdLoadedWithCount(Math.min(localAdCount, adRequestCount));
                        } else {
                            tryGetLocalAdList(loader, adRequestCount, 10004);
                        }
                    }
                }
            }
        } else {
            // Single-ad branch: walks sources in priority order and waits on the first one without
            // a status while the timer runs. A finished source with pooled ads reports at once
            // when bidding is stopped. Otherwise it is only noted, because a bidder may still win.
            for (StyleItem styleItem : dspConfigs) {
                Logger.d("NativeAdManagerInternal","checkIfAllFinished=>Bidding->mIsStopBid=" + isStopBid + "&dsp=" + styleItem.dspName);
                String dspName = styleItem.dspName;
                NativeAdLoader adLoader = loaderManager.getLoader(dspName);
                if (adLoader != null && ("mi".equals(adLoader.getAdKeyType())
                        || "mii".equals(adLoader.getAdKeyType())
                        || "mib".equals(adLoader.getAdKeyType()) )) {
                    localAdCount += adLoader.getLocalAdCount();
                    if (loader == null) {
                        loader = adLoader;
                    }
                }
                BidStatusTracker.BidStatus status = bidStatusTracker.getStatus(dspName);
                if (status == null) {
                    if (priorityTimer != null && !priorityTimer.isTimedOut()) {
                        Logger.i("NativeAdManagerInternal","Still have time, wait for " + dspName);
                        return;
                    }
                }
                if (status != null && status.isFinished() && adLoader != null && adLoader.getVersion() > 0) {
                    if (isStopBid) {
                        Logger.d("NativeAdManagerInternal","checkIfAllFinished=>Bidding->notifyAdLoaded&dsp=" + styleItem.dspName);
                        notifyAdLoaded();
                        return;
                    }
                    isHasAd = true;
                }
            }
            // On timeout, a "mi"-type loader with local ads is reported when bidding is stopped.
            // Otherwise a single local ad is tried, failing with 10004.
            if (priorityTimer != null) {
                if (priorityTimer.isTimedOut()) {
                    for (StyleItem styleItem : dspConfigs) {
                        Logger.d("NativeAdManagerInternal", "checkIfAllFinished=2=>Bidding->mIsStopBid=" + isStopBid + "&dsp=" + styleItem.dspName);
                        String dspName = styleItem.dspName;
                        NativeAdLoader adLoader = loaderManager.getLoader(dspName);
                        if (adLoader != null && ("mi".equals(adLoader.getAdKeyType())
                                || "mii".equals(adLoader.getAdKeyType())
                                || "mib".equals(adLoader.getAdKeyType()) )
                                && adLoader.getLocalAdCount() > 0 && isStopBid) {
                            Logger.d("NativeAdManagerInternal","checkIfAllFinished=>Bidding=>LocalAd->notifyAdLoaded&dsp=" + styleItem.dspName);
                            notifyAdLoaded();
                            return;
                        }
                    }
                    tryGetLocalAdList(loader, 1, 10004);
                }
            }
        }

        Logger.i("NativeAdManagerInternal","checkIfAllFinished->mIsFinished= " + isFinished);
        // Final catch for both branches once every source has a status: any noted, pooled or local
        // ad reports success, and otherwise local ads are tried, failing with 10002, with a count
        // of at least 1.
        if (!isFinished && allDspReady()) {
            if (isHasAd) {
                Logger.d("NativeAdManagerInternal","checkIfAllFinished=>all dsp finish load ad,Bidding->notifyAdLoaded&isHasAd=" + isHasAd);
                notifyAdLoaded();
            } else {
                if (allDspLoadAdSize > 0) {
                    notifyAdLoaded();
                } else if (localAdCount > 0) {
                    notifyAdLoaded();
                } else {
                    int needTimes = adRequestCount > 0 ? adRequestCount : 1;
                    tryGetLocalAdList(loader, needTimes, 10002);
                }
            }
        }
    }

    /**
     * Speed finish rule for showMode 1. It reports as soon as the running pooled count in config
     * order is above zero, without waiting for higher-priority sources or for bidding. For
     * example, if the third source is the first with 2 pooled ads, 2 is reported.
     */
    protected void checkIsFinishedBySpeed() {
        Logger.d("NativeAdManagerInternal","checkIsFinishedBySpeed==============start");
        if (isFinished) {
            Logger.d("NativeAdManagerInternal","checkIsFinishedBySpeed---->already finished");
            return;
        }

        allDspLoadAdSize = 0;
        localAdCount = 0;
        NativeAdLoader loader = null;
        for (StyleItem styleItem : dspConfigs) {
            Logger.d("NativeAdManagerInternal","checkIsFinishedBySpeed---->dspName = " + styleItem.dspName);
            String dspName = styleItem.dspName;
            NativeAdLoader adLoader = loaderManager.getLoader(dspName);
            if(adLoader != null) {
                allDspLoadAdSize += adLoader.getVersion();
                if ("mi".equals(adLoader.getAdKeyType())
                        || "mii".equals(adLoader.getAdKeyType())
                        || "mib".equals(adLoader.getAdKeyType())) {
                    localAdCount += adLoader.getLocalAdCount();
                    if (loader == null) {
                        loader = adLoader;
                    }
                }
                Logger.d("NativeAdManagerInternal","checkIsFinishedBySpeed---->mNeedLoadAdSize = " + adRequestCount + "   mAllDspLoadAdSize=" + allDspLoadAdSize);
                if ((adRequestCount > 1 && allDspLoadAdSize >= adRequestCount) || allDspLoadAdSize > 0) {
                    Logger.d("NativeAdManagerInternal","checkIsFinishedBySpeed---->Match the requested AD count, call back to the media");
                    notifyAdLoadedWithCount(allDspLoadAdSize);
                    return;
                }
            }
        }
        Logger.d("NativeAdManagerInternal","checkIsFinishedBySpeed---->mNeedLoadAdSize = " + adRequestCount);
        // Single-ad request without pooled ads: on timeout, or once every source has a status with
        // bidding stopped, one local ad is tried, failing with 10004 or 10002.
        if (adRequestCount <= 1) {
            if (priorityTimer != null && priorityTimer.isTimedOut()) {
                Logger.d("NativeAdManagerInternal","checkIsFinishedBySpeed---->Time out, see if there is a bottom AD");
                tryGetLocalAdList(loader, 1, 10004);
            } else if (!isFinished && allDspReady() && isStopBid) {
                Logger.d("NativeAdManagerInternal","checkIsFinishedBySpeed---->All dsp requests are completed");
                tryGetLocalAdList(loader, 1, 10002);
            }
        } else {
            // Multi-ad request without pooled ads: on timeout, or once all are done with bidding
            // stopped, local ads are reported as min(local, requested), or a local preload is
            // tried.
            if (priorityTimer != null && priorityTimer.isTimedOut()) {
                Logger.d("NativeAdManagerInternal","checkIsFinishedBySpeed---->Time out, see if there is a bottom AD：" + " mAllDspLoadAdSize = "
                        + allDspLoadAdSize + "mLocalAdSize =" + localAdCount);
                if (allDspLoadAdSize <= 0) {
                    if (localAdCount > 0) {
                        notifyAdLoadedWithCount(Math.min(localAdCount, adRequestCount));
                    } else {
                        tryGetLocalAdList(loader, adRequestCount, 10004);
                    }
                } else {
                    notifyAdLoadedWithCount(allDspLoadAdSize);
                }
            } else if (!isFinished && allDspReady() && isStopBid) {
                Logger.d("NativeAdManagerInternal","checkIsFinishedBySpeed---->All dsp requests are completed" + " mAllDspLoadAdSize = "
                        + allDspLoadAdSize + "mLocalAdSize = " + localAdCount);
                if (allDspLoadAdSize <= 0) {
                    if (localAdCount > 0) {
                        notifyAdLoadedWithCount(Math.min(localAdCount, adRequestCount));
                    } else {
                        tryGetLocalAdList(loader, adRequestCount, 10002);
                    }
                } else {
                    notifyAdLoadedWithCount(allDspLoadAdSize);
                }
            }
        }
    }

    /**
     * Reports the ads taken. An empty take reports the last load error, or 20009 when none is
     * recorded. A successful load state 1 becomes 2 to show the ads were taken.
     */
    private void reportGetAdResult(List<INativeAd> adsList) {
        if (adsList != null && !adsList.isEmpty()) {
            reportAdsEvent("GET_AD", adsList, adsList.size());
        } else {
            int code;
            String msg;
            if (loadErrorInfo != null && loadErrorInfo.getErrorCode() != 0) {
                code = loadErrorInfo.getErrorCode();
                msg = loadErrorInfo.getErrorMsg();
            } else {
                code = 20009;
                msg = "error unknown, not load or no ads";
            }
            reportEventCode("GET_AD", code, msg);
        }
        if(loadState == 1){
            loadState = 2;
        }
    }

    /**
     * Report keys for the ads taken. For native ads whose type name contains "mi" the local flag
     * is included, and ads without a type name are left out.
     */
    private List<String> getAdDspKeys(List<INativeAd> ads) {
        List<String> dspKeys = new ArrayList<>();
        if (ads == null) {
            return dspKeys;
        }
        for (INativeAd ad : ads) {
            if (ad != null && !TextUtils.isEmpty(ad.getAdTypeName())) {
                String dspKey;
                if (ad.isNativeAd() && ad.getAdTypeName().contains("mi") && ad instanceof NativeAd) {
                    NativeAd localNativeAd = (NativeAd) ad;
                    dspKey = Const.getDspKey(ad.getAdTypeName(), localNativeAd.isLocalAd());
                } else {
                    dspKey = ad.getAdTypeName();
                }
                dspKeys.add(dspKey);
            }
        }
        return dspKeys;
    }

    /**
     * Asks the placement's adsense loader for the remaining count, given the ads already taken. A
     * GET_ADSENSE event with 0, 10002 for none, or 10005 when no loader exists is reported.
     */
    private List<INativeAd> loadAdsFromLoader(int needSize, List<INativeAd> currentAds) {
        LoaderManager manager = loaderManager;
        if (manager != null) {
            NativeAdLoader adLoader = manager.getAdsenseLoader(context, posId);
            if (adLoader != null) {
                adLoader.setRendererRegistry(rendererRegistry);
                List<INativeAd> ads = adLoader.getAdsenseAds(needSize, currentAds);
                reportEventCode("GET_ADSENSE", CollectionUtil.isEmpty(ads) ? 10002 : 0, null);
                return ads;
            }
            Logger.e("NativeAdManagerInternal", "adLoader is null");
            reportEventCode("GET_ADSENSE", 10005, null);
        }
        return Collections.emptyList();
    }

    /**
     * Ends early when there are no configs, in which case loaderManager.release is not reached;
     * the handed-out ads, the ad listener and the init listener held by MiAdManager are still
     * released.
     */
    public void destroy() {
        // Loaders are cleared and the round's timer and bid config are dropped before the load
        // parameters are released; adLoadParams stays null afterwards, so setLoadConfig,
        // setExposeExtra and setExtraObject then do nothing.
        clearLoaders();
        if (posId != null) {
            clearDspState(posId);
        }

        if (adLoadParams != null) {
            adLoadParams.onDestory();
            adLoadParams = null;
        }

        if (CollectionUtil.isEmpty(dspConfigs)) {
            Logger.d("NativeAdManagerInternal","ConfigBeans is empty");
            releaseAds();
            setAdListener((NativeAdManager.NativeAdManagerListener) null);
            MiAdManager.setInitListener(null);
            return;
        }

        // Takes one remaining pooled ad from each loader, detaches its listeners, and releases the
        // holder.
        for (StyleItem styleItem : dspConfigs) {
            if(styleItem == null) continue;
            String dspName = styleItem.dspName;
            NativeAdHolder holder = loaderManager.getLoader(dspName);
            if (holder != null) {
                INativeAd ad = holder.pollAd();
                if (ad != null) {
                    ad.setAdOnClickListener(null);
                    ad.setBannerClosedListener(null);
                    ad.setImpressionListener(null);
                    ad.setOnAdDislikedListener(null);
                    ad.setOnAdCompletedListener(null);
                    ad.setOnAdRewardedListener(null);
                    ad.setOnAdDismissedListener(null);
                    ad.unregisterView();
                }
                holder.release();
            }
        }

        if (loaderManager != null) {
            loaderManager.release();
        }
        for (INativeAd ad : adList) {
            if (ad != null) {
                ad.setAdOnClickListener(null);
                ad.setBannerClosedListener(null);
                ad.setImpressionListener(null);
                ad.setOnAdDislikedListener(null);
                ad.setOnAdCompletedListener(null);
                ad.setOnAdRewardedListener(null);
                ad.setOnAdDismissedListener(null);
                ad.unregisterView();
            }

        }
        adList.clear();
        setAdListener((NativeAdManager.NativeAdManagerListener) null);
        MiAdManager.setInitListener(null);
    }

    /**
     * Ready when the placement is open, the remote query has no network error and the SDK is
     * initialized. A pending remote query is started first, but its result is not waited for.
     */
    public boolean isReady() {
        if (RemoteQueryState.isQueryRequired()) {
            Logger.d("NativeAdManagerInternal", "new query from remote");
            RemoteQueryState.queryFromRemote(context);
        }
        return DspConfigManager.getInstance().isAdPositionOpen(posId) && !RemoteQueryState.hasNetworkError() && MiAdManager.isInitialized();
    }

    /**
     * Ends the round with the given code before any loader starts, records it as the load error,
     * and sends a LOAD_BLOCKED report.
     */
    private void requestAdFailed(int code, String msg) {
        Logger.e("NativeAdManagerInternal", "the posid: " + posId + " no config, may be has closed");
        notifyAdFailed(code);
        loadErrorInfo.setError(code, msg);
        reportEventCode("LOAD_BLOCKED", code, msg);
    }

    private boolean loadDsp(StyleItem styleItem) {
        return loadDspWithTag(styleItem, "");
    }

    /**
     * Before a new auction, sends a loss with code 102 for each previous bidder whose loader still
     * holds pooled ads. It uses the response stored under the old bidKey.
     */
    private void notifyLoseBidders() {
        BidResponse response = getBidResponse();
        if (response == null) return;
        ArrayList<BidDataBean> bidderList = response.getBids();
        for (BidDataBean bid : bidderList) {
            String dspName = bid.getDsp();
            if (!TextUtils.isEmpty(dspName)) {
                NativeAdHolder loader = loaderManager.getLoader(dspName);
                if (loader != null && loader.getVersion() > 0) {
                    auctionManager.notifyLose(response, dspName, 102);
                }
            }
        }
    }

    /**
     * Blocks a load only when the device check matches and the item is marked high-end protected;
     * either condition alone lets it through.
     */
    private boolean isDeviceAllowed(StyleItem item) {
        return !DeviceUtils.isE10() || !item.highEndProtected;
    }

    /**
     * Handles a successful auction: it updates the drop list and impression values, then walks the
     * ranked entries up to the load count. Bidders load with their matching bid markup, and
     * waterfall sources load only if their pool is empty and loading is done. A missing list or
     * config map ends bidding as failed.
     */
    private void parseBidResponse(BidResponse response) {
        ArrayList<BidDspListBean> dspList = response.getDspList();
        ArrayList<BidDataBean> bids = response.getBids();
        setSmartDropList(dspList);
        putBidImpressValues(dspList, response.getCur(), response.getRequestId());
        Map<String, StyleItem> beanMap = (Map<String, StyleItem>) DspConfigManager.getInstance().getPlaceItemsMap().get(posId);
        try {
            if (dspList == null || dspList.isEmpty() || beanMap == null) {
                finishAdLoad(false);
                return;
            }

            // Skipped items extend the walk by one so they do not use up a load slot. For example,
            // a load count of 3 with 5 entries and the second entry skipped walks 4 entries, still
            // bounded by the list size.
            int targetSize = Math.min(getLoadCount(), dspList.size());
            for (int i = 0; i < targetSize && i < dspList.size(); i++) {
                BidDspListBean dspListBean = dspList.get(i);
                String dspName = dspListBean.getDsp();
                if (TextUtils.isEmpty(dspName)) continue;
                if (i == 0) {
                    // The top entry is reported as the winning bidder together with the request
                    // id.
                    reportWinBidder(dspName, response.getRequestId());
                }
                Logger.d("NativeAdManagerInternal","bid->  bid server dspName :", dspName);
                StyleItem item = beanMap.get(dspName);
                if (item == null) continue;
                if (BidResultHandler.isSkipped(item.loadType)) ++targetSize;
                // 如果dsp为rtb bidder, 走bidding流程，否则走瀑布流流程
                if (bidDspNames.contains(dspName)) {
                    preLoadMiAdInfos(dspName, dspListBean);
                    if (bids != null && bids.size() > 0) {
                        for (BidDataBean bid : bids) {
                            if (item.placementId.equals(bid.getDspPlacementId())) {
                                Logger.d("NativeAdManagerInternal","bid-> request bidding ad,dspName = " + item.dspName);
                                loadDspWithTag(item, bid.getAdm());
                                break;
                            }
                        }
                    }
                } else {
                    if (needRequestBean(loaderManager.getLoader(dspName))) {
                        Logger.d("NativeAdManagerInternal","bid-> request waterfull ad,dspName = " + item.dspName);
                        setBidBeanLoadingStatus(item);
                        loadDsp(item);
                    }
                }
                // Every visited source with a config is recorded, including bidders without a
                // matching bid, so checkBidFinished and checkBidFinishedFor treat it as handled by
                // the auction.
                bidFinishedDsps.add(dspName);
            }
            checkBidFinished();
        } catch (Exception e) {
            Logger.e("NativeAdManagerInternal","bid-> parseResponse exception : " + e.getMessage());
        }
    }

    /**
     * Runs the auction on the background executor. A failure marks bidders through
     * bidResultHandler and ends bidding; code 1 also resets the drop list. A success stores the
     * response under the new bidKey before parsing, so later lookups find it.
     */
    private void requestBidServer(final StyleItem styleItem) {
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdManagerInternal", "bid()") {
            @Override
            protected void execute() {
                Logger.d("NativeAdManagerInternal","bid-> start request bid server-------------------");
                prepareBidRequest(styleItem);
                auctionManager.bid(context, styleItem, new BidCallback() {
                    @Override
                    public void bidFailed(int failedCode) {
                        Logger.d("NativeAdManagerInternal","bid-> request bid server failed");
                        if (1 == failedCode) {
                            setSmartDropList((ArrayList<BidDspListBean>) null);
                        }
                        bidResultHandler.onBidFailed(bidStatusTracker, dspConfigs);
                        finishAdLoad(false);
                    }

                    @Override
                    public void bidSuccess(BidResponse response) {
                        auctionManager.setBidResponse(bidKey, response);
                        bidResultHandler.onBidSuccess(response, bidStatusTracker, dspConfigs);
                        parseBidResponse(response);
                    }
                });
            }
        });
    }

    /**
     * Prepares the auction in a set order. Losses go out for the old response before it is removed
     * under the old bidKey, and only then does resetBidLoadingStatus rebuild the bidder lists and
     * the new bidKey.
     */
    private void prepareBidRequest(StyleItem item) {
        bidStarted = true;
        notifyLoseBidders();
        auctionManager.setConfigBeans(dspConfigs);
        auctionManager.setSmartDrop(smartDropper);
        auctionManager.setMediaExplds(mediaExtras);
        auctionManager.removeBidResponse(bidKey);
        resetBidLoadingStatus();
    }

    /**
     * Convenience entry with no excluded packages. Errors thrown while scheduling are logged, not
     * thrown to the caller.
     */
    public void requestAd(final boolean autoLoad) {
        try {
            requestAdAsync(autoLoad, null);
        } catch (Throwable e) {
            Logger.e("NativeAdManagerInternal","RequestAd error", e);
        }
    }

    /**
     * Marks the placement as loading on the caller's thread, then does every check and the load on
     * the background executor.
     */
    public void requestAdAsync(final boolean autoLoad, final String exceptPackages) {
        LoadStatusStore.getInstance().markLoading(posId);
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdManagerInternal", "requestAd") {
            @Override
            public void execute() {
                requestAdInternal(autoLoad, exceptPackages);
            }
        });
    }

    /**
     * Gates a new round. An SDK that is not initialized retries init or fails with 10020, and a
     * remote network error fails with 10014. A round still in progress and younger than 60 s is
     * refused as "tooFrequently" with no listener callback.
     */
    private void requestAdInternal(final boolean autoLoad, final String exceptPackages) {
        adViewManager.reset();
        dcid = DspConfigManager.getInstance().getDcid(posId);
        configBucketId = DspConfigManager.getInstance().getBucketId(posId);
        if (useNativeView) {
            adRequestCount = DspConfigManager.getInstance().getReqSize(posId);
        }
        reportEvent("LOAD_AD");

        if (!MiAdManager.isInitialized()) {
            Logger.e("NativeAdManagerInternal","requestAd failed-> no initialized");
            if (MiAdManager.isInitializing() || MiAdManager.checkShouldRetry()) {
                Logger.d("NativeAdManagerInternal","retry init");
                reportEventCode("LOAD_BLOCKED", 10026, "initializing");
                initAndRetry(autoLoad, exceptPackages);
            } else {
                Logger.e("NativeAdManagerInternal","LOAD_BLOCKED : not retry, because (media not call init) || (params error) || (google limit)!");
                notifyAdFailed(10020);
                loadErrorInfo.setError(10020, "no initialized");
                reportEventCode("LOAD_BLOCKED", 10020, "no initialized");
            }
            return;
        }


        // Excluded packages are stored before the config wait, so every loader started this round
        // sees them.
        if (adLoadParams != null) adLoadParams.setExposeExtra("except_packages", exceptPackages);


        if (RemoteQueryState.isQueryRequired()) {
            Logger.d("NativeAdManagerInternal", "new query from remote");
            RemoteQueryState.queryFromRemote(context);
        }

        if (RemoteQueryState.hasNetworkError()) {
            Logger.d("NativeAdManagerInternal", "network error");
            notifyAdFailed(10014);
            noFillReason.clear();
            noFillReason.put("adSwitch", "adUsersClose");
            loadErrorInfo.setError(10014, "adSwitch");
            reportEventCode("LOAD_BLOCKED", 10014, "adSwitch");
            return;
        }

        DspConfigManager.getInstance().requestConfigIfNeeded(0);

        // A new round starts when the last one finished or 60 * 1000 = 60,000 ms have passed since
        // it started. For example, a call 30 s into an unfinished round is refused, and one 61 s
        // in starts over.
        if (isFinished || (System.currentTimeMillis() - loadStartTime) >= 60 * 1000) {
            if (NetworkPolicy.shouldNotConnectNetwork(context, "NativeAdManagerInternal")) {
                Logger.e("NativeAdManagerInternal", "shouldNotConnectNetwork");
                return;
            }
            // Round state is reset before registering for configs, because loadConfigs may run as
            // soon as the callback is added.
            this.autoLoad = autoLoad;
            isFinished = false;
            loadErrorInfo.setError(20006, "loading");
            long curTime = System.currentTimeMillis();
            loadStartTime = curTime;
            lastLoadTime = curTime;
            processForReportPV(curTime);
            DspConfigManager.getInstance().addConfigCallback(posId, new DspConfigManager.ConfigListener() {
                @Override
                public void onConfigLoaded(String posId, List<StyleItem> configs) {
                    loadConfigs(configs);
                }
            });
        } else {
            Logger.i("NativeAdManagerInternal","wait and reuse for last result");
            noFillReason.clear();
            noFillReason.put("adSwitch", "tooFrequently");
            loadErrorInfo.setError(20006, "tooFrequently");
            reportEventCode("LOAD_BLOCKED", 20006, "tooFrequently");
        }
    }

    public void setBucketTag(String bucketTag) {
        this.bucketTag = bucketTag;
    }

    /**
     * Retries init if allowed and registers a listener that restarts the request after a
     * successful init, or retries again after a failed one. The listener replaces any listener set
     * earlier through MiAdManager.
     */
    private void initAndRetry(final boolean autoLoad, final String exceptPackages) {
        Logger.d("NativeAdManagerInternal","isInitializing or initialized failed by crash");
        retryInitIfNeeded();
        MiAdManager.setInitListener(new InitRetryListener() {
            @Override
            public void onInitRetryListener(boolean success) {
                try {
                    if (success) {
                        Logger.d("NativeAdManagerInternal","init success");
                        requestAdAsync(autoLoad, exceptPackages);
                    } else {
                        retryInitIfNeeded();
                    }
                } catch (Exception e) {
                    Logger.e("NativeAdManagerInternal","InitRetry error", e);
                }
            }
        });
    }

    public boolean isNativeViewEnabled() {
        return useNativeView;
    }

    /**
     * Takes one ad, binds it to the given view and returns the renderer's view, or null when no ad
     * is available.
     */
    public View buildNativeView(AdView adView) {
        INativeAd ad = getAd();
        if (ad != null) {
            adView.setNative(ad);
            return adViewManager.renderAdView(ad, rendererRegistry);
        } else {
            return null;
        }
    }

    /**
     * 新加载的dsp排在当前展示广告之前时，清空轮播view
     *
     * @param adTypeName
     */
    private void checkIsNeedRefresh(String adTypeName) {
        if (showMode != 1 || refreshMode != 1)
            return;
        INativeAd ad = adViewManager.getNativeAd();
        if (ad != null) {
            String currentAdName = ad.getAdTypeName();
            List<StyleItem> beans = sortDspByRtbBidding();
            double adWeight = 0;
            int adPosition = 0;
            double currentAdWeight = 0;
            int currentAdPosition = 0;
            for (int i = 0; i < beans.size(); i++) {
                StyleItem bean = beans.get(i);
                String currentDspName = bean.dspName;
                if (adTypeName.equals(currentDspName)) {
                    adWeight = bean.ecpm;
                    adPosition = i;
                }
                if (currentAdName.equals(currentDspName)) {
                    currentAdWeight = bean.ecpm;
                    currentAdPosition = i;
                }
            }
            if (Logger.isDebugEnabled()) {
                Logger.d("NativeAdManagerInternal","checkIsNeedRefresh  currentAdName = " + ad.getAdTypeName() + "  currentAdWeight = " + currentAdWeight + "   currentAdPosition = " + currentAdPosition);
                Logger.d("NativeAdManagerInternal","checkIsNeedRefresh adTypeName = " + adTypeName + "   adWeight = " + adWeight + "   adPosition = " + adPosition);
            }
            if (adPosition < currentAdPosition) {
                Logger.d("NativeAdManagerInternal","checkIsNeedRefresh isReadyRefresh");
                adViewManager.clearViews();
            }

        }
    }

    /**
     * Sends a win to the auction for the source now showing. When the stored winner's name
     * contains "fb", a display notice goes to the auction only if the showing source ranks at or
     * above the winner in the response. For example, showing at 0 with the winner at 1 notifies,
     * and showing at 2 does not.
     */
    private void notifyDisplay(INativeAd ad) {
        String isShowingDspName = ad.getAdTypeName().trim();
        BidResponse response = auctionManager.getBidResponse(bidKey);
        if (response == null) return;
        String bidDspName = response.getWinBidder();
        notifyWin(isShowingDspName, response);
        if (!TextUtils.isEmpty(bidDspName) && bidDspName.contains("fb")) {
            Logger.d("NativeAdManagerInternal","bid-> notifydisplay begin ,isShowingDspName :", isShowingDspName);
            ArrayList<BidDspListBean> mDspList = response.getDspList();
            int isShowindDspPosition = -1;
            int bidDspPosition = -1;
            for (int i = 0; i < mDspList.size(); i++) {
                BidDspListBean currentBidder = mDspList.get(i);
                if (currentBidder.getDsp().equalsIgnoreCase(bidDspName)) {
                    bidDspPosition = i;
                }
                if (currentBidder.getDsp().equalsIgnoreCase(isShowingDspName)) {
                    isShowindDspPosition = i;
                }
            }

            if(Logger.isDebugEnabled()){
                Logger.d("NativeAdManagerInternal","bid->  notifyDisplay isShowindDspPosition :" + isShowindDspPosition + "   bidDspPosition：" + bidDspPosition);
            }

            if (isShowindDspPosition <= bidDspPosition && isShowindDspPosition != -1) {
                auctionManager.notifyDisplay(response, isShowingDspName, bidDspName);
            } else {
                Logger.d("NativeAdManagerInternal","bid->  bid dsp is Impressioned , stop notifyDisplay");
            }
        }
    }

    @Override
    public void onAdClick(final INativeAd adObject) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAdManager.NativeAdManagerListener listener = adListener;
                if (listener != null) {
                    listener.adClicked(adObject);
                }
            }
        });
    }

    @Override
    public void onAdDisliked(final INativeAd ad, final int position) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAdManager.NativeAdManagerListener listener = adListener;
                if (listener != null) {
                    listener.adDisliked(ad, position);
                    if(xoutSwitch == 1) {
                        isDisliked = true;
                        xoutStartTime = System.currentTimeMillis();
                        xoutEditor.putBoolean("IsDisliked", isDisliked);
                        xoutEditor.putLong("XoutStartTime", xoutStartTime);
                        xoutEditor.commit();
                        Logger.i("NativeAdManagerInternal", "Xout onAdDisliked mIsDisliked: " +xoutPrefs.getBoolean("IsDisliked", false) + ", mXoutStartTime: " + xoutPrefs.getLong("XoutStartTime", 0));
                    }else {
                        Logger.i("NativeAdManagerInternal", "Xout switch off! The value of mXoutSwitchOn is " + xoutSwitch);
                    }
                }
            }
        });
    }

    /**
     * Sends a CLOSE report with the close type and the given time as elapsed.
     */
    protected void reportClose(long timeSize, int closeType) {
        AdReportHelper.report(new ReportEvent.ReportBuilder()
                .setAction("CLOSE")
                .setAutoLoad(autoLoad)
                .setPosId(posId)
                .setDcid(dcid)
                .setBucketTag(bucketTag)
                .setExtraInfo(extraInfo)
                .putParam("configBucketId", configBucketId)
                .putParam("close_type", String.valueOf(closeType))
                .setElapsed(timeSize).build());
    }

    /**
     * Joins the parts without separators and logs them with the placement id, only in debug mode.
     */
    private void logPosition(String... message) {
        if (!Logger.isDebugEnabled() || message == null)
            return;
        StringBuffer sb = new StringBuffer();
        for (String string : message) {
            sb.append(string);
        }
        Logger.i("NativeAdManagerInternal","posid[ ", posId, " ] ,", sb.toString());
    }

    public void setPaidEventListener(OnAdPaidEventListener paidEventListener) {
        this.paidEventListener = paidEventListener;
    }

    /**
     * Fires the paid listener only when the ad carries an impression value with an ad value and a
     * listener is set.
     */
    private void notifyPaidEvent(INativeAd ad) {
        if (ad == null) {
            Logger.d("NativeAdManagerInternal", "native ad is null");
            return;
        }
        AdImpressValue adPriceValue = ad.getAdImpressValue();
        if (adPriceValue == null || adPriceValue.getAdValue() == null || paidEventListener == null) {
            Logger.d("NativeAdManagerInternal", "adValue is null");
            return;
        }
        paidEventListener.onAdPaidEvent(ad);
    }

    /**
     * The scene stays set for later calls, so following getAd and getAdList calls and reports
     * reuse it.
     */
    public INativeAd getAdWithScene(String scene) {
        this.requestScene = scene;
        return getAd();
    }

    public void setRequestScene(String scene) {
        this.requestScene = scene;
    }

    public List<INativeAd> getAdListWithScene(int needSize, String scene) {
        this.requestScene = scene;
        return getAdList(needSize);
    }

    private void reportWinBidder(String dspName, String requestId) {
        AdReportHelper.report(new ReportEvent.ReportBuilder()
                .setAction("WIN_BIDDER")
                .setPosId(posId)
                .setDcid(dcid)
                .putParam("configBucketId", configBucketId)
                .setWinBidder(requestId)
                .setBidDsp(dspName)
                .build()
        );
    }

    /**
     * The public report helpers all feed doReport. Ad-free events carry a count of 0 and an ad id
     * of 0.
     */
    public void reportEventCode(String action, int code, String msg) {
        reportAdsEventCode(action, null, 0L, code, msg);
    }

    public void reportDspEvent(String action, String dspName, String placementId) {
        doReport(action, null, 0L, 0, null, dspName, placementId);
    }

    private void reportAdsEvent(String action, List<INativeAd> ads, long curCount) {
        reportAdsEventCode(action, ads, curCount, 0, null);
    }

    private void reportAdsEventCode(String action, List<INativeAd> ads, long curCount, int code, String msg) {
        doReport(action, ads, curCount, code, msg, null, null);
    }

    /**
     * Builds and sends the report on the background executor. Fields such as autoLoad, loadState
     * and the scene are read when the task runs, not when it was queued. GET_AD adds the taken
     * keys, the requested count (at least 1), the first ad's id and the pool keys. SHOW adds the
     * first pooled key, and the LOAD_AD events add whether the placement has bidding.
     */
    private void doReport(final String action, final List<INativeAd> ads, final long curCount, final int code,
            final String msg, final String dspName, final String placementId) {
        ThreadHelper.CACHED_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                long adId;
                if (ads != null && !CollectionUtil.isEmpty(ads)) {
                    count = ads.size();
                    adId = ads.get(0).getAdId();
                } else {
                    adId = 0L;
                }
                ReportEvent.ReportBuilder reportBuilder = new ReportEvent.ReportBuilder()
                        .setAction(action)
                        .setAutoLoad(autoLoad)
                        .setPosId(posId)
                        .setPlacementId(placementId)
                        .setCountType("adsCnt")
                        .setDspName(dspName)
                        .setAdsCount(String.valueOf(count))
                        .setBucketTag(bucketTag)
                        .setPreloadWhen(preloadWhen)
                        .setExtraInfo(extraInfo)
                        .setGetAdState(loadState)
                        .setLoadState(String.valueOf(code))
                        .setErrorMsg(msg)
                        .setElapsed(System.currentTimeMillis() - loadStartTime)
                        .setDcid(dcid)
                        .setMediaExplds(mediaExtras)
                        .putParam("configBucketId", configBucketId)
                        .putParam("curAdsCount", String.valueOf(curCount));
                if ("SHOW".equals(action)) {
                    reportBuilder = reportBuilder.putParam("getAds", getFirstAdTag());
                }
                if ("GET_AD".equals(action)) {
                    reportBuilder = reportBuilder.putParam("getAds", getAdDspKeys(ads).toString())
                            .putParam("reqAdsCnt", String.valueOf(Math.max(adRequestCount, 1)))
                            .putParam("adid", String.valueOf(adId));
                    putAvailableAds(reportBuilder, getAdDspKeys(ads));
                    reportBuilder.setViewWhen(requestScene);
                }
                AdReportHelper.report(("LOAD_AD".equals(action) || "LOAD_AD_SUCCESS".equals(action)
                        ? reportBuilder.putParam("hasBid",
                        String.valueOf(DspConfigManager.getInstance().hasBid(posId))) : reportBuilder).build());
            }
        });
    }

    /**
     * Sends IS_READY_TRUE or IS_READY_FALSE with the last load error and the pooled ad keys. The
     * return value is true in every case.
     */
    private boolean reportIsReady(boolean isReady){
        String action = isReady ? "IS_READY_TRUE" : "IS_READY_FALSE";
        ReportEvent.ReportBuilder reportBuilder = new ReportEvent.ReportBuilder()
                .setAction(action)
                .setAutoLoad(autoLoad)
                .setPosId(posId)
                .setBucketTag(bucketTag)
                .setPreloadWhen(preloadWhen)
                .setExtraInfo(extraInfo)
                .setViewWhen(requestScene)
                .setDcid(dcid)
                .putParam("configBucketId", configBucketId)
                .setElapsed(System.currentTimeMillis() - loadStartTime);
        LoadErrorInfo errorInfo = loadErrorInfo;
        ReportEvent.ReportBuilder finalBuilder = (errorInfo != null
                ? reportBuilder.setLoadState(String.valueOf(errorInfo.getErrorCode())).setErrorMsg(loadErrorInfo.getErrorMsg())
                : reportBuilder).putParam("getAds", getFirstAdTag());
        putAvailableAds(finalBuilder, null);
        AdReportHelper.report(finalBuilder.build());

        return true;
    }

    /**
     * Adds the pool's ad keys, plus any given extra keys, as the "availableAds" parameter.
     */
    private void putAvailableAds(ReportEvent.ReportBuilder reportBuilder, List<String> extraAds) {
        List<String> availableAds = listAvailableAds();
        if (extraAds != null) {
            availableAds.addAll(extraAds);
        }
        reportBuilder.putParam("availableAds", availableAds.toString());
    }

    public void setAdListener(NativeAdManager.NativeAdManagerListener listener) {
        adListener = listener;
    }

    /**
     * Copies the request size and media extras, then passes banner and rendering options to the
     * loaders through adLoadParams. The banner and webview flags are set only when not already
     * given, with "is_banner" true for any banner width other than -1. Banner sizes are replaced
     * only for a width of at least 0 and a height above 0.
     */
    public void setLoadConfig(LoadConfigBean loadConfigBean) {
        this.loadConfigBean = loadConfigBean;
        this.adRequestCount = loadConfigBean.adSize;
        this.mediaExtras = loadConfigBean.mediaExplds;
        if (adLoadParams != null) {
            if(adLoadParams.getExposeExtra("is_banner") == null){
                adLoadParams.setExposeExtra("is_banner", this.loadConfigBean.bannerWidth != -1);
            }
            if (this.loadConfigBean.bannerWidth >= 0 && this.loadConfigBean.bannerHeight > 0) {
                BannerAdSize bannerAdSize = new BannerAdSize(this.loadConfigBean.bannerWidth, this.loadConfigBean.bannerHeight);
                bannerSizes.clear();
                bannerSizes.add(bannerAdSize);
                adLoadParams.setExposeExtra("banner_ad_sizes", bannerSizes);
            }
            if(adLoadParams.getExposeExtra("support_webview") == null){
                adLoadParams.setExposeExtra("support_webview", this.loadConfigBean.isWebBannerSupported);
            }
            adLoadParams.setExposeExtra("mopub_native_render", this.loadConfigBean.mopubRender);
            adLoadParams.setExposeExtra("is_adaptivebanner", this.loadConfigBean.isAdaptiveBanner);
            adLoadParams.setExposeExtra("launcher_activity", this.loadConfigBean.initActivity);
            adLoadParams.setExposeExtra("native_media_aspect_ratio", this.loadConfigBean.mediaAspectRatio);
            adLoadParams.setExposeExtra("imgWidthFromMedia", this.loadConfigBean.imgWidth);
            adLoadParams.setExposeExtra("mediaExplds", this.loadConfigBean.mediaExplds);
        }
    }

    /***
     * 设置透传参数
     * @param key
     * @param extra
     */
    public void setExposeExtra(String key, Object extra) {
        if (adLoadParams != null) {
            adLoadParams.setExposeExtra(key, extra);
        }
    }

    /**
     * 设置特殊对象
     *
     * @param object
     */
    public void setExtraObject(Object object) {
        if (adLoadParams != null) {
            adLoadParams.setExtraObject(object);
        }
    }

    /***
     * 注册一个广告渲染器
     * @param adRenderer
     */
    public void registerRenderer(AdRenderer adRenderer) {
        Logger.i("NativeAdManagerInternal", "StreamAd registerAdRenderer: " + adRenderer);
        this.rendererRegistry.registerAdRenderer(adRenderer);
    }

    /**
     * Adds to the disabled source names applied by loadConfigs; names are only ever added.
     */
    public void addDisabledTypes(List<String> disabledTypes) {
        if (disabledTypes != null && !disabledTypes.isEmpty()) {
            this.disabledTypes.addAll(disabledTypes);
        }
    }

    /**
     * Removes configs whose source name matches a filter, ignoring case, in a copy of the list.
     * Returns null when nothing matched, so callers can tell whether the list changed.
     */
    private List<StyleItem> filterDspByNames(List<StyleItem> beans, List<String> filters, String logText) {
        List<StyleItem> newBeans = null;
        if (beans != null && !beans.isEmpty() && filters != null && !filters.isEmpty()) {
            for (StyleItem bean : beans) {
                for (String disType : filters) {
                    if (disType.equalsIgnoreCase(bean.dspName)) {
                        if (newBeans == null){
                            newBeans = new ArrayList<>(beans);
                        }
                        newBeans.remove(bean);
                        if(logText == null){
                            logText = "";
                        }
                        Logger.d("NativeAdManagerInternal", logText, bean.dspName, " ,posid: ", posId, ", removed");
                    }
                }
            }
        }
        return newBeans;
    }

    /**
     * Checks the delivered configs: null fails with 10022, empty fails with 10021 for a closed
     * position and 10023 otherwise, and 10024 when all sources are disabled. Loaders are then set
     * up and invalid types removed, and any change is written back to DspConfigManager. The
     * dislike settings are updated, and after a dislike check the round starts.
     */
    private void loadConfigs(List<StyleItem> beans) {
        if (beans == null) {
            requestAdFailed(10022, "pid is null");
            return;
        }
        if (beans.isEmpty() && !DspConfigManager.getInstance().isAdPositionOpen(posId)) {
            requestAdFailed(10021, "pid is closed");
            return;
        }
        if (beans.isEmpty()) {
            requestAdFailed(10023, "dsp is null");
            return;
        }
        boolean beansChanged = false;
        List<StyleItem> filteredBeans = filterDspByNames(beans, disabledTypes, "disable type:");
        if (filteredBeans != null) {
            beans = filteredBeans;
            beansChanged = true;
        }
        if (beans.isEmpty()) {
            Logger.w("NativeAdManagerInternal", "the posid: ", posId, " " , "dsp is disabled");
            requestAdFailed(10024, "dsp is disabled");
            return;
        }

        // Loaders are configured from the list that is left after disabled types are removed, and
        // only then can the valid types be known and used for the second filter.
        loaderManager.setConfigs(context, beans);
        filteredBeans = filterDspByNames(beans, loaderManager.getValidTypes(), "invalid type:");
        if (filteredBeans != null) {
            beans = filteredBeans;
            beansChanged = true;
        }
        if (beansChanged) {
            DspConfigManager.getInstance().setPlaceItems(posId, beans);
        }
        skipIssueNext = false;
        this.dspConfigs = beans;
        if(!beans.isEmpty()) {
            // The block period comes from the first config in minutes. For example, 30 minutes
            // gives 30 * 60 * 1000 = 1,800,000 ms, which is saved asynchronously for
            // isXoutBlocked.
            xoutDuration = dspConfigs.get(0).xoutMinutes * 60L * 1000L;
            xoutEditor.putLong("XoutTime", xoutDuration);
            xoutEditor.apply();
            xoutSwitch = dspConfigs.get(0).xoutSwitch;
            if(Logger.isDebugEnabled()) {
                Logger.d("NativeAdManagerInternal", "Xout get mXoutTime: " + xoutPrefs.getLong("XoutTime", xoutDuration) + ", mXoutSwitchOn: " + xoutSwitch);
            }
        }
        if (isXoutBlocked()) {
            notifyAdFailed(10013);
            loadErrorInfo.setError(10013, "XoutTime");
            reportEventCode("LOAD_BLOCKED", 10013, "XoutTime");
            Logger.i("NativeAdManagerInternal","Ad failed to load due to Xout!");
            return;
        }
        loadChildAds();
    }

    /**
     * Stops the timer and removes the placement's bid config from DspConfigManager.
     */
    protected void clearDspState(String config) {
        releasePriorityTimer();
        DspConfigManager.getInstance().removeBidConfig(config);
    }

    /**
     * Reports readiness for view events without reporting twice. Event 1 always reports and sets
     * the pending flag. Event 2 reports only if no event 1 came before it, and clears the flag.
     * Other values do not report. For example, 1 then 2 gives one report. The readiness result is
     * returned in every case.
     */
    public boolean handleBidEvent(int viewDisplay) {
        boolean isReady = hasAvailableAd();
        boolean needChange = true;
        switch (viewDisplay) {
            case 1:
                pendingIssue = true;
                break;

            case 2:
                needChange = !pendingIssue;
                pendingIssue = false;
                break;

            default:
                needChange = false;
                break;
        }
        if (needChange)
            reportIsReady(isReady);

        return isReady;
    }

    /**
     * With isReady true each bidder is set back to bidding; otherwise each bidder gets a result
     * whose second argument is the given flag.
     */
    private void updateBidState(boolean isReady, boolean failed) {
        for (int i = 0; i < bidDspNames.size(); i++) {
            String dspName = bidDspNames.get(i);
            if (isReady)
                bidStatusTracker.markBid(dspName);
            else
                bidStatusTracker.setResult(dspName, failed, "");
        }
    }

    /**
     * Ends the auction wait: every bidder is given a result using the success value, bidding is
     * stopped, and a finish check is posted.
     */
    private void finishAdLoad(boolean success) {
        updateBidState(false, success);
        isStopBid = true;
        postCheckFinished("bid");
    }

    /**
     * Issues the config at index i once. Marking it done comes first, so even a skipped, dropped
     * or failed config is not tried again this round. The impression value is stored before the
     * skip test. A bidder starts the single auction for the round, and later bidders return false.
     */
    private boolean loadDspAt(int i) {
        List<StyleItem> beans = dspConfigs;
        if (beans == null) {
            return false;
        }

        if (i >= 0 && i < beans.size()) {
            if (indexTracker.setDone(i, true)) {
                StyleItem item = beans.get(i);
                if (item == null) {
                    return false;
                }
                putImpressValue(item);
                if (BidResultHandler.isSkipped(item.loadType)) {
                    return false;
                }

                if (!item.waterfall && item.bidType == 1) {
                    Logger.d("NativeAdManagerInternal","bid-> start Bidding:dsp -> ", item.dspName, " is RTB Bidder!");
                    if (!bidStarted) {
                        bidStarted = true;
                        requestBidServer(item);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return loadDsp(item);
                }
            }
        }

        return false;
    }

    public void reportEvent(String action) {
        reportAdsEvent(action, null, 0L);
    }

    /**
     * Passed to every loader started afterwards and to the loader used for local ads.
     */
    protected void setOpenAd(boolean openAd) {
        this.openAd = openAd;
    }
}
