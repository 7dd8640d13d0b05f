/*
 * Launches the scan activity from a started-service intent. It reads the caller, pkgName and
 * installer extras. The scan starts only when the caller equals a fixed package name, m_2.b()
 * returns true, and both other strings are non-empty. Every outcome is logged first.
 */
package com.miui.global.packageinstaller.service

import app.helper.MarketIntents
import app.helper.TextUtil

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.miui.global.packageinstaller.ScanApp

import miuix.autodensity.m_2

class DebugService : Service() {
    /**
     * Binding is not supported; returning null offers clients no interface.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val caller = it.getStringExtra("caller")
            val pkgName = it.getStringExtra("pkgName")
            val installer = it.getStringExtra("installer")
            val isRoot = m_2.b()

            Log.d(
                "PI-DebugService",
                "caller = $caller, isRoot = $isRoot, installer= $installer, pkgName=$pkgName",
            )

            if ("com.tools.picaller" == caller && isRoot && !TextUtil.isEmptyText(installer) && !TextUtil.isEmptyText(pkgName)) {
                MarketIntents.startScanActivity(ScanApp.getAppContext(), installer, pkgName, openFrom = "debug_service")
            }
        }

        // Returns the base Service result whether or not a scan was launched; nothing here stops
        // the service.
        return super.onStartCommand(intent, flags, startId)
    }
}
