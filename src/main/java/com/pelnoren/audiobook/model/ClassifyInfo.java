/*
 * Represents one classification within a category, with an id, a multilingual name, a cover
 * picture and a selected flag. Entries normally come from JSON, where the id is read from the key
 * classifyID and the cover from picture. buildClassifyALL instead makes an entry with id 0 whose
 * name comes from the string resource classify_filter_all. The selected flag is not read from
 * JSON, but it is carried through Parcels.
 */
package com.pelnoren.audiobook.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.audiobook.R;

import org.json.JSONObject;

/**
 * 功能描述: 分类
 */

public class ClassifyInfo implements Parcelable {
    private int category;
    private int classifyId;
    private MultiLanguageString classifyName;
    private String cover;
    private boolean selected;

    /**
     * The JSON keys differ from the field names: classifyID and picture. A null object leaves
     * every field at its default, including a null classifyName, and selected always starts false.
     */
    public ClassifyInfo(JSONObject object) {
        if (object != null) {
            this.category = object.optInt("category");
            this.classifyId = object.optInt("classifyID");
            this.cover = object.optString("picture");
            this.classifyName = MultiLanguageString.buildMultiLanguageByString(object.optString("name"));
        }
    }

    /**
     * Needs a Context only to load the label. The result has category 0, id 0 and an empty cover,
     * and its name is wrapped by MultiLanguageString the same way a JSON name is.
     */
    public static ClassifyInfo buildClassifyALL(Context context){
        return new ClassifyInfo(0,context.getString(R.string.classify_filter_all));
    }

    private ClassifyInfo(int id,String name){
        this.classifyId = id;
        this.cover = "";
        this.classifyName = MultiLanguageString.buildMultiLanguageByString(name);
    }

    public int getClassifyId() {
        return classifyId;
    }

    public int getCategory() {
        return category;
    }

    public String getClassifyName() {
        return MultiLanguageString.getStringByCurrentLanguage(classifyName);
    }

    public MultiLanguageString getClassifyNameLanguage() {
        return classifyName;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getCover() {
        return cover;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order category, classifyId, cover, classifyName, selected must match the Parcel
     * constructor; selected is written as byte 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.category);
        dest.writeInt(this.classifyId);
        dest.writeString(this.cover);
        dest.writeParcelable(this.classifyName, flags);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected ClassifyInfo(Parcel in) {
        this.category = in.readInt();
        this.classifyId = in.readInt();
        this.cover = in.readString();
        this.classifyName = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ClassifyInfo> CREATOR = new Parcelable.Creator<ClassifyInfo>() {
        @Override
        public ClassifyInfo createFromParcel(Parcel source) {
            return new ClassifyInfo(source);
        }

        @Override
        public ClassifyInfo[] newArray(int size) {
            return new ClassifyInfo[size];
        }
    };
}
