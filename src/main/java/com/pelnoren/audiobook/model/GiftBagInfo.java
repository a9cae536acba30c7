/*
 * Describes a gift bag offer: display texts, an image, an expiry time, an integer price and the
 * product ID it is tied to. An instance is built either from a server JSON object through initSelf
 * or from a Parcel. Each text is stored as a MultiLanguageString, and its getter returns the
 * variant for the current language. assertSelfNonNull is the IEntity validity check and looks only
 * at productId. The currency is set to 2 by JSON parsing and can be replaced later with
 * setCurrency.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class GiftBagInfo implements IEntity , Parcelable {

    private boolean isShow;
    private String image;
    private MultiLanguageString timerText;
    private int expireTime;
    private MultiLanguageString contentText;
    private MultiLanguageString giftPriceText;
    /**
     * giftPrice is a plain integer, while originPrice is stored as language-dependent text like
     * the other labels.
     */
    private int giftPrice;
    private MultiLanguageString originPrice;
    private MultiLanguageString originPriceText;
    private MultiLanguageString btnText;
    private MultiLanguageString explainText;
    private String productId;
    private int giftBagId;
    private int mCurrency;

    /**
     * A null object skips initSelf, so every field stays at its default (false, null or 0). In
     * that case mCurrency is 0 rather than 2, and assertSelfNonNull returns false.
     */
    public GiftBagInfo(JSONObject obj){
        if(obj != null) {
            initSelf(obj);
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. giftPrice comes before
     * giftPriceText here, unlike in the field declarations, and both methods must keep the same
     * order or later values land in the wrong fields.
     */
    protected GiftBagInfo(Parcel in) {
        isShow = in.readByte() != 0;
        image = in.readString();
        // Each MultiLanguageString is read with its own class's loader so the Parcel can recreate
        // the nested Parcelable.
        timerText = in.readParcelable(MultiLanguageString.class.getClassLoader());
        expireTime = in.readInt();
        contentText = in.readParcelable(MultiLanguageString.class.getClassLoader());
        giftPrice = in.readInt();
        giftPriceText = in.readParcelable(MultiLanguageString.class.getClassLoader());
        originPrice = in.readParcelable(MultiLanguageString.class.getClassLoader());
        originPriceText = in.readParcelable(MultiLanguageString.class.getClassLoader());
        btnText = in.readParcelable(MultiLanguageString.class.getClassLoader());
        explainText = in.readParcelable(MultiLanguageString.class.getClassLoader());
        productId = in.readString();
        giftBagId = in.readInt();
        mCurrency = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isShow ? 1 : 0));
        dest.writeString(image);
        dest.writeParcelable(timerText, flags);
        dest.writeInt(expireTime);
        dest.writeParcelable(contentText, flags);
        dest.writeInt(giftPrice);
        dest.writeParcelable(giftPriceText, flags);
        dest.writeParcelable(originPrice, flags);
        dest.writeParcelable(originPriceText, flags);
        dest.writeParcelable(btnText, flags);
        dest.writeParcelable(explainText, flags);
        dest.writeString(productId);
        dest.writeInt(giftBagId);
        dest.writeInt(mCurrency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isShow() {
        return isShow;
    }

    public String getTimerText() {
        return MultiLanguageString.getStringByCurrentLanguage(timerText);
    }

    public int getExpireTime() {
        return expireTime;
    }

    public String getContentText() {
        return MultiLanguageString.getStringByCurrentLanguage(contentText);
    }

    public String getGiftPriceText() {
        return MultiLanguageString.getStringByCurrentLanguage(giftPriceText);
    }

    public String getOriginPrice() {
        return MultiLanguageString.getStringByCurrentLanguage(originPrice);
    }

    public String getOriginPriceText() {
        return MultiLanguageString.getStringByCurrentLanguage(originPriceText);
    }

    public String getBtnText() {
        return MultiLanguageString.getStringByCurrentLanguage(btnText);
    }

    public String getExplainText() {
        return MultiLanguageString.getStringByCurrentLanguage(explainText);
    }

    public String getProductId() {
        return productId;
    }

    public int getGiftBagId() {
        return giftBagId;
    }

    public String getImage() {
        return image;
    }

    /**
     * Missing keys become 0, false or an empty string through the opt methods, and in that case
     * each text field is built from an empty string.
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        giftBagId = jsonObject.optInt("giftBagId");
        isShow = jsonObject.optBoolean("isShow");
        image = jsonObject.optString("image");
        expireTime = jsonObject.optInt("expireTime");
        giftPrice = jsonObject.optInt("giftPrice");
        productId = jsonObject.optString("productId");
        timerText = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("timerText"));
        contentText = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("contentText"));
        giftPriceText = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("giftPriceText"));
        originPrice = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("originPrice"));
        originPriceText = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("originPriceText"));
        btnText = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("btnText"));
        explainText = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("explainText"));
        // Every JSON parse sets mCurrency to 2, so running initSelf again overwrites any value
        // given earlier through setCurrency.
        mCurrency = 2;
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing or empty productId gives false; any non-empty productId gives true.
        return !TextUtils.isEmpty(productId);
    }

    /**
     * The new value replaces the one set by initSelf and is written to the Parcel along with the
     * other fields.
     */
    public void setCurrency(int currency){
        mCurrency = currency;
    }

    public int getCurrency(){
        return mCurrency;
    }

    public int getGiftPrice() {
        return giftPrice;
    }

    public static final Creator<GiftBagInfo> CREATOR = new Creator<GiftBagInfo>() {
        @Override
        public GiftBagInfo createFromParcel(Parcel in) {
            return new GiftBagInfo(in);
        }

        @Override
        public GiftBagInfo[] newArray(int size) {
            return new GiftBagInfo[size];
        }
    };
}
