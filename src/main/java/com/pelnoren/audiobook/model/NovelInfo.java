/*
 * Holds a novel's detail data on top of SimpleNovelInfo. The JSON constructor fills it from a JSON
 * object and keeps the raw JSON text. The reading-record fields (read time, progress, last read
 * chapter, neighbouring chapter indices) are not read from JSON; they are set only through setters
 * or restored from a parcel. Localized text is stored as MultiLanguageString, and getters resolve
 * it for the current language through getStringByCurrentLanguage, while tags go through parseTags
 * from both the constructor and setTagJson. writeToParcel and the Parcel constructor must keep the
 * same field order, with superclass state first, and getTagStr and getTagX choose how many tags
 * fit a pixel width measured with a TextPaint.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;

import com.pelnoren.audiobook.app.utils.CollectionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 描述：小说详情
 */

public class NovelInfo extends SimpleNovelInfo {

    /**
     * Every localized field in the JSON constructor and in parseTags is built through this method,
     * so a subclass can override how those strings are parsed. Such an override runs during this
     * class's constructor, before the subclass's own fields are initialized.
     */
    protected MultiLanguageString buildMultiLanguageString(String jsonString) {
        return MultiLanguageString.buildMultiLanguageByString(jsonString);
    }

    public NovelInfo(JSONObject jsonObject) {
        super(jsonObject);
        // super still receives the null object. After it returns, a null input leaves every field
        // here at its default, including tag as null rather than an empty list.
        if (jsonObject == null) {
            return;
        }
        // Keeps the full source object as text so it can be read back with getJsonInfo and carried
        // through the parcel.
        this.jsonInfo = jsonObject.toString();
        // optString, optInt and optLong do not throw: a missing key yields "", 0 or 0L. So an
        // absent numeric field reads as 0; for example, a missing isFinish means not finished.
        picture = jsonObject.optString("picture");
        introduce = buildMultiLanguageString(jsonObject.optString("introduce"));
        author = buildMultiLanguageString(jsonObject.optString("author"));
        isPublished = jsonObject.optInt("isPublished");
        chapterUpTime = jsonObject.optLong("chapterUpTime");
        chapterCount = jsonObject.optInt("chapterCount");

        // Parsing the tags also records the array's text in tagJsonArray.
        parseTags(jsonObject.optJSONArray("tag"));
        boughtChapterNum = jsonObject.optInt("boughtChapterNum");
        lastChapterIdx = jsonObject.optInt("lastChapterIdx");
        lastChapterName = buildMultiLanguageString(jsonObject.optString("lastChapterName"));
        favorite = jsonObject.optInt("favorite");
        lastUpChapterName = buildMultiLanguageString(jsonObject.optString("lastUpChapterName"));
        lastUpChapterIdx = jsonObject.optInt("lastUpChapterIdx");
        showLyric = jsonObject.optInt("showLyric");
        sharePicture = jsonObject.optString("sharePicture");
        anchorName = buildMultiLanguageString(jsonObject.optString("anchorName"));
        anchorPicture = jsonObject.optString("anchorPicture");
        anchorIntroduce = buildMultiLanguageString(jsonObject.optString("anchorIntroduce"));
        isFinish = jsonObject.optInt("isFinish");
        classifyID = jsonObject.optInt("classifyID");
        classifyName = buildMultiLanguageString(jsonObject.optString("classifyName"));
        // optJSONObject returns null when the key is missing or is not an object. SimpleNovelInfo
        // is still constructed with that null, so relatedNovel is set to a new object for any
        // non-null input.
        JSONObject relatedJson = jsonObject.optJSONObject("relatedNovel");
        relatedNovel = new SimpleNovelInfo(relatedJson);

        favoriteCount = jsonObject.optInt("favoriteCount");
        firstChapter = jsonObject.optString("firstChapter");
        firstChapterTitle = buildMultiLanguageString(jsonObject.optString("firstChapterTitle"));
        publishWords = jsonObject.optInt("publishWords");
    }

    /**
     *
     * @param tagArray tag 列表
     */
    public void parseTags(JSONArray tagArray) {
        // The list is replaced before the null check. A null array therefore clears earlier tags
        // to an empty list and leaves tagJsonArray unchanged.
        tag = new ArrayList<MultiLanguageString>();
        if (tagArray == null) {
            return;
        }
        // Stores the array's own serialization, so text passed to setTagJson is overwritten here
        // by its re-serialized form.
        this.tagJsonArray = tagArray.toString();

        if (tagArray.length() > 0) {
            for (int i = 0; i < tagArray.length(); i++) {
                // optString(i) yields each element's string form, or "" for an index with no
                // value, before it is turned into a localized string.
                tag.add(buildMultiLanguageString(tagArray.optString(i)));
            }
        }
    }

    /**
     * Raw text of the JSON object this instance was built from; null for instances made with the
     * no-argument constructor until a parcel supplies it.
     */
    private String jsonInfo;
    /**
     * 作品图片
     */
    private String picture;
    /**
     * 作品描述
     */
    private MultiLanguageString introduce;
    /**
     * 作者信息
     */
    private MultiLanguageString author;
    /**
     * 是否已发表，0否1是
     */
    private int isPublished;
    /**
     * 最后一章的上传时间
     */
    private long chapterUpTime;

    /**
     * 总章节数
     */
    private int chapterCount;
    /**
     * 解释，暂时没有用到
     */
    private MultiLanguageString explain;
    /**
     * 標簽列表
     */
    private ArrayList<MultiLanguageString> tag;

    /**
     * Tag JSON Array 字符串
     */
    private String tagJsonArray;

    /**
     * 已购章节数
     */
    private int boughtChapterNum;
    /**
     *最后一章打包里的顺序，也就是章节列表的index
     */
    private int lastChapterIdx;
    /**
     * 最后一章的名字
     */
    private MultiLanguageString lastChapterName;
    /**
     * 书籍是否收藏
     */
    private int favorite;

    /**
     * 最后一次上传的章节名
     */
    private MultiLanguageString lastUpChapterName;

    /**
     * 最后一次上传
     */
    private int lastUpChapterIdx;
    /**
     * 是否展示歌词 ，0不展示1展示
     */
    private int showLyric;
    /**
     * 作品分享图片链接
     */
    private String sharePicture;
    /**
     * 作者详情的名字
     */
    private MultiLanguageString anchorName;
    private String anchorPicture;
    /**
     * 作者介绍
     */
    private MultiLanguageString anchorIntroduce;
    /**
     * 是否已完结,0否1是
     */
    private int isFinish;

    /**
     * Category id and localized category name, read from "classifyID" and "classifyName"; the id
     * is 0 when the key is absent.
     */
    private int classifyID;
    private MultiLanguageString classifyName;

    // 阅读记录参数
    /**
     * 阅读时刻
     */
    private long readTime;
    /**
     * 上次阅读的章节号
     */
    private  int lastReadUpdateChapterId;

    /**
     * 当前阅读进度
     */
    private long progress;

    /**
     *最大阅读进度
     */
    private long maxProgress;

    /**
     *最后一章的下章
     */
    private int lastChapterNextChapterIdx;

    /**
     *最后一章的上章
     */
    private int lastChapterPreviousChapterIdx;
    /**
     * 收藏数
     */
    private int favoriteCount;
    /**
     * 第一章
     */
    private String firstChapter;
    /**
     * 第一章标题
     */
    private MultiLanguageString firstChapterTitle;
    /**
     * Read from "publishWords"; 0 when the key is missing.
     */
    private int publishWords;

    /**
     * Built from the "relatedNovel" object, and rebuilt from a parcel using SimpleNovelInfo's
     * class loader.
     */
    private SimpleNovelInfo  relatedNovel;
    public String getPicture() {
        return picture;
    }
    public void setPicture(String picture) {
        this.picture = picture;
    }
    /**
     * Returns the introduction resolved for the current language; setIntroduce stores the
     * multi-language object unchanged.
     */
    public String getIntroduce() {
        return MultiLanguageString.getStringByCurrentLanguage(introduce);
    }
    public void setIntroduce(MultiLanguageString introduce) {
        this.introduce = introduce;
    }
    public String getAuthor() {
        return MultiLanguageString.getStringByCurrentLanguage(author);
    }
    public int getIsPublished() {
        return isPublished;
    }
    public void setIsPublished(int isPublished) {
        this.isPublished = isPublished;
    }
    /**
     * Only the value 1 counts as published; any other int, including the 0 from a missing key,
     * reads as false.
     */
    public boolean isPublished() {
        return isPublished == 1;
    }
    public long getChapterUpTime() {
        return chapterUpTime;
    }
    public void setChapterUpTime(long chapterUpTime) {
        this.chapterUpTime = chapterUpTime;
    }
    public int getChapterCount() {
        return chapterCount;
    }
    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }
    /**
     * Returns the field itself, not a copy, so a caller that modifies the list changes this
     * object's tags.
     */
    public ArrayList<MultiLanguageString> getTag() {
        return tag;
    }
    public int getBoughtChapterNum() {
        return boughtChapterNum;
    }
    public int getLastChapterIdx() {
        return lastChapterIdx;
    }

    public void setLastChapterIdx(int lastChapterIdx) {
        this.lastChapterIdx = lastChapterIdx;
    }
    public int getLastUpChapterIdx() {
        return lastUpChapterIdx;
    }



    public void setLastUpChapterIdx(int lastUpChapterIdx) {
        this.lastUpChapterIdx = lastUpChapterIdx;
    }

    /**
     * This accessor and getLastChapterNameObj read the same field: this one resolves the text for
     * the current language, the other returns the stored object.
     */
    public String getLastChapterNameString() {
        return MultiLanguageString.getStringByCurrentLanguage(lastChapterName);
    }

    public MultiLanguageString getLastChapterNameObj(){
        return lastChapterName;
    }

    public void setLastChapterNameString(MultiLanguageString lastChapterName) {
        this.lastChapterName = lastChapterName;
    }
    /**
     * Only 1 counts as a favorite. setFavorite writes back 1 or 0, so any other raw value from
     * JSON is replaced once it is called.
     */
    public boolean isFavorite() {
        return favorite == 1;
    }
    public void setFavorite(boolean favorite) {
        this.favorite = favorite ? 1 : 0;
    }
    public String getLastUpChapterName() {
        return  MultiLanguageString.getStringByCurrentLanguage(lastUpChapterName);
    }

    public void setLastUpChapterName(MultiLanguageString lastUpChapterName) {
        this.lastUpChapterName = lastUpChapterName;
    }
    public int getShowLyric() {
        return showLyric;
    }
    public String getSharePicture() {
        return sharePicture;
    }

    private String getAnchorName() {
        return MultiLanguageString.getStringByCurrentLanguage(anchorName);
    }
    public String getAnchorPicture() {
        return anchorPicture;
    }
    public String getAnchorIntroduce() {
        return  MultiLanguageString.getStringByCurrentLanguage(anchorIntroduce);
    }
    public int getIsFinish() {
        return isFinish;
    }
    /**
     * Only 1 means finished; getIsFinish returns the raw int.
     */
    public boolean isFinish() {
        return isFinish == 1;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public int getClassifyID() {
        return classifyID;
    }
    public String getClassifyName() {
        return MultiLanguageString.getStringByCurrentLanguage(classifyName);
    }

    public MultiLanguageString getClassifyNameModel(){
        return classifyName;
    }

    public void setClassifyName(MultiLanguageString classifyName) {
        this.classifyName = classifyName;
    }


    public String getJsonInfo() {
        return jsonInfo;
    }
    public SimpleNovelInfo getRelatedNovel() {
        return relatedNovel;
    }
    public long getReadTime() {
        return readTime;
    }
    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }
    public int getLastReadUpdateChapterId() {
        return lastReadUpdateChapterId;
    }
    public void setLastReadUpdateChapterId(int lastReadUpdateChapterId) {
        this.lastReadUpdateChapterId = lastReadUpdateChapterId;
    }
    public long getProgress() {
        return progress;
    }
    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
    }


    /**
     * Returns the stored tag array text: the re-serialized array after a successful parse, ""
     * after a failed one, or null when no tag array has been parsed.
     */
    public String getTagJson() {
        return tagJsonArray;
    }

    public void setTagJson(String tagJsonArray) {
        this.tagJsonArray = tagJsonArray;
        // If the text is not a JSON array, new JSONArray throws before parseTags runs. The tag
        // list then keeps its previous contents while tagJsonArray becomes "".
        try {
            parseTags(new JSONArray(tagJsonArray));
        } catch (JSONException e) {
            this.tagJsonArray = "";
        }
    }
    public int getLastChapterNextChapterIdx() {
        return lastChapterNextChapterIdx;
    }

    public void setLastChapterNextChapterIdx(int lastChapterNextChapterIdx) {
        this.lastChapterNextChapterIdx = lastChapterNextChapterIdx;
    }
    public int getLastChapterPreviousChapterIdx() {
        return lastChapterPreviousChapterIdx;
    }

    public void setLastChapterPreviousChapterIdx(int lastChapterPreviousChapterIdx) {
        this.lastChapterPreviousChapterIdx = lastChapterPreviousChapterIdx;
    }


    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first so the Parcel constructor can hand the same stream to
        // super(in) before reading these. Every write below must be matched by a read of the same
        // type in the same position.
        super.writeToParcel(dest, flags);
        dest.writeString(this.picture);
        dest.writeParcelable(this.introduce, flags);
        dest.writeParcelable(this.author, flags);
        dest.writeInt(this.isPublished);
        dest.writeLong(this.chapterUpTime);
        dest.writeInt(this.chapterCount);
        dest.writeParcelable(this.explain, flags);
        // Pairs with createTypedArrayList(MultiLanguageString.CREATOR) in the Parcel constructor;
        // a null list is written as a marker and read back as null.
        dest.writeTypedList(this.tag);
        dest.writeString(this.tagJsonArray);
        dest.writeInt(this.boughtChapterNum);
        dest.writeInt(this.lastChapterIdx);
        dest.writeParcelable(this.lastChapterName, flags);
        dest.writeInt(this.favorite);
        dest.writeParcelable(this.lastUpChapterName, flags);
        dest.writeInt(this.lastUpChapterIdx);
        dest.writeInt(this.showLyric);
        dest.writeString(this.sharePicture);
        dest.writeParcelable(this.anchorName, flags);
        dest.writeString(this.anchorPicture);
        dest.writeParcelable(this.anchorIntroduce, flags);
        dest.writeInt(this.isFinish);
        dest.writeInt(this.classifyID);
        dest.writeParcelable(this.classifyName, flags);
        dest.writeString(this.jsonInfo);
        dest.writeParcelable(this.relatedNovel, flags);
        dest.writeLong(this.readTime);
        dest.writeInt(this.lastReadUpdateChapterId);
        dest.writeLong(this.progress);
        dest.writeLong(this.maxProgress);
        dest.writeInt(this.lastChapterNextChapterIdx);
        dest.writeInt(this.lastChapterPreviousChapterIdx);
        dest.writeInt(this.favoriteCount);
        dest.writeString(this.firstChapter);
        dest.writeParcelable(this.firstChapterTitle, flags);
        dest.writeInt(this.publishWords);
    }

    /**
     * Fields stay at Java defaults, with null strings and a null tag list, until setters,
     * parseTags or setTagJson fill them.
     */
    public NovelInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the class loaders let
     * readParcelable find the MultiLanguageString and SimpleNovelInfo creators.
     */
    protected NovelInfo(Parcel in) {
        super(in);
        this.picture = in.readString();
        this.introduce = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.author = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.isPublished = in.readInt();
        this.chapterUpTime = in.readLong();
        this.chapterCount = in.readInt();
        this.explain = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.tag = in.createTypedArrayList(MultiLanguageString.CREATOR);
        this.tagJsonArray = in.readString();
        this.boughtChapterNum = in.readInt();
        this.lastChapterIdx = in.readInt();
        this.lastChapterName = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.favorite = in.readInt();
        this.lastUpChapterName = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.lastUpChapterIdx = in.readInt();
        this.showLyric = in.readInt();
        this.sharePicture = in.readString();
        this.anchorName = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.anchorPicture = in.readString();
        this.anchorIntroduce = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.isFinish = in.readInt();
        this.classifyID = in.readInt();
        this.classifyName = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.jsonInfo = in.readString();
        this.relatedNovel = in.readParcelable(SimpleNovelInfo.class.getClassLoader());
        this.readTime = in.readLong();
        this.lastReadUpdateChapterId = in.readInt();
        this.progress = in.readLong();
        this.maxProgress = in.readLong();
        this.lastChapterNextChapterIdx = in.readInt();
        this.lastChapterPreviousChapterIdx = in.readInt();
        this.favoriteCount = in.readInt();
        this.firstChapter = in.readString();
        this.firstChapterTitle = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.publishWords = in.readInt();
    }

    /**
     * Android rebuilds instances and arrays from a parcel through this creator, which must be a
     * public static field named CREATOR.
     */
    public static final Parcelable.Creator<NovelInfo> CREATOR = new Parcelable.Creator<NovelInfo>() {
        @Override
        public NovelInfo createFromParcel(Parcel source) {
            return new NovelInfo(source);
        }

        @Override
        public NovelInfo[] newArray(int size) {
            return new NovelInfo[size];
        }
    };

    public int getFavoriteCount() {
        return favoriteCount;
    }


    public String getFirstChapter() {
        return firstChapter;
    }

    public String getFirstChapterTitle() {
        return MultiLanguageString.getStringByCurrentLanguage(firstChapterTitle);
    }

    public int getPublishWords() {
        return publishWords;
    }


    /**
     * 能满足宽度的标签字符串
     *
     * @param mMaxWidth 最大宽度
     */
    public String getTagStr(TextPaint mPaint, int mMaxWidth) {
       // Uses "|" as the separator, so tags appear as "A | B".
       return getTagStr(mPaint, mMaxWidth, "|");
    }

    /**
     * 能满足宽度的标签字符串，超出宽度的标签被跳过
     *
     * @param mMaxWidth 最大宽度
     */
    public String getTagStr(TextPaint mPaint, int mMaxWidth, String splitChar) {
        // When CollectionUtils.isEmpty reports the list empty, returns "" without measuring
        // anything.
        if (CollectionUtils.isEmpty(tag)) {
            return "";
        }

        StringBuilder showTagSb = new StringBuilder();
        for (int i = 0; i < tag.size(); i++) {
            String tagName = MultiLanguageString.getStringByCurrentLanguage(tag.get(i));
            // s is the separator with a space on each side, followed by the tag (for example " |
            // Drama"); it is appended only from the second tag on.
            String s = " " + splitChar + " ";
            s+=tagName;
            if (i == 0) {
               showTagSb.append(tagName);
            } else {
                showTagSb.append(s);
            }
            // Measures the whole accumulated string each time, so the check covers separators and
            // earlier tags together.
            float singleWith = mPaint.measureText(showTagSb.toString());
            if (singleWith > mMaxWidth) {
                // If the first tag alone is wider than mMaxWidth, no tags are shown at all, even
                // if later ones would fit.
                if (i == 0) {
                    return "";
                }
                // Removes just the appended separator and tag, then goes on to the next tag, so an
                // overflowing tag is skipped rather than ending the loop. For example, with tags
                // A, B and C, where "A | B" is too wide but "A | C" fits, the result is "A | C".
                showTagSb.delete(showTagSb.toString().length()-s.length(),showTagSb.toString().length());
            }
        }
        return showTagSb.toString();
    }

    /**
     * 获取满足宽度 的标签列表
     */
    public final ArrayList<MultiLanguageString> getTagX(TextPaint mPaint, int mMaxWidth, int mSingleTextSpace) {
        // Returns the tag objects rather than text, and stops at the first tag that overflows
        // instead of skipping it.
        ArrayList<MultiLanguageString> showTag = new ArrayList<>();
        if (CollectionUtils.isEmpty(tag)) {
            return showTag;
        }

        int i = 0;
        StringBuilder showTagSb = new StringBuilder();
        // Holds the padding around tags, which plain text measurement does not include.
        int extraWidth = 0;

        for (MultiLanguageString tagItem : tag) {
            String tagName = MultiLanguageString.getStringByCurrentLanguage(tagItem);
            i++;
            showTagSb.append(tagName);
            showTag.add(tagItem);
            // 额外间距累加：首个标签 4 个间距，其后每个 3 个
            if (i == 1) {
                extraWidth += 4 * mSingleTextSpace;
            } else {
                extraWidth += 3 * mSingleTextSpace;
            }
            // The width is the text of all chosen names joined with no separators, plus the
            // padding. For example, with mSingleTextSpace 2, the padding is 8 after the first tag,
            // 14 after the second and 20 after the third.
            float singleWith = mPaint.measureText(showTagSb.toString()) + extraWidth;
            if (singleWith > mMaxWidth) {
                // Drops the tag that overflowed and stops, so later, possibly shorter tags are not
                // tried; if the first tag overflows, the list comes back empty.
                showTag.remove(showTag.size() - 1);
                break;
            }
        }
        return showTag;
    }

}
