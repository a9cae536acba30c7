package com.pelnoren.http.client.handler;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Receives the result of HttpClient.enqueue. processData runs on the OkHttp thread; every other
 * callback runs on the main thread, in this order: onStart, then onSuccess (2xx) or onFailure
 * (other status, IO error, processData error) or onCancel, then onFinish. An IO error is first
 * retried through onRetry, up to the count given to the constructor.
 */
public abstract class AsyncHttpResponseHandler<T> implements Callback {
    /**
     * requestCode of onFailure when no HTTP status came back (IO error).
     */
    public static final int REQUEST_CODE_IO_FAILURE = 0;

    private final int retryCount;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int retryNo;
    private volatile long startTime;
    /**
     * True while onRetry runs; an enqueue from inside it is the retry, not a new request.
     */
    private volatile boolean retrying;

    /**
     * @param retryCount how many times an IO error is retried (onRetry)
     */
    public AsyncHttpResponseHandler(int retryCount) {
        this.retryCount = retryCount;
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onCancel() {
    }

    /**
     * The server answered 401: the authorize token is missing or no longer valid.
     */
    public void onProcessAuthorizeTokenInvalid() {
    }

    /**
     * Parses a 2xx body; runs on the OkHttp thread. A throw turns into onFailure.
     */
    protected abstract T processData(byte[] data, int statusCode) throws Throwable;

    protected abstract void onSuccess(int requestCode, int statusCode, HashMap<String, String> responseHeader, T response, long consumeTime);

    /**
     * @param requestCode the HTTP status, or REQUEST_CODE_IO_FAILURE
     * @param response    the body, null when there was none
     */
    protected abstract void onFailure(int requestCode, HashMap<String, String> responseHeader, byte[] response, Throwable error);

    /**
     * Retry number retryNo (from 1) after an IO error; the subclass enqueues the request again.
     */
    protected void onRetry(int retryNo) {
    }

    /**
     * Retry against another host. This client has no alternative hosts, so it does not call it.
     */
    protected void onRetry(int retryNo, String newHost) {
    }

    /**
     * Called by the client when the request is enqueued: onStart for a new request, nothing for a
     * retry enqueued from onRetry.
     */
    public final void sendStartMessage() {
        if (retrying) {
            retrying = false;
            return;
        }
        retryNo = 0;
        startTime = System.currentTimeMillis();
        handler.post(this::onStart);
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        if (call.isCanceled()) {
            sendCancelMessage();
        } else if (retryNo < retryCount) {
            final int no = ++retryNo;
            handler.post(() -> {
                retrying = true;
                onRetry(no);
                // onRetry did not enqueue again (e.g. the request could not be rebuilt): the request ends here.
                if (retrying) {
                    retrying = false;
                    onFinish();
                }
            });
        } else {
            sendFailureMessage(REQUEST_CODE_IO_FAILURE, null, null, e);
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        final int statusCode = response.code();
        final HashMap<String, String> headers = toMap(response.headers());
        final byte[] body;
        try {
            ResponseBody responseBody = response.body();
            body = responseBody == null ? new byte[0] : responseBody.bytes();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        } finally {
            response.close();
        }
        if (call.isCanceled()) {
            sendCancelMessage();
            return;
        }
        if (statusCode >= 200 && statusCode < 300) {
            final T result;
            try {
                result = processData(body, statusCode);
            } catch (Throwable e) {
                sendFailureMessage(statusCode, headers, body, e);
                return;
            }
            final long consumeTime = System.currentTimeMillis() - startTime;
            handler.post(() -> {
                onSuccess(statusCode, statusCode, headers, result, consumeTime);
                onFinish();
            });
        } else {
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                handler.post(this::onProcessAuthorizeTokenInvalid);
            }
            sendFailureMessage(statusCode, headers, body,
                    new IOException("HTTP " + statusCode + " " + response.message()));
        }
    }

    private void sendFailureMessage(final int requestCode, final HashMap<String, String> headers, final byte[] body, final Throwable error) {
        handler.post(() -> {
            onFailure(requestCode, headers, body, error);
            onFinish();
        });
    }

    private void sendCancelMessage() {
        handler.post(() -> {
            onCancel();
            onFinish();
        });
    }

    /**
     * One value per name (the last one when a header repeats).
     */
    private static HashMap<String, String> toMap(Headers headers) {
        HashMap<String, String> map = new HashMap<>();
        for (String name : headers.names()) {
            map.put(name, headers.get(name));
        }
        return map;
    }
}
