/*
 * View that paints its whole canvas in the corner background colour and then erases a circle whose
 * radius equals the canvas width, leaving only a concave corner piece filled. setType picks the
 * circle centre: in a 40x40 view, type 1 centres it at (40,40) and leaves the top-left corner
 * filled, 2 at (40,0) leaves bottom-left, 3 at (0,40) top-right and 4 at (0,0) bottom-right.
 */
package com.miui.global.packageinstaller.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.base.ColorIds;

public class CornerView extends View {
    private int cornerType = 1;

    public CornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, smoothing the erased arc.
        Paint paint = new Paint(1);
        canvas.drawARGB(0, 0, 0, 0);//clear color
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        // Drawing into a separate layer makes CLEAR erase only this view's own fill, not what lies
        // beneath, when the layer is restored.
        int layer = canvas.saveLayer(0.0F, 0.0F, canvasWidth, canvasHeight, null, Canvas.ALL_SAVE_FLAG);
        paint.setColor(this.getResources().getColor(ColorIds.cornerBackground));
        Rect fullRect = new Rect(0, 0, canvasWidth, canvasHeight);
        canvas.drawRect(fullRect, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setColor(0xFF66AAFF);
        // the cleared circle's radius and offsets all use the canvas width
        int width = 0;
        int height = 0;
        switch (cornerType) {
            case 1:
                width = canvasWidth;
                height = canvasWidth;
                break;
            case 2:
                width = canvasWidth;
                height = 0;
                break;
            case 3:
                width = 0;
                height = canvasWidth;
                break;
            case 4:
                width = 0;
                height = 0;
                break;
            // Unknown types fall back to the type 1 centre.
            default:
                width = canvasWidth;
                height = canvasWidth;
                break;
        }
        canvas.drawCircle(width, height, canvasWidth, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layer);
    }

    /**
     * Does not request a redraw; the new type shows on the next onDraw.
     */
    public void setType(int type) {
        this.cornerType = type;
    }
}
