/*
 * Checks that external storage is mounted, and reads, writes and deletes small files in one piece,
 * holding the whole content in memory. Streams are closed through closeSafely in finally blocks
 * whether or not the work succeeds. No method throws an I/O error to its caller: a failed read
 * returns null and a failed write is logged.
 */
package com.pelnoren.audiobook.app.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * External storage and small-file helpers.
 */
public class SDCardUtils {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Whole content of a small text file (UTF-8), or null when it cannot be read.
     */
    public static String getTinyFileContent(File file) {
        // Starts as null so the finally block can run even when opening the file throws;
        // closeSafely skips null.
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1 KB chunks until read returns -1; a 2500-byte file takes reads of 1024,
            // 1024 and 452 bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            closeSafely(in);
        }
    }

    public static void saveTinyFile(File file, String content) {
        // A null string writes nothing and leaves any existing file unchanged.
        if (content != null) {
            saveTinyFile(file, content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Replaces the file's content; missing parent folders are made. Failures are ignored.
     */
    public static void saveTinyFile(File file, byte[] content) {
        if (file == null || content == null) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; if the folder cannot be made, opening the stream
            // throws and the error is logged.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            // The stream is opened without append, so the old content is cut off and fully
            // replaced.
            out = new FileOutputStream(file);
            out.write(content);
            out.flush();
        } catch (IOException e) {
            LogUtil.e(e);
        } finally {
            closeSafely(out);
        }
    }

    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Deletes a file or a folder with everything in it; true when nothing is left.
     */
    public static boolean delete(File file) {
        // A null or missing path counts as already deleted.
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the folder cannot be listed; then only the folder itself
            // is deleted, which fails if it still has content.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Results for the children are ignored; a child left behind makes the folder's
                    // own delete fail, so the method returns false.
                    delete(child);
                }
            }
        }
        return file.delete();
    }
}
