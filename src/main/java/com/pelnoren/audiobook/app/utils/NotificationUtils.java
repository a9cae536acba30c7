/*
 * Builds and posts a notification each time sendNotification is called, using options set earlier
 * through chained setters (ongoing, tap intent, ticker, priority). The setters return this and
 * their values stay on the instance, so later sends reuse them. The channel is checked for just
 * before building, because the builder always names it.
 */
package com.pelnoren.audiobook.app.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelnoren.audiobook.R;

/**
 * Builds and posts a notification on the app's one channel (made on first use on Android 8+).
 */
public class NotificationUtils {

    private static final String CHANNEL_ID = "default";

    private final Context mContext;
    private final NotificationManager mManager;
    private boolean mOngoing;
    private PendingIntent mContentIntent;
    private String mTicker;
    /**
     * Only the priority field has a default. On Android 8+ the channel's importance decides how
     * the notification is shown, not this value.
     */
    private int mPriority = NotificationCompat.PRIORITY_DEFAULT;

    public NotificationUtils(Context context) {
        mContext = context;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationUtils setOngoing(boolean ongoing) {
        mOngoing = ongoing;
        return this;
    }

    public NotificationUtils setContentIntent(PendingIntent intent) {
        mContentIntent = intent;
        return this;
    }

    public NotificationUtils setTicker(String ticker) {
        mTicker = ticker;
        return this;
    }

    public NotificationUtils setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public void sendNotification(int notifyId, String title, String content, int smallIconRes) {
        // getSystemService may return null; then the call posts nothing and reports nothing.
        if (mManager == null) {
            return;
        }
        // The channel is created only when it is missing, so an existing channel's settings are
        // left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mManager.getNotificationChannel(CHANNEL_ID) == null) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Auto-cancel removes the notification when the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(smallIconRes)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(mTicker)
                .setOngoing(mOngoing)
                .setPriority(mPriority)
                .setAutoCancel(true);
        // Without a content intent, tapping the notification opens nothing.
        if (mContentIntent != null) {
            builder.setContentIntent(mContentIntent);
        }
        // Posting again with the same notifyId replaces the notification shown under that id.
        mManager.notify(notifyId, builder.build());
    }
}
