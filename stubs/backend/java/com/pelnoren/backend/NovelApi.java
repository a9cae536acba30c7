package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Books and reading: api.md §6 #26 so far. */
final class NovelApi {
    private final Store store;

    NovelApi(Store store) {
        this.store = store;
    }

    void register(Backend backend) {
        backend.on("POST", "/api/novel/upload_play", this::uploadPlay);
    }

    /**
     * Merges offline reads into the history: jsonData = [{novelId, chapters:[{chapterIdx, playTime}]}].
     * The latest playTime of a book (seconds or milliseconds; 0 means now) is its last read.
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
                    user.read(novelID, chapter.getInt("chapterIdx"), playTime, time);
                }
            }
        } catch (JSONException e) {
            throw new HttpError(400, "bad jsonData");
        }
        return new JSONObject();
    }
}
