package com.pelnoren.http.httpenum;

/**
 * Loading indicator shown while a request runs: none, or the default loading dialog.
 */
public enum HttpRequestLoadingEnum {
    HTTP_LOADING_NONE,
    HTTP_LOADING_DEFAULT
}
