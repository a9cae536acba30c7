/*
 * Extends PayInfo with three plan fields: firstAmount, a msg built through MultiLanguageString,
 * and a type. Construction from JSON runs the PayInfo constructor first. Parceling lets PayInfo
 * write its own fields before these three are appended, and reading unpacks them in the same
 * layered order.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VipOption extends PayInfo {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor calls super(in) before reading firstAmount, msg and type. These
        // three writes must therefore stay after super.writeToParcel and keep this order.
        super.writeToParcel(dest, flags);
        dest.writeLong(firstAmount);
        dest.writeParcelable(msg, flags);
        dest.writeInt(type);
    }



    private long firstAmount;
    private MultiLanguageString msg;
    private int type;

    public VipOption(int currency, JSONObject jsonObject) {
        super(currency, jsonObject);
        // jsonObject is read directly here, so a null argument throws NullPointerException at the
        // latest on this line.
        firstAmount = jsonObject.optLong("firstAmount");
        msg = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("msg"));
        type = jsonObject.optInt("type");
    }


    public long getFirstAmount() {
        return firstAmount;
    }

    public String getMsg() {
        return MultiLanguageString.getStringByCurrentLanguage(msg);
    }

    public int getType() {
        return type;
    }

    public static final Parcelable.Creator<VipOption> CREATOR = new Parcelable.Creator<VipOption>() {
        @Override
        public VipOption createFromParcel(Parcel source) {
            return new VipOption(source);
        }

        @Override
        public VipOption[] newArray(int size) {
            return new VipOption[size];
        }
    };

    protected VipOption(Parcel in) {
        super(in);
        firstAmount = in.readLong();
        // readParcelable is given MultiLanguageString's class loader so it can find that class
        // when rebuilding msg.
        msg = in.readParcelable(MultiLanguageString.class.getClassLoader());
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
