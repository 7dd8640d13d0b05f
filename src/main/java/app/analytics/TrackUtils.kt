/*
 * Builds flat key-value maps for analytics events and hands each to PubSubUtils.publishEvent under
 * a fixed event name, usually dropping optional arguments rather than sending them as null. One
 * path differs: trackRsaLoadWithCode checks a remote switch, the package and the install state. It
 * then moves to TaskExecutor, where it assembles a device-profile map, publishes that request as
 * its own event and posts the map as JSON to a resolved endpoint. Helpers for network type,
 * system-package detection and null-skipping inserts support these builders, and the object keeps
 * no state of its own.
 */
package app.analytics

import android.os.BaseBundle
import android.text.TextUtils
import android.util.Log
import app.analytics2.DebugFlags
import app.analytics2.PrivacyUtils
import app.config.RemoteSettings
import app.helper.InstallReceiverUtils
import app.helper.LogUtils
import app.helper.NetUtil
import app.helper.NetworkUtils
import app.helper.PackageUtils
import app.helper.SystemInfo
import app.prefs.AppSettings
import app.helper.TaskExecutor
import com.miui.global.packageinstaller.ScanApp
import com.miui.global.packageinstaller.compat.PackageManagerCompat
import com.google.gson.Gson
import app.api.ApiEndpoints

object TrackUtils {
    @JvmStatic
    fun trackDevError(event: String, errorMsg: String?) {
        val hashMap: HashMap<String, Any> = HashMap()
        if (!TextUtils.isEmpty(event)) {
            hashMap["dev_key"] = event
        }
        if (errorMsg != null) {
            // Messages are capped at 100 characters, so a 250-character message is sent as its
            // first 100 characters; shorter ones go unchanged.
            hashMap["error_msg"] = if (errorMsg.length > 100) errorMsg.substring(0, 100) else errorMsg
        }
        PubSubUtils.publishEvent("dev_track", hashMap)
    }

    @JvmStatic
    fun trackGrabFail(pkgName: String, versionCode: Int, failReason: Int) {
        val hashMap: HashMap<String, Any> = HashMap()
        if (!TextUtils.isEmpty(pkgName)) {
            hashMap["page_package_name"] = pkgName
        }
        // Zero is treated as unknown and left out, so only non-zero codes are sent.
        if (versionCode != 0) {
            hashMap["version_code"] = versionCode
        }
        hashMap["fail_reason"] = failReason
        PubSubUtils.publishEvent("grab_fail", hashMap)
    }

    @JvmStatic
    fun trackPageExposure(
        curPage: String?,
        launchPkg: String?,
        pkgName: String?,
        oldVersionCode: Int,
        versionCode: Int
    ) {
        val hashMap: HashMap<String, Any> = HashMap()
        putIfNotNull(hashMap, "cur_page_type", curPage)
        putIfNotNull(hashMap, "launch_pkg", launchPkg)
        putIfNotNull(hashMap, "page_package_name", pkgName)
        // Both version codes are non-null Ints, so putIfNotNull always stores them, zero included,
        // unlike trackGrabFail.
        putIfNotNull(hashMap, "old_version_code", oldVersionCode)
        putIfNotNull(hashMap, "version_code", versionCode)
        // Reads the channel key from another installed package's manifest metadata; when the
        // metadata or the key is missing, the field is sent as an empty string rather than
        // skipped.
        val metaData: BaseBundle? = PackageManagerCompat.getMetaDataFromOtherPackage(
            "com.xiaomi.mipicks",
            ScanApp.getAppContext()
        )
        putIfNotNull(
            hashMap,
            "ga_channel_key",
            metaData?.getString("channel_key") ?: ""
        )
        PubSubUtils.publishEvent("page_exposure", hashMap)
    }

    @JvmStatic
    fun trackItemClick(curPage: String, item: String, launchPkg: String, pkgName: String) {
        val hashMap: HashMap<String, Any> = HashMap()
        // curPage is always sent, even when empty, while the other three fields are skipped when
        // null or empty.
        hashMap["cur_page_type"] = curPage
        if (!TextUtils.isEmpty(item)) {
            hashMap["item_type"] = item
        }
        if (!TextUtils.isEmpty(launchPkg)) {
            hashMap["launch_pkg"] = launchPkg
        }
        if (!TextUtils.isEmpty(pkgName)) {
            hashMap["page_package_name"] = pkgName
        }
        PubSubUtils.publishEvent("item_click", hashMap)
    }

    @JvmStatic
    fun trackItemClickResult(
        curPage: String?,
        itemType: String?,
        launchPkg: String?,
        pkgName: String?,
        result: Int?
    ) {
        // Publishes under the same item_click event as trackItemClick and adds an optional result;
        // each field is skipped only when null, so empty strings are still sent.
        val hashMap: HashMap<String, Any> = HashMap()
        if (curPage != null) {
            hashMap["cur_page_type"] = curPage
        }
        if (itemType != null) {
            hashMap["item_type"] = itemType
        }
        if (launchPkg != null) {
            hashMap["launch_pkg"] = launchPkg
        }
        if (pkgName != null) {
            hashMap["page_package_name"] = pkgName
        }
        if (result != null) {
            hashMap["result"] = result
        }
        PubSubUtils.publishEvent("item_click", hashMap)
    }

    @JvmStatic
    fun trackItemClickWithExtras(itemType: String, extras: Map<String, Any>?) {
        val hashMap: HashMap<String, Any> = HashMap()
        if (!TextUtils.isEmpty(itemType)) {
            hashMap["item_type"] = itemType
        }
        if (extras != null) {
            // Extras are copied after item_type, so an extras entry keyed item_type overwrites it.
            hashMap.putAll(extras)
        }
        PubSubUtils.publishEvent("item_click", hashMap)
    }

    @JvmStatic
    fun trackKillInstallDialog(result: Int, duration: Long, openWith: String?, pkgName: String?) {
        val hashMap: HashMap<String, Any> = HashMap()
        hashMap["result"] = result
        hashMap["duration"] = duration
        // A null or empty openWith falls back to "android", so open_with is always present.
        var defaultParam: String? = "android"
        if (!openWith.isNullOrEmpty()) {
            defaultParam = openWith
        }
        hashMap["open_with"] = defaultParam!!
        if (pkgName != null) {
            hashMap["page_package_name"] = pkgName
        }
        PubSubUtils.publishEvent("kill_install_dialog", hashMap)
    }

    @JvmStatic
    fun trackRsaLoad(pkgName: String?, triggerSource: String?) {
        // Delegates with triggerSourceCode 0, which requestMilengine treats as absent and omits.
        trackRsaLoadWithCode(pkgName, triggerSource)
    }

    @JvmStatic
    fun trackRsaLoadWithCode(pkgName: String?, triggerSource: String?, triggerSourceCode: Int = 0) {
        // Three gates run in order on the calling thread: the remote switch, the system-package
        // check (a null name also stops here) and the install state. Work is queued only if all
        // three pass.
        if (!RemoteSettings.isEnableBgAdTrack()) {
            return
        }
        if (isSystemPackage(pkgName)) {
            LogUtils.logDebug("TrackUtils", "no need track, packageName = $pkgName")
            return
        }
        if (!InstallReceiverUtils.isInstallState()) {
            LogUtils.logDebug("TrackUtils", "no need track, install mode is update.")
            return
        }
        // The network request runs on TaskExecutor, so callers never block on it.
        TaskExecutor.execute(Runnable { trackRsaLoadAsync(pkgName, triggerSource, triggerSourceCode) })
    }

    @JvmStatic
    private fun trackRsaLoadAsync(pkgName: String?, triggerSource: String?, triggerSourceCode: Int) {
        // Catches Throwable so that any failure of the request on the executor thread is only
        // logged and never escapes the task.
        try {
            requestMilengine(pkgName, triggerSource, triggerSourceCode)
        } catch (e: Throwable) {
            Log.e("TrackUtils", "trackRsaLoadAdAsync failed, pkgName=$pkgName", e)
        }
    }

    @JvmStatic
    private fun logMilengineRequest(pkgName: String?, triggerSource: String?, triggerSourceCode: Int) {
        val hashMap: HashMap<String, Any> = HashMap()
        if (pkgName != null) {
            hashMap["page_package_name"] = pkgName
        }
        if (!TextUtils.isEmpty(triggerSource)) {
            // isEmpty returned false, so triggerSource is non-null here and the assertion holds.
            hashMap["trigger_source"] = triggerSource!!
        }
        hashMap["trigger_source_code"] = triggerSourceCode
        PubSubUtils.publishEvent("milengine2_request", hashMap)
    }

    @JvmStatic
    fun trackPageEnd(
        curPage: String?,
        launchPkg: String?,
        extras: HashMap<String, Any>?
    ) {
        // Without a page type, nothing is published.
        if (curPage == null) {
            return
        }
        val params: HashMap<String, Any> = HashMap()
        params["cur_page_type"] = curPage
        if (launchPkg != null) {
            params["launch_pkg"] = launchPkg
        }
        // Extras are copied last, so they can override cur_page_type or launch_pkg.
        if (extras != null && !extras.isEmpty()) {
            params.putAll(extras)
        }
        PubSubUtils.publishEvent("page_end", params)
    }

    @JvmStatic
    fun trackPageExposureWithExtras(
        curPage: String?,
        launchPkg: String?,
        extras: HashMap<String, Any>?
    ) {
        // Mirrors trackPageEnd but publishes page_exposure; extras again override the earlier
        // keys.
        if (curPage == null) {
            return
        }
        val params: HashMap<String, Any> = HashMap()
        params["cur_page_type"] = curPage
        if (launchPkg != null) {
            params["launch_pkg"] = launchPkg
        }
        if (extras != null && !extras.isEmpty()) {
            params.putAll(extras)
        }
        PubSubUtils.publishEvent("page_exposure", params)
    }

    @JvmStatic
    private fun requestMilengine(pkgName: String?, triggerSource: String?, triggerSourceCode: Int) {
        // The map allows nullable values because pkg and several device lookups may be null. The
        // ifa entry carries the stored advertising id only when personalized ads are enabled;
        // otherwise it is an empty string.
        val map: MutableMap<String?, Any?> = mutableMapOf(
            "pkg" to pkgName,
            "ua" to SystemInfo.getUserAgent(),
            "make" to "Acme",
            "model" to SystemInfo.getMarketName(),
            "language" to SystemInfo.getLanguage2(),
            "os" to "android",
            "osv" to SystemInfo.getOsIncremental(),
            "connectiontype" to getNetworkType(),
            "ifa" to if (PrivacyUtils.isPersonalizedAdEnabled) AppSettings.getInstance().gaid else "",
            "geo" to SystemInfo.getRegion(),
            "version" to "392",
            "clientType" to "PI"
        )
        if (!TextUtils.isEmpty(triggerSource)) {
            map["triggerSource"] = triggerSource
        }
        // A code of 0 is treated as absent and not sent.
        if (triggerSourceCode != 0) {
            map["triggerSourceCode"] = triggerSourceCode.toString()
        }
        map["install_mode"] = InstallReceiverUtils.getAppState()
        // The request is published as an analytics event before the HTTP post, so it is recorded
        // even if the post then fails.
        logMilengineRequest(pkgName, triggerSource, triggerSourceCode)
        val url = ApiEndpoints.resolve("https://api.tracking.example/system/raw/milengine2")
        val postJson: String? = NetUtil.postJson(map, url, true)
        // The URL, body and response are printed only when the debug flag is on.
        if (DebugFlags.debugEnabled) {
            Log.d("PI-NetUtil", "request url = $url")
            Log.d("PI-NetUtil", "request body = ${Gson().toJson(map)}") // GSON json obj to str
            Log.d("PI-NetUtil", "track resp = $postJson")
        }
    }

    @JvmStatic
    fun trackInstallInterception(openWith: String?, pkgName: String, interruptResult: String) {
        // A remote switch can turn this event off; the summary variant below has no such switch.
        if (RemoteSettings.isDisableOldInterruptTrack()) {
            return
        }

        val hashMap: HashMap<String, Any?> = HashMap()
        val openWithOrDefault = if (openWith.isNullOrEmpty()) "android" else openWith
        hashMap["open_with"] = openWithOrDefault
        hashMap["page_package_name"] = pkgName
        hashMap["result"] = interruptResult
        PubSubUtils.publishEvent("install_interception", hashMap)
    }

    @JvmStatic
    fun trackInstallInterceptionSummary(
        openWith: String?, pkgName: String, interruptMask: Int, interruptReasons: String
    ) {
        val hashMap: HashMap<String, Any?> = HashMap()
        val openWithOrDefault = if (openWith.isNullOrEmpty()) "android" else openWith
        hashMap["open_with"] = openWithOrDefault
        hashMap["page_package_name"] = pkgName
        hashMap["interrupt_mask"] = interruptMask
        hashMap["interrupt_reasons"] = interruptReasons
        PubSubUtils.publishEvent("install_interception_summary", hashMap)
    }

    @JvmStatic
    fun trackSecurityTrigger(openWith: String?, pkgName: String?) {
        val hashMap: HashMap<String, Any?> = HashMap()
        val openWithOrDefault = if (openWith.isNullOrEmpty()) "android" else openWith
        hashMap["open_with"] = openWithOrDefault
        if (pkgName != null) {
            hashMap["page_package_name"] = pkgName
        }
        PubSubUtils.publishEvent("security_trigger", hashMap)
    }

    fun trackApplicationLaunch(actionType: String, pkgName: String, launchPkg: String) {
        val hashMap: HashMap<String, Any?> = HashMap()
        hashMap["action_type"] = actionType
        hashMap["launch_pkg"] = launchPkg
        hashMap["page_package_name"] = pkgName
        PubSubUtils.publishEvent("application_launch", hashMap)
    }

    /**
     * Each field is skipped only when null; trackOpenScan below builds the same map for a
     * different event name.
     */
    fun trackOpenScanFail(pkgName: String?, openWith: String?, openFrom: String?) {
        val hashMap: HashMap<String, Any?> = HashMap()
        if (pkgName != null) {
            hashMap["page_package_name"] = pkgName
        }
        if (openWith != null) {
            hashMap["open_with"] = openWith
        }
        if (openFrom != null) {
            hashMap["open_from"] = openFrom
        }
        PubSubUtils.publishEvent("open_scan_fail", hashMap)
    }

    fun trackOpenScan(pkgName: String?, openWith: String?, openFrom: String?) {
        val hashMap: HashMap<String, Any?> = HashMap()
        if (pkgName != null) {
            hashMap["page_package_name"] = pkgName
        }
        if (openWith != null) {
            hashMap["open_with"] = openWith
        }
        if (openFrom != null) {
            hashMap["open_from"] = openFrom
        }
        PubSubUtils.publishEvent("open_scan", hashMap)
    }

    @JvmStatic
    private fun getNetworkType(): String {
        // With no connection, "-1" is returned before the type name is consulted. Otherwise names
        // map to codes, for example "WIFI" gives "1" and "5G" gives "6", while any unmatched name
        // gives "5".
        if (!NetworkUtils.isNetworkConnected(ScanApp.getAppContext())) {
            return "-1"
        }
        return when (NetworkUtils.getNetworkTypeName()) {
            "2G" -> "2"
            "3G" -> "3"
            "4G" -> "4"
            "5G" -> "6"
            "WIFI" -> "1"
            else -> "5"
        }
    }

    private fun isSystemPackage(packageName: String?): Boolean {
        // A null name counts as a system package, so trackRsaLoadWithCode never tracks it.
        if (packageName == null) {
            return true
        }
        val prefixes: Array<String> =
            arrayOf("com.android.", "com.google.", "com.example.", "android.")
        // The bound 3 covers all four prefixes by index. For example, "com.google.foo" matches at
        // index 1 and returns true without calling PackageUtils.isSystemApp.
        for (i in 0..3) {
            if (packageName.startsWith(prefixes[i])) {
                return true
            }
        }
        return PackageUtils.isSystemApp(packageName)
    }

    private fun putIfNotNull(
        map: HashMap<String, Any>?, key: String, value: Any?
    ) {
        // A null map or a null value is skipped without error.
        if (map != null && value != null) {
            map[key] = value
        }
    }
}
