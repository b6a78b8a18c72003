/*
 * Schedules a recurring Firebase JobDispatcher job, through the Google Play driver, to run near a
 * daily target time a few minutes before NotifyHelper.hour. doService computes the delay with
 * getStartTime, converts it to seconds and registers the job under JOB_TAG. Each run of onStartJob
 * calls NotifyHelper.scheduleJob and reports the work finished. cancelJob removes the job by the
 * same tag.
 */
package com.cyraFen.util.service;

import android.content.Context;

import com.cyraFen.notifyhelper.NotifyHelper;
import com.cyraFen.util.LogUtil;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Calendar;

public class JobDispatcherJobService extends JobService {
    private static final String TAG = "JobDispatcherJobService";
    private static final String JOB_TAG = "tag-jobs";

    public static void doService(Context context) {
        try {
            FirebaseJobDispatcher myDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            long time = getStartTime();
            // Milliseconds become seconds for the window: at 9:00 with NotifyHelper.hour 10 the
            // target is 9:56, which is 3360 s away, giving a window of 3300 to 3420 s.
            time /= 1000;

            if (time < 0) {
                return;
            }
            // Runs within one minute either side of the target time, but not before now;
            // setReplaceCurrent makes a new call replace the job scheduled under the same tag.
            Job myJob = myDispatcher.newJobBuilder().setService(JobDispatcherJobService.class)
                    .setTag(JOB_TAG)
                    .setRecurring(true)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow((int) Math.max(0, time - 60), (int) (time + 60)))
                    .setReplaceCurrent(true)
                    //设置重试策略  setRetryStrategy 指定重试的策略，有效值是 RetryStrategy.RETRY_POLICY_EXPONENTIAL ， RetryStrategy.RETRY_POLICY_LINEAR  默认值是 RetryStrategy.RETRY_POLICY_EXPONENTIAL.
                    .setRetryStrategy(myDispatcher.newRetryStrategy(RetryStrategy.RETRY_POLICY_EXPONENTIAL,  60 * 60 * 1000, 180 * 60 * 1000))
                    .build();
            // mustSchedule throws when scheduling fails, so the catch below logs the message and
            // no job is registered.
            myDispatcher.mustSchedule(myJob);
        } catch (Exception e) {
            LogUtil.i(TAG, "JobDispatcherJobService doService failed:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(final JobParameters job) {
        doJob();
        // Returning false tells the dispatcher the work finished synchronously and nothing is
        // still running.
        return false;
    }

    private void doJob() {
        NotifyHelper.scheduleJob(getApplicationContext());
    }

    //get Start time = alarm time
    private static long getStartTime() {
        // NotifyHelper.hour is read when doService runs, so the schedule follows its value at that
        // moment.
        int register_hour = NotifyHelper.hour;

        // The target is minute 56 of the hour before NotifyHelper.hour, moved to tomorrow if
        // already past; for example, hour 10 at 10:30 gives 9:56 the next day, 23 h 26 min ahead.
        int target_hour = register_hour - 1;
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, target_hour);
        date.set(Calendar.MINUTE, 56);
        date.set(Calendar.SECOND, 0);
        Calendar now = Calendar.getInstance();
        if (now.after(date)) {
            LogUtil.d(TAG, "now is after alarm, date+=1");
            date.add(Calendar.DATE, 1);
        }

        return date.getTimeInMillis() - now.getTimeInMillis();
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning false means the job is not retried when it is stopped early.
        return false;
    }

    public static void cancelJob(Context context) {
        if (context == null) {
            return;
        }
        FirebaseJobDispatcher myDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // A new dispatcher is used, but the JOB_TAG is the same, so this cancels the job that
        // doService scheduled.
        myDispatcher.cancel(JOB_TAG);
    }
}
