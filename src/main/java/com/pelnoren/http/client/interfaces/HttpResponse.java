package com.pelnoren.http.client.interfaces;

/**
 * Result of HttpClient.execute: the HTTP status and the whole body (empty when there was none).
 */
public interface HttpResponse {

    int getStatusCode();

    byte[] getResponseBody();
}
