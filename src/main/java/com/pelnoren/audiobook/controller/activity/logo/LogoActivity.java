/*
 * Shows a full-screen splash with the version name, then after about two seconds sends the user to
 * login, the preference screen or the home screen. initViews posts a delayed message to
 * InnerHandler. For the English build this happens at once; otherwise it happens after the OpenCC
 * dictionary check finishes. The handler calls onStepOfShowMainUI, which picks the target from the
 * login state and the stored novel preference. sendNotification runs both at start and at routing
 * time, so a push link can be forwarded straight to an existing HomeActivity.
 */
package com.pelnoren.audiobook.controller.activity.logo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.tools.lang.LangUpdateManager;
import com.pelnoren.audiobook.app.tools.lang.SimplifiedConvertUtils;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.SDCardUtils;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.app.utils.config.ConfigUser;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.LoginActivity;

import java.io.File;
import java.lang.ref.WeakReference;

import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * APP启动Activity
 */
@TrackTitle(title = "启动页")
public class LogoActivity extends BaseActivity {

    /**
     * Minimum splash time in milliseconds; the dictionary path subtracts the time already spent
     * from it.
     */
    protected final int DELAYED_JUMP_TIME = 2000;
    private long startTime;
    private LogoActivity.InnerHandler mInnerHandler;

    public LogoActivity() {
        // Built in the constructor, so the handler is bound to the looper of the thread that
        // creates the activity.
        mInnerHandler = new LogoActivity.InnerHandler(Looper.myLooper(), this);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so both window calls
        // come before super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void receiveParam() {
    }

    @Override
    protected void initViews() {
        // Its result is ignored here: when it forwards a link, HomeActivity is already in the
        // stack, so the check below finishes and returns anyway.
        sendNotification();
        setContentView(R.layout.activity_logo);

        // If the home screen is already running, the splash closes without posting any routing
        // message.
        if (ActivityStack.isExist(HomeActivity.class)) {
            this.finish();
            return;
        }

        BaseTextView tvVersion = findViewById(R.id.tvVersion);
        String versionName = AppConfig.appVersionNameShow();
        tvVersion.setText(versionName);

        // Start mark for working out the remaining delay in the dictionary callback.
        startTime = TimeFormat.getServerTimeMillisByLocal();
        if (AppConfig.isEnglishVersion()) {
            mInnerHandler.sendEmptyMessageDelayed(mInnerHandler.WHAT_MAIN, DELAYED_JUMP_TIME);
        } else {
            File openccFolder = new File(getFilesDir(), "openccdata");
            // The OpenCC data folder is cleared only when the stored version differs from "2.5.8"
            // and the folder exists. The version is recorded only after a successful delete, so a
            // failed delete is tried again on the next start.
            boolean needClear = !TextUtils.equals(BaseConfig.app().getOpenccAppVer(), "2.5.8")
                    && openccFolder.exists();
            if (needClear && SDCardUtils.delete(openccFolder)) {
                SimplifiedConvertUtils.reset();
                BaseConfig.app().setOpenccAppVer();
            }
            LangUpdateManager.getInstance().checkOpenCCold(this).checkUpdateDict(this, success -> {
                // Waits only for what is left of the two seconds. If the check took 500 ms, the
                // delay is 1500 ms; if it took 2500 ms, the negative result is clamped to 0 and
                // routing happens at once.
                long spaceTime = (DELAYED_JUMP_TIME) - (TimeFormat.getServerTimeMillisByLocal() - startTime);
                if (spaceTime < 0) {
                    spaceTime = 0;
                }
                mInnerHandler.sendEmptyMessageDelayed(mInnerHandler.WHAT_MAIN, spaceTime);
            });
        }
        // Resets both float window close states on every start that reaches this point.
        ConfigUser user = BaseConfig.user();
        user.setFloatWindowCloseStateHome(0);
        user.setFloatWindowCloseStateRead(1);
    }

    public boolean sendNotification() {
        // Forwards only when the extras carry a non-empty link, HomeActivity already exists and
        // the user is logged in. It returns true only when it has started HomeActivity and
        // finished this activity.
        if (getIntent().getExtras() != null) {
            String link = getIntent().getExtras().getString("link");
            //app已经显示了，直接跳转不能静默登入
            if (ActivityStack.isExist(HomeActivity.class) && BaseConfig.user().hasLogin()) {
                if (!TextUtils.isEmpty(link)) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("notice", link);
                    startActivity(intent);
                    this.finish();
                    return true;
                }
            }
        }
        return false;
    }

    private void onStepOfShowMainUI() {
        // The user may have left the splash during the delay; in that case routing is skipped.
        if (isFinishing()) {
            return;
        }
        Intent intent = null;
        if (BaseConfig.user().hasLogin()) {
            // If a notification link was forwarded, intent stays null and this activity only
            // finishes.
            if (!sendNotification()) {
                // A stored preference of 0 sends the user to the preference screen first;
                // NewUserPreference stores a nonzero value after a successful save.
                if (BaseConfig.user().getPreferenceNovel() == 0) {
                    intent = new Intent(this, NewUserPreference.class);
                } else {
                    intent = new Intent(this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setAction("android.intent.action.MAIN");
                    // Tells HomeActivity whether the last screen recorded before exit was the
                    // reader.
                    intent.putExtra("isExitAtReadActivity", TextUtils.equals(BaseConfig.user().getCurrentStayActivity(), "ReadActivity"));
                }

            }
        } else {
            // For a logged-out user the Firebase messaging token is deleted; the completion result
            // is not used.
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> {

            });
            intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent != null) startActivity(intent);
        finish();
    }

    static class InnerHandler extends Handler {
        final int WHAT_MAIN = 1;
        /**
         * Weak, so a pending delayed message does not keep a destroyed splash alive.
         */
        private final WeakReference<LogoActivity> mReference;

        InnerHandler(@Nullable Looper looper, LogoActivity context) {
            super(looper);
            mReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.what == WHAT_MAIN) {
                // The activity may already have been collected; the message is then dropped.
                LogoActivity context = mReference.get();
                if (context != null) {
                    context.onStepOfShowMainUI();
                }
            }
        }
    }

    @Override
    protected void initData() {

    }
}
