/*
 * Sets item offsets for a grid. Each item gets the vertical margin on top, and the horizontal
 * margin is split by column index so all columns lose the same total width. hasLeftRightMargin
 * chooses whether the outer edges get a full margin.
 */
package com.pelnoren.audiobook.controller.activity.preference;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SetItemDecoration extends RecyclerView.ItemDecoration {
    private final boolean hasLeftRightMargin;
    private final int mSpanCount;
    private final int mHMargin;
    private final int mVMargin;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Despite its name, this is the item's adapter position; its column is the position modulo
        // the span count.
        int dataCount = parent.getChildAdapterPosition(view);
        outRect.top = this.mVMargin;
        int index = dataCount % this.mSpanCount;
        if (hasLeftRightMargin) {
            // With edge margins, for example margin 66 and 3 columns: column 0 gets 66/22, column
            // 1 gets 44/44, column 2 gets 22/66, so the edges and every gap are 66.
            outRect.left = this.mHMargin - index * this.mHMargin / this.mSpanCount;
            outRect.right = (index + 1) * this.mHMargin / this.mSpanCount;

        } else {
            // Without edge margins, for margin 66 and 3 columns: column 0 gets 0/44, column 1 gets
            // 22/22, column 2 gets 44/0, so the gaps are 66 and the edges 0.
            outRect.left = this.mHMargin * index / this.mSpanCount;
            outRect.right = this.mHMargin - (index + 1) * this.mHMargin / this.mSpanCount;
        }

    }

    public SetItemDecoration(boolean hasLeftRightMargin, int spanCount, int hMargin, int vMargin) {
        this.hasLeftRightMargin = hasLeftRightMargin;
        this.mSpanCount = spanCount;
        this.mHMargin = hMargin;
        this.mVMargin = vMargin;
    }
}
