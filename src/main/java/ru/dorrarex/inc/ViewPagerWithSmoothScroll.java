package ru.dorrarex.inc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page-change animation can be slowed down by a factor. ViewPager keeps its
 * Scroller private, so it is replaced through reflection by one that stretches every scroll.
 */
public class ViewPagerWithSmoothScroll extends ViewPager {

    final String LOG_TAG = ViewPagerWithSmoothScroll.class.getSimpleName();
    private DurationScroller mScroller;

    public ViewPagerWithSmoothScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            mScroller = new DurationScroller(context, (Interpolator) interpolator.get(null));
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, mScroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Utils.Misc.logNgr(LOG_TAG, "Scroller not replaced: " + e);
        }
    }

    /**
     * Multiplies the duration of each page scroll, e.g. 6 makes it six times slower.
     */
    public void setScrollDurationFactor(double factor) {
        if (mScroller != null) {
            mScroller.mFactor = factor;
        }
    }

    private static class DurationScroller extends Scroller {
        double mFactor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
        }
    }
}
