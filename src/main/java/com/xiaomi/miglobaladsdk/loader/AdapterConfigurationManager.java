/*
 * Initializes ad network adapter configurations once the init config is available. initialize
 * either proceeds at once or registers a callback on the init notifier. Both routes reach
 * initializeWithDefaults, which merges caller-supplied class names with the filtered defaults and
 * builds per-class config maps. initializeAdapters then instantiates each class by name, starts
 * its network initialization on a background executor and registers its adapter map straight away.
 * The listener is notified once every class has been dispatched, without waiting for the
 * background work.
 */
package com.xiaomi.miglobaladsdk.loader;

import android.content.Context;

import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.SdkInitializationListener;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.remote.RemoteQueryState;
import com.xiaomi.miglobaladsdk.internal.util.AppContext;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.miglobaladsdk.internal.adapterconfig.DefaultAdapterClasses;
import com.xiaomi.miglobaladsdk.internal.adapterconfig.Preconditions;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThrowableCaughtRunnable;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;

import com.xiaomi.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Singleton class used to call initialize methods on BaseAdapterConfigurations within the SDK. This
 * class will dynamically load the correct adapters based on the adapters available within the SDK.
 */
public class AdapterConfigurationManager {

    private AdapterConfigurationManager() {
    }

    // Singleton pattern design
    private static class SingletonHolder {
        /**
         * Created lazily and thread-safely by the JVM the first time getInstance touches the
         * holder class.
         */
        private static final AdapterConfigurationManager INSTANCE = new AdapterConfigurationManager();
    }

    public static AdapterConfigurationManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Only the Columbus adapter gets a config map of its own.
     */
    private Map<String, Map<String, Object>> buildNetworkConfigs() {
        Map<String, Map<String, Object>> networkConfigs = new HashMap<String, Map<String, Object>>(3);

        Map<String, Object> columbusConfig = new HashMap<>(5);
        // Passes the lite flag and the mediation version string through to the
        // ColumbusAdapterConfiguration initializer.
        columbusConfig.put("isLite", DspConfigManager.isLite());
        columbusConfig.put("mediationVersion", "5.4.4.0");
        networkConfigs.put("com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration", columbusConfig);

        return networkConfigs;
    }

    /**
     * Called only from the executor task in initializeAdapterAsync, so initializeNetwork runs on
     * an executor thread rather than the caller's.
     */
    static private void initializeAdapter(Context context, Map<String, Map<String, Object>> networkConfigs,
            BaseAdapterConfiguration adapterConfiguration, String adapterConfigurationClass) {
        // A class with no entry (every one but Columbus) gets the ad inspector's test mode alone.
        Map<String, Object> config = networkConfigs.getOrDefault(adapterConfigurationClass,
                Collections.<String, Object>singletonMap(BaseAdapterConfiguration.IS_TEST,
                        DspConfigManager.getInstance().isTestMode()));
        adapterConfiguration.initializeNetwork(context, config);
    }

    public void initialize(Context context, Set<String> customEvents,
            final SdkInitializationListener initializationListener) {
        // With the init config already present, adapters are set up synchronously on the calling
        // thread; only the network initialization itself goes to the executor.
        if (DspConfigManager.hasInitConfig()) {
            initializeWithDefaults(context, customEvents, initializationListener);
        } else {
            // Only a weak reference is captured, so the pending callback does not keep the context
            // from being collected while the config is awaited.
            final WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);

            // Defer initialization until the init config is ready
            DspConfigManager.getInitNotifier().addCallback(
                    () -> initializeWithContext(contextWeakReference, customEvents, initializationListener));
        }
    }

    private void initializeWithContext(WeakReference<Context> contextWeakReference, Set<String> customEvents,
            SdkInitializationListener initializationListener) {
        Context context = contextWeakReference.get();
        // If the context was collected before the config arrived, AppContext.getContext() stands
        // in.
        if (context == null) {
            context = AppContext.getContext();
        }
        initializeWithDefaults(context, customEvents, initializationListener);
    }

    private void initializeWithDefaults(Context context, Set<String> adapterConfigurationClasses,
            SdkInitializationListener initializationListener) {

        // This only logs when context is null; it does not throw, so a null context continues into
        // adapter initialization.
        Preconditions.checkNotNull(context);

        Set<String> assetsDefaultAdapterClasses = DefaultAdapterClasses.getDefaultAdapterClasses();

        // The caller's set is extended in place with the defaults, so it must be mutable; with no
        // caller set, the defaults set itself is used.
        if (adapterConfigurationClasses != null) {
            adapterConfigurationClasses.addAll(assetsDefaultAdapterClasses);
        } else {
            adapterConfigurationClasses = assetsDefaultAdapterClasses;
        }

        Map<String, Map<String, Object>> networkConfigurationProviders = buildNetworkConfigs();

        initializeAdapters(context, adapterConfigurationClasses, networkConfigurationProviders,
                initializationListener);
    }

    private void initializeAdapters(final Context context, final Set<String> adapterConfigurationClasses,
            final Map<String, Map<String, Object>> networkConfigurationProviders,
            final SdkInitializationListener initializationListener) {
        if (adapterConfigurationClasses == null) {
            Logger.w("AdapterConfigurationManager", "AdapterConfigurationClasses is null");
            return;
        }
        if (networkConfigurationProviders != null && !networkConfigurationProviders.isEmpty()) {
            // Each class name is tried independently; a class that cannot be created or is skipped
            // only logs a warning and does not stop the rest.
            for (final String adapterConfigurationClass : adapterConfigurationClasses) {
                Logger.d("AdapterConfigurationManager", "adapterConfigurationClass: ", adapterConfigurationClass);
                final BaseAdapterConfiguration adapterConfiguration = Commons
                        .createObject(adapterConfigurationClass, BaseAdapterConfiguration.class);
                if (adapterConfiguration != null && !shouldSkipAdapter(adapterConfigurationClass)) {

                    initializeAdapterAsync(context, networkConfigurationProviders, adapterConfiguration,
                            adapterConfigurationClass);
                } else {
                    Logger.w("AdapterConfigurationManager", "CreateObject fail: ", adapterConfigurationClass,
                            " OR google LimitAd");
                }
            }
        }

        // Fires right after every class has been dispatched, not when the background
        // initializations finish; it also fires when the class set was empty.
        if (initializationListener != null) {
            initializationListener.onInitializationFinished();
        }
    }

    /**
     * Returns true only when limit ad tracking is enabled, RemoteQueryState reports 1, and the
     * class is not ColumbusAdapterConfiguration. Example: with tracking limited and state 1,
     * ColumbusAdapterConfiguration still initializes but every other class is skipped.
     */
    private boolean shouldSkipAdapter(String adapterConfigurationClass) {
        if (AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled()) {
            if (1 == RemoteQueryState.getState()) {
                if (!"com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration"
                        .equals(adapterConfigurationClass)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initializeAdapterAsync(final Context context,
            final Map<String, Map<String, Object>> networkConfigurationProviders,
            final BaseAdapterConfiguration adapterConfiguration, final String adapterConfigurationClass) {

        // The network initialization goes to the cached thread pool, while the registration below
        // runs at once on the current thread, so adapter classes are registered before their
        // network setup completes.
        ThreadHelper.CACHED_EXECUTOR.execute(new ThrowableCaughtRunnable("AdapterConfigurationManager",
                "initializeNetwork()") {
            @Override
            protected void execute() {
                initializeAdapter(context, networkConfigurationProviders, adapterConfiguration,
                        adapterConfigurationClass);
            }
        });

        registerAdapterClasses(adapterConfiguration);
    }

    private static void registerAdapterClasses(BaseAdapterConfiguration mAdapterConfiguration) {
        // Each key/value pair from the configuration's adapter map is forwarded to
        // MiAdManager.addAdapterClass.
        Map<String, String> adapterMap = mAdapterConfiguration.getAdapterMap();
        Iterator<Map.Entry<String, String>> iterator = adapterMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> mEntry = iterator.next();
            Logger.d("AdapterConfigurationManager", "KEY: ", mEntry.getKey(), " VALUE: ", mEntry.getValue());
            MiAdManager.addAdapterClass(mEntry.getKey(), mEntry.getValue());
        }
    }

    public interface InitCallback {
        void onReady();
    }
}
