/*
 * Shows a list of recommended novels handed over in the Intent and lets the user open, read or
 * favorite each one. initData fills the adapter from the parcelable list under DATA and sets the
 * title for the current language from the recommendTitle extra. It also logs an advert:activate
 * event with the recommendId extra. Taps on a row's child views are routed by view id to the
 * detail screen, to ReadActivity, or to collect. collect toggles the favorite through BookData and
 * updates the row only after the request succeeds.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.adapter.LibRecommendedAdapter;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.EventSubmit;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.TopView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "书架-推荐-详情")
public class LibRecommendedActivity extends BaseActivity {
    private TopView mTopView;
    /**
     * Id of the recommendation list, 0 when the Intent carries none. It is passed to the V2 detail
     * screen and sent in the activate and favorite events.
     */
    private int mRecommendId;
    private String mRecommendTitle;
    private LibRecommendedAdapter adapter;
    public static final String DATA = "libInfo";

    public LibRecommendedActivity() {
        mRecommendId = 0;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_lib_recommended);
        mTopView = findViewById(R.id.lib_recommended_topView);
        RecyclerView recyclerView = findViewById(R.id.lib_recommended_rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LibRecommendedAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            adapter = (LibRecommendedAdapter) adapter1;
            NovelInfo detailInfo = adapter.getItem(position);
            if (detailInfo == null) return;

            if (view.getId() == R.id.root_view) {
                // The English version opens BookDetailActivity with the novel only; otherwise
                // BookDetailV2Activity also gets the source tag and the recommendation id.
                if (AppConfig.isEnglishVersion()) {
                    Intent intent = new Intent(this, BookDetailActivity.class);
                    intent.putExtra("detail_info", detailInfo);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, BookDetailV2Activity.class);
                    intent.putExtra("detail_info", detailInfo);
                    intent.putExtra("source", "dailyRecommend");
                    intent.putExtra("recommendId", mRecommendId);
                    startActivity(intent);
                }
            } else if (view.getId() == R.id.book_open_read) {
                getChapterData(detailInfo);
            } else if (view.getId() == R.id.book_lib_add) {
                collect(position, detailInfo);
            }
        });
    }

    @Override
    protected void initData() {
        ArrayList<NovelInfo> dateList = getIntent().getParcelableArrayListExtra(DATA);
        mRecommendId = getIntent().getIntExtra("recommendId", 0);
        mRecommendTitle = getIntent().getStringExtra("recommendTitle");
        // Without the list extra the adapter stays empty, but the title and the activate event are
        // still set up.
        if (dateList != null) {
            adapter.setNewInstance(dateList);
        }

        MultiLanguageString multiLanguageString = MultiLanguageString.buildMultiLanguageByString(mRecommendTitle);
        mTopView.initCommonTop(MultiLanguageString.getStringByCurrentLanguage(multiLanguageString));
        eventRecommendId(mRecommendId);
    }

    @Override
    protected void receiveParam() {

    }

    private void getChapterData(NovelInfo detailInfo) {
        if (detailInfo != null) {
            // The cast drops any fractional part of the progress, e.g. 42.9 becomes 42.
            // A book not read yet (last chapter 0) opens at its first chapter, 1.
            ReadActivity.read(LibRecommendedActivity.this, detailInfo.getNovelID(), Math.max(1, detailInfo.getLastChapterIdx()), (int) detailInfo.getProgress(), true, detailInfo.getLastChapterNextChapterIdx(), detailInfo.getLastChapterPreviousChapterIdx(), "dailyRecommend");
        }
    }

    private void collect(int position, NovelInfo detailInfo) {
        // The state is read before the request, and the request asks for its opposite. On success
        // the row flips to that same opposite value.
        boolean isCollect = detailInfo.isFavorite();
        BookData bookData = new BookData();
        bookData.bookCollect(LibRecommendedActivity.this, detailInfo.getNovelID(), 0, !isCollect, new BookData.IRequestCollectListener() {
            @Override
            public void onSuccess() {
                if (adapter != null) {
                    adapter.updateAddTv(position, !isCollect);
                }

                // Only adding a favorite is logged; removing one sends no event.
                if (!isCollect) {
                    eventCollect(detailInfo.getNovelID(), mRecommendId);
                }
            }

            @Override
            public void onFailed(int errorType, String errorMsg) {
                // A book that is no longer public gets the off-shelf message; other failures show
                // the server text only when it is non-empty.
                if (errorType == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
                    ToastUtils.showText(getString(R.string.novel_off_shelf));
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showText(errorMsg);
                }
            }
        });
    }

    public void eventCollect(int novelId, int dailyRecommendID) {
        JSONObject jsonObject = new JSONObject();
        // On a JSONException the partly filled object is still submitted below.
        try {
            jsonObject.put("from", "dailyRecommend");
            jsonObject.put("novelId", novelId);
            jsonObject.put("dailyRecommendID", dailyRecommendID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().eventAdd("novel:favorites", jsonObject);
    }

    public void eventRecommendId(int id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageLocation", "bookshelf");
            jsonObject.put("advertType", "novelRecommend");
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventSubmit.init().eventAdd("advert:activate", jsonObject);
    }


}
