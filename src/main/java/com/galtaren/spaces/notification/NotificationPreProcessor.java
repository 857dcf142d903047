package com.galtaren.spaces.notification;

/**
 * Runs once on each notification before the handlers get it.
 */
public interface NotificationPreProcessor {

    /**
     * A runtime exception here is logged, and the handlers still get the notification.
     */
    void preProcess(Notification notification);
}
