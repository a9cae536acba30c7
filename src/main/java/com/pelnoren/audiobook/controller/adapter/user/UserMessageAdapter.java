/*
 * Lists user notices, each row showing a title, a date and a content body whose links open through
 * WebIntent.
 */
package com.pelnoren.audiobook.controller.adapter.user;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseEmojiTextView;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.model.UserNoticeInfo;
import com.pelnoren.audiobook.widget.WebIntent;

import java.util.List;

public class UserMessageAdapter extends BaseQuickAdapter<UserNoticeInfo, BaseViewHolder> {

    /**
     * Sets the web page flags: 0 marks the page personal and 1 marks it system, while any other
     * value sets neither.
     */
    private final int mSource;

    public UserMessageAdapter(List<UserNoticeInfo> data, int source) {
        super(R.layout.item_user_message, data);
        this.mSource = source;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserNoticeInfo item) {
        helper.setText(R.id.itemUserMessage_name, item.getTitle())
                .setText(R.id.itemUserMessage_data, AppConfig.isEnglishVersion() ? TimeFormat.getCurrentTime(item.getReleaseTime()) : item.getTime());
        BaseEmojiTextView contentView = helper.getView(R.id.itemUserMessage_content);
        contentView.setLinkHasUnderline(true);
        // A link-aware movement method is needed for taps on links to reach the link click
        // listener.
        contentView.setMovementMethod(new BaseEmojiTextView.LocalLinkMovementMethod());
        // The content is placed into the mssage_link format string before it is shown.
        contentView.setText(getContext().getString(R.string.mssage_link, item.getContent()));
        contentView.setOnLinkClickListener(url -> new WebIntent.Builder(getContext()).setData(url).isPersonal(mSource == 0).isSystem(mSource == 1).build().show());
    }
}
