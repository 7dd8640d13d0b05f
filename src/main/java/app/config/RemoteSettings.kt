package app.config

import android.text.TextUtils
import android.util.Log
import app.adid.AssetUtils
import app.helper.SystemInfo
import app.helper.TaskExecutor
import app.prefs.AppSettings
import app.prefs.PrefsStore
import com.google.android.gms.common.util.CollectionUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.miui.global.packageinstaller.ScanApp
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * RemoteSettings — central repository for all Firebase Remote Config parameters.
 *
 * Wraps [FirebaseRemoteConfig] with typed getters and a local [PrefsStore] fallback.
 * Default values are embedded here; values fetched from remote config are cached locally.
 */
object RemoteSettings {

    private const val TAG = "RemoteConfig"
    private const val PREFS_NAME = "firebase_config"

    // ── parameter keys ──────────────────────────────────────────────────────

    private const val KEY_AD_TEMPLATE = "adTemplate"
    private const val KEY_ADS_TAGID = "adsTagid"
    private const val KEY_AG_PROTECT_TIME = "agProtectTime"
    private const val KEY_CAROUSEL_AD_SWITCH = "carouselAdSwitch"
    private const val KEY_DELAY_KILL_DIALOG = "delayKillDialog"
    private const val KEY_DISABLE_OLD_INTERRUPT_TRACK = "disableOldInterruptTrack"
    private const val KEY_ENABLE_BG_AD_TRACK = "enableBgAdTrack"
    private const val KEY_ENABLE_CN_USER_CHECK = "enableCNUserCheck"
    private const val KEY_ENABLE_SCAN_CHECK = "enableScanCheck"
    private const val KEY_ENABLE_SCAN_DEFAULT_VALUE = "enableScanDefaultValue"
    private const val KEY_EX_ADS_TAGID = "exAdsTagid"
    private const val KEY_NO_GRAB_INSTALL_LIST = "no_grab_install_list"
    private const val KEY_OK_SPIN_CLICK_URLS = "okSpinClickUrls"
    private const val KEY_PI_BACKUP_AD_CLICK_URL = "piBackUpAdClickUrl"
    private const val KEY_PI_BACKUP_AD_CREATIVE = "piBackUpAdCreative"
    private const val KEY_PI_BUTTON_COLOR = "piButtonColor"
    private const val KEY_PI_BUTTON_LAYOUT = "piButtonLayout"
    private const val KEY_OK_SPIN_DELAY = "okSpinDelay"
    private const val KEY_PI_MEDIATION_LOAD_TIME = "piMediationLoadTime"
    private const val KEY_RSA_INSTALLERS = "rsaInstallers"
    private const val KEY_SID = "sid"
    private const val KEY_TRANS_PAGE_WAIT_TIME = "transPageWaitTime"
    private const val KEY_USE_PROTECT_TIME_IN_CTS = "useProtectTimeInCTS"

    // ── default values ───────────────────────────────────────────────────────

    private const val DEFAULT_AD_TAGID = "1.312.1.1"
    private const val DEFAULT_EX_AD_TAGID = "1.312.4.1"
    private const val DEFAULT_AG_PROTECT_TIME = 7L
    private const val DEFAULT_DELAY_KILL_DIALOG = 50L
    private const val DEFAULT_MEDIATION_LOAD_TIME = 100_000L
    private const val DEFAULT_TRANS_PAGE_WAIT_TIME = 5_000L
    private const val DEFAULT_OK_SPIN_DELAY = 3_000L
    private const val DEFAULT_NO_GRAB_INSTALL_LIST = "com.android.vending/com.xiaomi.mipicks/com.xiaomi.midrop/ru.vk.store"
    private const val DEFAULT_BACKUP_AD_CREATIVE = "https://cdn.oksp.in/img/2022/09/06/d80c5250aa77e87080d2489ee1f5a39b.png"
    private const val DEFAULT_BACKUP_AD_CLICK_URL = "https://s.oksp.in/v1/spin/tml?pid={pid}&appk={appkey}&did={did}"
    private const val DEFAULT_RSA_INSTALLERS = "com.android.vending/ru.vk.store"
    private const val DEFAULT_PI_BUTTON_COLOR = "gray"
    private const val DEFAULT_PI_BUTTON_LAYOUT = "0"
    private const val DEFAULT_OK_SPIN_CLICK_URLS =
        "[     \"https://arcade.example/game-launcher.html?c=mvsmall&key=runsausagerun&rec=2,3,7,6&desc=1&a2=0&dp=0#\",     \"https://arcade.example/game-launcher.html?c=mvsmall&key=runsausagerun&rec=2,3,7,6&desc=1&a2=0&dp=0#\",     \"https://arcade.example/game-launcher.html?c=mvsmall&key=runsausagerun&rec=2,3,7,6&desc=1&a2=0&dp=0#\" ]"

    // ── state ────────────────────────────────────────────────────────────────

    /** Java and Kotlin callers reach the getters through this field. */
    @JvmField
    val instance: RemoteSettings = this

    private var remoteConfig: FirebaseRemoteConfig? = null
    private var prefsCache: PrefsStore? = null

    // ── public API ───────────────────────────────────────────────────────────

    /**
     * Initializes the Firebase Remote Config SDK and triggers a fetch.
     */
    fun init(): RemoteSettings {
        // Only the first call creates the instance, applies settings and starts a fetch; later
        // calls just return this object.
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance()

            // The store may already exist because any typed getter creates it through ensurePrefs,
            // even before init.
            if (prefsCache == null) {
                prefsCache = PrefsStore.getInstance(PREFS_NAME)
            }

            // The minimum fetch interval is 10000 seconds, about 2.8 hours; fetches inside that
            // window are answered from Firebase's own cache.
            try {
                val settings = FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(10000)
                    .build()
                remoteConfig!!.setConfigSettingsAsync(settings)
                fetchRemoteConfig()
            } catch (e: Exception) {
                // remoteConfig is already assigned at this point, so a later init call will not
                // retry the settings or the fetch.
                e.printStackTrace()
            }
        }
        return this
    }

    // ── remote fetch callbacks ───────────────────────────────────────────────

    fun fetchRemoteConfig() {
        Log.i(TAG, "fetch remote config")
        // This must run after init; remoteConfig!! throws while the instance is still null.
        remoteConfig!!.fetchAndActivate()
            .addOnSuccessListener { onFetchSuccess(it) }
            .addOnFailureListener { onFetchFailure(it) }
    }

    /**
     * The Boolean is ignored, so the cache is rewritten after every successful fetch, even when
     * nothing new was activated.
     */
    private fun onFetchSuccess(success: Boolean) {
        Log.i(TAG, "fetch remote config successful")
        syncToPrefs()
        remoteConfig!!.activate()
    }

    private fun onFetchFailure(e: Exception) {
        Log.i(TAG, "fetch remote config failed: ${e.message}")
    }

    /** Copies all remote parameters into [PrefsStore] for offline fallback. */
    private fun syncToPrefs() {
        TaskExecutor.execute(ConfigSyncTask())
    }

    /** Replaces the local preference cache with the current remote config values, keeping the install token. */
    class ConfigSyncTask : Runnable {
        override fun run() {
            // The task exits without touching the cache if there is no editor or if the remote set
            // is empty, so an empty result never wipes cached values.
            val editor = getPrefs()!!.getEditor() ?: return
            val allParams = getRemoteConfig()!!.getAll()
            val keys = allParams.keys
            if (CollectionUtils.isEmpty(keys)) {
                return
            }

            // The install token is read before clearing so that it survives the rewrite. It is
            // written back only when it is non-empty.
            val existingInstallToken = getPrefs()!!.getString("install_token", "")
            // Clear old values; the install token is written back below
            editor.clear()

            if (!TextUtils.isEmpty(existingInstallToken)) {
                editor.putString("install_token", existingInstallToken)
            }

            // Every value is stored as a string, and the typed getters parse it back with toLong,
            // toInt or toBoolean.
            for (key in keys) {
                val value = getRemoteConfig()!!.getValue(key).asString()
                editor.putString(key, value)
            }
            editor.apply()
        }
    }

    private fun ensurePrefs() {
        if (prefsCache == null) {
            prefsCache = PrefsStore.getInstance(PREFS_NAME)
        }
    }

    // ── core remote/prefs read helpers ───────────────────────────────────────

    /** Returns a long numeric value from Firebase Remote Config, or 0 if unavailable. */
    fun getRemoteLong(key: String?): Long =
        remoteConfig?.getLong(key!!) ?: 0L

    /**
     * Returns a string value from Firebase Remote Config.
     *
     * Returns an empty string if remote config has not been initialized.
     */
    fun getRemoteString(key: String?): String =
        remoteConfig?.getString(key!!) ?: ""

    /** Returns the underlying [FirebaseRemoteConfig] instance. */
    fun getRemoteConfig(): FirebaseRemoteConfig? = remoteConfig

    /** Returns the [PrefsStore] used as local fallback cache. */
    @JvmStatic
    fun getPrefs(): PrefsStore? = prefsCache

    // ── typed config getters ─────────────────────────────────────────────────

    /** Ad template from remote config, the local cache or a bundled asset. */
    fun getAdTemplate(): String {
        if (AppSettings.getInstance().getAdsRecommendEnable() <= 0) {
            return AssetUtils.readAsset(ScanApp.getContext(), "def_ad_template_empty")
        }
        val defaultAsset = if (SystemInfo.getRegion() == "IN") {
            AssetUtils.readAsset(ScanApp.getContext(), "def_ad_template_IN")
        } else {
            AssetUtils.readAsset(ScanApp.getContext(), "def_ad_template_exclude_IN")
        }

        ensurePrefs()
        val fromServer = getRemoteString(KEY_AD_TEMPLATE)
        // The order of preference is a non-empty remote value, then the cached value, then the
        // bundled asset chosen by region.
        return if (TextUtils.isEmpty(fromServer)) prefsCache!!.getString(KEY_AD_TEMPLATE, defaultAsset) else fromServer
    }

    /** Ad tag ID. */
    fun getAdsTagid(): String {
        ensurePrefs()
        // This value is read from the cache only, so a remote change reaches it after
        // ConfigSyncTask has run.
        return prefsCache!!.getString(KEY_ADS_TAGID, DEFAULT_AD_TAGID)
    }

    /** Protection time, read from the local cache. */
    fun getAgProtectTime(): Long {
        ensurePrefs()
        // A non-numeric cached value makes toLong throw NumberFormatException. Only an empty value
        // falls back to the default of 7.
        val value = prefsCache!!.getString(KEY_AG_PROTECT_TIME, "")
        if (TextUtils.isEmpty(value)) return DEFAULT_AG_PROTECT_TIME
        return value.toLong()
    }

    /** Whether the carousel ad is enabled. */
    fun isCarouselAdSwitch(): Boolean {
        ensurePrefs()
        val value = prefsCache!!.getString(KEY_CAROUSEL_AD_SWITCH, "")
        if (TextUtils.isEmpty(value)) return false

        // toBoolean is true only for "true", ignoring case. Any other text, such as "1" or "yes",
        // gives false.
        return value.toBoolean()
    }

    /** Delay before killing the dialog. */
    fun getDelayKillDialog(): Long {
        ensurePrefs()
        val value = prefsCache!!.getString(KEY_DELAY_KILL_DIALOG, "")
        if (TextUtils.isEmpty(value)) return DEFAULT_DELAY_KILL_DIALOG
        return value.toLong()
    }

    /** Whether old interrupt ad tracking is disabled. */
    fun isDisableOldInterruptTrack(): Boolean {
        ensurePrefs()
        val value = prefsCache!!.getString(KEY_DISABLE_OLD_INTERRUPT_TRACK, "")
        // isBlank treats whitespace-only as unset. Getters that use TextUtils.isEmpty pass "  " on
        // to toBoolean instead, which gives false.
        if (value.isBlank()) return false

        return value.toBoolean()
    }

    /** Whether background ad tracking is enabled. */
    fun isEnableBgAdTrack(): Boolean {
        ensurePrefs()
        val value = prefsCache!!.getString(KEY_ENABLE_BG_AD_TRACK, "")
        // A missing or blank value means enabled here. Only an explicit non-"true" value turns it
        // off.
        if (value.isBlank()) return true

        return value.toBoolean()
    }

    /** Whether the CN user check is enabled. */
    fun isEnableCnUserCheck(): Boolean {
        ensurePrefs()
        val value = prefsCache!!.getString(KEY_ENABLE_CN_USER_CHECK, "")
        // The default is true, but a whitespace-only value is not empty and therefore gives false.
        if (TextUtils.isEmpty(value)) return true

        return value.toBoolean()
    }

    /** Whether the scan check is enabled. */
    fun isEnableScanCheck(): Boolean {
        ensurePrefs()
        val value = prefsCache!!.getString(KEY_ENABLE_SCAN_CHECK, "")
        if (value.isBlank()) return false

        return value.toBoolean()
    }

    /** Default value of the scan switch. */
    fun isEnableScanDefaultValue(): Boolean {
        ensurePrefs()
        val value = prefsCache!!.getString(KEY_ENABLE_SCAN_DEFAULT_VALUE, "")
        if (value.isBlank()) return true

        return value.toBoolean()
    }

    /** Secondary ad tag ID. */
    fun getExAdsTagid(): String {
        ensurePrefs()
        return prefsCache!!.getString(KEY_EX_ADS_TAGID, DEFAULT_EX_AD_TAGID)
    }

    /** Package names of the no-grab install list, delimited by "/". */
    fun getNoGrabInstallList(): String {
        ensurePrefs()
        val fromServer = getRemoteString(KEY_NO_GRAB_INSTALL_LIST)
        if (TextUtils.isEmpty(fromServer)) {
            return prefsCache!!.getString(KEY_NO_GRAB_INSTALL_LIST, DEFAULT_NO_GRAB_INSTALL_LIST)
        }
        return fromServer
    }

    /** Backup ad click URL template. */
    fun getPiBackupAdClickUrl(): String {
        ensurePrefs()
        val fromServer = getRemoteString(KEY_PI_BACKUP_AD_CLICK_URL)
        if (TextUtils.isEmpty(fromServer)) {
            return prefsCache!!.getString(KEY_PI_BACKUP_AD_CLICK_URL, DEFAULT_BACKUP_AD_CLICK_URL)
        }
        return fromServer
    }

    /** Backup ad creative image URL. */
    fun getBackupAdCreative(): String {
        ensurePrefs()
        val fromServer = getRemoteString(KEY_PI_BACKUP_AD_CREATIVE)
        if (TextUtils.isEmpty(fromServer)) {
            return prefsCache!!.getString(KEY_PI_BACKUP_AD_CREATIVE, DEFAULT_BACKUP_AD_CREATIVE)
        }
        return fromServer
    }

    /** Button color. */
    fun getPiButtonColor(): String {
        ensurePrefs()
        val fromServer = getRemoteString(KEY_PI_BUTTON_COLOR)
        if (TextUtils.isEmpty(fromServer)) {
            return prefsCache!!.getString(KEY_PI_BUTTON_COLOR, DEFAULT_PI_BUTTON_COLOR)
        }
        return fromServer
    }

    /** Button layout index; the larger of the remote and cached values. */
    fun getPiButtonLayout(): Int {
        ensurePrefs()
        // getLong yields 0 when remote config is uninitialised or the key is absent.
        val remote = getRemoteLong(KEY_PI_BUTTON_LAYOUT).toInt()
        val cached = prefsCache!!.getString(KEY_PI_BUTTON_LAYOUT, DEFAULT_PI_BUTTON_LAYOUT)!!.toInt()
        // The result can never drop below the cached value. For example, remote 1 and cached "3"
        // give 3. A non-integer cached string makes toInt throw.
        return maxOf(remote, cached)
    }

    /** Mediation ad load time. */
    fun getMediationLoadTime(): Long {
        ensurePrefs()
        val value = prefsCache!!.getString(KEY_PI_MEDIATION_LOAD_TIME, "")
        if (TextUtils.isEmpty(value)) return DEFAULT_MEDIATION_LOAD_TIME
        return value.toLong()
    }

    /**
     * Installer package names.
     *
     * Format: "pkg1/pkg2/..." — spaces removed, then split on "/" before returning.
     */
    fun getRsaInstallers(): Array<String> {
        ensurePrefs()
        val value = getRemoteString(KEY_RSA_INSTALLERS).let { fromRemote ->
            if (TextUtils.isEmpty(fromRemote)) prefsCache!!.getString(KEY_RSA_INSTALLERS, DEFAULT_RSA_INSTALLERS) else fromRemote
        }
        // Spaces are removed before splitting. For example, "a/ b/" becomes ["a", "b", ""], and
        // the trailing "" is then dropped.
        val parts: List<String> = "/".toRegex().split(value.replace(" ", ""))
        return if (parts.isNotEmpty()) {
            // Only trailing empties are removed. "a//b" keeps its inner "" as ["a", "", "b"], and
            // "/" gives an empty array.
            if (parts.any { it.isEmpty() }) {
                // Strip trailing empty strings
                for (i in parts.indices.reversed()) {
                    if (parts[i].isNotEmpty()) {
                        return parts.subList(0, i + 1).toTypedArray()
                    }
                }
                emptyList<String>().toTypedArray()
            } else {
                parts.toTypedArray()
            }
        } else {
            emptyList<String>().toTypedArray()
        }
    }

    /**
     * Click URLs, parsed from a JSON array of strings.
     *
     * @return parsed [List] of [String], or null if value is empty.
     */
    fun getOkSpinClickUrls(): List<*>? {
        ensurePrefs()
        // This value comes from the cache only. A stored empty string returns null rather than the
        // three-entry default.
        val json = prefsCache!!.getString(KEY_OK_SPIN_CLICK_URLS, DEFAULT_OK_SPIN_CLICK_URLS)
        if (TextUtils.isEmpty(json)) return null
        val type = Types.newParameterizedType(List::class.java, String::class.java)
        return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter<List<*>>(type)
            .fromJson(json)
    }

    /**
     * Wait time on the transition page.
     */
    fun getTransPageWaitTime(): Long {
        ensurePrefs()
        val value = prefsCache!!.getString(KEY_TRANS_PAGE_WAIT_TIME, "")
        if (TextUtils.isEmpty(value)) return DEFAULT_TRANS_PAGE_WAIT_TIME
        return value.toLong()
    }

    /** Delay in ms before the OkSpin ad is shown. */
    fun getOkSpinDelay(): Long {
        ensurePrefs()
        val value = prefsCache!!.getString(KEY_OK_SPIN_DELAY, "")
        if (TextUtils.isEmpty(value)) return DEFAULT_OK_SPIN_DELAY
        return value.toLong()
    }

    /** Whether to use the protection time in CTS. */
    fun isUseProtectTimeInCts(): Boolean {
        ensurePrefs()
        val value = prefsCache!!.getString(KEY_USE_PROTECT_TIME_IN_CTS, "")
        if (TextUtils.isEmpty(value)) return true

        return value.toBoolean()
    }

    /**
     * SID value from remote config, falling back to the local cache.
     */
    fun getSid(): String {
        // The result is an empty string when neither remote config nor the cache holds a value.
        ensurePrefs()
        return getRemoteString(KEY_SID).let { fromRemote ->
            if (TextUtils.isEmpty(fromRemote)) prefsCache!!.getString(KEY_SID, "") else fromRemote
        }
    }
}
