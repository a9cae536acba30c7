/*
 * Holds a short novel summary that is either built from JSON or restored from an Android Parcel,
 * so it can be passed between components. Name and explain are kept as MultiLanguageString models
 * and are resolved to the current language only when their String getters are called.
 * writeToParcel and the Parcel constructor must handle the six fields in the same order; otherwise
 * restored objects get shifted values.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SimpleNovelInfo implements Parcelable {
    private int novelID;
    private MultiLanguageString name;
    private String cover;
    private MultiLanguageString explain;
    private int type;
    private int playCount;

    public SimpleNovelInfo(){}
    public SimpleNovelInfo(JSONObject jsonObject){
        // A null object leaves every field at its default. novelID then stays 0, and
        // assertSelfNonNull reports false.
        if(jsonObject == null){return;}
        novelID = jsonObject.optInt("novelID");
        name = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("name"));
        cover = jsonObject.optString("cover");
        // A missing explain defaults to an empty string, and surrounding whitespace is trimmed
        // before the multi-language model is built.
        explain = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("explain", "").trim());
        // The stored type is whatever NovelConfig.getNovelTypeByInt maps the raw JSON integer to,
        // not the raw integer itself.
        type = NovelConfig.getNovelTypeByInt(jsonObject.optInt("type"));
        playCount = jsonObject.optInt("playCount");
    }

    /**
     * Only a positive novelID counts as a sign of real data. Name, cover and the other fields are
     * not checked.
     */
    public boolean assertSelfNonNull(){
        return novelID > 0;
    }

    public int getNovelID() {
        return novelID;
    }

    public void setNovelID(int novelID) {
        this.novelID = novelID;
    }

    /**
     * Resolved on every call, so a language change is picked up without rebuilding the object.
     */
    public String getName() {
        return MultiLanguageString.getStringByCurrentLanguage(this.name);
    }

    public MultiLanguageString getNameModel() {
        return name;
    }

    public void setName(MultiLanguageString name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getExplain() {
        return MultiLanguageString.getStringByCurrentLanguage(this.explain);
    }

    public MultiLanguageString getExplainModel() {
        return explain;
    }

    public void setExplain(MultiLanguageString explain) {
        this.explain = explain;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.novelID);
        dest.writeParcelable(this.name, flags);
        dest.writeString(this.cover);
        dest.writeParcelable(this.explain, flags);
        dest.writeInt(this.type);
        dest.writeInt(this.playCount);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote: novelID, name, cover, explain, type,
     * playCount.
     */
    protected SimpleNovelInfo(Parcel in) {
        this.novelID = in.readInt();
        this.name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.cover = in.readString();
        this.explain = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.type = in.readInt();
        this.playCount = in.readInt();
    }

    public static final Creator<SimpleNovelInfo> CREATOR = new Creator<SimpleNovelInfo>() {
        @Override
        public SimpleNovelInfo createFromParcel(Parcel source) {
            return new SimpleNovelInfo(source);
        }

        @Override
        public SimpleNovelInfo[] newArray(int size) {
            return new SimpleNovelInfo[size];
        }
    };
}
