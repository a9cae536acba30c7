package com.pelnoren.http.httpenum;

/**
 * HTTP verbs; getName() is the verb as sent on the wire, e.g. "PUT".
 */
public enum HttpMethodEnum {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    private final String name;

    HttpMethodEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
