package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The book store: home blocks per channel, banners, recommend rows and curated lists, gift bags.
 * The blocks, lists, float windows and gift bags come from
 * data/store.json; a form-5 block holds curated lists ("lists") where the others hold books.
 */
final class StoreApi {
    private final Store store;
    private final JSONObject data;
    private final Map<Integer, JSONObject> recommends = new LinkedHashMap<>();
    /** "userId/giftBagId" to when the dialog was first shown (seconds); 0 while only offered. */
    private final Map<String, Long> giftShown = new HashMap<>();

    StoreApi(Store store) throws IOException {
        this.store = store;
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(store.dataDir, "store.json").toPath()), StandardCharsets.UTF_8));
            JSONArray list = data.getJSONArray("recommends");
            for (int i = 0; i < list.length(); i++) {
                recommends.put(list.getJSONObject(i).getInt("recommendID"), list.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("bad data in store.json: " + e.getMessage(), e);
        }
    }

    void register(Backend backend) {
        backend.on("GET", "/api/login/firstpage", this::firstPage);
        backend.on("GET", "/api/banner", this::banners);
        backend.on("PUT", "/api/banner", this::clickBanner);
        backend.on("GET", "/api/novel/recommend", this::recommend);
        backend.on("PUT", "/api/user/giftBag/show", this::giftShow);
    }

    /** The channel's blocks, its classify list, its float window and, when the user has one, the gift bag. */
    private JSONObject firstPage(Call call) throws JSONException {
        User user = call.user();
        String category = String.valueOf(call.intParam("category", 1));
        JSONArray blocks = new JSONArray();
        JSONArray ids = data.getJSONObject("home").optJSONArray(category);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject entry = recommends.get(ids.getInt(i));
            JSONObject block = new JSONObject().put("recommendID", entry.getInt("recommendID")).put("name", entry.optString("name"))
                    .put("form", entry.optInt("form")).put("cover", store.url(entry.optString("cover")))
                    .put("description", entry.optString("description"));
            JSONArray novels = new JSONArray();
            JSONArray lists = entry.optJSONArray("lists");
            for (int l = 0; lists != null && l < lists.length(); l++) {
                JSONObject list = recommends.get(lists.getInt(l));
                novels.put(new JSONObject().put("novelID", list.getInt("recommendID")).put("name", list.optString("name"))
                        .put("cover", store.url(list.optString("cover"))).put("description", list.optString("description")));
            }
            for (JSONObject book : books(entry)) {
                novels.put(Books.novel(store, book, user));
            }
            blocks.put(block.put("novels", novels));
        }
        JSONArray classify = new JSONArray();
        for (int i = 0; i < store.classify.length(); i++) {
            JSONObject c = store.classify.getJSONObject(i);
            if (String.valueOf(c.optInt("category")).equals(category)) {
                classify.put(new JSONObject(c.toString()).put("picture", store.url(c.optString("picture"))));
            }
        }
        JSONObject answer = new JSONObject().put("classifyS", classify).put("recommendUserDefined", blocks);
        JSONObject gift = giftBag(user, false);
        JSONObject window = data.getJSONObject("floatWindow").optJSONObject(category);
        if (window != null || gift != null) {
            JSONObject floatWindow = window == null ? new JSONObject().put("position", Integer.parseInt(category)).put("closeBtn", true)
                    : new JSONObject(window.toString());
            JSONArray items = new JSONArray();
            if (gift != null) {
                items.put(new JSONObject().put("id", gift.getInt("giftBagId")).put("type", 0).put("icon", gift.getString("image"))
                        .put("link", base64(new JSONObject().put("data", new JSONObject(gift.toString()).put("isShow", false)))));
            }
            JSONArray list = floatWindow.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                items.put(item.put("icon", store.url(item.optString("icon"))).put("link", base64(item.getJSONObject("link"))));
            }
            answer.put("floatWindow", floatWindow.put("list", items));
        }
        if (gift != null) {
            answer.put("giftBag", gift);
        }
        return answer;
    }

    /** The banners of the position, their links as Base64 JSON. */
    private JSONObject banners(Call call) throws JSONException {
        int position = call.intParam("position", 0);
        JSONArray list = new JSONArray();
        for (int i = 0; i < store.banners.length(); i++) {
            JSONObject banner = store.banners.getJSONObject(i);
            JSONArray positions = banner.optJSONArray("positions");
            for (int p = 0; positions != null && p < positions.length(); p++) {
                if (positions.getInt(p) == position) {
                    list.put(new JSONObject().put("id", banner.getInt("id")).put("image", store.url(banner.optString("image")))
                            .put("link", base64(banner.get("link"))));
                }
            }
        }
        return new JSONObject().put("bannerList", list);
    }

    /** Counts a click on the banner. */
    private JSONObject clickBanner(Call call) throws JSONException {
        int id = call.intParam("id", 0);
        for (int i = 0; i < store.banners.length(); i++) {
            JSONObject banner = store.banners.getJSONObject(i);
            if (banner.getInt("id") == id) {
                banner.put("clicks", banner.optInt("clicks") + 1);
                store.log("bannerClick", call);
                return new JSONObject();
            }
        }
        throw new HttpError(404, "no such banner");
    }

    /** A row's or a curated list's books from offset, at most count; a block of lists gives its lists' books. */
    private JSONObject recommend(Call call) throws JSONException {
        User user = call.userOrNull();
        JSONObject entry = recommends.get(call.intParam("recommendID", 0));
        if (entry == null) {
            throw new HttpError(404, "no such list");
        }
        java.util.List<JSONObject> novels = new java.util.ArrayList<>();
        for (JSONObject book : books(entry)) {
            novels.add(Books.novel(store, book, user));
        }
        return new JSONObject().put("name", entry.optString("name")).put("cover", store.url(entry.optString("cover")))
                .put("description", entry.optString("description"))
                .put("novels", NovelApi.page(novels, call.intParam("offset", 0), call.intParam("count", 20)));
    }

    /** The published books of an entry, or of all its lists, each once. */
    private java.util.Collection<JSONObject> books(JSONObject entry) throws JSONException {
        Map<Integer, JSONObject> books = new LinkedHashMap<>();
        JSONArray ids = entry.optJSONArray("novels");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject book = store.books.get(ids.getInt(i));
            if (book != null && book.optInt("isPublished") == 1) {
                books.put(ids.getInt(i), book);
            }
        }
        JSONArray lists = entry.optJSONArray("lists");
        for (int l = 0; lists != null && l < lists.length(); l++) {
            for (JSONObject book : books(recommends.get(lists.getInt(l)))) {
                books.put(book.getInt("novelID"), book);
            }
        }
        return books.values();
    }

    /** Marks the gift bag shown, which starts its timer, and answers it; an empty one when the user has none. */
    private JSONObject giftShow(Call call) throws JSONException {
        User user = call.user();
        JSONObject gift = giftBag(user, true);
        if (gift == null || gift.getInt("giftBagId") != call.intParam("id", 0)) {
            return new JSONObject().put("giftBag", new JSONObject());
        }
        return new JSONObject().put("giftBag", gift);
    }

    /**
     * The user's gift bag while it lasts, or null. The first answer carrying it asks the app to show it
     * (isShow); its time runs from the first show, and until then from now.
     */
    private JSONObject giftBag(User user, boolean shown) throws JSONException {
        JSONArray gifts = data.getJSONArray("giftBags");
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            JSONArray users = gift.getJSONArray("users");
            for (int u = 0; u < users.length(); u++) {
                if (users.getInt(u) != user.id) {
                    continue;
                }
                String key = user.id + "/" + gift.getInt("giftBagId");
                boolean offered = giftShown.containsKey(key);
                long since = offered && giftShown.get(key) > 0 ? giftShown.get(key) : Store.now();
                long expire = since + gift.getLong("duration");
                if (expire <= Store.now()) {
                    return null;
                }
                giftShown.put(key, shown || (offered && giftShown.get(key) > 0) ? since : 0L);
                JSONObject answer = new JSONObject(gift.toString());
                answer.remove("users");
                answer.remove("duration");
                return answer.put("image", store.url(gift.optString("image"))).put("expireTime", expire).put("isShow", !offered && !shown);
            }
        }
        return null;
    }

    private static String base64(Object json) {
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
