/*
 * Holds one banner entry, made of an id, an image and a link, parsed from JSON or restored from a
 * Parcel. When a JSON key is missing, id stays 0 and the strings come back empty through optInt
 * and optString. Only id, image and link are parcelled.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 功能描述: banner数据类
 */

public class BannerListInfo implements Parcelable {
    private int id;
    private String image;
    private String link;

    /**
     * Only this initializer assigns the field, so it is 0 for every instance, including ones
     * restored from a Parcel.
     */
    private int defaultResId = 0;

    public BannerListInfo() {
    }

    /**
     * A null object leaves id at 0 and both strings null, unlike a missing key, which yields an
     * empty string.
     */
    public BannerListInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optInt("id");
            this.image = jsonObject.optString("image");
            this.link = jsonObject.optString("link");
        }
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.image);
        dest.writeString(this.link);
    }

    protected BannerListInfo(Parcel in) {
        this.id = in.readInt();
        this.image = in.readString();
        this.link = in.readString();
    }

    public static final Parcelable.Creator<BannerListInfo> CREATOR = new Parcelable.Creator<BannerListInfo>() {
        @Override
        public BannerListInfo createFromParcel(Parcel source) {
            return new BannerListInfo(source);
        }

        @Override
        public BannerListInfo[] newArray(int size) {
            return new BannerListInfo[size];
        }
    };

    public int getDefaultResId() {
        return defaultResId;
    }

    /**
     * True when defaultResId is 0; since nothing here sets another value, this returns true for
     * every instance.
     */
    public boolean isDefaultResId() {
        return defaultResId == 0;
    }
}
