package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Opening chapters to read or hear, buying them with coins, and chapter feedback. */
final class PlayApi {
    private final Store store;

    PlayApi(Store store) {
        this.store = store;
    }

    void register(Backend backend) {
        backend.on("PUT", "/api/novel/play", this::play);
        backend.on("DELETE", "/api/novel/play", this::readEnd);
        backend.on("GET", "/api/user/buy/sale", this::sale);
        backend.on("PUT", "/api/user/buy/chapter", this::buy);
        backend.on("GET", "/api/feedback/chapter", this::feedbackItems);
        backend.on("POST", "/api/feedback/chapter", this::feedback);
    }

    /**
     * PlayInfo for the chapter, and a read in the history. A paid chapter not bought is bought at once
     * when the user's auto-buy is on and the coins suffice; otherwise 402 with the PlayInfo (no text or
     * audio), and the user's place stays.
     */
    private JSONObject play(Call call) throws JSONException {
        User user = call.user();
        JSONObject book = Books.published(store, call.intParam("novelID", 0));
        JSONObject chapter = chapter(book, call.intParam("chapterIdx", 0));
        int novelID = book.getInt("novelID");
        int idx = chapter.getInt("chapterIdx");
        int cost = price(user, chapter.optInt("amount"));
        if (chapter.optInt("amount") > 0 && !user.bought(novelID).contains(idx)) {
            if (user.autoBuy != 1 || user.coin < cost) {
                throw new HttpError(402, playInfo(user, book, chapter, cost).toString());
            }
            user.coins(-cost, book.optString("name") + " " + chapter.optString("name"));
            user.bought(novelID).add(idx);
        }
        user.read(novelID, idx, call.intParam("playTime", 0), Store.now());
        book.put("playCount", book.optInt("playCount") + 1);
        JSONArray recommend = new JSONArray();
        for (JSONObject other : store.books.values()) {
            if (other != book && other.optInt("isPublished") == 1 && other.optInt("type") == book.optInt("type")) {
                recommend.put(Books.novel(store, other, user));
            }
        }
        return playInfo(user, book, chapter, cost).put("recommendList", recommend);
    }

    /** The chapter was read to its end: the history's place moves to it. */
    private JSONObject readEnd(Call call) throws JSONException {
        User user = call.user();
        JSONObject book = Books.published(store, call.intParam("novelID", 0));
        user.read(book.getInt("novelID"), chapter(book, call.intParam("chapterIdx", 0)).getInt("chapterIdx"), 0, Store.now());
        return new JSONObject();
    }

    /** Offers from the chapter on: one chapter, the next 10 (when more remain) and all the rest. */
    private JSONObject sale(Call call) throws JSONException {
        User user = call.user();
        JSONObject book = Books.published(store, call.intParam("novelID", 0));
        List<JSONObject> toBuy = unbought(user, book, call.intParam("chapterIdx", 0));
        JSONArray price = new JSONArray();
        for (int count : new int[]{1, 10, toBuy.size()}) {
            if (count <= toBuy.size() && (price.length() == 0 || count > price.getJSONObject(price.length() - 1).getInt("count"))) {
                int cost = 0;
                for (JSONObject chapter : toBuy.subList(0, count)) {
                    cost += chapter.optInt("amount");
                }
                price.put(new JSONObject().put("count", count).put("cost", cost));
            }
        }
        return new JSONObject().put("price", price).put("sale", new JSONArray());
    }

    /** Buys count chapters from chapterIdx on: status 0 bought, 1 all the rest bought, 2 too few coins. */
    private JSONObject buy(Call call) throws JSONException {
        User user = call.user();
        JSONObject book = Books.published(store, call.intParam("novelID", 0));
        int count = call.intParam("count", 1);
        user.autoBuy = call.intParam("autoBuy", user.autoBuy) == 1 ? 1 : 0;
        List<JSONObject> toBuy = unbought(user, book, call.intParam("chapterIdx", 0));
        if (count < 1 || toBuy.isEmpty()) {
            throw new HttpError(400, "Nothing to buy");
        }
        List<JSONObject> chosen = toBuy.subList(0, Math.min(count, toBuy.size()));
        int cost = 0;
        for (JSONObject chapter : chosen) {
            cost += price(user, chapter.optInt("amount"));
        }
        if (user.coin < cost) {
            return new JSONObject().put("status", 2);
        }
        user.coins(-cost, book.optString("name") + ": " + chosen.size() + " chapter(s)");
        for (JSONObject chapter : chosen) {
            user.bought(book.getInt("novelID")).add(chapter.getInt("chapterIdx"));
        }
        return new JSONObject().put("status", chosen.size() == toBuy.size() ? 1 : 0);
    }

    /** The kinds of chapter fault a reader can report (data/feedback.json). */
    private JSONObject feedbackItems(Call call) throws JSONException, IOException {
        call.user();
        String json = new String(Files.readAllBytes(new File(store.dataDir, "feedback.json").toPath()), StandardCharsets.UTF_8);
        return new JSONObject().put("items", new JSONArray(json));
    }

    /** Keeps a report on a chapter: its kind (itemId) must be known; the words (supplement) may be empty. */
    private JSONObject feedback(Call call) throws JSONException, IOException {
        JSONArray items = feedbackItems(call).getJSONArray("items");
        Books.published(store, call.intParam("novelId", 0));
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == call.intParam("itemId", 0)) {
                store.log("chapterFeedback", call);
                return new JSONObject();
            }
        }
        throw new HttpError(400, "Please choose what is wrong");
    }

    private static JSONObject chapter(JSONObject book, int idx) {
        JSONObject chapter = Books.chapter(book, idx);
        if (chapter == null) {
            throw new HttpError(404, "This chapter is not available");
        }
        return chapter;
    }

    /** The paid chapters from idx on that the user has not bought, in order. */
    private static List<JSONObject> unbought(User user, JSONObject book, int idx) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray chapters = Books.chapters(book);
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject chapter = chapters.getJSONObject(i);
            if (chapter.getInt("chapterIdx") >= idx && chapter.optInt("amount") > 0
                    && !user.bought(book.getInt("novelID")).contains(chapter.getInt("chapterIdx"))) {
                list.add(chapter);
            }
        }
        return list;
    }

    /** The coins a chapter costs the user: the amount, times the VIP discount (rounded down) while VIP lasts. */
    private static int price(User user, int amount) {
        if (user.vipExpiry <= Store.now() || user.discount.isEmpty()) {
            return amount;
        }
        return new BigDecimal(amount).multiply(new BigDecimal(user.discount)).setScale(0, RoundingMode.DOWN).intValue();
    }

    private JSONObject playInfo(User user, JSONObject book, JSONObject chapter, int cost) throws JSONException {
        return new JSONObject()
                .put("chapter", Books.chapterInfo(store, book, chapter, user))
                .put("coin", user.coin)
                .put("cost", cost);
    }
}
