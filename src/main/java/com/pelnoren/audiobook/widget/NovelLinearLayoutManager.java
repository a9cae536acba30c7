/*
 * A LinearLayoutManager that tells an optional listener which position was jumped to, 150 ms after
 * each scrollToPosition or scrollToPositionWithOffset call. Smooth scrolls only delegate and send
 * no notice.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义布局管理器
 */
public class NovelLinearLayoutManager extends LinearLayoutManager {

    public interface onScrollToPositionListener {
        public abstract void scrollPosition(int position);
    }

    /**
     * Null means scroll calls send no notifications.
     */
    private onScrollToPositionListener mOnScrollToPositionListener;

    public void setOnScrollToPositionListener(onScrollToPositionListener onScrollToPositionListener) {
        mOnScrollToPositionListener = onScrollToPositionListener;
    }

    public NovelLinearLayoutManager(Context context) {
        super(context);
    }

    public NovelLinearLayoutManager(Context context, int orientation,
                                    boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NovelLinearLayoutManager(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position);
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        super.scrollToPositionWithOffset(position, offset);
        if (null != mOnScrollToPositionListener) {
            // super only records the target and requests a layout, so views at that position may
            // not exist when it returns; the listener hears of the jump 150 ms later. new
            // Handler() binds to the calling thread's Looper, so the call must come from a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(() -> mOnScrollToPositionListener.scrollPosition(position),150);
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        if (null != mOnScrollToPositionListener) {
            new Handler().postDelayed(() -> mOnScrollToPositionListener.scrollPosition(position),150);
        }
    }
}
