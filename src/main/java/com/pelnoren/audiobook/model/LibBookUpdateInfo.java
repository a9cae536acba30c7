/*
 * Read-only record of a book's update state: an id, an update time and a last chapter index. It is
 * built from JSON or from a Parcel and written back out by toJSON. There are no setters, so values
 * change only by building a new instance.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍更新的model
 */
public class LibBookUpdateInfo implements Parcelable {
    private int novelId;
    private long updateTime;
    private int lastChapterIdx;

    public LibBookUpdateInfo(JSONObject jsonObject) {
        // A null object leaves all three fields at 0 instead of throwing.
        if (jsonObject != null) {
            // The id is read from "novelID", with a capital D.
            novelId = jsonObject.optInt("novelID");
            updateTime = jsonObject.optLong("updateTime");
            lastChapterIdx = jsonObject.optInt("lastChapterIdx");
        }

    }

    public int getNovelId() {
        return novelId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getLastChapterIdx() {
        return lastChapterIdx;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is int, long, int, mirrored by the constructor below.
        dest.writeInt(this.novelId);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.lastChapterIdx);
    }

    protected LibBookUpdateInfo(Parcel in) {
        this.novelId = in.readInt();
        this.updateTime = in.readLong();
        this.lastChapterIdx = in.readInt();
    }

    public static final Parcelable.Creator<LibBookUpdateInfo> CREATOR = new Parcelable.Creator<LibBookUpdateInfo>() {
        @Override
        public LibBookUpdateInfo createFromParcel(Parcel source) {
            return new LibBookUpdateInfo(source);
        }

        @Override
        public LibBookUpdateInfo[] newArray(int size) {
            return new LibBookUpdateInfo[size];
        }
    };

    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        // A JSONException is printed and the possibly partial object is still returned.
        try {
            json.put("novelId", novelId);
            json.put("updateTime", updateTime);
            json.put("lastChapterIdx", lastChapterIdx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
