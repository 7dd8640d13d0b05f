/*
 * Makes accessibility services report any view as a button, and does nothing when the view is
 * null.
 */
package app.helper

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button

object ButtonAccessibility {

    @JvmStatic
    fun markAsButton(view: View?) {
        view?.setAccessibilityDelegate(object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfo,
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Set after the super call, which first fills in the view's own class name, so
                // this value replaces it.
                info.className = Button::class.java.name
            }
        })
    }
}
