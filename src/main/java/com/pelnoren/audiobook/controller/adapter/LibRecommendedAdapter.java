/*
 * Binds NovelInfo items into recommended-book cards showing a rounded cover, the name, a category
 * and serial-state line, a formatted play count, the introduction, a library-add label and a flow
 * of tag chips. Clicks on the card root, the open-read view and the add view are registered as
 * child clicks, so the hosting screen handles them through BaseQuickAdapter's child-click
 * callback. Once the host changes a book's favourite state, updateAddTv writes it into the item
 * and rebinds that row so the label text and colour switch.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.controller.adapter.user.LibRecommendTagAdapter;
import com.pelnoren.audiobook.model.NovelInfo;

public class LibRecommendedAdapter extends BaseQuickAdapter<NovelInfo, BaseViewHolder> {
    private final int tvWidth = 0;

    public LibRecommendedAdapter() {
        super(R.layout.item_lib_recommented);
        // Built once and shared by every row: covers get 5dp rounded corners, and the same colour
        // resource is shown when the URL is empty or the load fails.
        mDisplayImageOptions = LoadImageUtils.getBuilder()
                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5.0F)))
                .showImageOnFail(R.color.color_f2f2f2)
                .showImageForEmptyUri(R.color.color_f2f2f2)
                .build();
        addChildClickViewIds(R.id.root_view);
        addChildClickViewIds(R.id.book_open_read);
        addChildClickViewIds(R.id.book_lib_add);
    }

    private final DisplayImageOptions mDisplayImageOptions;


    @Override
    protected void convert(BaseViewHolder baseViewHolder, NovelInfo novelInfo) {
        ImageView book_img = baseViewHolder.getView(R.id.book_img);
        ImageLoader.getInstance().displayImage(novelInfo.getCover(), book_img, mDisplayImageOptions);
        // An isFinish of 0 gives the serial label; any other value gives the finished label.
        String isFinish = novelInfo.getIsFinish() == 0 ? getContext().getString(R.string.home_page_head_serial) : getContext().getString(R.string.home_page_head_end);
        baseViewHolder.setText(R.id.book_name, novelInfo.getName())
                .setText(R.id.book_type, getContext().getString(R.string.home_page_head, novelInfo.getClassifyName(), isFinish))
                .setText(R.id.book_read_numb, NumberUtil.formatNumber(getContext(), novelInfo.getPlayCount()))
                .setText(R.id.book_content, novelInfo.getIntroduce())
                .setText(R.id.book_lib_add, getContext().getString((novelInfo.isFavorite() ? R.string.lib_recommended_add_lib_collected : R.string.lib_recommended_add_lib)));
        TextView textView = baseViewHolder.getView(R.id.book_lib_add);
        textView.setTextColor(ContextCompat.getColor(getContext(), novelInfo.isFavorite() ? R.color.color_a6a7a8 : R.color.color_e5b347));
        // Counts below 1000 hide the whole count row: 999 shows nothing, while 1000 shows the
        // value formatted by NumberUtil.
        if (novelInfo.getPlayCount() < 1000) {
            baseViewHolder.getView(R.id.ll_numb).setVisibility(View.GONE);
        } else {
            baseViewHolder.getView(R.id.ll_numb).setVisibility(View.VISIBLE);
        }
        SingleTypeFlowLayout singleTypeFlowLayout = baseViewHolder.getView(R.id.tag_recycler_view);
        // A new tag adapter is made on every bind, so a recycled row never keeps the previous
        // book's tag adapter.
        LibRecommendTagAdapter adapter = new LibRecommendTagAdapter(getContext());
        singleTypeFlowLayout.setAdapter((adapter));
        // getTagX is given a 10dp bold paint, the screen width less 20dp and a 10dp value, so the
        // tags it returns are worked out against these metrics.
        TextPaint tp = new TextPaint();
        tp.setTextSize(DipPxConversion.dip2px(10.0F));
        tp.setFakeBoldText(true);
        adapter.setData(novelInfo.getTagX(tp, DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(20.0F), DipPxConversion.dip2px(10.0F)));
    }

    /**
     * pos must index an existing item; the favourite flag is stored on the item itself, so the
     * rebound row and any later bind both see it.
     */
    public void updateAddTv(int pos, boolean isAdd) {
        getItem(pos).setFavorite(isAdd);
        notifyItemChanged(pos);
    }
}
