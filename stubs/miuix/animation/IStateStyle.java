/*
 * setTo applies property and value pairs at once; to plays one AnimatorSet built from an AnimState
 * and reports cancel or completion to each AnimConfig's listeners.
 */
package miuix.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;

/** Stand-in (see Folme): sets view properties at once, or animates them to a state. */
public class IStateStyle implements FolmeStyle {
    private final View view;

    IStateStyle(View view) {
        this.view = view;
    }

    /** Pairs of property and number. */
    @SuppressWarnings("unchecked")
    public IStateStyle setTo(Object... propertyValues) {
        for (int i = 0; i + 1 < propertyValues.length; i += 2) {
            ((Property<View, Float>) propertyValues[i]).set(view, ((Number) propertyValues[i + 1]).floatValue());
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public IStateStyle to(Object state, AnimConfig... configs) {
        List<Animator> animators = new ArrayList<>();
        for (Map.Entry<Object, Double> e : ((AnimState) state).values().entrySet()) {
            animators.add(ObjectAnimator.ofFloat(view, (Property<View, Float>) e.getKey(), e.getValue().floatValue()));
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        for (AnimConfig config : configs) {
            if (config == null) {
                continue;
            }
            set.setInterpolator(config.getInterpolator());
            set.addListener(new AnimatorListenerAdapter() {
                // Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a
                // canceled transition from also being reported as complete.
                private boolean canceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    canceled = true;
                    for (TransitionListener l : config.getListeners()) {
                        l.onCancel(state);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!canceled) {
                        for (TransitionListener l : config.getListeners()) {
                            l.onComplete(state);
                        }
                    }
                }
            });
        }
        set.start();
        return this;
    }
}
