package com.pelnoren.backend;

/** An answer other than 200: the status and a short plain-text (or JSON) body. */
final class HttpError extends RuntimeException {
    final int status;
    final String body;

    HttpError(int status, String body) {
        super(status + " " + body);
        this.status = status;
        this.body = body;
    }
}
