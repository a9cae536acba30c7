/*
 * Drives one home-page channel shown as a RecyclerView item: initView finds the views, builds a
 * four-column grid around a BookStoreAdapter, then starts two separate requests, one for the home
 * rows and one for the banners. Whichever answer comes second adds the banner row at index 1.
 * onSuccess also adds a header row at index 0 and a trailing row of type 8 before handing the list
 * to the adapter. Adapter clicks return through the OnItemClickListener methods and open
 * activities tagged with this channel's category. Floating-window data from each home answer goes
 * to the IDataCallBack and is kept per category for the getters. initView must run before any
 * other method that touches views or the adapter.
 */
package com.pelnoren.audiobook.controller.fragment.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.BookCategoryActivity;
import com.pelnoren.audiobook.controller.activity.BookClassifyDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailV2Activity;
import com.pelnoren.audiobook.controller.activity.BookListDetailsActivity;
import com.pelnoren.audiobook.controller.activity.BookMoreRecommendActivity;
import com.pelnoren.audiobook.controller.activity.BookRankingListActivity;
import com.pelnoren.audiobook.controller.adapter.BookStoreAdapter;
import com.pelnoren.audiobook.model.BannerListInfo;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.FloatWindowInfoList;
import com.pelnoren.audiobook.model.HomeInfo;
import com.pelnoren.audiobook.model.HomeNovelInfo;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.StateFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragmentViewHolder extends RecyclerView.ViewHolder implements BookData.IRequestHomeListener, BookStoreAdapter.OnItemClickListener {
    /**
     * 数据管理中心
     */
    private final BookData mBookData = new BookData();
    /**
     * Set in initView; onSuccess makes it visible and onFailed hides it when the adapter has no
     * rows.
     */
    private View contentView;
    private PullToRefreshRecyclerView content_recycler;
    private RecyclerView contentList;
    private BookStoreAdapter contentListAdapter;
    private StateFrameLayout stateLayout;
    private View emptyView;
    private final Context mContext;
    private final int category;
    /**
     * Channel tag passed to the adapter and to BookDetailV2Activity. It stays empty unless the
     * saved tab location is 1, 2 or 3, or updateSource replaces it.
     */
    private String mSource = "";

    private final FragmentManager mChildFragmentManager;
    /**
     * Latest home answer, kept so a banner answer arriving later can patch its row list and resend
     * it to the adapter. It stays null until the first onSuccess, which is how getBannerData tells
     * which answer came first.
     */
    private HomeInfo mHomeInfo;
    /**
     * Last banners received. onSuccess checks it to decide whether to add the banner row itself.
     */
    private List<BannerListInfo> mBannerListInfos;
    private final IDataCallBack mDataCallBack;
    /**
     * Per-category copies of the floating-window lists, for categories 1, 2 and 3. onSuccess
     * clears each list and refills it in place, so a caller holding one of these lists sees the
     * next answer's contents.
     */
    private List<FloatWindowInfoList> mFloatWindowInfoBoy;
    private List<FloatWindowInfoList> mFloatWindowInfoGirl;
    private List<FloatWindowInfoList> mFloatWindowInfoListen;

    protected View rootView;

    /**
     * Only stores references; views are not looked up until initView, and findViewById searches
     * the itemView kept in rootView.
     */
    public HomePageFragmentViewHolder(View itemView, Context context, int category, FragmentManager childFragmentManager, IDataCallBack dataCallBack) {
        super(itemView);
        this.rootView = itemView;
        this.mContext = context;
        this.category = category;
        this.mChildFragmentManager = childFragmentManager;
        mDataCallBack = dataCallBack;
    }

    public int getCategory() {
        return category;
    }

    public void initView() {
        contentView = findViewById(R.id.content_layout);
        stateLayout = (StateFrameLayout) findViewById(R.id.state_layout);
        // A retry puts the state layout back to state 1 and asks for the home rows again. onRetry
        // sets the same state a second time.
        stateLayout.resetOnRetryListener(() -> {
            stateLayout.setState(1);
            onRetry();
        });
        emptyView = findViewById(R.id.empty_tv);
        content_recycler = (PullToRefreshRecyclerView) findViewById(R.id.content_recycler);
        contentList = content_recycler.getRefreshableView();
        // Tab locations 1, 2 and 3 map to the three channel tags. Any other value keeps the
        // previous mSource, which starts as empty.
        int homePageTabLocation = BaseConfig.user().getHomePageTabLocation();
        if (homePageTabLocation == 1) {
            mSource = "boyChannel";
        } else if (homePageTabLocation == 2) {
            mSource = "girlChannel";
        } else if (homePageTabLocation == 3) {
            mSource = "audioChannel";
        }
        contentListAdapter = new BookStoreAdapter(mContext, category,mSource);
        contentListAdapter.setOnItemClickListener(this);
        final int spanCount = 4;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, spanCount);
        contentList.setLayoutManager(gridLayoutManager);
        contentList.addItemDecoration(new ItemDecoration(spanCount));
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Span sizes come from the adapter, so rows built with setSpan(4) in this class can fill
        // all four columns of spanCount.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return contentListAdapter.getViewSpanForPosition(position);
            }
        });
        contentList.setAdapter(contentListAdapter);
        content_recycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                requestHome();
                getBannerData(getCategory());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                requestHome();
            }
        });
        initData();
    }


    /**
     * Both requests start together and their answers may arrive in either order. onSuccess and the
     * banner listener each handle the case where the other answer is already present.
     */
    private void initData() {
        requestHome();
        getBannerData(getCategory());
    }

    @Override
    public void onItemClick(HomeNovelInfo info) {
        if (info != null) {
            if (info.getItemType() == 7) {
                Intent intent = new Intent(mContext, BookListDetailsActivity.class);
                intent.putExtra(BookListDetailsActivity.RECOMMEND_ID, info.getNovelID());
                intent.putExtra(BookListDetailsActivity.TITLE_NAME, info.getNameModel());
                intent.putExtra("category", String.valueOf(category));
                mContext.startActivity(intent);
                return;
            }
            if (mContext != null) {
                if (AppConfig.isEnglishVersion()) {
                    BookDetailActivity.setHomeStatistics(mContext,info,String.valueOf(category),String.valueOf(info.getRecommendId()));
                }else if(info.getType() == 0){
                    BookDetailActivity.setHomeStatistics(mContext,info,String.valueOf(category),String.valueOf(info.getRecommendId()));
                }else {
                    BookDetailV2Activity.setHomeStatistics(mContext,info,String.valueOf(category),String.valueOf(info.getRecommendId()),mSource);
                }
            }
        }
    }


    @Override
    public void onMoreClick(int recommendId, MultiLanguageString name, int form) {
        if (mContext != null) {
            Intent intent;
            if (form == 5) {
                intent = new Intent(mContext, BookListDetailsActivity.class);
                intent.putExtra(BookListDetailsActivity.RECOMMEND_ID, recommendId);
                intent.putExtra(BookListDetailsActivity.TITLE_NAME, name);
            } else {
                intent = new Intent(mContext, BookMoreRecommendActivity.class);
                intent.putExtra("recommend_id",recommendId);
                intent.putExtra("recommend_name",name);
            }
            intent.putExtra("category",String.valueOf(category));
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onStartClassifyActivity() {
        if (mContext != null) {
            Intent intent = new Intent(mContext, BookCategoryActivity.class);
            // Here the category is put as an int under "category", while onItemClick and
            // onMoreClick put it as a String.
            intent.putExtra("category",category);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onStartRankingListActivity() {
        if (mContext != null) {
            Intent intent = new Intent(mContext, BookRankingListActivity.class);
            intent.putExtra("category_id",category);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onStartTheEndActivity() {
        if (mContext != null) {
            // Opens the classify detail screen with the all-classes entry built from the context,
            // passing 1 and true; the next method passes -1 and false.
            BookClassifyDetailActivity.open(mContext, category,ClassifyInfo.buildClassifyALL(mContext), 1, true);
        }
    }

    @Override
    public void onStartToClassDesActivity(ClassifyInfo classifyInfo) {
        if (mContext != null) {
            // Uses the category stored in the clicked ClassifyInfo, not this channel's category.
            BookClassifyDetailActivity.open(mContext, classifyInfo.getCategory(),classifyInfo, -1, false);
        }
    }

    private void onRetry() {
        if (stateLayout != null) {
            stateLayout.setState(1);
        }
        requestHome();
    }

    /**
     * Each request resets the pull mode to pull-from-start. A category below zero is requested as
     * 1; for example, -1 asks for category 1.
     */
    private void requestHome() {
        content_recycler.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mBookData.requestHome(mContext, category < 0 ? 1 : category, this);
    }

    @Override
    public void onSuccess(HomeInfo homeInfo, int category) {
        mHomeInfo = homeInfo;
        content_recycler.onRefreshComplete();
        HomeNovelInfo homeBannerInfo = new HomeNovelInfo();
        homeBannerInfo.setItemType(1);
        homeBannerInfo.setSpan(4);
        homeBannerInfo.setName(MultiLanguageString.buildMultiLanguageByCnString(""));
        // The header row must go in first. The banner row then lands at index 1, which is the
        // position getBannerData checks and refreshBanner looks up.
        homeInfo.getRecommendInfoArrayList().add(0, homeBannerInfo);
        if (mBannerListInfos != null && mBannerListInfos.size() > 0) {
            homeBannerInfo = new HomeNovelInfo();
            homeBannerInfo.setItemType(2);
            homeBannerInfo.setSpan(4);
            homeBannerInfo.setName(MultiLanguageString.buildMultiLanguageByCnString(""));
            homeInfo.getRecommendInfoArrayList().add(1, homeBannerInfo);
            // Banners that arrived before this home answer are given to the adapter here, because
            // the banner listener skipped the UI update while mHomeInfo was null.
            contentListAdapter.setBannerData(mChildFragmentManager, mBannerListInfos);
        }
        HomeNovelInfo homeNovelInfo = new HomeNovelInfo();
        homeNovelInfo.setItemType(8);
        homeNovelInfo.setSpan(4);
        homeNovelInfo.setName(MultiLanguageString.buildMultiLanguageByCnString(""));
        homeInfo.getRecommendInfoArrayList().add(homeNovelInfo);
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        // State 4 is also the state onFailed uses when rows are already shown.
        stateLayout.setState(4);
        contentListAdapter.setData(homeInfo.getRecommendInfoArrayList());
        contentListAdapter.setBottomData(homeInfo.getClassifyList());
        isEmpty();
        if (null != mDataCallBack) {
            mDataCallBack.setFloatingWindowData(homeInfo.getFloatWindowInfoArrayList(), category);
        }
        FloatWindowInfo floatWindowInfoList = homeInfo.getFloatWindowInfoArrayList();
        // Each of the three categories follows the same steps. The first time, or when the list is
        // empty, a new list is created; otherwise the existing one is cleared. It is then filled
        // from the answer when that has entries. Categories other than 1, 2 and 3 store nothing.
        if(category == 1) {
            if(CollectionUtils.isEmpty(mFloatWindowInfoBoy)) {
                mFloatWindowInfoBoy = new ArrayList<>();
            } else {
                mFloatWindowInfoBoy.clear();
            }
            if(!CollectionUtils.isEmpty(floatWindowInfoList.getFloatWindowInfoLists())) {
                mFloatWindowInfoBoy.addAll(floatWindowInfoList.getFloatWindowInfoLists());
            }
        } else if(category == 2) {
            if(CollectionUtils.isEmpty(mFloatWindowInfoGirl)) {
                mFloatWindowInfoGirl = new ArrayList<>();
            } else {
                mFloatWindowInfoGirl.clear();
            }
            if(!CollectionUtils.isEmpty(floatWindowInfoList.getFloatWindowInfoLists())) {
                mFloatWindowInfoGirl.addAll(floatWindowInfoList.getFloatWindowInfoLists());
            }


        } else if(category == 3) {
            if(CollectionUtils.isEmpty(mFloatWindowInfoListen)) {
                mFloatWindowInfoListen = new ArrayList<>();
            } else {
                mFloatWindowInfoListen.clear();
            }
            if(!CollectionUtils.isEmpty(floatWindowInfoList.getFloatWindowInfoLists())) {
                mFloatWindowInfoListen.addAll(floatWindowInfoList.getFloatWindowInfoLists());
            }
        }
    }

    @Override
    public void onFailed(int errno, String errMsg) {
        if (content_recycler.isRefreshing()) {
            content_recycler.onRefreshComplete();
        }
        if (contentListAdapter.getItemCount() < 1) {
            contentView.setVisibility(View.GONE);
            stateLayout.setState(2);
        } else {
            ToastUtils.showText(errMsg);
            stateLayout.setState(4);
        }
    }

    /**
     * Set No Result View If Current Channel's itemviews is empty.
     */
    private void isEmpty() {
        // A missing adapter counts as empty, so the empty view is shown.
        if (contentListAdapter != null && contentListAdapter.getItemCount() >= 1) {
            content_recycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            content_recycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when no root view is set. The casts in initView then pass null through, and the
     * first call on the result fails.
     */
    public <T extends View> T findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    /**
     * Uses its own BookData instance, separate from mBookData, so the banner request and the home
     * request run independently. A failed banner request changes nothing, and any earlier banners
     * stay stored in mBannerListInfos.
     */
    public void getBannerData(int category) {
        BookData bookData = new BookData();
        bookData.setBannerData(mContext, category, new BookData.IBannerListListener() {
            @Override
            public void onSuccess(List<BannerListInfo> bannerListInfos) {
                mBannerListInfos = bannerListInfos;
                // 当Home数据正常回来 , 并且Banner数据回来了 , 再更新UI
                if (mHomeInfo != null) {
                    HomeNovelInfo homeBannerInfo = new HomeNovelInfo();
                    homeBannerInfo.setItemType(2);
                    homeBannerInfo.setSpan(4);
                    homeBannerInfo.setName(MultiLanguageString.buildMultiLanguageByCnString(""));
                    // The adapter holds a copy of the rows: they are handed to it again. The home answer
                    // has placed the banner row itself when banners were here before it.
                    if (mHomeInfo.getRecommendInfoArrayList().get(1).getItemType() != 2) {
                        mHomeInfo.getRecommendInfoArrayList().add(1, homeBannerInfo);
                    }
                    contentListAdapter.setBannerData(mChildFragmentManager, bannerListInfos);
                    // The row list is handed to the adapter again so it picks up the banner row
                    // added above.
                    contentListAdapter.setData(mHomeInfo.getRecommendInfoArrayList());
                }
            }

            @Override
            public void onFailed(int errno, String errMsg) {
            }
        });
    }

    /**
     * 设置广告条是否翻页
     */
    public void refreshBanner(boolean isRefresh) {
        // Adapter position 1 is where onSuccess and getBannerData put the banner row. When banners
        // are missing or that row is not bound on screen, nothing is started or stopped.
        if (contentList != null) {
            RecyclerView.ViewHolder viewHolder = contentList.findViewHolderForAdapterPosition(1);
            if (viewHolder instanceof BookStoreAdapter.BannerHolder) {
                if (isRefresh) {
                    ((BookStoreAdapter.BannerHolder) viewHolder).startBanner();
                } else {
                    ((BookStoreAdapter.BannerHolder) viewHolder).stopBanner();
                }
            }
        }
    }

    /**
     * Spaces the grid rows by the adapter's view type. Type 4 cells share the horizontal margin so
     * the outer edges get none, and types 1, 9, 10, 11 and 12 get no spacing.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpanCount;
        private final int mHMargin;
        private final int mTitleTopMargin;
        private final int mItemTopMargin;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            BookStoreAdapter adapter = (BookStoreAdapter) parent.getAdapter();
            if (adapter == null) {
                return;
            }
            // The title position found for this item lets grid cells count their column from the
            // row after it. A negative result means counting from position 0.
            int titlePosition = adapter.getBeforeTargetPositionTitlePosition(position);
            int viewType = adapter.getItemViewType(position);
            switch (viewType) {
                case 1: {
                    outRect.top = 0;
                    outRect.left = 0;
                    outRect.right = 0;
                }
                break;
                case 2: {
                    // Top 20 and the type 3 value of 60 are raw pixels, not converted from dp like
                    // the other margins.
                    outRect.top = 20;
                    outRect.bottom = AppConfig.isEnglishVersion() ? DipPxConversion.dip2px(20f) : 0;
                }
                break;
                case 3: {
                    // A title at position 2 gets a fixed 60 px top instead of mTitleTopMargin.
                    if (titlePosition == 2) {
                        outRect.top = 60;
                    } else {
                        outRect.top = mTitleTopMargin;
                    }
                    outRect.left = 0;
                    outRect.right = 0;
                }
                break;
                case 4: {
                    HomeNovelInfo homeNovelInfo = adapter.getItemInfo(position);
                    boolean existDoubleTitle = false;
                    // An item whose getFrom() is 2 shifts the column count by one. The first item
                    // after the title then gets data -1 and keeps no side offsets.
                    if (homeNovelInfo != null && homeNovelInfo.getFrom() == 2) {
                        existDoubleTitle = true;
                    }
                    outRect.top = mItemTopMargin;
                    final int side = existDoubleTitle ? 1 : 0;
                    int data = titlePosition >= 0 ? position - (titlePosition + 1) : position;
                    data -= side;
                    if (data >= 0) {
                        // Worked example with mHMargin of 40 px and four columns: data 0 gets left
                        // 0 and right 30, data 1 gets 10 and 20, data 2 gets 20 and 10, data 3
                        // gets 30 and 0. Each inner gap adds up to 40, for example 30 + 10, and
                        // every cell loses 30 px in total, so all columns stay the same width.
                        outRect.left = data % mSpanCount * mHMargin / mSpanCount;
                        outRect.right = mHMargin - (((data % mSpanCount) + 1) * mHMargin / mSpanCount);
                    }
                }
                break;
                case 5:
                case 7:
                case 8: {
                    outRect.top = mItemTopMargin;
                    outRect.left = 0;
                    outRect.right = 0;
                }
                break;
                case 6: {
                    outRect.top = mItemTopMargin;
                    // Two-column spacing: cells with an even index after the title get the full
                    // horizontal margin on the right; cells with an odd index get none.
                    final int data = titlePosition >= 0 ? position - (titlePosition + 1) : position;
                    if (data >= 0) {
                        outRect.left = 0;
                        outRect.right = (data % 2 == 0 ? mHMargin : 0);
                    }
                }
                break;
                case 9:
                case 10:
                case 11:
                case 12: {
                    outRect.top = 0;
                    outRect.left = 0;
                    outRect.right = 0;
                }
                break;
                default: {
                    outRect.top = mTitleTopMargin;
                }
                break;
            }
        }

        /**
         * The three margins are converted from dp once here, using 15, 40 and 17 dp, so
         * getItemOffsets only uses the stored values.
         */
        ItemDecoration(int spanCount) {
            mSpanCount = spanCount;
            mHMargin = DipPxConversion.dip2px(15f);
            mTitleTopMargin = DipPxConversion.dip2px(40f);
            mItemTopMargin = DipPxConversion.dip2px(17f);
        }

    }

    /**
     * Called from onSuccess with the answer's floating-window data and its category, before the
     * per-category lists are updated.
     */
    interface IDataCallBack {
        void setFloatingWindowData(FloatWindowInfo floatWindowInfo, int category);
    }

    /**
     * Returns the live list, null until a category 1 answer arrives.
     */
    public List<FloatWindowInfoList> getFloatWindowInfoBoyData() {
        return mFloatWindowInfoBoy;
    }

    public List<FloatWindowInfoList> getFloatWindowInfoGirlData() {
        return mFloatWindowInfoGirl;
    }

    public List<FloatWindowInfoList> getFloatWindowInfoListenData() {
        return mFloatWindowInfoListen;
    }

    /**
     * Requires initView to have run, since the adapter is created there.
     */
    public void updateSource(String source) {
        this.mSource = source;
        contentListAdapter.updateSource(mSource);
    }
}
