/*
 * Separates first clicks from fast repeats on each view. A click more than the minimum interval
 * after the previous click on the same view calls onBaseClick, and a click within it calls
 * onMultiClick with a running count.
 */
package com.pelnoren.audiobook.app.base;

import android.os.SystemClock;
import android.util.Pair;
import android.view.View;

import java.util.WeakHashMap;

import party.analytics.android.sdk.autotrack.Helper;

public abstract class OnBaseClickListener implements View.OnClickListener{

    private static final long DEFAULT_DELAY_TIME = 500;

    /**
     * Last click time and click count for each view. Weak keys let views be collected.
     */
    private final WeakHashMap<View, Pair<Long, Integer>> lastClickMap;

    private final long minimumInterval;

    public OnBaseClickListener() {
        this(DEFAULT_DELAY_TIME);
    }

    public OnBaseClickListener(long minimumIntervalMsec){
        minimumInterval = minimumIntervalMsec;
        lastClickMap = new WeakHashMap<>();
    }

    /**
     * 抽象点击事件方法
     * @param v
     */
    public abstract void onBaseClick(View v);

    /**
     * 重复点击事件方法
     * @param v
     * @param count
     */
    protected void onMultiClick(View v, int count) {

    }

    @Override
    public void onClick(View v) {
        Helper.trackViewOnClick(v);
        if (v == null) {
            return;
        }

        long clickTime = SystemClock.uptimeMillis();
        Pair<Long, Integer> lastClick = lastClickMap.get(v);
        // Each click is measured from the previous one. For example, with 500ms, clicks at 0, 300
        // and 700 give onBaseClick, then onMultiClick with 2, then onMultiClick with 3.
        if (lastClick != null && (clickTime - lastClick.first) <= minimumInterval) {
            lastClick = new Pair<>(clickTime, lastClick.second + 1);
            lastClickMap.put(v, lastClick);
            onMultiClick(v, lastClick.second);
        } else {
            lastClick = new Pair<>(clickTime, 1);
            lastClickMap.put(v, lastClick);
            onBaseClick(v);
        }
    }
}
