package com.galtaren.spaces.notification;

public interface NotificationHandler {

    /**
     * Runtime exceptions thrown here are logged by the manager, and the other handlers still run.
     */
    void handle(Notification notification);

    /**
     * Called by the owner before the handler is subscribed; nothing by default.
     */
    default void initialize() {
    }
}
