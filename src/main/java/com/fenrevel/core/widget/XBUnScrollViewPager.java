/*
 * Both touch hooks return false, so the pager never takes a gesture and never starts a drag, while
 * its pages still get their own touches.
 */
package com.fenrevel.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes. Pages change only through setCurrentItem (tab clicks).
 */
public class XBUnScrollViewPager extends ViewPager {

    public XBUnScrollViewPager(Context context) {
        super(context);
    }

    public XBUnScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
