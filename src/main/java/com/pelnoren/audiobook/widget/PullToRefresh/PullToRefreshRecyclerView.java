/*
 * Supplies PullToRefreshBase with a vertical RecyclerView and decides when a pull may begin at
 * each end. Both end checks first read the adapter, and allow the pull when it is missing or has
 * no items. Otherwise each check takes the first or last laid-out child, maps it to its adapter
 * position and compares that child's edge with the list's edge.
 */
package com.pelnoren.audiobook.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;

/**
 * Vertical pull-to-refresh wrapper around a RecyclerView, which holds the caller's adapter as set
 * (callers cast getAdapter() back to it). A pull can start only when the matching end of the
 * list is reached, or when the list has no items.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

	public PullToRefreshRecyclerView(Context context) {
		super(context);
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshRecyclerView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshRecyclerView(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		RecyclerView recyclerView;
		recyclerView = new RecyclerView(context, attrs);
		// The fixed id from resources lets code and layouts find the list, and lets the framework
		// save its state, since views without an id save none.
		recyclerView.setId(R.id.recyclerView);
		return recyclerView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isFirstItemVisible();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isLastItemVisible();
	}

	private boolean isFirstItemVisible() {
		final RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
		if (null == adapter || adapter.getItemCount() == 0) {
			return true;
		} else {
			// The first child must be adapter position 0, and its top must not sit above the
			// list's top. A first item that is partly scrolled off therefore gives false.
			if (getFirstVisiblePosition() == 0) {
				final View firstVisibleChild = mRefreshableView.getChildAt(0);
				if (firstVisibleChild != null) {
					return firstVisibleChild.getTop() >= mRefreshableView.getTop();
				}
			}
		}
		return false;
	}

    /**
     * Returns -1 when nothing is laid out. getChildAdapterPosition can also give -1 for a child
     * whose position is pending, so either way the == 0 test fails.
     */
    private int getFirstVisiblePosition() {
        View child = mRefreshableView.getChildAt(0);
        if (child != null) {
            return mRefreshableView.getChildAdapterPosition(child);
        }
        return -1;
    }


    private boolean isLastItemVisible() {
		final RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
		if (null == adapter || adapter.getItemCount() == 0) {
			return true;
		} else {
			// Example: with 10 items the last index is 9, so the last laid-out child must map to 9
			// and its bottom must not pass the list's bottom.
			final int lastItemPosition = adapter.getItemCount() - 1;
			final int lastVisiblePosition = getLastVisiblePosition();
			if (lastVisiblePosition >= lastItemPosition) {
				final View lastVisibleChild = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= mRefreshableView.getBottom();
				}
			}
		}
		return false;
	}

    private int getLastVisiblePosition() {
        View child = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
        if (child != null) {
            return mRefreshableView.getChildAdapterPosition(child);
        }
        return -1;
    }
}
