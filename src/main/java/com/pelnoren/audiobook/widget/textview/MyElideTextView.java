/*
 * Shows its text struck through by adding paint flags once, whichever constructor runs.
 */
package com.pelnoren.audiobook.widget.textview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text struck through with a line, for an original price next to the current one.
 */
public class MyElideTextView extends AppCompatTextView {

    public MyElideTextView(Context context) {
        super(context);
        init();
    }

    public MyElideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyElideTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // OR-ing keeps the flags already set by style or XML, while anti-aliasing smooths both the
        // glyphs and the strike line.
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
