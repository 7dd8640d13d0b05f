/*
 * Loads, caches and serves the ad mediation config. A network request through
 * MediationConfigProxySdk returns one response, which handleConfig splits into init, DSP position,
 * report, log-event and settings sections. Each section is saved to preferences and turned into an
 * in-memory bean or map, and the cached copy is used whenever a section comes back empty. Callers
 * query that state through the static contains/is checks and the per-position getters such as
 * getBeans, hasBid and isStopBid. init must run first to supply the Context and preference helper.
 * getBeans calls made before the first load are queued and answered by notifyLoaded once the
 * position map is applied, and a forced default config replaces both the network and the cache for
 * the position map.
 */
package com.xiaomi.miglobaladsdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigCache;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.loader.AdapterConfigurationManager;
import com.xiaomi.miglobaladsdk.loader.DefaultAdapterClassesWithParam;
import com.xiaomi.miglobaladsdk.report.AdReportBean;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.utils.BackgroundThread;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.utils.Logger;

/**
 * Process-wide singleton whose state is held in plain fields, written from the IO thread and the
 * config callback and read by any caller; only the instance, the two loading flags and the init
 * listener are volatile.
 */
public class ConfigRequest {
    private static final String TAG = "ConfigRequest";
    private static final String KEY_CONFIG_CACHE = "miadsdk_config_cache";
    private static final String KEY_INIT_CONFIG_CACHE = "miadsdk_init_config_cache";
    private static final String KEY_REPORT_CONFIG_CACHE = "miadsdk_report_config_cache";
    private static final String KEY_LOG_EVENTS_CONFIG_CACHE = "miadsdk_log_events_config_cache";
    private static final String KEY_DEFAULT_CONFIG = "miadsdk_default_config";

    /**
     * Written only after a network DSP section passes validation, so a value above 0 means a valid
     * network config was received at some point; requestConfig relies on that.
     */
    private static final String KEY_CONFIG_LOADED_TIME = "miadksdk_config_loaded_time";

    /**
     * These three values are sent as config_update in the GET_CONFIG_SUCCESS report: 0 when a
     * fresh network config was saved, 1 when the cache was used instead, and 2 when the forced
     * default was used.
     */
    private static final int FORCE_USE_DEFAULT_CONFIG = 2;
    private static final String RESULT = "DspConfigResult: ";
    private static final String UPDATE_CONFIG ="config_update";
    private static final int UPDATE_CONFIG_SUCCESS = 0;
    private static final int UPDATE_CONFIG_FAILED = 1;

    private static volatile ConfigRequest sInstance = null;

    private PreferenceHelper mPreferenceHelper;
    private Context mContext;
    private String mDefaultConfig = null;
    private boolean mForceDefaultConfig = false;
    private DspInitConfigBean mDspInitConfigBean;
    private ReportConfigBean mReportConfigBean;
    private LogEventsConfigBean mLogEventsConfigBean;
    /**
     * mConfigLoaded turns true after the first position map is applied and is never reset;
     * mIsLoading marks a load in progress and is cleared only by notifyLoaded.
     */
    private volatile boolean mConfigLoaded = false;
    private volatile boolean mIsLoading = false;
    /**
     * One-shot: it is cleared right after onLoaded fires.
     */
    private volatile AdapterConfigurationManager.InitConfigListener mInitConfigListener;
    /**
     * Callbacks waiting for the first load; every access that changes it synchronizes on the list
     * itself.
     */
    private List<QueueTask> mBackupQueueTask = new ArrayList<>();
    /**
     * Maps a position id to its config. It is replaced wholesale, never merged, when a parsed
     * response carries a non-null map.
     */
    private Map<String, ConfigResponse.AdPosInfo> mConfigMap = new HashMap<>();
    private Map<String, Map<String, ConfigBean>> mPositionConfigMap = new HashMap<>();
    private Map<String, Map<String, StyleConfigResponse.Attribute>> mStyleConfigMap = new HashMap<>();
    /**
     * When true, requestConfig does nothing outside the main process.
     */
    private boolean mIsOnlyMainProcess = true;
    /**
     * Starts with the default intervals and is replaced only when a response carries its own list.
     */
    private List<Integer> mConfigRetryIntervalList = SettingsConfigResponse.DEFAULT_RETRY_INTERVAL;

    private ConfigRequest() {
    }

    /**
     * Order matters: getDspConfig ends in notifyLoaded, so queued getBeans callbacks run after the
     * init and position sections are applied but before the report, log-event and settings
     * sections are refreshed.
     */
    private void configAnalytics(String response,boolean isReported,String info) {
        getInitConfig(response);
        getDspConfig(response,isReported,info);
        getReportConfig(response);
        getLogEventsConfig(response);
        getSettingsConfig(response);
    }

    /**
     * A forced default config admits every DSP, even an empty name; otherwise the answer is false
     * until an init config has been parsed.
     */
    public static boolean containsInitDSP(String dsp) {
        if (getInstance().mForceDefaultConfig) {
            return true;
        }

        if (TextUtils.isEmpty(dsp)) {
            return false;
        }
        return getInstance().mDspInitConfigBean != null && getInstance().mDspInitConfigBean.containsInitDsp(dsp);
    }

    /**
     * Empty input gives false, and so does any input before a report config bean exists.
     */
    public static boolean containsLogDSP(String dsp) {
        if (TextUtils.isEmpty(dsp)) {
            return false;
        }
        return getInstance().mReportConfigBean != null && getInstance().mReportConfigBean.containsLogDSP(dsp);
    }

    public static boolean containsLogEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return false;
        }
        return getInstance().mLogEventsConfigBean != null && getInstance().mLogEventsConfigBean.containsLogEvent(event);
    }

    public static boolean containsLogKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return getInstance().mReportConfigBean != null && getInstance().mReportConfigBean.containsLogKey(key);
    }

    /**
     * A null callback is ignored; an unknown posId yields a null list rather than an empty one.
     */
    private void getBeansSync(String posId, ICallBack callback) {
        if (null != callback) {
            ConfigResponse.AdPosInfo adPos = mConfigMap.get(posId);
            Logger.i(TAG, "getBeansSync=>mConfigMap=" + mConfigMap);
            Logger.i(TAG, "getBeansSync=>adPos= " + adPos);
            callback.onConfigLoaded(posId, (adPos != null ? adPos.orders : null));
        }
    }

    /**
     * Returns 0 when no valid network config has ever been recorded.
     */
    private long getConfigLoadedTimeMillis() {
        return mPreferenceHelper.getLong(KEY_CONFIG_LOADED_TIME, 0L);
    }

    /**
     * Both preference helpers synchronize on the instance, so cache reads and writes from the IO
     * thread and from caller threads run one at a time.
     */
    private synchronized String getConfigOnSp(String key, String defalutResponse) {
        return mPreferenceHelper.getString(key, defalutResponse);
    }

    /**
     * A missing or invalid section still calls updateToLocalAsync with null, so the cached or
     * default config is applied and waiting callbacks are released. Only a valid section stamps
     * the load time and is saved.
     */
    private void getDspConfig(String response,boolean isReported,String info) {
        String config = ConfigResponse.getConfigString(response);
        if (TextUtils.isEmpty(config)) {
            Logger.e(TAG, "to load from network, getDspConfig failed: empty");
        } else if (ConfigResponse.isValidResponse(config)) {
            putConfigLoadedTimeMillis(System.currentTimeMillis());
            updateToLocalAsync(config,isReported,info);
            return;
        } else {
            Logger.e(TAG, "to load from network, getDspConfig failed: invalid");
        }

        updateToLocalAsync(null,isReported,info);
    }

    /**
     * An empty section is normalized to null so that updateInitConfigToLocal falls back to the
     * cached copy.
     */
    private void getInitConfig(String response) {
        String initConfig = DspInitConfigResponse.getConfigString(response);
        if (TextUtils.isEmpty(initConfig)) {
            Logger.e(TAG, "to load from network, getInitConfig failed: empty");
            initConfig = null;
        }
        updateInitConfigToLocalAsync(initConfig);
    }

    /**
     * Double-checked locking; because the field is volatile, a thread that sees it non-null also
     * sees a fully constructed instance.
     */
    public static ConfigRequest getInstance() {
        if (sInstance == null) {
            synchronized (ConfigRequest.class) {
                if (sInstance == null) {
                    sInstance = new ConfigRequest();
                }
            }
        }

        return sInstance;
    }

    private void getLogEventsConfig(String response) {
        String logEventsConfig = LogEventsConfigResponse.getConfigString(response);
        if (TextUtils.isEmpty(logEventsConfig)) {
            Logger.e(TAG, "to load from network, getLogEventsConfig failed: empty");
            logEventsConfig = null;
        }
        updateLogEventsConfigToLocalAsync(logEventsConfig);
    }

    private void getReportConfig(String response) {
        String reportConfig = ReportConfigResponse.getConfigString(response);
        if (TextUtils.isEmpty(reportConfig)) {
            Logger.e(TAG, "to load from network, getReportConfig failed: empty");
            reportConfig = null;
        }
        updateReportConfigToLocalAsync(reportConfig);
    }

    /**
     * A null retry list leaves the previous intervals in place; a non-null one is copied and also
     * handed to ConstantManager.
     */
    private void getSettingsConfig(String response) {
        SettingsConfigResponse settingsConfigResponse = new SettingsConfigResponse(response);
        List<Integer> retryIntervalList = settingsConfigResponse.getRetryInterval();
        if (retryIntervalList != null) {
            mConfigRetryIntervalList = new ArrayList<>(retryIntervalList);
            ConstantManager.getInstace().setRetryIntervalTime(mConfigRetryIntervalList);
        }
    }

    /**
     * errorCode -1 reports GET_CONFIG and stops, so no section is applied and waiting callbacks
     * stay queued. -200 is success. Any other code is reported as GET_CONFIG_FAILED but still goes
     * through configAnalytics, where each empty section falls back to its cache.
     */
    private void handleConfig(String response, int errorCode, String errorMessage) {
        Logger.d(TAG, errorMessage);
        boolean isReported = false;
        if (errorCode == -1) {
            reportGetConfigState("GET_CONFIG",errorMessage,0);
            return;
        } else if (errorCode == -200) {
            // a config served from the cache is not reported as a success
            isReported = !"get config from cache".equals(errorMessage);
            Logger.d(TAG, "DspConfig: to load from network, request all config success: " + response);
        } else {
            reportGetConfigState("GET_CONFIG_FAILED",errorMessage,0);
            Logger.d(TAG, "DspConfig: to load from network, request all config failed: info = " + errorMessage);
        }
        configAnalytics(response, isReported, errorMessage);
    }

    /**
     * True once any init config has been parsed, including one read from the cache.
     */
    public static boolean isInitDSPReady() {
        return getInstance().mDspInitConfigBean != null;
    }

    public static boolean isLite() {
        return getInstance().mDspInitConfigBean != null && getInstance().mDspInitConfigBean.isLite();
    }

    /**
     * Null tasks and tasks without a callback are skipped. The queue is emptied as it is taken for
     * dispatch, so each callback is invoked at most once.
     */
    private void issueWaitingQueries() {
        List<QueueTask> tasks;
        synchronized (mBackupQueueTask) {
            tasks = new ArrayList<>(mBackupQueueTask);
            mBackupQueueTask.clear();
        }
        // The queue was copied and cleared under the lock and the callbacks run outside it, so a
        // slow callback does not stop other threads from queuing or removing tasks.
        for (QueueTask task : tasks) {
            if (null != task && null != task.mCallback) {
                getBeansSync(task.mPosId, task.mCallback);
            }
        }
    }

    /**
     * Skipped while any load is running, because that load ends in notifyLoaded and answers the
     * queued callbacks. The position section goes first, and its notifyLoaded clears mIsLoading
     * before the report, log-event and init sections are read from the cache.
     */
    private void loadAllConfigFromLocal() {
        Logger.i(TAG, "DspConfig: to load from local");
        if (mIsLoading) {
            Logger.i(TAG, "DspConfig: loading from local");
            return;
        }
        mIsLoading = true;

        updateToLocalAsync(null,false, null);
        updateReportConfigToLocalAsync(null);
        updateLogEventsConfigToLocalAsync(null);
        updateInitConfigToLocal(null);
    }

    /**
     * mIsLoading is set before posting, so requestConfigAsync and loadAllConfigFromLocal back off
     * while the request is outstanding.
     */
    private void loadAllConfigFromNetwork() {
        Logger.i(TAG, "DspConfig: to load from network");
        mIsLoading = true;

        //在网络线程中做请求
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                // Only the three-argument onConfig does anything; handleConfig runs on whichever
                // thread MediationConfigProxySdk calls back on.
                MediationConfigProxySdk.getCloudConfig(mContext, 403400, Const.CONFIG_TYPE_ALL,
                        "overseaSdkAd", new MediationConfigProxySdk.OnConfigListener() {
                            @Override
                            public void onConfig(String response) {
                            }

                            @Override
                            public void onConfig(String response, int errorCode, String errorMessage) {
                                handleConfig(response, errorCode, errorMessage);
                            }
                        });
            }
        });
    }

    /**
     * The flags are set before dispatch, so callbacks and any new getBeans call see the config as
     * loaded and are answered directly.
     */
    private void notifyLoaded() {
        mIsLoading = false;
        mConfigLoaded = true;
        issueWaitingQueries();
    }

    private void putConfigLoadedTimeMillis(long millis) {
        mPreferenceHelper.putLong(KEY_CONFIG_LOADED_TIME, millis);
    }

    /**
     * info is parsed as a JSON object; if it doesn't parse, the JSONException is caught and the
     * report carries only the event name. retry_times is always added, as an empty string when
     * absent, while error fields are added only when non-empty. For example,
     * {"error_code":"500","retry_times":"2"} with success 0 gives error_code=500, retry_times=2
     * and config_update=0.
     */
    private void reportGetConfigState(String configState,String info,int success) {
        Map<String,String> extra = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(info);
            String error_msg = jsonObject.optString("error_msg");
            if (!TextUtils.isEmpty(error_msg)) {
                extra.put("error_msg",error_msg);
            }
            String error_code = jsonObject.optString("error_code");
            if (!TextUtils.isEmpty(error_code)) {
                extra.put("error_code",error_code);
            }
            String retry_times = jsonObject.optString("retry_times");
            extra.put("retry_times",retry_times);
            extra.put(UPDATE_CONFIG,String.valueOf(success));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportGetConfigState(configState,extra);
    }

    /**
     * Each known key in the map becomes a report field, and a null map yields an event-only
     * report. config_update is forwarded only for GET_CONFIG_SUCCESS.
     */
    private void reportGetConfigState(String configState, Map<String, String> information) {
        AdReportBean.Builder builder = new AdReportBean.Builder().event(configState);
        if (information != null) {
            if (information.containsKey("retry_times")) {
                builder.setCustomMap("retry_times",information.get("retry_times"));
            }
            if (information.containsKey("error_msg")) {
                builder.errorInfo(information.get("error_msg"));
            }
            if (information.containsKey("error_code")) {
                builder.error(information.get("error_code"));
            }
            if ("GET_CONFIG_SUCCESS".equals(configState)) {
                builder.setCustomMap(UPDATE_CONFIG,information.get(UPDATE_CONFIG));
            }
        }
        AdReportHelper.report(builder.build());
    }

    private synchronized void saveConfigToSp(String key, String configString) {
        mPreferenceHelper.putString(key, configString);
    }

    /**
     * A forced default config turns network requests off, except when requestConfig is called with
     * force=true.
     */
    private boolean shouldRequestConfig() {
        if (mForceDefaultConfig) {
            Logger.d(TAG, "mForceDefaultConfig is true. Just can use defualt-config.txt");
        }

        return !mForceDefaultConfig;
    }

    /**
     * A non-empty config is saved before it is parsed, so a section that then fails to parse still
     * replaces the cached copy. A parse failure keeps the previous mDspInitConfigBean.
     */
    private DspInitConfigResponse updateInitConfigToLocal(String config) {
        Logger.i(TAG, "updateInitConfigToLocal");
        if (TextUtils.isEmpty(config)) {
            Logger.i(TAG, "use last local init config");

            //从本地缓存获取配置
            config = getConfigOnSp(KEY_INIT_CONFIG_CACHE, "");
        }

        if (TextUtils.isEmpty(config)) {
            Logger.e(TAG, "request server and last init config failed, config is not available");
            return null;
        }

        saveConfigToSp(KEY_INIT_CONFIG_CACHE, config);
        DspInitConfigResponse response = DspInitConfigResponse.createFromConfigJson(config);
        Logger.i(TAG, "init config response create success: " + (null != response));
        if (response != null) {
            mDspInitConfigBean = new DspInitConfigBean(response.getInitDSPList(), response.getMiInitType());
            Logger.i(TAG, "mDspInitConfigBean: " + mDspInitConfigBean.isLite());
        }
        return response;
    }

    /**
     * Runs synchronously on the calling thread, like the other ...Async methods here; it only adds
     * logging around updateInitConfigToLocal.
     */
    private void updateInitConfigToLocalAsync(String config) {
        Logger.i(TAG, "async update init config to local: " + config);
        DspInitConfigResponse response = updateInitConfigToLocal(config);
        Logger.i(TAG, "update init config is success: " + (null != response));
    }

    private LogEventsConfigResponse updateLogEventsConfigToLocal(String config) {
        Logger.i(TAG, "updateLogEventsConfigToLocal");
        if (TextUtils.isEmpty(config)) {
            Logger.i(TAG, "use last local logEvents config");

            //从本地缓存获取配置
            config = getConfigOnSp(KEY_LOG_EVENTS_CONFIG_CACHE, "");
        }

        if (TextUtils.isEmpty(config)) {
            Logger.e(TAG, "request server and last logEvents config failed, config is not available");
            return null;
        }

        saveConfigToSp(KEY_LOG_EVENTS_CONFIG_CACHE, config);
        LogEventsConfigResponse response = LogEventsConfigResponse.createFromConfigJson(config);
        Logger.i(TAG, "logEvents config response create success: " + (null != response));
        return response;
    }

    /**
     * Unlike the init section, the bean is set in this wrapper rather than in
     * updateLogEventsConfigToLocal, so calling that method directly would not refresh
     * mLogEventsConfigBean.
     */
    private void updateLogEventsConfigToLocalAsync(String config) {
        LogEventsConfigResponse response = updateLogEventsConfigToLocal(config);
        if (response != null) {
            mLogEventsConfigBean = new LogEventsConfigBean(response.getLogEvents());
        }
    }

    private ReportConfigResponse updateReportConfigToLocal(String config) {
        Logger.i(TAG, "updateReportConfigToLocal");
        if (TextUtils.isEmpty(config)) {
            Logger.i(TAG, "use last local report config");

            //从本地缓存获取配置
            config = getConfigOnSp(KEY_REPORT_CONFIG_CACHE, "");
        }

        if (TextUtils.isEmpty(config)) {
            Logger.e(TAG, "request server and last report config failed, config is not available");
            return null;
        }

        saveConfigToSp(KEY_REPORT_CONFIG_CACHE, config);
        ReportConfigResponse response = ReportConfigResponse.createFromConfigJson(config);
        Logger.i(TAG, "report config response create success: " + (null != response));
        return response;
    }

    /**
     * A null result keeps the previous mReportConfigBean, so the log checks go on using the last
     * parsed report config.
     */
    private void updateReportConfigToLocalAsync(String config) {
        Logger.i(TAG, "async update report config to local: " + config);
        ReportConfigResponse response = updateReportConfigToLocal(config);
        Logger.i(TAG, "update report config is success: " + (null != response));
        if (response != null) {
            mReportConfigBean = new ReportConfigBean(response.getLogKeyList(), response.getLogDSPList());
        }
    }

    /**
     * Chooses the config source and the config_update value. A forced default ignores both the
     * response and the cache (2). An empty response falls back to the cache (1). Otherwise the
     * response is saved (0). For example, an invalid network section arrives here as null, is
     * reported with config_update 1, and returns null if the cache is empty too. The report is
     * sent before the empty check.
     */
    private ConfigResponse updateToLocal(String response,boolean isReported,String info) {
        Logger.i(TAG, "updateToLocal");

        int index = 0;
        if (mForceDefaultConfig) {
            Logger.i(TAG, RESULT + "use default config");
            response = mDefaultConfig;
            index = FORCE_USE_DEFAULT_CONFIG;
        } else {
            if (TextUtils.isEmpty(response)) {
                Logger.i(TAG, RESULT + "use last local config");

                //从本地缓存获取配置
                response = getConfigOnSp(KEY_CONFIG_CACHE, "");
                index = UPDATE_CONFIG_FAILED;
            } else {
                Logger.i(TAG, RESULT + "save config to sp: ");
                saveConfigToSp(KEY_CONFIG_CACHE, response);
                index = UPDATE_CONFIG_SUCCESS;
            }
        }

        if (isReported) {
            reportGetConfigState("GET_CONFIG_SUCCESS",info,index);
        }

        if (TextUtils.isEmpty(response)) {
            Logger.e(TAG, RESULT + "request server and default config failed, config is not available");
            return null;
        }

        ConfigResponse config = ConfigResponse.createFromConfigJson(response);
        Logger.i(TAG, RESULT + "config response create success: " + (null != config));
        return config;
    }

    /**
     * A null result or a null map keeps the previous mConfigMap, so positions that were already
     * served stay available.
     */
    private void updateToLocalAsync(String config,boolean isReported,String info) {
        try {
            ConfigResponse response = updateToLocal(config,isReported,info);
            Logger.i(TAG, "update config is success: " + (null != response));
            if (null != response && null != response.getPosConfigMap()) {
                mConfigMap = response.getPosConfigMap();
            }

            // Collects the parameter of every order, across all positions, whose name starts with
            // "ac", using the parameter as both key and value so repeats collapse. For example,
            // two positions both holding "x" give {x: x}. If anything was found, the adapter class
            // named by ADCOLONY_ADAPTER_CONFIGURATION is initialized with it.
            Map<String, String> adCollonyAppIdEnumMap = new HashMap<>();
            if(null != mConfigMap && !mConfigMap.isEmpty()) {
                for (Map.Entry<String, ConfigResponse.AdPosInfo> entry : mConfigMap.entrySet()) {
                    ConfigResponse.AdPosInfo adPosInfo = entry.getValue();
                    List<ConfigBean> orders = adPosInfo.getOrders();
                    for (ConfigBean bean : orders) {
                        if (bean.name.startsWith("ac")) {
                            adCollonyAppIdEnumMap.put(bean.parameter, bean.parameter);
                        }
                    }
                }
            }
            if (!adCollonyAppIdEnumMap.isEmpty()) {
                Map<String, Map<String, Object>> jsonParamMap = new HashMap<>();
                Map<String, Object> paramMap = new HashMap<>(adCollonyAppIdEnumMap);
                jsonParamMap.put(DefaultAdapterClassesWithParam.ADCOLONY_ADAPTER_CONFIGURATION.getmClassName(), paramMap);
                HashSet<String> classSet = new HashSet<>();
                classSet.add(DefaultAdapterClassesWithParam.ADCOLONY_ADAPTER_CONFIGURATION.getmClassName());
                AdapterConfigurationManager adapterConfigurationManager = AdapterConfigurationManager.getInstance();
                adapterConfigurationManager.initializeWithParams(mContext, classSet, jsonParamMap);
            }
            // Reached only if nothing above threw; an exception is logged, notifyLoaded is
            // skipped, and queued callbacks wait for a later load.
            notifyLoaded();
        } catch (Exception e) {
            Logger.e(TAG, "updateToLocalAsync exception", e);
        }
    }

    /**
     * Clears the preference store that a new helper opens under the name miadsdk_null; the
     * mPreferenceHelper created in init is not used here.
     */
    public void clear() {
        PreferenceHelper preferenceHelper = new PreferenceHelper("miadsdk_null");
        preferenceHelper.clear();
    }

    public void disenableOnlyMainProcess() {
        mIsOnlyMainProcess = false;
    }

    /**
     * Non-blocking lookup in whatever map is current; returns null before any load or for an
     * unknown position.
     */
    public List<ConfigBean> getBeans(String posId) {
        ConfigResponse.AdPosInfo adPos = mConfigMap.get(posId);
        return adPos != null ? adPos.orders : null;
    }

    /**
     * Before the first load, the callback is queued and a cache load is started. If a network load
     * is already running, loadAllConfigFromLocal returns early and the callback waits for that
     * load's notifyLoaded.
     */
    public void getBeans(String posId, ICallBack callback) {
        if (mConfigLoaded) {
            getBeansSync(posId, callback);
        } else {
            //配置尚未加载完成：先从本地加载，并把回调放入等待队列
            Logger.d(TAG, "add callback " + posId);
            synchronized (mBackupQueueTask) {
                mBackupQueueTask.add(new QueueTask(posId, callback));
            }
            loadAllConfigFromLocal();
        }
    }

    /**
     * Like getDcid and getExtraInfo, returns null for any position absent from the current map.
     */
    public String getConfigBucketId(String placeId) {
        Logger.i(TAG, "getBucketId->placeId: " + placeId);
        if (mConfigMap != null) {
            ConfigResponse.AdPosInfo adPos = mConfigMap.get(placeId);
            if (adPos != null) {
                return adPos.configBucketId;
            }
        }
        return null;
    }

    public String getDcid(String placeId) {
        Logger.i(TAG, "getDcid->placeId: " + placeId);
        if (mConfigMap != null) {
            ConfigResponse.AdPosInfo adPos = mConfigMap.get(placeId);
            if (adPos != null) {
                return adPos.dcid;
            }
        }
        return null;
    }

    public String getExtraInfo(String placeId) {
        Logger.i(TAG, "getExtraInfo: " + placeId);
        if (mConfigMap != null) {
            ConfigResponse.AdPosInfo adPos = mConfigMap.get(placeId);
            if (adPos != null) {
                return adPos.extra;
            }
        }
        return null;
    }

    /**
     * Returned as the live map, not a copy; nothing in this class fills it.
     */
    public Map<String, Map<String, StyleConfigResponse.Attribute>> getStyleConfigMap() {
        return mStyleConfigMap;
    }

    /**
     * Holds only what setmPositionConfigMap stored, and is returned as the live map.
     */
    public Map<String, Map<String, ConfigBean>> getmPositionConfigMap() {
        return mPositionConfigMap;
    }

    /**
     * Returns 1 if any order of the position has budgetType 1, else 0. For example, budget types
     * [0, 1, 0] stop at the second order and give 1, while an unknown placeId or an empty order
     * list gives 0.
     */
    public int hasBid(String placeId) {
        Logger.i(TAG, "hasBid->placeId: " + placeId);
        boolean hasBid = false;
        if (mConfigMap == null) {
            return 0;
        }
        ConfigResponse.AdPosInfo info = mConfigMap.get(placeId);
        if (info == null) {
            return 0;
        }
        if (info.getOrders() != null && !info.getOrders().isEmpty()) {
            for (int i = 0; i < info.getOrders().size(); i++) {
                if (1 == info.getOrders().get(i).budgetType) {
                    hasBid = true;
                    break;
                }
            }
        }
        return hasBid ? 1 : 0;
    }

    /**
     * Must be called before requestConfig, getBeans or anything that reads preferences. The helper
     * is created only once, while a later call replaces the Context.
     */
    public void init(Context context) {
        this.mContext = context;
        if (mPreferenceHelper == null) {
            mPreferenceHelper = new PreferenceHelper(PreferenceHelper.getMIADSDK());
        }
    }

    /**
     * An unknown position is treated as closed.
     */
    public boolean isAdPositionOpen(String placeId) {
        Logger.i(TAG, "isAdPositionOpen: " + placeId);
        if (mConfigMap != null) {
            ConfigResponse.AdPosInfo info = mConfigMap.get(placeId);
            if (info != null) {
                return !info.isClosed;
            }
        }

        return false;
    }

    /**
     * An unknown placeId returns true, so bidding is stopped for any position the config doesn't
     * list.
     */
    public boolean isStopBid(String placeId) {
        Logger.i(TAG, "isStopBid->placeId: " + placeId);
        if (mConfigMap != null) {
            ConfigResponse.AdPosInfo info = mConfigMap.get(placeId);
            if (info != null) {
                return info.isStopBid;
            }
        }

        return true;
    }

    /**
     * Only errorCode -200 or -100 applies the init section and fires the listener, once, clearing
     * it afterwards; other codes don't call it. Unlike loadAllConfigFromNetwork, the request is
     * issued on the calling thread and mIsLoading is left untouched.
     */
    public void loadInitConfigFromNetwork(AdapterConfigurationManager.InitConfigListener initConfigListener) {
        Logger.i(TAG, "loadInitConfigFromNetwork");
        mInitConfigListener = initConfigListener;
        MediationConfigProxySdk.getCloudConfig(mContext, 403400,
                Const.CONFIG_TYPE_INIT, "overseaSdkAd", new MediationConfigProxySdk.OnConfigListener() {
                    @Override
                    public void onConfig(String response) {

                    }

                    @Override
                    public void onConfig(String response, int errorCode, String errorMessage) {
                        if (errorCode == -200 || errorCode == -100) {
                            getInitConfig(response);
                            Logger.i(TAG, "loadInitConfigFromNetwork end");
                            //通知外层已经初始化完成
                            if (mInitConfigListener != null) {
                                mInitConfigListener.onLoaded();
                                mInitConfigListener = null;
                            }
                        }
                    }
                });
    }

    public void onlyMainProcess() {
        mIsOnlyMainProcess = true;
    }

    /**
     * Removes every queued task for posId, so a later notifyLoaded won't answer it. The
     * unsynchronized empty check is only a fast exit; the removal itself holds the list lock.
     */
    public void removeCallback(String posId) {
        if (TextUtils.isEmpty(posId)) {
            return;
        }
        try {
            if (mBackupQueueTask == null || mBackupQueueTask.isEmpty()) {
                return;
            }

            synchronized (mBackupQueueTask) {
                Iterator iterator = mBackupQueueTask.iterator();
                while (iterator.hasNext()) {
                    QueueTask task = (QueueTask) iterator.next();
                    if (null != task && posId.equals(task.mPosId)) {
                        Logger.d(TAG, "find and remove callback" + posId);
                        iterator.remove();
                    }
                }
            }
        } catch (Exception exception) {
            Logger.e(TAG, "removeCallback error", exception);
        }
    }

    /**
     * Returns without a Context, and outside the main process unless disenableOnlyMainProcess was
     * called. A forced default, or a past valid network load not yet applied in this run, is first
     * loaded from the cache so callers get a config before the network answers. The network
     * request then follows unless the default is forced and force is false.
     */
    public void requestConfig(boolean force) {
        if (mContext == null) {
            return;
        }
        if (!Commons.isMainProcess(mContext) && mIsOnlyMainProcess) {
            Logger.i(TAG, "this process is not main process");
            return;
        }
        if (mForceDefaultConfig || (getConfigLoadedTimeMillis() > 0 && !mConfigLoaded)) {
            Logger.i(TAG, "DspConfig: use default config=" + mForceDefaultConfig);
            loadAllConfigFromLocal();
        }
        if (force || shouldRequestConfig()) {
            // Resets the retry counter kept in MediationConfigCache before a fresh request.
            MediationConfigCache.getInstance(mContext).setInitRetryTimes(0);
            loadAllConfigFromNetwork();
        }
    }

    /**
     * Skips when a load is running. It records retryTimes before posting, and the posted task
     * posts the network request onto the IO thread again through loadAllConfigFromNetwork. The
     * main-process rule is not checked here.
     */
    public void requestConfigAsync(final int retryTimes) {
        if (mContext == null || mIsLoading) {
            return;
        }
        MediationConfigCache.getInstance(mContext).setInitRetryTimes(retryTimes);
        BackgroundThread.postOnIOThread(new Runnable() {
            @Override
            public void run() {
                if (shouldRequestConfig()) {
                    loadAllConfigFromNetwork();
                }
            }
        });
    }

    /**
     * A forced default must be non-empty, because updateToLocal then uses it in place of both the
     * network response and the cache. An unforced default is stored but not read by updateToLocal.
     */
    public void setDefaultConfig(String defaultConfig, boolean force) {
        if (force && TextUtils.isEmpty(defaultConfig)) {
            throw new IllegalArgumentException("force is true, default config cannot be null or empty");
        }

        mDefaultConfig = defaultConfig;
        mForceDefaultConfig = force;
    }

    public void setmPositionConfigMap(Map<String, Map<String, ConfigBean>> mPositionConfigMap) {
        this.mPositionConfigMap = mPositionConfigMap;
    }

    /**
     * Receives the position id and its order list, or null when the position is unknown.
     */
    public interface ICallBack {
        void onConfigLoaded(String str, List<ConfigBean> list);
    }

    /**
     * A pending getBeans request; issueWaitingQueries skips any task whose callback is null.
     */
    static class QueueTask {
        String mPosId;
        ICallBack mCallback;

        QueueTask(String posId, ICallBack callback) {
            mPosId = posId;
            mCallback = callback;
        }
    }
}
