/*
 * Lets an app turn the ad SDK's debug logging and its staging mediation config on or off at run
 * time by sending a broadcast. register() adds one shared receiver, at most once per process, on
 * MiAdManager.getContext() for the four actions in DebuggerConstants, so that context has to be
 * available before it is called. onReceive either switches the debug flags of DebugConfig, Logger,
 * AnalyticsSdkConfig, CrashMonitor and OkHttpClientHolder together, or moves
 * MediationConfigProxySdk between staging and normal and then reloads configs on the IO thread.
 */
package com.xiaomi.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.internal.core.DebugConfig;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.config.StyleConfigRequest;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.config.mediationconfig.OkHttpClientHolder;
import com.xiaomi.utils.BackgroundThread;
import com.xiaomi.utils.Base64Decoder;
import com.zeus.gmc.sdk.mobileads.msa.analytics.util.AnalyticsSdkConfig;

import com.xiaomi.utils.Logger;

import crash.CrashMonitor;

/**
 * This class is to turn on/off the ad-sdk debug logs and the staging config.
 * When we received the broadcast with the intent, we will turn on/off the debug logs.
 * <pre>
 * To turn ad sdk logs on, you need :
 * <code>
 *     Intent intent = new Intent("com.xiaomi.ad.intent.DEBUG_ON");
 *     sendBroadcast(intent);
 * </code>
 *
 * To turn ad sdk logs off, you need :
 * <code>
 *     Intent intent = new Intent("com.xiaomi.ad.intent.DEBUG_OFF");
 *     sendBroadcast(intent);
 * </code>
 * </pre>
 */
public final class Debugger {
	private static final String TAG = "Debugger";

	/**Only register once */
	private static volatile boolean sIsRegistered = false;

	/**
	 * 接受广播以打开/关闭 debug log 或 staging 配置
	 */
	private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			try {
				final String action = intent.getAction();
				Logger.i(TAG, "action = " + action);
				// Debug on and debug off each touch the same five components, so they stay in
				// step.
				if (DebuggerConstants.DEBUGGER_INTENT_DEBUG_ON.equals(action)) {
					DebugConfig.debugEnabled = true;
					Logger.setDebug(true);
					// Logger.setDebug is called again with the boolean value of a system property,
					// which is false when the property is unset. The other four components stay
					// switched on whatever that value is.
					Logger.setDebug(SystemProperties.getBoolean(Base64Decoder.decode("ZGVidWcuYWQuc0xvZw=="), false));
					AnalyticsSdkConfig.setDebug(true);
					CrashMonitor.getInstance().setDebug(true);
					OkHttpClientHolder.setLogEnabled(true);
				} else if (DebuggerConstants.DEBUGGER_INTENT_DEBUG_OFF.equals(action)) {
					DebugConfig.debugEnabled = false;
					Logger.setDebugOff();
					AnalyticsSdkConfig.setDebug(false);
					CrashMonitor.getInstance().setDebug(false);
					OkHttpClientHolder.setLogEnabled(false);
				} else if (DebuggerConstants.DEBUGGER_INTENT_STAGING_ON.equals(action)){
					// The staging switch happens on the receiver thread before the reload is
					// posted, so the background work always starts after it.
					MediationConfigProxySdk.setStaging();
					BackgroundThread.postOnIOThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The DSP and style configs load only with a non-null context,
                                    // and init gets the application context.
                                    if (context != null) {
                                        DspConfigManager.getInstance().init(context.getApplicationContext());
                                        DspConfigManager.getInstance().loadConfig(true);
                                        StyleConfigRequest.getInstance().initStyleConfig();
                                    }
                                }
                            });

				} else if (DebuggerConstants.DEBUGGER_INTENT_STAGING_OFF.equals(action)){
					// Leaving staging reloads only the DSP config, not the style config, and
					// passes the receiver's context unchanged.
					MediationConfigProxySdk.setStagingOff();

					BackgroundThread.postOnIOThread(
							new Runnable() {
								@Override
								public void run() {
									DspConfigManager.getInstance().init(context);
									DspConfigManager.getInstance().loadConfig(true);
								}
							});

				} else {
					// Reached only if an action outside the four filtered ones is delivered. It
					// logs through android.util.Log instead of Logger.
					Log.w(TAG, "Unknown action: " + action);
				}
			} catch (Throwable throwable) {
				// Never throw exceptions in {@link BroadcastReceiver#onReceive}
			}
		}
	};

	private Debugger() {
	}

	/**
	 * Register only once, for debug use
	 */
	public synchronized static void register() {
		if (sIsRegistered) {
			return;
		}
		// The flag is set before registerReceiver runs, so if registration throws, later calls
		// return early and do not retry.
		sIsRegistered = true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DebuggerConstants.DEBUGGER_INTENT_DEBUG_OFF);
		intentFilter.addAction(DebuggerConstants.DEBUGGER_INTENT_DEBUG_ON);
		intentFilter.addAction(DebuggerConstants.DEBUGGER_INTENT_STAGING_ON);
		intentFilter.addAction(DebuggerConstants.DEBUGGER_INTENT_STAGING_OFF);

		// From Android 14 a receiver registered at run time for non-system broadcasts must state
		// its export flag. RECEIVER_EXPORTED lets broadcasts sent from outside the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			MiAdManager.getContext().registerReceiver(RECEIVER, intentFilter, Context.RECEIVER_EXPORTED);
		} else {
			MiAdManager.getContext().registerReceiver(RECEIVER, intentFilter);
		}
	}
}
