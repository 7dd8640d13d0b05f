/*
 * Pressing the target animates this view to the set scale and alpha; release or cancel returns
 * both to 1.
 */
package miuix.animation;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/** Stand-in (see Folme): scale and alpha of a view while a touch on another view is down. */
public class ITouchStyle implements FolmeStyle {
    private final View view;
    private float scale = 1f;
    private float alpha = 1f;

    ITouchStyle(View view) {
        this.view = view;
    }

    public ITouchStyle setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public ITouchStyle setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void handleTouchOf(View target) {
        target.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                view.animate().scaleX(scale).scaleY(scale).alpha(alpha).start();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                view.animate().scaleX(1f).scaleY(1f).alpha(1f).start();
            }
            return false;
        });
    }
}
