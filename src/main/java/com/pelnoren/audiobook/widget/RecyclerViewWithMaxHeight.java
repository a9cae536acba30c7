/*
 * RecyclerView whose height can be capped by its maxHeight layout attribute.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;

public class RecyclerViewWithMaxHeight extends RecyclerView {
    /**
     * Zero or any negative dimension means no cap, since onMeasure applies only values above 0.
     */
    private int mMaxHeight = 0;

    public RecyclerViewWithMaxHeight(Context context) {
        super(context);
        initialize(context, null);
    }

    public RecyclerViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public RecyclerViewWithMaxHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecyclerViewWithMaxHeight);

            if (a != null) {
                mMaxHeight = a.getLayoutDimension(R.styleable.RecyclerViewWithMaxHeight_maxHeight, mMaxHeight);
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With a cap, the parent's height spec is replaced rather than combined: AT_MOST with a
        // 400px cap lets the list be shorter but never taller than 400px, whatever the parent
        // offered.
        super.onMeasure(widthSpec, mMaxHeight > 0 ? MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST) : heightSpec);
    }
}
