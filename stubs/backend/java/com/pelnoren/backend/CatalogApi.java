package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Categories, search and rankings over the book data. */
final class CatalogApi {
    /** Upper bounds of the size buckets 1-3 (bucket 4 is above the last): chapters for audio, words for text. */
    private static final long[] AUDIO_CHAPTERS = {100, 500, 2000};
    private static final long[] TEXT_WORDS = {200_000, 1_000_000, 5_000_000};

    private final Store store;

    CatalogApi(Store store) {
        this.store = store;
    }

    void register(Backend backend) {
        backend.on("GET", "/api/novel/classify", this::classify);
        backend.on("POST", "/api/novel/search", this::search);
        backend.on("GET", "/api/novel/rank", this::rank);
    }

    /** The classify list of each category 1-3. */
    private JSONObject classify(Call call) throws JSONException {
        JSONArray items = new JSONArray();
        for (int category = 1; category <= 3; category++) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < store.classify.length(); i++) {
                JSONObject c = store.classify.getJSONObject(i);
                if (c.optInt("category") == category) {
                    list.put(new JSONObject(c.toString()).put("picture", store.url(c.optString("picture"))));
                }
            }
            items.put(new JSONObject().put("category", category).put("classifyList", list));
        }
        return new JSONObject().put("items", items);
    }

    /** Books whose name or author holds the key (any case), narrowed by each filter; a page of 20 from offset. */
    private JSONObject search(Call call) throws JSONException {
        User user = call.userOrNull();
        String key = call.param("key").trim().toLowerCase(Locale.ROOT);
        int finish = call.intParam("finish", -1);
        int size = call.intParam("size", 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject book : filtered(call)) {
            if ((key.isEmpty() || book.optString("name").toLowerCase(Locale.ROOT).contains(key)
                    || book.optString("author").toLowerCase(Locale.ROOT).contains(key))
                    && (finish < 0 || book.optInt("isFinish") == finish) && (size == 0 || sizeBucket(book) == size)) {
                list.add(Books.novel(store, book, user));
            }
        }
        return new JSONObject().put("items", NovelApi.page(list, call.intParam("offset", 0), 20));
    }

    /**
     * recommend 1 ranks by favourites, 0 (hot) by reads. All time these are the book's favoriteCount and
     * playCount; for a period (week, month) they are the users' shelf adds and reads within it, and only
     * books with some are ranked.
     */
    private JSONObject rank(Call call) throws JSONException {
        User user = call.userOrNull();
        boolean recommend = call.intParam("recommend", 1) == 1;
        String period = call.param("period");
        long since = period.equals("week") ? Store.now() - 7 * 86400 : period.equals("month") ? Store.now() - 30 * 86400 : -1;
        Map<Integer, Long> counted = new HashMap<>();
        for (User u : store.users.values()) {
            if (recommend) {
                u.favorites.forEach((id, time) -> count(counted, id, time, since));
            } else {
                u.history.forEach((id, read) -> count(counted, id, read.time, since));
            }
        }
        List<JSONObject> books = new ArrayList<>();
        Map<JSONObject, Long> scores = new HashMap<>();
        for (JSONObject book : filtered(call)) {
            long score = since < 0 ? book.optLong(recommend ? "favoriteCount" : "playCount") : counted.getOrDefault(book.getInt("novelID"), 0L);
            if (since < 0 || score > 0) {
                books.add(book);
                scores.put(book, score);
            }
        }
        books.sort(Comparator.comparingLong((JSONObject b) -> -scores.get(b)).thenComparingInt(b -> b.optInt("novelID")));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject book : books) {
            list.add(Books.novel(store, book, user));
        }
        return new JSONObject().put("items", NovelApi.page(list, call.intParam("offset", 0), 20));
    }

    private static void count(Map<Integer, Long> counted, int id, long time, long since) {
        if (time >= since) {
            counted.merge(id, 1L, Long::sum);
        }
    }

    /** Published books of the category and classify asked for (0 is all). */
    private List<JSONObject> filtered(Call call) {
        int category = call.intParam("category", 0);
        int classifyID = call.intParam("classifyID", 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject book : store.books.values()) {
            if (book.optInt("isPublished") == 1 && (category == 0 || book.optInt("category") == category)
                    && (classifyID == 0 || book.optInt("classifyID") == classifyID)) {
                list.add(book);
            }
        }
        return list;
    }

    /** 1-4 by chapter count for audio (type 0), by words for text. */
    private static int sizeBucket(JSONObject book) {
        boolean audio = book.optInt("type") == 0;
        long size = audio ? Books.chapters(book).length() : book.optLong("publishWords");
        long[] bounds = audio ? AUDIO_CHAPTERS : TEXT_WORDS;
        int bucket = 1;
        while (bucket <= bounds.length && size > bounds[bucket - 1]) {
            bucket++;
        }
        return bucket;
    }
}
