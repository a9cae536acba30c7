/*
 * Shows an invite-friends screen: a RecyclerView backed by beanList and UserInviteFriendsAdapter,
 * with an inflated header showing two counts and a rotating broadcast strip. initViews builds the
 * list and header and wires up the share and copy buttons. initData then starts two UserData
 * requests, getActivityBroadcast and getData, whose callbacks fill in the header, the adapter,
 * codeNumb and mShareText. Tapping either header count opens another screen through
 * intentActivityResultLauncher; when that screen returns, refreshData is set and both requests run
 * again. Once refreshData is true, the footer and second list entry are no longer added.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.adapter.user.UserAddInviteCodeAdapter;
import com.pelnoren.audiobook.controller.adapter.user.UserInviteFriendsAdapter;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.UserData;
import com.pelnoren.audiobook.model.UserInviteFriendsLayoutBean;
import com.pelnoren.audiobook.widget.TextSwitchView;
import com.pelnoren.audiobook.widget.TopView;

import java.util.ArrayList;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "邀请好友")
public class UserInviteFriendsActivity extends BaseActivity {

    /**
     * Holds the activity itself so the header's click lambdas can build Intents with it.
     */
    private final Context context = this;

    private List<UserInviteFriendsLayoutBean> beanList;
    private UserInviteFriendsAdapter userInviteFriendsAdapter;
    private ConstraintLayout cl_textSwitcher;
    private TextSwitchView textSwitcher;
    private TextView peopleNumb;
    private TextView goldNumb;
    private UserAddInviteCodeAdapter userAddInviteCodeAdapter;
    private UserData userData;
    private String codeNumb;
    private String mShareText;
    private ActivityResultLauncher<Intent> intentActivityResultLauncher;
    /**
     * Stays false until a launched screen returns, then remains true, so later callbacks skip the
     * one-time footer setup and the 2-second still time.
     */
    private boolean refreshData = false;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user_invite_friends);
        TopView topView = findViewById(R.id.invte_friends_topview);
        topView.initCommonTop(R.string.me_invite_friends);
        topView.setLeftImgOnClickListener();

        RecyclerView recyclerView = findViewById(R.id.invte_friends_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        beanList = new ArrayList<>();
        // Seeds the list with one entry of type 1; getData may append a type 2 entry later.
        beanList.add(new UserInviteFriendsLayoutBean(1));
        userInviteFriendsAdapter = new UserInviteFriendsAdapter(beanList);
        recyclerView.setAdapter(userInviteFriendsAdapter);
        // getHeadView assigns cl_textSwitcher, textSwitcher, peopleNumb and goldNumb, which the
        // callbacks in getData and getActivityBroadcast write to, so it must run before those
        // callbacks fire.
        userInviteFriendsAdapter.addHeaderView(getHeadView());
        userInviteFriendsAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.me_invite_immediately_invited) {
                // 调用系统分享
                SystemSharePanel();
            } else if (view.getId() == R.id.me_invite_copy) {
                // Copies codeNumb, which holds whatever invite code the last successful getData
                // stored; "simple text" is only the clip's label.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", codeNumb);
                clipboard.setPrimaryClip(clip);
                ToastUtils.showText(R.string.user_golden_customer_service_copy_success);
            }
        });
    }

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initData() {
        // Keeps an existing userData and creates one only when none is set.
        if (userData == null) {
            userData = new UserData();
        }
        getActivityBroadcast();
        getData();
        // Any result, whatever its code or data, marks the page as refreshed and reloads both the
        // broadcast and the invite data.
        intentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            refreshData = true;
            getActivityBroadcast();
            getData();
        });
    }

    /**
     * 添加头部view
     */
    private View getHeadView() {
        View inflate = View.inflate(this, R.layout.item_invite_friends_head_layout, null);
        cl_textSwitcher = inflate.findViewById(R.id.text_switcher_layout);
        textSwitcher = inflate.findViewById(R.id.text_switcher);
        peopleNumb = inflate.findViewById(R.id.people_numb);
        goldNumb = inflate.findViewById(R.id.gold_numb);
        // Opens the invited-friends screen, passing the current mShareText as the "shareText"
        // extra; its return triggers the reload registered in initData.
        inflate.findViewById(R.id.people_numb_layout).setOnClickListener(view -> {
            Helper.trackViewOnClick(view);
            Intent intent = new Intent(context, UserFriendsInviteActivity.class);
            intent.putExtra("shareText", mShareText);
            intentActivityResultLauncher.launch(intent);
        });
        // Opens the gold detail screen through the same launcher, so returning from it also
        // reloads the page.
        inflate.findViewById(R.id.gold_numb_layout).setOnClickListener(view -> {
            Helper.trackViewOnClick(view);
            Intent intent = new Intent(context, GoldenDetailedActivity.class);
            intentActivityResultLauncher.launch(intent);
        });
        return inflate;
    }

    private View getFooterView() {
        View inflate = View.inflate(this, R.layout.item_invite_friends_footer_layout, null);
        RecyclerView footerRecyclerView = inflate.findViewById(R.id.invite_friends_footer_view);
        // This layout manager returns false from canScrollVertically, so the footer list does not
        // scroll by itself inside the outer RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        footerRecyclerView.setLayoutManager(layoutManager);
        // Starts with null data; getData adds the rule text to it.
        userAddInviteCodeAdapter = new UserAddInviteCodeAdapter(null);
        footerRecyclerView.setAdapter(userAddInviteCodeAdapter);
        return inflate;
    }

    /**
     * 获取邀请信息
     */
    public void getData() {
        userData.getInviteUserData(this, new UserData.IInviteUserListen() {
            @Override
            public void onInviteUserListenSuccess(int code, String msg, int inviteCount, int inviteCoin, String inviteCode, String rule, String shareText) {
                // When code is not 1, a first load appends a type 2 entry, attaches the footer and
                // adds the localized rule, and the strip is shown; when code is 1 the strip is
                // hidden. The counts, invite code and share text are updated in both cases.
                if (code != 1) {
                    if (!refreshData) {
                        beanList.add(new UserInviteFriendsLayoutBean(2));
                        userInviteFriendsAdapter.addFooterView(getFooterView());
                        if (!TextUtils.isEmpty(rule)) {
                            // Converts rule from its multi-language form into the string for the
                            // current language before it is shown.
                            rule = MultiLanguageString.getStringByCurrentLanguage(MultiLanguageString.buildMultiLanguageByString(rule));
                            userAddInviteCodeAdapter.addData(rule);
                        }
                    }
                    // getActivityBroadcast also sets cl_textSwitcher's visibility, so the strip's
                    // final state depends on which callback runs last.
                    cl_textSwitcher.setVisibility(View.VISIBLE);
                } else {
                    cl_textSwitcher.setVisibility(View.GONE);
                }
                peopleNumb.setText(String.valueOf(inviteCount));
                goldNumb.setText(String.valueOf(inviteCoin));
                // Passes the invite code, code and msg to the adapter, which decides how to
                // display them.
                userInviteFriendsAdapter.setTv(inviteCode, code, msg);
                codeNumb = inviteCode;
                mShareText = shareText;
            }

            @Override
            public void onInviteUserListenFailed(int errno, String errMsg) {
                // A null or empty error message is dropped without a toast.
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
            }
        });
    }

    //获取活动信息
    public void getActivityBroadcast() {
        userData.getInviteUserBroadcast(this, new UserData.IInviteUserBroadcastListen() {
            @Override
            public void onInviteUserBroadcastSuccess(int code, String msg, List<String> strings) {
                // For example, with three strings the array has three elements and stopTextW
                // receives false; with exactly one string it receives true.
                if (strings.size() > 0) {
                    String[] arr = new String[strings.size()];
                    strings.toArray(arr);
                    textSwitcher.setVisibility(View.VISIBLE);
                    cl_textSwitcher.setVisibility(View.VISIBLE);
                    // 首次加载时将文字停留时间设置为2秒
                    if (!refreshData) {
                        // Only loads before any return set the 2000 ms still time; refreshes keep
                        // the view's current setting.
                        textSwitcher.setTextStillTime(2000);
                    }
                    textSwitcher.setResources(arr);
                    textSwitcher.stopTextW(strings.size() == 1);
                } else {
                    // An empty list hides both the switcher and its container.
                    textSwitcher.setVisibility(View.GONE);
                    cl_textSwitcher.setVisibility(View.GONE);
                }
            }

            @Override
            public void onInviteUserBroadcastFailed(int errno, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
            }
        });
    }

    /**
     * 系统分享
     */
    public void SystemSharePanel() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // mShareText goes through the same multi-language conversion as the rule; it is whatever
        // the last successful getData returned.
        intent.putExtra(Intent.EXTRA_TEXT, MultiLanguageString.getStringByCurrentLanguage(MultiLanguageString.buildMultiLanguageByString(mShareText)));
        intent.setType("text/plain");
        // Wraps the send intent in a chooser titled with the invite-friends string.
        startActivity(Intent.createChooser(intent, getString(R.string.me_invite_friends)));
    }

}
