/*
 * Handles link intents with no layout of its own and always finishes itself. An intent without
 * FLAG_ACTIVITY_NEW_TASK is relaunched with that flag. After that, if the app status config allows
 * links (or there is none), the app is initialized and the intent's URI goes to WebIntent.
 * HomeActivity opens only when the "always open main page" extra is 1 and the link was not shown.
 * Transition animations are turned off when it both starts and finishes.
 */
package com.pelnoren.audiobook.controller.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.config.AppStatusConfig;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;
import com.pelnoren.audiobook.widget.WebIntent;

import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * 处理web链接的Activity
 */
@TrackTitle(title = "超链解析")
public class BrowserActivity extends BaseActivity {

    private static final String BROWSER_ACTIVITY_ACTION = "com.pelnoren.browser";
    public static final String NONE_WEB_SCHEME = "BROWSER_HAS_NOT_WEB_SCHEME";

    /**
     * 是否始终打开APP首页（intent中对应的extra为{@code 1}时为是）
     */
    private boolean isAlwaysOpenMainPage = false;

    /**
     * With a context the intent names this class explicitly; with null it carries only the action.
     * A non-Activity context, including null, gets FLAG_ACTIVITY_NEW_TASK because there is no
     * activity task to start into.
     */
    public static Intent generateIntent(Context context) {
        Intent intent;
        if (context != null) {
            intent = new Intent(context, BrowserActivity.class);
            intent.setAction(BROWSER_ACTIVITY_ACTION);
        } else {
            intent = new Intent(BROWSER_ACTIVITY_ACTION);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Builds an intent with the same target, action and flags as generateIntent.
     */
    public static Intent generateIntentJustOpenApp(Context context) {
        Intent intent;
        if (context != null) {
            intent = new Intent(context, BrowserActivity.class);
            intent.setAction(BROWSER_ACTIVITY_ACTION);
        } else {
            intent = new Intent(BROWSER_ACTIVITY_ACTION);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void receiveParam() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*取消转场动画*/
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        onResolveIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onResolveIntent(intent);
    }

    protected void onResolveIntent(Intent intent) {
        // Stays true unless WebIntent reports that it showed the link.
        boolean shouldOpenMainPage = true;

        // The first launch without NEW_TASK finishes and restarts itself with the flag added. The
        // second pass gets past this check.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(intent);
            return;
        }
        // Only an extra equal to 1 counts; a missing extra reads as 0.
        this.isAlwaysOpenMainPage = intent != null && intent.getIntExtra("hyper_link_always_open_main_page", 0) == 1;
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        // A missing config counts as allowing links.
        if (appStatusConfig == null || appStatusConfig.doHyperLink()) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {

                Application application = getApplication();
                if (application instanceof BaseApplication) {
                    ((BaseApplication) application).onInitializationAfterPermission();

                    Uri data = intent.getData();
                    if (data != null) {
                        // An intent with the NONE_WEB_SCHEME extra is parsed as not coming from a
                        // web link. A true result means the link was shown, so the main page is
                        // skipped.
                        shouldOpenMainPage = !onParseData(data.toString(), !intent.hasExtra(NONE_WEB_SCHEME));
                    }
                }
            }
            // The main page opens only when the extra asked for it and no link was shown.
            if (shouldOpenMainPage && isAlwaysOpenMainPage) {
                startAppMainPage();
            }
            finish();
        } else  {
            // Links are turned off here, so at most the main page opens.
            if (isAlwaysOpenMainPage) {
                startAppMainPage();
            }
            finish();
        }
    }

    /**
     * 解析intent中的data
     * @param data data
     */
    private boolean onParseData(String data, boolean isFromWeb) {
        // When the builder has no data, LogoActivity opens if HomeActivity is not already in the
        // stack. Otherwise the value from show() decides the result, and a null counts as false.
        WebIntent.Builder builder = new WebIntent.Builder(this)
                                                 .setFromWebLink(isFromWeb)
                                                 .setData(data);
        if (builder.getData() == null) {
            if (!ActivityStack.isExist(HomeActivity.class)) {
                startActivity(new Intent(this, LogoActivity.class));
            }
            return false;
        } else {
            Boolean overridePendingTransition = builder.build().show();
            return overridePendingTransition != null && overridePendingTransition;
        }
    }

    @Override
    public void finish() {
        // Turns off the exit animation for every finish, including the relaunch path.
        super.finish();
        /*取消转场动画*/
        overridePendingTransition(0, 0);
    }

    private void startAppMainPage() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }
}
