/*
 * Represents one notice with a time string, an integer release time, a title and content. It is
 * built from JSON and can be transferred either as a Parcelable or through Java serialization.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class UserNoticeInfo implements Parcelable, Serializable {
    private String time;
    private int releaseTime;
    private String title;
    private String content;

    /**
     * With a null object, the strings stay null and releaseTime stays 0. With a non-null object,
     * missing string keys give empty strings and a missing releaseTime gives 0.
     */
    public UserNoticeInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            time = jsonObject.optString("time");
            releaseTime = jsonObject.optInt("releaseTime");
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
        }
    }


    public static final Creator<UserNoticeInfo> CREATOR = new Creator<UserNoticeInfo>() {
        @Override
        public UserNoticeInfo createFromParcel(Parcel source) {
            return new UserNoticeInfo(source);
        }

        @Override
        public UserNoticeInfo[] newArray(int size) {
            return new UserNoticeInfo[size];
        }
    };


    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getReleaseTime() {
        return releaseTime;
    }

    public String getContent() {
        return content;
    }

    /**
     * Reads string, int, string, string in the same order writeToParcel writes them. Any mismatch
     * misreads every later field.
     */
    protected UserNoticeInfo(Parcel in) {
        time = in.readString();
        releaseTime = in.readInt();
        title = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(time);
        dest.writeInt(releaseTime);
        dest.writeString(title);
        dest.writeString(content);
    }
}
