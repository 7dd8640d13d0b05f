/*
 * FrameLayout that calls its click listener from onTouchEvent and returns false, leaving the touch
 * unconsumed; after an unconsumed down event the rest of that gesture is not delivered here, so
 * the click fires at touch-down.
 */
package com.miui.global.packageinstaller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnInterceptClickEventView extends FrameLayout {

    public UnInterceptClickEventView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        //触发点击事件，手动
        callOnClick();
        return false;
    }

}
