/*
 * Describes one chapter of a book. It holds the sort index, multilingual name and content, audio
 * address, lyric, price, the publish, abnormal and purchase flags, the indices of the neighbouring
 * chapters, and local state such as a loading status and whether it is the current chapter.
 * Instances come from server JSON (which also keeps the raw text in jsonInfo), from a JSON string,
 * as bare placeholders that carry only an index and a loading status, or from a Parcel.
 * updatePortionInfo merges refreshed price, publish, purchase, lyric and audio data from another
 * instance of the same chapter.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.audiobook.app.tools.lang.LangTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述: 章节数据类
 */

public class ChapterInfo implements Parcelable {
    private int chapterIdx;
    private MultiLanguageString name;
    private int duration;
    private int amount;
    private String audio;
    private int isPublished;
    private int isAbnormal;
    private int isBuy;
    private int playTime;
    private String lyric;
    /**
     * Neither content nor languageType is read from JSON; they are set only through setContent and
     * setLanguageType, and both are carried through Parcels.
     */
    private MultiLanguageString content;
    private LangTypeEnum languageType;
    private int nextChapterIdx;
    private int previousChapterIdx;
    /**
     * Holds the complete JSON text this chapter was built from, so keys not mapped to fields are
     * still available. It is null for placeholders and no-argument instances.
     */
    private String jsonInfo;
    /**
     * Not read from JSON, so chapters parsed from server data start at 0.
     */
    private int loadingStatus; // 本地的loadingStatus喲
    private long updateTime;    // 更新时长

    public boolean isCurrentChapter() {
        return isCurrentChapter;
    }

    public void setCurrentChapter(boolean currentChapter) {
        isCurrentChapter = currentChapter;
    }

    /**
     * Not parsed from JSON and not written to a Parcel, so it is false again after unparcelling;
     * toString does include it.
     */
    private boolean isCurrentChapter;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 构建一个带有LoadingStatus的ChapterInfo
     *
     * @param chapterIdx    章节的序号
     * @param loadingStatus loading状态
     * @return 一个带有LoadingStatus的ChapterInfo
     */
    public static ChapterInfo buildChapterInfoWith(int chapterIdx, int loadingStatus) {
        // All other fields keep their defaults (null name and audio, all flags 0), so
        // isPublished() and isBuy() are false while isNormal() is true.
        return new ChapterInfo(chapterIdx, loadingStatus);
    }

    /**
     * On malformed JSON, the error is printed and an empty ChapterInfo is returned instead of
     * null, with index 0 and every reference field null.
     */
    public static ChapterInfo buildChapterInfoByJsonStr(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return new ChapterInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ChapterInfo();
    }

    public ChapterInfo() {
    }

    private ChapterInfo(int chapterIdx, int loadingStatus) {
        this.chapterIdx = chapterIdx;
        this.loadingStatus = loadingStatus;
    }

    /**
     * jsonObject must not be null, because toString is called on it first. Missing keys become 0
     * or empty strings, and a missing name gives MultiLanguageString the empty string.
     */
    public ChapterInfo(JSONObject jsonObject) {
        this.jsonInfo = jsonObject.toString();
        this.chapterIdx = jsonObject.optInt("chapterIdx");
        this.name = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("name"));
        this.duration = jsonObject.optInt("duration");
        this.amount = jsonObject.optInt("amount");
        this.audio = jsonObject.optString("audio");
        this.isPublished = jsonObject.optInt("isPublished");   // 为1表示章节可以阅读
        this.isAbnormal = jsonObject.optInt("isAbnormal");     // 为0表示章节无异常，可播放
        this.isBuy =jsonObject.optInt("isBuy");
        this.playTime = jsonObject.optInt("playTime");
        this.lyric = jsonObject.optString("lyric");
        this.nextChapterIdx = jsonObject.optInt("nextChapterIdx");
        this.previousChapterIdx = jsonObject.optInt("previousChapterIdx");
        this.updateTime = jsonObject.optLong("updateTime");     // 时长更新时间
    }

    public int getChapterIdx() {
        return chapterIdx;
    }

    public String getName() {
        return MultiLanguageString.getStringByCurrentLanguage(name);
    }

    public MultiLanguageString getNameModel(){
        return name;
    }

    public void setName(MultiLanguageString name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public String getAudio() {
        return audio;
    }

    public void setIsPublished(int isPublished) {
        this.isPublished = isPublished;
    }

    /**
     * Only the exact value 1 counts as published; 0, 2 or any other value gives false.
     */
    public boolean isPublished() {
        return isPublished == 1;
    }

    public int getIsPublished() {
        return isPublished;
    }

    /**
     * Only 0 counts as normal, so a chapter with default fields is treated as playable, while any
     * non-zero code marks it abnormal.
     */
    public boolean isNormal() {
        return isAbnormal == 0;
    }

    public int getIsAbnormal() {
        return isAbnormal;
    }

    /**
     * As with isPublished, only the value 1 counts as bought.
     */
    public boolean isBuy() {
        return isBuy == 1;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public int getPlayTime() {
        return playTime;
    }

    public String getLyric() {
        return lyric;
    }

    public int getNextChapterIdx() {
        return nextChapterIdx;
    }

    public void setNextChapterIdx(int nextChapterIdx) {
        this.nextChapterIdx = nextChapterIdx;
    }

    public void setPreviousChapterIdx(int previousChapterIdx) {
        this.previousChapterIdx = previousChapterIdx;
    }

    public int getPreviousChapterIdx() {
        return previousChapterIdx;
    }

    public String getContent() {
        return MultiLanguageString.getStringByCurrentLanguage(content);
    }
    public MultiLanguageString getContentModel() {
        return content;
    }

    public LangTypeEnum getLanguageType() {
        return languageType;
    }

    public void setLanguageType(LangTypeEnum languageType) {
        this.languageType = languageType;
    }

    public void setContent(MultiLanguageString content) {
        this.content = content;
    }

    public void setLoadingStatus(int loadingStatus) {
        this.loadingStatus = loadingStatus;
    }

    public void setChapterIdx(int chapterIdx) {
        this.chapterIdx = chapterIdx;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setIsAbnormal(int isAbnormal) {
        this.isAbnormal = isAbnormal;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

    public int getLoadingStatus() {
        return loadingStatus;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chapterIdx);
        dest.writeParcelable(this.name, flags);
        dest.writeInt(this.duration);
        dest.writeInt(this.amount);
        dest.writeString(this.audio);
        dest.writeInt(this.isPublished);
        dest.writeInt(this.isAbnormal);
        dest.writeInt(this.isBuy);
        dest.writeInt(this.playTime);
        dest.writeString(this.lyric);
        dest.writeParcelable(this.content, flags);
        // languageType is stored as its ordinal, with -1 for null. Reading goes through
        // LangTypeEnum.values(), so reordering the enum constants changes what an already
        // parcelled value decodes to.
        dest.writeInt(this.languageType == null ? -1 : this.languageType.ordinal());
        dest.writeInt(this.nextChapterIdx);
        dest.writeInt(this.previousChapterIdx);
        dest.writeString(this.jsonInfo);
        dest.writeInt(this.loadingStatus);
        dest.writeLong(this.updateTime);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. isCurrentChapter is not in the stream
     * and stays false.
     */
    protected ChapterInfo(Parcel in) {
        this.chapterIdx = in.readInt();
        this.name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.duration = in.readInt();
        this.amount = in.readInt();
        this.audio = in.readString();
        this.isPublished = in.readInt();
        this.isAbnormal = in.readInt();
        this.isBuy = in.readInt();
        this.playTime = in.readInt();
        this.lyric = in.readString();
        this.content = in.readParcelable(MultiLanguageString.class.getClassLoader());
        int tmpLanguageType = in.readInt();
        this.languageType = tmpLanguageType == -1 ? null : LangTypeEnum.values()[tmpLanguageType];
        this.nextChapterIdx = in.readInt();
        this.previousChapterIdx = in.readInt();
        this.jsonInfo = in.readString();
        this.loadingStatus = in.readInt();
        this.updateTime = in.readLong();
    }

    public static final Parcelable.Creator<ChapterInfo> CREATOR = new Parcelable.Creator<ChapterInfo>() {
        @Override
        public ChapterInfo createFromParcel(Parcel source) {
            return new ChapterInfo(source);
        }

        @Override
        public ChapterInfo[] newArray(int size) {
            return new ChapterInfo[size];
        }
    };

    /**
     * 更新章节的部分信息，如：价格
     *
     * @param chapterInfo 更新的章节信息
     */
    public void updatePortionInfo(ChapterInfo chapterInfo) {
        // Merges only when the other chapter has the same chapterIdx; a null or different chapter
        // leaves this one untouched. Name, duration, content, neighbours, jsonInfo and local state
        // are kept, so refreshed price or purchase data can be applied without losing loaded
        // content.
        if (chapterInfo != null && this.chapterIdx == chapterInfo.getChapterIdx()) {
            this.setIsPublished(chapterInfo.isPublished);
            this.setAmount(chapterInfo.amount);
            // isBuy() folds the other chapter's value to 1 or 0, so an incoming 2 is stored as 0.
            this.setIsBuy(chapterInfo.isBuy() ? 1 : 0);
            this.setLyric(chapterInfo.getLyric());
            this.setAudio(chapterInfo.getAudio());
        }
    }

    @Override
    public String toString() {
        // Lists every field except updateTime; jsonInfo repeats the whole source JSON, so the text
        // can be long.
        return "ChapterInfo{" +
                "chapterIdx=" + chapterIdx +
                ", name=" + name +
                ", duration=" + duration +
                ", amount=" + amount +
                ", audio='" + audio + '\'' +
                ", isPublished=" + isPublished +
                ", isAbnormal=" + isAbnormal +
                ", isBuy=" + isBuy +
                ", playTime=" + playTime +
                ", lyric='" + lyric + '\'' +
                ", content=" + content +
                ", languageType=" + languageType +
                ", nextChapterIdx=" + nextChapterIdx +
                ", previousChapterIdx=" + previousChapterIdx +
                ", jsonInfo='" + jsonInfo + '\'' +
                ", loadingStatus=" + loadingStatus +
                ", isCurrentChapter=" + isCurrentChapter +
                '}';
    }
}
