package com.pelnoren.audiobook.controller.activity.user;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.adapter.UserMsgViewPagerAdapter;
import com.pelnoren.audiobook.controller.fragment.homepage.user.UserMeMessageFragment;
import com.pelnoren.audiobook.controller.fragment.homepage.user.UserSystemMessageFragment;
import com.pelnoren.audiobook.widget.TopView;

import java.util.ArrayList;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "消息通知页")
public class UserMessageActivity extends BaseActivity {

    private final Context context = this;

    private ImageView systemImg;                //系统展示

    private BaseTextView systemTv;              //系统按钮

    private ImageView userImg;                  //用户展示

    private BaseTextView userTv;                //用户按钮

    private ViewPager2 viewPager;

    /**
     * Matches the pager position: 0 is system messages, 1 is the user's messages.
     */
    private int selectedIndex = 0;

    private View redView;                      //红点

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final int id = v.getId();
            // Only the page is changed here; tab colours and indicators are updated by
            // onPageSelected.
            if (id == R.id.cl_system) {
                // 系统提醒
                selectedIndex = 0;
                viewPager.setCurrentItem(selectedIndex);
            } else if (id == R.id.cl_user) {
                // 我的消息
                userImg.setVisibility(View.GONE);
                selectedIndex = 1;
                viewPager.setCurrentItem(selectedIndex);
            }

        }
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user_message_center);
        TopView topView = findViewById(R.id.userMssage_topview);
        topView.initCommonTop(R.string.me_message_title);
        findViewById(R.id.cl_system).setOnClickListener(onBaseClickListener);
        findViewById(R.id.cl_user).setOnClickListener(onBaseClickListener);
        systemTv = findViewById(R.id.system_tv);
        systemImg = findViewById(R.id.system_img);
        userTv = findViewById(R.id.user_tv);
        userImg = findViewById(R.id.user_img);
        viewPager = findViewById(R.id.userMessage_vp);
        viewPager.setCurrentItem(1);
        redView = findViewById(R.id.remind_view);
        // The red dot shows when the server's unread time is newer than the locally stored one.
        redView.setVisibility(BaseConfig.user().getServiceUnTime() > BaseConfig.user().getLocalUnTime() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initData() {
        // 消息中心适配器
        UserMsgViewPagerAdapter adapter = new UserMsgViewPagerAdapter(this, initFragmentList());
        // The fragment order in initFragmentList defines the indices used by the tab handlers and
        // checkViewType.
        viewPager.setAdapter(adapter);
        // 监听页面切换，更新标签的选中状态
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                selectedIndex = position;
                checkViewType();
            }
        });
    }

    private void checkViewType() {
        switch (selectedIndex) {
            //系统消息
            case 0:
                systemTv.setTextColor(ContextCompat.getColor(context, R.color.color_e3b547));
                systemImg.setVisibility(View.VISIBLE);
                userTv.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                userImg.setVisibility(View.GONE);
                break;
            //个人消息
            case 1:
                // This only hides the dot; the stored times compared in initViews are not changed
                // here.
                redView.setVisibility(View.GONE);
                systemTv.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
                systemImg.setVisibility(View.GONE);
                userTv.setTextColor(ContextCompat.getColor(context, R.color.color_e3b547));
                userImg.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }



    /**
     * 初始化Fragment列表
     *
     * @return Fragment列表
     */
    private ArrayList<BaseFragment> initFragmentList() {
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        // Index 0 must stay the system messages page, and the next line adds index 1, the user
        // messages page.
        fragmentList.add(new UserSystemMessageFragment());
        fragmentList.add(new UserMeMessageFragment());
        return fragmentList;
    }
}
