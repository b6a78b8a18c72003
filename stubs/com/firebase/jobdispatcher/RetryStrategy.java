// Replacement for Firebase JobDispatcher's retry strategy: the back-off of a failed job.
package com.firebase.jobdispatcher;

public class RetryStrategy {
    public static final int RETRY_POLICY_EXPONENTIAL = 1;

    final int policy;
    final int initialBackoffSeconds;

    /** The platform caps the back-off itself, so the maximum is not kept. */
    RetryStrategy(int policy, int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
    }
}
