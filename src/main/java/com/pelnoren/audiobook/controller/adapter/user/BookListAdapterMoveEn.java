/*
 * English-layout variant of the book search list adapter. It supplies its own row layout and the
 * completion-status text for a book, and leaves row binding to the base class.
 */
package com.pelnoren.audiobook.controller.adapter.user;

import android.content.Context;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseAdapter;
import com.pelnoren.audiobook.controller.adapter.base.BaseBookListAdapter;
import com.pelnoren.audiobook.model.NovelInfo;

/**
 * <pre>
 *     desc   : 搜索书籍的适配器（英文版）
 * </pre>
 */

public class BookListAdapterMoveEn extends BaseBookListAdapter {

    @Override
    protected void bindData(BaseAdapter.BaseViewHolder holder, int position) {
        super.bindData(holder, position);
    }

    @Override
    public String setText(Context context, NovelInfo info) {
        // An isFinish value of 1 picks the finished label. Any other value, including 0, gets the
        // not-finished label.
        return context.getString(info.getIsFinish() == 1 ? R.string.home_page_head_end_en : R.string.classify_filter_finish_no);
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_book_search_item_move_en;
    }
}
