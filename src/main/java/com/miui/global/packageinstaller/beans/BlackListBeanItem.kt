/*
 * Mutable data class for one blacklist entry; every property defaults to zero or an empty string,
 * and the first seven also accept null.
 */
package com.miui.global.packageinstaller.beans

data class BlackListBeanItem(
    var mAdvice: Int? = 0,
    var mDescription: String? = "",
    var mEngineName: String? = "",
    var mType: Int? = 0,
    var mVirusName: String? = "",
    var packageName: String? = "",
    var title: String? = "",
    var appId: Long = 0,
    var appVersionCode: Int = 0,
    var deepLink: String = "",
    var piFlag: Int = 0,
    var preloadType: Long = 0,
)
