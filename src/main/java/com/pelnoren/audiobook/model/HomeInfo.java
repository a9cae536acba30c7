package com.pelnoren.audiobook.model;

import com.pelnoren.audiobook.app.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeInfo {

    /**
     * Category entries in the order of the "classifyS" array; empty, never null, when that array
     * is missing or empty.
     */
    private final ArrayList<ClassifyInfo> classifyList;
    /**
     * Rows in display order; header rows, novel rows and bundled rows share this one list and are
     * told apart only by their itemType and span values.
     */
    private final ArrayList<HomeNovelInfo> recommendInfoArrayList;
    /**
     * One FloatWindowInfo built from the "floatWindow" object, despite the list-like name; it is
     * created even when that key is absent, from the null that optJSONObject returns for a missing
     * key.
     */
    private final FloatWindowInfo floatWindowInfoArrayList;

    public HomeInfo(JSONObject jsonObject) {
        //组装分类信息
        JSONArray classifyS = jsonObject.optJSONArray("classifyS");
        classifyList = parseClassifyInfo(classifyS);
        //组装各个推荐样式
        JSONArray recommendJsonArray = jsonObject.optJSONArray("recommendUserDefined");
        // Allocated before the null check so the field is an empty list, not null, when
        // "recommendUserDefined" is absent.
        recommendInfoArrayList = new ArrayList<>();
        if (recommendJsonArray != null && recommendJsonArray.length() > 0) {
            int length = recommendJsonArray.length();
            //遍历不同的类型
            for (int i = 0; i < length; i++) {
                JSONObject infoJsonObject = recommendJsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so they add neither a header nor
                // novel rows.
                if (infoJsonObject != null) {
                    // 先装饰标题
                    HomeNovelInfo info = new HomeNovelInfo();
                    // The header row carries the group's "recommendID" in its novelID field, while
                    // the novel rows added later carry it in recommendId; code reading a header
                    // has to look at novelID.
                    info.setNovelID(infoJsonObject.optInt("recommendID"));
                    info.setName(MultiLanguageString.buildMultiLanguageByString(infoJsonObject.optString("name")));
                    // Header rows always get itemType 3 and span 4 and are added before any of the
                    // group's novel rows, so each group in the list starts with its header.
                    info.setItemType(3);
                    // The JSON key is "form" but it is stored as "from"; this value picks both the
                    // limit below and the row layout inside parseInfoDetail, so the two switches
                    // must keep the same cases.
                    int from = infoJsonObject.optInt("form");
                    info.setFrom(from);
                    info.setSpan(4);
                    recommendInfoArrayList.add(info);
                    JSONArray novels = infoJsonObject.optJSONArray("novels");
                    if (novels != null && novels.length() > 0) {
                        // 每种样式最多展示的小说数量
                        int novelLength;
                        // Caps how many novels parseInfoDetail reads; for example with form 0 and
                        // 10 novels the limit is min(8, 10) = 8 in the English build and min(4,
                        // 10) = 4 otherwise, and a group with only 2 novels passes 2 either way.
                        switch (from) {
                            case 0:
                                novelLength = Math.min(AppConfig.isEnglishVersion() ? 8 : 4, novels.length());
                                break;
                            case 1:
                                novelLength = Math.min(3, novels.length());
                                break;
                            case 2:
                                novelLength = Math.min(AppConfig.isEnglishVersion() ? 4 : 5, novels.length());
                                break;
                            case 3:
                                novelLength = Math.min(AppConfig.isEnglishVersion() ? 6 : 8, novels.length());
                                break;
                            case 4:
                                novelLength = Math.min(AppConfig.isEnglishVersion() ? 9 : 6, novels.length());
                                break;
                            case 5:
                                // Form 5 shows a single novel no matter how many arrive.
                                novelLength = Math.min(1, novels.length());
                                break;
                            default:
                                // Unknown form values fall back to a limit of 4, matching the
                                // default layout of itemType 4, span 1 in parseInfoDetail.
                                novelLength = Math.min(4, novels.length());
                                break;
                        }
                        parseInfoDetail(from, novels, infoJsonObject, novelLength);
                    } else {
                        // A group without novels still gets a second row after its header:
                        // itemType 7, span 4, holding the group's own name, cover, description,
                        // form and recommendID (again in novelID).
                        HomeNovelInfo info1 = new HomeNovelInfo();
                        info1.setItemType(7);
                        info1.setName(MultiLanguageString.buildMultiLanguageByString(infoJsonObject.optString("name")));
                        info1.setSpan(4);
                        info1.setNovelID(infoJsonObject.optInt("recommendID"));
                        info1.setCover(infoJsonObject.optString("cover"));
                        info1.setFrom(infoJsonObject.optInt("form"));
                        info1.setDescription(MultiLanguageString.buildMultiLanguageByString(infoJsonObject.optString("description")));
                        recommendInfoArrayList.add(info1);
                    }
                }
            }
        }
        //悬浮窗信息
        this.floatWindowInfoArrayList = new FloatWindowInfo(jsonObject.optJSONObject("floatWindow"));
    }

    /**
     * Appends rows for novels 0 to novelLength-1 of one group; novelLength must not exceed
     * novels.length(), which the caller's Math.min ensures. Most forms add one row per novel, but
     * in the English build forms 0, 3 and 4 fold the whole range, and form 2 folds everything
     * after the first novel, into one row whose extendsList holds the folded novels.
     */
    private void parseInfoDetail(int from, JSONArray novels, JSONObject recommendJsonObject, int novelLength) {
        //组装详细的小说信息
        for (int novelIndex = 0; novelIndex < novelLength; novelIndex++) {
            JSONObject novelJsonObject = novels.optJSONObject(novelIndex);
            HomeNovelInfo novelInfo = new HomeNovelInfo(novelJsonObject);
            // 英文版把剩余的小说并入当前项的扩展列表，只添加一项后结束
            switch (from) {
                case 0:
                    if (AppConfig.isEnglishVersion()) {
                        novelInfo.setItemType(9);
                        novelInfo.setSpan(4);
                        List<HomeNovelInfo> extendsList = new ArrayList<>(novelLength - 1);
                        extendsList.add(novelInfo);
                        // With novelLength 1 there is nothing to bundle, so the lone novel keeps
                        // an extendsList of just itself and leaves the switch to be added by the
                        // shared code at the end of the loop.
                        if (novelIndex + 1 < novelLength) {
                            for (int j = novelIndex + 1; j < novelLength; j++) {
                                JSONObject novelJson = novels.optJSONObject(j);
                                HomeNovelInfo extendsNovel = new HomeNovelInfo(novelJson);
                                extendsNovel.setItemType(9);
                                extendsNovel.setSpan(1);
                                extendsList.add(extendsNovel);
                            }
                            novelInfo.setExtendsList(extendsList);
                            novelInfo.setRecommendId(recommendJsonObject.optInt("recommendID"));
                            novelInfo.setFrom(from);
                            // This early return stops the outer loop from also adding novels 1
                            // onward as separate rows; without it they would appear twice, inside
                            // the bundle and on their own.
                            recommendInfoArrayList.add(novelInfo);
                            return;
                        } else {
                            novelInfo.setExtendsList(extendsList);
                        }
                    } else {
                        novelInfo.setItemType(4);
                        novelInfo.setSpan(1);
                    }
                    break;
                // Form 1 gives each novel, up to three, its own full-span row of itemType 5.
                case 1:
                    novelInfo.setItemType(5);
                    novelInfo.setSpan(4);
                    break;
                case 2:
                    // English form 2 keeps novel 0 as a separate itemType 5 row and bundles the
                    // rest at index 1; with novelLength 4 this yields two rows, novel 0 alone and
                    // an itemType 11 row whose extendsList holds novels 1, 2 and 3.
                    if (AppConfig.isEnglishVersion()) {
                        if (novelIndex == 0) {
                            novelInfo.setItemType(5);
                            novelInfo.setSpan(4);
                        } else {
                            novelInfo.setItemType(11);
                            novelInfo.setSpan(4);
                            List<HomeNovelInfo> extendsList = new ArrayList<>(novelLength);
                            extendsList.add(novelInfo);
                            if (novelIndex + 1 < novelLength) {
                                for (int j = novelIndex + 1; j < novelLength; j++) {
                                    JSONObject novelJson = novels.optJSONObject(j);
                                    HomeNovelInfo extendsNovel = new HomeNovelInfo(novelJson);
                                    extendsNovel.setItemType(11);
                                    extendsNovel.setSpan(1);
                                    extendsList.add(extendsNovel);
                                }
                                novelInfo.setExtendsList(extendsList);
                                novelInfo.setRecommendId(recommendJsonObject.optInt("recommendID"));
                                novelInfo.setFrom(from);
                                recommendInfoArrayList.add(novelInfo);
                                return;
                            } else {
                                novelInfo.setExtendsList(extendsList);
                            }
                        }
                    } else if (novelIndex == 0) {
                        novelInfo.setItemType(5);
                        novelInfo.setSpan(4);
                    } else {
                        novelInfo.setItemType(4);
                        novelInfo.setSpan(1);
                    }
                    break;
                // English form 3 bundles up to six novels under itemType 12; otherwise up to eight
                // novels become separate itemType 4 span 1 rows.
                case 3:
                    if (AppConfig.isEnglishVersion()) {
                        novelInfo.setItemType(12);
                        novelInfo.setSpan(4);
                        List<HomeNovelInfo> extendsList = new ArrayList<>(novelLength);
                        extendsList.add(novelInfo);
                        if (novelIndex + 1 < novelLength) {
                            for (int j = novelIndex + 1; j < novelLength; j++) {
                                JSONObject novelJson = novels.optJSONObject(j);
                                HomeNovelInfo extendsNovel = new HomeNovelInfo(novelJson);
                                extendsNovel.setItemType(12);
                                extendsNovel.setSpan(1);
                                extendsList.add(extendsNovel);
                            }
                            novelInfo.setExtendsList(extendsList);
                            novelInfo.setRecommendId(recommendJsonObject.optInt("recommendID"));
                            novelInfo.setFrom(from);
                            recommendInfoArrayList.add(novelInfo);
                            return;
                        } else {
                            novelInfo.setExtendsList(extendsList);
                        }
                    } else {
                        novelInfo.setItemType(4);
                        novelInfo.setSpan(1);
                    }
                    break;
                // English form 4 bundles up to nine novels under itemType 10; otherwise up to six
                // novels become itemType 6 rows with span 2, the only span-2 case here.
                case 4:
                    if (AppConfig.isEnglishVersion()) {
                        novelInfo.setItemType(10);
                        novelInfo.setSpan(4);
                        List<HomeNovelInfo> extendsList = new ArrayList<>(novelLength);
                        extendsList.add(novelInfo);
                        if (novelIndex + 1 < novelLength) {
                            for (int j = novelIndex + 1; j < novelLength; j++) {
                                JSONObject novelJson = novels.optJSONObject(j);
                                HomeNovelInfo extendsNovel = new HomeNovelInfo(novelJson);
                                extendsNovel.setItemType(10);
                                extendsNovel.setSpan(1);
                                extendsList.add(extendsNovel);
                            }
                            novelInfo.setExtendsList(extendsList);
                            novelInfo.setRecommendId(recommendJsonObject.optInt("recommendID"));
                            novelInfo.setFrom(from);
                            recommendInfoArrayList.add(novelInfo);
                            return;
                        } else {
                            novelInfo.setExtendsList(extendsList);
                        }
                    } else {
                        novelInfo.setItemType(6);
                        novelInfo.setSpan(2);
                    }
                    break;
                // Form 5 only ever reaches index 0 because its limit is 1, so it adds one
                // full-span itemType 7 row.
                case 5:
                    novelInfo.setItemType(7);
                    novelInfo.setSpan(4);
                    break;
                default:
                    novelInfo.setItemType(4);
                    novelInfo.setSpan(1);
                    break;
            }
            // Shared tail for every row not returned early, including a lone unbundled novel from
            // the English branches: each gets the group's recommendID and form before being
            // appended.
            novelInfo.setRecommendId(recommendJsonObject.optInt("recommendID"));
            novelInfo.setFrom(from);
            recommendInfoArrayList.add(novelInfo);
        }
    }

    /**
     * Builds one ClassifyInfo per array slot in order and returns a fresh list, empty for a null
     * or empty array; each slot is passed as whatever optJSONObject gives, which is null for a
     * non-object entry.
     */
    private ArrayList<ClassifyInfo> parseClassifyInfo(JSONArray jsonArray) {
        ArrayList<ClassifyInfo> classifyList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                classifyList.add(new ClassifyInfo(jsonObject));
            }
        }
        return classifyList;
    }

    private ArrayList<FloatWindowInfo> parseFloatWindowInfo(JSONArray jsonArray) {
        ArrayList<FloatWindowInfo> floatWindowInfoList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                floatWindowInfoList.add(new FloatWindowInfo(jsonObject));
            }
        }
        return floatWindowInfoList;
    }

    public ArrayList<ClassifyInfo> getClassifyList() {
        return classifyList;
    }

    /**
     * Returns the field itself, so changes the caller makes to the list show up in this HomeInfo.
     */
    public ArrayList<HomeNovelInfo> getRecommendInfoArrayList() {
        return recommendInfoArrayList;
    }

    public FloatWindowInfo getFloatWindowInfoArrayList() {
        return floatWindowInfoArrayList;
    }
}
