package com.pelnoren.backend;

import java.util.Map;

/** One API call as a handler sees it: its params, headers and the user its token names. */
final class Call {
    final Store store;
    final Map<String, String> headers;
    final Map<String, String> params;

    Call(Store store, Map<String, String> headers, Map<String, String> params) {
        this.store = store;
        this.headers = headers;
        this.params = params;
    }

    /** Header by name, any case; "" when absent. */
    String header(String name) {
        String value = headers.get(name.toLowerCase(java.util.Locale.ROOT));
        return value == null ? "" : value;
    }

    /** The param, or "" when absent. */
    String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** A param that must be present and not empty, else 400. */
    String required(String name) {
        String value = param(name);
        if (value.isEmpty()) {
            throw new HttpError(400, "missing " + name);
        }
        return value;
    }

    /** An integer param; the default when absent, 400 when not a number. */
    int intParam(String name, int def) {
        String value = param(name);
        if (value.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad " + name);
        }
    }

    /** The device, from the cli-uniqid header. */
    String device() {
        return header("cli-uniqid");
    }

    /** The token's user, or null without a valid token. */
    User userOrNull() {
        return store.userByToken(header("authorize-token"));
    }

    /** The token's user; 401 without a valid token. */
    User user() {
        User user = userOrNull();
        if (user == null) {
            throw new HttpError(401, "Please log in again");
        }
        return user;
    }
}
