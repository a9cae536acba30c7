/*
 * Shows one recommended book list: a cover image, a localized description and a paged list of
 * novels, fetched through BookData.bookListRecommend 20 at a time. initData reads the list id,
 * title and category from the launching Intent and requests the first page. Pulling up at the end
 * of the list requests more, using the adapter's current item count as the page value. Either
 * BaseBookListAdapter or BookListAdapterMoveEn is created, depending on
 * AppConfig.isEnglishVersion(), and each later access repeats that check to reach the same one.
 * Tapping a row opens a detail screen with statistics built from the list id and category.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseAdapter;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.pelnoren.audiobook.controller.adapter.base.BaseBookListAdapter;
import com.pelnoren.audiobook.controller.adapter.user.BookListAdapterMoveEn;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.ErrorView;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "首页-书单")
public class BookListDetailsActivity extends BasePlayActivity implements BaseAdapter.OnItemClickListener {
    private TextView mDescriptionTv;
    /**
     * Only one of mAdapter and mAdapterMoveEn is created in initViews, chosen by
     * AppConfig.isEnglishVersion(); the other stays null, so any code that touches an adapter must
     * branch on that same check.
     */
    private BaseBookListAdapter mAdapter;
    private BookListAdapterMoveEn mAdapterMoveEn;
    private BookData mBookData;
    private PullToRefreshRecyclerView pullToRefreshRecyclerView;
    private DisplayImageOptions mDisplayImageOptions;
    private ImageView cover;
    private TextView book_list_details_title;
    private ErrorView errorView;
    /**
     * Id of the list shown, read from RECOMMEND_ID in initData with 0 when absent; it is reused
     * for every page request and passed as a string to the detail statistics.
     */
    private int recommendID;
    /**
     * Raw "category" extra from the Intent; addItemClick parses it as an integer to choose a
     * channel name.
     */
    private String category;
    private MultiLanguageString mTitleName;
    /**
     * Intent extra keys read by initData; the value under TITLE_NAME is read as a parcelable
     * MultiLanguageString.
     */
    public static String RECOMMEND_ID = "recommendId";
    public static String TITLE_NAME = "titleName";

    @Override
    protected void receiveParam() {
    }

    @Override
    protected void onBaseClick(View v) {
        if (v.getId() == R.id.book_list_details_back) {
            finish();
        }
    }

    @Override
    public void setStatusBar() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_list_details);

        // When the status bar can be made translucent, the header's top margin grows by the status
        // bar height so the header is not drawn under it; the cast requires relativeLayout to be a
        // child of a ConstraintLayout.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            View relativeLayout = findViewById(R.id.relativeLayout);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + StatusBarUtil.getStatusBarHeight(this), layoutParams.rightMargin, layoutParams.bottomMargin);
        }

        findViewById(R.id.book_list_details_back).setOnClickListener(clickListener);
        book_list_details_title = (TextView) findViewById(R.id.book_list_details_title);
        cover = (ImageView) findViewById(R.id.book_list_details_img);
        mDescriptionTv = (TextView) findViewById(R.id.book_list_details_text);
        pullToRefreshRecyclerView = findViewById(R.id.book_list_details_rv);
        errorView = findViewById(R.id.errorView);
        // Only pulling from the end is enabled, so the list only pages forward; the pull-down
        // callback below is left empty.
        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshRecyclerView refreshableView = pullToRefreshRecyclerView;
        RecyclerView recyclerView = refreshableView.getRefreshableView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
        if (AppConfig.isEnglishVersion()) {
            mAdapterMoveEn = new BookListAdapterMoveEn();
            mAdapterMoveEn.setOnItemClickListener(this);
        } else {
            mAdapter = new BaseBookListAdapter();
            mAdapter.setOnItemClickListener(this);
        }
        recyclerView.setAdapter(AppConfig.isEnglishVersion() ? mAdapterMoveEn : mAdapter);
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The number of items already shown is sent as the page value. For example, after
                // one full page of 20 rows the next request passes 20. With no adapter it stays 0,
                // which is a first-page request.
                int page = 0;
                if (AppConfig.isEnglishVersion() ? mAdapterMoveEn != null : mAdapter != null) {
                    page = AppConfig.isEnglishVersion() ? mAdapterMoveEn.getItemCount() : mAdapter.getItemCount();
                }
                requestData(recommendID, page);
            }
        });
        // Shared cover options: a corner radius of 0, and cover_bg shown when the URI is empty or
        // loading fails.
        mDisplayImageOptions = LoadImageUtils.getBuilder()
                .displayer(new RoundedBitmapDisplayer(0))
                .showImageOnFail(R.drawable.cover_bg)
                .showImageForEmptyUri(R.drawable.cover_bg)
                .setDuplicateLoadUriToDisplay(false)
                .build();
    }


    @Override
    protected void initData() {
        mBookData = new BookData();
        Intent intent = getIntent();
        // Uses book_list_details_title and errorView, so this must run after initViews has found
        // them.
        recommendID = intent.getIntExtra(RECOMMEND_ID, 0);
        mTitleName = intent.getParcelableExtra(TITLE_NAME);
        category = intent.getStringExtra("category");
        book_list_details_title.setText(MultiLanguageString.getStringByCurrentLanguage(mTitleName));
        this.getData();
        // Retry hides the error view and asks again for the first page.
        errorView.setOnRetryClick(() -> {
            errorView.setVisibility(View.GONE);
            this.getData();
        });
    }

    public void getData() {
        requestData(recommendID, 0);
    }

    private void requestData(int listID, final int page) {
        // Asks for 20 items at the given page value. The callback refreshes the cover and
        // description on every page, not only the first.
        mBookData.bookListRecommend(BookListDetailsActivity.this, listID, 20, page, new BookData.IListRecommendListener() {
            @Override
            public void onListRecommendSuccess(String cover, String description, List<NovelInfo> recommendInfoList) {
                MultiLanguageString multiLanguageString = MultiLanguageString.buildMultiLanguageByString(description);
                ImageLoader.getInstance().displayImage(cover, BookListDetailsActivity.this.cover, mDisplayImageOptions);
                String text = MultiLanguageString.getStringByCurrentLanguage(multiLanguageString);
                // An empty localized description leaves the text already shown in place.
                if (!TextUtils.isEmpty(text)) {
                    mDescriptionTv.setText(text);
                }
                // Only requests after the first come from a pull, so only they need the refresh
                // indicator closed.
                if (page > 0) {
                    pullToRefreshRecyclerView.onRefreshComplete();

                }
                // A non-empty first page replaces the adapter contents. An empty first page, and
                // every later page, is appended instead, so an empty first reply leaves the
                // existing rows untouched.
                if (page == 0 && recommendInfoList.size() > 0) {
                    if (AppConfig.isEnglishVersion()) {
                        mAdapterMoveEn.setData(recommendInfoList);
                    } else {
                        mAdapter.setData(recommendInfoList);
                    }
                } else {
                    if (AppConfig.isEnglishVersion()) {
                        mAdapterMoveEn.addData(recommendInfoList);
                    } else {
                        mAdapter.addData(recommendInfoList);
                    }
                }
                // An empty reply is taken as the end of the list and turns pulling off, so no
                // further pages are requested.
                if (recommendInfoList.size() == 0) {
                    pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.DISABLED);
                }

            }

            @Override
            public void onListRecommendFailed(int errNo, String errMsg) {
                pullToRefreshRecyclerView.onRefreshComplete();
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
                // For base network errors the full-screen error view replaces the list only when
                // no rows are loaded yet; otherwise the rows stay visible.
                if (ErrorCodeConfig.hasBaseNetError(errNo)) {
                    if (AppConfig.isEnglishVersion() ? mAdapterMoveEn.getItemCount() < 1 : mAdapter.getItemCount() < 1) {
                        pullToRefreshRecyclerView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        ToastUtils.showText(errMsg);
                    }
                }
            }

        });
    }

    /**
     * 首页-书单
     *
     * @param novelInfo novelInfo
     * @param position  position
     */
    public void addItemClick(NovelInfo novelInfo, int position) {
        if (novelInfo != null) {
            // English builds and items of type 0 open BookDetailActivity; other types open
            // BookDetailV2Activity with a channel name.
            if (AppConfig.isEnglishVersion() || novelInfo.getType() == 0) {
                BookDetailActivity.setHomeStatistics(this, novelInfo, category, String.valueOf(recommendID));
            } else {
                String channelName = "";
                // Category 1 maps to "boyChannel", 2 to "girlChannel" and 3 to "audioChannel"; any
                // other number leaves channelName empty.
                int value = Integer.parseInt(category);
                if (value == 1) {
                    channelName = "boyChannel";
                } else if (value == 2) {
                    channelName = "girlChannel";
                } else if (value == 3) {
                    channelName = "audioChannel";
                }
                BookDetailV2Activity.setHomeStatistics(this, novelInfo, category, String.valueOf(recommendID), channelName);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Reads the row from whichever adapter this build created; the cast assumes it holds a
        // NovelInfo.
        NovelInfo novelInfo = (NovelInfo) (AppConfig.isEnglishVersion() ? mAdapterMoveEn : mAdapter).getItem(position);
        addItemClick(novelInfo, position);
    }
}
