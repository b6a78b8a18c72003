/*
 * Registers a persisted periodic JobScheduler job that calls NotifyHelper.scheduleJob whenever it
 * runs. doService derives the period from getStartTime, the delay until minute 58 of the hour
 * before NotifyHelper.hour. It schedules the job under JOB_ID and then also calls
 * NotifyHelper.scheduleJob right away. cancelJob removes the job through the same id.
 */
package com.cyraFen.util.service;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.cyraFen.notifyhelper.NotifyHelper;
import com.cyraFen.util.LogUtil;

import java.util.Calendar;

@SuppressLint("NewApi")
public class JobSchedulerService extends JobService {
    private static final String TAG = "JobSchedulerService";
    /**
     * Scheduling again with this id replaces the existing job, and cancelJob cancels by the same
     * id.
     */
    private static int JOB_ID = 1;

    public static void doService(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context.getPackageName(), JobSchedulerService.class.getName()));
        // A persisted job survives a reboot; the constraints below let it run only while charging
        // and with some network connected.
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresCharging(true);
        long time = getStartTime();
        if (time < 0) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Before N only an interval can be set, so the delay itself becomes the period; from N
            // the period is the delay and the flex is one day.
            builder.setPeriodic(time);
        } else {
            builder.setPeriodic(time, 24 * 60 * 60 * 1000);
        }
        try {
            // Any result other than RESULT_SUCCESS is only logged, and no retry is made.
            int ret = scheduler.schedule(builder.build());
            if (JobScheduler.RESULT_SUCCESS != ret) {
                LogUtil.d(TAG, "schedule failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, e.getMessage());
        }

        try {
            // This call is in its own try, so a failure here does not affect the job scheduled
            // above.
            NotifyHelper.scheduleJob(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //get Start time = alarm time
    private static long getStartTime() {
        int register_hour = NotifyHelper.hour;

        int target_hour = register_hour - 1;
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, target_hour);
        // For example, hour 20 at 20:30: 19:58 today has passed, so the target is tomorrow's
        // 19:58, 23 h 28 min ahead.
        date.set(Calendar.MINUTE, 58);
        date.set(Calendar.SECOND, 0);
        Calendar now = Calendar.getInstance();
        if (now.after(date)) {
            date.add(Calendar.DATE, 1);
        }
        return date.getTimeInMillis() - now.getTimeInMillis();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        doJob();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later this asks the scheduler to reschedule the job; earlier versions mark
            // it done without rescheduling.
            jobFinished(params, true);
        } else {
            jobFinished(params, false);
        }
        return false;
    }

    private void doJob() {
        NotifyHelper.scheduleJob(getApplicationContext());
    }

    public static void cancelJob(Context context) {
        if (context == null) {
            return;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JOB_ID);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means no reschedule if the system stops the job before it ends.
        return false;
    }
}
