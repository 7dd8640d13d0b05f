/*
 * Pairs a button's background color with its text color, both as Int values.
 */
package com.miui.global.packageinstaller.Ad.model

data class ButtonColorModel(val bgColor: Int, val txtColor: Int)
