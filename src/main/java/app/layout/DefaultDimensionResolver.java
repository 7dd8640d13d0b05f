/*
 * Default DimensionResolver. It picks one of three TypedValue accessors by orientation flags and
 * screen width. It narrows AT_MOST measure specs to a specified or minimum size and returns
 * EXACTLY and UNSPECIFIED specs unchanged.
 */
package app.layout;

import android.util.TypedValue;
import android.view.View.MeasureSpec;

import miuix.appcompat.app.B_2;

public class DefaultDimensionResolver implements DimensionResolver {

    @Override
    public TypedValue resolveValue(boolean falseLandscape, boolean trueLandscape, int screenWidth, B_2.f_2 specifiedDimensions) {
        if (specifiedDimensions == null) {
            return null;
        }

        // The checks run in order: falseLandscape wins over trueLandscape, and widths of 500 or
        // more share c() with trueLandscape. Narrower widths with neither flag get b().
        if (falseLandscape) {
            return specifiedDimensions.a();
        }
        if (trueLandscape) {
            return specifiedDimensions.c();
        }

        if (screenWidth >= 500) {
            return specifiedDimensions.c();
        }

        return specifiedDimensions.b();
    }

    @Override
    public int resolveWidthSpec(int widthSpec, int specifiedWidth, int minWidthLandscape, int minWidthPortrait, boolean trueLandscape) {
        int widthSize;
        int widthMode = MeasureSpec.getMode(widthSpec);

        if (widthMode == MeasureSpec.AT_MOST) {
            if (specifiedWidth > 0) {
                return MeasureSpec.makeMeasureSpec(specifiedWidth, MeasureSpec.EXACTLY);
            } else {
                // The cap never exceeds minWidthPortrait. For example, AT_MOST 1000 with
                // minWidthLandscape 800 and minWidthPortrait 600 becomes AT_MOST 600. A cap of 0
                // or less leaves the spec as it is.
                widthSize = trueLandscape ? minWidthPortrait : minWidthLandscape;
                widthSize = Math.min(widthSize, minWidthPortrait);
                if (widthSize > 0) {
                    int specWidthSize = MeasureSpec.getSize(widthSpec);
                    int limitedWidth = Math.min(widthSize, specWidthSize);
                    widthSpec = MeasureSpec.makeMeasureSpec(limitedWidth, MeasureSpec.AT_MOST);
                }
                return widthSpec;
            }
        }
        return widthSpec;
    }

    @Override
    public int resolveHeightSpec(int heightSpec, int specifiedHeight, int minHeight) {
        int mode = MeasureSpec.getMode(heightSpec);

        if (mode == MeasureSpec.AT_MOST) {
            // A positive specifiedHeight forces EXACTLY. Otherwise a positive minHeight caps the
            // size, so AT_MOST 900 with minHeight 700 becomes AT_MOST 700.
            if (specifiedHeight > 0) {
                return MeasureSpec.makeMeasureSpec(specifiedHeight, MeasureSpec.EXACTLY);
            }
            if (minHeight > 0) {
                int height = MeasureSpec.getSize(heightSpec);
                int limitedHeight = Math.min(minHeight, height);
                return MeasureSpec.makeMeasureSpec(limitedHeight, MeasureSpec.AT_MOST);
            }
        }

        return heightSpec;
    }

}
