package com.xiaomi.miglobaladsdk.internal.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Fades pages in and out as the carousel slides. */
public class PagerTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
