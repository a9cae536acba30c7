/*
 * Immutable record that one chapter was bought at a given time; both values are fixed at
 * construction.
 */
package com.pelnoren.audiobook.data.entity;

/**
 * 章节购买记录: one row of ChapterBuyRecord_<user>_<novel>.
 */
public class ChapterBuyRecordEntity {

    private final int chapterId;//章节ID
    private final long time;//购买时间

    public ChapterBuyRecordEntity(int chapterId, long time) {
        this.chapterId = chapterId;
        this.time = time;
    }

    public int getChapterId() {
        return chapterId;
    }

    public long getTime() {
        return time;
    }
}
