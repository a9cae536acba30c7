/*
 * Binds home-page novel entries into rows of the "five" English item layout. The image options are
 * built once in the constructor. convert loads the rounded cover and fills in the name, finish
 * status, category name and play count.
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
import com.pelnoren.audiobook.model.HomeNovelInfo;

import java.util.List;

public class HomeTabAdapterFive extends BaseQuickAdapter<HomeNovelInfo, BaseViewHolder> {

    private final DisplayImageOptions mDisplayImageOptions;

    public HomeTabAdapterFive(List<HomeNovelInfo> data) {
        super(R.layout.adapter_home_recommend_en_item_five, data);
        // The corner radius is 5 dp converted to pixels. cover_bg is shown both when loading fails
        // and when the cover URI is empty.
        int cornerRadiusDP = DipPxConversion.dip2px(5);
        mDisplayImageOptions = LoadImageUtils
                .getBuilder()
                .displayer(new RoundedBitmapDisplayer(cornerRadiusDP))
                .showImageOnFail(R.drawable.cover_bg)
                .showImageForEmptyUri(R.drawable.cover_bg)
                .setDuplicateLoadUriToDisplay(true)
                .build();
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeNovelInfo item) {
        ImageView cover = helper.findView(R.id.cover);
        ImageLoader.getInstance().displayImage(item.getCover(), cover, mDisplayImageOptions);
        helper.setText(R.id.name_tv, item.getName())
                .setText(R.id.chapter_count_tv,item.getIsFinish() == 1 ? getContext().getString(R.string.home_page_head_end_en) : getContext().getString(R.string.classify_filter_finish_no))
                .setText(R.id.category,item.getClassifyName())
                .setText(R.id.play_count_tv,NumberUtil.formatNumberEn(item.getPlayCount()));
    }
}
