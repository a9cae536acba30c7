/*
 * Abstract base for the app's screens. It wraps the base context through LangManager and installs
 * SplitCompat, then onCreate runs receiveParam, setStatusBar, initViews and initData in that
 * order. The start-activity overrides and the back press play a horizontal slide transition unless
 * setDefaultTransitionAnim turns it off. The screen's own dialogs are hidden on finish and on
 * destroy, and a flag set by languageChanged makes the next onRestart recreate the screen.
 */
package com.pelnoren.audiobook.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.tools.lang.LangManager;
import com.pelnoren.audiobook.app.tools.sysbar.StatusBarUtil;

import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Boolean key, read from the options Bundle or the Intent extras, that makes startActivity
	 * rethrow a launch failure instead of wrapping and reporting it.
	 */
	public static final String MC_FLAG_IGNORE_START_ACTIVITY_EXCEPTION = "XS_IGNORE_START_ACTIVITY_EXCEPTION";

	private boolean hasDefaultTransitionAnim = true;
	private boolean languageChanged = false;

	@Override
	protected void attachBaseContext(Context newBase) {
		LangManager langManager = LangManager.instance();
		Context context = langManager.attachBaseContext(newBase);
		super.attachBaseContext(context);
		SplitCompat.install(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses can rely on parameters being read before views are built, and on views
		// existing before data is loaded.
		receiveParam();
		setStatusBar();
		initViews();
		initData();
	}

	public void setStatusBar() {
		StatusBarUtil.setStatusBarMode(this, R.color.white, true);
	}

	protected abstract void receiveParam();

	protected abstract void initViews();

	protected abstract void initData();


	@Override
	public void onResume() {
		super.onResume();
		if(ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void finish() {
		DialogHint.hideOwnDialog(BaseActivity.this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		DialogHint.hideOwnDialog(BaseActivity.this);
		try {
			super.onDestroy();
		} catch (Exception e) {
		}
	}

	@Override
	public synchronized void onBackPressed() {
		// Back presses on a finishing screen are ignored. An IllegalStateException from the
		// framework is swallowed, and the reverse slide still plays.
		if (isFinishing()) return;
		try {
			super.onBackPressed();
		} catch (IllegalStateException e) {}
		if (hasDefaultTransitionAnim) animRightToLeft();
	}

	@Override
	public void startActivity(Intent intent) {
		// Routes through the two-argument overload so its exception handling and transition apply
		// here too.
		this.startActivity(intent, null);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		try {
			super.startActivity(intent, options);
		} catch (Exception e) {
			// super.startActivity declares no checked exceptions, so the cast holds. Without the
			// flag, the failure is wrapped and reported, and the transition below still runs.
			if (hasIgnoreStartActivityException(intent, options)) {
				throw (RuntimeException) e;
			}
			reportException(new StartActivityException(e, intent));
		}
		if (hasDefaultTransitionAnim) animLeftToRight();
	}

	private boolean hasIgnoreStartActivityException(Intent intent, Bundle options) {
		// Options take precedence: when a Bundle is passed, the Intent extra is not consulted. For
		// example, options without the key give false even if the Intent carries true.
		return options != null
				? options.getBoolean(MC_FLAG_IGNORE_START_ACTIVITY_EXCEPTION, false)
				: intent != null && intent.getBooleanExtra(MC_FLAG_IGNORE_START_ACTIVITY_EXCEPTION, false);
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		super.startActivities(intents, options);
		if (hasDefaultTransitionAnim) animLeftToRight();
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
		super.startActivityFromChild(child, intent, requestCode, options);
		if (hasDefaultTransitionAnim) animLeftToRight();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		if (hasDefaultTransitionAnim) animLeftToRight();
	}

	protected final void animLeftToRight() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	protected final void animRightToLeft() {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected final void animBottomToTop() {
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
	}


	protected void setDefaultTransitionAnim(boolean defaultTransitionAnim) {
		hasDefaultTransitionAnim = defaultTransitionAnim;
	}

	// activity界面复用，重启或者第一次启动时，同步activity所使用的字符串语言
	public void languageChanged() {
		languageChanged = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (languageChanged) {
			// The flag is cleared before recreate so that the rebuilt screen is not recreated
			// again on a later restart.
			languageChanged = false;
			recreate();
		}
	}

	protected boolean hasLanguageChanged() {
		return languageChanged;
	}

	public boolean isCloseSoftKeyboardInTouch(MotionEvent ev) {
		return true;
	}

	private void reportException(Exception e) {
	}

	static class StartActivityException extends Exception {
		StartActivityException(Exception e, final Intent intent) {
			// With an intent, the message names its action and component short class name, using
			// "Null" for missing parts, e.g. "IntentAction:Null,IntentClass:.MainActivity".
			// Without one, it falls back to the cause's message or to a fixed text.
			super(intent == null
							? e.getMessage() == null ? "No Exception Message" : e.getMessage()
							: String.format(Locale.ENGLISH, "IntentAction:%1$s,IntentClass:%2$s",
							intent.getAction() == null ? "Null" : intent.getAction(),
							intent.getComponent() != null? intent.getComponent().getShortClassName() : "Null")
					, e
			);

		}
	}
}
