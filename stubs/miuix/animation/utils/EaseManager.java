package miuix.animation.utils;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/** Stand-in (see miuix.animation.Folme): ease curves. */
public class EaseManager {
    /**
     * Style -2 is a spring given as {damping, response}; a damping below 1 overshoots. Every other
     * style decelerates.
     */
    public static EaseStyle getStyle(int style, float... factors) {
        if (style == -2 && factors.length > 0 && factors[0] < 1f) {
            return new EaseStyle(new OvershootInterpolator((1f - factors[0]) * 10f));
        }
        return new EaseStyle(new DecelerateInterpolator());
    }

    public static class EaseStyle {
        private final TimeInterpolator interpolator;

        EaseStyle(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
        }

        public TimeInterpolator getInterpolator() {
            return interpolator;
        }
    }
}
