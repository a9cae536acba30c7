/*
 * Carries the card payment form's values from the server's JSON to the screen that posts them, and
 * travels in an Intent as a Parcelable. The JSON constructor reads the fields; the Parcel
 * constructor and writeToParcel move the same five strings.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Card payment form (PAYMENT_H5 "creditCardParameter"): WebViewActivity posts MerchantID,
 * TradeInfo, TradeSha and Version to url. The JSON keys are the form's field names.
 */
public class PayEntity implements Parcelable {

    private String url;
    private String merchantID;
    private String tradeInfo;
    private String tradeSha;
    private String version;

    public PayEntity(JSONObject creditCardParameter) {
        // With a null object every field stays null; a missing key gives an empty string through
        // optString instead.
        if (creditCardParameter != null) {
            url = creditCardParameter.optString("url");
            merchantID = creditCardParameter.optString("MerchantID");
            tradeInfo = creditCardParameter.optString("TradeInfo");
            tradeSha = creditCardParameter.optString("TradeSha");
            version = creditCardParameter.optString("Version");
        }
    }

    public String getUrl() {
        return url;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public String getTradeInfo() {
        return tradeInfo;
    }

    public String getTradeSha() {
        return tradeSha;
    }

    public String getVersion() {
        return version;
    }

    protected PayEntity(Parcel in) {
        // Reads in the same order that writeToParcel writes; changing one order without the other
        // mixes up the fields.
        url = in.readString();
        merchantID = in.readString();
        tradeInfo = in.readString();
        tradeSha = in.readString();
        version = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(merchantID);
        dest.writeString(tradeInfo);
        dest.writeString(tradeSha);
        dest.writeString(version);
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so no special content flags.
        return 0;
    }

    public static final Creator<PayEntity> CREATOR = new Creator<PayEntity>() {
        @Override
        public PayEntity createFromParcel(Parcel in) {
            return new PayEntity(in);
        }

        @Override
        public PayEntity[] newArray(int size) {
            return new PayEntity[size];
        }
    };
}
