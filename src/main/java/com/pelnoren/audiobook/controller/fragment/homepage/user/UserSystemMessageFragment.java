/*
 * Shows the user's system notices in a list. On creation it saves the current time through
 * setLocalSnTime, sets up the list and requests the notices from UserData. On success the list is
 * shown, or the empty view is shown instead when the result is null or empty. On failure the error
 * view is shown, and its retry button hides it and requests again. Only the first list passed to
 * the success callback is displayed; the second is not used.
 */
package com.pelnoren.audiobook.controller.fragment.homepage.user;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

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

@TrackTitle(title = "我-系统消息")
public class UserSystemMessageFragment extends BaseFragment {

    private RecyclerView system_rv;
    private UserMessageAdapter userMessageAdapter;

    private ErrorView errorView;
    private LinearLayout system_empty_view;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_system_message_fragment ;
    }

    @Override
    protected void initView() {
        // Milliseconds are divided by 1000 to get seconds since the epoch, e.g. 1700000000123
        // becomes 1700000000. This is stored before the notices are requested.
        int time = Integer.parseInt(String.valueOf(new Date().getTime() / 1000));
        BaseConfig.user().setLocalSnTime(time);

        system_rv = (RecyclerView)findViewById(R.id.system_fragment_rv);
        system_empty_view = (LinearLayout)findViewById(R.id.system_empty_view) ;
        errorView = (ErrorView)findViewById(R.id.system_message_errorView) ;
        system_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no items. The notices are handed to it later through
        // setNewInstance in getMsgData.
        userMessageAdapter = new UserMessageAdapter(null, 1);
        system_rv.setAdapter(userMessageAdapter);


        // Each item gets 30 px above and 30 px below, and none at the sides, so two neighbouring
        // items end up 60 px apart.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.right = 0;
                outRect.left = 0;
                outRect.top = 30;
                outRect.bottom = 30;

            }
        };
        system_rv.addItemDecoration(itemDecoration);

        initData();
        // Retry hides the error view first. The callback that follows then decides whether the
        // list, the empty view or the error view is visible.
        errorView.setOnRetryClick(() -> {
            errorView.setVisibility(View.GONE);
            getMsgData();
        });
    }

    private void initData(){
        getMsgData() ;

    }

    public void getMsgData(){
        UserData userData = new UserData();
        userData.getUserNoticeMessage(getActivity(),new UserData.IUserNoticeMessageListen() {
            @Override
            public void onUserNoticeMessageSuccess(List<UserNoticeInfo> list, List<UserNoticeInfo> messageUserNoticeList) {
                if(list != null && list.size() > 0){
                    system_rv.setVisibility(View.VISIBLE);
                    system_empty_view.setVisibility(View.GONE);
                    userMessageAdapter.setNewInstance(list);
                }else{
                    system_rv.setVisibility(View.GONE);
                    system_empty_view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onUserNoticeMessageFailed(int err, String message) {
                // A null or empty message shows no toast, but the error view still appears. The
                // empty view keeps whatever visibility it had.
                if (!TextUtils.isEmpty(message)) ToastUtils.showText(message);
                errorView.setVisibility(View.VISIBLE);
                system_rv.setVisibility(View.GONE);
            }
        });
    }


}
