package com.pelnoren.audiobook.controller.activity.play;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Test stand-in for the sound device's pace. Robolectric's audio track takes all audio at once and counts it all as
 * played, so a chapter would end as soon as it loads; this one counts as played only what the clock has let play
 * while the track plays.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;
	private long frames;
	private long last = -1;

	@Implementation
	@Override
	protected int getPlaybackHeadPosition() {
		long now = SystemClock.uptimeMillis();
		if (last >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			frames += (now - last) * track.getSampleRate() / 1000;
		}
		last = now;
		frames = Math.min(frames, super.getPlaybackHeadPosition());
		return (int) frames;
	}

	@Implementation
	@Override
	protected void flush() {
		super.flush();
		frames = 0;
	}
}
