/*
 * Holds one ads payload and decides whether it can be shown: isLegal requires a timestamp, a
 * non-empty app list and thumbnail, and a passing date check, and logs rejected data only in debug
 * builds.
 */
package com.miui.global.packageinstaller.beans

import android.util.Log
import v1.LogConfig

data class Data(
    val listApp: List<App>?,
    val sId: String?,
    val thumbnail: String?,
    val title: String?,
    val todayTimestamp: Long?
) {
    companion object {
        @JvmStatic
        fun isLegal(element: Data?, timeCheck: ((Long) -> (Boolean))? = null): Boolean {
            val timeStamp = element?.todayTimestamp
            val listApp = element?.listApp
            val thumbnail = element?.thumbnail
            val now = System.currentTimeMillis()
            // A null element also returns here, so timeCheck only ever receives a real timestamp.
            if (timeStamp == null) return false

            // This is 604,800,000 ms; for example, a timestamp two days old passes, one eight days
            // old fails, and so does zero.
            val oneWeekMs = 7 * 24 * 60 * 60 * 1000L
            val elapsedTime = now - timeStamp

            // without a custom check, the timestamp must lie in the past and be less than one week old
            val dateCheck = timeCheck?.invoke(timeStamp) ?: (timeStamp in 1L..<now && elapsedTime < oneWeekMs)

            if (listApp.isNullOrEmpty() || thumbnail.isNullOrEmpty() || !dateCheck) {
                if (LogConfig.DEBUG) {
                    Log.e(TAG, "ads data illegal: $element")
                }
                return false
            }
            return true
        }
    }
}
