/*
 * Chapter feedback screen. A static launcher puts novel and chapter details into the intent.
 * initViews builds the views and the category list, and initData reads the extras, sets up the
 * text counter and loads categories through BookData, so it must run after initViews. The selected
 * category id and the typed text are sent with the chapter details on commit, and a success toasts
 * and finishes. A StateFrameLayout is switched between numeric states around the category request,
 * and its retry reloads the categories.
 */
package com.pelnoren.audiobook.controller.activity.read;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.KeyBoardUtils;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.activity.base.BaseSoftKeyboardActivity;
import com.pelnoren.audiobook.controller.adapter.read.ChapterFeedbackAdapter;
import com.pelnoren.audiobook.model.BookChapterFeedbackInfo;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TopView;
import com.pelnoren.audiobook.widget.textview.ScrollViewEditText;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "阅读页-章节反馈")
public class ReadChapterFeedbackActivity extends BaseSoftKeyboardActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Left empty because initData reads the extras.
     */
    @Override
    protected void receiveParam() {

    }


    /**
     * The extra keys here must match those read in initData.
     */
    public static void setChapterFeedbackDes(Context context, int novelId, String novelName, int chapterIdx, String bookChapterName) {
        Intent intent = new Intent(context, ReadChapterFeedbackActivity.class);
        intent.putExtra("novelId",novelId);
        intent.putExtra("novelName",novelName);
        intent.putExtra("chapterIdx",chapterIdx);
        intent.putExtra("chapterName",bookChapterName);
        context.startActivity(intent);
    }


    private BaseTextView chapter_name;
    private ScrollViewEditText chapter_feedback_content;
    private BaseTextView chapter_feedback_edit_numb;
    private ChapterFeedbackAdapter chapterFeedbackAdapter;
    private BookData mBookData;
    /**
     * Starts at 0, becomes the last category once loading succeeds, and then follows taps.
     */
    private int bookChapterFeedbackId;
    private int novelId;
    private String novelName;
    private int chapterIdx;
    private String chapterName;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_read_chapter_feedback);
        // Assigned here although declared further down; getFeedbackData depends on it being set.
        stateFrameLayout = findViewById(R.id.state_frame_layout);
        stateFrameLayout.resetOnRetryListener(() -> {
            getFeedbackData();
        });
        TopView top_view = findViewById(R.id.chapter_top_view);
        top_view.setAppTitle(R.string.chapter_feedback);
        top_view.setLeftImageResource(R.drawable.back);
        TextView tv = top_view.getAppTitleTextView();
        tv.setTextSize(18);
        tv.setTextColor(getResources().getColor(R.color.color_333333));
        TextPaint paint = tv.getPaint();
        paint.setFakeBoldText(true);
        top_view.getLeftImg().setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            finish();
        });
        chapter_name = findViewById(R.id.chapter_name);
        chapter_feedback_content = findViewById(R.id.chapter_feedback_content);
        chapter_feedback_edit_numb = findViewById(R.id.chapter_feedback_edit_numb);
        BaseTextView chapter_feedback_errorType = findViewById(R.id.chapter_feedback_errorType);

        SpannableString spannableString = new SpannableString(chapter_feedback_errorType.getText());
        // Colours the label from a fixed character offset to its end. The offsets depend on each
        // language's string text, and an offset past the text length makes setSpan throw.
        int startIndex = AppConfig.isEnglishVersion() ? 23 : 8;
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF583C"))
                , startIndex, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        chapter_feedback_errorType.setText(spannableString);
        View chapter_feedback_commit = findViewById(R.id.chapter_feedback_commit);
        chapter_feedback_commit.setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            commit();

        });

        RecyclerView chapter_feedback_rv = findViewById(R.id.chapter_feedback_rv);
        // Vertical scrolling is switched off, so scrolling is left to the surrounding
        // NestedScrollView.
        LinearLayoutManager manager1 = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        chapter_feedback_rv.setLayoutManager(manager1);
        // Starts without data; getFeedbackData fills it.
        chapterFeedbackAdapter = new ChapterFeedbackAdapter(null);
        chapter_feedback_rv.setAdapter(chapterFeedbackAdapter);
        NestedScrollView scrollview = findViewById(R.id.scrollview);
        new KeyBoardUtils(getWindow().getDecorView(), scrollview).addKeyBoardListener(new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void keyBoardShow(int viewBottom) {
                // Scrolls to an absolute offset of screen height minus 50dp, for example 2340 −
                // 150 = 2190 px at density 3.
                scrollview.scrollTo(0,  DeviceConfig.deviceHeightPixels()-DipPxConversion.dip2px(50));
            }
            @Override
            public void keyBoardHide() {
            }
        });

    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without an intent the ids stay 0 and the names null, and those values are what commit
        // sends.
        if (intent!= null){
            novelId = intent.getIntExtra("novelId", 0);
            novelName = intent.getStringExtra("novelName");
            chapterIdx = intent.getIntExtra("chapterIdx", 0);
            chapterName = intent.getStringExtra("chapterName");
            chapter_name.setText(intent.getStringExtra("chapterName"));
        }
        chapter_feedback_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves the cursor to the end after every change, including edits made in the
                // middle of the text.
                chapter_feedback_content.setSelection(s.toString().length());
                // Shows the current length against the limit that setFilters applies below, for
                // example 37/200.
                chapter_feedback_edit_numb.setText(String.format(AppConfig.isEnglishVersion() ? "%d/2000" : "%d/200", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The LengthFilter cuts typed or pasted text at the limit, so the counter never goes above
        // it.
        chapter_feedback_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConfig.isEnglishVersion() ? 2000 : 200)});

        mBookData = new BookData();
        // Needs mBookData, which is created on the previous line.
        getFeedbackData();
        chapterFeedbackAdapter.setOnItemClickListener((adapter, view, position) -> {

            chapterFeedbackAdapter = (ChapterFeedbackAdapter) adapter;
            BookChapterFeedbackInfo item = chapterFeedbackAdapter.getItem(position);
            // A tap overrides the default from getFeedbackData and passes the position to
            // setImgBg, the same call used for that default.
            bookChapterFeedbackId = item.getId();
            chapterFeedbackAdapter.setImgBg(position);
        });
    }

    public void commit() {
        commitFeedback();
    }

    private StateFrameLayout stateFrameLayout;

    public void getFeedbackData() {
        stateFrameLayout.setState(1);
        mBookData.getBookChapterData(this, new BookData.IBookChapterDataListener() {
            @Override
            public void onBookChapterDataSuccess(List<BookChapterFeedbackInfo> data) {
                stateFrameLayout.setState(4);
                // A null or empty list leaves the adapter and bookChapterFeedbackId unchanged.
                if (data != null && data.size() > 0) {
                    chapterFeedbackAdapter.setNewInstance(data);
                    // Preselects the last category; with five categories, position 4.
                    bookChapterFeedbackId = data.get(data.size() - 1).getId();
                    chapterFeedbackAdapter.setImgBg(data.size() - 1);
                }
            }

            @Override
            public void onBookChapterDataFailed(int errno, String toast) {
                stateFrameLayout.setState(2);
                // Shows a toast only for errors that hasBaseNetError does not match and only when
                // the message is non-empty.
                if (!ErrorCodeConfig.hasBaseNetError(errno) && !TextUtils.isEmpty(toast)) {
                    ToastUtils.showText(toast);
                }
            }
        });
    }

    public void commitFeedback() {
        // Sends the text and category id as they are, with no local check; the text may be empty.
        mBookData.commitChapterFeedback(this
                ,novelId
                ,novelName
                ,chapterIdx
                , chapterName
                , bookChapterFeedbackId
                , chapter_feedback_content.getText().toString()
                , new BookData.IBookChapterCommitListener() {
                    @Override
                    public void onBookChapterCommitSuccess() {
                        ToastUtils.showText(R.string.commit_chapter_feedback_success);
                        finish();
                    }

                    @Override
                    public void onBookChapterCommitFailed(int errno, String toast) {
                        // Unlike a failed load, any non-empty message is shown here, and the
                        // screen stays open.
                        if (!TextUtils.isEmpty(toast)) {
                            ToastUtils.showText(toast);
                        }
                    }
                });



    }
}
