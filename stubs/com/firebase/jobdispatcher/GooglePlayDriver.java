// Replacement for Firebase JobDispatcher's driver: instead of Google Play services it turns each
// job into a platform JobInfo, its job id taken from the tag, and schedules it with JobScheduler.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    int schedule(Job job) {
        JobScheduler scheduler = getScheduler();
        if (!job.replaceCurrent && scheduler.getPendingJob(jobId(job.tag)) != null) {
            return JobScheduler.RESULT_SUCCESS;
        }
        JobInfo.Builder builder = new JobInfo.Builder(jobId(job.tag), new ComponentName(context, job.service))
                .setPersisted(job.lifetime == Lifetime.FOREVER);
        // Trigger windows are in seconds; a recurring job runs once per window end, anywhere in
        // the window's width before it.
        if (job.recurring) {
            builder.setPeriodic(job.trigger.windowEnd * 1000L, (job.trigger.windowEnd - job.trigger.windowStart) * 1000L);
        } else {
            builder.setMinimumLatency(job.trigger.windowStart * 1000L).setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        if (job.retryStrategy != null) {
            builder.setBackoffCriteria(job.retryStrategy.initialBackoffSeconds * 1000L,
                    job.retryStrategy.policy == RetryStrategy.RETRY_POLICY_EXPONENTIAL
                            ? JobInfo.BACKOFF_POLICY_EXPONENTIAL : JobInfo.BACKOFF_POLICY_LINEAR);
        }
        return scheduler.schedule(builder.build());
    }

    void cancel(String tag) {
        getScheduler().cancel(jobId(tag));
    }

    private JobScheduler getScheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Tags with equal hashCode share one platform job id, so they replace or cancel each other.
     */
    private static int jobId(String tag) {
        return tag.hashCode();
    }
}
