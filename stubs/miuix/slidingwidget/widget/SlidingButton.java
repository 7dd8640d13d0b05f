package miuix.slidingwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Stand-in for the vendor UI library's sliding switch (not served): a compound button that tells
 * its listener only about changes the user makes by tapping, not about setChecked from code.
 */
public class SlidingButton extends CompoundButton {
    public interface OnPerformCheckedChangeListener {
        void onCheckedChanged(SlidingButton button, boolean isChecked);
    }

    private OnPerformCheckedChangeListener performListener;

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPerformCheckedChangeListener(OnPerformCheckedChangeListener listener) {
        performListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (performListener != null) {
            performListener.onCheckedChanged(this, isChecked());
        }
        return handled;
    }
}
