/*
 * Holds one login-history entry parsed from a JSON object and lets it be passed between Android
 * components as a Parcelable.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LoginHistoryFragmentBean implements Parcelable {
    private  int time;
    private  int loginType;
    private  int userId;
    private  String password;

    /**
     * A null object leaves every field at its default: 0 for the numbers and null for password. A
     * present object with a missing key gives 0, or "" for password.
     */
    public LoginHistoryFragmentBean(JSONObject json) {
        if (json!=null){
            time=json.optInt("time");
            loginType=json.optInt("loginType");
            userId=json.optInt("userId");
            password=json.optString("password");
        }

    }


    public int getTime() {
        return time;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Fields are read in the order writeToParcel writes them: time, loginType, userId, password.
     * Changing one order without the other shifts every value.
     */
    protected LoginHistoryFragmentBean(Parcel in) {
        time = in.readInt();
        loginType = in.readInt();
        userId= in.readInt();
        password = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeInt(loginType);
        dest.writeInt(userId);
        dest.writeString(password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginHistoryFragmentBean> CREATOR = new Creator<LoginHistoryFragmentBean>() {
        @Override
        public LoginHistoryFragmentBean createFromParcel(Parcel in) {
            return new LoginHistoryFragmentBean(in);
        }

        @Override
        public LoginHistoryFragmentBean[] newArray(int size) {
            return new LoginHistoryFragmentBean[size];
        }
    };
}
