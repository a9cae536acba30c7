/*
 * Drives a novel detail screen. It takes the book from intent extras, loads the locally stored
 * copy on a background Task while BookData requests the server copy, and sends both results to
 * bindData. bindData uses the networkBack and localDataBack flags to merge reading progress into
 * detailInfo, then fills the header, the tags and a two-page pager of intro and catalog fragments.
 * Favorite toggling goes through collect, which updates the server, the local DbDao and the
 * buttons, and can start a chapter download through the SaveNeedDownloadHelp singleton, whose
 * progress listener is added in onStart and removed in onDestroy. App bar offsets fade the top
 * title bar, and statistics extras from the intent are reported with each detail view and each
 * favorite add.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.task.ITaskHandler;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.NovelUtils;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.app.utils.SDCardConfig;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.activity.read.dowanload.SaveNeedDownloadHelp;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.FileUtils;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.MD5Utils;
import com.pelnoren.audiobook.controller.adapter.bookdetail.NovelTagAdapter;
import com.pelnoren.audiobook.controller.dialog.DownLoadBookDialog;
import com.pelnoren.audiobook.controller.fragment.BookDetailChapterFragment;
import com.pelnoren.audiobook.controller.fragment.BookDetailIntroFragment;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.SimpleNovelInfo;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.StateFrameLayout;

import java.util.List;
import java.util.Locale;

import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * Screen for one novel's details. It receives detail results through IBookDetailListener
 * (onSuccess, onFailed) and popup state from the catalog fragment through showPopupWindow.
 */
@TrackTitle(title = "小说详情")
public class BookDetailActivity extends BasePlayActivity implements BookData.IBookDetailListener, BookDetailChapterFragment.isShowPopupCallBack {
    /**
     * Extra that may hold either a full NovelInfo or a SimpleNovelInfo parcelable; onParam checks
     * which type arrived.
     */
    public static final String KEY_DETAIL_INFO = "detail_info";

    /**
     * String extra with the numeric novel id, read only when KEY_DETAIL_INFO holds neither
     * parcelable type.
     */
    public static final String BOOK_Id = "book_id";

    /**
     * Source marker written by the static launchers, "1" from setHomeStatistics and "0" from
     * setRecommendedStatistics; an empty value turns off statistics reporting.
     */
    public static final String KEY_FROM = "from";
    public static final String KEY_CATEGORY = "category";

    private DbDao mDbDao;
    private BookData mBookData;

    /**
     * Statistics parameters copied from the intent by getBookDesStatistics and passed unchanged to
     * every bookDesStatistics call.
     */
    private String period;
    private String recommend;
    private String category;
    private String classifyId;
    private String from;
    private String recommendId;

    /**
     * The book the screen currently shows. It may come from the intent, the local database or the
     * server; later results are merged into it. collect, setFavoriteStatus, initDetailStyle and
     * the download click read it without a null check, so it must be set before they run.
     */
    private NovelInfo detailInfo;

    /**
     * Lightweight entry form, used here only for its novel id and type.
     */
    private SimpleNovelInfo simpleNovelInfo;

    private ImageView cover_iv;
    private BaseTextView name_tv, chapter_count_tv;
    private BaseTextView describe_tv;

    private ImageView chapter_count_image;

    private BaseTextView collect_tv;

    private StateFrameLayout state_layout;

    private ViewPager2 view_pager;
    private BookDetailIntroFragment introFragment;
    private BookDetailChapterFragment catalogFragment;

    private DisplayImageOptions mDisplayImageOptions;

    private View top_title_layout;
    private BaseTextView intro_title, catalog_title;
    private View intro_index, catalog_index;
    private View title_view_line;

    private View sub_title_layout;
    private BaseTextView intro_subtitle, catalog_subtitle, catalog_count_tv;
    private View sub_intro_index, sub_catalog_index;

    private RecyclerView tag_recycler_view;

    private View collect_layout;
    private View txt_novel_bottom_operation_layout;
    private ImageView collect_icon, collect_icon_download;
    private AppCompatTextView txt_novel_download_layout;
    private AppCompatTextView txt_novel_collect_layout;
    private ImageView collect_status_flag;
    private View txt_novel_operation_layout;
    private BaseTextView catalog_order_icon;

    private AppBarLayout appBarLayout;
    /**
     * Window y position of the sub title bar; updateTitleAlpha measures the scroll against it.
     */
    private int mSubTitleY;
    /**
     * Fade distance of 40dp in pixels, set in initViews.
     */
    private int topViewHeight;
    private int statusBarHeight;
    /**
     * Current collapse distance of the app bar in pixels, zero when fully expanded.
     */
    private int mCurrScrollY;
    /**
     * Last alpha applied to the top title, so repeated offsets at the limits can skip the view
     * updates.
     */
    private float mCurrAlpha;
    private BaseTextView readView;
    // 记录网络数据是否已返回
    private boolean networkBack = false;
    // 记录本地数据加载状态
    private boolean localDataBack = false;

    /**
     * Flipped on each click of the order icon; true shows the flashback label with the positive
     * order drawable.
     */
    private boolean isSort = true;

    // 258：后台加载本地数据，259：在主线程绑定本地数据
    private ITaskHandler handler = (task, what, params) -> {
        // Both cases run through the same handler. 258 is posted to the background by initData,
        // and 259 is posted back to the UI thread by loadLocalData.
        switch (what) {
            case 258:
                try {
                    // A database failure is swallowed here, so localDataBack stays false and a
                    // later network failure shows the error state.
                    loadLocalData((int) params[0]);
                } catch (Exception e) {
                }
                break;
            case 259:
                // The local result may be null when no row exists; the instanceof check also
                // rejects null.
                if (params[0] instanceof NovelInfo) {
                    bindLocalData((NovelInfo) params[0]);
                }
                break;
            default:
                break;
        }
    };

    /**
     * Runs on the background thread and uses its own DbDao instead of getDbDao. It always posts
     * the lookup result back, even a null one, but only for a positive id.
     */
    private void loadLocalData(int bookId) {
        if (bookId > 0) {
            DbDao dbDao = new DbDao(BookDetailActivity.this);
            NovelInfo novelInfo = dbDao.getNovelInfo(bookId);
            new Task(259, handler, novelInfo).postToUI();
        }
    }

    /**
     * Applies the local copy on the UI thread. When detailInfo already exists, from the intent or
     * an earlier network result, only the reading position and progress are copied onto it.
     * Otherwise the local object becomes detailInfo.
     */
    private void bindLocalData(NovelInfo novelInfo) {
        if (null != novelInfo) {
            // An id of 0 is treated as no stored record: localDataBack stays false and nothing is
            // bound.
            if (novelInfo.getNovelID() == 0) {
                return;
            }
            localDataBack = true;
            // 如果网络数据，先于本地数据返回那么需要回填一些本地信息
            // A detail that the intent gave takes the local reading place too.
            if (networkBack || null != detailInfo) {
                detailInfo.setReadTime(novelInfo.getReadTime());
                detailInfo.setLastChapterIdx(novelInfo.getLastChapterIdx());
                detailInfo.setLastChapterNameString(MultiLanguageString.buildMultiLanguageByString(novelInfo.getLastChapterNameString()));
                // Progress values are narrowed to int before they are stored on the shown object.
                detailInfo.setProgress((int) novelInfo.getProgress());
                detailInfo.setMaxProgress((int) novelInfo.getMaxProgress());
            } else {
                detailInfo = novelInfo;
            }
            // Binds the local object itself; bindView switches to the merged detailInfo once
            // networkBack is set.
            bindData(novelInfo, false);
        }
    }

    /**
     * Both fragments share one Bundle that holds detailInfo as it is at this moment under
     * "book_detail"; later changes reach them through upDataDetailInfo. bindView calls this only
     * on its first run.
     */
    private void initFragment() {
        introFragment = new BookDetailIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("book_detail", detailInfo);
        introFragment.setArguments(bundle);
        catalogFragment = new BookDetailChapterFragment();
        catalogFragment.setArguments(bundle);
    }

    /**
     * Parameters are read the same way on creation and on a new intent.
     */
    @Override
    protected void receiveParam() {
        onParam();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onParam();
    }

    /**
     * Exactly one of three entry forms is taken: a full NovelInfo, a SimpleNovelInfo, or only a
     * novel id.
     */
    private void onParam() {
        Intent intent = getIntent();
        if (null != intent) {
            // 进入当前页面可以传入小说的NovelInfo类型变量(部分必要信息)或者只传递小说id
            Parcelable parcelable = intent.getParcelableExtra(KEY_DETAIL_INFO);
            // NovelInfo类型
            if (parcelable instanceof NovelInfo) {
                detailInfo = (NovelInfo) parcelable;
            } else {
                // simpleNovelInfo
                if (parcelable instanceof SimpleNovelInfo) {
                    simpleNovelInfo = (SimpleNovelInfo) parcelable;
                } else {
                    // 只有小说id信息
                    String novelId = intent.getStringExtra(BOOK_Id);
                    // 请求准确信息
                    if (null == mBookData) {
                        mBookData = new BookData();
                        // The id extra must be decimal text; Integer.parseInt throws
                        // NumberFormatException on null or non-numeric input. mBookData is created
                        // here so that initData reuses it.
                        mBookData.requestBookDetail(BookDetailActivity.this, Integer.parseInt(novelId), BookDetailActivity.this);
                    }
                }
            }
            // novelStatus 小说需要判断小说状态是否为未发布;
            if (null != detailInfo) {
                // Only a NovelInfo from the intent is checked this early; the other forms have no
                // detail yet.
                if (!detailInfo.isPublished()) {
                    // 小说 未发布 提示
                    NovelUtils.novelNoPublished();
                }
            }
            // 读取统计参数
            getBookDesStatistics(intent);
        }
    }

    /**
     * Runs before any data arrives, so the play view is hidden for type 1 books using whichever
     * intent object is present. It also builds the cover options and wires every click to
     * clickListener, which is routed to onBaseClick.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_detail);
        if (detailInfo != null) {
            if (detailInfo.getType() == 1) {
                playView.setVisibility(View.GONE);
            }
        } else {
            if (simpleNovelInfo != null) {
                if (simpleNovelInfo.getType() == 1) {
                    playView.setVisibility(View.GONE);
                }
            }

        }
        // Covers are drawn with 5dp rounded corners; a failed load or an empty cover URI shows
        // cover_bg.
        int cornerRadiusPixels = DipPxConversion.dip2px(5f);
        mDisplayImageOptions = LoadImageUtils.getBuilder()
                .displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
                .showImageOnFail(R.drawable.cover_bg)
                .showImageForEmptyUri(R.drawable.cover_bg)
                .setDuplicateLoadUriToDisplay(false)
                .build();

        state_layout = (StateFrameLayout) findViewById(R.id.state_layout);
        // Retry from the state layout reruns the whole initData sequence, both the local load and
        // the network request.
        state_layout.resetOnRetryListener(this::initData);

        top_title_layout = findViewById(R.id.top_title_layout);
        findViewById(R.id.ivBack).setOnClickListener(clickListener);

        intro_title = (BaseTextView) findViewById(R.id.intro_title);
        intro_index = findViewById(R.id.intro_index);
        catalog_title = (BaseTextView) findViewById(R.id.catalog_title);
        catalog_index = findViewById(R.id.catalog_index);

        title_view_line = findViewById(R.id.title_view_line);

        cover_iv = (ImageView) findViewById(R.id.cover_iv);
        name_tv = (BaseTextView) findViewById(R.id.name_tv);

        chapter_count_image = (ImageView) findViewById(R.id.chapter_count_image);
        chapter_count_tv = (BaseTextView) findViewById(R.id.chapter_count_tv);
        describe_tv = (BaseTextView) findViewById(R.id.describe_tv);
        tag_recycler_view = findViewById(R.id.tag_recycler_view);

        sub_title_layout = findViewById(R.id.sub_title_layout);
        intro_subtitle = (BaseTextView) findViewById(R.id.intro_subtitle);
        catalog_subtitle = (BaseTextView) findViewById(R.id.catalog_subtitle);
        catalog_count_tv = (BaseTextView) findViewById(R.id.catalog_count_tv);

        collect_tv = (BaseTextView) findViewById(R.id.collect_tv);
        collect_layout = findViewById(R.id.collect_layout);
        collect_icon = (ImageView) findViewById(R.id.collect_icon);
        collect_icon_download = (ImageView) findViewById(R.id.collect_icon_download);
        txt_novel_operation_layout = findViewById(R.id.txt_novel_operation_layout);
        View catalog_order_tv = findViewById(R.id.catalog_order_tv);
        catalog_order_icon = (BaseTextView) findViewById(R.id.catalog_order_icon);


        txt_novel_bottom_operation_layout = findViewById(R.id.txt_novel_bottom_operation_layout);
        txt_novel_download_layout = (AppCompatTextView) findViewById(R.id.tv_download);
        txt_novel_collect_layout = (AppCompatTextView) findViewById(R.id.add_library);
        readView = findViewById(R.id.read);
        sub_intro_index = findViewById(R.id.sub_intro_index);
        sub_catalog_index = findViewById(R.id.sub_catalog_index);

        collect_status_flag = (ImageView) findViewById(R.id.collect_status_flag);

        view_pager = (ViewPager2) findViewById(R.id.view_pager);

        topViewHeight = DipPxConversion.dip2px(40);
        // Subtracted in updateTitleAlpha, because window coordinates include the status bar.
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);

        intro_title.setOnClickListener(clickListener);
        intro_subtitle.setOnClickListener(clickListener);
        catalog_title.setOnClickListener(clickListener);
        catalog_subtitle.setOnClickListener(clickListener);
        catalog_count_tv.setOnClickListener(clickListener);
        collect_layout.setOnClickListener(clickListener);

        txt_novel_download_layout.setOnClickListener(clickListener);
        View txt_novel_download_layout2 = findViewById(R.id.ll_download);
        txt_novel_download_layout2.setOnClickListener(clickListener);
        txt_novel_collect_layout.setOnClickListener(clickListener);
        catalog_order_tv.setOnClickListener(clickListener);
        catalog_order_icon.setOnClickListener(clickListener);
        readView.setOnClickListener(clickListener);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
    }

    /**
     * The language check is read before super.onRestart runs. When the language is unchanged, the
     * detail is fetched again so favorite and progress changes made elsewhere show up. mBookData
     * must already exist, from initData or onParam.
     */
    @Override
    protected void onRestart() {
        final boolean b = hasLanguageChanged();
        super.onRestart();
        int bookId = 0;
        if (!b) {
            if (null != detailInfo) {
                bookId = detailInfo.getNovelID();
            } else {
                if (null != simpleNovelInfo) {
                    bookId = simpleNovelInfo.getNovelID();
                }
            }
            if (bookId > 0) {
                mBookData.requestBookDetail(this, bookId, this);
            }
        }
    }

    /**
     * Type 0 gets the audio layout with the favorite button and the play view. Every other type
     * gets the text bottom bar and a permanently hidden play view.
     */
    private void initDetailStyle() {
        if (detailInfo.getType() == 0) {
            // 音频相关
            txt_novel_bottom_operation_layout.setVisibility(View.GONE);
            collect_layout.setVisibility(View.VISIBLE);
            setShowPlayViewOnMediaIdle(true);
        } else {
            // 文本相关
            txt_novel_bottom_operation_layout.setVisibility(View.VISIBLE);
            // A last chapter index above 0 means reading has started, so the label offers to
            // continue.
            readView.setText(detailInfo.getLastChapterIdx() > 0 ? R.string.read_go_on : R.string.read_start);

            collect_layout.setVisibility(View.GONE);
            setGonePlayViewAlways(true);
        }
    }

    /**
     * The tag adapter needs the list width. If the list is not laid out yet, a one-shot layout
     * listener waits for the first layout and removes itself.
     */
    private void initTag() {
        if (ViewCompat.isLaidOut(tag_recycler_view)) {
            setTag(tag_recycler_view.getWidth());
        } else {
            tag_recycler_view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {
                    BookDetailActivity.this.tag_recycler_view.removeOnLayoutChangeListener(this);
                    // Posted: a layout requested from within this layout pass would be lost.
                    tag_recycler_view.post(() -> setTag(tag_recycler_view.getWidth()));
                }
            });
        }
    }

    /**
     * A new horizontal layout manager and adapter are created on every bind, so tags from a later
     * result replace the earlier ones.
     */
    private void setTag(int width) {
        LinearLayoutManager recyclerViewManager = new LinearLayoutManager(this);
        recyclerViewManager.setOrientation(RecyclerView.HORIZONTAL);
        tag_recycler_view.setLayoutManager(recyclerViewManager);
        NovelTagAdapter adapter = new NovelTagAdapter(this, width);
        adapter.addData(detailInfo.getTag());
        tag_recycler_view.setAdapter(adapter);
    }

    /**
     * Routes every view click. The title and subtitle rows switch pager pages: 0 is intro, 1 is
     * catalog.
     */
    @Override
    protected void onBaseClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.collect_layout:
            case R.id.add_library:
                // Passing -1 toggles the favorite without starting a download.
                collect(-1);
                break;
            case R.id.intro_title:
            case R.id.intro_subtitle:
                view_pager.setCurrentItem(0);
                break;

            case R.id.catalog_title:
            case R.id.catalog_count_tv:
            case R.id.catalog_subtitle:
                view_pager.setCurrentItem(1);
                break;
            case R.id.catalog_order_tv:
                if (null != catalogFragment) {
                    catalogFragment.showPopupWindow(txt_novel_operation_layout);
                }
                break;
            case R.id.catalog_order_icon:
                if (null != catalogFragment) {
                    catalogFragment.order();
                    // The fragment reorders first; the label and drawable then follow the flipped
                    // flag.
                    isSort = !isSort;
                    catalog_order_icon.setText(isSort ? R.string.novel_flashback : R.string.novel_positive_order);
                    Drawable drawable = ContextCompat.getDrawable(this, isSort ? R.drawable.chapter_positive_order_bg : R.drawable.chapter_reverse_order_bg);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        catalog_order_icon.setCompoundDrawables(null, null, drawable, null);
                    }
                }
                break;
            case R.id.tv_download:
            case R.id.ll_download:
                // Checks run in order: unpublished books are refused with a toast, a download
                // already running for this novel is ignored, and a finished one is ignored
                // silently.
                if (!detailInfo.isPublished()) {
                    ToastUtils.showText(getString(R.string.novel_off_shelf));
                    return;
                }
                //下载中不需要显示弹框
                if (SaveNeedDownloadHelp.getInstance().mNovelId == detailInfo.getNovelID()) {
                    return;
                }
                //已下载完成不需要弹出框也没提示
                if ((int) (((double) downloaded / total) * 100) == 100)
                    return;
                DownLoadBookDialog dialog = DownLoadBookDialog.Companion.newInstance();
                dialog.setListener(() -> {
                    //未被收藏时先收藏再下载，否则直接缓存
                    if (!detailInfo.isFavorite()) {
                        collect(1);
                        dialog.dismissDialog();
                    } else {
                        ToastUtils.showText(getString(R.string.novel_downloading));
                        SaveNeedDownloadHelp.getInstance().getNovelChapter(detailInfo.getNovelID());
                        dialog.dismissDialog();
                    }
                });
                dialog.showDialog(getSupportFragmentManager());
                break;
            case R.id.read:
                if (null != catalogFragment) {
                    catalogFragment.tryRead(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * True between onStop and the next onStart; while set, the download-finished toast and cache
     * cleanup are skipped.
     */
    boolean isReachable = false;
    /**
     * Last progress counts for this novel, kept for the download click check and for onResume.
     */
    private int downloaded = 0;
    private int total = 0;
    /**
     * Callbacks may come from any thread. Each one hops to the UI thread, waits one second on a
     * Handler created there, and drops the update if the activity is finishing. Progress for other
     * novel ids is ignored.
     */
    SaveNeedDownloadHelp.DownloadProgressListener listener = new SaveNeedDownloadHelp.DownloadProgressListener() {
        @Override
        public void downloadProgress(int novelId, final int cacheChapterCount, final int novelTotal) {

            BookDetailActivity.this.runOnUiThread(() -> {
                new Handler().postDelayed(() -> {
                    if (isFinishing()) return;
                    runOnUiThread(() -> {
                        // A count above the total is not shown or cached.
                        if (cacheChapterCount <= novelTotal && detailInfo != null && novelId == detailInfo.getNovelID()) {
                            setDownloadStatus(cacheChapterCount, novelTotal);
                            downloaded = cacheChapterCount;
                            total = novelTotal;
                        }
                        // Completion is cached count equal to total. The preload cache entry for
                        // this novel, named by the 16-character MD5 of its id, is deleted on
                        // completion.
                        if (!isReachable && detailInfo != null && novelId == detailInfo.getNovelID() && cacheChapterCount == novelTotal) {
                            ToastUtils.showText(getString(R.string.novel_download_success));
                            FileUtils.deleteFile(SDCardConfig.BOOK_PRELOAD_CACHE_PATH + MD5Utils.strToMd5By16(String.valueOf(novelId)));
                        }
                    });
                }, 1000);
            });
        }
    };

    /**
     * 监听小说下载进度
     */
    public void downloadNovelProgress(boolean isListen) {
        // Adds or removes the same listener field, so the remove in onDestroy matches the add made
        // in onStart.
        if (isListen) {
            SaveNeedDownloadHelp.getInstance().addListener(listener);
        } else {
            SaveNeedDownloadHelp.getInstance().removeListener(listener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //监听下载进度
        downloadNovelProgress(true);
        // Reset after the listener is added, so a completion reported while visible shows its
        // toast.
        isReachable = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isReachable = true;
    }

    /**
     * Guards the one-time pager, fragment and app bar setup in bindView.
     */
    private boolean needInitView = true;

    /**
     * Toggles the favorite on the server; download 1 also starts caching chapters afterwards. On
     * success the flag flips, the local collection table is updated, and a favorite add is
     * reported as event "1". On failure the favorite state is left as it was.
     */
    private void collect(final int download) {
        final boolean isCollect = detailInfo.isFavorite();
        mBookData.bookCollect(BookDetailActivity.this, detailInfo.getNovelID(), detailInfo.getLastUpChapterIdx(), !isCollect, new BookData.IRequestCollectListener() {
            @Override
            public void onSuccess() {
                detailInfo.setFavorite(!isCollect);
                if (detailInfo.isFavorite()) {
                    getDbDao().addCollection(detailInfo);
                    //小说加入收藏的流水上报
                    bookDesStatistics(String.valueOf(detailInfo.getNovelID()), period, recommend, category, classifyId, from, "1", recommendId);
                } else {
                    // 从数据库中删除收藏信息
                    getDbDao().delCollection(detailInfo.getNovelID());
                }
                setFavoriteStatus(detailInfo.isFavorite());
                if (download == 1) {
                    ToastUtils.showText(getString(R.string.novel_add_book_start_download));
                    SaveNeedDownloadHelp.getInstance().getNovelChapter(detailInfo.getNovelID());
                }
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                // The download request still starts when the favorite request fails.
                if (download == 1) {
                    ToastUtils.showText(getString(R.string.novel_downloading));
                    SaveNeedDownloadHelp.getInstance().getNovelChapter(detailInfo.getNovelID());
                }
                if (errno == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
                    ToastUtils.showText(getString(R.string.novel_off_shelf));
                }
            }
        });
    }

    /**
     * Created lazily with the application context; loadLocalData builds its own instance instead.
     */
    public DbDao getDbDao() {
        if (null == mDbDao) {
            mDbDao = new DbDao(BaseApplication.getContext());
        }
        return mDbDao;
    }

    /**
     * Starts the local load and the network request at the same time for the same id; bindData
     * merges whichever returns second. Without an id from the intent nothing starts here, because
     * onParam has already issued the request.
     */
    @Override
    protected void initData() {
        state_layout.setState(1);
        int bookId = 0;
        if (null == mBookData) {
            mBookData = new BookData();
        }
        // 从传入的小说信息中获取id
        if (null != detailInfo) {
            bookId = detailInfo.getNovelID();
        } else {
            if (null != simpleNovelInfo) {
                bookId = simpleNovelInfo.getNovelID();
            }
        }

        if (bookId > 0) {
            // 加载本地小说信息
            new Task(258, handler, bookId).postToBackground();
            // 获取小说准确信息
            mBookData.requestBookDetail(this, bookId, this);
            //小说详情流水
            bookDesStatistics(String.valueOf(bookId), period, recommend, category, classifyId, from, "0", recommendId);

        }
    }

    /**
     * The recommendation list is ignored. networkBack is set before binding so bindView picks the
     * merged object.
     */
    @Override
    public void onSuccess(NovelInfo baseBook, List<NovelInfo> recommend) {
        networkBack = true;
        bindData(baseBook, true);
    }

    /**
     * Network and local results can arrive in either order. A network result always replaces
     * detailInfo. If local data was bound first, its read time, last chapter index and name and
     * progress are copied onto the new object. A local result only updates the views and never replaces
     * detailInfo.
     */
    private synchronized void bindData(final NovelInfo baseBook, boolean isNetwork) {
        // Any successful bind reveals the app bar and leaves the state layout's loading or error
        // display.
        appBarLayout.setVisibility(View.VISIBLE);
        state_layout.setState(4);
        if (isNetwork) {
            // Network first with no detail from the intent: the server object is adopted as is.
            if (null == detailInfo) {
                detailInfo = baseBook;
            } else {
                // 如果本地数据早先于网络数据返回，则需要回填一些本地信息
                if (localDataBack) {
                    baseBook.setReadTime(detailInfo.getReadTime());
                    baseBook.setLastChapterIdx(detailInfo.getLastChapterIdx());
                    baseBook.setLastChapterNameString(MultiLanguageString.buildMultiLanguageByString(detailInfo.getLastChapterNameString()));
                    baseBook.setProgress((int) detailInfo.getProgress());
                    baseBook.setMaxProgress((int) detailInfo.getMaxProgress());
                    detailInfo = baseBook;
                } else {
                    detailInfo = baseBook;
                }
            }
        }
        initDetailStyle();
        // Before the network answers, the local object is shown. Afterwards, even a late local
        // result shows the merged detailInfo. bindView must run before the two fragment updates,
        // because its first call creates the fragments.
        bindView(networkBack ? detailInfo : baseBook);
        introFragment.upDataDetailInfo(detailInfo);
        catalogFragment.upDataDetailInfo(detailInfo);
    }

    @Override
    public void onFailed(int errno, String errMsg) {
        // An unpublished book closes the screen even if local data is already shown.
        if (errno == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
            ToastUtils.showText(getString(R.string.novel_off_shelf));
            finish();
        } else {
            // 本地数据未加载且网络失败时显示加载错误的布局
            if (!localDataBack) {
                if (null != state_layout) {
                    state_layout.setState(2);
                }
            }
        }
    }

    /**
     * Records the sub title bar's window y in mSubTitleY, immediately if laid out, otherwise after
     * its first layout.
     */
    private void getSubTitleY() {
        if (ViewCompat.isLaidOut(sub_title_layout)) {
            int[] location = new int[2];
            sub_title_layout.getLocationInWindow(location);
            mSubTitleY = location[1];
        } else {
            sub_title_layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    sub_title_layout.removeOnLayoutChangeListener(this);
                    int[] location = new int[2];
                    sub_title_layout.getLocationInWindow(location);
                    mSubTitleY = location[1];
                }
            });
        }
    }

    /**
     * The distance left between the sub title bar and the top bar is translationY2. Alpha rises
     * from 0 to 1 over topViewHeight. For example, with topViewHeight 120, mSubTitleY 800, status
     * bar 72 and scroll 668, translationY2 is 60 and alpha is 0.5; at scroll 728 it is 1.
     */
    private void updateTitleAlpha() {
        int translationY2 = mSubTitleY - mCurrScrollY - statusBarHeight;
        if (translationY2 <= topViewHeight) {
            float alpha = (topViewHeight - translationY2) * 1.0f / topViewHeight;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            } else if (alpha < 0) {
                alpha = 0;
            }

            // Skips the view updates when both the old and the new alpha sit at the same limit.
            if ((mCurrAlpha >= 1.0f && alpha >= 1.0f) || (mCurrAlpha <= 0 && alpha <= 0)) {
                return;
            }

            mCurrAlpha = alpha;

            top_title_layout.setAlpha(alpha);

            title_view_line.setAlpha(alpha);
        } else {
            // Still far from the top, so the title stays fully transparent.
            mCurrAlpha = 0.0f;

            top_title_layout.setAlpha(0.0f);

            title_view_line.setAlpha(0.0f);
        }
    }

    /**
     * A null result binds nothing. The one-time setup happens on the first non-null bind, and the
     * header fields are refreshed on every bind.
     */
    private void bindView(final NovelInfo baseBook) {
        if (null == baseBook) {
            return;
        }
        if (needInitView) {
            needInitView = false;
            initFragment();
            appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
                // AppBarLayout offsets are zero or negative while collapsing, so negating gives a
                // positive scroll distance.
                mCurrScrollY = 0 - verticalOffset;
                updateTitleAlpha();
                // The catalog list allows pull-to-refresh only while the app bar is fully
                // expanded.
                catalogFragment.setRecyclerViewScrollModel(mCurrScrollY == 0 ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
            });

            view_pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
            // The adapter hands back the stored fragment instances, so upDataDetailInfo calls
            // reach the ones on screen.
            view_pager.setAdapter(new FragmentStateAdapter(BookDetailActivity.this) {

                @Override
                public Fragment createFragment(int position) {
                    return position == 0 ? introFragment : catalogFragment;
                }

                @Override
                public int getItemCount() {
                    return 2;
                }
            });
            view_pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    setTitleStatus(position);

                    if (position == 1) {
                        // Catalog order controls appear on the catalog page only for type 1 books;
                        // the type comes from the object bound first.
                        txt_novel_operation_layout.setVisibility(baseBook.getType() == 1 ? View.VISIBLE : View.GONE);
                    } else {
                        txt_novel_operation_layout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }
            });
        }

        // Every bind, local or network, switches to the catalog page. Without the smooth scroll, since
        // the pager may not be laid out yet on the first bind.
        view_pager.setCurrentItem(1, false);
        initTag();
        ImageLoader.getInstance().displayImage(baseBook.getCover(), cover_iv, mDisplayImageOptions);
        name_tv.setText(baseBook.getName());
        // Counts are formatted by NumberUtil in the English build and shown as plain digits
        // otherwise.
        chapter_count_tv.setText(AppConfig.isEnglishVersion() ? NumberUtil.formatNumberEn(baseBook.getPlayCount()) : String.valueOf(baseBook.getPlayCount()));
        chapter_count_image.setImageResource(baseBook.getType() == 0 ? R.drawable.book_details_voice : R.drawable.public_details_read);
        describe_tv.setText(baseBook.getExplain());
        catalog_count_tv.setText(AppConfig.isEnglishVersion() ? getString(R.string.book_detail_catalog_count, NumberUtil.formatNumberEn(baseBook.getChapterCount())) : getString(R.string.book_detail_catalog_count, baseBook.getChapterCount()));
        // detailInfo holds the shelf state: a local copy has none and can arrive after the network.
        setFavoriteStatus(detailInfo.isFavorite());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the download label from the cached counts, which are 0 of 0 before any progress
        // arrives.
        setDownloadStatus(downloaded, total);
    }

    /**
     * Audio books (type 0) style the favorite button in the header area; other types style the
     * bottom bar's favorite entry.
     */
    private void setFavoriteStatus(boolean isCollect) {
        if (detailInfo.getType() == 0) {
            collect_layout.setBackground(isCollect ? null : ContextCompat.getDrawable(this, R.drawable.novel_add2));
            collect_status_flag.setImageResource(isCollect ? R.drawable.novel_added : R.drawable.novel_add1);
            collect_tv.setText(isCollect ? R.string.book_detail_catalog_add_collected : R.string.book_detail_catalog_add_collect);
            collect_tv.setTextColor(ContextCompat.getColor(collect_tv.getContext(), isCollect ? R.color.color_989797 : R.color.white));
        } else {
            collect_icon.setImageResource(isCollect ? R.drawable.collected : R.drawable.collect_black);
            txt_novel_collect_layout.setTextColor(ContextCompat.getColor(this, isCollect ? R.color.color_999999 : R.color.color_333333));
            txt_novel_collect_layout.setText(isCollect ? R.string.book_detail_catalog_add_collected : R.string.book_detail_catalog_add_collect);
        }
    }

    /**
     * The percentage is truncated to an int. For example, 3 of 7 gives 42 and shows "42%". 0 of 0
     * gives NaN, which casts to 0, so the plain download label shows.
     */
    private void setDownloadStatus(int downed, int total) {
        int ss = (int) (((double) downed / total) * 100);
        collect_icon_download.setImageResource(ss == 100 ? R.drawable.downloaded_gray : R.drawable.download_black);
        txt_novel_download_layout.setTextColor(ContextCompat.getColor(this, ss == 100 ? R.color.color_999999 : R.color.color_333333));
        LogUtil.d("---------num-" + downed + "-----ss-" + ss + "----total-" + total);
        if (ss == 0)
            txt_novel_download_layout.setText(R.string.novel_download);
        else if (ss == 100)
            txt_novel_download_layout.setText(getString(R.string.novel_downloaded));
        else
            txt_novel_download_layout.setText(String.format(Locale.getDefault(), "%d%%", ss));
    }

    /**
     * The top title row and the sub title row are kept in the same state, so the faded-in bar
     * matches the inline one.
     */
    private void setTitleStatus(int position) {
        if (position == 0) {
            intro_title.setTextColor(ContextCompat.getColor(intro_title.getContext(), R.color.color_e5b347));
            catalog_title.setTextColor(ContextCompat.getColor(intro_title.getContext(), R.color.color_303030));
            intro_index.setVisibility(View.VISIBLE);
            catalog_index.setVisibility(View.GONE);

            intro_subtitle.setTextColor(ContextCompat.getColor(intro_title.getContext(), R.color.color_e5b347));
            catalog_subtitle.setTextColor(ContextCompat.getColor(intro_title.getContext(), R.color.color_303030));
            sub_intro_index.setVisibility(View.VISIBLE);
            sub_catalog_index.setVisibility(View.GONE);
        } else {
            intro_title.setTextColor(ContextCompat.getColor(intro_title.getContext(), R.color.color_303030));
            catalog_title.setTextColor(ContextCompat.getColor(intro_title.getContext(), R.color.color_e5b347));

            intro_index.setVisibility(View.GONE);
            catalog_index.setVisibility(View.VISIBLE);

            intro_subtitle.setTextColor(ContextCompat.getColor(intro_title.getContext(), R.color.color_303030));
            catalog_subtitle.setTextColor(ContextCompat.getColor(intro_title.getContext(), R.color.color_e5b347));

            sub_intro_index.setVisibility(View.GONE);
            sub_catalog_index.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is removed first. Unless a reader screen is still in the stack, this novel's
     * download is paused and the current task is dropped; with no detail, id 0 is passed.
     */
    @Override
    protected void onDestroy() {
        downloadNovelProgress(false);
        if (!ActivityStack.isExist(ReadActivity.class)) {
            SaveNeedDownloadHelp.getInstance().pauseTask(detailInfo != null ? detailInfo.getNovelID() : 0);
            SaveNeedDownloadHelp.getInstance().removeCurrentTask();
        }
        super.onDestroy();
    }

    @Override
    public synchronized void onBackPressed() {
        // When the catalog fragment's tryPlay returns true and the book is not yet a favorite,
        // leaving is replaced by an add-to-shelf prompt.
        if (null != catalogFragment && catalogFragment.tryPlay()) {
            if (null != detailInfo && !detailInfo.isFavorite()) {
                showCollectDialog();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Both choices finish the screen. The collect choice sends the request and finishes without
     * waiting for its result.
     */
    private void showCollectDialog() {
        DialogHint.make(DialogConfig.Type.Cancelable, this,
                R.string.book_detail_collect_hint,
                R.string.book_detail_collect_hint_collect, () -> {
                    collect(-1);
                    finish();
                },
                R.string.book_detail_collect_hint_next, this::finish)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取小说各统计类型id值（“小说详情”）
     */
    private void getBookDesStatistics(Intent intent) {
        // Keys are read as literal names; only "category" and "from" match the shared constants.
        category = intent.getStringExtra(KEY_CATEGORY);
        recommendId = intent.getStringExtra("recommendId");
        recommend = intent.getStringExtra("recommend");
        period = intent.getStringExtra("period");
        classifyId = intent.getStringExtra("classifyID");
        from = intent.getStringExtra("from");
    }

    /**
     * Launches the detail screen from a column page only when the book, category and recommendId
     * are all non-null; otherwise nothing happens.
     */
    public static void setHomeStatistics(Context context, NovelInfo baseBook, String category, String recommendId) {
        if (null != baseBook) {
            if (null != category) {
                if (null != recommendId) {
                    Intent intent2 = new Intent(context, BookDetailActivity.class);
                    intent2.putExtra(KEY_DETAIL_INFO, baseBook);
                    intent2.putExtra(KEY_CATEGORY, category);//栏目分类
                    intent2.putExtra("recommendId", recommendId);//推荐专区id
                    intent2.putExtra(KEY_FROM, "1");//页面来源
                    context.startActivity(intent2);
                }
            }
        }
    }

    /**
     * Launches from a recommendation zone when the book, category, recommend and classifyID are
     * non-null; period may be null.
     */
    public static void setRecommendedStatistics(Context context, NovelInfo baseBook, String period, String category, String recommend, String classifyID) {
        if (null != baseBook) {
            if (null != category) {
                if (null != recommend) {
                    if (null != classifyID) {
                        Intent intent2 = new Intent(context, BookDetailActivity.class);
                        intent2.putExtra(KEY_DETAIL_INFO, baseBook);
                        intent2.putExtra("period", period);//时段
                        intent2.putExtra(KEY_CATEGORY, category);//栏目分类
                        intent2.putExtra("recommend", recommend);//推荐专区分类
                        intent2.putExtra("classifyID", classifyID);//推荐专区下分类的id
                        intent2.putExtra(KEY_FROM, "0");//页面来源
                        context.startActivity(intent2);
                    }
                }
            }
        }
    }

    /**
     * 小说各统计类型
     *
     * @param novelID     小说id
     * @param period      时段
     * @param recommend   推荐类型
     * @param bookLabel   点击来源（页面所属栏目分类）
     * @param classifyID  推荐专区下分类的id值
     * @param from        页面来源
     * @param eventType   事件类型（0：浏览详情，1：加入收藏）
     * @param recommendId 推荐专区id
     */
    public void bookDesStatistics(String novelID, String period, String recommend, String bookLabel, String classifyID, String from, String eventType, String recommendId) {
        // from=0：推荐专区进“小说详情”页
        //from ==1：栏目页进“小说详情”页
        if (TextUtils.isEmpty(from)) {
            // Launches that carry no "from" extra, such as a bare id, report nothing.
            return;
        }
        // Success and failure callbacks are empty, so reporting results never affect the screen.
        mBookData.bookDesStatistics(this, novelID, period, recommend, bookLabel, classifyID, from, eventType, recommendId, new BookData.IBookDesStatisticsListener() {
            @Override
            public void bookDesStatisticsSuccess() {
            }

            @Override
            public void bookDesStatisticsFailed(int errno, String errMsg) {

            }
        });
    }

    /**
     * Recreate the activity. This activity or some fragments associated with * this activity may retain instance data between the recreation. */
    @Override
    public void recreate() {
        // The stored fragment instances are removed synchronously before recreation.
        // AllowingStateLoss lets the removal commit even after state has been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (introFragment != null) {
            transaction.remove(introFragment);
        }
        if (catalogFragment != null) {
            transaction.remove(catalogFragment);
        }
        transaction.commitNowAllowingStateLoss();
        super.recreate();
    }


    @Override
    public void showPopupWindow(boolean isShow, boolean isSort) {
        // The order icon is disabled while the popup is open. The parameter isSort hides the field
        // of the same name here.
        catalog_order_icon.setClickable(!isShow);
        catalog_order_icon.setTextColor(ContextCompat.getColor(this, isShow ? R.color.color_20666666 : R.color.color_666666));
        // Open popup: down arrow when sorted, up arrow otherwise. Closed popup: reverse-order
        // drawable when sorted, positive-order drawable otherwise.
        Drawable drawable = ContextCompat.getDrawable(this, isShow ? isSort ? R.drawable.chapter_sort_btn_popuwindo_down : R.drawable.chapter_sort_btn_popuwindo_up : isSort ? R.drawable.chapter_reverse_order_bg : R.drawable.chapter_positive_order_bg);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            catalog_order_icon.setCompoundDrawables(null, null, drawable, null);
        }
    }
}
