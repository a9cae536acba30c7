/*
 * Shows one novel's detail page and lets the user start reading, add the book to the library,
 * download it, and browse rotating recommendations. The book comes from the intent as a NovelInfo,
 * a SimpleNovelInfo or a numeric book_id string, which onParam stores before initData uses it.
 * initData reads the cached record on a background Task and requests the server detail through
 * BookData at the same time. Both results meet in bindData, which keeps the local reading progress
 * and hands one object to bindView. Download progress arrives from the SaveNeedDownloadHelp
 * singleton through a listener added in onStart and removed in onDestroy. Most user actions also
 * send an analytics JSON payload through EventSubmit.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.http.PlatformExecutor;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.task.ITaskHandler;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.CommonUtils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.NovelUtils;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.app.utils.SDCardConfig;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.activity.read.dowanload.SaveNeedDownloadHelp;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.FileUtils;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.MD5Utils;
import com.pelnoren.audiobook.controller.adapter.BookDetailV2Adapter;
import com.pelnoren.audiobook.controller.adapter.BookDetailV2TagAdapter;
import com.pelnoren.audiobook.controller.adapter.SingleTypeFlowLayout;
import com.pelnoren.audiobook.controller.dialog.DownLoadBookDialog;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.EventSubmit;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.SimpleNovelInfo;
import com.pelnoren.audiobook.widget.HelperUtils;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.textview.ExpandableTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * 小说详情页 V2
 *
 */
@TrackTitle(title = "小说详情V2")
public class BookDetailV2Activity extends BasePlayActivity implements BookData.IBookDetailListener {
    /**
     * The book being shown. Set from the intent or the local cache, and replaced in bindData only
     * by the server result. Click paths, download handling and getFirstPageData read it without
     * checking it first.
     */
    private NovelInfo detailInfo;
    /**
     * Set only when the intent carries this lighter type. initData then takes the novel id from
     * it, because detailInfo is still null at that point.
     */
    private SimpleNovelInfo simpleNovelInfo;
    /**
     * Intent extra keys. The static launch helpers at the end of the class use them together with
     * literal keys such as "source" and "recommendId".
     */
    public static final String KEY_DETAIL_INFO = "detail_info";
    public static final String BOOK_Id = "book_id";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_FROM = "from";

    /**
     * Created in onParam on the book_id path, or else in initData. The null check in onParam keeps
     * a repeated onParam from sending a second detail request.
     */
    private BookData mBookData;
    /**
     * Last progress reported for this novel by the download listener, reapplied in onResume. Both
     * start at 0: in double arithmetic 0/0 is NaN, which casts to 0, so the button shows the plain
     * download label.
     */
    private int downloaded = 0, total = 0;
    private DbDao mDbDao;
    private TextView head_name;
    private TextView bookRead, bookBottomRead;
    private ImageView bookIcon, bookAddImg, collectIconDownload;
    private TextView bookName, bookType, bookChapter, bookVipTv, bookAddTv, bookDownloadTv;
    private TextView bookReadNumb, bookAddNumb;
    private View clBookReadNumb;
    private ExpandableTextView bookContent;
    private TextView bookCatalogueChapter, bookMainBody;
    private BookDetailV2TagAdapter bookDetailV2TagAdapter;
    private RecyclerView bookRecommendRv;
    private BookDetailV2Adapter bookDetailV2Adapter;
    /**
     * Full recommendation list from the server. The grid shows batches of RECOMMENDED_BOOKS_NUM
     * taken from it, starting at startPosition.
     */
    private List<NovelInfo> mRecommendInfo;

    private StateFrameLayout mStateFrameLayout;
    private View clChange;//换一批布局
    /**
     * Statistics values copied from the intent by getBookDesStatistics and passed to
     * bookDesStatistics. If from is empty, no statistics request is sent.
     */
    private String category, recommend, period, classifyId, from, recommendId;
    private final boolean isClickDownload = false;//是否点击自动跳转下载的
    /**
     * networkBack and localDataBack record which source has arrived, so bindData and bindLocalData
     * can carry the reading progress across whichever comes second.
     */
    private boolean networkBack = false;     //网络请求成功返回标识
    private boolean localDataBack = false; //本地数据加载成功返回
    /**
     * With the four-column grid set up in initViews, one batch fills two rows.
     */
    private final static int RECOMMENDED_BOOKS_NUM = 8;
    /**
     * Covers get 5dp rounded corners, and cover_bg is shown when the URI is empty or loading
     * fails.
     */
    private final DisplayImageOptions mDisplayImageOptions = LoadImageUtils.getBuilder()
            .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5)))
            .showImageOnFail(R.drawable.cover_bg)
            .showImageForEmptyUri(R.drawable.cover_bg)
            .setDuplicateLoadUriToDisplay(false)
            .build();
    /**
     * False between onStart and onStop. The download-complete toast and the cache cleanup in the
     * listener run only while it is false.
     */
    private boolean isReachable = false;
    /**
     * Created once and reused for every first-chapter fetch, including retries from the state
     * layout.
     */
    private PlatformExecutor platformExecutorl;
    /**
     * IDs of the recommendation batch last put on screen. It is refilled before each exposure
     * event and keeps its old contents when the new batch is empty.
     */
    private List<Integer> novelId;
    private int statusBarHeight;//状态栏高度
    /**
     * Toggled by taps on the introduction. The analytics event fires only when the flag goes from
     * true back to false.
     */
    private boolean isHiddenContentTv = false; //是否关闭描述
    //是否 换一批
    private boolean isScroll = false;
    /**
     * Index in mRecommendInfo where the next batch starts. getNewRecommendInfo advances it and
     * wraps it around the end of the list.
     */
    private int startPosition = 0;

    @Override
    public void onResume() {
        super.onResume();
        setDownloadStatus(downloaded, total);
    }

    @Override
    protected void onBaseClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack://
                onBackPressed();
                break;
            case R.id.clBookVip://开通会员
                Intent intent = new Intent(BookDetailV2Activity.this, VipActivity.class);
                intent.putExtra("source","novelDetail");
                startActivity(intent);
                break;
            case R.id.rlCatalogue://目录
                Intent i1 = new Intent(this, BookDetailV2CatalogueActivity.class);
                Bundle b = new Bundle();
                b.putParcelable(KEY_DETAIL_INFO, detailInfo);
                i1.putExtras(b);
                startActivity(i1);
                event("novelCatalogue");
                break;
            case R.id.ll_download://同时添加收藏
            case R.id.tv_download:
                // A book that is off the shelf cannot be downloaded; only a toast is shown.
                if (!detailInfo.isPublished()) {
                    ToastUtils.showText(getString(R.string.novel_off_shelf));
                    return;
                }
                // If the singleton's current novel id equals this book, the tap is ignored, so the
                // same book is not queued twice.
                if (SaveNeedDownloadHelp.getInstance().mNovelId == detailInfo.getNovelID()) {
                    return;
                }
                // Whole percent downloaded. For example, 30 of 120 gives 25. At 100 the book is
                // fully downloaded and the tap does nothing. With total 0 the NaN casts to 0 and
                // the dialog opens.
                int ss = (int) ((double) downloaded / total * 100);
                if (ss == 100) {
                    return;
                }
                DownLoadBookDialog downLoadBookDialog = DownLoadBookDialog.Companion.newInstance();
                // On confirm, a book not yet in the library goes through collect(1), whose success
                // callback adds it and starts the download. A book already in the library starts
                // downloading right away. The dialog is dismissed in both cases.
                downLoadBookDialog.setListener(() -> {
                    //添加到收藏
                    if (!detailInfo.isFavorite()) {
                        collect(1);
                        downLoadBookDialog.dismissDialog();
                        return;
                    }
                    ToastUtils.showText(getString(R.string.novel_downloading));
                    SaveNeedDownloadHelp.getInstance().getNovelChapter(detailInfo.getNovelID());
                    downLoadBookDialog.dismissDialog();
                });
                downLoadBookDialog.showDialog(getSupportFragmentManager());
                break;
            case R.id.ll_add_library://加入书架
            case R.id.add_library:
                // Type -1 flips the favorite state and starts no download.
                collect(-1);
                break;
            case R.id.book_detail2_book_change://换一批
                // Takes the next batch and moves startPosition on. If the list has eight entries
                // or fewer, the same full list comes back and startPosition stays where it was.
                // The shown IDs are then sent as an exposure event.
                List<NovelInfo> newRecommendInfo = getNewRecommendInfo(mRecommendInfo);
                bookDetailV2Adapter.setNewInstance(newRecommendInfo);
                if (!CollectionUtils.isEmpty(newRecommendInfo)) {
                    if (CollectionUtils.isEmpty(novelId)) {
                        novelId = new ArrayList<>();
                    }
                    novelId.clear();
                    for (int t = 0; t < newRecommendInfo.size(); t++) {
                        novelId.add(newRecommendInfo.get(t).getNovelID());
                    }
                }
                eventChange(novelId);

                break;
            case R.id.read: //底部阅读
                // Both read buttons open the reader through requestChapterData. They differ only
                // in the analytics action they report.
                requestChapterData();
                event("novelDetailContinue");
                break;
            case R.id.book_detail2_book_read://立即阅读
                requestChapterData();
                event("novelDetailFirstRead");
                break;
            case R.id.book_detail2_book_content://简介
                // Tracks taps on the introduction as a toggle. Expansion itself is also reported
                // by the toggle listener set in initViews.
                if (isHiddenContentTv) {
                    isHiddenContentTv = false;
                    event("novelIntroduce");
                } else {
                    isHiddenContentTv = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void receiveParam() {
        onParam();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Parses the intent again through onParam for a new launch of this activity instance.
        super.onNewIntent(intent);
        onParam();
    }

    /**
     * Reads whichever of the three accepted book forms is present, then the statistics extras.
     * recommendId and book_id are parsed leniently: a missing or non-numeric value makes
     * Integer.parseInt throw NumberFormatException, and the value stays 0.
     */
    private void onParam() {
        Intent intent = getIntent();
        if (intent != null) {
            String source = intent.getStringExtra("source");
            int recommendId = 0;
            try {
                recommendId = Integer.parseInt(recommendIdExtra(intent));
            } catch (NumberFormatException e) {
            }

            Parcelable parcelable = intent.getParcelableExtra(KEY_DETAIL_INFO);
            if (parcelable instanceof NovelInfo) {
                detailInfo = (NovelInfo) parcelable;
                // Only type values other than 0 send the detail-source event. initDetailStyle
                // treats those as novels and type 0 as the play-view case.
                if (detailInfo.getType() != 0) {//埋点
                    eventDetail(detailInfo.getNovelID(), source, recommendId);
                }
            } else if (parcelable instanceof SimpleNovelInfo) {
                simpleNovelInfo = (SimpleNovelInfo) parcelable;
                if (simpleNovelInfo.getType() != 0) {//埋点
                    eventDetail(simpleNovelInfo.getNovelID(), source, recommendId);
                }
            } else {
                // Only an id is known here. The detail is requested directly, and the result comes
                // back through onSuccess or onFailed. initData then finds no info object, so no
                // local cache read is started for this form.
                int bookId = 0;
                try {
                    bookId = Integer.parseInt(intent.getStringExtra(BOOK_Id));
                } catch (NumberFormatException e) {
                }
                if (bookId > 0) {
                    int type = intent.getIntExtra("type", 0);
                    if (mBookData == null) {
                        mBookData = new BookData();
                        mBookData.requestBookDetail(this, bookId, this);
                        if (type != 0) {
                            eventDetail(bookId, source, recommendId);
                        }
                    }
                }
            }
            // Shows a notice when the book passed in from the intent is unpublished. The page
            // still goes on loading.
            if (null != detailInfo && !detailInfo.isPublished()) {
                NovelUtils.novelNoPublished();
            }
            // Statistics extras are stored for all three intent forms.
            getBookDesStatistics(intent);

        }

    }


    protected void onStart() {
        // Registers the download listener on every start and marks the page as visible for the
        // completion toast.
        super.onStart();
        downloadNovelProgress(true);
        isReachable = false;
    }


    @Override
    protected void onRestart() {
        boolean languageChanged = hasLanguageChanged();
        super.onRestart();
        if (!languageChanged) {
            if (detailInfo != null) {
                detailInfo.getNovelID();
            } else if (simpleNovelInfo != null) {
                simpleNovelInfo.getNovelID();
            }
        }
    }

    @Override
    protected void initViews() {
        // The layout is drawn under a translucent status bar. bar_head is padded by the status bar
        // height, and the detail card is pushed down by 64dp plus that height and given 15dp side
        // margins.
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.activity_book_detail2);
        View cl_head = findViewById(R.id.cl_head);
        View bar_head = findViewById(R.id.bar_head);
        View cl = findViewById(R.id.clBookDetail2);
        head_name = findViewById(R.id.title);
        head_name.setTextColor(ContextCompat.getColor(this, R.color.transparent));
        NestedScrollView nested_scrollView = findViewById(R.id.nested_scrollView);
        int statusBarHeight;
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        } else {
            statusBarHeight = 0;
        }
        bar_head.setPadding(0, statusBarHeight, 0, 0);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cl.getLayoutParams();
        int dip2px = DipPxConversion.dip2px(64);
        int margin15 = DipPxConversion.dip2px(15);

        layoutParams.setMargins(margin15, dip2px + statusBarHeight, margin15, 0);
        cl.requestLayout();
        //滑动距离
        nested_scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            int convertScrollY = v.computeVerticalScrollOffset();
            int fromPx = dip2px + statusBarHeight + DipPxConversion.dip2px(95);
            float ss = Math.abs(convertScrollY * 1.0f) / fromPx;
            if (convertScrollY > 105 && convertScrollY <= fromPx) {
                head_name.setTextColor(CommonUtils.changeAlpha(ContextCompat.getColor(this, R.color.yc_80b), ss));
                bar_head.setBackgroundColor(CommonUtils.changeAlpha(ContextCompat.getColor(this, R.color.white), ss));
                cl_head.setBackgroundColor(CommonUtils.changeAlpha(ContextCompat.getColor(this, R.color.white), ss));
            } else if (convertScrollY <= 105) {
                int color = ContextCompat.getColor(this, R.color.transparent);
                head_name.setTextColor(color);
                bar_head.setBackgroundColor(color);
                cl_head.setBackgroundColor(color);
            } else {
                head_name.setTextColor(ContextCompat.getColor(this, R.color.yc_80b));
                bar_head.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                cl_head.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            }
            // The recommendation exposure event is sent at most once per activity instance,
            // because isScroll is never reset. startPosition is stepped back first, so the
            // getNewRecommendInfo call here returns the batch on screen and leaves startPosition
            // where it was.
            if (!isScroll && HelperUtils.getLocalVisibleRect(this, bookRecommendRv, scrollX)) {
                isScroll = true;

                if (mRecommendInfo != null && mRecommendInfo.size() > RECOMMENDED_BOOKS_NUM) {
                    // Steps startPosition back one batch. With 20 items and startPosition 8, it
                    // becomes (8-8+20)%20 = 0, and the call below returns items 0..7 and sets it
                    // back to 8. With 10 items and startPosition 6, it becomes 8, so items
                    // 8,9,0..5 come back and startPosition returns to 6.
                    startPosition = (startPosition - RECOMMENDED_BOOKS_NUM + mRecommendInfo.size()) % mRecommendInfo.size();
                }
                List<NovelInfo> newRecommendInfo = getNewRecommendInfo(mRecommendInfo);
                if (!CollectionUtils.isEmpty(newRecommendInfo)) {
                    if (CollectionUtils.isEmpty(novelId)) {
                        novelId = new ArrayList<>();
                    }
                    novelId.clear();
                    for (int t = 0; t < newRecommendInfo.size(); t++) {
                        novelId.add(newRecommendInfo.get(t).getNovelID());
                    }
                }
                eventChange(novelId);
            }

        });
        findViewById(R.id.ivBack).setOnClickListener(clickListener);
        findViewById(R.id.clBookVip).setOnClickListener(clickListener);
        findViewById(R.id.rlCatalogue).setOnClickListener(clickListener);
        findViewById(R.id.ll_download).setOnClickListener(clickListener);
        findViewById(R.id.ll_add_library).setOnClickListener(clickListener);
        findViewById(R.id.book_detail2_book_change).setOnClickListener(clickListener);
        mStateFrameLayout = findViewById(R.id.first_state_frame_layout);
        // The retry button of the state layout fetches the first-chapter preview again.
        mStateFrameLayout.resetOnRetryListener(this::getFirstPageData);
        clChange = findViewById(R.id.clChange);
        bookRead = findViewById(R.id.book_detail2_book_read);
        bookRead.setOnClickListener(clickListener);
        bookBottomRead = findViewById(R.id.read);
        bookBottomRead.setOnClickListener(clickListener);
        //初始化
        bookIcon = findViewById(R.id.book_detail2_icon);
        bookAddImg = findViewById(R.id.collect_icon);
        bookName = findViewById(R.id.book_detail2_book_name);
        bookType = findViewById(R.id.book_detail2_book_type);
        bookChapter = findViewById(R.id.book_detail2_book_chapter);
        bookVipTv = findViewById(R.id.book_detail2_vip_tv);//vip状态
        clBookReadNumb = findViewById(R.id.clBookReadNumb);//阅读量
        bookReadNumb = findViewById(R.id.book_detail2_numb_read);//阅读量
        bookAddNumb = findViewById(R.id.book_detail2_numb_add_lib);//加入书库 量
        bookContent = findViewById(R.id.book_detail2_book_content);
        bookContent.setToggleListener(result -> {
            if (result) {
                event("novelIntroduce");
            }
        });
        bookCatalogueChapter = findViewById(R.id.book_detail2_book_catalogue_chapter);
        bookMainBody = findViewById(R.id.book_detail2_book_see_first);
        bookAddTv = findViewById(R.id.add_library);
        bookDownloadTv = findViewById(R.id.tv_download);
        collectIconDownload = findViewById(R.id.collect_icon_download);
        SingleTypeFlowLayout book_detail2_book_tag = findViewById(R.id.book_detail2_book_tag);
        bookDetailV2TagAdapter = new BookDetailV2TagAdapter(BookDetailV2Activity.this);
        book_detail2_book_tag.setAdapter(bookDetailV2TagAdapter);
        //推荐
        int pd12 = DipPxConversion.dip2px(12);
        bookRecommendRv = findViewById(R.id.book_detail2_book_recommend_rv);
        bookRecommendRv.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        // Splits a 12dp gutter so every cell gives up the same width. With pd12 = 24px the columns
        // get left/right (0,18), (6,12), (12,6) and (18,0). Each cell loses 18px, and neighbouring
        // cells sit 24px apart. Every row after the first gets top spacing.
        bookRecommendRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                int num = childAdapterPosition % 4;
                outRect.left = pd12 * num / 4;
                outRect.right = pd12 - (num + 1) * pd12 / 4;
                if (childAdapterPosition >= 4) {
                    outRect.top = pd12;
                }
            }
        });
        bookDetailV2Adapter = new BookDetailV2Adapter();

        bookRecommendRv.setAdapter(bookDetailV2Adapter);
        bookDetailV2Adapter.setOnItemClickListener((adapter, view, index) -> {
            // Opens another detail page for the tapped recommendation, with source "novelDetail".
            bookDetailV2Adapter = (BookDetailV2Adapter) adapter;
            NovelInfo item = bookDetailV2Adapter.getItem(index);
            openBookDetailV2(BookDetailV2Activity.this, item, "novelDetail");
        });

    }

    @Override
    protected void initData() {
        if (mBookData == null) {
            mBookData = new BookData();
        }
        int novelID = 0;
        if (null != detailInfo) {
            novelID = detailInfo.getNovelID();
        } else if (null != simpleNovelInfo) {
            novelID = simpleNovelInfo.getNovelID();
        }
        if (novelID > 0) {
            // 258: 后台读取本地缓存
            new Task(258, handler, novelID).postToBackground();
            mBookData.requestBookDetail(this, novelID, this);
            bookDesStatistics(String.valueOf(novelID), period, recommend, category, classifyId, from, "0", recommendId);
        }

    }

    /**
     * Action 258 runs on the background thread posted by initData, and 259 on the UI thread posted
     * by loadLocalData. arg1[0] is the novel id for 258 and the cached record for 259. Any
     * exception in the cache read is swallowed, and then nothing is bound from the cache.
     */
    private final ITaskHandler handler = (task, action, arg1) -> {
        switch (action) {
            case 258:
                try {
                    int novelId = (int) arg1[0];
                    loadLocalData(novelId);
                } catch (Exception ignored) {
                }
                break;
            case 259:
                Object object = arg1[0];
                if (object instanceof NovelInfo) {
                    NovelInfo novelInfo = (NovelInfo) object;
                    bindLocalData(novelInfo);
                }
                break;
        }
    };


    private void loadLocalData(int novelId) {
        // The database is read off the main thread. The result is posted to the UI even when it is
        // null, and bindLocalData filters that case out.
        if (novelId > 0) {
            NovelInfo novelInfo = new DbDao(this).getNovelInfo(novelId);
            // 259: 本地缓存读取完成，回到主线程绑定
            new Task(259, handler, novelInfo).postToUI();
        }
    }

    /**
     * Local cache bind. An ID of 0 counts as "not cached" and is ignored. If the network result or
     * a detail from the intent is already in, this copies the reading position into it, so that
     * object keeps the local progress.
     */
    private void bindLocalData(NovelInfo novelInfo) {
        if (null != novelInfo && novelInfo.getNovelID() != 0) {
            localDataBack = true;
            if (networkBack || null != detailInfo) {
                detailInfo.setReadTime(novelInfo.getReadTime());
                detailInfo.setLastChapterIdx(novelInfo.getLastChapterIdx());
                detailInfo.setLastChapterNameString(MultiLanguageString.buildMultiLanguageByString(novelInfo.getLastChapterNameString()));
                detailInfo.setProgress((int) novelInfo.getProgress());
                detailInfo.setMaxProgress((int) novelInfo.getMaxProgress());
            }
            // detailInfo is already non-null here whenever the progress was copied, so bindData
            // does not replace it. It draws detailInfo if the network result is in, and otherwise
            // this cached record.
            bindData(novelInfo, false);
        }
    }


    /**
     * Requires detailInfo to be set; bindData calls it only after assigning it. For novels, a
     * lastChapterIdx above 0 switches the bottom button to the continue-reading text.
     */
    private void initDetailStyle() {
        //播放器的显示逻辑
        if (detailInfo.getType() == 0) {
            setShowPlayViewOnMediaIdle(true);
        } else {//小说
            //修改底部阅读按钮的文案
            int title = detailInfo.getLastChapterIdx() > 0 ? R.string.read_go_on : R.string.read_start;
            bookBottomRead.setText(title);
            setGonePlayViewAlways(true);
        }
    }

    /**
     * Adds the shared listener to the singleton when isadd is true and removes it otherwise.
     * onStart and onDestroy are its only callers here.
     */
    public void downloadNovelProgress(boolean isadd) {
        if (isadd) {
            SaveNeedDownloadHelp.getInstance().addListener(listener);
        } else {
            SaveNeedDownloadHelp.getInstance().removeListener(listener);
        }

    }

    //小说下载进度
    SaveNeedDownloadHelp.DownloadProgressListener listener = new SaveNeedDownloadHelp.DownloadProgressListener() {
        @Override
        public void downloadProgress(int novelId, int num, int mTotal) {
            runOnUiThread(() -> {
                new Handler().postDelayed(() -> {
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(() -> {
                        if (num <= mTotal && detailInfo != null && novelId == detailInfo.getNovelID()) {
                            setDownloadStatus(num, mTotal);
                            downloaded = num;
                            total = mTotal;
                        }
                        // When the last chapter arrives while the page is visible, a success toast
                        // is shown. The preload cache file for this novel is then deleted; its
                        // name is the 16-character MD5 of the novel id.
                        if (isReachable == false && detailInfo != null && novelId == detailInfo.getNovelID() && num == mTotal) {
                            ToastUtils.showText(getString(R.string.novel_download_success));
                            FileUtils.deleteFile(SDCardConfig.BOOK_PRELOAD_CACHE_PATH + MD5Utils.strToMd5By16(String.valueOf(novelId)));
                        }
                    });
                }, 1000);
            });

        }
    };

    /**
     * Created lazily with the application context and then reused for the add and delete
     * collection calls.
     */
    public DbDao getDbDao() {
        if (mDbDao == null) {
            mDbDao = new DbDao(BaseApplication.getContext());
        }
        return mDbDao;
    }

    /**
     * 收藏
     * 1 表示收藏后开始下载
     * -1 表示只收藏
     */
    private void collect(final int type) {
        // Sends the opposite of the current favorite state. The local flag, the database copy and
        // the button change only after the server confirms. The view statistics event "1" and the
        // favorites event are sent only when the book is added.
        final boolean isCollect = detailInfo.isFavorite();
        mBookData.bookCollect(this, detailInfo.getNovelID(), detailInfo.getLastUpChapterIdx(), !isCollect,
                new BookData.IRequestCollectListener() {
                    public void onSuccess() {
                        detailInfo.setFavorite(!isCollect);
                        if (detailInfo.isFavorite()) {//收藏
                            getDbDao().addCollection(detailInfo);
                            bookDesStatistics(String.valueOf(detailInfo.getNovelID()), period, recommend, category, classifyId, from, "1", recommendId);
                            eventCollect(type == 1 ? "downloadNovel" : "novelDetail", detailInfo.getNovelID());
                        } else {//取消收藏
                            getDbDao().delCollection(detailInfo.getNovelID());
                        }
                        setFavoriteStatus(detailInfo.isFavorite());
                        // With type 1 the download starts after a successful add. The failure path
                        // below starts it as well.
                        if (type == 1) {
                            ToastUtils.showText(getString(R.string.novel_add_book_start_download));
                            SaveNeedDownloadHelp.getInstance().getNovelChapter(detailInfo.getNovelID());
                        }
                    }

                    @Override
                    public void onFailed(int errno, String errMsg) {
                        if (type == 1) {
                            ToastUtils.showText(getString(R.string.novel_downloading));
                            SaveNeedDownloadHelp.getInstance().getNovelChapter(detailInfo.getNovelID());
                        }
                        if (errno == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
                            ToastUtils.showText(getString(R.string.novel_off_shelf));
                        }
                    }
                });
    }


    @Override
    public void onSuccess(NovelInfo novelInfo, List<NovelInfo> recommendInfo) {

        networkBack = true;
        // 绑定信息
        bindData(novelInfo, true);

        if (!CollectionUtils.isEmpty(recommendInfo)) {
            // A non-empty list shows the change-batch row and the grid; an empty or null list
            // hides both.
            mRecommendInfo = recommendInfo;
            clChange.setVisibility(View.VISIBLE);
            bookRecommendRv.setVisibility(View.VISIBLE);
            List<NovelInfo> newRecommendInfo = getNewRecommendInfo(mRecommendInfo);
            bookDetailV2Adapter.setNewInstance(newRecommendInfo);

        } else {
            clChange.setVisibility(View.GONE);
            bookRecommendRv.setVisibility(View.GONE);
        }

    }

    @Override
    public void onFailed(int errno, String errMsg) {
        if (errno == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
            ToastUtils.showText(getString(R.string.novel_off_shelf));
            finish();

        }
    }


    /**
     * Merges the local cache and the network result, which can arrive in either order. When the
     * network data comes after the local cache, read time, last chapter index and name and
     * progress are copied from the current detailInfo into the fresh object before it replaces
     * detailInfo. Only network data replaces detailInfo; a local record stands in while there is
     * none.
     */
    private synchronized void bindData(NovelInfo mNovelInfo, boolean isNetWork) {

        // True for the server result, or for the first cached record while nothing else is bound.
        if (isNetWork || detailInfo == null) {
            if (detailInfo != null && localDataBack) {
                mNovelInfo.setReadTime(detailInfo.getReadTime());
                mNovelInfo.setLastChapterIdx(detailInfo.getLastChapterIdx());
                mNovelInfo.setLastChapterNameString(MultiLanguageString.buildMultiLanguageByString(detailInfo.getLastChapterNameString()));
                mNovelInfo.setProgress((int) detailInfo.getProgress());
                mNovelInfo.setMaxProgress((int) detailInfo.getMaxProgress());
            }
            detailInfo = mNovelInfo;
        }
        initDetailStyle();
        // Once the server result is in, this always draws the merged detailInfo. Until then it
        // draws the record passed in.
        bindView(networkBack ? detailInfo : mNovelInfo);

    }

    /**
     * Fills every detail view from one NovelInfo and ends by fetching the first-chapter preview.
     * bindData calls it once per arriving source, so the preview can be fetched twice.
     */
    private void bindView(NovelInfo mNovelInfo) {


        if (mNovelInfo == null) {
            return;
        }
        //tag
        bookDetailV2TagAdapter.setData(mNovelInfo.getTag());
        //icon
        ImageLoader.getInstance().displayImage(mNovelInfo.getCover(), bookIcon, mDisplayImageOptions);
        //书名
        bookName.setText(mNovelInfo.getName());
        head_name.setText(mNovelInfo.getName());
        //阅读与加入书库 书量
        if (mNovelInfo.getPlayCount() > 1000 && mNovelInfo.getFavoriteCount() > 1000) {
            clBookReadNumb.setVisibility(View.VISIBLE);
            bookReadNumb.setText(NumberUtil.formatNumber(this, mNovelInfo.getPlayCount()));

            bookAddNumb.setText(NumberUtil.formatNumber(this, mNovelInfo.getFavoriteCount()));

        } else {
            clBookReadNumb.setVisibility(View.GONE);
        }
        //是否为VIP 状态
        boolean vipValid = BaseConfig.user().isVipValid();
        // The VIP label shows the current user's state, not the book's.
        bookVipTv.setText(getString(vipValid ? R.string.book_detail2_yes_vip : R.string.book_detail2_no_vip));
        //类型
        bookType.setText(mNovelInfo.getClassifyName());
        //状态已完结 未完结
        String readStatus = getString(mNovelInfo.isFinish() ? R.string.home_page_head_end : R.string.home_page_head_serial);
        //总字数
        String wordCount = NumberUtil.formatNumber(this, mNovelInfo.getPublishWords());
        bookChapter.setText(getString(R.string.book_detail2_state, readStatus, wordCount));
        //目录章节
        bookCatalogueChapter.setText(getString(R.string.book_detail2_catalogue, mNovelInfo.getChapterCount()));
        //简介
        bookContent.setText(mNovelInfo.getIntroduce(), false);
        //加入收藏状态
        setFavoriteStatus(mNovelInfo.isFavorite());
        //拉取第一页数据
        getFirstPageData();
    }


    /**
     * Shows the download percent. For example, 45 of 60 gives 75 and the label "75%". At 0 it
     * shows the plain download label, and at 100 a greyed icon and text.
     */
    private void setDownloadStatus(int num, int mTotal) {
        int ss = (int) ((double) num / mTotal * 100);
        collectIconDownload.setImageResource(ss == 100 ? R.drawable.downloaded_gray : R.drawable.download_black);
        bookDownloadTv.setTextColor(ContextCompat.getColor(this, ss == 100 ? R.color.color_999999 : R.color.color_333333));
        LogUtil.d("---------num-" + num + "-----ss-" + ss + "----total-" + mTotal);

        if (ss == 0) {
            bookDownloadTv.setText(R.string.novel_download);
        } else if (ss == 100) {
            bookDownloadTv.setText(getString(R.string.novel_downloaded));
        } else {
            bookDownloadTv.setText(String.format(Locale.getDefault(), "%d%%", ss));
        }
    }


    private void showCollectDialog() {
        // Clears the read flag before showing the prompt, so it appears at most once until the
        // flag is set again. Both choices close the page, and the collect choice also adds the
        // book.
        BaseConfig.user().setRead(false);
        DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.book_detail_collect_hint,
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
     * The recommendId extra as text, or null: LibRecommendedActivity puts it as an int,
     * setHomeStatistics as a String.
     */
    private static String recommendIdExtra(Intent intent) {
        Object value = intent.getExtras() == null ? null : intent.getExtras().get("recommendId");
        return value == null ? null : String.valueOf(value);
    }

    private void getBookDesStatistics(Intent intent) {
        // Missing extras leave these fields null. An empty from then makes bookDesStatistics send
        // nothing.
        category = intent.getStringExtra("category");
        recommendId = recommendIdExtra(intent);
        recommend = intent.getStringExtra("recommend");
        period = intent.getStringExtra("period");
        classifyId = intent.getStringExtra("classifyID");
        from = intent.getStringExtra("from");
    }


    /**
     * 详情入口
     */
    public static void openBookDetailV2(Context context, NovelInfo novelInfo, String source) {
        // Nothing is launched for a null book. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
        // start the page.
        if (null == novelInfo) {
            return;
        }
        Intent intent = new Intent(context, BookDetailV2Activity.class);
        intent.putExtra(KEY_DETAIL_INFO, novelInfo);
        intent.putExtra("source", source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 后台推荐
     */
    public static void setHomeStatistics(Context context, NovelInfo novelInfo, String category, String recommendId, String source) {
        // Launch from a home recommendation: from "1" and a String recommendId. Any null argument
        // cancels the launch.
        if (null == novelInfo || null == category || null == recommendId) {
            return;
        }
        Intent intent = new Intent(context, BookDetailV2Activity.class);
        intent.putExtra(KEY_DETAIL_INFO, novelInfo);
        intent.putExtra(KEY_CATEGORY, category);
        intent.putExtra("recommendId", recommendId);
        intent.putExtra("from", "1");
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    public static void setRecommendedStatistics(Context context, NovelInfo novelInfo, String period, String mCategory, String recommend, String classifyId, String source) {
        // Launch from a ranking or category list: from "0". period may be null, and the other
        // values must be non-null.
        if (null == novelInfo || null == mCategory || null == recommend || null == classifyId) {
            return;
        }
        Intent intent = new Intent(context, BookDetailV2Activity.class);
        intent.putExtra(KEY_DETAIL_INFO, novelInfo);
        intent.putExtra("period", period);
        intent.putExtra(KEY_CATEGORY, mCategory);
        intent.putExtra("recommend", recommend);
        intent.putExtra("classifyID", classifyId);
        intent.putExtra(KEY_FROM, "0");
        intent.putExtra("source", source);
        context.startActivity(intent);
    }

    public void bookDesStatistics(String novelID, String period, String recommend, String category, String classifyID,
                                  String from, String eventType, String recommendId) {
        // Only launches that carried from send statistics. The outcome of the request is ignored.
        if (TextUtils.isEmpty(from)) {
            return;
        }
        mBookData.bookDesStatistics(this, novelID, period, recommend,
                category, classifyID, from, eventType, recommendId, new BookData.IBookDesStatisticsListener() {
                    @Override
                    public void bookDesStatisticsSuccess() {
                    }

                    @Override
                    public void bookDesStatisticsFailed(int errno, String errMsg) {
                    }
                });

    }

    /**
     * Updates the library button's icon, text colour and label to match the favorite flag.
     */
    private void setFavoriteStatus(boolean isFavorite) {
        bookAddImg.setImageResource(isFavorite ? R.drawable.collected : R.drawable.collect_black);
        bookAddTv.setTextColor(ContextCompat.getColor(this, isFavorite ? R.color.color_999999 : R.color.color_333333));
        bookAddTv.setText(isFavorite ? R.string.book_detail_catalog_add_collected : R.string.book_detail_catalog_add_collect);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the page as not visible, which turns off the completion toast and cache cleanup in
        // the listener.
        isReachable = true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the progress listener. If no ReadActivity is on the stack, this book's
        // download is paused and the current task removed, with id 0 if no detail was bound. A
        // download keeps running only while the reader is open.
        downloadNovelProgress(false);
        if (!ActivityStack.isExist(ReadActivity.class)) {
            SaveNeedDownloadHelp.getInstance().pauseTask(detailInfo != null ? detailInfo.getNovelID() : 0);
            SaveNeedDownloadHelp.getInstance().removeCurrentTask();
        }
        super.onDestroy();
    }


    @Override
    public synchronized void onBackPressed() {

        // Asks the user to add the book to the library when the read flag is set and the book is
        // not a favorite. Otherwise the page closes as normal.
        if (BaseConfig.user().getRead() && (detailInfo != null && !detailInfo.isFavorite())) {
            showCollectDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns null for an empty list and the same list object for eight items or fewer, with
     * startPosition unchanged. Otherwise it returns eight items from startPosition, wrapping to
     * the front. For example, with 10 items and startPosition 8 it returns 8, 9, 0..5 and sets
     * startPosition to 6.
     */
    private List<NovelInfo> getNewRecommendInfo(List<NovelInfo> mRecommendInfo) {
        if (CollectionUtils.isEmpty(mRecommendInfo)) {
            return null;
        }
        if (mRecommendInfo.size() <= RECOMMENDED_BOOKS_NUM) {
            return mRecommendInfo;
        }
        List<NovelInfo> newRecommendInfo = new ArrayList<>();
        if (startPosition + RECOMMENDED_BOOKS_NUM > mRecommendInfo.size()) {
            newRecommendInfo.addAll(mRecommendInfo.subList(startPosition, mRecommendInfo.size()));
            int endPosition = startPosition + RECOMMENDED_BOOKS_NUM - mRecommendInfo.size();
            newRecommendInfo.addAll(mRecommendInfo.subList(0, endPosition));
            startPosition = endPosition;
        } else {
            newRecommendInfo.addAll(mRecommendInfo.subList(startPosition, startPosition + RECOMMENDED_BOOKS_NUM));
            startPosition += RECOMMENDED_BOOKS_NUM;

        }

        return newRecommendInfo;

    }

    /**
     * 拉取第一页数据
     */
    public void getFirstPageData() {
        // The state layout is set to 1 before the request, 4 on success and 2 on failure. The
        // callbacks are posted to the view so they run on the main thread.
        mStateFrameLayout.setState(1);
        if (platformExecutorl == null) {
            platformExecutorl = new PlatformExecutor();
        }
        platformExecutorl.setUrl(detailInfo.getFirstChapter())
                .setRequestListener(new PlatformExecutor.IRequestListener() {
                    @Override
                    public void onRequestSuccess(String response) {
                        mStateFrameLayout.post(() -> {
                            mStateFrameLayout.setState(4);
                            bookRead.setVisibility(View.VISIBLE);
                            // An empty response keeps the old preview text, but the read button is
                            // still shown.
                            if (!TextUtils.isEmpty(response)) {
                                MultiLanguageString multiLanguageString = MultiLanguageString.buildMultiLanguageByString(response);
                                bookMainBody.setText(getString(R.string.book_detail2_first_content, detailInfo.getFirstChapterTitle(), MultiLanguageString.getStringByCurrentLanguage(multiLanguageString)));

                            }
                        });
                    }

                    @Override
                    public void onRequestFail(String errorMsg) {
                        mStateFrameLayout.post(() -> {
                            mStateFrameLayout.setState(2);
                            bookRead.setVisibility(View.GONE);

                        });
                    }
                }).execute();

    }

    //加入书架和 下载
    public void eventCollect(String type, int novelID) {
        // Records how the book was added: "downloadNovel" from the download dialog, and
        // "novelDetail" otherwise.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", type);
            jsonObject.put("novelId", novelID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().eventAdd("novel:favorites", jsonObject);
    }

    //小说详情来源
    public void eventDetail(int novelID, String type, int recommendId) {
        // Records the entry source of the detail page with the novel id and the recommendation id.
        // The id is 0 when none was parsed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", type);
            jsonObject.put("novelId", novelID);
            jsonObject.put("id", recommendId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().detail("novel:detail", jsonObject);
    }

    //小说详情页点击来源
    public void event(String type) {
        // One action event per tracked click on this page.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().detail("novel:detail:action", jsonObject);
    }

    //小说换一换
    public void eventChange(List<Integer> novelIDList) {
        // Exposure event carrying the IDs of the recommendation batch on screen.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageLocation", "novelDetailChangeRecommend");
            jsonObject.put("advertType", "novelRecommend");
            jsonObject.put("novelIDList", new JSONArray(novelIDList));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().detail("advert:exposure", jsonObject);
    }

    private void requestChapterData() {
        // Needs the bound detail. It fetches the chapter list and picks the chapter to open with
        // getPlayChapter. The reader opens only for a published, normal chapter. A missing chapter
        // or a failed request does nothing.
        if (null == detailInfo) {
            return;
        }
        boolean isDown = false;
        final BookData bookData = new BookData();
        bookData.requestBookChapterList(this, detailInfo.getNovelID(),
                0, 99999, 0,
                true, isDown, false,
                new BookData.IBookCatalogListener() {
                    public void onSuccess(ArrayList<ChapterInfo> chapterInfoList, boolean isDown, int current) {
                        ChapterInfo chapterInfo = getPlayChapter(chapterInfoList, detailInfo.getLastChapterIdx());
                        if (null != chapterInfo) {
                            if (chapterInfo.isPublished() && chapterInfo.isNormal()) {
                                ReadActivity.read(BookDetailV2Activity.this, detailInfo, chapterInfo, true, "");
                            } else {
                                ToastUtils.showText(getString(R.string.novel_chapter_has_been_removed));
                            }

                        }
                    }

                    @Override
                    public void onFailed(int error, String errMag) {
                    }
                });

    }

    /**
     * lastChapterIdx 大于 0 时返回该章节（找不到返回 null），否则返回第一章
     */
    private ChapterInfo getPlayChapter(ArrayList<ChapterInfo> chapterInfoList, int lastChapterIdx) {
        ChapterInfo result = null;
        if (!CollectionUtils.isEmpty(chapterInfoList)) {
            // For example, with chapters 1..10 and lastChapterIdx 5 this returns chapter 5. With
            // lastChapterIdx 0 it returns the first element of the list.
            if (lastChapterIdx > 0) {
                for (ChapterInfo temp : chapterInfoList) {
                    if (temp.getChapterIdx() == lastChapterIdx) {
                        result = temp;
                        break;
                    }
                }
            } else {
                result = chapterInfoList.get(0);
            }
        }
        return result;
    }


}
