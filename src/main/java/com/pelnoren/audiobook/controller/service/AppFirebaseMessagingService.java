/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is sent to the server
 * through BookData, but only while a user is logged in. Each incoming message becomes a system
 * notification that opens HomeActivity. Title and body come from the message's notification part
 * when that part has a body; otherwise they come from the data keys title and body. The data key
 * link is passed on in both cases, and nothing is posted while the app is in the foreground.
 */
package com.pelnoren.audiobook.controller.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.NotificationUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.model.BookData;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Incremented before each notification, so every notification, across service instances and
     * process restarts, gets its own id and PendingIntent request code.
     */
    private static int mNotificationId = (int) System.currentTimeMillis();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        LogUtil.d("FirebaseMessageTokenNewService---", "new token received");
        // If nobody is logged in when Firebase issues the token, this path does not upload it.
        if (BaseConfig.user().hasLogin()) {
            pushFCMToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The link is taken from the data map for both kinds of message and is null when the key
        // is absent.
        String link = remoteMessage.getData().get("link");
        LogUtil.d("--remoteMessage.getData()--", remoteMessage.getData().toString());
        // A notification part is used only when it has a body. A title-only notification part
        // therefore falls through to the data map's title and body.
        if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
            LogUtil.d("--remoteMessage.getNotification().getTitle()--", remoteMessage.getNotification().getTitle());
            LogUtil.d("--remoteMessage.getNotification().getBody()--", remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), link);
        } else {
            LogUtil.d("--remoteMessage.getData()--", remoteMessage.getData().toString());
            sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), link);
        }
    }

    private void sendNotification(String messageTitle, String messageBody, String link) {
        if (!ActivityStack.isBackground()) {
            return;
        }
        // Bumping the counter first gives this notification a new notification id and also a new
        // PendingIntent request code. Because the request codes differ, FLAG_UPDATE_CURRENT does
        // not replace the link extra of an earlier notification that is still shown.
        mNotificationId++;
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK is required when starting an activity from a service context. CLEAR_TOP reuses
        // a running HomeActivity and closes any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // HomeActivity receives the link under the extra name notice, and the value is null when
        // the message carried no link.
        intent.putExtra("notice", link);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, mNotificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationUtils notificationUtils = new NotificationUtils(AppFirebaseMessagingService.this);
        // A null or empty title falls back to the app name, for both the ticker text and the
        // notification title.
        notificationUtils.setOngoing(false).setContentIntent(pendingIntent).setTicker(TextUtils.isEmpty(messageTitle) ? getString(R.string.app_name) : messageTitle).setPriority
                (Notification.PRIORITY_DEFAULT).sendNotification(mNotificationId, TextUtils.isEmpty(messageTitle) ? getString(R.string.app_name) : messageTitle, messageBody, R.mipmap.ic_launcher);
    }

    private void pushFCMToken(String messageToken) {
        BookData bookData = new BookData();
        bookData.pushFCMToken(this, messageToken, new BookData.PushFCMTokenListener() {
            @Override
            public void pushFCMTokenSuccess() {
            }

            @Override
            public void pushFCMTokenFailed(int errno, String errMsg) {
            }
        });
    }
}
