/*
 * Holds the storage paths for the media, image, file, crash-log, book and dictionary caches as
 * mutable static strings. Their first values are built from the shared external storage directory.
 * When init gets a Context that has an external cache directory, it sets ROOT to that directory's
 * parent and rebuilds every path, taking the book paths again from FileUtils. Code that reads
 * these paths before init sees the first values, so init must run first for the app-specific
 * locations to apply.
 */
package com.pelnoren.audiobook.app.utils;

import android.content.Context;
import android.os.Environment;

import com.pelnoren.audiobook.controller.activity.read.novel.utils.FileUtils;

import java.io.File;

public class SDCardConfig {

    public static File ROOT = Environment.getExternalStorageDirectory();

    public static String APPLICATION_EXTRA_MEDIA = ROOT + File.separator + "MediaCache" + File.separator;

    public static String IMAGE_CACHE_ROOT = ROOT + File.separator + "image" + File.separator;

    public static String FILE_CACHE_ROOT = ROOT + File.separator + "FileCache" + File.separator;

    public static String CRASH_LOG_ROOT = FILE_CACHE_ROOT + File.separator + "crash" + File.separator;

    /**
     * The book paths come from FileUtils.getExternalCachePath, not from ROOT.
     */
    public static String BOOK_CACHE_PATH = FileUtils.getExternalCachePath() + File.separator + "book_cache" + File.separator;

    public static String BOOK_PRELOAD_CACHE_PATH = FileUtils.getExternalCachePath() + File.separator + "book_preload_cache" + File.separator;

    public static String DICT_CACHE = FILE_CACHE_ROOT + File.separator + "dict";

    public final static String PREFIX_ENCRYPTION = "-encrypt-";

    public static void init(Context context) {
        if (context != null) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                // The parent of the external cache directory is the app's own external folder. If
                // any step yields null, all paths keep their previous values.
                File root = cacheDir.getParentFile();
                if (root != null) {
                    ROOT = root;
                    APPLICATION_EXTRA_MEDIA = ROOT + File.separator + "MediaCache" + File.separator;
                    IMAGE_CACHE_ROOT = ROOT + File.separator + "image" + File.separator;
                    FILE_CACHE_ROOT = ROOT + File.separator + "FileCache" + File.separator;
                    CRASH_LOG_ROOT = FILE_CACHE_ROOT + "crash" + File.separator;
                    BOOK_CACHE_PATH = FileUtils.getExternalCachePath() + File.separator + "book_cache" + File.separator;
                    BOOK_PRELOAD_CACHE_PATH = FileUtils.getExternalCachePath() + File.separator + "book_preload_cache" + File.separator;
                    DICT_CACHE = ROOT + File.separator + "dict";
                }
            }
        }
    }

    public static final int SAVE_CACHE = 0;
    public static final int SAVE_PRELOAD_CACHE = 1;
}
