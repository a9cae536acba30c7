/*
 * Checked exception that run() throws to abort streaming as a user cancel.
 */
package com.pelnoren.audiobook.app.download.download.core;

class InterruptDownloadException extends Exception {

    InterruptDownloadException(String message) {
        super(message);
    }
}
