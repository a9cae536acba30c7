package com.pelnoren.audiobook.widget.textview;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that shows its first lines with an ellipsis until tapped, then all of it; a second tap
 * folds it again. The toggle listener hears each change (true = expanded).
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 3;

    private boolean mExpanded;
    private OnToggleListener mToggleListener;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        applyState();
        setOnClickListener(v -> toggle());
    }

    public void setToggleListener(OnToggleListener listener) {
        mToggleListener = listener;
    }

    public void setText(String text, boolean expanded) {
        mExpanded = expanded;
        applyState();
        setText(text);
    }

    private void toggle() {
        // Folded text that fits in the folded lines has nothing more to show.
        if (!mExpanded && !isCut()) {
            return;
        }
        mExpanded = !mExpanded;
        applyState();
        if (mToggleListener != null) {
            mToggleListener.onToggle(mExpanded);
        }
    }

    private boolean isCut() {
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            return false;
        }
        return layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    private void applyState() {
        setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
    }

    public interface OnToggleListener {
        void onToggle(boolean expanded);
    }
}
