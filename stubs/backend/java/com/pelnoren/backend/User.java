package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One user's state, seeded from users.json and changed by the calls. */
final class User {

    /** The user's place in one book. */
    static final class Read {
        int chapterIdx;
        long playTime;
        long time;
    }

    final int id;
    String password;
    final List<String> codes = new ArrayList<>();
    long coin;
    int autoBuy;
    int autoMessage;
    int preferenceNovel;
    String language = "";
    String fcmToken = "";
    long vipExpiry;
    int vipType;
    String discount = "";
    /** novelID to the last read chapter of that book. */
    final Map<Integer, Read> history = new LinkedHashMap<>();

    User(int id, String password) {
        this.id = id;
        this.password = password;
    }

    static User fromJson(JSONObject json) throws JSONException {
        User user = new User(json.getInt("id"), json.getString("password"));
        JSONArray codes = json.optJSONArray("codes");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            user.codes.add(codes.getString(i));
        }
        user.coin = json.optLong("coin");
        user.autoBuy = json.optInt("autoBuy");
        user.autoMessage = json.optInt("autoMessage");
        user.preferenceNovel = json.optInt("preferenceNovel");
        user.language = json.optString("language");
        user.fcmToken = json.optString("fcmToken");
        user.vipExpiry = json.optLong("vipExpiry");
        user.vipType = json.optInt("vipType");
        user.discount = json.optString("discount");
        JSONArray history = json.optJSONArray("history");
        for (int i = 0; history != null && i < history.length(); i++) {
            JSONObject h = history.getJSONObject(i);
            user.read(h.getInt("novelID"), h.getInt("chapterIdx"), h.optLong("playTime"), h.optLong("time"));
        }
        return user;
    }

    JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("password", password);
            json.put("codes", new JSONArray(codes));
            json.put("coin", coin);
            json.put("autoBuy", autoBuy);
            json.put("autoMessage", autoMessage);
            json.put("preferenceNovel", preferenceNovel);
            json.put("language", language);
            json.put("fcmToken", fcmToken);
            json.put("vipExpiry", vipExpiry);
            json.put("vipType", vipType);
            json.put("discount", discount);
            JSONArray history = new JSONArray();
            for (Map.Entry<Integer, Read> e : this.history.entrySet()) {
                history.put(new JSONObject()
                        .put("novelID", e.getKey())
                        .put("chapterIdx", e.getValue().chapterIdx)
                        .put("playTime", e.getValue().playTime)
                        .put("time", e.getValue().time));
            }
            json.put("history", history);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records a read of the book; a read older than the stored one is ignored. */
    void read(int novelID, int chapterIdx, long playTime, long time) {
        Read old = history.get(novelID);
        if (old != null && old.time > time) {
            return;
        }
        Read read = new Read();
        read.chapterIdx = chapterIdx;
        read.playTime = playTime;
        read.time = time;
        history.put(novelID, read);
    }

    /** The novelID read last (the latest time), or 0. */
    int lastNovel() {
        int last = 0;
        long time = -1;
        for (Map.Entry<Integer, Read> e : history.entrySet()) {
            if (e.getValue().time > time) {
                last = e.getKey();
                time = e.getValue().time;
            }
        }
        return last;
    }
}
