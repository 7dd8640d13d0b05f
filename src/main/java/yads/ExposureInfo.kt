/*
 * Holds an exposure percentage and an optional visible rectangle, and renders them as a JSON-like
 * string with an empty occlusion list.
 */
package yads

import android.graphics.RectF

class ExposureInfo(
    val exposedPercentage: Int,
    val visibleRectangle: RectF?
) : Describable {
    override fun describe(): String {
        // A null rectangle prints as "null".
        val visibleRectStr = visibleRectangle?.let {
            "{x:%s,y:%s,width:%s,height:%s}".format(
                it.left, it.top, it.width(), it.height()
            )
        }

        return "exposure:{exposedPercentage:%s,visibleRectangle:%s,occlusionRectangles:[]}".format(
            exposedPercentage, visibleRectStr
        )
    }
}
