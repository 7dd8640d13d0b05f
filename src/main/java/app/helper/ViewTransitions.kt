/*
 * Replaces a view's background with a two-layer drawable and fades from the first resource to the
 * second over 600 ms.
 */
package app.helper

import android.graphics.drawable.TransitionDrawable
import android.view.View

fun crossfadeBackground(view: View, fromRes: Int, toRes: Int) {
    val drawable = TransitionDrawable(arrayOf(
        view.resources.getDrawable(fromRes),
        view.resources.getDrawable(toRes)
    ))
    view.background = drawable
    drawable.startTransition(600)
}
