/*
 * Holds spare views of one kind in a first-in, first-out queue so callers can reuse them instead
 * of inflating new ones. Null single views are ignored.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.view.View;

import java.util.Collection;
import java.util.LinkedList;

/**
 * 单一视图的缓存池
 */

public class SingleTypeViewRecyclePool {
    private LinkedList<View> mRecycledViews = new LinkedList<>();

    /**
     * 从缓存池获取一个视图，缓存池为空时返回null
     */
    public View obtain() {
        return mRecycledViews.poll();
    }

    /**
     * 回收一个视图
     */
    public void recycle(View view) {
        if (view != null) {
            mRecycledViews.offer(view);
        }
    }

    public void recycle(Collection<View> views) {
        if (views != null && views.size() > 0) {
            // Appends the views in the collection's iteration order to the end of the queue.
            mRecycledViews.addAll(views);
        }
    }

    public void clear() {
        mRecycledViews.clear();
    }
}
