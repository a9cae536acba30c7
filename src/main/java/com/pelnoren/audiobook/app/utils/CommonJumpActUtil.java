/*
 * Opens a book's detail screen for a NovelInfo, choosing between two activities by the app's
 * language setting and the book's type.
 */
package com.pelnoren.audiobook.app.utils;

import android.content.Context;
import android.content.Intent;

import androidx.activity.ComponentActivity;

import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailV2Activity;
import com.pelnoren.audiobook.model.NovelInfo;

/**
 *
 * @Description : 跳转工具类
 */
public final class CommonJumpActUtil {


    /**
     *  跳转到图书详情页
     * @param mContext
     * @param mNovelInfo
     * @param mChannel
     */
    public static void jumpToBookDetail(Context mContext, NovelInfo mNovelInfo, String mChannel){
        // A null NovelInfo starts nothing.
        if(mNovelInfo != null) {
            Intent intent;
            // The English build, or a book of type 0, opens BookDetailActivity; any other type
            // opens BookDetailV2Activity, which is also the only one given the channel as
            // "source".
            if (AppConfig.isEnglishVersion() || mNovelInfo.getType() == 0) {  //新旧书籍版本切换
                intent = new Intent(mContext, BookDetailActivity.class);
                intent.putExtra("detail_info", mNovelInfo);
            } else {
                intent = new Intent(mContext, BookDetailV2Activity.class);
                intent.putExtra("detail_info", mNovelInfo);
                intent.putExtra("source", mChannel);
            }
            // Any context that is not a ComponentActivity gets FLAG_ACTIVITY_NEW_TASK, which
            // Android requires when an activity is started from outside an activity.
            if (!(mContext instanceof ComponentActivity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
