/*
 * Holds a compact reading record for one novel: which novel, when it was last read, the chapter
 * and progress reached, the newest chapter at that time, and the sort numbers of the neighbouring
 * chapters. Values go in through plain setters, except that setLastReadTime trims long timestamps
 * to ten digits. The record moves between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must list fields in the same order, and subclasses add their own fields
 * after these.
 */
package com.pelnoren.audiobook.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 精简版小说记录
 */
public class SimpleNovelRecordEntity implements Parcelable {

    private int novelId;//小说ID
    private long lastReadTime;//最近阅读时间
    private int lastReadChapterId;//最近阅读章节id
    private String lastReadChapterName;//最近阅读章节名称
    private int lastReadChapterProgress;//最近阅读章节进度值
    private int lastReadChapterMaxProgress;//最近阅读章节进度最大值

    private int lastReadNewestChapterId;//最近阅读时小说最新章节ID

    private int nextChapterIdx;//下一章节排序号
    private int previousChapterIdx;//上一章节排序号

    public SimpleNovelRecordEntity() {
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

    /**
     * Keeps at most the first ten decimal characters of the value. A 13-digit millisecond
     * timestamp such as 1700000000123 becomes 1700000000, which is in seconds. Values of ten
     * characters or fewer are stored unchanged.
     */
    public void setLastReadTime(long lastReadTime) {
        String time = String.valueOf(lastReadTime);
        if (time.length() > 10){
            try {
                lastReadTime = Long.parseLong(time.substring(0,10));
            }catch (Exception e){
                lastReadTime = 0;
            }
        }
        this.lastReadTime = lastReadTime;
    }


    public int getLastReadChapterId() {
        return lastReadChapterId;
    }

    public void setLastReadChapterId(int lastReadChapterId) {
        this.lastReadChapterId = lastReadChapterId;
    }

    public String getLastReadChapterName() {
        return lastReadChapterName;
    }

    public void setLastReadChapterName(String lastReadChapterName) {
        this.lastReadChapterName = lastReadChapterName;
    }

    public int getLastReadChapterProgress() {
        return lastReadChapterProgress;
    }

    public void setLastReadChapterProgress(int lastReadChapterProgress) {
        this.lastReadChapterProgress = lastReadChapterProgress;
    }

    public int getLastReadChapterMaxProgress() {
        return lastReadChapterMaxProgress;
    }

    public void setLastReadChapterMaxProgress(int lastReadChapterMaxProgress) {
        this.lastReadChapterMaxProgress = lastReadChapterMaxProgress;
    }

    public int getLastReadNewestChapterId() {
        return lastReadNewestChapterId;
    }

    public void setLastReadNewestChapterId(int lastReadNewestChapterId) {
        this.lastReadNewestChapterId = lastReadNewestChapterId;
    }

    public int getNextChapterIdx() {
        return nextChapterIdx;
    }

    public void setNextChapterIdx(int nextChapterIdx) {
        this.nextChapterIdx = nextChapterIdx;
    }

    public int getPreviousChapterIdx() {
        return previousChapterIdx;
    }

    public void setPreviousChapterIdx(int previousChapterIdx) {
        this.previousChapterIdx = previousChapterIdx;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. The Parcel constructor reads the same nine values
        // in the same order, and NovelRecordEntity writes its own field after them, so any added
        // or reordered field must be changed in both places.
        dest.writeInt(this.novelId);
        dest.writeLong(this.lastReadTime);
        dest.writeInt(this.lastReadChapterId);
        dest.writeString(this.lastReadChapterName);
        dest.writeInt(this.lastReadChapterProgress);
        dest.writeInt(this.lastReadChapterMaxProgress);
        dest.writeInt(this.lastReadNewestChapterId);
        dest.writeInt(this.nextChapterIdx);
        dest.writeInt(this.previousChapterIdx);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. NovelRecordEntity calls this
     * through super(in) before it reads its trailing NovelInfo.
     */
    protected SimpleNovelRecordEntity(Parcel in) {
        this.novelId = in.readInt();
        this.lastReadTime = in.readLong();
        this.lastReadChapterId = in.readInt();
        this.lastReadChapterName = in.readString();
        this.lastReadChapterProgress = in.readInt();
        this.lastReadChapterMaxProgress = in.readInt();
        this.lastReadNewestChapterId = in.readInt();
        this.nextChapterIdx = in.readInt();
        this.previousChapterIdx = in.readInt();
    }

    /**
     * Unparcels only this base type; a parcelled NovelRecordEntity is rebuilt through that class's
     * own CREATOR, which also reads the extra field.
     */
    public static final Parcelable.Creator<SimpleNovelRecordEntity> CREATOR = new Parcelable.Creator<SimpleNovelRecordEntity>() {
        @Override
        public SimpleNovelRecordEntity createFromParcel(Parcel source) {
            return new SimpleNovelRecordEntity(source);
        }

        @Override
        public SimpleNovelRecordEntity[] newArray(int size) {
            return new SimpleNovelRecordEntity[size];
        }
    };
}
