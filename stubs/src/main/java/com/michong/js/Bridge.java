// Stand-in for an outside library: the maker's JS bridge (com.michong.js), written from its callers in app/pay.
package com.michong.js;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.michong.js.config.JsCallbackEnum;
import com.michong.js.entity.JsIntentEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The object pages reach as window.hc. A page sends one request string:
 * <pre>window.hc.postMessage(JSON.stringify({"action": "setTitle", "callbackId": "7", "data": {"title": "Pay"}}))</pre>
 * "callbackId" is optional (no answer without it), "data" defaults to {}. The request becomes a
 * JsIntentEntity; on the main thread the JsIntentInterceptor (if set) is asked first, then the
 * JsIntentSubscriber method of the action runs. Invalid JSON or an unknown action calls onParseError.
 * Actions and the data keys read (missing strings are "", lists [], numbers 0, booleans false):
 * <pre>
 * setTitle                 onSetTitleIntent                 title
 * hyperLink                onHyperLinkIntent                target, url (URL-decoded), jsBridgeEnabled
 * pickImage                onPickImageIntent                maxCount
 * getToken                 onGetTokenIntent
 * interceptBackButton      onInterceptBackButtonIntent      isIntercept
 * finish                   onFinishIntent
 * queryNetworkStatus       onNetworkQueryIntent
 * pay                      onPayIntent                      orderId (null if missing), paymentAmount,
 *                                                           paymentVendors, payerMaxBarcodeChannel (string arrays)
 * copy                     onCopyIntent                     text
 * serverTime               onServerTimeIntent
 * share                    onShareIntent                    shareMode, (the whole data object)
 * shareParty               onSharePartyIntent               partyId, partyName, partyTime, partyDetailUrl
 * setRightNavigationButton onSetRightNavigationButtonIntent title
 * immersive                onImmersiveIntent                type, hint
 * getLanguageSettings      onGetLanguageSettingsIntent
 * webViewRequest           onWebViewRequest                 method, path, params (object)
 * displayBackButton        onDisplayBackButton              visibility
 * buyVip                   onBuyVipIntent                   isAmountPay
 * userInformation          onUserInformationIntent
 * switchTimeoutChecking    onSwitchTimeoutCheckingIntent    isSwitchOn
 * changeTitleBarColor      onChangeTitleBarColorIntent      backgroundColor, textColor ("#RRGGBB"/"#AARRGGBB" or ARGB number)
 * getDeviceInformation     onGetDeviceInformationIntent
 * getTempToken             onGetTempToken
 * getChannel               onGetChannel
 * getPackageName           onGetPackageName
 * payType                  payType                          type
 * wxInstalled              wxInstalled
 * huaweiPay                onHuaweiPay                      (the whole data object)
 * googlePay                onGooglePay                      (the whole data object)
 * payFinish                onPayFinish                      (the whole data object)
 * setCookie                setCookie                        key, value
 * getCookie                getCookie                        key
 * </pre>
 */
public class Bridge {

    private final Handler mMainHandler;
    volatile JsIntentSubscriber subscriber;
    volatile JsIntentInterceptor interceptor;

    Bridge(Handler mainHandler) {
        mMainHandler = mainHandler;
    }

    /**
     * Called by the page on WebView's bridge thread; the work is handed to the main thread.
     */
    @JavascriptInterface
    public void postMessage(final String request) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(request);
            }
        });
    }

    private void dispatch(String request) {
        JsIntentSubscriber subscriber = this.subscriber;
        if (subscriber == null) {
            return;
        }
        JsIntentEntity entity;
        try {
            if (request == null) {
                throw new JSONException("empty request");
            }
            JSONObject json = new JSONObject(request);
            JSONObject data = json.optJSONObject("data");
            entity = new JsIntentEntity(str(json, "action"), json.isNull("callbackId") ? null : json.optString("callbackId"), data);
        } catch (JSONException e) {
            subscriber.onParseError(JsCallbackEnum.Failed.getErrno(), request);
            return;
        }
        JsIntentInterceptor interceptor = this.interceptor;
        if (interceptor != null && interceptor.onIntercept(entity)) {
            return;
        }
        if (!dispatch(subscriber, entity)) {
            subscriber.onParseError(JsCallbackEnum.Failed.getErrno(), request);
        }
    }

    /**
     * @return false for an unknown action
     */
    private static boolean dispatch(JsIntentSubscriber s, JsIntentEntity e) {
        JSONObject d = e.getData();
        switch (e.getAction()) {
            case "setTitle":
                s.onSetTitleIntent(e, str(d, "title"));
                break;
            case "hyperLink":
                s.onHyperLinkIntent(e, str(d, "target"), Uri.decode(str(d, "url")), d.optBoolean("jsBridgeEnabled"));
                break;
            case "pickImage":
                s.onPickImageIntent(e, d.optInt("maxCount"));
                break;
            case "getToken":
                s.onGetTokenIntent(e);
                break;
            case "interceptBackButton":
                s.onInterceptBackButtonIntent(e, d.optBoolean("isIntercept"));
                break;
            case "finish":
                s.onFinishIntent(e);
                break;
            case "queryNetworkStatus":
                s.onNetworkQueryIntent(e);
                break;
            case "pay":
                s.onPayIntent(e, d.isNull("orderId") ? null : d.optString("orderId"), d.optInt("paymentAmount"),
                        list(d, "paymentVendors"), list(d, "payerMaxBarcodeChannel"));
                break;
            case "copy":
                s.onCopyIntent(e, str(d, "text"));
                break;
            case "serverTime":
                s.onServerTimeIntent(e);
                break;
            case "share":
                s.onShareIntent(e, d.optInt("shareMode"), d);
                break;
            case "shareParty":
                s.onSharePartyIntent(e, str(d, "partyId"), str(d, "partyName"), d.optLong("partyTime"), str(d, "partyDetailUrl"));
                break;
            case "setRightNavigationButton":
                s.onSetRightNavigationButtonIntent(e, str(d, "title"));
                break;
            case "immersive":
                s.onImmersiveIntent(e, d.optInt("type"), str(d, "hint"));
                break;
            case "getLanguageSettings":
                s.onGetLanguageSettingsIntent(e);
                break;
            case "webViewRequest":
                s.onWebViewRequest(e, str(d, "method"), str(d, "path"), d.optJSONObject("params"));
                break;
            case "displayBackButton":
                s.onDisplayBackButton(e, d.optInt("visibility"));
                break;
            case "buyVip":
                s.onBuyVipIntent(e, d.optBoolean("isAmountPay"));
                break;
            case "userInformation":
                s.onUserInformationIntent(e);
                break;
            case "switchTimeoutChecking":
                s.onSwitchTimeoutCheckingIntent(e, d.optBoolean("isSwitchOn"));
                break;
            case "changeTitleBarColor":
                s.onChangeTitleBarColorIntent(e, color(d, "backgroundColor"), color(d, "textColor"));
                break;
            case "getDeviceInformation":
                s.onGetDeviceInformationIntent(e);
                break;
            case "getTempToken":
                s.onGetTempToken(e);
                break;
            case "getChannel":
                s.onGetChannel(e);
                break;
            case "getPackageName":
                s.onGetPackageName(e);
                break;
            case "payType":
                s.payType(e, str(d, "type"));
                break;
            case "wxInstalled":
                s.wxInstalled(e);
                break;
            case "huaweiPay":
                s.onHuaweiPay(e, d);
                break;
            case "googlePay":
                s.onGooglePay(e, d);
                break;
            case "payFinish":
                s.onPayFinish(e, d);
                break;
            case "setCookie":
                s.setCookie(e, str(d, "key"), str(d, "value"));
                break;
            case "getCookie":
                s.getCookie(e, str(d, "key"));
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * "" for a missing or null value (org.json would give "null").
     */
    private static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key);
    }

    private static ArrayList<String> list(JSONObject o, String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = o.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    list.add(array.optString(i));
                }
            }
        }
        return list;
    }

    /**
     * A colour string ("#RRGGBB", "#AARRGGBB", or a colour name Color knows) or an ARGB number;
     * 0 when missing or unreadable.
     */
    private static int color(JSONObject o, String key) {
        Object value = o.opt(key);
        if (value instanceof Number) {
            return (int) ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Color.parseColor((String) value);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return 0;
    }
}
