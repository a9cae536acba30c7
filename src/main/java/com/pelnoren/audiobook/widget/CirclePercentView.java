/*
 * Draws a ring whose arc length follows the stored percentage. setPercentage clamps the value,
 * stores it and asks for a redraw. onDraw rebuilds the oval from the current size and padding on
 * every pass, then draws the track first and the arc over it.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.R;

/**
 * Ring progress: a faint full circle with an arc over it from the top, clockwise, for the
 * percentage (0-100).
 */
public class CirclePercentView extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mPercentage;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 2dp in pixels, for example 4px at density 2. Both paints share it, so the
        // arc lies exactly over the track.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(0x1A000000);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.color_e3b547));
    }

    /**
     * @param percentage 0-100; values outside are clamped
     */
    public void setPercentage(float percentage) {
        // Math.min and Math.max return NaN when given NaN, so NaN is mapped to 0 before clamping.
        if (Float.isNaN(percentage)) {
            percentage = 0;
        }
        mPercentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke width to keep
        // the ring inside the padded bounds.
        float half = mProgressPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(mOval, mTrackPaint);
        // The sweep is 360 * percentage / 100 degrees from -90, which is the top. For example, 25
        // gives a 90-degree arc that ends at the right side.
        canvas.drawArc(mOval, -90, 360 * mPercentage / 100, false, mProgressPaint);
    }
}
