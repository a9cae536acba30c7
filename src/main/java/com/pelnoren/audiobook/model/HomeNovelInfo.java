package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONObject;

/**
 * 首页推荐-不同的样式
 */
public class HomeNovelInfo extends NovelInfo {

    private int itemType;
    private int span;
    private String cover;
    private MultiLanguageString description;
    private int recommendId;
    private int from;
    private List<HomeNovelInfo> extendsList;

    /**
     * empty init
     */
    public HomeNovelInfo(){}

    /**
     * 构造器
     */
    public HomeNovelInfo(JSONObject jsonObject) {
        super(jsonObject);
        // Read after the parent constructor has taken its values from the same JSON; cover goes
        // into this class's own field, which the overriding getter and setter use.
        cover = jsonObject.optString("cover");
        description = buildMultiLanguageString(jsonObject.optString("description"));
    }


    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(int recommendId) {
        this.recommendId = recommendId;
    }

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        // Returns the text resolved by MultiLanguageString for the current language rather than
        // the stored object.
        return MultiLanguageString.getStringByCurrentLanguage(description);
    }

    public void setDescription(MultiLanguageString description) {
        this.description = description;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    /**
     * Among rows HomeInfo builds, only bundled rows get a list here; every other row keeps null.
     */
    public List<HomeNovelInfo> getExtendsList() {
        return extendsList;
    }

    public void setExtendsList(List<HomeNovelInfo> extendsList) {
        this.extendsList = extendsList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read values in exactly this order: parent data, then
        // itemType, span, cover, description, recommendId, from.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.itemType);
        dest.writeInt(this.span);
        dest.writeString(this.cover);
        dest.writeParcelable(this.description, flags);
        dest.writeInt(this.recommendId);
        dest.writeInt(this.from);
    }

    protected HomeNovelInfo(Parcel in) {
        super(in);
        this.itemType = in.readInt();
        this.span = in.readInt();
        this.cover = in.readString();
        this.description = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.recommendId = in.readInt();
        this.from = in.readInt();
    }

    public static final Parcelable.Creator<HomeNovelInfo> CREATOR = new Parcelable.Creator<HomeNovelInfo>() {
        @Override
        public HomeNovelInfo createFromParcel(Parcel source) {
            return new HomeNovelInfo(source);
        }

        @Override
        public HomeNovelInfo[] newArray(int size) {
            return new HomeNovelInfo[size];
        }
    };
}
