/*
 * Switches between loading, failed and content children by changing their visibility. setState
 * first creates any state view it needs through getLoadingView or getFailedView, which add that
 * view as a child. It then walks every child and shows only those that match the state. Any child
 * that is neither the loading view nor the failed view counts as content. Changing a layout
 * resource discards the existing view and reapplies the current state, so a new view is inflated
 * from the new resource when it is needed.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelnoren.audiobook.R;

/**
 * Shows one of three states: loading (1), failed with a retry button (2) or the content (4).
 * The children given in the layout are the content; the loading and failed views are made on
 * first use, from setLoadingRes / setFailedRes when set (failed defaults to R.layout.error_view,
 * whose R.id.retry view starts the retry listener; loading defaults to a centred spinner).
 */
public class StateFrameLayout extends FrameLayout {

    /**
     * setState compares with ==, so a value other than these three, such as 3, hides every child.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_CONTENT = 4;

    private int mState = STATE_CONTENT;
    private int mLoadingRes;
    private int mFailedRes = R.layout.error_view;
    private View mLoadingView;
    private View mFailedView;
    private Runnable mRetryListener;

    public StateFrameLayout(Context context) {
        super(context);
    }

    public StateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(int state) {
        mState = state;
        // The state view is created before the loop so the loop already finds it among the
        // children.
        if (state == STATE_LOADING) {
            getLoadingView();
        } else if (state == STATE_FAILED) {
            getFailedView();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean show;
            if (child == mLoadingView) {
                show = state == STATE_LOADING;
            } else if (child == mFailedView) {
                show = state == STATE_FAILED;
            } else {
                show = state == STATE_CONTENT;
            }
            child.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public int getCurrentState() {
        return mState;
    }

    /**
     * Takes a plain Runnable, a lambda or an OnRetryListener.
     */
    public void resetOnRetryListener(Runnable listener) {
        mRetryListener = listener;
    }

    public void setLoadingRes(int layoutRes) {
        mLoadingRes = layoutRes;
        if (mLoadingView != null) {
            // After removal and nulling, reapplying the state inflates a new loading view at once
            // only if the state is loading; otherwise it is made on first use.
            removeView(mLoadingView);
            mLoadingView = null;
            setState(mState);
        }
    }

    public void setFailedRes(int layoutRes) {
        mFailedRes = layoutRes;
        if (mFailedView != null) {
            // Works the same way as setLoadingRes: the failed view is rebuilt at once only while
            // the state is failed.
            removeView(mFailedView);
            mFailedView = null;
            setState(mState);
        }
    }

    public View getLoadingView() {
        if (mLoadingView == null) {
            if (mLoadingRes != 0) {
                // Inflating with this as parent but not attached gives the root FrameLayout params
                // from the layout XML; addView below attaches it.
                mLoadingView = LayoutInflater.from(getContext()).inflate(mLoadingRes, this, false);
            } else {
                ProgressBar progressBar = new ProgressBar(getContext());
                progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                mLoadingView = progressBar;
            }
            // Visibility follows the current state because this getter can also be called
            // directly, outside setState.
            mLoadingView.setVisibility(mState == STATE_LOADING ? VISIBLE : GONE);
            addView(mLoadingView);
        }
        return mLoadingView;
    }

    public View getFailedView() {
        if (mFailedView == null) {
            mFailedView = LayoutInflater.from(getContext()).inflate(mFailedRes, this, false);
            View retry = mFailedView.findViewById(R.id.retry);
            (retry != null ? retry : mFailedView).setOnClickListener(v -> {
                if (mRetryListener != null) {
                    mRetryListener.run();
                }
            });
            mFailedView.setVisibility(mState == STATE_FAILED ? VISIBLE : GONE);
            addView(mFailedView);
        }
        return mFailedView;
    }

    /**
     * Retry callback; being a Runnable it can be given straight to resetOnRetryListener.
     */
    public interface OnRetryListener extends Runnable {
        void onRetry();

        @Override
        default void run() {
            // Forwarding run to onRetry lets an OnRetryListener be stored and called as the plain
            // Runnable field.
            onRetry();
        }
    }
}
