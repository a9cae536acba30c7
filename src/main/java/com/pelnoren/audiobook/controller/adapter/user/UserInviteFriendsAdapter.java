/*
 * Drives the invite-friends screen with two row types. Type 1 shows either the user's invite code
 * with copy and invite controls, or a not-started notice; type 2 is the gold reward section. The
 * state for the code row lives in adapter fields set through setTv, and each bind of a type 1 row
 * reads them. That bind first stores the row's views in fields and then calls inVisibility, which
 * works on those fields, so inVisibility needs a type 1 row to have been bound first.
 */
package com.pelnoren.audiobook.controller.adapter.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.model.MultiLanguageString;
import com.pelnoren.audiobook.model.UserInviteFriendsLayoutBean;

import java.util.List;

public class UserInviteFriendsAdapter extends BaseMultiItemQuickAdapter<UserInviteFriendsLayoutBean,BaseViewHolder> {
    private String mCodeTv;
    /**
     * Invite state. Values 1 and 2 both hide the code controls and show the notice; any other
     * value, including the initial 0, shows the code.
     */
    private int mCode;
    private ImageView lineImg;
    private TextView tvCode;
    private TextView tvCopy;
    private TextView inviteBtn;
    private ImageView activity_not_started_img;
    private TextView activity_not_started_tv;
    private String mMsg;

    public UserInviteFriendsAdapter(List<UserInviteFriendsLayoutBean> data) {
        super(data);
        addItemType(1,R.layout.item_invite_friends_code_layout);
        addItemType(2,R.layout.item_invite_friends_gold_layout);
        // Taps on the invite button and on the copy text go to whatever child-click listener the
        // caller registers.
        addChildClickViewIds(R.id.me_invite_immediately_invited,R.id.me_invite_copy);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInviteFriendsLayoutBean item) {
        if (helper.getItemViewType() == 1) {
            tvCode = helper.getView(R.id.me_invite_code);
            tvCopy = helper.getView(R.id.me_invite_copy);
            lineImg = helper.getView(R.id.dotted_line);
            inviteBtn = helper.getView(R.id.me_invite_immediately_invited);
            activity_not_started_img = helper.getView(R.id.activity_not_started_img);
            activity_not_started_tv = helper.getView(R.id.activity_not_started_tv);
            // The stored message is turned into a MultiLanguageString and resolved for the current
            // language. It is set on every bind, even when the notice stays hidden.
            MultiLanguageString stringMsg = MultiLanguageString.buildMultiLanguageByString(mMsg);
            activity_not_started_tv.setText(MultiLanguageString.getStringByCurrentLanguage(stringMsg));
            // All three branches apply the same visibility rule. Only the last one also fills in
            // the code text, so with states 1 and 2 the code view keeps whatever text it had
            // before.
            if (mCode == 1) {
                inVisibility(mCode);
            } else if (mCode == 2) {
                inVisibility(mCode);
            } else {
                inVisibility(mCode);
                tvCode.setText(mCodeTv);
            }

        } else {
            TextView title = helper.findView(R.id.title_name);
            // In the English build the title sizes to its text instead of keeping the width set in
            // the layout.
            if (AppConfig.isEnglishVersion() && title != null) {
                title.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }
    public void inVisibility(int code){
        tvCode.setVisibility(code==1||code==2?View.GONE:View.VISIBLE);
        tvCopy.setVisibility(code==1||code==2?View.GONE:View.VISIBLE);
        lineImg.setVisibility(code==1||code==2?View.GONE:View.VISIBLE);
        inviteBtn.setVisibility(code==1||code==2?View.GONE:View.VISIBLE);
        activity_not_started_img.setVisibility(code==1||code==2?View.VISIBLE:View.GONE);
        activity_not_started_tv.setVisibility(code==1||code==2?View.VISIBLE:View.GONE);
    }

    /**
     * Stores all three values, then rebinds every row so the code row picks them up.
     */
    public void setTv(String s, int code,String msg){
        mCodeTv = s;
        mCode = code;
        mMsg = msg;
        notifyDataSetChanged();
    }
}
