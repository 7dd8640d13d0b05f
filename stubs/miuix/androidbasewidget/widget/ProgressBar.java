package miuix.androidbasewidget.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendor UI library's progress bar (not served): the platform progress bar.
 */
public class ProgressBar extends android.widget.ProgressBar {
    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
