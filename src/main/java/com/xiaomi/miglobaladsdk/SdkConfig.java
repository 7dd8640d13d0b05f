/*
 * Holds process-wide SDK settings: a mutable DEBUG flag, the SDK version, package names for crash
 * monitoring, and init(), which only sets up Logger with the MEDIATION prefix.
 */
package com.xiaomi.miglobaladsdk;

import android.content.Context;

import com.xiaomi.utils.Version;

import java.util.Arrays;
import java.util.List;

import com.xiaomi.utils.Logger;

public final class SdkConfig {
	private static final String LOG_PREFIX = "MEDIATION";
	public static boolean DEBUG = false;
	static final Version SDK_VERSION = new Version(4,3,4,0);

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove throws
	 * UnsupportedOperationException.
	 */
	public static final List<String>CRASH_MONITOR_PACKAGES = Arrays.asList(
			"com.google.android.gms.ads",
			"com.facebook.ads",
			"com.miui.zeus.columbus.ad",
			"com.xiaomi.miglobaladsdk",
			"com.xiaomi.ad.mediationconfig",
			"com.xiaomi.analytics"
	);


	private SdkConfig() {
	}

	public static void init(Context context) {
		Logger.init(context, LOG_PREFIX);

	}
}
