/*
 * Feeds the reading screen's RecyclerView from a list of ChapterItemDetail pages, and each item's
 * own type value decides whether it shows as a chapter page or as a recommendation list. Callers
 * fill the list through setData, replaceData, insertData and changeTargetChapterStatus. They must
 * supply a ReadPageConfig through setConfig before items are bound, because both holders read
 * theme, text size, line spacing and page model from it. Chapter pages switch a StateFrameLayout
 * by load status and show either the chapter text or a purchase panel, while recommendation items
 * host a nested ReadRecommendAdapter. Taps, purchases, retries and navigation go out through one
 * caller-owned IOptionListener, and one shared click listener routes the page tap zones and buy
 * buttons to it.
 */
package com.pelnoren.audiobook.controller.adapter.read;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailV2Activity;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.activity.read.ReadTheme;
import com.pelnoren.audiobook.controller.adapter.ReadRecommendAdapter;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.EventSubmit;
import com.pelnoren.audiobook.model.NovelConfig;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;
import com.pelnoren.audiobook.widget.StateFrameLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values must equal what ChapterItemDetail.getType returns, because getItemViewType
     * passes that value through unchanged; onCreateViewHolder makes a chapter-page holder for any
     * value other than TYPE_ITEM_RECOMMEND.
     */
    private final int TYPE_ITEM_DEFAULT = 0;//默认
    private final int TYPE_ITEM_RECOMMEND = 1;//最后一章推荐列表
    private Context mContext;
    private ReadPageConfig mConfig;
    private final LayoutInflater inflater;
    /**
     * Backing list in display order. The pages of one chapter are expected to sit next to each
     * other, and the early-exit scans in changeTargetChapterStatus and replaceData rely on that.
     */
    private final ArrayList<ChapterItemDetail> mData = new ArrayList<>();
    /**
     * Display height minus the pixel size of 150dp, computed once at construction; it is used as
     * the height of the buy panel and of the loading and failed views.
     */
    private final int buyPanelHeight;
    private final IOptionListener optionListener;

    public ReadAdapter(Context activity, IOptionListener optionListener) {
        mContext = activity;
        inflater = LayoutInflater.from(activity);
        buyPanelHeight = DeviceConfig.displayHeightPixels() - DipPxConversion.dip2px(150);
        this.optionListener = optionListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the recommend type gets a BookAdViewHolder. Its constructor reads mConfig.isDark(),
        // so setConfig must have run before the first such item is created.
        if (viewType == TYPE_ITEM_RECOMMEND) {
            return new BookAdViewHolder(inflater.inflate(R.layout.read_book_ad_item_layout, parent, false), mContext, mConfig, clickListener);
        }
        return new ViewHolder(inflater.inflate(R.layout.read_item_layout, parent, false), buyPanelHeight, optionListener, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Dispatch goes by holder class rather than by position type, so each holder receives only
        // the arguments its own bindData needs.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bindData(mData.get(position), position, buyPanelHeight, mConfig);
        } else if (holder instanceof BookAdViewHolder) {
            ((BookAdViewHolder) holder).bindData(mData.get(position), optionListener, mContext, mConfig);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * One listener shared by every holder, which dispatches on the clicked view's id. Both buy
     * buttons unbox the chapter id that ViewHolder.bindData stores under tag_0, so they depend on
     * a bind having run for that holder.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.left_space_view:
                    if (optionListener != null) {
                        optionListener.leftClick();
                    }
                    break;
                case R.id.middle_space_view:
                    if (optionListener != null) {
                        optionListener.middleClick();
                    }
                    break;
                case R.id.right_space_view:
                    if (optionListener != null) {
                        optionListener.rightClick();
                    }
                    break;
                case R.id.buy_chapter_tv:
                    if (optionListener != null) {
                        optionListener.buyChapter((int) v.getTag(R.id.tag_0));
                    }
                    break;
                // A user whose VIP is valid goes straight to buying the chapter; any other user is
                // sent to the VIP purchase callback instead.
                case R.id.buy_vip_tv:
                    if (BaseConfig.user().isVipValid()) {
                        if (optionListener != null) {
                            optionListener.buyChapter((int) v.getTag(R.id.tag_0));
                        }
                    } else {
                        if (optionListener != null) {
                            optionListener.buyVip();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    /**
     * Returns the live list, not a copy. Edits made through it reach the adapter without a notify
     * call, so the caller has to notify.
     */
    public ArrayList<ChapterItemDetail> getData() {
        return mData;
    }

    /**
     * Copies status, amount, name and purchase flag from chapterInfo onto the pages whose chapter
     * id equals its chapter index. The scan stops at the first non-matching item after a match, so
     * only the first contiguous run is updated. For example, with ids [7,7,8,8,9] and index 8,
     * items 2 and 3 change and the loop breaks at item 4. A full refresh is posted only when
     * something matched.
     */
    public void changeTargetChapterStatus(ChapterInfo chapterInfo) {
        if (chapterInfo == null) return;
        int itemCount = getItemCount();
        boolean isHasData = false;
        int newIndex = -1;
        for (int i = 0; i < itemCount; i++) {
            ChapterItemDetail itemDetail = mData.get(i);
            if (itemDetail.getChapterId() == chapterInfo.getChapterIdx()) {
                if (newIndex == -1) {
                    newIndex = i;
                }
                itemDetail.setStatus(chapterInfo.getLoadingStatus());
                itemDetail.setAmount(chapterInfo.getAmount());
                itemDetail.setChapterName(chapterInfo.getName());
                itemDetail.setBuy(chapterInfo.isBuy());
                isHasData = true;
            } else if (newIndex >= 0) {
                break;
            }
        }
        if (isHasData) {
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps the pages of targetChapterId for the new list at the same position. Traced with ids
     * [3,3,4,4,4,5] and target 4: newIndex becomes 2, the three chapter-4 pages are collected, and
     * the loop breaks at index 5. After removal the list is [3,3,5], and data is inserted at index
     * 2. Empty input is ignored, an empty adapter simply takes data, and an absent target changes
     * nothing.
     */
    public synchronized void replaceData(ArrayList<ChapterItemDetail> data, int targetChapterId) {
        if (CollectionUtils.isEmpty(data)) return;
        int itemCount = getItemCount();
        if (itemCount == 0) {
            mData.addAll(data);
            notifyDataSetChanged();
            return;
        }
        ArrayList<ChapterItemDetail> oldDataList = new ArrayList<>();
        int newIndex = -1;
        for (int i = 0; i < itemCount; i++) {
            ChapterItemDetail item = mData.get(i);
            if (item.getChapterId() == targetChapterId) {
                if (newIndex == -1) {
                    newIndex = i;
                }
                oldDataList.add(item);
            } else if (newIndex >= 0) {
                break;
            }
        }
        if (newIndex > -1) {
            if (!CollectionUtils.isEmpty(oldDataList)) {
                mData.removeAll(oldDataList);
            }
            mData.addAll(newIndex, data);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all items. A null or empty list leaves the adapter empty, but a full refresh is
     * still posted.
     */
    public void setData(ArrayList<ChapterItemDetail> data) {
        mData.clear();
        if (!CollectionUtils.isEmpty(data)) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Bounds-checked lookup that returns null for an out-of-range index instead of throwing.
     */
    public ChapterItemDetail getItemDataByIndex(int index) {
        return index >= 0 && index < getItemCount() ? mData.get(index) : null;
    }

    /**
     * Collects every page of the chapter across the whole list, not just the first run. It returns
     * null when the adapter is empty, whereas getChapterItems returns an empty list in that case.
     */
    public ArrayList<ChapterItemDetail> getItemDataByChapterIdx(int mChapterIdx) {
        if (mData.size() == 0) return null;
        ArrayList<ChapterItemDetail> result = new ArrayList<>();
        for (ChapterItemDetail item : mData) {
            if (item.getChapterId() == mChapterIdx) {
                result.add(item);
            }
        }
        return result;
    }

    public void removeChapterIdxItem(int chapterIdx) {
        if (mData.size() == 0) return;
        ArrayList<ChapterItemDetail> result = new ArrayList<>();

    }

    /**
     * Uses the same filter as getItemDataByChapterIdx but never returns null.
     */
    public ArrayList<ChapterItemDetail> getChapterItems(int mChapterIdx) {
        ArrayList<ChapterItemDetail> result = new ArrayList<>();
        if (mData.size() == 0) return result;
        for (ChapterItemDetail item : mData) {
            if (item.getChapterId() == mChapterIdx) {
                result.add(item);
            }
        }
        return result;
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * A null config is ignored, so the previous one stays in effect. With notify false, the new
     * values apply only to holders bound afterwards.
     */
    public void setConfig(ReadPageConfig config, boolean notify) {
        if (config == null) return;
        this.mConfig = config;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Clamps position into [0, size]: with 4 items, 10 becomes 4 (an append) and −3 becomes 0. It
     * posts a single-item insert notification rather than a full refresh.
     */
    public synchronized void insertData(int position, ChapterItemDetail data) {
        if (data == null) return;
        int itemCount = getItemCount();
        if (position > itemCount) {
            position = itemCount;
        } else if (position < 0) {
            position = 0;
        }
        mData.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * Uses the same clamping and insert as insertData; the inserted item's own type decides which
     * holder displays it.
     */
    public synchronized void insertDataBookAd(int position, ChapterItemDetail data) {
        if (data == null) return;
        int itemCount = getItemCount();
        if (position > itemCount) {
            position = itemCount;
        } else if (position < 0) {
            position = 0;
        }
        mData.add(position, data);
        notifyItemInserted(position);
    }

    /**
     * Holder for one chapter page: a StateFrameLayout root with title, body text, paid-chapter
     * title and purchase panel.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Last bound item and position. The retry runnable reads these, so a retry reports what
         * the holder currently shows, not what it showed when it was created.
         */
        private ChapterItemDetail itemDetail;
        private int index;
        private final StateFrameLayout stateFrameLayout;
        private final BaseTextView titleTv;
        private final View contentLayout;

        private final BaseTextView contentTv;
        private final View buyPanelView;
        private final BaseTextView buyChapterTv, buyNotice;
        private final BaseTextView buyVipTv;
        private final BaseTextView tvPaidTitle;

        ViewHolder(@NonNull View itemView, int buyPanelHeight, final IOptionListener optionListener, OnBaseClickListener clickListener) {
            super(itemView);
            // The item layout's root must be a StateFrameLayout. Its width is forced to the device
            // width, so every page spans the full device width whatever its parent's size.
            stateFrameLayout = (StateFrameLayout) itemView;
            stateFrameLayout.getLayoutParams().width = DeviceConfig.deviceWidthPixels();
            final View leftSpaceView = itemView.findViewById(R.id.left_space_view);
            final View middleSpaceView = itemView.findViewById(R.id.middle_space_view);
            final View rightSpaceView = itemView.findViewById(R.id.right_space_view);
            titleTv = itemView.findViewById(R.id.title_tv);
            contentLayout = itemView.findViewById(R.id.content_layout);
            contentTv = itemView.findViewById(R.id.content_tv);


            buyPanelView = itemView.findViewById(R.id.buy_panel_layout);
            buyPanelView.getLayoutParams().height = buyPanelHeight;
            buyChapterTv = itemView.findViewById(R.id.buy_chapter_tv);
            buyNotice = itemView.findViewById(R.id.buy_notice);

            // The runnable is set once per holder and resolves its target through the fields that
            // bindData updates.
            stateFrameLayout.resetOnRetryListener(new Runnable() {
                @Override
                public void run() {
                    if (optionListener != null) {
                        optionListener.onReload(index, itemDetail);
                    }
                }
            });
            buyVipTv = itemView.findViewById(R.id.buy_vip_tv);
            tvPaidTitle = itemView.findViewById(R.id.tv_paid_title);
            buyVipTv.setOnClickListener(clickListener);
            buyChapterTv.setOnClickListener(clickListener);
            leftSpaceView.setOnClickListener(clickListener);
            middleSpaceView.setOnClickListener(clickListener);
            rightSpaceView.setOnClickListener(clickListener);
        }

        /**
         * Every view property is set again on each bind, because recycled holders would otherwise
         * keep the previous page's visibility, text and sizes.
         */
        void bindData(ChapterItemDetail itemDetail, int index, int buyPanelHeight, ReadPageConfig mConfig) {
            this.itemDetail = itemDetail;
            this.index = index;
            if (itemDetail != null) {
                int status = itemDetail.getStatus();
                // Maps load status to a StateFrameLayout state number. The loading and failed
                // cases also stretch the matching view to buyPanelHeight. A status not listed here
                // leaves whatever state the recycled holder already had.
                switch (status) {
                    case NovelConfig.NOVEL_CHAPTER_STATUS_NONE:
                        stateFrameLayout.setState(1);
                        break;
                    case NovelConfig.NOVEL_CHAPTER_STATUS_LOADING:
                        stateFrameLayout.setState(1);
                        ViewGroup.LayoutParams layoutParams = stateFrameLayout.getLoadingView().getLayoutParams();
                        layoutParams.height = buyPanelHeight;
                        break;
                    case NovelConfig.NOVEL_CHAPTER_STATUS_FAILED:
                        stateFrameLayout.setState(2);
                        stateFrameLayout.getFailedView().getLayoutParams().height = buyPanelHeight;
                        break;
                    case NovelConfig.NOVEL_CHAPTER_STATUS_SUCCESS:
                        stateFrameLayout.setState(4);
                        break;
                    case NovelConfig.NOVEL_CHAPTER_STATUS_DOWNLOADING:
                        stateFrameLayout.setState(1);
                        break;
                    case NovelConfig.NOVEL_CHAPTER_STATUS_DOWNLOADING_FAILED:
                        stateFrameLayout.setState(2);
                        break;
                    case NovelConfig.NOVEL_CHAPTER_STATUS_OFF_SHELF:
                        stateFrameLayout.setState(4);
                        break;
                }
                // Only the NONE status hides the content layout; every other status shows it.
                if (status == NovelConfig.NOVEL_CHAPTER_STATUS_NONE) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                // The chapter title appears only on a chapter's first page, the one with page
                // index 1.
                titleTv.setVisibility(itemDetail.getPageIndex() == 1 ? View.VISIBLE : View.GONE);
                titleTv.setText(itemDetail.getChapterName());
                // When contentTv has no ReadTheme under tag_0, the text colour is always applied
                // from the config theme. When it has one, the colour is reapplied only if that
                // theme differs from the config's.
                if (contentTv.getTag(R.id.tag_0) == null) {
                    int color = ContextCompat.getColor(contentTv.getContext(), mConfig.getReadTheme().textColor);
                    titleTv.setTextColor(color);
                    contentTv.setTextColor(color);
                    tvPaidTitle.setTextColor(color);
                } else {
                    ReadTheme theme = (ReadTheme) contentTv.getTag(R.id.tag_0);
                    if (theme != mConfig.getReadTheme()) {
                        int color = ContextCompat.getColor(contentTv.getContext(), mConfig.getReadTheme().textColor);
                        titleTv.setTextColor(color);
                        contentTv.setTextColor(color);
                        tvPaidTitle.setTextColor(color);
                    }
                }
                // The current size is converted from pixels to sp and compared with the configured
                // value. TextView.setTextSize(float) takes sp, so title and body are resized only
                // on a mismatch.
                if (DipPxConversion.px2sp(contentTv.getContext(), contentTv.getTextSize()) != mConfig.getTextSize()) {
                    titleTv.setTextSize(mConfig.getTextSize());
                    contentTv.setTextSize(mConfig.getTextSize());
                }
                // The line spacing multiplier from the config is applied on every bind, with zero
                // added spacing.
                contentTv.setLineSpacing(0.0f, mConfig.getTextLineSpace());
                if (itemDetail.isBuy()) {
                    contentTv.setVisibility(View.VISIBLE);
                    contentTv.setText(itemDetail.getContent());
                    buyPanelView.setVisibility(View.GONE);
                } else {
                    // Unpurchased pages hide the text. The buy panel appears only once the chapter
                    // status is SUCCESS, so pages that are still loading or have failed show no
                    // purchase options.
                    contentTv.setVisibility(View.GONE);
                    // 3: 章节未购买，显示购买面板
                    if (status == NovelConfig.NOVEL_CHAPTER_STATUS_SUCCESS) {
                        buyPanelView.setVisibility(View.VISIBLE);
                    } else {
                        buyPanelView.setVisibility(View.GONE);
                    }
                    titleTv.setVisibility(itemDetail.getPageIndex() == 1 ? View.VISIBLE : View.GONE);
                    titleTv.setText(itemDetail.getChapterName());
                    tvPaidTitle.setText(tvPaidTitle.getContext().getString(R.string.pay_chapter_hint));
                    buyVipTv.setVisibility(View.VISIBLE);
                    buyChapterTv.setVisibility(View.VISIBLE);
                    buyChapterTv.setText(buyChapterTv.getContext().getString(R.string.play_novel_price, itemDetail.getAmount()));
                    // The amount is passed as a string along with the user's VIP discount. The
                    // result must parse as an int, or Integer.parseInt throws
                    // NumberFormatException.
                    int vip_discount = Integer.parseInt(NumberUtil.dealDiscountDown(String.valueOf(itemDetail.getAmount()), BaseConfig.user().getVipDiscount()));
                    // Users whose VIP is valid see the VIP button and the notice, without the
                    // single-chapter button. Other users see both buttons and no notice, and the
                    // VIP button text is the same in both branches.
                    if (BaseConfig.user().isVipValid()) {
                        buyVipTv.setText(buyVipTv.getContext().getString(R.string.play_pay_vip_hint, vip_discount));
                        buyNotice.setVisibility(View.VISIBLE);
                        buyChapterTv.setVisibility(View.GONE);
                    } else {
                        buyVipTv.setText(buyVipTv.getContext().getString(R.string.play_pay_vip_hint, vip_discount));
                        buyNotice.setVisibility(View.GONE);
                        buyChapterTv.setVisibility(View.VISIBLE);
                    }
                }
                // These tags are read back by the shared clickListener to know which chapter to
                // buy.
                buyChapterTv.setTag(R.id.tag_0, itemDetail.getChapterId());
                buyVipTv.setTag(R.id.tag_0, itemDetail.getChapterId());
                // 6: 章节已下架
                if(status == NovelConfig.NOVEL_CHAPTER_STATUS_OFF_SHELF){
                    buyPanelView.setVisibility(View.VISIBLE);
                    buyVipTv.setVisibility(View.GONE);
                    buyChapterTv.setVisibility(View.GONE);
                    buyNotice.setVisibility(View.GONE);
                    contentTv.setVisibility(View.GONE);
                    tvPaidTitle.setText(tvPaidTitle.getContext().getString(R.string.novel_chapter_has_Off_shelf));
                    titleTv.setText(titleTv.getContext().getString(R.string.novel_chapter_has_Off_shelf));
                }
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) stateFrameLayout.getLayoutParams();
                int resetPadding = 0;
                // In page model 0 every page fills the parent. In other models, loaded pages wrap
                // their content and all other statuses still fill the parent.
                if (mConfig.getPageModel() == 0) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    if (status == NovelConfig.NOVEL_CHAPTER_STATUS_SUCCESS) {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        // Bottom padding is the line height minus the font's own line spacing,
                        // which is the extra space the line multiplier adds. For example, a 60px
                        // line height with 48px font spacing gives 12px. All other cases reset the
                        // padding to 0, so recycled holders keep no stale padding.
                        resetPadding = contentTv.getLineHeight() - contentTv.getPaint().getFontMetricsInt(null);
                    } else {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                }
                contentTv.setPadding(0, 0, 0, resetPadding);
                // Layout params were changed in place rather than reassigned, so a layout pass is
                // requested explicitly.
                stateFrameLayout.requestLayout();
            }
        }
    }

    /**
     * Holder for a recommendation item. It hosts a nested vertical RecyclerView backed by a
     * ReadRecommendAdapter, plus a footer on last-chapter items.
     */
    private static class BookAdViewHolder extends RecyclerView.ViewHolder {

        private final TextView read_recommend_title;
        private final View rootView;
        private ReadRecommendAdapter readRecommendAdapter;
        private TextView footer_tv;
        private ImageView footer_iv;
        /**
         * Records whether the footer is attached, so it is not added twice when the holder is
         * rebound to another last-chapter item.
         */
        private boolean isFooter;
        /**
         * Set by bindData and read by the child-click handler to choose between opening a book and
         * toggling its favourite state.
         */
        private ChapterItemDetail itemDetail1;

        public BookAdViewHolder(@NonNull View itemView, Context mContext, ReadPageConfig mConfig, OnBaseClickListener clickListener) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            this.read_recommend_title = itemView.findViewById(R.id.read_recommend_title);
            // Colour is chosen from dark mode here, and bindData sets it again so that a later
            // theme change reaches recycled holders.
            read_recommend_title.setTextColor(ContextCompat.getColor(mContext, !mConfig.isDark() ? R.color.color_333333 : R.color.color_666666));
            View leftSpaceView = itemView.findViewById(R.id.left_space_view);
            View middleSpaceView = itemView.findViewById(R.id.middle_space_view);
            View rightSpaceView = itemView.findViewById(R.id.right_space_view);
            leftSpaceView.setOnClickListener(clickListener);
            middleSpaceView.setOnClickListener(clickListener);
            rightSpaceView.setOnClickListener(clickListener);


            RecyclerView recyclerView = itemView.findViewById(R.id.read_recommend_rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            readRecommendAdapter = new ReadRecommendAdapter();
            recyclerView.setAdapter(readRecommendAdapter);
            // Each recommended book gets 15dp left and right offsets and a 20dp top offset.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.left = DipPxConversion.dip2px(15);
                    outRect.top = DipPxConversion.dip2px(20);
                    outRect.right = DipPxConversion.dip2px(15);
                }
            });
            // Item taps open a book detail screen. Type 0 starts BookDetailActivity with the
            // NovelInfo under "detail_info"; any other type opens BookDetailV2Activity with a
            // source label chosen by whether the footer is attached.
            readRecommendAdapter.setOnItemClickListener((adapter, view, position) -> {
                ReadRecommendAdapter readRecommendAdapter1 = (ReadRecommendAdapter) adapter;
                NovelInfo detailInfo = readRecommendAdapter1.getItem(position);
                if (detailInfo.getType() == 0) {
                    Intent intent = new Intent(mContext, BookDetailActivity.class);
                    intent.putExtra("detail_info", detailInfo);
                    mContext.startActivity(intent);
                } else {
                    BookDetailV2Activity.openBookDetailV2(mContext, detailInfo, isFooter ? "novelEpilogue" : "novelContent");
                }
            });
            // Child clicks read itemDetail1, which bindData sets. On a last-chapter list the click
            // opens reading at the book's last chapter index, chapter 1 for an unread book; otherwise
            // it toggles favourite.
            readRecommendAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                ReadRecommendAdapter readRecommendAdapter1 = (ReadRecommendAdapter) adapter;
                NovelInfo detailInfo = readRecommendAdapter1.getItem(position);
                if (itemDetail1.isLastChapter()) {
                    if (detailInfo != null) {
                        ReadActivity.read(mContext, detailInfo, ChapterInfo.buildChapterInfoWith(Math.max(1, detailInfo.getLastChapterIdx()), NovelConfig.NOVEL_CHAPTER_STATUS_NONE), true, "novelEpilogue");
                    }
                } else {
                    // Requests the opposite of the current favourite state. On success the row is
                    // updated with the same toggled value, and a favourites event is submitted
                    // only if detailInfo reports favourite at that moment. Failures are ignored.
                    new BookData().bookCollect(mContext, detailInfo.getNovelID(), 0, !detailInfo.isFavorite(), new BookData.IRequestCollectListener() {
                        @Override
                        public void onSuccess() {
                            if (readRecommendAdapter != null) {
                                readRecommendAdapter.updateTv(!detailInfo.isFavorite(), position);
                                if (detailInfo.isFavorite()) {
                                    eventCollect(detailInfo.getNovelID());
                                }
                            }
                        }

                        @Override
                        public void onFailed(final int errno, final String errMsg) {

                        }
                    });
                }

            });

        }

        /**
         * Stores the item for the child-click handler, then pushes the last-chapter flag and the
         * recommend list into the nested adapter before any footer handling.
         */
        void bindData(ChapterItemDetail itemDetail, IOptionListener optionListener, Context mContext, ReadPageConfig mConfig) {
            this.itemDetail1 = itemDetail;
            readRecommendAdapter.isLastChapter(itemDetail.isLastChapter());
            readRecommendAdapter.setNewInstance(itemDetail.getRecommendData());
            // The root click listener is replaced on each bind so that it always calls the
            // listener passed to this bind.
            rootView.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    optionListener.middleClick();
                }
            });
            // The footer is added once when the item is a last chapter. Rebinding to a non-last
            // item removes every footer and clears the flag, while rebinding one last-chapter item
            // after another keeps the existing footer.
            if (!isFooter && itemDetail.isLastChapter()) {
                isFooter = true;
                readRecommendAdapter.addFooterView(getRecommendFooterView(rootView.getContext(), mConfig, optionListener));
                if (footer_tv != null) {
                    footer_tv.setText(footer_tv.getContext().getString(R.string.read_book_recommend_move));
                }
            } else if (!itemDetail.isLastChapter()) {
                isFooter = false;
                readRecommendAdapter.removeAllFooterView();
            }

            if (read_recommend_title != null) {
                read_recommend_title.setTextColor(ContextCompat.getColor(mContext, !mConfig.isDark() ? R.color.color_333333 : R.color.color_666666));
                read_recommend_title.setText(read_recommend_title.getContext().getString(R.string.read_book_recommend_title));
            }
            // Called after any footer is created, so a newly attached footer is recoloured in the
            // same pass.
            updateTextColor(mContext, mConfig);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            // In page model 0 the item fills the page with no padding. Otherwise it wraps its
            // content with 90dp top and 110dp bottom padding.
            if (mConfig.getPageModel() == 0) {
                layoutParams.height = RecyclerView.LayoutParams.MATCH_PARENT;
                rootView.setPadding(0, 0, 0, 0);
            } else {
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                rootView.setPadding(0, DipPxConversion.dip2px(90), 0, DipPxConversion.dip2px(110));
            }
            rootView.requestLayout();
        }

        /**
         * The nested adapter receives true for light mode. The footer is restyled only while it is
         * attached and both of its views were found.
         */
        private void updateTextColor(Context mContext, ReadPageConfig mConfig) {
            if (readRecommendAdapter != null) {
                readRecommendAdapter.setTextColor(!mConfig.isDark());
            }
            if (isFooter && footer_tv != null && footer_iv != null) {
                footer_tv.setTextColor(ContextCompat.getColor(mContext, !mConfig.isDark() ? R.color.yc_black_90 : R.color.color_666666));
                ImageLoader.getInstance().displayImage(!mConfig.isDark() ? R.drawable.public_read_more : R.drawable.public_read_more_night, footer_iv);
            }
        }

        /**
         * Inflates the footer and keeps references to its text and image, so bindData and
         * updateTextColor can restyle them later. Tapping the footer text calls gotoHomeTab.
         */
        private View getRecommendFooterView(Context context, ReadPageConfig mConfig, final IOptionListener optionListener) {
            View view = View.inflate(context, R.layout.book_recommend_footer, null);
            footer_tv = view.findViewById(R.id.recommend_footer_tv);
            footer_iv = view.findViewById(R.id.recommend_footer_iv);
            ImageLoader.getInstance().displayImage(!mConfig.isDark() ? R.drawable.public_read_more : R.drawable.public_read_more_night, footer_iv);
            footer_tv.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    if (optionListener != null) {
                        optionListener.gotoHomeTab();
                    }
                }
            });
            return view;
        }

        /**
         * Submits a favourites event under a fixed key with the source and the novel id. A
         * JSONException from put is printed, and the event is still submitted with whatever fields
         * were added.
         */
        public void eventCollect(int novelID) {
            JSONObject params = new JSONObject();
            final String key = "novel:favorites";
            try {
                params.put("from", "novelContent");
                params.put("novelId", novelID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventSubmit.init().eventAdd(key, params);
        }

        /**
         * 打开阅读页
         */
        private void openReadActivity(final Context context, final NovelInfo detailInfo) {
            if (context == null || detailInfo == null) return;
            new BookData().requestBookChapterList(context, detailInfo.getNovelID(), 0, 99999, 0, true, false, false, new BookData.IBookCatalogListener() {

                @Override
                public void onSuccess(ArrayList<ChapterInfo> chapterList, boolean isDesc, int allCount) {
                    ChapterInfo playChapter = getPlayChapter(chapterList, detailInfo.getLastChapterIdx());
                    if (playChapter != null) {
                        if (playChapter.isPublished() && playChapter.isNormal()) {
                            new DbDao(context).updateNovelRecordInfo(detailInfo, true);
                            ReadActivity.read(context, detailInfo, playChapter, true, "novelEpilogue");
                        } else {
                            ToastUtils.showText(context.getString(R.string.novel_chapter_has_been_removed));
                        }
                    }
                }

                @Override
                public void onFailed(int errno, String errMsg) {

                }
            });
        }

        /**
         * For a positive index, returns the first chapter with that index, or null if none
         * matches. For zero or a negative index, returns the first element, so index 0 yields
         * dataList.get(0). A null or empty list gives null.
         */
        private ChapterInfo getPlayChapter(ArrayList<ChapterInfo> dataList, int chapterIdx) {
            if (CollectionUtils.isEmpty(dataList)) return null;
            if (chapterIdx > 0) {
                for (ChapterInfo dataItem : dataList) {
                    if (dataItem.getChapterIdx() == chapterIdx) {
                        return dataItem;
                    }
                }
            } else {
                return dataList.get(0);
            }
            return null;
        }

    }

    private String getString(int textId) {
        if (mContext == null) return "";
        return mContext.getString(textId);
    }

    private String getString(int textId, Object... objects) {
        if (mContext == null) return "";
        return mContext.getString(textId, objects);
    }

    /**
     * Linear scan returning the position of the chapter's first page, or −1 when the adapter is
     * empty or the chapter is absent.
     */
    public int getPositionByChapterId(int chapterId) {
        if (mData.size() == 0) return -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getChapterId() == chapterId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Swaps the context that is passed to holders created or bound afterwards, then rebinds
     * everything. Listeners already set up in existing BookAdViewHolder constructors keep the
     * context they captured.
     */
    public void updateContext(Context mContext) {
        this.mContext = mContext;
        notifyDataSetChanged();
    }

    /**
     * Callbacks implemented by the adapter's owner. onReload receives the holder's last bound
     * position and item, and buyChapter receives the chapter id read from the clicked button's
     * tag.
     */
    public interface IOptionListener {
        void leftClick();

        void middleClick();

        void rightClick();

        void onReload(int index, ChapterItemDetail chapterItemDetail);

        void buyVip();

        void buyChapter(int chapterId);

        void gotoHomeTab();
    }
}
