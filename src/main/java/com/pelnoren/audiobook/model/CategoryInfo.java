/*
 * Sorts a JSON array of category groups into three ClassifyInfo lists: male-audience,
 * female-audience and audio. The category code of each element picks the target list, and its
 * classifyList array is parsed entry by entry into ClassifyInfo objects. The no-argument
 * constructor leaves all three lists null, while the JSONArray constructor always creates them,
 * even for null or empty input.
 */
package com.pelnoren.audiobook.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述: 所有分类对象
 */

public class CategoryInfo {
    private ArrayList<ClassifyInfo> manClassifyInfo; // 男频分类对象
    private ArrayList<ClassifyInfo> womanClassifyInfo; // 女频分类对象
    private ArrayList<ClassifyInfo> audioClassifyInfo; // 有声分类对象

    public CategoryInfo() {
    }

    public CategoryInfo(JSONArray jsonArray) {
        this.manClassifyInfo = new ArrayList<>();
        this.womanClassifyInfo = new ArrayList<>();
        this.audioClassifyInfo = new ArrayList<>();
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                // Each element is expected to be a JSON object, because obj is used here without a
                // null check.
                int category = obj.optInt("category");
                JSONArray classList = obj.optJSONArray("classifyList");
                if (classList != null) {
                    // Codes other than 1, 2 and 3 match no case, so their entries are dropped.
                    // Groups sharing a code append to the same list; for example, two code-1
                    // groups of 3 and 2 entries give a male list of 5.
                    switch (category) {
                        case 1: // 男频
                            parseClassify(this.manClassifyInfo, classList);
                            break;
                        case 2: // 女频
                            parseClassify(this.womanClassifyInfo, classList);
                            break;
                        case 3: // 有声
                            parseClassify(this.audioClassifyInfo, classList);
                            break;
                    }
                }
            }
        }

    }

    /**
     * Appends to the given list rather than replacing it. An element that is not a JSON object
     * reaches ClassifyInfo as null, which leaves that entry at default values.
     */
    private void parseClassify(ArrayList<ClassifyInfo> classifyInfoList, JSONArray classList) {
        int len = classList.length();
        for (int i = 0; i < len; i++) {
            classifyInfoList.add(new ClassifyInfo(classList.optJSONObject(i)));
        }
    }

    public ArrayList<ClassifyInfo> getManClassifyInfo() {
        return manClassifyInfo;
    }

    public void setManClassifyInfo(ArrayList<ClassifyInfo> manClassifyInfo) {
        this.manClassifyInfo = manClassifyInfo;
    }

    public ArrayList<ClassifyInfo> getWomanClassifyInfo() {
        return womanClassifyInfo;
    }

    public void setWomanClassifyInfo(ArrayList<ClassifyInfo> womanClassifyInfo) {
        this.womanClassifyInfo = womanClassifyInfo;
    }

    public ArrayList<ClassifyInfo> getAudioClassifyInfo() {
        return audioClassifyInfo;
    }

    public void setAudioClassifyInfo(ArrayList<ClassifyInfo> audioClassifyInfo) {
        this.audioClassifyInfo = audioClassifyInfo;
    }
}
