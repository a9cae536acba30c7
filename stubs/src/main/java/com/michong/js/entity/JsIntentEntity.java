// Stand-in for an outside library: the maker's JS bridge (com.michong.js), written from its callers in app/pay.
package com.michong.js.entity;

import com.michong.js.config.JsCallbackEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request from the page (action, callback id, data). A handler fills in a result, then
 * JsBridge.buildCallback turns it into a JS callback.
 * Result JSON: {"errno": 0, "msg": "", "data": "<string>"} on success ("data" only when given),
 * {"errno": <code>, "msg": "<text>", "args": ["..."]} on failure ("args" only when given).
 * A request answered without any result set counts as success without data.
 */
public class JsIntentEntity {

    private final String action;
    private final String callbackId;
    private final JSONObject data;

    private int errno;
    private String msg = "";
    private String resultData;
    private String[] args;

    public JsIntentEntity(String action, String callbackId, JSONObject data) {
        this.action = action;
        this.callbackId = callbackId;
        this.data = data != null ? data : new JSONObject();
    }

    public String getAction() {
        return action;
    }

    public String getCallbackId() {
        return callbackId;
    }

    /**
     * The request's "data" object; never null.
     */
    public JSONObject getData() {
        return data;
    }

    public void setSucceedResult() {
        setSucceedResult(null);
    }

    public void setSucceedResult(String result) {
        errno = 0;
        msg = "";
        resultData = result;
        args = null;
    }

    public void setFailedResult(JsCallbackEnum callbackEnum) {
        setFailedResult(callbackEnum.getErrno(), callbackEnum.getMsg());
    }

    public void setFailedResult(int errno, String msg) {
        setFailedResult(errno, msg, (String[]) null);
    }

    public void setFailedResult(int errno, String msg, String... args) {
        this.errno = errno;
        this.msg = msg != null ? msg : "";
        this.resultData = null;
        this.args = args;
    }

    /**
     * The result as a JSON object literal.
     */
    public String buildResultJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("errno", errno);
            result.put("msg", msg);
            if (resultData != null) {
                result.put("data", resultData);
            }
            if (args != null) {
                JSONArray array = new JSONArray();
                for (String arg : args) {
                    array.put(arg);
                }
                result.put("args", array);
            }
        } catch (JSONException ignored) {
            // put only fails on non-finite numbers, which are never added here.
        }
        return result.toString();
    }
}
