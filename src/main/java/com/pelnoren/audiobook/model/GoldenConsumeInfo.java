/*
 * Holds one transaction record from the server: a transaction ID, a description text, a creation
 * time and an amount. getText returns the description in the current language through
 * MultiLanguageString. The Parcel constructor reads the four fields in the same order that
 * writeToParcel writes them.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GoldenConsumeInfo implements Parcelable {

    private int transactionID;
    private MultiLanguageString text;
    /**
     * createTime and amount are longs read with optLong, so values beyond the int range are kept,
     * unlike transactionID, which is read with optInt.
     */
    private long createTime;
    private long amount;

    /**
     * A null object leaves every number at 0 and text null. Missing keys also read as 0, and a
     * missing text is built from an empty string.
     */
    public  GoldenConsumeInfo(JSONObject object){
        if(object != null){
            transactionID = object.optInt("transactionID");
            text = MultiLanguageString.buildMultiLanguageByString(object.optString("text"));
            createTime = object.optLong("createTime");
            amount = object.optLong("amount");
        }
    }

    public int getTransactionID() {
        return transactionID;
    }

    public String getText() {
        return MultiLanguageString.getStringByCurrentLanguage(text);
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getAmount() {
        return amount;
    }

    protected GoldenConsumeInfo(Parcel in) {
        transactionID = in.readInt();
        text = in.readParcelable(MultiLanguageString.class.getClassLoader());
        createTime = in.readLong();
        amount = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(transactionID);
        dest.writeParcelable(text, flags);
        dest.writeLong(createTime);
        dest.writeLong(amount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoldenConsumeInfo> CREATOR = new Creator<GoldenConsumeInfo>() {
        @Override
        public GoldenConsumeInfo createFromParcel(Parcel in) {
            return new GoldenConsumeInfo(in);
        }

        @Override
        public GoldenConsumeInfo[] newArray(int size) {
            return new GoldenConsumeInfo[size];
        }
    };
}
