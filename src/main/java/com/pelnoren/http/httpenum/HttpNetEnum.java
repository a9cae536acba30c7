package com.pelnoren.http.httpenum;

/**
 * Which network a request may use. Any: whatever network is connected.
 */
public enum HttpNetEnum {
    Any
}
