/*
 * Runs the audio player screen for one chapter of a novel. It reads the novel and chapter from the
 * launching intent and asks the shared PlayManager to load that chapter. It then redraws the seek
 * bar, labels and buttons from the actions PlayManager sends back through the inner PlayListener.
 * A side drawer shows the chapter list fetched through BookData. The same chapterInfos list also
 * feeds the sleep-timer remaining time, the nearby-chapter purchase, the subscription icon and
 * auto-buy bookkeeping. Any path that calls requestChapterList needs mBookData, which initData
 * creates.
 */
package com.pelnoren.audiobook.controller.activity.play;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.NumberUtil;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.VipActivity;
import com.pelnoren.audiobook.controller.adapter.DrawerChapterAdapter;
import com.pelnoren.audiobook.controller.dialog.BuyPanelPopupWindow;
import com.pelnoren.audiobook.controller.dialog.TimingClosePanel;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.data.entity.ChapterBuyRecordEntity;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.LoginData;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.SaleInfo;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

/**
 * Also implements IBookDetailListener, so the result of requestNovelInfo arrives in onSuccess and
 * onFailed below.
 */
@TrackTitle(title = "音频播放页")
public class PlayActivity extends BaseActivity implements BookData.IBookDetailListener {
    private ConstraintLayout mClRootView;

    private BaseTextView mTvTitle;

    private PlayManager playManager;
    /**
     * Set to false while the user drags the seek bar, so PLAY_PROGRESS updates do not move the
     * thumb under the finger. It is set back to true only after the seek is sent in
     * onStopTrackingTouch.
     */
    private boolean isUpdateProgress = true;
    private ImageView mLoadingView;
    private BaseTextView title_tv;
    private BaseTextView chapter_name;
    private BaseTextView current_time_tv;
    private BaseTextView duration_time_tv;
    private SeekBar seek_bar;
    private ImageView cover_iv;
    private View play_layout;
    private ImageView play_status_icon;

    private BaseTextView vip_hint;
    private BaseTextView buy_hint;
    private BaseTextView buy_notice;

    private ImageView previous_chapter_iv;
    private ImageView next_chapter_iv;
    private View pay_hint_layout;

    /**
     * Both ids are compared against getChapterIdx() everywhere, so chapterId holds a chapter
     * index. getParam closes the screen when novelId <= 0 or chapterId < 0.
     */
    private int novelId;
    private int chapterId;
    private ImageView chapter_list_icon;

    /**
     * Set by chapterNotBug and cleared by UPDATE_CHAPTER and PLAY_PLAYING. While it is true,
     * onBaseClick answers the seek and play buttons with a pay toast.
     */
    private boolean needBuy = false;
    private ImageView timing_icon;
    private TimingClosePanel timingClosePanel;
    private BaseTextView remain_tv;
    private ImageView speed_15s_tv;
    private ImageView back_15s_tv;

    /**
     * Every control shares this listener, so all clicks end in the single id switch of
     * onBaseClick.
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            PlayActivity.this.onBaseClick(v);
        }
    };
    private NovelInfo novelInfo;
    private ChapterInfo chapterInfo;

    private DrawerLayout mDlSlide;
    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private DrawerChapterAdapter mDrawerChapterAdapter;
    private AppCompatTextView mTvReverse;
    private BaseTextView mTvNovelStatus;
    /**
     * The chapter list behind the drawer, the timer sum in remainTime and the purchase helpers.
     * requestChapterList replaces its contents, and the lookups below treat an empty list as "not
     * loaded yet".
     */
    private ArrayList<ChapterInfo> chapterInfos = new ArrayList<ChapterInfo>();
    /**
     * True shows the reverse-order label and icon. When it is false, fetched lists are sorted by
     * descending chapter index, and onBuyChapterNearby reverses its copy.
     */
    private boolean isReverse = true;
    private BookData mBookData;
    private PlayListener playListener;
    /**
     * True when the launcher says this chapter is already playing. The screen then adopts
     * PlayManager's current chapter instead of requesting play info again. It is cleared whenever
     * the screen switches chapters itself.
     */
    private boolean targetChapterIsPlaying;
    private LoginData mLoginData;
    private BuyPanelPopupWindow buyPanelPopupWindow;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageView iv_subscription;
    private boolean hasSaveBookHistory = false;
    private DbDao mDbDao;

    @Override
    protected void receiveParam() {
        getParam(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getParam(intent);
    }

    /**
     * Accepts two extra layouts: parcelable novelInfo plus chapterInfo, or plain novelId plus
     * chapterId ints. The chapterInfo extra is read only in the first layout. Fields not found in
     * the intent keep their earlier values. For example, an intent with novelId 12 and no
     * chapterId yields chapterId 0, which passes the check below.
     */
    private void getParam(Intent intent) {
        if (null != intent) {
            if (intent.hasExtra("novelInfo")) {
                this.novelInfo = intent.getParcelableExtra("novelInfo");
                if (null != this.novelInfo) {
                    this.novelId = this.novelInfo.getNovelID();
                }
                this.chapterInfo = intent.getParcelableExtra("chapterInfo");
                if (this.chapterInfo != null) {
                    this.chapterId = this.chapterInfo.getChapterIdx();
                }
            } else if (intent.hasExtra("novelId")) {
                this.novelId = intent.getIntExtra("novelId", 0);
                this.chapterId = intent.getIntExtra("chapterId", 0);
            }
            this.targetChapterIsPlaying = intent.getBooleanExtra("targetChapterIsPlaying", false);
        }
        // finish() does not return from this method, so the lines after it still run before the
        // screen closes.
        if (this.novelId <= 0 || this.chapterId < 0) {
            finish();
        }
        hasSaveBookHistory = false;
    }

    @Override
    protected void initViews() {
        setDefaultTransitionAnim(false);
        // Cover images get 5 dp rounded corners. setDuplicateLoadUriToDisplay(false) is passed to
        // the loader when the same picture URI is displayed again.
        mDisplayImageOptions = LoadImageUtils.getBuilder().displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5.0F))).setDuplicateLoadUriToDisplay(false).build();
        setContentView(R.layout.activity_play_layout);
        mLoadingView = findViewById(R.id.loadingDialog_iv_loading);
        mLoadingView.setOnClickListener(this.clickListener);
        title_tv = findViewById(R.id.title_tv);
        chapter_name = findViewById(R.id.chapter_name);
        vip_hint = findViewById(R.id.vip_hint);
        buy_hint = findViewById(R.id.buy_hint);
        buy_notice = findViewById(R.id.buy_notice);
        current_time_tv = findViewById(R.id.current_time_tv);
        remain_tv = findViewById(R.id.remain_tv);
        current_time_tv.setText(TimeFormat.formatDuration(0));

        duration_time_tv = findViewById(R.id.duration_time_tv);
        duration_time_tv.setText(TimeFormat.formatDuration(0));
        cover_iv = (ImageView) findViewById(R.id.cover_iv);
        // The cover height keeps a 1.148 width-to-height ratio for the screen width minus 104 dp.
        // For example, on a 1080 px wide screen where dip2px(104) is 312, the height is (1080 -
        // 312) / 1.148 ≈ 669 px.
        cover_iv.getLayoutParams().height = (int) ((DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(104.0F)) / 1.148);
        chapter_list_icon = (ImageView) findViewById(R.id.chapter_list_icon);
        timing_icon = findViewById(R.id.timing_icon);
        back_15s_tv = findViewById(R.id.back_15s_tv);


        pay_hint_layout = findViewById(R.id.pay_hint_layout);
        play_layout = findViewById(R.id.play_layout);
        play_status_icon = (ImageView) findViewById(R.id.play_status_icon);
        previous_chapter_iv = (ImageView) findViewById(R.id.previous_chapter_iv);
        next_chapter_iv = (ImageView) findViewById(R.id.next_chapter_iv);
        speed_15s_tv = findViewById(R.id.speed_15s_tv);

        mDlSlide = (DrawerLayout) findViewById(R.id.read_dl_slide);
        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.recyclerView);

        findViewById(R.id.ivBack).setOnClickListener(clickListener);
        iv_subscription = (ImageView)findViewById(R.id.iv_subscription);
        iv_subscription.setOnClickListener(clickListener);
        vip_hint.setOnClickListener(this.clickListener);
        buy_hint.setOnClickListener(this.clickListener);
        chapter_list_icon.setOnClickListener(this.clickListener);
        timing_icon.setOnClickListener(this.clickListener);
        previous_chapter_iv.setOnClickListener(this.clickListener);
        // setOnClickListener makes a view clickable, so setClickable(false) must come after it.
        // The chapter arrows stay inert until updateChapterInfo finds the neighbouring chapters.
        previous_chapter_iv.setClickable(false);
        next_chapter_iv.setOnClickListener(this.clickListener);
        next_chapter_iv.setClickable(false);
        speed_15s_tv.setOnClickListener(this.clickListener);
        back_15s_tv.setOnClickListener(this.clickListener);

        seek_bar = (SeekBar) findViewById(R.id.seek_bar);
        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Seek bar progress is in milliseconds. This label also updates when the code sets
            // progress, not only while the user drags.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                current_time_tv.setText(TimeFormat.formatDurationMillisForMood(progress));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                PlayActivity.this.isUpdateProgress = false;
                current_time_tv.setText(TimeFormat.formatDurationMillisForMood(seekBar.getProgress()));
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                Helper.trackViewOnClick(seekBar);
                // The seek is sent to the player only when the finger lifts, not on every drag
                // step.
                PlayActivity.this.playManager.setPlayProgress(seekBar.getProgress());
                PlayActivity.this.isUpdateProgress = true;
            }
        });

        play_layout.setOnClickListener(this.clickListener);
        // PlayManager is shared through ins(). This listener is registered here and removed in
        // onDestroy, so the manager stops calling into a destroyed screen.
        playManager = PlayManager.ins();
        playListener  = new PlayListener();
        playManager.addPlayListener(playListener);

        initHeadView();

        mDlSlide.setFocusableInTouchMode(false);
        mDrawerChapterAdapter = new DrawerChapterAdapter(true, 0);
        // Picking a different chapter clears the player UI, releases the current playback and
        // requests play info for the new index. The list is redrawn and scrolled even when the
        // same chapter is tapped.
        mDrawerChapterAdapter.setOnItemClickListener((adapter, view, position) -> {
            mDlSlide.closeDrawer(GravityCompat.START);
            ChapterInfo item = (ChapterInfo) adapter.getItem(position);
            if (null != item) {
                if (PlayActivity.this.chapterId != item.getChapterIdx()) {
                    PlayActivity.this.chapterInfo = item;
                    PlayActivity.this.chapterId = item.getChapterIdx();
                    reset();
                    PlayActivity.this.targetChapterIsPlaying = false;
                    playManager.release();
                    playManager.requestPlayInfo(this.novelId, this.chapterId);
                }
            }
            mDrawerChapterAdapter.notifyDataSetChanged();
            moveToPosition(position);
        });

        mDlSlide.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                Helper.trackDrawerOpened(drawerView);
                super.onDrawerOpened(drawerView);
                // The list is requested again from index 10 on every opening. The request is
                // asynchronous, so the marking loop below works on the current list, and the
                // request's callback marks and scrolls again when new data arrives.
                requestChapterList(10, isReverse, false);
                if (novelInfo != null) {
                    mTvTitle.setText(novelInfo.getName());
                    // isFinish 0 picks the serial wording for the status word. The outer template
                    // is picked by isFinish == 1, so a value other than 0 or 1 gets the end word
                    // inside the loading template.
                    int resStatus = novelInfo.getIsFinish() == 0 ? R.string.home_book_in_the_serial : R.string.home_page_head_end_en;

                    mTvNovelStatus.setText(getString(novelInfo.getIsFinish() == 1 ? R.string.novel_novel_end_chapter : R.string.novel_novel_loading_chapter,
                            getString(resStatus), novelInfo.getChapterCount()));
                }
                setDarkHead();
                // Flags only the entry whose index equals chapterId as current and scrolls to it.
                // scrollToPosition stays -1 when the chapter is absent, and moveToPosition then
                // does nothing.
                if (chapterInfos != null && chapterInfos.size() > 0) {
                    int scrollToPosition = -1;
                    int position = -1;
                    for (ChapterInfo chapterInfo : chapterInfos) {
                        position++;
                        if (chapterInfo.getChapterIdx() == chapterId) {
                            scrollToPosition = position;
                            chapterInfo.setCurrentChapter(true);
                        } else {
                            chapterInfo.setCurrentChapter(false);
                        }
                    }
                    mDrawerChapterAdapter.notifyDataSetChanged();
                    moveToPosition(scrollToPosition);
                }
            }
        });
        // Pull gestures are disabled. onRefreshComplete is still called after each list request.
        mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullToRefreshRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        mPullToRefreshRecyclerView.getRefreshableView().setAdapter(mDrawerChapterAdapter);
    }

    @Override
    protected void initData() {
        // mBookData must exist before any requestChapterList or requestNovelInfo call, so it is
        // created first here.
        mBookData = new BookData();
        if (CollectionUtils.isEmpty(chapterInfos)) {
            // The list request starts 200 indexes before the current chapter, but never below 10.
            // For example, chapterId 350 starts at 150, and chapterId 120 gives -80, which is
            // raised to 10.
            int chapterIdx = chapterId - 200;
            chapterIdx = chapterIdx < 10 ? 10 : chapterIdx;
            requestChapterList(chapterIdx, isReverse, false);
        }

        // Without a novel, playback waits for requestNovelInfo, and onSuccess repeats the
        // else-branch below once the details arrive.
        if (this.novelInfo == null) {
            requestNovelInfo();
        } else {
            updateNovelInfo();
            if (!targetChapterIsPlaying) {
                playManager.requestPlayInfo(this.novelId, this.chapterId);
            } else {
                this.chapterInfo = playManager.getCurrentChapter();
                updateChapterInfo();
                upDatePlayStatsChanged(playManager.getPlayStats());
            }
        }
    }

    private void initHeadView() {
        mClRootView = findViewById(R.id.cl_root_view);
        mTvTitle = findViewById(R.id.tv_title);
        mTvNovelStatus = findViewById(R.id.tv_novel_status);
        mTvReverse = findViewById(R.id.tv_reverse);

        // Reverses the adapter's data in place rather than fetching again. It flips isReverse
        // before redrawing the label, so the label shows the new order.
        mTvReverse.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                Collections.reverse(mDrawerChapterAdapter.getData());
                mDrawerChapterAdapter.notifyDataSetChanged();
                isReverse = !isReverse;
                setTextViewDrawableStart((AppCompatTextView) v);
            }
        });
        setDarkHead();
        setTextViewDrawableStart(mTvReverse);
    }

    private void setDarkHead() {
        mPullToRefreshRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        mClRootView.setBackgroundColor(getResources().getColor(R.color.white));
        mTvTitle.setTextColor(getResources().getColor(R.color.color_333333));
        mTvNovelStatus.setTextColor(getResources().getColor(R.color.color_333333));
    }


    public void setTextViewDrawableStart(AppCompatTextView mTextView) {
        // The label text is always written to mTvReverse. The icon and text colour go to the view
        // passed in.
        mTvReverse.setText(getString(isReverse ? R.string.novel_flashback : R.string.novel_positive_order));
        Drawable drawable;
        // Four icons are possible, picked by the reading dark-mode setting and by isReverse.
        if (!BaseConfig.user().getReadPageConfig().isDark()) {
            if (isReverse) {
                drawable = getResources().getDrawable(R.drawable.read_menu_reverse_order);
            } else {
                drawable = getResources().getDrawable(R.drawable.read_menu_positive_sequence);
            }
            mTextView.setTextColor(getResources().getColor(R.color.color_999999));
        } else {
            if (isReverse) {
                drawable = getResources().getDrawable(R.drawable.read_menu_reverse_order_night);
            } else {
                drawable = getResources().getDrawable(R.drawable.read_menu_positive_sequence_night);
            }
            mTextView.setTextColor(getResources().getColor(R.color.color_333333));
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set from
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTextView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 把所选内容移到屏幕上可见区域
     */
    private void moveToPosition(int n) {
        // n is -1 when the current chapter was not found. scrollToPositionWithOffset(n, 0) then
        // pins the item to the top of the list, not just anywhere on screen.
        if (n != -1) {
            mPullToRefreshRecyclerView.getRefreshableView().scrollToPosition(n);
            LinearLayoutManager layoutManager = (LinearLayoutManager) mPullToRefreshRecyclerView.getRefreshableView().getLayoutManager();
            if (null != layoutManager) {
                layoutManager.scrollToPositionWithOffset(n, 0);
            }
        }
    }

    private void updateNovelInfo() {
        // Requires novelInfo to be non-null. Both callers check this first.
        this.title_tv.setText(this.novelInfo.getName());
        ImageLoader.getInstance().displayImage(this.novelInfo.getPicture(), this.cover_iv, mDisplayImageOptions);
    }

    private void updateChapterInfo() {
        if (this.chapterInfo == null) {
            return;
        }

        this.chapter_name.setText(chapterInfo.getName());
        this.buy_hint.setText(getString(R.string.play_novel_price, this.chapterInfo.getAmount()));
        // The VIP price comes from the chapter amount and the user's VIP discount through
        // dealDiscountDown. Its string result must be a whole number, or parseInt throws
        // NumberFormatException.
        int discountPrice = Integer.parseInt(NumberUtil.dealDiscountDown(String.valueOf(this.chapterInfo.getAmount()), BaseConfig.user().getVipDiscount()));
        // VIP users see the discounted price on vip_hint together with buy_notice. Other users see
        // the VIP upsell text with the discounted price plus buy_hint with the full price.
        if (BaseConfig.user().isVipValid()) {
            this.vip_hint.setText(getString(R.string.play_novel_price, discountPrice));
            buy_notice.setVisibility(View.VISIBLE);
            buy_hint.setVisibility(View.GONE);
        } else {
            this.vip_hint.setText(getString(R.string.play_pay_vip_hint, discountPrice));
            buy_notice.setVisibility(View.GONE);
            buy_hint.setVisibility(View.VISIBLE);
        }

        // getDuration() is in seconds, while seek bar values are milliseconds. A 300 s chapter
        // therefore gets a max of 300000.
        duration_time_tv.setText(TimeFormat.formatDuration(this.chapterInfo.getDuration()));

        // Seeking is allowed only for a chapter that is published and normal. Otherwise the
        // max is 0, so the thumb cannot move.
        boolean disableSeekBar = !this.chapterInfo.isPublished() || !this.chapterInfo.isNormal();
        seek_bar.setEnabled(!disableSeekBar);
        seek_bar.setMax(disableSeekBar ? 0 : chapterInfo.getDuration() * 1000);
        // A previous or next index of 0 or less means no such chapter. The arrow then becomes
        // unclickable and switches to its grey variant icon.
        boolean previousClickable = chapterInfo.getPreviousChapterIdx() > 0;
        previous_chapter_iv.setClickable(previousClickable);
        previous_chapter_iv.setImageResource(previousClickable ? R.drawable.player_chapter_left : R.drawable.player_chapter_left2);
        boolean nextClickable = chapterInfo.getNextChapterIdx() > 0;
        next_chapter_iv.setClickable(nextClickable);
        next_chapter_iv.setImageResource(nextClickable ? R.drawable.player_chapter_right : R.drawable.player_chapter_right2);
        getRemainTime();
    }

    protected void onBaseClick(View v) {
        // The if-chain order matters. Ids tested before the needBuy branch always work, but
        // back-15s, play/pause and forward-15s fall behind it. So while needBuy is true, tapping
        // play only shows the pay toast.
        if (v.getId() == R.id.loadingDialog_iv_loading) {
            // clicks on the loading overlay are swallowed
        } else if (v.getId() == R.id.ivBack) {
            finish();
        } else if (v.getId() == R.id.iv_subscription) {
            onBuyChapterNearby();
        } else if (v.getId() == R.id.timing_icon) {
            showTimingClosePopupWindow();
        } else if (v.getId() == R.id.chapter_list_icon) {
            showChapterList(true);
        } else if (v.getId() == R.id.vip_hint) {
            // A valid VIP refreshes the user info and opens the buy panel for the current chapter,
            // which needs chapterInfo to be set. Others are sent to VipActivity.
            if (BaseConfig.user().isVipValid()) {
                getUserInfo();
                requestSaleInfo(this.chapterId, this.chapterInfo.getName());
            } else {
                startActivity(new Intent(this, VipActivity.class));
            }
        } else if (v.getId() == R.id.previous_chapter_iv) {
            // The UI is zeroed before the manager switches chapters. The new chapter's details
            // arrive later through UPDATE_CHAPTER.
            reset();
            this.playManager.playLastChapter();
        } else if (v.getId() == R.id.next_chapter_iv) {
            reset();
            this.playManager.playNextChapter();
        } else if (v.getId() == R.id.buy_hint) {
            getUserInfo();
            requestSaleInfo(this.chapterId, this.chapterInfo.getName());
        } else if (this.needBuy) {
            showBuyHint();
        } else if (v.getId() == R.id.back_15s_tv) {
            // Jumps back 15000 ms, clamped at 0. The thumb is set directly only when
            // getPlayStats() is PAUSE.
            int progress = this.seek_bar.getProgress() - 15 * 1000;
            progress = progress < 0 ? 0 : progress;
            this.playManager.setPlayProgress(progress);
            if (playManager.getPlayStats() == PlayManager.PlayState.PAUSE) {
                this.seek_bar.setProgress(progress);
            }
        } else if (v.getId() == R.id.play_layout) {
            this.playManager.playOrPause();
        } else if (v.getId() == R.id.speed_15s_tv) {
            // Adds 15000 ms, capped at the seek bar max. For example, progress 290000 with max
            // 300000 goes to 300000. With a max of 0 (seeking disabled) it stays at 0.
            int progress = this.seek_bar.getProgress() + 15 * 1000;
            progress = progress > this.seek_bar.getMax() ? this.seek_bar.getMax() : progress;
            this.playManager.setPlayProgress(progress);
            if (playManager.getPlayStats() == PlayManager.PlayState.PAUSE) {
                this.seek_bar.setProgress(progress);
            }
        }
    }

    private void showBuyHint() {
        ToastUtils.showText(R.string.play_pay_hint);
    }

    @Override
    protected void onDestroy() {
        // Removes the listener before teardown, so the shared manager no longer calls this
        // activity.
        playManager.removePlayListener(playListener);
        super.onDestroy();
    }

    private void requestNovelInfo() {
        mBookData.requestBookDetail(this, novelId, this);
    }

    @Override
    public void onSuccess(NovelInfo info, List<NovelInfo> likeNovels) {
        if (null != info) {
            // Results for any other novel id are dropped, for example a reply that arrives after
            // onNewIntent switched novels. The manager gets the novel details before the play
            // request is sent.
            if (info.getNovelID() == this.novelId) {
                playManager.setNovelInfo(info);
                this.novelInfo = info;
                updateNovelInfo();
                if (!this.targetChapterIsPlaying) {
                    this.playManager.requestPlayInfo(this.novelId, this.chapterId);
                } else {
                    this.chapterInfo = playManager.getCurrentChapter();
                    updateChapterInfo();
                    upDatePlayStatsChanged(playManager.getPlayStats());
                }
            }
        }
    }

    @Override
    public void onFailed(int errNo, String desp) {

    }

    private void upDatePlayStatsChanged(int playStats) {
        // A state value of 3 shows the player_suspend icon, and every other value shows
        // player_play.
        if (playStats == 3) {
            play_status_icon.setImageResource(R.drawable.player_suspend);
        } else {
            play_status_icon.setImageResource(R.drawable.player_play);
        }
    }

    /**
     * Receives PlayManager's actions through onAction. Progress values are milliseconds on the
     * same scale as the seek bar.
     */
    class PlayListener implements IPlayListener {


        void onProgress(long progress) {
            if (isUpdateProgress) {
                seek_bar.setProgress((int) progress);
            }
            TimingCloseInfo timingCloseInfo = PlayActivity.this.playManager.getTimingCloseInfo();
            // remainTime holds the total length of the chapters the sleep timer still covers,
            // counted from the start of the current chapter. Subtracting the progress gives what
            // is left. For example, 600000 - 120000 shows 480000 ms. With no timer, no remaining
            // count or a zero total, the label is zeroed and hidden.
            if (timingCloseInfo != null && timingCloseInfo.remainCount > 0 && remainTime > 0) {
                if (remain_tv.getVisibility() == View.GONE) {
                    remain_tv.setVisibility(View.VISIBLE);
                }
                int time = remainTime - (int) progress;
                remain_tv.setText(TimeFormat.formatDurationMillisForMood(time));
            } else {
                if (remain_tv.getVisibility() == View.VISIBLE) {
                    remain_tv.setText(TimeFormat.formatDurationMillisForMood(0));
                    remain_tv.setVisibility(View.GONE);

                }
            }
        }

        void onError() {
            DialogHint.hideBelowPriority(-2);
        }

        @Override
        public void onAction(int answerNum, Object... param) {
            switch (answerNum) {
                case ManagerAction.LOADING_CHAPTER:
                    showLoading();
                    break;
                case ManagerAction.UPDATE_CHAPTER:
                    PlayActivity.this.needBuy = false;
                    // The new chapter is in param[0]. After it is adopted, checkcollect looks it
                    // up in chapterInfos for auto-buy.
                    if (!CollectionUtils.isEmpty(param)) {
                        ChapterInfo chapterInfo = (ChapterInfo) param[0];
                        onPlayChapterChange(chapterInfo);
                    }
                    checkcollect();
                    break;
                case ManagerAction.CHAPTER_NOT_BUG:
                    // For this action the chapter comes in param[1], so at least two params are
                    // required.
                    if (null != param && param.length > 1) {
                        ChapterInfo chapterInfo = (ChapterInfo) param[1];
                        chapterNotBug(chapterInfo);
                    }
                    hideLoading();
                    break;
                case ManagerAction.CHAPTER_NOT_PUBLISHED:
                case ManagerAction.CHAPTER_ABNORMAL:
                    hideLoading();
                    // Adopting the chapter lets updateChapterInfo disable seeking for unpublished
                    // or abnormal chapters.
                    if (!CollectionUtils.isEmpty(param)) {
                        ChapterInfo chapterInfo = (ChapterInfo) param[0];
                        onPlayChapterChange(chapterInfo);
                    }
                    break;
                case ManagerAction.LOADING_CHAPTER_ERROR:
                    hideLoading();
                    reset();
                    break;
                case ManagerAction.PLAY_PREPARED:
                    // PLAY_PREPARED falls through into PLAY_STOP and then PLAY_PAUSE. So a
                    // prepared chapter gets its real max and duration, then progress 0 and the
                    // play icon. A stop zeroes progress and sets the icon, and a pause only sets
                    // the icon.
                    seek_bar.setMax((int) playManager.getMaxProgress());
                    duration_time_tv.setText(TimeFormat.formatDurationMillisForMood((int) playManager.getMaxProgress()));
                case ManagerAction.PLAY_STOP:
                    seek_bar.setProgress(0);
                case ManagerAction.PLAY_PAUSE:
                    play_status_icon.setImageResource(R.drawable.player_play);
                    break;
                case ManagerAction.PLAY_PROGRESS:
                    if (!CollectionUtils.isEmpty(param)) {
                        long progress = (Long) param[0];
                        onProgress(progress);
                    }
                    break;
                case ManagerAction.PLAY_PLAYING:
                    PlayActivity.this.needBuy = false;
                    PlayActivity.this.hideLoading();
                    play_status_icon.setImageResource(R.drawable.player_suspend);
                    // The player's max in milliseconds replaces the duration * 1000 estimate set
                    // from the chapter info.
                    seek_bar.setMax((int) playManager.getMaxProgress());
                    duration_time_tv.setText(TimeFormat.formatDurationMillisForMood((int) playManager.getMaxProgress()));
                    break;
                case ManagerAction.PLAY_ERROR:
                    PlayActivity.this.hideLoading();
                    seek_bar.setProgress(0);
                    onError();
                    break;
            }
        }
    }

    /**
     * reset() hides pay_hint_layout, so it must run before the layout is made visible again below.
     * A null chapter still locks the controls through needBuy.
     */
    private void chapterNotBug(ChapterInfo chapterInfo) {
        if (null != chapterInfo) {
            this.chapterInfo = chapterInfo;
            this.chapterId = chapterInfo.getChapterIdx();
            this.updateChapterInfo();
        }
        reset();
        this.needBuy = true;
        pay_hint_layout.setVisibility(View.VISIBLE);
        ToastUtils.showText(R.string.play_pay_hint);
    }

    private void showChapterList(boolean isAutoLoad) {
        // Loads only when the list is empty and auto-loading is requested. Opening the drawer then
        // triggers its own request from index 10.
        if (CollectionUtils.isEmpty(chapterInfos) && isAutoLoad) {
            int chapterIdx = chapterId - 200;
            chapterIdx = chapterIdx < 10 ? 10 : chapterIdx;
            requestChapterList(chapterIdx, isReverse, false);
        }
        mDlSlide.openDrawer(GravityCompat.START);

    }

    /**
     * The isReverse parameter is not read. The sort check uses the field through
     * PlayActivity.this.
     */
    private void requestChapterList(int startCatalogIdx, boolean isReverse, boolean isUp) {
        mBookData.requestBookChapterList(this, novelId, startCatalogIdx, 99999, 0, true, isUp, true, new BookData.IBookCatalogListener() {
            @Override
            public void onSuccess(ArrayList<ChapterInfo> catalogInfoList, boolean isDesc, int isLastPage) {

                if (!PlayActivity.this.isReverse) {
                    rankChapter(catalogInfoList, true);
                }

                // The previous list is cleared, so each successful reply replaces the contents of
                // the shared list.
                chapterInfos.clear();
                if (isUp) {
                    chapterInfos.addAll(0, catalogInfoList);
                } else {
                    chapterInfos.addAll(catalogInfoList);
                }

                if (mDrawerChapterAdapter != null) {
                    mDrawerChapterAdapter.setNewInstance(chapterInfos);
                    mDrawerChapterAdapter.notifyDataSetChanged();
                }
                if (chapterInfos != null && chapterInfos.size() > 0) {
                    int scrollToPosition = -1;
                    int position = -1;
                    for (ChapterInfo chapterInfo : chapterInfos) {
                        position++;
                        if (chapterInfo.getChapterIdx() == PlayActivity.this.chapterId) {
                            scrollToPosition = position;
                            chapterInfo.setCurrentChapter(true);
                        } else {
                            chapterInfo.setCurrentChapter(false);
                        }
                    }
                    mDrawerChapterAdapter.notifyDataSetChanged();
                    moveToPosition(scrollToPosition);
                }

                // The subscription icon shows only while the list holds an unbought paid chapter.
                iv_subscription.setVisibility(setSubscriptionStatus() ? View.VISIBLE : View.INVISIBLE);
                if (mPullToRefreshRecyclerView != null) {
                    mPullToRefreshRecyclerView.onRefreshComplete();
                }
                // The timer total is recomputed with the fresh list. This is also how
                // getRemainTime finishes after it had to request the list.
                getRemainTime();
            }

            @Override
            public void onFailed(int errorNo, String desp) {
                if (mPullToRefreshRecyclerView != null) {
                    mPullToRefreshRecyclerView.onRefreshComplete();
                }
            }
        });
    }

    private void rankChapter(List<ChapterInfo> list, boolean isDesc) {
        // Compares by chapter index and uses only the sign of the difference. With isDesc true,
        // indexes 3, 1, 2 sort to 3, 2, 1.
        Collections.sort(list, (o1, o2) -> {
            int num = o1.getChapterIdx() - o2.getChapterIdx();
            if (num != 0) {
                if (isDesc) {
                    return num > 0 ? -1 : 1;
                } else {
                    return num > 0 ? 1 : -1;
                }
            }
            return 0;
        });
    }

    private void onPlayChapterChange(ChapterInfo chapterInfo) {
        // reset() must come before updateChapterInfo(). reset sets the seek max from the new
        // chapter's duration, and updateChapterInfo may then lower it to 0 for a chapter that
        // cannot be played.
        this.targetChapterIsPlaying = false;
        this.chapterInfo = chapterInfo;
        this.chapterId = chapterInfo.getChapterIdx();
        this.reset();
        this.updateChapterInfo();
        getRemainTime();
    }

    private void reset() {
        pay_hint_layout.setVisibility(View.GONE);
        current_time_tv.setText(TimeFormat.formatDuration(0));
        duration_time_tv.setText(TimeFormat.formatDuration(0));
        // The max comes from whatever chapterInfo holds now, in milliseconds, or 0 when there is
        // none.
        seek_bar.setMax(chapterInfo != null ? chapterInfo.getDuration() * 1000 : 0);
        seek_bar.setProgress(0);
        play_status_icon.setImageResource(R.drawable.player_play);
    }

    @Override
    public synchronized void onBackPressed() {
        // The back key first closes an open chapter drawer, and only closes the screen when the
        // drawer is shut.
        if (mDlSlide.isDrawerOpen(GravityCompat.START)) {
            mDlSlide.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.slide_out_to_bottom);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path slides the screen out to the bottom.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    private void showLoading() {
        if ( mLoadingView != null) {
            // Each call starts a new endless rotation about the view centre, one turn per 1200 ms
            // at constant speed.
            RotateAnimation mRotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setDuration(1200);
            mRotateAnimation.setFillAfter(true);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startAnimation(mRotateAnimation);
        }
    }

    private void hideLoading() {
        // Clearing the animation is needed because setFillAfter keeps the rotated frame on the
        // view after it is hidden.
        if (mLoadingView != null && mLoadingView.getVisibility() != View.GONE) {
            mLoadingView.clearAnimation();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Works on a copy, so the drawer order is untouched. It takes the chapters from the current
     * one to the end of the copy and opens the buy panel for the first unbought paid one. For
     * example, with isReverse false and a list of 9, 8, 7, 6, the copy becomes 6, 7, 8, 9. From
     * current chapter 7 it checks 7, 8, 9, and if 7 is bought and 8 is paid, the panel opens for
     * 8.
     */
    public void onBuyChapterNearby() {
        if (chapterInfos == null || chapterInfos.size() == 0) {
            return;
        }
        ArrayList<ChapterInfo> arrayList = new ArrayList<ChapterInfo>();
        arrayList.addAll(this.chapterInfos);
        if (!isReverse) {
            Collections.reverse(arrayList);
        }
        ArrayList<ChapterInfo> buyList = new ArrayList<ChapterInfo>();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            if (arrayList.get(i).getChapterIdx() == this.chapterId) {
                buyList.addAll(arrayList.subList(i, size));
                break;
            }
        }
        if (buyList.size() > 0) {
            for (ChapterInfo chapterInfo : buyList) {
                if (!chapterInfo.isBuy() && chapterInfo.getAmount() > 0) {
                    getUserInfo();
                    requestSaleInfo(chapterInfo.getChapterIdx(), chapterInfo.getName());
                    return;
                }
            }
        }

        // Also reached when the current chapter is not in the list at all.
        ToastUtils.showText(getString(R.string.novel_no_paid_chapters));
    }

    /**
     * Returns true as soon as one chapter is unbought and has an amount above 0. An empty list
     * gives false.
     */
    public boolean setSubscriptionStatus() {
        boolean isSubscription = false;
        for (ChapterInfo chapterInfo : chapterInfos) {
            if (!chapterInfo.isBuy() && chapterInfo.getAmount() > 0) {
                isSubscription = true;
                break;
            }
        }
        return isSubscription;
    }



    /**
     * Acts only when auto-buy is on and the current chapter is an unbought paid entry in the list.
     * It then stores a local buy record stamped with server time and favourites the novel.
     * novelInfo must already be set, because its favourite flag is read here.
     */
    private void checkcollect() {
        ChapterInfo mChapterInfo = getChapterInfo(this.chapterInfo.getChapterIdx());
        if (BaseConfig.user().autoBuy()) {
            if (mChapterInfo != null && !mChapterInfo.isBuy() && mChapterInfo.getAmount() > 0) {
                getDbDao().insertNovelChapterBuyRecord(novelId, new ChapterBuyRecordEntity(mChapterInfo.getChapterIdx(), TimeFormat.getServerTimeByLocal()));
                if (!novelInfo.isFavorite()) {
                    collect();
                }
            }
        }
    }

    /**
     * 获取章节信息
     */

    public synchronized ChapterInfo getChapterInfo(int mChapterId) {
        // Linear search by chapter index. It returns null for an empty list or a missing index.
        if (chapterInfos == null || chapterInfos.size() == 0) {
            return null;
        }
        for (ChapterInfo info : chapterInfos) {
            if (info.getChapterIdx() == mChapterId) {
                return info;
            }
        }
        return null;
    }

    private void collect() {
        if (this.novelInfo == null) {
            return;
        }
        // isCollect is captured before the request, so the callback flips the flag relative to the
        // state at call time. The new state is then mirrored into the local collection table.
        boolean isCollect = this.novelInfo.isFavorite();
        mBookData.bookCollect(this, this.novelInfo.getNovelID(), this.novelInfo.getLastUpChapterIdx(), !isCollect, new BookData.IRequestCollectListener() {
            @Override
            public void onSuccess() {
                PlayActivity.this.novelInfo.setFavorite(!isCollect);
                if (PlayActivity.this.novelInfo.isFavorite()) {
                    PlayActivity.this.getDbDao().addCollection(PlayActivity.this.novelInfo);
                } else {
                    PlayActivity.this.getDbDao().delCollection(PlayActivity.this.novelInfo.getNovelID());
                }
                ToastUtils.showText(R.string.chapter_subscription_and_collection);
            }

            @Override
            public void onFailed(int errorNo, String desp) {
            }
        });
    }

    public DbDao getDbDao(){
        // The DAO is created on first use with the application context, then reused.
        if (mDbDao == null) {
            mDbDao = new DbDao(BaseApplication.getContext()) ;
        }
        return mDbDao;
    }


    /**
     * 查看购买多个章节
     *
     * @param chapterId   开启自动购买的第一章节
     * @param chapterName item
     * @param novelInfo   bookinfo
     */
    private void showBuyPopupWindow(int chapterId, String chapterName, NovelInfo novelInfo) {
        // A new panel is inflated on each call. Its buy listener keeps the chapterId passed here,
        // not the field's later value.
        View view = LayoutInflater.from(this).inflate(R.layout.buy_panel_popuwindow, null, false);
        BuyPanelPopupWindow panelPopupWindow = new BuyPanelPopupWindow(this, view);
        panelPopupWindow.setListener((countItem, isAutoBuy) -> requestBuyChapter(chapterId, countItem, isAutoBuy));
        panelPopupWindow.setDarkMode(false);
        Window window = getWindow();
        // Without a window there is nothing to anchor the panel to, so it is dropped before show.
        if (null == window) {
            return;
        }
        panelPopupWindow.show(window.getDecorView(), novelInfo.getNovelID(), chapterId, chapterName);
    }

    private void initPanelPopupWindowIfNeed() {
        if (this.buyPanelPopupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.buy_panel_popuwindow, null, false);
            buyPanelPopupWindow = new BuyPanelPopupWindow(this, view);
            buyPanelPopupWindow.setListener((countItem, isAutoBuy) -> requestBuyChapter(PlayActivity.this.chapterId, countItem, isAutoBuy));
        }
    }

    private void showTimingClosePopupWindow() {
        initTimingClosePanelPopupWindowIfNeed();
        TimingCloseInfo timingCloseInfo = PlayActivity.this.playManager.getTimingCloseInfo();
        // The panel opens with the timer's current playCount selected, or 0 when no timer is set.
        int timingCloseCount = timingCloseInfo != null ? timingCloseInfo.playCount : 0;
        timingClosePanel.setTimingCloseCount(timingCloseCount);
        timingClosePanel.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    private void initTimingClosePanelPopupWindowIfNeed() {
        // The panel and its listener are built once and reused on later openings.
        if (this.timingClosePanel == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.timing_close_panel_layout, null, false);
            timingClosePanel = new TimingClosePanel(this, view);
            // A new TimingCloseInfo replaces the old one, and the total is recomputed at once. The
            // close row (0) turns the timer off.
            timingClosePanel.setTimingCloseListener(timingCloseCount -> {
                playManager.setTimingCloseInfo(timingCloseCount > 0 ? new TimingCloseInfo(timingCloseCount) : null);
                getRemainTime();
            });
        }
    }


    /**
     * Milliseconds covered by the sleep timer, from the start of the current chapter.
     * remainTime(int) writes it and onProgress reads it.
     */
    private int remainTime;

    private synchronized void getRemainTime() {
        TimingCloseInfo timingCloseInfo = playManager.getTimingCloseInfo();
        // With no timer the old total is left unchanged. onProgress hides the label when the timer
        // is gone.
        if (timingCloseInfo == null) {
            return;
        }
        // Without a list there is nothing to sum yet. The list request's callback calls this
        // method again once data arrives.
        if (CollectionUtils.isEmpty(chapterInfos)) {
            int chapterIdx = chapterId - 200;
            chapterIdx = chapterIdx < 10 ? 10 : chapterIdx;
            requestChapterList(chapterIdx, isReverse, false);
        } else {
            remainTime(timingCloseInfo.remainCount);
        }
    }

    private void remainTime(int remainCount) {
        remainTime = 0;
        // The current chapter's position defaults to 0 when its index is not in the list.
        int mCurrentIndex = 0;
        int mSize = chapterInfos.size();
        for (int i = 0; i < mSize; i++) {
            if (chapterInfos.get(i).getChapterIdx() == chapterId) {
                mCurrentIndex = i;
                break;
            }
        }
        // Adds the durations, in seconds, of remainCount chapters in list order from the current
        // one, stopping at the end of the list. For example, remainCount 2 with 300 s and 420 s
        // gives 720 s, which becomes 720000 ms.
        for (int i = 0; i < remainCount; i++) {
            if (mCurrentIndex + i >= mSize) {
                break;
            }
            remainTime += chapterInfos.get(mCurrentIndex + i).getDuration();
        }
        remainTime *= 1000;
        if (remainTime > 0) {
            if (remain_tv.getVisibility() == View.GONE) {
                remain_tv.setVisibility(View.VISIBLE);
            }
            // The label subtracts current progress. So 720000 with progress 60000 shows 660000 ms.
            int remaingTime = remainTime - this.seek_bar.getProgress();
            remain_tv.setText(TimeFormat.formatDurationMillisForMood(remaingTime));
        }
    }

    /**
     * 获取售价
     *
     * @param chapterId   开启自动购买的第一章节
     * @param chapterName 章节名
     */
    private void requestSaleInfo(int chapterId, String chapterName) {
        // Only opens the buy panel, and only once novelInfo is known. Nothing is fetched here.
        if (novelInfo != null) {
            showBuyPopupWindow(chapterId, chapterName, novelInfo);
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // LoginData is created once and reused. The request only refreshes user info and passes no
        // callback.
        if (mLoginData == null) {
            mLoginData = new LoginData();
        }
        mLoginData.requestUserInfo(this, false, false, null);
    }

    /**
     * 购买小说
     *
     * @param chapterId 开启自动购买的第一章节
     * @param countItem 章节集数
     * @param isAutoBuy 是否自动购买
     */
    private void requestBuyChapter(int chapterId, SaleInfo.CountItem countItem, boolean isAutoBuy) {
        // The purchase count comes from the chosen CountItem, and the auto-buy flag is sent as 1
        // or 0.
        mBookData.requestBuyChapter(this, novelId, chapterId, countItem.getCount(), isAutoBuy ? 1 : 0, new BookData.IBuyChapterListener() {

            @Override
            public void onSuccess(int autuBuy, int status) {
                // The server's auto-buy flag is stored whatever the status.
                BaseConfig.user().setAutoBuy(autuBuy);
                // On status 0 or 1 the novel is favourited if needed. The chapter list is cleared
                // and fetched again from index 10, and play info is requested again, so purchased
                // state and playback are refreshed.
                if (status == 0 || status == 1) {
                    if (novelInfo != null && !novelInfo.isFavorite()) {
                        collect();
                    }
                    chapterInfos.clear();
                    playManager.requestPlayInfo(novelId, chapterId);
                    requestChapterList(10, isReverse, false);
                }
            }

            @Override
            public void onFailed(int errorNo, String desp) {

            }

        });
    }
}
