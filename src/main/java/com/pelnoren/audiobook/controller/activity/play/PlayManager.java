/*
 * Coordinates audiobook chapter playback: it resolves a novel and chapter into an audio stream,
 * drives a single ExoPlayer instance, and tracks its own play state. Callers request a chapter,
 * and BookData reports back through onPlayChapterSuccess or onPlayChapterFailed. A successful
 * result goes through preparePlay, which records the chapter in the database, checks that it is
 * playable, rebuilds the player and starts playback. Player events flow through two nested
 * listeners that update mPlayStats and the progress looper. Every change is broadcast to the
 * registered IPlayListener objects via dispenseAction. A per-tick looper pushes progress to
 * listeners and saves it to the database at most once per sync interval.
 */
package com.pelnoren.audiobook.controller.activity.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.tools.immersive.ImmersiveConfig;
import com.pelnoren.audiobook.app.tools.immersive.ImmersiveHint;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.InfinityLooper;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.NetworkUtils;
import com.pelnoren.audiobook.app.utils.NovelUtils;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.data.DbDao;
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity;
import com.pelnoren.audiobook.model.AudioBookProgressInfo;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.PlayInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.internal.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 播放管理器
 */
public class PlayManager implements BookData.IPlayChapterListener, InfinityLooper.InfinityLooperListener, AudioFocusManager.OnAudioFocusChangeListener, AudioFocusManager.onRequestFocusResultListener {

    /**
     * The shared manager, created lazily by ins(Context); ins() never creates it.
     */
    private static volatile PlayManager instance;
    /**
     * Holds the application context weakly, so getContext() can return null and most operations
     * then return early.
     */
    private final WeakReference<Context> refContext;
    private final DefaultTrackSelector.Parameters parameters;
    private AudioFocusManager audioManager;
    /**
     * Guarded by this instance's lock: add, remove and dispatch are all synchronized on it.
     */
    private final ArrayList<IPlayListener> listenerList;
    private NovelInfo novelInfo;
    private ChapterInfo chapterInfo;
    /**
     * The novel and chapter ids below are the playback target. They are set as soon as a request
     * starts, so they can point ahead of chapterInfo while a chapter request is still pending.
     */
    private int novelId;
    private int chapterId;
    /**
     * When set, it limits how many chapter ends may auto-advance before playback stops; see
     * onPlayEnd.
     */
    private TimingCloseInfo timingCloseInfo;
    private BookData mBookData;

    /**
     * Returns the stored instance if one exists, otherwise builds one from the given context and
     * stores it.
     */
    public static PlayManager ins(Context context) {
        if (instance == null) {
            instance = new PlayManager(context);
        }
        return instance;
    }

    /**
     * When no instance exists, returns a new PlayManagerEmptyImpl on each call without storing it.
     */
    public static PlayManager ins() {
        PlayManager manager = instance;
        return manager != null ? manager : new PlayManagerEmptyImpl();
    }

    protected Context getContext() {
        return refContext == null ? null : refContext.get();
    }

    /* ---------------------------------------------------------构造方法---------------------------------------------------------*/
    PlayManager(Context context) {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            this.refContext = new WeakReference<>(applicationContext);
            // Track-selector parameters are built once here and applied to every player that
            // initExoPlayer creates.
            this.parameters = new DefaultTrackSelector.ParametersBuilder(applicationContext).build();

            audioManager = new AudioFocusManager(applicationContext);
            // This manager receives both focus changes and focus-request results; see
            // onAudioFocusChange and onHandleResult.
            audioManager.setOnAudioFocusChangeListener(this);
            audioManager.setOnHandleResultListener(this);
        } else {
            this.refContext = null;
            this.parameters = null;
            audioManager = null;
        }

        listenerList = new ArrayList<>();
    }

    /* ---------------------------------------------------------播放器---------------------------------------------------------*/
    //播放器实例对象
    private SimpleExoPlayer exoPlayer;
    //播放状态
    private volatile int mPlayStats = PlayState.NO_STATS;
    //播放进度轮询
    private InfinityLooper timeLooper;
    //播放进度写入数据库的间隔（毫秒）
    private final int PROGRESS_SYNC_INTERVAL = 5000;
    /**
     * Time of the last database progress write; 0 forces the next save to go through.
     */
    private long lastSyncTime = 0;
    /**
     * Extra HTTP request headers; they are applied in getMediaSource only when the map is
     * non-empty.
     */
    private final HashMap<String, String> musicHeadMap = new HashMap<>();
    /**
     * Resume point to apply once the player first becomes ready; while set, getProgress and
     * getMaxProgress report its values instead of the player's.
     */
    private AudioBookProgressInfo targetProgressChapterInfo;


    /**
     * Values held in mPlayStats. The nested Def annotation can mark fields, methods, parameters
     * and locals that carry one of these ints.
     */
    public interface PlayState {
        int NO_STATS = 0;   //未开始播放
        int PREPARE = 1;    //准备
        int PREPARED = 2;   //准备完成
        int PLAYING = 3;    //播放
        int PAUSE = 4;      //暂停
        int STOP = 5;        //停止(播放结束)
        int ERROR = 6;      //错误
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface Def {
        }
    }

    /**
     * The looper is rebuilt here after release() has disposed of it and set it to null.
     */
    private void initIfNecessary() {
        if (timeLooper == null) {
            timeLooper = new InfinityLooper(50, this);
        }
    }

    /* ---------------------------------------------------------操作实现---------------------------------------------------------*/
    private void preparePlay(NovelInfo novelInfo, ChapterInfo chapterInfo, boolean isChangedChapter) {
        // The do-while(false) block below acts as a breakable block: each failed check exits
        // without touching the player.
        Context context = getContext();
        if (context == null || novelInfo == null || chapterInfo == null) {
            return;
        }

        this.novelInfo = novelInfo;
        this.novelId = this.novelInfo.getNovelID();
        this.chapterInfo = chapterInfo;
        this.chapterId = chapterInfo.getChapterIdx();

        //播放开始更新数据库状态
        SimpleNovelRecordEntity record = new SimpleNovelRecordEntity();
        record.setNovelId(novelInfo.getNovelID());
        record.setLastReadTime(TimeFormat.getServerTimeByLocal());
        record.setLastReadChapterId(chapterInfo.getChapterIdx());
        record.setLastReadChapterName(chapterInfo.getName());
        record.setLastReadChapterProgress(0);
        record.setLastReadChapterMaxProgress(chapterInfo.getDuration() * 1000);
        record.setLastReadNewestChapterId(novelInfo.getLastUpChapterIdx());
        record.setNextChapterIdx(chapterInfo.getNextChapterIdx());
        record.setPreviousChapterIdx(chapterInfo.getPreviousChapterIdx());

        DbDao dbDao = new DbDao(context);
        dbDao.updateNovelRecordInfo(novelInfo, record);

        // Resetting to 0 lets the first progress tick of the new chapter save immediately.
        lastSyncTime = 0;

        do {
            if (!novelInfo.isPublished()) {
                NovelUtils.novelNoPublished();
                break;
            }
            if (!chapterInfo.isPublished()) {
                dispenseAction(ManagerAction.CHAPTER_NOT_PUBLISHED, chapterInfo);
                Activity activity = ActivityStack.getTop();
                if (activity != null && !activity.isFinishing()) {
                    ImmersiveHint.make(ImmersiveConfig.Type.Hint, activity, R.string.chapter_not_published).show();
                }
                break;
            }
            // Only a chapter whose isNormal() returns true reaches playback; otherwise the error
            // path runs and plays the error hint.
            if (!chapterInfo.isNormal()) {
                playError(true);
                break;
            }
            String url = chapterInfo.getAudio();
            // An empty audio URL plays the non-error hint (type 1); see playHintVoice and
            // onPlayChapterFailed.
            if (TextUtils.isEmpty(url)) {
                playHintVoice(1);
                dispenseAction(ManagerAction.CHAPTER_NOT_BUG, novelInfo, chapterInfo);
                break;
            }

            // release() resets the state to NO_STATS, so PREPARE must be set after it.
            release();
            mPlayStats = PlayState.PREPARE;
            if (isChangedChapter) {
                dispenseAction(ManagerAction.UPDATE_CHAPTER, chapterInfo);
            }

            initIfNecessary();
            showImmersiveHint();
            // The normal listener is attached here because the player was just released and
            // initExoPlayer builds a new one.
            boolean flag = initExoPlayer(context, false, 0);
            if (!flag) {
                break;
            }

            MediaSource mediaSource = getMediaSource(Uri.parse(url));
            // If no media source could be built, nothing is prepared and the state stays PREPARE.
            if (mediaSource != null) {
                concatenatedSource.addMediaSource(mediaSource);
                exoPlayer.prepare(concatenatedSource);
                exoPlayer.setPlayWhenReady(true);
            }
        } while (false);
    }

    private void showImmersiveHint() {
        int netWorkState = NetworkUtils.getNetWorkState();
        // The carrier-network hint is shown for any network state other than 5 or 0.
        if (netWorkState != 5 && netWorkState != 0) {
            Activity activity = ActivityStack.getTop();
            if (activity != null) {
                ImmersiveHint.make(ImmersiveConfig.Type.Hint, activity, R.string.carrier_network).show();
            }
        }
    }

    /**
     * The ids are stored before the publish check so that the chapter response filters in
     * onPlayChapterSuccess and onPlayChapterFailed compare against the newest request. The novel
     * is checked only if a NovelInfo is already held.
     */
    void requestPlayInfo(int targetNovelId, int targetChapterId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (mBookData == null) {
            mBookData = new BookData();
        }
        novelId = targetNovelId;
        this.chapterId = targetChapterId;
        if (novelInfo != null && !novelInfo.isPublished()) {
            NovelUtils.novelNoPublished();
            return;
        }
        dispenseAction(ManagerAction.LOADING_CHAPTER, targetNovelId, targetChapterId);
        mBookData.requestChapterDetail(context, novelId, this.chapterId, 0, this);
    }

    /**
     * A next index of 0 or below means there is no next chapter, and the end-of-novel toast is
     * shown instead.
     */
    void playNextChapter() {
        release();
        if (chapterInfo != null && chapterInfo.getNextChapterIdx() > 0) {
            requestPlayInfo(novelId, chapterInfo.getNextChapterIdx());
        } else {
            ToastUtils.showText(R.string.play_novel_end);
        }
    }

    /**
     * Same as playNextChapter, but it goes silent when there is no previous chapter.
     */
    void playLastChapter() {
        release();
        if (chapterInfo != null && chapterInfo.getPreviousChapterIdx() > 0) {
            requestPlayInfo(novelId, chapterInfo.getPreviousChapterIdx());
        }
    }

    private void dispenseAction(int action, Object... arg) {
        // Every non-null listener is called on the caller's thread while the instance lock is held.
        synchronized (this) {
            for (IPlayListener listener : listenerList) {
                if (listener != null) {
                    listener.onAction(action, arg);
                }
            }
        }
    }

    /* ---------------------------------------------------------InfinityLooper.InfinityLooperListener---------------------------------------------------------*/
    void release() {
        releaseResources();
        mPlayStats = PlayState.NO_STATS;
        if (timeLooper != null) {
            timeLooper.stop();
            timeLooper.release();
            timeLooper = null;
        }
    }

    @Override
    public void onLoop(long interval) {
        long progress = getProgress();
        dispenseAction(ManagerAction.PLAY_PROGRESS, progress);

        savePlayProgress(progress);
    }

    private void savePlayProgress(long progress) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        long currentTime = TimeFormat.getServerTimeMillisByLocal();
        // A write happens only when more than 5000 ms have passed since the last one. For example,
        // with lastSyncTime 10000, a call at 14000 (a gap of 4000) returns, and a call at 15001
        // writes and sets lastSyncTime to 15001. The timestamp is updated before the null checks
        // below, so a call that finds no novel or chapter still uses up the window.
        boolean refresh = (currentTime - lastSyncTime) > PROGRESS_SYNC_INTERVAL;
        if (refresh) {
            lastSyncTime = currentTime;
        } else {
            return;
        }

        if (novelInfo == null || chapterInfo == null) {
            return;
        }
        DbDao dbDao = new DbDao(context);
        //当前播放时间进度更新数据库状态
        SimpleNovelRecordEntity record = new SimpleNovelRecordEntity();
        record.setNovelId(this.novelInfo.getNovelID());
        currentTime = TimeFormat.getServerTimeByLocal();
        novelInfo.setReadTime(currentTime);
        record.setLastReadTime(currentTime);
        record.setLastReadChapterId(chapterInfo.getChapterIdx());
        record.setLastReadChapterName(chapterInfo.getName());
        record.setLastReadChapterProgress((int) progress);
        record.setLastReadChapterMaxProgress(chapterInfo.getDuration() * 1000);
        record.setLastReadNewestChapterId(novelInfo.getLastUpChapterIdx());
        record.setNextChapterIdx(chapterInfo.getNextChapterIdx());
        record.setPreviousChapterIdx(chapterInfo.getPreviousChapterIdx());
        dbDao.updateNovelRecordInfo(record, true);
    }

    /**
     * UPDATE_NOVEL is broadcast even for a null novel, but only a non-null one replaces the stored
     * novel and id.
     */
    void setNovelInfo(NovelInfo novelInfo) {
        dispenseAction(ManagerAction.UPDATE_NOVEL, novelInfo);
        if (novelInfo != null) {
            this.novelInfo = novelInfo;
            this.novelId = this.novelInfo.getNovelID();
        }
    }

    private void resetTargetProgressInfo() {
        targetProgressChapterInfo = null;
    }

    /**
     * 设置正在播放的有声书相关信息
     *
     * @param novelInfo
     * @param chapterInfo
     * @param audioBookProgressInfo
     */
    public void setNovelInfo(NovelInfo novelInfo, ChapterInfo chapterInfo, AudioBookProgressInfo audioBookProgressInfo) {
        setNovelInfo(novelInfo);
        if (chapterInfo != null) {
            this.chapterId = chapterInfo.getChapterIdx();
        } else {
            this.chapterId = 0;
        }
        targetProgressChapterInfo = audioBookProgressInfo;
    }

    public NovelInfo getCurrentNovelInfo() {
        return novelInfo;
    }

    ChapterInfo getCurrentChapter() {
        return chapterInfo;
    }

    /**
     * 添加播放器事件监听
     *
     * @param listener
     */
    public synchronized void addPlayListener(IPlayListener listener) {
        // Duplicates are ignored, so a listener registered twice is notified once.
        if (listenerList.contains(listener)) {
            return;
        }
        listenerList.add(listener);
    }

    /**
     * 移除播放事件监听
     *
     * @param listener
     */
    public synchronized void removePlayListener(IPlayListener listener) {
        if (listener != null) {
            listenerList.remove(listener);
        }
    }

    /**
     * 播放指定的章节
     *
     * @param context
     * @param novelInfo
     * @param chapterInfo
     */
    public void playChapter(Context context, NovelInfo novelInfo, ChapterInfo chapterInfo) {
        if (novelInfo == null) {
            return;
        }
        resetTargetProgressInfo();
        playChapter(context, novelInfo, chapterInfo, true);
    }

    /**
     * Compares ids only; it says nothing about whether that chapter is actually playing.
     */
    public boolean targetChapterIsCurrentPlayChapter(int targetNovelId, int targetChapterId) {
        return novelId == targetNovelId && chapterId == targetChapterId;
    }

    /**
     * 播放指定的章节
     *
     * @param context
     * @param novelInfo
     * @param chapterInfo
     * @param isPlayActivity
     */
    public void playChapter(Context context, NovelInfo novelInfo, ChapterInfo chapterInfo, boolean isPlayActivity) {
        // The same chapter keeps playing if PLAYING, resumes if PAUSE, and otherwise restarts from
        // release(). targetChapterIsPlaying tells PlayActivity which case applied. A different
        // chapter always releases the current player.
        if (novelInfo == null || chapterInfo == null) {
            return;
        }
        boolean targetChapterIsPlaying = false;
        if (this.novelId == novelInfo.getNovelID() && this.chapterId == chapterInfo.getChapterIdx()) {
            if (mPlayStats != PlayState.PLAYING) {
                if (mPlayStats == PlayState.PAUSE) {
                    targetChapterIsPlaying = true;
                    playOrPause();
                } else {
                    release();
                }
            } else {
                targetChapterIsPlaying = true;
            }
        } else {
            release();
        }
        setNovelInfo(novelInfo);
        // With isPlayActivity the chapter is handed to PlayActivity through the intent; otherwise
        // it is fetched right away via requestPlayInfo.
        if (isPlayActivity) {
            this.chapterInfo = chapterInfo;
            this.chapterId = this.chapterInfo.getChapterIdx();
            Intent intent = new Intent(context, PlayActivity.class);
            intent.putExtra("novelInfo", novelInfo);
            intent.putExtra("chapterInfo", chapterInfo);
            intent.putExtra("targetChapterIsPlaying", targetChapterIsPlaying);
            context.startActivity(intent);
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
            }
        } else {
            requestPlayInfo(novelInfo.getNovelID(), chapterInfo.getChapterIdx());
        }
    }


    /**
     * 进入播放面板
     *
     * @param context
     */
    public void enterPlayActivity(Context context) {
        // A paused chapter is resumed and the current objects are passed on. Any state other than
        // PLAYING or PAUSE releases the player and passes only the ids.
        boolean targetChapterIsPlaying = true;
        if (mPlayStats != PlayState.PLAYING) {
            if (mPlayStats == PlayState.PAUSE) {
                playOrPause();
            } else {
                release();
                targetChapterIsPlaying = false;
            }
        }
        Intent intent = new Intent(context, PlayActivity.class);
        if (targetChapterIsPlaying) {
            intent.putExtra("novelInfo", novelInfo);
            intent.putExtra("chapterInfo", chapterInfo);
        } else {
            intent.putExtra("novelId", novelId);
            intent.putExtra("chapterId", chapterId);
        }
        intent.putExtra("targetChapterIsPlaying", targetChapterIsPlaying);
        context.startActivity(intent);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
        }
    }

    /**
     * 播放或者暂停音频
     */
    public void playOrPause() {
        // ERROR has no case, so the toggle does nothing in that state, and PREPARE is ignored
        // until the player reports READY. NO_STATS starts from the held chapter if there is one;
        // otherwise it requests the stored chapterId only when it is above 0.
        switch (mPlayStats) {
            case PlayState.NO_STATS:
                if (novelInfo != null) {
                    if (chapterInfo != null) {
                        preparePlay(novelInfo, chapterInfo, false);
                    } else {
                        if (chapterId > 0) {
                            requestPlayInfo(novelInfo.getNovelID(), chapterId);
                        }
                    }
                }
                break;
            case PlayState.PREPARE:
                break;
            case PlayState.PLAYING:
                pause();
                break;
            case PlayState.PAUSE:
                start();
                break;
            case PlayState.STOP:
                start();
                break;
            case PlayState.PREPARED:
                start();
                break;
        }
    }

    /**
     * 播放中设置播放进度
     *
     * @param progress
     */
    void setPlayProgress(int progress) {
        seekTo(progress);
    }

    /**
     * 关闭播放器
     */
    public void closePlayer() {
        release();
    }

    /**
     * 获取播放进度
     *
     * @return
     */
    public long getProgress() {
        // Until the resume point is applied, this reports its saved progress rather than the
        // player position, and in ERROR it reports 0.
        if (targetProgressChapterInfo != null) {
            return targetProgressChapterInfo.getProgress();
        }
        int playStats = getPlayStats();
        return playStats != PlayState.ERROR ? getCurrentPosition() : 0;
    }

    /**
     * 获取最大播放进度
     *
     * @return
     */
    public long getMaxProgress() {
        // isPlaying() checks play-when-ready, so the player duration is used while buffering too.
        // Otherwise the value falls back to the resume point, then to the chapter duration times
        // 1000, and is 0 in ERROR.
        long maxProgress = 0;
        if (isPlaying()) {
            maxProgress = (int) getDuration();
        } else {
            if (targetProgressChapterInfo != null) {
                maxProgress = targetProgressChapterInfo.getMaxProgress();
            } else {
                if (chapterInfo != null) {
                    if (mPlayStats != PlayState.ERROR) {
                        maxProgress = chapterInfo.getDuration() * 1000;
                    }
                }
            }
        }
        return maxProgress;
    }

    /**
     * 获取音频播放状态
     *
     * @return
     */
    public int getPlayStats() {
        return mPlayStats;
    }

    @Override
    public void onPlayChapterSuccess(PlayInfo playInfo) {
        // Responses for any chapter other than the latest requested one are dropped, so after fast
        // repeated skips only the last request plays.
        if (playInfo != null && playInfo.getChapterInfo() != null && this.chapterId == playInfo.getChapterInfo().getChapterIdx()) {
            this.chapterInfo = playInfo.getChapterInfo();
            preparePlay(novelInfo, chapterInfo, true);
        }
    }

    @Override
    public void onPlayChapterFailed(int chapterId, int result, String data) {
        if (this.chapterId != chapterId) {
            return;
        }
        // A 402 result's body is parsed as JSON into a PlayInfo. Its chapter becomes current and
        // the type-1 hint plays; if parsing fails, LOADING_CHAPTER_ERROR is sent with the novel
        // and chapter.
        if (result == 402) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                PlayInfo playInfo = new PlayInfo(jsonObject);
                this.chapterInfo = playInfo.getChapterInfo();
                ToastUtils.showText(R.string.play_pay_hint);
                dispenseAction(ManagerAction.CHAPTER_NOT_BUG, novelInfo, chapterInfo);
                playHintVoice(1);
            } catch (JSONException e) {
                e.printStackTrace();
                dispenseAction(ManagerAction.LOADING_CHAPTER_ERROR, novelInfo, chapterInfo);
            }
        } else {
            // All other results send LOADING_CHAPTER_ERROR with no arguments, adding a timeout
            // toast when ErrorCodeConfig classes the result as a base network error.
            if (ErrorCodeConfig.hasBaseNetError(result)) {
                ToastUtils.showText(R.string.http_request_timeout);
            }
            dispenseAction(ManagerAction.LOADING_CHAPTER_ERROR);
        }
    }

    void setTimingCloseInfo(TimingCloseInfo timingCloseInfo) {
        this.timingCloseInfo = timingCloseInfo;
    }

    private void playHintVoice(int hintType) {
        // The state is set to ERROR before anything else, so it stays ERROR even if the context is
        // gone or building the hint fails.
        mPlayStats = PlayState.ERROR;
        Context context = getContext();
        if (context == null) {
            return;
        }
        Uri uri;
        // Type 0 plays the error clip, and any other type plays the pay clip. The type also
        // decides in initExoPlayer whether the hint's end moves on to the next chapter.
        int resId = hintType == 0 ? R.raw.error : R.raw.pay;
        try {
            initIfNecessary();

            uri = RawResourceDataSource.buildRawResourceUri(resId);
            RawResourceDataSource rawResourceDataSource =
                    new RawResourceDataSource(context);
            DataSpec dataSpec = new DataSpec(uri);
            // The raw data source is opened only to resolve the resource URI for the media source,
            // and it is closed once that is built.
            rawResourceDataSource.open(dataSpec);

            DefaultDataSourceFactory audioSourceFactory =
                    new DefaultDataSourceFactory(context,
                            Version.userAgent());
            ProgressiveMediaSource audioSource =
                    new ProgressiveMediaSource.Factory(audioSourceFactory)
                            .createMediaSource(rawResourceDataSource.getUri());
            rawResourceDataSource.close();
            boolean flag = initExoPlayer(context, true, hintType);
            if (flag) {
                // ExoPlayer's prepare(source, resetPosition, resetState) is called here with
                // resetPosition true and resetState false.
                exoPlayer.prepare(audioSource, true, false);
                exoPlayer.setPlayWhenReady(true);
            }
        } catch (Exception e) {
        }
    }

    TimingCloseInfo getTimingCloseInfo() {
        return timingCloseInfo;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any value at or below -1 pauses audio that is currently playing; all other values are
        // ignored.
        if (focusChange <= -1) {
            // 失去音频焦点
            if (mPlayStats == PlayState.PLAYING) {
                pause();
            }
        }
    }

    @Override
    public void onHandleResult(int result) {
        // Only a result of 1 resumes playback, and only from PREPARED or PAUSE with a live player;
        // every other result is just logged.
        if (1 == result) {
            if (exoPlayer != null && (mPlayStats == PlayState.PREPARED || mPlayStats == PlayState.PAUSE)) {
                start();
                mPlayStats = PlayState.PLAYING;
                dispenseAction(ManagerAction.PLAY_PLAYING, mPlayStats);
            }
        } else {
            LogUtil.e("音频焦点请求失败");
        }
    }

    /**
     * The dialog form is used for a chapter that fails isNormal() in preparePlay, and the toast
     * form for player errors. The player is released before playHintVoice so that initExoPlayer
     * builds a fresh player carrying the hint listener.
     */
    private void playError(boolean showAlertDialog) {
        dispenseAction(ManagerAction.CHAPTER_ABNORMAL, chapterInfo);
        if (showAlertDialog) {
            NovelUtils.showErrorDialog();
        } else {
            ToastUtils.showText(R.string.play_error);
        }
        mPlayStats = PlayState.ERROR;
        releaseResources();
        playHintVoice(0);
        dispenseAction(ManagerAction.PLAY_ERROR, mPlayStats);

    }

    /**
     * With a timer, remainCount is decremented on each end: starting from 2, the first end leaves
     * 1 and plays the next chapter, and the second end leaves 0, clears the timer and stops. An
     * error-hint end also passes true, so it advances and uses up the count in the same way.
     */
    private void onPlayEnd(boolean continueNext) {
        mPlayStats = PlayState.STOP;
        dispenseAction(ManagerAction.PLAY_STOP, mPlayStats);
        release();
        if (continueNext) {
            if (timingCloseInfo != null) {
                timingCloseInfo.remainCount--;
                if (timingCloseInfo.remainCount > 0) {
                    playNextChapter();
                } else {
                    timingCloseInfo = null;
                }
            } else {
                playNextChapter();
            }
        }

    }

    /* ---------------------------------------------------------播放器---------------------------------------------------------*/

    private static class PlayerHintEventListener implements Player.EventListener {
        private final PlayManager playManager;
        /**
         * Set before the listener is attached in initExoPlayer: true only for the error hint, type
         * 0.
         */
        private boolean continueNext = true;

        public PlayerHintEventListener(PlayManager playManager) {
            this.playManager = playManager;
        }

        void setContinueNext(boolean continueNext) {
            this.continueNext = continueNext;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_ENDED:
                    playManager.onPlayEnd(continueNext);
                    break;
                case Player.STATE_BUFFERING:
                case Player.STATE_READY:
                case Player.STATE_IDLE:
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            LogUtil.e("播放提示音出错了" + "-----" + "类型：" + error.type + "错误信息：" + error.getMessage());
        }
    }

    /**
     * Listens on players built for chapter audio. It maps ExoPlayer states onto mPlayStats and
     * broadcasts, and sends any player error through playError.
     */
    private static class PlayerEventListener implements Player.EventListener {
        private final PlayManager playManager;

        public PlayerEventListener(PlayManager playManager) {
            this.playManager = playManager;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_ENDED:
                    playManager.onPlayEnd(true);
                    break;
                // READY marks the chapter as PLAYING and applies the resume point once, and only
                // if it matches the current novel and chapter. The point is then cleared so that
                // getProgress switches to the player position, and the progress looper starts.
                case Player.STATE_READY:
                    playManager.mPlayStats = PlayState.PLAYING;
                    if (playManager.targetProgressChapterInfo != null) {
                        if (playManager.novelInfo != null
                                && playManager.targetProgressChapterInfo.getNovelId() == playManager.novelInfo.getNovelID()
                                && playManager.targetProgressChapterInfo.getChapterId() == playManager.chapterInfo.getChapterIdx()) {
                            playManager.seekTo(playManager.targetProgressChapterInfo.getProgress());
                        }
                    }
                    playManager.resetTargetProgressInfo();
                    if (playManager.timeLooper != null) {
                        playManager.timeLooper.start();
                    }
                    playManager.dispenseAction(ManagerAction.PLAY_PLAYING, playManager.mPlayStats);
                    break;
                // Buffering is reported to listeners as LOADING_CHAPTER for the target ids.
                case Player.STATE_BUFFERING:
                    playManager.dispenseAction(ManagerAction.LOADING_CHAPTER, playManager.novelId, playManager.chapterId);
                    break;
                case Player.STATE_IDLE:
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            LogUtil.e("播放出错了" + "-----" + "类型：" + error.type + "错误信息：" + error.getMessage());
            playManager.resetTargetProgressInfo();
            playManager.playError(false);
        }
    }

    /**
     * Each listener exists once and is reused by every player the manager builds. The
     * concatenating source is shared and is emptied on every initExoPlayer call.
     */
    private final PlayerEventListener mPlayerEventListener = new PlayerEventListener(this);
    private final PlayerHintEventListener mPlayerHintAudioEventListener = new PlayerHintEventListener(this);
    private final ConcatenatingMediaSource concatenatedSource = new ConcatenatingMediaSource();

    private boolean initExoPlayer(final Context context, boolean isHintVoice, int hintType) {
        // The shared source is cleared on every call, even when the player is reused. An existing
        // player is kept as it is, along with whichever listener it was built with.
        concatenatedSource.clear();
        if (exoPlayer == null && context != null) {
            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
            DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, factory);
            trackSelector.setParameters(parameters);

            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context, rendererFactory);
            // ExoPlayer buffer settings in ms: min 200, max 300, 100 before playback starts, and
            // 100 after a rebuffer.
            SimpleExoPlayer player = builder.setLoadControl(new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(200,
                            300,
                            100,
                            100
                    )
                    .createDefaultLoadControl())
                    .setTrackSelector(trackSelector)
                    .build();
            if (isHintVoice) {
                boolean continueNext = hintType == 0;
                mPlayerHintAudioEventListener.setContinueNext(continueNext);
            }
            player.addListener(isHintVoice ? mPlayerHintAudioEventListener : mPlayerEventListener);
            EventLogger eventLogger = new EventLogger(trackSelector);
            player.addAnalyticsListener(eventLogger);
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setContentType(C.CONTENT_TYPE_MUSIC)
                    .setUsage(C.USAGE_MEDIA)
                    .build();
            // Passing true makes ExoPlayer handle audio focus for this player using these
            // attributes.
            player.setAudioAttributes(attr, /* handleAudioFocus= */ true);
            exoPlayer = player;
        }
        return exoPlayer != null;
    }

    private long getDuration() {
        return exoPlayer == null ? 0 : exoPlayer.getDuration();
    }

    private long getCurrentPosition() {
        return exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
    }

    private boolean isPlaying() {
        SimpleExoPlayer player = exoPlayer;
        if (player != null) {
            return player.getPlayWhenReady();
        } else {
            LogUtil.e("--------------播放器没有初始化");
            return false;
        }
    }

    /**
     * Marks PLAYING and restarts the progress looper whatever ExoPlayer's actual state is; it does
     * nothing when no player exists.
     */
    private void start() {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.getPlaybackState();
        if (timeLooper != null) {
            timeLooper.start();
        }
        mPlayStats = PlayState.PLAYING;
        dispenseAction(ManagerAction.PLAY_PLAYING, mPlayStats);
    }


    /**
     * Unlike release(), this keeps the looper object (only stopped) and leaves the state as STOP
     * rather than NO_STATS.
     */
    public void stop() {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.getPlaybackState();
        releaseResources();
        if (timeLooper != null) {
            timeLooper.stop();
        }
        mPlayStats = PlayState.STOP;
        dispenseAction(ManagerAction.PLAY_STOP, mPlayStats);
    }

    private void pause() {
        if (exoPlayer == null) {
            return;
        }
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.getPlaybackState();
        // Only a PLAYING state becomes PAUSE and stops the looper; from other states the player is
        // just told not to play.
        if (exoPlayer != null && mPlayStats == PlayState.PLAYING) {
            mPlayStats = PlayState.PAUSE;
            if (timeLooper != null) {
                timeLooper.stop();
            }
            dispenseAction(ManagerAction.PLAY_PAUSE, mPlayStats);
        }
    }

    private void seekTo(long progress) {
        SimpleExoPlayer player = exoPlayer;
        if (player != null) {
            // Seeks are ignored unless the state is PLAYING or PAUSE. The progress save goes
            // through the same 5-second throttle, and setting play-when-ready resumes a paused
            // player.
            if (mPlayStats != PlayState.PLAYING && mPlayStats != PlayState.PAUSE) {
                return;
            }
            savePlayProgress(progress);
            player.seekTo(progress);
            player.setPlayWhenReady(true);
        }
    }

    private void releaseResources() {
        // The field is cleared before the old player is stopped, so any code that checks exoPlayer
        // during teardown sees no player.
        SimpleExoPlayer player = exoPlayer;
        exoPlayer = null;
        if (player != null) {
            player.stop();
            player.release();
            player.removeListener(mPlayerEventListener);
            player.removeListener(mPlayerHintAudioEventListener);
        }
    }

    private MediaSource getMediaSource(Uri uri) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        DefaultHttpDataSourceFactory httpDataSourceFactory;
        // Connect and read timeouts are 6000 ms each; the last argument allows cross-protocol
        // redirects only when extra headers are present.
        httpDataSourceFactory = new DefaultHttpDataSourceFactory(
                Version.userAgent(),
                new DefaultBandwidthMeter.Builder(context).build(),
                6000,
                6000,
                musicHeadMap.size() > 0);
        if (musicHeadMap.size() > 0) {
            httpDataSourceFactory.getDefaultRequestProperties().set(musicHeadMap);
        }
        MediaSource returnedMediaSource = null;
        try {
            DefaultDataSourceFactory mediaDataSourceFactory =
                    new DefaultDataSourceFactory(context,
                            Version.userAgent());
            // ProgressiveMediaSource is built from a DefaultDataSourceFactory. Any exception
            // leaves the result null, and preparePlay then skips prepare.
            returnedMediaSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
        } catch (Exception e) {

        }
        return returnedMediaSource;
    }

}
