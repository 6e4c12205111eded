/*
 * ViewPager whose swipes can be switched off: with pagingEnabled false it neither intercepts nor
 * consumes touch events, so the child views still receive them and pages can still be changed from
 * code.
 */
package com.renrivia.sal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose paging by swipe can be turned off.
 */
public class SwapableViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public SwapableViewPager(Context context) {
        super(context);
    }

    public SwapableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so while paging is off super never sees these events and starts
        // no drag.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
