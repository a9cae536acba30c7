package com.pelnoren.audiobook.controller.activity.read.novel.utils;

import android.content.Context;
import android.os.Environment;

import com.pelnoren.audiobook.app.base.BaseApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers of the reader's chapter cache.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. A missing path does nothing.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }

    /**
     * The app's external cache folder, or its internal one when there is no external storage.
     * Before the application is created (static initialisers) it falls back to a cache folder on
     * the external storage root, the default that SDCardConfig uses too.
     */
    public static String getExternalCachePath() {
        Context context = BaseApplication.getContext();
        if (context != null) {
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
            return dir.getPath();
        }
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "cache";
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
