/*
 * Mutable bean for one search word of one user, together with the time it was last searched.
 */
package com.pelnoren.audiobook.data.entity;

/**
 * 搜索记录: one row of the SearchRecord table.
 */
public class SearchRecordInfo {

    private int id;
    private String key;//搜索词
    private String userId;
    private long operateTime;//最近搜索时间

    /**
     * Fields are filled by setters; id and operateTime start at 0, and key and userId start at
     * null.
     */
    public SearchRecordInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }
}
