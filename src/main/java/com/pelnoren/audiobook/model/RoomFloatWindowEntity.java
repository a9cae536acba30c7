/*
 * Pairs a float-window info list with the action to run when one of its items is clicked in a chat
 * room.
 */
package com.pelnoren.audiobook.model;

/**
 * 聊天室浮窗实体
 */

public class RoomFloatWindowEntity {

    public final FloatWindowInfoList mInfoList;
    public final RoomFloatWindowAction action;

    public RoomFloatWindowEntity(FloatWindowInfoList infoList, RoomFloatWindowAction action) {
        mInfoList = infoList;
        this.action = action;
    }

    public interface RoomFloatWindowAction{

        void onFloatWindowItemClicked(int groupPos, int itemPos, int id, int minutes);
    }
}
