// Stand-in for an outside library: the maker's JS bridge (com.michong.js), written from its callers in app/pay.
package com.michong.js.config;

/**
 * Failure kinds sent to the page as "errno" (negative, so they do not clash with server error codes;
 * 0 means success).
 */
public enum JsCallbackEnum {
    Failed(-1, "failed"),
    Canceled(-2, "canceled");

    private final int errno;
    private final String msg;

    JsCallbackEnum(int errno, String msg) {
        this.errno = errno;
        this.msg = msg;
    }

    public int getErrno() {
        return errno;
    }

    public String getMsg() {
        return msg;
    }
}
