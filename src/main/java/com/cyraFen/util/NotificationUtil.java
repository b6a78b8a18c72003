/*
 * Public entry points for scheduling and cancelling reminders, all acting on the shared
 * ContextInfo.context, so initContextInfo must run first. Each repeating call records its settings
 * through NotifyHelper before arming the alarm in AlarmUtil.
 */
package com.cyraFen.util;

import android.app.AlarmManager;
import android.content.Context;

import com.cyraFen.notifyhelper.NotifyHelper;
import com.cyraFen.util.Notification.AlarmUtil;
import com.cyraFen.util.Notification.ContextInfo;
import com.cyraFen.util.Notification.LocalNotificationUtil;
import com.cyraFen.util.service.JobDispatcherJobService;
import com.cyraFen.util.service.JobSchedulerService;

import java.util.Calendar;

public class NotificationUtil {
    /**
     * Resolves the activity class by fully qualified name; an unknown name throws
     * ClassNotFoundException and leaves ContextInfo unchanged.
     */
    public static void initContextInfo(Context context,String targetClass) throws ClassNotFoundException {
        Class cls = Class.forName(targetClass);
        ContextInfo.init(context,cls);
    }
    /**
     * delay is passed straight through as the absolute trigger time in epoch milliseconds.
     */
    public static void setNotification(long delay, int type, String title, String text) {
        AlarmUtil.setAlarm(ContextInfo.context,delay,type,title,text);
    }

    public static void setNotifyHourRepeating(int hour,int type, String title, String text,String key,int index) {
        //每天在hour点触发一次
        NotifyHelper.updateRepeatingInfo(hour,type,title,text,key,index);
        // Next occurrence of hour:00:00: at 15:30 with hour 9 today's 09:00 has passed, so the
        // alarm is set for 09:00 tomorrow; with hour 18 it is today at 18:00.
        Calendar now = Calendar.getInstance();
        Calendar notify = Calendar.getInstance();
        notify.set(Calendar.HOUR_OF_DAY,hour);
        notify.set(Calendar.MINUTE,0);
        notify.set(Calendar.SECOND,0);
        if (now.after(notify)) {
            notify.add(Calendar.DATE,1);
        }
        long delay = notify.getTimeInMillis();
        AlarmUtil.setAlarmRepeating(ContextInfo.context,delay,AlarmManager.INTERVAL_DAY,type,title,text,key,index);
    }

    /**
     * The hour of the first trigger is stored so NotifyHelper.scheduleJob can later rebuild the
     * alarm as a daily one at that hour; a delay falling at 20:15 stores 20. A non-positive
     * interval passes -1 and keeps the saved hour; the empty key and index -1 turn looping off.
     */
    public static void setNotificationRepeating(long delay, long intervalMillis, int type, String title, String text) {
        int hour = -1;
        if (intervalMillis > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(delay);
            hour = cal.get(Calendar.HOUR_OF_DAY);
        }
        NotifyHelper.updateRepeatingInfo(hour>=0?hour:-1,type,title,text,"",-1);
        AlarmUtil.setAlarmRepeating(ContextInfo.context,delay,intervalMillis,type,title,text,"",-1);
    }
    public static void setNotificationRepeating(long delay, long intervalMillis, int type, String title, String text,String key,int index) {
        int hour = -1;
        if (intervalMillis > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(delay);
            hour = cal.get(Calendar.HOUR_OF_DAY);
        }
        NotifyHelper.updateRepeatingInfo(hour>=0?hour:-1,type,title,text,key,index);
        AlarmUtil.setAlarmRepeating(ContextInfo.context,delay,intervalMillis,type,title,text,key,index);
    }

    /**
     * Cancels the pending alarm, posted notifications and both job services.
     */
    public static void cancelNotification() {
        AlarmUtil.cancelAlarm(ContextInfo.context);
        LocalNotificationUtil.cancelAllNotification(ContextInfo.context);
        JobSchedulerService.cancelJob(ContextInfo.context);
        JobDispatcherJobService.cancelJob(ContextInfo.context);
    }
}
