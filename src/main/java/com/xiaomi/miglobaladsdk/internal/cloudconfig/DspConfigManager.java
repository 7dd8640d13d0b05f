/*
 * Keeps one process-wide copy of the ad placement configuration, fetched from a cloud config
 * service, saved in preferences, and falling back to the saved copy or a supplied default.
 * loadConfig and requestConfigIfNeeded start a fetch on a shared cached executor; its result goes
 * through onNetworkResult into applyAllConfigs, which splits it into init, placement,
 * report-filter, log-event and retry-interval parts, each saved and parsed on its own. Applying
 * placement config calls onConfigReady, which marks the manager loaded and releases callbacks
 * queued by addConfigCallback and by loadConfig with a ConfigMapListener. The per-place getters
 * read the current placeConfigs map and return fixed fallbacks for unknown places. init(Context)
 * must run before any load, because loads need the context and the preference store it creates.
 */
package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigCache;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.PreferenceHelper;
import com.xiaomi.miglobaladsdk.loader.AdapterConfigurationManager;
import com.xiaomi.miglobaladsdk.loader.InitCallback;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.miglobaladsdk.report.ReportEvent;
import com.xiaomi.utils.Commons;

import com.xiaomi.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DspConfigManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile DspConfigManager instance;
    /**
     * Stays null until updateInitConfigToLocal parses an init config. A later parse failure keeps
     * the previous value.
     */
    private InitConfig initConfig;

    private Context context;
    /**
     * Created once by init. It holds each config kind's last string under its own key, plus the
     * time a valid placement config was last stored.
     */
    private PreferenceHelper configStore;

    /**
     * Read only when forceDefaultConfig is true. setDefaultConfig refuses to force an empty
     * default.
     */
    private String defaultConfig = null;
    private boolean forceDefaultConfig = false;
    /**
     * Set true by onConfigReady and never reset here. addConfigCallback reads it under the
     * pendingCallbacks lock to choose between queueing a callback and notifying it at once.
     */
    private volatile boolean configLoaded = false;
    /**
     * Busy flag shared by the local load and the network fetch, and cleared only in onConfigReady.
     * While it is set, loadLocalConfig and requestConfigIfNeeded return without starting anything.
     */
    private volatile boolean loadingFromNetwork = false;
    private List<PendingCallback> pendingCallbacks = new ArrayList();
    /**
     * Starts as an empty map and is replaced as a whole, never with null, when a parsed config
     * carries place configs. Otherwise the previous map stays in use.
     */
    private Map<String, DspConfig.PlaceConfig> placeConfigs = new HashMap();
    private boolean mainProcessOnly = true;
    private volatile InitCallback initCallback;
    private List<Integer> retryIntervals = SettingsConfig.DEFAULT_RETRY_INTERVALS;
    private final InitNotifier initNotifier = new InitNotifier();
    private volatile boolean testMode;
    /**
     * -1 until updateToLocal first runs. After that it holds the source code that updateToLocal
     * picked.
     */
    private volatile int lastConfigSource = -1;
    /**
     * One-shot listeners. onConfigReady empties the list each time it notifies them.
     */
    private final List<ConfigMapListener> mapListeners = new ArrayList<>();
    private ReportFilter reportFilter;
    private LogEventFilter logEventFilter;

    /**
     * Lazily built cache of place id to (DSP name to item), guarded by this object's monitor. It
     * is cleared whenever new place configs are applied.
     */
    private Map<String, Map<String, StyleItem>> placeItems = new HashMap();

    /**
     * Synchronized on this, like saveString, so reads and writes of the cached strings do not
     * interleave. A missing key yields an empty string, which callers treat as "nothing stored".
     */
    private synchronized String readStoredString(String key) {
        return configStore.getString(key, "");
    }

    public static DspConfigManager getInstance() {
        if (instance == null) {
            synchronized (DspConfigManager.class) {
                if (instance == null) {
                    instance = new DspConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 until a valid network placement config has been stored. loadConfig treats a value
     * above 0 as proof that a usable stored copy exists.
     */
    private long getConfigLoadedTime() {
        return configStore.getLong("miadksdk_config_loaded_time", 0L);
    }

    private void saveConfigLoadedTime(long loadedTime) {
        configStore.putLong("miadksdk_config_loaded_time", loadedTime);
    }

    /**
     * 当此timeOut时间间隔后，认为需要再次拉取云控
     *
     * @return true 拉去云控
     */
    private boolean isExpired(long start, long timeOut) {
        // The absolute value makes a clock set backwards count as elapsed time too. For example, a
        // start ten minutes in the future gives a diff of 600000 ms, which expires a 300000 ms
        // timeout.
        long diff = Math.abs(System.currentTimeMillis() - start);
        return diff > timeOut;
    }

    /**
     * Like the getters below, it returns a neutral fallback (0, null or false) when the place id
     * is not in the current config.
     */
    public int getImpSize(String placeId) {
        Logger.d("ConfigRequest", "getImpSize->placeId: ", placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.impSize;
            }
        }
        return 0;
    }

    public int getReqSize(String placeId) {
        Logger.d("ConfigRequest", "getReqSize->placeId: ", placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.reqSize;
            }
        }
        return 0;
    }

    /**
     * Returns 1 if any item of the place has bidType 1, and 0 otherwise. For example, items with
     * bidTypes 0 and 1 give 1, while a place with no items or an unknown place gives 0.
     */
    public int hasBid(String placeId) {
        Logger.d("ConfigRequest", "hasBid->placeId: ", placeId);
        if (placeConfigs == null) {
            return 0;
        }
        DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
        if (adPos == null) {
            return 0;
        }
        List<StyleItem> adTags = adPos.getItems();
        if (adTags == null || adTags.isEmpty()) {
            return 0;
        }
        for (int i = 0, size = adTags.size(); i < size; ++i) {
            if (i >= adTags.size()) {
                return 0;
            }
            if (1 == adTags.get(i).bidType) {
                return 1;
            }
        }
        return 0;
    }

    public int getPriority(String placeId) {
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.priority;
            }
        }
        return 0;
    }

    public String getDcid(String placeId) {
        Logger.d("ConfigRequest", "getDcid->placeId: ", placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.dcid;
            }
        }
        return null;
    }

    public boolean isSmartDrop(String placeId) {
        Logger.d("ConfigRequest", "isSmartDrop->placeId: ", placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.smartDrop;
            }
        }
        return false;
    }

    public boolean isCarousel(String placeId) {
        Logger.d("ConfigRequest", "isCarousel->placeId: ", placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                Logger.d("ConfigRequest", "isCarousel->placeId: ", placeId, "  " + adPos.carousel);
                return adPos.carousel;
            }
        }
        return false;
    }

    /**
     * Unlike the other getters, an unknown place defaults to true, so bidding is stopped when no
     * config exists for it.
     */
    public boolean isStopBid(String placeId) {
        Logger.d("ConfigRequest", "isStopBid->placeId: " + placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.stopBid;
            }
        }
        return true;
    }

    public int getSlideInterval(String placeId) {
        Logger.d("ConfigRequest", "getSlideInterval->placeId: ", placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.slideInterval;
            }
        }
        return 0;
    }

    public String getBucketId(String placeId) {
        Logger.d("ConfigRequest", "getBucketId->placeId: ", placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.bucketId;
            }
        }
        return null;
    }

    public int getDataPeriod(String placeId) {
        Logger.d("ConfigRequest", "getDataPeriod->placeId: ", placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.dataPeriod;
            }
        }
        return 0;
    }

    public String getDropDspInfo(String placeId) {
        Logger.d("ConfigRequest", "getDropDspInfo->placeId: ", placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.dropDspInfo;
            }
        }
        return null;
    }

    /**
     * @param placeId 是否能展现广告
     * @return true 可以展现广告
     */
    public boolean isAdPositionOpen(String placeId) {
        // An unknown place counts as closed, so no ad is shown before its config has loaded.
        Logger.d("ConfigRequest", "isAdPositionOpen: " + placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return !adPos.adPositionClosed;
            }
        }
        return false;
    }

    /**
     * 广告频率
     */
    public int getFrequency(String placeId) {
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.frequency;
            }
        }
        return 0;
    }

    public int getRetryTimes(String placeId) {
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.retryTimes;
            }
        }
        return 0;
    }

    /** Each place's items by DSP name; a place without an entry gets one from its config. */
    public synchronized Map<String, Map<String, StyleItem>> getPlaceItemsMap() {
        // Builds entries only for places that have no cached map yet and whose items are non-null.
        // Items sharing a dspName collapse to the last one in the list. The method returns the
        // internal map itself, not a copy.
        for (Map.Entry<String, DspConfig.PlaceConfig> entry : placeConfigs.entrySet()) {
            if (!placeItems.containsKey(entry.getKey()) && entry.getValue().items != null) {
                Map<String, StyleItem> byDsp = new HashMap<>();
                for (StyleItem item : entry.getValue().items) {
                    byDsp.put(item.dspName, item);
                }
                placeItems.put(entry.getKey(), byDsp);
            }
        }
        return placeItems;
    }

    /** Drops a place's DSP map, so the next read takes it from the config again. */
    public synchronized void removeBidConfig(String placeId) {
        // Pairs with setPlaceItems: after a place's items are replaced, removing its entry here
        // makes getPlaceItemsMap rebuild the DSP map from the new list.
        placeItems.remove(placeId);
    }

    public int getViewType(String placeId) {
        // No null check is needed, since placeConfigs is never null. An unknown place yields 0, as
        // it does in getShowMode and getRefreshMode.
        DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
        return adPos == null ? 0 : adPos.viewType;
    }

    public int getShowMode(String placeId) {
        DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
        return adPos == null ? 0 : adPos.showMode;
    }

    public int getRefreshMode(String placeId) {
        DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
        return adPos == null ? 0 : adPos.refreshMode;
    }

    public void setPlaceItems(String positionKey, List<StyleItem> styleItems) {
        // Replaces the item list on the existing PlaceConfig object. Unknown places and null
        // arguments are ignored. The placeItems cache keeps its old per-DSP map until
        // removeBidConfig drops it.
        if(positionKey != null && styleItems != null){
            DspConfig.PlaceConfig adPos = placeConfigs.get(positionKey);
            if (adPos != null) {
                adPos.items = styleItems;
            }
        }
    }

    public List<StyleItem> getPlaceItems(String positionKey) {
        // Returns the config's own list, or null for an unknown place.
        DspConfig.PlaceConfig adPos = placeConfigs.get(positionKey);
        if (adPos != null) {
            return adPos.items;
        }
        return null;
    }

    public String getExtraInfo(String placeId) {
        Logger.d("ConfigRequest", "getExtraInfo: " + placeId);
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                return adPos.extraInfo;
            }
        }
        return null;
    }

    public static boolean hasInitConfig() {
        DspConfigManager adDspConfigManager = DspConfigManager.getInstance();
        return adDspConfigManager.initConfig != null;
    }

    public static boolean isInitConfigEnabled() {
        DspConfigManager adDspConfigManager = DspConfigManager.getInstance();
        return adDspConfigManager.initConfig != null && adDspConfigManager.initConfig.isEnabled();
    }

    public static boolean isInitConfigFiltered(String dspName) {
        DspConfigManager adDspConfigManager = DspConfigManager.getInstance();
        // Forcing the default config filters out every DSP, even an empty name. Otherwise an empty
        // name is never filtered, and a null initConfig filters nothing.
        if (adDspConfigManager.forceDefaultConfig) {
            return true;
        }
        if (TextUtils.isEmpty(dspName)) {
            return false;
        }
        return adDspConfigManager.initConfig != null && adDspConfigManager.initConfig.isFiltered(dspName);
    }

    public static boolean isReportFiltered(String className) {
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        DspConfigManager adDspConfigManager = DspConfigManager.getInstance();
        if (adDspConfigManager.reportFilter == null) {
            return false;
        }

        // Uses the filter's contains check, whereas isReportFilteredFor below uses matches on the
        // same filter.
        return adDspConfigManager.reportFilter.contains(className);
    }

    public static boolean isLogEventFiltered(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        DspConfigManager adDspConfigManager = DspConfigManager.getInstance();
        if (adDspConfigManager.logEventFilter == null) {
            return false;
        }

        return adDspConfigManager.logEventFilter.contains(eventName);
    }

    private void flushPendingCallbacks() {
        List<PendingCallback> callbacks;
        // The list is copied and cleared under the lock, and listeners are called outside it. A
        // listener that calls addConfigCallback or removeCallback therefore does not touch the
        // list being iterated.
        synchronized (pendingCallbacks) {
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (PendingCallback pendingCallback : callbacks) {
            // Null entries are skipped, and the whole list is cleared before notifying.
            if (pendingCallback == null) {
                continue;
            }
            final ConfigListener listener = pendingCallback.listener;
            if (listener != null) {
                notifyListener(pendingCallback.placeId, listener);
            }
        }
    }

    /** The ad inspector's test mode, kept for the next config load. */
    public void setTestMode(boolean testMode) {
        // Only stored here. isTestMode is the sole reader in this class.
        this.testMode = testMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void allowNonMainProcess() {
        // Only loadConfig consults this flag, which lets a non-main process load config.
        // requestConfigIfNeeded does not check it.
        mainProcessOnly = false;
    }

    public void disallowNonMainProcess() {
        mainProcessOnly = true;
    }

    public boolean isMainProcessOnly() {
        return mainProcessOnly;
    }

    public void init(Context context) {
        // The context is replaced on each call, but the preference store is created only on the
        // first call.
        this.context = context;
        if (configStore == null) {
            configStore = new PreferenceHelper(PreferenceHelper.getMIADSDK());
        }
    }

    public void clearConfigCache() {
        new PreferenceHelper("miadsdk_null").clear();
    }

    /**
     * Applies the stored copies on the executor. Passing null makes each apply step fall back to
     * its saved string, or to the default when forced. The init config is applied synchronously on
     * the caller's thread, so initNotifier can fire before placement config is ready.
     */
    private void loadLocalConfig() {
        Logger.d("ConfigRequest", "DspConfig: to load from local");
        // The busy flag is shared with fetchConfigFromNetwork, so a local load is skipped while a
        // network fetch is running, and the reverse holds for requestConfigIfNeeded.
        if (loadingFromNetwork) {
            Logger.d("ConfigRequest", "DspConfig: loading from local");
            return;
        }
        loadingFromNetwork = true;
        ThreadHelper.CACHED_EXECUTOR.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        applyConfigResult(null, false, null);
                        updateReportConfigAsync(null);
                        applyLogEventsConfig(null);
                    }
                });
        updateInitConfigToLocal(null);
    }

    private void onConfigReady() {
        // The flags are set before the callbacks are flushed. A caller of addConfigCallback that
        // then sees configLoaded true is notified directly instead of queueing into a list that
        // has already been flushed.
        loadingFromNetwork = false;
        configLoaded = true;
        flushPendingCallbacks();
        List<ConfigMapListener> listeners;
        synchronized (mapListeners) {
            listeners = new ArrayList<>(mapListeners);
            mapListeners.clear();
        }
        for (ConfigMapListener listener : listeners) {
            // Each listener gets its own freshly built map from the placement config just applied.
            listener.onConfigReady(getCachedConfig());
        }
    }

    /** Each tag's DSP list, for the ad inspector. */
    public Map<String, List<StyleItem>> getCachedConfig() {
        // A new outer map whose values are the configs' own item lists, not copies.
        Map<String, List<StyleItem>> map = new HashMap<>();
        for (Map.Entry<String, DspConfig.PlaceConfig> entry : placeConfigs.entrySet()) {
            map.put(entry.getKey(), entry.getValue().items);
        }
        return map;
    }

    /** Loads as loadConfig(isInit) does and hands the tag map to the listener when it is ready. */
    public void loadConfig(boolean isInit, ConfigMapListener listener) {
        // The listener is registered before the load starts, so a load that finishes quickly still
        // reaches it.
        synchronized (mapListeners) {
            mapListeners.add(listener);
        }
        loadConfig(isInit);
        // With no context, loadConfig returns at once, so the failure is reported here.
        if (context == null) {
            listener.onConfigFailed("not initialised");
        }
    }

    /** Whether the config in use came from the server (not the stored copy or the default). */
    public boolean isRemoteConfig() {
        return lastConfigSource == 0;
    }

    public abstract static class ConfigMapListener {
        public abstract void onConfigReady(Map configMap);

        public abstract void onConfigFailed(String reason);
    }

    private boolean allowRemoteConfig() {
        if (forceDefaultConfig) {
            //just can use defualt-config.txt
            Logger.i("ConfigRequest", "mForceDefaultConfig is true. Just can use defualt-config.txt");
        }
        // Forcing the default config is the only thing that blocks remote fetches.
        return !forceDefaultConfig;
    }

    /**
     * 取各类配置中最小的非零拉取间隔（分钟，最多 1440），超时或有配置缺失时需要重新拉取
     */
    private boolean shouldRefreshConfig() {
        // Uses the smallest non-zero interval across all config types. For example, intervals 0,
        // 30 and 2000 give 30 minutes, which is 1800000 ms. If all intervals are 0, minInterval
        // stays Integer.MAX_VALUE and is capped to 1440 minutes.
        MediationConfigCache configCache = MediationConfigCache.getInstance(context);
        String[] configTypes = Const.CONFIG_TYPE_ALL;
        int minInterval = Integer.MAX_VALUE;
        boolean missingConfig = false;
        for (int i = 0; i < configTypes.length; i++) {
            int configInterval = configCache.getConfigInterval(configTypes[i]);
            if (minInterval > configInterval && configInterval != 0) {
                minInterval = configInterval;
            }
            // A type with no cached entry for this package forces a refresh whatever the interval.
            if (!configCache.containsKey(context.getPackageName() + configTypes[i])) {
                missingConfig = true;
            }
        }
        // The cap also keeps the multiplication within int range: 1440 * 60000 is 86400000 ms,
        // while Integer.MAX_VALUE * 60000 would overflow.
        int intervalMillis = (minInterval > 1440 ? 1440 : minInterval) * 60 * 1000;
        long lastClockTime = configCache.getLastClockTime();
        // A last clock time of 0 means no fetch has been recorded, so a refresh is always due.
        return lastClockTime == 0L || isExpired(lastClockTime, intervalMillis) || missingConfig;
    }

    private void onNetworkResult(String result, final int errorCode, final String errorMsg) {
        Logger.i("ConfigRequest", errorMsg);
        boolean isUpdate = false;
        // Code -1 only reports a GET_CONFIG event and stops: nothing is applied and the busy flag
        // is left as it is.
        if (errorCode == -1) {
            reportConfigResult("GET_CONFIG", errorMsg, 0);
            // 获取云控结果回调，上报云控结果
            return;
        } else if (errorCode == -200) {
            // 成功
            isUpdate  = !"get config from cache".equals(errorMsg);
            Logger.i("ConfigRequest", "DspConfig: to load from network, request all config success: " + result);
        } else {
            reportConfigResult("GET_CONFIG_FAILED", errorMsg, 0);
            Logger.i("ConfigRequest", "DspConfig: to load from network, request all config failed: " + "info = " + errorMsg);
        }

        // Other failure codes still apply the result. An empty result makes every part fall back
        // to its stored copy, so waiting callbacks are released.
        applyAllConfigs(result, isUpdate, errorMsg);
    }

    private void applyConfigResult(String result, boolean configUpdate, String errorMsg) {
        try {
            // A null or failed parse keeps the previous placeConfigs, but onConfigReady still
            // runs. Waiting callbacks then get whatever is current, possibly null items for
            // unknown places.
            DspConfig resp = updateToLocal(result, configUpdate, errorMsg);
            Logger.d("ConfigRequest", "update config is success: " + (resp != null));
            if (resp != null && resp.getPlaceConfigs() != null) {
                placeConfigs = resp.getPlaceConfigs();
                synchronized (this) {
                    // Cleared under this object's lock, the same one getPlaceItemsMap uses, so the
                    // next read rebuilds DSP maps from the new items.
                    placeItems.clear();
                }
            }

            if (placeConfigs != null && !placeConfigs.isEmpty()) {
                for (Map.Entry<String, DspConfig.PlaceConfig> entry : placeConfigs.entrySet()) {
                    DspConfig.PlaceConfig adTag = entry.getValue();
                    // Only places with carousel turned on are pushed to StyleConfig.
                    if (adTag.carousel) {
                        StyleConfig.getInstance().setCarousel(adTag.placeId, adTag.carousel);
                    }
                }
            }

            onConfigReady();
        } catch (Exception e) {
            Logger.e("ConfigRequest", "updateToLocalAsync exception", e);
        }
    }

    private DspConfig updateToLocal(String result, boolean configUpdate, String errorMsg) {
        // 配置来源：0 服务端，1 本地缓存，2 默认配置
        int configSource;
        Logger.d("ConfigRequest", "updateToLocal");
        // A forced default wins even over a fresh network result.
        if (forceDefaultConfig) {
            //just can use defualt-config.txt
            configSource = 2;
            Logger.d("ConfigRequest", "DspConfigResult: use default config");
            result = defaultConfig;
        } else if (TextUtils.isEmpty(result)) {
            Logger.d("ConfigRequest", "DspConfigResult: use last local config");
            result = readStoredString("miadsdk_config_cache");
            configSource = 1;
        } else {
            Logger.d("ConfigRequest", "DspConfigResult: save config to sp: ");
            // A non-empty result is saved before parsing. Network strings reach this point only
            // after DspConfig.isValid has accepted them in handleNetworkConfig.
            saveString("miadsdk_config_cache", result);
            configSource = 0;
        }
        lastConfigSource = configSource;
        // configUpdate is true only for a -200 result that did not come from the cache, so
        // local-only loads never report here.
        if (configUpdate) {
            reportConfigResult("GET_CONFIG_SUCCESS", errorMsg, configSource);
        }

        // Returns null when neither the chosen source nor the stored copy has content, and
        // applyConfigResult then keeps the current map.
        if (TextUtils.isEmpty(result)) {
            Logger.w("ConfigRequest", "DspConfigResult: request server and default config failed, config is not available");
            return null;
        } else {
            DspConfig response = DspConfig.fromJson(result);
            Logger.d("ConfigRequest", "DspConfigResult: ", "config response create success: " + (response != null));
            return response;
        }
    }

    private synchronized void saveString(String key, String value) {
        configStore.putString(key, value);
    }

    public void setDefaultConfig(String defaultConfig, boolean mForceDefaultConfig) {
        // Rejects a forced default that is empty, because updateToLocal would otherwise have
        // nothing to parse.
        if (mForceDefaultConfig && TextUtils.isEmpty(defaultConfig)) {
            throw new IllegalArgumentException("force is true, default config cannot be null or empty");
        }
        this.defaultConfig = defaultConfig;
        this.forceDefaultConfig = mForceDefaultConfig;
    }

    public void loadConfig(boolean isInit) {
        if (context == null) {
            return;
        }
        // Outside the main process nothing loads unless allowNonMainProcess was called.
        if (!Commons.isMainProcess(context) && mainProcessOnly) {
            Logger.d("ConfigRequest", "this process is not main process");
            return;
        }
        // The local copy is applied first when the default is forced, or when a network config was
        // stored earlier and nothing has loaded yet in this run. For example, a stored time above
        // 0 with configLoaded false shows saved placements at once while the fetch below runs.
        if (forceDefaultConfig || (getConfigLoadedTime() > 0 && !configLoaded)) {
            if (Logger.isDebugEnabled()) {
                Logger.d("ConfigRequest", "DspConfig: use default config = " + forceDefaultConfig);
            }
            loadLocalConfig();
        }
        // isInit fetches even when the default is forced. updateToLocal still uses the default for
        // placement, while init, report, log and retry parts come from the fetched result.
        if (isInit || allowRemoteConfig()) {
            fetchConfigFromNetwork(0);
        }
    }

    public void requestConfigIfNeeded(int retryTimes) {
        if (context == null) {
            return;
        }
        // Skips while any load is in flight, so repeated calls do not stack fetches.
        if (loadingFromNetwork) {
            return;
        }
        // The staging flag forces a fetch even when remote config is blocked or not yet due.
        if ((allowRemoteConfig() && shouldRefreshConfig()) || ConstantManager.getInstace().issUseStaging()) {
            fetchConfigFromNetwork(retryTimes);
        }
    }

    public boolean isImpressionRemoved(String placeId) {
        if (placeConfigs != null) {
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (adPos != null) {
                Logger.d("ConfigRequest", "adImpressionRemove->placeId: ", placeId, "  " + adPos.impressionRemoveFlag);
                // Only the flag value 1 counts as removed.
                return adPos.impressionRemoveFlag == 1;
            }
        }
        return false;
    }


    private void fetchConfigFromNetwork(final int retryTimes) {
        Logger.d("ConfigRequest", "DspConfig: to load from network");
        // The busy flag is set on the calling thread, before the task is queued, so a concurrent
        // requestConfigIfNeeded already sees it.
        loadingFromNetwork = true;
        ThreadHelper.CACHED_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The retry count is stored in the cache before the request, so the request reads
                // the current attempt number.
                MediationConfigCache.getInstance(context).setInitRetryTimes(retryTimes);
                MediationConfigProxySdk.getCloudConfig(context, 504400, Const.CONFIG_TYPE_ALL, "overseaSdkAd", new MediationConfigProxySdk.OnConfigListener() {
                    @Override
                    public void onConfig(String config) {

                    }

                    @Override
                    public void onConfig(String config, int errorcode, String errorMessage) {
                        DspConfigManager.this.onNetworkResult(config, errorcode, errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Starts a request for the init config type only. Codes -200 and -100 apply it and fire the
     * callback once before clearing it. Other codes leave the callback stored, and a later call
     * replaces it.
     */
    public void loadInitConfigFromNetwork(InitCallback callback) {
        Logger.d("ConfigRequest", "loadInitConfigFromNetwork");
        initCallback = callback;
        MediationConfigProxySdk.getCloudConfig(context, 504400, Const.CONFIG_TYPE_INIT, "overseaSdkAd", new MediationConfigProxySdk.OnConfigListener() {
            @Override
            public void onConfig(String config) {

            }

            @Override
            public void onConfig(String config, int errorcode, String errorMessage) {
                if (errorcode == -200 || errorcode == -100) {
                    DspConfigManager.this.applyInitConfig(config);
                    Logger.d("ConfigRequest", "loadInitConfigFromNetwork end");
                    if (DspConfigManager.this.initCallback != null) {
                        DspConfigManager.this.initCallback.onInitConfigLoaded();
                        DspConfigManager.this.initCallback = null;
                    }
                }
            }
        });
    }

    /**
     * A listener queued together with the place id it asked about, kept until onConfigReady
     * flushes the queue.
     */
    static class PendingCallback {
        String placeId;
        ConfigListener listener;

        PendingCallback(String placeId, ConfigListener listener) {
            this.placeId = placeId;
            this.listener = listener;
        }
    }

    public void addConfigCallback(String placeId, ConfigListener listener) {
        boolean loaded;
        // The check and the add share the lock that flushPendingCallbacks uses. Each callback is
        // therefore either queued before the flush copies the list or notified directly, and none
        // is lost.
        synchronized (pendingCallbacks) {
            loaded = configLoaded;
            if (!loaded) {
                Logger.d("ConfigRequest", "add callback ", placeId);
                pendingCallbacks.add(new PendingCallback(placeId, listener));
            }
        }
        if (loaded) {
            notifyListener(placeId, listener);
        } else {
            // Also starts a local load; if a load is already running it is skipped, and the
            // running one flushes this callback.
            loadLocalConfig();
        }
    }

    /**
     * Removes every queued callback for the place id without notifying it. Null entries and
     * entries with a null id are skipped.
     */
    public void removeCallback(String placeId){
        if(TextUtils.isEmpty(placeId)) return;
        try {
            if(pendingCallbacks == null || pendingCallbacks.isEmpty())return;
            synchronized (pendingCallbacks) {
                Iterator<PendingCallback> iterator =  pendingCallbacks.iterator();
                while (iterator.hasNext()){
                    PendingCallback item = iterator.next();
                    if(item == null || item.placeId == null)continue;
                    if(placeId.equals(item.placeId)){
                        Logger.i("ConfigRequest", "find and remove callback" + placeId);
                        iterator.remove();
                    }
                }
            }
        }catch (Exception e){
            Logger.e("ConfigRequest", "removeCallback error",e);
        }
    }

    private void notifyListener(String placeId, ConfigListener listener) {
        if (listener != null) {
            // An unknown place hands the listener null items. The listener runs on the thread that
            // called this method.
            DspConfig.PlaceConfig adPos = placeConfigs.get(placeId);
            if (Logger.isDebugEnabled()) {
                Logger.i("ConfigRequest", "getBeansSync => mConfigMap=" + placeConfigs);
                Logger.i("ConfigRequest", "getBeansSync => adPos= " + adPos);
            }
            listener.onConfigLoaded(placeId, (adPos == null ? null : adPos.items));
        }
    }

    public interface ConfigListener {
        void onConfigLoaded(String placeId, List<StyleItem> items);
    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private DspConfigManager() {
        placeItems = new HashMap();
        mainProcessOnly = true;
        retryIntervals = SettingsConfig.DEFAULT_RETRY_INTERVALS;
    }


    /**
     * An empty result falls back to the stored string, and a non-empty one is stored first. A
     * parse failure keeps the previous initConfig.
     */
    private void updateInitConfigToLocal(String result) {
        Logger.d("ConfigRequest", "updateInitConfigToLocal");
        if (TextUtils.isEmpty(result)) {
            Logger.d("ConfigRequest", "use last local init config");
            result = readStoredString("miadsdk_init_config_cache");
        } else {
            saveString("miadsdk_init_config_cache", result);
        }

        if (TextUtils.isEmpty(result)) {
            Logger.w("ConfigRequest", "request server and last init config failed, config is not available");
            // notifyReady runs on every path, including when no init config exists, so adapter
            // set-up waiting on initNotifier is released once this method runs.
            initNotifier.notifyReady();
            return;
        }

        DspInitConfig response = DspInitConfig.fromJson(result);
        Logger.i("ConfigRequest", "update init config is success: " + (response != null));
        if (response != null) {
            initConfig = new InitConfig(response.getDspInitList(), response.getMiInitType());
        }
        initNotifier.notifyReady();
    }

    public static InitNotifier getInitNotifier() {
        return getInstance().initNotifier;
    }

    public static boolean isLite() {
        // False when no init config has been parsed.
        InitConfig config = getInstance().initConfig;
        return config != null && config.isLite();
    }

    /**
     * Holds adapter set-up until the init config has been read, from the store or the server,
     * whether or not one was found.
     */
    public static class InitNotifier {
        private boolean ready;
        private final List<AdapterConfigurationManager.InitCallback> callbacks = new ArrayList<>();

        public void addCallback(AdapterConfigurationManager.InitCallback callback) {
            // The ready check and the add happen under one lock, so a callback added during
            // notifyReady is either in the copied list or runs at once. After ready, it runs on
            // the caller's thread.
            synchronized (this) {
                if (!ready) {
                    callbacks.add(callback);
                    return;
                }
            }
            callback.onReady();
        }

        void notifyReady() {
            List<AdapterConfigurationManager.InitCallback> pending;
            synchronized (this) {
                // ready stays true for good, so later calls to notifyReady find no queued
                // callbacks.
                ready = true;
                pending = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            for (AdapterConfigurationManager.InitCallback callback : pending) {
                callback.onReady();
            }
        }
    }

    private ReportConfig updateReportConfigToLocal(String result) {
        Logger.d("ConfigRequest", "updateReportConfigToLocal");
        // Same fallback as the init config, except that the stored string is written back even
        // when it was just read from the store.
        if (TextUtils.isEmpty(result)) {
            Logger.d("ConfigRequest", "use last local report config");
            result = readStoredString("miadsdk_report_config_cache");
        }
        if (TextUtils.isEmpty(result)) {
            Logger.w("ConfigRequest", "request server and last report config failed, config is not available");
            // Returning null keeps the current reportFilter.
            return null;
        }
        saveString("miadsdk_report_config_cache", result);
        ReportConfig response = ReportConfig.fromJson(result);
        Logger.d("ConfigRequest", response != null ? "report config response create success: true" : "report config response create success: false");

        return response;
    }

    /**
     * Runs on the calling thread despite its name. A parse failure leaves the previous filter in
     * place.
     */
    private void updateReportConfigAsync(String result) {
        Logger.d("ConfigRequest", "async update report config to local: " + result);
        ReportConfig resp = updateReportConfigToLocal(result);
        Logger.d("ConfigRequest", "update report config is success: " + (resp != null));
        if (resp != null) {
            reportFilter = new ReportFilter(resp.getFilterIds(), resp.getFilterRules());
        }
    }

    private void applyInitConfig(String result) {
        // Picks this app's section from the full result. An empty section becomes null so that
        // updateInitConfigToLocal uses the stored copy.
        String dspInitConfigStr = DspInitConfig.getSpecifiedApp(result);
        if (TextUtils.isEmpty(dspInitConfigStr)) {
            Logger.w("ConfigRequest", "to load from network, getInitConfig failed: empty");
            dspInitConfigStr = null;
        }
        updateInitConfigAsync(dspInitConfigStr);
    }

    private void updateInitConfigAsync(String result) {
        Logger.d("ConfigRequest", "async update init config to local: ", result);
        updateInitConfigToLocal(result);
    }

    /**
     * 上报云控拉取结果
     */
    private void reportConfigResult(String eventName, String errorMsg, int configSource) {
        // errorMsg is expected to be JSON. If parsing fails, the event is reported with an empty
        // bundle, and config_update is then missing too. retry_times is always added on a
        // successful parse, even as an empty string.
        Map<String, String> infoBundle = new HashMap();
        try {
            JSONObject jsonObject = new JSONObject(errorMsg);
            String error_msg = jsonObject.optString("error_msg");
            if (!TextUtils.isEmpty(error_msg)) {
                infoBundle.put("error_msg", error_msg);
            }
            String error_code = jsonObject.optString("error_code");
            if (!TextUtils.isEmpty(error_code)) {
                infoBundle.put("error_code", error_code);
            }
            String retry_times = jsonObject.optString("retry_times");
            infoBundle.put("retry_times", retry_times);
            infoBundle.put("config_update", String.valueOf(configSource));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportEvent(eventName, infoBundle);
    }

    /**
     * Init config goes first so initNotifier is released before placement callbacks. Every step
     * gets the full result and extracts its own part.
     */
    private void applyAllConfigs(String result, boolean configUpdate, String errorMsg) {
        applyInitConfig(result);
        handleNetworkConfig(result, configUpdate, errorMsg);
        updateReportConfig(result);
        updateLogEventsConfig(result);
        applyRetryIntervals(result);
    }

    private void handleNetworkConfig(String result, boolean configUpdate, String errorMsg) {
        // A valid placement config records the load time before it is applied. That time is what
        // lets loadConfig show the stored copy first on a later start.
        String dspConfigStr = DspConfig.extractDspConfig(result);
        if (TextUtils.isEmpty(dspConfigStr)) {
            Logger.w("ConfigRequest", "to load from network, getDspConfig failed: empty");
        } else if (!DspConfig.isValid(dspConfigStr)) {
            Logger.w("ConfigRequest", "to load from network, getDspConfig failed: invalid");
        } else {
            saveConfigLoadedTime(System.currentTimeMillis());
            applyConfigResult(dspConfigStr, configUpdate, errorMsg);
            return;
        }
        // An empty or invalid part is treated like a missing result, so the stored copy is used
        // and waiting callbacks are still released.
        applyConfigResult(null, configUpdate, errorMsg);
    }

    private void updateReportConfig(String result) {
        // An empty extract becomes null so that the stored report config is used instead.
        String reportConfigStr = ReportConfig.extractJson(result);
        if (TextUtils.isEmpty(reportConfigStr)) {
            Logger.w("ConfigRequest", "to load from network, getReportConfig failed: empty");
            reportConfigStr = null;
        }
        updateReportConfigAsync(reportConfigStr);
    }

    private void updateLogEventsConfig(String result) {
        // As with the report config, an empty section falls back to the stored log-events config.
        String logEventsConfigStr = LogEventsConfig.getAppConfigString(result);
        if (TextUtils.isEmpty(logEventsConfigStr)) {
            Logger.w("ConfigRequest", "to load from network, getLogEventsConfig failed: empty");
            logEventsConfigStr = null;
        }
        applyLogEventsConfig(logEventsConfigStr);
    }

    private void applyLogEventsConfig(String logEventsConfigStr) {
        // A null result keeps the previous logEventFilter.
        LogEventsConfig resp = updateLogEventsConfigToLocal(logEventsConfigStr);
        if (resp != null) {
            logEventFilter = new LogEventFilter(resp.getLogEvents());
        }
    }

    /**
     * Mirrors updateReportConfigToLocal: fall back to the stored string, write it back, then
     * parse.
     */
    private LogEventsConfig updateLogEventsConfigToLocal(String result) {
        Logger.d("ConfigRequest", "updateLogEventsConfigToLocal");
        if (TextUtils.isEmpty(result)) {
            Logger.d("ConfigRequest", "use last local logEvents config");
            result = readStoredString("miadsdk_log_events_config_cache");
        }
        if (TextUtils.isEmpty(result)) {
            Logger.w("ConfigRequest", "request server and last logEvents config failed, config is not available");
            return null;
        }
        saveString("miadsdk_log_events_config_cache", result);
        LogEventsConfig response = LogEventsConfig.fromJson(result);
        Logger.d("ConfigRequest", response != null ? "logEvents config response create success: true" : "logEvents config response create success: false");

        return response;
    }

    /**
     * Null intervals keep the current list. A copy is taken before it is handed to
     * ConstantManager.
     */
    private void applyRetryIntervals(String result) {
        SettingsConfig settingsConfig = new SettingsConfig(result);
        List<Integer> intervals = settingsConfig.getRetryIntervals();
        if (intervals == null) {
            return;
        }
        retryIntervals = new ArrayList<>(intervals);
        ConstantManager.getInstace().setRetryIntervalTime(retryIntervals);
    }

    public static boolean isReportFilteredFor(String adClassName) {
        if (TextUtils.isEmpty(adClassName)) {
            return false;
        }
        DspConfigManager manager = getInstance();
        if (manager.reportFilter == null) {
            return false;
        }

        // Uses matches, not contains, so this check can give a different answer than
        // isReportFiltered for the same class name.
        return manager.reportFilter.matches(adClassName);
    }

    private void reportEvent(String eventName, Map<String, String> infoBundle) {
        ReportEvent.ReportBuilder builder = new ReportEvent.ReportBuilder().setEventName(eventName);

        if (infoBundle != null) {
            // Only keys that reportConfigResult managed to add are copied onto the builder.
            if (infoBundle.containsKey("retry_times")) {
                builder.addParam("retry_times", infoBundle.get("retry_times"));
            }

            if (infoBundle.containsKey("error_msg")) {
                builder.setErrorMsg(infoBundle.get("error_msg"));
            }

            if (infoBundle.containsKey("error_code")) {
                builder.setErrorCode(infoBundle.get("error_code"));
            }
            // config_update is attached only to success events, even when the bundle holds it for
            // other events.
            if ("GET_CONFIG_SUCCESS".equals(eventName)) {
                builder.addParam("config_update", infoBundle.get("config_update"));
            }
        }
        AdReportHelper.report(builder.build());
    }
}
