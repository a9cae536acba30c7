/*
 * Writes a per-session text log of analytics events that were successfully enqueued, in a folder
 * beside the app's external cache directory, while the real queuing stays in MessageManager. The
 * constructor creates a new file named after the current time under a "ypda" folder, then deletes
 * empty leftover files from earlier sessions. enqueueEventMessage delegates to the parent first.
 * Only when the parent accepts the message does it append the message's "event" object as one line
 * through recordEvent. If no file could be set up, file stays null and logging is skipped, while
 * enqueuing still works.
 */
package party.analytics.android.sdk;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import party.analytics.android.sdk.util.AppUtil;
import party.analytics.android.sdk.util.YpdLog;

final class MessageManagerWithLog extends MessageManager {

    /**
     * The log file for this instance; null when there is no context, no external cache directory,
     * or creating the file failed.
     */
    private File file;

    MessageManagerWithLog(Context context, DataApi dataApi) {
        super(context, dataApi);

        // Creation must come before cleanup, because clearLogFile works in this file's folder and
        // keeps this file, which is still empty, out of the deletion.
        initLogFile();
        clearLogFile();
    }

    private void initLogFile() {
        if (null == mContext) {
            return;
        }

        try {
            String fileName = String.format(Locale.ENGLISH, "%1$s.log", getTimeNow());
            File cacheDir = mContext.getExternalCacheDir();
            if (cacheDir != null) {
                File dir = cacheDir.getParentFile();
                if (dir != null) {
                    // The folder is a "ypda" child of the cache directory's parent, so it sits
                    // beside the cache directory rather than inside it; it also gets a .nomedia
                    // marker below.
                    File myDir = new File(dir, File.separator + "ypda" + File.separator);
                    file = new File(myDir, fileName);
                }
            }

            if (null != file && !file.exists()) {
                File parentDir = file.getParentFile();
                if (null != parentDir) {
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    AppUtil.createNoMedia(parentDir);
                }

                try {
                    file.createNewFile();
                } catch (IOException e) {
                    // A null file turns recordEvent into a no-op for the rest of this instance.
                    file = null;
                }
            }
        } catch (Exception e) {
            YpdLog.e(e);
        }
    }

    private void clearLogFile() {
        if (null != file) {
            File parentDir = file.getParentFile();
            if (null != parentDir) {
                File[] files = parentDir.listFiles();
                if (null != files) {
                    for (File f : files) {
                        // Only zero-length files other than the current one are removed, so
                        // earlier logs that hold events survive.
                        if (f != null && !AppUtil.isSameFile(f, file) && f.length() == 0) {
                            AppUtil.delete(f);
                        }
                    }
                }
            }
        }
    }

    private String getTimeNow() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        return formatter.format(new Date());
    }

    private void recordEvent(String event, JSONObject message) throws FileNotFoundException {
        if (null != file && null != message) {
            // Each line has the form "yyyyMMdd_HHmmss event {json}", and the file is reopened in
            // append mode on every call.
            String text = getTimeNow()
                    + " " + event
                    + " " + message.toString();
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
                writer.write(text);
                writer.newLine();
            } catch (FileNotFoundException e) {
                // A missing file is passed on to the caller, while any other write error is
                // dropped; the writer is closed in either case.
                throw e;
            } catch (Exception ignored) {
            } finally {
                AppUtil.closeSafely(writer);
            }
        }
    }

    @Override
    boolean enqueueEventMessage(SdkConstants.EventType type, JSONObject eventMessage) {
        boolean ret = super.enqueueEventMessage(type, eventMessage);

        if (ret && null != eventMessage) {
            try {
                // A message without an "event" object yields null here, which recordEvent ignores.
                JSONObject obj = eventMessage.optJSONObject("event");
                recordEvent("event", obj);
            } catch (Exception ignored){
            }
        }

        return ret;
    }
}
