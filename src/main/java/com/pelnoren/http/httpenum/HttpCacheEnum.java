package com.pelnoren.http.httpenum;

/**
 * Cache mode of a request. DISABLE always goes to the network; ENABLE_VALID lets the app send its
 * Local-Cache-Token so the server can answer from what the app already holds.
 */
public enum HttpCacheEnum {
    DISABLE,
    ENABLE_VALID
}
