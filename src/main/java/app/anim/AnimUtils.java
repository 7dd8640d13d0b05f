/*
 * Static helpers that slide a View horizontally with Folme by animating TRANSLATION_X toward a
 * target offset, sometimes after jumping to a fixed starting offset. Each helper takes an optional
 * AnimConfig and falls back to createConfig(0, null) when it is null, which is also what
 * defaultConfig returns. createConfig builds an ease, chosen by an integer type, through
 * createEaseConfig. It can also attach a listener that runs a Runnable once, when the animation
 * completes or is cancelled.
 */
package app.anim;

import android.view.View;

import miuix.animation.Folme;
import miuix.animation.FolmeStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

public abstract class AnimUtils {

    public static void slideInFromLeft(View view) {
        slideInFromLeft(view, null);
    }

    public static void slideInFromLeft(View view, AnimConfig config) {
        AnimState to = new AnimState().add(ViewProperty.TRANSLATION_X, 0);
        // Jumps to -200 on X before animating, so the view always enters from the left, even if it
        // was already resting at 0.
        Folme.useAt(view).state().setTo(new Object[]{ViewProperty.TRANSLATION_X, -200}).to(to, new AnimConfig[]{config == null ? createConfig(0, null) : config});
    }

    public static void slideOutToRight(final View view, AnimConfig config) {
        // The width is read once, before animating; a view that has not been laid out reports 0
        // and so does not move.
        final int width = view.getWidth();
        AnimState to = new AnimState().add(ViewProperty.TRANSLATION_X, width);
        Folme.useAt(view).state().setTo(new Object[]{ViewProperty.TRANSLATION_X, 0}).to(to, new AnimConfig[]{config == null ? defaultConfig() : config});
    }

    public static void slideInFromRightWhenAttached(final View view) {
        slideInFromRightWhenAttached(view, null);
    }

    public static void slideInFromRightWhenAttached(final View view, final AnimConfig config) {
        // An unattached view may not have its width yet, so the slide is posted. A view's posted
        // runnables run after it is attached, so doSlideInFromRight then reads the laid-out width.
        if (view.isAttachedToWindow()) {
            doSlideInFromRight(view, config);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    doSlideInFromRight(view, config);
                }
            });
        }
    }

    public static void slideOutToLeft(View view) {
        slideOutToLeft(view, null);
    }

    public static void slideOutToLeft(View view, AnimConfig config) {
        AnimState to = new AnimState().add(ViewProperty.TRANSLATION_X, -200.0);
        // Unlike slideInFromLeft there is no setTo here, so the slide starts from whatever
        // translation the view currently has.
        Folme.useAt(view).state().to(to, new AnimConfig[]{config == null ? createConfig(0, null) : config});
    }

    private static void doSlideInFromRight(final View view, final AnimConfig config) {
        AnimState to = new AnimState().add(ViewProperty.TRANSLATION_X, 0.0);
        // Starts one full view width to the right, so the view enters from just past its own right
        // edge and settles at 0.
        Folme.useAt(view).state().setTo(new Object[]{ViewProperty.TRANSLATION_X, view.getWidth()}).to(to, new AnimConfig[]{config == null ? defaultConfig() : config});
    }

    public static AnimConfig defaultConfig() {
        return createConfig(0, null);
    }

    private static AnimConfig createEaseConfig(int type) {
        AnimConfig finalConfig = new AnimConfig();
        // Types 1 and 2 pick alternative parameter pairs for ease style -2; any other value,
        // including the 0 used by defaultConfig, gets {1.0, 0.46}.
        switch (type) {
            case 1:
                finalConfig.setEase(EaseManager.getStyle(-2, new float[]{0.85F, 0.3F}));
                break;
            case 2:
                finalConfig.setEase(EaseManager.getStyle(-2, new float[]{0.95F, 0.3F}));
                break;
            default:
                finalConfig.setEase(EaseManager.getStyle(-2, new float[]{1.0F, 0.46F}));
                break;
        }
        return finalConfig;
    }

    public static AnimConfig createConfig(int type, final Runnable finalRun) {
        final AnimConfig finalConfig = createEaseConfig(type);
        if (finalRun != null) {
            // The listener runs finalRun on cancel or on complete and then removes itself from the
            // config. Whichever fires first therefore runs it, and a reused config does not run it
            // again.
            finalConfig.addListeners(new TransitionListener() {
                public void onCancel(Object toTag) {
                    super.onCancel(toTag);
                    if (finalRun != null) {
                        finalRun.run();
                    }
                    finalConfig.removeListeners(this);
                }

                public void onComplete(Object toTag) {
                    super.onComplete(toTag);
                    if (finalRun != null) {
                        finalRun.run();
                    }
                    finalConfig.removeListeners(this);
                }
            });
        }
        return finalConfig;
    }
}
