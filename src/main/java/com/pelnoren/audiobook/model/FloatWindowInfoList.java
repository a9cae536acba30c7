package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One page of the floating promo window. type 0 is the flash gift bag (link is Base64 of JSON
 * with a "data" object); any other type opens link as a web page. icon is the image URL.
 */
public class FloatWindowInfoList implements Parcelable {

    private int id;
    private int type;
    private String link;
    private String icon;

    public FloatWindowInfoList(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = jsonObject.optInt("id");
            this.type = jsonObject.optInt("type");
            this.link = jsonObject.optString("link");
            this.icon = jsonObject.optString("icon");
        }
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

    protected FloatWindowInfoList(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        link = in.readString();
        icon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(link);
        dest.writeString(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FloatWindowInfoList> CREATOR = new Creator<FloatWindowInfoList>() {
        @Override
        public FloatWindowInfoList createFromParcel(Parcel in) {
            return new FloatWindowInfoList(in);
        }

        @Override
        public FloatWindowInfoList[] newArray(int size) {
            return new FloatWindowInfoList[size];
        }
    };
}
