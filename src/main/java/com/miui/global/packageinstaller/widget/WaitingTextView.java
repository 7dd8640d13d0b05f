/*
 * TextView that animates one to three dots after a stored plain text while waiting. An endless
 * ValueAnimator, started from the constructor, strips trailing dots from plainText and appends the
 * current dot frame on each update, so setWaitting only changes the stored text. A layout listener
 * anchors the view at a fixed left margin inside a LinearLayout so the text start stays put as
 * dots change. pauseWaiting, resumeWaiting and the attach and detach callbacks share the
 * pausedByDetach flag to decide who may resume the animator.
 */
package com.miui.global.packageinstaller.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.StyleableAttrs;

public class WaitingTextView extends TextView {
    private ValueAnimator animator;
    /**
     * When true the left margin equals the captured offset; otherwise it is 10 pixels less.
     */
    private boolean keepMargin;
    /**
     * Left position captured from layout; it keeps being overwritten while it is 10 or less, then
     * stays fixed.
     */
    private int leftOffset = 0;
    private String plainText;
    private boolean pausedByDetach;

    private String[] dotFrames = new String[]{".", "..", "..."};

    public WaitingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.waitingTextView);
            this.plainText = ta.getString(StyleableAttrs.waitingTextViewText);
            this.keepMargin = ta.getBoolean(StyleableAttrs.waitingTextViewKeepMargin, false);
            ta.recycle();
        }
        setupAnimation();
    }

    private void setupAnimation() {
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (WaitingTextView.this.getParent() instanceof LinearLayout) {
                    // Example: a first layout at left 0 stores 0, a later one at 48 stores 48, and
                    // every layout after that keeps 48.
                    if (WaitingTextView.this.leftOffset <= 10)
                        WaitingTextView.this.leftOffset = left;
                    // Applied only once the text ends with a dot, which holds after the first
                    // animator frame.
                    if (WaitingTextView.this.getText().toString().endsWith(".")) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) WaitingTextView.this.getLayoutParams();
                        layoutParams.gravity = Gravity.LEFT;
                        // With leftOffset 48, keepMargin gives a margin of 48, otherwise 38.
                        layoutParams.leftMargin = WaitingTextView.this.keepMargin
                                ? WaitingTextView.this.leftOffset : WaitingTextView.this.leftOffset - 10;
                        WaitingTextView.this.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        if (this.animator == null) {
            // Values run 0 to 3 inclusive over 1.5 seconds; i % 3 maps 0 and 3 to ".", 1 to ".."
            // and 2 to "...".
            this.animator = ValueAnimator.ofInt(0, 3);
            this.animator.setRepeatCount(ValueAnimator.INFINITE);
            this.animator.setDuration(1500L);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int i = (int) WaitingTextView.this.animator.getAnimatedValue();
                    // A null or empty plainText leaves the current text untouched.
                    if (!TextUtils.isEmpty(WaitingTextView.this.plainText)) {
                        int k = 0;
                        int j = WaitingTextView.this.plainText.length() - 1;
                        // The loop stops at index 0, so a text made only of dots keeps its first
                        // one: "Scanning..." becomes "Scanning" and "..." becomes ".".
                        while (j > 0 && WaitingTextView.this.plainText.charAt(j) == '.') {
                            k++;
                            j--;
                        }
                        WaitingTextView.this.plainText = WaitingTextView.this.plainText.substring(0, WaitingTextView.this.plainText.length() - k);
                        WaitingTextView.this.setText(WaitingTextView.this.plainText + WaitingTextView.this.dotFrames[i % WaitingTextView.this.dotFrames.length]);
                    }
                }
            });
        }
        this.animator.start();
    }

    /**
     * Clearing the flag means a later reattach will not resume; only resumeWaiting restarts an
     * animator paused here.
     */
    public void pauseWaiting() {
        this.pausedByDetach = false;
        if (this.animator != null && this.animator.isStarted())
            this.animator.pause();
    }

    public void resumeWaiting() {
        if (this.animator != null && this.animator.isPaused())
            this.animator.resume();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only when the pause came from onDetachedFromWindow.
        if (this.pausedByDetach) {
            this.pausedByDetach = false;
            this.animator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Paused, not cancelled, so a caller's own pause (which keeps a result text) survives.
        if (this.animator != null && this.animator.isStarted() && !this.animator.isPaused()) {
            this.animator.pause();
            this.pausedByDetach = true;
        }
        super.onDetachedFromWindow();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * text must not be null; when it ends with U+2026 every U+2026 in it is removed, so "Scanning"
     * followed by U+2026 becomes "Scanning".
     */
    public void setWaitting(String text) {
        String plain = text;
        if (text.endsWith("\u2026"))
            plain = text.replace("\u2026", "");
        this.plainText = plain;
    }

    /**
     * Same as the String overload after loading the string resource.
     */
    public void setWaitting(int resId) {
        String text = this.getResources().getString(resId);
        String plain = text;
        if (text.endsWith("\u2026"))
            plain = text.replace("\u2026", "");
        this.plainText = plain;
    }
}
