/*
 * Runs the book search screen: a keyword box, a search history list stored through DbDao, a
 * category filter panel and a result list that loads more pages as the user pulls up. A search
 * starts from the Enter key, a history tap or a filter change, and each path stores its filter
 * state in the fields before calling getSearchBookData. BookData sends results back to
 * onBookListSuccess, which keeps them only if they still match the keyword and filters on screen.
 * initData reads mDao and record_rv, which initViews assigns, so initViews must run first.
 */
package com.pelnoren.audiobook.controller.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.utils.CommonJumpActUtil;
import com.pelnoren.audiobook.app.utils.SoftKeyboardUtils;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.adapter.SearchRecordAdapter;
import com.pelnoren.audiobook.controller.adapter.base.BaseBookListAdapter;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.data.entity.SearchRecordInfo;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.CategoryInfo;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.filterview.ClassifyFilterView;

import java.util.ArrayList;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * 书籍搜索
 **/
@TrackTitle(title = "书籍搜索")
public class BookSearchActivity extends BaseActivity implements BookData.IBookSearchListener {

    private ImageView ivClear;
    private EditText edtSearch;
    private RecyclerView record_rv;
    private BookData mBookData;
    private ClassifyFilterView classifyFilterView;
    private PullToRefreshRecyclerView refreshRecyclerView;//书籍搜索
    /**
     * True after a keyword search from the box or the history list, false after a filter change;
     * onBookListSuccess uses it to choose what an empty result shows.
     */
    private boolean isShow;
    private SearchRecordAdapter mHistoryAdapter;
    private BaseBookListAdapter mBookSearchAdapter;
    private DbDao mDao;
    private LinearLayout record_layout;
    private AppBarLayout appBar;
    private BaseTextView mFilterConfigTv;
    private ImageView mFilterConfigIcon;
    /**
     * Starts at 0 and is changed only by the filter callback; setScreeningEmpty keeps a positive
     * value and turns anything else into 0.
     */
    private int                  mCategoryId;//大分类id
    private CategoryInfo         mCategoryInfo;
    /**
     * -1 is the default that setScreeningEmpty restores; the filter callback replaces it.
     */
    private int                  mFinishState=-1;//完结状态
    private volatile int         mCountId;//字数id
    /**
     * Its classify id is sent with every request and compared with each response, so it must be
     * set before the first search.
     */
    private ClassifyInfo         mSelectClassify;
    private CoordinatorLayout    search_book_layout;
    /**
     * Read after each load to test whether the last row is already on screen.
     */
    private LinearLayoutManager  LinearLayoutManager;
    private BaseTextView         record_null_view;
    /**
     * Latest app bar offset: 0 when fully expanded, more negative as it collapses. The filter
     * button uses it to decide which way to toggle.
     */
    private int                  mVerticalOffset;
    private BaseTextView         tvNoResult;

    @Override
    protected void receiveParam() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_search);
        findViewById(R.id.ivBack).setOnClickListener(mOnBaseClickListener);
        ivClear = findViewById(R.id.ivClear);
        record_rv = findViewById(R.id.record_rv);
        record_layout = findViewById(R.id.record_layout);
        appBar = findViewById(R.id.app_bar);
        // Pull-to-load is off while the bar is fully expanded. Past 300 px of collapse it is on
        // only if there are results. Between 0 and -300 the mode is left as it was.
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBar, verticalOffset) -> {
            mVerticalOffset = verticalOffset;
            if (verticalOffset == 0) {
                refreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else if (verticalOffset < - 300) {
                if (mBookSearchAdapter.getItemCount() > 0) {
                    refreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                } else {
                    refreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        });
        mFilterConfigTv = findViewById(R.id.filter_tv2);
        mFilterConfigTv.setOnClickListener(mOnBaseClickListener);
        mFilterConfigIcon = findViewById(R.id.filter_icon2);
        findViewById(R.id.title_layout).setOnClickListener(mOnBaseClickListener);
        mFilterConfigIcon.setOnClickListener(mOnBaseClickListener);
        search_book_layout = findViewById(R.id.search_book_layout);
        record_null_view = findViewById(R.id.record_null_view);
        findViewById(R.id.tv_deleteAll).setOnClickListener(mOnBaseClickListener);
        tvNoResult = findViewById(R.id.tvNoResult);
        ivClear.setOnClickListener(mOnBaseClickListener);
        edtSearch = findViewById(R.id.edtSearch);
        classifyFilterView = findViewById(R.id.search_filter_view);
        // Limits the keyword to 100 characters.
        edtSearch.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        edtSearch.requestFocus();
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The clear icon shows only while the box holds text.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.toString().length() > 0) {
                        ivClear.setVisibility(View.VISIBLE);
                    } else {
                        ivClear.setVisibility(View.GONE);
                    }
                }
            }
        });
        edtSearch.setOnKeyListener((v, keyCode, event) -> {
            // A blank box swallows Enter and does nothing else.
            if (edtSearch.getText().toString().trim().equals("")) {
                return (keyCode == KeyEvent.KEYCODE_ENTER);
            }
            // Acting only on ACTION_UP makes one key press (down plus up) start one search, while
            // returning true for both consumes the key.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                hideInput();
                updateSearchRecord(edtSearch.getText().toString().trim());
                // Filters are reset before the request so the search runs over all categories.
                setScreeningEmpty();
                // Offset 0 makes onBookListSuccess replace the list instead of appending to it.
                getSearchBookData(0);
                searchByEditText(edtSearch.getText().toString());
                isShow = true;
            }
            return (keyCode == KeyEvent.KEYCODE_ENTER);
        });
        edtSearch.setOnClickListener(mOnBaseClickListener);
        refreshRecyclerView = findViewById(R.id.recyclerView);
        refreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // With an empty box the old results are dropped first, so the offset below is
                // computed from the cleared list.
                if (edtSearch != null && edtSearch.getText().toString().trim().equals("")) {
                    mBookSearchAdapter.clearData();
                }
                // The offset is the number of rows already loaded. For example, 20 rows give
                // offset 20, and a non-zero offset makes the response append.
                int offset = mBookSearchAdapter != null ? mBookSearchAdapter.getItemCount() : 0;
                getSearchBookData(offset);
            }
        });
        final RecyclerView refreshableView = refreshRecyclerView.getRefreshableView();
        LinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        refreshableView.setLayoutManager(LinearLayoutManager);
        refreshableView.setAdapter(mBookSearchAdapter = new BaseBookListAdapter());
        // Opens the book detail for the tapped row, tagged with the source "search".
        mBookSearchAdapter.setOnItemClickListener(position -> CommonJumpActUtil.jumpToBookDetail(BookSearchActivity.this, mBookSearchAdapter.getItem(position), "search"));
        // initRecord and the history actions read and write search records through this DAO.
        mDao = new DbDao(this);
    }

    @Override
    protected void initData() {
        // getSearchBookData and the category request both go through this instance.
        mBookData = new BookData();
        initRecord();
        // Defaults to the "all" classify so a search made before any filter pick still has a
        // classify id.
        mSelectClassify = ClassifyInfo.buildClassifyALL(this);
        // The history panel is shown only when stored records exist.
        if (mHistoryAdapter.getItemCount() > 0) {
            record_layout.setVisibility(View.VISIBLE);
        }

        // The filter panel is built only once category info is known. If the request fails it
        // stays unbuilt, and searchByEditText then skips it.
        if (mCategoryInfo == null) {
            mBookData.requestCategoryInfo(this, new BookData.ICategoryListener() {
                @Override
                public void onSuccess(CategoryInfo categoryInfo) {
                    mCategoryInfo = categoryInfo;
                    setBookScreening();
                }

                @Override
                public void onFailed(int errno, String errMsg) {
                }
            });
        } else {
            setBookScreening();
        }
    }

    private void initRecord() {
        record_rv.setLayoutManager(new LinearLayoutManager(this));
        // Loads the stored history for the adapter.
        List<SearchRecordInfo> infos = mDao.getUserSearchRecord();
        mHistoryAdapter = new SearchRecordAdapter(this, infos);
        // Tapping a history entry puts its text in the box with the cursor at the end, clears the
        // old results, resets the filters, bumps that record's time by id and searches from offset
        // 0.
        mHistoryAdapter.setOnItemClickListener(position -> {
            final SearchRecordInfo key = mHistoryAdapter.getItem(position);
            hideInput();
            edtSearch.setText(key.getKey());
            edtSearch.setSelection(edtSearch.getText().toString().length());
            mBookSearchAdapter.clearData();
            setScreeningEmpty();
            updateSearchRecord(key.getId());
            getSearchBookData(0);
            isShow = true;
        });
        record_rv.setAdapter(mHistoryAdapter);
        record_rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void searchByEditText(String key) {
        // The filter panel is rebuilt only after category info has loaded; the key is only
        // null-checked.
        if (key == null || mCategoryInfo == null) return;
        //搜索筛选分类
        setBookScreening();
    }

    public void hideInput() {
        SoftKeyboardUtils.closeSoftKeyBoard(this);
    }

    @Override
    public synchronized void onBackPressed() {
        back();
    }

    private void back() {
        // Closes the keyboard before the screen goes away.
        hideInput();
        finish();
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.ivBack:
                    back();
                    break;
                case R.id.filter_icon2://搜索筛选
                case R.id.filter_tv2:
                    // Acts as a toggle: when the bar is collapsed (offset not 0) it expands, and
                    // when it is fully expanded it collapses.
                    appBar.setExpanded(mVerticalOffset != 0);
                    break;
                case R.id.tv_deleteAll://清空记录
                    // The stored records are deleted first, then the list is emptied on screen.
                    mDao.clearUserSearchRecord();
                    mHistoryAdapter.updata(new ArrayList<>());
                    break;
                case R.id.edtSearch://搜索框
                    // Tapping the box reopens the history panel, but only if there is history.
                    record_layout.setVisibility(mHistoryAdapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
                    break;
                case R.id.ivClear://清空搜索框
                    // Emptying the text also hides the clear icon through the TextWatcher.
                    edtSearch.setText("");
                    record_layout.setVisibility(View.VISIBLE);
                    break;
				default:
					break;
            }
        }
    };

    @Override
    public void onBookListSuccess(String key, int offset, int categoryId, int filterId, int finishState, int countId, List<NovelInfo> books) {
        refreshRecyclerView.onRefreshComplete();
        // A response whose keyword, category, classify, finish state or count id differs from the
        // current search is dropped. Refresh completion still happens first.
        if (!key.equals(edtSearch.getText().toString().trim()) || categoryId != mCategoryId || mSelectClassify.getClassifyId() != filterId || countId != mCountId || finishState != mFinishState) {
            return;
        }
        // Any accepted result hides the history panel.
        record_layout.setVisibility(View.GONE);
        if (offset > 0) {
            mBookSearchAdapter.addData(books);
        } else {
            mBookSearchAdapter.setData(books);
        }
        // When there are no results, a keyword search shows the no-result text and hides the
        // result layout. A filter search keeps the layout and shows record_null_view.
        if (mBookSearchAdapter.getItemCount() > 0) {
            tvNoResult.setVisibility(View.GONE);
            search_book_layout.setVisibility(View.VISIBLE);
            record_null_view.setVisibility(View.GONE);
        } else {
            tvNoResult.setVisibility(isShow ? View.VISIBLE : View.GONE);
            search_book_layout.setVisibility(isShow ? View.GONE : View.VISIBLE);
            record_null_view.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }
        // After a 50 ms delay the list has laid out the new rows. Pulling is then turned off if
        // the list is empty or its last row is visible. For example, 5 rows with the last visible
        // position at 4 (= 5 - 1) turn it off.
        refreshRecyclerView.postDelayed(() -> {
            int itemCount = mBookSearchAdapter.getItemCount();
            if (itemCount == 0) {
                refreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else if (LinearLayoutManager.findLastVisibleItemPosition() == LinearLayoutManager.getItemCount() - 1) {
                refreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                refreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }, 50);
    }

    @Override
    public void onFailed(int errno, String errMsg) {
        // Stops the loading indicator; a toast appears only for a non-empty message.
        refreshRecyclerView.onRefreshComplete();
        if (!errMsg.equals("")) {
            ToastUtils.showText(errMsg);
        }
    }

    public void setBookScreening() {//带着搜索筛选条件筛选书籍
        appBar.setExpanded(false);
        // Builds the filter panel from the current category. Each pick clears the results,
        // highlights the filter label and icon when a filter is active, stores the new filter
        // values and searches again from offset 0.
        classifyFilterView.initData(mCategoryId, -1, 0, false, mCategoryInfo, (configSelect, categoryId, classifyInfo, finishState, countId, extra) -> {
            mBookSearchAdapter.clearData();
            mFilterConfigTv.setTextColor(getResources().getColor(configSelect ? R.color.color_e3b547 : R.color.color_303030));
            mFilterConfigIcon.setImageResource(configSelect ? R.drawable.home_search_filtrate2 : R.drawable.home_search_filtrate1);
            mCategoryId = categoryId;
            // The picked classify is stored once one has been set. Only while mSelectClassify is
            // still null does it fall back to the "all" classify.
            mSelectClassify = mSelectClassify == null ? ClassifyInfo.buildClassifyALL(this) : classifyInfo;
            mFinishState = finishState;
            mCountId = countId;
            isShow = false;
            getSearchBookData(0);
        });
    }

    private void getSearchBookData(int offset) {
        // The request carries the trimmed keyword and the current filter fields, which
        // onBookListSuccess compares against the response to drop stale results.
        mBookData.searchBook(this, edtSearch.getText().toString().trim(), offset, true, mCategoryId, mSelectClassify.getClassifyId(), mFinishState, mCountId,BookSearchActivity.this);
    }


    private void setScreeningEmpty() {
        // This is read before the reset, so the label and icon colours are restored only if a
        // filter had been active.
        boolean hadFilterConfig = classifyFilterView.hasFilterConfig();
        classifyFilterView.reset(0, -1, 0);
        if (hadFilterConfig) {
            mFilterConfigTv.setTextColor(ContextCompat.getColor(this, R.color.color_303030));
            mFilterConfigIcon.setImageResource(R.drawable.home_search_filtrate1);
        }
        // Example: -1 becomes 0 and 3 stays 3. The other fields go back to their defaults.
        mCategoryId = mCategoryId <= 0 ? 0 : mCategoryId;
        mSelectClassify = ClassifyInfo.buildClassifyALL(this);
        mFinishState = -1;
        mCountId = 0;
    }

    public void updateSearchRecord(String value) {
        if (!TextUtils.isEmpty(value)) {
            // The lookup uses the trimmed box text, not value; in the calls shown they are the
            // same string.
            SearchRecordInfo key = mDao.selectSearchRecordByKey(edtSearch.getText().toString().trim());
            if (key != null) {
                // An existing keyword gets its time refreshed instead of a second row.
                updateSearchRecord(key.getId());
            } else {
                SearchRecordInfo info = new SearchRecordInfo();
                info.setUserId(BaseConfig.user().getUserId());
                info.setKey(value);
                info.setOperateTime(TimeFormat.getServerTimeByLocal());
                mDao.insertSearchRecord(info);
            }
        }
        // The list is reloaded even when value is empty.
        mHistoryAdapter.updata(mDao.getUserSearchRecord());
    }

    public void updateSearchRecord(int id) {  //最近记录,搜索列表
        // Refreshes the record's time, then reloads the list from the DAO.
        mDao.updateSearchRecordTimeById(id);
        mHistoryAdapter.updata(mDao.getUserSearchRecord());
    }

}
