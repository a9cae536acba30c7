/*
 * Shows uncancelable hint dialogs on the activity at the top of ActivityStack when a chapter is
 * abnormal or a work is unpublished.
 */
package com.pelnoren.audiobook.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.controller.activity.HomeActivity;

public class NovelUtils {


    /**
     * 显示章节内容错误
     */
    public static void showErrorDialog() {
        // Does nothing when no activity is on top or the top one is finishing.
        Activity activity = ActivityStack.getTop();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogHint.make(DialogConfig.Type.UnCancelable, activity, R.string.chapter_abnormal, R.string.confirm, null).show();
    }

    /**
     * 作品未发布
     */
    public static void novelNoPublished() {
        Activity activity = ActivityStack.getTop();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The second button's action goes to HomeActivity. CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance in the task and finishes the activities above it rather than stacking
        // a new one.
        DialogHint.make(DialogConfig.Type.UnCancelable, activity, R.string.novel_not_published, R.string.close, null, R.string.chapter_not_published_other_novel, () -> {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            activity.startActivity(intent);
        }).show();
    }

}
