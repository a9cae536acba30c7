/*
 * Renders a list of plain strings, one per row, putting each string into the row's text view. List
 * storage and row creation come from BaseQuickAdapter.
 */
package com.pelnoren.audiobook.controller.adapter.user;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelnoren.audiobook.R;

import java.util.List;

public class UserAddInviteCodeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public UserAddInviteCodeAdapter(List<String> data) {
        super(R.layout.item_add_invite_code_rv, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.item_addInviteCode_tv, item);

    }
}
