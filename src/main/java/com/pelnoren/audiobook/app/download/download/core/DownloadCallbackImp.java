/*
 * Implements every download callback as an empty method, so a listener can extend this class and
 * override only the events it needs, leaving the rest as no-ops.
 */
package com.pelnoren.audiobook.app.download.download.core;

import java.io.File;

/**
 * <p>描述:下载监听实现类</p>
 */
public class DownloadCallbackImp implements DownloadCallback {
    @Override
    public void onPrepare() {

    }

    @Override
    public void onStart(long totalLength) {

    }

    @Override
    public void onDownloading(long totalLength, long totalFinish) {

    }

    @Override
    public void onSuccess(File downloadFile) {

    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {

    }
}
