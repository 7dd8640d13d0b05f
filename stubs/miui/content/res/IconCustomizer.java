package miui.content.res;

import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for the vendor theme's icon styling: the icon keeps its own look.
 */
public class IconCustomizer {
    public static BitmapDrawable generateIconStyleDrawable(BitmapDrawable icon) {
        return icon;
    }
}
