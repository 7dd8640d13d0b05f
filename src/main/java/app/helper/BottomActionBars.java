/*
 * Builds the bottom action bars of a screen that holds the scanning view. Each public method
 * inflates one of two layout variants, wires the two click listeners, marks both views as buttons
 * for accessibility and adds Folme press feedback. The bar is then added to the ConstraintLayout
 * and pinned to the parent's bottom, left and right. A one-shot layout listener shrinks the
 * scanning view if it overlaps the bar. The text-bar variants also show an optional scan-check
 * switch through setupSlidingButton. The container must already hold a ScanningViewsV3 with the
 * scanningView id, since the listener reads it once the bar is laid out.
 */
package app.helper;

import app.base.LayoutIds;
import app.base.StringIds;
import app.base.ViewIds;
import app.config.RemoteSettings;
import app.prefs.AppSettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.widget.ScanningViewsV3;

import miuix.animation.Folme;
import miuix.slidingwidget.widget.SlidingButton;

public abstract class BottomActionBars {
    /**
     * showOnBottom selects the alternate layout; unlike the text variants, this bar has no
     * scan-check switch.
     */
    public static void addButtonBar(boolean showOnBottom, ConstraintLayout container, View.OnClickListener primaryClick, View.OnClickListener secondaryClick) {
        View barView = LayoutInflater.from(container.getContext()).inflate(showOnBottom ? LayoutIds.buttonBarAlt : LayoutIds.buttonBar, null);
        Button primaryBtn = barView.findViewById(ViewIds.buttonBarPrimary);
        Button secondaryBtn = barView.findViewById(ViewIds.buttonBarSecondary);
        // The secondary label is set in every case, but the primary button's text and both
        // visibilities change only when a market app is available; otherwise they keep the values
        // from the layout.
        secondaryBtn.setText(ScanApp.getAppContext().getString(StringIds.buttonBarSecondaryText));
        if (MarketIntents.isMarketAvailable(ScanApp.getAppContext())) {
            primaryBtn.setVisibility(View.VISIBLE);
            primaryBtn.setText(ScanApp.getAppContext().getString(StringIds.buttonBarPrimaryText));
            secondaryBtn.setVisibility(View.VISIBLE);
        }
        primaryBtn.setOnClickListener(primaryClick);
        secondaryBtn.setOnClickListener(secondaryClick);
        ButtonAccessibility.markAsButton(primaryBtn);
        ButtonAccessibility.markAsButton(secondaryBtn);
        // Touch feedback: the view shrinks to 95% size and fades to 70% alpha while pressed.
        Folme.useAt(primaryBtn).touch().setScale(0.95f).setAlpha(0.7f).handleTouchOf(primaryBtn);
        Folme.useAt(secondaryBtn).touch().setScale(0.95f).setAlpha(0.7f).handleTouchOf(secondaryBtn);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and the height of its content.
        barView.setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));
        container.addView(barView);

        // Cloning after addView makes the set include the new bar; applyTo then replaces the
        // container's constraints with the set's.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);
        // In ConstraintSet constants 4 is BOTTOM, 1 is LEFT, 2 is RIGHT and 0 is the parent id, so
        // the bar sits at the bottom and spans the full width.
        constraintSet.connect(barView.getId(), 4, 0, 4, 0);
        constraintSet.connect(barView.getId(), 1, 0, 1, 0);
        constraintSet.connect(barView.getId(), 2, 0, 2, 0);
        constraintSet.applyTo(container);

        barView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first makes this run only on the first layout pass after the bar
                // is added, so the scanning view is resized once.
                barView.removeOnLayoutChangeListener(this);
                ScanningViewsV3 scanView = container.findViewById(ViewIds.scanningView);
                if (scanView.getBottom() > barView.getTop()) {
                    // Example: a scanning view with height 800 whose bottom is 50 px below the
                    // bar's top, on a screen where 10 dp is 30 px, gets height 800 - 50 - 30 =
                    // 720. It then ends 30 px above the bar, and its vertical scroll bar is
                    // enabled.
                    int availableHeight = scanView.getHeight() - (scanView.getBottom() - barView.getTop()) - DensityUtil.dpToPx(ScanApp.getAppContext(), 10.0f);
                    ViewGroup.LayoutParams lp = scanView.getLayoutParams();
                    lp.height = availableHeight;
                    scanView.setLayoutParams(lp);
                    scanView.setVerticalScrollBarEnabled(true);
                }
            }
        });
    }

    /**
     * Shows the scan-check row only when remote settings enable the feature and the user has not
     * yet turned it on locally; otherwise the row is hidden.
     */
    private static void setupSlidingButton(View barView) {
        // The row is looked up in the bar itself, so the inflated layout must contain
        // scanCheckLayout and scanCheckSwitch.
        View slidingLayout = (ConstraintLayout) barView.findViewById(ViewIds.scanCheckLayout);
        if (RemoteSettings.instance.isEnableScanCheck() && !AppSettings.getInstance().isScanCheckEnabled()) {
            slidingLayout.setVisibility(View.VISIBLE);
            SlidingButton slidingBtn = slidingLayout.findViewById(ViewIds.scanCheckSwitch);
            // The lambda receives the new checked state, so unchecking also writes false to
            // AppSettings.
            slidingBtn.setOnPerformCheckedChangeListener((button, checked) -> AppSettings.getInstance().setScanCheckEnabled(checked));
        } else {
            slidingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Text-only bar with the scan-check row; its labels come from the layout unchanged.
     */
    public static void addTextBar(boolean showOnBottom, ConstraintLayout container, View.OnClickListener primaryClick, View.OnClickListener secondaryClick) {
        View barView = LayoutInflater.from(container.getContext()).inflate(showOnBottom ? LayoutIds.textBarAlt : LayoutIds.textBar, null);
        setupSlidingButton(barView);
        TextView primaryText = barView.findViewById(ViewIds.textBarPrimary);
        TextView secondaryText = barView.findViewById(ViewIds.textBarSecondary);
        primaryText.setOnClickListener(primaryClick);
        secondaryText.setOnClickListener(secondaryClick);
        ButtonAccessibility.markAsButton(primaryText);
        ButtonAccessibility.markAsButton(secondaryText);
        Folme.useAt(primaryText).touch().setScale(0.95f).setAlpha(0.7f).handleTouchOf(primaryText);
        Folme.useAt(secondaryText).touch().setScale(0.95f).setAlpha(0.7f).handleTouchOf(secondaryText);
        barView.setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));
        container.addView(barView);

        // Same bottom, left and right pinning to the parent as in addButtonBar.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);
        constraintSet.connect(barView.getId(), 4, 0, 4, 0);
        constraintSet.connect(barView.getId(), 1, 0, 1, 0);
        constraintSet.connect(barView.getId(), 2, 0, 2, 0);
        constraintSet.applyTo(container);

        barView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                barView.removeOnLayoutChangeListener(this);
                ScanningViewsV3 scanView = container.findViewById(ViewIds.scanningView);
                // Resizing happens only when the scanning view's bottom reaches below the bar's
                // top; otherwise its height is left as it is.
                if (scanView.getBottom() > barView.getTop()) {
                    int availableHeight = scanView.getHeight() - (scanView.getBottom() - barView.getTop()) - DensityUtil.dpToPx(ScanApp.getAppContext(), 10.0f);
                    ViewGroup.LayoutParams lp = scanView.getLayoutParams();
                    lp.height = availableHeight;
                    scanView.setLayoutParams(lp);
                    scanView.setVerticalScrollBarEnabled(true);
                }
            }
        });
    }

    /**
     * Uses the text-button layouts, and the primary and secondary labels are left as the layout
     * defines them.
     */
    public static void addTextButtonBar(boolean showOnBottom, ConstraintLayout container, View.OnClickListener primaryClick, View.OnClickListener secondaryClick) {
        View barView = LayoutInflater.from(container.getContext()).inflate(showOnBottom ? LayoutIds.textButtonBarAlt : LayoutIds.textButtonBar, null);
        setupSlidingButton(barView);
        TextView primaryText = barView.findViewById(ViewIds.textButtonPrimary);
        TextView secondaryText = barView.findViewById(ViewIds.textButtonSecondary);
        ButtonAccessibility.markAsButton(primaryText);
        ButtonAccessibility.markAsButton(secondaryText);
        secondaryText.setOnClickListener(secondaryClick);
        primaryText.setOnClickListener(primaryClick);
        Folme.useAt(primaryText).touch().setScale(0.95f).setAlpha(0.7f).handleTouchOf(primaryText);
        Folme.useAt(secondaryText).touch().setScale(0.95f).setAlpha(0.7f).handleTouchOf(secondaryText);
        barView.setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));
        container.addView(barView);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);
        constraintSet.connect(barView.getId(), 4, 0, 4, 0);
        constraintSet.connect(barView.getId(), 1, 0, 1, 0);
        constraintSet.connect(barView.getId(), 2, 0, 2, 0);
        constraintSet.applyTo(container);

        barView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                barView.removeOnLayoutChangeListener(this);
                ScanningViewsV3 scanView = container.findViewById(ViewIds.scanningView);
                // Same one-time shrink of the scanning view as in addButtonBar, with a 10 dp gap
                // left above the bar.
                if (scanView.getBottom() > barView.getTop()) {
                    int availableHeight = scanView.getHeight() - (scanView.getBottom() - barView.getTop()) - DensityUtil.dpToPx(ScanApp.getAppContext(), 10.0f);
                    ViewGroup.LayoutParams lp = scanView.getLayoutParams();
                    lp.height = availableHeight;
                    scanView.setLayoutParams(lp);
                    scanView.setVerticalScrollBarEnabled(true);
                }
            }
        });
    }

    /**
     * Same layout and views as addTextButtonBar, except that the secondary label is replaced with
     * the textButtonSecondaryText string.
     */
    public static void addTextBarWithText(boolean showOnBottom, ConstraintLayout container, View.OnClickListener primaryClick, View.OnClickListener secondaryClick) {
        View barView = LayoutInflater.from(container.getContext()).inflate(showOnBottom ? LayoutIds.textButtonBarAlt : LayoutIds.textButtonBar, null);
        setupSlidingButton(barView);
        TextView primaryText = barView.findViewById(ViewIds.textButtonPrimary);
        TextView secondaryText = barView.findViewById(ViewIds.textButtonSecondary);
        secondaryText.setText(ScanApp.getAppContext().getString(StringIds.textButtonSecondaryText));
        primaryText.setOnClickListener(primaryClick);
        secondaryText.setOnClickListener(secondaryClick);
        ButtonAccessibility.markAsButton(primaryText);
        ButtonAccessibility.markAsButton(secondaryText);
        Folme.useAt(primaryText).touch().setScale(0.95f).setAlpha(0.7f).handleTouchOf(primaryText);
        Folme.useAt(secondaryText).touch().setScale(0.95f).setAlpha(0.7f).handleTouchOf(secondaryText);
        barView.setLayoutParams(new ConstraintLayout.LayoutParams(-1, -2));
        container.addView(barView);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);
        constraintSet.connect(barView.getId(), 4, 0, 4, 0);
        constraintSet.connect(barView.getId(), 1, 0, 1, 0);
        constraintSet.connect(barView.getId(), 2, 0, 2, 0);
        constraintSet.applyTo(container);

        barView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // One-shot: if the listener did not remove itself, it would shrink the scanning
                // view again on each later layout change.
                barView.removeOnLayoutChangeListener(this);
                ScanningViewsV3 scanView = container.findViewById(ViewIds.scanningView);
                if (scanView.getBottom() > barView.getTop()) {
                    int availableHeight = scanView.getHeight() - (scanView.getBottom() - barView.getTop()) - DensityUtil.dpToPx(ScanApp.getAppContext(), 10.0f);
                    ViewGroup.LayoutParams lp = scanView.getLayoutParams();
                    lp.height = availableHeight;
                    scanView.setLayoutParams(lp);
                    scanView.setVerticalScrollBarEnabled(true);
                }
            }
        });
    }
}
