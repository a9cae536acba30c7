package com.pelnoren.audiobook.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Hosts a scrollable view (made by the subclass) between a start and an end spinner. When the
 * view is at its start (or end) and the user drags further, the view follows the finger; a drag
 * longer than the threshold starts a refresh: the matching spinner shows and the listener is told,
 * until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Pulled distance is divided by this, so the view moves at half the finger speed. */
	private static final float FRICTION = 2.0f;
	private static final int THRESHOLD_DP = 48;

	public enum Mode {
		/** No pull at all. */
		DISABLED,
		/** Pull down (or right) at the start: onPullDownToRefresh. */
		PULL_FROM_START,
		/** Pull up (or left) at the end: onPullUpToRefresh. */
		PULL_FROM_END
	}

	/** Look of the spinner; only the rotating one is drawn. */
	public enum AnimationStyle {
		ROTATE
	}

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected T mRefreshableView;

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private ProgressBar mStartIndicator;
	private ProgressBar mEndIndicator;
	private boolean mRefreshing;

	private int mTouchSlop;
	private int mThreshold;
	private float mInitialMotion;
	private float mInitialOther;
	private boolean mIsBeingDragged;
	/** Direction of the drag in progress: true = from the start. */
	private boolean mPullFromStart;
	private float mPullOffset;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		super(context);
		mMode = mode;
		init(context, null);
	}

	public abstract Orientation getPullToRefreshScrollDirection();

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	private void init(Context context, AttributeSet attrs) {
		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		setOrientation(vertical ? VERTICAL : HORIZONTAL);
		setGravity(Gravity.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density);

		mStartIndicator = createIndicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mEndIndicator = createIndicator(context);
		addView(mStartIndicator);
		addView(mRefreshableView, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
				: new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		addView(mEndIndicator);
	}

	private ProgressBar createIndicator(Context context) {
		ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		int padding = mThreshold / 4;
		bar.setPadding(padding, padding, padding, padding);
		bar.setVisibility(GONE);
		return bar;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mStartIndicator.setVisibility(GONE);
		mEndIndicator.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			mIsBeingDragged = false;
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialMotion = motion(event);
				mInitialOther = other(event);
				mIsBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					checkStartDrag(event);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsBeingDragged = false;
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when no child took the touch (e.g. an empty list).
				mInitialMotion = motion(event);
				mInitialOther = other(event);
				mIsBeingDragged = false;
				return isReadyForPullStart() || isReadyForPullEnd();
			case MotionEvent.ACTION_MOVE:
				if (!mIsBeingDragged) {
					checkStartDrag(event);
				}
				if (mIsBeingDragged) {
					float delta = (motion(event) - mInitialMotion) / FRICTION;
					// The view only moves away from the edge it was pulled from.
					mPullOffset = mPullFromStart ? Math.max(0, delta) : Math.min(0, delta);
					applyOffset(mPullOffset);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					boolean fire = event.getActionMasked() == MotionEvent.ACTION_UP
							&& Math.abs(mPullOffset) >= mThreshold;
					mPullOffset = 0;
					applyOffset(0);
					if (fire) {
						startRefresh(mPullFromStart);
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void checkStartDrag(MotionEvent event) {
		float diff = motion(event) - mInitialMotion;
		float otherDiff = other(event) - mInitialOther;
		if (Math.abs(diff) <= mTouchSlop || Math.abs(diff) <= Math.abs(otherDiff)) {
			return;
		}
		if (diff > 0 && mMode == Mode.PULL_FROM_START && isReadyForPullStart()) {
			mPullFromStart = true;
			mIsBeingDragged = true;
		} else if (diff < 0 && mMode == Mode.PULL_FROM_END && isReadyForPullEnd()) {
			mPullFromStart = false;
			mIsBeingDragged = true;
		}
		if (mIsBeingDragged) {
			// The drag is measured from where it became one, so the view does not jump.
			mInitialMotion = motion(event);
		}
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mStartIndicator : mEndIndicator).setVisibility(VISIBLE);
		if (mOnRefreshListener != null) {
			if (fromStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private boolean isVertical() {
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL;
	}

	private float motion(MotionEvent event) {
		return isVertical() ? event.getY() : event.getX();
	}

	private float other(MotionEvent event) {
		return isVertical() ? event.getX() : event.getY();
	}

	private void applyOffset(float offset) {
		if (isVertical()) {
			mRefreshableView.setTranslationY(offset);
		} else {
			mRefreshableView.setTranslationX(offset);
		}
	}
}
