package party.analytics.android.sdk.http;

/**
 * Each call delivers its result through handleMessage; with a null handler this happens
 * synchronously on the calling thread.
 */
interface ResponseHandlerInterface {
    /**
     * Signals that the request has started
     */
    void sendStartMessage();

    /**
     * Signals that the request has finished
     */
    void sendFinishMessage();

    /**
     * Parses a response body and delivers the result
     *
     * @param responseBody the body of the HTTP response from the server
     */
    void sendParserMessage(int statusCode, byte[] responseBody);

    /**
     * Delivers a request failure
     *
     * @param responseBody the response body, if any
     * @param error        the underlying cause of the failure
     */
    void sendFailureMessage(int statusCode, byte[] responseBody, Throwable error);


}
