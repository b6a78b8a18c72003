/*
 * Shows and cancels a single local notification that opens an activity named in a string resource
 * when tapped. showNotification builds the launch intent, wraps it in a PendingIntent and hands it
 * to createNotification. That method uses the platform builder with a channel on Android O and
 * later, and the compat builder before it. Every method fetches the NotificationManager through
 * getManager, which caches it in a static field. The show and cancel calls share the TAG and
 * NOTIFICATION_ID pair, so they act on the same notification.
 */
package com.cyraFen.util.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cyraFen.util.LogUtil;
import com.cyraFen.util.R;

public class LocalNotificationUtil {
    private static final String TAG = "[Unity-LocalNotificationUtil]";
    /**
     * Cached on first use and shared by all calls; it stays null until a call passes a non-null
     * context.
     */
    private static NotificationManager notificationManager;
    private static final int NOTIFICATION_ID = 1;

    /**
     * Returns null only when context is null, and then nothing is looked up, so every caller
     * checks the result before use.
     */
    private static NotificationManager getManager(final Context context) {
        if (context == null) {
            LogUtil.e(TAG, "get manager if null!");
            return null;
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    private static Notification createNotification(Context context, PendingIntent pendingIntent, String title, String content) {
        int color = ContextCompat.getColor(context, R.color.icon_color);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a notification needs a channel, so "unity-game" is created at high
            // importance before building; each call passes the same id, so there is still one
            // channel.
            NotificationChannel channel = new NotificationChannel(
                    "unity-game", "unity-game", NotificationManager.IMPORTANCE_HIGH);
            getManager(context).createNotificationChannel(channel);
            // Auto-cancel removes the notification once the user taps it and its content intent
            // fires.
            Notification.Builder builder = new Notification.Builder(context, "unity-game")
                    .setChannelId("unity-game")
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setColor(color)
                    .setSmallIcon(R.drawable.icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_large))
                    .setAutoCancel(true);
            notification = builder.build();
        } else {
            // Below O the compat builder is used; the channel id given here is not applied on
            // those versions.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "unity-game");
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.icon_small)
                    .setColor(color)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_large))
                    .setAutoCancel(true);
            notification = builder.build();
        }
        return notification;
    }

    public static void showNotification(Context context, String title, String content) {
        if (getManager(context) == null) {
            return;
        }
        Intent intent = new Intent();
        // The target activity class name comes from R.string.target_package and is resolved inside
        // this app's package.
        intent.setClassName(context, context.getResources().getString(R.string.target_package));
        // NEW_TASK is needed because the context may be a service rather than an activity;
        // CLEAR_TOP brings an existing instance of the activity forward and drops the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // refreshes its intent rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The tag and id are the same on every call, so a new notification replaces the one
        // already shown instead of adding a second.
        getManager(context).notify(TAG, NOTIFICATION_ID, createNotification(context, pendingIntent, title, content));
    }

    public static void cancelNotification(Context context) {
        if (getManager(context) != null) {
            getManager(context).cancel(TAG, NOTIFICATION_ID);
        }
    }

    /**
     * cancelAll removes every notification this app posted, including ones not posted through this
     * class.
     */
    public static void cancelAllNotification(Context context) {
        if (getManager(context) != null) {
            getManager(context).cancelAll();
        }
    }
}
