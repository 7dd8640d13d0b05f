package com.zeus.gmc.sdk.mobileads.columbus.ad;

/**
 * Stand-in for the Columbus ad SDK's pre-load manager. It has no preLoadAdInfos, so the
 * mediation core's reflective hand-over fails and is logged as a version mismatch.
 */
public class PreAdManager {
    public static int a;
}
