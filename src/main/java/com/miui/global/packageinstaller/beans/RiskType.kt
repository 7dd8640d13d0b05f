/*
 * Integer risk-type codes as compile-time constants: zero is normal, one to seven name specific
 * risks, 999 covers anything else, and 101 and 102 mark higher- and lower-version grabbing.
 */
package com.miui.global.packageinstaller.beans

object RiskType {
    const val TYPE_NORMAL = 0 // 正常
    const val TYPE_UNEXPECTED_AD = 1
    const val TYPE_MALICIOUS_DEDUCTIONS = 2 // 恶意扣费
    const val TYPE_FEATURE_ISSUE = 3 // 功能问题
    const val TYPE_NON_COMPLIANCE = 4 // 不合规
    const val TYPE_HOT_UPDATE = 5 // 热更新
    const val TYPE_FAKE_APP = 6 // 仿冒应用
    const val TYPE_INDUS_XMP_APP = 7

    const val TYPE_OTHER = 999

    const val TYPE_GRAB_HIGH_VERSION = 101 // 高位抢占
    const val TYPE_GRAB_LOWER_VERSION = 102 // 低位抢占
}
