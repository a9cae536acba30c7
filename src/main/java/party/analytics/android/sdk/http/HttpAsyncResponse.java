/*
 * Adapts an OkHttp callback to a ResponseHandlerInterface. A transport failure reports code 0, no
 * body and the exception. A response reports its status code and full body bytes to the parser,
 * whatever the status. Each path that reports to the handler then calls sendFinishMessage.
 */
package party.analytics.android.sdk.http;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class HttpAsyncResponse implements Callback {
    private final ResponseHandlerInterface responseHandler;

    public HttpAsyncResponse(ResponseHandlerInterface responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (null != responseHandler) {
            responseHandler.sendFailureMessage(0, null, e);
            responseHandler.sendFinishMessage();
        }
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (null != responseHandler) {
            if (null == response) {
                onFailure(call, new IOException("no response"));
                return;
            }
            ResponseBody rb = response.body();
            if (null == rb) {
                onFailure(call, new IOException("no responseBody"));
                return;
            }
            try {
                // Reads the whole body into memory. An IOException from that read or from the
                // handler goes to onFailure, and the finally block closes the response either way.
                responseHandler.sendParserMessage(response.code(), rb.bytes());
                responseHandler.sendFinishMessage();
            } catch (IOException e) {
                onFailure(call, e);
            } finally {//close response resource
                response.close();
            }
        }
    }
}
