// Stand-in for an outside library: the maker's JS bridge (com.michong.js), written from its callers in app/pay.
package com.michong.js;

import com.michong.js.entity.JsIntentEntity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One method per page request; see Bridge for the action names and the data keys each method reads.
 * Called on the main thread. An answer goes back by filling the entity and building its callback.
 */
public interface JsIntentSubscriber {

    /**
     * The request could not be parsed or names an unknown action; invalidUrl is the raw request.
     */
    void onParseError(int errCode, String invalidUrl);

    void onSetTitleIntent(JsIntentEntity entity, String title);

    void onHyperLinkIntent(JsIntentEntity entity, String target, String decodedUrl, boolean jsBridgeEnabled);

    void onPickImageIntent(JsIntentEntity entity, int maxCount);

    void onGetTokenIntent(JsIntentEntity entity);

    void onInterceptBackButtonIntent(JsIntentEntity entity, boolean isIntercept);

    void onFinishIntent(JsIntentEntity entity);

    void onNetworkQueryIntent(JsIntentEntity entity);

    void onPayIntent(JsIntentEntity entity, String orderId, int paymentAmount, ArrayList<String> paymentVendors, ArrayList<String> payerMaxBarcodeChannel);

    void onCopyIntent(JsIntentEntity entity, String text);

    void onServerTimeIntent(JsIntentEntity entity);

    void onShareIntent(JsIntentEntity entity, int shareMode, JSONObject data);

    void onSharePartyIntent(JsIntentEntity entity, String partyId, String partyName, long partyTime, String partyDetailUrl);

    void onSetRightNavigationButtonIntent(JsIntentEntity entity, String title);

    void onImmersiveIntent(JsIntentEntity entity, int type, String hint);

    void onGetLanguageSettingsIntent(JsIntentEntity entity);

    void onWebViewRequest(JsIntentEntity entity, String method, String path, JSONObject params);

    void onDisplayBackButton(JsIntentEntity entity, int visibility);

    void onBuyVipIntent(JsIntentEntity entity, boolean isAmountPay);

    void onUserInformationIntent(JsIntentEntity entity);

    void onSwitchTimeoutCheckingIntent(JsIntentEntity entity, boolean isSwitchOn);

    void onChangeTitleBarColorIntent(JsIntentEntity entity, int backgroundColor, int textColor);

    void onGetDeviceInformationIntent(JsIntentEntity entity);

    void onGetTempToken(JsIntentEntity entity);

    void onGetChannel(JsIntentEntity entity);

    void onGetPackageName(JsIntentEntity entity);

    void payType(JsIntentEntity entity, String type);

    void wxInstalled(JsIntentEntity entity);

    void onHuaweiPay(JsIntentEntity entity, JSONObject data);

    void onGooglePay(JsIntentEntity entity, JSONObject data);

    void onPayFinish(JsIntentEntity entity, JSONObject params);

    void setCookie(JsIntentEntity entity, String key, String value);

    void getCookie(JsIntentEntity entity, String key);
}
