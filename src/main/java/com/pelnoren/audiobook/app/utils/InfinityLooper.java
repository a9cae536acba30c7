/*
 * Calls a listener on the main thread at a fixed interval, 500 ms by default, until it is stopped.
 * start posts a delayed message, and each handled message calls onLoop and posts the next one
 * while keepRunning is true. stop and release clear the flag and drop any pending message.
 */
package com.pelnoren.audiobook.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class InfinityLooper {

	public interface InfinityLooperListener {
		void onLoop(long interval);
	}

	private boolean keepRunning;

	private final long INTERVAL;
	private final InnerHandler mHandler;
	private final InfinityLooperListener mListener;

	public InfinityLooper(InfinityLooperListener listener) {
		this(500L, listener);
	}

	public InfinityLooper(long interval, InfinityLooperListener listener) {
		mListener = listener;
		INTERVAL = interval;
		// A null listener means no handler, so start, stop and release all do nothing.
		mHandler = (mListener == null) ? null : new InnerHandler(this);
	}

	public InfinityLooper start() {
		if(!keepRunning && mHandler != null) {
			keepRunning = true;
			// Clears stale messages first. The first onLoop comes one interval after start, not at
			// once.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(-1, INTERVAL);
		}
		return this;
	}

	public InfinityLooper stop() {
		if(mHandler != null) {
			keepRunning = false;
			mHandler.removeCallbacksAndMessages(null);
		}
		return this;
	}

	public boolean isRunning() {
		return this.keepRunning;
	}

	public void release() {
		if(mHandler != null) {
			keepRunning = false;
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Static, holding only a weak reference, so pending messages do not keep the looper reachable.
	 * It is bound to the main looper, so onLoop runs on the UI thread.
	 */
	private static class InnerHandler extends Handler {

		private final WeakReference<InfinityLooper> mLooperRef;

		private InnerHandler(InfinityLooper looper) {
			super(Looper.getMainLooper());
			mLooperRef = new WeakReference<InfinityLooper>(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			InfinityLooper lp = mLooperRef.get();
			if(lp != null) {
				if(lp.mListener != null) {
					lp.mListener.onLoop(lp.INTERVAL);
				}
				// Checked after the callback, so calling stop() inside onLoop ends the loop.
				if(lp.keepRunning) {
					sendEmptyMessageDelayed(-1, lp.INTERVAL);
				}
			}
		}
	}
}
