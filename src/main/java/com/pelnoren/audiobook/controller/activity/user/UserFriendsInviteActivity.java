/*
 * Shows a paged list of friends the user has invited, plus a button that shares an invite text.
 * getRvData requests the record for the current page. The first load comes from initData with the
 * loading indicator, and each pull-up from the list end raises page and loads without it. Page 0
 * replaces the list, later pages are appended, and an empty first page shows a placeholder
 * instead. After a network error with items shown, or errno 3, page is stepped back so the next
 * pull asks for the same page again.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.adapter.user.UserFriendsInviteAdapter;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.UserData;
import com.pelnoren.audiobook.model.UserInviteFriendInfo;
import com.pelnoren.audiobook.widget.ErrorView;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.TopView;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

/**
 * @desc 邀请更多好友
 */
@TrackTitle(title = "邀请更多好友")
public class UserFriendsInviteActivity extends BaseActivity {

    private ErrorView errorView;
    private TextView null_tv;
    private ImageView null_img;
    private TextView userInviteFriends_move;
    private PullToRefreshRecyclerView pullToRefreshRecyclerView;
    private UserFriendsInviteAdapter userInviteFriendAdapter;
    /**
     * shareText is read from the launching intent's "shareText" extra in initData and converted to
     * the current language only when the share button is clicked.
     */
    private String shareText;
    private ConstraintLayout cl_rv_bg, title_view;
    /**
     * page is the page index sent with each request, starting at 0. It rises only on pull-up and
     * falls only after some failed loads.
     */
    private int page = 0;

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user_invite_friends2);
        TopView userInviteFriends_topview = findViewById(R.id.userInviteFriends_topview);
        userInviteFriends_topview.initCommonTop(R.string.me_invited_record);
        userInviteFriends_topview.getLeftImg().setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            finashActivity();
        });

        pullToRefreshRecyclerView = findViewById(R.id.userInviteFriends_rv);
        errorView = findViewById(R.id.errorView);
        title_view = findViewById(R.id.title_view);
        null_img = findViewById(R.id.null_img);
        null_tv = findViewById(R.id.null_tv);
        cl_rv_bg = findViewById(R.id.cl_rv_bg);
        // Only pulling from the end is enabled, so onPullDownToRefresh stays empty and pulling
        // only loads further pages.
        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The adapter is created in initRv, which runs later in initViews; this guard
                // skips paging if it does not exist yet.
                if (userInviteFriendAdapter != null) {
                    page++;
                    getRvData(false);
                }
            }
        });
        // Retry calls getData with the current page value. After a failed first load it therefore
        // requests page 0 again, with the loading indicator.
        errorView.setOnRetryClick(() -> {
            errorView.setVisibility(View.GONE);
            getData();
        });
        initRv();
        userInviteFriends_move = findViewById(R.id.userInviteFriends_move);
        userInviteFriends_move.setOnClickListener(view -> {
            Helper.trackViewOnClick(view);
            // The share text is sent through an ACTION_SEND plain-text chooser titled with the
            // invite-friends string.
            MultiLanguageString build = MultiLanguageString.buildMultiLanguageByString(shareText);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, MultiLanguageString.getStringByCurrentLanguage(build));
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getString(R.string.me_invite_friends)));
        });
    }

    /**
     * 初始化recyclerView
     */
    private void initRv() {
        RecyclerView defaultRecyclerView = pullToRefreshRecyclerView.getRefreshableView();
        defaultRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        userInviteFriendAdapter = new UserFriendsInviteAdapter(null);
        defaultRecyclerView.setAdapter(userInviteFriendAdapter);
        // Gives every item a 70-pixel top gap and no side or bottom gap. outRect values are
        // pixels, so the visible gap changes with screen density.
        defaultRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = 0;
                outRect.left = 0;
                outRect.top = 70;
                outRect.bottom = 0;
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Read here, just before the first load, so the share button uses whatever the caller
        // passed.
        shareText = intent.getStringExtra("shareText");
        getData();
    }

    /**
     * getData is the entry point with the loading indicator, used by initData and retry. Paging
     * calls getRvData(false) directly.
     */
    public void getData() {
        getRvData(true);
    }

    public void getRvData(boolean isShowLoading) {
        UserData userData = new UserData();
        // A new UserData is made per request. The callbacks read the activity's page field when
        // they run, not a value captured at call time.
        userData.getInviteUserRecord(this, page, isShowLoading, new UserData.IInviteUserRecordListen() {
            @Override
            public void onInviteUserRecordSuccess(int errNo, String errMessage, List<UserInviteFriendInfo> inviteUserRecord) {
                cl_rv_bg.setVisibility(View.VISIBLE);
                // The share button shows only when the reply's errNo is 0.
                userInviteFriends_move.setVisibility(errNo == 0 ? View.VISIBLE : View.GONE);
                // The list stays up whenever page is above 0, even if that page returns nothing,
                // so a later page with an empty list adds nothing instead of showing the
                // placeholder.
                if (inviteUserRecord != null && inviteUserRecord.size() > 0 || page > 0) {
                    pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                    title_view.setVisibility(View.VISIBLE);
                    null_img.setVisibility(View.GONE);
                    null_tv.setVisibility(View.GONE);
                    cl_rv_bg.setBackground(ContextCompat.getDrawable(UserFriendsInviteActivity.this, R.drawable.shape_user_invite_friends_rv_bg));
                    // For example, page 0 replaces the adapter contents. After one pull-up, page
                    // is 1 and its records are appended after the first page's.
                    if (page > 0 && null != inviteUserRecord) {
                        userInviteFriendAdapter.addData(inviteUserRecord);
                    } else {
                        userInviteFriendAdapter.setNewInstance(inviteUserRecord);
                    }
                } else {
                    title_view.setVisibility(View.GONE);
                    pullToRefreshRecyclerView.setVisibility(View.GONE);
                    null_img.setVisibility(View.VISIBLE);
                    null_tv.setVisibility(View.VISIBLE);
                    cl_rv_bg.setBackground(null);
                }
                // Ends the pull indicator in every success case; the failure path does the same as
                // its first step.
                pullToRefreshRecyclerView.onRefreshComplete();
            }

            @Override
            public void onInviteUserRecordFailed(int errno, String errMsg) {
                pullToRefreshRecyclerView.onRefreshComplete();
                if (ErrorCodeConfig.hasBaseNetError(errno)) {
                    // With no items yet, a network error shows the full-screen error view. With
                    // items, the list stays and page steps back: a failed load of page 3 returns
                    // page to 2, so the next pull-up asks for 3 again.
                    boolean isShow = userInviteFriendAdapter.getItemCount() < 1;
                    if (isShow) {
                        pullToRefreshRecyclerView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        cl_rv_bg.setVisibility(View.GONE);

                    } else {
                        if (page > 0) {
                            page--;
                        }
                        pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        cl_rv_bg.setVisibility(View.VISIBLE);
                    }
                } else if (errno == 3) {
                    if (page > 0) {
                        page--;
                    }
                    ToastUtils.showText(R.string.network_timeout);
                } else {
                    cl_rv_bg.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
                // A non-empty errMsg is toasted after the branch-specific handling, including
                // after the timeout toast.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
            }
        });
    }

    /**
     * 回传并销毁
     */
    public void finashActivity() {
        // Both the top-left back arrow and the back key route here, so the caller receives
        // RESULT_OK whenever the screen is left either way.
        setResult(RESULT_OK);
        finish();
    }

    //按返回键
    @Override
    public synchronized void onBackPressed() {
        // Back is handled without calling super; the finish call in finashActivity closes the
        // screen instead.
        finashActivity();
    }
}
