package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The analytics SDK's server (party.analytics.android.sdk): uploads are POST /track with
 * {"sendTime":ms,"traces":[event, ...]}, kept in arrival order; GET /config is its remote config.
 */
final class AnalyticsApi {
    private final Store store;

    AnalyticsApi(Store store) {
        this.store = store;
    }

    void register(Backend backend) {
        backend.on("POST", "/track", this::track);
        backend.on("GET", "/config", this::config);
    }

    private JSONObject track(Call call) throws JSONException {
        JSONArray traces;
        try {
            traces = new JSONArray(call.required("traces"));
        } catch (JSONException e) {
            throw new HttpError(400, "bad traces");
        }
        for (int i = 0; i < traces.length(); i++) {
            store.events.add(traces.getJSONObject(i));
        }
        return answer(new JSONObject());
    }

    /** No remote settings: the SDK keeps its own. */
    private JSONObject config(Call call) throws JSONException {
        return answer(new JSONObject());
    }

    /** The SDK's envelope, with the server time in seconds. */
    private static JSONObject answer(JSONObject data) throws JSONException {
        return new JSONObject()
                .put("errno", 0)
                .put("error", "")
                .put("serverTime", System.currentTimeMillis() / 1000)
                .put("data", data);
    }
}
