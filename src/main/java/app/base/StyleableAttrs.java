/*
 * Holds int arrays of attribute ids and int indexes into them. This is the form that
 * obtainStyledAttributes takes, and the indexes are used to read the TypedArray it returns. The
 * last group copies these arrays and indexes from the generated R class.
 */
package app.base;

import com.miui.global.packageinstaller.R;

// Attribute arrays are named after their first attribute id, index constants after the attribute they point at.
public abstract class StyleableAttrs {
    /**
     * Index fields with no initializer are 0, which is the first slot of an array.
     */
    public static int index7f0405e7;
    public static int index7f040539;
    public static int index7f0405c2 = 1;
    public static int index7f0405e8 = 2;
    public static int index7f0405e9;
    public static int index7f040419;
    public static int index7f04057f = 1;
    /**
     * An index is valid for an array only when it is below that array's length. For example, 2
     * fits only the three-element attrs7f040539, and 1 fits either that array or the two-element
     * attrs7f040419.
     */
    public static int[] attrs7f0405e2 = {2130970082};
    public static int[] attrs7f0405e7 = {2130970087};
    public static int[] attrs7f040539 = {2130969913, 2130970050, 2130970088};
    public static int[] attrs7f0405e9 = {2130970089};
    public static int[] attrs7f0405ea = {2130970090};
    public static int[] attrs7f040419 = {2130969625, 2130969983};
    // Styleables by the names the code uses, pointing at the generated R
    public static int[] HeadTitleView = R.styleable.HeadTitleView;
    public static int HeadTitleView_compactLayout = R.styleable.HeadTitleView_compactLayout;
    public static int[] ScanningViewsV3 = R.styleable.ScanningViewsV3;
    public static int ScanningViewsV3_isSingleLayout = R.styleable.ScanningViewsV3_isSingleLayout;
    public static int[] scanningView = R.styleable.scanningView;
    public static int scanningViewTitle = R.styleable.scanningView_scanningTitle;
    public static int scanningViewWaiting = R.styleable.scanningView_scanningWaiting;
    public static int scanningViewAltLayout = R.styleable.scanningView_scanningAltLayout;
    public static int[] waitingTextView = R.styleable.waitingTextView;
    public static int waitingTextViewText = R.styleable.waitingTextView_waitingText;
    public static int waitingTextViewKeepMargin = R.styleable.waitingTextView_keepMargin;
}
