package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;

/** The book data as the app reads it: NovelInfo and ChapterInfo, with the user's own fields. */
final class Books {
    private Books() {
    }

    /** The published book, else 404 (the app's BOOK_NOT_PUBLIC). */
    static JSONObject published(Store store, int novelID) {
        JSONObject book = store.books.get(novelID);
        if (book == null || book.optInt("isPublished") != 1) {
            throw new HttpError(404, "This book is not available");
        }
        return book;
    }

    static JSONArray chapters(JSONObject book) {
        JSONArray chapters = book.optJSONArray("chapters");
        return chapters == null ? new JSONArray() : chapters;
    }

    /** The chapter with the index, or null. */
    static JSONObject chapter(JSONObject book, int chapterIdx) {
        JSONArray chapters = chapters(book);
        for (int i = 0; i < chapters.length(); i++) {
            if (chapters.optJSONObject(i).optInt("chapterIdx") == chapterIdx) {
                return chapters.optJSONObject(i);
            }
        }
        return null;
    }

    /** NovelInfo (HomeNovelInfo): the book's fields, absolute URLs, and the user's shelf, purchases and place. */
    static JSONObject novel(Store store, JSONObject book, User user) {
        try {
            int id = book.getInt("novelID");
            JSONArray chapters = chapters(book);
            JSONObject json = new JSONObject();
            for (String key : new String[]{"novelID", "type", "name", "explain", "playCount", "introduce", "author", "isPublished",
                    "tag", "isFinish", "category", "classifyID", "classifyName", "favoriteCount", "showLyric", "anchorName",
                    "anchorIntroduce", "publishWords"}) {
                json.put(key, book.opt(key));
            }
            json.put("cover", store.url(book.optString("cover")));
            json.put("picture", store.url(book.optString("picture")));
            json.put("anchorPicture", store.url(book.optString("anchorPicture")));
            json.put("sharePicture", store.url(book.optString("picture")));
            json.put("description", book.optString("explain"));
            json.put("chapterCount", chapters.length());
            long upTime = 0;
            for (int i = 0; i < chapters.length(); i++) {
                upTime = Math.max(upTime, chapters.getJSONObject(i).optLong("updateTime"));
            }
            json.put("chapterUpTime", upTime);
            if (chapters.length() > 0) {
                JSONObject first = chapters.getJSONObject(0);
                JSONObject last = chapters.getJSONObject(chapters.length() - 1);
                json.put("lastUpChapterIdx", last.getInt("chapterIdx"));
                json.put("lastUpChapterName", last.optString("name"));
                json.put("firstChapterTitle", first.optString("name"));
                json.put("firstChapter", first.has("lyric") ? store.url(first.getString("lyric")) : "");
            }
            Set<Integer> bought = user == null ? Collections.emptySet() : user.bought(id);
            json.put("boughtChapterNum", bought.size());
            json.put("favorite", user != null && user.favorites.containsKey(id) ? 1 : 0);
            User.Read read = user == null ? null : user.history.get(id);
            JSONObject lastChapter = read == null ? null : chapter(book, read.chapterIdx);
            json.put("lastChapterIdx", lastChapter == null ? 0 : read.chapterIdx);
            json.put("lastChapterName", lastChapter == null ? "" : lastChapter.optString("name"));
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ChapterInfo; its text or audio URL only when the chapter is free or the user bought it. */
    static JSONObject chapterInfo(Store store, JSONObject book, JSONObject chapter, User user) {
        try {
            int novelID = book.getInt("novelID");
            int idx = chapter.getInt("chapterIdx");
            boolean isBuy = user != null && user.bought(novelID).contains(idx);
            boolean open = chapter.optInt("amount") == 0 || isBuy;
            JSONArray chapters = chapters(book);
            int previous = 0;
            int next = 0;
            for (int i = 0; i < chapters.length(); i++) {
                if (chapters.getJSONObject(i).getInt("chapterIdx") == idx) {
                    previous = i > 0 ? chapters.getJSONObject(i - 1).getInt("chapterIdx") : 0;
                    next = i + 1 < chapters.length() ? chapters.getJSONObject(i + 1).getInt("chapterIdx") : 0;
                }
            }
            User.Read read = user == null ? null : user.history.get(novelID);
            return new JSONObject()
                    .put("chapterIdx", idx)
                    .put("name", chapter.optString("name"))
                    .put("duration", chapter.optInt("duration"))
                    .put("amount", chapter.optInt("amount"))
                    .put("audio", open && chapter.has("audio") ? store.url(chapter.getString("audio")) : "")
                    .put("lyric", open && chapter.has("lyric") ? store.url(chapter.getString("lyric")) : "")
                    .put("isPublished", 1)
                    .put("isAbnormal", 0)
                    .put("isBuy", isBuy ? 1 : 0)
                    .put("playTime", read != null && read.chapterIdx == idx ? read.playTime : 0)
                    .put("previousChapterIdx", previous)
                    .put("nextChapterIdx", next)
                    .put("updateTime", chapter.optLong("updateTime"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
