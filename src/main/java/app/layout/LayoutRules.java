/*
 * Layout rules keyed by width or B_2 inner types: enablement, column count, margin and panel
 * widths, and full-screen state.
 */
package app.layout;

import android.graphics.Rect;

import miuix.appcompat.app.B_2;

public interface LayoutRules {
    public abstract boolean isEnabledForWidth(int width);

    public abstract int getColumnCount(B_2.b_2 param, int paramInt);

    public abstract int getMarginWidth(B_2.e_2 param, B_2.b_2 param2);

    public abstract int getPanelWidth(B_2.d_2 param, B_2.b_2 param2, Rect rect);

    public abstract boolean isFullScreen(B_2.c_2 param);
}
