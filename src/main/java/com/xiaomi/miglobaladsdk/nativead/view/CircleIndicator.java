/*
 * Draws count dots centred in the view, sized and spaced from its height, and redraws whenever the
 * count or the selection changes. BannerViewPager sets the count at setup and the selection on
 * each page change.
 */
package com.xiaomi.miglobaladsdk.nativead.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under the carousel; the current page's dot is dark, the others light. */
public class CircleIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selected;

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setSelected(int position) {
        selected = position;
        invalidate();
    }

    public int getSelectedPosition() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With one page or none, no dots are drawn.
        if (count <= 1) {
            return;
        }
        // Example: height 40 gives radius 10 and gap 30. With 3 dots in width 200, start is (200 −
        // 60) / 2 = 70, so the centres sit at 70, 100 and 130.
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        float start = (getWidth() - gap * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // A selected value outside 0..count-1 leaves every dot light.
            paint.setColor(i == selected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
