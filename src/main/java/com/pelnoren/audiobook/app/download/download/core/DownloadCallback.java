/*
 * Callbacks a download reports through: prepare, start with a total length, progress, then success
 * with the file or failure with a code.
 */
package com.pelnoren.audiobook.app.download.download.core;

import java.io.File;

/**
 * <p>描述:下载监听</p>
 */
public interface DownloadCallback {
    void onPrepare();
    void onStart(long totalLength);
    void onDownloading(long totalLength,long totalFinish);
    void onSuccess(File downloadFile);
    void onFailure(int errorCode, String errorMsg);
}
