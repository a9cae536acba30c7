/*
 * Downloads a novel's chapters one at a time on a single background thread and reports progress to
 * registered listeners. A run starts from getNovelChapter, which fetches the catalogue and then
 * calls downloadBefore, or from downloadBefore directly. downloadBefore filters the chapters that
 * are free or bought and have a non-empty lyric, replaces the worker thread and hands the list to
 * downloadChapter. downloadChapter walks that list by recursion: it skips cached chapters, retries
 * a failed chapter once, and stops when the novel id is in the pause list or the stop flag is set.
 * Paused ids, the stop flag and mNovelId are shared between the caller's thread, the worker and
 * the request callbacks.
 */
package com.pelnoren.audiobook.controller.activity.read.dowanload;

import android.text.TextUtils;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.SDCardConfig;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.BookManager;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.MD5Utils;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ChapterInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SaveNeedDownloadHelp {
    private BookData mBookData;
    private ExecutorService mSingleThreadExecutor;
    public int mNovelId;
    /**
     * Stop flag set by removeCurrentTask. downloadChapter reads it only when the pause list is
     * empty and a chapter is about to be requested, and clears it as it stops. While it is set,
     * dealDownload sends no progress.
     */
    private boolean isNeedStopRecursion = false;
    /**
     * Counts the chapters of the current run that were found in the cache or downloaded.
     * downloadBefore resets it to 0, and listeners receive it as the success count.
     */
    private int downloadSuccessNum;
    private boolean isExist;
    /**
     * Retry marker. downloadChapter resets it to 0 on every call and raises it to 1 on a retry
     * call, so a failure callback that sees 1 gives up on that chapter.
     */
    protected int againNum;

    public synchronized void addListener(DownloadProgressListener listener) {
        // Duplicate registrations are ignored, so a listener receives each progress event once.
        if (listenerList.contains(listener)) {
            return;
        }
        listenerList.add(listener);
    }

    public synchronized void removeListener(DownloadProgressListener listener) {
        if (listener != null) {
            listenerList.remove(listener);
        }

    }

    public interface DownloadProgressListener {
        void downloadProgress(int mNovelId, int success, int total);
    }

    /**
     * Add and remove run under this object's monitor. dealDownload copies the list under the same
     * lock before calling listeners, so a listener may unregister inside its callback.
     */
    private final ArrayList<DownloadProgressListener> listenerList = new ArrayList<>();

    private static volatile SaveNeedDownloadHelp sInstance;
    /**
     * Novel ids the user paused. downloadChapter removes an id when it acts on it. The
     * three-argument downloadBefore and getNovelChapter clear the whole list.
     */
    private volatile ArrayList<Integer> pauseNovelIds = new ArrayList<>();
    private List<ChapterInfo> bookChapters = new ArrayList<>();
    private ArrayList<ChapterInfo> canDownloadChapterInfos = new ArrayList<>();

    /**
     * Double-checked locking. The volatile field lets other threads see the instance only after it
     * is fully constructed.
     */
    public static SaveNeedDownloadHelp getInstance() {
        if (sInstance == null) {
            synchronized (SaveNeedDownloadHelp.class) {
                if (sInstance == null) {
                    sInstance = new SaveNeedDownloadHelp();
                }
            }
        }
        return sInstance;
    }

    private BookData getBookData() {
        if (mBookData == null) {
            mBookData = new BookData();
        }
        return mBookData;
    }

    public List<ChapterInfo> getBookChapters() {
        return bookChapters;
    }

    /**
     * 下载章节前判断是否需要下载章节
     *
     * @param chapterInfos 章节
     * @param mNovelId     小说id
     */
    public void downloadBefore(int mNovelId, ArrayList<ChapterInfo> chapterInfos) {
        // Unlike the three-argument form, this leaves the stop flag and pause list as they are and
        // always checks the book cache (SAVE_CACHE).
        this.mNovelId = mNovelId;
        downloadSuccessNum = 0;
        canDownloadChapterInfos.clear();
        // The filtered chapters go into a fresh local list that the worker task captures; the
        // field of the same name is only cleared. For example, 10 chapters with 3 unbought paid
        // ones and 1 without a lyric leave 6, and 6 is the total that listeners see.
        ArrayList<ChapterInfo> canDownloadChapterInfos = new ArrayList<>();
        for (ChapterInfo chapterInfo : chapterInfos) {
            if ((chapterInfo.getAmount() == 0 || chapterInfo.isBuy()) && !TextUtils.isEmpty(chapterInfo.getLyric())) {
                canDownloadChapterInfos.add(chapterInfo);
            }
        }
        bookChapters.clear();
        bookChapters.addAll(chapterInfos);
        // shutdownNow interrupts the thread of a previous run. A new executor is then created
        // because a shut-down executor rejects new tasks.
        if (mSingleThreadExecutor != null && !mSingleThreadExecutor.isTerminated()) {
            mSingleThreadExecutor.shutdownNow();
        }
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        if (mSingleThreadExecutor != null) {
            mSingleThreadExecutor.execute(() -> downloadChapter(mNovelId, canDownloadChapterInfos, 0, SDCardConfig.SAVE_CACHE, false));
        }

    }

    /**
     * 下载章节前判断是否需要下载章节
     *
     * @param chapterInfos 章节
     * @param mNovelId     小说id
     */
    public void downloadBefore(int mNovelId, ArrayList<ChapterInfo> chapterInfos, int saveType) {
        this.mNovelId = mNovelId;
        downloadSuccessNum = 0;
        // Resets the stop flag and clears pending pauses, so an earlier stop or pause request
        // cannot cancel this new run.
        isNeedStopRecursion = false;
        if (pauseNovelIds.size() > 0) {
            pauseNovelIds.clear();
        }
        canDownloadChapterInfos.clear();
        ArrayList<ChapterInfo> canDownloadChapterInfos = new ArrayList<>();
        for (ChapterInfo chapterInfo : chapterInfos) {
            if ((chapterInfo.getAmount() == 0 || chapterInfo.isBuy()) && !TextUtils.isEmpty(chapterInfo.getLyric())) {
                canDownloadChapterInfos.add(chapterInfo);
            }
        }
        bookChapters.clear();
        bookChapters.addAll(chapterInfos);
        if (mSingleThreadExecutor != null && !mSingleThreadExecutor.isTerminated()) {
            mSingleThreadExecutor.shutdownNow();
        }
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();
        if (mSingleThreadExecutor != null) {
            mSingleThreadExecutor.execute(() -> downloadChapter(mNovelId, canDownloadChapterInfos, 0, saveType, false));
        }
    }

    /**
     * 获取书本目录
     */
    public void getNovelChapter(int novelId) {
        mNovelId = novelId;
        isNeedStopRecursion = false;
        if (pauseNovelIds.size() > 0) {
            pauseNovelIds.clear();
        }
        // On success the download starts at once, and the chapter list is written to the database
        // on a background Task.
        getBookData().requestBookChapterList(BaseApplication.getContext(), novelId, 0, 99999, 0, true, false, true, new BookData.IBookCatalogListener() {
            @Override
            public void onSuccess(ArrayList<ChapterInfo> chapterInfos, boolean isDown, int position) {
                // Uses the two-argument overload, so saveType is 0 and the cache check is
                // isChapterFreshInBookCache.
                downloadBefore(novelId, chapterInfos);
                new Task(18, (task, arg1, arg2) -> {
                    DbDao dbDao = new DbDao(BaseApplication.getContext());
                    dbDao.updateChapterList(novelId, chapterInfos);
                }).postToBackground();

            }

            @Override
            public void onFailed(int errno, String message) {
                LogUtil.e("------拉取失败了-----");
                if (errno == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
                    ToastUtils.showText(BaseApplication.getContext().getString(R.string.novel_off_shelf));
                } else {
                    ToastUtils.showText(BaseApplication.getContext().getString(R.string.novel_download_failed));
                }
                // Back to 0 after a failed catalogue fetch, so no novel counts as downloading.
                mNovelId = 0;
            }
        });
    }


    /**
     * 开始下载章节
     *
     * @param mNovelId       小说ID
     * @param bookChapters   需要下载的章节
     * @param mPosi          当前下载位置
     * @param isNeedDownload 是否为下载失败后的重试
     */
    private void downloadChapter(final int mNovelId, final List<ChapterInfo> bookChapters, final int mPosi, final int saveType, boolean isNeedDownload) {

        // Because this resets on every call, the marker only tells whether this call retries the
        // same position.
        againNum = 0;
        int posi = mPosi;
        int size = bookChapters.size();
        // Past the end of the list the walk ends and mNovelId goes back to 0. An empty list ends
        // on the first call.
        if (posi >= size) {
            this.mNovelId = 0;
            return;
        }
        ChapterInfo currentChapterInfo2 = bookChapters.get(posi);
        //如果小说章节已存在，下载数+1，并发送广播

        try {
            // saveType 0 checks with isChapterFreshInBookCache and other values with
            // isChapterFreshInPreloadCache. Both look the chapter up under the 16-character MD5 of
            // the novel id.
            if (saveType == SDCardConfig.SAVE_CACHE) {
                isExist = BookManager.isChapterFreshInBookCache(MD5Utils.strToMd5By16(String.valueOf(mNovelId)), String.valueOf(currentChapterInfo2.getChapterIdx()), currentChapterInfo2.getUpdateTime());
            } else {
                isExist = BookManager.isChapterFreshInPreloadCache(MD5Utils.strToMd5By16(String.valueOf(mNovelId)), String.valueOf(currentChapterInfo2.getChapterIdx()), currentChapterInfo2.getUpdateTime());
            }
        } catch (Exception e) {
            // A cache check that throws counts as not cached, so the chapter is downloaded again.
            isExist = false;
            e.printStackTrace();
        }
        if (isExist) {
            // A cached chapter counts as a success at once, without any request.
            dealDownload(mNovelId, ++downloadSuccessNum, size);
        }

        // Cached chapters, paid chapters that were not bought, and chapters without a lyric go
        // straight to the next position by recursion.
        if (isExist ||//已存在或不可下载的章节直接跳过
                (currentChapterInfo2.getAmount() != 0 && !currentChapterInfo2.isBuy()) ||
                TextUtils.isEmpty(currentChapterInfo2.getLyric())) {
            {

                downloadChapter(mNovelId, bookChapters, mPosi + 1, saveType, false);
            }
        } else {
            //如果在暂停的队列中找到对应的id，则移除小说下载任务
            synchronized (this) {
                // Pause and stop are checked only before a network request, so a pause takes
                // effect at the next chapter that still needs downloading.
                if (pauseNovelIds.size() > 0) {
                    for (Object id : pauseNovelIds) {
                        if ((int) id == mNovelId) {
                            this.mNovelId = 0;
                            bookChapters.clear();
                            // id is an Object here, so remove matches by value, not by index.
                            // Returning right after the removal keeps the loop from going on over
                            // a changed list.
                            pauseNovelIds.remove(id);
                            LogUtil.e("--------移除的小说id" + "=" + id);
                            LogUtil.e("--------小说下载任务队列" + "=" + bookChapters.size());
                            return;
                        }
                    }
                } else if (isNeedStopRecursion) {
                    isNeedStopRecursion = false;
                    return;
                }
            }

            if (isNeedDownload) {
                ++againNum;
            }
            //获取小说内容
            final int[] finalAgainNum = {againNum};
            getBookData().requestTxtChapterDetail(currentChapterInfo2.getLyric(), currentChapterInfo2.getChapterIdx(), mNovelId, saveType, new BookData.IChapterDownloadListener() {
                @Override
                public void onChapterDownloadSuccess(File chapterFile, int chapterId) {
                    saveProgress(mNovelId, chapterId, currentChapterInfo2.getName(), true);
                    // The next chapter is started before this chapter's success is counted and
                    // reported.
                    downloadChapter(mNovelId, bookChapters, mPosi + 1, saveType, false);
                    ++downloadSuccessNum;
                    dealDownload(mNovelId, downloadSuccessNum, size);
                }

                @Override
                public void onChapterDownloadFailed(int chapterId) {
                    saveProgress(mNovelId, chapterId, currentChapterInfo2.getName(), false);
                    if (finalAgainNum[0] == 1) {
                        downloadChapter(mNovelId, bookChapters, mPosi + 1, saveType, false);
                    } else {
                        downloadChapter(mNovelId, bookChapters, mPosi, saveType, true);
                    }
                }
            });
        }

    }


    /**
     * 添加暂停下载的小说id
     *
     * @param novelId
     */
    public synchronized void pauseTask(int novelId) {
        pauseNovelIds.add(novelId);
    }

    /**
     * 恢复下载小说后，移除当前小说在暂停列表中的id
     *
     * @param pauseNovelId
     */
    public synchronized void removePauseTask(Integer pauseNovelId) {
        // The Integer parameter makes remove match by value, not by index.
        if (pauseNovelIds.size() > 0) {
            pauseNovelIds.remove(pauseNovelId);
        }
    }

    /**
     * 书籍下载完成或者主动杀死下载进程
     */
    public void removeCurrentTask() {
        // Interrupts the worker and sets the stop flag. downloadChapter honours the flag before
        // its next request, and dealDownload stops reporting.
        if (mSingleThreadExecutor != null && !mSingleThreadExecutor.isTerminated()) {
            mSingleThreadExecutor.shutdownNow();
        }
        isNeedStopRecursion = true;
    }

    public void setNeedStopRecursion(boolean needStopRecursion) {
        isNeedStopRecursion = needStopRecursion;
    }

    /**
     * @param novelId      小说id
     * @param chaptersIds  已下载章节数
     * @param totalLength1 章节总数
     */
    public void dealDownload(int novelId, int chaptersIds, int totalLength1) {

        // With no listeners nothing is reported, and mNovelId is not reset here even when the
        // count reaches the total.
        if (listenerList.size() == 0) {
            return;
        }
        // Reaching the total, for example 6 of 6, marks the novel as no longer downloading.
        if (chaptersIds == totalLength1) {
            mNovelId = 0;
        }
        if (isNeedStopRecursion) {
            return;
        }
        if (pauseNovelIds.size() > 0 && pauseNovelIds.contains(novelId)) {
            return;
        }
        ArrayList<DownloadProgressListener> listeners;
        synchronized (this) {
            // Listeners are called outside the lock, using the snapshot.
            listeners = new ArrayList<>(listenerList);
        }
        for (DownloadProgressListener listener : listeners) {
            if (listener != null) {
                listener.downloadProgress(novelId, chaptersIds, totalLength1);
            }
        }


    }

    /**
     * Only logs the result; nothing is stored.
     */
    public void saveProgress(int novelId, int chapterId, String name, boolean isSuccess) {
        LogUtil.e("---小说id=" + novelId + "----章节id" + "=" + chapterId + "--是否成功了=" + isSuccess);
    }

}
