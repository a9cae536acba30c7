/*
 * Lists invited friends, each row showing a date and the friend's user id.
 */
package com.pelnoren.audiobook.controller.adapter.user;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.model.UserInviteFriendInfo;

import java.util.List;

public class UserFriendsInviteAdapter extends BaseQuickAdapter<UserInviteFriendInfo, BaseViewHolder> {

    public UserFriendsInviteAdapter(List<UserInviteFriendInfo> data) {
        super(R.layout.item_user_invite_friends, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInviteFriendInfo item) {
        // The English build formats the raw success timestamp with TimeFormat.getCurrentTime, and
        // other builds show the date string as given. The timestamp goes through its string form
        // into Long.parseLong, which throws NumberFormatException if that form is not a number.
        helper.setText(R.id.itemInviteFriend_data, AppConfig.isEnglishVersion() ? TimeFormat.getCurrentTime(Long.parseLong(String.valueOf(item.getSuccessTime()))) : item.getDate())
                .setText(R.id.itemInviteFriend_id, String.valueOf(item.getUserId()));

    }
}
