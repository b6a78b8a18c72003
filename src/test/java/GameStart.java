import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyraFen.util.Notification.NotificationService;
import com.cyraFen.util.NotificationUtil;
import com.talnerix.buad.AdManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Date;

/**
 * The start: does the game's part under Robolectric. An activity with a content view stands in
 * for the game's, calls the plug-in as the game's scripts would, lets time pass and prints what
 * came back. Run with: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private static final String TITLE = "Daily chest";
    private static final String TEXT = "Your free chest is ready";

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        NotificationUtil.initContextInfo(game, UnityPlayerActivity.class.getName());

        // A notification one minute from now; when its alarm is due, Android delivers it and runs
        // the service that the plug-in's receiver starts.
        NotificationUtil.setNotification(System.currentTimeMillis() + 60 * 1000, 1, TITLE, TEXT);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        // Expects the one alarm just armed; with none, the next line fails on null.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        System.out.println("alarm armed for " + new Date(alarm.triggerAtTime));
        alarms.fireAlarm(alarm);
        // Runs the broadcast from the fired alarm, so the plug-in's receiver asks for the service
        // that the next line reads.
        shadowMainLooper().idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Starts the service with flags 0 and start ID 1.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        // The service may post from a worker thread, so this waits up to 100 × 50 ms, about 5 s.
        // "none" is printed if nothing appears.
        for (int n = 0; n < 100 && posted == null; n++) {
            Thread.sleep(50);
            posted = shadowOf(manager).getNotification("[Unity-LocalNotificationUtil]", 1);
        }
        System.out.println("posted notification: " + (posted == null ? "none"
                : posted.extras.getString(Notification.EXTRA_TITLE) + " / " + posted.extras.getString(Notification.EXTRA_TEXT)));

        // A reward video: loaded one second after the request, then shown.
        AdManager.Init(game, "5001", "Game", false);
        AdManager.InitSubBuAD(AdManager.RewardVideo, "reward-slot");
        // Each round sleeps 50 ms of real time and moves the main looper 100 ms. After 100 rounds
        // the ad is shown whether it is ready or not.
        for (int n = 0; n < 100 && !AdManager.IsAdReady(AdManager.RewardVideo); n++) {
            Thread.sleep(50);
            shadowMainLooper().idleFor(Duration.ofMillis(100));
        }
        AdManager.ShowAd(AdManager.RewardVideo);
        // The plug-in's messages to Unity are read back from the log under UnityPlayer.TAG.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("to Unity: " + item.msg);
        }
    }
}
