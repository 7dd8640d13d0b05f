/*
 * Loads native ads through one adapter, keeps them in two synchronized pools, and hands them out
 * to callers. loadAdsIfNeeded picks a target size for loadAds, which stops early when the pool
 * already holds enough or a load is running; otherwise it starts a timeout task and requests ads
 * from the placement IDs in turn through loadNextPlacement. Adapter callbacks wrap each returned
 * ad in a NativeAd and add it to the network pool or the local pool, or retry the next placement
 * until the attempts run out. The loaded flag blocks overlapping loads and is set back to true on
 * success, on final failure or on timeout. Every load outcome is reported as a DSP_LOAD event on a
 * background executor, and impression, click and dislike callbacks from wrapped ads are forwarded
 * to the listeners set here.
 */
package com.xiaomi.miglobaladsdk.loader;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.AdLoadParams;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleConfig;
import com.xiaomi.miglobaladsdk.internal.adapterconfig.NativeAdHolder;
import com.xiaomi.miglobaladsdk.internal.impression.ImpressionRecorder;
import com.xiaomi.miglobaladsdk.nativead.NativeAd;
import com.xiaomi.miglobaladsdk.internal.util.TimeoutTask;
import com.xiaomi.miglobaladsdk.internal.util.CollectionUtil;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererRegistry;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.miglobaladsdk.report.ReportEvent;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;

import com.xiaomi.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 加载广告管理类
 */
@SuppressWarnings("unchecked")
public class NativeAdLoader implements NativeAdAdapter.NativeAdapterListener, INativeAd.ImpressionListener,
        INativeAd.IAdOnClickListener, INativeAd.IOnAdDislikedListener, NativeAdHolder {
    /**
     * Passed to adapter.loadNativeAd and used to create ad views.
     */
    private Context context;
    /**
     * Grows by one per request and is never reset, so it is read modulo placementIds.length; with
     * two IDs, successive requests use index 0, 1, 0, 1.
     */
    private int placementIndex = 0; // 当前位置
    /**
     * Copied onto every NativeAd this loader builds.
     */
    private int adPriorityIndex = 0; // 广告主优先级
    /**
     * loadAds sets this to 1 or 2, each loadNextPlacement takes one off, and onAdapterFailed
     * retries only while it is above zero; the timeout sets it to zero.
     */
    private int remainingAttempts = 1; // 剩余重试次数
    private String positionId = null;
    private String reportPkgName = null;
    /**
     * Read from the cloud config for positionId; when true, ads handed out stay in their pool
     * until onLoggingImpression removes them, and when false they are removed as they are handed
     * out.
     */
    private boolean isLocalCacheEnabled;
    private LoadListener mLoadListener;
    private Map<String, Object> requestParams;
    private TimeoutTask loadTimeoutTimer = null;
    private INativeAd.IAdOnClickListener mAdClickListener = null;
    private INativeAd.IOnAdDislikedListener mAdDislikedListener = null;
    /**
     * Network ads wrapped by addAd. Iteration over a synchronizedList needs the list's own lock,
     * which is why the expiry sweeps hold it.
     */
    private final List<INativeAd> adPool = Collections.synchronizedList(new ArrayList<INativeAd>());
    /**
     * Wrapped ads that report isLocalAd() > 0, plus ads added by preloadLocalAds.
     */
    private final List<INativeAd> localAdPool = Collections.synchronizedList(new ArrayList<INativeAd>());
    /**
     * True means no load is in progress, not that ads exist. It is volatile because the UI thread
     * sets it back to true while callers read it.
     */
    private volatile boolean loaded = true;
    private NativeAdAdapter adapter;
    private LoadConfigBean loadConfig;
    private AdLoadParams loadParams;
    private AdRendererRegistry rendererRegistry;
    /**
     * Overwritten by the constructor's requestTimeoutMillis.
     */
    private int timeoutMillis = 8000;
    private String[] placementIds;
    /**
     * How many ads one request asks for; loadAds recomputes it before each load.
     */
    private int loadNum = 1;
    /**
     * Start of the current load; reportLoad sends the elapsed time as the duration.
     */
    private long loadStartTime = 0L;
    private String currentPlacementId; // 当前的sspid
    /**
     * Sent to the adapter under the key "isAsync".
     */
    private int asyncFlag = 0;
    private String loadWhen = null;
    private String preLoadWhen=null;
    private String userAction=null;
    private String viewWhen=null;
    private String dcId;
    private String configBucketId;
    private String payLoad = "";
    private String floorPrice = null;
    private boolean openAd = false;
    private int reqSize;
    private int budgetType;
    private String extraInfo;
    private boolean preload;

    /**
     * 封装请求参数
     */
    private Map<String, Object> buildRequestParams(int load_size, String placementid) {
        // Each call builds a new map from the current field values, so setters called later only
        // take effect on the next build.
        Map<String, Object> extras = new HashMap<>();
        extras.put("positionid", positionId);
        extras.put("placementid", placementid);
        extras.put("load_size", load_size);
        extras.put("loadWhen", loadWhen);
        extras.put("preLoadWhen",preLoadWhen);
        extras.put("userAction",userAction);
        extras.put("viewWhen",viewWhen);
        extras.put("isOpenAd", openAd);
        extras.put("dcid", dcId);
        extras.put("isAsync", asyncFlag);
        extras.put("configBucketId", configBucketId);
        extras.put("ad_type_name", getAdTypeName());
        extras.put("is_non_personalized_ad", !Commons.isPersonalizedAdEnabled(context));
        extras.put("report_pkg_name", reportPkgName);
        // The ad inspector's test mode, which the adapters read under this key.
        extras.put(BaseNativeAd.IS_TEST, DspConfigManager.getInstance().isTestMode());
        // The cache time has a floor of 30 minutes: an adapter default of 10 minutes is sent as
        // 1,800,000 ms, 45 minutes is kept, and a null adapter gives 0, which is also raised to
        // 1,800,000 ms.
        long cache_time = adapter != null ? adapter.getDefaultCacheTime() : 0L;
        extras.put("cache_time", cache_time < 30 * 60 * 1000L ? 30 * 60 * 1000L : cache_time);
        extras.put("load_config_adapter", loadConfig);

        // Without loadParams, only the common keys above plus cm_check_view=true are sent, so
        // payLoad and floorPrice are not sent either.
        if (loadParams != null) {
            extras.put("is_adaptivebanner", loadParams.getIsAdaptiveBanner());
            extras.put("mopub_native_render", loadParams.getExposeExtra("mopub_native_render"));
            // The view check is the inverse of the show-report ignore flag.
            extras.put("cm_check_view", !loadParams.getReportShowIgnoreView());
            extras.put("extra_object", loadParams.getExtraObject());
            extras.put("except_packages", loadParams.getExceptPackages());
            extras.put("extra_gaid", AdvertisingIdHelper.getInstance().getGAId());
            extras.put("payLoad", payLoad);
            extras.put("floorPrice", floorPrice);

            // Container and loading-view keys are only sent for instream video or audio requests.
            if (loadParams.isInstreamVideo() || loadParams.isAudioAd()) {
                extras.put("ad_container_view", loadParams.getContainerView());
                extras.put("container_width", loadParams.getContainerWidth());
                extras.put("container_height", loadParams.getContainerHeight());
                extras.put("ad_loading_view", loadParams.getAdLoadingView());
            }

            // Banner-only keys.
            if (loadParams.isBannerAd()) {
                extras.put("support_webview", loadParams.getWebViewBannerSupported());
                extras.put("banner_ad_sizes", loadParams.getAdSizes());
            }

            extras.put("launcher_activity", loadParams.getLauncherActivity());
            if (loadParams.isAudioAd()) {
                extras.put("audio_type", loadParams.getAudioType());
            }

            extras.put("native_media_aspect_ratio", loadParams.getMediaAspectRatio());
            extras.put("imgWidthFromMedia", loadParams.getImgWidth());
            extras.put("is_native_banner", Commons.isNativeBanner(reportPkgName));
            extras.put("mediaExplds", loadParams.getMediaExplds());
        } else {
            extras.put("cm_check_view", true);
        }
        return extras;
    }

    /**
     * Holds the loader weakly so a pending timer does not keep it alive; if the loader has been
     * collected, the timeout does nothing.
     */
    private static class LoadTimeoutRunnable implements Runnable {
        private WeakReference<NativeAdLoader> loaderRef;

        LoadTimeoutRunnable(NativeAdLoader nativeAdLoader) {
            loaderRef = new WeakReference(nativeAdLoader);
        }

        @Override
        public void run() {
            // The failure path runs on the UI thread, the same thread on which addAdsAndNotify
            // marks a successful load as finished.
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NativeAdLoader strongRef = loaderRef.get();
                    if (strongRef != null) {
                        Logger.i("NativeAdLoader", strongRef.getAdTypeName() + " no callback timeout");
                        // 停止重试，否则可能会重复加载
                        strongRef.remainingAttempts = 0;
                        // The timeout is fed through the normal failure path. Because the attempts
                        // are now zero, onAdapterFailed stops the timer, sets loaded to true and
                        // calls onLoadError. reportLoad marks an empty result as timed out only
                        // when the code equals this exact string.
                        strongRef.onAdapterFailed(null, "8 timeout", null, null);
                    }
                }
            });
        }
    }

    /**
     * Returns isLocalAd() of the first ad when it is a BaseNativeAd, and -1 for a null list, an
     * empty list or any other type.
     */
    private int getFirstAdLocalFlag(List<INativeAd> INativeAds) {
        if (INativeAds != null && !INativeAds.isEmpty() && INativeAds.get(0) instanceof BaseNativeAd) {
            int isLocalAd = ((BaseNativeAd) INativeAds.get(0)).isLocalAd();
            return isLocalAd;
        }

        return -1;
    }

    /**
     * The first ad's isTestAd wins; with no ads, the adapter's flag is used, and a null or empty
     * flag becomes "false".
     */
    private String getTestAdFlag(List<INativeAd> INativeAds, String testAdFlag) {
        if (INativeAds != null && !INativeAds.isEmpty()) {
            boolean testAd = INativeAds.get(0).isTestAd();
            return Boolean.toString(testAd);
        } else if (TextUtils.isEmpty(testAdFlag)) {
            return Boolean.toString(false);
        }

        return testAdFlag;
    }

    /**
     * Drops null and expired entries. The empty check skips taking the lock, and most public
     * readers call this first, so sizes and lists reflect only live ads.
     */
    private void removeExpiredAds() {
        if (adPool.isEmpty()) {
            return;
        }

        synchronized (adPool) {
            Iterator<INativeAd> iterator = adPool.iterator();
            while (iterator.hasNext()) {
                INativeAd nativeAd = iterator.next();
                if (nativeAd == null || nativeAd.hasExpired()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Same sweep as removeExpiredAds, for the local pool.
     */
    private void removeExpiredLocalAds() {
        if (localAdPool.isEmpty()) {
            return;
        }

        synchronized (localAdPool) {
            Iterator<INativeAd> iterator = localAdPool.iterator();
            while (iterator.hasNext()) {
                INativeAd nativeAd = iterator.next();
                if (nativeAd == null || nativeAd.hasExpired()) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onAdapterLoaded(final INativeAd INativeAd) {
        Logger.d("NativeAdLoader", "onAdapterLoaded->adTypeName=", getAdTypeName(), ", ad: ", INativeAd.toString());
        List<INativeAd> INativeAds = new ArrayList<>();
        INativeAds.add(INativeAd);
        final boolean timerReleased = loadTimeoutTimer == null;
        addAdsAndNotify(INativeAds);
        reportLoad(INativeAds, "", null, null, timerReleased);
    }

    /**
     * Creates the view synchronously on the calling thread, and only when the registry is in
     * renderer mode, a renderer matches the ad and the ad has no view yet.
     */
    private void ensureAdView(INativeAd nativeAd) {
        if (!rendererRegistry.isAdRenderer()) {
            return;
        }

        AdRenderer adRendererForAd = rendererRegistry.getRendererForAd(nativeAd);
        if (adRendererForAd == null) {
            Logger.w("NativeAdLoader", "Renderer is null");
            return;
        }
        if (nativeAd.getAdView() == null) {
            nativeAd.createAdView(context);
        }
    }

    /**
     * Stops after the first ad that has a renderer, so each call queues view creation for at most
     * one ad, on the background executor. The local pool is scanned only if no ad in adPool has a
     * renderer.
     */
    private void renderAds() {
        if (!rendererRegistry.isAdRenderer()) {
            return;
        }

        for (final INativeAd nativeAd : adPool) {
            AdRenderer adRendererForAd = rendererRegistry.getRendererForAd(nativeAd);
            if (adRendererForAd != null) {
                ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdLoader", "notifyNativeAdLoaded") {
                    @Override
                    protected void execute() {
                        if (nativeAd.getAdView() == null) { // 避免重复加载
                            nativeAd.createAdView(context);
                        }
                    }
                });
                return;
            }
        }

        for (final INativeAd nativeAd : localAdPool) {
            AdRenderer adRendererForAd = rendererRegistry.getRendererForAd(nativeAd);
            if (adRendererForAd != null) {
                ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("NativeAdLoader", "notifyNativeAdLoaded") {
                    @Override
                    protected void execute() {
                        if (nativeAd.getAdView() == null) { // 避免重复加载
                            nativeAd.createAdView(context);
                        }
                    }
                });
                return;
            }
        }
    }

    /**
     * placementIds must be non-null and non-empty here, or the modulo fails; loadAds checks this
     * before the first call.
     */
    private void loadNextPlacement() {
        int adCountToLoad;

        // Taken off before the request, so the count already includes this attempt.
        remainingAttempts--;
        adCountToLoad = loadNum;
        // With three IDs and placementIndex 4, this picks index 1; the chosen ID is kept for
        // reports and for local ad lookups.
        String currentPlacementId = placementIds[(placementIndex) % placementIds.length];
        this.currentPlacementId = currentPlacementId;
        placementIndex++;

        // Rebuilt with the current loadNum and placement, so ads wrapped from this request carry
        // these parameters.
        requestParams = buildRequestParams(adCountToLoad, currentPlacementId);

        // Set again on every attempt so the adapter's callbacks come back to this loader.
        adapter.setNativeAdAdapterListener(this);
        // The adapter request runs on the UI thread; its exceptions are caught by
        // ThrowableCaughtRunnable.
        ThreadHelper.postOnUiThread(new ThrowableCaughtRunnable("NativeAdLoader", "AdLoader LoadAd") {
            @Override
            protected void execute() {
                adapter.loadNativeAd(context, requestParams);
            }
        });

        if (Logger.isDebugEnabled()) {
            Logger.d("NativeAdLoader", "adLoad load.begin: ", getAdTypeName(), " ,num: " + adCountToLoad, " ,placement: ", currentPlacementId);
        }
    }


    // 取消加载超时计时器
    private void releaseTimeout() {
        // Setting the field to null is what reportLoad reads as timerReleased, and it lets the
        // next loadAds start a new timer.
        if (loadTimeoutTimer != null) {
            loadTimeoutTimer.stop();
            loadTimeoutTimer = null;
        }
    }

    @Override
    public void release() {
        if (requestParams != null) {
            requestParams.clear();
            requestParams = null;
        }
        mLoadListener = null;
        mAdClickListener = null;
        mAdDislikedListener = null;
        if (CollectionUtil.isEmpty(adPool)) {
            Logger.d("NativeAdLoader", "mAdPool is null");
            return;
        }
        for (INativeAd ad : adPool) {
            ad.unregisterView();
        }
    }

    /**
     * Lets the adapter drop its listener, so callbacks from its requests stop arriving here.
     */
    public void detachAdapterListener() {
        if (adapter != null) {
            adapter.removeAdapterListener();
        }
    }

    /**
     * Checks run in a fixed order. With no placement IDs it reports "ssp error"; if the live pool
     * already has size ads it reports onLoadFinished with fromCache true; if a load is running it
     * returns without a callback.
     */
    private void loadAds(int size) {
        if (placementIds == null || placementIds.length == 0) {
            if (mLoadListener != null) {
                mLoadListener.onLoadError(getAdTypeName(), "ssp error");
            }
            return;
        }
        removeExpiredAds();
        if (adPool.size() >= size) {
            if (mLoadListener != null) {
                mLoadListener.onLoadFinished(getAdTypeName(), true);
            }
            if (Logger.isDebugEnabled()) {
                Logger.d("NativeAdLoader", "real to load ", getAdTypeName() + " fail, adLoad has cache enough, " + "cache size: " + adPool.size());
            }
            return;
        }

        if (!adPool.isEmpty() && Logger.isDebugEnabled()) {
            Logger.d("NativeAdLoader", "real to load ", getAdTypeName() + ", adLoad has cache but not enough, " + "cache size: " + adPool.size());
        }

        if (!loaded) {
            Logger.i("NativeAdLoader", "real to load " + getAdTypeName() + " fail, " + "mLoaded=" + loaded);
            return;
        }

        // Example: size 3 with one cached ad gives needSize 2. If the adapter's default is 1,
        // loadNum is 2; if the default is 5, loadNum is 5.
        int needSize = size - adPool.size();
        loadNum = Math.max(needSize, adapter != null ? adapter.getDefaultLoadNum() : 1);
        // At most two requests are made per load even with five placement IDs; one ID allows only
        // one request.
        remainingAttempts = placementIds.length > 1 ? 2 : 1; // 如果有多个placement，多请求一次

        // Marked busy before the request goes out, so a second call returns at the loaded check.
        loaded = false;
        loadStartTime = System.currentTimeMillis();
        // A timer still running from an earlier load is kept, and the timeout counts from that
        // earlier start.
        if (loadTimeoutTimer == null) {
            LoadTimeoutRunnable loadTimeoutRunnable = new LoadTimeoutRunnable(this);
            loadTimeoutTimer = new TimeoutTask(loadTimeoutRunnable, "Loader_Timeout");
            loadTimeoutTimer.start(timeoutMillis);
        }
        loadNextPlacement();
    }

    /**
     * Count of unexpired local ads.
     */
    public int getLocalAdCount() {
        removeExpiredLocalAds();
        return localAdPool.size();
    }

    /**
     * A comma-separated list is split only for adapters whose key type is "fb"; other adapters
     * take the whole string as one ID. An empty placementId leaves placementIds null, so loadAds
     * reports "ssp error".
     */
    NativeAdLoader(Context context, String positionId, String reportPkgName, String placementId, int requestTimeoutMillis, NativeAdAdapter adapter) {
        this.context = context;
        this.positionId = positionId;
        this.reportPkgName = reportPkgName;
        this.timeoutMillis = requestTimeoutMillis;
        this.adapter = adapter;

        rendererRegistry = new AdRendererRegistry();
        // Decides whether handed-out ads wait for an impression before leaving the pools.
        isLocalCacheEnabled = DspConfigManager.getInstance().isImpressionRemoved(positionId);

        if (!TextUtils.isEmpty(placementId)) {
            if ("fb".equals(adapter.getAdKeyType())) {
                this.placementIds = placementId.split(",");
            } else {
                placementIds = new String[1];
                placementIds[0] = placementId;
            }

            // The split can yield an empty array: "," splits into no elements, so no current
            // placement or request map is set.
            if (placementIds.length > 0) {
                currentPlacementId = placementIds[0];
                requestParams = buildRequestParams(loadNum, currentPlacementId);
            }
        }
    }

    // 移除过期广告后返回缓存广告池
    public List<INativeAd> getAdPool() {
        // Returns the live pool itself, so callers that change the list change the pool.
        removeExpiredAds();
        return adPool;
    }

    // 移除过期广告后返回本地广告池
    public List<INativeAd> getLocalAdPool() {
        removeExpiredLocalAds();
        return localAdPool;
    }

    public List<INativeAd> getAllAds() {
        // A new list holding the unexpired network ads first, then the unexpired local ads.
        List<INativeAd> allAdList = Collections.synchronizedList(new ArrayList<INativeAd>());
        allAdList.addAll(getAdPool());
        allAdList.addAll(getLocalAdPool());
        return allAdList;
    }

    /**
     * Fills the result from three sources in order. Key type "mib" returns the local pool's
     * contents, or the adapter's local list when that pool is empty, with no wrapping, duplicate
     * check or count limit. Otherwise local pool ads come first, then adapter ads. Ads already in
     * secondaryAds, compared by title, are skipped.
     */
    public List<INativeAd> fetchAds(int count, List<INativeAd> secondaryAds, String secondWhen) {
        ArrayList<INativeAd> fetchedAdList = new ArrayList<>();

        removeExpiredLocalAds();

        if ("mib".equals(getAdKeyType())) {
            List<INativeAd> idsBanner = CollectionUtil.isEmpty(localAdPool) ?
                    adapter.getAdListForLocal(currentPlacementId, positionId, count, secondWhen)
                    : localAdPool;

            fetchedAdList.addAll(idsBanner);
            return fetchedAdList;
        }

        if (fetchedAdList.size() < count && !localAdPool.isEmpty()) {
            for (int i = 0; i < localAdPool.size(); i++) {
                INativeAd nativeAd = localAdPool.get(i);
                if (!isSameAd(nativeAd, secondaryAds)) {
                    if (nativeAd.getAdView() == null) {
                        ensureAdView(nativeAd);
                    }
                    nativeAd.setGetAdTime(System.currentTimeMillis());
                    fetchedAdList.add(nativeAd);
                }
                if (fetchedAdList.size() >= count) {
                    break;
                }
            }

            // Taken ads leave the local pool at once only when local caching is off; otherwise
            // onLoggingImpression removes them after the impression.
            if (!isLocalCacheEnabled && localAdPool.removeAll(fetchedAdList)) {
                Logger.d("NativeAdLoader", "AdPoolLocal removeAll");
            }
        }

        // Asks only for the shortfall: with count 3 and one local ad taken, the adapter is asked
        // for 2.
        if (fetchedAdList.size() < count) {
            List<INativeAd> idsBanner = adapter.getAdListForLocal(currentPlacementId, positionId, count - fetchedAdList.size(), secondWhen);
            if (idsBanner != null) {
                for (int i = 0; i < idsBanner.size(); i++) {
                    INativeAd datum = idsBanner.get(i);
                    AdRenderer r_c = rendererRegistry.getRendererForAd(datum);
                    // Each adapter ad must be a BaseNativeAd for this cast. These wrapped ads are
                    // returned to the caller and not added to either pool.
                    NativeAd nativeAd = new NativeAd(this.requestParams, (BaseNativeAd) datum, this, this, this, r_c);
                    nativeAd.setAdPriorityIndex(adPriorityIndex);
                    nativeAd.setOpenAd(openAd);
                    nativeAd.setDcId(dcId);
                    nativeAd.setConfigBucketId(configBucketId);
                    // Checked against the ads already fetched as well, so two adapter ads with the
                    // same title yield one.
                    if (!isSameAd(nativeAd, secondaryAds) && !isSameAd(nativeAd, fetchedAdList)) {
                        if (nativeAd.getAdView() == null) {
                            ensureAdView(nativeAd);
                        }
                        fetchedAdList.add(nativeAd);
                    }
                    if (fetchedAdList.size() >= count) {
                        break;
                    }
                }
            }
        }

        // Queues view creation for at most one pooled ad in the background.
        renderAds();
        return fetchedAdList;
    }

    public void setPreLoadWhen(String preLoadWhen) {
        this.preLoadWhen = preLoadWhen;
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }

    public void setViewWhen(String viewWhen) {
        this.viewWhen = viewWhen;
    }

    public void setDcId(String dcId) {
        this.dcId = dcId;
    }

    public void setAdClickListener(INativeAd.IAdOnClickListener adClickListener) {
        mAdClickListener = adClickListener;
    }

    public void setAdDislikedListener(INativeAd.IOnAdDislikedListener adDislikedListener) {
        mAdDislikedListener = adDislikedListener;
    }

    public void onPause() {
        if (adapter != null) {
            adapter.handleOnPause();
        }
    }

    public void onResume() {
        if (adapter != null) {
            adapter.handleOnResume();
        }
    }

    public void setLoadConfig(LoadConfigBean loadConfig) {
        this.loadConfig = loadConfig;
    }

    /**
     * True when idle, whether or not any ads are pooled.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoadListener(LoadListener loadListener) {
        mLoadListener = loadListener;
    }

    public void setLoadWhen(String loadWhen) {
        this.loadWhen = loadWhen;
    }

    public void setBudgetType(int budgetType) {
        this.budgetType = budgetType;
    }

    public void setReqSize(int reqSize) {
        this.reqSize = reqSize;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setLoadParams(AdLoadParams loadParams) {
        this.loadParams = loadParams;
    }

    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }

    public void setFloorPrice(String floorPrice) {
        this.floorPrice = floorPrice;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public void setAsync(Integer isAsync) {
        asyncFlag = isAsync;
    }

    public void setConfigBucketId(String configBucketId) {
        this.configBucketId = configBucketId;
    }

    /**
     * 以 positionId 获取 adsense 广告
     *
     * @param num
     * @param secondaryAds
     * @return
     */
    public List<INativeAd> getAdsenseAds(int num, List<INativeAd> secondaryAds) {
        Logger.d("NativeAdLoader", "getAdsense: " + positionId);
        ArrayList<INativeAd> list = new ArrayList<INativeAd>();
        List<INativeAd> idsBanner = adapter.getAdsenseList(positionId, num);
        if (CollectionUtil.isEmpty(idsBanner)) {
            return list;
        }
        // Replaces the shared requestParams, so ads wrapped later by addAd use this map until
        // loadNextPlacement rebuilds it.
        requestParams = buildRequestParams(num, positionId);
        for (int i = 0; i < idsBanner.size(); i++) {
            INativeAd t = idsBanner.get(i);
            AdRenderer r_k = rendererRegistry.getRendererForAd(t);
            NativeAd nativeAd = new NativeAd(requestParams, (BaseNativeAd) t, this, this, this, r_k);
            nativeAd.setAdPriorityIndex(adPriorityIndex);
            nativeAd.setOpenAd(openAd);
            nativeAd.setDcId(dcId);
            nativeAd.setConfigBucketId(configBucketId);
            // The returned ads go only to the caller; they are not added to either pool.
            if (!isSameAd(nativeAd, secondaryAds) && !isSameAd(nativeAd, list)) {
                if (nativeAd.getAdView() == null) {
                    ensureAdView(nativeAd);
                }
                list.add(nativeAd);
            }
            if (list.size() >= num) {
                break;
            }
        }

        return list;
    }

    /**
     * Wraps a raw adapter ad, which must be a BaseNativeAd, in a NativeAd that reports its events
     * back to this loader. An ad whose title is already in either pool is dropped without a
     * callback.
     */
    private void addAd(INativeAd nativeAd) {
        if (nativeAd == null) {
            return;
        }
        Logger.i("NativeAdLoader", "adload load.end.adloaded: " + getAdTypeName());
        AdRenderer adRendererForAd = rendererRegistry.getRendererForAd(nativeAd);
        Logger.i("NativeAdLoader", "getAdRendererForAd: " + adRendererForAd);
        NativeAd tmpAd = new NativeAd(requestParams, (BaseNativeAd) nativeAd, this, this, this, adRendererForAd);
        tmpAd.setAdPriorityIndex(adPriorityIndex);
        tmpAd.setDcId(dcId);
        tmpAd.setConfigBucketId(configBucketId);

        List<INativeAd> nativeAdPool = null;
        if (isSameAd(tmpAd, localAdPool) || isSameAd(tmpAd, adPool)) {
            return;
        }

        // Only a native ad with isLocalAd() > 0 goes to the local pool; everything else goes to
        // adPool.
        if (tmpAd.isNativeAd() && tmpAd.isLocalAd() > 0) {
            nativeAdPool = localAdPool;
        } else {
            // An ad whose type name is "tta" empties adPool first, so afterwards that pool holds
            // just this ad.
            if ("tta".equals(tmpAd.getAdTypeName()) && !adPool.isEmpty()) {
                adPool.clear();
            }
            nativeAdPool = adPool;
        }

        nativeAdPool.add(tmpAd);
    }

    /**
     * Works only for key types "mi", "mii" and "mib". A true result means the local pool holds at
     * least one ad, not necessarily num.
     */
    public boolean preloadLocalAds(int num, String secondWhen) {
        if (!"mi".equals(getAdKeyType()) && !"mii".equals(getAdKeyType()) && !"mib".equals(getAdKeyType())) {
            return false;
        }
        INativeAd datum;
        removeExpiredLocalAds();

        if (!localAdPool.isEmpty() && localAdPool.size() >= num) {
            return true;
        }

        // Asks only for the shortfall: num 3 with one local ad asks the adapter for 2.
        List<INativeAd> idsBanner = adapter.getAdListForLocal(currentPlacementId, positionId, num - localAdPool.size(), secondWhen);
        if (!CollectionUtil.isEmpty(idsBanner)) {
            // Key type "mib" adds the adapter's ads as they are, with no wrapping and no title
            // check.
            if ("mib".equals(getAdKeyType())) {
                localAdPool.addAll(idsBanner);
            } else {
                for (int i = 0; i < idsBanner.size(); i++) {
                    datum = idsBanner.get(i);
                    AdRenderer r_c = rendererRegistry.getRendererForAd(datum);
                    NativeAd nativeAd = new NativeAd(this.requestParams, (BaseNativeAd) datum, this, this, this, r_c);
                    nativeAd.setAdPriorityIndex(adPriorityIndex);
                    nativeAd.setOpenAd(openAd);
                    nativeAd.setDcId(dcId);
                    nativeAd.setConfigBucketId(configBucketId);
                    if (!isSameAd(nativeAd, localAdPool)) {
                        localAdPool.add(nativeAd);
                    }
                }
            }
        }
        return !localAdPool.isEmpty();
    }

    @Override
    public int getVersion() {
        // Returns the number of unexpired ads in adPool.
        removeExpiredAds();
        return adPool.size();
    }

    public String getAdKeyType() {
        return adapter != null ? adapter.getAdKeyType() : null;
    }

    @Override
    public INativeAd pollAd() {
        removeExpiredAds();
        return !adPool.isEmpty() ? adPool.remove(0) : null;
    }

    /**
     * 在 BaseNativeAd 展现上报后回调
     *
     * @param ad 广告
     */
    @Override
    public void onLoggingImpression(INativeAd ad) {
        if (mLoadListener != null) {
            mLoadListener.onAdLoaded(ad);
        }

        if (isLocalCacheEnabled && !"ab".contains(reportPkgName)) {
            if (adPool.remove(ad)) {
                Logger.d("NativeAdLoader", "onLoggingImpression adPoolRemove: " + reportPkgName);
            }
            if (localAdPool.remove(ad)) {
                Logger.d("NativeAdLoader", "onLoggingImpression adPoolLocalRemove: " + reportPkgName);
            }
        }
        ImpressionRecorder.getInstance().record(positionId, 1);
    }

    @Override
    public void onAdClick(INativeAd clickAd) {
        if (mAdClickListener != null) {
            mAdClickListener.onAdClick(clickAd);
        }
    }

    @Override
    public void onAdDisliked(INativeAd dislikedAd, final int position) {
        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdDislikedListener != null) {
                    mAdDislikedListener.onAdDisliked(dislikedAd, position);
                }
            }
        });
    }

    /**
     * Reads the timer state when called, not when the report runs.
     */
    private void reportLoad(final List<INativeAd> INativeAds, final String errorCode, final String errorMsg, final String testAdFlag) {
        reportLoad(INativeAds, errorCode, errorMsg, testAdFlag, loadTimeoutTimer == null);
    }

    /**
     * Runs on the background executor, so fields such as currentPlacementId, loadStartTime and the
     * adPool size are read when the task runs and can differ from their values when reportLoad was
     * called.
     */
    private void reportLoad(final List<INativeAd> INativeAds, final String errorCode, final String errorMsg, final String testAdFlag, final boolean timerReleased) {
        ThreadHelper.CACHED_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String reportErrCode = errorCode;

                // A null code is reported as "10018".
                if (reportErrCode == null) {
                    Logger.d("NativeAdLoader", "errorCode is null, set unknown_null");
                    reportErrCode = String.valueOf(10018);
                }

                long loadSize = INativeAds == null ? 0 : INativeAds.size();
                boolean loadIsTimeOut;
                // With ads, the timeout flag is whether the timer was already released when they
                // arrived; with no ads, it is whether the code is the timeout code. So ads
                // arriving after the timeout fired are reported with their count and the timeout
                // flag set.
                if (loadSize > 0) {
                    loadIsTimeOut = timerReleased;
                } else {
                    loadIsTimeOut = "8 timeout".equals(reportErrCode);
                }

                // Code "10015" suppresses the report entirely.
                if (String.valueOf(10015).equals(reportErrCode)) {
                    return;
                }

                AdReportHelper.report(new ReportEvent.ReportBuilder()
                        .setEventType("DSP_LOAD")
                        .setPreload(preload)
                        .setPositionId(positionId)
                        .setAdTypeName(getAdTypeName())
                        .setDuration((System.currentTimeMillis() - loadStartTime))
                        .setLoadSize(Long.valueOf(loadSize))
                        .setPlacementId(currentPlacementId)
                        .setErrorCode(reportErrCode)
                        .setErrorMessage(errorMsg)
                        .setDcId(dcId)
                        .addExtra("configBucketId", configBucketId)
                        .setTestAd(getTestAdFlag(INativeAds, testAdFlag))
                        .setCacheKey(StyleConfig.getInstance().getCacheKey(positionId))
                        .setLoadTimeout(loadIsTimeOut)
                        .setLoadWhen(loadWhen)
                        .setPreLoadWhen(preLoadWhen)
                        .setUserAction(userAction)
                        .addExtra("budgetType", String.valueOf(budgetType))
                        .setLocalAd(getFirstAdLocalFlag(INativeAds))
                        .setExtraInfo(extraInfo)
                        .addExtra("reqSize", String.valueOf(reqSize))
                        .addExtra("rspSize", String.valueOf(adPool.size()))
                        .addExtra("nonRepSize", String.valueOf(adPool.size()))
                        .build());
            }
        });
    }

    /**
     * Callbacks for one load: onLoadError carries the failure code, onLoadFinished says whether
     * the ads were already cached, and onAdLoaded fires at impression time from
     * onLoggingImpression.
     */
    public interface LoadListener {
        void onLoadError(String adTypeName, String errorCode);

        void onLoadFinished(String adTypeName, boolean fromCache);

        void onAdLoaded(INativeAd ad);
    }

    @Override
    public void onAdapterFailed(final List<INativeAd> INativeAds, String errorCode, String errorMsg, String testAdFlag) {
        reportLoad(INativeAds, errorCode, errorMsg, testAdFlag);

        if (remainingAttempts <= 0) {
            loaded = true;
            releaseTimeout();

            if (mLoadListener != null) {
                mLoadListener.onLoadError(getAdTypeName(), errorCode);
            }
        } else {
            loadNextPlacement();
        }
    }

    @Override
    public void onAdapterLoaded(List<INativeAd> INativeAds) {
        final boolean timerReleased = loadTimeoutTimer == null;
        addAdsAndNotify(INativeAds);
        reportLoad(INativeAds, "", null, null, timerReleased);
    }

    /**
     * Ads are added on the calling thread, then the load is marked finished on the UI thread. A
     * null or empty list changes nothing, so loaded stays false until the timeout ends the load
     * through onAdapterFailed.
     */
    private void addAdsAndNotify(List<INativeAd> INativeAds) {
        if (INativeAds != null && !INativeAds.isEmpty()) {
            Iterator<INativeAd> iterator = INativeAds.iterator();
            while (iterator.hasNext()) {
                addAd(iterator.next());
            }

            ThreadHelper.runOnUiThread(new ThrowableCaughtRunnable("NativeAdLoader", "appendAds") {
                @Override
                protected void execute() {
                    loaded = true;
                    releaseTimeout();
                    if (mLoadListener != null) {
                        mLoadListener.onLoadFinished(getAdTypeName(), false);
                    }
                }
            });
        }
    }

    @Override
    public void onAdapterLoadedAddPool(List<INativeAd> INativeAds) {
        if (INativeAds == null || INativeAds.isEmpty()) {
            return;
        }

        for (INativeAd ad : INativeAds) {
            addAd(ad);
        }

        reportLoad(INativeAds, "", null, null);
    }

    /**
     * Two ads count as the same when their titles are equal, so different ads with one title are
     * treated as duplicates, and pool entries with an empty title never match anything. A null or
     * empty list gives false.
     */
    private boolean isSameAd(INativeAd targetAd, List<INativeAd> contentList) {
        if (contentList == null || contentList.isEmpty()) {
            Logger.i("NativeAdLoader", "isSameAd false,INativeAds = null");
            return false;
        }
        for (INativeAd ad : contentList) {
            if (!TextUtils.isEmpty(ad.getAdTitle()) && ad.getAdTitle().equals(targetAd.getAdTitle())) {
                Logger.i("NativeAdLoader", "is same ad: " + ad.getAdTitle());
                return true;
            }
        }

        return false;
    }

    public void setOpenAd(boolean openAd) {
        this.openAd = openAd;
    }

    /**
     * A non-zero reqSize wins; otherwise loadConfig.adSize is used when above 1, else 1. Example:
     * reqSize 0 with adSize 4 loads 4, and adSize 1 loads 1.
     */
    public void loadAdsIfNeeded() {
        if (reqSize != 0) {
            loadAds(reqSize);
        } else if (loadConfig != null && loadConfig.adSize > 1) {
            loadAds(loadConfig.adSize);
        } else {
            loadAds(1);
        }
    }

    /**
     * The same value is sent to the adapter as report_pkg_name.
     */
    public String getAdTypeName() {
        return reportPkgName;
    }

    public void setRendererRegistry(AdRendererRegistry registry) {
        this.rendererRegistry = registry;
    }

    /**
     * Walks the unexpired pool in order and takes up to size ads whose titles are not in
     * secondaryAds. For key type "mi", BaseNativeAd entries with isLocalAd() equal to 1 are
     * skipped. Example: size 2 with pool [A, B, C] and A's title in secondaryAds returns [B, C].
     */
    public List<INativeAd> takeAdsFromPool(int size, List<INativeAd> secondaryAds) {
        removeExpiredAds();
        ArrayList<INativeAd> addAdsList = new ArrayList<>();
        for (int i = 0; i < adPool.size(); i++) {
            INativeAd tmpAd = adPool.get(i);
            if ("mi".equals(adapter.getAdKeyType()) && (tmpAd instanceof BaseNativeAd)) {
                BaseNativeAd miAd = (BaseNativeAd) tmpAd;
                if (miAd.isLocalAd() == 1) {
                    continue; // 跳过 mi 的本地广告
                }
            }

            if (!isSameAd(tmpAd, secondaryAds)) {
                if (tmpAd.getAdView() == null) {
                    ensureAdView(tmpAd);
                }
                addAdsList.add(tmpAd);
            }
            if (addAdsList.size() >= size) {
                break;
            }
        }

        // 否则在展现上报后移除
        if (!isLocalCacheEnabled || "ab".contains(reportPkgName)) {
            if (adPool.removeAll(addAdsList)) {
                Logger.d("NativeAdLoader", "AdPool getAdList remove: " + reportPkgName);
            }
        }

        // Queues view creation for at most one remaining pooled ad in the background.
        renderAds();

        return addAdsList;
    }

    public void setAdPriorityIndex(int adPriorityIndex) {
        this.adPriorityIndex = adPriorityIndex;
    }
}
