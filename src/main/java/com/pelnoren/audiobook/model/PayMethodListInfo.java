/*
 * A payment method entry (id, pay type, vendor) parsed from JSON and made Parcelable so it can be
 * passed between Android components.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 支付方式类
 */
public class PayMethodListInfo implements Parcelable {

    private int id;
    private String payType;
    private String vendor;

    public PayMethodListInfo(JSONObject jsonObject) {
        // A null object leaves id 0 and both strings null, while a missing key gives 0 or ""
        // through the opt methods.
        if (jsonObject == null) {
            return;
        }
        id = jsonObject.optInt("id");
        payType = jsonObject.optString("payType");
        vendor = jsonObject.optString("vendor");
    }

    public int getId() {
        return id;
    }

    public String getPayType() {
        return payType;
    }

    public String getVendor() {
        return vendor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.payType);
        dest.writeString(this.vendor);
    }

    protected PayMethodListInfo(Parcel in) {
        this.id = in.readInt();
        this.payType = in.readString();
        this.vendor = in.readString();
    }

    public static final Creator<PayMethodListInfo> CREATOR = new Creator<PayMethodListInfo>() {
        @Override
        public PayMethodListInfo createFromParcel(Parcel source) {
            return new PayMethodListInfo(source);
        }

        @Override
        public PayMethodListInfo[] newArray(int size) {
            return new PayMethodListInfo[size];
        }
    };
}
