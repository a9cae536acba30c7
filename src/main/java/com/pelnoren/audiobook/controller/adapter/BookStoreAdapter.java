/*
 * Turns one flat list of feed rows into a mixed RecyclerView for the book-store home page. Each
 * row's item type picks a holder kind: header, banner, subtitle, book card, category footer or a
 * nested recommendation strip. Rows come from setData/addData, the footer categories from
 * setBottomData, and the banner list and fragment manager from setBannerData. Every holder's
 * bindData reads its own row from the shared mDataList by adapter position. Header, "more" and
 * book-card taps go through one shared clickListener to the OnItemClickListener, while taps inside
 * the nested strips open book detail pages directly.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailV2Activity;
import com.pelnoren.audiobook.controller.adapter.banner.UserBannerAdapter;
import com.pelnoren.audiobook.model.BannerListInfo;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.model.HomeNovelInfo;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.NovelConfig;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.AutoAdaptHeightImageView;
import com.pelnoren.audiobook.widget.AwardDetailRecyclerView;
import com.pelnoren.audiobook.widget.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every row kind in one adapter, so a row's adapter position is also its index in mDataList.
 */
public class BookStoreAdapter extends RecyclerView.Adapter<BookStoreAdapter.BaseHolder> {
    /**
     * Feed rows in display order; getItemCount, getItemViewType and every bindData index straight
     * into this list.
     */
    private final ArrayList<HomeNovelInfo> mDataList = new ArrayList();

    private final LayoutInflater inflater;
    private final Context mContext;
    private final int mCategory;
    /**
     * Category list shown only inside the footer row; it is kept apart from mDataList, so it never
     * adds to getItemCount.
     */
    private final ArrayList<ClassifyInfo> classifyInfos = new ArrayList<>();
    /**
     * Stored by setBannerData and handed to each UserBannerAdapter the banner row creates; it
     * stays null until setBannerData is called.
     */
    private FragmentManager mChildFragmentManager;
    private OnItemClickListener onItemClickListener;
    private List<BannerListInfo> mBannerData;
    /**
     * Shared pause flag read by BannerHolder.bindData; while true, a rebind shows the banner but
     * does not start auto-scroll.
     */
    private boolean mBannerStopped;
    /**
     * Passed to the banner adapter and to BookDetailV2Activity; click lambdas read this field when
     * the tap happens, so updateSource affects taps made after it.
     */
    private String mSource;

    public BookStoreAdapter(Context context, int category, String source) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mCategory = category;
        this.mSource = source;

        // Fits four covers across the screen after 75dp of total spacing, and the +0.5 rounds to
        // the nearest pixel: on a 1080px screen where 75dp is 225px, (1080 - 225) / 4 = 213.75,
        // plus 0.5 gives 214.25, which casts to 214.
        recommendItemCoverWidth = (int) ((DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(75f)) / 4.0f + 0.5f);
        // Width-to-height ratio of 0.8, so covers are 4:5; a 214px width gives 267.5, which is
        // truncated to 267 when applied as layout params.
        recommendItemCoverHeight = (recommendItemCoverWidth / 0.8f);
        int cornerDp = DipPxConversion.dip2px(5);
        // Built once per adapter and shared by every holder that loads a cover: 5dp rounded
        // corners, with cover_bg shown when the load fails or the URI is empty.
        mDisplayImageOptions = LoadImageUtils.getBuilder().displayer(new RoundedBitmapDisplayer(cornerDp)).showImageOnFail(R.drawable.cover_bg).showImageForEmptyUri(R.drawable.cover_bg).setDuplicateLoadUriToDisplay(true).build();

    }

    @Override
    public int getItemViewType(int position) {
        // The row's item type doubles as the RecyclerView view type, so it must match one of the
        // cases in onCreateViewHolder or the row gets a DefaultItemHolder.
        return mDataList.get(position).getItemType();
    }

    /**
     * Span size for a grid layout manager's span lookup; unlike getItemInfo there is no bounds
     * check, so an out-of-range position throws IndexOutOfBoundsException.
     */
    public int getViewSpanForPosition(int position) {
        return mDataList.get(position).getSpan();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holder kinds are chosen by item type. The default label stands between cases, but it
        // still catches only the types not listed, such as 0 or 5.
        BaseHolder baseHolder = null;
        // Types 9 to 12 inflate the same nested-RecyclerView layout. They differ only in the
        // layout manager and in how many extendsList items each holder shows.
        switch (viewType) {
            case 1:
                baseHolder = new HeadHolder(inflater.inflate(R.layout.adapter_home_head, parent, false));
                break;
            case 3:
                baseHolder = new SubTitleHolder(inflater.inflate(R.layout.adapter_home_title, parent, false));
                break;
            default:
                baseHolder = new DefaultItemHolder(inflater.inflate(R.layout.adapter_home_default, parent, false));
                break;
            case 6:
                baseHolder = new FiveHolder(inflater.inflate(R.layout.adapter_home_five, parent, false));
                break;
            case 4:
                baseHolder = new RecommendHolder(inflater.inflate(R.layout.adapter_home_recommend, parent, false));
                break;
            case 8:
                baseHolder = new FootHolder(inflater.inflate(R.layout.adapter_home_foot, parent, false));
                break;
            case 7:
                baseHolder = new SexHolder(inflater.inflate(R.layout.adapter_home_sex, parent, false));
                break;
            case 2:
                baseHolder = new BannerHolder(inflater.inflate(R.layout.adapter_home_banner, parent, false));
                break;
            case 9:
                baseHolder = new RecommendHolderEnOne(inflater.inflate(R.layout.adapter_home_recommend_en_rv, parent, false));
                break;
            case 11:
                baseHolder = new RecommendHolderEnThree(inflater.inflate(R.layout.adapter_home_recommend_en_rv, parent, false));
                break;
            case 12:
                baseHolder = new RecommendHolderEnFour(inflater.inflate(R.layout.adapter_home_recommend_en_rv, parent, false));
                break;
            case 10:
                baseHolder =  new RecommendHolderEnFive(inflater.inflate(R.layout.adapter_home_recommend_en_rv, parent, false));
                break;
        }
        return baseHolder;
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so the same row gets a different id once rows are added
        // or removed before it.
        return position;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Holders fetch their own row from mDataList, so only the position is passed.
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Safe lookup that returns null for any position outside 0 to getItemCount() - 1.
     */
    public HomeNovelInfo getItemInfo(int position) {
        if (position >= 0 && position < getItemCount()) {
            return mDataList.get(position);
        }
        return null;
    }

    /**
     * Replaces all rows, notifying only when something changed. An empty adapter given null or an
     * empty list stays silent, while a filled adapter given an empty list is cleared and notified.
     */
    public void setData(List<HomeNovelInfo> novelList) {
        boolean notify = false;
        if (mDataList.size() > 0) {
            mDataList.clear();
            notify = true;
        }
        if (!CollectionUtils.isEmpty(novelList)) {
            mDataList.addAll(novelList);
            notify = true;
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends rows but refreshes the whole adapter rather than a range, so every visible row
     * rebinds, including the banner, which gets a new UserBannerAdapter.
     */
    public void addData(List<HomeNovelInfo> list) {
        boolean notify = false;
        if (!CollectionUtils.isEmpty(list)) {
            mDataList.addAll(list);
            notify = true;
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Same replace-and-notify rule as setData, but for the footer categories. The footer row's
     * position is not tracked, so the whole adapter is refreshed.
     */
    public void setBottomData(List<ClassifyInfo> list) {
        boolean notify = false;
        if (classifyInfos.size() > 0) {
            classifyInfos.clear();
            notify = true;
        }
        if (!CollectionUtils.isEmpty(list)) {
            classifyInfos.addAll(list);
            notify = true;
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Empties only the feed rows; footer categories, banner data and the fragment manager are
     * kept.
     */
    public void clear() {
        boolean notify = false;
        if (mDataList.size() > 0) {
            mDataList.clear();
            notify = true;
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * 查找正在查看的数据之前最近的一个标题位置
     */
    public int getBeforeTargetPositionTitlePosition(int viewPosition) {
        // A position past the end is clamped to the last row. With an empty list that gives -1, so
        // the loop is skipped.
        int targetPosition = viewPosition;
        if(viewPosition >= getItemCount()) {
            targetPosition = getItemCount() - 1;
        }
        // Walks backwards, including the starting row itself, until it hits a type-3 subtitle row.
        // With types [1,2,3,0,0,3,0] and viewPosition 4, it checks 4, then 3, then returns 2.
        while (targetPosition >= 0) {
            HomeNovelInfo homeNovelInfo = mDataList.get(targetPosition);
            if(homeNovelInfo != null && homeNovelInfo.getItemType() == 3) {
                return targetPosition;
            }
            --targetPosition;
        }
        // Falls back to 0 when no subtitle lies at or before the position, when the list is empty,
        // or when viewPosition is negative.
        return 0;
    }


    /**
     * Every row holder binds from a position alone and reads the row data from the enclosing
     * adapter.
     */
    static abstract class BaseHolder extends RecyclerView.ViewHolder {
        BaseHolder(View itemView) {
            super(itemView);
        }

        abstract void bindData(int position);
    }

    public class BannerHolder extends BaseHolder {

        private final BannerView activity_user_profile_fragment_ll_BannerView;

        private final View loadingView;

        private final View cl_banner;

        /**
         * Looks up the banner container, loading view and banner view once per holder and turns
         * off touch on the banner view.
         */
        BannerHolder(View inflate) {
            super(inflate);
            this.cl_banner = inflate.findViewById(R.id.cl_banner);
            this.loadingView = inflate.findViewById(R.id.loadingView);
            this.activity_user_profile_fragment_ll_BannerView = inflate.findViewById(R.id.activity_user_profile_fragment_ll_BannerView);
            this.activity_user_profile_fragment_ll_BannerView.setDisableTouch(true);
        }

        @Override
        void bindData(int position) {
            // A fresh banner adapter is attached on every bind, using whatever fragment manager
            // and source are stored at that moment.
            UserBannerAdapter userBannerAdapter = new UserBannerAdapter(mChildFragmentManager, activity_user_profile_fragment_ll_BannerView, mSource);
            activity_user_profile_fragment_ll_BannerView.setAdapter(userBannerAdapter);
            // Both branches below hide loadingView again; the banner container is shown only when
            // mBannerData has at least one entry.
            loadingView.setVisibility(View.VISIBLE);
            if (mBannerData != null && mBannerData.size() > 0) {
                loadingView.setVisibility(View.GONE);
                cl_banner.setVisibility(View.VISIBLE);
                userBannerAdapter.setData(mBannerData);
                // Scrolling starts only when the banner is not paused; stopBanner sets the flag,
                // so its own rebind does not restart scrolling.
                if (!mBannerStopped) {
                    activity_user_profile_fragment_ll_BannerView.startAutoScroll(5000, 0);
                }
            } else {
                loadingView.setVisibility(View.GONE);
                cl_banner.setVisibility(View.GONE);
            }
        }


        /**
         * Clears the pause flag first, then rebinds every row, so the banner row is bound again
         * with auto-scroll enabled and the same 5000 value.
         */
        public void startBanner() {
            mBannerStopped = false;
            if (activity_user_profile_fragment_ll_BannerView != null) {
                activity_user_profile_fragment_ll_BannerView.startAutoScroll(5 * 1000, 0);
            }
            notifyDataSetChanged();
        }

        /**
         * Sets the pause flag before stopping and rebinding, so the refreshed banner row stays
         * still.
         */
        public void stopBanner() {
            mBannerStopped = true;
            if (activity_user_profile_fragment_ll_BannerView != null) {
                activity_user_profile_fragment_ll_BannerView.stopAutoScroll();
            }
            notifyDataSetChanged();
        }
    }

    class HeadHolder extends BaseHolder {

        private BaseTextView head_classification;
        private BaseTextView head_list;
        private BaseTextView head_end;

        HeadHolder(View itemView) {
            super(itemView);
            head_classification = itemView.findViewById(R.id.home_page_tittle_classification);
            head_list = itemView.findViewById(R.id.home_page_tittle_list);
            head_end = itemView.findViewById(R.id.home_page_tittle_end);
        }

        @Override
        void bindData(int position) {
            // The three header links need no tag: clickListener tells them apart by view id and
            // calls the matching activity callback.
            head_classification.setOnClickListener(clickListener);
            head_list.setOnClickListener(clickListener);
            head_end.setOnClickListener(clickListener);
        }
    }

    class SubTitleHolder extends BaseHolder {
        private BaseTextView subTitle;
        private BaseTextView moreTv;

        SubTitleHolder(View itemView) {
            super(itemView);
            subTitle = itemView.findViewById(R.id.name);
            moreTv = itemView.findViewById(R.id.more);
        }

        @Override
        void bindData(int position) {
            HomeNovelInfo homeNovelInfo = mDataList.get(position);
            if(homeNovelInfo.getName() == null && homeNovelInfo.getItemType() == 8){
                return;
            }
            // A null name becomes an empty title, so a recycled view never keeps the previous
            // row's text.
            subTitle.setText(homeNovelInfo.getName() != null && homeNovelInfo.getItemType() != 8 ? homeNovelInfo.getName() : "");
            moreTv.setVisibility(View.VISIBLE);
            // The row goes under tag_0 so clickListener's "more" branch can pass its novel id,
            // name model and from value to onMoreClick.
            moreTv.setTag(R.id.tag_0, homeNovelInfo);
            moreTv.setOnClickListener(clickListener);
        }
    }


    /**
     * Standard book card with cover, type icons, play count, description, chapter or finish label
     * and a status/category line.
     */
    class DefaultItemHolder extends BaseHolder {
        private View itemView;

        private ImageView cover;
        private ImageView coverTag;
        private BaseTextView play_count_tv;
        private BaseTextView describe_tv;
        private BaseTextView name_tv;
        private ImageView play_count_type;
        private BaseTextView category;
        private BaseTextView chapter_count_tv; //话数
        private BaseTextView end_flag;

        DefaultItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            cover = itemView.findViewById(R.id.cover);
            coverTag = itemView.findViewById(R.id.coverTag);
            play_count_tv = itemView.findViewById(R.id.play_count_tv);
            chapter_count_tv = itemView.findViewById(R.id.chapter_count_tv);
            describe_tv = itemView.findViewById(R.id.describe_tv);
            end_flag = itemView.findViewById(R.id.end_flag);
            name_tv = itemView.findViewById(R.id.name_tv);
            play_count_type = itemView.findViewById(R.id.play_count_type);
            category = itemView.findViewById(R.id.category);
            // The category label is shown only in the English version; visibility is set once,
            // when the holder is created.
            category.setVisibility(AppConfig.isEnglishVersion() ? View.VISIBLE : View.GONE);

        }

        @Override
        void bindData(int position) {
            // Rows whose type falls through to this holder must be NovelInfo instances, or the
            // cast throws ClassCastException.
            NovelInfo novel = (NovelInfo) mDataList.get(position);
            if (cover != null) {
                ImageLoader.getInstance().displayImage(novel.getCover(), cover, mDisplayImageOptions);
            }
            // The cover corner tag and the play-count icon both get the same resource from
            // getNovelType with arguments 1 and 0.
            coverTag.setImageResource(NovelConfig.getNovelType(novel.getType(), 1, 0));//获取书籍类型背景图片
            play_count_type.setImageResource(NovelConfig.getNovelType(novel.getType(), 1, 0));//获取书籍类型背景图片
            // The English version formats the count with formatNumberEn; other versions use
            // formatNumber with a Context for localized units.
            play_count_tv.setText(AppConfig.isEnglishVersion() ? NumberUtil.formatNumberEn(novel.getPlayCount()) : NumberUtil.formatNumber(play_count_tv.getContext(), novel.getPlayCount()));
            describe_tv.setText(novel.getExplain());
            name_tv.setText(novel.getName());
            if (AppConfig.isEnglishVersion()) {
                // In English, the chapter field shows finish status instead of a count: isFinish 1
                // gives the finished label, and any other value gives the not-finished label.
                chapter_count_tv.setText((novel.getIsFinish() == 1 ? play_count_tv.getContext().getString(R.string.home_page_head_end_en) : play_count_tv.getContext().getString(R.string.classify_filter_finish_no)));
            } else {
                chapter_count_tv.setText(chapter_count_tv.getContext().getString(R.string.home_page_book_chatper, novel.getChapterCount()));//总话数
            }
            category.setText(novel.getClassifyName());
            // Only isFinish 0 counts as serializing here; any other value, such as 2, picks the
            // finished string.
            int bookend = novel.getIsFinish() == 0 ? R.string.home_book_in_the_serial : R.string.home_page_head_end;
            if (novel.getClassifyName() != null && !novel.getClassifyName().equals("")) {
                // Builds "<status>|<category>"; a null or empty category leaves only the status,
                // set by resource id.
                end_flag.setText(mContext.getString(bookend) + "|" + novel.getClassifyName());
            } else {
                end_flag.setText(bookend);
            }
            // The root view's tag is the bound novel, so clickListener's default branch passes it
            // to onItemClick.
            itemView.setTag(R.id.tag_0, novel);
            itemView.setOnClickListener(clickListener);
        }
    }


    /**
     * Fixed-size recommendation card; its width and height come from the values precomputed in the
     * constructor.
     */
    class RecommendHolder extends BaseHolder {
        private View itemView;
        private AutoAdaptHeightImageView cover;
        private BaseTextView play_count_tv;
        private ImageView coverTag;
        private BaseTextView describe_tv;
        private BaseTextView name_tv;
        private ImageView bottom_coverTag;

        RecommendHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            cover = itemView.findViewById(R.id.cover);
            // The item and its cover get the precomputed width and 4:5 height at creation, so
            // every card in the row matches.
            itemView.getLayoutParams().width = (int) recommendItemCoverWidth;
            ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
            layoutParams.width = (int) recommendItemCoverWidth;
            layoutParams.height = (int) recommendItemCoverHeight;
            play_count_tv = itemView.findViewById(R.id.play_count_tv);
            name_tv = itemView.findViewById(R.id.name_tv);
            coverTag = itemView.findViewById(R.id.coverTag);
            bottom_coverTag = itemView.findViewById(R.id.bottom_coverTag);
            describe_tv = itemView.findViewById(R.id.describe_tv);
            // The top tag and description are hidden once here and never shown by bindData.
            coverTag.setVisibility(View.GONE);
            describe_tv.setVisibility(View.GONE);
        }

        @Override
        void bindData(int position) {
            NovelInfo novel = (NovelInfo) mDataList.get(position);
            if (cover != null) {
                ImageLoader.getInstance().displayImage(novel.getCover(), cover, mDisplayImageOptions);
            }
            // Uses getNovelType with 3 as the last argument, unlike the 0 used by the other card
            // holders.
            bottom_coverTag.setImageResource(NovelConfig.getNovelType(novel.getType(), 1, 3));//获取书籍类型背景图片
            play_count_tv.setText(AppConfig.isEnglishVersion() ? NumberUtil.formatNumberEn(novel.getPlayCount()) : NumberUtil.formatNumber(play_count_tv.getContext(), novel.getPlayCount()));
            name_tv.setText(novel.getName());
            itemView.setTag(R.id.tag_0, novel);
            itemView.setOnClickListener(clickListener);
        }
    }

    class FootHolder extends BaseHolder {

        private final BaseTextView headText;
        RecyclerView footRv;
        SingleTypeFlowLayout footRvEn;

        FootHolder(View itemView) {
            super(itemView);
            // The language version decides, at creation, which of the two footer list fields is
            // filled from the same view id; the other stays null.
            if (AppConfig.isEnglishVersion()) {
                footRvEn = itemView.findViewById(R.id.home_page_foot_rv);
            } else {
                footRv = itemView.findViewById(R.id.home_page_foot_rv);
                // Non-English categories appear in a four-column grid.
                footRv.setLayoutManager(new GridLayoutManager(mContext, 4));
            }

            headText = itemView.findViewById(R.id.home_foot_move);
        }

        @Override
        void bindData(int position) {
            // A new footer adapter is built and attached on each bind, using the current
            // classifyInfos.
            if (classifyInfos.size() > 0) {
                headText.setVisibility(View.VISIBLE);
                if (AppConfig.isEnglishVersion()) {
                    HomePageFootRvAdapterEn footRvAdapter = new HomePageFootRvAdapterEn(mContext);
                    footRvAdapter.setData(classifyInfos);
                    footRvEn.setAdapter(footRvAdapter);
                    footRvEn.setVisibility(View.VISIBLE);
                    // A category tap is forwarded to onStartToClassDesActivity; the tapped
                    // position is not used.
                    footRvAdapter.setOnItemClickListener((classifyInfo, pos) -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onStartToClassDesActivity(classifyInfo);
                        }
                    });
                } else {
                    HomePageFootRvAdapter footRvAdapter = new HomePageFootRvAdapter(mContext);
                    footRvAdapter.setData(classifyInfos);
                    footRv.setAdapter(footRvAdapter);
                    footRv.setVisibility(View.VISIBLE);
                    footRvAdapter.setOnItemClickListener((classifyInfo, pos) -> {
                        if (onItemClickListener != null) {
                            onItemClickListener.onStartToClassDesActivity(classifyInfo);
                        }
                    });
                }
            } else {
                // only one of the two lists exists, depending on the language version
                if (footRv != null) {
                    footRv.setVisibility(View.GONE);
                } else if (footRvEn != null) {
                    footRvEn.setVisibility(View.GONE);
                }
                // With no categories, the footer heading is hidden along with the list.
                headText.setVisibility(View.GONE);
            }
        }
    }

    class SexHolder extends BaseHolder {

        private final TextView sex_text;
        private final ImageView sex_img;

        SexHolder(View itemView) {
            super(itemView);
            sex_img = itemView.findViewById(R.id.home_adapter_sex_img);
            sex_text = itemView.findViewById(R.id.home_adapter_sex_text);
            // TextView.setTextSize(float) uses scaled pixels, so the text is 13sp in English and
            // 12sp otherwise.
            sex_text.setTextSize(AppConfig.isEnglishVersion() ? 13 : 12);

        }

        @Override
        void bindData(int position) {
            // Reads cover and description straight from the row without casting to NovelInfo; a
            // tap reaches onItemClick through the default branch.
            HomeNovelInfo homeNovelInfo = mDataList.get(position);
            if (sex_img != null)
                ImageLoader.getInstance().displayImage(homeNovelInfo.getCover(), sex_img, mDisplayImageOptions);
            sex_text.setText(homeNovelInfo.getDescription());
            itemView.setTag(R.id.tag_0, homeNovelInfo);
            itemView.setOnClickListener(clickListener);
        }
    }

    class FiveHolder extends BaseHolder {
        private final ImageView bookImg;
        private final TextView bookName;
        private final ImageView bottom_coverTag;
        private final TextView count;
        private final TextView describe;

        FiveHolder(View itemView) {
            super(itemView);
            bookImg = itemView.findViewById(R.id.cover);
            bookName = itemView.findViewById(R.id.name_tv);
            bottom_coverTag = itemView.findViewById(R.id.bottom_coverTag);
            count = itemView.findViewById(R.id.play_count_tv);
            describe = itemView.findViewById(R.id.describe_tv);

        }

        @Override
        void bindData(int position) {
            NovelInfo data = (NovelInfo) mDataList.get(position);
            if (bookImg != null) {
                ImageLoader.getInstance().displayImage(data.getCover(), bookImg, mDisplayImageOptions);
            }
            // Same type icon lookup as DefaultItemHolder, with arguments 1 and 0.
            bottom_coverTag.setImageResource(NovelConfig.getNovelType(data.getType(), 1, 0));//获取书籍类型背景图片
            bookName.setText(data.getName());
            count.setText(AppConfig.isEnglishVersion() ? NumberUtil.formatNumberEn(data.getPlayCount()) : NumberUtil.formatNumber(count.getContext(), data.getPlayCount()));
            // As in DefaultItemHolder, only isFinish 0 means serializing.
            int bookend = data.getIsFinish() == 0 ? R.string.home_book_in_the_serial : R.string.home_page_head_end;
            if (data.getClassifyName() != null && !data.getClassifyName().equals("")) {
                // English shows only the category; other versions show "<status>|<category>".
                // Without a category, both show the status alone.
                if (AppConfig.isEnglishVersion()) {
                    describe.setText(data.getClassifyName());
                } else {
                    describe.setText(mContext.getString(bookend) + "|" + data.getClassifyName());
                }
            } else {
                describe.setText(bookend);
            }
            itemView.setTag(R.id.tag_0, data);
            itemView.setOnClickListener(clickListener);
        }
    }


    /**
     * Horizontal strip showing at most eight recommended books from the row's extendsList.
     */
    class RecommendHolderEnOne extends BaseHolder {
        private final HomeTabAdapter homeTabAdapter;

        RecommendHolderEnOne(View itemView) {
            super(itemView);
            AwardDetailRecyclerView tabRv = itemView.findViewById(R.id.home_tab_three_rv);
            tabRv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            // The nested adapter starts with a null list; its real data arrives in bindData
            // through setNewInstance.
            homeTabAdapter = new HomeTabAdapter(null, 1);
            tabRv.setAdapter(homeTabAdapter);
        }

        @Override
        void bindData(int position) {
            HomeNovelInfo homeNovelInfo = mDataList.get(position);
            List<HomeNovelInfo> extendsList = homeNovelInfo.getExtendsList();
            // Takes the first eight entries, copied into a new list instead of passing the subList
            // view on. extendsList must be non-null, or size() throws NullPointerException.
            List<HomeNovelInfo> list = new ArrayList<>(extendsList.size() > 8 ? extendsList.subList(0, 8) : extendsList);
            homeTabAdapter.setNewInstance(list);
            // The listener is replaced on every bind. The English version or a type-0 book opens
            // BookDetailActivity, and any other type opens BookDetailV2Activity with mSource. The
            // category and recommend id are passed as strings.
            homeTabAdapter.setOnItemClickListener((adapter, view, position1) -> {
                HomeNovelInfo item = ((HomeTabAdapter) adapter).getItem(position1);
                if (item != null) {
                    if (AppConfig.isEnglishVersion() || item.getType() == 0)
                        BookDetailActivity.setHomeStatistics(mContext, item, String.valueOf(mCategory), String.valueOf(item.getRecommendId()));
                    else
                        BookDetailV2Activity.setHomeStatistics(mContext, item, String.valueOf(mCategory), String.valueOf(item.getRecommendId()),mSource);

                }

            });
        }
    }

    /**
     * Three-column grid capped at three books, so it fills at most one row.
     */
    class RecommendHolderEnThree extends BaseHolder {
        private final HomeTabAdapter homeTabAdapter;

        RecommendHolderEnThree(View itemView) {
            super(itemView);
            AwardDetailRecyclerView tabRv = itemView.findViewById(R.id.home_tab_three_rv);
            tabRv.setLayoutManager(new GridLayoutManager(mContext, 3));
            homeTabAdapter = new HomeTabAdapter(null, 2);
            tabRv.setAdapter(homeTabAdapter);
        }

        @Override
        void bindData(int position) {
            HomeNovelInfo homeNovelInfo = mDataList.get(position);
            List<HomeNovelInfo> extendsList = homeNovelInfo.getExtendsList();
            // Caps the list at three, which is one full row of the three-column grid.
            List<HomeNovelInfo> list = new ArrayList<>(extendsList.size() > 3 ? extendsList.subList(0, 3) : extendsList);
            homeTabAdapter.setNewInstance(list);
            homeTabAdapter.setOnItemClickListener((adapter, view, position1) -> {
                HomeNovelInfo item = ((HomeTabAdapter) adapter).getItem(position1);
                if (item != null) {
                    if (AppConfig.isEnglishVersion() || item.getType() == 0)
                        BookDetailActivity.setHomeStatistics(mContext, item, String.valueOf(mCategory), String.valueOf(item.getRecommendId()));
                    else
                        BookDetailV2Activity.setHomeStatistics(mContext, item, String.valueOf(mCategory), String.valueOf(item.getRecommendId()),mSource);

                }
            });
        }
    }

    /**
     * Same three-column grid as RecommendHolderEnThree, but capped at six books, so up to two
     * rows.
     */
    class RecommendHolderEnFour extends BaseHolder {

        private final HomeTabAdapter homeTabAdapter;

        RecommendHolderEnFour(View itemView) {
            super(itemView);
            AwardDetailRecyclerView tabRv = itemView.findViewById(R.id.home_tab_three_rv);
            tabRv.setLayoutManager(new GridLayoutManager(mContext, 3));
            homeTabAdapter = new HomeTabAdapter(null, 2);
            tabRv.setAdapter(homeTabAdapter);
        }

        @Override
        void bindData(int position) {
            HomeNovelInfo homeNovelInfo = mDataList.get(position);
            List<HomeNovelInfo> extendsList = homeNovelInfo.getExtendsList();
            // Caps at six, two full rows of three.
            List<HomeNovelInfo> list = new ArrayList<>(extendsList.size() > 6 ? extendsList.subList(0, 6) : extendsList);
            homeTabAdapter.setNewInstance(list);
            homeTabAdapter.setOnItemClickListener((adapter, view, position1) -> {
                HomeNovelInfo item = ((HomeTabAdapter) adapter).getItem(position1);
                if (item != null) {
                    if (AppConfig.isEnglishVersion() || item.getType() == 0)
                        BookDetailActivity.setHomeStatistics(mContext, item, String.valueOf(mCategory), String.valueOf(item.getRecommendId()));
                    else
                        BookDetailV2Activity.setHomeStatistics(mContext, item, String.valueOf(mCategory), String.valueOf(item.getRecommendId()),mSource);
                }
            });
        }
    }

    /**
     * Horizontal three-row grid of up to nine books; its layout manager and item decoration are
     * rebuilt on every bind.
     */
    class RecommendHolderEnFive extends BaseHolder {
        private final AwardDetailRecyclerView tabRv;
        HomeTabAdapterFive homeTabAdapterFive;
        private RecyclerView.ItemDecoration mItemDecoration;

        RecommendHolderEnFive(View itemView) {
            super(itemView);
            tabRv = itemView.findViewById(R.id.home_tab_three_rv);
            homeTabAdapterFive = new HomeTabAdapterFive(null);
        }

        @Override
        void bindData(int position) {
            HomeNovelInfo homeNovelInfo = mDataList.get(position);
            List<HomeNovelInfo> extendsList = homeNovelInfo.getExtendsList();
            // Caps at nine, which fills three columns of three rows in the horizontal grid.
            List<HomeNovelInfo> list = new ArrayList<>(extendsList.size() > 9 ? extendsList.subList(0, 9) : extendsList);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
            // Picks the adapter position of the first item in the last column: 7 to 9 items give
            // 6, 4 to 6 items give 3, and 0 to 3 items give 0. A list of 5 has columns {0,1,2} and
            // {3,4}, so 3 is chosen.
            int finalLine = list.size() <= 6 ? (list.size() >= 4?3:0) : 6;
            RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDraw(c, parent, state);
                }

                @Override
                public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDrawOver(c, parent, state);
                }

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Uses the offset callback to resize children. The child at finalLine fills
                    // the parent's width, and every other child is the screen width minus 150dp.
                    int childAdapterPosition = parent.getChildAdapterPosition(view);
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (childAdapterPosition == finalLine) {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        params.width = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(150f);
                    }
                    view.setLayoutParams(params);

                }
            };
            // The previous decoration comes off before the new one goes on, so recycled holders do
            // not pile up decorations across binds.
            if (mItemDecoration != null) {
                tabRv.removeItemDecoration(mItemDecoration);
            }
            mItemDecoration = itemDecoration;
            tabRv.addItemDecoration(itemDecoration);
            // In a horizontal grid the three spans are rows, and items fill each column top to
            // bottom before moving right.
            gridLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            // Fewer than three items use a LinearLayoutManager, which is vertical by default, so
            // one or two books stack instead of forming a grid.
            tabRv.setLayoutManager(list.size() < 3 ? new LinearLayoutManager(mContext) : gridLayoutManager);
            homeTabAdapterFive.setNewInstance(list);
            // The adapter is set again after its data, so the new layout manager lays out the
            // fresh list.
            tabRv.setAdapter(homeTabAdapterFive);
            homeTabAdapterFive.setOnItemClickListener((adapter, view, i) -> {
                HomeNovelInfo item = ((HomeTabAdapterFive) adapter).getItem(i);
                if (item != null) {
                    if (AppConfig.isEnglishVersion() || item.getType() == 0)
                        BookDetailActivity.setHomeStatistics(mContext, item, String.valueOf(mCategory), String.valueOf(item.getRecommendId()));
                    else
                        BookDetailV2Activity.setHomeStatistics(mContext, item, String.valueOf(mCategory), String.valueOf(item.getRecommendId()),mSource);
                }

            });
        }
    }


    /**
     * Precomputed cover size in pixels, set in the constructor and cast to int where the layout
     * params are applied.
     */
    private final float recommendItemCoverWidth;
    private final float recommendItemCoverHeight;
    private final DisplayImageOptions mDisplayImageOptions;

    /**
     * One listener instance shared by all holders; it tells callers apart by view id and reads the
     * bound row from tag_0.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag(R.id.tag_0);
            int viewId = v.getId();
            switch (viewId) {
                // The subtitle row's "more" view, whose tag is the subtitle row itself.
                case R.id.more:
                    if (onItemClickListener != null && tag instanceof HomeNovelInfo) {
                        HomeNovelInfo info = (HomeNovelInfo) tag;
                        onItemClickListener.onMoreClick(info.getNovelID(),info.getNameModel(),info.getFrom());
                    }
                    break;
                case R.id.home_page_tittle_list:
                    if (onItemClickListener != null) {
                        onItemClickListener.onStartRankingListActivity();
                    }
                    break;
                case R.id.home_page_tittle_classification:
                    if (onItemClickListener != null) {
                        onItemClickListener.onStartClassifyActivity();
                    }
                    break;
                case R.id.home_page_tittle_end:
                    if (onItemClickListener != null) {
                        onItemClickListener.onStartTheEndActivity();
                    }
                    break;
                // Any other clicked view is a card root whose tag holds its row. If no listener is
                // set or the tag is not a HomeNovelInfo, the tap does nothing.
                default:
                    if (onItemClickListener != null && tag instanceof HomeNovelInfo) {
                        HomeNovelInfo data = (HomeNovelInfo) tag;
                        onItemClickListener.onItemClick(data);
                    }
                    break;


            }
        }
    };


    /**
     * May be null; every callback site checks it before calling.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Only stores the values without notifying. The banner row shows the new list at its next
     * bind, for example after setData or startBanner.
     */
    public void setBannerData(FragmentManager childFragmentManager, List<BannerListInfo> bannerData) {
        this.mBannerData = bannerData;
        this.mChildFragmentManager = childFragmentManager;
    }

    /**
     * Callbacks for header links, the "more" link, category taps and card taps; onMoreClick
     * receives the subtitle row's novel id as classifyID.
     */
    public interface OnItemClickListener {
        void onMoreClick(int classifyID,MultiLanguageString classifyName,int from);

        void onItemClick(HomeNovelInfo homeNovelInfo);

        void onStartRankingListActivity();

        void onStartClassifyActivity();

        void onStartToClassDesActivity(ClassifyInfo info);

        void onStartTheEndActivity();
    }

    /**
     * Stores the new source and rebinds every row, so each banner row builds a new adapter with
     * it.
     */
    public void updateSource(String source) {
        mSource = source;
        notifyDataSetChanged();

    }
}
