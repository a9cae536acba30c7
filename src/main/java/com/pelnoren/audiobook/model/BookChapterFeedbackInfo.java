/*
 * Represents one option for reporting a problem with a chapter: an id, a name held in several
 * languages, a selected flag and a status. It is built from JSON, where the name string is handed
 * to MultiLanguageString for parsing, and getName returns the text for the current language. All
 * four fields are parcelled, with selected stored as one byte.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 功能描述:章节异常反馈类型对象
 */

public class BookChapterFeedbackInfo implements Parcelable {
    private int id;
    private MultiLanguageString name;
    private boolean selected;
    private int status;

    /**
     * A null object leaves id and status at 0, selected false and name null. A missing name key
     * passes optString's empty string to MultiLanguageString.
     */
    public BookChapterFeedbackInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optInt("id");
            this.name = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("name"));
            this.selected = jsonObject.optBoolean("selected");
            this.status = jsonObject.optInt("status");
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return MultiLanguageString.getStringByCurrentLanguage(name);
    }

    public void setName(MultiLanguageString name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order id, name, selected, status must match the Parcel constructor. selected is written
     * as byte 1 or 0 and read back as true for any non-zero byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeParcelable(this.name, flags);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.status);
    }

    protected BookChapterFeedbackInfo(Parcel in) {
        this.id = in.readInt();
        this.name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.selected = in.readByte() != 0;
        this.status = in.readInt();
    }

    public static final Parcelable.Creator<BookChapterFeedbackInfo> CREATOR = new Parcelable.Creator<BookChapterFeedbackInfo>() {
        @Override
        public BookChapterFeedbackInfo createFromParcel(Parcel source) {
            return new BookChapterFeedbackInfo(source);
        }

        @Override
        public BookChapterFeedbackInfo[] newArray(int size) {
            return new BookChapterFeedbackInfo[size];
        }
    };
}
