/*
 * Shared log tag for both isLegal checks, exposed to Java as RecommendAdsListKt.
 */
@file:JvmName("RecommendAdsListKt")

package com.miui.global.packageinstaller.beans

const val TAG = "RecommendAdsList"
