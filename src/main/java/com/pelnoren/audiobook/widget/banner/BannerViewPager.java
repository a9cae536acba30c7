/*
 * Looping, optionally auto-advancing pager for a banner whose BannerAdapter supplies one extra
 * page at each end. An internal listener is installed on the base pager. It maps raw positions to
 * real ones through getOriginPos before passing them to any listener the caller sets, and on
 * reaching idle it jumps silently from an end copy to the matching real page. Auto-scroll uses a
 * single-thread scheduled executor that posts a one-page advance to the UI thread; a drag stops
 * the timer and idle restarts it, and window attach and detach do the same. A FixedSpeedScroller
 * swapped in by reflection gives programmatic page changes a fixed animation time.
 */
package com.pelnoren.audiobook.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerViewPager extends ViewPager {

    /**
     * True once startAutoScroll has started the timer, until stopAutoScroll clears it; it decides
     * whether reaching idle after a drag, or reattaching to a window, restarts the timer.
     */
    private boolean mUserAutoScroll;
    /**
     * The delay before the first advance; added to mScrollTime, it gives the timer period.
     */
    private int mIdleTime;
    private int mScrollTime;
    /**
     * Null when the reflective swap in init fails, in which case the stock scroller and its
     * durations stay in use.
     */
    FixedSpeedScroller mFixedSpeedScroller;
    private BannerAdapter<?> mAdapter;

    private ScheduledExecutorService scheduledExecutorService;
    /**
     * True from the start of a drag until the pager reaches idle, so it also covers the settle
     * after release; the scroller uses it to leave user-driven animation times alone.
     */
    private boolean mDragging;
    private boolean mDisableTouch;


    public BannerViewPager(Context context) {
        super(context);
        init();
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnPageChangeListener(mOnPageChangeListener);
        try {
            // Replaces ViewPager's private scroller field so that page changes go through
            // FixedSpeedScroller; any reflective failure is ignored and the stock scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(),new AccelerateInterpolator());
            mScroller.set(this, scroller);
            this.mFixedSpeedScroller = scroller;
        } catch (Exception e) {
        }
    }

    /**
     * The caller's listener; it receives real positions from getOriginPos, not raw adapter
     * positions.
     */
    private OnPageChangeListener mUserPageChangeListener;
    private OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            if (mUserPageChangeListener != null) {
                mUserPageChangeListener.onPageSelected(getOriginPos(arg0));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mUserPageChangeListener != null) {
                mUserPageChangeListener.onPageScrolled(getOriginPos(position)
                        , positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mUserPageChangeListener != null) {
                mUserPageChangeListener.onPageScrollStateChanged(state);
            }
            // A drag pauses the timer so that an automatic advance does not fight the finger; the
            // auto-scroll flag itself stays set.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                mDragging = true;
                if (mUserAutoScroll) {
                    stopScroll();
                }
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mDragging = false;
                // Wrapping waits for idle, so the animation into an end copy finishes before the
                // silent jump to the real page.
                adjustPostion();
                if (mUserAutoScroll) {
                    startScroll();
                }
            }
        }
    };

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only the internal listener reaches ViewPager. Any other listener is stored and fed
        // through it, so an outside call replaces the previous caller listener, not the internal
        // one.
        if (mOnPageChangeListener != listener) {
            mUserPageChangeListener = listener;
        } else {
            super.setOnPageChangeListener(listener);
        }
    }

    @Override
    public void setAdapter(PagerAdapter pagerAdapter) {
        // Position mapping assumes the BannerAdapter layout with loop copies, so any other adapter
        // is rejected.
        if (!(pagerAdapter instanceof BannerAdapter)) {
            throw new IllegalArgumentException("Please use BannerAdapter<?>");
        }
        mAdapter = (BannerAdapter<?>) pagerAdapter;
        super.setAdapter(pagerAdapter);
    }

    /**
     * 返回真实的position（首尾各有一个用于循环的附加页）
     */
    protected int getOriginPos(int current) {
        //只有在非预览模式，考虑特殊轮播图处理
        if (!isInEditMode()) {
            // Example with count 5 (three real pages plus two copies): raw 0 maps to 2, raw 4 maps
            // to 0, and raw 1..3 map to 0..2. When count is 1 or less, the position is returned as
            // is.
            int count = mAdapter.getCount();
            if (count > 1) {
                if (current == 0) {
                    current = count - 3;
                } else if (current == count - 1) {
                    current = 0;
                } else {
                    current -= 1;
                }
            }
        }
        return current;
    }

    /**
     * 调整显示的位置
     */
    private void adjustPostion() {
        // With count 5, resting on raw 0 jumps without animation to raw 3, and resting on raw 4
        // jumps to raw 1; these are the real pages the copies show.
        if (mAdapter.getCount() > 1) {
            int current = getCurrentItem();
            if (current == 0) {
                setCurrentItem(mAdapter.getCount() - 2, false);
            } else if (current == mAdapter.getCount() - 1) {
                setCurrentItem(1, false);
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks the ancestors not to intercept any event reaching this pager, so an enclosing
        // scroll container cannot take over horizontal swipes.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /***
     * 设置是否禁止点击
     */
    protected void setDisableTouch(boolean isDisableTouch) {
        this.mDisableTouch = isDisableTouch;
    }

    public enum DotGravity {
        centry(0), left(1), right(2);
        int value;
        DotGravity(int value) {
            this.value = value;
        }
    }

    final Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The timer fires on the executor's thread, so the page change is posted to the view's
            // UI thread. The advance may land on the trailing copy, which the idle handler then
            // wraps to the first real page.
            post(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(getCurrentItem() + 1, true);
                }
            });
        }
    };

    public void startAutoScroll(int mIdleTime, int mScrollTime) {
        this.mIdleTime = mIdleTime;
        this.mScrollTime = mScrollTime;
        // The duration is applied even when auto-scroll does not start below.
        if (mFixedSpeedScroller != null) {
            mFixedSpeedScroller.setmDuration(mScrollTime);
        }
        // With no adapter or a single page, nothing starts and mUserAutoScroll keeps its previous
        // value.
        if (mAdapter != null && mAdapter.getCount() > 1) {
            mUserAutoScroll = true;
            startScroll();
        }
    }

    public void stopAutoScroll() {
        mUserAutoScroll = false;
        stopScroll();
    }

    private void startScroll() {
        // Shuts down the current timer first, so that restarting does not leave it running
        // alongside the new one.
        if (scheduledExecutorService != null ?
                !scheduledExecutorService.isShutdown() : false) {
            scheduledExecutorService.shutdown();
        }
        if (mAdapter != null && mAdapter.getCount() > 1) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                    // Example: idle 3000 and scroll 500 give a first advance at 3000 ms and then
                    // one every 3500 ms, so each period has room for the animation.
                    scheduledExecutorService.scheduleAtFixedRate(mAutoScrollRunnable, mIdleTime,
                            mIdleTime + mScrollTime, TimeUnit.MILLISECONDS);
        }
    }

    private void stopScroll() {
        // After shutdown no further periodic run starts; the next startScroll creates a new
        // executor.
        if (scheduledExecutorService != null ?
                !scheduledExecutorService.isShutdown() : false) {
            scheduledExecutorService.shutdown();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching shuts the timer down, so it is restarted here if auto-scroll is still wanted.
        if (mUserAutoScroll) {
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        super.onDetachedFromWindow();
    }

    class FixedSpeedScroller extends Scroller {
        /**
         * Defaults to 500 ms until startAutoScroll sets the auto-scroll animation time.
         */
        private int mDuration = 500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Outside a drag, every scroll, including an animated setCurrentItem, takes mDuration;
            // during a drag or its settle, ViewPager's own computed duration is kept.
            super.startScroll(startX, startY, dx, dy, !mDragging ? mDuration : duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            if (mDragging) {
                super.startScroll(startX, startY, dx, dy);
            } else {
                super.startScroll(startX, startY, dx, dy, mDuration);
            }
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }

}
