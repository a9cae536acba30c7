/*
 * Shows an adapter's views as wrapped rows. setAdapter links the layout and the adapter both ways,
 * and fillViews rebuilds the children, handing old children back as convertView by index;
 * notifyDataSetChanged reruns fillViews. onMeasure and onLayout walk the children with the same
 * wrap rule, so the rows that are measured are the rows that get laid out.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the views of its adapter (all of one kind, e.g. tags) left to right, wrapping to a new
 * line when the next one does not fit. Child margins are honoured. Views are reused as the
 * adapter's convertView when the data changes.
 */
public class SingleTypeFlowLayout extends ViewGroup {

    private BaseFlowItemAdapter mAdapter;

    public SingleTypeFlowLayout(Context context) {
        super(context);
    }

    public SingleTypeFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleTypeFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(BaseFlowItemAdapter adapter) {
        // The old adapter is unhooked so its notifyDataSetChanged no longer rebuilds this layout.
        if (mAdapter != null) {
            mAdapter.mLayout = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mLayout = this;
        }
        fillViews();
    }

    private void fillViews() {
        // Children are copied before removeAllViews so they can still be offered for reuse; the
        // child at index i is offered to position i, and old views past the new count are dropped.
        List<View> old = new ArrayList<>(getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < old.size() ? old.get(i) : null;
            View view = mAdapter.getView(convertView, i, this);
            // A null view is skipped, so the child count can end up lower than getCount.
            if (view != null) {
                addView(view);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child goes on one line.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int maxLineWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the whole width, not against the space left on its
            // line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Wraps only when the line already holds something, so a child wider than the line
            // gets a line of its own with no empty line before it. Example: with 200 available and
            // widths 80, 80, 60, the first two make 160, and 160 + 60 = 220, so the third starts a
            // second line.
            if (lineWidth > 0 && lineWidth + childWidth > available) {
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            maxLineWidth = Math.max(maxLineWidth, lineWidth);
        }
        // Adds the height of the last line, which the loop never closes.
        totalHeight += lineHeight;
        // An exact width is kept; otherwise the width is the widest line plus padding, limited by
        // the spec.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(maxLineWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge inside the padding, taken from the size actually given; it plays the role
        // that available plays in onMeasure.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Same wrap rule as onMeasure: x past the left padding means the line is not empty.
            if (x > getPaddingLeft() && x + childWidth > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins sit outside the child's box, so x and y mark the outer margin edge.
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only MarginLayoutParams are accepted, which keeps the casts in onMeasure and onLayout
        // valid; other params are converted by generateLayoutParams.
        return p instanceof MarginLayoutParams;
    }

    /**
     * Supplies the views of a SingleTypeFlowLayout; notifyDataSetChanged rebuilds them.
     */
    public abstract static class BaseFlowItemAdapter {
        /**
         * The layout this adapter is set on, written by setAdapter; null when detached.
         */
        private SingleTypeFlowLayout mLayout;

        /**
         * @param convertView a view made earlier by this method, to reuse, or null
         */
        public abstract View getView(View convertView, int position, ViewGroup parent);

        public abstract int getCount();

        public void notifyDataSetChanged() {
            if (mLayout != null) {
                mLayout.fillViews();
            }
        }
    }
}
