/*
 * Builds and starts intents for an app market package and for this app's own scan and risk-dialog
 * screens, and also builds a privacy authorization dialog intent. isMarketAvailable works out
 * availability once, then caches it together with the market version. launchMarketAppDetail and
 * isMarketVersionSupported check that cached value before they act. Most launch helpers catch
 * exceptions from startActivity and log them instead of throwing.
 */
package app.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.analytics.TrackUtils
import com.miui.global.packageinstaller.JoinActivity
import com.miui.global.packageinstaller.ScanApp
import com.miui.global.packageinstaller.activity.RiskDialogActivity
import com.miui.global.packageinstaller.activity.ScanActivity
import com.miui.global.packageinstaller.utils.ReflectUtil
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 文件作用：MiPicks 启动工具类，用于检查可用性并构造 Intent。
 */
object MarketIntents {
    /**
     * Null until the first isMarketAvailable call; after that it keeps that first answer, because
     * nothing shown here resets it.
     */
    private var marketAvailable: AtomicBoolean? = null
    /**
     * Stays 0 unless the first availability check found a handler for the market URI.
     */
    private var marketVersion: Int = 0

    @JvmStatic
    fun getPrivacyAuthorizationIntent(
        key: String?,
        time: String?,
        msg: String?,
        negButton: String?,
        posButton: String?,
    ): Intent? {
        var intent: Intent? = null
        try {
            val action = ReflectUtil.getStaticField(
                Class.forName("android.provider.MiuiSettings\$Privacy"),
                "ACTION_PRIVACY_AUTHORIZATION_DIALOG",
                String::class.java,
            ) as String?
            Log.d("IntentUtil", "action = $action")
            // Uses a literal action when the reflected constant is null or empty; if the class
            // lookup throws, the catch leaves intent null.
            intent = if (TextUtils.isEmpty(action)) {
                Intent("miui.intent.action.PRIVACY_AUTHORIZATION_DIALOG")
            } else {
                Intent(action)
            }
            intent.putExtra("key", key)
            intent.putExtra("msg", msg)
            intent.putExtra("negButton", negButton)
            // Sends the default locale in its toString form, for example en_US.
            intent.putExtra("language", Locale.getDefault().toString())
        } catch (e: Exception) {
            Log.e("IntentUtil", "getPrivacyAuthorizationDialogIntent error ", e)
        }
        return intent
    }

    @JvmStatic
    fun isMarketAvailable(context: Context): Boolean {
        if (marketAvailable == null) {
            val url = StringBuilder("mimarket://home")
                .append("?ref=")
                .append("packageinstallerscan")
                .toString()
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            val available = try {
                context.packageManager.queryIntentActivities(intent, 0).size > 0
            } catch (_: Exception) {
                false
            }
            // When LocaleManager reports mainland China, the market is reported unavailable even
            // if it resolves, although marketVersion is still read below.
            marketAvailable = if (available && LocaleManager.getInstance().isChineseMainland) {
                AtomicBoolean(false)
            } else {
                AtomicBoolean(available)
            }
            if (available) {
                marketVersion = PackageUtils.getVersionCode(ScanApp.getApplication(), "com.xiaomi.mipicks")
            }
        }
        // Later calls skip the query and return the cached value, whatever context is passed.
        return marketAvailable!!.get()
    }

    @JvmStatic
    fun getMarketVersion(): Int = marketVersion

    @JvmStatic
    fun launchMarketAppDetail(context: Context, url: String?) {
        // Does nothing when the market is unavailable or TextUtil reports the URL empty;
        // setPackage then limits the URI to the market package.
        if (!isMarketAvailable(context) || TextUtil.isEmptyText(url)) return
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = Uri.parse(url)
        Log.d("IntentUtil", "uri=$uri")
        intent.data = uri
        intent.setPackage("com.xiaomi.mipicks")
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("IntentUtil", "launchMarketAppDetail error:", e)
        }
    }

    fun openMarketPermission(context: Context, appId: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage("com.xiaomi.mipicks")
            // Only ActivityNotFoundException is caught here, so any other startActivity failure
            // reaches the caller.
            intent.data = Uri.parse("mimarket://permission?appId=$appId&ref=pi_grab_permission_v2")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun openMarketHome(context: Context) {
        val intent = Intent().apply {
            setPackage("com.xiaomi.mipicks")
            // Unlike launchMarketAppDetail, this skips the availability check and relies on the
            // catch when the package is missing.
            data = Uri.parse("mimarket://home?ref=pi_result_moreApps_v2")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun startScanActivity(
        context: Context,
        installerPkgName: String?,
        pkgName: String?,
        viaJoin: Boolean = false,
        openFrom: String? = null,
        isReplaced: Boolean? = null,
    ) {
        Log.i("IntentUtil", "startScanActivity viaJoin=$viaJoin, openFrom=$openFrom")
        try {
            // With viaJoin set, the launch goes through JoinActivity instead of ScanActivity; both
            // get the same extras.
            val cls = if (viaJoin) JoinActivity::class.java else ScanActivity::class.java
            val intent = Intent().apply {
                putExtra("pkgname", pkgName)
                putExtra("installerPkgName", installerPkgName)
                // When isReplaced is null the extra is left out entirely, rather than sent as
                // false.
                if (isReplaced != null) putExtra("isReplaced", isReplaced)
                setClass(context, cls)
                // MULTIPLE_TASK together with NEW_TASK starts a fresh task on every call instead
                // of reusing an existing one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            }
            context.startActivity(intent)
            // Tracked only after startActivity returns; a throw skips this and records
            // trackOpenScanFail instead. openFrom goes only to tracking, not into the intent.
            TrackUtils.trackOpenScan(pkgName, installerPkgName, openFrom)
        } catch (e: Exception) {
            Log.e("IntentUtil", e.toString())
            TrackUtils.trackOpenScanFail(pkgName, installerPkgName, openFrom)
        }
    }

    @JvmStatic
    fun startScanActivitySimple(
        context: Context,
        installerPkgName: String?,
        pkgName: String?,
        viaJoin: Boolean,
        openFrom: String?,
    ) {
        // Passes isReplaced as null, so the screen started here never gets that extra.
        startScanActivity(context, installerPkgName, pkgName, viaJoin, openFrom)
    }

    @JvmStatic
    fun startRiskDialog(
        context: Context,
        installerPkgName: String?,
        pkgName: String?,
        openFrom: String,
        isReplaced: Boolean? = null,
    ) {
        try {
            val intent = Intent().apply {
                putExtra("pkgname", pkgName)
                putExtra("installerPkgName", installerPkgName)
                // Unlike in startScanActivity, openFrom travels inside the intent.
                putExtra("openFrom", openFrom)
                if (isReplaced != null) putExtra("isReplaced", isReplaced)
                setClass(context, RiskDialogActivity::class.java)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("IntentUtil", e.toString())
        }
    }

    fun isMarketVersionSupported(context: Context): Boolean {
        // Uses the cached availability, but reads the version code fresh rather than using
        // marketVersion.
        if (!isMarketAvailable(context)) return false
        if (SystemInfo.isLowRamDevice()) return false
        return PackageUtils.getVersionCode(context, "com.xiaomi.mipicks") >= 4002640
    }
}
