/*
 * Schedules reminder alarms through AlarmManager and handles them when they fire. Every alarm uses
 * a broadcast PendingIntent to AlarmReceiver with request code 0; extras are not part of a
 * PendingIntent's identity, so with FLAG_UPDATE_CURRENT each new alarm replaces the previous one's
 * data and time and only one alarm is pending at a time. The receiver uses the TYPE extra to close
 * the float window, show it, or post a notification via NotificationService; for repeating alarms
 * it advances the loop index, saves it through NotifyHelper and schedules the next one-shot alarm
 * itself.
 */
package com.cyraFen.util.Notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.cyraFen.notifyhelper.NotifyHelper;
import com.cyraFen.util.LogUtil;
import com.cyraFen.util.service.JobDispatcherJobService;
import com.cyraFen.util.service.JobSchedulerService;

import java.util.Calendar;

public class AlarmUtil {
    /**
     * Filled on the first getManager call with a context and reused for every later call.
     */
    private static AlarmManager alarmManager;
    private static final String TAG = "[Unity-AlarmUtil]";
    /**
     * Extra keys shared by the builder methods and AlarmReceiver; LOOPKEY and LOOPINDEX are added
     * only when a non-empty loop key is given.
     */
    private static final String TYPE = "TYPE";
    private static final String TITLE = "TITLE";
    private static final String TEXT = "TEXT";
    private static final String INTERVALMILLIS = "INTERVALMILLIS";
    private static final String LOOPKEY = "LOOPKEY";
    private static final String LOOPINDEX = "LOOPINDEX";
    private static AlarmManager getManager(Context context) {
        if (context == null) {
            LogUtil.e(TAG,"AlarmUtil GetManager context is null");
            return null;
        }

        if (alarmManager == null)
        {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        return alarmManager;
    }

    /**
     * Builds the same intent identity the alarms use, without extras, so cancelAlarm can match and
     * cancel whatever alarm is pending.
     */
    private static PendingIntent createPendingIntent(Context context) {
        if (context == null) {
            LogUtil.e(TAG,"AlarmUtil createPendingIntent context is null");
            return null;
        }
        Intent intent = new Intent(context,AlarmReceiver.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createPendingIntent(Context context,int type, String title, String text, long intervalMillis,String loopKey,int loopIndex) {
        if (context == null) {
            LogUtil.e(TAG,"AlarmUtil createPendingIntent context is null");
            return null;
        }
        Intent intent = new Intent(context,AlarmReceiver.class);
        intent.putExtra(TYPE,type);
        intent.putExtra(TITLE,title);
        intent.putExtra(TEXT,text);
        intent.putExtra(INTERVALMILLIS,intervalMillis);
        // With an empty key the receiver finds no LOOPKEY extra and shows title and text whole.
        if (!TextUtils.isEmpty(loopKey)) {
            intent.putExtra(LOOPKEY,loopKey);
            intent.putExtra(LOOPINDEX,loopIndex);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void cancelAlarm(Context context) {
        if (context == null) {
            LogUtil.e(TAG,"AlarmUtil cancelAlarm context is null");
            return;
        }
        AlarmManager manager = getManager(context);
        if (manager == null) {
            LogUtil.e(TAG,"[cancelAlarm] manager is null");
            return;
        }
        LogUtil.i(TAG,"[cancelAlarm] called");
        manager.cancel(createPendingIntent(context));

        // Afterwards the shared PendingIntent carries TYPE -1, the value AlarmReceiver treats as a
        // request to close the float window.
        Intent intent = new Intent(context,AlarmReceiver.class);
        intent.putExtra(TYPE,-1);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }
        PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Schedules a one-shot alarm at an absolute wall-clock time in epoch milliseconds;
     * intervalMillis -1 and an empty key mean the receiver neither reschedules nor loops.
     */
    @RequiresApi(19)
    public static void setAlarm(Context context, long triggerAtMillis, int type, String title, String text) {
        if (context == null) {
            LogUtil.e(TAG,"AlarmUtil setAlarm context is null");
            return;
        }
        AlarmManager manager = getManager(context);
        if (manager == null) {
            LogUtil.e(TAG,"[setAlarm] manager is null");
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(triggerAtMillis);
        LogUtil.i(TAG,"[setAlarm] called, time = " + cal.getTime());

        PendingIntent pendingIntent = createPendingIntent(context,type,title,text,-1,"",-1);

        // From API 23 the alarm may fire during Doze; from API 19 plain set() is inexact, hence
        // setExact; older versions use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,triggerAtMillis,pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC_WAKEUP,triggerAtMillis,pendingIntent);
        }
        else {
            manager.set(AlarmManager.RTC_WAKEUP,triggerAtMillis,pendingIntent);
        }
    }

    /**
     * Only below API 19 is this a true repeating alarm; newer versions set a single exact alarm
     * and AlarmReceiver schedules the next one from the interval stored in the intent.
     */
    public static void setAlarmRepeating(Context context, long triggerAtMillis, long intervalMillis,int type, String title, String text, String loopKey,int loopIndex) {
        if (context == null) {
            LogUtil.e(TAG,"AlarmUtil setAlarmRepeating context is null");
            return;
        }
        AlarmManager manager = getManager(context);

        if (manager == null) {
            LogUtil.e(TAG,"[setAlarmRepeatingMain] manager is null");
            return;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(triggerAtMillis);

        LogUtil.i(TAG,"[setAlarmRepeating] called, time = " + cal.getTime() + " type:" + type + " title:" + title + " text:" + text + " key:" + loopKey);

        PendingIntent pendingIntent = createPendingIntent(context,type,title,text,intervalMillis,loopKey,loopIndex);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,triggerAtMillis,pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.RTC_WAKEUP,triggerAtMillis,pendingIntent);
        }
        else {
            manager.setRepeating(AlarmManager.RTC_WAKEUP,triggerAtMillis,intervalMillis,pendingIntent);
        }
    }

    public static class  AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("[Unity-AlarmReceiver]","[onReceive]");
            // TYPE -1, or a missing TYPE extra, means close the float window and stop.
            int type = intent.getIntExtra(TYPE,-1);
            if (type == -1) {
                //关闭悬浮窗
                Intent serviceIntent = new Intent(context, NotificationService.class);
                serviceIntent.setAction("FLOATWINDOW_CLOSE");
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                }
                else {
                    context.startService(serviceIntent);
                }
                return;
            }
            String title = intent.getStringExtra(TITLE);
            String text = intent.getStringExtra(TEXT);
            long intervalMillis = intent.getLongExtra(INTERVALMILLIS,-1);
            String loopKey = intent.getStringExtra(LOOPKEY);
            int loopIndex = intent.getIntExtra(LOOPINDEX,-1);
            String showTitle;
            String showText;

            //循环显示用|分隔的多条标题和内容
            if (loopKey == null || loopKey.isEmpty() || loopIndex < 0) {
                showTitle = title;
                showText = text;
            }
            else {
                String[] titles = title.split("\\|");
                String[] texts = text.split("\\|");
                if (titles == null || texts == null) {
                    showTitle = title;
                    showText = text;
                }
                else {
                    // maxLen is how many entries can be cycled: the shorter list, or all texts
                    // when the title has no '|'. Example: title "A|B|C", text "x|y|z", index 3
                    // gives maxLen 3, the index wraps to 0, A and x are shown, and the next alarm
                    // gets index 1. With title "Hi" and text "x|y" the title stays "Hi" while the
                    // texts alternate.
                    int maxLen = Math.min(titles.length,texts.length);
                    maxLen = titles.length==1?texts.length:maxLen;
                    loopIndex = loopIndex>=maxLen?0:loopIndex;
                    showTitle = titles.length>1?titles[loopIndex]:title;
                    showText = texts[loopIndex];
                    loopIndex += 1;
                }
            }
            LogUtil.i(TAG,"[onReceive] called,  ");
            // Only repeating alarms carry a positive interval; setAlarm stores -1, so one-shot
            // alarms skip rescheduling.
            if (intervalMillis > 0) {
                //用以修改Repeating的信息
                NotifyHelper.updateRepeatingInfo(-1,type,title,text,loopKey,loopIndex);
                AlarmManager manager = getManager(context);
                if (manager == null) {
                    return;
                }
                // The next alarm is due intervalMillis after now rather than after the planned
                // time, so a late delivery shifts every later firing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+intervalMillis,
                            createPendingIntent(context,type,title,text,intervalMillis,loopKey,loopIndex));
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    manager.setExact(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+intervalMillis,
                            createPendingIntent(context,type,title,text,intervalMillis,loopKey,loopIndex));
                }
                else {
                    manager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+intervalMillis,intervalMillis,
                            createPendingIntent(context,type,title,text,intervalMillis,loopKey,loopIndex));
                }
                // The job service is started again on each repeating firing: JobSchedulerService
                // below API 24, JobDispatcherJobService from API 24.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    JobSchedulerService.doService(context);
                }
                else {
                    JobDispatcherJobService.doService(context);
                }
            }

            Intent serviceIntent = new Intent(context, NotificationService.class);
            serviceIntent.putExtra(TITLE,showTitle);
            serviceIntent.putExtra(TEXT,showText);
                // TYPE 0 shows the float window; any other value apart from -1 posts a
                // notification.
                serviceIntent.setAction(type == 0?"FLOATWINDOW_SHOW":"NOTIFICATION_SHOW");
            // From API 26 a service started from the background has to be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            }
            else {
                context.startService(serviceIntent);
            }
        }
    }
}
