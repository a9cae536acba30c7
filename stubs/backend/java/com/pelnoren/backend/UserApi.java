package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The user's own data and settings. */
final class UserApi {
    private final Store store;

    UserApi(Store store) {
        this.store = store;
    }

    void register(Backend backend) {
        backend.on("GET", "/api/user/me", this::me);
        backend.on("PUT", "/api/user/me", this::setMe);
        backend.on("PUT", "/api/user/info", this::info);
        backend.on("PUT", "/api/user/preference/novel", this::preference);
        backend.on("PUT", "/api/user/classify", this::classify);
        backend.on("POST", "/api/user/fcmToken", this::fcmToken);
        backend.on("GET", "/api/user/notice", this::notice);
    }

    /** UserInfo at the top level. */
    private JSONObject me(Call call) throws JSONException {
        User user = call.user();
        int novelID = user.lastNovel();
        return new JSONObject()
                .put("userID", String.valueOf(user.id))
                .put("coin", user.coin)
                .put("autoBuy", user.autoBuy)
                .put("autoMessage", user.autoMessage)
                .put("novelID", novelID)
                .put("chapterIdx", novelID == 0 ? 0 : user.history.get(novelID).chapterIdx)
                .put("vipExpiry", user.vipExpiry)
                .put("vipType", user.vipType)
                .put("boughtVIPType", "")
                .put("discount", user.discount)
                .put("vipProd", "")
                .put("vipOutdated", user.vipExpiry > 0 && user.vipExpiry <= Store.now())
                .put("preferenceNovel", user.preferenceNovel)
                .put("extend", new JSONObject().put("enableInviteUser", store.settings.optBoolean("enableInviteUser")));
    }

    /** Saves autoBuy and autoMessage ("0" or "1"), each only when sent. */
    private JSONObject setMe(Call call) throws JSONException {
        User user = call.user();
        user.autoBuy = flag(call, "autoBuy", user.autoBuy);
        user.autoMessage = flag(call, "autoMessage", user.autoMessage);
        return me(call);
    }

    private static int flag(Call call, String name, int old) {
        int value = call.intParam(name, old);
        if (value != 0 && value != 1) {
            throw new HttpError(400, "bad " + name);
        }
        return value;
    }

    private JSONObject info(Call call) {
        User user = call.user();
        user.language = call.required("language");
        return new JSONObject();
    }

    /** preferenceType 1 skip, 2 boy, 3 girl. */
    private JSONObject preference(Call call) throws JSONException {
        User user = call.user();
        int type = call.intParam("preferenceType", 0);
        if (type < 1 || type > 3) {
            throw new HttpError(400, "bad preferenceType");
        }
        user.preferenceNovel = type;
        return new JSONObject().put("preferenceNovel", type);
    }

    /** userClassify: a JSON array of classifyIDs, e.g. [101,201]; each must be a known category. */
    private JSONObject classify(Call call) throws JSONException {
        User user = call.user();
        JSONArray ids;
        try {
            ids = new JSONArray(call.required("userClassify"));
        } catch (JSONException e) {
            throw new HttpError(400, "bad userClassify");
        }
        user.classify.clear();
        for (int i = 0; i < ids.length(); i++) {
            int id = ids.optInt(i, -1);
            boolean known = false;
            for (int c = 0; c < store.classify.length(); c++) {
                known |= store.classify.getJSONObject(c).optInt("classifyID") == id;
            }
            if (!known) {
                throw new HttpError(400, "bad userClassify");
            }
            user.classify.add(id);
        }
        return new JSONObject();
    }

    private JSONObject fcmToken(Call call) {
        User user = call.user();
        user.fcmToken = call.required("token");
        return new JSONObject();
    }

    /** The release times (seconds) of the newest system notice and of the user's newest notice. */
    private JSONObject notice(Call call) throws JSONException {
        User user = call.user();
        long snTime = 0;
        long unTime = 0;
        JSONArray system = store.notices.optJSONArray("systemNotices");
        for (int i = 0; system != null && i < system.length(); i++) {
            snTime = Math.max(snTime, system.getJSONObject(i).optLong("releaseTime"));
        }
        JSONArray own = store.notices.optJSONArray("userNotices");
        for (int i = 0; own != null && i < own.length(); i++) {
            JSONObject n = own.getJSONObject(i);
            if (n.optInt("userId") == user.id) {
                unTime = Math.max(unTime, n.optLong("releaseTime"));
            }
        }
        return new JSONObject().put("snTime", snTime).put("unTime", unTime);
    }
}
