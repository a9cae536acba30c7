/*
 * A PlayManager that does nothing. Every override has an empty body or returns null, 0 or false,
 * and listeners are never stored, so no ManagerAction event ever reaches them.
 */
package com.pelnoren.audiobook.controller.activity.play;

import android.content.Context;

import com.pelnoren.audiobook.model.AudioBookProgressInfo;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.PlayInfo;

public class PlayManagerEmptyImpl extends PlayManager {

    /**
     * Only code in this package can create it, and it passes null to the superclass constructor.
     */
    PlayManagerEmptyImpl() {
        super(null);
    }

    /**
     * The listener is discarded, so a later removePlayListener has nothing to remove.
     */
    @Override
    public synchronized void addPlayListener(IPlayListener listener) {

    }

    @Override
    public synchronized void removePlayListener(IPlayListener listener) {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    @Override
    void setNovelInfo(NovelInfo novelInfo) {

    }

    @Override
    void requestPlayInfo(int novelId, int chapterId) {

    }

    @Override
    public void setNovelInfo(NovelInfo novelInfo, ChapterInfo currentChapterInfo, AudioBookProgressInfo audioBookProgressInfo) {

    }

    @Override
    public void playChapter(Context context, NovelInfo novelInfo, ChapterInfo chapterInfo) {

    }

    @Override
    public void playChapter(Context context, NovelInfo novelInfo, ChapterInfo chapterInfo, boolean isEnterPlay) {

    }

    @Override
    void playNextChapter() {

    }

    @Override
    void playLastChapter() {

    }

    /**
     * Load results are ignored, so the current novel and chapter stay null.
     */
    @Override
    public void onPlayChapterSuccess(PlayInfo playInfo) {

    }

    @Override
    public void onPlayChapterFailed(int requestChapterId, int errno, String errMsg) {

    }

    @Override
    public void playOrPause() {

    }

    /**
     * Callers must handle null, since no novel is ever recorded.
     */
    @Override
    public NovelInfo getCurrentNovelInfo() {
        return null;
    }

    @Override
    ChapterInfo getCurrentChapter() {
        return null;
    }

    @Override
    public void stop() {

    }

    @Override
    public void enterPlayActivity(Context context) {

    }

    @Override
    public void closePlayer() {

    }

    @Override
    void release() {

    }

    @Override
    public void onLoop(long millis) {

    }

    /**
     * Always reports 0, whatever has been called before.
     */
    @Override
    public int getPlayStats() {
        return 0;
    }

    /**
     * Reports no chapter as current, for any pair of ids.
     */
    @Override
    public boolean targetChapterIsCurrentPlayChapter(int novelId, int chapterId) {
        return false;
    }

    @Override
    public void onHandleResult(int result) {

    }

    /**
     * Progress and maximum are both 0, so any ratio built from them has a zero denominator.
     */
    @Override
    public long getProgress() {
        return 0;
    }

    @Override
    public long getMaxProgress() {
        return 0;
    }

    @Override
    void setPlayProgress(int progress) {

    }

    @Override
    void setTimingCloseInfo(TimingCloseInfo info) {

    }

    /**
     * Returns null rather than an empty TimingCloseInfo, even after setTimingCloseInfo.
     */
    @Override
    TimingCloseInfo getTimingCloseInfo() {
        return null;
    }
}
