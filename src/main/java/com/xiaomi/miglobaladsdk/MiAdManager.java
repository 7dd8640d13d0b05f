/*
 * Static entry point that starts the ad mediation SDK and holds process-wide settings.
 * applicationInit checks the context and app id, and checks for a consent value set beforehand
 * through setGDPRConsent. It then wires shared services and runs initMediation, either inline or
 * on a cached background executor depending on ConfigUtils.isSyncInit(). initMediation starts
 * adapter initialization; its callback marks the SDK initialized, tells the caller on the UI
 * thread and preloads interstitials, while a separate background task loads styles and modules and
 * drops invalid config. Failures are reported through postInitFailed, and an exception thrown on
 * the calling thread also saves the arguments so checkShouldRetry and retryInit can run init
 * again.
 */
package com.xiaomi.miglobaladsdk;

import com.xiaomi.utils.Logger;

import crash.CrashMonitor;

import com.xiaomi.miglobaladsdk.internal.util.AppContext;
import com.xiaomi.miglobaladsdk.internal.mediation.MediationWhitelist;

import util.SystemProps;
import util.ThreadChecker;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.debug.AdInspector;
import com.xiaomi.debug.Debugger;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigCache;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleLoader;
import com.xiaomi.miglobaladsdk.internal.config.ConfigUtils;
import com.xiaomi.miglobaladsdk.internal.core.DebugConfig;
import com.xiaomi.miglobaladsdk.loader.AdapterConfigurationManager;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.InitConfig;
import com.xiaomi.miglobaladsdk.loader.NativeAdLoaderFactory;
import com.xiaomi.miglobaladsdk.internal.interstitial.InterstitialLoader;
import com.xiaomi.miglobaladsdk.internal.module.ModuleInitializer;
import com.xiaomi.miglobaladsdk.internal.privacy.PrivacyManager;
import com.xiaomi.miglobaladsdk.internal.privacy.PrivacyStatus;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;
import com.xiaomi.miglobaladsdk.config.mediationconfig.OkHttpClientHolder;
import com.zeus.gmc.sdk.mobileads.msa.analytics.experience.PubsubUserExperienceObserver;
import com.zeus.gmc.sdk.mobileads.msa.analytics.util.AnalyticsSdkConfig;

import java.io.File;
import java.lang.ref.SoftReference;

public abstract class MiAdManager {
    private static final String TAG = "MiAdManager";
    /**
     * Null means setGDPRConsent was never called, and applicationInit then fails; false is a valid
     * answer and lets init proceed.
     */
    private static Boolean gdprConsent = null;
    /**
     * Told true when adapter init finishes and false on every reported init failure, including
     * failures during retryInit, which passes no SdkInitializationListener of its own.
     */
    private static InitRetryListener initListener;
    private static String sessionFrom;
    private static String appId = null;
    private static String appVersionCode;
    /**
     * These flags are volatile because they are written from background executor threads and
     * UI-thread callbacks and read from callers on any thread.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean initializing = false;
    private static volatile boolean initFailed = false;
    private static volatile boolean retrying = false;
    private static String retryExtra;
    private static boolean retryMainProcessOnly = false;
    /**
     * Cleared once adapter init succeeds and after each retryInit call, so a saved context is only
     * used by one retry.
     */
    private static SoftReference<Context> retryContext = null;
    /**
     * Start time of the latest applicationInit call, passed to the finish and crash reports so
     * they can measure init duration.
     */
    private static long initStartTime = 0;

    public static void setPersonalizedAdEnabled(boolean enabled) {
        Commons.setPersonalizedAdEnabled(enabled);
    }

    public static Boolean getDarkMode() {
        return Commons.getDarkModeFromMedia();
    }

    public static void setDarkMode(Boolean darkMode) {
        Commons.setDarkModeFromMedia(darkMode);
    }

    /**
     * Overloads fill in defaults and funnel into the six-argument form, e.g. applicationInit(ctx,
     * id, listener) becomes (ctx, id, "", null, listener) and then (ctx, id, "", null, false,
     * listener).
     */
    public static void applicationInit(Context context, String appId, InitConfig initConfig, SdkInitializationListener initializationListener) {
        applicationInit(context, appId, "", initConfig, initializationListener);
    }

    public static void applicationInit(Context context, String appId, String extra, InitConfig initConfig, SdkInitializationListener initializationListener) {
        applicationInit(context, appId, extra, initConfig, false, initializationListener);
    }

    public static void applicationInit(Context context, String appId, String extra, boolean onlyMainProcess, SdkInitializationListener initializationListener) {
        applicationInit(context, appId, extra, null, onlyMainProcess, initializationListener);
    }

    public static void applicationInit(Context context, String appId, SdkInitializationListener initializationListener) {
        applicationInit(context, appId, "", null, initializationListener);
    }

    public static void applicationInit(Context context, String appId, String extra, SdkInitializationListener initializationListener) {
        applicationInit(context, appId, extra, null, false, initializationListener);
    }

    public static void applicationInit(Context context, String appId, String extra, InitConfig initConfig, boolean onlyMainProcess, SdkInitializationListener initializationListener) {
        // Records the start time and stores it in initStartTime in one step; initializing is
        // raised before validation, so every early return must reset it through postInitFailed.
        DebugConfig.record(initStartTime = System.currentTimeMillis(), 1);
        initializing = true;
        try {
            // This check runs before appId and the retry fields are saved and does not set
            // initFailed, so checkShouldRetry stays false for this kind of failure.
            if (TextUtils.isEmpty(appId) || context == null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Context or AppId cannot be null or empty");
                String reason = stringBuilder.toString();
                postInitFailed(initializationListener, reason);
                return;
            }
            if (gdprConsent == null) {
                String reason = "init failed, please call method setGDPRConsent()";
                postInitFailed(initializationListener, reason);
                Logger.w(TAG, "init failed please call method setGDPRConsent()");
                return;
            }
            // appId is stored before the shared services start, so a later exception still leaves
            // a non-empty appId for checkShouldRetry.
            MiAdManager.appId = appId;
            AppContext.set(context);
            // Runs asynchronously on the cached executor, so debug, staging and inspector settings
            // may take effect after the steps below have started.
            initDebugSetting(context);
            Commons.setPersonalAd(AppContext.get(), gdprConsent);
            // 初始化网络层
            OkHttpClientHolder.initialize(AppContext.get());

            // 加载debugConfig
            DebugConfig.init(AppContext.get());

            // 尽早初始化广告ID
            AdvertisingIdHelper.getInstance().initAdvertising();

            // init地区隐私合规信息
            PrivacyManager.init();

            // sdk bootstrap
            MediationWhitelist.initMediation(AppContext.get());
            // The background path passes null instead of initConfig; only exceptions thrown on
            // this thread reach the catch below, not those raised inside the background task.
            if (ConfigUtils.isSyncInit()) {
                initMediation(context, initConfig, onlyMainProcess, initializationListener);
            } else {
                // 在后台线程初始化
                ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(
                        TAG, "applicationInit") {
                    @Override
                    protected void execute() {
                        initMediation(context, null, onlyMainProcess, initializationListener);
                    }
                });
            }
        } catch (Exception e) {
            // 保存参数,用于retryInit重新初始化
            initFailed = true;
            // Only this exception path saves retry data and sets initFailed; validation, consent
            // and tracking-limit failures do not.
            retryExtra = extra;
            retryMainProcessOnly = onlyMainProcess;
            // Held softly so the saved context can still be reclaimed; if it has been, retryInit
            // passes a null context, which fails validation and reports the failure.
            retryContext = new SoftReference<>(context);
            String reason = "Init sdk error";
            postInitFailed(initializationListener, reason);
            Logger.e(TAG, reason, e);
            // The event carries initStartTime so the crash report covers the time spent since
            // applicationInit began.
            AdReportHelper.reportEventInitFinish(String.valueOf(10025), "Init sdk crash", initStartTime);
        }
    }

    /**
     * Delivers the failure on the main thread: it runs inline when already there, otherwise it is
     * posted, so isInitializing can still return true briefly after the calling method returns.
     */
    private static void postInitFailed(SdkInitializationListener initializationListener,String reason){
        if(ThreadChecker.isMainThread()){
            notifyInitFailed(initializationListener, reason);
        }else{
            ThreadHelper.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyInitFailed(initializationListener, reason);
                }
            });
        }
    }

    /**
     * Only a NewSdkInitializationListener hears about the failure; a plain
     * SdkInitializationListener or a null one gets no callback, though initializing is still reset
     * and initListener is told false.
     */
    private static void notifyInitFailed(SdkInitializationListener initializationListener,String reason){
        if (initializationListener instanceof NewSdkInitializationListener){
            ((NewSdkInitializationListener)initializationListener).onInitializationFailed(reason);
        }
        initializing = false;
        if (initListener != null) {
           initListener.onInitRetryListener(false);
        }
    }

    /**
     * Receives the caller's onlyMainProcess flag, so the crash monitor starts only when init was
     * requested with onlyMainProcess set to true.
     */
    private static void initCrashMonitor(boolean isMainProcess) {
        Logger.d("MiAdManager", "initCrashMonitor: " + isMainProcess);
        if (!isMainProcess) {
            return;
        }
        AppContext.set(AppContext.get());
        CrashMonitor.getInstance().setCrashKey(DebugConfig.crashKey).setEnabled(false).start(AppContext.get(), "MEDIATION");
    }

    /**
     * A marker file or the debug.mad.log system property turns on logging for Logger, analytics,
     * crash monitoring and the HTTP client; a second marker file selects the staging config, and a
     * third installs the ad inspector.
     */
    private static void initDebugSetting(Context context) {
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "initDebugSetting exception") {
            @Override
            protected void execute() {
                if (new File("/data/system/mad_debug").exists() || SystemProps.getBoolean("debug.mad.log", false)) {
                    Logger.d(TAG, "mediation debugOn");
                    DebugConfig.debugEnabled = true;
                    Logger.setDebug(true);
                    AnalyticsSdkConfig.setDebug(true);
                    CrashMonitor.getInstance().setDebug(true);
                    OkHttpClientHolder.setLogEnabled(true);
                } else {
                    Logger.d(TAG, "mediation debugOff");
                    DebugConfig.debugEnabled = false;
                    Logger.setDebugOff();
                    AnalyticsSdkConfig.setDebug(false);
                    CrashMonitor.getInstance().setDebug(false);
                    OkHttpClientHolder.setLogEnabled(false);
                }
                if (new File("/data/system/mad_staging").exists()) {
                    Logger.d(TAG, "mediation  stagingOn");
                    MediationConfigProxySdk.setStaging();
                } else {
                    Logger.d(TAG, "mediation  stagingOff");
                    MediationConfigProxySdk.setStagingOff();
                }
                if (new File("/data/system/mad_checker").exists()) {
                    AdInspector.getInstance().install(context);
                }
                // Debugger.register runs whatever the marker files say.
                Debugger.register();
            }
        });
    }

    /**
     * Called inline or from the background executor, after AppContext and the privacy state are
     * set up by applicationInit.
     */
    private static void initMediation(Context context, InitConfig initConfig, boolean onlyMainProcess, SdkInitializationListener initializationListener) {
        // Init stops here when the advertising ID reports limited tracking and
        // PrivacyStatus.getStatus() is 0; the failure reaches listeners like any other.
        if (AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabledInInit() && PrivacyStatus.getStatus() == 0) {
            String reason = "Google adTracking limit and PrivacyStatus == 0";
            postInitFailed(initializationListener, reason);
            Logger.w(TAG, reason);
            return;
        }
        initCrashMonitor(onlyMainProcess);
        // 拉取三方广告配置
        MediationConfigProxySdk.init(AppContext.get());
        // 初始化SdkSettings
        initSettings(AppContext.get());
        // The inspector can be installed here as well as in initDebugSetting when the DSP config
        // is main-process-only and the checker marker file exists.
        if (DspConfigManager.getInstance().isMainProcessOnly() && new File("/data/system/mad_checker").exists()) {
            AdInspector.getInstance().install(context);
        }
        // The callback may arrive on any thread, so it checks the thread before notifying the
        // caller and hands preloading to the executor.
        AdapterConfigurationManager.getInstance().initialize(context, null, new SdkInitializationListener() {
            public void onInitializationFinished() {
                // Set before the caller is notified, so isInitialized() already returns true
                // inside onInitializationFinished.
                initialized = true;
                AdReportHelper.reportEventInitFinish("", "Init success",initStartTime);
                if (ThreadChecker.isMainThread()) {
                    if (initializationListener != null) {
                        initializationListener.onInitializationFinished();
                    }
                } else {
                    ThreadHelper.postOnUiThread(new Runnable() {
                        public void run() {
                            if (initializationListener != null) {
                                initializationListener.onInitializationFinished();
                            }
                        }
                    });
                }
                // 初始化完成后自动 preload.
                ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG,
                        "autoloadInterstitialAd") {
                    @Override
                    protected void execute() {
                        InterstitialLoader.getInstance().autoLoad(null, 0);
                    }
                });
                // Reset after the UI notification is posted, not after it runs, so the caller's
                // callback may see initializing already false.
                initializing = false;
                retryContext = null;
                if (initListener != null) {
                    initListener.onInitRetryListener(true);
                }
            }
        });

        // Runs alongside adapter initialization and does not wait for its callback, so styles,
        // modules and the config cleanup may finish before or after the SDK is marked initialized.
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable(TAG, "initOthers") {
            @Override
            protected void execute() {
                // 初始化样式
                StyleLoader.getInstance().load();
                // 初始化模块
                ModuleInitializer.getInstance().init(AppContext.get());
                PubsubUserExperienceObserver.getInstance().register(AppContext.get());
                // 清楚无效配置
                clearConfig();
            }
        });
    }

    /**
     * allowNonMainProcess runs on every init, after any onlyMainProcess() call made before
     * applicationInit.
     */
    private static void initSettings(Context context) {
        DspConfigManager.getInstance().init(context);
        DspConfigManager.getInstance().allowNonMainProcess();
        DspConfigManager.getInstance().loadConfig(true);
    }

    /**
     * When the config is invalid, the DSP cache, the mediation cache and ConfigUtils are all reset
     * together; the cache file is deleted whether or not the config is valid.
     */
    private static void clearConfig() {
        if (!ConfigUtils.isConfigValid()) {
            // 配置无效，重置Config
            DspConfigManager.getInstance().clearConfigCache();
            MediationConfigCache.getInstance(AppContext.get()).clear();
            ConfigUtils.resetConfig();
            Logger.i(TAG, "clearConfigSP");
        }
        MediationConfigCache.getInstance(AppContext.get()).deleteCatchFile();
    }

    public static void addAdapterClass(String className, String adapterName) {
        NativeAdLoaderFactory.getInstance().registerAdapter(className, adapterName);
    }

    public static Context getContext() {
        return AppContext.get();
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * 获取app的version code
     *
     * @return version code
     */
    public static String getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * 设置app的version code
     */
    public static void setAppVersionCode(String versionCode) {
        appVersionCode = versionCode;
    }

    /**
     * Forwards a default key/value to DspConfigManager; the shown code does not order this call
     * against initialization.
     */
    public static void setDefaultConfig(String key, boolean value) {
        DspConfigManager.getInstance().setDefaultConfig(key, value);
    }

    /**
     * Same switches as the debug branch of initDebugSetting, except crash-monitor debug, and with
     * no staging or inspector changes.
     */
    public static void enableDebug() {
        DebugConfig.debugEnabled = true;
        Logger.setDebug(true);
        AnalyticsSdkConfig.setDebug(true);
        OkHttpClientHolder.setLogEnabled(true);
    }

    public static boolean isDebug() {
        return DebugConfig.debugEnabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setDefaultStyleConfig(String key) {
        StyleLoader.getInstance().setLocalStyleConfig(key);
    }

    public static void setGDPRConsent(Boolean gdprConsent) {
        MiAdManager.gdprConsent = gdprConsent;
    }

    public static void onlyMainProcess() {
        DspConfigManager.getInstance().disallowNonMainProcess();
    }

    public static void disenableOnlyMainProcess() {
        DspConfigManager.getInstance().allowNonMainProcess();
    }

    public static void setInitListener(InitRetryListener initListener) {
        MiAdManager.initListener = initListener;
    }

    /**
     * 返回当前配置的key
     */
    public static String getConfigKey() {
        // Chooses the storage key by the staging flag that initDebugSetting may set through
        // MediationConfigProxySdk.
        if (ConstantManager.getInstace().issUseStaging()) {
            return "miglobaladsdk_commonappstaging";
        } else {
            return "miglobaladsdk_commonapp";
        }
    }

    /**
     * 检查是否需要重新初始化
     */
    public static boolean checkShouldRetry() {
        // True only after an exception was caught in applicationInit, while no retry is in
        // progress and an app id is known.
        return initFailed && !retrying && !TextUtils.isEmpty(appId);
    }

    /**
     * 用保存的参数重新初始化
     */
    public static void retryInit() {
        // initFailed is cleared first so that a new exception during this attempt can set it
        // again.
        initFailed = false;
        retrying = true;
        try {
            Logger.d(TAG, "retry applicationInit");
            // Reuses the saved extra and onlyMainProcess but no InitConfig and no
            // SdkInitializationListener, so the outcome reaches only the InitRetryListener; if the
            // soft reference was cleared, the null context fails validation and that listener gets
            // false.
            applicationInit(retryContext == null ? null : retryContext.get(), appId, retryExtra, null, retryMainProcessOnly, null);
            retryContext = null;
        } catch (Exception e) {
            Logger.e(TAG, "retry error", e);
        }
    }

    /**
     * True from the start of applicationInit until success or a reported failure resets it.
     */
    public static boolean isInitializing(){
        return initializing;
    }

    public static String getSessionFrom() {
        return sessionFrom;
    }

    public static void setSessionFrom(String sessionFrom) {
        MiAdManager.sessionFrom = sessionFrom;
    }


}
