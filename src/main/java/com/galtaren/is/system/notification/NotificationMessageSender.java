package com.galtaren.is.system.notification;

import com.galtaren.user.Organization;

import java.util.Map;

/**
 * Sends messages to the users of an organization.
 */
public class NotificationMessageSender {

    /**
     * Sends the message to each user of the organization who holds the permission.
     */
    public static void sendMessageToUserPermission(String message, Map<String, ?> properties, Organization org, String permission) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }
}
