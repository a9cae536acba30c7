package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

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
    /** The categories (classifyIDs) the user chose on the preference screen. */
    final List<Integer> classify = new ArrayList<>();
    String fcmToken = "";
    long vipExpiry;
    int vipType;
    String discount = "";
    /** novelID to the last read chapter of that book. */
    final Map<Integer, Read> history = new LinkedHashMap<>();
    /** novelID to the time (seconds) it went on the shelf, oldest first. */
    final Map<Integer, Long> favorites = new LinkedHashMap<>();
    /** Coin changes, oldest first: {transactionID, text, createTime, amount (+ credit, - spending)}. */
    final List<JSONObject> coinLog = new ArrayList<>();
    /** novelID to the chapter indexes bought. */
    final Map<Integer, Set<Integer>> bought = new HashMap<>();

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
        JSONArray favorites = json.optJSONArray("favorites");
        for (int i = 0; favorites != null && i < favorites.length(); i++) {
            user.favorites.put(favorites.getInt(i), 0L);
        }
        JSONArray coinLog = json.optJSONArray("coinLog");
        for (int i = 0; coinLog != null && i < coinLog.length(); i++) {
            user.coinLog.add(coinLog.getJSONObject(i));
        }
        JSONObject bought = json.optJSONObject("bought");
        for (java.util.Iterator<String> it = bought == null ? null : bought.keys(); it != null && it.hasNext(); ) {
            String novel = it.next();
            JSONArray idx = bought.getJSONArray(novel);
            for (int i = 0; i < idx.length(); i++) {
                user.bought(Integer.parseInt(novel)).add(idx.getInt(i));
            }
        }
        return user;
    }

    /** Changes the balance by the amount (negative for a spending) and logs it. */
    void coins(long amount, String text) {
        coin += amount;
        try {
            coinLog.add(new JSONObject()
                    .put("transactionID", coinLog.size() + 1)
                    .put("text", text)
                    .put("createTime", Store.now())
                    .put("amount", amount));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The chapters of the book the user bought (a live set). */
    Set<Integer> bought(int novelID) {
        return bought.computeIfAbsent(novelID, k -> new TreeSet<>());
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
            json.put("classify", new JSONArray(classify));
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
            json.put("favorites", new JSONArray(favorites.keySet()));
            JSONObject bought = new JSONObject();
            for (Map.Entry<Integer, Set<Integer>> e : this.bought.entrySet()) {
                bought.put(String.valueOf(e.getKey()), new JSONArray(e.getValue()));
            }
            json.put("bought", bought);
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
