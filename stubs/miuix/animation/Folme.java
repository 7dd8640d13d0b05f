package miuix.animation;

import android.view.View;

/**
 * Stand-in for the vendor UI library's animation engine (not served), on Android's property
 * animators: a touch style that shrinks and fades a view while pressed, and a state style that
 * sets or animates view properties.
 */
public class Folme {
    public static IFolme useAt(View view) {
        return new IFolme(view);
    }
}
