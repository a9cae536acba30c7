/*
 * Builds and drives the reader's full-screen menu popup: a top bar, a bottom bar with a page seek
 * bar and action buttons, a tip area showing the chapter title and page, and a settings sheet for
 * brightness, font size, line spacing, page mode, theme and language. The constructor inflates the
 * layout and wires every listener once. Each show() reloads the stored ReadPageConfig into
 * mConfig, binds the controls, shows the popup under the anchor, plays the entry animation and
 * applies day or night colours. User actions change mConfig, persist the value through
 * BaseConfig.user() and report it to IOperationListener so the host can re-render. The host pushes
 * chapter and download state back in through the public setters, and dismiss hides the popup with
 * or without the exit animation.
 */
package com.pelnoren.audiobook.controller.activity.read;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.tools.lang.LangManager;
import com.pelnoren.audiobook.app.tools.lang.LangTypeEnum;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.app.utils.notch.ScreenUtils;
import com.pelnoren.audiobook.controller.adapter.read.ReadThemeAdapter;
import com.pelnoren.audiobook.controller.dialog.NovelMenuDialog;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.EventSubmit;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.autotrack.Helper;

/**
 * 阅读器Menu设置面版
 */

public class ReadSettingPanel {

    /**
     * View animations for the top bar. They are loaded once by initMenuAnim and reused by
     * enterAnim and exitAnim.
     */
    private Animation mTopInAnim;
    private Animation mTopOutAnim;
    /**
     * Set while the settings sheet slide-in runs. openSettingPanel ignores taps until the animator
     * ends or is cancelled.
     */
    private boolean settingPanelAnimIsDuration = false;
    private int vipLength = 0;
    /**
     * The three line-spacing multipliers. setSpaceState compares the stored spacing against these
     * exact values to pick the highlighted tile.
     */
    private final float textLineSpaceMin;
    private final float textLineSpaceMid;
    private final float textLineSpaceBig;
    /**
     * The host activity is held weakly. Most methods call mActivity.get() without a null check, so
     * they expect the activity to still be alive while the panel is in use.
     */
    private WeakReference<Activity> mActivity;
    private View anchor;
    /**
     * Receives every change the panel makes. Several click branches do nothing at all when this is
     * null, including the theme, page mode and language toggles.
     */
    private IOperationListener operationListener;
    private boolean isDownloadAll;
    private PopupWindow popupWindow;
    private View rootView;
    private View topLayout;
    private AppCompatTextView mTvPre;
    private AppCompatTextView mTvNext;
    private SeekBar mSbChapterProgress;
    private View view_line;
    private AppCompatTextView mTvSubscription;
    private AppCompatTextView mTvDownload;
    private AppCompatTextView mTvFeedback;
    private AppCompatTextView mTvMore;
    private AppCompatTextView mTvChapterTitle;
    private AppCompatTextView mTvChapterSubscript;
    private ConstraintLayout mClTipRootView;
    private View bottomLayout;
    private View settingLayout;
    private View anchor_view;
    private RecyclerView themeRecyclerView;
    private View brighten_left_btn;
    private View brighten_right_btn;
    private AppCompatImageView brighten_left;
    private AppCompatImageView brighten_right;

    private BaseTextView left_right_model;
    private BaseTextView top_bottom_model;
    private BaseTextView catalog_tv;
    private BaseTextView setting_tv;
    private BaseTextView language_tv;
    private BaseTextView font_size_bigger_btn;
    private BaseTextView font_size_tv;
    private BaseTextView font_size_small_btn;

    /**
     * Snapshot of the reader settings taken in show(). The click handlers and setDarkMode
     * dereference it, so show() must run before any of them.
     */
    private ReadPageConfig mConfig;
    private ReadThemeAdapter themeAdapter;
    private SeekBar brightenBar;
    private ImageView back_iv;
    private BaseTextView readTheme;
    private View clLineSpacingBig;
    private View clLineSpacingMid;
    private View clLineSpacingMin;
    private ImageView line_spacing_big;
    private ImageView line_spacing_mid;
    private ImageView line_spacing_min;
    /**
     * Right-hand gap in pixels added after each theme item. It is converted from 11dp in
     * initViews.
     */
    private int itemDecoration;
    /**
     * Last chapter passed to setSubscriptionBtnStatus. The feedback, previous and next buttons
     * stay inert until it is non-null.
     */
    private ChapterItemDetail mChapterItemDetail;
    private NovelInfo mNovelInfo;
    private Context mContext;
    private FloatWindowInfo mFloatWindowInfo;

    /**
     * Falls back to the activity when no separate context is given, so mContext is non-null
     * whenever the activity is. The whole view tree is built here, before the first show().
     */
    ReadSettingPanel(Activity activity, Context context, View anchor, FloatWindowInfo floatWindowInfo, IOperationListener listener) {
        this.textLineSpaceMin = 1.5f;
        this.textLineSpaceMid = 2.0f;
        this.textLineSpaceBig = 2.5f;
        this.isDownloadAll = false;
        this.height = 0;
        this.mFloatWindowInfo = floatWindowInfo;
        this.mActivity = new WeakReference<>(activity);
        if (context != null) {
            this.mContext = context;
        } else {
            this.mContext = activity;
        }
        this.anchor = anchor;
        this.operationListener = listener;
        initViews();
    }

    /**
     * Config is re-read on every show, so changes persisted elsewhere since the last show are
     * picked up. setDarkMode runs last so its colours override whatever bindConfigPanel set.
     */
    public void show() {
        mConfig = BaseConfig.user().getReadPageConfig();
        bindConfigPanel(mConfig);
        showAsDropDown(popupWindow, anchor);
        enterAnim();
        setDarkMode();
    }

    public void setNovelInfo(NovelInfo novelInfo) {
        this.mNovelInfo = novelInfo;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's slot, so the neighbouring buttons do not
     * shift.
     */
    public void setSubscriptionStatus(boolean isShowSubscription) {
        if (isShowSubscription) {
            mTvSubscription.setVisibility(View.VISIBLE);
        } else {
            mTvSubscription.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stores the flag only; nothing in this class reads isDownloadAll.
     */
    public void setIsDownloadAll(boolean isSubscriptionDownloadAll) {
        this.isDownloadAll = isSubscriptionDownloadAll;
    }

    /**
     * The chapter is stored before the null check, so passing null clears it and disables feedback
     * and page navigation. With more than one page, the seek bar replaces the divider line and is
     * restyled for the current mode.
     */
    public void setSubscriptionBtnStatus(ChapterItemDetail chapterItemDetail) {
        this.mChapterItemDetail = chapterItemDetail;
        if (chapterItemDetail == null) {
            return;
        }
        if (chapterItemDetail.getTotalPage() > 1) {
            mSbChapterProgress.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.GONE);
            if (BaseConfig.user().getReadPageConfig().isDark()) {
                mSbChapterProgress.setThumb(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_999999));
                // A newly set progress drawable has no bounds until the next layout. Copying the
                // old bounds keeps the track drawn at its current size.
                Rect bounds = mSbChapterProgress.getProgressDrawable().getBounds();
                mSbChapterProgress.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.novel_bottom_seek_progress_night));
                mSbChapterProgress.getProgressDrawable().setBounds(bounds);
            } else {
                mSbChapterProgress.setThumb(ContextCompat.getDrawable(mContext, R.drawable.shape_circle_303030));
                Rect bounds = mSbChapterProgress.getProgressDrawable().getBounds();
                mSbChapterProgress.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.novel_bottom_seek_progress));
                mSbChapterProgress.getProgressDrawable().setBounds(bounds);
            }
            //设置章节进度文案
            mSbChapterProgress.setMax(Math.max(0, chapterItemDetail.getTotalPage() - 1));
            // pageIndex is treated as 1-based. For totalPage 5 and pageIndex 3, max is 4 and
            // progress is min(3,5)-1 = 2, so the label reads page 3 of 5. A pageIndex above
            // totalPage is capped at the last page, and 0 gives -1, which SeekBar clamps to 0.
            mSbChapterProgress.setProgress(Math.min(chapterItemDetail.getPageIndex(), chapterItemDetail.getTotalPage()) - 1);
            // The label is built from the bar's own values (progress+1, max+1), so it always
            // matches what the bar shows after clamping.
            String content = getString(R.string.novel_tip_notice,
                    String.valueOf(mSbChapterProgress.getProgress() + 1), String.valueOf(mSbChapterProgress.getMax() + 1));
            SpannableString spannableString = new SpannableString(content);
            //设置颜色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_e5b347));

            // The span is placed by rebuilding the leading "Page<n>" text. For page 3, "Page3" has
            // length 5, so the span covers indices 4 to 6. This relies on the formatted string
            // beginning with those characters.
            if (AppConfig.isEnglishVersion()) {
                String page = "Page" + (mSbChapterProgress.getProgress() + 1);
                int length = page.length();
                spannableString.setSpan(colorSpan, length - String.valueOf(mSbChapterProgress.getProgress() + 1).length(), length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            } else {
                // For page 12, "第12" has length 3, so the span covers indices 1 to 3, which is
                // just the digits after the leading character.
                String page = "第" + (mSbChapterProgress.getProgress() + 1);
                int length = page.length();
                spannableString.setSpan(colorSpan, length - String.valueOf(mSbChapterProgress.getProgress() + 1).length(), length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            mTvChapterSubscript.setText(spannableString);
        } else {
            // A single-page chapter shows a coloured divider in place of the seek bar, and the
            // label is fixed to page 1 of 1.
            mSbChapterProgress.setVisibility(View.GONE);
            view_line.setVisibility(View.VISIBLE);
            if (BaseConfig.user().getReadPageConfig().isDark()) {
                view_line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_999999));
            } else {
                view_line.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_303030));
            }
            //设置章节进度文案
            String content = getString(R.string.novel_tip_notice,
                    String.valueOf(1), String.valueOf(1));
            SpannableString spannableString = new SpannableString(content);
            //设置颜色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_e5b347));
            if (AppConfig.isEnglishVersion()) {
                // Single-page span indices are constants: English 4 to 6 and Chinese 1 to 2, the
                // same ranges the multi-page path computes for page 1.
                spannableString.setSpan(colorSpan, 5 - String.valueOf(1).length(), 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            } else {
                spannableString.setSpan(colorSpan, 2 - String.valueOf(1).length(), 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            mTvChapterSubscript.setText(spannableString);


        }
        // The title is set in both branches, after the page label.
        mTvChapterTitle.setText(chapterItemDetail.getChapterName());
    }

    /**
     * Exposes the download button so the host can change it directly.
     */
    public AppCompatTextView getTvDownload() {
        return mTvDownload;
    }

    /**
     * Reads isDark from BaseConfig.user() rather than from mConfig, so callers that change the
     * theme must persist it first. It also uses mConfig for line spacing, so it needs show() to
     * have run.
     */
    public void setDarkMode() {
        pageModelSetting(BaseConfig.user().getReadPageConfig());
        if (BaseConfig.user().getReadPageConfig().isDark()) {//当前是夜间模式
            back_iv.setImageResource(R.drawable.back_night);
            topLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_222222));
            bottomLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_222222));
            settingLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_222222));
            // Each action button gets a night icon and grey text through setBtnDarkMode. The theme
            // button shows the day icon here, pointing to the mode a tap would switch to.
            setBtnDarkMode(mTvSubscription, true, mActivity.get().getResources().getDrawable(R.drawable.read_subscribe_night));
            setBtnDarkMode(mTvDownload, true, mActivity.get().getResources().getDrawable(R.drawable.read_download_night));
            setBtnDarkMode(mTvFeedback, true, mActivity.get().getResources().getDrawable(R.drawable.read_feedback_night));
            setBtnDarkMode(mTvMore, true, mActivity.get().getResources().getDrawable(R.drawable.read_more_night));
            setBtnDarkMode(catalog_tv, true, mActivity.get().getResources().getDrawable(R.drawable.read_menu_night));
            setBtnDarkMode(readTheme, true, mActivity.get().getResources().getDrawable(R.drawable.read_day_night));
            setBtnDarkMode(setting_tv, true, mActivity.get().getResources().getDrawable(R.drawable.read_setting_night));
            mTvPre.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
            mTvNext.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
            font_size_small_btn.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
            font_size_bigger_btn.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
            mTvChapterTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
            mTvChapterSubscript.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));

            // Both seek bars swap thumb and track for the night variants, and each keeps its old
            // track bounds so it does not collapse until relayout.
            mSbChapterProgress.setThumb(mActivity.get().getResources().getDrawable(R.drawable.shape_circle_999999));
            Rect bounds = mSbChapterProgress.getProgressDrawable().getBounds();
            mSbChapterProgress.setProgressDrawable(mActivity.get().getResources().getDrawable(R.drawable.novel_bottom_seek_progress_night));
            mSbChapterProgress.getProgressDrawable().setBounds(bounds);

            brightenBar.setThumb(mActivity.get().getResources().getDrawable(R.drawable.shape_circle_999999));
            Rect brightenBounds = brightenBar.getProgressDrawable().getBounds();
            brightenBar.setProgressDrawable(mActivity.get().getResources().getDrawable(R.drawable.novel_bottom_seek_progress_night));
            brightenBar.getProgressDrawable().setBounds(brightenBounds);

            font_size_tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_a6a7a8));

            // The tip area under the chapter title uses its own dark background drawable, separate
            // from the bar colours above.
            mClTipRootView.setBackgroundDrawable(mActivity.get().getResources().getDrawable(R.drawable.shape_333333_95));
            language_tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
            language_tv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_999999));
            font_size_small_btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_999999));
            font_size_bigger_btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_999999));
            brighten_left.setImageResource(R.drawable.read_low_brightness_night);
            brighten_right.setImageResource(R.drawable.read_high_brightness_night);
        } else {
            //日间模式
            back_iv.setImageResource(R.drawable.back);
            // Day branch: every view touched in the night branch is set again here, so switching
            // in either direction leaves no stale colour behind.
            topLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            bottomLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            settingLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            setBtnDarkMode(mTvSubscription, false, mActivity.get().getResources().getDrawable(R.drawable.read_subscribe));
            setBtnDarkMode(mTvDownload, false, mActivity.get().getResources().getDrawable(R.drawable.read_download));
            setBtnDarkMode(mTvFeedback, false, mActivity.get().getResources().getDrawable(R.drawable.read_feedback));
            setBtnDarkMode(mTvMore, false, mActivity.get().getResources().getDrawable(R.drawable.read_more));
            setBtnDarkMode(catalog_tv, false, mActivity.get().getResources().getDrawable(R.drawable.read_menu));
            setBtnDarkMode(readTheme, false, mActivity.get().getResources().getDrawable(R.drawable.read_night));
            setBtnDarkMode(setting_tv, false, mActivity.get().getResources().getDrawable(R.drawable.read_setting));
            mTvPre.setTextColor(ContextCompat.getColor(mContext, R.color.color_303030));
            mTvNext.setTextColor(ContextCompat.getColor(mContext, R.color.color_303030));
            font_size_small_btn.setTextColor(ContextCompat.getColor(mContext, R.color.color_303030));
            font_size_bigger_btn.setTextColor(ContextCompat.getColor(mContext, R.color.color_303030));
            mTvChapterTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_303030));
            mTvChapterSubscript.setTextColor(ContextCompat.getColor(mContext, R.color.color_303030));

            mSbChapterProgress.setThumb(mActivity.get().getResources().getDrawable(R.drawable.shape_circle_303030));
            Rect bounds = mSbChapterProgress.getProgressDrawable().getBounds();
            mSbChapterProgress.setProgressDrawable(mActivity.get().getResources().getDrawable(R.drawable.novel_bottom_seek_progress));
            mSbChapterProgress.getProgressDrawable().setBounds(bounds);

            brightenBar.setThumb(mActivity.get().getResources().getDrawable(R.drawable.shape_circle_303030));
            Rect brightenBounds = brightenBar.getProgressDrawable().getBounds();
            brightenBar.setProgressDrawable(mActivity.get().getResources().getDrawable(R.drawable.novel_bottom_seek_progress));
            brightenBar.getProgressDrawable().setBounds(brightenBounds);

            font_size_tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_bababa));
            mClTipRootView.setBackgroundDrawable(mActivity.get().getResources().getDrawable(R.drawable.shape_ffffff_95_radius_5));
            language_tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_303030));
            language_tv.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_303030));
            font_size_small_btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_303030));
            font_size_bigger_btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_303030));
            brighten_left.setImageResource(R.drawable.read_brighten);
            brighten_right.setImageResource(R.drawable.read_day);
        }
        // Line-spacing tiles and page-mode buttons depend on both the setting and the mode, so
        // they are redrawn after the colour pass.
        setSpaceState(mConfig.getTextLineSpace(), BaseConfig.user().getReadPageConfig().isDark());
        pageModelSetting(BaseConfig.user().getReadPageConfig());
    }

    /**
     * The view must be an AppCompatTextView or the cast throws. The drawable goes on top as the
     * button's icon, and the text turns grey in night mode or dark grey in day mode.
     */
    public void setBtnDarkMode(View view, boolean mIsDark, Drawable background) {
        AppCompatTextView tv = (AppCompatTextView) view;
        tv.setTextColor(ContextCompat.getColor(mContext, mIsDark ? R.color.color_999999 : R.color.color_303030));
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size here; otherwise the icon would have empty bounds and not show.
        background.setBounds(0, 0, background.getMinimumWidth(), background.getMinimumHeight());
        tv.setCompoundDrawables(null, background, null, null);
    }

    /**
     * Computes a whole percentage and updates icon, colour and label. For 3 of 7 the ratio is
     * 0.428..., times 100 is 42.857, truncated to 42, so the label reads "42%". 0 of 0 gives NaN,
     * which the int cast turns into 0.
     */
    public void setDownloadStatus(int downloadSize, int totalSize) {
        int precentSize = (int) (((double) downloadSize / (double) totalSize) * 100);
        // At 100 percent the completed icon is used in both modes; otherwise the icon follows the
        // current mode. The text colour set inside setBtnDarkMode is overwritten on the next line.
        setBtnDarkMode(mTvDownload, true, mActivity.get().getResources().getDrawable(precentSize == 100 ? R.drawable.read_download_ok : BaseConfig.user().getReadPageConfig().isDark() ? R.drawable.read_download_night : R.drawable.read_download));
        mTvDownload.setTextColor(ContextCompat.getColor(mActivity.get(), precentSize == 100 || BaseConfig.user().getReadPageConfig().isDark() ? R.color.color_999999 : R.color.color_303030));
        // 0 percent shows the plain download label, exactly 100 shows the finished label, and
        // anything else shows the number with a percent sign.
        if (precentSize == 0) {
            mTvDownload.setText(R.string.novel_download);
        } else if (precentSize == 100) {
            mTvDownload.setText(mActivity.get().getResources().getString(R.string.novel_downloaded));
        } else {
            mTvDownload.setText(String.format("%d%%", precentSize));
        }
    }

    /**
     * 刷新各个手动输入的语言文件
     */
    private void refreshLanguage() {
        // Wraps the view's context through LangManager so the two page-mode labels are loaded in
        // the newly selected language without recreating the popup.
        Context context = mTvSubscription.getContext();
        Context attachBaseContext = LangManager.instance().attachBaseContext(context);
        left_right_model.setText(attachBaseContext.getString(R.string.read_left_right));
        top_bottom_model.setText(attachBaseContext.getString(R.string.read_top_bottom));
    }

    /**
     * 初始化
     */
    protected void initViews() {
        // Inflates the panel, looks up every view and attaches all listeners. Inflating with a
        // null parent is fine because the popup is created at MATCH_PARENT in both directions.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        rootView = inflater.inflate(R.layout.setting_layout, null, false);
        popupWindow = new PopupWindow(rootView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        topLayout = findViewById(R.id.top_layout);

        mTvPre = findViewById(R.id.tv_pre);
        mTvNext = findViewById(R.id.tv_next);
        mSbChapterProgress = findViewById(R.id.sb_chapter_progress);
        view_line = findViewById(R.id.view_line);
        mTvSubscription = findViewById(R.id.tv_subscription);
        mTvDownload = findViewById(R.id.tv_download);
        mTvFeedback = findViewById(R.id.tv_feedback);
        mTvMore = findViewById(R.id.tv_more);
        // Action button text is 9sp in the English build and 10sp otherwise.
        mTvSubscription.setTextSize(AppConfig.isEnglishVersion() ? 9.0f : 10.0f);
        mTvDownload.setTextSize(AppConfig.isEnglishVersion() ? 9.0f : 10.0f);
        mTvFeedback.setTextSize(AppConfig.isEnglishVersion() ? 9.0f : 10.0f);
        mTvMore.setTextSize(AppConfig.isEnglishVersion() ? 9.0f : 10.0f);
        mTvChapterTitle = findViewById(R.id.tv_chapter_title);
        mTvChapterSubscript = findViewById(R.id.tv_chapter_subscript);
        mClTipRootView = findViewById(R.id.cl_tip_root_view);
        bottomLayout = findViewById(R.id.bottom_layout);
        settingLayout = findViewById(R.id.setting_layout);
        anchor_view = findViewById(R.id.anchor_view);
        themeRecyclerView = findViewById(R.id.recycler_view);


        brighten_left_btn = findViewById(R.id.brighten_left_btn);
        brighten_right_btn = findViewById(R.id.brighten_right_btn);
        brighten_left = findViewById(R.id.brighten_left);
        brighten_right = findViewById(R.id.brighten_right);


        brightenBar = findViewById(R.id.brighten_progress_bar);
        // 255 matches the divisor in changeAppBrightness, so the bar spans the full window
        // brightness range.
        brightenBar.setMax(255);
        brightenBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int level, boolean b) {
                changeAppBrightness(level);
                BaseConfig.user().setReadLightLevel(level);
                if (operationListener != null) {
                    operationListener.onLightLevelChanged(level);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release of the bar is reported to the analytics helper, not each step
                // of the drag.
                Helper.trackViewOnClick(seekBar);
            }
        });

        mSbChapterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // While dragging, the page label is rebuilt with the same span rules as
                // setSubscriptionBtnStatus. It is skipped when the chapter title is not visible.
                if (mTvChapterTitle.getVisibility() == View.VISIBLE) {
                    //设置章节进度文案
                    String content = getString(R.string.novel_tip_notice,
                            String.valueOf(progress + 1), String.valueOf(mSbChapterProgress.getMax() + 1));
                    SpannableString spannableString = new SpannableString(content);
                    //设置颜色
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_e5b347));
                    if (AppConfig.isEnglishVersion()) {
                        String page = "Page" + (progress + 1);
                        int length = page.length();
                        spannableString.setSpan(colorSpan, length - String.valueOf(progress + 1).length(), length + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    } else {
                        String page = "第" + (progress + 1);
                        int length = page.length();
                        spannableString.setSpan(colorSpan, length - String.valueOf(progress + 1).length(), length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    mTvChapterSubscript.setText(spannableString);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Helper.trackViewOnClick(seekBar);
                // The page is only sent when the drag ends, converted to 1-based: a progress of 2
                // requests page 3.
                int targetPageIndex = mSbChapterProgress.getProgress() + 1;
                if (operationListener != null) {
                    operationListener.onChapterChangerContent(targetPageIndex);
                }
            }
        });
        left_right_model = findViewById(R.id.left_right_model);
        top_bottom_model = findViewById(R.id.top_bottom_model);
        catalog_tv = findViewById(R.id.catalog_tv);
        setting_tv = findViewById(R.id.setting_tv);
        language_tv = findViewById(R.id.language_tv);
        font_size_bigger_btn = findViewById(R.id.font_size_bigger_btn);
        font_size_tv = findViewById(R.id.font_size_tv);
        font_size_small_btn = findViewById(R.id.font_size_small_btn);
        themeRecyclerView = findViewById(R.id.recycler_view);


        back_iv = findViewById(R.id.back_iv);
        // All buttons share one clickListener, which dispatches on view id.
        back_iv.setOnClickListener(clickListener);
        findViewById(R.id.transition_view).setOnClickListener(clickListener);
        findViewById(R.id.detail_tv).setOnClickListener(clickListener);
        findViewById(R.id.catalog_tv).setOnClickListener(clickListener);
        findViewById(R.id.tv_subscription).setOnClickListener(clickListener);
        findViewById(R.id.tv_download).setOnClickListener(clickListener);
        findViewById(R.id.tv_feedback).setOnClickListener(clickListener);
        findViewById(R.id.tv_more).setOnClickListener(clickListener);
        readTheme = findViewById(R.id.read_theme);
        readTheme.setOnClickListener(clickListener);
        findViewById(R.id.setting_tv).setOnClickListener(clickListener);

        mTvPre.setOnClickListener(clickListener);
        mTvNext.setOnClickListener(clickListener);

        font_size_bigger_btn.setOnClickListener(clickListener);
        brighten_left_btn.setOnClickListener(clickListener);
        brighten_right_btn.setOnClickListener(clickListener);

        font_size_small_btn.setOnClickListener(clickListener);
        left_right_model.setOnClickListener(clickListener);
        top_bottom_model.setOnClickListener(clickListener);
        language_tv.setOnClickListener(clickListener);

        // Applies a theme picked from the list in the same order as the night toggle: config,
        // adapter highlight, button text, then setDarkMode. The theme is persisted before
        // setDarkMode because that method reads the stored config. Nothing happens without a
        // listener.
        themeAdapter = new ReadThemeAdapter(mActivity.get(), theme -> {
            if (operationListener != null) {
                operationListener.onThemeChanged(theme);
                BaseConfig.user().setReadTheme(theme);
                themeAdapter.setCurrentTheme(theme);
                mConfig.setReadTheme(theme);
                themeSetting(mConfig);
                setDarkMode();
            }
        });

        // The English build lists themes in one horizontal row; other builds use a five-column
        // grid.
        if (AppConfig.isEnglishVersion()) {
            LinearLayoutManager manager = new LinearLayoutManager(mActivity.get(), LinearLayoutManager.HORIZONTAL, false);
            themeRecyclerView.setLayoutManager(manager);
        } else {
            GridLayoutManager manager = new GridLayoutManager(mActivity.get(), 5);
            themeRecyclerView.setLayoutManager(manager);
        }
        // Every item, including the last in a row, gets the same right offset.
        itemDecoration = DipPxConversion.dip2px(11.0f);
        themeRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = itemDecoration;
            }
        });
        themeRecyclerView.setAdapter(themeAdapter);
        // A focusable popup with outside touch enabled; its transparent background leaves only the
        // inflated layout visible.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Style 0 turns off the window's own animation, so only the panel's animators move the
        // bars.
        popupWindow.setAnimationStyle(0);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        // The line-spacing row is hidden in the English build, so its tiles are only reachable in
        // other builds.
        findViewById(R.id.read_setting_line_spacing).setVisibility(AppConfig.isEnglishVersion() ? View.GONE : View.VISIBLE);

        clLineSpacingBig = findViewById(R.id.clLineSpacingBig);
        clLineSpacingBig.setOnClickListener(clickListener);
        clLineSpacingMid = findViewById(R.id.clLineSpacingMid);
        clLineSpacingMid.setOnClickListener(clickListener);
        clLineSpacingMin = findViewById(R.id.clLineSpacingMin);
        clLineSpacingMin.setOnClickListener(clickListener);

        line_spacing_big = findViewById(R.id.line_spacing_big);
        line_spacing_mid = findViewById(R.id.line_spacing_mid);
        line_spacing_min = findViewById(R.id.line_spacing_min);
        // The callback passed to the inset listener does nothing, so the effect is only that the
        // decor view's inset listener is installed.
        initMenuAnim();


        isNavigationBarExist(mActivity.get(), (show, navHeight) -> {

        });


    }


    /**
     * Loads both animations only on the first call; later calls return early. Both durations are
     * forced to 300ms to match the property animators.
     */
    private void initMenuAnim() {
        if (mTopInAnim != null) {
            return;
        }
        mTopInAnim = AnimationUtils.loadAnimation(mActivity.get(), R.anim.slide_top_in);
        mTopOutAnim = AnimationUtils.loadAnimation(mActivity.get(), R.anim.slide_top_out);

        mTopInAnim.setDuration(300);
        mTopOutAnim.setDuration(300);
    }

    /**
     * Popup height computed in the show-time layout callback.
     */
    private int height = 0;

    /**
     * On API 24 and above, the popup height is recalculated once a virtual navigation bar appears.
     * Below that the popup keeps its MATCH_PARENT height.
     */
    private void showAsDropDown(final PopupWindow pw, final View anchor) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            // The anchor's on-screen rectangle is captured once, when show() runs. The layout
            // callback uses this copy, not a fresh measurement.
            anchor.getGlobalVisibleRect(rect);
            setNavigationListener(mActivity.get(), rootView, () -> {
                // For a display height of 2340 and an anchor bottom of 100, the height is 2240
                // when ScreenUtils.isNavBarHide returns 0, and 2440 otherwise.
                int h = anchor.getResources().getDisplayMetrics().heightPixels;
                if (ScreenUtils.isNavBarHide(mActivity.get()) == 0) {
                    height = h - rect.bottom;
                } else {
                    height = h + rect.bottom;
                }
                pw.setHeight(height);
            });
        }
        pw.showAsDropDown(anchor, 0, 0);
    }

    /**
     * Looks up views in the inflated panel, not in the activity, with the result type inferred
     * from the assignment.
     */
    private <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }


    /**
     * Pushes a config into every settings control. Setting the brightness progress fires the bar's
     * listener whenever the value changes, so the level is also applied to the window and saved.
     */
    private void bindConfigPanel(ReadPageConfig mConfig) {
        int systemBrightness = mConfig.getLightLevel();
        // A stored level of -1 means no level was chosen, so the bar starts at the system
        // brightness. That value is then saved by the listener.
        if (systemBrightness == -1) {
            brightenBar.setProgress(getSystemBrightness());
        } else {
            brightenBar.setProgress(systemBrightness);
        }
        // Any language other than simplified Chinese shows the traditional label.
        language_tv.setText(mConfig.getLanguageType() == LangTypeEnum.CHINESE_SIMPLIFIED ? R.string.setting_language_simaple : R.string.setting_language_tw);
        pageModelSetting(mConfig);
        fontSizeSetting(mConfig);
        themeSetting(mConfig);
        textLineSpaceSetting(mConfig);

    }

    /**
     * Uses the passed config's dark flag, whereas setDarkMode uses the flag from
     * BaseConfig.user().
     */
    private void textLineSpaceSetting(ReadPageConfig mConfig) {
        setSpaceState(mConfig.getTextLineSpace(), mConfig.isDark());
    }

    /**
     * Highlights one of the three spacing tiles. Unselected tiles fade to 0.2 alpha only in night
     * mode.
     */
    public void setSpaceState(float textLineSpace, boolean isDarkModel) {
        // Exact float comparison against 1.5, 2.0 and 2.5. A stored spacing equal to none of them
        // leaves all three tiles as they were.
        if (textLineSpace == textLineSpaceMin) {//当前情况是小
            clLineSpacingMin.setBackground(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.read_setting_space_bg_select_dark : R.drawable.read_setting_space_bg_select));
            line_spacing_min.setImageDrawable(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.site_spacing_icn_initial_grey_selected : R.drawable.site_spacing_icn_initial_selected));
            clLineSpacingMid.setBackground(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.read_model_33999999 : R.drawable.read_setting_space_bg_unselect_dark));
            line_spacing_mid.setImageDrawable(ContextCompat.getDrawable(mActivity.get(), R.drawable.site_spacing_icn_medium_unselected));
            clLineSpacingBig.setBackground(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.read_model_33999999 : R.drawable.read_setting_space_bg_unselect_dark));
            line_spacing_big.setImageDrawable(ContextCompat.getDrawable(mActivity.get(), R.drawable.site_spacing_icn_widest_unselected));
            line_spacing_min.setAlpha(1.0f);
            line_spacing_mid.setAlpha(isDarkModel ? 0.2f : 1.0f);
            line_spacing_big.setAlpha(isDarkModel ? 0.2f : 1.0f);
        } else if (textLineSpace == textLineSpaceMid) {
            clLineSpacingMin.setBackground(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.read_model_33999999 : R.drawable.read_setting_space_bg_unselect_dark));
            line_spacing_min.setImageDrawable(ContextCompat.getDrawable(mActivity.get(), R.drawable.site_spacing_icn_initial_unselected));
            clLineSpacingMid.setBackground(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.read_setting_space_bg_select_dark : R.drawable.read_setting_space_bg_select));
            line_spacing_mid.setImageDrawable(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.site_spacing_icn_medium_grey_selected : R.drawable.site_spacing_icn_medium_selected));
            clLineSpacingBig.setBackground(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.read_model_33999999 : R.drawable.read_setting_space_bg_unselect_dark));
            line_spacing_big.setImageDrawable(ContextCompat.getDrawable(mActivity.get(), R.drawable.site_spacing_icn_widest_unselected));
            line_spacing_min.setAlpha(isDarkModel ? 0.2f : 1.0f);
            line_spacing_mid.setAlpha(1.0f);
            line_spacing_big.setAlpha(isDarkModel ? 0.2f : 1.0f);
        } else if (textLineSpace == textLineSpaceBig) {
            clLineSpacingMin.setBackground(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.read_model_33999999 : R.drawable.read_setting_space_bg_unselect_dark));
            line_spacing_min.setImageDrawable(ContextCompat.getDrawable(mActivity.get(), R.drawable.site_spacing_icn_initial_unselected));
            clLineSpacingMid.setBackground(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.read_model_33999999 : R.drawable.read_setting_space_bg_unselect_dark));
            line_spacing_mid.setImageDrawable(ContextCompat.getDrawable(mActivity.get(), R.drawable.site_spacing_icn_medium_unselected));
            clLineSpacingBig.setBackground(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.read_setting_space_bg_select_dark : R.drawable.read_setting_space_bg_select));
            line_spacing_big.setImageDrawable(ContextCompat.getDrawable(mActivity.get(), isDarkModel ? R.drawable.site_spacing_icn_widest_grey_selected : R.drawable.site_spacing_icn_widest_selected));
            line_spacing_min.setAlpha(isDarkModel ? 0.2f : 1.0f);
            line_spacing_mid.setAlpha(isDarkModel ? 0.2f : 1.0f);
            line_spacing_big.setAlpha(1.0f);
        }
    }

    /**
     * The button shows the mode a tap switches to: the day icon and light label while dark, and
     * the night icon and label otherwise.
     */
    private void themeSetting(ReadPageConfig mConfig) {
        //判断当前是否需要换成夜间模式
        Drawable drawable = mActivity.get().getResources().getDrawable(mConfig.isDark() ? R.drawable.read_day : R.drawable.read_night);
        readTheme.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        readTheme.setText(mConfig.isDark() ? R.string.light_model : R.string.night_model);

        // Keeps the theme list's highlight on the configured theme.
        themeAdapter.setCurrentTheme(mConfig.getReadTheme());
    }

    /**
     * pageModel 0 highlights the left-right button and 1 the top-bottom button. In night mode any
     * value other than 0 highlights top-bottom; in day mode any value other than 1 highlights
     * left-right.
     */
    private void pageModelSetting(ReadPageConfig mConfig) {
        int pageModel = mConfig.getPageModel();
        if (mConfig.isDark()) {
            if (pageModel == 0) {
                left_right_model.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_999999));
                left_right_model.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));

                top_bottom_model.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_33999999));
                top_bottom_model.setTextColor(ContextCompat.getColor(mContext, R.color.color_66999999));
            } else {
                top_bottom_model.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_999999));
                top_bottom_model.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));

                left_right_model.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_33999999));
                left_right_model.setTextColor(ContextCompat.getColor(mContext, R.color.color_66999999));
            }
        } else {
            if (pageModel == 1) {
                left_right_model.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_a6a7a8));
                left_right_model.setTextColor(ContextCompat.getColor(mContext, R.color.color_a6a7a8));

                top_bottom_model.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_303030));
                top_bottom_model.setTextColor(ContextCompat.getColor(mContext, R.color.color_303030));
            } else {
                top_bottom_model.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_a6a7a8));
                top_bottom_model.setTextColor(ContextCompat.getColor(mContext, R.color.color_66999999));

                left_right_model.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_303030));
                left_right_model.setTextColor(ContextCompat.getColor(mContext, R.color.color_303030));
            }
        }
    }

    /**
     * Shows the current size and enables or disables the two step buttons.
     */
    private void fontSizeSetting(ReadPageConfig mConfig) {
        font_size_tv.setText(String.valueOf(mConfig.getTextSize()));
        boolean smallIsEnable = true;
        // Shrinking is disabled below 14. The click handler separately refuses to go below 14.
        if (mConfig.getTextSize() < 14) {
            smallIsEnable = false;
        }
        boolean biggerIsEnable = true;
        // Growing is disabled above 30 in the English build and above 40 otherwise. The click
        // handler stops at those same values on its own.
        int number = AppConfig.isEnglishVersion() ? 30 : 40;
        if (mConfig.getTextSize() > number) {
            biggerIsEnable = false;
        }
        font_size_small_btn.setEnabled(smallIsEnable);
        font_size_small_btn.setClickable(smallIsEnable);
        font_size_bigger_btn.setEnabled(biggerIsEnable);
        font_size_bigger_btn.setClickable(biggerIsEnable);


        // The disabled button keeps its outline but uses a light grey text colour in both modes.
        if (mConfig.isDark()) {
            font_size_small_btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_999999));
            font_size_bigger_btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_999999));
            font_size_small_btn.setTextColor(ContextCompat.getColor(mContext, smallIsEnable ? R.color.color_999999 : R.color.color_a6a7a8));
            font_size_bigger_btn.setTextColor(ContextCompat.getColor(mContext, biggerIsEnable ? R.color.color_999999 : R.color.color_a6a7a8));
        } else {
            font_size_small_btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_303030));
            font_size_bigger_btn.setBackground(ContextCompat.getDrawable(mContext, R.drawable.read_model_303030));
            font_size_small_btn.setTextColor(ContextCompat.getColor(mContext, smallIsEnable ? R.color.color_303030 : R.color.color_a6a7a8));
            font_size_bigger_btn.setTextColor(ContextCompat.getColor(mContext, biggerIsEnable ? R.color.color_303030 : R.color.color_a6a7a8));
        }
    }

    /**
     * 获取系统的亮度值
     */
    private int getSystemBrightness() {
        // Returns 0 when the setting cannot be found, so the bar would then start at its minimum.
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(mActivity.get().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * 进入Menu的动画
     */
    private void enterAnim() {
        // Entry animation: the top bar slides from minus its current translation to 0, and the
        // bottom bar and tip area rise from one display height below to their current translation,
        // each over 300ms.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(this.topLayout, "translationY", new float[]{-this.topLayout.getTranslationY(), 0.0F});
        objectAnimator1.setDuration(300);
        objectAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility is set when the animator starts, so the bar cannot appear at its
                // resting place before sliding in.
                topLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Starting one display height down places the bottom bar fully off-screen, whatever its
        // size.
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this.bottomLayout, "translationY", new float[]{((float) DeviceConfig.displayHeightPixels()), this.bottomLayout.getTranslationY()});
        objectAnimator2.setDuration(300);

        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(this.mClTipRootView, "translationY", new float[]{((float) DeviceConfig.displayHeightPixels()), this.mClTipRootView.getTranslationY()});
        objectAnimator3.setDuration(300);
        objectAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                LogUtil.d("wy--test", "-----------");
                bottomLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // The three animators are played together, so they start and finish at the same time.
        animatorSet.play(objectAnimator2).with(objectAnimator1).with(objectAnimator3);
        animatorSet.start();

        // The top bar is also made visible right away and given the view slide-in animation,
        // alongside its property animator.
        topLayout.setVisibility(View.VISIBLE);
        topLayout.setAnimation(mTopInAnim);
    }

    /**
     * 退出Menu的动画
     */
    private void exitAnim() {
        // Exit animation: reverses the entry movement over 300ms and dismisses the popup when the
        // bottom bar's animator ends.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(this.topLayout, "translationY", new float[]{0.0F, -this.topLayout.getTranslationY()});
        objectAnimator1.setDuration(300);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this.bottomLayout, "translationY", new float[]{this.bottomLayout.getTranslationY(), DeviceConfig.displayHeightPixels()});
        objectAnimator2.setDuration(300);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(this.mClTipRootView, "translationY", new float[]{this.mClTipRootView.getTranslationY(), DeviceConfig.displayHeightPixels()});
        objectAnimator3.setDuration(300);
        objectAnimator2.addListener(new Animator.AnimatorListener() {
            /**
             *Sent when an animation ends.
             *在动画执行完毕第1时间调用
             * @param animation The animation which reached its end.
             */
            @Override
            public void onAnimationEnd(Animator animation) {
                // Dismissing is skipped when the popup is already gone or the activity is
                // finishing.
                if (popupWindow != null && popupWindow.isShowing() && !mActivity.get().isFinishing()) {
                    popupWindow.dismiss();
                }
            }

            /**
             * Sent when an animation is canceled.
             * 动画中断的时候调用
             * @param animation The animation which canceled.
             */
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            /**
             * Sent when an animation is repeated.
             *
             * @param animation The animation which repeated.
             */
            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            /**
             * Sent when an animation starts.
             *
             * @param animation The animation which started.
             */
            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        // The top bar is hidden at once with the slide-out view animation, before the property
        // animators start.
        this.topLayout.setAnimation(mTopOutAnim);
        this.topLayout.setVisibility(View.GONE);
        animatorSet.play(objectAnimator2).with(objectAnimator1).with(objectAnimator3);
        animatorSet.start();
    }

    /**
     * One listener serves every button, dispatching on view id. Most actions need
     * operationListener to do anything.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            // Back leaves at once in the English build or when the book is already a favourite.
            // Otherwise it asks whether to add the book first.
            if (id == R.id.back_iv) {//返回按钮
                if (mActivity == null) {
                    return;
                }
                if (AppConfig.isEnglishVersion()) {
                    finisAct();
                } else if (mNovelInfo != null && mNovelInfo.isFavorite()) {
                    finisAct();
                } else {
                    // The confirm label is paired with collect, which leaves only after a
                    // successful add, and the cancel label with finisAct. The confirm button is
                    // tinted with the accent colour.
                    DialogHint dialog = DialogHint.make(DialogConfig.Type.Cancelable, mActivity.get(), getString(R.string.read_book_dialog_title), getString(R.string.confirm), () -> {
                        collect();
                    }, R.string.cancel, () -> {
                        finisAct();
                    }).title(getString(R.string.book_detail_catalog_add_collect));
                    ((TextView) dialog.getSureButtonView()).setTextColor(ContextCompat.getColor(mActivity.get(), R.color.color_e5b347));
                    dialog.show();
                }
            } else if (id == R.id.transition_view) {//周围空旷点击
                // A tap on the empty area around the bars closes the panel with the exit
                // animation.
                dismiss(true);
            } else if (id == R.id.detail_tv) {//介绍按钮
                if (operationListener != null) {
                    operationListener.toDetail();
                }
                // Opening the detail page closes the panel without animation, after the listener
                // has been told.
                dismiss(false);
            } else if (id == R.id.catalog_tv) {//目录按钮
                if (operationListener != null) {
                    operationListener.catalogue();
                }
            } else if (id == R.id.tv_subscription) {//订阅按钮
                if (operationListener != null) {
                    operationListener.onBuyChapterNearby();
                }
            } else if (id == R.id.tv_download) {//缓存按钮
                if (operationListener != null) {
                    operationListener.onDownloadAll();
                }
                // Tapping download also resets vipLength to 0.
                vipLength = 0;
            } else if (id == R.id.tv_feedback) {//反馈按钮
                // Feedback needs the activity, the book and the current chapter; if any is missing
                // the tap is ignored.
                if (mActivity.get() == null || mNovelInfo == null || mChapterItemDetail == null) {
                    return;
                }
                ReadChapterFeedbackActivity.setChapterFeedbackDes(mActivity.get(), mNovelInfo.getNovelID(), mNovelInfo.getName(), mChapterItemDetail.getChapterId(), mChapterItemDetail.getChapterName());
            } else if (id == R.id.tv_more) {//更多按钮
                // The more-menu's callback opens the detail page, closes the dialog and closes the
                // panel without animation. The host activity must be a FragmentActivity for the
                // cast below.
                NovelMenuDialog dialog = NovelMenuDialog.Companion.newInstance(mNovelInfo);
                dialog.setListener(() -> {
                    if (operationListener != null) {
                        operationListener.toDetail();
                    }
                    dialog.dismissDialog();
                    dismiss(false);
                });
                dialog.showDialog(((FragmentActivity) mActivity.get()).getSupportFragmentManager());

            } else if (id == R.id.read_theme) {//夜间模式
                if (operationListener != null) {
                    // Toggles night mode. From dark it returns to the theme from
                    // getReadThemeWitchOutDark; otherwise it switches to DARK_THEME.
                    ReadTheme tempTheme = mConfig.isDark() ? mConfig.getReadThemeWitchOutDark() : ReadTheme.DARK_THEME;
                    mConfig.setReadTheme(tempTheme);
                    themeSetting(mConfig);
                    // The theme is persisted before setDarkMode, which reads the stored config,
                    // and the listener is told last.
                    BaseConfig.user().setReadTheme(tempTheme);
                    setDarkMode();
                    operationListener.onThemeChanged(tempTheme);
                }
            } else if (id == R.id.setting_tv) {//设置按钮
                openSettingPanel();
            } else if (id == R.id.tv_pre) {
                // Previous and next both send the current page as 1-based, with -1 or +1 as the
                // direction. Nothing is sent until a chapter has been set.
                int targetPageIndex = mSbChapterProgress.getProgress();
                targetPageIndex += 1;
                if (operationListener != null&&mChapterItemDetail!=null) {
                    operationListener.onChapterChange(targetPageIndex, -1);
                }
            } else if (id == R.id.tv_next) {
                int targetPageIndex = mSbChapterProgress.getProgress();
                targetPageIndex += 1;
                if (operationListener != null&&mChapterItemDetail!=null) {
                    operationListener.onChapterChange(targetPageIndex, 1);
                }
            } else if (id == R.id.font_size_bigger_btn) {
                // Raises the size by one up to 30 in the English build or 40 otherwise, e.g. 39
                // becomes 40 and a further tap does nothing. Config, storage, button state and
                // listener are updated in that order.
                int brighten = mConfig.getTextSize();
                int number = AppConfig.isEnglishVersion() ? 30 : 40;
                if (brighten < number) {
                    brighten++;
                    mConfig.setTextSize(brighten);
                    BaseConfig.user().setReadTextSize(brighten);
                    fontSizeSetting(mConfig);
                    if (operationListener != null) {
                        operationListener.onFontSizeChanged(brighten);
                    }
                }
            } else if (id == R.id.brighten_left_btn) {
                // Steps brightness down by one but not below 0. At 0 the level is still reapplied
                // and stored.
                int progress = brightenBar.getProgress();
                if (progress > 0) {
                    progress--;
                }
                changeAppBrightness(progress);
                BaseConfig.user().setReadLightLevel(progress);
                // setProgress also fires the bar's listener when the value changed, which applies,
                // stores and reports the same level a second time.
                brightenBar.setProgress(progress);
                if (operationListener != null) {
                    operationListener.onLightLevelChanged(progress);
                }
            } else if (id == R.id.brighten_right_btn) {
                // Steps brightness up by one, capped at the bar maximum of 255.
                int progress = brightenBar.getProgress();
                if (progress < 255) {
                    progress++;
                }
                changeAppBrightness(progress);
                BaseConfig.user().setReadLightLevel(progress);
                brightenBar.setProgress(progress);
                if (operationListener != null) {
                    operationListener.onLightLevelChanged(progress);
                }
            } else if (id == R.id.font_size_small_btn) {
                // Lowers the size by one down to 14. The listener gets the value read back from
                // mConfig.
                int brighten = mConfig.getTextSize();
                if (brighten > 14) {
                    brighten--;
                    mConfig.setTextSize(brighten);
                    BaseConfig.user().setReadTextSize(brighten);
                    fontSizeSetting(mConfig);
                    if (operationListener != null) {
                        operationListener.onFontSizeChanged(mConfig.getTextSize());
                    }
                }
            } else if (id == R.id.left_right_model) {
                // Each mode button only acts when switching from the other mode, so repeated taps
                // on the active one do nothing.
                if (operationListener != null && mConfig.getPageModel() == 1) {
                    mConfig.setPageModel(0);
                    pageModelSetting(mConfig);
                    BaseConfig.user().setPageMode(0);
                    operationListener.onPageModeChanged(0);
                }
            } else if (id == R.id.top_bottom_model) {
                if (operationListener != null && mConfig.getPageModel() == 0) {
                    mConfig.setPageModel(1);
                    pageModelSetting(mConfig);
                    BaseConfig.user().setPageMode(1);
                    operationListener.onPageModeChanged(1);
                }
            } else if (id == R.id.language_tv) {
                if (operationListener != null) {
                    // Toggles between simplified and traditional Chinese: locale, app-level
                    // storage and the activity stack are updated, then the label, the config, the
                    // listener and the manually set texts.
                    LangTypeEnum targetLangType = mConfig.getLanguageType() == LangTypeEnum.CHINESE_SIMPLIFIED ? LangTypeEnum.CHINESE_TRADITIONAL : LangTypeEnum.CHINESE_SIMPLIFIED;
                    LangManager.instance().updateLang(mActivity.get(), targetLangType);
                    BaseConfig.app().setLanguageType(targetLangType);
                    // 通知其他Activity语言已切换
                    ActivityStack.notifyLanguageChanged();
                    // The target is always one of the two values toggled above, so one of the two
                    // cases sets the label.
                    switch (targetLangType) {
                        case CHINESE_SIMPLIFIED:
                            language_tv.setText(R.string.setting_language_simaple);
                            break;
                        case CHINESE_TRADITIONAL:
                            language_tv.setText(R.string.setting_language_tw);
                            break;
                        default:
                            break;
                    }

                    mConfig.setLanguageType(targetLangType);
                    operationListener.onLanguageChanged(targetLangType);
                    // Runs after the locale update so the refreshed labels use the new language.
                    refreshLanguage();

                }
            } else if (id == R.id.clLineSpacingBig) {
                // Each spacing tile highlights itself at once, then stores and reports its value
                // through setContentLineSpace.
                setSpaceState(2.5f, mConfig.isDark());
                setContentLineSpace(textLineSpaceBig);
            } else if (id == R.id.clLineSpacingMid) {
                setSpaceState(2.0f, mConfig.isDark());
                setContentLineSpace(textLineSpaceMid);
            } else if (id == R.id.clLineSpacingMin) {
                setSpaceState(1.5f, mConfig.isDark());
                setContentLineSpace(textLineSpaceMin);
            }
        }
    };

    /**
     * Replaces the top bar, tip area and bottom bar with the settings sheet. A second tap during
     * the 500ms animation returns early.
     */
    private void openSettingPanel() {
        if (settingPanelAnimIsDuration) {
            return;
        }
        topLayout.setVisibility(View.GONE);
        mClTipRootView.setVisibility(View.GONE);
        settingPanelAnimIsDuration = true;
        bottomLayout.setVisibility(View.GONE);
        // Animates from 0 to the sheet's current translation, so with a translation of 0 the sheet
        // simply appears when the animator starts.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.settingLayout, "translationY", new float[]{0.0F, this.settingLayout.getTranslationY()});
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (settingLayout != null) {
                    settingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The guard is cleared on both end and cancel, so an interrupted animation does
                // not leave the button blocked.
                settingPanelAnimIsDuration = false;

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                settingPanelAnimIsDuration = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }


    /**
     * 改变App的屏幕亮度
     */
    public void changeAppBrightness(int brightness) {
        // Sets brightness for this window only, not the system setting. -1 hands control back to
        // the system level.
        Window window = mActivity.get().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // Levels map onto 0 to 1 by dividing by 255: 128 gives about 0.502, and 0 is raised to
            // 1 so the result is 1/255 rather than 0.
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
    }

    /**
     * 销毁资源
     *
     * @param isAnim 是否开启动画
     */
    public void dismiss(boolean isAnim) {
        // With animation, dismissal happens when the exit animation ends. Without it, the popup
        // closes at once unless it is already hidden or the activity is finishing.
        if (isAnim) {
            exitAnim();
        } else if (popupWindow != null && popupWindow.isShowing() && !mActivity.get().isFinishing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Prefers the constructor context, then the activity, and returns null when neither is
     * available.
     */
    private Resources getResources() {
        if (mContext != null) {
            return mContext.getResources();
        } else if (mActivity.get() != null) {
            return mActivity.get().getResources();
        }
        return null;
    }

    /**
     * Formats a string resource with the same context order as getResources, and returns an empty
     * string when neither context exists.
     */
    private String getString(int id, Object... args) {
        if (mContext != null) {
            return mContext.getString(id, args);
        } else if (mActivity.get() != null) {
            return mActivity.get().getString(id, args);
        }
        return "";
    }


    /**
     * Display height without system decorations such as a navigation bar.
     */
    public int getHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }


    /**
     * Full physical display height, including system decorations.
     */
    public int getRealHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * 监听底部虚拟导航栏是否展示
     *
     * @param rootView
     * @param navigationListener
     */
    public void setNavigationListener(Activity activity, final View rootView, final NavigationListener navigationListener) {
        // Does nothing without a root view or callback. The callback runs after a layout in which
        // the root height changed and differs from the full display height.
        if (rootView == null || navigationListener == null) {
            return;
        }
        // The listener is only registered when the usable and real heights differ, which is when
        // the display has decorations to account for.
        if (getRealHeight(activity) != getHeight(activity)) {
            //解决虚拟导航栏的监听
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Last seen root height. It starts at 0, so the first layout with a real height
                // counts as a change.
                int rootViewHeight;

                @Override
                public void onGlobalLayout() {
                    int currentHeight = rootView.getHeight();
                    if (rootViewHeight != currentHeight) {
                        rootViewHeight = currentHeight;
                        // A root shorter than the full display is taken to mean the navigation bar
                        // is showing.
                        if (rootViewHeight != getRealHeight(activity)) {
                            //显示了虚拟导航栏
                            navigationListener.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * 监听整个窗口的变化，如果全面屏有显示虚拟导航栏则会回调此方法
     *
     * @param activity
     */
    public void isNavigationBarExist(Activity activity, final OnNavigationStateListener onNavigationStateListener) {
        // Replaces any existing inset listener on the activity's decor view and reports the bottom
        // inset to the callback.
        if (activity == null) {
            return;
        }
        final int navigationHeight = getNavigationHeight(activity);
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            int tempNavigationHeight = 0;
            boolean show = false;
            if (insets != null) {
                tempNavigationHeight = insets.getSystemWindowInsetBottom();
                // Shown means the bottom inset equals the configured navigation bar height
                // exactly. With no insets, the height is 0 and shown is false.
                show = tempNavigationHeight == navigationHeight;
            }
            // Insets larger than the navigation bar height are not reported. The insets are
            // returned unchanged either way.
            if (onNavigationStateListener != null && tempNavigationHeight <= navigationHeight) {
                onNavigationStateListener.onNavigationState(show, tempNavigationHeight);
            }
            return insets;
        });
    }

    /**
     * 获取虚拟导航栏的配置高度
     *
     * @param context
     * @return
     */
    public int getNavigationHeight(Context context) {
        // Returns 0 for a null context or when the platform defines no such dimension.
        if (context == null) {
            return 0;
        }
        int realHeight = 0;
        Resources resources = context.getResources();
        // Looks up the platform's own navigation bar dimension by name in the android package.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            realHeight = resources.getDimensionPixelSize(resourceId);
        }
        return realHeight;
    }
    //收藏
    public void collect() {
        // Adds the current book to the shelf and leaves the reader only on success. It needs
        // mNovelInfo to be set.
        if (mActivity.get() == null) {
            return;
        }
        // On success the reader finishes first, and then the favourite event is recorded with the
        // book id.
        new BookData().bookCollect(mActivity.get(), mNovelInfo.getNovelID(), 0, true, new BookData.IRequestCollectListener() {
            @Override
            public void onSuccess() {
                finisAct();
                //埋点
                eventCollect(mNovelInfo.getNovelID());
            }

            @Override
            public void onFailed(int error, String error_msg) {
                // On failure the user sees a toast and stays in the reader.
                ToastUtils.showText(R.string.read_book_add_lib_error);
            }
        });
    }

    //退出
    public void finisAct() {
        // Leaving is delegated to the host; without a listener nothing happens.
        if (operationListener != null) {

            operationListener.finish();
        }
    }

    /**
     * Stores the chosen spacing in both the snapshot and persistent settings, then notifies the
     * host.
     */
    private void setContentLineSpace(float lineSpace) {
        mConfig.setTextLineSpace(lineSpace);
        BaseConfig.user().setReadTextLineSpace(lineSpace);
        if (operationListener != null) {
            operationListener.onSetTextLineSpace(lineSpace);
        }
    }

    /**
     * 行间距设置
     *
     * @param b
     * @param llLineSpacingNormal
     * @param lineSpacingNormal
     */
    public void setBookContentLineSpance(boolean b, View llLineSpacingNormal, CheckBox
            lineSpacingNormal) {
        // Styles an external tile and checkbox as selected or not. It does nothing if the activity
        // is gone.
        if (mActivity.get() == null) {
            return;
        }
        if (b) {
            llLineSpacingNormal.setBackground(ContextCompat.getDrawable(mActivity.get(), R.drawable.read_setting_space_bg_select));
            lineSpacingNormal.setChecked(true);
        } else {
            llLineSpacingNormal.setBackground(ContextCompat.getDrawable(mActivity.get(), R.drawable.read_setting_space_bg_unselect));
            lineSpacingNormal.setChecked(false);
        }
    }

    /**
     * 埋点: 从小说阅读页点击加入书架
     */
    public void eventCollect(int novelId) {
        // Records a favourite event with the source name and book id. A JSON error is printed and
        // the event is still sent with whatever fields were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from","novelContentBacktrack");
            jsonObject.put("novelId",novelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().eventAdd("novel:favorites", jsonObject);
    }


    /**
     * Callbacks from the panel to the host reader. Apart from the navigation requests, each one
     * follows a change the panel has already persisted.
     */
    public interface IOperationListener {
        void onSetTextLineSpace(float textLineSpace);

        void onBuyChapterNearby();

        void toDetail();

        void catalogue();

        void onDownloadAll();

        void onFontSizeChanged(int fontSize);

        void onLanguageChanged(LangTypeEnum langTypeEnum);

        void onThemeChanged(ReadTheme theme);

        void onPageModeChanged(int pageModel);

        /**
         * Receives a level from 0 to 255, the same value given to changeAppBrightness.
         */
        void onLightLevelChanged(int lightLevel);

        /**
         * chapterIndex is the current 1-based page, and chapStatus is -1 for previous or +1 for
         * next.
         */
        void onChapterChange(int chapterIndex, int chapStatus);

        /**
         * Receives the 1-based page selected when a seek bar drag ends.
         */
        void onChapterChangerContent(int targetProgress);

        void finish();

    }

    /**
     * Reports whether the bottom inset equals the navigation bar height, along with that inset.
     */
    public interface OnNavigationStateListener {
        void onNavigationState(boolean show, int height);
    }

    /**
     * Called when a layout suggests a navigation bar is taking space from the root view.
     */
    public interface NavigationListener {
        void show();
    }
}
