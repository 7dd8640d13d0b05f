/*
 * Models the ads response as a code, a message and a Data, with Moshi generating its JSON adapter;
 * isLegal checks only that data is present, not its contents or code.
 */
package com.miui.global.packageinstaller.beans

import android.util.Log
import com.squareup.moshi.JsonClass
import v1.LogConfig

@JsonClass(generateAdapter = true)
data class RecommendAdsList(
    val code: Int?,
    val data: Data?,
    val msg: String?
) {
    companion object {
        @JvmStatic
        fun isLegal(element: RecommendAdsList?): Boolean {
            if (element?.data == null) {
                if (LogConfig.DEBUG) {
                    Log.e(TAG, "ads list illegal: $element")
                }
                return false
            }
            return true
        }
    }
}
