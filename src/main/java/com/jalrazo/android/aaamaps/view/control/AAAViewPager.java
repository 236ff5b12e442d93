/*
 * Both touch entry points depend on one flag. While it is off, the pager neither intercepts
 * touches from its pages nor handles swipes, so child views still get their taps.
 */
package com.jalrazo.android.aaamaps.view.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; pages then change only from code.
 */
public class AAAViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public AAAViewPager(Context context) {
        super(context);
    }

    public AAAViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves touches to the child views; when paging is on, ViewPager decides
        // as usual.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
