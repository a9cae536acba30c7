/*
 * Binds recommended books to rows through BaseQuickAdapter, which inflates the recommend item
 * layout and calls convert once per NovelInfo. Each row gets a rounded cover image, a formatted
 * play count and the book name.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.model.NovelInfo;

public class BookDetailV2Adapter extends BaseQuickAdapter<NovelInfo, BaseViewHolder> {

    /**
     * One option set is shared by every row: 5 dp is converted to pixels for the corner radius,
     * and a flat color is shown when a cover fails to load.
     */
    private final DisplayImageOptions options = LoadImageUtils
            .getBuilder()
            .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5)))
            .showImageOnFail(R.color.color_f2f2f2)
            .build();

    public BookDetailV2Adapter() {
        super(R.layout.item_book_detial_v2_recommend);
    }

    @Override
    protected void convert(BaseViewHolder helper, NovelInfo item) {
        ImageView imageView = helper.getView(R.id.cover);
        ImageLoader.getInstance().displayImage(item.getCover(), imageView, options);
        helper.setText(R.id.play_count_tv, NumberUtil.formatNumber(getContext(), item.getPlayCount()))
                .setText(R.id.name_tv, item.getName());
    }
}
