/*
 * Keeps a manager's load options in one string-keyed map that loaders read back through typed
 * getters. setExposeExtra and getExposeExtra share this object's lock, while the extra object and
 * the config string are plain fields set beside the map.
 */
package com.xiaomi.miglobaladsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The extras a manager hands to its loaders, keyed as BaseNativeAd's KEY_ constants; the getters
 * read them back with their types.
 */
public class AdLoadParams {
    /**
     * Keyed by the string constants; a second put for the same key replaces the first value.
     */
    private final Map<String, Object> extras = new HashMap<>();
    private Object extraObject;
    private String configBeanExtra;

    public synchronized void setExposeExtra(String key, Object value) {
        extras.put(key, value);
    }

    public synchronized Object getExposeExtra(String key) {
        return extras.get(key);
    }

    /**
     * Only a stored Boolean.TRUE counts, so a missing key, null, false or a non-Boolean value such
     * as the string "true" all give false.
     */
    private boolean flag(String key) {
        return Boolean.TRUE.equals(getExposeExtra(key));
    }

    public void setExtraObject(Object object) {
        extraObject = object;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    public void setConfigBeanExtra(String extra) {
        configBeanExtra = extra;
    }

    public String getConfigBeanExtra() {
        return configBeanExtra;
    }

    /**
     * Each boolean getter reads its key through flag, so an option that was never set means off.
     */
    public boolean getIsAdaptiveBanner() {
        return flag("is_adaptivebanner");
    }

    public boolean getReportShowIgnoreView() {
        return flag("report_show_ignore_view");
    }

    /**
     * Object getters hand back the stored value uncast, or null when the key was never set.
     */
    public Object getExceptPackages() {
        return getExposeExtra("except_packages");
    }

    public boolean isInstreamVideo() {
        return flag("is_instream");
    }

    public boolean isAudioAd() {
        return flag("is_audio");
    }

    public boolean isBannerAd() {
        return flag("is_banner");
    }

    public Object getContainerView() {
        return getExposeExtra("ad_container_view");
    }

    public Object getContainerWidth() {
        return getExposeExtra("container_width");
    }

    public Object getContainerHeight() {
        return getExposeExtra("container_height");
    }

    public Object getAdLoadingView() {
        return getExposeExtra("ad_loading_view");
    }

    public boolean getWebViewBannerSupported() {
        return flag("support_webview");
    }

    public Object getAdSizes() {
        return getExposeExtra("banner_ad_sizes");
    }

    public Object getLauncherActivity() {
        return getExposeExtra("launcher_activity");
    }

    public Object getAudioType() {
        return getExposeExtra("audio_type");
    }

    public Object getMediaAspectRatio() {
        return getExposeExtra("native_media_aspect_ratio");
    }

    public Object getImgWidth() {
        return getExposeExtra("imgWidthFromMedia");
    }

    public Object getMediaExplds() {
        return getExposeExtra("mediaExplds");
    }

    /** Drops the extras, which may hold the app's views. */
    public synchronized void onDestory() {
        // After this every map getter reads null or false until the extras are set again.
        extras.clear();
        extraObject = null;
    }
}
