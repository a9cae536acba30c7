/*
 * Downloads one URL into a local file on a background executor and reports progress to a
 * DownloadCallback. submit() queues the task on a one-thread pool and submit2multiTask() on a
 * shared five-thread pool. Either way, run() fetches through HcDownloader, adding signature
 * headers for the signing host, then either stores the body encrypted through BookRepository or
 * streams it to the file. Apart from onPrepare, run() never calls the callback directly: it posts
 * Task messages to handler, which maps them to onStart, onDownloading, onSuccess and onFailure.
 * setSuspend, setStop and cancel steer the streaming loop from other threads through shared flags
 * and the control monitor.
 */
package com.pelnoren.audiobook.app.download.download.core;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.annotation.WorkerThread;

import com.pelnoren.audiobook.app.http.request.HttpRequestUtils;
import com.pelnoren.audiobook.app.task.ITaskHandler;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.utils.Base64Utils;
import com.pelnoren.audiobook.app.utils.SDCardUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.BookRepository;
import com.pelnoren.http.client.HcDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask extends Thread {
    public static final String TAG = "DownloadTask";
    private static final ExecutorService sSerialPool = createPool();

    private static ExecutorService sParallelPool;
    /**
     * Futures of submitted, unfinished tasks across all instances. An entry leaves in cancel() or
     * in run()'s finally block, and the list is synchronized because pool workers and callers of
     * cancel() both change it.
     */
    private static List<Future<?>> gFutureLinkedList = Collections.synchronizedList(new LinkedList<>());

    /**
     * One worker with an unbounded queue, so tasks given to submit() run one after another in
     * submission order. Core timeout is allowed, so the worker exits after 30 idle seconds and a
     * new one is made for the next task.
     */
    private static ThreadPoolExecutor createPool() {
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor( 1, 1,
                30 ,TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                r -> new Thread(r, "party." + "download" ));
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }

    /**
     * Builds the five-thread pool only on first use, checking again under the class lock so that
     * two racing callers end up sharing one pool.
     */
    private static ExecutorService getParallelPool() {
        if (sParallelPool == null) {
            synchronized (DownloadTask.class) {
                if (sParallelPool == null) {
                    sParallelPool = Executors.newFixedThreadPool(5);
                }
            }
        }
        return sParallelPool;
    }

    private final String url;
    private final File dataFile;
    private final DownloadCallback callback;
    private Future<?> future;
    /**
     * Gate read by handler. It is set true before a start or failure is posted, so progress is
     * forwarded only after onStart. It is cleared when onFailure is delivered, so one failure
     * reaches the callback once.
     */
    private boolean isCallbackFail;

    private boolean isTextFile;
    private final int MESSAGE_START = 0;
    private final int MESSAGE_LOADING = 1;
    private final int MESSAGE_SUCCESS = 2;
    private final int MESSAGE_FAILURE = 3;
    private boolean isNeedEncryption = false;

    /**
     * totalLength is the body's declared size, which OkHttp gives as negative when the server
     * sends none; totalFinish counts the bytes written so far.
     */
    private long totalLength;
    private long totalFinish;

    /**
     * suspend and isStop are written by other threads and read by the streaming loop; control is
     * the monitor that a suspended loop waits on.
     */
    private boolean suspend = false;
    private final Object control = new Object();
    private boolean isStop = false;

    public DownloadTask(@NonNull String url, @NonNull File file, DownloadCallback callback) {
        this(url, file, false, callback, false);
    }

    public DownloadTask(@NonNull String url, @NonNull File file, boolean isNeedEncryption, DownloadCallback callback) {
        this(url, file, isNeedEncryption, callback, false);
    }
    public DownloadTask(@NonNull String url, @NonNull File file, boolean isNeedEncryption, DownloadCallback callback, boolean isTextFile) {
        this.url = url;
        this.dataFile = file;
        this.callback = callback;
        this.isTextFile = isTextFile;
        this.isNeedEncryption = isNeedEncryption;
    }

    /**
     * Each submit overwrites future, and cancel() and run()'s cleanup act only on the latest one.
     */
    public void submit() {
        future = sSerialPool.submit(this);
        gFutureLinkedList.add(future);
    }

    public void submit2multiTask() {
            future = getParallelPool().submit(this);
        gFutureLinkedList.add(future);
    }

    /**
     * The notify wakes a loop parked in control.wait(), so it reaches the isStop check and leaves
     * run() instead of staying suspended.
     */
    public void setStop(boolean stop) {
        isStop = stop;
        synchronized (control) {
            control.notify();
        }
    }

    /**
     * Only resuming needs a notify; a suspend takes effect when the loop next reads the flag after
     * a read() returns.
     */
    public void setSuspend(boolean suspend) {
        this.suspend = suspend;
        if (!suspend) {
            synchronized (control) {
                control.notify();
            }
        }
    }

    /**
     * run() executes on a pool worker rather than on this Thread object, so future.cancel(true) is
     * what interrupts the running loop. The loop's interrupted() check, or its wait, then ends it
     * with a user-cancel failure.
     */
    public void cancel() {
        try {
            interrupt();
        } catch (Exception e) { e.printStackTrace(); }
        if (future != null) {
            gFutureLinkedList.remove(future);
            if (!future.isCancelled()) {
                future.cancel(true);
            }
        }
    }

    @WorkerThread
    @Override
    public void run() {
        // onPrepare is called directly on the worker thread; every later callback goes through
        // handler.
        if (callback != null) {
            callback.onPrepare();
        }

        FileOutputStream fos = null;
        InputStream is = null;
        Response response = null;
        ResponseBody responseBody = null;
        boolean errorOccurred = false;

        try {
            final File parentFile = dataFile.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }

            HashMap<String, String> headers = null;
            // Requests to the signing host carry a signature of the query parameters
            if (url.startsWith(com.pelnoren.audiobook.app.config.AppConfig.host("https://books.example"))){
                // One server time feeds both the signature and the cli-sign-time header, so the
                // two agree.
                String serverTime = String.valueOf(BaseConfig.app().getServerTimeByLocal());
                headers = new HashMap<>();
                Uri uri = Uri.parse(url);
                HashMap<String, String> map = new HashMap<>();
                Set<String> names = uri.getQueryParameterNames();
                // Collects each non-empty query name with its first value trimmed, using an empty
                // string for an absent or empty value; for example ?id=5&page= gives {id=5,
                // page=}.
                for (String name : names) {
                    if (TextUtils.isEmpty(name)) continue;
                    String value = uri.getQueryParameter(name);
                    try {
                        map.put(name, TextUtils.isEmpty(value) ? "" : value.trim());
                    } catch (Exception ignored) {}
                }
                String sign;
                // With no query parameters no signature is made. The header then carries "0" and
                // cli-sign-time is left out, which also happens when generateSign returns an empty
                // value.
                if (map.size() > 0) {
                    sign = HttpRequestUtils.generateSign(map, serverTime);
                } else {
                    sign = null;
                }
                if (TextUtils.isEmpty(sign)) {
                    sign = "0";
                }
                headers.put("cli-sign", sign);
                if (!TextUtils.equals(sign, "0")) {
                    headers.put("cli-sign-time", serverTime);
                }
                try {
                    headers.put("cli-sendtime", String.valueOf(BaseConfig.app().getServerTimeMillisByLocal()));
                } catch (Exception ignored){}
            }

            // A null pair, a null response or an unsuccessful response all end in the
            // network-failure report below.
            Pair pair = HcDownloader.ins().sync(url, isTextFile, headers);
            if (pair != null) {
                response = (Response) pair.second;
            }

            if (response != null && response.isSuccessful()) {
                responseBody = response.body();
                if (responseBody != null) {
                    // The encrypted path reads the whole body into memory and hands it to
                    // BookRepository as a prefixed Base64 string. No progress is posted, and
                    // onStart gets whatever totalLength holds, 0 for a fresh task.
                    if (isNeedEncryption) {
                        new Task(MESSAGE_START, handler).postToUI();
                        byte[] data = Base64Utils.encrypt(responseBody.bytes());
                        BookRepository.getInstance().saveChapterInfo(dataFile, "-encrypt-" + Base64.encodeToString(data, Base64.NO_WRAP));
                    } else {
                        totalLength = responseBody.contentLength();
                        new Task(MESSAGE_START, handler).postToUI();
                        final byte[] buffer = new byte[256 * 1000];
                        is = responseBody.byteStream();
                        try {
                            // If opening fails, the parent directories are made again and one
                            // retry follows. A second FileNotFoundException goes to the
                            // IOException handler and is reported as file not found.
                            fos = new FileOutputStream(dataFile);
                        } catch (FileNotFoundException e) {
                            File temp = dataFile.getParentFile();
                            if (temp != null) {
                                temp.mkdirs();
                            }
                            fos = new FileOutputStream(dataFile);
                        }
                        long lastNotifyTime = 0;
                        while (true) {
                            int readSize = is.read(buffer);
                            if (readSize == -1) {
                                fos.flush();

                                // A body counts as complete only if at least one byte arrived and
                                // the count reaches the declared length. With totalLength 1000 and
                                // 800 bytes read, this reports a network failure; with an unknown,
                                // negative length, any non-empty body passes.
                                if (totalFinish > 0 && totalFinish >= totalLength) {
                                    errorOccurred = false;
                                } else {
                                    isCallbackFail = true;
                                    errorOccurred = true;
                                    new Task(MESSAGE_FAILURE, handler, Error.CODE_NETWORK, Error.MSG_NETWORK).postToUI();
                                }
                                break;
                            }

                            // interrupted() clears the flag. The exception is reported as a
                            // user cancel.
                            if (interrupted()) {
                                throw new InterruptDownloadException("用户取消下载线程");
                            }

                            synchronized (control) {
                                if (suspend) {
                                    try {
                                        // A single wait with no loop. An interrupt while suspended
                                        // cancels the download.
                                        control.wait();
                                    } catch (InterruptedException e) {
                                        throw new InterruptDownloadException("用户取消下载线程");
                                    }
                                }
                            }

                            // A stop leaves without setting the error flag, so the finally block
                            // keeps the partly written file and posts neither success nor failure.
                            if (isStop) {
                                return;
                            }

                            fos.write(buffer, 0, readSize);
                            totalFinish += readSize;
                            // Progress goes out only for a known length and at most once per 100
                            // ms. After a post at time t, reads ending at t+60 and t+130 ms post
                            // only at t+130.
                            if (totalLength > 0) {
                                long current = System.currentTimeMillis();
                                if ((current - lastNotifyTime) > 100) {
                                    new Task(MESSAGE_LOADING, handler, totalLength, totalFinish).postToUI();
                                    lastNotifyTime = current;
                                }
                            }
                        }
                    }
                } else {
                    isCallbackFail = true;
                    errorOccurred = true;
                    new Task(MESSAGE_FAILURE, handler, Error.CODE_NETWORK, Error.MSG_NETWORK).postToUI();
                }
            } else {
                isCallbackFail = true;
                errorOccurred = true;
                new Task(MESSAGE_FAILURE, handler, Error.CODE_NETWORK, Error.MSG_NETWORK).postToUI();
            }
        } catch (InterruptDownloadException e) {
            // Raised by the loop's interrupted() and wait checks, and reported with the
            // user-cancel code.
            isCallbackFail = true;
            errorOccurred = true;
            new Task(MESSAGE_FAILURE, handler, Error.CODE_USER_CANCEL, Error.MSG_USER_CANCEL).postToUI();
        } catch (UnknownHostException e) {
            // Caught ahead of the IOException clause because it is an IOException subclass, so a
            // failed host lookup never reaches the file-not-found report.
            isCallbackFail = true;
            errorOccurred = true;
            // Reported with the network code and the network message.
            new Task(MESSAGE_FAILURE, handler, Error.CODE_NETWORK, Error.MSG_NETWORK).postToUI();
        } catch (IOException e) {
            isCallbackFail = true;
            errorOccurred = true;
            // The test reads toString() text, which begins with the exception's class name. A
            // plain InterruptedIOException therefore counts as a cancel, while a subclass such as
            // SocketTimeoutException, whose text names its own class, normally gets the
            // file-not-found report.
            if (e.toString().contains("java.io.InterruptedIOException")) {
                new Task(MESSAGE_FAILURE, handler, Error.CODE_USER_CANCEL, Error.MSG_USER_CANCEL).postToUI();
            } else {
                new Task(MESSAGE_FAILURE, handler, Error.CODE_FILE_NOT_FOUND, Error.MSG_FILE_NOT_FOUND).postToUI();
            }
        } catch (Exception e) {
            isCallbackFail = true;
            errorOccurred = true;
            new Task(MESSAGE_FAILURE, handler, Error.CODE_NETWORK, Error.MSG_NETWORK).postToUI();
        } finally {

            // Cleanup runs on every exit, including the isStop return. Streams and the response
            // are closed, the future leaves the global list, and a failed download's file is
            // deleted so no truncated file remains.
            SDCardUtils.closeSafely(is);
            SDCardUtils.closeSafely(fos);
            SDCardUtils.closeSafely(responseBody);
            SDCardUtils.closeSafely(response);
            if (future != null && gFutureLinkedList.contains(future)) {
                gFutureLinkedList.remove(future);
            }
            if (errorOccurred) {
                if (dataFile != null && dataFile.exists()) {
                    dataFile.delete();
                }
            }

            // Success is posted only here, after the file is closed, so onSuccess receives a
            // finished file.
            if (!isStop && !errorOccurred) {
                new Task(MESSAGE_SUCCESS, handler).postToUI();
            }
        }
    }

    /**
     * Receives the Task messages posted by run() and turns each command into at most one callback
     * call.
     */
    final ITaskHandler handler = new ITaskHandler() {
        @Override
        public void handler(Task target, int command, Object[] args) {
            switch (command) {
                case MESSAGE_START:
                    if (callback != null) {
                        isCallbackFail = true;
                        callback.onStart(totalLength);
                    }
                    break;

                case MESSAGE_LOADING:
                    // Progress needs exactly two args, total then finished, and is dropped while
                    // isCallbackFail is false.
                    if (args.length != 2) return;
                    if (!isCallbackFail) return;
                    long total = (long) args[0];
                    long loadFromSize = (long) args[1];

                    if (callback != null && total > 0) {
                        callback.onDownloading(total, loadFromSize);
                    }
                    break;

                case MESSAGE_SUCCESS:
                    if (callback != null) {
                        callback.onSuccess(dataFile);
                    }
                    break;

                case MESSAGE_FAILURE:
                    // Clearing the flag means a second failure post for this task stays silent
                    // until the flag is set again.
                    if (callback != null && isCallbackFail) {
                        isCallbackFail = false;
                        callback.onFailure((int) args[0], (String) args[1]);
                    }
                    break;
            }
        }
    };

    /**
     * Codes and messages passed to onFailure. run() itself uses only the file-not-found,
     * user-cancel and network pairs, and MSG_MD5 has no matching code.
     */
    public interface Error {
        int CODE_FILE_NOT_FOUND = 0;
        int CODE_USER_CANCEL = 1;
        int CODE_URL = 2;
        int CODE_PATH = 3;
        int CODE_SDCARD = 4;
        int CODE_NETWORK = 5;
        int CODE_ZIP = 6;

        String MSG_FILE_NOT_FOUND = "文件未找到";
        String MSG_USER_CANCEL = "取消下载";
        String MSG_URL = "URL非法";
        String MSG_PATH = "存储路径非法";
        String MSG_SDCARD = "SD卡错误";
        String MSG_NETWORK = "网络错误";
        String MSG_ZIP = "文件解压失败";
        String MSG_MD5 = "导唱MD5检验失败";

        /**
         * Lint annotations limiting annotated ints and strings to the listed constants.
         */
        @IntDef({CODE_FILE_NOT_FOUND, CODE_USER_CANCEL, CODE_URL, CODE_PATH, CODE_SDCARD, CODE_NETWORK, CODE_ZIP})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface ErrorCodeDef {}

        @StringDef({MSG_FILE_NOT_FOUND, MSG_USER_CANCEL, MSG_URL, MSG_PATH, MSG_SDCARD, MSG_NETWORK, MSG_ZIP, MSG_MD5})
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        @interface ErrorMsgDef {}

    }
}
