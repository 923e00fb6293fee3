/*
 * Builds and posts a single notification on its own channel under a fixed id, and cancels it by
 * that same id. One instance is created on the first getInstance call and reused after that.
 * showNotification creates the channel before every post, so the channel exists before the first
 * notify; re-creating a channel that already exists is allowed. Posting again under the same id
 * replaces the earlier notification instead of adding a second one.
 */
package com.mitaren.icebox.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mitaren.icebox.MainActivity;
import com.mitaren.icebox.R;

/**
 * Posts and cancels the one notification that tells of auto-frozen apps.
 */
public class NotificationModel {
    /**
     * The same id is used to create the channel and to build the notification, so the two must
     * stay equal.
     */
    private static final String CHANNEL_ID = "icebox_auto_freeze";
    /**
     * showNotification and hideNotification share this id, so hide cancels whatever show last
     * posted.
     */
    private static final int NOTIFICATION_ID = 1;
    private static NotificationModel sInstance;

    public static NotificationModel getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationModel();
        }
        return sInstance;
    }

    public void showNotification(Context context, String content) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        // A tap opens the main screen, which clears this notification when it resumes.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // BigTextStyle lets a long content text expand instead of being cut to one line, and
        // auto-cancel removes the notification once it is tapped.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setStyle(new Notification.BigTextStyle().bigText(content))
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
        nm.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Cancelling an id that has nothing posted does nothing, so this can be called on every
     * resume.
     */
    public void hideNotification(Context context) {
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }
}
