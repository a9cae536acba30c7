/*
 * Circular player widget with three parts: a cover image that turns with playback progress, a ring
 * showing the percentage played, and a play or pause icon. initInfo sets the maximum before the
 * progress, because the percentage divides by maxProgress. setProgress then uses the same position
 * both to rotate the cover and to update the ring.
 */
package com.pelnoren.audiobook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.image.core.ImageLoader;

public class PlayView extends FrameLayout {
    /**
     * Set only by initInfo, so hasInit reports whether full info has been supplied.
     */
    private boolean hasInit = false;
    private long maxProgress;
    private CirclePercentView progressView;
    private ImageView coverIv;
    private ImageView playIcon;

    public PlayView(Context context) {
        this(context, null);
    }

    public PlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.play_view_layout, this);
        progressView = (CirclePercentView) findViewById(R.id.progress_view);
        coverIv = (ImageView) findViewById(R.id.cover_iv);
        playIcon = (ImageView) findViewById(R.id.play_icon);
    }

    public void initInfo(String cove, long totalProgress, long progress) {
        hasInit = true;
        setMaxProgress(totalProgress);
        setCover(cove);
        setProgress(progress);
    }

    public void setCover(String cove) {
        if (!TextUtils.isEmpty(cove) && (URLUtil.isHttpsUrl(cove) || URLUtil.isHttpUrl(cove))) {
            ImageLoader.getInstance().displayImage(cove, coverIv);
        } else {
            // Resource 0 clears the cover for anything that is not an http or https URL.
            coverIv.setImageResource(0);
        }
    }

    public void setMaxProgress(long maxProgress) {
        this.maxProgress = maxProgress;
    }

    public boolean hasInit() {
        return hasInit;
    }

    /**
     * @param playStats 为3时显示暂停图标，否则显示播放图标
     */
    public void setPlayStats(int playStats) {
        if (playStats == 3) {
            playIcon.setImageResource(R.drawable.player_suspend);
        } else {
            playIcon.setImageResource(R.drawable.player_play);
        }
    }

    private float getProgressRatio(long progress) {
        // Example: 30000 of 120000 gives 25.0. The division is in float, so a maxProgress of 0
        // gives Infinity, or NaN when progress is also 0, rather than an exception.
        return progress * 1.0f / maxProgress * 100;
    }

    public void setProgress(long progress) {
        getAngle(progress);
        progressView.setPercentage(getProgressRatio(progress));
    }

    private void getAngle(long progress) {
        long round = 10 * 1000;//滚动一周的时间，毫秒为单位
        // One full turn per 10 seconds of progress: 12500 ms leaves 2500 after the modulo, and
        // 2500 / 10000 * 360 = 90 degrees.
        float rotation = progress % round /( (float) round) * 360;
        coverIv.setRotation(rotation);

    }
}
