/*
 * Reads and writes chapter text files in the local book cache, with paths from BookManager.
 * saveChapterInfo writes the given body to a chapter file, replacing what was there. The two read
 * methods check the cache and read the file line by line. When the text begins with the
 * "-encrypt-" marker, they Base64-decode and decrypt the rest. A missing or unreadable file, or a
 * directory, gives an empty string instead of an exception.
 */
package com.pelnoren.audiobook.controller.activity.read.novel.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.pelnoren.audiobook.app.utils.Base64Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 本地保存小说章节数据工具类
 */
public class BookRepository {

    public final static String PASSWORD_ENC_SECRET = "YOUR_NOVEL_ENC_SECRET";
    private static volatile BookRepository sInstance;

    /**
     * Double-checked locking on the volatile instance.
     */
    public static BookRepository getInstance() {
        if (sInstance == null) {
            synchronized (BookRepository.class) {
                if (sInstance == null) {
                    sInstance = new BookRepository();
                }
            }
        }
        return sInstance;
    }

    public void saveChapterInfo(String bookId, String chapterId, String body) {
        // The path comes from getBookFile, while both readers use getBookFileFinally.
        File mFile = BookManager.getBookFile(bookId, chapterId);
        BufferedWriter bfw = null;
        try {
            // FileWriter without append truncates any existing file and uses the platform default
            // charset. An IOException is only printed, so the caller cannot tell that the save
            // failed.
            bfw = new BufferedWriter(new FileWriter(mFile));
            bfw.write(body);
            bfw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(bfw);
        }
    }

    /**
     * Same write as above, for a file the caller has already resolved.
     */
    public void saveChapterInfo(File file, String body) {
        BufferedWriter bfw = null;
        try {
            bfw = new BufferedWriter(new FileWriter(file));
            bfw.write(body);
            bfw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.close(bfw);
        }
    }

    //TODO 未判断updateTime
    public String getChapterContent(String bookId, String chapterId, long updateTime) {
        // This cache check ignores updateTime; getChapterContentIfFresh uses it.
        if (!BookManager.isChapterInEitherCache(bookId, chapterId)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        File mFile = BookManager.getBookFileFinally(bookId, chapterId);

        // No file at that path, or a directory there, gives an empty string.
        if (!mFile.exists()) {
            return "";
        }
        if (mFile.isDirectory()) {
            return "";
        }
        InputStream is = null;
        try {
            is = new FileInputStream(mFile);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            // readLine drops line endings and each line gets "\n" back, so "a\r\nb" becomes
            // "a\nb\n". Any non-empty result ends with a newline.
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
        String content = sb.toString();

        // 去掉加密前缀并解密内容
        if (!TextUtils.isEmpty(content) && content.startsWith("-encrypt-")) {
            // 9 is the length of "-encrypt-", so only the payload after the marker is decoded.
            content = content.substring(9);
            if (!TextUtils.isEmpty(content)) {
                try {
                    // If decoding or decryption throws, content stays as the payload without the
                    // marker. new String uses the platform default charset.
                    byte[] bs = Base64Utils.decrypt(Base64.decode(content, Base64.NO_WRAP));
                    content = new String(bs);
                } catch (Exception ignore) {
                }
            }
        }

        return content;
    }

    /**
     * Same as getChapterContent, but the cache check also takes updateTime through
     * isChapterFreshInEitherCache.
     */
    public String getChapterContentIfFresh(String bookId, String chapterId, long updateTime) {
        // Here a chapter that fails the freshness check against updateTime gives an empty string
        // even if its file exists.
        if (!BookManager.isChapterFreshInEitherCache(bookId, chapterId, updateTime)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // From here on, the file read and decryption match getChapterContent step for step.
        File mFile = BookManager.getBookFileFinally(bookId, chapterId);

        if (!mFile.exists()) {
            return "";
        }
        if (mFile.isDirectory()) {
            return "";
        }
        InputStream is = null;
        try {
            is = new FileInputStream(mFile);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
        String content = sb.toString();

        // 去掉加密前缀并解密内容
        if (content.startsWith("-encrypt-")) {
            // Strips the 9-character marker, as in getChapterContent.
            content = content.substring(9);
            if (!TextUtils.isEmpty(content)) {
                try {
                    byte[] bs = Base64Utils.decrypt(Base64.decode(content, Base64.NO_WRAP));
                    content = new String(bs);
                } catch (Exception ignore) {
                }
            }
        }

        return content;
    }
}
