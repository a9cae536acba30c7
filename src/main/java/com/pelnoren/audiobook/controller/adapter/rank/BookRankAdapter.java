/*
 * Renders one row of a ranked book list: the parent adapter's shared book binding runs first, then
 * the first three positions get a medal image and every later position gets its rank printed as a
 * number.
 */
package com.pelnoren.audiobook.controller.adapter.rank;

import android.view.View;
import android.widget.ImageView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseAdapter;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.controller.adapter.base.BaseBookListAdapter;

public class BookRankAdapter extends BaseBookListAdapter {
    @Override
    protected void bindData(BaseAdapter.BaseViewHolder holder, int position) {
        super.bindData(holder, position);
        ImageView rankFlag = (ImageView) holder.getView(R.id.rank_iv_flag);
        BaseTextView rankNo = (BaseTextView) holder.getView(R.id.rank_no_tv);
        // Positions are zero-based, so 0 to 2 are the top three; each branch hides the other view
        // because a recycled holder may keep the previous row's visibility.
        if (position < 3) {
            rankFlag.setVisibility(View.VISIBLE);
            rankNo.setVisibility(View.GONE);
            int icon = 0;
            switch (position) {
                case 0:
                    icon = R.drawable.rank_no1;
                    break;
                case 1:
                    icon = R.drawable.rank_no2;
                    break;
                case 2:
                    icon = R.drawable.rank_no3;
                    break;
            }
            if (icon != 0) {
                rankFlag.setImageResource(icon);
            }
        } else {
            rankFlag.setVisibility(View.GONE);
            rankNo.setVisibility(View.VISIBLE);
            // The shown rank is one-based, so position 3 prints "4".
            int rankNumber = position + 1;
            rankNo.setText(String.valueOf(rankNumber));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.adapter_book_rank_item;
    }
}
