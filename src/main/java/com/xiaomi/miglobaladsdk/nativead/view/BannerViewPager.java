/*
 * An auto-advancing ViewPager over a fixed list of page views. setupPages copies the views,
 * installs an adapter over them, links the optional indicator and starts the slide runnable, which
 * reposts itself every interval. Attaching to a window restarts the runnable and detaching cancels
 * it. setIndicator must be called before setupPages, because the indicator is wired only inside
 * setupPages.
 */
package com.xiaomi.miglobaladsdk.nativead.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.xiaomi.miglobaladsdk.internal.pager.PagerTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * The carousel: pages of rendered ads that move on by themselves every interval, wrapping round
 * after the last page when looping is on, with the indicator following the page.
 */
public class BannerViewPager extends ViewPager {
    private final List<View> pages = new ArrayList<>();
    private CircleIndicator indicator;
    /**
     * Time between automatic moves, in milliseconds; setInterval keeps 3000 unless it is given a
     * positive value.
     */
    private int interval = 3000;
    private boolean loopEnabled = true;
    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            // With one page or none, nothing moves and the runnable is not reposted.
            if (pages.size() > 1) {
                int next = getCurrentItem() + 1;
                // Example with 3 pages: from page 2, next is 3. With looping on it wraps to 0.
                // Otherwise the runnable returns without reposting, and autoplay stops until
                // setupPages or reattaching starts it again.
                if (next >= pages.size()) {
                    if (!loopEnabled) {
                        return;
                    }
                    next = 0;
                }
                setCurrentItem(next, true);
                // Reposting from inside the runnable is what keeps the cycle going.
                postDelayed(this, interval);
            }
        }
    };

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(CircleIndicator indicator) {
        this.indicator = indicator;
    }

    public void setInterval(int interval) {
        if (interval > 0) {
            this.interval = interval;
        }
    }

    public void setLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public void setupPages(List<View> views, PagerTransformer transformer, int configStyle, String adUnitId) {
        pages.clear();
        // pages is the list the adapter reads, so it must be filled before setAdapter.
        pages.addAll(views);
        setPageTransformer(false, transformer);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // A page may still sit in another parent, and adding a view that already has a
                // parent throws IllegalStateException, so the page is detached first.
                if (page.getParent() instanceof ViewGroup) {
                    ((ViewGroup) page.getParent()).removeView(page);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (indicator != null) {
            indicator.setCount(pages.size());
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    indicator.setSelected(position);
                }
            });
        }
        // Removing first leaves only one pending slide, so calling setup again does not speed up
        // the timer.
        removeCallbacks(slide);
        postDelayed(slide, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the countdown from a full interval and leaves only one slide pending.
        removeCallbacks(slide);
        postDelayed(slide, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach keeps the runnable from firing while the view is off screen.
        removeCallbacks(slide);
        super.onDetachedFromWindow();
    }
}
