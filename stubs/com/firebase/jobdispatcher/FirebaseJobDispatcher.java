// Replacement for Firebase JobDispatcher, which no registry serves: a small working version that
// hands each job on to the platform JobScheduler through GooglePlayDriver.
package com.firebase.jobdispatcher;

import android.app.job.JobScheduler;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public RetryStrategy newRetryStrategy(int policy, int initialBackoffSeconds, int maximumBackoffSeconds) {
        return new RetryStrategy(policy, initialBackoffSeconds, maximumBackoffSeconds);
    }

    /** Throws when the platform refuses the job. */
    public void mustSchedule(Job job) {
        if (driver.schedule(job) != JobScheduler.RESULT_SUCCESS) {
            // Firebase throws its ScheduleFailedException here; a catch for that type misses this
            // one.
            throw new IllegalStateException("job " + job.tag + " was not scheduled");
        }
    }

    public void cancel(String tag) {
        driver.cancel(tag);
    }
}
