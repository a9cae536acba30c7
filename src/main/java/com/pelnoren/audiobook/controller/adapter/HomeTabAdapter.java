/*
 * Binds home-page novel entries into rows of the English recommend item layout through
 * BaseQuickAdapter. The constructor fixes a row type and builds the image options once. convert
 * then sets each row's margins from that type, loads the rounded cover, and fills in the name and
 * formatted play count.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class HomeTabAdapter extends BaseQuickAdapter<HomeNovelInfo, BaseViewHolder> {

    private final int mType;
    private final DisplayImageOptions mDisplayImageOptions;

    public HomeTabAdapter(List<HomeNovelInfo> data, int type) {
        super(R.layout.adapter_home_recommend_en_item, data);
        mType = type;
        // 5 dp is converted to pixels for the rounded-corner radius. The cover_bg drawable is
        // shown both for a failed load and for an empty cover URI.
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
        View adapter_home_tab_item = helper.getView(R.id.adapter_home_tab_item);
        // Fresh params are set on every bind, so any margins from the layout file are replaced.
        // The top margin is always 20 dp; the right margin is 15 dp only when the type is 1, else
        // 0.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DipPxConversion.dip2px(20), mType == 1 ? DipPxConversion.dip2px(15) : 0, 0);
        adapter_home_tab_item.setLayoutParams(layoutParams);

        ImageView cover = helper.findView(R.id.cover);
        ImageLoader.getInstance().displayImage(item.getCover(), cover, mDisplayImageOptions);
        helper.setText(R.id.name_tv,item.getName())
                .setText(R.id.play_count_tv,NumberUtil.formatNumber(getContext(),item.getPlayCount()));
    }
}
