/*
 * Runs as a foreground IntentService that turns queued intents into notification or
 * floating-window actions. onCreate moves the service to the foreground at once. Before Android O
 * it uses a bare notification; from O on it uses a notification on its own "unity-game1" channel.
 * Each intent then reaches onHandleIntent, which reads the TITLE and TEXT extras and dispatches on
 * the action to LocalNotificationUtil or FloatWindowUtil. The nested CustomTestInnerService enters
 * the foreground with the same id 1, then at once leaves it and stops itself.
 */
package com.cyraFen.util.Notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cyraFen.util.LogUtil;
import com.cyraFen.util.R;

public class NotificationService extends IntentService {
    private static final String TAG = "[Unity-NotificationService]";
    /**
     * Action strings: the caller sets one as the intent action and puts the title and text under
     * TITLE and TEXT.
     */
    public static final String NOTIFICATION_SHOW = "NOTIFICATION_SHOW";
    public static final String FLOATWINDOW_SHOW = "FLOATWINDOW_SHOW";
    public static final String FLOATWINDOW_CLOSE = "FLOATWINDOW_CLOSE";
    public static final String TITLE = "TITLE";
    public static final String TEXT = "TEXT";

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    public void onCreate() {
        super.onCreate(); // if you override onCreate(), make sure to call super().
        // Before O a default Notification is accepted by startForeground; from O a channel must
        // exist first, which startMyOwnForeground creates.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startForeground(1, new Notification());
        } else {
            startMyOwnForeground();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        LogUtil.i(TAG, "onHandleIntent call");
        // onHandleIntent runs on the IntentService worker thread, one intent at a time, and the
        // service stops itself once its queue is empty.
        String title = intent.getStringExtra(TITLE);
        String text = intent.getStringExtra(TEXT);
        // Both extras must be non-empty for every action, including FLOATWINDOW_CLOSE, which does
        // not use them; an intent missing either one is dropped without a log.
        if (title == null || title.isEmpty() || text == null || text.isEmpty()) {
            return;
        } else {
            // An unknown action with valid extras matches no branch and does nothing.
            if (NOTIFICATION_SHOW.equals(intent.getAction())) {
                LocalNotificationUtil.showNotification(this, title, text);
            } else if (FLOATWINDOW_SHOW.equals(intent.getAction())) {
                FloatWindowUtil.showFloatWindow(this, title, text);
            } else if (FLOATWINDOW_CLOSE.equals(intent.getAction())) {
                FloatWindowUtil.closeFloatWindow(this);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "NotificationService onDestroy");
        // Passing false leaves the foreground notification posted after the service leaves the
        // foreground state.
        stopForeground(false);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; work only arrives through started intents.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "unity-game1";
        String channelName = "unity-game1";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a manager it returns false and never calls startForeground.
        if (manager == null) {
            return false;
        }
        manager.createNotificationChannel(chan);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setContentText("unity-game1").setSmallIcon(R.drawable.icon_small).build();
        // Id 1 is the foreground notification id, and CustomTestInnerService uses the same id.
        startForeground(1, notification);
        return true;
    }

    public static class CustomTestInnerService extends Service {
        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.O)
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Enters the foreground with an empty notification on the same channel, then
            // stopForeground(true) leaves the foreground and removes that notification before the
            // service stops itself.
            startMyOwnForeground();
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        private boolean startMyOwnForeground() {
            String NOTIFICATION_CHANNEL_ID = "unity-game1";
            String channelName = "unity-game1";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return false;
            }

            manager.createNotificationChannel(chan);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.build();
            startForeground(1, notification);
            return true;
        }
    }
}
