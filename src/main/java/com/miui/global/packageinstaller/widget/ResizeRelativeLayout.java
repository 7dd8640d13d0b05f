/*
 * RelativeLayout that, when its aspectRatio attribute is positive, forces its height to width
 * times that ratio; otherwise it measures like a plain RelativeLayout.
 */
package com.miui.global.packageinstaller.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.base.AttrIds;

public class ResizeRelativeLayout extends RelativeLayout {
    private float aspectRatio = -1.0F;

    private int[] attrs = new int[]{AttrIds.aspectRatio};

    public ResizeRelativeLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attributeSet, this.attrs, defStyleAttr, 0);
        // A missing attribute yields -1, which disables resizing.
        this.aspectRatio = array.getFloat(0, -1.0F);
        array.recycle();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.aspectRatio <= 0.0F) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (this.aspectRatio > 0.0F) {
            // Width comes from getDefaultSize, the spec size unless the spec is UNSPECIFIED; width
            // 1000 with ratio 0.5 gives an exact height of 500, truncated to int.
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (View.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec) * this.aspectRatio), MeasureSpec.EXACTLY));
        }
    }
}
