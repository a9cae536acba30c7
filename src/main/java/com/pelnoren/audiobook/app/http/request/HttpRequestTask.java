/*
 * Runs one HTTP request described by an HttpRequestBuilder and turns its lifecycle into listener
 * callbacks and UI feedback. execute builds the request in makeRequest, registers the request's
 * key in the queue shared through HttpRequestUtils so that duplicates are rejected, then hands it
 * to HttpClientEx together with a single handler whose callbacks drive the rest. processData
 * parses the body and reacts to token and gift-bag fields before onSuccess or onFailure report;
 * onRetry rebuilds and re-sends; onFinish and onCancel release the key. httpRequestCount is shared
 * by the first attempt and every retry and is capped by builder.retryMaxCount.
 */
package com.pelnoren.audiobook.app.http.request;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.http.HttpException;
import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.activity.FlashGiftBagManager;
import com.pelnoren.audiobook.controller.activity.LoginActivity;
import com.pelnoren.audiobook.controller.dialog.UpdateAppDialog;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.client.handler.AsyncHttpResponseHandler;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.http.request.HttpRequest;

import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求
 *
 */
public final class HttpRequestTask {

    /**
     * Shared with every retry, which changes its retryMaxCount, replacedHost and paramMap in
     * place.
     */
    private HttpRequestBuilder builder;
    private HttpRequestEx httpRequestEx;
    /**
     * Counts attempts whose request was built, across execute and all onRetry calls; makeRequest
     * refuses once it passes builder.retryMaxCount.
     */
    private int httpRequestCount = 0;

    HttpRequestTask(HttpRequestBuilder builder){
        this.builder = builder;
    }

    /**
     * Replaced on every makeRequest, so a retry sends a newly built request rather than the
     * previous one.
     */
    private HttpRequest httpUriRequest;

    /**
     * 将请求的实体编码、拼接字符串生成请求实体uri
     */
    private boolean makeRequest() {
        // Returns false after telling the failure listener why, so callers only need to stop;
        // codes 2, 3 and 1 separate the failure paths.
        boolean result = true;
        try {
            httpUriRequest = this.httpRequestEx.makeHttpUriRequest(builder);
            if (httpUriRequest == null) {
                result = false;
                if (builder.httpRequestFailedListener != null) {
                    builder.httpRequestFailedListener.onError(2, "");
                }
            }
        } catch (Exception e) {
            result = false;
            // Only the net-unreachable HttpException gets code 3 and the optional dialog; any
            // other exception, HttpException or not, is code 1.
            if (e instanceof HttpException) {
                HttpException httpException = (HttpException) e;
                if (httpException.getHttpExceptionEnum() != null
                        && httpException.getHttpExceptionEnum() == HttpException.HttpExceptionEnum.HTTP_EXCEPTION_NET_UNREACHABLE) {
                    if (builder.httpRequestFailedListener != null) {
                        builder.httpRequestFailedListener.onError(3, "");
                    }
                    if (builder.isShowNoNetWorkDialog && builder.context != null) {
                        shotNetUnreachableDialog();
                    }
                } else {
                    if (builder.httpRequestFailedListener != null) {
                        builder.httpRequestFailedListener.onError(1, "");
                    }
                }
            } else {
                if (builder.httpRequestFailedListener != null) {
                    builder.httpRequestFailedListener.onError(1, "");
                }
            }
        } finally {
            // Only successful builds are counted. With retryMaxCount 1 the first call makes the
            // count 1, which passes; a second build would make it 2 and be refused with code 1.
            if (result) {
                httpRequestCount++;
                if (httpRequestCount > builder.retryMaxCount) {
                    result = false;
                    if (builder.httpRequestFailedListener != null) {
                        builder.httpRequestFailedListener.onError(1, "");
                    }
                }
            }
        }
        return result;
    }

    public void execute(Void... params) {
        // A new HttpRequestEx per execute; retries reuse this one through makeRequest.
        this.httpRequestEx = new HttpRequestEx();
        if (!makeRequest()) {
            return;
        }
        try {
            // False when the same key is already queued or no key can be made; the request is then
            // never sent, and neither the start listener nor the loading dialog runs.
            if (!HttpRequestUtils.addToBlockingQueue(builder)) {
                if (builder.httpRequestFailedListener != null) {
                    builder.httpRequestFailedListener.onError(5, "");
                }
                return;
            }
            if (builder.httpRequestStartListener != null) {
                builder.httpRequestStartListener.onRequestStart();
            }
            // The queue key is passed as the request's tag, which is how
            // HttpRequestUtils.cancelRequestTask finds it later.
            HttpClientEx.get().enqueue(HttpRequestUtils.getFromBlockingQueue(builder), httpUriRequest, asyncHttpResponseHandler);
        } catch (Exception e) {
            // Releases the key added above so an identical request is not rejected later, then
            // reports -100.
            finishHttpRequest();
            if (builder.httpRequestFailedListener != null) {
                builder.httpRequestFailedListener.onError(-100, "");
            }
        }
    }

    /**
     * One handler instance serves the first send and all retries, so its callbacks always see the
     * latest httpUriRequest and httpRequestCount.
     */
    final AsyncHttpResponseHandler<JSONObject> asyncHttpResponseHandler = new AsyncHttpResponseHandler<JSONObject>(2) {
        @Override
        public void onStart() {
            super.onStart();
            // Offline requests record no startTime and show no dialog; onSuccess, onFailure and
            // processData also return early for them.
            if (builder.isOffline) {
                return;
            }
            builder.startTime = System.currentTimeMillis();
            if (builder.context instanceof Activity) {
                Activity activity = (Activity) builder.context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // Only the default loading mode opens a dialog, while finishHttpRequest hides
                    // dialogs for every mode except NONE.
                    if (builder.httpRequestLoadingEnum == HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT) {
                        DialogHint.makeLoadingDialog((Activity) builder.context).show();
                    }
                }
            }
        }

        @Override
        protected void onSuccess(int requestCode, int statusCode, HashMap responseHeader, JSONObject response, long consumeTime) {
            if (builder.isOffline) {
                return;
            }
            // A null parsed response is reported as failure -100 instead of reaching the success
            // listener.
            if (response == null) {
                if (builder.httpRequestFailedListener != null) {
                    builder.httpRequestFailedListener.onError(-100, "");
                }
            } else {
                if (builder.httpRequestSuccessListener != null) {
                    builder.httpRequestSuccessListener.onResponseSuccess(response);
                }
            }
        }

        @Override
        protected void onFailure(int requestCode, HashMap responseHeader, byte[] response, Throwable error) {
            if (builder.isOffline) {
                return;
            }
            // Marks that the timeout toast was already shown so the branch below does not show it
            // a second time.
            boolean needShowToast = false;
            if (error instanceof SocketTimeoutException) {
                if (builder.isShowToast && builder.context != null) {
                    needShowToast = true;
                    shotToast(builder.context.getResources().getString(R.string.http_request_timeout), builder.toastType);
                }
            }
            if (builder.httpRequestFailedListener != null) {
                if (builder.isShowToast && builder.context != null && !needShowToast)
                    shotToast(builder.context.getResources().getString(R.string.http_request_timeout), builder.toastType);
                // Everything in this block, including the update and region dialogs, runs only
                // when a failure listener is set. Codes below 400 are reported as 4 with the
                // timeout text.
                if (requestCode >= 400) {
                    Activity itemActivity = null;
                    if (builder.context instanceof Activity) {
                        itemActivity = (Activity) builder.context;
                    } else {
                        itemActivity = ActivityStack.getTop();
                    }
                    // With no live activity to host a dialog, the failure is dropped without
                    // calling the listener.
                    if (itemActivity == null || itemActivity.isFinishing()) {
                        return;
                    }
                    // 410 opens an update dialog using the "url" field of the body; if the body is
                    // not JSON, the store page for this package name is used instead.
                    if (requestCode == 410) {
                        try {
                            //强制更新
                            DialogHint.make(UpdateAppDialog.make(itemActivity, new JSONObject(new String(response)).optString("url"))).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogHint.make(UpdateAppDialog.make(itemActivity, "https://play.google.com/store/apps/details?id=" + itemActivity.getPackageName())).show();
                        }
                    } else if (requestCode == 412) {
                        //地区限制
                        DialogHint.make(DialogConfig.Type.UnCancelable, itemActivity, R.string.regional_restrictions, R.string.confirm, ActivityStack::exitApp).show();
                    } else {//其他错误
                        // Any other status of 400 or more reaches the listener with its own code
                        // and the raw body text.
                        builder.httpRequestFailedListener.onError(requestCode, new String(response));
                    }
                } else {
                    builder.httpRequestFailedListener.onError(4, builder.context != null ? builder.context.getResources()
                            .getString(R.string.http_request_timeout) : "");
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The key is released and dialogs hidden before the finish listener runs, so the
            // listener may send the same request again.
            finishHttpRequest();
            if (builder.httpFinishListener != null) {
                builder.httpFinishListener.onFinish();
            }
        }

        @Override
        protected JSONObject processData(byte[] data, int statusCode) throws Throwable {
            if (builder.isOffline) {
                return null;
            }
            JSONObject resultJson = null;
            try {
                // Decodes with the platform default charset; a body that is not JSON becomes an
                // empty object, so the field checks below and the success path still run.
                resultJson = new JSONObject(new String(data, Charset.defaultCharset()));
            } catch (JSONException e) {
                resultJson = new JSONObject();
            }
            // Any parsed response carrying authorizeToken replaces the stored token before
            // listeners see the response.
            if (resultJson.has("authorizeToken")) {
                UserToken.update(resultJson.optString("authorizeToken", ""));
            }
            if (resultJson.has("giftBag")) {//限时礼包
                FlashGiftBagManager.getInstance().notice(resultJson.optJSONObject("giftBag"));
            }

            return resultJson;
        }

        @Override
        protected void onRetry(int retryNo) {
            // The old key is released first and added again after the rebuild; because the key
            // leaves out _time and _sign, dropping them here does not change it.
            HttpRequestUtils.removeFromBlockingQueue(builder);
            if (builder.paramMap != null) {
                builder.paramMap.remove("_time");
                builder.paramMap.remove("_sign");
            }
            // 对只请求过1次的请求增加一次重试机会
            if (httpRequestCount == 1 && builder.retryMaxCount - httpRequestCount < 1) {
                builder.retryMaxCount++;
            }
            // makeRequest has already told the failure listener, and the key is already released,
            // so this only logs and stops.
            if (!makeRequest()) {
                LogUtil.d("HcDns", "onRetry Error: " + httpRequestCount + "/" + builder.retryMaxCount);
                return;
            }
            // The result of re-adding is ignored; the request is sent either way under the key
            // read back from the queue.
            HttpRequestUtils.addToBlockingQueue(builder);
            HttpClientEx.get().enqueue(HttpRequestUtils.getFromBlockingQueue(builder), httpUriRequest, asyncHttpResponseHandler);
        }

        @Override
        protected void onRetry(int retryNo, String newHost) {
            HttpRequestUtils.removeFromBlockingQueue(builder);
            if (builder.paramMap != null) {
                builder.paramMap.remove("_time");
                builder.paramMap.remove("_sign");
            }
            // 对只请求过1次的请求增加一次重试机会
            if (httpRequestCount == 1 && builder.retryMaxCount - httpRequestCount < 1) {
                builder.retryMaxCount++;
            }
            // Set before makeRequest so the rebuilt request targets the new host; the queue key is
            // built from builder.host, so it stays the same.
            builder.replacedHost = newHost;
            if (!makeRequest()) {
                LogUtil.d("HcDns", "onRetry with newHost Error: " + httpRequestCount + "/" + builder.retryMaxCount);
                return;
            }
            HttpRequestUtils.addToBlockingQueue(builder);
            HttpClientEx.get().enqueue(HttpRequestUtils.getFromBlockingQueue(builder), httpUriRequest, asyncHttpResponseHandler);
        }

        @Override
        public void onCancel() {
            super.onCancel();
            // Releasing the key lets the same request be sent again after a cancel.
            HttpRequestUtils.removeFromBlockingQueue(builder);
            if (builder.httpCancelListener != null) {
                builder.httpCancelListener.onCancel();
            }
        }

        @Override
        public void onProcessAuthorizeTokenInvalid() {
            // Delegates to the outer method, which opens the login screen.
            HttpRequestTask.this.onProcessAuthorizeTokenInvalid();
        }
    };

    /**
     * Called from onFinish and from execute's catch, so the key is released on both the normal end
     * and the failure to enqueue.
     */
    private void finishHttpRequest() {
        HttpRequestUtils.removeFromBlockingQueue(builder);
        if (builder.context != null) {
            // Dialogs are hidden only for online requests whose context is an activity that is not
            // finishing, matching the cases where onStart could open one.
            if (!builder.isOffline && builder.context instanceof Activity) {
                Activity activity = (Activity) builder.context;
                if (!activity.isFinishing()) {
                    if (builder.httpRequestLoadingEnum != HttpRequestLoadingEnum.HTTP_LOADING_NONE) {
                        DialogHint.hideBelowPriority(-2);
                    }
                }
            }
        }
    }

    private void shotToast(String text, int type) {
        // Toasts only with a live Activity context; empty text shows nothing.
        if (!(builder.context instanceof Activity) || ((Activity) builder.context).isFinishing()) return;
        if (!TextUtils.isEmpty(text)) {
            ToastUtils.showText(text, type);
        }
    }

    private void shotToast(int resId) {
        if (!(builder.context instanceof Activity) || ((Activity) builder.context).isFinishing()) return;
        String text = builder.context.getString(resId);
        if (!TextUtils.isEmpty(text)) {
            ToastUtils.showText(text);
        }
    }

    /**
     * 网络未连接
     */
    private void shotNetUnreachableDialog() {
        // Prefers the request's own activity and falls back to the top of ActivityStack; nothing
        // is shown if neither is live.
        Activity itemActivity = null;
        if (builder.context instanceof Activity) {
            itemActivity = (Activity) builder.context;
        } else {
            itemActivity = ActivityStack.getTop();
        }
        if (itemActivity == null || itemActivity.isFinishing()) return;
        String text = itemActivity.getString(R.string.http_network_none_hint);
        DialogHint.make(DialogConfig.Type.UnCancelable, itemActivity, text, R.string.confirm, null).show();
    }

    private void onProcessAuthorizeTokenInvalid() {
        // Needs a non-null builder.context. The flags clear the current task, so the login screen,
        // marked with token_invalid, becomes its only activity.
        Intent intent = new Intent(builder.context, LoginActivity.class);
        intent.putExtra("token_invalid", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        builder.context.startActivity(intent);
    }


}
