package com.calvitec.prestadores.iboltt.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager the finger can't swipe: pages change only through setCurrentItem, so the sign-up
 * wizard moves on only after each step is validated.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches go straight to the page's own views
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is not consumed, so a drag never moves the page.
        return false;
    }
}
