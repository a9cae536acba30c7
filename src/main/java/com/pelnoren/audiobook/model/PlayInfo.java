/*
 * Parses a playback reply into the chapter, the user's coin balance, the coin cost, optional
 * recommended novels and an optional float window. Parts whose keys are absent stay null.
 */
package com.pelnoren.audiobook.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayInfo {
    private ChapterInfo chapterInfo;

    private int coin;//用户余额

    private List<NovelInfo> mNovelInfo;

    private int cost;//需要消耗的金币
    private FloatWindowInfo mFloatWindowInfos;

    public PlayInfo(JSONObject jsonObject) {
        // The chapter is built only when the key is present, so getChapterInfo returns null
        // otherwise.
        if(jsonObject.has("chapter")){
            chapterInfo = new ChapterInfo(jsonObject.optJSONObject("chapter"));
        }
        coin = jsonObject.optInt("coin");
        cost = jsonObject.optInt("cost");
        // The recommendation list stays null when the key is missing, so callers of getNovelInfo
        // must handle null.
        if(jsonObject.has("recommendList")){
            getNovelInfoData(jsonObject.optJSONArray("recommendList"));
        }
        if(jsonObject.has("floatWindow")){
            mFloatWindowInfos = new FloatWindowInfo(jsonObject.optJSONObject("floatWindow"));
        }
    }

    public ChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public int getCoin() {
        return coin;
    }

    public int getCost() {
        return cost;
    }

    /**
     * A new list is built only for a non-empty array; a null or empty array leaves any earlier
     * list untouched.
     */
    public void getNovelInfoData(JSONArray jsonArray){
        int length = 0;
        if(jsonArray != null && (length = jsonArray.length()) > 0){
            mNovelInfo = new ArrayList<>();
            for(int i = 0; i < length; i++){
                NovelInfo novelInfo = new NovelInfo(jsonArray.optJSONObject(i));
                mNovelInfo.add(novelInfo);
            }
        }
    }

    public List<NovelInfo> getNovelInfo(){
        return mNovelInfo;
    }

    public FloatWindowInfo getFloatWindowInfo(){
        return mFloatWindowInfos;
    }
}
