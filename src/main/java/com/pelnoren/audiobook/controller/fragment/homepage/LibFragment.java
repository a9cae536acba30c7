/*
 * Drives the home-page shelf screen, which switches between a collected-books tab and a
 * reading-history tab that share one RecyclerView adapter. On each resume, cached lists are read
 * from the local database on a background task and shown first. Each tab then asks the server for
 * fresh data, merges it with the local records and writes the result back to the database. A
 * banner, a recommendation carousel and a floating-window fragment are also kept per tab, and
 * titleType decides which cached list, banner and float data are on screen. Switching tabs
 * re-applies these caches without a new request unless a cache is missing.
 */
package com.pelnoren.audiobook.controller.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.task.ITaskHandler;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.SDCardConfig;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.BookCategoryActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookSearchActivity;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.LibRecommendedActivity;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.FileUtils;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.MD5Utils;
import com.pelnoren.audiobook.controller.adapter.FixedSpeedScroller;
import com.pelnoren.audiobook.controller.adapter.OnItemClick;
import com.pelnoren.audiobook.controller.adapter.banner.UserBannerAdapter;
import com.pelnoren.audiobook.controller.adapter.lib.LibBookAdapter;
import com.pelnoren.audiobook.controller.adapter.libAdapter.SimpleOverlayAdapter;
import com.pelnoren.audiobook.controller.fragment.FloatingWindowFragment;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity;
import com.pelnoren.audiobook.model.BannerListInfo;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.FloatWindowInfoList;
import com.pelnoren.audiobook.model.LibBookReadInfo;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.NoScrollViewPager;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.banner.BannerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * @Description : 书架
 */
@TrackTitle(title = "首页-书架")
public class LibFragment extends BaseFragment implements OnItemClick<NovelInfo> {
    /**
     * Its numeric states 1, 2 and 4 are set by the request and display methods: 1 before a load
     * while the adapter is empty, 2 on a failed load with an empty adapter, and 4 whenever a list
     * is applied.
     */
    private StateFrameLayout stateLayout;
    private PullToRefreshRecyclerView pullToRefreshRecyclerView;
    private RecyclerView recycleView;
    private volatile int titleType = 1; //1.书架栏目 2.历史栏目
    /**
     * Bookshelf list as last shown, including any trailing type -2 entry appended by
     * setDataToBookList; it is swapped back into the adapter when the bookshelf tab is chosen.
     */
    private List<NovelInfo> bookList;
    /**
     * Stays null until a history result arrives; the history tab uses that null to decide whether
     * to request history or just show this cached list.
     */
    private List<NovelInfo> bookHistoryList;
    /**
     * Collections read from the database in onResume; setDataToBookList uses them to override
     * server rows with newer local chapter progress.
     */
    private ArrayList<NovelInfo> bookByDbList;
    /**
     * Read records from the database, used the same way as bookByDbList but for the history tab.
     */
    private ArrayList<NovelInfo> bookByDbHistoryList;
    private LibBookAdapter mAdapter;
    private BaseTextView lib_bookcase;
    private BaseTextView lib_history;
    private AppCompatImageView book_history_null_bg;
    private BaseTextView tvEmpty;
    private List<BannerListInfo> bookBannerList;//书架Banner数据
    private UserBannerAdapter mUserProfileBannerAdapter;
    private BannerView bannerView;
    private View cl_banner;
    private View loadingView;
    private View clToDayRecommended;
    /**
     * Recommendations from the last shelf request; empty or null hides the recommend card, and the
     * list is passed whole to LibRecommendedActivity on click.
     */
    private ArrayList<NovelInfo> libRecommendInfos;
    private int mRecommendId = 0;
    private String mRecommendTitle = "";
    private static final int handlerMillis = 5000;		// 每隔5秒钟切换一次图片显示
    private volatile boolean	isRunning = false;				// 更新轮播图的线程是否在运行中
    private final MyRunnable runnable = new MyRunnable();
    private Handler handler;
    private NoScrollViewPager vp;
    private SimpleOverlayAdapter simpleOverlayAdapter;
    private List<BannerListInfo> bookHistoryBannerList;
    private FixedSpeedScroller speedScroller;
    private TextView to_day_name,to_day_introduction,to_day_label,to_day_tv;
    private DialogHint dialogHint;
    private DbDao mDbDao;
    private View floatingWindowLayout;
    private BookData mBookData;
    private FloatingWindowFragment mFloatWindowFragment;
    private List<FloatWindowInfoList> libFloatWindowInfo;
    private List<FloatWindowInfoList> historyFloatWindowInfo;
    private ViewPager.OnPageChangeListener recommendPageListener;

    class MyRunnable implements Runnable {
        @Override
        public void run() {
            vp.setCurrentItem(vp.getCurrentItem() + 1);
            handler.postDelayed(runnable, handlerMillis);
        }
    }

    //开始轮播图切换
    private void startLooper2(){
        handler = new Handler();
        handler.postDelayed(runnable, handlerMillis);
    }

    /**
     * Starts a background loop that, every handlerMillis (5000 ms), moves the recommend ViewPager
     * one page forward on the UI thread. The isRunning guard keeps a second call from starting
     * another thread, and onDestroy clears it so the loop ends after its current sleep.
     */
    private void startLooper() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                while (isRunning) {
                    try {
                        Thread.sleep(handlerMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The activity is checked on every pass, and vp is checked inside the UI
                    // callback, because vp is only found in the non-English layout branch of
                    // initView.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (vp != null) {
                                vp.setCurrentItem(vp.getCurrentItem() + 1);
                            }
                        });
                    }
                }
            }
        };
        thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both database reads run in background tasks; each result is handed to iTaskHandler
        // (types 18 and 19) on the UI thread, which shows the cache and then starts the network
        // request, so local data is always in place before the server merge.
        recycleView.scrollToPosition(0);
        new Task(0, (task, taskType, os) -> {
            // Assigned before task 18 is posted, so the later server merge in setDataToBookList
            // can find these records.
            bookByDbList = getDbDao().getCollectionList();
            new Task(18, iTaskHandler, bookByDbList).postToUI(10);
        }).postToBackground();
        new Task(0, (task, taskType, os) -> {
            bookByDbHistoryList = getDbDao().getReadRecordList();
            new Task(19, iTaskHandler, bookByDbHistoryList).postToUI(10);
        }).postToBackground();
        // If either tab already has banner data, scrolling simply resumes; only when both are
        // empty is the bookshelf banner (k = 4) fetched.
        if (!CollectionUtils.isEmpty(bookBannerList) || !CollectionUtils.isEmpty(bookHistoryBannerList)) {
            bannerView.startAutoScroll(5 * 1000, 0);
        } else {
            getBannerData(4);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        stateLayout = findViewById(R.id.state_layout);
        pullToRefreshRecyclerView = findViewById(R.id.pullToRefreshRecyclerView);
        // Pull-down reloads the active tab together with its banner (4 for bookshelf, 5 for
        // history); any other titleType value falls back to a bookshelf reload without a banner.
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                if (titleType == 1) {
                    requestCollectData(0);
                    getBannerData(4);
                } else if (titleType == 2) {
                    requestHistory();
                    getBannerData(5);
                } else {
                    requestCollectData(0);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Paging exists only on the bookshelf: the next offset is the adapter's current
                // item count, so with 20 rows shown the next request starts at 20.
                if (mAdapter != null && titleType == 1) {
                    requestCollectData(mAdapter.getItemCount());
                }
            }
        });

        tvEmpty = findViewById(R.id.tvEmpty);
        findViewById(R.id.lib_search).setOnClickListener(onBaseClickListener);
        lib_bookcase = findViewById(R.id.lib_bookcase);
        lib_history = findViewById(R.id.lib_history);
        book_history_null_bg = findViewById(R.id.book_history_null_bg);
        lib_bookcase.setOnClickListener(onBaseClickListener);
        lib_history.setOnClickListener(onBaseClickListener);

        recycleView = pullToRefreshRecyclerView.getRefreshableView();

        FragmentActivity activity = getActivity();
        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(manager);
        mAdapter = new LibBookAdapter(getActivity());
        mAdapter.setOnItemClickListener(this);
        // Besides the history tab, type -2 entries are also excluded from long-press removal.
        mAdapter.setOnItemLongClickListener((view, info, position) -> {
            // 历史栏目不支持长按移除
            if (info != null && info.getType() != -2 && titleType != 2) {
                setRemoveBook(info.getNovelID(), info.getLastUpChapterIdx());
            }
        });
        recycleView.setAdapter(mAdapter);
        // Retry always reloads the bookshelf from offset 0, whichever tab is active.
        stateLayout.resetOnRetryListener(() -> requestCollectData(0));
        pullToRefreshRecyclerView.postDelayed(() -> pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START), 50);
        cl_banner = findViewById(R.id.cl_banner);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        bannerView = findViewById(R.id.activity_user_profile_fragment_ll_BannerView);
        mUserProfileBannerAdapter = new UserBannerAdapter(getParentFragmentManager(), bannerView, "bookshelf");
        bannerView.setAdapter(mUserProfileBannerAdapter);
        clToDayRecommended = findViewById(R.id.clToDayRecommended);
        // In the English version the recommend views are never looked up, so vp and the to_day_*
        // views stay null there; other code reaches them only in non-English paths or behind a
        // null check.
        if (AppConfig.isEnglishVersion()) {
            clToDayRecommended.setVisibility(View.GONE);
        } else {
            clToDayRecommended.setOnClickListener(onBaseClickListener);
            clToDayRecommended.setVisibility(View.VISIBLE);
            vp = findViewById(R.id.to_day_img);
            to_day_name = findViewById(R.id.to_day_name);
            to_day_introduction = findViewById(R.id.to_day_introduction);
            to_day_label = findViewById(R.id.to_day_label);
            to_day_tv = findViewById(R.id.to_day_tv);
        }
        libFloatWindowInfo = new ArrayList<>();
        historyFloatWindowInfo = new ArrayList<>();
        // The carousel thread starts here even before any recommendation data exists; until vp has
        // an adapter the page advance has nothing to move.
        startLooper();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBookData = new BookData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lib_layout;
    }

    /**
     * Requests one page of collected books starting at offSet; a shelf result also carries the
     * recommendation list and float-window data, which are applied here before the book list.
     */
    private void requestCollectData(final int offSet) {
        if (mAdapter == null || mAdapter.getItemCount() == 0) {
            stateLayout.setState(1);
        }

        // The callbacks below run only after the request completes, so titleType is read at
        // completion time, and a tab switch in between changes what gets shown.
        mBookData.requestUserBookLib(getContext(), 10000, offSet, new BookData.IRequestBookLibListener() {
            @Override
            public void onSuccess(List<NovelInfo> list, int recommendId, String title, List<NovelInfo> novelInfos, FloatWindowInfo floatWindowInfo) {
                // An empty recommendation list clears the cache and hides the card; a non-empty
                // one replaces it and shows the card only while the bookshelf tab is active.
                if (CollectionUtils.isEmpty(novelInfos)) {
                    if (!CollectionUtils.isEmpty(libRecommendInfos)) {
                        libRecommendInfos.clear();
                    }
                    clToDayRecommended.setVisibility(View.GONE);
                } else {
                    libRecommendInfos = new ArrayList<>();
                    libRecommendInfos.addAll(novelInfos);
                    mRecommendId = recommendId;
                    mRecommendTitle = title;
                    if (!AppConfig.isEnglishVersion()) {
                        clToDayRecommended.setVisibility(titleType == 1 ? View.VISIBLE : View.GONE);
                        initRecommendData(novelInfos, title);
                    }
                }
                FragmentActivity activity = getActivity();
                if (!checkRun(activity)) {
                    return;
                }
                // Local read times and last-seen update chapters, keyed by novel ID, are copied
                // onto each server row so sorting and the update remind reflect this device's
                // reading.
                SparseArray<LibBookReadInfo> libBookReadTimeInfo = BaseConfig.user().getLibBookReadTimeInfo();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        LibBookReadInfo info = libBookReadTimeInfo.get(list.get(i).getNovelID());
                        if (info != null) {
                            list.get(i).setReadTime(info.getLastReadTime());
                            list.get(i).setLastReadUpdateChapterId(info.getLastUpdateChapterId());
                        }
                    }
                }
                setDataToBookList((ArrayList<NovelInfo>) list, offSet, false);
                // Float data with position 4 is applied only while the bookshelf tab is active; an
                // already attached fragment is updated in place, otherwise a new one is attached.
                if (titleType == 1 && floatWindowInfo.getPosition() == 4) {
                    if (!CollectionUtils.isEmpty(libFloatWindowInfo)) {
                        libFloatWindowInfo.clear();
                    }
                    libFloatWindowInfo.addAll(floatWindowInfo.getFloatWindowInfoLists());
                    if (mFloatWindowFragment != null && mFloatWindowFragment.isAdded()) {
                        mFloatWindowFragment.updateData(floatWindowInfo);
                    } else {
                        initFloatingWindow(floatWindowInfo);
                    }
                }
            }

            @Override
            public void onFailed(final int errno, final String errMsg) {
                pullToRefreshRecyclerView.onRefreshComplete();
                if (titleType == 1) {
                    if (mAdapter.getItemCount() == 0) {
                        stateLayout.setState(2);
                    }
                    // Network-error toasts are shown only for a first-page load, so a failed
                    // pull-up does not toast.
                    if (offSet == 0) {
                        if (ErrorCodeConfig.hasBaseNetError(errno)) {
                            ToastUtils.showText(errMsg);
                        }
                    }
                }

            }
        });
    }

    /**
     * Loads the reading history in one request; unlike the shelf there is no offset or paging.
     */
    private void requestHistory() {
        if (mAdapter == null || mAdapter.getItemCount() == 0) {
            stateLayout.setState(1);
        }

        mBookData.getHistoryBook(getContext(), new BookData.IReadBookHistoryListener() {
            @Override
            public void onSuccess(List<NovelInfo> novelInfos, FloatWindowInfo floatWindowInfo) {
                setDataToHistoryList((ArrayList<NovelInfo>) novelInfos, false);
                // The history float cache is rebuilt from each result, so an empty result leaves
                // it empty and a later switch to history calls clearData.
                if (!CollectionUtils.isEmpty(historyFloatWindowInfo)) {
                    historyFloatWindowInfo.clear();
                }
                if (!CollectionUtils.isEmpty(floatWindowInfo.getFloatWindowInfoLists())) {
                    historyFloatWindowInfo.addAll(floatWindowInfo.getFloatWindowInfoLists());
                }
                // The float window is touched only when history is the active tab and the data
                // reports position 5.
                if (titleType == 2 && floatWindowInfo.getPosition() == 5) {
                    if (mFloatWindowFragment != null && mFloatWindowFragment.isAdded()) {
                        mFloatWindowFragment.updateData(historyFloatWindowInfo);
                    } else {
                        initFloatingWindow(floatWindowInfo);
                    }
                }
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                pullToRefreshRecyclerView.onRefreshComplete();
                // With rows already on screen, a failure keeps them and only shows a toast for
                // base network errors; with none, the layout state is set to 2.
                if (titleType == 2) {
                    if (mAdapter.getItemCount() == 0) {
                        stateLayout.setState(2);
                    } else {
                        if (ErrorCodeConfig.hasBaseNetError(errno)) {
                            ToastUtils.showText(errMsg);
                        }
                    }
                }
            }
        });
    }

    /*
     * 历史记录
     * */
    public void setDataToHistoryList(ArrayList<NovelInfo> list, final boolean isFromDb) {
        // Called twice per refresh: first with database rows (isFromDb true), then with server
        // rows, which are merged with the database copy and saved back.
        stateLayout.setState(4);
        pullToRefreshRecyclerView.onRefreshComplete();
        if (list != null && list.size() > 0) {
            pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
            book_history_null_bg.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
            if (!isFromDb) {
                if (!CollectionUtils.isEmpty(bookByDbHistoryList)) {
                    SparseArray<NovelInfo> dbNovelInfos = arrayList2SparseArray(bookByDbHistoryList);
                    for (int i = 0; i < list.size(); i++) {
                        NovelInfo info = list.get(i);
                        NovelInfo novelInfo = dbNovelInfos.get(info.getNovelID());
                        if (novelInfo != null) {
                            // The local record wins for chapter and progress only when it is at or
                            // past the server's chapter, e.g. local chapter 12 against server 10
                            // shows 12 and the local progress. The last-seen update chapter is
                            // always taken from the local record when one exists.
                            if (novelInfo.getLastChapterIdx() >= info.getLastChapterIdx()) {
                                info.setLastChapterIdx(novelInfo.getLastChapterIdx());
                                info.setLastChapterNameString(novelInfo.getLastChapterNameObj());
                                info.setProgress(novelInfo.getProgress());
                                info.setMaxProgress(novelInfo.getMaxProgress());
                            }
                            info.setLastReadUpdateChapterId(novelInfo.getLastReadUpdateChapterId());
                        }
                    }
                }
            }
            bookHistoryList = list;
            if (titleType == 2) {
                mAdapter.setData(bookHistoryList);
            }
        } else {
            // An empty result clears the cached history and shows the empty view, but only while
            // history is the active tab; otherwise the tab's own click handler shows the empty
            // view later.
            if (titleType == 2) {
                if (bookHistoryList != null) {
                    bookHistoryList.clear();
                }
                pullToRefreshRecyclerView.setVisibility(View.GONE);
                book_history_null_bg.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText(R.string.book_history_null_text);
            }
        }
        // Rows without a read time get fake times just below the current server time, each 100
        // lower than the previous one, so three such rows become now-100, now-200 and now-300 and
        // keep their list order when sorted by time. The list is copied first so a later
        // reassignment of bookHistoryList does not change what this task iterates.
        if (!isFromDb && bookHistoryList != null && bookHistoryList.size() > 0) {
            List<NovelInfo> novelInfos = new ArrayList<>(bookHistoryList);
            new Task(18, (task, taskType, os) -> {
                if (novelInfos.size() > 0) {
                    long serverTimeByLocal = TimeFormat.getServerTimeByLocal();
                    int addTime = 0;
                    for (NovelInfo info : novelInfos) {
                        if (info.getReadTime() <= 0) {
                            addTime = addTime - 100;
                            info.setReadTime(serverTimeByLocal + addTime);
                        }
                        getDbDao().updateNovelRecordInfo(info, false);
                    }
                }
            }).postToBackground();
        }
    }

    /**
     * Builds a novel-ID lookup so the merges do one keyed lookup per server row; null entries are
     * skipped, and an empty or null input gives an empty array. If IDs repeat, the later entry
     * replaces the earlier one.
     */
    private SparseArray<NovelInfo> arrayList2SparseArray(List<NovelInfo> list) {
        SparseArray<NovelInfo> sparseArray;
        if (!CollectionUtils.isEmpty(list)) {
            sparseArray = new SparseArray<>(list.size());
            for (NovelInfo info : list) {
                if (info != null) {
                    sparseArray.put(info.getNovelID(), info);
                }
            }
        } else {
            sparseArray = new SparseArray<>(1);
        }
        return sparseArray;
    }

    /*
     * 数据库拿出数据展示（请求网络的时候也走此数据刷新）
     * */
    public void setDataToBookList(ArrayList<NovelInfo> list, final int offSet, final boolean isFromDb) {
        stateLayout.setState(4);
        pullToRefreshRecyclerView.onRefreshComplete();
        // Offset 0 replaces the whole shelf; any other offset appends a page, and appending
        // happens only while the bookshelf tab is active.
        if (offSet == 0) {
            // A first page shorter than 20 rows gets a trailing entry of type -2. A click on it
            // opens BookCategoryActivity, long-press ignores it, and it is stripped before the
            // database write below. For example, 5 server books become 6 rows.
            if (CollectionUtils.isEmpty(list) || list.size() < 20) {
                NovelInfo info = new NovelInfo();
                info.setType(-2);
                list.add(info);
            }
            if (!isFromDb) {
                if (!CollectionUtils.isEmpty(bookByDbList)) {
                    SparseArray<NovelInfo> dbNovelInfos = arrayList2SparseArray(bookByDbList);
                    for (int i = 0; i < list.size(); i++) {
                        NovelInfo info = list.get(i);
                        NovelInfo novelInfo = dbNovelInfos.get(info.getNovelID());
                        if (novelInfo != null) {
                            if (novelInfo.getLastChapterIdx() >= info.getLastChapterIdx()) {
                                info.setLastChapterIdx(novelInfo.getLastChapterIdx());
                                info.setLastChapterNameString(novelInfo.getLastChapterNameObj());
                                info.setProgress(novelInfo.getProgress());
                                info.setMaxProgress(novelInfo.getMaxProgress());
                            }
                            info.setLastReadUpdateChapterId(novelInfo.getLastReadUpdateChapterId());
                        }
                    }
                }
            }
            bookList = list;
            if (titleType == 1) {
                mAdapter.setData(list);
            }
        } else {
            if (titleType == 1) {
                if (list.size() > 0) {
                    mAdapter.addData(list);
                    bookList.addAll(list);
                }
            }
        }
        // Only server data is written back, and only when the list has more than one row, so a
        // list holding nothing but the type -2 entry never overwrites the database. The trailing
        // type -2 entry is removed first: 6 rows with one such entry save 5 books.
        if(!isFromDb && list != null && list.size()>1){
            ArrayList<NovelInfo> infoList = new ArrayList<>();
            if(list.get(list.size() - 1).getType() == -2){
                infoList.addAll(list.subList(0,list.size()-1));
            }else{
                infoList.addAll(list);
            }
            new Task(18, (task, taskType, os) -> getDbDao().replaceUserCollectionList(infoList)).postToBackground();
        }
        // Recomputed after every list change, so the bottom remind matches the latest shelf.
        refreshRemind();
    }

    @Override
    public void onItemClick(NovelInfo novelInfo, int position) {
        if (novelInfo != null) {
            // Type 0 rows open the book detail page; type -2 opens the category page; any other
            // type opens the reader directly.
            if (novelInfo.getType() == 0) {
                Intent intent = new Intent(getContext(), BookDetailActivity.class);
                // The English version passes the book inside a Bundle as a Parcelable, the other
                // build as a plain extra; both use the "detail_info" key.
                if (AppConfig.isEnglishVersion()) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("detail_info", novelInfo);
                    intent.putExtras(bundle);
                } else {
                    intent.putExtra("detail_info", novelInfo);
                }
                startActivity(intent);
                updateReadTime(position, novelInfo.getNovelID(), novelInfo.getLastUpChapterIdx());
                // Saves a read record for the book with the current server time and chapter
                // progress reset to 0, on a background task so the database write stays off the UI
                // thread.
                new Task(261, ((task, taskType, os) -> {
                    SimpleNovelRecordEntity entity = new SimpleNovelRecordEntity();
                    entity.setNovelId(novelInfo.getNovelID());
                    entity.setLastReadTime(TimeFormat.getServerTimeByLocal());
                    entity.setLastReadChapterId(novelInfo.getLastChapterIdx());
                    entity.setLastReadChapterName(novelInfo.getLastChapterNameString());
                    entity.setLastReadChapterProgress(0);
                    entity.setLastReadChapterMaxProgress(0);
                    entity.setLastReadNewestChapterId(novelInfo.getLastReadUpdateChapterId());
                    entity.setNextChapterIdx(novelInfo.getLastChapterNextChapterIdx());
                    entity.setPreviousChapterIdx(novelInfo.getLastChapterPreviousChapterIdx());
                    getDbDao().updateNovelRecordInfo(entity, true);
                })).postToBackground();
            } else if (novelInfo.getType() == -2) {
                startActivity(new Intent(getActivity(), BookCategoryActivity.class));
            } else {
                // A known last chapter opens the reader there with the saved progress; otherwise
                // the first locally cached chapter is used, and only when none is cached is the
                // chapter list fetched from the server.
                if (novelInfo.getLastChapterIdx() > 0) {
                    openReadActivity(position, novelInfo.getNovelID(), novelInfo.getLastUpChapterIdx(), novelInfo.getLastChapterIdx(), (int) novelInfo.getProgress(), 0,0);
                } else {
                    ArrayList<ChapterInfo> chapterList = getDbDao().getChapterList(novelInfo.getNovelID());
                    if (!chapterList.isEmpty()) {
                        openReadActivity(position, novelInfo.getNovelID(), novelInfo.getLastUpChapterIdx(), chapterList.get(0).getChapterIdx(), 0, 0,0);
                    } else {
                        loadChapterList(position, novelInfo, novelInfo.getLastUpChapterIdx());
                    }
                }
            }
        }
    }

    /**
     * The source string ("bookshelf" or "history") follows the active tab and is passed to the
     * reader; the reader is started before the local read time is updated.
     */
    private void openReadActivity(int position, int bookId, int lastUpChapterIdx, int lastChapterId, int lastchapterProgress, int nextChapterIdx, int previousChapterIdx) {

        String source = "";
        if (titleType == 1) {
            source = "bookshelf";
        } else if (titleType == 2) {
            source = "history";
        }

        ReadActivity.read(getContext(), bookId, lastChapterId, lastchapterProgress, false, nextChapterIdx, previousChapterIdx, source);
        updateReadTime(position, bookId, lastUpChapterIdx);
    }

    /**
     * Marks the book's newest chapter as seen (last-seen update chapter = lastUpChapterIdx), which
     * clears its part of the remind check; only the bookshelf tab recomputes the remind right
     * away.
     */
    private void updateReadTime(int position, int bookId, int lastUpChapterIdx) {
        long serverTimeByLocal = TimeFormat.getServerTimeByLocal();
        mAdapter.updateReadTime(position, bookId, serverTimeByLocal, lastUpChapterIdx);
        if (titleType == 1) {
            for (NovelInfo info : bookList) {
                if (info.getNovelID() == bookId) {
                    info.setLastReadUpdateChapterId(lastUpChapterIdx);
                    break;
                }
            }
            refreshRemind();
        } else if (titleType == 2) {
            List<NovelInfo> info = bookHistoryList;
            if (!CollectionUtils.isEmpty(info)) {
                for (NovelInfo novelInfo : info) {
                    if (novelInfo != null && novelInfo.getNovelID() == bookId) {
                        novelInfo.setLastReadUpdateChapterId(lastUpChapterIdx);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The remind is on when any shelf book has a last-seen update chapter below its newest
     * chapter, e.g. seen 40 with newest 42; it is off for an empty or null shelf.
     */
    private void refreshRemind() {
        boolean isRemind = false;
        if (!CollectionUtils.isEmpty(bookList)) {
            for (NovelInfo info : bookList) {
                if (info != null && info.getLastReadUpdateChapterId() < info.getLastUpChapterIdx()) {
                    isRemind = true;
                    break;
                }
            }
        }
        showBottomRemindView(isRemind);
    }

    /**
     * Only a HomeActivity can show the remind, so other hosts are ignored.
     */
    private void showBottomRemindView(boolean bool) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity) && activity instanceof HomeActivity) {
            ((HomeActivity) activity).showRemindView(bool);
        }
    }

    /**
     * Asks for confirmation before removing; confirm removes the book and then dismisses the
     * dialog, cancel only dismisses it.
     */
    private void setRemoveBook(final int novelId, final int updateChapterId) {
        if (checkRun(getActivity())) {
            dialogHint = DialogHint.make(DialogConfig.Type.Cancelable, getActivity(), R.string.book_detail_collect_remove, R.string.confirm, () -> {
                removeBook(novelId, updateChapterId);
                dialogHint.dismiss();
            }, R.string.cancel, () -> {
                if (dialogHint != null) {
                    dialogHint.dismiss();
                }
            });
            dialogHint.show();
        }
    }

    /**
     * The request passes false to bookCollect, and local removal happens only when it succeeds; a
     * failure just toasts the server message.
     */
    private void removeBook(final int novelId, final int updateChapterId) {
        mBookData.bookCollect(getActivity(), novelId, updateChapterId, false, new BookData.IRequestCollectListener() {
            @Override
            public void onSuccess() {
                ToastUtils.showText(R.string.remove_success);
                removeNovel(novelId);
                refreshRemind();
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                ToastUtils.showText(errMsg);
            }
        });
    }

    /**
     * Removes the book from the adapter, the local collection table and its preload cache file,
     * whose name is the 16-character MD5 of the novel ID, and finally from bookList.
     */
    public void removeNovel(int id) {
        mAdapter.removeNovel(id);
        getDbDao().delCollection(id);
        FileUtils.deleteFile(SDCardConfig.BOOK_PRELOAD_CACHE_PATH + MD5Utils.strToMd5By16(String.valueOf(id)));
        if (bookList.size() > 0) {
            // An Iterator is used so matching rows can be removed during the loop without a
            // ConcurrentModificationException; every row with this ID is dropped, not just the
            // first.
            Iterator<NovelInfo> it = bookList.iterator();
            while (it.hasNext()) {
                NovelInfo info = it.next();
                if (info.getNovelID() == id) {
                    it.remove();
                }
            }
        }
    }

    private void loadChapterList(final int position, final NovelInfo info, final int chapterIdx) {
        if (info == null) {
            return;
        }
        mBookData.requestBookChapterList(getContext(), info.getNovelID(), 0, 10, 0, true, true, true, new BookData.IBookCatalogListener() {
            @Override
            public void onSuccess(ArrayList<ChapterInfo> chapterInfos, boolean isDown, int rspType) {
                if (!CollectionUtils.isEmpty(chapterInfos)) {
                    ChapterInfo chapterInfo = chapterInfos.get(0);
                    if (chapterInfo != null) {
                        int lastChapter = info.getLastChapterIdx();
                        // A last chapter of 0 means none was read yet, so the first returned
                        // chapter is opened, and its next and previous indices are passed to the
                        // reader.
                        lastChapter = info.getLastChapterIdx() == 0 ? chapterInfo.getChapterIdx() : lastChapter;
                        openReadActivity(position, info.getNovelID(), chapterIdx, lastChapter, 0, chapterInfo.getNextChapterIdx(),chapterInfo.getPreviousChapterIdx());
                    }
                }
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                // When the book is no longer public, the shelf is reloaded from offset 0; other
                // errors are ignored without a message.
                if (errno == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
                    ToastUtils.showText(R.string.novel_off_shelf);
                    requestCollectData(0);
                }
            }
        });
    }

    /**
     * Created lazily with the application context, so it works from background tasks and does not
     * hold this fragment's activity.
     */
    public DbDao getDbDao() {
        if (mDbDao == null) {
            mDbDao = new DbDao(BaseApplication.getContext());
        }
        return mDbDao;
    }

    /**
     * k chooses the banner slot: 4 fills bookBannerList and 5 fills bookHistoryBannerList. Either
     * result hides the loading view.
     */
    public void getBannerData(int k) {
        BookData bookData = new BookData();
        bookData.setBannerData(getActivity(), k, new BookData.IBannerListListener() {
            @Override
            public void onSuccess(List<BannerListInfo> list) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                // The list that receives the result depends on k. It is displayed only when k
                // belongs to the tab now shown.
                boolean shown = (k == 4) == (titleType == 1);
                if (!CollectionUtils.isEmpty(list)) {
                    if (mUserProfileBannerAdapter != null) {
                        if (k == 4) {
                            //书架Banner数据
                            bookBannerList = list;
                        } else {
                            bookHistoryBannerList = list;
                        }
                        if (shown) {
                            mUserProfileBannerAdapter.setData(list);
                            bannerView.startAutoScroll(5 * 1000, 0);
                        }
                    }
                    if (shown) {
                        cl_banner.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty result clears only the cache for this k; the banner stays visible
                    // if it belongs to the other tab.
                    if (k == 4) {
                        if (!CollectionUtils.isEmpty(bookBannerList)) {
                            bookBannerList.clear();
                        }
                    } else {
                        if (!CollectionUtils.isEmpty(bookHistoryBannerList)) {
                            bookHistoryBannerList.clear();
                        }
                    }
                    if (shown) {
                        cl_banner.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                // The banner container is hidden only if this k belongs to the active tab, the
                // same test as shown in onSuccess.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                if (cl_banner != null && (k == 4) == (titleType == 1)) {
                    cl_banner.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing isRunning lets the carousel thread leave its loop after its current 5-second
        // sleep.
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
        isRunning = false;

    }

    /**
     * Fills the recommend card from the first book and binds all books to the ViewPager; later
     * pages update the card through the page listener.
     */
    private void initRecommendData(List<NovelInfo> list, String title) {
        FragmentActivity activity = getActivity();
        if (!checkRun(activity) || CollectionUtils.isEmpty(list)) {
            return;
        }
        to_day_name.setText(list.get(0).getName());
        to_day_introduction.setText(list.get(0).getExplain());
        // The title is parsed as a multi-language string and shown in the current language.
        MultiLanguageString objInfo = MultiLanguageString.buildMultiLanguageByString(title);
        to_day_tv.setText(MultiLanguageString.getStringByCurrentLanguage(objInfo));
        setTagTv(list.get(0));
        // The adapter and scroller are created once and reused on later shelf refreshes; each call
        // rebinds them to vp and sets a 1200 ms scroll duration.
        if (null == simpleOverlayAdapter) {
            simpleOverlayAdapter = new SimpleOverlayAdapter(activity);
        }
        simpleOverlayAdapter.setImgUrlsAndBindViewPager(vp, list);
        if (null == speedScroller) {
            speedScroller = new FixedSpeedScroller(activity);
        }
        speedScroller.setScrollDuration(1200);
        speedScroller.initViewPagerScroll(vp);
        vp.setAdapter(simpleOverlayAdapter);
        // Starts at page 100000; the carousel thread then moves one page on from the current item
        // every 5 seconds.
        vp.setCurrentItem(100000);
        // The previous listener is removed before a new one is added, so repeated refreshes keep
        // exactly one listener on vp.
        if (recommendPageListener != null) {
            vp.removeOnPageChangeListener(recommendPageListener);
        }
        recommendPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page view carries its NovelInfo as a tag; pages with no view or no tag are
                // skipped, and the card keeps its last text.
                View pageViewByPosition = simpleOverlayAdapter.getPageViewByPosition(position);
                if (pageViewByPosition == null) {
                    return;
                }
                Object tag = pageViewByPosition.getTag();
                if (tag == null) {
                    return;
                }
                if (tag instanceof NovelInfo) {
                    to_day_name.setText(((NovelInfo) tag).getName());
                    to_day_introduction.setText(((NovelInfo) tag).getExplain());
                    if (CollectionUtils.isEmpty(((NovelInfo) tag).getTag())) {
                        to_day_label.setVisibility(View.GONE);
                    } else {
                        to_day_label.setVisibility(View.VISIBLE);
                        setTagTv(((NovelInfo) tag));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        vp.addOnPageChangeListener(recommendPageListener);
    }

    /**
     * Tag text is fitted to the label's measured width, so it waits for a layout pass where the
     * width is positive and then removes itself to run only once.
     */
    private void setTagTv(NovelInfo model) {
        to_day_label.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (to_day_label.getWidth() > 0) {
                    to_day_label.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    to_day_label.setText(model.getTagStr(to_day_label.getPaint(), to_day_label.getWidth()));
                }
            }
        });
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.clToDayRecommended:
                    Intent intent = new Intent(getActivity(), LibRecommendedActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen gets the cached recommendation ID, title and full list,
                    // all from the last successful shelf request.
                    bundle.putInt("recommendId", mRecommendId);
                    bundle.putString("recommendTitle", mRecommendTitle);
                    bundle.putParcelableArrayList("libInfo", libRecommendInfos);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.lib_search:
                    if (checkRun(getActivity())) {
                        Intent search = new Intent(getActivity(), BookSearchActivity.class);
                        // The key "categoruy_id" is spelled as it stands and is sent with 0.
                        search.putExtra("categoruy_id", 0);
                        startActivity(search);
                    }
                    break;
                // The bookshelf tab reuses cached data only: the list, banner and float window
                // come from fields filled by earlier requests, so nothing is fetched here.
                case R.id.lib_bookcase:
                    lib_bookcase.setTextColor(getResources().getColor(R.color.color_333333));
                    lib_bookcase.setTextSize(18);
                    lib_history.setTextColor(getResources().getColor(R.color.color_a6a7a8));
                    lib_history.setTextSize(15);
                    titleType = 1;
                    if (pullToRefreshRecyclerView.getVisibility() == View.GONE) {
                        pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                    }
                    // bookList and the banner list may be null before the first shelf load; they
                    // are handed to the adapters as they are.
                    mAdapter.setData(bookList);
                    cl_banner.setVisibility(CollectionUtils.isEmpty(bookBannerList) ? View.GONE : View.VISIBLE);
                    mUserProfileBannerAdapter.setData(bookBannerList);
                    mUserProfileBannerAdapter.updateSource("bookshelf");
                    if (mFloatWindowFragment != null) {
                        if (!CollectionUtils.isEmpty(libFloatWindowInfo)) {
                            mFloatWindowFragment.updateData(libFloatWindowInfo);
                        } else {
                            mFloatWindowFragment.clearData();
                        }
                    }
                    // The recommend card comes back only if recommendations are cached, and never in the
                    // English version.
                    clToDayRecommended.setVisibility(CollectionUtils.isEmpty(libRecommendInfos) || AppConfig.isEnglishVersion() ? View.GONE : View.VISIBLE);
                    break;
                // The history tab requests data only if none has ever arrived (null); an empty
                // list shows the empty view and a filled one goes to the adapter.
                case R.id.lib_history:
                    lib_bookcase.setTextColor(getResources().getColor(R.color.color_a6a7a8));
                    lib_bookcase.setTextSize(15);
                    lib_history.setTextColor(getResources().getColor(R.color.color_333333));
                    lib_history.setTextSize(18);
                    titleType = 2;
                    if (bookHistoryList == null) {
                        requestHistory();
                    } else if (bookHistoryList.size() == 0) {
                        pullToRefreshRecyclerView.setVisibility(View.GONE);
                        book_history_null_bg.setVisibility(View.VISIBLE);
                        tvEmpty.setVisibility(View.VISIBLE);
                        tvEmpty.setText(R.string.book_history_null_text);
                    } else {
                        pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                        book_history_null_bg.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.GONE);
                        mAdapter.setData(bookHistoryList);
                    }
                    // A missing history banner is fetched and the container stays hidden;
                    // getBannerData shows it later if history is still active.
                    if (CollectionUtils.isEmpty(bookHistoryBannerList)) {
                        // 请求最新的Banner数据
                        getBannerData(5);
                        cl_banner.setVisibility(View.GONE);
                    } else {
                        cl_banner.setVisibility(View.VISIBLE);
                    }
                    mUserProfileBannerAdapter.setData(bookHistoryBannerList);
                    if (mFloatWindowFragment != null) {
                        if (!CollectionUtils.isEmpty(historyFloatWindowInfo)) {
                            mFloatWindowFragment.updateData(historyFloatWindowInfo);
                        } else {
                            mFloatWindowFragment.clearData();
                        }
                    }
                    mUserProfileBannerAdapter.updateSource("history");
                    // The recommend card always hides on the history tab.
                    clToDayRecommended.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    // 18: 书架数据库缓存读取完成 19: 历史数据库缓存读取完成
    ITaskHandler iTaskHandler = (task, taskType, os) -> {
        switch (taskType) {
            case 18:
                if (checkRun(getActivity())) {
                    try {
                        ArrayList<NovelInfo> novelInfos = (ArrayList<NovelInfo>) os[0];
                        setDataToBookList(novelInfos, 0, true);
                        requestCollectData(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 19:
                try {
                    ArrayList<NovelInfo> novelInfos = (ArrayList<NovelInfo>) os[0];
                    setDataToHistoryList(novelInfos, true);
                    requestHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    };

    /**
     * Returns early when the user has closed the home float window, the activity is gone, or there
     * are no entries. Otherwise it creates the float fragment on first use with arguments for the
     * active tab, and places it in floating_window_layout.
     */
    public void initFloatingWindow(FloatWindowInfo floatWindowInfo) {
        FragmentActivity activity = getActivity();
        if (BaseConfig.user().isFloatWindowCloseStateHome() || !checkRun(activity) || CollectionUtils.isEmpty(floatWindowInfo.getFloatWindowInfoLists())) {
            return;
        }
        if (mFloatWindowFragment == null) {
            mFloatWindowFragment = new FloatingWindowFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 4);
            bundle.putParcelable("float_window_info", floatWindowInfo);
            bundle.putString("source", "floatWindow");
            // pageLocation is fixed when the fragment is first created; later tab switches update
            // its data, not these arguments.
            bundle.putString("pageLocation", titleType == 1 ? "bookshelf" : "history");
            mFloatWindowFragment.setArguments(bundle);
        } else {
            mFloatWindowFragment.isRootViewVisib(!CollectionUtils.isEmpty(floatWindowInfo.getFloatWindowInfoLists()));
        }
        floatingWindowLayout = findViewById(R.id.floating_window_layout);
        if (floatingWindowLayout != null) {
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.replace(R.id.floating_window_layout, mFloatWindowFragment);
            // commitAllowingStateLoss lets the replace go through even if the activity has already
            // saved its state, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    //关闭悬浮窗刷新
    public void refreshFloatWindow() {
        if (floatingWindowLayout != null) {
            floatingWindowLayout.setVisibility(BaseConfig.user().isFloatWindowCloseStateHome() ? View.GONE : View.VISIBLE);
        }
    }
}
