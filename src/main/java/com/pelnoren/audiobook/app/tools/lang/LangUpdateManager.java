/*
 * Checks whether the server holds a newer OpenCC dictionary package, identified by an MD5 string,
 * and installs it into the app's files directory. checkUpdateDict asks BookData for the current
 * MD5 and hands it to updateLangDict. That method compares the MD5 with the stored version code.
 * If they differ, it either starts a download into the dictionary cache or, when the zip for that
 * MD5 is already cached, posts a REPLACE_FILE task to the background. replaceDictFile verifies,
 * unzips and copies the package, then posts REPLACE_FILE_RESULT to the UI, where the handler turns
 * the Boolean into a result code for the stored listener. The listener and activity reference are
 * shared fields that each new check overwrites.
 */
package com.pelnoren.audiobook.app.tools.lang;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.download.download.core.DownloadCallback;
import com.pelnoren.audiobook.app.download.download.core.DownloadTask;
import com.pelnoren.audiobook.app.task.ITaskHandler;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.SDCardConfig;
import com.pelnoren.audiobook.app.utils.ZipUtil;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.FileUtils;
import com.pelnoren.audiobook.model.BookData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.lingala.zip4j.exception.ZipException;

public class LangUpdateManager {

    /**
     * Marker for ints that carry one of the result codes below; it declares no elements and
     * nothing in this class reads it.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface IUpdateResultDef {}

    private static LangUpdateManager instance;
    /**
     * Result codes delivered through IUpDateListener.result.
     */
    public static final int NOT_NEED_UPDATE = 0;
    public static final int CHECK_UPDATE_FAILED = 1;
    public static final int DOWNLOADING = 2;
    public static final int REPLACE_SUCCESS = 3;
    public static final int REPLACE_FAILED = 4;


    public interface IUpdateState {
        int state_default = 0;
        int state_downloading = 1;
        int state_verify_file = 2;
        int state_replace_file = 3;
    }

    /**
     * Task message ids: REPLACE_FILE carries the MD5 in params[0], REPLACE_FILE_RESULT carries a
     * Boolean in params[0].
     */
    private final int REPLACE_FILE = 10;
    private final int REPLACE_FILE_RESULT = 11;
    private ITaskHandler mHandler;

    private LangUpdateManager() {
        mHandler = new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                switch (what) {
                    case REPLACE_FILE:
                        // The activity may have been collected since checkUpdateDict; without it
                        // there is no Context for the files directory, so failure is reported
                        // instead.
                        Activity activity = activityWeakReference.get();
                        if (activity != null) {
                            try {
                                replaceDictFile(activity, (String) params[0]);
                            } catch (Exception e) {
                                // Any exception escaping replaceDictFile is turned into a false
                                // result, so the listener still hears back.
                                new Task(REPLACE_FILE_RESULT, mHandler, false).postToUI();
                            }
                        } else {
                            new Task(REPLACE_FILE_RESULT, mHandler, false).postToUI();
                        }
                        break;
                    case REPLACE_FILE_RESULT:
                        // params {true} gives REPLACE_SUCCESS, {false} gives REPLACE_FAILED, and
                        // empty params or a non-Boolean value gives REPLACE_FAILED.
                        if (!CollectionUtils.isEmpty(params) && mUpdateListener != null) {
                            try {
                                sendCallBack((Boolean) params[0] ? REPLACE_SUCCESS : REPLACE_FAILED);
                            } catch (Exception e) {
                                sendCallBack(REPLACE_FAILED);
                            }
                        } else {
                            sendCallBack(REPLACE_FAILED);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Lazily creates the shared manager; after release() clears the field, the next call builds a
     * fresh one with its own handler.
     */
    public static LangUpdateManager getInstance() {
        if (instance == null) {
            synchronized (LangUpdateManager.class) {
                if (instance == null) {
                    instance = new LangUpdateManager();
                }
            }
        }

        return instance;
    }


    private int mUpdateState = IUpdateState.state_default;

    private DownloadTask mTask;

    /**
     * Any difference counts as an update, e.g. stored "abc" and server "abd" give true; two nulls
     * compare equal under TextUtils.equals.
     */
    private boolean checkForUpdate(String newVersion) {
        String oldVersion = BaseConfig.app().getLangVersionCode();
        return !TextUtils.equals(newVersion, oldVersion);
    }

    private WeakReference<Activity> activityWeakReference;

    public void checkUpdateDict(final Activity activity, final IUpDateListener upDateListener) {
        // Held weakly so the later background replace can reach a Context without keeping the
        // activity alive.
        activityWeakReference = new WeakReference<Activity>(activity);
        new BookData().checkDictUpdate(activity, new BookData.ICheckDictUpdateListener() {
            @Override
            public void onSuccess(String md5) {
                updateLangDict(md5, upDateListener);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (upDateListener != null) {

                    // A failed check is reported straight to the given listener, without storing
                    // it in mUpdateListener.
                    upDateListener.result(CHECK_UPDATE_FAILED);
                }
            }
        });
    }

    private IUpDateListener mUpdateListener;

    /**
     * The listener is kept in a field because the replace result arrives asynchronously through
     * the handler. The version check runs before the cache lookup, so an installed MD5 is never
     * re-extracted.
     */
    public void updateLangDict(String md5, IUpDateListener upDateListener) {
        mUpdateListener = upDateListener;
        boolean needUpdate = checkForUpdate(md5);
        if (!needUpdate) {
            sendCallBack(NOT_NEED_UPDATE);
            return;
        }

        boolean exist = checkLocalDictFile(md5);
        if (!exist) {
            // The download callbacks below only call release() and log. The install therefore
            // happens on a later updateLangDict call that finds this MD5's zip already cached.
            downloadDict(md5);
            sendCallBack(DOWNLOADING);
        } else {
            Task task = new Task(REPLACE_FILE, mHandler, md5);
            task.postToBackground();
        }

    }

    /**
     * Removes the openccdata directory when STCharacters.txt is present there. It returns this so
     * calls can be chained, e.g. getInstance().checkOpenCCold(ctx).
     */
    public LangUpdateManager checkOpenCCold(Context context){
        String openccDirPath = context.getFilesDir() + "/openccdata";;
        File isOldDatafile = new File(openccDirPath, "STCharacters.txt");
        if (isOldDatafile.exists()) {
            FileUtils.deleteFile(openccDirPath);//删除旧字典
        }
        return this;
    }

    /**
     * NOT_NEED_UPDATE and DOWNLOADING arrive on the caller's thread; the REPLACE_* codes arrive
     * from the UI-posted task.
     */
    private void sendCallBack(@IUpdateResultDef int result) {
        if (mUpdateListener != null) {
            mUpdateListener.result(result);
        }
    }


    private void downloadDict(String md5) {
        String url = com.pelnoren.audiobook.app.config.AppConfig.host("https://dict.example") + "/api/settings/opencc/downOcd2";
        mUpdateState = IUpdateState.state_downloading;
        // The zip lands at DICT_CACHE/<md5>.zip, the same path checkLocalDictFile later looks for.
        // The parent directory is passed to FileUtils.deleteFile beforehand.
        File dest = new File(SDCardConfig.DICT_CACHE, getDictZipNameByMd5(md5));
        File parent = dest.getParentFile();
        if (parent != null) {
            String path = parent.getPath();
            FileUtils.deleteFile(path);

        }
        // A still-running earlier download is cancelled so only one task writes into the cache.
        if (mTask != null) {
            mTask.cancel();
        }

        mTask = new DownloadTask(url, dest, false, new DownloadCallback() {
            @Override
            public void onPrepare() {

            }

            @Override
            public void onStart(long contentLength) {


            }

            @Override
            public void onSuccess(File file) {
                // Clears only the static singleton; this object and its fields stay in use.
                release();
                LogUtil.d("LangUpdateManager", "download success:" + file.getPath());

            }

            @Override
            public void onDownloading(long contentLength, long progress) {

            }

            @Override
            public void onFailure(int errorCode, String message) {
                release();
                LogUtil.d("LangUpdateManager", "download failure:" + errorCode + "\t errorStr:" + message);

            }
        }, false);

        mTask.start();

    }

    private boolean checkLocalDictFile(String md5) {
        File dest = getDictZipFile(md5);
        return dest.exists();
    }

    private String getLocalDictFilePath() {
        return SDCardConfig.DICT_CACHE;
    }

    /**
     * For md5 "abc" this is DICT_CACHE/abc.zip.
     */
    public File getDictZipFile(String md5) {
        return new File(getLocalDictFilePath(), getDictZipNameByMd5(md5));
    }

    private String getDictZipNameByMd5(String md5) {
        return md5 + ".zip";
    }

    /**
     * Runs on the background task posted by updateLangDict and reports back only through
     * REPLACE_FILE_RESULT posts.
     */
    private void replaceDictFile(Context context, String md5) {
        mUpdateState = IUpdateState.state_verify_file;

        File zipFile = getDictZipFile(md5);
        // getFileMd5 returns lowercase hex or null, so equalsIgnoreCase lets an uppercase server
        // MD5 match. On a mismatch the zip is deleted, so the next update check downloads it
        // again.
        if (md5 == null || !md5.equalsIgnoreCase(getFileMd5(zipFile))) {
            zipFile.delete();
            new Task(REPLACE_FILE_RESULT, mHandler, false).postToUI();
            return;
        }

        mUpdateState = IUpdateState.state_replace_file;
        // Extracts into the directory DICT_CACHE/<md5>, next to the zip.
        File unzipFile = new File(getLocalDictFilePath() + File.separator + md5);

        boolean unzipStatus = false;
        try {
            ZipUtil.unzip(zipFile, unzipFile, "");
            unzipStatus = true;
        } catch (ZipException e) {
            e.printStackTrace();
        }

        if (!unzipStatus) {

            new Task(REPLACE_FILE_RESULT, mHandler, false).postToUI();

            return;
        }
        // Only top-level entries of the extracted directory are copied.
        File[] files = unzipFile.listFiles();
        if (CollectionUtils.isEmpty(files)) {
            new Task(REPLACE_FILE_RESULT, mHandler, false).postToUI();

            return;
        }

        // The same directory that checkOpenCCold clears.
        String dictPath = context.getFilesDir() + "/openccdata";
        int replaceCount = 0;
        new File(dictPath).mkdirs();
        // Each existing file is renamed to name.temp before the copy. A file with no existing copy
        // is written directly. If the rename fails, the file is skipped and not counted, so
        // the whole replace reports failure.
        for (File file : files) {
            String name = file.getName();

            // oldFile and newFile point to the same path; one is used for the rename to .temp, the
            // other for the rewrite.
            File oldFile = new File(dictPath, name);
            File newFile = new File(dictPath, name);
            File tempFile = new File(dictPath, name + ".temp");
            // True when there is nothing to back up or the backup rename succeeded.
            boolean replaceStatus = !oldFile.exists() || oldFile.renameTo(tempFile);
            if (replaceStatus) {
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = new FileInputStream(file);
                    if (!newFile.exists()) {
                        newFile.createNewFile();
                    }
                    os = new FileOutputStream(newFile);
                    copyFile(is, os);
                    // The temp copy is removed only after the copy succeeds. On an I/O error the
                    // .temp file is restored over the partial file.
                    tempFile.delete();

                    replaceCount++;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    newFile.delete();
                    tempFile.renameTo(oldFile);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }

                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }


        // Every top-level file must have been copied. For example, 3 files with 2 copied gives
        // false, and the version code is left as it was.
        boolean replaceStatus = replaceCount >= files.length;
        if (replaceStatus) {
            // Recording the MD5 only on full success means checkForUpdate keeps reporting an
            // update after a partial replace.
            BaseConfig.app().setLangVersionCode(md5);

            // Writes an empty <md5>.version marker file in openccdata next to the dictionary
            // files.
            File version = new File(dictPath, md5 + ".version");
            if (!version.exists()) {
                try {
                    version.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        new Task(REPLACE_FILE_RESULT, mHandler, replaceStatus).postToUI();

    }


    /**
     * Streams the file in 8 KB chunks and formats each of the 16 digest bytes as two lowercase hex
     * digits, giving 32 characters. Returns null if the file is missing or unreadable.
     */
    private String getFileMd5(File file) {
        InputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int read;
            while ((read = is.read(buf)) != -1) {
                digest.update(buf, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies 1 KB at a time until read returns -1. The caller owns and closes both streams.
     */
    private void copyFile(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        while (true) {
            int readBytes = is.read(buf);
            if (readBytes == -1) {
                break;
            }
            os.write(buf, 0, readBytes);
        }
    }

    /**
     * Only the static reference is cleared; a running download task and the stored listener are
     * untouched.
     */
    public void release() {
        if (instance != null) {
            instance = null;
        }
    }


    /**
     * Receives one of the result codes above, once per check or per replace attempt.
     */
    public interface IUpDateListener {
        void result(@IUpdateResultDef int result);
    }

}
