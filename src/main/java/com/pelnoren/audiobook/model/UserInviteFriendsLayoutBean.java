/*
 * Row model for a multi-type list adapter. getItemType returns the type given to the constructor,
 * CODE_LAYOUT or GOLD_LAYOUT, so the adapter can pick a layout per row. code stays null until
 * setCode is called.
 */
package com.pelnoren.audiobook.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class UserInviteFriendsLayoutBean implements MultiItemEntity{
    public static final int CODE_LAYOUT = 1;
    public static final int GOLD_LAYOUT = 2;

    private String code;

    private int mFieldType;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public UserInviteFriendsLayoutBean(int fieldType) {
        this.mFieldType = fieldType;
    }

    @Override
    public int getItemType() {
        return mFieldType;
    }
}
