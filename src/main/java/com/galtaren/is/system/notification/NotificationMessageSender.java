package com.galtaren.is.system.notification;

import com.galtaren.is.common.mbean.ClientConfMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.JMSMessageSender;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Map;

/**
 * Sends messages to the users of an organization.
 */
public class NotificationMessageSender {
    private static final Log log = LogFactory.getLog(NotificationMessageSender.class);

    /**
     * Sends the message to each user of the organization who holds the permission (reference
     * data), on the user's own queue of the notification broker: the ClientConf queue prefix
     * followed by the user's short name.
     */
    public static void sendMessageToUserPermission(String message, Map<String, ?> properties, Organization org, String permission) {
        // The prefix is read once per call and used for every user.
        String prefix = ClientConfMBean.getInstance().getUserQueuePrefix();
        for (User user : org.getUsers()) {
            if (user.hasPermission(permission)) {
                // The queue is the prefix plus the short name; for example, prefix "Q." and user
                // "user1" give "Q.user1". Users without the permission, or an organization with no
                // users, get nothing.
                JMSMessageSender.send(null, prefix + user.getShortName(), false, message, properties);
                // The full message is logged at info for each user sent to.
                log.info("Sent to " + prefix + user.getShortName() + " (" + permission + "): " + message);
            }
        }
    }
}
