/*
 * A short-lived transition screen that sits between an install event and the scan flow. onCreate
 * reads the package and installer from the intent, then posts message 4097 after 50 ms, and
 * ActivityHandler passes it to continueInstallFlow. For an installer that ScanInterceptorChain
 * accepts, the activity watches the view model's events, moves its task to the back, loads the ad
 * on a TaskExecutor thread and posts message 4098 after a remotely configured wait. Whichever
 * comes first, an "auto_close" event or that timeout, finishes it. For any other installer it
 * opens the risk dialog or the scan activity and finishes at once.
 */
package com.miui.global.packageinstaller

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragmentActivity
import app.config.RemoteSettings
import app.helper.InstallReceiverUtils
import app.helper.MarketIntents
import app.helper.SystemInfo
import app.helper.TaskExecutor
import app.scan.interrupt.ScanInterceptorChain
import app.prefs.AppSettings
import app.viewmodel.InstallerViewModel
import java.lang.ref.SoftReference

class JoinActivity : BaseFragmentActivity() {
    private var viewModel: InstallerViewModel? = null
    private var pkgName: String? = null
    private var installerPkgName: String? = null
    private var observer: Observer<String>? = null
    private lateinit var handler: ActivityHandler

    /**
     * The auto_close event and the 4098 timeout both end up here, so whichever arrives second sees
     * isFinishing and does nothing.
     */
    private fun finishIfNotFinishing() {
        if (!isFinishing) {
            finish()
        }
    }

    /**
     * The delay comes from RemoteSettings. When message 4098 arrives, the handler finishes the
     * activity if an auto_close event has not already done so.
     */
    private fun scheduleTimeout() {
        val waitTimeMs = RemoteSettings.getTransPageWaitTime()
        handler.sendEmptyMessageDelayed(4098, waitTimeMs)
    }

    private fun continueInstallFlow() {
        // Only this branch keeps the activity alive, in the background, until an auto_close event
        // or the timeout finishes it.
        if (ScanInterceptorChain.isTrustedInstaller(installerPkgName)) {
            observeAd()
            moveTaskToBack(false)
            TaskExecutor.execute { loadAd() }
            scheduleTimeout()
            return
        }
        // Low-RAM devices pass android_go and all others pass security_center_old as openFrom to
        // whichever screen is started below.
        val openFrom = if (SystemInfo.isLowRamDevice()) "android_go" else "security_center_old"
        // The risk dialog is used only when the remote switch is on and the local scan-check
        // setting is off. It is started from the application context, while the scan activity is
        // started from this activity.
        if (RemoteSettings.isEnableScanCheck()
            && !AppSettings.getInstance().isScanCheckEnabled) {
            val context = ScanApp.getAppContext()
            MarketIntents.startRiskDialog(context, installerPkgName, pkgName, openFrom)
        } else {
            MarketIntents.startScanActivity(this, installerPkgName, pkgName, false, openFrom)
        }
        finish()
    }

    private fun initFromIntent() {
        viewModel = ViewModelProvider(this).get(InstallerViewModel::class.java)
        val intent = getIntent()
        pkgName = intent.getStringExtra("pkgname")
        val installer = intent.getStringExtra("installerPkgName")
        // A missing installer extra becomes "unknown", so the installer name stored on ScanApp and
        // passed onward is never null.
        installerPkgName = if (installer == null) "unknown" else installer
        Log.i("PI-TransPage", "installer: $installerPkgName, pkgName: $pkgName")
        // For this messaging package the activity finishes before the installer is stored or the
        // replace broadcast is handled. onCreate then sees isFinishing and posts no message.
        if ("com.google.android.apps.messaging" == pkgName) {
            finish()
            return
        }
        ScanApp.getInstance().installerPkgName = installerPkgName
        InstallReceiverUtils.onReceiveReplaced(intent, this, installerPkgName, pkgName)
    }

    private fun observeAd() {
        // The null check keeps a single observer registered even if this method is reached again.
        if (observer == null) {
            val activity = this
            observer = Observer<String> { event ->
                if ("auto_close" == event) {
                    Log.i("PI-TransPage", "close on ad loaded")
                    activity.finishIfNotFinishing()
                }
            }
            // observeForever is not bound to this activity's lifecycle, so events still arrive
            // while the task has been moved to the back.
            viewModel!!.events.observeForever(observer!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFromIntent()
        // Built on the main looper, so both delayed messages run on the UI thread.
        handler = ActivityHandler(Looper.getMainLooper(), this)
        if (isFinishing) {
            return
        }
        // The 50 ms delay lets onCreate return first, and the install flow continues in a later
        // main-thread message.
        handler.sendEmptyMessageDelayed(4097, 50L)
    }

    private fun loadAd() {
        // Called off the main thread through TaskExecutor.execute in continueInstallFlow.
        viewModel!!.initialize(pkgName)
    }

    class ActivityHandler(looper: Looper, activity: JoinActivity) : Handler(looper) {
        /**
         * The SoftReference lets the activity be reclaimed while messages are still queued. Each
         * case then does nothing when get() returns null.
         */
        private val activityRef: SoftReference<JoinActivity>

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 4097 is the start message that onCreate posts.
                4097 -> {
                    val activity = activityRef.get()
                    if (activity != null) {
                        activity.continueInstallFlow()
                    }
                }
                // 4098 is the timeout from scheduleTimeout. The log line reads the wait time again
                // instead of using the value from when the message was posted.
                4098 -> {
                    val activity = activityRef.get()
                    Log.i("PI-TransPage", "close on max wait time: " + RemoteSettings.getTransPageWaitTime())
                    if (activity != null) {
                        activity.finishIfNotFinishing()
                    }
                }
            }
        }

        init {
            this.activityRef = SoftReference<JoinActivity>(activity)
        }
    }

    companion object
}
