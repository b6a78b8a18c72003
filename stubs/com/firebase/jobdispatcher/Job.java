// Replacement for Firebase JobDispatcher's job description, read by GooglePlayDriver.
package com.firebase.jobdispatcher;

/**
 * Builder.build returns the job without any check. The library's builder validates the job and
 * throws when, for example, the service or tag is missing.
 */
public class Job {
    Class<? extends JobService> service;
    String tag;
    boolean recurring;
    int lifetime;
    Trigger trigger;
    boolean replaceCurrent;
    RetryStrategy retryStrategy;

    public static class Builder {
        private final Job job = new Job();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            job.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            job.retryStrategy = retryStrategy;
            return this;
        }

        public Job build() {
            return job;
        }
    }
}
