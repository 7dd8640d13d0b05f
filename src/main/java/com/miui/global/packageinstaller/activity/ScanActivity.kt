/*
 * Hosts the scan screen for one package. It reads the package and installer from the intent, loads
 * the package's info, label and icon, and shows ScanFragment in the fragment container. Public
 * getters and setters expose the loaded package data and the ad-shown flag. On creation it may
 * launch a privacy authorization screen with request 200: a positive result marks privacy as
 * accepted and asks the visible scan fragment to run initData again, while a canceled result
 * finishes the screen. onDestroy lowers a shared count of live instances and ends the process with
 * System.exit(0) when none remain or the home key closed this screen, unless FirebaseManager is
 * still initializing.
 */
package com.miui.global.packageinstaller.activity

import app.analytics.TrackUtils
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragmentActivity
import app.base.DrawableIds
import app.base.LayoutIds
import app.base.StringIds
import app.base.ViewIds
import com.miui.global.packageinstaller.ScanApp
import com.miui.global.packageinstaller.compat.ContextCompat
import com.miui.global.packageinstaller.compat.UserHandleCompat
import app.helper.InstallReceiverUtils
import app.helper.MarketIntents
import app.helper.NetworkUtils
import app.helper.ReceiverCompat
import app.helper.StatusBarUtils
import app.helper.SystemInfo
import network.HttpRequestUtils
import app.prefs.AppSettings
import app.scan.BaseFragment
import app.scan.ScanFragment
import app.scan.ScanFragment2
import app.analytics2.CacheCleaner
import app.analytics2.FirebaseManager
import app.analytics2.InstallerStats
import app.analytics2.PrivacyUtils
import app.viewmodel.InterceptViewModel
import java.io.File

class ScanActivity : BaseFragmentActivity() {
    private var pkgName: String? = null
    /**
     * Set and read only in loadPackageInfo. It stays unset when pkgName is null, and onCreate then
     * finishes.
     */
    private lateinit var packageManager: PackageManager
    private var packageInfo: PackageInfo? = null
    private var appLabel: String? = null
    private var appIcon: Drawable? = null
    private var applicationInfo: ApplicationInfo? = null
    private var defaultIcon: Drawable? = null
    private lateinit var headView: ImageView
    private lateinit var viewModel: InterceptViewModel
    /**
     * Set when the home key or gesture closes the screen. onDestroy then exits the process even if
     * other instances are still counted as live.
     */
    private var finishRequested = false
    private var adShown = false
    private val tag = "ScanActivity"
    private var installerPkgName: String? = "unknown"
    /**
     * Starts true and is recomputed in requestPrivacyConsent. Low-RAM devices always keep it true.
     */
    private var privacyAccepted = true

    override fun getContainerId(): Int = ViewIds.fragmentContainer

    /**
     * Registered in onCreate only after the early-finish check, and unregistered in onDestroy
     * through a helper that tolerates a receiver that was never registered.
     */
    private val homeKeyReceiver = object : BroadcastReceiver() {
        private val reasonKey = "reason"
        private val closeReasons = listOf("homekey", "fs_gesture")
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (TextUtils.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS", action)) {
                val reason = intent.getStringExtra(reasonKey)
                // Only the listed reasons finish the screen. A missing reason extra gives null,
                // which the list does not contain.
                if (closeReasons.contains(reason)) {
                    finishRequested = true
                    finish()
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }

    private fun checkAdConsent() {
        // A negative value means no ad choice is stored yet. Only then is the ad privacy check
        // run, and its answer is stored as 1 or 0 through applyAdConsent.
        if (AppSettings.getInstance().adsRecommendEnable < 0) {
            PrivacyUtils.checkAdPrivacy { enabled -> applyAdConsent(enabled) }
        }
    }

    private fun requestPrivacyConsent() {
        if (SystemInfo.isLowRamDevice()) {
            privacyAccepted = true
            return
        }
        privacyAccepted = NetworkUtils.isPrivacyAgreed(this, "com.miui.securitycenter")
        if (!privacyAccepted) {
            val title = getString(StringIds.privacyAuthorization, PrivacyUtils.buildUserAgent())
            val intent = MarketIntents.getPrivacyAuthorizationIntent(
                "com.miui.securitycenter",
                null,
                title,
                null,
                null
            )
            // When no authorization intent is returned, nothing is launched, but the revoke time
            // is still set and app data is still cleared.
            if (intent != null) {
                // Request code 200 is matched in onActivityResult.
                startActivityForResult(intent, 200)
            }
            AppSettings.getInstance().setLastRevokeTime()
            CacheCleaner.clearAppData(this)
        }
    }

    private fun loadPackageInfo() {
        // With no package name nothing is loaded, and onCreate finishes because pkgName is empty.
        val p = pkgName ?: return
        val pm = getPackageManager()
        packageManager = pm
        try {
            // If any call throws, fields set so far keep their values and the rest stay null. For
            // example, if getApplicationIcon throws, packageInfo and appLabel are set but appIcon
            // and applicationInfo stay null, so the screen continues and getAppUserId returns 0.
            packageInfo = packageManager.getPackageInfo(p, 8192)
            appLabel = packageInfo?.applicationInfo?.let { packageManager.getApplicationLabel(it).toString() } ?: ""
            appIcon = packageManager.getApplicationIcon(p)
            applicationInfo = packageInfo!!.applicationInfo
            defaultIcon = getResources().getDrawable(DrawableIds.defaultAppIcon)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun readIntent() {
        val intent = intent
        pkgName = intent.getStringExtra("pkgname")
        installerPkgName = intent.getStringExtra("installerPkgName") ?: "unknown"
        InstallReceiverUtils.onReceiveReplaced(intent, this, installerPkgName, pkgName)
    }

    private fun addFragment() {
        startFragment(ScanFragment::class.java)
    }

    private fun initView() {
        headView = findViewById(ViewIds.headImage) as ImageView
        val rootView: View = findViewById(ViewIds.root)
        // Pads the root's bottom by the system bar inset, keeps its other padding, and returns the
        // insets unchanged so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, windowInsets ->
            view.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            )
            windowInsets
        }
    }

    fun getApkPath(): String? = packageInfo?.applicationInfo?.sourceDir
    fun getAppIcon(): Drawable? = appIcon
    fun getAppLabel(): String = appLabel ?: ""
    /**
     * Returns 0 when no package is loaded. File.length also returns 0 for a path that does not
     * exist.
     */
    fun getApkSize(): Long {
        val sourceDir = packageInfo?.applicationInfo?.sourceDir ?: return 0
        return File(sourceDir).length()
    }

    fun isAdShown(): Boolean = adShown
    fun getHeadView(): ImageView = headView
    fun getInstallerPkgName(): String? = installerPkgName
    fun getPkgName(): String? = pkgName
    fun isPrivacyAccepted(): Boolean = privacyAccepted
    /**
     * Falls back to user 0 when applicationInfo was not loaded. Otherwise the user comes from the
     * app's uid through UserHandleCompat.
     */
    fun getAppUserId(): Int {
        val appInfo = applicationInfo ?: return 0
        return UserHandleCompat.getUserId(appInfo.uid)
    }

    fun getVersionCode(): Int = packageInfo?.versionCode ?: 0
    fun getVersionName(): String = packageInfo?.versionName ?: ""

    private fun applyAdConsent(enabled: Boolean) {
        AppSettings.getInstance().adsRecommendEnable = if (enabled) 1 else 0
    }

    fun setAdShown(shown: Boolean) {
        adShown = shown
    }

    fun setHeadBackground(drawable: Drawable) {
        headView.background = drawable
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200) {
            // -1 is RESULT_OK and 0 is RESULT_CANCELED. Any other result code changes nothing.
            if (resultCode != -1) {
                if (resultCode == 0) {
                    InstallerStats.reportAdSource("PRIVACY_NEGATIVE")
                    finish()
                }
            } else {
                privacyAccepted = true
                // Only a ScanFragment or ScanFragment2 in the container is asked to run initData
                // again once privacy is accepted.
                val topFragment: Fragment? = supportFragmentManager.findFragmentById(getContainerId())
                if (topFragment is ScanFragment2 || topFragment is ScanFragment) {
                    (topFragment as BaseFragment).initData()
                }
                InstallerStats.reportAdSource("PRIVACY_POSITIVE")
                // When reporting is not allowed, the do-not-report flag is stored. Otherwise the
                // flag is cleared and the agreement is reported.
                if (!NetworkUtils.isReportAllowed(this)) {
                    AppSettings.getInstance().setHasAgreeDonotReport(true)
                } else {
                    AppSettings.getInstance().setHasAgreeDonotReport(false)
                    PrivacyUtils.reportAgreement(null)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityScan)
        if (SystemInfo.isLowRamDevice()) {
            StatusBarUtils.setTransparentStatusBar(this)
        }
        readIntent()
        initView()
        viewModel = ViewModelProvider(this).get(InterceptViewModel::class.java)
        loadPackageInfo()
        // The count is raised before the early finish below, so the decrement in onDestroy stays
        // balanced on that path too.
        ScanApp.activeCount++
        if (TextUtils.isEmpty(pkgName) || packageInfo == null) {
            finish()
            return
        }
        addFragment()
        // Runs after the fragment is added, so a positive result in onActivityResult can find it
        // in the container.
        requestPrivacyConsent()
        checkAdConsent()
        ReceiverCompat.registerReceiver(this, homeKeyReceiver, IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
        // Both are non-null here: pkgName passed the empty check above, and readIntent defaults
        // the installer to "unknown".
        TrackUtils.trackApplicationLaunch("application_launch", pkgName!!, installerPkgName!!)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // While an interception is pending, the back press is swallowed. Otherwise the
                // callback disables itself and dispatches back again, so the default handling
                // runs.
                if (!viewModel.isInterceptPending()) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    override fun onDestroy() {
        TrackUtils.trackPageEnd("scan", installerPkgName, null)
        super.onDestroy()
        ContextCompat.unregisterReceiverSafely(this, homeKeyReceiver)
        ScanApp.activeCount--
        HttpRequestUtils.getInstance().release()
        // Another live instance keeps the process running unless the home key closed this one. For
        // example, with two instances open and one closed normally, the count goes from 2 to 1 and
        // this returns.
        if (ScanApp.activeCount > 0 && !finishRequested) {
            return
        }
        // While FirebaseManager is initializing, the process keeps running and only the error line
        // is logged. Otherwise System.exit ends the whole process.
        if (!FirebaseManager.isInitializing()) {
            Log.d(tag, "package installer exit 0.")
            System.exit(0)
            return
        }
        Log.d(tag, "package installer exit error.")
    }
}
