/*
 * Lists books for one category, classify and finish state, loading further pages when the user
 * pulls up at the end of the list. receiveParam reads the filter from the intent; initData fetches
 * the category info once, then bindData hands it to the filter view and requests the first page.
 * Each filter change clears the adapter, updates the filter fields and title, and requests again
 * from offset 0. onBookListSuccess drops any response whose filter fields differ from the current
 * ones, appends when the offset is above zero and replaces otherwise, then sets the pull mode.
 * Only one of two adapters is created, chosen by AppConfig.isEnglishVersion, and the code picks
 * between them by testing that same flag each time.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseAdapter;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.FilterConfig;
import com.pelnoren.audiobook.app.utils.CommonJumpActUtil;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivityWithTopViewAndStatsLayout;
import com.pelnoren.audiobook.controller.adapter.base.BaseBookListAdapter;
import com.pelnoren.audiobook.controller.adapter.user.BookListAdapterMoveEn;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.CategoryInfo;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.TopView;
import com.pelnoren.audiobook.widget.filterview.ClassifyFilterView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import party.analytics.android.sdk.ITrackSyncProperties;
import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "分类-分类列表")
public class BookClassifyDetailActivity extends BasePlayActivityWithTopViewAndStatsLayout implements BookData.IBookSearchListener,
        BaseAdapter.OnItemClickListener, ITrackSyncProperties {
    /**
     * Finish-state filter, -1 until read from the intent; it is sent with every request, used for
     * the title, and compared against each response.
     */
    private int mFinishState = -1;
    private BaseBookListAdapter mAdapter;
    private BookListAdapterMoveEn mAdapterMoveEn;
    private final BookData mBookData = new BookData();
    private BaseTextView mEmptyView;
    private LinearLayoutManager mLinearLayoutManager;
    private PullToRefreshRecyclerView refreshRecyclerView;
    private ClassifyFilterView filterView;
    private BaseTextView mFilterConfigTv;
    private ImageView mFilterConfigIcon;
    private int mCategoryId;
    private ClassifyInfo mSelectClassify;
    /**
     * Count filter: reset to 0 in bindData, replaced by the filter callback, sent with each
     * request and part of the stale-response check.
     */
    private volatile int mCountId;

    private CategoryInfo mCategoryInfo;
    private TopView mTopView;
    private AppBarLayout appBar;

    /**
     * Latest AppBarLayout offset: 0 when fully expanded and negative as it collapses; the filter
     * toggle reads it.
     */
    private int mVerticalOffset;

    /**
     * Read only by getTrackProperties for analytics.
     */
    private boolean isEnd = false;

    /**
     * Puts the extras that receiveParam reads back; a null classifyInfo there becomes the "all"
     * classify.
     */
    public static void open(Context context, int categoryId, ClassifyInfo classifyInfo, int finishState,boolean isEnd) {
        Intent intent = new Intent(context, BookClassifyDetailActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("classify", classifyInfo);
        intent.putExtra("finish_state", finishState);
        intent.putExtra("isEnd",isEnd);
        context.startActivity(intent);
    }

    @Override
    protected void onBaseClick(View v) {
        switch (v.getId()) {
            case R.id.filter_icon2:
            case R.id.filter_tv2:
                // Toggles the bar: collapse it when fully expanded, expand it in any other
                // position.
                if (mVerticalOffset == 0) {
                    appBar.setExpanded(false);
                } else {
                    appBar.setExpanded(true);
                }
                break;
        }
    }

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mCategoryId = intent.getIntExtra("category_id", 0);
            mFinishState = intent.getIntExtra("finish_state", -1);
            mSelectClassify = intent.getParcelableExtra("classify");
            if (mSelectClassify == null) {
                // Keeps mSelectClassify non-null, because bindData, requestClassifyList and
                // onBookListSuccess call getClassifyId on it without checking.
                mSelectClassify = ClassifyInfo.buildClassifyALL(this);
            }
            isEnd = intent.getBooleanExtra("isEnd",false);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_detail_classify);
        mTopView = findViewById(R.id.top_view);
        mTopView.setLeftImgOnClickListener();
        mTopView.initCommonTop(getTitleString(mSelectClassify));
        mEmptyView = findViewById(R.id.empty_tv);
        filterView = findViewById(R.id.filter_view);

        appBar = findViewById(R.id.app_bar);
        // The cast chooses between the overloads of addOnOffsetChangedListener, which a bare
        // lambda would match ambiguously.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            mVerticalOffset = verticalOffset;
            // Fully expanded disables paging; past -300 paging is enabled only when the list has
            // items. Offsets from -1 to -300 leave the mode unchanged, e.g. -150 keeps whatever
            // was set before.
            if (verticalOffset == 0) {
                refreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else if (verticalOffset < -300) {
                int itemCount;
                if (AppConfig.isEnglishVersion()) {
                    itemCount = mAdapterMoveEn.getItemCount();
                } else {
                    itemCount = mAdapter.getItemCount();
                }
                if (itemCount > 0) {
                    refreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    refreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        });

        mFilterConfigTv = findViewById(R.id.filter_tv2);
        mFilterConfigTv.setOnClickListener(clickListener);
        mFilterConfigIcon = findViewById(R.id.filter_icon2);
        findViewById(R.id.title_layout).setOnClickListener(clickListener);
        mFilterConfigIcon.setOnClickListener(clickListener);
        if (AppConfig.isEnglishVersion()) {
            mAdapterMoveEn = new BookListAdapterMoveEn();
            mAdapterMoveEn.setOnItemClickListener(this);
        } else {
            mAdapter = new BaseBookListAdapter();
            mAdapter.setOnItemClickListener(this);
        }

        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        refreshRecyclerView = findViewById(R.id.recycler_view);
        RecyclerView recyclerView = refreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(AppConfig.isEnglishVersion() ? mAdapterMoveEn : mAdapter);
        // Initial mode; the offset listener and onBookListSuccess change it later.
        refreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The offset is the number of items already loaded, e.g. 20 items requests from
                // 20, and a non-zero offset makes onBookListSuccess append the result.
                int offset = 0;
                if (AppConfig.isEnglishVersion()) {
                    if (mAdapterMoveEn != null) {
                        offset = mAdapterMoveEn.getItemCount();
                    }
                } else {
                    if (mAdapter != null) {
                        offset = mAdapter.getItemCount();
                    }
                }
                requestClassifyList(offset);
            }
        });


    }

    /**
     * Builds "classify name·finish-state text", dropping the name and separator when the classify
     * is null.
     */
    private String getTitleString(ClassifyInfo mSelectClassify) {
        StringBuilder title = new StringBuilder();
        if (mSelectClassify != null) {
            title.append(mSelectClassify.getClassifyName()).append("·");
        }
        title.append(getString(FilterConfig.getFinishStateStr(mFinishState)));
        return title.toString();
    }

    @Override
    protected void initData() {
        // 1: loading
        stateLayout.setState(1);
        // Category info is fetched only once; later retries after a success go straight to
        // bindData.
        if (mCategoryInfo == null) {
            mBookData.requestCategoryInfo(this, new BookData.ICategoryListener() {
                @Override
                public void onSuccess(CategoryInfo categoryInfo) {
                    // 4: finished
                    stateLayout.setState(4);
                    mCategoryInfo = categoryInfo;
                    bindData();
                }

                @Override
                public void onFailed(int errno, String errMsg) {
                    // 2: failed
                    stateLayout.setState(2);
                }
            });
        } else {
            bindData();
        }
    }

    private void bindData() {
        appBar.setExpanded(false);
        filterView.initData(mCategoryId, mFinishState, mSelectClassify.getClassifyId(), false, mCategoryInfo,
                (flag, categoryId, classifyInfo, finishState, countId, awardLevel) -> {
                    mFilterConfigTv.setTextColor(ContextCompat.getColor(this,flag ? R.color.color_e3b547 :
                            R.color.color_303030));
                    mFilterConfigIcon.setImageResource(flag ? R.drawable.home_search_filtrate2
                            : R.drawable.home_search_filtrate1);
                    if (AppConfig.isEnglishVersion()) {
                        mAdapterMoveEn.clearData();
                    } else {
                        mAdapter.clearData();
                    }

                    this.mCategoryId = categoryId;
                    this.mSelectClassify = classifyInfo;
                    if (mSelectClassify == null) {
                        this.mSelectClassify = ClassifyInfo.buildClassifyALL(this);
                    }
                    this.mFinishState = finishState;
                    this.mCountId = countId;
                    mTopView.setAppTitle(getTitleString(mSelectClassify));

                    requestClassifyList(0);
                });
        // Resets the count filter for the first request; later values come only from the filter
        // callback.
        mCountId = 0;
        // Applies the same highlight rule as the callback to the filter state it was just given.
        boolean flag = filterView.hasFilterConfig();
        mFilterConfigTv.setTextColor(getResources().getColor(flag ? R.color.color_e3b547 :
                R.color.color_303030));
        mFilterConfigIcon.setImageResource(flag ? R.drawable.home_search_filtrate2
                : R.drawable.home_search_filtrate1);
        requestClassifyList(0);
    }

    @Override
    public void onRetry() {
        initData();
    }


    /**
     * Only offset 0 switches to the loading state, so a paged request keeps the current list on
     * screen.
     */
    private void requestClassifyList(int offset) {
        if (offset == 0) {
            stateLayout.setState(1);
        }
        mBookData.searchBook(this, "", offset, false, mCategoryId, mSelectClassify.getClassifyId(),
                mFinishState, mCountId, this);
    }

    @Override
    public void onBookListSuccess(String key, int offset, int categoryId, int classifyId, int finishState, int countId, List<NovelInfo> list) {
        // Any response leaves the loading state, including one the check below then discards.
        if (stateLayout.getCurrentState()!=4){
            stateLayout.setState(4);
        }
        refreshRecyclerView.onRefreshComplete();
        // Ignore results of a request whose filter no longer matches
        if (categoryId != mCategoryId
                || mSelectClassify.getClassifyId()!= classifyId
                || countId != mCountId || finishState != mFinishState) {
            // Example: if the classify is changed while a page is still loading, that page's
            // classifyId no longer matches and it is dropped.
            return;
        }
        // A positive offset is a pull-up page and is appended; offset 0 is a fresh list and
        // replaces the data.
        if (offset > 0) {
            if (AppConfig.isEnglishVersion()) {
                mAdapterMoveEn.addData(list);
            } else {
                mAdapter.addData(list);
            }
        } else {
            if (AppConfig.isEnglishVersion()) {
                mAdapterMoveEn.setData(list);
            } else {
                mAdapter.setData(list);
            }
        }

        boolean isEmpty = true;
        if (AppConfig.isEnglishVersion()) {
            if (mAdapterMoveEn.getItemCount() != 0) {
                isEmpty = false;
            }
        } else {
            if (mAdapter.getItemCount() != 0) {
                isEmpty = false;
            }
        }
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        boolean finalIsEmpty = isEmpty;
        // The mode is chosen 50 ms later, after the new items have had time to be laid out. Paging
        // turns off when the list is empty or its last item is already visible, e.g. 5 items all
        // on screen gives a last visible position of 4 == 5 - 1.
        refreshRecyclerView.postDelayed(() -> {
            if (finalIsEmpty) {
                refreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else if (mLinearLayoutManager.findLastVisibleItemPosition() == mLinearLayoutManager.getItemCount() - 1) {
                refreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                refreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }, 50);

    }

    @Override
    public void onFailed(int errorCode, String failedMsg) {
        // Any failure, including one for a paged request, switches the whole screen to the failed
        // state.
        stateLayout.setState(2);
        refreshRecyclerView.onRefreshComplete();
    }

    @Override
    public Map<String, Object> getTrackProperties() {
        // Returns null unless isEnd is set, in which case the map holds isEnd = true.
        Map<String, Object> propertiesMap=null;
        if(isEnd){
            propertiesMap = new HashMap<>(3);
            propertiesMap.put("isEnd",true);
        }

        return propertiesMap;
    }

    @Override
    public void onItemClick(int position) {
        // The position is read from whichever adapter is active; if that gives no item, nothing
        // opens.
        NovelInfo info = null;
        if (AppConfig.isEnglishVersion() && mAdapterMoveEn != null) {
            info = mAdapterMoveEn.getItem(position);
        } else if (mAdapter != null) {
            info = mAdapter.getItem(position);
        }
        if (info != null) {
            CommonJumpActUtil.jumpToBookDetail(this, info, "selectChannel");
        }
    }
}
