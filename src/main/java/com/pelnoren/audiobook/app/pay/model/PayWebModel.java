/*
 * Builds the local payment page URL from the launching Intent and supplies what that page and its
 * presenter need. buildWebUrl reads the product (gold, VIP or gift), refund data, currency and
 * method list from the extras, and packs the product as encoded JSON into a parameters query
 * value. It then appends the token, language, channel, environment, device region and vendor
 * channel list before passing the full asset URL to the callback. Request headers are cached and
 * adjusted for the saved pay method. Google payment results go into a second map that
 * getPartyAnalyticsTrackProperties merges with the base map.
 */
package com.pelnoren.audiobook.app.pay.model;

import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.audiobook.app.area.CountryCallingCodesEntity;
import com.pelnoren.audiobook.app.area.RegionCodesGenerator;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.pay.PayMethod;
import com.pelnoren.audiobook.app.pay.contract.WebPayContract;
import com.pelnoren.audiobook.app.tools.lang.LangManager;
import com.pelnoren.audiobook.app.utils.Base64Utils;
import com.pelnoren.audiobook.model.GiftBagInfo;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.model.VipOption;
import com.pelnoren.chunk.model.user.shop.RefundWebEntity;
import com.pelnoren.http.HttpClientEx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 网页模型
 */
public class PayWebModel extends AbsJsBridgeWebModel implements WebPayContract.IModel {

    /**
     * Asset page prefix to which buildWebUrl's query string is appended.
     */
    private final String basePay;
    /**
     * Holds the query string only, without the asset prefix; payUrl() prepends a prefix that
     * carries state=1.
     */
    private String payUrl;
    private PayMethod mPayMethod;
    private Map<String, String> mHeaders;
    private PayInfo goldenInfo;
    private VipOption vipOption;
    private GiftBagInfo giftBagInfo;
    private String payType;
    private RefundWebEntity refundWebEntity;
    /**
     * Read from the extras; payMethodList is later sent as the platform parameter.
     */
    private int currency;
    private String payMethodList;
    /**
     * Google payment analytics, kept apart from the base map so that a later URL build, which
     * replaces the base map, does not discard them.
     */
    Map<String, Object> payPartyAnalyticsMap;
    public PayWebModel() {
        basePay = "file:///android_asset/dist/index.html?";
    }

    @Override
    public void savePayType(PayMethod method) {
        mPayMethod = method;
    }

    @Override
    public PayInfo provideGoldDInfo() {
        return goldenInfo;
    }

    @Override
    public VipOption provideVipInfo() {
        return vipOption;
    }

    @Override
    public GiftBagInfo provideGiftInfo() {
        return giftBagInfo;
    }

    @Override
    public Map<String, String> provideHeaders(String url) {
        // Common headers are fetched once and reused for later URLs.
        if (mHeaders == null) {
            mHeaders = HttpClientEx.get().commonHeaders();
        }
        // For WXPay a copy gets an extra referer header, so the cached map stays unchanged for
        // other methods.
        if (mPayMethod == PayMethod.WXPay) {
            Map<String,String> headers = new HashMap<>();
            if (this.mHeaders != null && this.mHeaders.size() > 0) {
                headers.putAll(this.mHeaders);
            }
            headers.put("referer","https://h5.payment.example");
            return headers;
        }
        return mHeaders;
    }

    @Override
    public void buildWebUrl(Intent intent) {
        // With no Intent, nothing is built and no callback fires.
        if(intent == null) {
            return;
        }
        Bundle extra = intent.getExtras();
        // Missing extras leave the fields from any earlier call in place.
        if (extra != null) {
            payType = extra.getString("pay_type");
            refundWebEntity = extra.getParcelable("refund_info");
            goldenInfo = extra.getParcelable("book_golden");
            vipOption = extra.getParcelable("book_vip");
            giftBagInfo = extra.getParcelable("book_gift");
            currency = extra.getInt("currency_symbol");
            payMethodList = extra.getString("pay_method_list");
        }

        StringBuilder url = new StringBuilder("parameters=");
        String token = UserToken.get();
        try {
            // A null payType, the refund type or an unknown type leaves parameters= empty.
            if (null != payType) {
                switch (payType) {
                    case "pay_type_golden":
                        // Without the matching product the method returns before the callback, so
                        // the view never gets a URL.
                        if(goldenInfo == null) {
                            return;
                        }
                        JSONObject goldenObject = new JSONObject();
                        JSONArray goldenArray = new JSONArray();
                        JSONObject trade1 = new JSONObject();
                        trade1.put("productId", goldenInfo.getProductId());
                        trade1.put("quantity", "1");
                        trade1.put("originalAmount", goldenInfo.getOriginalAmount());
                        trade1.put("amount", goldenInfo.getAmount());
                        goldenArray.put(trade1);
                        // trades is stored as the JSON array's string form, so the page receives a
                        // nested JSON string rather than an array.
                        goldenObject.put("trades", goldenArray.toString());
                        goldenObject.put("systemLang", LangManager.instance().getSysLangType().getCode());
                        goldenObject.put("amount", goldenInfo.getAmount());
                        url.append(Base64Utils.encode(goldenObject.toString()));
                        break;
                    case "pay_type_vip":
                        if(vipOption == null) {
                            return;
                        }
                        JSONObject vipObject = new JSONObject();
                        JSONArray array = new JSONArray();
                        JSONObject trade = new JSONObject();
                        trade.put("productId", vipOption.getProductId());
                        trade.put("quantity", "1");
                        trade.put("originalAmount", vipOption.getOriginalAmount());
                        trade.put("amount", vipOption.getAmount());
                        array.put(trade);
                        vipObject.put("trades", array.toString());
                        vipObject.put("systemLang", LangManager.instance().getSysLangType().getCode());
                        vipObject.put("amount", vipOption.getAmount());
                        url.append(Base64Utils.encode(vipObject.toString()));
                        break;
                    // Gift trades carry the gift bag id, and neither the trade nor the object
                    // carries an amount.
                    case "pay_type_gift":
                        if(giftBagInfo == null) {
                            return;
                        }
                        JSONObject giftObject = new JSONObject();
                        JSONArray giftArray = new JSONArray();
                        JSONObject giftTrade =  new JSONObject();
                        giftTrade.put("productId", giftBagInfo.getProductId());
                        giftTrade.put("giftBagId", giftBagInfo.getGiftBagId());
                        giftTrade.put("quantity", "1");
                        giftArray.put(giftTrade);
                        giftObject.put("trades", giftArray.toString());
                        giftObject.put("systemLang", LangManager.instance().getSysLangType().getCode());
                        url.append(Base64Utils.encode(giftObject.toString()));
                        break;
                    case "pay_type_refund":

                    break;
                }
            }
        } catch (Exception ignored) {
        }

        // A failure in the JSON block is swallowed before anything is appended, leaving
        // parameters= empty while the rest of the query is still built.
        url.append("&token=");
        url.append(Base64Utils.encode(token));

        url.append("&language=");
        url.append(LangManager.instance().getCurrentLangType().getCodeNum());

        url.append("&app-channel=");
        url.append(Base64Utils.encode(AppConfig.appChannel()));

        url.append("&publish=");
        url.append(AppConfig.isOnline() ? "1" : "0");

        url.append("&host=");
        url.append(Base64Utils.encode("https://api.reader.example"));

        url.append("&package=");
        url.append(Base64Utils.encode("com.lincoln.noveller"));

        url.append("&mcc=");
        url.append(Base64Utils.encode(DeviceConfig.getDeviceMCC()));

        url.append("&region=");
        // When the device ICC matches no region, the region value is left empty.
        CountryCallingCodesEntity region = new RegionCodesGenerator().findCountryCallingCodeByDeviceICC(DeviceConfig.getDeviceICC());
        if (null != region) {
            url.append(Base64Utils.encode(region.brevityCode));
        } else {
            url.append("");
        }

        url.append("&payerMaxBarcodeChannels=");

        StringBuilder builder = new StringBuilder();
        // Each vendor is appended with a trailing ',' separator. For vendors a and b the builder
        // holds ['a','b',', and deleting the last three characters before appending '] gives
        // ['a','b'].
        builder.append("['");
        String[] params = intent.getStringArrayExtra("currency_pay_vendors_2");
        if (null != params) {
            for (String string : params) {
                builder.append(string).append("','");
            }
            final int builderLength = builder.length();
            // An empty array leaves only [' (length 2), so nothing is deleted and the result is
            // [''], the same as when the extra is missing.
            if (builderLength > 2) {
                builder.delete(builderLength - 3, builderLength);
            }
        }
        builder.append("']");

        url.append(Base64Utils.encode(builder.toString()));
        url.append("&platform=");
        url.append(Base64Utils.encode(payMethodList));
        payUrl = url.toString();
        // The callback gets the asset prefix plus the query, while payUrl keeps only the query.
        final String newPayUrl = basePay + payUrl;
        callbackBuildUrlSucceed(newPayUrl);

    }

    @Override
    public String payType() {
        return payType;
    }

    @Override
    public PayMethod getPayMethod() {
        return mPayMethod;
    }

    @Override
    public RefundWebEntity provideRefundWebEntity() {
        return refundWebEntity;
    }

    @Override
    public String payUrl() {
        return  "file:///android_asset/dist/index.html?state=1&" + payUrl;
    }

    @Override
    public void setGooglePayResultForPartyAnalytics(boolean success, boolean isWebPay, String orderId, String transactionId, String payGoogleOriginalJson) {
        // Example: success=true, isWebPay=false, orderId null and transactionId t give type
        // google, success 1, isWebPay 0 and transactionId t; a null argument adds no key.
        HashMap<String, Object> baseMap = new HashMap<>(8);
        try {
            baseMap.put("type", "google");
            baseMap.put("success", success ? 1 : 0);
            baseMap.put("isWebPay", isWebPay ? 1 : 0);
            if (orderId != null) {
                baseMap.put("orderId", orderId);
            }
            if (transactionId != null) {
                baseMap.put("transactionId", transactionId);
            }
            if (payGoogleOriginalJson != null) {
                // Text that parses as JSON is stored as a JSONObject under original; anything else
                // is kept as the raw string under original2.
                JSONObject googleObject = null;
                try {
                    googleObject = new JSONObject(payGoogleOriginalJson);
                } catch (JSONException e) {

                }
                if (googleObject != null) {
                    baseMap.put("original", googleObject);
                } else {
                    baseMap.put("original2", payGoogleOriginalJson);
                }
            }
        } catch (Exception e) {
            // An Exception clears the pay map entirely, while any other Throwable stores what was
            // collected so far and is rethrown.
            payPartyAnalyticsMap = null;
            return;
        } catch (Throwable e) {
            payPartyAnalyticsMap = baseMap;
            throw e;
        }
        payPartyAnalyticsMap = baseMap;
    }

    @Override
    public Map<String, Object> getPartyAnalyticsTrackProperties() {
        Map<String, Object> finalMap = null;
        // Returns null when neither map exists. Otherwise it returns a new map in which pay
        // entries overwrite base entries with the same key, for example url from the base map plus
        // type and success from the pay map.
        if (partyAnalyticsMap != null || payPartyAnalyticsMap != null) {
            finalMap = new HashMap<>();
            try {
                if (partyAnalyticsMap != null) {
                    finalMap.putAll(partyAnalyticsMap);
                }
                if (payPartyAnalyticsMap != null) {
                    finalMap.putAll(payPartyAnalyticsMap);
                }
            } catch (Exception e) {

            }

        }
        return finalMap;
    }

}
