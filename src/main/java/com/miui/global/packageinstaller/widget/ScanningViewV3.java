/*
 * Compound view showing a scan in progress and then its result. The constructor reads title,
 * waiting text and layout choice from XML attributes, inflates one of two layouts into itself and
 * binds the title, animated waiting text, hint, progress bar and result icon. updateStatus
 * switches the view to a result: it freezes the waiting animation, colours the text, swaps the
 * progress bar for the result icon and picks title and message strings by result type.
 */
package com.miui.global.packageinstaller.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.global.packageinstaller.ScanApp;

import miuix.androidbasewidget.widget.ProgressBar;

import app.base.ColorIds;
import app.base.DrawableIds;
import app.base.ViewIds;
import app.base.LayoutIds;
import app.base.StringIds;
import app.base.StyleableAttrs;

public class ScanningViewV3 extends RelativeLayout {
    private TextView hintView;
    private ImageView iconView;
    private ProgressBar progressBar;
    private boolean useAltLayout = false;
    private String titleText;
    private String waitingText;
    private TextView titleView;
    private WaitingTextView waitingView;

    public ScanningViewV3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ScanningViewV3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes the standard layout is used and the layout's own texts are kept.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.scanningView);
            this.titleText = ta.getString(StyleableAttrs.scanningViewTitle);
            this.waitingText = ta.getString(StyleableAttrs.scanningViewWaiting);
            this.useAltLayout = ta.getBoolean(StyleableAttrs.scanningViewAltLayout, false);
            ta.recycle();
        }

        // Inflating with this as root attaches the layout to this view, so the returned view is
        // this and the ids are found among its children.
        View rootView = LayoutInflater.from(context).inflate(this.useAltLayout ? LayoutIds.scanningViewAlt : LayoutIds.scanningView, this);
        bindViews(rootView);
    }

    private void bindViews(View view) {
        this.titleView = ((TextView) view.findViewById(ViewIds.scanTitle));
        this.waitingView = ((WaitingTextView) view.findViewById(ViewIds.scanWaiting));
        this.hintView = ((TextView) view.findViewById(ViewIds.scanHint));
        this.progressBar = ((ProgressBar) view.findViewById(ViewIds.scanProgress));
        this.iconView = ((ImageView) view.findViewById(ViewIds.scanResultIcon));
        // A null attribute keeps whatever text the layout defines.
        if (this.titleText != null)
            this.titleView.setText(this.titleText);
        if (this.waitingText != null)
            this.waitingView.setWaitting(this.waitingText);
    }

    /**
     * Colours and strings are resolved through the application context from ScanApp rather than
     * this view's context.
     */
    protected int resolveColor(int colorRes) {
        return ScanApp.getContext().getColor(colorRes);
    }


    protected String resolveString(int stringRes) {
        return ScanApp.getContext().getString(stringRes);
    }


    protected void updateStatus(String type, boolean highlight) {
        // Pausing first stops the animator's update listener from overwriting the result message
        // set below.
        this.waitingView.pauseWaiting();
        this.waitingView.setTextColor(resolveColor(highlight ? ColorIds.resultHighlight : ColorIds.resultNormal));
        int iconRes = highlight ? DrawableIds.resultIconHighlight : DrawableIds.resultIconNormal;
        this.iconView.setImageResource(iconRes);
        this.progressBar.setVisibility(View.GONE);
        this.iconView.setVisibility(View.VISIBLE);
        // The type must not be null, since a switch on a null String throws NullPointerException;
        // an unlisted type changes only colour, icon and visibility.
        switch (type) {
            default:
                break;
            // grab reuses the risk title and messages and is the only type that also shows the
            // hint line.
            case "grab":
                this.titleView.setText(resolveString(StringIds.riskTitle));
                this.waitingView.setText(ScanApp.getContext().getString(highlight ? StringIds.riskMessageHighlight : StringIds.riskMessage));
                this.hintView.setText(ScanApp.getContext().getString(StringIds.grabHint));
                this.hintView.setVisibility(View.VISIBLE);
                break;
            case "virus":
                this.titleView.setText(resolveString(StringIds.virusTitle));
                this.waitingView.setText(resolveString(highlight ? StringIds.virusMessageHighlight : StringIds.virusMessage));
                break;
            case "risk":
                this.titleView.setText(resolveString(StringIds.riskTitle));
                this.waitingView.setText(resolveString(highlight ? StringIds.riskMessageHighlight : StringIds.riskMessage));
                break;
            case "counterfeit":
                this.titleView.setText(resolveString(StringIds.counterfeitTitle));
                this.waitingView.setText(resolveString(highlight ? StringIds.counterfeitMessageHighlight : StringIds.counterfeitMessage));
                break;
        }
    }
}
