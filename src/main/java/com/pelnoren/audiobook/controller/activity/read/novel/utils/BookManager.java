package com.pelnoren.audiobook.controller.activity.read.novel.utils;

import com.pelnoren.audiobook.app.utils.SDCardConfig;

import java.io.File;

/**
 * Where chapter texts are kept. Each book (16-char MD5 of its id) has a folder in the book cache
 * (chapters the user downloaded, SDCardConfig.SAVE_CACHE) and one in the preload cache (chapters
 * fetched while reading, SAVE_PRELOAD_CACHE). A chapter file is named by its index. A copy is
 * "fresh" when its file was written at or after the chapter's updateTime (unix seconds).
 */
public class BookManager {

    private static final String SUFFIX = ".txt";

    /** File of the chapter in the book cache; its folder is made when missing. */
    public static File getBookFile(String bookId, String chapterId) {
        return withFolder(bookFile(bookId, chapterId));
    }

    /** File of the chapter in the preload cache; its folder is made when missing. */
    public static File getPreloadBookFile(String bookId, String chapterId) {
        return withFolder(preloadFile(bookId, chapterId));
    }

    /** The copy to read: the downloaded one when there is one, else the preloaded one. */
    public static File getBookFileFinally(String bookId, String chapterId) {
        File bookFile = bookFile(bookId, chapterId);
        if (bookFile.exists()) {
            return bookFile;
        }
        return preloadFile(bookId, chapterId);
    }

    /** True when the chapter was downloaded (book cache). */
    public static boolean isChapterCached(String bookId, String chapterId) {
        return bookFile(bookId, chapterId).isFile();
    }

    /** True when either cache holds the chapter. */
    public static boolean isChapterInEitherCache(String bookId, String chapterId) {
        return bookFile(bookId, chapterId).isFile() || preloadFile(bookId, chapterId).isFile();
    }

    /** True when either cache holds a fresh copy. */
    public static boolean isChapterFreshInEitherCache(String bookId, String chapterId, long updateTime) {
        return isChapterFreshInBookCache(bookId, chapterId, updateTime) || isChapterFreshInPreloadCache(bookId, chapterId, updateTime);
    }

    /** True when the book cache holds a fresh copy. */
    public static boolean isChapterFreshInBookCache(String bookId, String chapterId, long updateTime) {
        return isFresh(bookFile(bookId, chapterId), updateTime);
    }

    /** True when the preload cache holds a fresh copy. */
    public static boolean isChapterFreshInPreloadCache(String bookId, String chapterId, long updateTime) {
        return isFresh(preloadFile(bookId, chapterId), updateTime);
    }

    /**
     * Where a fetched chapter goes: SAVE_CACHE (0) when it was downloaded before, so that copy is
     * renewed, else SAVE_PRELOAD_CACHE (1).
     */
    public static int getSavePathType(String bookId, String chapterId) {
        return isChapterCached(bookId, chapterId) ? SDCardConfig.SAVE_CACHE : SDCardConfig.SAVE_PRELOAD_CACHE;
    }

    private static boolean isFresh(File file, long updateTime) {
        return file.isFile() && file.lastModified() / 1000 >= updateTime;
    }

    private static File bookFile(String bookId, String chapterId) {
        return new File(new File(SDCardConfig.BOOK_CACHE_PATH, bookId), chapterId + SUFFIX);
    }

    private static File preloadFile(String bookId, String chapterId) {
        return new File(new File(SDCardConfig.BOOK_PRELOAD_CACHE_PATH, bookId), chapterId + SUFFIX);
    }

    /** Makes the file's folder when missing, so the file can be written. */
    private static File withFolder(File file) {
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        return file;
    }
}
