/*
 * Wraps the payment server calls for coin items, VIP options, orders, store receipts, web card
 * payments, payment status, vendor lists and the subscription check. Each method builds a string
 * parameter map, sends it with HttpRequestBuilder (OwnRequest for the store receipt) and turns the
 * JSON reply into model objects for a caller-supplied listener declared at the end of the class.
 * The class keeps no state, so calls are independent and may run in any order. The types do chain,
 * though: PayInfo items returned by requestPaymentList are what requestPayment takes to open an
 * order. The transactionID from requstPaymentH5 is the kind of value paymentStatus is queried
 * with.
 */
package com.pelnoren.audiobook.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.http.OwnRequest;
import com.pelnoren.audiobook.app.http.request.HttpRequestBuilder;
import com.pelnoren.audiobook.model.pay.google5.AbstractPayEntity;
import com.pelnoren.http.httpenum.HttpCacheEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayData {
    /**
     * 支付—请求支付项数据
     *
     * @param context
     * @param currency
     * @param listener
     */
    public void requestPaymentList(Context context, @PayInfo.CurrencyDef final int currency, final IRequestPayDataListener listener) {
        HashMap<String, String> param = new HashMap<>();
        // The currency constant becomes a code through PayInfo.getCurrency, which sends "USD" for
        // any value other than CNY or TWD.
        param.put("currency", PayInfo.getCurrency(currency));
        new HttpRequestBuilder(context).interfaceName("/api/payment/v2/item/coin").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param).httpRequestSuccessListener(jsonObject -> {
            // A null reply fires neither listener method, so the caller gets no result in that
            // case.
            if (jsonObject != null) {
                JSONArray itemsJsonArray = jsonObject.optJSONArray("items");
                String serviceContact = jsonObject.optString("serviceContact");
                List<PayInfo> payInfos = new ArrayList<>();
                int arrayLength;
                // A missing or empty "items" array still reaches the listener, as an empty list;
                // serviceContact is "" when the key is absent.
                if (itemsJsonArray != null && (arrayLength = itemsJsonArray.length()) > 0) {
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject itemJsonObject = itemsJsonArray.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so the list can be
                        // shorter than the array.
                        if (itemJsonObject != null) {
                            payInfos.add(new PayInfo(currency, itemJsonObject));
                        }
                    }
                }
                if (listener != null) {
                    listener.onRequestPayDataSuccess(payInfos, serviceContact);
                }
            }
        }).httpRequestFailedListener((errno, errMsg) -> {
            if (listener != null) {
                listener.onRequestPayDataFailed(errno, errMsg);
            }
        }).build().execute();
    }


    /**
     * 金币购买-创建订单
     *
     * @param context
     * @param payInfo 支付项
     * @param payMethod       谷歌支付=1
     * @param requestOrderListener
     */
    public void requestPayment(Context context, final PayInfo payInfo, final @PayMethodDef int payMethod, IRequestPaymentOrderListener requestOrderListener) {
        // Returns without any listener call when context or payInfo is null or the product id is
        // empty, so the caller must not wait for a callback then.
        if (context == null || payInfo == null || !payInfo.assertSelfNonNull()) {
            return;
        }
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("currency", PayInfo.getCurrency(payInfo.getCurrency()));
        infoMap.put("productID", payInfo.getProductId());
        // Same path as requestPaymentList, but sent as POST with the chosen product id to open an
        // order, with no loading indicator and no toast.
        new HttpRequestBuilder(context).interfaceName("/api/payment/v2/item/coin")
                .httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(infoMap).isShowToast(false).httpRequestSuccessListener(jsonObject -> {
            String transactionId = jsonObject.optString("transactionID");
            JSONObject paymentParameterJson = jsonObject.optJSONObject("paymentParameter");
            // Both parts are required; for example a reply with "transactionID":"t1" but
            // "paymentParameter":{} goes to onPaymentFail.
            if (!TextUtils.isEmpty(transactionId) && paymentParameterJson != null && paymentParameterJson.length() != 0) {
                // payMethod is not sent to the server; it is handed back unchanged with the
                // product id for the caller to start the matching payment.
                requestOrderListener.onPaymentSuccess(payMethod, payInfo.getProductId(), transactionId, paymentParameterJson);
            } else {
                requestOrderListener.onPaymentFail();
            }
        }).httpRequestFailedListener((errno, errMsg) -> {
            if (requestOrderListener != null) {
                requestOrderListener.onPaymentFail();
            }
        }).build().execute();
    }

    /**
     * Sends the purchase data and signature held by payEntity to the server, adds vendor as "type"
     * only when it is non-empty, and reports success or failure to the listener. The reply body is
     * not read. The token varargs are optional, and only their first element is ever used.
     */
    public void onGooglePayCallback(Context context, String vendor, final AbstractPayEntity payEntity, final IPayCallbackListener listener, String... token) {
        HashMap<String, String> infoMap = new HashMap<>(3);
        infoMap.put("purchaseData", payEntity.getData());
        infoMap.put("signature", payEntity.getDataToken());
        if (!TextUtils.isEmpty(vendor)) {
            infoMap.put("type", vendor);
        }
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<JSONObject>() {
            @Override
            protected void onRequestSuccess(JSONObject jsonObject) {
                listener.onPayCallbackSuccess();
            }

            @Override
            protected void onRequestFailed(int errno, String errMsg) {
                listener.onPayCallbackFail();
            }

            @Override
            protected JSONObject onParseData(JSONObject netData) {
                return netData == null ? null : netData;
            }

        }).interfaceName("/api/payment/v2/receipt/google")
                .httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(infoMap).isShowToast(false).setIgnoreBlockingQueue(true);
        // Only a non-empty first token changes the request: it is set on the builder and local
        // caching is disabled. A call with no token passes an empty array, so the builder keeps
        // its defaults.
        if (token != null) {
            if (token.length > 0 && !TextUtils.isEmpty(token[0])) {
                builder.setToken(token[0]).localCache(HttpCacheEnum.DISABLE);
            }
        }
        builder.buildOwn().enqueue();
    }

    /**
     * 用户-消费记录(金币)列表
     *
     * @param context
     * @param count
     * @param offset
     * @param isShowLoading
     * @param listener
     */
    public void requestGoldenConsumeList(Context context, int count, int offset, boolean isShowLoading, final IRequestGoldenConsumeListListener listener) {
        HashMap<String, String> param = new HashMap<>();
        // Paging values are sent as decimal strings exactly as given; for example count 20 and
        // offset 40 asks for the third page of twenty.
        param.put("count", String.valueOf(count));
        param.put("offset", String.valueOf(offset));
        new HttpRequestBuilder(context).interfaceName("/api/user/coin/log").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param).httpRequestSuccessListener(jsonObject -> {
            if (jsonObject != null) {
                JSONArray logsJSONArray = jsonObject.optJSONArray("logs");
                List<GoldenConsumeInfo> consumeList = new ArrayList<>();
                if (logsJSONArray != null && logsJSONArray.length() > 0) {
                    for (int i = 0; i < logsJSONArray.length(); i++) {
                        // Entries are not filtered here, so the list always has one
                        // GoldenConsumeInfo per array entry.
                        GoldenConsumeInfo consumeInfo = new GoldenConsumeInfo(logsJSONArray.optJSONObject(i));
                        consumeList.add(consumeInfo);
                    }
                }
                if (listener != null) {
                    listener.onSuccess(consumeList);
                }
            }
        }).httpRequestFailedListener((errno, errMsg) -> {
            if (listener != null) {
                listener.onFailed(errno, errMsg);
            }
        }).build().execute();
    }

    /**
     * 支付-VIP类型选项
     */
    public void requestVipType(Context context, @PayInfo.CurrencyDef final int currency, final IVipCallbackListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("currency", PayInfo.getCurrency(currency));
        new HttpRequestBuilder(context).interfaceName("/api/payment/v2/item/vip").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param).httpRequestSuccessListener(jsonObject -> {
            if (jsonObject != null) {
                JSONArray itemsJsonArray = jsonObject.optJSONArray("items");
                // optInt gives 0 when "payMethod" is absent, and that 0 is passed on to the
                // listener.
                int payMethod = jsonObject.optInt("payMethod");
                List<VipOption> vipOptions = new ArrayList<>();
                int arrayLength;
                if (itemsJsonArray != null && (arrayLength = itemsJsonArray.length()) > 0) {
                    for (int i = 0; i < arrayLength; i++) {
                        JSONObject itemJsonObject = itemsJsonArray.optJSONObject(i);
                        if (itemJsonObject != null) {
                            vipOptions.add(new VipOption(currency, itemJsonObject));
                        }
                    }
                }
                if (listener != null) {
                    listener.onVipCallbackSuccess(vipOptions, payMethod);
                }
            }
        }).httpRequestFailedListener((errno, errMsg) -> {
            if (listener != null) {
                listener.onVipCallbackFail(errno, errMsg);
            }
        }).build().execute();
    }

    /**
     * 请求H5支付
     *
     * @param mContext
     * @param productID
     * @param iPaymentH5Listener
     */
    public void requstPaymentH5(Context mContext, String productID, final IPaymentH5Listener iPaymentH5Listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("productID", productID);
        // This call always uses the fixed "creditcard" vendor; only the product id varies.
        param.put("vendor", "creditcard");
        new HttpRequestBuilder(mContext).interfaceName("/api/payment/h5").httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param).httpRequestSuccessListener(jsonObject -> {
            if (jsonObject != null) {
                String transactionID = jsonObject.optString("transactionID");
                JSONObject creditCardParameter = jsonObject.optJSONObject("creditCardParameter");
                // Without a "creditCardParameter" object neither listener method fires.
                // transactionID is "" when the key is missing.
                if (creditCardParameter != null) {
                    PayEntity entity = new PayEntity(creditCardParameter);
                    if (iPaymentH5Listener != null) {
                        iPaymentH5Listener.onPaymentH5Success(entity, transactionID);
                    }
                }
            }
        }).httpRequestFailedListener((errno, errMsg) -> {
            if (iPaymentH5Listener != null) {
                iPaymentH5Listener.onPaymentH5Fail(errno, errMsg);
            }
        }).build().execute();
    }

    /**
     * 请求支付状态
     *
     * @param mContext
     * @param transactionID        transactionID
     * @param iPaymentStatusListener
     */
    public void paymentStatus(Context mContext, String transactionID, final IPaymentStatusListener iPaymentStatusListener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("transactionID", transactionID);
        new HttpRequestBuilder(mContext).interfaceName("/api/payment/status").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param).httpRequestSuccessListener(jsonObject -> {
            if (jsonObject != null) {
                // A missing "status" reads as 0; the status values are not interpreted here, only
                // passed on.
                int status = jsonObject.optInt("status");
                if (iPaymentStatusListener != null) {
                    iPaymentStatusListener.onPaymentStatusSuccess(status);
                }
            }
        }).httpRequestFailedListener((errno, errMsg) -> {
            if (iPaymentStatusListener != null) {
                iPaymentStatusListener.onPaymentStatusFail(errno, errMsg);
            }
        }).build().execute();
    }


    /**
     * 查询可用支付方式
     *
     * @param mContext
     * @param productID
     * @param payListListener
     */
    public void getPayList(Context mContext, String productID, final IPayListListener payListListener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("productID", productID);
        new HttpRequestBuilder(mContext).interfaceName("/api/payment/v2/vendorList").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param).httpRequestSuccessListener(jsonObject -> {
            if (jsonObject != null) {
                JSONArray payMethodArray = jsonObject.optJSONArray("payMethodList");

                // The vendor list reaches the listener as the raw JSON array text, for example
                // "[{...},{...}]", and the caller must parse it. If the array is missing, no
                // callback fires.
                if (payListListener != null && payMethodArray != null) {
                    String payMethodList = payMethodArray.toString();
                    if (!TextUtils.isEmpty(payMethodList)) {
                        payListListener.onPayListSuccess(payMethodList);
                    }
                }
            }
        }).httpRequestFailedListener((errno, errMsg) -> {
            if (payListListener != null) {
                payListListener.onPayListFail(errno, errMsg);
            }
        }).build().execute();
    }


    /**
     * 订阅事务
     *
     * @param context
     * @param listener
     */
    public void checkGoogleSubsTransactional(Context context, final ISubsTransactional listener) {
        // The result is true only when "isExp" is 1. Any other value, a missing key and a failed
        // request all give false, so the listener cannot tell an error apart from a false result.
        new HttpRequestBuilder(context).interfaceName("/api/payment/google/continue_sub").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSuccessListener(jsonObject -> listener.onResult(jsonObject.optInt("isExp", 0) == 1))
                .httpRequestFailedListener((errno, errMsg) -> listener.onResult(false)).build().execute();
    }

    /**
     * 订阅事务再次处理结果回调
     *
     * @param sub 结果码
     * @param ex  token
     */
    public void trackShowInAppMessagesResult(final Context context, final int sub, final String ex, final String msg) {
        // A null context sends nothing.
        if (context == null) {
            return;
        }
        // The result code is always sent. The success and failure handlers ignore the outcome, so
        // this is a one-way log call.
        HttpRequestBuilder httpBuild = new HttpRequestBuilder(context).param("code", String.valueOf(sub))
                .interfaceName("/api/payment/google/continue_sub_log").httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSuccessListener(jsonObject -> {
                    //Not handle
                }).httpRequestFailedListener((errno, errMsg) -> {
                    //Not handle
                });
        // token and msg are added only when non-null, so an empty string is still sent.
        if (ex != null) {
            httpBuild.param("token", ex);
        }
        if (msg != null) {
            httpBuild.param("msg", msg);
        }
        httpBuild.build().execute();

    }


    /**
     * GOOGLE (1) is the value callers pass as payMethod to requestPayment; it comes back unchanged
     * in onPaymentSuccess.
     */
    public interface PayMethod {
        /**
         * googleplay pay
         */
        int GOOGLE = 1;
    }

    /**
     * A marker for ints meant to come from PayMethod. It lists no allowed values, so nothing
     * checks the values it marks.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface PayMethodDef {
    }

    public interface IRequestPayDataListener {
        /**
         * 请求支付项数据
         */
        void onRequestPayDataSuccess(List<PayInfo> data, String serviceContact);

        void onRequestPayDataFailed(int errno, String errMsg);
    }

    /**
     * Called on success with the product id of the ordered PayInfo and the server's non-empty
     * paymentParameter object.
     */
    public interface IRequestPaymentOrderListener {
        /**
         * 创建订单成功
         *
         * @param payMethod
         * @param productID
         * @param transactionID
         * @param paymentParameter
         */
        void onPaymentSuccess(@PayMethodDef int payMethod, String productID, String transactionID, JSONObject paymentParameter);

        void onPaymentFail();
    }

    public interface IPayCallbackListener {
        void onPayCallbackSuccess();

        void onPayCallbackFail();
    }

    public interface IRequestGoldenConsumeListListener {
        /**
         * 请求消费记录(金币)列表
         *
         * @param goldenConsumeInfos
         */
        void onSuccess(List<GoldenConsumeInfo> goldenConsumeInfos);


        void onFailed(int errno, String errMsg);
    }


    public interface IVipCallbackListener {
        /**
         * 请求VIP类型选项列表成功
         *
         * @param vipOptions
         * @param payMethod
         */
        void onVipCallbackSuccess(List<VipOption> vipOptions, int payMethod);

        void onVipCallbackFail(int errno, String errMsg);
    }

    public interface IPaymentH5Listener {
        /**
         * 请求H5支付成功
         *
         * @param payEntity
         * @param transactionID
         */
        void onPaymentH5Success(PayEntity payEntity, String transactionID);

        void onPaymentH5Fail(int errno, String errMsg);
    }

    public interface IPaymentStatusListener {
        void onPaymentStatusSuccess(int status);

        void onPaymentStatusFail(int errno, String errMsg);
    }

    public interface IPayListListener {
        /**
         * 请求可用支付方式成功
         */
        void onPayListSuccess(String payMethodList);

        void onPayListFail(int errno, String errMsg);
    }

    /**
     * exp is true only when the server reported "isExp" as 1; failures report false.
     */
    public interface ISubsTransactional {
        /**
         * 订阅事务返回结果
         *
         * @param exp
         */
        void onResult(boolean exp);
    }
}
