package com.pelnoren.audiobook.controller.activity.play;

import android.content.Context;

/**
 * Holds PlayManager's audio-focus listeners: focus changes (values <= -1 are losses) and the
 * result of a focus request (1 = granted). No code of this build asks it for focus: the player
 * (ExoPlayer with handleAudioFocus) requests and gives up focus itself, so the listeners are
 * only kept here.
 */
public class AudioFocusManager {

    private OnAudioFocusChangeListener mFocusChangeListener;
    private onRequestFocusResultListener mResultListener;

    public AudioFocusManager(Context context) {
    }

    public void setOnAudioFocusChangeListener(OnAudioFocusChangeListener listener) {
        mFocusChangeListener = listener;
    }

    public void setOnHandleResultListener(onRequestFocusResultListener listener) {
        mResultListener = listener;
    }

    public interface OnAudioFocusChangeListener {
        void onAudioFocusChange(int focusChange);
    }

    public interface onRequestFocusResultListener {
        void onHandleResult(int result);
    }
}
