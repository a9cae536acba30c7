/*
 * Lets this pager still swipe when it sits inside another pager. Whenever it is asked to intercept
 * a touch and has more than one page, it first tells its parent not to intercept. The interception
 * decision itself is left to BaseViewPager.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Description: 因为ViewPage嵌套ViewPage时，子类的滑动事件会被父类ViewPage拦截。特用此类做限制
 * <p>
 */
public class AlwaysTouchViewPager extends BaseViewPager {
    public AlwaysTouchViewPager(Context context) {
        super(context);
    }

    public AlwaysTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        PagerAdapter pagerAdapter = getAdapter();
        // With no adapter or only one page there is nothing to swipe here, so the parent stays
        // free to take the gesture. For example, a nested pager holding one item lets the outer
        // pager scroll.
        if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

}
