/*
 * Returns true when any one of four tests passes: a per-column ratio from a or b, a per-column
 * ratio from d, a size test, or a landscape test. A non-positive a returns false before any of
 * them.
 */
package app.layout;

import miuix.appcompat.app.B_2;

public class WideLayoutChecker implements LayoutChecker {

    @Override
    public boolean shouldUseWideLayout(B_2.a_2 param) {
        if (param.a <= 0) {
            return false;
        }

        // A c below 1 is treated as 1, so neither division is by zero.
        int columns = Math.max(param.c, 1);
        float widthRatio = ((float) Math.max(param.b, param.a)) / ((float) columns);
        float heightRatio = ((float) param.d) / ((float) columns);

        int landscapeMatch = param.e && param.f == 2 ? 1: 0;
        int sizeMatch = param.j || (!param.e && param.h > 480) || param.g < 3 ? 0 : 1;

        // thresholds are lower when param.i is set
        float widthThreshold = param.i ? 0.3f : 0.4f;
        float heightThreshold = param.i ? 0.35f : 0.45f;
        return widthRatio >= widthThreshold || heightRatio >= heightThreshold || sizeMatch != 0 || landscapeMatch != 0;
    }
}
