package com.galtaren.is.management.monitor;

import com.galtaren.management.Notification;

import java.util.Map;

/**
 * Sends management notifications to the grid monitor.
 */
public abstract class RuntimeMonitor {

    /**
     * Sends the notification on the monitor topic.
     */
    public abstract void sendNotification(Notification notification, Map properties);

    /**
     * Sends the notification on the given topic of the given broker (null: the notification broker).
     */
    public abstract void sendNotification(Notification notification, Map properties, String topic, String broker,
            int deliveryMode, long timeToLive);
}
