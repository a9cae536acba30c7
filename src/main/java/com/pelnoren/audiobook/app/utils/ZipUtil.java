package com.pelnoren.audiobook.app.utils;

import android.text.TextUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;

/**
 * Zip helpers over zip4j.
 */
public class ZipUtil {

    /**
     * Extracts every entry of zipFile into destDir. An empty password means the archive is not
     * encrypted.
     */
    public static void unzip(File zipFile, File destDir, String password) throws ZipException {
        ZipFile zip = TextUtils.isEmpty(password) ? new ZipFile(zipFile) : new ZipFile(zipFile, password.toCharArray());
        zip.extractAll(destDir.getAbsolutePath());
    }
}
