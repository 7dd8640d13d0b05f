/*
 * Contract for choosing a TypedValue by orientation and width, and for narrowing height and width
 * measure specs; DefaultDimensionResolver implements it.
 */
package app.layout;

import android.util.TypedValue;

import miuix.appcompat.app.B_2;

public interface DimensionResolver {
    public abstract TypedValue resolveValue(boolean param, boolean param2, int paramInt, B_2.f_2 param3);

    public abstract int resolveHeightSpec(int paramInt1, int paramInt2, int paramInt3);

    public abstract int resolveWidthSpec(int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean param);
}
