/*
 * A coin or subscription item parsed from one entry of the payment item list. It also implements
 * Parcelable so it can be passed between Android components. The currency is not read from the
 * JSON; the caller supplies it as a Currency constant, and getCurrency turns that constant into
 * the code the server expects. Fields are final and set either from JSON or from a Parcel.
 */
package com.pelnoren.audiobook.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.pay.entity.WebPayExtendEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.json.JSONObject;

/**
 * <p>支付项数据</p>
 */
public class PayInfo extends WebPayExtendEntity implements Parcelable {
    private final String productId;
    private final MultiLanguageString name;
    /**
     * optLong gives 0 when a price key is missing; the unit is whatever the server sends.
     */
    private final long originalAmount;
    private final long amount;
    /**
     * 是否为订阅
     */
    private final int isSubscribe;
    /**
     * Supplied by the caller, not read from the item JSON, so every item in one list shares the
     * requested currency.
     */
    private final int currency;

    PayInfo(@CurrencyDef int currency, JSONObject jsonObject) {
        this.currency = currency;
        productId = jsonObject.optString("productID");
        // The raw name string is parsed once here; getName resolves it to the current language on
        // each call.
        name = MultiLanguageString.buildMultiLanguageByString(jsonObject.optString("name"));
        originalAmount = jsonObject.optLong("originalAmount");
        amount = jsonObject.optLong("amount");
        isSubscribe = jsonObject.optInt("isSubscribe");
    }

    /**
     * 获取支付项商品id
     *
     * @return
     */
    public String getProductId() {
        return productId;
    }

    /**
     * 获取支付项商品名称
     *
     * @return
     */
    public String getName() {
        return MultiLanguageString.getStringByCurrentLanguage(name);
    }


    /**
     * 获取商品原价格
     *
     * @return
     */
    public long getOriginalAmount() {
        return originalAmount;
    }

    /**
     * 获取商品现价格
     *
     * @return
     */
    public long getAmount() {
        return amount;
    }

    /**
     * 获取货币类型
     *
     * @return
     */
    public int getCurrency() {
        return currency;
    }

    public boolean hasSubscribe() {
        // Only the value 1 counts as a subscription; 0, a missing key or any other value give
        // false.
        return isSubscribe == 1;
    }

    @Override
    public boolean assertSelfNonNull() {
        // requestPayment refuses to create an order when this returns false, so an item without a
        // product id can never be ordered.
        return !TextUtils.isEmpty(productId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field, or
        // values land in the wrong fields.
        dest.writeInt(this.currency);
        dest.writeString(this.productId);
        dest.writeParcelable(this.name, flags);
        dest.writeLong(this.originalAmount);
        dest.writeLong(this.amount);
        dest.writeInt(this.isSubscribe);
    }

    protected PayInfo(Parcel in) {
        this.currency = in.readInt();
        this.productId = in.readString();
        this.name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.originalAmount = in.readLong();
        this.amount = in.readLong();
        this.isSubscribe = in.readInt();
    }

    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel source) {
            return new PayInfo(source);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };

    public static String getCurrency(@CurrencyDef int currencyDef) {
        String currency;
        switch (currencyDef) {
            case Currency.CNY:
                currency = "CNY";
                break;
            case Currency.TWD:
                currency = "TWD";
                break;
            // Covers USD and any unknown value; for example both getCurrency(3) and getCurrency(0)
            // return "USD".
            default: {
                currency = "USD";
                break;
            }
        }
        return currency;
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface CurrencyDef {
    }

    public interface Currency {
        int CNY = 1;
        int TWD = 2;
        int USD = 3;
    }
}
