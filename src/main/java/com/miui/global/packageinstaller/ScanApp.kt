package com.miui.global.packageinstaller

import android.app.Application
import android.content.Context
import app.config.RemoteSettings
import app.helper.AnalyticsUtils
import app.helper.SystemInfo

/**
 * The application: holds the process-wide instance, the start time and the current install's
 * installer and launch mode ("install" or "update" once the replacing extra is known).
 */
class ScanApp : Application() {
    var installerPkgName: String? = null
    var launchMode: String = "unknown"
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        startTime = System.currentTimeMillis()
        SystemInfo.refreshSession()
        RemoteSettings.init()
        AnalyticsUtils.init(this)
    }

    fun updateReplaced(replaced: Boolean) {
        launchMode = if (replaced) "update" else "install"
    }

    companion object {
        private var instance: ScanApp? = null

        /** Start time of the process, the timestamp of the session's UUID. */
        @JvmStatic
        var startTime: Long = 0
            private set

        /** Live ScanActivity instances; the last one to go ends the process. */
        var activeCount = 0

        @JvmStatic
        fun getInstance(): ScanApp = instance!!

        @JvmStatic
        fun getApplication(): Application = getInstance()

        @JvmStatic
        fun getAppContext(): Context = getInstance().applicationContext

        @JvmStatic
        fun getContext(): Context = getAppContext()
    }
}
