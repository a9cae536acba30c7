/*
 * Holds one invite record: a date string, a user id and a successTime integer. It is parsed from
 * JSON and can be passed between components as a Parcelable.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserInviteFriendInfo implements Parcelable {
    private String date;
    private int userId;
    private int successTime;

    public int getSuccessTime() {
        return successTime;
    }

    public String getDate() {
        return date;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * A null object leaves date null and both ints 0. Otherwise a missing "date" becomes an empty
     * string and missing ints become 0.
     */
    public UserInviteFriendInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            date = jsonObject.optString("date");
            userId = jsonObject.optInt("userId");
            successTime = jsonObject.optInt("successTime");
        }
    }


    public static final Creator<UserInviteFriendInfo> CREATOR = new Creator<UserInviteFriendInfo>() {
        @Override
        public UserInviteFriendInfo createFromParcel(Parcel source) {
            return new UserInviteFriendInfo(source);
        }

        @Override
        public UserInviteFriendInfo[] newArray(int size) {
            return new UserInviteFriendInfo[size];
        }
    };

    /**
     * The read order of string, int, int must stay identical to the write order in writeToParcel.
     */
    protected UserInviteFriendInfo(Parcel in) {
        date = in.readString();
        userId = in.readInt();
        successTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeInt(userId);
        dest.writeInt(successTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
