/*
 * Accumulates per-notification timings in milliseconds and formats them into one metrics line. The
 * caches, the handler and commitTransaction fill the setters during processing.
 * getMetrics(Notification) first appends the notification identifiers to the header and then
 * builds the line.
 */
package com.galtaren.notifications.mis;

import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationHandlerPerformanceMetrics;

/**
 * Collects and logs MIS performance information.
 * 
 */
public class MISPerformanceMetrics implements NotificationHandlerPerformanceMetrics {

    /**
     * Appended to by each getMetrics(Notification) call and never cleared within this class.
     */
    private StringBuilder header = new StringBuilder(64);
    private long targetDbQueryTime;
    private long transformTime;
    private long targetDbCommitTime;
    private long totalTime;

    private void setHeader(Notification notification) {
        // A null notification leaves the header as it was, so the line can go straight from "MIS:"
        // to the timings.
        if (notification == null) {
            return;
        }

        header.append(" oId=").append(notification.getObjectId());
        header.append(" cId=").append(notification.getCorrelationId());
        header.append(" s=").append(notification.getSpace());
        header.append(" ns=").append(notification.getNamespace());
        header.append(" ev=").append(notification.getEvent());
    }

    @Override
    public void setTargetDbQueryTime(long milliSeconds) {
        targetDbQueryTime = milliSeconds;
    }

    @Override
    public void setTransformTime(long milliSeconds) {
        transformTime = milliSeconds;
    }

    @Override
    public void setTargetDbCommitTime(long milliSeconds) {
        targetDbCommitTime = milliSeconds;
    }

    @Override
    public long getTotalTime() {
        return totalTime;
    }

    @Override
    public void setTotalTime(long milliSeconds) {
        totalTime = milliSeconds;
    }

    @Override
    public String getMetrics(Notification notification) {
        setHeader(notification);
        return getMetrics();
    }

    @Override
    public String getMetrics() {
        StringBuilder sb = new StringBuilder(64);
        // With total 120, query 0, transform 15 and commit 80, the line reads "MIS: oId=.. cId=..
        // s=.. ns=.. ev=.. total=120 qry=0 xform=15 cmt=80". Any timing never set prints as 0.
        sb.append("MIS:").append(header);
        sb.append(" total=").append(totalTime);
        sb.append(" qry=").append(targetDbQueryTime);
        sb.append(" xform=").append(transformTime);
        sb.append(" cmt=").append(targetDbCommitTime);
        return sb.toString();
    }
}
