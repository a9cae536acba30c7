/*
 * Binds chapter feedback entries into rows, each showing the entry's name and a marker image. The
 * row whose layout position equals the stored selection index shows the selected drawable, and
 * every other row shows the unselected one. Callers move the selection through setImgBg, which
 * redraws every row.
 */
package com.pelnoren.audiobook.controller.adapter.read;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.model.BookChapterFeedbackInfo;

import java.util.List;

public class ChapterFeedbackAdapter extends BaseQuickAdapter<BookChapterFeedbackInfo, BaseViewHolder> {

    private List<BookChapterFeedbackInfo> mData;
    private Context mContext;
    /**
     * Selection index compared against each row's layout position. It starts at 0, so the first
     * row is marked before setImgBg is ever called.
     */
    private int mPostion = 0;

    public ChapterFeedbackAdapter(List<BookChapterFeedbackInfo> data) {
        super(R.layout.item_chapter_feedback, data);
        mData = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, BookChapterFeedbackInfo item) {
        helper.setText(R.id.item_chapter_feedback_title, item.getName())
                .setImageResource(R.id.item_chapter_feedback_btn, mPostion == helper.getLayoutPosition() ? R.drawable.feedback_ok : R.drawable.feedback_no);
    }

    public void setImgBg(int potsion) {
        this.mPostion = potsion;
        notifyDataSetChanged();
    }

}
