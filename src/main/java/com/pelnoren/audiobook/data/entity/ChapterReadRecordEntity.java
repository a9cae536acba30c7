/*
 * Mutable bean recording how long one chapter of one novel was read and whether that record has
 * reached the server.
 */
package com.pelnoren.audiobook.data.entity;

/**
 * 章节阅读记录: one row of ChapterReadRecord_<user>.
 */
public class ChapterReadRecordEntity {

    private int id;
    private int novelId;//小说ID
    private int chapterId;//章节ID
    private int readTime;//阅读时长
    private int isSync;//是否已同步到服务器，0 未同步

    /**
     * All fields start at 0, so a new record counts as not synced until setIsSync changes it.
     */
    public ChapterReadRecordEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNovelId() {
        return novelId;
    }

    public void setNovelId(int novelId) {
        this.novelId = novelId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getReadTime() {
        return readTime;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }
}
