/*
 * An IdcException that carries a message and its underlying cause.
 */
package com.galtaren.spaces.notification;

public class NotificationSerializationException extends com.galtaren.exception.IdcException {

    public NotificationSerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
