/*
 * Process-wide singleton that exposes named settings as typed getters and setters over the
 * "common" PrefsStore. Most getters read storage on every call, falling back to a fixed default.
 * getGaid and getInstanceId instead cache the stored string in a field. Setters write straight
 * through to the store: int, long and string writes commit synchronously, while boolean writes go
 * through PrefsStore's asynchronous apply.
 */
package app.prefs;

import app.config.RemoteSettings;

public class AppSettings {
    private static AppSettings instance;
    private String instanceId;
    private String gaid;

    /**
     * Bound when the singleton is built, so ScanApp must already provide its app context by the
     * first getInstance call.
     */
    private PrefsStore prefs = PrefsStore.getInstance("common");

    private AppSettings() { }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Returns -1 when no value has been stored.
     */
    public int getAdsRecommendEnable() {
        return prefs.getInt("ads_recommend_enable", -1);
    }

    public int getDisplayType() {
        return prefs.getInt("display_type", 1);
    }

    public boolean isScanCheckEnabled() {
        // The fallback is asked of RemoteSettings on every call, so it follows that remote default
        // until a value is stored locally.
        return prefs.getBoolean("enableScanCheck", RemoteSettings.instance.isEnableScanDefaultValue());
    }

    public long getGoogleProtectStart() {
        return prefs.getLong("google_protect_start", 0);
    }

    public String getGaid() {
        // Storage is re-read while the cache is null or still equals the fallback string, so a
        // gaid saved later is picked up. Once any other value is cached, later setGaid calls are
        // no longer seen.
        if (gaid == null ||
                "00000000-0000-0000-0000-000000000000".equals(gaid)) {
            gaid = prefs.getString("gaid_local_saved", "00000000-0000-0000-0000-000000000000");
        }
        return gaid;
    }

    public String getInstanceId() {
        // The cache is re-read from storage while it is null or still equals the empty fallback.
        // setInstanceId does not refresh this field.
        if (instanceId == null || instanceId.isEmpty()) {
            instanceId = prefs.getString("instance_id_saved", "");
        }
        return instanceId;
    }

    public long getLastRevokeTime() {
        return prefs.getLong("last_revoke_time", 0);
    }

    public int getMoreAppDisplayType() {
        return prefs.getInt("more_app_display_type", 1);
    }

    public long getPreloadType() {
        return prefs.getLong("preloadType", 0);
    }

    public int getScanTime() {
        return prefs.getInt("scan_time", 6);
    }

    public String getRequestUuid() {
        return prefs.getString("request_uuid", "");
    }

    public boolean hasAgreeDonotReport() {
        return prefs.getBoolean("has_agree_donot_report", false);
    }

    public void setHasAgreeDonotReport(boolean hasAgreeDonotReport) {
        prefs.putBoolean("has_agree_donot_report", hasAgreeDonotReport);
    }

    public void setGoogleProtectStart(long googleProtectStart) {
        prefs.putLong("google_protect_start", googleProtectStart);
    }
    
    /**
     * Writes only to storage and leaves the cached gaid field as it is.
     */
    public void setGaid(String gaid) {
        prefs.putString("gaid_local_saved", gaid);
    }

    public void setInstanceId(String instanceId) {
        prefs.putString("instance_id_saved", instanceId);
    }

    /**
     * Stores the current wall-clock time in milliseconds; callers cannot pass a time.
     */
    public void setLastRevokeTime() {
        prefs.putLong("last_revoke_time", System.currentTimeMillis());
    }

    public void setPreloadType(long loadType) {
        prefs.putLong("preloadType", loadType);
    }

    public void setAdsRecommendEnable(int enable) {
        prefs.putInt("ads_recommend_enable", enable);
    }

    public void setDisplayType(int displayType) {
        prefs.putInt("display_type", displayType);
    }

    public void setScanCheckEnabled(boolean enableScanCheck) {
        prefs.putBoolean("enableScanCheck", enableScanCheck);
    }

    public void setMoreAppDisplayType(int moreAppDisplayType) {
        prefs.putInt("more_app_display_type", moreAppDisplayType);
    }

    public void setScanTime(int scanTime) {
        prefs.putInt("scan_time", scanTime);
    }

    public void setRequestUuid(String requestUuid) {
        prefs.putString("request_uuid", requestUuid);
    }
}
