package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The message centre and app feedback. */
final class MessageApi {
    private final Store store;

    MessageApi(Store store) {
        this.store = store;
    }

    void register(Backend backend) {
        backend.on("GET", "/api/user/notice/list", this::list);
        backend.on("POST", "/api/feedback/suggest", this::suggest);
    }

    /** The system notices and the caller's own notices, newest first. */
    private JSONObject list(Call call) throws JSONException {
        User user = call.user();
        return new JSONObject()
                .put("systemNotices", notices("systemNotices", 0))
                .put("userNotices", notices("userNotices", user.id));
    }

    /** The notices of the list; for a user id other than 0, only those addressed to that user. */
    private JSONArray notices(String name, int userId) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = store.notices.optJSONArray(name);
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (userId == 0 || n.optInt("userId") == userId) {
                found.add(n);
            }
        }
        found.sort((a, b) -> Long.compare(b.optLong("releaseTime"), a.optLong("releaseTime")));
        JSONArray out = new JSONArray();
        for (JSONObject n : found) {
            long time = n.optLong("releaseTime");
            out.put(new JSONObject()
                    .put("time", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(time * 1000)))
                    .put("releaseTime", time)
                    .put("title", n.optString("title"))
                    .put("content", n.optString("content")));
        }
        return out;
    }

    /** Keeps the feedback under the kind "suggest"; an empty one is refused. */
    private JSONObject suggest(Call call) throws JSONException {
        call.user();
        call.required("content");
        store.log("suggest", call);
        return new JSONObject();
    }
}
