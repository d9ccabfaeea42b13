/*
 * Counts failed logins process-wide: onFailure adds one, reset sets the count back to zero, and
 * getFailureCount reads it. Only creating the instance is synchronized.
 */
package com.brivazo.tt.imservice.manager;

/** Counts failed logins since the last success or reset. */
public class IMReconnectManager {
    private static IMReconnectManager instance;
    private int failureCount;

    public static synchronized IMReconnectManager getInstance() {
        if (instance == null) {
            instance = new IMReconnectManager();
        }
        return instance;
    }

    public void onFailure() {
        failureCount++;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void reset() {
        failureCount = 0;
    }
}
