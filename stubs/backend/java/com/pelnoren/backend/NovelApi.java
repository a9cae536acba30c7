package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Books, chapters, the shelf and the reports on them. */
final class NovelApi {
    private final Store store;

    NovelApi(Store store) {
        this.store = store;
    }

    void register(Backend backend) {
        backend.on("GET", "/api/novel/detail", this::detail);
        backend.on("GET", "/api/novel/chapter", this::chapters);
        backend.on("POST", "/api/novel/upload_play", this::uploadPlay);
        backend.on("GET", "/api/user/favorite", this::shelf);
        backend.on("GET", "/api/user/novel/history", this::history);
        backend.on("PUT", "/api/user/favorite", call -> collect(call, true));
        backend.on("DELETE", "/api/user/favorite", call -> collect(call, false));
        backend.on("POST", "/api/event", call -> log(call, "event"));
        backend.on("POST", "/api/statistics/source/log", call -> log(call, "statistics"));
    }

    /** The book with the user's fields and, as recommendList, the other published books of its category. */
    private JSONObject detail(Call call) throws JSONException {
        User user = call.userOrNull();
        JSONObject book = Books.published(store, call.intParam("novelID", 0));
        JSONObject detail = Books.novel(store, book, user);
        JSONArray recommend = new JSONArray();
        for (JSONObject other : store.books.values()) {
            if (other != book && other.optInt("isPublished") == 1 && other.optInt("category") == book.optInt("category")) {
                recommend.put(Books.novel(store, other, user));
            }
        }
        detail.put("recommendList", recommend);
        if (recommend.length() > 0) {
            detail.put("relatedNovel", recommend.get(0));
        }
        return new JSONObject().put("detail", detail);
    }

    /**
     * The catalogue: order 0 ascending, 1 descending; then offset and count. chapterIdx is no filter:
     * PlayActivity's drawer sends max(current - 200, 10) and shows the whole list.
     */
    private JSONObject chapters(Call call) throws JSONException {
        User user = call.userOrNull();
        JSONObject book = Books.published(store, call.intParam("novelID", 0));
        boolean desc = call.intParam("order", 0) == 1;
        List<JSONObject> list = new ArrayList<>();
        JSONArray chapters = Books.chapters(book);
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject chapter = chapters.getJSONObject(i);
            list.add(Books.chapterInfo(store, book, chapter, user));
        }
        if (desc) {
            java.util.Collections.reverse(list);
        }
        return new JSONObject().put("chapters", page(list, call.intParam("offset", 0), call.intParam("count", 20)));
    }

    /** The user's shelf, newest first. */
    private JSONObject shelf(Call call) throws JSONException {
        User user = call.user();
        List<JSONObject> list = new ArrayList<>();
        for (Integer id : user.favorites.keySet()) {
            JSONObject book = store.books.get(id);
            if (book != null) {
                list.add(0, Books.novel(store, book, user));
            }
        }
        return new JSONObject().put("novels", page(list, call.intParam("offset", 0), call.intParam("count", 20)))
                .put("recommend", recommend(user));
    }

    /**
     * The day's recommendation: the published books not on the user's shelf, the list turned by one
     * book each day; its id is the day's number (days since 1970).
     */
    private JSONObject recommend(User user) throws JSONException {
        int day = (int) (Store.now() / 86400);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject book : store.books.values()) {
            if (book.optInt("isPublished") == 1 && !user.favorites.containsKey(book.getInt("novelID"))) {
                list.add(Books.novel(store, book, user));
            }
        }
        java.util.Collections.rotate(list, list.isEmpty() ? 0 : -(day % list.size()));
        return new JSONObject().put("id", day).put("title", "Today's picks").put("novels", new JSONArray(list));
    }

    /** The books the user read, the latest read first, each with the user's last chapter. */
    private JSONObject history(Call call) throws JSONException {
        User user = call.user();
        List<Map.Entry<Integer, User.Read>> reads = new ArrayList<>(user.history.entrySet());
        reads.sort((a, b) -> Long.compare(b.getValue().time, a.getValue().time));
        JSONArray novels = new JSONArray();
        for (Map.Entry<Integer, User.Read> read : reads) {
            JSONObject book = store.books.get(read.getKey());
            if (book != null && book.optInt("isPublished") == 1) {
                novels.put(Books.novel(store, book, user));
            }
        }
        return new JSONObject().put("novels", novels);
    }

    /** Puts the book on the user's shelf or takes it off, and counts it in favoriteCount. */
    private JSONObject collect(Call call, boolean add) throws JSONException {
        User user = call.user();
        JSONObject book = Books.published(store, call.intParam("novelID", 0));
        int id = book.getInt("novelID");
        boolean had = user.favorites.containsKey(id);
        if (add && !had) {
            user.favorites.put(id, Store.now());
            book.put("favoriteCount", book.optInt("favoriteCount") + 1);
        } else if (!add && had) {
            user.favorites.remove(id);
            book.put("favoriteCount", Math.max(0, book.optInt("favoriteCount") - 1));
        }
        return new JSONObject();
    }

    private JSONObject log(Call call, String kind) throws JSONException {
        store.log(kind, call);
        return new JSONObject();
    }

    /** The items from offset on, at most count of them. */
    static JSONArray page(List<JSONObject> list, int offset, int count) {
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, offset); i < list.size() && page.length() < count; i++) {
            page.put(list.get(i));
        }
        return page;
    }

    /**
     * Merges offline reads into the history: jsonData = [{novelId, chapters:[{chapterIdx, playTime}]}].
     * The latest playTime of a book (when it was read: seconds or milliseconds; 0 means now) is its
     * last read; the place in the chapter starts at 0.
     */
    private JSONObject uploadPlay(Call call) {
        User user = call.user();
        try {
            JSONArray records = new JSONArray(call.required("jsonData"));
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                int novelID = record.getInt("novelId");
                if (!store.books.containsKey(novelID)) {
                    continue;
                }
                JSONArray chapters = record.getJSONArray("chapters");
                for (int c = 0; c < chapters.length(); c++) {
                    JSONObject chapter = chapters.getJSONObject(c);
                    long playTime = chapter.optLong("playTime");
                    long time = playTime <= 0 ? Store.now() : playTime > 9999999999L ? playTime / 1000 : playTime;
                    user.read(novelID, chapter.getInt("chapterIdx"), 0, time);
                }
            }
        } catch (JSONException e) {
            throw new HttpError(400, "bad jsonData");
        }
        return new JSONObject();
    }
}
