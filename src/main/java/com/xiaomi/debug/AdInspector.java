/*
 * Opens an ad inspector screen when a broadcast action arrives, and keeps a test mode and a chosen
 * ad network in preferences. install first builds the preference store, then sets the installed
 * flag once and posts receiver and lifecycle registration to the UI thread. startInspector fails
 * until that posted work has created the activity tracker, and it also needs a resumed activity.
 * Test mode and the chosen network are stored by key and mirrored into DspConfigManager's test
 * flag. The network list is built lazily from the default adapter class names, and any class that
 * fromClassName does not recognise is dropped.
 */
package com.xiaomi.debug;

import com.xiaomi.utils.Logger;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.internal.adapterconfig.DefaultAdapterClasses;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.utils.PreferenceHelper;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.xiaomi.miglobaladsdk.Const.*;

public class AdInspector {

    private static final String TAG_AdInspector = "AdInspector";
    /**
     * Broadcast action matched by AdInspectorReceiver; any other action is only logged.
     */
    private static final String ACTION_AD_INSPECTOR = "com.xiaomi.ad.intent.AD_INSPECTOR";
    /**
     * Preference keys; the selected network is stored by AdNetwork.displayName, not by class name.
     */
    private static final String KEY_TEST_MODE = "miadsdk_ad_inspector_test";
    private static final String KEY_SELECTED_NETWORK = "miadsdk_ad_inspector_network";

    /**
     * Exact class names matched by fromClassName; an adapter class outside this set becomes
     * "Unknown" and toNetworkList filters it out.
     */
    private static final String AD_ADAPTER_YANDEX = "com.xiaomi.mobileads.yandex.YandexAdapterConfiguration";
    private static final String AD_ADAPTER_MYTARGET = "com.xiaomi.mobileads.mytarget.MyTargetAdapterConfiguration";
    private static final String AD_ADAPTER_PANGLE = "com.xiaomi.mobileads.pangle.PangleAdapterConfiguration";
    private static final String AD_ADAPTER_UNITY = "com.xiaomi.mobileads.unity.UnityAdapterConfiguration";
    private static final String AD_ADAPTER_MI = "com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration";
    private static final String AD_ADAPTER_FACEBOOK = "com.xiaomi.mobileads.facebook.FacebookAdapterConfiguration";
    private static final String AD_ADAPTER_ADMOB = "com.xiaomi.mobileads.admob.AdmobAdapterConfiguration";
    private static final String AD_ADAPTER_APPLOVIN = "com.xiaomi.mobileads.applovin.ApplovinAdapterConfiguration";
    private static final String AD_ADAPTER_IRONSOURCE = "com.xiaomi.mobileads.ironsource.IronSourceAdapterConfiguration";
    private static final String AD_ADAPTER_ADSENSE = "com.xiaomi.mobileads.adsense.AdsenseAdapterConfiguration";

    /**
     * Raw list of AdNetwork, built on first getNetworks call and then reused.
     */
    private List networks;
    /**
     * Stays null until initStorage runs with a non-null context, so every preference-backed method
     * checks it first.
     */
    private PreferenceHelper prefs;
    /**
     * Assigned on the UI thread inside initAsync, so it can still be null just after install
     * returns.
     */
    private ActivityTracker activityTracker;

    private final AdInspectorReceiver receiver = new AdInspectorReceiver();
    private final AtomicBoolean storageInitialized = new AtomicBoolean(false);
    /**
     * Set at the start of doInstall, before the context check, and read by isTestMode,
     * startInspector and the setters.
     */
    private final AtomicBoolean installed = new AtomicBoolean(false);

    /**
     * The holder class is initialised on the first call, and JVM class initialisation makes that
     * single construction thread-safe.
     */
    public static AdInspector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AdInspector() {
    }

    /**
     * Storage must come first so that prefs exists before any setter runs; exceptions are logged
     * and not rethrown, so callers never see an install failure.
     */
    public void install(Context context) {
        try {
            initStorage(context);
            doInstall(context);
        } catch (Exception e) {
            Logger.e(TAG_AdInspector, "install failed", e);
        }
    }

    /**
     * True only when prefs exists, install has run and the stored flag is true; an unset flag
     * reads as false.
     */
    public boolean isTestMode() {
        return prefs != null && installed.get() && prefs.getBoolean(KEY_TEST_MODE, false);
    }

    boolean isInstalled() {
        return installed.get();
    }

    /**
     * Looks up the stored display name in getNetworks by exact displayName match; returns null
     * when there is no store, no stored name, or no listed network with that name.
     */
    public AdNetwork getCurrentNetwork() {
        if (prefs == null)
            return null;

        String networkName = prefs.getString(KEY_SELECTED_NETWORK, null);
        if (networkName == null)
            return null;

        List list = getNetworks();
        if (list == null)
            return null;

        for (AdNetwork adNetwork : (List<AdNetwork>) list) {
            if (TextUtils.equals(adNetwork.displayName, networkName))
                return adNetwork;
        }

        return null;
    }

    /**
     * Registration needs the application context, because lifecycle callbacks can only be
     * registered on an Application. If the caller passed an Activity, the tracker is seeded with
     * it, so isForeground can be true before the next resume.
     */
    private void initAsync(final Context context) {
        ThreadHelper.postOnUiThread(new ThrowableCaughtRunnable(TAG_AdInspector, "register failed") {
            @Override
            protected void execute() {
                Context appContext = context.getApplicationContext();
                if (!(appContext instanceof Application)) {
                    Logger.d(TAG_AdInspector, "install failed, context is not application");
                    return;
                }

                Activity activity = null;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                }

                // The tracker is created before the receiver is registered, so a broadcast handled
                // afterwards finds a non-null tracker.
                activityTracker = new ActivityTracker(activity);
                ((Application) appContext).registerActivityLifecycleCallbacks(activityTracker);
                registerEvents(appContext);
                Logger.d(TAG_AdInspector, "AdInspector version 2 init finish");
            }
        });
    }

    private void doInstall(Context context) {
        // getAndSet lets only the first caller continue, even when calls race; later calls only
        // log.
        if (installed.getAndSet(true)) {
            Logger.d(TAG_AdInspector, "install ignored, already installed");
            return;
        }

        if (context == null) {
            Logger.d(TAG_AdInspector, "install failed, context is null");
            return;
        }

        initAsync(context);
    }

    /**
     * Checks run in order (installed, tracker present, context present, foreground) and each
     * failure only logs, then the inspector activity is started.
     */
    void startInspector(Context context) {
        if (!installed.get()) {
            Logger.d(TAG_AdInspector, "start failed, not installed");
            return;
        }

        ActivityTracker tracker = activityTracker;
        if (tracker == null) {
            Logger.d(TAG_AdInspector, "start failed, internal error");
            return;
        }

        if (context == null) {
            Logger.d(TAG_AdInspector, "start failed, context is null");
            return;
        }

        if (!tracker.isForeground()) {
            Logger.d(TAG_AdInspector, "start failed, not foreground");
            return;
        }

        Intent intent = new Intent(context, AdInspectorActivity.class);
        // A context that is not an Activity, such as the one a receiver gets, needs NEW_TASK to
        // start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    private void initStorage(Context context) {
        // getAndSet makes sure the store is created at most once.
        if (context == null || storageInitialized.getAndSet(true))
            return;

        if (context.getApplicationContext() != null) {
            // The context only gates creation; the store itself comes from
            // PreferenceHelper.getMIADSDK().
            prefs = new PreferenceHelper(PreferenceHelper.getMIADSDK());
        }
    }

    /**
     * Caches the mapped list on the first call; if the default adapter set is null, the cached
     * list is empty.
     */
    List getNetworks() {
        if (networks == null) {
            networks = toNetworkList(DefaultAdapterClasses.getDefaultAdapterClasses());
        }
        return networks;
    }

    private void registerEvents(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_AD_INSPECTOR);

        // From API 34, receivers registered at runtime must state whether they are exported;
        // exported lets broadcasts from outside the app reach this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Enabling always turns DSP test mode on. Disabling turns it off only when no network is
     * selected, so with a selected network setTestMode(false) leaves DSP test mode on.
     */
    void setTestMode(boolean enabled) {
        if (prefs == null || !installed.get())
            return;

        prefs.putBoolean(KEY_TEST_MODE, enabled);

        if (enabled) {
            DspConfigManager.getInstance().setTestMode(true);
        } else if (getCurrentNetwork() == null) {
            DspConfigManager.getInstance().setTestMode(false);
        }
    }

    /**
     * Selecting a network forces DSP test mode on even when the stored test-mode flag is false.
     */
    void setNetwork(String networkName) {
        if (prefs == null || !installed.get())
            return;

        prefs.putString(KEY_SELECTED_NETWORK, networkName);
        DspConfigManager.getInstance().setTestMode(true);
    }

    /**
     * Only needs prefs, not the installed flag. DSP test mode is turned off only when isTestMode
     * is false, so clearing a network while test mode is on keeps it on.
     */
    void clearNetwork() {
        if (prefs != null) {
            prefs.putString(KEY_SELECTED_NETWORK, null);
            if (!isTestMode()) {
                DspConfigManager.getInstance().setTestMode(false);
            }
        }
    }

    /**
     * Maps each class name to an AdNetwork and keeps the recognised ones; a set holding one listed
     * adapter class and one other class gives a list of one.
     */
    private List toNetworkList(Set set) {
        List list = new ArrayList();
        if (set != null) {
            for (String className : (Set<String>) set) {
                AdNetwork adNetwork = AdNetwork.fromClassName(className);
                if (!TextUtils.equals("Unknown", adNetwork.displayName)) {
                    list.add(adNetwork);
                }
            }
        }
        return list;
    }

    private static abstract class InstanceHolder {
        private static final AdInspector INSTANCE = new AdInspector();
    }

    /**
     * Remembers the most recently resumed activity through a weak reference, so the tracker never
     * keeps an activity alive.
     */
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private WeakReference activityRef;

        private ActivityTracker(Activity activity) {
            if (activity != null) {
                activityRef = new WeakReference(activity);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume replaces the reference, so it always points at the latest foreground
            // activity.
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared on pause, so between a pause and the next resume the app counts as not in
            // the foreground.
            activityRef = null;
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        /**
         * Foreground means the referenced activity is still reachable, not finishing and not
         * destroyed.
         */
        private boolean isForeground() {
            Reference reference = activityRef;
            if (reference == null)
                return false;

            Activity activity = (Activity) reference.get();
            return activity != null && !activity.isFinishing() && !activity.isDestroyed();
        }
    }

    private static class AdInspectorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            if (ACTION_AD_INSPECTOR.equals(action)) {
                // Marks the launch as external before starting, using the receiver's context,
                // which takes the NEW_TASK path in startInspector.
                AdInspectorActivity.launchedFromApp = false;
                getInstance().startInspector(context);
            } else {
                Logger.d(TAG_AdInspector, "Unknown action: " + action);
            }
        }
    }

    /**
     * Describes one ad network: its adapter class, the name shown and stored in preferences, and
     * the placement keys from Const that belong to it.
     */
    public static class AdNetwork {
        public final String className;
        public final String displayName;
        public final boolean bidding;
        public final String[] placements;

        AdNetwork(String className, String displayName, boolean bidding, String... placements) {
            this.className = className;
            this.displayName = displayName;
            this.bidding = bidding;
            this.placements = placements;
        }

        /**
         * Cuts the placement at its first underscore before an exact comparison, so "fb_l" becomes
         * "fb" and matches a network that lists KEY_FB; a null placement or null placement list
         * gives false.
         */
        public boolean matchesPlacement(String placement) {
            if (placement == null || placements == null)
                return false;

            if (placement.contains("_")) {
                placement = placement.split("_")[0];
            }

            for (String networkPlacement : placements) {
                if (TextUtils.equals(networkPlacement, placement))
                    return true;
            }

            return false;
        }

        /**
         * Switching on a String throws NullPointerException for a null className; every case
         * passes bidding false, and an unmatched name gets "Unknown" with no placements.
         */
        static AdNetwork fromClassName(String className) {
            switch (className) {
                case AD_ADAPTER_YANDEX:
                    return new AdNetwork(className, "Yandex", false,
                            KEY_YD, KEY_YD_APP_OPEN, KEY_YD_NATIVE_BANNER,
                            KEY_YD_INTERSTITIAL, KEY_YD_REWARDED_VIDEO);

                case AD_ADAPTER_MYTARGET:
                    return new AdNetwork(className, "MyTarget", false,
                            KEY_MT, KEY_MT_BANNER, KEY_MT_NATIVE_BANNER,
                            KEY_MT_INTERSTITIAL, KEY_MT_REWARDED_VIDEO);

                case AD_ADAPTER_PANGLE:
                    return new AdNetwork(className, "Pangle", false,
                            KEY_PG, KEY_PG_APP_OPEN,
                            KEY_PG_BANNER, KEY_PG_INTERSTITIAL, KEY_PG_REWARDED_VIDEO);

                case AD_ADAPTER_UNITY:
                    return new AdNetwork(className, "Unity", false,
                            KEY_UT,
                            KEY_UT_BANNER, KEY_UT_INTERSTITIAL, KEY_UT_REWARDED_VIDEO);

                case AD_ADAPTER_MI:
                    return new AdNetwork(className, "Columbus", false,
                            KEY_MI, KEY_MI_APP_OPEN, KEY_MI_BANNER, KEY_MI_NATIVE_BANNER,
                            KEY_MI_LOCAL, KEY_MI_INTERSTITIAL, KEY_MI_REWARDED_VIDEO);

                case AD_ADAPTER_FACEBOOK:
                    return new AdNetwork(className, "Facebook", false,
                            KEY_FB, KEY_FB_BANNER, KEY_FB_NATIVE_BANNER,
                            KEY_FB_INTERSTITIAL, KEY_FB_REWARDED_VIDEO);

                case AD_ADAPTER_ADMOB:
                    return new AdNetwork(className, "AdMob", false,
                            KEY_AB, KEY_AB_APP_OPEN,
                            KEY_AB_BANNER, KEY_AB_NATIVE_BANNER,
                            KEY_AB_INTERSTITIAL, KEY_AB_REWARDED_VIDEO);

                case AD_ADAPTER_APPLOVIN:
                    return new AdNetwork(className, "Applovin", false,
                            KEY_AL, KEY_AL_APP_OPEN,
                            KEY_AL_BANNER, KEY_AL_INTERSTITIAL, KEY_AL_REWARDED_VIDEO);

                case AD_ADAPTER_IRONSOURCE:
                    return new AdNetwork(className, "IronSource", false,
                            KEY_IRS, KEY_IRS_BANNER, KEY_IRS_INTERSTITIAL, KEY_IRS_REWARDED_VIDEO);

                case AD_ADAPTER_ADSENSE:
                    return new AdNetwork(className, "AdSense", false,
                            KEY_ADSENSE_BANNER);

                default:
                    return new AdNetwork(className, "Unknown", false);
            }
        }
    }
}
