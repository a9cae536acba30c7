/*
 * Shows the user's account messages in a spaced vertical list. An empty view appears when there
 * are none, and an error view with a retry appears when the request fails. Opening the screen
 * stores the current time in seconds as the local read time, which UserFragment.showRedView
 * compares with the server time to decide its red dot. The list is fetched once from initView and
 * again on each retry.
 */
package com.pelnoren.audiobook.controller.fragment.homepage.user;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.adapter.user.UserMessageAdapter;
import com.pelnoren.audiobook.model.UserData;
import com.pelnoren.audiobook.model.UserNoticeInfo;
import com.pelnoren.audiobook.widget.ErrorView;

import java.util.Date;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "我-个人消息")
public class UserMeMessageFragment extends BaseFragment {
    private UserMessageAdapter userMessageAdapter;
    private RecyclerView user_rv;
    private LinearLayout user_empty_view;
    private ErrorView errorView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_me_message_fragment;
    }

    @Override
    protected void initView() {
        // Milliseconds are divided by 1000 to get whole seconds, so 5,999 ms becomes 5; parseInt
        // throws if the seconds exceed the int range.
        int t = Integer.parseInt(String.valueOf(new Date().getTime() / 1000));
        BaseConfig.user().setLocalUnTime(t);
        user_rv = (RecyclerView) findViewById(R.id.user_fragment_rv);
        user_empty_view = (LinearLayout) findViewById(R.id.empty_view);
        errorView = (ErrorView) findViewById(R.id.user_message_errorView);
        user_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no items until getUserMsgData delivers them.
        userMessageAdapter = new UserMessageAdapter(null, 0);
        user_rv.setAdapter(userMessageAdapter);

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                //上下间隔
                outRect.right = 0;
                outRect.left = 0;
                outRect.top = 30;
                // Each item gets 30 pixels above and 30 below, so neighbouring items end up 60
                // pixels apart.
                outRect.bottom = 30;
            }
        };
        user_rv.addItemDecoration(itemDecoration);
        initData();
        // Retry hides the error view and requests again; the list stays hidden until a success
        // shows it.
        errorView.setOnRetryClick(() -> {
            errorView.setVisibility(View.GONE);
            getUserMsgData();
        });
    }

    private void initData() {
        getUserMsgData();
    }

    public void getUserMsgData() {
        UserData userData = new UserData();
        userData.getUserNoticeMessage(getActivity(), new UserData.IUserNoticeMessageListen() {
            @Override
            public void onUserNoticeMessageSuccess(List<UserNoticeInfo> systemNoticeMessageList, List<UserNoticeInfo> accountNoticeMessageList) {
                // Only the account list is shown here, and the system list from the same reply is
                // not used; a null or empty account list shows the empty view instead.
                if (accountNoticeMessageList != null && accountNoticeMessageList.size() > 0) {
                    user_rv.setVisibility(View.VISIBLE);
                    user_empty_view.setVisibility(View.GONE);
                    userMessageAdapter.setNewInstance(accountNoticeMessageList);
                } else {
                    user_rv.setVisibility(View.GONE);
                    user_empty_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onUserNoticeMessageFailed(int errno, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
                // The empty view is not touched on failure, so it keeps whatever visibility it
                // already had.
                errorView.setVisibility(View.VISIBLE);
                user_rv.setVisibility(View.GONE);
            }
        });
    }
}
