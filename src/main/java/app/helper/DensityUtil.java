/*
 * Converts dp sizes to whole pixels with the display density, and tells large screens apart by
 * their configured size class.
 */
package app.helper;

import android.content.Context;
import android.content.res.Configuration;

/** Pixel sizes and the tablet check. */
public abstract class DensityUtil {
    /**
     * Rounds half up: 10 dp at density 2.75 gives 27.5 + 0.5, which the cast turns into 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** A large or larger screen. */
    public static boolean isTablet(Context context) {
        // Only the size bits are kept, so large and extra-large screens both count.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }
}
