// Stand-in for an outside library: the maker's JS bridge (com.michong.js), written from its callers in app/pay.
package com.michong.js;

import com.michong.js.entity.JsIntentEntity;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * JsIntentSubscriber with empty bodies; subclasses override what they handle.
 */
public class JsIntentSubscriberAdapter implements JsIntentSubscriber {

    @Override
    public void onParseError(int errCode, String invalidUrl) {
    }

    @Override
    public void onSetTitleIntent(JsIntentEntity entity, String title) {
    }

    @Override
    public void onHyperLinkIntent(JsIntentEntity entity, String target, String decodedUrl, boolean jsBridgeEnabled) {
    }

    @Override
    public void onPickImageIntent(JsIntentEntity entity, int maxCount) {
    }

    @Override
    public void onGetTokenIntent(JsIntentEntity entity) {
    }

    @Override
    public void onInterceptBackButtonIntent(JsIntentEntity entity, boolean isIntercept) {
    }

    @Override
    public void onFinishIntent(JsIntentEntity entity) {
    }

    @Override
    public void onNetworkQueryIntent(JsIntentEntity entity) {
    }

    @Override
    public void onPayIntent(JsIntentEntity entity, String orderId, int paymentAmount, ArrayList<String> paymentVendors, ArrayList<String> payerMaxBarcodeChannel) {
    }

    @Override
    public void onCopyIntent(JsIntentEntity entity, String text) {
    }

    @Override
    public void onServerTimeIntent(JsIntentEntity entity) {
    }

    @Override
    public void onShareIntent(JsIntentEntity entity, int shareMode, JSONObject data) {
    }

    @Override
    public void onSharePartyIntent(JsIntentEntity entity, String partyId, String partyName, long partyTime, String partyDetailUrl) {
    }

    @Override
    public void onSetRightNavigationButtonIntent(JsIntentEntity entity, String title) {
    }

    @Override
    public void onImmersiveIntent(JsIntentEntity entity, int type, String hint) {
    }

    @Override
    public void onGetLanguageSettingsIntent(JsIntentEntity entity) {
    }

    @Override
    public void onWebViewRequest(JsIntentEntity entity, String method, String path, JSONObject params) {
    }

    @Override
    public void onDisplayBackButton(JsIntentEntity entity, int visibility) {
    }

    @Override
    public void onBuyVipIntent(JsIntentEntity entity, boolean isAmountPay) {
    }

    @Override
    public void onUserInformationIntent(JsIntentEntity entity) {
    }

    @Override
    public void onSwitchTimeoutCheckingIntent(JsIntentEntity entity, boolean isSwitchOn) {
    }

    @Override
    public void onChangeTitleBarColorIntent(JsIntentEntity entity, int backgroundColor, int textColor) {
    }

    @Override
    public void onGetDeviceInformationIntent(JsIntentEntity entity) {
    }

    @Override
    public void onGetTempToken(JsIntentEntity entity) {
    }

    @Override
    public void onGetChannel(JsIntentEntity entity) {
    }

    @Override
    public void onGetPackageName(JsIntentEntity entity) {
    }

    @Override
    public void payType(JsIntentEntity entity, String type) {
    }

    @Override
    public void wxInstalled(JsIntentEntity entity) {
    }

    @Override
    public void onHuaweiPay(JsIntentEntity entity, JSONObject data) {
    }

    @Override
    public void onGooglePay(JsIntentEntity entity, JSONObject data) {
    }

    @Override
    public void onPayFinish(JsIntentEntity entity, JSONObject params) {
    }

    @Override
    public void setCookie(JsIntentEntity entity, String key, String value) {
    }

    @Override
    public void getCookie(JsIntentEntity entity, String key) {
    }
}
