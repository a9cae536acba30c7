/*
 * Carries one playback position: the novel, the chapter, and progress measured against a maximum.
 * It converts to and from JSON under the keys novelId, chapterId, progress and maxProgress, so
 * toJSon output read back by buildByJson or the JSONObject constructor yields the same values.
 * Fields are set only while an instance is created, and there are no setters.
 */
package com.pelnoren.audiobook.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * -项目名称: AudioBook
 * -文件模块: com.pelnoren.audiobook.model
 * -类名称 : AudioBookProgressInfo
 * -功能描述:
 * 1.播放记录的数据类
 */
public class AudioBookProgressInfo {
    private int novelId;
    private int chapterId;
    private long progress;
    private long maxProgress;

    /**
     * Parses a JSON string. If the text is not valid JSON, the error is printed and an object with
     * all fields 0 is returned rather than null. A missing key also reads as 0 through optInt or
     * optLong.
     */
    public static AudioBookProgressInfo buildByJson(String jsonStr) {
        AudioBookProgressInfo audioBookProgressInfo = new AudioBookProgressInfo();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            audioBookProgressInfo.novelId = jsonObject.optInt("novelId");
            audioBookProgressInfo.chapterId = jsonObject.optInt("chapterId");
            audioBookProgressInfo.progress = jsonObject.optLong("progress");
            audioBookProgressInfo.maxProgress = jsonObject.optLong("maxProgress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return audioBookProgressInfo;
    }
    private AudioBookProgressInfo(){

    }
    public AudioBookProgressInfo(int novelId, int chapterId, long progress, long maxProgress) {
        this.novelId = novelId;
        this.chapterId = chapterId;
        this.progress = progress;
        this.maxProgress = maxProgress;
    }

    /**
     * A null object leaves all four fields at 0 instead of throwing.
     */
    public AudioBookProgressInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.novelId = jsonObject.optInt("novelId");
            this.chapterId = jsonObject.optInt("chapterId");
            this.progress = jsonObject.optLong("progress");
            this.maxProgress = jsonObject.optLong("maxProgress");
        }
    }

    /**
     * Builds a new object on each call. If put throws, the error is printed and the object holding
     * whatever was put so far is still returned.
     */
    public JSONObject toJSon() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("novelId", this.novelId);
            jsonObject.put("chapterId", this.chapterId);
            jsonObject.put("progress", this.progress);
            jsonObject.put("maxProgress", this.maxProgress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public int getNovelId() {
        return novelId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public long getProgress() {
        return progress;
    }

    public long getMaxProgress() {
        return maxProgress;
    }

}
