package miuix.animation.property;

import android.util.Property;
import android.view.View;

/** Stand-in (see miuix.animation.Folme): the view properties the app animates. */
public class ViewProperty {
    public static final Property<View, Float> TRANSLATION_X = View.TRANSLATION_X;
}
