/*
 * Sends monitor notifications over JMS through one shared instance. The message body is
 * String.valueOf of the notification's user data, normally the text form of a management object,
 * so a null user data goes out as the text "null". The caller's properties map is passed through
 * as it is.
 */
package com.galtaren.is.management.monitor;

import com.galtaren.is.configuration.ISCommonConfigFactory;
import com.galtaren.management.Notification;
import com.galtaren.message.JMSMessageSender;

import java.util.Map;

/**
 * Publishes the text of the notification's management object, with the properties as JMS properties,
 * on a topic.
 */
public class WorkflowRuntimeMonitor extends RuntimeMonitor {

    /**
     * Created when the class loads, so every caller of getInstance gets this same monitor.
     */
    private static final WorkflowRuntimeMonitor instance = new WorkflowRuntimeMonitor();

    public static WorkflowRuntimeMonitor getInstance() {
        return instance;
    }

    public void sendNotification(Notification notification, Map properties) {
        // Passes null as broker and reads the topic from the common configuration on each call, so
        // a changed topic setting applies to the next notification.
        JMSMessageSender.send(null, ISCommonConfigFactory.getISCommonMBean().getMonitorJmsTopic(), true,
                String.valueOf(notification.getUserData()), properties);
    }

    public void sendNotification(Notification notification, Map properties, String topic, String broker,
            int deliveryMode, long timeToLive) {
        // The caller picks the broker, topic, delivery mode and time to live. The body is built as
        // in the two-argument overload.
        JMSMessageSender.send(broker, topic, true, String.valueOf(notification.getUserData()), properties,
                deliveryMode, timeToLive);
    }
}
