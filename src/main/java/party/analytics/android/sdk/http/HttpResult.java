/*
 * Plain holder for a parsed server reply. ResponseHandler.processData fills errNo, errMsg, serTime
 * and data from the JSON keys errno, error, serverTime and data, while authorizeToken and
 * serTimeMs are set only through their setters.
 */
package party.analytics.android.sdk.http;

import org.json.JSONObject;

public final class HttpResult {
    /**
     * Stored as a long, but processData fills it with optInt, so a missing key gives 0.
     */
    private long errNo;
    private String errMsg;
    private String authorizeToken;
    private JSONObject data;
    private long serTime;
    private long serTimeMs;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public long getErrNo() {
        return errNo;
    }

    public void setErrNo(long errNo) {
        this.errNo = errNo;
    }

    public String getErrMsg() {
        // A null message is returned as an empty string, so callers never get null.
        return errMsg == null ? "" : errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getAuthorizeToken() {
        return authorizeToken;
    }

    public void setAuthorizeToken(String authorizeToken) {
        this.authorizeToken = authorizeToken;
    }

    public long getSerTime() {
        return serTime;
    }

    public void setSerTime(long serTime) {
        this.serTime = serTime;
    }

    public long getSerTimeMs() {
        return serTimeMs;
    }

    public void setSerTimeMs(long serTimeMs) {
        this.serTimeMs = serTimeMs;
    }
}
