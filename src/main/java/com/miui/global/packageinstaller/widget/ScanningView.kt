/*
 * Plays the check_virus.json Lottie animation through the ScanView base. Init starts an
 * asynchronous asset load, and the callback hands the parsed composition to applyComposition,
 * which sets it on the view. A null composition is ignored, so the view then stays without an
 * animation.
 */
package com.miui.global.packageinstaller.widget

import com.airbnb.lottie.LottieComposition
import animation.ScanView

import android.content.Context
import android.util.AttributeSet

class ScanningView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ScanView(context, attrs, defStyleAttr) {

    init {
        loadComposition(context)
    }

    private fun getViewConfig(): String {
        return "check_virus.json"
    }

    fun loadComposition(context: Context?) {
        LottieComposition.Factory.fromAssetFileName(context, getViewConfig()) { composition ->
            applyComposition(this@ScanningView, composition)
        }
    }

    companion object {
        @JvmStatic
        private fun applyComposition(view: ScanningView, composition: LottieComposition?) {
            if (composition == null) {
                return
            }
            view.setComposition(composition)
        }
    }
}
