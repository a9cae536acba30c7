package com.pelnoren.http.client.interfaces;

import com.pelnoren.http.client.handler.AsyncHttpResponseHandler;
import com.pelnoren.http.request.HttpRequest;

import java.io.IOException;
import java.util.Map;

/**
 * The app's HTTP client, built by HttpClientEx.init.
 */
public interface HttpClient {

    /**
     * Sends the request on the calling thread and returns its status and whole body.
     */
    HttpResponse execute(HttpRequest request) throws IOException;

    /**
     * Sends the request in the background; the handler gets its callbacks on the main thread.
     *
     * @param tag key that cancelRequest(tag) cancels it by
     */
    <T> void enqueue(String tag, HttpRequest request, AsyncHttpResponseHandler<T> handler);

    /**
     * Cancels the queued and running requests enqueued with this tag.
     */
    void cancelRequest(String tag);

    /**
     * A copy of the base headers sent with every request that does not hide them.
     */
    Map<String, String> commonHeaders();

    /**
     * The host that requests without one of their own go to.
     */
    String baseUrl();
}
