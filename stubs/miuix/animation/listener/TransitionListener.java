package miuix.animation.listener;

/** Stand-in (see miuix.animation.Folme): told when a transition ends or is canceled. */
public class TransitionListener {
    public void onCancel(Object toTag) {
    }

    public void onComplete(Object toTag) {
    }
}
