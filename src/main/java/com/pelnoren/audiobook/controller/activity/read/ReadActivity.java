/*
 * Shows a novel as a scrolling list of chapter pages, keeping that list, the chapter catalogue,
 * reading progress and purchases in step with the server and database. Once the launch intent
 * names a book and chapter, the catalogue loads from database or network. Each chapter in the
 * reading window is then fetched, read from cache or downloaded, split into screen pages by
 * measuring hidden text views, and spliced into the adapter beside placeholders for its
 * neighbours. Scroll-idle events then load placeholders, preload later chapters, save progress and
 * add ad pages. Most methods share chapterInfos, the full catalogue, and the
 * mClassifyInfoList/mClassifyInfoIndexList pair recording which chapters the adapter holds, in
 * order.
 */
package com.pelnoren.audiobook.controller.activity.read;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.dialog.HintAction;
import com.pelnoren.audiobook.app.task.ITaskHandler;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.tools.lang.LangManager;
import com.pelnoren.audiobook.app.tools.lang.LangTypeEnum;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.Base64Utils;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.NetworkUtils;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.app.utils.SDCardConfig;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailV2Activity;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.VipActivity;
import com.pelnoren.audiobook.controller.activity.play.PlayManager;
import com.pelnoren.audiobook.controller.activity.read.dowanload.SaveNeedDownloadHelp;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.BookManager;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.BookRepository;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.FileUtils;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.MD5Utils;
import com.pelnoren.audiobook.controller.adapter.DrawerChapterAdapter;
import com.pelnoren.audiobook.controller.adapter.read.ReadAdapter;
import com.pelnoren.audiobook.controller.dialog.BuyPanelPopupWindow;
import com.pelnoren.audiobook.controller.dialog.DownLoadBookDialog;
import com.pelnoren.audiobook.controller.dialog.ReadGuideDialog;
import com.pelnoren.audiobook.controller.fragment.FloatingWindowFragment;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.data.entity.ChapterBuyRecordEntity;
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.BookData.IChapterDownloadListener;
import com.pelnoren.audiobook.model.BookData.IPlayChapterListener;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.EventSubmit;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.LoginData;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.NovelConfig;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.PlayInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;
import com.pelnoren.audiobook.model.SaleInfo;
import com.pelnoren.audiobook.widget.NovelLinearLayoutManager;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.StateFrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.ITrackSyncProperties;
import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

/**
 * The activity implements the chapter-detail and chapter-download callbacks itself, so any request
 * that passes this as listener reports back here. Other request paths use chapterListener or
 * inline listeners. It is also the reader adapter's tap and reload listener and the settings
 * panel's listener, and it supplies analytics properties for the page.
 */
@TrackTitle(title = "阅读页")
public class ReadActivity extends BaseActivity
        implements BookData.IPlayChapterListener, BookData.IChapterDownloadListener
        , ReadAdapter.IOptionListener, ReadSettingPanel.IOperationListener, ITrackSyncProperties {
    public static final String TAG = "ReadActivity";
    private AppCompatImageView mBackIv;
    /**
     * Chapter id the reader was opened on or last reloaded to; onChapterDownloadSuccess honours
     * targetPageNum only for this chapter, and handleBookAdToReadPage keeps it in view when an ad
     * page is inserted.
     */
    private int mChapterId;
    /**
     * Book id from the intent; used as the fallback id wherever mNovelInfo is still null.
     */
    private int mNovelId;
    private ReadAdapter adapter;
    private RecyclerView recyclerView;
    private NovelLinearLayoutManager mLinearLayoutManager;
    private Context mContext;
    /**
     * 电池电量
     */
    private View batteryLevelView;
    /**
     * 电池最大宽度
     */
    private int batteryViewWidth;

    /**
     * 阅读页面设置
     */
    private ReadPageConfig mReadConfig;

    /**
     * 电池信息
     */
    private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        // Reads the level and scale extras of the battery-changed broadcast; the defaults of 0 and
        // 100 draw an empty bar when an extra is absent.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("wy-test", "mBatteryReceiver---->");
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int intLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                LogUtil.d("wy-test", "mBatteryReceiver---->intLevel:"+intLevel);
                int intScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                onBatteryInfoReceiver(intLevel, intScale);
            }
        }
    };

    /**
     * Drawer order flag, true at start. The reverse button flips it, and its label and icon follow
     * it. dealAllChapters sorts the catalogue by descending id only when it is false, and
     * onBuyChapterNearby reverses its copy when it is false.
     */
    private boolean isReverse = true;
    /**
     * Set by onChapterChange when jumping to the previous chapter; the next main download success
     * then moves the reader to item 0 or 1 and clears it.
     */
    private boolean isChangeChapter = false;
    private NovelInfo mNovelInfo;
    /**
     * Catalogue entry of the chapter last seen at the top of the reader; changePageNum updates it,
     * and reloadCurrentChapter and the purchase flow treat it as the current chapter.
     */
    private ChapterInfo currentReadChapterInfo;
    /**
     * Full chapter catalogue. dealAllChapters replaces it wholesale, getChapterInfo searches it,
     * and getChapterInfo also grows it with placeholders for unknown ids.
     */
    private final ArrayList<ChapterInfo> chapterInfos = new ArrayList<>();
    private DrawerLayout mDlSlide;
    private StateFrameLayout stateFrameLayout;
    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private DrawerChapterAdapter mDrawerChapterAdapter;
    private LoginData mLoginData;
    private ConstraintLayout mClRootView;
    private BaseTextView mTvTitle;
    private BaseTextView mTvNovelStatus;
    private AppCompatTextView mTvReverse;

    /**
     * Receives the task posted by initData with the database catalogue as case 2. It processes
     * that list as database data, then asks the network for a fresh list. dealAllChapters has
     * already cleared isInitData by the time requestChapterList reads it, so the network refresh
     * does not start the first chapter a second time.
     */
    ITaskHandler handler = new ITaskHandler() {
        @Override
        public void handler(Task task, int what, Object[] objects) {
            switch (what){
                case 2:
                    try {
                        List<ChapterInfo> classifyInfos = (List<ChapterInfo>) objects[0];
                        dealAllChapters((ArrayList<ChapterInfo>) classifyInfos, false, isInitData, true);
                        requestChapterList(isInitData, isReverse, false, false,  null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Direction flag set in onChapterSuccess from the chapter handled before: false when that
     * chapter is the new one's previous chapter, true when it is its next one. Both reload methods
     * set it true. True selects getChapterContentIfFresh for the cache read, false selects
     * getChapterContent.
     */
    private boolean mUpOrDown = false;
    private int nextChapterIdx;
    private int previousChapterIdx;
    private boolean isUpdateLastUpChapterId;
    /**
     * View the settings panel is anchored to.
     */
    private View anchor;

    /**
     * Listener for chapter-detail requests made by requestChapterDetail(position, ...) and
     * dealReadAdapterSize. Unlike the activity's own onPlayChapterSuccess, it processes the
     * chapter and records a purchase only when auto-buy is on and the catalogue copy is still
     * unbought and priced.
     */
    private final IPlayChapterListener chapterListener = new IPlayChapterListener() {
        @Override
        public void onPlayChapterSuccess(PlayInfo playInfo) {
            final ChapterInfo chapterInfo = playInfo.getChapterInfo();
            if (chapterInfo == null) {
                return;
            }
            // getChapterInfo with true always returns an entry, creating one if needed; both reads
            // see the catalogue before replaceAndDb merges the server response into it.
            if ((BaseConfig.user().autoBuy() && !getChapterInfo(chapterInfo.getChapterIdx() , true).isBuy() && getChapterInfo(chapterInfo.getChapterIdx() , true).getAmount()>0)) {
                onChapterSuccess(chapterInfo);
                replaceAndDb(chapterInfo);
                // Stores a purchase record with the chapter id and the server-adjusted local time.
                getDbDao().insertNovelChapterBuyRecord(mNovelId, new ChapterBuyRecordEntity(playInfo.getChapterInfo().getChapterIdx(), TimeFormat.getServerTimeByLocal()));
                if (mNovelInfo != null && !mNovelInfo.isFavorite()) {
                    // Action 2 makes collect show the subscribed-and-collected toast after adding
                    // the book to favorites.
                    collect(2);
                }
            }
            // Runs for every success, bought or not: the play info is kept for ad pages, the ad
            // page is refreshed and the floating window gets the new data.
            addPlayInfoToList(playInfo);
            if (playInfo.getChapterInfo() != null) {
                handleBookAdToReadPage(playInfo.getChapterInfo().getChapterIdx());
            }
            mFloatWindowInfo = playInfo.getFloatWindowInfo();
            // The fragment is created once and later responses only push data to it.
            // initFloatingWindow returns early in the English build or with an empty list, so the
            // field can stay null and is retried on the next response.
            if (mFloatWindowFragment == null) {
                initFloatingWindow(playInfo.getFloatWindowInfo());
            } else {
                mFloatWindowFragment.updateData(mFloatWindowInfo);
            }
        }

        @Override
        public void onPlayChapterFailed(int chapterIdx, int result, String msg) {
            // Only result 402 is forwarded to the activity's handler, which builds the chapter
            // from the JSON carried in msg; other failures are ignored on this path.
            if (result == 402) {
                ReadActivity.this.onPlayChapterFailed(chapterIdx, result, msg);
            }

        }
    };

    private FloatingWindowFragment mFloatWindowFragment;
    private boolean isDownload3Chapter = false;
    /**
     * Set once any progress for this book arrives, and passed to the settings panel.
     */
    private boolean isDownloadAll = false;
    /**
     * Last whole-book download counts for this novel, kept so a newly opened settings panel can
     * show them and onDownloadAll can skip a finished download.
     */
    private int downloaded = 0;
    private int total = 0;

    /**
     * Progress listener registered with the shared download helper by downloadNovelProgress. All
     * its work is posted to the UI thread with runOnUiThread, because it touches the panel and
     * shows toasts.
     */
    SaveNeedDownloadHelp.DownloadProgressListener listener = new SaveNeedDownloadHelp.DownloadProgressListener() {
        @Override
        public void downloadProgress(int majorId, int downloadedTemp, int totalTemp) {
            runOnUiThread(() -> {
                if (panel != null && !isFinishing()) {
                    if (mNovelInfo != null && majorId == mNovelId) {

                        // Reports where downloaded exceeds total are ignored for the panel.
                        if (downloadedTemp <= totalTemp) {
                            isDownloadAll = true;
                            panel.setDownloadStatus(downloadedTemp, totalTemp);
                            downloaded = downloadedTemp;
                            total = totalTemp;
                        }
                    }
                }
                // Runs even when no panel is open. Equal counts, e.g. 120 of 120, mean the
                // download finished, so a toast is shown and the book's preload cache directory,
                // named by MD5Utils.strToMd5By16 of the novel id, is deleted. 0 of 0 also counts
                // as equal.
                if (majorId == mNovelId) {
                    if (chapterInfos != null && chapterInfos.size() > 0) {
                        if (downloadedTemp == totalTemp) {
                            ToastUtils.showText(redefineGetString(R.string.novel_download_success));
                            FileUtils.deleteFile(SDCardConfig.BOOK_PRELOAD_CACHE_PATH + MD5Utils.strToMd5By16(String.valueOf(mNovelInfo.getNovelID())));
                        }
                    }
                }

            });


        }
    };

    /**
     * 1 after a forward scroll step, 0 after a backward or zero step.
     */
    private int mScrollDirection;
    /**
     * True until the first dealAllChapters call, which also marks the current chapter in the
     * drawer and scrolls the drawer to it.
     */
    private boolean isFirst = true;
    /**
     * True until dealAllChapters starts the first chapter load; onNewIntent sets it again for the
     * new book.
     */
    private boolean isInitData = true;
    private long requestChapterListTime = 0;
    /**
     * Passed to the catalogue request; it is turned on 200 ms after a failed first load.
     */
    private boolean isNeedShowLoading = false;
    /**
     * Set when requestBookDetail found the book in the database and already requested the chapter,
     * so the network success does not request it a second time.
     */
    private boolean isNovelInfoInDb = false;
    /**
     * 记录当前页的第一个item
     */
    private ChapterItemDetail mTemporarilyInfo;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reapplies the fullscreen system UI flags when the user comes back to the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * Starts the reader for a known book and chapter; nothing happens if either is null. With
     * isLatestHistory, the saved progress goes in as chapter_target_page_num only when the
     * database's last-read chapter is this one. For example, saved progress 3 for chapter 10 opens
     * chapter 10 on page 3 through onChapterDownloadSuccess.
     */
    public static void read(Context context, NovelInfo novelInfo, ChapterInfo chapterInfo, boolean isLatestHistory , String source) {
        if (novelInfo != null && chapterInfo != null) {
            Intent intent = new Intent(context, ReadActivity.class);
            intent.putExtra("novelInfo", novelInfo);
            intent.putExtra("chapterInfo", chapterInfo);
            if (isLatestHistory) {
                SimpleNovelRecordEntity novelLastReadChapterInfo = new DbDao(context).getNovelLastReadChapterInfo(novelInfo.getNovelID());
                if (novelLastReadChapterInfo != null && novelLastReadChapterInfo.getLastReadChapterId() == chapterInfo.getChapterIdx()) {
                    int chapterProgress = novelLastReadChapterInfo.getLastReadChapterProgress();
                    intent.putExtra("chapter_target_page_num", chapterProgress);
                }
            }
            intent.putExtra("source", source);
            // NEW_TASK lets a non-Activity context, such as the application, start this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Id-only launch, ignored unless context is set and both ids are positive. The book itself is
     * later loaded through requestBookDetail, which dealAllChapters calls when no NovelInfo is
     * known.
     */
    public static void read(final Context context, int novelId, int chapterId, int chapterIndex, boolean updateLastUpChapterId, int nextChapterIdx, int previousChapterIdx, String source) {
        if (context != null && novelId > 0 && chapterId > 0) {
            Intent intent = new Intent(context, ReadActivity.class);
            intent.putExtra("novel_id", novelId);
            intent.putExtra("chapter_id", chapterId);
            // chapterIndex is a 1-based page number, read back into targetPageNum by onParam.
            intent.putExtra("chapter_target_page_num", chapterIndex);
            intent.putExtra("update_last_up_chapter_id", updateLastUpChapterId);
            intent.putExtra("chapter_next", nextChapterIdx);
            intent.putExtra("chapter_previous", previousChapterIdx);
            intent.putExtra("source", source);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        // Play infos, catalogue and window are all cleared, so no ad page, drawer entry or page
        // from the previous book survives.
        if (mPlayInfos != null) {
            mPlayInfos.clear();
        }
        if (chapterInfos != null) {
            chapterInfos.clear();
        }
        if (mClassifyInfoList != null) {
            mClassifyInfoList.clear();
        }
        if (mClassifyInfoIndexList != null) {
            mClassifyInfoIndexList.clear();
        }
        if (topTitleTv != null) {
            topTitleTv.setText("");
        }
        if (pageNumberTv != null && pageNumberTv.getVisibility() == View.VISIBLE) {
            pageNumberTv.setText("");
        }

        // Drops the remembered top item, so purchase and tracking code cannot act on a page of the
        // old chapter.
        mTemporarilyInfo = null;
        if (adapter != null) {
            adapter.clear();
        }

        mNovelInfo = intent.getParcelableExtra("novelInfo");
        if (mNovelInfo != null) {
            mNovelId = mNovelInfo.getNovelID();
        }
        ChapterInfo chapterInfo = intent.getParcelableExtra("chapterInfo");
        if (chapterInfo != null) {
            mChapterId = chapterInfo.getChapterIdx();
            // Seeds the window with the requested chapter, so dealAllChapters requests that
            // chapter first.
            appendList(true,chapterInfo);
        }
        if (intent.hasExtra("chapter_target_page_num")) {
            targetPageNum = intent.getIntExtra("chapter_target_page_num", 0);
        }
        String source = intent.getStringExtra("source");
        if (!TextUtils.isEmpty(source)) {
            mSource = source;
            eventRead(source, mNovelId);
        }
        // Without this, dealAllChapters would only refresh the catalogue and would never load the
        // new chapter.
        isInitData = true;
        initData();
    }

    @Override
    public void setStatusBar() {
        // Hides the title bar and status bar for the whole reading screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Ordered chapter ids of the reading window, from the first adapter item to the last.
     * appendList adds ids at the head or tail, and every full rebuild walks this list to lay out
     * the adapter.
     */
    private ArrayList<Integer> mClassifyInfoIndexList;
    /**
     * Chapters currently in the reading window, keyed by id and holding their load status and
     * text. appendList, onChapterSuccess and the preload path write here, and most callbacks look
     * a chapter up here before touching the adapter.
     */
    private SparseArray<ChapterInfo> mClassifyInfoList;
    /**
     * Direction of the last onScrolled step. After a forward scroll dealChoosePosition checks the
     * last visible item; otherwise it checks the first visible item.
     */
    private boolean isForwardScroll;
    private void onParam(Intent intent){
        // Reads one of two launch forms: a Parcelable novelInfo plus chapterInfo, or plain
        // novel_id/chapter_id with page and neighbour ids. It also creates the window collections,
        // so it must run before anything calls appendList. finish() only schedules closing, so the
        // method carries on after it.
        if (intent == null){
            return;
        }
        mClassifyInfoList = new SparseArray<>();
        mClassifyInfoIndexList = new ArrayList<>();
        if (intent.hasExtra("novelInfo")) {
            mNovelInfo = intent.getParcelableExtra("novelInfo");
            ChapterInfo chapterInfo = intent.getParcelableExtra("chapterInfo");
            if (mNovelInfo != null && chapterInfo != null) {
                if (intent.hasExtra("chapter_target_page_num")) {
                    targetPageNum = intent.getIntExtra("chapter_target_page_num", 0);
                }
                mChapterId = chapterInfo.getChapterIdx();
                mNovelId = mNovelInfo.getNovelID();
                // Only the novelInfo form seeds the window. For the id form the window stays
                // empty, and dealAllChapters calls requestBookDetail instead.
                appendList(true,chapterInfo);
            } else {
                finish();
            }
        } else if (intent.hasExtra("novel_id")) {
            mNovelId = intent.getIntExtra("novel_id", 0);
            mChapterId = intent.getIntExtra("chapter_id", 0);
            targetPageNum = intent.getIntExtra("chapter_target_page_num", 0);
            isUpdateLastUpChapterId = intent.getBooleanExtra("update_last_up_chapter_id", false);
            if (intent.hasExtra("chapter_next")) {
                nextChapterIdx = intent.getIntExtra("chapter_next", 0);
            }
            if (intent.hasExtra("chapter_previous")) {
                previousChapterIdx = intent.getIntExtra("chapter_previous", 0);
            }
            // A missing id reads as 0 and closes the screen.
            if (mNovelId == 0 || mChapterId == 0) {
                finish();
            }
        }
        String source = intent.getStringExtra("source");
        if (!TextUtils.isEmpty(source)) {
            mSource = source;
        }
    }

    @Override
    protected void receiveParam() {
        // The reader-open event is reported once per launch, and only when a source was given.
        onParam(getIntent());
        if (!TextUtils.isEmpty(mSource)) {
            eventRead(mSource, mNovelId);
        }
    }

    /**
     * Launch source for analytics; empty when none was passed.
     */
    private String mSource = "";
    /**
     * Reused buffer of recommended novel ids for the exposure event.
     */
    private List<Integer> novelIdList = null;

    @Override
    protected void initViews() {
        // Full bar width is 15dp in pixels, e.g. 45 px on a density-3 screen. bindPageConfig below
        // creates the layout manager, so initViews has to run before initData and before any
        // callback that calls findFirstVisibleItemPosition.
        batteryViewWidth = DipPxConversion.dip2px(15);

        setContentView(R.layout.read_layot);

        anchor = findViewById(R.id.anchor);

        stateFrameLayout = findViewById(R.id.state_layout);
        topTitleTv = findViewById(R.id.top_title_tv);
        timeTv = findViewById(R.id.time_tv);
        mBackIv = findViewById(R.id.back_iv);
        mBackIv.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                finish();
            }
        });
        batteryLevelView = findViewById(R.id.battery_level_view);
        pageNumberTv = findViewById(R.id.page_number_tv);
        recyclerView = findViewById(R.id.recycler_view);
        contentTitle = findViewById(R.id.title_tv);
        contentTv = findViewById(R.id.content_tv);
        contentTv2 = findViewById(R.id.content_tv_2);
        mDlSlide = findViewById(R.id.read_dl_slide);
        mPullToRefreshRecyclerView = findViewById(R.id.recyclerView);

        // The retry button repeats the catalogue request with the current flags.
        stateFrameLayout.resetOnRetryListener(() -> requestChapterList(isInitData, isReverse, false, false,  null));
        stateFrameLayout.setState(4);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registration as well as later changes. onDestroy unregisters it.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        adapter = new ReadAdapter(this, this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every state change goes to dealChoosePosition; the main work there happens only
                // once the list comes to rest.
                dealChoosePosition(newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The direction comes from dy in vertical mode and from dx in horizontal mode; a
                // zero step counts as backward.
                if (layoutManager instanceof LinearLayoutManager) {
                    int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
                    if (orientation == RecyclerView.VERTICAL) {
                        isForwardScroll = dy > 0;
                        if (dy > 0) {
                            mScrollDirection = 1;
                        } else {
                            mScrollDirection = 0;
                        }
                    } else {
                        isForwardScroll = dx > 0;
                        if (dx > 0) {
                            mScrollDirection = 1;
                        } else {
                            mScrollDirection = 0;
                        }
                    }
                }
            }
        });


        // In vertical scrolling, items that end a chapter get 30dp of space below them as a gap
        // before the next chapter; horizontal pages get no gap.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (currentOrientation == RecyclerView.VERTICAL) {
                    int position = parent.getChildAdapterPosition(view);
                    ChapterItemDetail itemDataByIndex = ReadActivity.this.adapter.getItemDataByIndex(position);
                    if (itemDataByIndex != null && itemDataByIndex.isEndPage()) {
                        outRect.bottom = DipPxConversion.dip2px(30);
                    } else {
                        outRect.bottom = 0;
                    }
                } else {
                    outRect.bottom = 0;
                }
            }
        });
        // Starts the clock, which then reschedules itself every second.
        refreshTime();

        // The saved page config drives theme, text size, line spacing, paging mode and brightness;
        // the settings callbacks later edit this same object.
        mReadConfig = BaseConfig.user().getReadPageConfig();
        bindPageConfig(mReadConfig);

        initHeadView();
        mDlSlide.setFocusableInTouchMode(false);
        mDrawerChapterAdapter = new DrawerChapterAdapter(false , mNovelId);
        // The click handler reads chapterInfos at the clicked position, so drawer positions are
        // taken to line up with the catalogue. Picking a chapter closes the drawer without
        // animation, rebuilds the reader from that chapter and marks it as current.
        mDrawerChapterAdapter.setOnItemClickListener((adapter, view, position) -> {
            mDlSlide.closeDrawer(GravityCompat.START,false);
            ChapterInfo chapterInfo = chapterInfos.get(position);
            if (chapterInfo != null) {
                reload(chapterInfo);
            }
            for (ChapterInfo info : chapterInfos) {
                info.setCurrentChapter(false);
            }
            chapterInfo.setCurrentChapter(true);
            moveToPosition(position);

        });
        mDlSlide.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                Helper.trackDrawerOpened(drawerView);
                super.onDrawerOpened(drawerView);
                setDrawerInfoAndState();
                //定位当前章节的位置
                locationPosition();
            }
        });
        // The catalogue list never pulls to refresh, and its nested scrolling is disabled.
        mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        mPullToRefreshRecyclerView.getRefreshableView().setNestedScrollingEnabled(false);
        mPullToRefreshRecyclerView.getRefreshableView().setAdapter(mDrawerChapterAdapter);

        // Outside the English build, page model 1 marks the guide as already seen. The guide
        // dialog therefore shows only for other modes, or in the English build, and only when the
        // guide has not been seen.
        if (!AppConfig.isEnglishVersion() && mReadConfig.getPageModel() == 1) {
            BaseConfig.app().setShowGuide(true);
        }
        if (!BaseConfig.app().isShowGuide()) {
            ReadGuideDialog.Companion.newInstance().showDialogStateLoss(getSupportFragmentManager());
        }
    }

    @Override
    protected void initData() {
        // Starts loading. A stored catalogue is handed to handler after 100 ms and then refreshed
        // from the network; with none stored, the network request runs at once. initData also
        // registers for download progress and fetches the user's coins and VIP state.
        DbDao dbDao = getDbDao();
        ArrayList<ChapterInfo> chapterList = dbDao.getChapterList(mNovelInfo == null ? mNovelId : mNovelInfo.getNovelID());
        if (!chapterList.isEmpty()) {
            // Task code 0x02 matches case 2 in handler.
            new Task(0x02, handler, chapterList).postToUI(100);
        } else {
            requestChapterList(isInitData, isReverse, false, false,  null);
        }
        downloadNovelProgress(true);
        getUserInfo();
        // Audio play is stopped when its state is PLAYING.
        if (PlayManager.ins().getPlayStats() == PlayManager.PlayState.PLAYING) {
            PlayManager.ins().stop();
        }


    }

    private void initHeadView() {
        // The header root gets an empty click listener, which makes it clickable so taps on the
        // header stop there.
        mClRootView = findViewById(R.id.cl_root_view);
        mTvTitle = findViewById(R.id.tv_title);
        mTvNovelStatus = findViewById(R.id.tv_novel_status);
        mTvReverse = findViewById(R.id.tv_reverse);
        mClRootView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {

            }
        });
        mTvReverse.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                //反转列表
                Collections.reverse(mDrawerChapterAdapter.getData());
                //更新adapter
                mDrawerChapterAdapter.notifyDataSetChanged();
                // isReverse is flipped after the list itself, so the label and icon drawn just
                // below show the new order.
                isReverse = !isReverse;
                locationPosition();
                setTextViewDrawableStart((AppCompatTextView) v);
            }
        });
        setDrawerInfoAndState();
        setTextViewDrawableStart(mTvReverse);
    }

    public void locationPosition() {
        // Marks the catalogue entry of the chapter at the top of the reader as current and scrolls
        // the drawer to it by its position in chapterInfos. When no entry matches, index stays -1
        // and the drawer does not move.
        if (chapterInfos == null || chapterInfos.size() == 0) {
            return;
        }
        int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
        ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(firstIndex);
        // 0 when the reader has no item, which matches no chapter.
        int chapterId = 0;
        if (itemDataByIndex != null) {
            chapterId = itemDataByIndex.getChapterId();
        }
        int index = -1, position = -1;
        for (ChapterInfo info : chapterInfos) {
            position++;
            if (info.getChapterIdx() == chapterId) {
                info.setCurrentChapter(true);
                index = position;
            } else {
                info.setCurrentChapter(false);
            }
        }
        mDrawerChapterAdapter.notifyDataSetChanged();
        moveToPosition(index);
    }

    private void setDrawerInfoAndState() {
        // Fills the drawer header with the book name and a status line, e.g. the serial state and
        // a chapter count of 1,234 formatted for English, then colours the header and list for
        // dark or light reading. It runs when the header is built, when the drawer opens and after
        // a theme change.
        if (mClRootView != null && mNovelInfo != null) {
            mTvTitle.setText(mNovelInfo.getName());
            // isFinish 0 picks the serial label and anything else the end label, while the line's
            // template uses the finished form only for 1.
            int resource = mNovelInfo.getIsFinish() == 0 ? R.string.home_book_in_the_serial : R.string.home_page_head_end_en;
            int stringId = mNovelInfo.getIsFinish() == 1 ? R.string.novel_novel_end_chapter : R.string.novel_novel_loading_chapter;

            mTvNovelStatus.setText(redefineGetString(stringId
                    , redefineGetString(resource)
                    , AppConfig.isEnglishVersion() ? NumberUtil.formatNumberEn(mNovelInfo.getChapterCount()) : mNovelInfo.getChapterCount()));
        }

        if (BaseConfig.user().getReadPageConfig().isDark()) {
            mPullToRefreshRecyclerView.setBackgroundColor(getResources().getColor(R.color.color_222222));
            mClRootView.setBackgroundColor(getResources().getColor(R.color.color_222222));
            mTvTitle.setTextColor(getResources().getColor(R.color.color_999999));
            mTvNovelStatus.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            mPullToRefreshRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
            mClRootView.setBackgroundColor(getResources().getColor(R.color.white));
            mTvTitle.setTextColor(getResources().getColor(R.color.color_333333));
            mTvNovelStatus.setTextColor(getResources().getColor(R.color.color_333333));
        }
        setTextViewDrawableStart(mTvReverse);
    }

    public void setTextViewDrawableStart(AppCompatTextView mTextView) {
        // Shows the drawer order as a label and a leading icon, with night icons and grey text in
        // dark mode. The label always goes to mTvReverse, while the icon and colour go to the
        // argument; both callers pass that same view.
        if (mTextView == null) {
            return;
        }
        mTvReverse.setText(isReverse ? redefineGetString(R.string.novel_flashback) : redefineGetString(R.string.novel_positive_order));
        Drawable drawable = null;
        if (!BaseConfig.user().getReadPageConfig().isDark()) {
            if (isReverse) {
                drawable = getResources().getDrawable(R.drawable.read_menu_reverse_order);
            } else {
                drawable = getResources().getDrawable(R.drawable.read_menu_positive_sequence);
            }
            mTextView.setTextColor(getResources().getColor(R.color.color_333333));
        } else {
            if (isReverse) {
                drawable = getResources().getDrawable(R.drawable.read_menu_reverse_order_night);
            } else {
                drawable = getResources().getDrawable(R.drawable.read_menu_positive_sequence_night);
            }
            mTextView.setTextColor(getResources().getColor(R.color.color_999999));
        }
        // setCompoundDrawables draws nothing unless bounds are set, so they are set to the
        // drawable's own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTextView.setCompoundDrawables(drawable, null, null, null);
    }


    private void moveToPosition(int locationPosition) {
        // Scrolls the drawer list so the given catalogue position sits at the top; -1 means not
        // found and leaves the list alone. scrollToPositionWithOffset with 0 pins the item to the
        // top edge, while scrollToPosition alone only brings it into view.
        if (locationPosition != -1) {
            mPullToRefreshRecyclerView.getRefreshableView().scrollToPosition(locationPosition);


            LinearLayoutManager mLayoutManage = (LinearLayoutManager) mPullToRefreshRecyclerView.getRefreshableView().getLayoutManager();
            if (mLayoutManage != null) {
                mLayoutManage.scrollToPositionWithOffset(locationPosition, 0);
            }
        }
    }

    //region ---------------------------------数据加工处理---------------------------------------------
    private void changePageNum(LinearLayoutManager layoutManager, boolean needSynch) {
        // Resolves the first visible reader item and passes it on; this does nothing before the
        // layout manager exists.
        if (layoutManager == null) {
            return;
        }
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(firstIndex);
        changePageNum(itemDataByIndex, needSynch);
    }

    private void changePageNum(ChapterItemDetail itemDataByIndex, boolean needSynch) {
        // Central update for the item now at the top of the reader. It follows chapter changes,
        // fills in the chapter name, saves progress when needSynch is set, refreshes header and
        // footer, remembers the item in mTemporarilyInfo and updates the panel's buy button. Items
        // of chapters missing from the catalogue are skipped entirely.
        if (itemDataByIndex != null) {
            ChapterInfo mChapterInfo = getChapterInfo(itemDataByIndex.getChapterId(),false);
            if (mChapterInfo == null){
                return;
            }
            // The first item seen only records its chapter. Later, a different chapter id sends a
            // read-end call for the new chapter, and only while the network state is not 0.
            if (currentReadChapterInfo == null) {
                currentReadChapterInfo = mChapterInfo;
            } else {
                //当前滑动的可见的chapterInfo与之前记录不一样 说明已经切换到新的章节
                if (mChapterInfo.getChapterIdx() != currentReadChapterInfo.getChapterIdx()) {
                    currentReadChapterInfo = mChapterInfo;
                    if (mNovelInfo != null && NetworkUtils.getNetWorkState() != 0){ //提交阅读时间
                        getBookData().requestChapterReadEnd(this ,mNovelInfo.getNovelID(), mChapterInfo.getChapterIdx());
                    }
                }
            }
            // Placeholder items carry no name. The catalogue name is copied into the item, and the
            // item's status is copied to the catalogue entry.
            if (TextUtils.isEmpty(itemDataByIndex.getChapterName())) {
                mChapterInfo.setLoadingStatus(itemDataByIndex.getStatus());
                itemDataByIndex.setChapterName(mChapterInfo.getName());
            }

            if (needSynch) {
                synchReadInfo(itemDataByIndex, mChapterInfo);
            }
            setFoot(itemDataByIndex);
            setTitle(itemDataByIndex);

            mTemporarilyInfo = itemDataByIndex;

            if (panel != null) {
                panel.setSubscriptionBtnStatus(itemDataByIndex);
            }
        }
    }

    private void synchReadInfo(final ChapterItemDetail itemDataByIndex, final ChapterInfo mChapterInfo) {
        // Writes the last-read record on a background task: chapter id and name, newest chapter,
        // neighbour ids, page and page count. Items carrying recommend data save one page less,
        // e.g. item 6 of 6 saves 5. read() later passes the saved page back as
        // chapter_target_page_num.
        new Task(0, (task, what, objects) -> {
            // The book may not be known yet after an id-only launch.
            if (mNovelInfo == null) {
                return;
            }
            SimpleNovelRecordEntity novelInfo = new SimpleNovelRecordEntity();
            novelInfo.setNovelId(mNovelInfo.getNovelID());
            novelInfo.setLastReadTime(TimeFormat.getServerTimeByLocal());
            novelInfo.setLastReadChapterId(itemDataByIndex.getChapterId());
            novelInfo.setLastReadChapterName(itemDataByIndex.getChapterName());
            novelInfo.setLastReadNewestChapterId(mNovelInfo.getLastUpChapterIdx());
            if (!CollectionUtils.isEmpty(itemDataByIndex.getRecommendData())) {
                novelInfo.setLastReadChapterProgress(itemDataByIndex.getPageIndex() - 1);
            } else {
                novelInfo.setLastReadChapterProgress(itemDataByIndex.getPageIndex());
            }

            novelInfo.setLastReadChapterMaxProgress(itemDataByIndex.getTotalPage());

            novelInfo.setNextChapterIdx(mChapterInfo.getNextChapterIdx());
            novelInfo.setPreviousChapterIdx(mChapterInfo.getPreviousChapterIdx());

            getDbDao().updateNovelRecordInfo(novelInfo, true);

        }).postToBackground();
    }


    private void setFoot(ChapterItemDetail itemData) {
        if (itemData != null) {
            // Footer text from page and count, e.g. page 3 of 12; the footer is visible only in
            // horizontal mode.
            pageNumberTv.setText(redefineGetString(R.string.read_footer, itemData.getPageIndex(), itemData.getTotalPage()));
        }

    }

    private void setTitle(ChapterItemDetail itemData) {
        // Hides the top chapter title for null items and placeholders; the text is reset only when
        // it actually changed.
        if (itemData == null || itemData.getStatus() == NovelConfig.NOVEL_CHAPTER_STATUS_NONE) {
            topTitleTv.setVisibility(View.INVISIBLE);
        } else {
            topTitleTv.setVisibility(View.VISIBLE);
            if (!TextUtils.equals(topTitleTv.getText(), itemData.getChapterName())) {
                topTitleTv.setText(itemData.getChapterName());
            }
        }
    }
    //endregion

    private String redefineGetString(int resid, Object... args) {
        // Resolves strings through mContext once onLanguageChanged has set it, so messages follow
        // the reader's chosen language rather than the activity's own resources.
        if (mContext != null) {
            return mContext.getString(resid, args);
        }
        return getResources().getString(resid, args);
    }

    //region ---------------------------------页面样式加载---------------------------------------------
    private void bindPageConfig(ReadPageConfig config) {
        //主题入口
        applyTheme(config.getReadTheme());

        // The title and both measuring text views get the same size; splitContent relies on them
        // to work out how many lines a page holds.
        contentTitle.setTextSize(config.getTextSize());
        contentTv.setTextSize(config.getTextSize());
        contentTv2.setTextSize(config.getTextSize());

        // Line spacing is a multiplier with no extra pixels, applied to the two body views only.
        contentTv.setLineSpacing(0,config.getTextLineSpace());
        contentTv2.setLineSpacing(0,config.getTextLineSpace());
        setPageSlideStyle(config.getPageModel());

        adapter.setConfig(config , true);
        if (config.getLightLevel() != -1) {//非跟随系统
            changeAppBrightness(config.getLightLevel());
        }
    }
    //endregion

    //region ---------------------------------数据处理---------------------------------------------
    public void onChapterSuccess(ChapterInfo chapterInfo) {
        // Prepares one chapter for display. It sets the chapter's status, stores the chapter in
        // the window and updates the adapter. It then shows the text from cache, starts a
        // download, or shows the chapter without text. Both the book and the chapter must be
        // known; otherwise nothing happens.
        if (chapterInfo == null || mNovelInfo == null) {
            return;
        }
        // mLoadChapterInfo is the chapter handled last, and comparing neighbour ids with it tells
        // whether the reader is moving forward or back. The same object twice, or an unrelated
        // chapter, leaves mUpOrDown as it was.
        if (mLoadChapterInfo != chapterInfo) {
            if (mLoadChapterInfo != null) {
                if (mLoadChapterInfo.getChapterIdx() == chapterInfo.getPreviousChapterIdx()) {
                    mUpOrDown = false;
                } else if (mLoadChapterInfo.getChapterIdx() == chapterInfo.getNextChapterIdx()) {
                    mUpOrDown = true;
                }
            }
            mLoadChapterInfo = chapterInfo;
        }
        boolean isContent = false;
        // Only a published chapter that is bought or free and has a lyric value gets text. Status
        // DOWNLOADING marks a chapter whose text is still to be read. SUCCESS is used when there
        // is no text to load, e.g. a priced, unbought chapter.
        if (chapterInfo.isPublished()){
            if (chapterInfo.isBuy() || chapterInfo.getAmount() == 0) {
                isContent = !TextUtils.isEmpty(chapterInfo.getLyric());
            }
            chapterInfo.setLoadingStatus(isContent ? NovelConfig.NOVEL_CHAPTER_STATUS_DOWNLOADING : NovelConfig.NOVEL_CHAPTER_STATUS_SUCCESS);
        } else {
            chapterInfo.setLoadingStatus(NovelConfig.NOVEL_CHAPTER_STATUS_OFF_SHELF);
        }

        // append replaces any placeholder that appendList stored under the same id.
        mClassifyInfoList.append(chapterInfo.getChapterIdx(), chapterInfo);
        adapter.changeTargetChapterStatus(chapterInfo);

        if (isContent) {
            final String chapterContent;
            if (mUpOrDown) {
                chapterContent = BookRepository.getInstance().getChapterContentIfFresh(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo.getNovelID())), String.valueOf(chapterInfo.getChapterIdx()), chapterInfo.getUpdateTime());
            } else {
                chapterContent = BookRepository.getInstance().getChapterContent(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo.getNovelID())), String.valueOf(chapterInfo.getChapterIdx()), chapterInfo.getUpdateTime());
            }
            LogUtil.d("chapterContent 长度--->" + chapterContent.length());

            // Empty means no usable cached copy. The text is requested with this activity as
            // listener, and neighbour placeholders go in while it downloads.
            if (TextUtils.isEmpty(chapterContent)) {
                getBookData().requestTxtChapterDetail(chapterInfo.getLyric(), chapterInfo.getChapterIdx(), mNovelInfo.getNovelID(),
                        (BookManager.getSavePathType(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo.getNovelID())), String.valueOf(chapterInfo.getChapterIdx())))//章节内容是否已经缓存参数
                        , ReadActivity.this);
                preloadAdapterItem(chapterInfo);

            } else {
                // Cached text is shown at once. Neighbours are added first, so position 0 already
                // holds the previous chapter when the page target is computed. Afterwards the
                // file's freshness is checked, which may download a newer copy with no listener.
                preloadAdapterItem(chapterInfo);
                onChapterDownloadSuccess(chapterContent, chapterInfo.getChapterIdx());
                dealFileLastModifiedThanCurrentUpdateTime(chapterInfo);
            }
        } else {
            // A chapter shown without text has its cached file removed.
            File bookFile = BookManager.getBookFile(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo.getNovelID())), String.valueOf(chapterInfo.getChapterIdx()));
            FileUtils.deleteFile(bookFile.toString());
            preloadAdapterItem(chapterInfo);
            // Delayed 150 ms so the adapter has the neighbour items. If the first visible item is
            // still a placeholder (status 0), jump to this chapter's item.
            new Handler().postDelayed(() -> {
                runOnUiThread(()->{
                    if (mLinearLayoutManager != null) {
                        int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
                        ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(firstIndex);
                        if (itemDataByIndex != null && itemDataByIndex.getStatus() == NovelConfig.NOVEL_CHAPTER_STATUS_NONE) {
                            targetIndex = adapter.getPositionByChapterId(chapterInfo.getChapterIdx());
                            toTargetPageWitchOutAnim();
                        }
                    }
                });
            }, 150);
        }
    }

    @Override
    public void onPlayChapterSuccess(PlayInfo playInfo) {
        // Result of requestChapterDetail(int), used after a purchase. Unlike chapterListener, it
        // always processes the chapter, merges it into the catalogue and database, and refreshes
        // the ad page.
        final ChapterInfo chapterInfo = playInfo.getChapterInfo();
        if (chapterInfo == null) {
            return;
        }
        addPlayInfoToList(playInfo);
        onChapterSuccess(chapterInfo);
        replaceAndDb(chapterInfo);
        handleBookAdToReadPage(chapterInfo.getChapterIdx());

    }

    @Override
    public void onPlayChapterFailed(int chapterIdx, int result, String msg) {

        // Result 402 carries a full play info as JSON in msg. The chapter built from it is marked
        // SUCCESS without text, stored, shown and given neighbour placeholders, and then the
        // reader is positioned. Other results mark the window copy as failed, unless the chapter's
        // text is already cached.
        if (result == 402) {
            try {
                JSONObject json = new JSONObject(msg);
                PlayInfo info = new PlayInfo(json);
                ChapterInfo chapterInfo = info.getChapterInfo();
                chapterInfo.setLoadingStatus(NovelConfig.NOVEL_CHAPTER_STATUS_SUCCESS);
                mClassifyInfoList.append(chapterInfo.getChapterIdx(), chapterInfo);
                adapter.changeTargetChapterStatus(chapterInfo);
                preloadAdapterItem(chapterInfo);


                int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();

                // At the top with at least three items, move to the chapter's first item. Otherwise
                // a last chapter targets the final item, and a first chapter targets 0.
                if (firstIndex == 0 && adapter.getItemCount() >= 3) {
                    targetIndex = adapter.getPositionByChapterId(chapterInfo.getChapterIdx());
                    toTargetPageWitchOutAnim();
                } else {
                    // When the chapter has both neighbours, targetIndex keeps its previous value,
                    // and the jump below still uses it if the reader is at position 0.
                    if (chapterInfo.getNextChapterIdx() == 0) {
                        targetIndex = adapter.getItemCount() - 1;
                        if (targetIndex < 0) {
                            targetIndex = 0;
                        }
                    } else if (chapterInfo.getPreviousChapterIdx() == 0) {
                        targetIndex = 0;
                    }
                    if (firstIndex == 0) {
                        toTargetPageWitchOutAnim();
                    }
                }
                // mTemporarilyInfo follows the item now on top, which the purchase actions read.
                if (mLinearLayoutManager != null) {
                    int firstIndex1 = mLinearLayoutManager.findFirstVisibleItemPosition();
                    mTemporarilyInfo = adapter.getItemDataByIndex(firstIndex1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // getChapterInfo with true always returns an entry, so the branch choice rests on
            // mNovelInfo.
            ChapterInfo mChapterInfo = getChapterInfo(chapterIdx, true);

            if (mChapterInfo != null && mNovelInfo != null) {
                if (BookManager.isChapterInEitherCache(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo.getNovelID())), String.valueOf(mChapterInfo.getChapterIdx()))) { //已经缓存的文件
                    return;
                } else {
                    // Only chapters already in the window are updated; ids not in the window are
                    // dropped.
                    final ChapterInfo chapter = mClassifyInfoList.get(chapterIdx);
                    if (chapter == null) {
                        return;
                    }
                    chapter.setLoadingStatus(3);
                    adapter.changeTargetChapterStatus(chapter);
                }

            } else {
                final ChapterInfo chapter = mClassifyInfoList.get(chapterIdx);
                if (chapter == null) {
                    return;
                }
                chapter.setLoadingStatus(NovelConfig.NOVEL_CHAPTER_STATUS_FAILED);
                adapter.changeTargetChapterStatus(chapter);
            }
        }
    }

    private void replaceAndDb(ChapterInfo chapterInfo) {
        // The catalogue is written to the database only when the chapter was found and merged; an
        // unknown chapter changes nothing.
        if(replaceChapterInfo(chapterInfo)) {
            DbDao dbDao = getDbDao();
            dbDao.updateChapterList(mNovelInfo == null ? mNovelId : mNovelInfo.getNovelID() , chapterInfos);
        }
    }

    private void preloadAdapterItem(ChapterInfo chapterInfo) {
        // Makes sure the adapter has an item for each neighbour. A one-page placeholder for the
        // previous chapter goes at position 0 and one for the next chapter at the end, each only
        // if that id is not yet in the window. dealChoosePosition loads a placeholder once it is
        // scrolled to.
        if (chapterInfo == null) {
            return;
        }
        if (chapterInfo.getPreviousChapterIdx() > 0) {
            if (mClassifyInfoList.get(chapterInfo.getPreviousChapterIdx()) == null) {
                appendList(true,ChapterInfo.buildChapterInfoWith(chapterInfo.getPreviousChapterIdx(), NovelConfig.NOVEL_CHAPTER_STATUS_NONE));
                adapter.insertData(0, buildChapterItem(chapterInfo.getPreviousChapterIdx(), NovelConfig.NOVEL_CHAPTER_STATUS_NONE));
            }
            isFirstChapter = false;
        } else {
            // With no previous chapter and a priced or unbought chapter, the reader goes to the
            // top and the next jump targets item 1.
            isFirstChapter = true;
            if (chapterInfo.getAmount() > 0 || !chapterInfo.isBuy()) {
                readAdapterMoveToPosition(0);
                targetIndex = 1;
            }
        }

        if (chapterInfo.getNextChapterIdx() > 0) {
            if (mClassifyInfoList.get(chapterInfo.getNextChapterIdx()) == null) {
                appendList(false,ChapterInfo.buildChapterInfoWith(chapterInfo.getNextChapterIdx(), NovelConfig.NOVEL_CHAPTER_STATUS_NONE));
                adapter.insertData(adapter.getItemCount(), buildChapterItem(chapterInfo.getNextChapterIdx(), NovelConfig.NOVEL_CHAPTER_STATUS_NONE));
            }
        }
    }


    //region ---------------------------------章节下载回调处理---------------------------------------------

    @Override
    public void onChapterDownloadSuccess(File file, int chapterIdx) {
        // Reads the downloaded file line by line and appends a newline to each, so the text always
        // ends with one; trimEnd removes it later. Text starting with the -encrypt- marker is
        // Base64-decoded and passed to Base64Utils.decrypt. If that throws, the text after the
        // marker goes on unchanged. A missing file or read error shows nothing.
        if (file != null && file.exists()) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                String re;
                StringBuilder sb = new StringBuilder();
                while ((re = bufferedReader.readLine()) != null) {
                    sb.append(re);
                    sb.append("\n");
                }
                bufferedReader.close();
                String content = sb.toString();
                if (!TextUtils.isEmpty(content)) {
                    String prefix = "-encrypt-";
                    if (content.startsWith(prefix)) {
                        content = content.substring(prefix.length());
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                // NO_WRAP decoding; new String uses the platform default charset,
                                // which is UTF-8 on Android.
                                byte[] decrypt = Base64Utils.decrypt(Base64.decode(content , Base64.NO_WRAP));
                                onChapterDownloadSuccess(new String(decrypt), chapterIdx);
                            } catch (Exception e) {
                                onChapterDownloadSuccess(content, chapterIdx);
                            }
                        } else {
                            onChapterDownloadSuccess(content, chapterIdx);
                        }
                    } else {
                        onChapterDownloadSuccess(content, chapterIdx);
                    }
                } else {
                    onChapterDownloadSuccess(content, chapterIdx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String trimEnd(char[] val) { //去掉末尾的空白字符
        // Drops trailing characters up to and including the space, which covers newlines and tabs.
        // For example, "End." followed by two newlines becomes "End.", and an all-blank input
        // becomes empty.
        int len = val.length;
        int st = 0;

        while ((st < len) && (val[len - 1] <= ' ')) {
            len--;
        }
        return len < val.length ? new String(val).substring(0, len) : new String(val);

    }

    public synchronized void onChapterDownloadSuccess(String content, final int chapterId) {
        // Turns a chapter's text into pages and shows them. The text is cleaned on the calling
        // thread, then the adapter work is posted to the UI thread. There the task sets content
        // and status, splits the pages and places the reader. A chapter already at SUCCESS in the
        // window is skipped, and no pages appear if the chapter left the window first.
        final ChapterInfo chapter = mClassifyInfoList.get(chapterId);
        if (chapter != null && chapter.getLoadingStatus() == NovelConfig.NOVEL_CHAPTER_STATUS_SUCCESS){//已经走到显示逻辑，不走下边的。
            return;
        }
        // Paragraph tags become line breaks: <p> is dropped, and </p> and <br> become newlines.
        // replaceAll takes regular expressions, and these tags contain no characters special to
        // them.
        content = content.replaceAll("<p>", "");
        content = content.replaceAll("</p>", "\n");
        content = content.replaceAll("<br>", "\n");
        MultiLanguageString multiLanguageString = MultiLanguageString.buildMultiLanguageByLargeString(trimEnd(content.toCharArray()));

        new Task(256, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] objects) {
                // Returns the screen to state 4, the same state initViews starts in.
                stateFrameLayout.setState(4);
                MultiLanguageString content = (MultiLanguageString) objects[0];
                ChapterInfo chapter = mClassifyInfoList.get(chapterId);
                ChapterInfo chapterInfo = getChapterInfo(chapterId , true);
                if (chapter != null) {
                    chapter.setContent(content);
                    // A chapter missing from the catalogue is also treated as published.
                    chapter.setLoadingStatus(chapterInfo == null || chapterInfo.isPublished() ? NovelConfig.NOVEL_CHAPTER_STATUS_SUCCESS : NovelConfig.NOVEL_CHAPTER_STATUS_OFF_SHELF);
                    // Records which language the text was split in.
                    chapter.setLanguageType(mReadConfig.getLanguageType());
                    ArrayList<ChapterItemDetail> splitContents = splitContent(chapter, chapterId);
                    if(!CollectionUtils.isEmpty(splitContents)) {
                        adapter.replaceData(splitContents, chapterId);
                        // 0 when this chapter is first in the window; otherwise 1, to step over
                        // the previous chapter's item at position 0.
                        int targetIndex = 0;
                        if (mClassifyInfoIndexList.indexOf(chapterId) == 0) {
                            targetIndex = 0;
                        } else {
                            targetIndex = 1;
                        }

                        ChapterItemDetail temporaryChapterInfo = null;
                        // Up to three chapters means the initial open, and here the requested page
                        // is honoured. Example: chapter 10 opened at page 3 with a previous
                        // chapter holds [previous, page 1, page 2, page 3, ...]; the local index
                        // is 1 and the jump goes to position 3. Without a previous chapter the
                        // local index is 0, targetIndex drops to 2, and position 2 is again page
                        // 3.
                        if (mClassifyInfoList.size() <= 3) {
                            if (chapterId == mChapterId) {//章节id同书籍章节相同
                                if (targetPageNum > 0) {
                                    ReadActivity.this.targetIndex = targetPageNum;
                                    if (targetPageNum <= splitContents.size()) {
                                        temporaryChapterInfo = splitContents.get(ReadActivity.this.targetIndex - 1);
                                    } else {
                                        temporaryChapterInfo = splitContents.get(0);
                                    }
                                } else {
                                    temporaryChapterInfo = splitContents.get(0);
                                }
                            } else {
                                temporaryChapterInfo = splitContents.get(0);
                            }
                            // The jump happens only while the reader still sits at position 0, so
                            // a user who has already scrolled is not moved.
                            if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
                                if (targetIndex == 0) {
                                    ReadActivity.this.targetIndex--;
                                }
                                toTargetPageWitchOutAnim();
                            }
                        } else {
                            // For a chapter loaded later while reading, at position 0 with a
                            // previous chapter, the target is splitContents.size(). With the
                            // one-item previous placeholder at 0, that position is this chapter's
                            // last page.
                            ReadActivity.this.targetIndex = targetIndex;
                            if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0 && chapter.getPreviousChapterIdx() != 0) {//第一条显示在第一章的底部
                                ReadActivity.this.targetIndex = splitContents.size();
                                temporaryChapterInfo = splitContents.get(splitContents.size() - 1);
                                toTargetPageWitchOutAnim();
                            } else {
                                temporaryChapterInfo = splitContents.get(0);
                            }
                        }
                        // The requested page is used once; chapters loaded after it open at their
                        // first page.
                        ReadActivity.this.targetPageNum = 0;
                        mTemporarilyInfo = temporaryChapterInfo;
                        if (isChangeChapter && mLinearLayoutManager != null && recyclerView != null) { // 阅读页切换章节布局
                            // After a jump to the previous chapter, the reader moves to item 0
                            // when that chapter is the book's first, and otherwise to item 1, past
                            // the placeholder above it.
                            ChapterInfo chapterInfo1 = getChapterInfo(temporaryChapterInfo.getChapterId(), true);
                            if (chapterInfo1.getPreviousChapterIdx() == 0) { // 没有上一章，从第一条开始阅读
                                readAdapterMoveToPosition(0);
                            } else {
                                readAdapterMoveToPosition(1);
                            }
                            isChangeChapter = false;
                        }
                        // Updates header, footer and saved progress as if the user had scrolled to
                        // that page.
                        changePageNum(temporaryChapterInfo, true);
                        // Once the list is idle, the real top item replaces the guess made above.
                        if (recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                            if (mLinearLayoutManager != null) {
                                int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
                                mTemporarilyInfo = adapter.getItemDataByIndex(firstIndex);
                            }
                        }
                    }
                }
                // Runs for every chapter, even when no pages were made, so a waiting play info can
                // add its ad page.
                handleBookAdToReadPage(chapterId);
            }
        }, multiLanguageString).postToUI();

    }

    public synchronized void onPreloadChapterDownloadSuccess(String content, final int chapterId) {
        // Does the same cleaning and splitting as onChapterDownloadSuccess, for chapters loaded
        // ahead of the reader. It only replaces the chapter's items, and never moves the reader or
        // saves progress.
        final ChapterInfo chapter = mClassifyInfoList.get(chapterId);
        if (chapter != null && chapter.getLoadingStatus() == NovelConfig.NOVEL_CHAPTER_STATUS_SUCCESS){//已经走到显示逻辑，不走下边的。
            return;
        }
        content = content.replaceAll("<p>", "");
        content = content.replaceAll("</p>", "\n");
        content = content.replaceAll("<br>", "\n");
        MultiLanguageString multiLanguageString = MultiLanguageString.buildMultiLanguageByLargeString(trimEnd(content.toCharArray()));

        new Task(256, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] objects) {
                stateFrameLayout.setState(4);
                MultiLanguageString content = (MultiLanguageString) objects[0];
                ChapterInfo chapter = mClassifyInfoList.get(chapterId);
                ChapterInfo chapterInfo = getChapterInfo(chapterId , true);
                if (chapter != null) {
                    chapter.setContent(content);
                    chapter.setLoadingStatus(chapterInfo != null && !chapterInfo.isPublished() ? NovelConfig.NOVEL_CHAPTER_STATUS_OFF_SHELF : NovelConfig.NOVEL_CHAPTER_STATUS_SUCCESS);
                    chapter.setLanguageType(mReadConfig.getLanguageType());
                    ArrayList<ChapterItemDetail> splitContents = splitContent(chapter, chapterId);
                    if(!CollectionUtils.isEmpty(splitContents)) {
                        adapter.replaceData(splitContents, chapterId);
                    }
                }
                // Called inside the posted task, after the chapter's items have been replaced.
                handleBookAdToReadPage(chapterId);
            }
        }, multiLanguageString).postToUI();
    }

    /**
     * 处理文件内容修改的时间 比当前列表中的修改时间晚的问题
     * @param mChapterInfo
     */
    public void dealFileLastModifiedThanCurrentUpdateTime(ChapterInfo mChapterInfo) {
        // Checks the cached file against the chapter's update time in either cache. A stale or
        // missing copy is downloaded again with no listener, so the new text is used only on a
        // later load.
        if (mNovelInfo == null || mChapterInfo == null) {
            return;
        }
        LogUtil.d("---正在检查是否需要更新该章节", "--章节id=" + mChapterInfo.getChapterIdx());
        boolean isTimeVerify = BookManager.isChapterFreshInEitherCache(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo.getNovelID())), String.valueOf(mChapterInfo.getChapterIdx()),mChapterInfo.getUpdateTime());
        if (isTimeVerify) {//通过验证 文件的最近更新时间比服务器晚
            return;
        }
        LogUtil.d("---需要更新的", "--章节id=" + mChapterInfo.getChapterIdx());
        getBookData().requestTxtChapterDetail(mChapterInfo.getLyric(), mChapterInfo.getChapterIdx(), mNovelInfo.getNovelID(), (BookManager.getSavePathType(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo.getNovelID())), String.valueOf(mChapterInfo.getChapterIdx())))//章节内容是否已经缓存参数
                , null);
    }

    @Override
    public void onChapterDownloadFailed(int chapterId) {
        // Marks the window copy as DOWNLOADING_FAILED, which onReload can retry. The reader is
        // then positioned by the same rules as a successful download, using only the page number
        // since no pages exist. For later chapters the target is 1, the item after the previous
        // placeholder.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stateFrameLayout.setState(4);
                final ChapterInfo chapter = mClassifyInfoList.get(chapterId);
                if (chapter != null) {
                    chapter.setLoadingStatus(NovelConfig.NOVEL_CHAPTER_STATUS_DOWNLOADING_FAILED);
                    adapter.changeTargetChapterStatus(chapter);
                }

                int targetIndex = 0;
                if (mClassifyInfoIndexList.indexOf(chapterId) == 0) {
                    targetIndex = 0;
                } else {
                    targetIndex = 1;
                }
                // Up to three chapters means the initial open; targetPageNum is kept here, not
                // reset.
                if (mClassifyInfoList.size() <= 3) {
                    if (chapterId == mChapterId) {
                        if (targetPageNum > 0) {
                            ReadActivity.this.targetIndex = targetPageNum;
                        }
                    }
                    if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0) {
                        if (targetIndex == 0) {
                            ReadActivity.this.targetIndex--;
                        }
                        toTargetPageWitchOutAnim();
                    }
                } else {
                    ReadActivity.this.targetIndex = targetIndex;
                    if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0 && chapter != null && chapter.getPreviousChapterIdx() != 0) {//第一条显示在第一章的底部
                        ReadActivity.this.targetIndex = 1;
                        toTargetPageWitchOutAnim();
                    }
                }
            }
        });
    }
    //endregion

    @Override
    protected void onDestroy() {
        // Removes the battery receiver from initViews and the download listener; the download
        // itself stops unless a book detail screen is still in the stack.
        unregisterReceiver(mBatteryReceiver);
        downloadNovelProgress(false);
        super.onDestroy();
    }

    //region ---------------------------------recycler view 动画处理---------------------------------------------
    private void setPageSlideStyle(int style) {
        // style is used directly as the RecyclerView orientation, 0 horizontal and 1 vertical. The
        // layout manager is created once. Its scroll-to-position callback treats a programmatic
        // jump like a finished scroll, so jumps also load placeholders and save progress.
        if (mLinearLayoutManager == null) {
            mLinearLayoutManager = new NovelLinearLayoutManager(this);
            mLinearLayoutManager.setOnScrollToPositionListener(position -> dealChoosePosition(RecyclerView.SCROLL_STATE_IDLE));
        }
        mLinearLayoutManager.setOrientation(style);
        currentOrientation = style;
        recyclerView.setLayoutManager(mLinearLayoutManager);
        // Horizontal mode snaps one page at a time and shows the page footer; vertical mode
        // detaches the snap helper and hides the footer.
        if (style == RecyclerView.HORIZONTAL) {
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.findSnapView(mLinearLayoutManager);
            pagerSnapHelper.attachToRecyclerView(recyclerView);
            mPagerSnapHelper = pagerSnapHelper;
            pageNumberTv.setVisibility(View.VISIBLE);
        } else {
            if (mPagerSnapHelper != null) {
                mPagerSnapHelper.attachToRecyclerView(null);
            }
            pageNumberTv.setVisibility(View.GONE);
        }

    }

    /**
     * Chapter id last reported from dealChoosePosition; a new record request goes out only when
     * the chapter changes.
     */
    private int scrollItemDataIdx = 0;
    private PagerSnapHelper mPagerSnapHelper;
    /**
     * Read by the item decoration to decide whether chapter ends get a gap.
     */
    private int currentOrientation;

    public void dealChoosePosition(int newState) {

        // Scroll handler. When scrolling stops, it picks the item in view, reports recommend
        // exposure, loads a placeholder chapter, reports the reading record once per chapter,
        // preloads later chapters and saves progress. While dragging or settling it only refreshes
        // header and footer, without saving.
        boolean b = false;

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // SCROLL_STATE_IDLE：当前屏幕停止滚动。
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            //向前滚动取最后一个可见item，否则取第一个可见item
            int index = isForwardScroll ? layoutManager.findLastVisibleItemPosition() : layoutManager.findFirstVisibleItemPosition();
            ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(index);
            // Type 1 marks an ad or recommend page. Its novels' ids are sent as an exposure event,
            // labelled as the epilogue when it belongs to the book's last chapter.
            if (itemDataByIndex != null && itemDataByIndex.getType() == 1) {
                if (CollectionUtils.isEmpty(novelIdList)) {
                    novelIdList = new ArrayList<>();
                }
                novelIdList.clear();
                for (int i = 0; i < itemDataByIndex.getRecommendData().size(); i++) {
                    novelIdList.add(((NovelInfo) itemDataByIndex.getRecommendData().get(i)).getNovelID());
                }
                eventRecommend(itemDataByIndex.isLastChapter() ? "novelEpilogue" : "novelContent", novelIdList);
            }

            // A placeholder reached by scrolling loads now, without inserting another item, since
            // one is already there.
            if (itemDataByIndex != null && itemDataByIndex.getStatus() == NovelConfig.NOVEL_CHAPTER_STATUS_NONE) {

                requestChapterDetail(index, itemDataByIndex.getChapterId(), false);
            }

            if (itemDataByIndex != null && mNovelInfo !=null && scrollItemDataIdx != itemDataByIndex.getChapterId()) {
                // The record request goes out only for loaded items, and with auto-buy on only for
                // bought ones; unbought ones are left to the auto-buy call in dealReadAdapterSize.
                if(itemDataByIndex.getStatus() != NovelConfig.NOVEL_CHAPTER_STATUS_NONE && (!BaseConfig.user().autoBuy() || itemDataByIndex.isBuy())) {// 已经解析完
                    scrollItemDataIdx = itemDataByIndex.getChapterId();
                    getBookData().requestChapterDetail(ReadActivity.this, mNovelInfo.getNovelID(), itemDataByIndex.getChapterId(), 0, new BookData.IPlayChapterListener() {
                        @Override
                        public void onPlayChapterSuccess(PlayInfo playInfo) {
                            long serverTimeByLocal = TimeFormat.getServerTimeByLocal();
                            ChapterInfo chapterInfo1 = getChapterInfo(scrollItemDataIdx , false);
                            SimpleNovelRecordEntity novelInfo = new SimpleNovelRecordEntity();
                            novelInfo.setNovelId(mNovelId);
                            novelInfo.setLastReadTime(serverTimeByLocal);
                            novelInfo.setLastReadChapterId(scrollItemDataIdx);
                            novelInfo.setLastReadChapterName(chapterInfo1==null?"":chapterInfo1.getName());
                            novelInfo.setLastReadNewestChapterId(mNovelInfo.getLastUpChapterIdx());

                            novelInfo.setNextChapterIdx(chapterInfo1==null?0:chapterInfo1.getNextChapterIdx());
                            novelInfo.setPreviousChapterIdx(chapterInfo1==null?0:chapterInfo1.getPreviousChapterIdx());

                            // Flag 1 here and 0 on the failure path below; both store the same
                            // fields.
                            getDbDao().insertNovelRecordInfo(novelInfo, 1);

                            addPlayInfoToList(playInfo);
                            if (playInfo.getChapterInfo() != null) {
                                handleBookAdToReadPage(playInfo.getChapterInfo().getChapterIdx());
                            }
                            if (mFloatWindowFragment != null && playInfo.getFloatWindowInfo() != null) {
                                mFloatWindowFragment.updateData(playInfo.getFloatWindowInfo());
                            }
                        }

                        @Override
                        public void onPlayChapterFailed(int chapterId, int result, String msg) {
                            // Result 402 does nothing here. A book that is no longer public is
                            // marked unpublished, and the screen closes from an uncancelable
                            // dialog.
                            if (result == 402 || result == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
                                if (result == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
                                    setPublishedNovel();
                                    String warm = redefineGetString(R.string.novel_off_shelf);
                                    DialogHint.make(DialogConfig.Type.UnCancelable, ReadActivity.this, warm,
                                            R.string.confirm, new HintAction() {
                                                @Override
                                                public void onAction() {
                                                    finish();
                                                }
                                            }).show();
                                    ToastUtils.showText(redefineGetString(R.string.novel_off_shelf));
                                }
                            } else {
                                if (mNovelInfo == null) return;
                                long serverTimeByLocal = TimeFormat.getServerTimeByLocal();
                                ChapterInfo chapterInfo1 = getChapterInfo(scrollItemDataIdx , false);
                                SimpleNovelRecordEntity novelInfo = new SimpleNovelRecordEntity();
                                novelInfo.setNovelId(mNovelId);
                                novelInfo.setLastReadTime(serverTimeByLocal);
                                // The failure path stores the callback's chapter id, while the
                                // name and neighbours come from scrollItemDataIdx.
                                novelInfo.setLastReadChapterId(chapterId);
                                novelInfo.setLastReadChapterName(chapterInfo1==null?"":chapterInfo1.getName());
                                novelInfo.setLastReadNewestChapterId(mNovelInfo.getLastUpChapterIdx());

                                novelInfo.setNextChapterIdx(chapterInfo1==null?0:chapterInfo1.getNextChapterIdx());
                                novelInfo.setPreviousChapterIdx(chapterInfo1==null?0:chapterInfo1.getPreviousChapterIdx());
                            getDbDao().insertNovelRecordInfo(novelInfo, 0);
                            }
                        }
                    });
                }
            }

            if (itemDataByIndex != null) {

                // Triggers auto-buy and preloading for the chapter now at rest.
                dealReadAdapterSize(index, itemDataByIndex.getChapterId());
            }
            b = true;
        }
        // changePageNum runs on every state change once the adapter holds two or more items. b is
        // true only when idle, so progress is written only then.
        if (adapter != null && adapter.getItemCount() > 1) {
            changePageNum(layoutManager, b);
        }
    }


    /**
     * 预加载后续章节的信息
     */
    //region ---------------------------------动态控制adapter内存大小---------------------------------------------
    private int mTemporaryChapterId;
    /**
     * Last chapter handled by onChapterSuccess; both reload methods clear it.
     */
    private ChapterInfo mLoadChapterInfo;
    private boolean isFirstChapter;

    public void dealReadAdapterSize(final int index, int chapterId) {
        // Runs once per chapter id, tracked in mTemporaryChapterId, which the reload methods reset
        // to 0. An unbought but loaded chapter with auto-buy on triggers a detail request handled
        // by chapterListener. After 50 ms, up to three following chapters are preloaded.
        if (mTemporaryChapterId == chapterId) {
            return;
        }
        mTemporaryChapterId = chapterId;
        final ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(index);
        if (itemDataByIndex != null) {
            if (!itemDataByIndex.isBuy() && BaseConfig.user().autoBuy() && mNovelInfo != null) {
                if (itemDataByIndex.getStatus() == NovelConfig.NOVEL_CHAPTER_STATUS_SUCCESS){//阅读到待购买章节 调用接口。
                    getBookData().requestChapterDetail(ReadActivity.this, mNovelInfo.getNovelID(), itemDataByIndex.getChapterId(), 0, chapterListener);
                }
            }
        }

        Task task = new Task(18, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] objects) {
                if (isFinishing()) return;
                if (itemDataByIndex != null) {
                    ChapterInfo tempChapterInfo = getChapterInfo(chapterId , true);
                    if (tempChapterInfo == null) {
                        return;
                    }
                    // Each next id must be larger than the current one. For example, chapter 10
                    // with next 11, 11 with next 12 and 12 with next 13 preloads 11, 12 and 13,
                    // while a next id of 0 preloads nothing.
                    if (tempChapterInfo.getNextChapterIdx() > itemDataByIndex.getChapterId()) {
                        // Positions are index plus page count plus 1, 2 or 3. preloadNextChapter
                        // only logs them and compares them with 0, so every preloaded chapter goes
                        // to the tail of the window.
                        preloadNextChapter(itemDataByIndex.getTotalPage() + index + 1, tempChapterInfo.getNextChapterIdx());
                        ChapterInfo nextChapterInfo = getPreOrNextChapterInfo(tempChapterInfo.getChapterIdx(), 1);
                        if (nextChapterInfo != null) {
                            if (nextChapterInfo.getNextChapterIdx() > tempChapterInfo.getNextChapterIdx()) {
                                preloadNextChapter(itemDataByIndex.getTotalPage() + index + 2, nextChapterInfo.getNextChapterIdx());
                                ChapterInfo nextNextChapterInfo = getPreOrNextChapterInfo(nextChapterInfo.getChapterIdx(), 1);
                                if (nextNextChapterInfo != null) {
                                    if (nextNextChapterInfo.getNextChapterIdx() > nextChapterInfo.getNextChapterIdx()) {
                                        preloadNextChapter(index + itemDataByIndex.getTotalPage() + 3, nextNextChapterInfo.getNextChapterIdx());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        task.postToUI(50);
    }
    //endregion

    //region ---------------------------------时间信息处理---------------------------------------------
    private BaseTextView timeTv, pageNumberTv;

    private void refreshTime() {
        if (timeTv != null) {
            // Shows the time as HH:mm and reposts itself through the clock view every second.
            timeTv.setText(TimeFormat.getNowTime("HH:mm"));
            timeTv.postDelayed(this::refreshTime, 1000);
        }
    }

    //endregion

    private void onBatteryInfoReceiver(int intLevel, int intScale) {
        ViewGroup.LayoutParams layoutParams = batteryLevelView.getLayoutParams();
        // Bar width is level divided by scale times the full width: level 40, scale 100 and a full
        // width of 45 px give 18 px. The float division keeps the fraction until the cast
        // truncates it.
        layoutParams.width = (int) (intLevel / (intScale * 1f) * batteryViewWidth);
        batteryLevelView.setLayoutParams(layoutParams);
    }

    //region ---------------------------------方法调用---------------------------------------------
    private void requestChapterDetail(int chapterId) {
        // Reloads a chapter already in the window, used after buying it. The status becomes
        // LOADING, and the result goes to the activity's own onPlayChapterSuccess. Chapters not in
        // the window are ignored.
        final ChapterInfo chapterInfo = mClassifyInfoList.get(chapterId);
        if (chapterInfo != null && mNovelInfo != null) {
            chapterInfo.setLoadingStatus(NovelConfig.NOVEL_CHAPTER_STATUS_LOADING);
            getBookData().requestChapterDetail(this, mNovelInfo.getNovelID(), chapterId, 0, this);
        }
    }

    private void requestChapterDetail(int position, int chapterId, boolean isFinishAdapter) {
        // Loads a chapter that is absent or still a placeholder. It records the chapter in the
        // window, at the head when position is 0, and optionally inserts a loading item at
        // position. It shows what the catalogue knows through onChapterSuccess, then asks the
        // server with chapterListener. Chapters already loading or loaded are skipped, which stops
        // repeat requests while scrolling.
        final ChapterInfo chapterInfo = mClassifyInfoList.get(chapterId);
        if (chapterInfo == null || chapterInfo.getLoadingStatus() == NovelConfig.NOVEL_CHAPTER_STATUS_NONE) {
            appendList(position == 0,ChapterInfo.buildChapterInfoWith(chapterId, NovelConfig.NOVEL_CHAPTER_STATUS_LOADING));
            if (isFinishAdapter) {
                adapter.insertData(position, buildChapterItem(chapterId, NovelConfig.NOVEL_CHAPTER_STATUS_LOADING));
            }
            // onChapterSuccess receives the catalogue entry, which replaces the placeholder built
            // above; an id missing from the catalogue gets an off-shelf placeholder from
            // getChapterInfo.
            onChapterSuccess(getChapterInfo(chapterId , true));
            getBookData().requestChapterDetail(this, mNovelInfo == null ? mNovelId : mNovelInfo.getNovelID(), chapterId, 0, chapterListener);
        }
    }

    /**
     * 预加载下一章
     *
     * @param chapterId
     */
    private void preloadNextChapter(int position, int chapterId) {
        // Loads a following chapter ahead of the reader like onChapterSuccess, but through the
        // preload callbacks, so the reader is never moved. Ids of 0 or less, and chapters already
        // loading or loaded, are skipped.
        LogUtil.d("--preloadNextChapter--正在预加载的-------", "下标=" + position + "--章节id=" + chapterId);
        if (chapterId <= 0) {
            return;
        }
        final ChapterInfo chapterInfo = mClassifyInfoList.get(chapterId);
        if (chapterInfo == null || chapterInfo.getLoadingStatus() == NovelConfig.NOVEL_CHAPTER_STATUS_NONE) {
            appendList(position == 0,ChapterInfo.buildChapterInfoWith(chapterId, NovelConfig.NOVEL_CHAPTER_STATUS_LOADING));
            ChapterInfo mChapterInfo = getChapterInfo(chapterId , true);
            boolean isContent = false;
            if (mChapterInfo.isPublished()) {
                // Text is read only for bought or free chapters with a lyric value.
                isContent = mChapterInfo.isBuy() || mChapterInfo.getAmount() == 0
                        ? !TextUtils.isEmpty(mChapterInfo.getLyric())
                        : false;
                mChapterInfo.setLoadingStatus(isContent ? NovelConfig.NOVEL_CHAPTER_STATUS_DOWNLOADING : NovelConfig.NOVEL_CHAPTER_STATUS_SUCCESS);
            } else {
                mChapterInfo.setLoadingStatus(NovelConfig.NOVEL_CHAPTER_STATUS_OFF_SHELF);
            }
            mClassifyInfoList.append(mChapterInfo.getChapterIdx(), mChapterInfo);
            adapter.changeTargetChapterStatus(mChapterInfo);
            if (isContent && mNovelInfo != null) {
                // Preloading always uses the freshness-checked cache read.
                String chapterContent = BookRepository.getInstance().getChapterContentIfFresh(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo == null ? mNovelId : mNovelInfo.getNovelID())), String.valueOf(mChapterInfo.getChapterIdx()), mChapterInfo.getUpdateTime());
                if (TextUtils.isEmpty(chapterContent)) {
                    LogUtil.d("--preloadNextChapter--当前章节本地不存在或者需要更新------", "id=" + mChapterInfo.getChapterIdx() + "--时间=" + mChapterInfo.getUpdateTime());
                    preloadAdapterItem(mChapterInfo);
                    getBookData().requestTxtChapterDetail(mChapterInfo.getLyric(), mChapterInfo.getChapterIdx(), (mNovelInfo == null ? mNovelId : mNovelInfo.getNovelID()),
                            (BookManager.getSavePathType(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo == null ? mNovelId : mNovelInfo.getNovelID())), String.valueOf(mChapterInfo.getChapterIdx())))//章节内容是否已经缓存参数
                            , new IChapterDownloadListener() {
                                @Override
                                public void onChapterDownloadSuccess(File file, int chapterIdx) {
                                    if (file != null && file.exists()) {
                                        try {
                                            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                                            String re;
                                            StringBuilder sb = new StringBuilder();
                                            while ((re = bufferedReader.readLine()) != null) {
                                                sb.append(re);
                                                sb.append("\n");
                                            }
                                            bufferedReader.close();
                                            String content = sb.toString();
                                            if (!TextUtils.isEmpty(content)) {
                                                String prefix = "-encrypt-";
                                                if (content.startsWith(prefix)) {
                                                    content = content.substring(prefix.length());
                                                    if (!TextUtils.isEmpty(content)) {
                                                        try {
                                                            byte[] decrypt = Base64Utils.decrypt(Base64.decode(content, Base64.NO_WRAP));
                                                            onPreloadChapterDownloadSuccess(new String(decrypt), chapterIdx);
                                                        } catch (Exception e) {
                                                            onPreloadChapterDownloadSuccess(content, chapterIdx);
                                                        }
                                                    } else {
                                                        onPreloadChapterDownloadSuccess(content, chapterIdx);
                                                    }
                                                } else {
                                                    onPreloadChapterDownloadSuccess(content, chapterIdx);
                                                }
                                            } else {
                                                onPreloadChapterDownloadSuccess(content, chapterIdx);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onChapterDownloadFailed(int chapterId) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            stateFrameLayout.setState(4);
                                            final ChapterInfo chapter = mClassifyInfoList.get(chapterId);
                                            if (chapter != null) {
                                                chapter.setLoadingStatus(NovelConfig.NOVEL_CHAPTER_STATUS_DOWNLOADING_FAILED);
                                                adapter.changeTargetChapterStatus(chapter);
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    LogUtil.d("--preloadNextChapter--当前章节本地有直接加载它--------", "id=" + mChapterInfo.getChapterIdx() + "--时间=" + mChapterInfo.getUpdateTime());
                    preloadAdapterItem(mChapterInfo);
                    onPreloadChapterDownloadSuccess(chapterContent, mChapterInfo.getChapterIdx());
                }
            } else {
                // Without text, any cached file is removed and only the neighbours are added.
                File bookFile = BookManager.getBookFile(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo == null ? mNovelId : mNovelInfo.getNovelID())), String.valueOf(mChapterInfo.getChapterIdx()));
                FileUtils.deleteFile(bookFile.toString());
                preloadAdapterItem(mChapterInfo);
            }
        }
    }

    private void appendList(boolean isHead,ChapterInfo chapterInfo){
        // Adds a chapter to the window map, replacing any entry with that id, and records its id
        // in the order list at the head or tail. An id already listed keeps its place: appending 9
        // at the head of [10, 11] gives [9, 10, 11], and appending 10 again changes nothing.
        if(chapterInfo != null) {
            mClassifyInfoList.append(chapterInfo.getChapterIdx() , chapterInfo);
            if (CollectionUtils.isEmpty(mClassifyInfoIndexList)) {
                mClassifyInfoIndexList.add(chapterInfo.getChapterIdx());
            } else {
                if (!mClassifyInfoIndexList.contains(chapterInfo.getChapterIdx())) {
                    mClassifyInfoIndexList.add(isHead ? 0 :mClassifyInfoIndexList.size(), chapterInfo.getChapterIdx());
                }
            }
        }
    }

    /**
     * @param chapterId
     * @param loadingStatus
     * @return
     * @Description: 初始化默认chapter内容
     */
    private ChapterItemDetail buildChapterItem(int chapterId, int loadingStatus) {
        return buildChapterItem(chapterId, loadingStatus, false, 0);
    }

    private ChapterItemDetail buildChapterItem(int chapterId, int loadingStatus, boolean isBuy, int amount) {
        ChapterInfo chapterInfo = getChapterInfo(chapterId , false);
        // Placeholder item: page 1 of 1 with empty text; the name comes from the catalogue, or is
        // empty for an unknown id.
        return new ChapterItemDetail(chapterId, chapterInfo == null ? "" : chapterInfo.getName(), "", isBuy, amount, 1, 1, loadingStatus);
    }

    private ArrayList<ChapterItemDetail> splitContent(ChapterInfo chapterInfo, int chapterId) {
        // A null chapter gives an empty page list, which callers treat as nothing to show.
        if (chapterInfo == null) {
            return new ArrayList<>(0);
        }
        return splitContent(chapterInfo.getNameModel(), chapterInfo.getContentModel(), chapterId);
    }

    private ArrayList<ChapterItemDetail> splitContent(MultiLanguageString nameModel, MultiLanguageString contentModel, int chapterId) {
        // Splits chapter text into pages by laying it out in the hidden text views. contentTv
        // gives the line count of the whole text and the lines on the first page; contentTv2 gives
        // the lines on later pages. Page ends come from contentTv's layout. Example: 50 lines, 18
        // on the first page and 20 on later ones, gives ceil(32/20)+1 = 3 pages.
        ArrayList<ChapterItemDetail> recommendTexts = new ArrayList<>();
        final String content = MultiLanguageString.getStringByCurrentLanguage(contentModel);

        if (TextUtils.isEmpty(content)) {
            return recommendTexts;
        }
        // The views must already be measured, because the line counts and line ends below come
        // from their current layouts.
        contentTitle.setText(MultiLanguageString.getStringByCurrentLanguage(nameModel));
        contentTv.setText(content);
        int lineCount = contentTv.getLineCount();
        int lineCountFirstCount = getPageLineCount(contentTv);
        contentTv2.setText(content);
        int lineCountOtherCount = getPageLineCount(contentTv2);

        int totalPage = 0;
        if (lineCount <= lineCountFirstCount) {
            totalPage = 1;
        } else {
            float otherCount = lineCount - lineCountFirstCount;
            // Lines after the first page, divided by lines per later page and rounded up, plus the
            // first page.
            totalPage = (int) Math.ceil(otherCount * 1d / lineCountOtherCount) + 1;
        }
        int nextLine = lineCountFirstCount;
        int start = 0, pageIndex = 0, end = 0;

        while (pageIndex < totalPage) {
            nextLine = pageIndex == 0 ? lineCountFirstCount : lineCountFirstCount + pageIndex * lineCountOtherCount;
            start = pageIndex == 0 ? 0 : end;
            // The last page always runs to the end of the text, so rounding never loses
            // characters.
            end = pageIndex == totalPage - 1 ? content.length() : contentTv.getLayout().getLineEnd(nextLine - 1);
            String subMessage = content.substring(start, end);
            // Pages are numbered from 1 and all carry the total; each is marked bought, with price
            // 0 and status 3.
            recommendTexts.add(new ChapterItemDetail(chapterId, MultiLanguageString.getStringByCurrentLanguage(nameModel), subMessage, true, 0, ++pageIndex, totalPage, 3));
        }

        return recommendTexts;
    }

    private int getPageLineCountByLoop(AppCompatTextView textView) {
        // Counts the lines that fit above the view's content bottom by walking line bounds. The
        // index of the first line that passes the bottom is the count, or the full line count when
        // all lines fit.
        int viewBottom = textView.getBottom() - textView.getPaddingBottom();
        int lineCount = textView.getLineCount();
        int startLine = 0;
        Rect lineBounds = new Rect();
        for (int i = 0; i < lineCount; i++) {
            textView.getLineBounds(i, lineBounds);
            if (lineBounds.bottom > viewBottom) {
                startLine = i;
                break;
            } else {
                startLine = lineCount;
            }
        }
        return startLine < 0 ? 0 : startLine;
    }

    private int getPageLineCount(AppCompatTextView textView) {
        // Estimates lines per page from line heights. The height less top padding, minus the first
        // and last line, is divided by the second line's height, and 2 is added back for those two
        // lines. Example: 1000 px with first 60, second 50 and last 50 gives 890/50 = 17, plus 2 =
        // 19. A zero second-line height gives 1 if the first line has height, else 0.
        int baseHeight = textView.getBottom() - textView.getTop() - textView.getPaddingTop();
        int basePosition = getLineHeight(0, textView);
        int middlePosition = getLineHeight(1, textView);
        int lastPosition = getLineHeight(textView.getLineCount() - 1, textView);
        if (middlePosition != 0) {
            return (baseHeight - basePosition - lastPosition) / (middlePosition) + 2;
        } else {
            return basePosition > 0 ? 1 : 0;
        }
    }

    private int getLineHeight(int index, AppCompatTextView textView) {
        // Height of one line as getLineBounds reports it.
        Rect lineBounds = new Rect();
        textView.getLineBounds(index, lineBounds);
        return lineBounds.bottom - lineBounds.top;
    }
    //endregion

    //region ---------------------------------用户任务处理---------------------------------------------
    @Override
    public void onReload(int position, ChapterItemDetail itemData) {
        // Retry from a failed item. FAILED chapters go through onChapterSuccess again.
        // DOWNLOADING_FAILED chapters are set back to DOWNLOADING, and their text comes from a
        // fresh cache copy or a new download with this activity as listener. A chapter missing
        // from the window reloads the book detail; other statuses do nothing.
        if (itemData == null || mNovelInfo == null) {
            return;
        }
        final ChapterInfo chapterInfo = mClassifyInfoList.get(itemData.getChapterId());
        if (chapterInfo != null) {
            if (chapterInfo.getLoadingStatus() == NovelConfig.NOVEL_CHAPTER_STATUS_FAILED) {
                adapter.changeTargetChapterStatus(chapterInfo);
                ChapterInfo mChapterInfo = getChapterInfo(chapterInfo.getChapterIdx() , true);
                onChapterSuccess(mChapterInfo);

            } else if (chapterInfo.getLoadingStatus() == NovelConfig.NOVEL_CHAPTER_STATUS_DOWNLOADING_FAILED) {
                chapterInfo.setLoadingStatus(NovelConfig.NOVEL_CHAPTER_STATUS_DOWNLOADING);
                adapter.changeTargetChapterStatus(chapterInfo);
                String chapterContent = BookRepository.getInstance().getChapterContentIfFresh(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo.getNovelID())), String.valueOf(chapterInfo.getChapterIdx()), chapterInfo.getUpdateTime());
                if (TextUtils.isEmpty(chapterContent)) {
                    getBookData().requestTxtChapterDetail(chapterInfo.getLyric(), chapterInfo.getChapterIdx(), mNovelInfo.getNovelID(), (BookManager.getSavePathType(MD5Utils.strToMd5By16(String.valueOf(mNovelInfo.getNovelID())), String.valueOf(chapterInfo.getChapterIdx())))//章节内容是否已经缓存参数
                            , this);
                } else {
                    onChapterDownloadSuccess(chapterContent, chapterInfo.getChapterIdx());
                }
            }
        } else {
            requestBookDetail();
        }


    }


    @Override
    public void buyVip() {
        // Opens the VIP screen with a source tag for analytics.
        Intent intent = new Intent(this, VipActivity.class);
        intent.putExtra("source", "novelContentVIPSubscription");
        startActivity(intent);


    }

    @Override
    public void buyChapter(int chapterId) {
        // Falls back to the top item when no current item is remembered, and does nothing without
        // one. Otherwise the panel closes, the purchase popup opens for chapterId, and user info
        // is refreshed alongside.
        if (mTemporarilyInfo == null) {
            int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
            mTemporarilyInfo = adapter.getItemDataByIndex(firstIndex);
        }
        if (mTemporarilyInfo == null) {
            LogUtil.d(TAG, "----请求购买章节---未取到数据");
            return;
        }
        if (panel != null) {
            panel.dismiss(false);
        }
        requestSaleInfo(chapterId, mTemporarilyInfo.getChapterName());
        getUserInfo();
    }

    @Override
    public void onBuyChapterNearby() {
        // Finds the first priced, unbought chapter from the current one onward and opens the
        // purchase popup for it, or shows a toast when there is none. The catalogue copy is
        // reversed when isReverse is false, and the search runs from the current chapter to the
        // end of that copy.
        if (chapterInfos == null || chapterInfos.size() == 0) {
            return;
        }
        if (panel != null) {
            panel.dismiss(false);
        }
        ArrayList<ChapterInfo> list = new ArrayList<>(chapterInfos);
        if (!isReverse) {
            Collections.reverse(list);
        }
        if (mTemporarilyInfo == null) {
            int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
            mTemporarilyInfo = adapter.getItemDataByIndex(firstIndex);
        }
        if (mTemporarilyInfo == null) {
            LogUtil.d(TAG, "----就近的時候---未取到数据");
            return;
        }
        ArrayList<ChapterInfo> chapterInfoList = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Example: a copy [12, 11, 10, 9] with current chapter 11 searches 11, 10 and 9 in
            // that order.
            if (list.get(i).getChapterIdx() == mTemporarilyInfo.getChapterId()) {
                chapterInfoList.addAll(list.subList(i, size));
                break;
            }
        }
        if (chapterInfoList.size() > 0) {
            for (ChapterInfo info : chapterInfoList) {
                if (!info.isBuy() && info.getAmount() > 0) {
                    requestSaleInfo(info.getChapterIdx(), info.getName());
                    getUserInfo();
                    return;
                }
            }
        }
        ToastUtils.showText(redefineGetString(R.string.novel_no_paid_chapters));

    }

    private void requestSaleInfo(int chapterId, String name) {
        showBuyPopupWindow(chapterId, name);
    }

    //region ---------------------------------获取用户金币，vip状态信息---------------------------------------------
    private void getUserInfo() {
        // LoginData is created lazily and reused; the request result is not read here.
        if (mLoginData == null) {
            mLoginData = new LoginData();
        }
        mLoginData.requestUserInfo(this, false, false, null);
    }

    //endregion
    private BookData mBookData;

    private BookData getBookData() {
        // Lazily creates the single BookData used for all requests from this screen.
        if (mBookData == null) {
            mBookData = new BookData();
        }
        return mBookData;
    }

    private void showBuyPopupWindow(final int chapterId, String userUnlockTipChapterName) {

        // Uses the language context when set. The popup's callback passes the chosen count and
        // auto-buy choice to requestBuyChapter for this chapter.
        Context context = mContext == null ? this : mContext;
        View view = LayoutInflater.from(context).inflate(R.layout.buy_panel_popuwindow, null, false);
        BuyPanelPopupWindow buyPanelPopupWindow = new BuyPanelPopupWindow(this, view);
        buyPanelPopupWindow.setListener((countItem, isAutoBuy) -> requestBuyChapter(chapterId, countItem, isAutoBuy));

        buyPanelPopupWindow.setDarkMode(true);
        buyPanelPopupWindow.show(getWindow().getDecorView(), mNovelInfo == null ? mNovelId : mNovelInfo.getNovelID(), chapterId, userUnlockTipChapterName);
    }


    @Override
    public void leftClick() {
        // In page model 0 (horizontal), a left tap goes one page back with a smooth scroll. At
        // position 0 it instead shows the first-chapter toast when there is no previous chapter,
        // and sets the target to -1. In other modes a left tap opens the settings panel.
        if (mReadConfig.getPageModel() == 0) {
            if (mLinearLayoutManager != null) {
                targetIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
                if (targetIndex == 0) {
                    ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(targetIndex);
                    if (itemDataByIndex != null) {
                        ChapterInfo chapterInfo = mClassifyInfoList.get(itemDataByIndex.getChapterId());
                        if (chapterInfo != null && chapterInfo.getPreviousChapterIdx() == 0) {
                            ToastUtils.showText(redefineGetString(R.string.novel_currently_first_chapter));
                        }
                    }
                    targetIndex = -1;
                } else {
                    targetIndex--;
                    toTargetPage();
                }
            }
        } else {
            showSettingPanel();
        }
    }

    @Override
    public void middleClick() {
        showSettingPanel();
    }

    @Override
    public void rightClick() {
        // In page model 0, a right tap goes one page forward; on the last item it shows the
        // latest-chapter toast when there is no next chapter. In other modes it opens the settings
        // panel.
        if (mReadConfig.getPageModel() == 0) {
            targetIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
            if (targetIndex + 1 == adapter.getItemCount()) {
                ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(targetIndex);
                if (itemDataByIndex != null) {
                    ChapterInfo chapterInfo = mClassifyInfoList.get(itemDataByIndex.getChapterId());
                    if (chapterInfo != null && chapterInfo.getNextChapterIdx() == 0) {
                        ToastUtils.showText(redefineGetString(R.string.novel_currently_latest_chapter));
                    }
                }
            } else {
                targetIndex++;
                toTargetPage();
            }
        } else {
            showSettingPanel();
        }
    }

    @Override
    public void gotoHomeTab() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Clears the task so home becomes the only screen, opens its tab 2 and closes the reader.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("user_fragment_tab", 2);
        startActivity(intent);
        finish();
    }

    private void showChapterList() {
        mDlSlide.openDrawer(GravityCompat.START);
    }

    private ReadSettingPanel panel;

    private void showSettingPanel() {
        // Replaces any open panel with a new one, fed with the top item, the book, the
        // paid-chapter flag and the download state; the download counts are applied after show.
        if (panel != null) {
            panel.dismiss(false);
        }
        panel = new ReadSettingPanel(this, mContext, anchor, mFloatWindowInfo, this);
        if (mLinearLayoutManager != null) {
            int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
            mTemporarilyInfo = adapter.getItemDataByIndex(firstIndex);
        }
        panel.setSubscriptionBtnStatus(mTemporarilyInfo);
        panel.setNovelInfo(mNovelInfo);
        panel.setSubscriptionStatus(setSubscriptionStatus());
        panel.setIsDownloadAll(isDownloadAll);
        panel.show();
        panel.setDownloadStatus(downloaded, total);
    }



    /**
     * 刷新列表，还原到相应的目标下标
     */
    private void recalculateSplitContentByChangeSize() {
        // Rebuilds every page after a size, spacing or page-mode change and tries to return the
        // reader to the text it showed. It records the top item's chapter, whether it was an ad
        // page, and its first up to 15 characters (only when over 5) as a fingerprint. It
        // re-splits 100 ms later and picks the new page containing that fingerprint.
        targetIndex = 1;
        int chapterId = 0;
        String content = "";
        boolean isFreeAd = false;
        boolean isBuy = true;
        if (mLinearLayoutManager != null && adapter != null) {
            int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
            //保存当前的信息
            ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(firstIndex);
            if (itemDataByIndex != null) {
                isFreeAd = (itemDataByIndex.getType() == 1);
                isBuy = itemDataByIndex.isBuy();
                chapterId = itemDataByIndex.getChapterId();
                // Example: a page starting "He opened the door slowly" stores "He opened the d";
                // after a larger font, the first new page of that chapter containing those
                // characters becomes the target.
                int contentLength = Math.min(itemDataByIndex.getContent().length(), 15);
                if (contentLength > 5) {
                    content = itemDataByIndex.getContent().substring(0, contentLength);
                }
            }
            ArrayList<ChapterItemDetail> adapterData = adapter.getData();
            for (int i = 0; i < adapterData.size(); i++) {
                if (adapterData.get(i) != null && adapterData.get(i).getType() == 1) {
                    if (i <= targetIndex) {
                        if (targetIndex - 1 > 0) {
                            targetIndex--;
                        }
                    }
                }
            }
        }
        contentTitle.setTextSize(mReadConfig.getTextSize());
        contentTv.setTextSize(mReadConfig.getTextSize());
        contentTv2.setTextSize(mReadConfig.getTextSize());
        contentTv.setLineSpacing(0,mReadConfig.getTextLineSpace());
        contentTv2.setLineSpacing(0,mReadConfig.getTextLineSpace());
        boolean finalIsFreeAd = isFreeAd;
        // Posted 100 ms later, so splitting measures the text views after the new size and spacing
        // set above.
        new Task(16, (task, what, objects) -> {//fill format
            int finalChapterId = Integer.parseInt(objects[0].toString());

            String finalContent = objects[1].toString();
            boolean isBuy1 = Boolean.parseBoolean(objects[2].toString());
            if (!CollectionUtils.isEmpty(mClassifyInfoIndexList)) {
                ArrayList<ChapterItemDetail> tempList = new ArrayList<>();
                int size = mClassifyInfoIndexList.size();
                for (int i = 0; i < size; i++) {
                    int chapterIdx = mClassifyInfoIndexList.get(i);
                    ChapterInfo mChapterInfo = mClassifyInfoList.get(chapterIdx);
                    if (mChapterInfo != null) {
                        // Free or bought chapters are split into pages; other chapters, and those
                        // with empty text, stay a single item carrying their status.
                        if (mChapterInfo.getAmount() == 0 || mChapterInfo.isBuy()) {
                            ArrayList<ChapterItemDetail> recommendTexts = splitContent(mChapterInfo.getNameModel(), mChapterInfo.getContentModel(), chapterIdx);
                            if (recommendTexts.size() == 0) {
                                tempList.add(buildChapterItem(mChapterInfo.getChapterIdx(), mChapterInfo.getLoadingStatus(), mChapterInfo.isBuy(), mChapterInfo.getAmount()));
                            } else {
                                tempList.addAll(recommendTexts);
                            }
                        } else {
                            tempList.add(buildChapterItem(mChapterInfo.getChapterIdx(), mChapterInfo.getLoadingStatus(), mChapterInfo.isBuy(), mChapterInfo.getAmount()));
                        }
                    }
                }
                // The saved chapter's first item becomes the target while the target is still 1. A
                // page containing the fingerprint overrides it and ends the search. A chapter id
                // of 0 means the reader was empty, and the target stays as it is.
                if (finalChapterId > 0) {
                    int size2 = tempList.size();
                    for (int i = 0; i < size2; i++) {
                        ChapterItemDetail itemDataByIndex1 = tempList.get(i);
                        if (itemDataByIndex1.getChapterId() == finalChapterId) {
                            if (targetIndex == 1) {
                                targetIndex = i;
                            }
                            if (!TextUtils.isEmpty(finalContent) && itemDataByIndex1.getContent().contains(finalContent)) {
                                targetIndex = i;
                                break;
                            }
                        }
                    }
                }
                adapter.setData(tempList);
            }
            // Clamps to the last item; an empty list gives -1, which toTargetPageWitchOutAnim
            // turns into 1.
            if (targetIndex >= adapter.getData().size()) {
                targetIndex = adapter.getData().size() - 1;
            }
            ChapterItemDetail chapterItemDetail = adapter.getItemDataByIndex(targetIndex);
            if (chapterItemDetail != null) {
                setFoot(chapterItemDetail);
                setTitle(chapterItemDetail);
                // When the chapter gets an ad page and the reader was on one, the target moves to
                // the ad: the chapter's first position plus its new page count minus 1, e.g. first
                // page at 4 with 6 items gives 9.
                if (handleBookAdToReadPage(chapterItemDetail.getChapterId()) && finalIsFreeAd) {
                    int targetChapterId = chapterItemDetail.getChapterId();
                    targetIndex++;
                    int positionByChapterId = adapter.getPositionByChapterId(targetChapterId);
                    if (positionByChapterId > 0) {
                        targetIndex = positionByChapterId + chapterItemDetail.getTotalPage() - 1;
                    }
                }
            }

            toTargetPageWitchOutAnim();
        }, chapterId, content, isBuy).postToUI(100);
    }

    private void recalculateSplitContentByChangeLanguage() {
        // Rebuilds all pages in the new language like the size variant, but keeps the top item's
        // position instead of matching text. When the top item was an ad page and the chapter gets
        // its ad page again, the target moves one further.
        targetIndex = 1;
        boolean b = false;
        if (mLinearLayoutManager != null && adapter != null) {
            targetIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
            b = adapter.getItemDataByIndex(targetIndex).getType() == 1;
            ArrayList<ChapterItemDetail> adapterData = adapter.getData();
            for (int i = 0; i < adapterData.size(); i++) {
                if (adapterData.get(i) != null && adapterData.get(i).getType() == 1) {
                    if (i <= targetIndex) {
                        if (targetIndex - 1 > 0) {
                            targetIndex--;
                        }
                    }
                }
            }
        }
        contentTitle.setTextSize(mReadConfig.getTextSize());
        contentTv.setTextSize(mReadConfig.getTextSize());
        contentTv2.setTextSize(mReadConfig.getTextSize());
        contentTv.setLineSpacing(0,mReadConfig.getTextLineSpace());
        contentTv2.setLineSpacing(0,mReadConfig.getTextLineSpace());
        boolean finalB = b;
        new Task(16, (task, what, objects) -> {//fill format
            if (!CollectionUtils.isEmpty(mClassifyInfoIndexList)) {
                ArrayList<ChapterItemDetail> tempList = new ArrayList<>();
                int size = mClassifyInfoIndexList.size();
                for (int i = 0; i < size; i++) {
                    int chapterIdx = mClassifyInfoIndexList.get(i);
                    ChapterInfo mChapterInfo = mClassifyInfoList.get(chapterIdx);
                    if (mChapterInfo != null) {
                        if (mChapterInfo.getAmount() == 0 || mChapterInfo.isBuy()) {
                            ArrayList<ChapterItemDetail> recommendTexts = splitContent(mChapterInfo.getNameModel(), mChapterInfo.getContentModel(), chapterIdx);
                            if (recommendTexts.size() == 0) {
                                tempList.add(buildChapterItem(mChapterInfo.getChapterIdx(), mChapterInfo.getLoadingStatus(), mChapterInfo.isBuy(), mChapterInfo.getAmount()));
                            } else {
                                tempList.addAll(recommendTexts);
                            }
                        } else {
                            tempList.add(buildChapterItem(mChapterInfo.getChapterIdx(), mChapterInfo.getLoadingStatus(), mChapterInfo.isBuy(), mChapterInfo.getAmount()));
                        }
                    }
                }
                adapter.setData(tempList);
            }
            if (targetIndex >= adapter.getData().size()) {
                targetIndex = adapter.getData().size() - 1;
            }
            ChapterItemDetail chapterItemDetail = adapter.getItemDataByIndex(targetIndex);
            if (chapterItemDetail != null) {
                setTitle(chapterItemDetail);
                setFoot(chapterItemDetail);
                if (handleBookAdToReadPage(chapterItemDetail.getChapterId()) && finalB) {
                    targetIndex++;
                }
            }
            toTargetPageWitchOutAnim();
        }).postToUI(100);
    }

    /**
     * targetIndex is a one-shot scroll target: the jump helpers consume it and reset it to 1, and
     * -1 marks an unusable target. targetPageNum is a 1-based page of mChapterId from the launch
     * intent or a reload, cleared after use.
     */
    private int targetIndex = 1, targetPageNum;

    private void toTargetPage() {
        // Smooth-scrolls to targetIndex, treating -1 as 0.
        if (mLinearLayoutManager != null) {
            LogUtil.d(TAG, "toTargetPage-->targetIndex:" + (targetIndex == -1 ? 1 : targetIndex));
            mLinearLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), targetIndex == -1 ? 0 : targetIndex);
            targetIndex = 1;
        }
    }

    private void toTargetPageWitchOutAnim() {
        // Jumps without animation, treating -1 as 1; like toTargetPage it resets targetIndex to 1
        // afterwards.
        if (mLinearLayoutManager != null) {
            LogUtil.d(TAG, "toTargetPageWitchOutAnim-->targetIndex:" + (targetIndex == -1 ? 1 : targetIndex));
            readAdapterMoveToPosition(targetIndex == -1 ? 1 : targetIndex);
            targetIndex = 1;
        }
    }

    private void readAdapterMoveToPosition(int index) {
        // Puts the item at the reader's leading edge; nothing happens before the layout manager
        // exists.
        if (mLinearLayoutManager != null) {
            mLinearLayoutManager.scrollToPositionWithOffset(index, 0);
        }
    }

    //设置屏幕亮度
    public void changeAppBrightness(int value) {
        // -1 hands brightness back to the system setting. Other values are a 0-255 level, raised
        // to at least 1 and scaled to 0-1, so 128 gives about 0.50 and 0 gives 1/255.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (value == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (value <= 0) {
                value = 1;
            }
            lp.screenBrightness = value / 255f;
        }
        window.setAttributes(lp);
    }

    @Override
    public void toDetail() {
        // The English build uses the first detail screen and other builds the V2 screen. Only the
        // V2 path reports a detail event, and only when it returns to an existing detail screen.
        if (AppConfig.isEnglishVersion()){
            // When the screen below in ActivityStack is already the detail screen, finishing
            // returns to it instead of opening another.
            if(ActivityStack.getPrevious(this) instanceof BookDetailActivity){
                finish();
            } else {
                Intent intent = new Intent(this, BookDetailActivity.class);
                intent.putExtra("detail_info", mNovelInfo);
                startActivity(intent);
            }
        } else {
            if (ActivityStack.getPrevious(this) instanceof BookDetailV2Activity){
                eventDetail(mNovelInfo.getNovelID(),"novelContentMore", 0);
                finish();
            } else {
                Intent intent = new Intent(this, BookDetailV2Activity.class);
                intent.putExtra("detail_info", mNovelInfo);
                intent.putExtra("source", "novelContentMore");
                startActivity(intent);
            }
        }
    }

    //region ---------------------------------设置面板操作处理---------------------------------------------


    @Override
    public void catalogue() {
        // Closes the settings panel, which must already exist, and opens the chapter drawer.
        panel.dismiss(false);
        showChapterList();
    }

    @Override
    public void onPageModeChanged(int model) {
        // The model goes straight to setPageSlideStyle as the orientation, then all pages are
        // re-split for the new view shape.
        mReadConfig.setPageModel(model);
        setPageSlideStyle(model);
        recalculateSplitContentByChangeSize();
    }

    @Override
    public void onFontSizeChanged(int fontSize) {

        // A new text size changes lines per page, so every chapter in the window is split again.
        mReadConfig.setTextSize(fontSize);
        recalculateSplitContentByChangeSize();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onLanguageChanged(LangTypeEnum langTypeEnum) {
        // mContext becomes a context wrapped for the chosen language, and redefineGetString, the
        // drawer adapter and the reader adapter all use it; the config records the language used
        // when splitting.
        mContext = LangManager.instance().attachBaseContext(this);
        mReadConfig.setLanguageType(langTypeEnum);
        recalculateSplitContentByChangeLanguage();
        if (mDrawerChapterAdapter != null) {
            mDrawerChapterAdapter.setContext(mContext);
        }
        if (adapter != null) {
            adapter.updateContext(mContext);
        }
    }

    @Override
    public void onLightLevelChanged(int LightLevel) {
        // Only stores the level in the config; bindPageConfig applies a stored level when the
        // screen is built.
        mReadConfig.setLightLevel(LightLevel);
    }

    @Override
    public void onThemeChanged(ReadTheme readTheme) {

        // Pushes the theme to the config, the page adapter, the window and header colours, and the
        // drawer, which reads dark mode from the config.
        mReadConfig.setReadTheme(readTheme);
        adapter.setConfig(mReadConfig , true);
        applyTheme(readTheme);
        setDrawerInfoAndState();
        if (mDrawerChapterAdapter != null) {
            mDrawerChapterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChapterChangerContent(int itemMoveIndex) {
        // Moves to a page of the current chapter. firstIndex minus the top item's page index is
        // the position just before the chapter's page 1, so itemMoveIndex acts as a 1-based page.
        // Example: position 12 showing page 5 gives base 7, and page 2 is position 9.
        if (mLinearLayoutManager != null) {
            int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
            ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(firstIndex);
            int targetIndex = itemDataByIndex == null ? (itemMoveIndex) : (itemMoveIndex + (firstIndex - itemDataByIndex.getPageIndex()));
            readAdapterMoveToPosition(targetIndex);
            this.targetIndex = 1;
        }
    }

    @Override
    public void onChapterChange(int location, int direction) {
        // Ignored while a smooth scroll runs, so positions are never read mid-animation.
        if (mLinearLayoutManager != null && mLinearLayoutManager.isSmoothScrolling()) {
            LogUtil.d(TAG, "---------正在滚动");
            return;
        }
        // For the previous chapter, firstIndex minus the page index is that chapter's last item.
        // If that item is a bought page, stepping back by its page index minus 1 reaches its page
        // 1. Example: position 12 on page 5 gives 7; if 7 is page 6, 7 - 6 + 1 = 2. An unbought
        // item stays as it is, and negative targets become 0.
        if (direction == -1) {
            isChangeChapter = true;
            if (mLinearLayoutManager != null) {
                int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
                LogUtil.d(TAG, "---------firstIndex = " + firstIndex);
                ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(firstIndex);
                int targetIndex = 0;
                if (itemDataByIndex != null) {
                    LogUtil.d(TAG, "---------detail = null");
                    targetIndex = firstIndex - itemDataByIndex.getPageIndex();
                    ChapterItemDetail itemDataByIndex4Cur = adapter.getItemDataByIndex(targetIndex);
                    if (itemDataByIndex4Cur != null && itemDataByIndex4Cur.isBuy()) {
                        targetIndex = targetIndex - itemDataByIndex4Cur.getPageIndex() + 1;
                    }
                }

                readAdapterMoveToPosition(Math.max(targetIndex, 0));
                LogUtil.d(TAG, "---------上一章-需要跳转的下标--" + targetIndex);
                this.targetIndex = 1;
                if (itemDataByIndex != null && getChapterInfo(itemDataByIndex.getChapterId() , true).getPreviousChapterIdx() == 0) {
                    ToastUtils.showText(redefineGetString(R.string.novel_currently_first_chapter));
                }
            }
        } else {//下一章-直接到下章的阅读页第一页
            // For the next chapter, firstIndex - pageIndex + totalPage is the current chapter's
            // last page, and the jump goes one past it. Example: position 12 on page 5 of 8 gives
            // 15, so position 16 is the next chapter's first item. When that last page is the
            // final item, one more is added.
            if (mLinearLayoutManager != null) {
                int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
                ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(firstIndex);
                int targetIndex = 1;
                if (itemDataByIndex != null) {

                    targetIndex = firstIndex - itemDataByIndex.getPageIndex() + itemDataByIndex.getTotalPage();
                    if (targetIndex + 1 >= adapter.getItemCount()){
                        targetIndex = targetIndex + 1;
                    }
                }
                readAdapterMoveToPosition(targetIndex + 1);
                LogUtil.d(TAG, "---------下一章-需要跳转的下标--" + targetIndex);
                this.targetIndex = 1;
                if (itemDataByIndex != null && getChapterInfo(itemDataByIndex.getChapterId() , true).getNextChapterIdx() == 0) {
                    ToastUtils.showText(redefineGetString(R.string.novel_currently_latest_chapter));
                }
            }
        }
    }

    /**
     * 下载全部章节
     */
    @Override
    public void onDownloadAll() {
        // Applies only to a published book. It returns when the download helper already holds this
        // novel, or when saved progress is 100 percent, e.g. 40 of 40. 39 of 40 (97), or 0 of 0
        // (NaN cast to 0), goes on to the download dialog.
        if (mNovelInfo != null && mNovelInfo.isPublished()) {
            if (SaveNeedDownloadHelp.getInstance().mNovelId == mNovelId) {
                return;
            } else {
                if ((int) (((double) downloaded / total) * 100) == 100) {
                    return;
                }
                downloadAllChapters();
            }
        } else {
            ToastUtils.showText(redefineGetString(R.string.novel_off_shelf));
        }
    }

    @Override
    public void onSetTextLineSpace(float lineSpacingExtraValue) {
        mReadConfig.setTextLineSpace(lineSpacingExtraValue);
        recalculateSplitContentByChangeSize();
    }

    @Override
    public synchronized void onBackPressed() {
        // Back first closes an open drawer; only a press with the drawer closed leaves the screen.
        boolean isDrawerOpen = mDlSlide.isDrawerOpen(Gravity.START);
        if (isDrawerOpen) {
            mDlSlide.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    //endregion


    //region ---------------------------------全部章节操作处理---------------------------------------------

    private void downloadAllChapters() {
        // Confirming the dialog starts the whole-book download. For a book not yet in favorites it
        // calls collect(1), which starts the download after the favorite request either succeeds
        // or fails. Otherwise the download starts at once.
        DownLoadBookDialog downLoadBookDialog = DownLoadBookDialog.Companion.newInstance();
        downLoadBookDialog.setListener(() -> {
            if (mNovelInfo != null && !mNovelInfo.isFavorite()) {
                collect(1);
                downLoadBookDialog.dismissDialog();
            } else {
                ToastUtils.showText(redefineGetString(R.string.novel_downloading));
                SaveNeedDownloadHelp.getInstance().getNovelChapter(mNovelInfo.getNovelID());
                isDownload3Chapter = false;
                downLoadBookDialog.dismissDialog();
            }
        });
        downLoadBookDialog.showDialogStateLoss(getSupportFragmentManager());
    }

    //endregion
    //region ---------------------------------设置页面主题---------------------------------------------
    private BaseTextView contentTitle;
    private BaseTextView topTitleTv;
    private BaseTextView contentTv, contentTv2;

    private void applyTheme(ReadTheme readTheme) {
        // The window background and the header, clock, battery bar and footer colours come from
        // the theme.
        getWindow().setBackgroundDrawableResource(readTheme.bgColor);
        int textColor = getResources().getColor(readTheme.textColor);
        topTitleTv.setTextColor(textColor);
        timeTv.setTextColor(textColor);
        batteryLevelView.setBackgroundColor(textColor);
        pageNumberTv.setTextColor(textColor);

    }

    //endregion
    //region ---------------------------------数据回收处理---------------------------------------------
    private void reload(ChapterInfo chapterInfo) {
        // Restarts the reading window at a chapter picked in the drawer, clearing the adapter and
        // window. With a previous chapter, whose placeholder will take item 0, the target becomes
        // item 1 and page 1; otherwise item 0. A loading item is inserted before the request.
        // mUpOrDown true with mLoadChapterInfo cleared makes onChapterSuccess use the
        // freshness-checked cache read.
        if (adapter != null) {
            adapter.clear();
        }
        mClassifyInfoList.clear();
        mClassifyInfoIndexList.clear();
        mChapterId = chapterInfo.getChapterIdx();
        targetPageNum = 0;
        targetIndex = 0;
        mTemporaryChapterId = 0;
        if (chapterInfo.getPreviousChapterIdx() != 0) {//新增上一章的章节，默认至第二个条目
            targetPageNum = 1;
            targetIndex = 1;
        }
        mUpOrDown = true;
        mLoadChapterInfo = null;
        toTargetPageWitchOutAnim();
        requestChapterDetail(0, chapterInfo.getChapterIdx(), true);
    }

    //保留当前页码重新加载章节
    private void reload(ChapterInfo chapterInfo, int targetPageNum) {
        // Same restart, but keeping a page: targetPageNum becomes targetPageNum + 1 only when a
        // previous chapter exists, and the download uses it as a 1-based page, e.g. 0-based page 2
        // becomes page 3 at position 3. Without a previous chapter the reader opens at page 1.
        if (adapter != null) {
            adapter.clear();
        }
        mClassifyInfoList.clear();
        mClassifyInfoIndexList.clear();
        mChapterId = chapterInfo.getChapterIdx();
        this.targetPageNum = 0;
        targetIndex = 0;
        mTemporaryChapterId = 0;
        if (chapterInfo.getPreviousChapterIdx() != 0) {//新增上一章的章节，默认至第二个条目
            this.targetPageNum = targetPageNum + 1;
            targetIndex = 1;
        }
        mUpOrDown = true;
        mLoadChapterInfo = null;
        toTargetPageWitchOutAnim();
        requestChapterDetail(0, chapterInfo.getChapterIdx(), true);
    }

    //endregion
    //region ---------------------------------从所有的章节列表获取数据---------------------------------------------
    private ChapterInfo getPreOrNextChapterInfo(int chapterId, int preOrNext) {
        // preOrNext 0 gives the previous catalogue entry, 1 the next, anything else null. Null
        // also results when the neighbour id is not in the catalogue. chapterId itself must be in
        // the catalogue, or the catalogue must be empty.
        ChapterInfo chapterInfo = getChapterInfo(chapterId , false);
        return preOrNext == 0 ? getChapterInfo(chapterInfo.getPreviousChapterIdx() , false)
                :
                preOrNext == 1 ? getChapterInfo(chapterInfo.getNextChapterIdx() , false)
                        : null;
    }

    public synchronized ChapterInfo getChapterInfo(int chapterId ,boolean isSystemCreate) {
        // Looks a chapter up in the catalogue by id. An empty catalogue gives a fresh placeholder
        // that is not stored. A missing id gives null unless isSystemCreate is set. In that case
        // an unpublished placeholder is added, named and filled with the not-published text, and
        // linked to its neighbours.
        if (chapterInfos == null || chapterInfos.size() == 0) {
            return ChapterInfo.buildChapterInfoWith(chapterId, NovelConfig.NOVEL_CHAPTER_STATUS_NONE);
        }
        for (ChapterInfo chapterInfo : chapterInfos) {
            if (chapterInfo.getChapterIdx() == chapterId) {
                return chapterInfo;
            }
        }
        if (!isSystemCreate) {//章节列表里没有该章节且不需要构造时返回空
            return null;
        }
        ChapterInfo chapterInfo = ChapterInfo.buildChapterInfoWith(chapterId, NovelConfig.NOVEL_CHAPTER_STATUS_OFF_SHELF);
        chapterInfo.setName(MultiLanguageString.buildMultiLanguageByString(redefineGetString(R.string.novel_chapter_not_published)));
        chapterInfo.setContent(MultiLanguageString.buildMultiLanguageByString(redefineGetString(R.string.novel_chapter_not_published)));
        chapterInfo.setIsPublished(0);
        chapterInfos.add(chapterInfo);
        // Sorting reorders the whole catalogue by ascending id; e.g. inserting 15 into [10, 20]
        // gives [10, 15, 20], with previous 10 and next 20 for the new entry.
        Collections.sort(chapterInfos, (chapterInfo1, chapterInfo2) -> chapterInfo1.getChapterIdx() - chapterInfo2.getChapterIdx());
        int chapterIndex = 0;
        final int size = chapterInfos.size();
        for (int i = 0; i < size; i++) {
            if (chapterInfos.get(i).getChapterIdx() == chapterId){
                chapterIndex = i;
                break;
            }
        }
        // At either end the index is -1 or size, which throws IndexOutOfBoundsException; the
        // exception is caught and that neighbour stays unset.
        final int lastChapterIdx = chapterIndex - 1;
        try {
            ChapterInfo lastChapter = chapterInfos.get(lastChapterIdx);
            if (lastChapter != null) {
                chapterInfos.get(chapterIndex).setPreviousChapterIdx(lastChapter.getChapterIdx());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        final int nextChapterIdx = chapterIndex + 1;
        try {
            ChapterInfo nextChapter = chapterInfos.get(nextChapterIdx);
            if (nextChapter != null) {
                chapterInfos.get(chapterIndex).setNextChapterIdx(nextChapter.getChapterIdx());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return chapterInfo;
    }

    /**
     * 更改原列表缓存数据
     * @param chapterInfo
     * @return
     */
    public boolean replaceChapterInfo(ChapterInfo chapterInfo) {
        // Merges the response into the first catalogue entry with the same id through
        // updatePortionInfo; false when the catalogue is empty or has no such id.
        boolean isReplace = false;
        if (chapterInfos == null || chapterInfos.size() == 0) {
            return isReplace;
        }
        final int size = chapterInfos.size();
        for (int i = 0; i < size; i++) {
            if (chapterInfos.get(i).getChapterIdx() == chapterInfo.getChapterIdx()) {
                isReplace = true;
                chapterInfos.get(i).updatePortionInfo(chapterInfo);
                return isReplace;
            }
        }

        return isReplace;
    }

    //判断是否有收费章节 true收费章节
    public boolean setSubscriptionStatus() {
        // True as soon as one catalogue chapter is priced and unbought; false for an empty
        // catalogue.
        boolean isBuy = false;
        for (ChapterInfo chapterInfo : chapterInfos) {
            if (!chapterInfo.isBuy() && chapterInfo.getAmount() > 0) {
                isBuy = true;
                return isBuy;
            }
        }
        return isBuy;
    }


    public void downloadNovelProgress(boolean isDownload) {
        // true registers the shared progress listener. false removes it and, unless a book detail
        // screen remains in the stack, pauses and drops this book's download task; a null
        // mNovelInfo pauses id 0.
        if (isDownload) {
            SaveNeedDownloadHelp.getInstance().addListener(listener);
        } else {
            SaveNeedDownloadHelp.getInstance().removeListener(listener);
            if (!ActivityStack.isExist(AppConfig.isEnglishVersion() ? BookDetailActivity.class : BookDetailV2Activity.class)) {
                SaveNeedDownloadHelp.getInstance().pauseTask(mNovelInfo != null ? mNovelInfo.getNovelID() : 0);
                SaveNeedDownloadHelp.getInstance().removeCurrentTask();
            }
        }

    }


    private void requestChapterList(boolean isInitData ,boolean isReverse, boolean isUpOrDown, boolean isDownload3and4, onAllChapterListener allChapterListener ) {
        // Fetches the whole catalogue in one request (offset 0, 99999 items) in the given order.
        // Success replaces the catalogue and saves it to the database, and a book no longer public
        // gets an uncancelable dialog that closes the screen. Other failures with an empty
        // catalogue show state 2. 200 ms later they also show the back button and set the loading
        // flag for the next try.
        getBookData().requestBookChapterList(this, mNovelInfo == null ? mNovelId : mNovelInfo.getNovelID(), 0, 99999, 0, isReverse, isUpOrDown, isNeedShowLoading, new BookData.IBookCatalogListener() {
            @Override
            public void onSuccess(ArrayList<ChapterInfo> chapterList, boolean isReversal, int cursor) {
                dealAllChapters(chapterList , isUpOrDown, isInitData , false);
                if (allChapterListener != null) {
                    allChapterListener.onAllChapterSuccess();
                }
            }

            @Override
            public void onFailed(int result, String msg) {

                if (allChapterListener != null) {
                    allChapterListener.onAllChapterFail();
                }

                if (result == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
                    setPublishedNovel();
                    String warm = redefineGetString(R.string.novel_off_shelf);
                    DialogHint.make(DialogConfig.Type.UnCancelable, ReadActivity.this, warm,
                            R.string.confirm, new HintAction() {
                                @Override
                                public void onAction() {
                                    finish();
                                }
                            }).show();
                    ToastUtils.showText(redefineGetString(R.string.novel_off_shelf));
                } else {
                    if (chapterInfos == null || chapterInfos.size() == 0) {
                        stateFrameLayout.setState(2);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                isNeedShowLoading = true;
                                mBackIv.setVisibility(View.VISIBLE);
                            }
                        }, 200);
                    }

                    if (mPullToRefreshRecyclerView != null) {
                        mPullToRefreshRecyclerView.onRefreshComplete();
                    }
                }
            }
        });
    }

    public void dealAllChapters(ArrayList<ChapterInfo> chapterList, boolean isUpOrDown, boolean isInitData, boolean isDb) {
        // Installs a new catalogue. It sorts the list when isReverse is false and fills a missing
        // chapter count. It refreshes the drawer and, on initial data, starts the first chapter
        // load. Finally it either saves the list (network) or rebuilds the current chapter
        // (database).
        mBackIv.setVisibility(View.GONE);
        requestChapterListTime = System.currentTimeMillis();
        // rankChapter with true sorts by descending id.
        if (!isReverse) {
            rankChapter(chapterList, true);
        }
        if (mNovelInfo != null) {
            if(mNovelInfo.getChapterCount() <= 0 && !CollectionUtils.isEmpty(chapterList)) {
                mNovelInfo.setChapterCount(chapterList.size());
            }
        }
        // isUpOrDown only chooses between addAll at index 0 and at the end; right after clear,
        // both give the same list.
        chapterInfos.clear();
        if(isUpOrDown) {
            chapterInfos.addAll(0 ,chapterList);
        }else {
            chapterInfos.addAll(chapterList);
        }

        // On the first call the drawer marks and scrolls to the chapter at the top of the reader;
        // an empty reader gives id 0, index -1, and the drawer does not scroll.
        if (isFirst){
            int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
            ChapterItemDetail itemData = this.adapter.getItemDataByIndex(firstIndex);
            int currentChapterId = (itemData != null ? itemData.getChapterId() : 0);
            int index = -1, position = -1;
            for (ChapterInfo info : chapterInfos) {
                position++;
                if (info.getChapterIdx() == currentChapterId) {
                    info.setCurrentChapter(true);
                    index = position;
                } else {
                    info.setCurrentChapter(false);
                }
            }
            if (mDrawerChapterAdapter != null) {
                mDrawerChapterAdapter.setNewInstance(chapterInfos);
                mDrawerChapterAdapter.notifyDataSetChanged();
            }
            moveToPosition(index);
            isFirst = false;
        } else {
            if (mDrawerChapterAdapter != null) {
                mDrawerChapterAdapter.setNewInstance(chapterInfos);
                mDrawerChapterAdapter.notifyDataSetChanged();
            }
        }
        if (mPullToRefreshRecyclerView != null) {
            mPullToRefreshRecyclerView.onRefreshComplete();
        }

        // Initial load. With no book info or an empty window, as after an id-only launch, the book
        // detail is fetched first. Otherwise the window holds the chapter from the intent, and
        // valueAt(0), the smallest id in the window, is requested.
        if (isInitData){
            if (mNovelInfo == null || CollectionUtils.isEmpty(mClassifyInfoList)) {
                requestBookDetail();
            } else {
                ChapterInfo firstChapterInfo = mClassifyInfoList.valueAt(0);
                if (firstChapterInfo != null){
                    requestChapterDetail(0, firstChapterInfo.getChapterIdx(), true);
                }
            }
            this.isInitData = false;
        }



        // Network lists are saved to the database for the next start.
        if (!isDb) {
            DbDao dbDao = getDbDao();
            dbDao.updateChapterList(mNovelInfo == null ? mNovelId : mNovelInfo.getNovelID(), chapterList);
        } else {//防止后台解析的数据，与数据库内数据产生时间差
            reloadCurrentChapter();
        }
        stateFrameLayout.setState(4);
    }

    public void reloadCurrentChapter() {

        // Runs 300 ms later and rebuilds the window around the current chapter from its existing
        // page items after a catalogue update. The window shrinks to that one chapter, and an
        // unpublished chapter becomes a single off-shelf item. Neighbours and following chapters
        // are preloaded again, and the cached file is checked for freshness. Nothing changes while
        // nothing has been shown yet.
        new Task(18, (task, what, objects) -> {
            if (isFinishing()) return;
            if (adapter == null || adapter.getData().size() <= 0 || mTemporarilyInfo==null) {
                return;
            }
            if (mLinearLayoutManager == null) {
                return;
            }
            mLinearLayoutManager.findFirstVisibleItemPosition();
            mTemporaryChapterId = 0;
            // The current chapter is the one last seen on top, or the launch chapter when none has
            // been seen.
            int chapterId = currentReadChapterInfo == null ? mChapterId : currentReadChapterInfo.getChapterIdx();
            final ChapterInfo lastInfoInCurrentList = getChapterInfo(chapterId ,true);
            if (lastInfoInCurrentList == null)
                return;
            ArrayList<ChapterItemDetail> itemDetails = adapter.getChapterItems(chapterId);
            if (CollectionUtils.isEmpty(itemDetails) || CollectionUtils.isEmpty(mClassifyInfoList)) {
                return;
            }
           MultiLanguageString content = mClassifyInfoList.get(chapterId).getContentModel();
            if (content == null) {
                return;
            }
            //以下操作处理为章节     小说列表已经改变，这时获取数据安全性不可信。故清空本地缓存处理
            mClassifyInfoList.clear();
            mClassifyInfoIndexList.clear();

            if (!lastInfoInCurrentList.isPublished()) {//检查此章节是否下架
                final ChapterItemDetail newItem = buildChapterItem(lastInfoInCurrentList.getChapterIdx(), NovelConfig.NOVEL_CHAPTER_STATUS_OFF_SHELF);
                itemDetails.clear();
                itemDetails.add(newItem);
            } else {
                lastInfoInCurrentList.setContent(content);
            }
            if (adapter != null) {
                adapter.clear();
            }
            mChapterId = chapterId;
            targetPageNum = 0;
            targetIndex = 0;
            mTemporaryChapterId = 0;
            if (lastInfoInCurrentList.getPreviousChapterIdx() != 0) {//新增上一章的章节，默认至第二个条目
                targetPageNum = 1;
                targetIndex = 1;
            }
            mClassifyInfoIndexList.add(lastInfoInCurrentList.getChapterIdx());
            mClassifyInfoList.append(chapterId ,lastInfoInCurrentList);
            adapter.setData(itemDetails);
            preloadAdapterItem(lastInfoInCurrentList);
            // The second argument is the next chapter's id, so preloading starts from there.
            dealReadAdapterSize(adapter.getItemCount() , lastInfoInCurrentList.getNextChapterIdx());
            dealFileLastModifiedThanCurrentUpdateTime(lastInfoInCurrentList);
        }).postToUI(300);
    }


    private void rankChapter(List<ChapterInfo> chapterList, boolean isReverse) {
        // Sorts by chapter id, descending when isReverse is true and ascending otherwise; equal
        // ids compare as 0, and unequal ones return -1 or 1 rather than the difference.
        Collections.sort(chapterList, new Comparator<ChapterInfo>() {
            @Override
            public int compare(ChapterInfo o1, ChapterInfo o2) {
                if (o1.getChapterIdx() - o2.getChapterIdx() != 0) {
                    if (isReverse) {
                        return o1.getChapterIdx() - o2.getChapterIdx() > 0 ? -1 : 1;
                    } else {
                        return o1.getChapterIdx() - o2.getChapterIdx() > 0 ? 1 : -1;
                    }
                }
                return 0;
            }
        });
    }


    private void requestBuyChapter(final int chapterIdx, final SaleInfo.CountItem countInfo, boolean isAutoBuy) {
        // Buys countInfo.getCount() chapters starting at chapterIdx. On success it stores the
        // auto-buy choice. For buyAll 0 or 1 it adds the book to favorites if needed and reloads
        // the current chapter if that was the one bought. It also resets the footer to page 1,
        // refreshes the catalogue and reloads the reader at the user's page. Failures are ignored.
        getBookData().requestBuyChapter(this, mNovelInfo == null ? mNovelId : mNovelInfo.getNovelID(), chapterIdx, countInfo.getCount(), isAutoBuy ? 1 : 0, new BookData.IBuyChapterListener() {
            @Override
            public void onSuccess(int autoBuy, int buyAll) {
                BaseConfig.user().setAutoBuy(autoBuy);
                if (buyAll == 0 || buyAll == 1) {
                    if (!mNovelInfo.isFavorite()) {
                        collect(2);
                    }
                    if (mTemporarilyInfo != null){
                        if (mTemporarilyInfo.getChapterId() == chapterIdx && !mTemporarilyInfo.isBuy()){//询问的当前章节 调用接口
                            requestChapterDetail(chapterIdx);
                        }
                    }
                    if (mTemporarilyInfo != null) {
                        mTemporarilyInfo.setPageIndex(1);
                        setFoot(mTemporarilyInfo);
                    }
                    requestChapterList(isInitData, isReverse,false, false, new onAllChapterListener() {
                        @Override
                        public void onAllChapterSuccess() {
                            // pagerNum is the top item's page minus 1, so reload restores the same
                            // page; e.g. page 4 gives 3, which becomes page 4 again when a
                            // previous chapter exists.
                            int currentChapterId = currentReadChapterInfo == null ? chapterIdx
                                    : currentReadChapterInfo.getChapterIdx();
                            ChapterInfo curLastInfo = getChapterInfo(currentChapterId ,true);
                            int pagerNum = 0;
                            if (mLinearLayoutManager != null && adapter != null) {
                                int firstIndex = mLinearLayoutManager.findFirstVisibleItemPosition();
                                ChapterItemDetail itemData = adapter.getItemDataByIndex(firstIndex);
                                if (itemData != null) {
                                    pagerNum = itemData.getPageIndex() - 1;
                                    mChapterId = itemData.getChapterId();
                                }
                            }
                            reload(curLastInfo, Math.max(pagerNum,0));
                        }

                        @Override
                        public void onAllChapterFail() {

                        }
                    });
                }
            }


            @Override
            public void onFailed(int resultCode, String msg) {

            }
        });
    }

    private void requestBookDetail() {
        // Needs positive ids. A book cached in the database is shown at once and its chapter
        // requested, and the network result then refreshes and saves the book. The chapter is
        // requested there only if the cache had none. On failure, a book no longer public closes
        // the screen through a dialog; otherwise, without a cached book, a failed item is shown
        // that onReload can retry.
        if (mNovelId <= 0 || mChapterId <= 0) {
            return;
        }
        mNovelInfo = getDbDao().getNovelInfo(mNovelId);
        if (mNovelInfo != null) {
            isNovelInfoInDb = true;
            stateFrameLayout.setState(4);
            requestChapterDetail(0, mChapterId, true);
        } else {
            stateFrameLayout.setState(1);
        }
        getBookData().requestBookDetail(this, mNovelId, false, new BookData.IBookDetailListener() {
            @Override
            public void onSuccess(NovelInfo novelInfo, List<NovelInfo> recommendList) {
                stateFrameLayout.setState(4);
                mNovelInfo = novelInfo;
                mNovelInfo.setReadTime(TimeFormat.getServerTimeByLocal());
                mNovelInfo.setLastReadUpdateChapterId(novelInfo.getLastUpChapterIdx());
                getDbDao().updateNovelRecordInfo(mNovelInfo, true);
                if (!isNovelInfoInDb) {
                    requestChapterDetail(0, mChapterId, true);
                }
            }

            @Override
            public void onFailed(int resultCode, String msg) {
                if (resultCode == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
                    setPublishedNovel();
                    String warm = redefineGetString(R.string.novel_off_shelf);
                    DialogHint.make(DialogConfig.Type.UnCancelable, ReadActivity.this, warm,
                            R.string.confirm, new HintAction() {
                                @Override
                                public void onAction() {
                                    finish();
                                }
                            }).show();
                    ToastUtils.showText(redefineGetString(R.string.novel_off_shelf));
                } else {
                    if (!isNovelInfoInDb) {
                        stateFrameLayout.setState(4);
                        adapter.insertData(0, buildChapterItem(mChapterId, NovelConfig.NOVEL_CHAPTER_STATUS_FAILED));
                    }
                }
            }
        });

    }

    private void collect(final int action) {

        // Toggles the favorite state on the server, then mirrors it in the database. Action 1
        // (download) starts the whole-book download on success or failure alike, while action 2
        // (purchase) only shows a toast on success. Adding a favorite also reports an event tagged
        // with the action.
        if (mNovelInfo == null) {
            return;
        }
        final boolean isCollect = mNovelInfo.isFavorite();
        getBookData().bookCollect(this, mNovelInfo.getNovelID(), mNovelInfo.getLastUpChapterIdx(), !isCollect, new BookData.IRequestCollectListener() {
            @Override
            public void onSuccess() {
                mNovelInfo.setFavorite(!isCollect);
                if (mNovelInfo.isFavorite()) {
                    getDbDao().addCollection(mNovelInfo);
                    eventCollect(mNovelInfo.getNovelID(), action);
                } else {
                    getDbDao().delCollection(mNovelInfo.getNovelID());
                }
                if (action == 1) {
                    ToastUtils.showText(redefineGetString(R.string.novel_add_book_start_download));
                    SaveNeedDownloadHelp.getInstance().getNovelChapter(mNovelInfo.getNovelID());
                } else if (action == 2){
                    ToastUtils.showText(redefineGetString(R.string.chapter_subscription_and_collection));
                }
            }

            @Override
            public void onFailed(int resultCode, String msg) {
                if (action == 1) {
                    ToastUtils.showText(redefineGetString(R.string.novel_downloading));
                    SaveNeedDownloadHelp.getInstance().getNovelChapter(mNovelInfo.getNovelID());
                }
                if (resultCode == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
                    setPublishedNovel();
                    String warm = redefineGetString(R.string.novel_off_shelf);
                    DialogHint.make(DialogConfig.Type.UnCancelable, ReadActivity.this, warm,
                            R.string.confirm, new HintAction() {
                                @Override
                                public void onAction() {
                                    finish();
                                }
                            }).show();
                    ToastUtils.showText(redefineGetString(R.string.novel_off_shelf));
                }

            }
        });

    }

    public void requestChapters() {
        LogUtil.e("----------超过了30分钟----------");
        // Refreshes the catalogue with the current flags.
        requestChapterList(isInitData ,isReverse,false,false,null);
    }

    //endregion

    //region db
    private DbDao mDbDao;

    public DbDao getDbDao() {
        if (mDbDao == null) {
            // Lazily created with the application context rather than the activity.
            mDbDao = new DbDao(BaseApplication.getContext());
        }
        return mDbDao;
    }

    public void setPublishedNovel() {
        // Marks the current book as not published (isPublished 0) and saves that to the database.
        if (mNovelInfo == null){
            return;
        }
        mNovelInfo.setIsPublished(0);
        getDbDao().updateNovelRecordInfo(mNovelInfo , true);
    }

    //endregion

    public interface onAllChapterListener{
        /**
         * Callback for requestChapterList; the purchase flow uses it to reload the reader once the
         * catalogue has been refreshed.
         */
        void onAllChapterSuccess();
        void onAllChapterFail();
    }
    //region ---------------------------------统计---------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        // Saves the top item as reading progress whenever the screen is paused.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            ChapterItemDetail itemDataByIndex = adapter.getItemDataByIndex(firstIndex);
            if (itemDataByIndex != null) {
                synchReadInfo(itemDataByIndex, getChapterInfo(itemDataByIndex.getChapterId() ,false));
            }
        }
    }

    @Override
    public Map<String, Object> getTrackProperties() {
        // Builds analytics properties from snapshots of the book, its id and the current item.
        // Book fields give names from the tw value, falling back to cn, or only the id when just
        // that is known. A chapter map is added for content items, or an ad flag for ad items.
        // Returns null when nothing is known.
        NovelInfo novelInfo = mNovelInfo;
        int mNovelId = this.mNovelId;
        ChapterItemDetail detail = mTemporarilyInfo;
        Map<String, Object> jsonObject = null;
        if (novelInfo != null) {
            jsonObject = new HashMap<>();
            jsonObject.put("id", novelInfo.getNovelID());
            MultiLanguageString nameModel = novelInfo.getNameModel();
            String name = "";
            if (nameModel != null) {
                if (!TextUtils.isEmpty(nameModel.tw)) {
                    name = nameModel.tw;
                } else {
                    name = nameModel.cn;
                }
            }
            jsonObject.put("name", name == null ? "" : name.trim());
            jsonObject.put("author", novelInfo.getAuthor() == null ? "" : novelInfo.getAuthor().trim());
            jsonObject.put("favorite", novelInfo.isFavorite() ? 1 : 0);
            jsonObject.put("classifyID", novelInfo.getClassifyID());
            MultiLanguageString classifyNameModel = novelInfo.getClassifyNameModel();
            String className = "";
            if (classifyNameModel != null) {
                if (!TextUtils.isEmpty(classifyNameModel.tw)) {
                    className = classifyNameModel.tw;
                } else {
                    className = classifyNameModel.cn;
                }
            }
            jsonObject.put("classifyName", className == null ? "" : className.trim());
        } else if (mNovelId > 0) {
            jsonObject = new HashMap<>();
            jsonObject.put("id", mNovelId);
        }
        if (detail != null) {
            //type 为0是章节内容, 为1是广告
            if (detail.getType() == 0) {
                Map<String, Object> jsonChapter = new HashMap<>();
                jsonChapter.put("id", detail.getChapterId());
                jsonChapter.put("name", detail.getChapterName() != null ? detail.getChapterName().trim() : "");
                jsonChapter.put("pageIndex", detail.getPageIndex());
                jsonChapter.put("pageCount", detail.getTotalPage());
                jsonChapter.put("status", detail.getStatus());
                jsonChapter.put("isLastChapter", detail.isLastChapter() ? 1 : 0);
                if (detail.getAmount() > 0) {
                    jsonChapter.put("price", detail.getAmount());
                    jsonChapter.put("priceBuy", detail.isBuy());
                }
                if (jsonObject == null) {
                    jsonObject = new HashMap<>();
                }
                jsonObject.put("chapter", jsonChapter);
            } else if (1 == detail.getType()) {
                Map<String, Object> jsonChapter = new HashMap<>();
                jsonChapter.put("isAd", 1);
                if (jsonObject == null) {
                    jsonObject = new HashMap<>();
                }
                jsonObject.put("chapter", jsonChapter);
            }
        }
        return jsonObject;
    }
    //endregion

    private final ArrayList<PlayInfo> mPlayInfos = new ArrayList<>();

    private void addPlayInfoToList(PlayInfo playInfo) {
        // Keeps one play info per chapter id, the first one received; play infos without a book
        // are dropped, since the ad page is built from that book.
        if (playInfo == null || playInfo.getNovelInfo() == null) {
            return;
        }
        for (PlayInfo mPlayInfo : mPlayInfos) {
            if (mPlayInfo.getChapterInfo().getChapterIdx() == playInfo.getChapterInfo().getChapterIdx()) {
                return;
            }
        }
        mPlayInfos.add(playInfo);
    }

    /**
     * 返回值 : true 代表已插入书籍广告页，需要调整相应的 TargetIndex
     * @param targetChapterId
     * @return 是否插入或替换了广告页
     */
    private boolean handleBookAdToReadPage(int targetChapterId) {
        // Adds or replaces the book ad page at the end of a chapter's items, using that chapter's
        // play info. Nothing changes without a play info or items, for a priced unbought chapter,
        // or when the chapter already ends with its ad. Otherwise each page's total grows by one,
        // unless an ad is replaced, and the ad becomes the last page: 5 pages read 1/6 to 5/6 and
        // the ad 6/6.
        if (CollectionUtils.isEmpty(mPlayInfos)) {
            return false;
        }

        PlayInfo mPlayInfo = null;
        for (PlayInfo playInfo : mPlayInfos) {
            if (playInfo.getChapterInfo() != null && playInfo.getChapterInfo().getChapterIdx() == targetChapterId) {
                mPlayInfo = playInfo;
                break;
            }
        }
        if (adapter == null || mPlayInfo == null || mPlayInfo.getChapterInfo() == null) {
            return false;
        }
        ArrayList<ChapterItemDetail> itemDataByChapterIdx = adapter.getItemDataByChapterIdx(targetChapterId);

        if (CollectionUtils.isEmpty(itemDataByChapterIdx)) {
            return false;
        }
        ChapterItemDetail lastItem = itemDataByChapterIdx.get(itemDataByChapterIdx.size() - 1);
        if (lastItem == null) {
            return false;
        }
        // Locked chapters show no ad page.
        if (!lastItem.isBuy() && lastItem.getAmount() > 0) {
            return false;
        }
        boolean isLastAd = false;

        if (lastItem.getType() == 1) {
            isLastAd = true;
        }
        final int totalPage = itemDataByChapterIdx.get(0).getTotalPage();
        int nextTotalPage = totalPage;
        if (!isLastAd) {//最后一页是内容时
            nextTotalPage += 1;
        } else {//最后一页是广告时
            if (lastItem.getChapterId() == mPlayInfo.getChapterInfo().getChapterIdx()){
                return false;
            }
        }

        for (ChapterItemDetail chapterItemDetail : itemDataByChapterIdx) {
            chapterItemDetail.setTotalPage(nextTotalPage);
        }
        ChapterItemDetail bookAdItem = new ChapterItemDetail(targetChapterId, "", "", true, 0, nextTotalPage, nextTotalPage, 3, 1, mPlayInfo.getNovelInfo());
        // The ad page is flagged as the book's last chapter when the play info has no next
        // chapter, which dealChoosePosition uses for the exposure label.
        bookAdItem.setLastChapter(mPlayInfo.getChapterInfo().getNextChapterIdx() <= 0);
        if (isLastAd){
            itemDataByChapterIdx.set(itemDataByChapterIdx.size() - 1,bookAdItem);
        } else {
            itemDataByChapterIdx.add(bookAdItem);

        }

        // The chapter asked for, shown at the list's end, stays in view when the ad page goes in above it.
        int asked = adapter.getPositionByChapterId(mChapterId);
        boolean keep = targetChapterId != mChapterId && asked == adapter.getItemCount() - 1 && mLinearLayoutManager.findLastVisibleItemPosition() == asked;
        adapter.replaceData(itemDataByChapterIdx , targetChapterId);
        if (keep) {
            readAdapterMoveToPosition(adapter.getPositionByChapterId(mChapterId));
        }

        return true;
    }

    //region：统计代码
    public void initFloatingWindow(FloatWindowInfo floatWindowPages) {
        // Skipped in the English build or without entries. The fragment is created once with its
        // arguments, and a later call only updates its visibility. It is placed only when the
        // container exists, and commitAllowingStateLoss lets the commit go through even after
        // state was saved.
        if (AppConfig.isEnglishVersion() || floatWindowPages == null || CollectionUtils.isEmpty(floatWindowPages.getFloatWindowInfoLists())) {
            return;
        }
        if (mFloatWindowFragment == null){
            mFloatWindowFragment =  new FloatingWindowFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 6);
            bundle.putParcelable("float_window_info", floatWindowPages);
            bundle.putString("source","floatWindow");
            bundle.putString("pageLocation","novelContent");
            mFloatWindowFragment.setArguments(bundle);
        } else {
            mFloatWindowFragment.isRootViewVisib(!CollectionUtils.isEmpty(floatWindowPages.getFloatWindowInfoLists()));
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        if (findViewById(R.id.floating_window_read_layout) != null) {
            fragmentTransaction.replace(R.id.floating_window_read_layout, mFloatWindowFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    private FloatWindowInfo mFloatWindowInfo;

    public void eventCollect(int NovelID, int action) {
        // from is downloadNovel for action 1, buyChapter for action 2, and empty otherwise.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", action == 1 ? "downloadNovel" :
                            action == 2 ? "buyChapter":"");
            jsonObject.put("novelId",NovelID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().eventAdd("novel:favorites", jsonObject);
    }

    public void eventRead(String source, int novelId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", source);
            jsonObject.put("novelId", novelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().eventAdd("novel:reader", jsonObject);
    }

    public void eventRecommend(String pageLocation, List<Integer> list) {
        // Exposure event listing the recommended novel ids at the given page location.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageLocation", pageLocation);
            jsonObject.put("advertType", "novelRecommend");
            jsonObject.put("novelIDList", new org.json.JSONArray(list));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().eventAdd("advert:exposure", jsonObject);
    }

    public void eventDetail(int NovelID, String from, int id) {
        // Detail event carrying the source, the book id and the extra id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", from);
            jsonObject.put("novelId", NovelID);
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().detail("novel:detail", jsonObject);
    }

    //endregion：统计代码

}
