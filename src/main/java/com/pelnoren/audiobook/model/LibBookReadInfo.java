/*
 * Holds one locally stored reading record for a book: the novel id, the last read time and a
 * chapter index. It converts both ways with JSON using the keys "novelId", "lastReadTime" and
 * "lastChapterIdx", so toJSON output fed back into the JSON constructor restores the same three
 * values. It also travels through an Android Parcel.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地记录最新的阅读记录
 */
public class LibBookReadInfo implements Parcelable {

    private int novelId;
    private long lastReadTime;
    private int lastUpdateChapterId;

    public LibBookReadInfo(JSONObject json) {
        novelId = json.optInt("novelId");
        // Missing keys leave the fields at 0, since optInt and optLong fall back to 0 rather than
        // throwing.
        lastReadTime = json.optLong("lastReadTime");
        // The key is "lastChapterIdx" but the value lands in lastUpdateChapterId; toJSON writes it
        // back under the same key.
        lastUpdateChapterId = json.optInt("lastChapterIdx");
    }

    public LibBookReadInfo(int novelId, long lastReadTime, int lastUpdateChapterId) {
        this.novelId = novelId;
        this.lastReadTime = lastReadTime;
        this.lastUpdateChapterId = lastUpdateChapterId;
    }

    public int getNovelId() {
        return novelId;
    }

    public void setNovelId(int novelId) {
        this.novelId = novelId;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getLastUpdateChapterId() {
        return lastUpdateChapterId;
    }

    public void setLastUpdateChapterId(int lastUpdateChapterId) {
        this.lastUpdateChapterId = lastUpdateChapterId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        // A JSONException is only printed; the object is still returned with whichever keys were
        // put before the failure.
        try {
            json.put("novelId", novelId);
            json.put("lastReadTime", lastReadTime);
            json.put("lastChapterIdx", lastUpdateChapterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, long, int must match the Parcel constructor below; reading in another
        // order would misalign the long across the ints.
        dest.writeInt(this.novelId);
        dest.writeLong(this.lastReadTime);
        dest.writeInt(this.lastUpdateChapterId);
    }

    protected LibBookReadInfo(Parcel in) {
        this.novelId = in.readInt();
        this.lastReadTime = in.readLong();
        this.lastUpdateChapterId = in.readInt();
    }

    public static final Parcelable.Creator<LibBookReadInfo> CREATOR = new Parcelable.Creator<LibBookReadInfo>() {
        @Override
        public LibBookReadInfo createFromParcel(Parcel source) {
            return new LibBookReadInfo(source);
        }

        @Override
        public LibBookReadInfo[] newArray(int size) {
            return new LibBookReadInfo[size];
        }
    };
}
