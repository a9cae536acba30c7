/*
 * Lists past login records, each with an icon and label chosen by login type and a line giving the
 * last login time; taps on the row reach the host as child clicks.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.model.LoginHistoryFragmentBean;

import java.util.List;

public class LoginHistoryFragmentAdapter extends BaseQuickAdapter<LoginHistoryFragmentBean, BaseViewHolder> {
    public LoginHistoryFragmentAdapter(List<LoginHistoryFragmentBean> data) {
        super(R.layout.item_login_history_fragment, data);
        addChildClickViewIds(R.id.item_history);
    }

    @Override
    protected void convert(BaseViewHolder holder, LoginHistoryFragmentBean loginHistoryFragmentBean) {
        ImageView item_history_icon = holder.getView(R.id.item_history_icon);
        TextView item_history_type = holder.getView(R.id.item_history_type);
        // Type 0 maps to tourist and 1 to phone; any other value falls through to the Google icon
        // and label.
        if (loginHistoryFragmentBean.getLoginType() == 0) {
            item_history_icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.login_tourist));
            item_history_type.setText(R.string.login_way_tourist);
        } else if (loginHistoryFragmentBean.getLoginType() == 1) {
            item_history_icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.login_phone));
            item_history_type.setText(R.string.login_way_phone);
        } else {
            item_history_icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.login_google));
            item_history_type.setText(R.string.login_way_google);
        }
        // The stored time is turned into its string form and parsed back to a long for TimeFormat;
        // the parse throws NumberFormatException if that string is not an integer.
        String time = TimeFormat.getCurrentTime(Long.parseLong(String.valueOf(loginHistoryFragmentBean.getTime())));
        holder.setText(R.id.item_history_date, getContext().getString(R.string.last_login_time, time));
    }
}
