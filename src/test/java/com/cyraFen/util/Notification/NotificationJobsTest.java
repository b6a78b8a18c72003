/*
 * Checks the notification plug-in from start to end under Robolectric. Each test sets a one-shot,
 * repeating or daily notice through NotificationUtil, fires the armed alarm through its own
 * PendingIntent and runs the NotificationService that the receiver starts. It then reads back what
 * was posted, shown as a floating window, saved to preferences or scheduled as a backup job. The
 * plug-in keeps its managers, window and daily settings in static fields, so setUp clears them
 * before each test and then hands a fresh game activity to NotificationUtil.initContextInfo, which
 * the set calls need first. The helpers reach the plug-in's cached managers by reflection, so the
 * shadows inspected are those of the very instances the plug-in used.
 */
package com.cyraFen.util.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyraFen.notifyhelper.NotifyHelper;
import com.cyraFen.util.NotificationUtil;
import com.cyraFen.util.R;
import com.cyraFen.util.service.JobDispatcherJobService;
import com.cyraFen.util.service.JobSchedulerService;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clearing the statics comes first; otherwise initContextInfo below would run against
        // managers and a context left over from an earlier test's Application.
        freshProcess();
        app = RuntimeEnvironment.getApplication();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Every plug-in call in these tests needs this context and target class. The target class
        // is what a tapped notice and the float window's play button open.
        NotificationUtil.initContextInfo(activity, UnityPlayerActivity.class.getName());
    }

    /** Static state outlives each test's Application, as it would not outlive a new process. */
    private static void freshProcess() {
        // Nulling the cached managers means the plug-in's next use takes them from the current
        // Application, so each test's shadows see its own alarms and notices.
        ReflectionHelpers.setStaticField(AlarmUtil.class, "alarmManager", null);
        ReflectionHelpers.setStaticField(LocalNotificationUtil.class, "notificationManager", null);
        ReflectionHelpers.setStaticField(FloatWindowUtil.class, "view", null);
        ReflectionHelpers.setStaticField(FloatWindowUtil.class, "mWindowManager", null);
        ReflectionHelpers.setStaticField(FloatWindowUtil.class, "isFloatWindowShowing", false);
        // Sets the hour to -1, the value restartWithNothingSavedArmsNoAlarm expects to remain
        // after a restart with nothing saved.
        NotifyHelper.hour = -1;
        ReflectionHelpers.setStaticField(NotifyHelper.class, "type", 1);
        ReflectionHelpers.setStaticField(NotifyHelper.class, "title", "");
        ReflectionHelpers.setStaticField(NotifyHelper.class, "text", "");
        ReflectionHelpers.setStaticField(NotifyHelper.class, "key", "");
        ReflectionHelpers.setStaticField(NotifyHelper.class, "index", 0);
        // Clears the context and target class too, so a test that calls freshProcess partway
        // through then runs the restore path with only the Application it passes in.
        ContextInfo.init(null, null);
    }

    private static ShadowAlarmManager alarms() {
        // Reads the AlarmManager cached by AlarmUtil. restartWithNothingSavedArmsNoAlarm checks
        // that field directly, because it expects it to stay null when nothing was armed.
        return shadowOf((AlarmManager) ReflectionHelpers.getStaticField(AlarmUtil.class, "alarmManager"));
    }

    private static NotificationManager notifications() {
        // emptyTitleOrTextPostsNothing expects this field to be still null when nothing was
        // posted.
        return ReflectionHelpers.getStaticField(LocalNotificationUtil.class, "notificationManager");
    }

    /** Fires the next alarm through its own PendingIntent and runs the service the receiver starts. */
    private Intent fireAlarm() throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list. Afterwards a re-armed
        // alarm is the only one left, and the next call fires that one.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull("no alarm armed", alarm);
        // Sending the PendingIntent itself delivers exactly the broadcast the plug-in built, and
        // idling the main looper then runs its receiver.
        alarm.operation.send();
        shadowMainLooper().idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The receiver is expected to start NotificationService. The action of the started intent
        // tells which kind of notice it carries, as showFloatWindow checks.
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // Calling onHandleIntent directly runs the service's work on the test thread, so the
        // result can be checked at once without waiting for a worker thread.
        Robolectric.buildService(NotificationService.class, started).create().get().onHandleIntent(started);
        return started;
    }

    private Notification fireAndGetNotification() throws Exception {
        fireAlarm();
        // Looks the notice up by the tag and id 1 that the plug-in posts under, giving null if the
        // alarm posted nothing.
        return shadowOf(notifications()).getNotification("[Unity-LocalNotificationUtil]", 1);
    }

    private static String shown(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE) + "/" + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    private static JSONObject savedInfo(Context context) throws Exception {
        // Daily settings are kept as JSON text under notify_key_info in the notify_info
        // preferences. A missing entry yields an empty string, which JSONObject rejects with an
        // exception.
        return new JSONObject(context.getSharedPreferences("notify_info", Context.MODE_PRIVATE).getString("notify_key_info", ""));
    }

    private List<JobInfo> pendingJobs() {
        // Reads the platform JobScheduler, where the tests expect both backup jobs to appear.
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    @Test
    public void initContextInfoKeepsContextAndTargetClassAndRejectsUnknownClass() throws Exception {
        assertEquals(UnityPlayerActivity.class, ContextInfo.mainTargerCls);
        assertTrue(ContextInfo.context instanceof UnityPlayerActivity);
        try {
            // A class name that cannot be loaded must throw ClassNotFoundException and leave the
            // earlier context in place, as the catch block checks.
            NotificationUtil.initContextInfo(app, "com.example.NoSuchActivity");
            fail();
        } catch (ClassNotFoundException expected) {
            assertTrue(ContextInfo.context instanceof UnityPlayerActivity);
        }
    }

    @Test
    public void oneShotNotificationIsPostedWhenTheAlarmFiresAndCanBeCancelled() throws Exception {
        long at = System.currentTimeMillis() + HOUR;
        NotificationUtil.setNotification(at, 1, "Daily gift", "Come back for coins");
        // A one-shot alarm is armed for exactly the time given, with no rounding to the minute or
        // hour.
        assertEquals(at, alarms().peekNextScheduledAlarm().triggerAtTime);

        Notification posted = fireAndGetNotification();
        assertEquals("Daily gift/Come back for coins", shown(posted));
        // Tapping the notice opens the target class that was passed to initContextInfo.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull("a one-shot alarm is not re-armed", alarms().peekNextScheduledAlarm());

        // The overload that takes a Context removes the posted notice from the same manager the
        // alarm used.
        LocalNotificationUtil.cancelNotification(app);
        assertNull(shadowOf(notifications()).getNotification("[Unity-LocalNotificationUtil]", 1));
    }

    @Test
    public void emptyTitleOrTextPostsNothing() throws Exception {
        // Each call arms an alarm that fireAlarm consumes, so both cases fire separately. The
        // notification manager stays null because neither case posted anything.
        NotificationUtil.setNotification(System.currentTimeMillis() + HOUR, 1, "", "text");
        fireAlarm();
        NotificationUtil.setNotification(System.currentTimeMillis() + HOUR, 1, "title", "");
        fireAlarm();
        assertNull(notifications());
    }

    private View showFloatWindow() throws Exception {
        // Type 0 selects the floating window instead of a notification, which the service's intent
        // action confirms. The view is then read from the static field that FloatWindowUtil keeps.
        NotificationUtil.setNotification(System.currentTimeMillis() + HOUR, 0, "Boss fight", "Your squad waits");
        assertEquals(NotificationService.FLOATWINDOW_SHOW, fireAlarm().getAction());
        return ReflectionHelpers.getStaticField(FloatWindowUtil.class, "view");
    }

    private static List<View> overlays() {
        WindowManager windowManager = ReflectionHelpers.getStaticField(FloatWindowUtil.class, "mWindowManager");
        // The window manager's shadow lists the views currently added, which is how a shown window
        // is told apart from a removed one.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void floatWindowShowsTitleAndTextAndItsCloseControlRemovesIt() throws Exception {
        // The window is only added while overlays may be drawn, as
        // floatWindowNeedsTheOverlayPermission checks.
        ShadowSettings.setCanDrawOverlays(true);
        View view = showFloatWindow();
        assertTrue(overlays().contains(view));
        assertEquals("Boss fight", ((TextView) view.findViewById(R.id.float_title_tv)).getText().toString());
        assertEquals("Your squad waits", ((TextView) view.findViewById(R.id.float_text_tv)).getText().toString());

        // The close control removes the window without starting any activity.
        view.findViewById(R.id.float_close_tv).performClick();
        assertFalse(overlays().contains(view));
    }

    @Test
    public void floatWindowPlayButtonOpensTheGameAndRemovesTheWindow() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        View view = showFloatWindow();
        view.findViewById(R.id.float_play_bt).performClick();
        // Play starts the target class given at setup and also removes the window.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        assertFalse(overlays().contains(view));
    }

    @Test
    public void floatWindowNeedsTheOverlayPermission() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        View view = showFloatWindow();
        assertFalse(overlays().contains(view));

        // The second alarm is armed afresh, and its window appears because the permission now
        // holds when that alarm fires.
        ShadowSettings.setCanDrawOverlays(true);
        view = showFloatWindow();
        assertTrue("shown once the permission is granted", overlays().contains(view));
    }

    @Test
    public void dailyNotificationCyclesTextsRearmsSavesAndSchedulesTheBackupJob() throws Exception {
        // Takes the next full hour and wraps 23 to 0. Worked case: at 14:35 this gives 15, and the
        // alarm must be set for 15:00 today.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        // Texts are split on '|' and cycled; with index 0 the first notice shows a.
        NotificationUtil.setNotifyHourRepeating(hour, 1, "Gift", "a|b|c", "k", 0);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(hour, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));

        assertEquals("Gift/a", shown(fireAndGetNotification()));
        // After firing, the alarm is re-armed a day ahead. The 60 s margin allows for the time the
        // test spends between firing and this reading.
        long rearmed = alarms().peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(rearmed > AlarmManager.INTERVAL_DAY - 60000 && rearmed <= AlarmManager.INTERVAL_DAY);
        JSONObject saved = savedInfo(app);
        assertEquals(hour, saved.getInt("hour"));
        assertEquals("a|b|c", saved.getString("text"));
        // The saved index already points at the next text, b, so a restart can go on with the
        // cycle.
        assertEquals(1, saved.getInt("index"));
        // Posting a daily notice also schedules the JobDispatcherJobService backup job.
        assertEquals(JobDispatcherJobService.class.getName(), pendingJobs().get(0).getService().getClassName());

        assertEquals("Gift/b", shown(fireAndGetNotification()));
        assertEquals("Gift/c", shown(fireAndGetNotification()));
        // After c the cycle wraps back to a.
        assertEquals("Gift/a", shown(fireAndGetNotification()));
    }

    @Test
    public void severalTitlesCycleWithTheirTextsUpToTheShorterList() throws Exception {
        // Titles and texts are paired by position up to the shorter list, here two pairs: T1/a,
        // then T2/b, then T1/a again. The text c is never shown.
        NotificationUtil.setNotificationRepeating(System.currentTimeMillis() + HOUR, HOUR, 1, "T1|T2", "a|b|c", "k", 0);
        assertEquals("T1/a", shown(fireAndGetNotification()));
        assertEquals("T2/b", shown(fireAndGetNotification()));
        assertEquals("T1/a", shown(fireAndGetNotification()));
    }

    @Test
    public void repeatingNotificationWithoutKeyShowsWholeStringsEveryInterval() throws Exception {
        long at = System.currentTimeMillis() + HOUR;
        // With no key and no index, '|' is not treated as a separator, and both strings are shown
        // whole.
        NotificationUtil.setNotificationRepeating(at, 2 * HOUR, 1, "Energy|full", "Play|now");
        assertEquals(at, alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals("Energy|full/Play|now", shown(fireAndGetNotification()));
        // The next alarm is re-armed for now plus the two-hour interval, checked to within a
        // second.
        assertEquals(System.currentTimeMillis() + 2 * HOUR, alarms().peekNextScheduledAlarm().triggerAtTime, 1000);
        assertEquals("Energy|full/Play|now", shown(fireAndGetNotification()));
    }

    @Test
    public void hourAlreadyPassedTodayMovesToTomorrow() {
        long now = System.currentTimeMillis();
        // Minute 0 of the current hour has already passed unless the test runs exactly on the
        // hour, so the alarm moves to tomorrow, between 23 and 24 hours ahead.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        NotificationUtil.setNotifyHourRepeating(hour, 1, "T", "x", "", -1);
        long ahead = alarms().peekNextScheduledAlarm().triggerAtTime - now;
        assertTrue(ahead > AlarmManager.INTERVAL_DAY - HOUR && ahead <= AlarmManager.INTERVAL_DAY);

        // The next hour, by contrast, is still today and at most an hour away.
        NotificationUtil.setNotifyHourRepeating((hour + 1) % 24, 1, "T", "x", "", -1);
        ahead = alarms().peekNextScheduledAlarm().triggerAtTime - now;
        assertTrue(ahead > 0 && ahead <= HOUR);
    }

    @Test
    public void aNewHourReplacesTheStoredOneWhileTheReceiverKeepsIt() throws Exception {
        NotificationUtil.setNotifyHourRepeating(9, 1, "T", "a|b", "k", 0);
        NotificationUtil.setNotifyHourRepeating(10, 1, "T", "a|b", "k", 0);
        // The second call replaces the stored hour at once. Firing the alarm then keeps that hour
        // and saves it.
        assertEquals(10, NotifyHelper.hour);
        fireAlarm();
        assertEquals(10, NotifyHelper.hour);
        assertEquals(10, savedInfo(app).getInt("hour"));
    }

    @Test
    public void cancelAllRemovesAlarmNotificationsAndBothBackupJobs() throws Exception {
        NotificationUtil.setNotifyHourRepeating(9, 1, "T", "a|b", "k", 0);
        fireAndGetNotification();
        // doService adds the JobSchedulerService job beside the JobDispatcherJobService job that
        // firing scheduled, which makes two.
        JobSchedulerService.doService(app);
        assertEquals(2, pendingJobs().size());

        // The cancel with no arguments clears all three: the alarm, every posted notice and both
        // backup jobs.
        NotificationUtil.cancelNotification();
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(pendingJobs().isEmpty());
    }

    @Test
    public void restartRestoresTheDailyAlarmAndGoesOnWithTheCycle() throws Exception {
        NotificationUtil.setNotifyHourRepeating(9, 1, "Gift", "a|b|c", "k", 0);
        assertEquals("Gift/a", shown(fireAndGetNotification()));

        // Acts as a new process: the statics are gone and only the saved preferences remain.
        freshProcess();
        // scheduleJob reads the saved JSON, restores the hour and re-arms the alarm for 9:00.
        NotifyHelper.scheduleJob(app);
        assertEquals(9, NotifyHelper.hour);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(9, trigger.get(Calendar.HOUR_OF_DAY));
        // The saved index carries the cycle on from b rather than starting over at a.
        assertEquals("Gift/b", shown(fireAndGetNotification()));
    }

    @Test
    public void restartWithNothingSavedArmsNoAlarm() {
        freshProcess();
        NotifyHelper.scheduleJob(app);
        assertEquals(-1, NotifyHelper.hour);
        // With no saved settings, the plug-in never obtains an AlarmManager at all.
        assertNull(ReflectionHelpers.getStaticField(AlarmUtil.class, "alarmManager"));
    }

    @Test
    public void backupJobsAreScheduledCancelledAndRebuildTheAlarmWhenRun() throws Exception {
        NotificationUtil.setNotifyHourRepeating(9, 1, "T", "a|b", "k", 0);
        JobSchedulerService.doService(app);
        JobDispatcherJobService.doService(app);
        assertEquals(2, pendingJobs().size());
        // Each service cancels only its own job, and together the two calls empty the scheduler.
        JobSchedulerService.cancelJob(app);
        JobDispatcherJobService.cancelJob(app);
        assertTrue(pendingJobs().isEmpty());

        // Removes the alarm so that each job run below must rebuild it from the saved settings.
        AlarmUtil.cancelAlarm(app);
        assertNull(alarms().peekNextScheduledAlarm());
        JobSchedulerService schedulerService = Robolectric.buildService(JobSchedulerService.class).create().get();
        // onStartJob returns false, marking the job finished, and the alarm is re-armed.
        // getNextScheduledAlarm removes that alarm, so the next job's alarm is checked afresh.
        assertFalse(schedulerService.onStartJob(null));
        assertNotNull(alarms().getNextScheduledAlarm());
        JobDispatcherJobService dispatcherService = Robolectric.buildService(JobDispatcherJobService.class).create().get();
        // The dispatcher's job takes a JobParameters instance and rebuilds the alarm in the same
        // way.
        assertFalse(dispatcherService.onStartJob(new com.firebase.jobdispatcher.JobParameters()));
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void foregroundTrickServiceLeavesTheForegroundAndStopsItself() {
        ServiceController<NotificationService.CustomTestInnerService> controller =
                Robolectric.buildService(NotificationService.CustomTestInnerService.class).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());
        // Once started with a command, the service leaves the foreground, removes its notification
        // and stops itself.
        assertTrue(service.isForegroundStopped());
        assertTrue(service.getNotificationShouldRemoved());
        assertTrue(service.isStoppedBySelf());
    }
}
