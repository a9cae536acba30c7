/*
 * Shows ranked novels for one top-level category: 1, 2 or 3, taken from the "category_id" extra
 * with 1 as the default. The ranking is filtered by a horizontal row of classifications, a
 * recommend/hot toggle and, for categories 1 and 2 only, a period chooser. initData loads the
 * classification lists, and onSuccess picks the list for mCategory, prepends an ALL entry and
 * requests the first ranking page. Each change of classification, toggle or period restarts from
 * page 0 through requestClassifyRank, while pulling up appends using the current item count as the
 * page. Ranking replies are checked against the current selection, so a reply for an earlier
 * selection is dropped.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.dialog.HintAction2;
import com.pelnoren.audiobook.app.tools.operator.OperatorConfig;
import com.pelnoren.audiobook.app.tools.operator.OperatorTable;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.pelnoren.audiobook.controller.adapter.OnItemClickListener;
import com.pelnoren.audiobook.controller.adapter.rank.BookRankAdapter;
import com.pelnoren.audiobook.controller.adapter.rank.ClassifyAdapter;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.CategoryInfo;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.model.NovelConfig;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.StateFrameLayout;

import java.util.ArrayList;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "首页-排行榜")
public class BookRankingListActivity extends BasePlayActivity implements BookData.ICategoryListener, BookData.IBookRanListListener {
    private StateFrameLayout contentStateLayout;
    private final BookData mBookData = new BookData();
    private PullToRefreshRecyclerView mRightRv;
    private BookRankAdapter mRankAdapter;
    private ClassifyAdapter mClassifyAdapter;
    /**
     * Starts at 0 and is sent as the classification id until the user taps an entry;
     * onBookListSuccess drops replies carrying any other id.
     */
    private int mCurrentClassifyId;
    private BaseTextView mRankTitleTv;
    private BaseTextView mRankTypeTv;
    private RecyclerView recyclerView;
    private StateFrameLayout listStateLayout;
    private AppCompatRadioButton mRecommendRankRb;
    private AppCompatRadioButton mHotRank;
    private ArrayList<ClassifyInfo> classifyInfos;
    /**
     * Ranking type sent with each request: 1 when the recommend tab is checked, 0 for the hot tab.
     */
    private int mRankType = 1;
    /**
     * Period index 0, 1 or 2 from the operator dialog; indexes 1 and 2 set period to "month" and
     * "week", and 0 sets it to "".
     */
    private int mRankPeriod = 0;
    private int mCategory;
    /**
     * String form of mRankPeriod, used only as a detail-page statistics parameter.
     */
    private String period = "";
    /**
     * Classification id of the last accepted ranking reply, as a string, passed to detail
     * statistics.
     */
    private String classifyID;
    /**
     * String copy of mRankType, refreshed on each item click before it is passed on.
     */
    private String recommend = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to 1, so the first category is shown.
            mCategory = intent.getIntExtra("category_id", 1);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_book_ranking_list);
        findViewById(R.id.book_ranking_back).setOnClickListener(clickListener);
        contentStateLayout = (StateFrameLayout) findViewById(R.id.content_state_layout);
        mRightRv = (PullToRefreshRecyclerView) findViewById(R.id.book_ranking_right_rv);
        mRankTitleTv = (BaseTextView) findViewById(R.id.rank_title_tv);
        mRankTypeTv = (BaseTextView) findViewById(R.id.rank_type_tv);
        AppCompatImageView mRankTypeIcon = (AppCompatImageView) findViewById(R.id.rank_type_icon);
        RecyclerView mLeftRv = (RecyclerView) findViewById(R.id.book_ranking_head_rv);
        listStateLayout = (StateFrameLayout) findViewById(R.id.list_state_layout);
        // Retry on the list layer reloads page 0 for the current selection. Retry on the outer
        // content layer reruns initData, which reloads the classifications.
        listStateLayout.resetOnRetryListener(() -> requestClassifyRank(mCurrentClassifyId, 0, mRankType, mRankPeriod));
        mRecommendRankRb = (AppCompatRadioButton) findViewById(R.id.recommend_rank);
        mHotRank = (AppCompatRadioButton) findViewById(R.id.hot_rank);
        contentStateLayout.resetOnRetryListener(() -> initData());
        RadioGroup radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        LinearLayoutManager leftLayoutManager = new LinearLayoutManager(this);
        leftLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mLeftRv.setLayoutManager(leftLayoutManager);
        mClassifyAdapter = new ClassifyAdapter(this);
        mClassifyAdapter.setItemClick(onItemClickListener);
        mLeftRv.addItemDecoration(new BookRankingListActivity.ItemDecoration());
        mLeftRv.setAdapter(mClassifyAdapter);

        LinearLayoutManager rightLayoutManager = new LinearLayoutManager(this);
        rightLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView = mRightRv.getRefreshableView();
        recyclerView.setLayoutManager(rightLayoutManager); //布局为纵向列表
        mRankAdapter = new BookRankAdapter();
        // A tapped novel opens a detail screen with the current period, category, rank type and
        // classification id as statistics. English builds and type 0 use BookDetailActivity, and
        // other types use BookDetailV2Activity.
        mRankAdapter.setOnItemClickListener(position -> {
            NovelInfo novelInfo = mRankAdapter.getItem(position);
            if (novelInfo != null) {
                recommend = String.valueOf(mRankType);
                if (AppConfig.isEnglishVersion() || novelInfo.getType() == 0) {
                    BookDetailActivity.setRecommendedStatistics(this, novelInfo, period, String.valueOf(mCategory), recommend, classifyID);
                } else {
                    BookDetailV2Activity.setRecommendedStatistics(this, novelInfo, period, String.valueOf(mCategory), recommend, classifyID, "novelRank");
                }
            }
        });
        recyclerView.setAdapter(mRankAdapter);
        mRightRv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mRightRv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The item count already shown becomes the page value; for example, 20 loaded rows
                // give page 20.
                int page = 0;
                if (mRankAdapter != null) {
                    page = mRankAdapter.getItemCount();
                }
                requestClassifyRank(mCurrentClassifyId, page, mRankType, mRankPeriod);
            }
        });
        //仅分类1、2显示榜单周期切换
        if (mCategory == 1 || mCategory == 2) {
            mRankTypeTv.setVisibility(View.VISIBLE);
            mRankTypeIcon.setVisibility(View.VISIBLE);
            mRankTypeTv.setOnClickListener(clickListener);
            mRankTypeIcon.setOnClickListener(clickListener);
        }
    }


    @Override
    protected void initData() {
        // State 1 is set before the request; the callbacks move it to 4 on success or 2 on
        // failure, and the list layer uses the same values.
        contentStateLayout.setState(1);
        mBookData.requestCategoryInfo(this, this);
    }

    @Override
    protected void onBaseClick(View v) {
        switch (v.getId()) {
            case R.id.book_ranking_back:
                finish();
                break;
            case R.id.rank_type_tv:
            case R.id.rank_type_icon:
                showOperatorDialog();
                break;
        }
    }

    @Override
    public void onSuccess(CategoryInfo categoryInfo) {
        contentStateLayout.setState(4);
        // A category other than 1, 2 or 3 leaves classifyInfos unchanged (null on first load), so
        // no ALL entry is added and the adapter receives that value.
        switch (mCategory) {
            case 1:
                classifyInfos = categoryInfo.getManClassifyInfo();
                break;
            case 2:
                classifyInfos = categoryInfo.getWomanClassifyInfo();
                break;
            case 3:
                classifyInfos = categoryInfo.getAudioClassifyInfo();
                break;
        }
        if (classifyInfos != null) {
            // The ALL entry is inserted at index 0 of the returned list and marked selected, so it
            // leads the classification row.
            ClassifyInfo classifyALL = ClassifyInfo.buildClassifyALL(this);
            classifyALL.setSelected(true);
            classifyInfos.add(0, classifyALL);
        }
        mClassifyAdapter.setData(classifyInfos);
        requestClassifyRank(mCurrentClassifyId, 0, mRankType, mRankPeriod);
    }

    @Override
    public void onFailed(int errno, String errMsg) {
        contentStateLayout.setState(2);
    }

    private void requestClassifyRank(int classifyId, int page, int type, int period) {
        // A first-page request clears the rows and puts the list layer in state 1 before the call,
        // so old rows never sit beside results for a new selection.
        if (page == 0) {
            listStateLayout.setState(1);
            mRankAdapter.clearData();
        }
        // The listener is this activity: onBookListSuccess or onRankFailed handles the reply.
        mBookData.rankList(this, page, mCategory, classifyId, period, type, this);
    }

    @Override
    public void onBookListSuccess(int page, int cId, int period, int rankType, List<NovelInfo> novels) {
        if (page == 0) {
            // Each accepted first page scrolls back to the top.
            setRvScrollToPosition();
        }
        // The refresh indicator and list state are settled before the staleness check, so even a
        // discarded reply ends the loading display.
        mRightRv.onRefreshComplete();
        if (listStateLayout.getCurrentState() != 4) {
            listStateLayout.setState(4);
        }
        // Discards the reply if the activity is finishing, or if the classification, period or
        // type has changed since the request. For example, a slow reply for classification 5 that
        // arrives after the user tapped 7 is ignored.
        if (isFinishing() || cId != mCurrentClassifyId || mRankPeriod != period || mRankType != rankType) {
            return;
        }
        if (page > 0) {
            mRankAdapter.addData(novels);
        } else {
            mRankAdapter.setData(novels);
        }
        // Only recorded for accepted replies, so statistics always name the classification whose
        // rows are shown.
        classifyID = String.valueOf(cId);
    }

    @Override
    public void onRankFailed(int errNo, String errMsg) {
        mRightRv.onRefreshComplete();
        // With rows already shown, the failure is only toasted: base network errors get the fixed
        // timeout text, and others show errMsg if present. With no rows, the list layer switches
        // to state 2 and offers retry.
        if (mRankAdapter != null && mRankAdapter.getItemCount() > 0) {
            if (ErrorCodeConfig.hasBaseNetError(errNo)) {
                ToastUtils.showText(R.string.network_timeout);
            } else if (!TextUtils.isEmpty(errMsg)) {
                ToastUtils.showText(errMsg);
            }
        } else {
            listStateLayout.setState(2);
        }
    }

    private OnItemClickListener<ClassifyInfo> onItemClickListener = new OnItemClickListener<ClassifyInfo>() {
        @Override
        public void onItemClick(ClassifyInfo data) {
            // Tapping the classification already shown does nothing; a different one is loaded
            // from page 0.
            if (mCurrentClassifyId != data.getClassifyId()) {
                mCurrentClassifyId = data.getClassifyId();
                requestClassifyRank(mCurrentClassifyId, 0, mRankType, mRankPeriod);
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = (radioGroup, checkedId) -> {
        // Reports the checked change to the analytics SDK before the ranking is reloaded.
        Helper.trackRadioGroup(radioGroup, checkedId);
        switch (checkedId) {
            case R.id.recommend_rank:
                mRecommendRankRb.getPaint().setFakeBoldText(true);
                mHotRank.getPaint().setFakeBoldText(false);
                mRankType = 1;
                mRankTitleTv.setText(R.string.rank_recommend_rank_title);
                break;
            case R.id.hot_rank:
                mRecommendRankRb.getPaint().setFakeBoldText(false);
                mHotRank.getPaint().setFakeBoldText(true);
                mRankType = 0;
                mRankTitleTv.setText(R.string.rank_hot_rank_title);
                break;
            // An unknown id leaves mRankType and the title as they were, but the reload below
            // still runs.
            default:
                recommend = String.valueOf(mRankType);
                break;
        }
        requestClassifyRank(mCurrentClassifyId, 0, mRankType, mRankPeriod);
    };


    private HintAction2<Integer> operatorHintAction = new HintAction2<Integer>() {
        @Override
        public void onAction(Integer arg) {
            // The new period is requested right away. The period string is set after the request,
            // but it only feeds statistics, so this order does not change what is requested.
            mRankPeriod = arg;
            mRankTypeTv.setText(NovelConfig.getRankPeriodString(BookRankingListActivity.this, mRankPeriod));
            requestClassifyRank(mCurrentClassifyId, 0, mRankType, mRankPeriod);
            switch (arg) {
                case 1:
                    period = "month";
                    break;
                case 2:
                    period = "week";
                    break;
                default:
                    period = "";
                    break;
            }
        }
    };

    private void showOperatorDialog() {
        // Three period choices, 0, 1 and 2, share one action, and the one equal to mRankPeriod is
        // marked selected.
        OperatorConfig.OneItem item1 = new OperatorConfig.OneItem<Integer>(getString(NovelConfig.getRankPeriodString(this, 0)))
                .setData(0).setAction(operatorHintAction).setSelected(mRankPeriod == 0).showSelected(false);

        OperatorConfig.OneItem item2 = new OperatorConfig.OneItem<Integer>(getString(NovelConfig.getRankPeriodString(this, 1)))
                .setData(1).setAction(operatorHintAction).setSelected(mRankPeriod == 1).showSelected(false);

        OperatorConfig.OneItem item3 = new OperatorConfig.OneItem<Integer>(getString(NovelConfig.getRankPeriodString(this, 2)))
                .setData(2).setSelected(mRankPeriod == 2).setAction(operatorHintAction).showSelected(false);

        OperatorTable.make(OperatorConfig.Type.One, this).addItem(item1).addItem(item2).addItem(item3).show();
    }

    /**
     * Adds 15 dp on the left and 20 dp on the right of every classification item, converted to
     * pixels once per decoration instance.
     */
    static class ItemDecoration extends RecyclerView.ItemDecoration {
        private int paddingStart;
        private int paddingEnd;

        {
            paddingStart = DipPxConversion.dip2px(15);
            paddingEnd = DipPxConversion.dip2px(20);
        }

        public ItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = paddingStart;
            outRect.right = paddingEnd;
        }
    }

    /**
     * Called on each accepted first page so that a new selection is viewed from its first row.
     */
    public void setRvScrollToPosition() {
        recyclerView.scrollToPosition(0);
    }
}
