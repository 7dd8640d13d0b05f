package miuix.animation.base;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miuix.animation.listener.TransitionListener;
import miuix.animation.utils.EaseManager;

/** Stand-in (see miuix.animation.Folme): the ease curve and the listeners of one transition. */
public class AnimConfig {
    private final List<TransitionListener> listeners = new ArrayList<>();
    private TimeInterpolator interpolator = new DecelerateInterpolator();

    public AnimConfig setEase(EaseManager.EaseStyle ease) {
        interpolator = ease.getInterpolator();
        return this;
    }

    public AnimConfig addListeners(TransitionListener... added) {
        listeners.addAll(Arrays.asList(added));
        return this;
    }

    public AnimConfig removeListeners(TransitionListener... removed) {
        listeners.removeAll(Arrays.asList(removed));
        return this;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    /** A copy, so a listener may remove itself while being told. */
    public List<TransitionListener> getListeners() {
        return new ArrayList<>(listeners);
    }
}
