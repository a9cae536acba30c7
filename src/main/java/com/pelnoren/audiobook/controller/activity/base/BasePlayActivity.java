/*
 * Base for screens that carry a floating mini player: each layout a subclass sets is wrapped in a
 * root layout, which also gets a PlayView at the bottom start and a text bubble created on first
 * use. onStart refreshes the player from the PlayManager singleton and registers a listener whose
 * events keep the cover, status and progress in sync; onDestroy unregisters it. Whether the player
 * is visible depends on the current novel, the play status and two flags that subclasses can set.
 * Delayed Task objects, run through an inner handler, hide the bubble.
 */
package com.pelnoren.audiobook.controller.activity.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.task.ITaskHandler;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.controller.activity.play.IPlayListener;
import com.pelnoren.audiobook.controller.activity.play.ManagerAction;
import com.pelnoren.audiobook.controller.activity.play.PlayManager;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.PlayView;

/**
 * @Description:播放Activity基类
 */
public abstract class BasePlayActivity extends BaseActivity {
    /**
     * Root view built by initRooView; fillContent, initPlayView and showBubble all add children to
     * it, so it must exist before any of them run.
     */
    ViewGroup mRootView;
    private boolean isOnResume = false;
    protected PlayView playView;
    private View bubbleView;
    private TextView bubbleTextView;
    private Task bubbleHideTask;

    /**
     * When true, the player shows whenever a novel is current, whatever the play status.
     */
    private boolean showPlayViewOnMediaIdle = false;
    /**
     * Takes priority over the other flag and keeps the player hidden.
     */
    private boolean gonePlayViewAlways = false;

    /**
     * Receives the delayed Tasks that hide the bubble.
     */
    private IHandler iHandler;
    private final PlayListener playListener = new PlayListener();

    /**
     * A tap on the player opens the play screen; every click, on the player or elsewhere, is then
     * passed to the subclass's onBaseClick.
     */
    protected OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v instanceof PlayView) {
                PlayManager.ins().enterPlayActivity(BasePlayActivity.this);
            }
            BasePlayActivity.this.onBaseClick(v);
        }
    };

    protected abstract void onBaseClick(View v);

    /**
     * Final so that every content view a subclass sets is wrapped in the root layout together with
     * the player.
     */
    @Override
    public final void setContentView(int layoutResID) {
        initRooView(layoutResID);
        super.setContentView(mRootView);
    }

    @Override
    public final void setContentView(View view) {
        initRooView(view);
        super.setContentView(mRootView);
    }

    /**
     * Inflates the subclass layout with no parent and hands it to the View overload, which creates
     * the root that is finally used.
     */
    private void initRooView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        mRootView = (ViewGroup) inflater.inflate(provideRootLayout(), null);
        View view = inflater.inflate(layoutResID, null);
        initRooView(view);
    }

    private void initRooView(View view) {
        // fillContent runs before initPlayView, so the player is added after the content and comes
        // later in the root's children.
        mRootView = (ViewGroup) LayoutInflater.from(this).inflate(provideRootLayout(), null);
        fillContent(view);
        initPlayView();
    }

    /**
     * Package-private hook: by default it appends the view straight to the root, while subclasses
     * in this package can place it elsewhere.
     */
    void fillContent(View view) {
        mRootView.addView(view);
    }

    private void initPlayView() {
        playView = new PlayView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.play_view_width), getResources().getDimensionPixelOffset(R.dimen.play_view_height));
        params.gravity = Gravity.BOTTOM | Gravity.START;
        // Places the player 68 dp above the bottom; the bubble in showBubble sits 75 dp up and 70
        // dp in, just beside it.
        params.bottomMargin = DipPxConversion.dip2px(68);
        mRootView.addView(playView, params);
        playView.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so it already exists if anything reached during the base
        // class's creation posts a Task.
        iHandler = new IHandler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        isOnResume = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        isOnResume = false;
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Refreshes before super.onStart each time the screen becomes visible again, so the player
        // reflects playback that changed while the screen was away.
        refreshOnBack(PlayManager.ins());
        super.onStart();
    }

    protected void setShowPlayViewOnMediaIdle(boolean showPlayViewOnMediaIdle) {
        this.showPlayViewOnMediaIdle = showPlayViewOnMediaIdle;
        onShowPlayViewOnMediaIdleChange();
    }

    protected void setGonePlayViewAlways(boolean gonePlayViewAlways) {
        this.gonePlayViewAlways = gonePlayViewAlways;
        onShowPlayViewOnMediaIdleChange();
    }

    /**
     * gonePlayViewAlways is checked first. Otherwise showPlayViewOnMediaIdle needs only a current
     * novel, while the default case also needs play status 1, 2 or 3. Whenever the player is
     * hidden, a what-0 Task also hides the bubble 10 ms later.
     */
    private void onShowPlayViewOnMediaIdleChange() {
        if (gonePlayViewAlways) {
            new Task(0, iHandler).postToUI(10L);
            playView.setVisibility(View.GONE);
        } else {
            PlayManager manager = PlayManager.ins();
            NovelInfo novelInfo = manager.getCurrentNovelInfo();
            if (showPlayViewOnMediaIdle) {
                {
                    if (novelInfo != null) {
                        playView.setVisibility(View.VISIBLE);
                    } else {
                        new Task(0, iHandler).postToUI(10L);
                        playView.setVisibility(View.GONE);
                    }
                }
            } else {
                int playStats = manager.getPlayStats();
                if (novelInfo != null&& (playStats == 3 || playStats == 2 || playStats == 1)) {
                    playView.setVisibility(View.VISIBLE);
                } else {
                    playView.setVisibility(View.GONE);
                    new Task(0, iHandler).postToUI(10L);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public synchronized void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener that each onStart adds.
        PlayManager.ins().removePlayListener(playListener);
        super.onDestroy();
    }

    int provideRootLayout() {
        return R.layout.activity_base_play_layout;
    }

    /**
     * The bubble is inflated and attached only once; later calls reuse it.
     */
    public void showBubble(String bubbleText) {
        if (bubbleView == null) {
            bubbleView = LayoutInflater.from(this).inflate(R.layout.bubble_tips_layout, null, false);
            bubbleTextView = bubbleView.findViewById(R.id.tips_tv);
            bubbleTextView.setSelected(true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.START;
            params.bottomMargin = DipPxConversion.dip2px(75);
            params.leftMargin = DipPxConversion.dip2px(70);
            mRootView.addView(bubbleView, params);
        }
        hideBubble();
        bubbleTextView.setText(bubbleText);
        bubbleView.setVisibility(View.VISIBLE);
        // Each call stores a new hide Task, replacing the previous one. For example, bubbles shown
        // at 0 s and 5 s get tasks firing at 10.05 s and 15.05 s; the handler ignores the first
        // because it is no longer the stored task, so the second bubble stays up for its full
        // time.
        bubbleHideTask = new Task(1, iHandler);
        bubbleHideTask.postToUI(10000 + 50);
    }

    public void hideBubble() {
        if (bubbleView != null) {
            bubbleView.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the listener, then copies cover, status, progress and maximum from the manager;
     * the cover is set only when a novel is current, while status and progress are always copied.
     */
    private void refreshOnBack(PlayManager playManager) {
        onShowPlayViewOnMediaIdleChange();
        playManager.addPlayListener(playListener);
        if (playView != null) {
            String cover = "";
            NovelInfo novelInfo = playManager.getCurrentNovelInfo();
            if (novelInfo != null) {
                cover = novelInfo.getCover();
                playView.initInfo(cover, playManager.getMaxProgress(), playManager.getProgress());
            }
            playView.setPlayStats(playManager.getPlayStats());
            playView.setProgress(playManager.getProgress());
            playView.setMaxProgress(playManager.getMaxProgress());
        }
    }

    private class PlayListener implements IPlayListener {

        @Override
        public void onAction(int action, Object... param) {
            // Events are ignored until the player view exists.
            if (playView != null) {
                switch (action) {
                    case ManagerAction.PLAY_PROGRESS: {
                        if (!CollectionUtils.isEmpty(param)) {
                            // param[0] is cast to long, so the progress event must carry a Long.
                            long progress = (long) param[0];
                            playView.setProgress(progress);
                        }
                        break;
                    }
                    case ManagerAction.PLAY_PLAYING:
                    case ManagerAction.PLAY_PAUSE:
                    case ManagerAction.PLAY_STOP: {
                        // Status events re-run the visibility rule before updating, so the player
                        // can appear or disappear as playback starts or stops; the new status
                        // comes from param[0].
                        if (!CollectionUtils.isEmpty(param)) {
                            onShowPlayViewOnMediaIdleChange();
                            playView.setPlayStats((Integer) param[0]);
                            playView.setMaxProgress(PlayManager.ins().getMaxProgress());
                        }
                        break;
                    }

                    case ManagerAction.PLAY_PREPARED: {
                        onShowPlayViewOnMediaIdleChange();
                        PlayManager manager = PlayManager.ins();
                        NovelInfo novelInfo = manager.getCurrentNovelInfo();
                        // Shows the new cover with progress 0; when a parameter is present, the
                        // case below then applies the status from param[0] and resets progress and
                        // maximum to 0.
                        playView.initInfo(novelInfo != null ? novelInfo.getCover() : "", manager.getMaxProgress(), 0);
                    }
                    // 继续执行下面的重置
                    case ManagerAction.PLAY_ERROR: {
                        if (!CollectionUtils.isEmpty(param)) {
                            onShowPlayViewOnMediaIdleChange();
                            playView.setPlayStats((Integer) param[0]);
                            playView.setProgress(0);
                            playView.setMaxProgress(0);
                        }
                        break;
                    }
                    case ManagerAction.CHAPTER_NOT_BUG: {
                        // This event clears progress and maximum and sets the fixed status 5.
                        playView.setProgress(0);
                        playView.setMaxProgress(0);
                        playView.setPlayStats(5);
                        break;
                    }
                    case ManagerAction.UPDATE_CHAPTER: {
                        if (!CollectionUtils.isEmpty(param)) {
                            ChapterInfo chapterInfo = (ChapterInfo) param[0];
                            if (chapterInfo != null) {
                                onShowPlayViewOnMediaIdleChange();
                                playView.setProgress(0);
                                // The duration is multiplied by 1000, so a chapter duration of 90
                                // gives a maximum of 90000; the bubble then shows the novel name
                                // and the chapter name.
                                playView.setMaxProgress(chapterInfo.getDuration() * 1000);
                                NovelInfo novelInfo = PlayManager.ins().getCurrentNovelInfo();
                                if (novelInfo != null) {
                                    showBubble(novelInfo.getName() + " " + chapterInfo.getName());
                                }
                            }

                        }
                        break;
                    }
                    case ManagerAction.UPDATE_NOVEL: {
                        // param[0] is read without checking the array, so this event must carry a
                        // NovelInfo or null.
                        NovelInfo novelInfo = (NovelInfo) param[0];
                        if (novelInfo != null) {
                            playView.setCover(novelInfo.getCover());
                            playView.setPlayStats(PlayManager.ins().getPlayStats());
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    class IHandler implements ITaskHandler {

        @Override
        public void handler(Task task, int what, Object[] param) {
            // what 0 always hides the bubble; what 1 hides it only when the task is the latest one
            // created by showBubble.
            switch (what) {
                case 0: {
                    hideBubble();
                    break;
                }
                case 1: {
                    if (task == bubbleHideTask) {
                        hideBubble();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
