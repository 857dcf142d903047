package com.galtaren.spaces.notification;

/**
 * Timings that a handler collects for one notification (milliseconds).
 */
public interface NotificationHandlerPerformanceMetrics {

    void setTargetDbQueryTime(long milliSeconds);

    void setTransformTime(long milliSeconds);

    void setTargetDbCommitTime(long milliSeconds);

    /**
     * The total is set separately; nothing here requires it to equal the sum of the parts.
     */
    long getTotalTime();

    void setTotalTime(long milliSeconds);

    String getMetrics(Notification notification);

    String getMetrics();
}
