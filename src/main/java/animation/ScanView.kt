package animation

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

/**
 * The scan animation view: a Lottie view that loops its composition while a scan runs.
 */
open class ScanView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
    LottieAnimationView(context, attrs, defStyleAttr) {

    fun startScanAnimation() {
        repeatCount = com.airbnb.lottie.LottieDrawable.INFINITE
        playAnimation()
    }

    fun stopScanAnimation() {
        cancelAnimation()
    }
}
