package com.pelnoren.audiobook.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.pelnoren.audiobook.app.utils.DipPxConversion;

public class HelperUtils {

    /**
     * 是否在手机窗口可见
     * @param context
     * @param view 需要进行监测的view
     * @param topOffset 距离顶部的偏移量(顶部遮盖了部分内容)
     */
    public static boolean getLocalVisibleRect(Context context, View view,int topOffset) {
        // The context must be an Activity or the cast throws. This returns true when any part of
        // the view is visible, and stores the view's window y position plus the offset as its tag.
        Point point = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        Rect rect = new Rect(0, 0, screenWidth, screenHeight);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        location[1] += DipPxConversion.dip2px(context, topOffset);
        view.setTag(location[1]);
        if (view.getLocalVisibleRect(rect)) {
            return true;
        } else {
            return false;
        }
    }

}
